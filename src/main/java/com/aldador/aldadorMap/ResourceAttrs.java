/*
 * Holds tables of attribute ids as public static int arrays, most followed by int fields naming
 * positions in them, plus a second group of fields that alias entries of the generated R.styleable
 * class. Each positional field equals its slot, so firstAttrsIndex3 = 3 reads firstAttrs[3]. The
 * fields are static and not final, so all readers share one copy and any assignment is seen
 * everywhere. The arrays hold integer literals, while the aliases take their values from R when
 * the class initializes.
 */
package com.aldador.aldadorMap;

// Attribute id arrays, each followed by the indices into it.
public abstract class ResourceAttrs {
    /**
     * Seven ids, addressed by firstAttrsIndex0 through firstAttrsIndex6.
     */
    public static int[] firstAttrs = {2130968801, 2130968816, 2130968827, 2130968897, 2130968964, 2130969516, 2130969517};
    /**
     * Has no initializer, so Java gives it 0, the first slot; the same holds for every Index0
     * field below.
     */
    public static int firstAttrsIndex0;
    public static int firstAttrsIndex1 = 1;
    public static int firstAttrsIndex2 = 2;
    public static int firstAttrsIndex3 = 3;
    public static int firstAttrsIndex4 = 4;
    public static int firstAttrsIndex5 = 5;
    public static int firstAttrsIndex6 = 6;
    /**
     * Like thirdAttrs and eighthAttrs, this array gets no index fields here, so readers address it
     * by raw position.
     */
    public static int[] secondAttrs = {16843038, 2130968634, 2130968638, 2130968935, 2130968943};
    public static int[] thirdAttrs = {2130968632, 2130968862, 2130968893, 2130969021, 2130969022, 2130969023, 2130969024,
            2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
            2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042,
            2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051,
            2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
            2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078,
            2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
            2130969088, 2130969089, 2130969099, 2130969101, 2130969235, 2130969236, 2130969290, 2130969313, 2130969371,
            2130969384, 2130969385, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969447,
            2130969448, 2130969497, 2130969498, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639,
            2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969648,
            2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657,
            2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666,
            2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675,
            2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684,
            2130969685, 2130969686, 2130969687, 2130969688, 2130969689};
    /**
     * Ten ids; fourthAttrsIndex9 = 9 is the last valid slot, one below the length of 10.
     */
    public static int[] fourthAttrs = {2130969143, 2130969198, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969211};
    public static int fourthAttrsIndex0;
    public static int fourthAttrsIndex1 = 1;
    public static int fourthAttrsIndex2 = 2;
    public static int fourthAttrsIndex3 = 3;
    public static int fourthAttrsIndex4 = 4;
    public static int fourthAttrsIndex5 = 5;
    public static int fourthAttrsIndex6 = 6;
    public static int fourthAttrsIndex7 = 7;
    public static int fourthAttrsIndex8 = 8;
    public static int fourthAttrsIndex9 = 9;
    /**
     * Five ids with indices 0 to 4; an index of 5 would fall past the end.
     */
    public static int[] fifthAttrs = {2130969212, 2130969213, 2130969386, 2130969403, 2130969404};
    public static int fifthAttrsIndex0;
    public static int fifthAttrsIndex1 = 1;
    public static int fifthAttrsIndex2 = 2;
    public static int fifthAttrsIndex3 = 3;
    public static int fifthAttrsIndex4 = 4;
    /**
     * Two ids, so only indices 0 and 1 exist.
     */
    public static int[] sixthAttrs = {2130969518, 2130969519};
    public static int sixthAttrsIndex0;
    public static int sixthAttrsIndex1 = 1;
    /**
     * Five ids covered by seventhAttrsIndex0 to seventhAttrsIndex4.
     */
    public static int[] seventhAttrs = {2130968888, 2130968889, 2130969454, 2130969455, 2130969456};
    public static int seventhAttrsIndex0;
    public static int seventhAttrsIndex1 = 1;
    public static int seventhAttrsIndex2 = 2;
    public static int seventhAttrsIndex3 = 3;
    public static int seventhAttrsIndex4 = 4;
    /**
     * A single id with no index field.
     */
    public static int[] eighthAttrs = {2130969746};
    /**
     * Ten ids; ninthAttrsIndex9 is the last slot.
     */
    public static int[] ninthAttrs = {2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742,
            2130969743, 2130969744, 2130969745};
    public static int ninthAttrsIndex0;
    public static int ninthAttrsIndex1 = 1;
    public static int ninthAttrsIndex2 = 2;
    public static int ninthAttrsIndex3 = 3;
    public static int ninthAttrsIndex4 = 4;
    public static int ninthAttrsIndex5 = 5;
    public static int ninthAttrsIndex6 = 6;
    public static int ninthAttrsIndex7 = 7;
    public static int ninthAttrsIndex8 = 8;
    public static int ninthAttrsIndex9 = 9;
    /**
     * A single id; tenthAttrsIndex0 defaults to 0, its only valid position.
     */
    public static int[] tenthAttrs = {2130968635};
    public static int tenthAttrsIndex0;

    // Names the code reads, pointing at the resources in R.
    public static int attrStrokeColor = R.styleable.StrokeTextView_strokeColor;
    /**
     * The int aliases are positions within their styleable array (strokeWidth within
     * strokeTextViewAttrs), while the int[] aliases are the arrays themselves, which a reader
     * pairs with those positions.
     */
    public static int attrStrokeWidth = R.styleable.StrokeTextView_strokeWidth;
    /**
     * Points at the FrameDrawer array; cornerModeAttr below is a position within it.
     */
    public static int[] attrsGroupW = R.styleable.FrameDrawer;
    public static int[] attrsRadiuImageView = R.styleable.RadiuImageView;
    /**
     * These five radius fields are positions within attrsRadiuImageView.
     */
    public static int attrsRadius = R.styleable.RadiuImageView_radius;
    public static int attrsRadiusBottomLeft = R.styleable.RadiuImageView_radiusBottomLeft;
    public static int attrsRadiusBottomRight = R.styleable.RadiuImageView_radiusBottomRight;
    public static int attrsRadiusTopLeft = R.styleable.RadiuImageView_radiusTopLeft;
    public static int attrsRadiusTopRight = R.styleable.RadiuImageView_radiusTopRight;
    /**
     * The badgeView_ fields below are positions within this array.
     */
    public static int[] badgeView = R.styleable.badgeView;
    public static int badgeView_autoTextColor = R.styleable.badgeView_autoTextColor;
    public static int badgeView_cornerRadius = R.styleable.badgeView_cornerRadius;
    public static int badgeView_enabledFillColor = R.styleable.badgeView_enabledFillColor;
    public static int badgeView_normalFillColor = R.styleable.badgeView_normalFillColor;
    public static int badgeView_pressedFillColor = R.styleable.badgeView_pressedFillColor;
    public static int badgeView_strokeColor = R.styleable.badgeView_strokeColor;
    public static int badgeView_strokeWidth = R.styleable.badgeView_strokeWidth;
    public static int cornerModeAttr = R.styleable.FrameDrawer_cornerMode;
    /**
     * The array that attrStrokeColor and attrStrokeWidth index into.
     */
    public static int[] strokeTextViewAttrs = R.styleable.StrokeTextView;
}
