/*
 * Lets the user edit how one map track is drawn: its display style, line type, color, transparency
 * and line width. onCreate loads the draw attributes, either from the temporary track returned by
 * JNIOMapSrv (temporary mode) or from serialized extras, and fills the controls. onClick opens
 * choosers, dialogs or sub-activities, and their results come back through lambdas or
 * onActivityResult and are written into drawAttr. Save checks the width, then either stores the
 * temporary track settings through JNIOMapSrv or returns drawAttr and showTypeAttr to the caller.
 * tempMode decides which color and alpha tables are used, and colorIndex and alphaIndex always
 * point into the tables of the current mode.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.ObjectCallback;

public class SetTrackAttrActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener {
    android.widget.EditText lineWidthEdit;
    android.widget.Button styleNameButton;
    android.widget.ImageView styleIcon;
    android.widget.LinearLayout extraOptionRow;
    android.widget.Button extraOptionButton;
    android.widget.ImageButton colorPreviewButton;
    android.widget.Button colorNameButton;
    android.widget.Button alphaButton;
    android.widget.ImageButton lineTypeImage;
    com.aldador.aldadorLib.StatusBarToolbar toolbar;
    android.widget.TextView titleLabel;
    android.widget.TextView saveButton;
    android.widget.RelativeLayout pageRoot;
    android.widget.TextView styleLabel;
    android.widget.TextView colorLabel;
    android.widget.TextView widthLabel;
    android.widget.TextView alphaLabel;
    android.widget.TextView unitLabel;
    android.widget.TextView lineTypeLabel;
    /**
     * Display color last applied to colorPreviewButton by applyColorPreview; save passes it to
     * resolveLineColor, so it is only meaningful after onCreate has called applyColorPreview.
     */
    int previewColor;
    com.aldador.aldadorMap.TreeNode drawStyle;
    com.aldador.aldadorMap.TreeNode lineTypeStyle;
    /**
     * Request codes that onActivityResult uses to tell apart results from the shape editor, the
     * color list and the distance options screen.
     */
    public final int REQUEST_SHAPE_ATTR = 101;
    public final int REQUEST_COLOR = 102;
    public final int REQUEST_DIST_OPT = 103;
    int groupId = 0;
    int objectId = 0;
    /**
     * Distance-mark options, first read from the extras and later replaced by the REQUEST_DIST_OPT
     * result; they are sent back to WeightDistOptActivity when it is opened again.
     */
    int addDistStart = 0;
    int addDistDirection = 0;
    boolean tempMode = false;
    com.aldador.aldadorMap.VcMapTrackDraw drawAttr;
    com.aldador.aldadorMap.VcMapTrackShowTypeAttr showTypeAttr;
    /**
     * These four tables start as the non-temporary variants, and onCreate replaces all of them in
     * temporary mode, so both indices must be computed after that switch.
     */
    java.lang.String[] colorNames = MapFunctions.getColorNames(false).toArray(new String[0]);
    int[] colorValues = oFun.toIntArray((Integer[]) MapFunctions.getColorValues(false).toArray(new Integer[0]));
    int colorIndex = 0;
    java.lang.String[] alphaNames = MapFunctions.getAlphaNames(false).toArray(new String[0]);
    int[] alphaValues = oFun.toIntArray(MapFunctions.getAlphaValues(false));
    int alphaIndex = 0;
    /**
     * Set only when a line type is picked in the dialog. Save writes iLineType only in that case,
     * so the index-0 fallback chosen in onCreate for an out-of-range stored type changes the
     * display but is never saved on its own.
     */
    boolean styleChanged = false;
    
    public SetTrackAttrActivity() {
        super();
    }
    
    @java.lang.Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is nothing to edit, so the activity closes before the layout is
        // inflated.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LogUtil.error(getClass().getSimpleName(), "onCreate bundle == null");
            finish();
            return;
        }
        groupId = extras.getInt("idGroup");
        tempMode = extras.getBoolean("bSetTmpTrackInfo");
        // In temporary mode objectId, the distance options and showTypeAttr keep their defaults,
        // so showTypeAttr stays null.
        if (tempMode) {
            VcMapTrack track = JNIOMapSrv.GetObjMapTrack(212, true);
            if (track == null) {
                LogUtil.error(getClass().getSimpleName(), "GetMapTrack(-1) == null");
                finish();
                return;
            }
            drawAttr = track.mtd;
            colorNames = MapFunctions.getColorNames(true).toArray(new String[0]);
            alphaNames = MapFunctions.getAlphaNames(true).toArray(new String[0]);
            alphaValues = oFun.toIntArray(MapFunctions.getAlphaValues(true));
            colorValues = oFun.toIntArray((Integer[]) MapFunctions.getColorValues(true).toArray(new Integer[0]));
        } else {
            objectId = extras.getInt("idObj");
            addDistStart = extras.getInt("iAddDistStart");
            addDistDirection = extras.getInt("bAddDistDire");
            drawAttr = DataUtils.getSerializable(extras, "oDrawAttr", VcMapTrackDraw.class);
            showTypeAttr = DataUtils.getSerializable(extras, "oTypeAttr", VcMapTrackShowTypeAttr.class);
        }
        // Either branch can leave drawAttr null, and every later step dereferences it.
        if (drawAttr == null) {
            LogUtil.error(getClass().getSimpleName(), "Draw == null");
            finish();
            return;
        }
        setContentView(R.layout.set_track_attr);
        toolbar = (StatusBarToolbar) findViewById(R.id.toolbar);
        titleLabel = (TextView) findViewById(R.id.text_title);
        saveButton = (TextView) findViewById(R.id.text_save);
        lineWidthEdit = (EditText) findViewById(R.id.edit_line_width);
        alphaButton = (Button) findViewById(R.id.btn_alpha);
        styleNameButton = (Button) findViewById(R.id.btn_style);
        styleIcon = (ImageView) findViewById(R.id.img_style);
        extraOptionRow = (LinearLayout) findViewById(R.id.layout_extra_option);
        extraOptionButton = (Button) findViewById(R.id.btn_extra_option);
        colorPreviewButton = (ImageButton) findViewById(R.id.btn_color_preview);
        colorNameButton = (Button) findViewById(R.id.btn_color_name);
        pageRoot = (RelativeLayout) findViewById(R.id.layout_root);
        styleLabel = (TextView) findViewById(R.id.text_style);
        colorLabel = (TextView) findViewById(R.id.text_color);
        widthLabel = (TextView) findViewById(R.id.text_width);
        alphaLabel = (TextView) findViewById(R.id.text_alpha);
        unitLabel = (TextView) findViewById(R.id.text_unit);
        lineTypeLabel = (TextView) findViewById(R.id.text_line_type);
        lineTypeImage = (ImageButton) findViewById(R.id.btn_line_type);
        setLabelTexts();
        toolbar.setNavigationOnClickListener(view -> finish());
        saveButton.setOnClickListener(this);
        UiUtil.setVisibility(saveButton, 0);
        styleNameButton.setOnClickListener(this);
        styleIcon.setOnClickListener(this);
        extraOptionRow.setOnClickListener(this);
        extraOptionButton.setOnClickListener(this);
        lineTypeImage.setOnClickListener(this);
        alphaButton.setOnClickListener(this);
        colorNameButton.setOnClickListener(this);
        // The tree holds the selectable display types; selectByValue marks the entry whose value
        // matches the stored iShowType, and its name becomes the button text.
        TreeNode style = new TreeNode(LangUtil.translate("\u8f68\u8ff9\u98ce\u683c"));
        MapFunctions.fillTrackStyleList(style, false, tempMode, false);
        style.selectByValue(drawAttr.iShowType, 0);
        UiUtil.setButtonText(styleNameButton, style.getSelectedName());
        drawStyle = style;
        UiUtil.setText(lineWidthEdit, LangUtil.format("%d", drawAttr.iLineWidth));
        colorPreviewButton.setOnClickListener(this);
        // The page background is one of two fixed color ints, chosen by whether the theme is
        // light.
        pageRoot.setBackgroundColor(oFun.isLightTheme(this) ? -1 : -16777216);
        // The stored alpha is converted by AlphaValueRevert with true before the table lookup;
        // save applies the conversion with false to the chosen table value.
        alphaIndex = MapFunctions.getAlphaIndex(JNIOCommon.AlphaValueRevert(drawAttr.iLineAlpha, true), tempMode);
        UiUtil.setText(alphaButton, alphaNames[alphaIndex]);
        // colorIndex must be set before applyColorPreview, because getDisplayColor reads it.
        colorIndex = MapFunctions.getColorIndex(drawAttr.dwLineClr, tempMode);
        UiUtil.setText(colorNameButton, colorNames[colorIndex]);
        applyColorPreview(drawAttr.dwLineClr, false, colorPreviewButton);
        lineTypeImage.setBackgroundResource(R.drawable.line_type_bg);
        int lineType = drawAttr.iLineType;
        // A null line type tree leaves nothing to show in the line type control, so the activity
        // closes.
        TreeNode lineTypes = oFun.createLineTypeNode(this, lineType);
        lineTypeStyle = lineTypes;
        if (lineTypes == null) {
            finish();
            return;
        }
        // Fall back to the first line type when the stored one is out of range
        if (lineTypes.intValues.size() <= lineType) {
            lineTypeStyle.valueIndex = 0;
        }
        Object image = lineTypeStyle.getSelectedImage();
        if (image instanceof Bitmap) {
            lineTypeImage.setImageBitmap((Bitmap) image);
        }
        // Runs after drawStyle is set, because it reads the selected style to set the unit and row
        // visibility.
        updateShowTypeViews();
        AppUtil.onActivityCreated(this);
    }
    
    @java.lang.Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @java.lang.Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when the shared handler returns a negative value are the request codes below
        // handled here; a null result bundle changes nothing.
        if (UiUtil.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            Bundle bundle = UiUtil.getResultBundle(resultCode, data);
            if (bundle != null) {
                if (requestCode == REQUEST_SHAPE_ATTR) {
                    VcMapTrackShowTypeAttr attr = DataUtils.getSerializable(bundle, "oTypeAttr",
                            VcMapTrackShowTypeAttr.class);
                    boolean circle = bundle.getBoolean("bCircle");
                    // The result is accepted only when attr and both its circle and ellipse
                    // attributes are present; bCircle then picks which one is copied into
                    // showTypeAttr and flagged. Any missing piece shows an error message instead.
                    if (attr != null) {
                        VcMapTrackCircleAttr circleAttr = attr.circleAttr;
                        if (circleAttr != null) {
                            VcMapTrackEllipseAttr ellipseAttr = attr.ellipseAttr;
                            if (ellipseAttr != null) {
                                if (circle) {
                                    showTypeAttr.circleAttr = circleAttr;
                                    showTypeAttr.bCircle = true;
                                    return;
                                }
                                showTypeAttr.ellipseAttr = ellipseAttr;
                                showTypeAttr.bEllipse = true;
                                return;
                            }
                        }
                    }
                    oFun.showMessage(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                    return;
                }
                if (requestCode == REQUEST_DIST_OPT) {
                    // Kept both in the fields, so the options screen reopens with them, and in
                    // drawAttr, which save returns.
                    addDistStart = bundle.getInt("iAddDistStart");
                    addDistDirection = bundle.getInt("bAddDistDire");
                    drawAttr.iAddDistStart = addDistStart;
                    drawAttr.bAddDistDire = addDistDirection;
                    return;
                }
                if (requestCode == REQUEST_COLOR) {
                    // A missing nSelect key reads as -1 and leaves the color unchanged.
                    int select = bundle.getInt("nSelect", -1);
                    if (select != -1) {
                        // The last table entry opens the free color picker: with 10 names,
                        // selecting 9 opens the picker seeded with the current color, while
                        // selecting 3 takes colorValues[3].
                        int customIndex = colorNames.length - 1;
                        colorIndex = select;
                        UiUtil.setText(colorNameButton, colorNames[select]);
                        // The last entry stands for a custom color picked by the user
                        if (customIndex == select) {
                            ObjectCallback callback = value -> {
                                drawAttr.dwLineClr = (Integer) value;
                                applyColorPreview(drawAttr.dwLineClr, false, colorPreviewButton);
                            };
                            oFun.showColorPicker(this, drawAttr.dwLineClr, callback);
                            return;
                        }
                        drawAttr.dwLineClr = colorValues[select];
                        applyColorPreview(drawAttr.dwLineClr, false, colorPreviewButton);
                    }
                }
            }
        }
    }
    
    /**
     * Fills every label, the title, the save text and the width hint with strings translated
     * through LangUtil.
     */
    void setLabelTexts() {
        UiUtil.setText(titleLabel, LangUtil.translate("\u8bbe\u7f6e\u8f68\u8ff9\u5c5e\u6027"));
        UiUtil.setText(saveButton, LangUtil.translate("\u4fdd\u5b58"));
        UiUtil.setText(styleLabel, LangUtil.translate("\u8f68\u8ff9\u98ce\u683c"));
        UiUtil.setText(colorLabel, LangUtil.translate("\u7ebf\u6761\u989c\u8272"));
        UiUtil.setText(widthLabel, LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6"));
        UiUtil.setText(alphaLabel, LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6"));
        UiUtil.setText(unitLabel, LangUtil.translate("\u50cf\u7d20"));
        UiUtil.setText(lineTypeLabel, LangUtil.translate("\u7ebf\u578b"));
        UiUtil.setHint(lineWidthEdit, LangUtil.translate("\u8bf7\u8f93\u5165"));
    }
    
    @java.lang.Override
    public void onClick(android.view.View v) {
        if (v == saveButton) {
            // The style is read back from drawStyle, and the color is recomputed from previewColor
            // and colorIndex for the current mode.
            drawAttr.iShowType = drawStyle.getSelectedValue();
            if (styleChanged) {
                drawAttr.iLineType = lineTypeStyle.valueIndex;
            }
            drawAttr.dwLineClr = MapFunctions.resolveLineColor(previewColor, colorIndex, tempMode);
            VcMapTrackDraw draw;
            int lineWidth;
            try {
                // Parsing and the range check share one try block: any exception shows the integer
                // prompt and keeps the activity open. iLineWidth is already assigned before the
                // range check runs.
                drawAttr.iLineWidth = JNIOCommon.atoi(UiUtil.getText(lineWidthEdit));
                drawAttr.iLineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[alphaIndex], false);
                String rangeFormat = LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6\u4e3a%1-%2\u50cf\u7d20");
                int maxWidth;
                // Track types that pass IS_MAP_TRACK_TYPE_CM allow 1 to 10000, all others 1 to 30.
                // For example, 31 on a non-CM type fails and the message is formatted with 1 and
                // 30.
                if (JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType)) {
                    rangeFormat = LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6\u4e3a%1-%2\u5398\u7c73");
                    maxWidth = 10000;
                } else {
                    maxWidth = 30;
                }
                draw = drawAttr;
                lineWidth = draw.iLineWidth;
                if (lineWidth < 1 || lineWidth > maxWidth) {
                    oFun.showMessage(this, LangUtil.formatArgs(rangeFormat, 1, maxWidth));
                    return;
                }
            } catch (Exception e) {
                LogUtil.report(this, e.toString());
                oFun.showMessage(this, LangUtil.translate("\u8bf7\u8f93\u5165\u4e00\u4e2a\u6574\u6570"));
                return;
            }
            // In temporary mode the settings go straight to JNIOMapSrv and the activity ends
            // without a result bundle.
            if (tempMode) {
                JNIOMapSrv.DbCfgCkSetTmpTrackAttr(draw.iShowType, lineWidth, draw.iLineAlpha, draw.dwLineClr,
                        draw.iLineType, true);
                finish();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("oDrawAttr", drawAttr);
            bundle.putSerializable("oTypeAttr", showTypeAttr);
            UiUtil.finishWithResult(this, bundle);
            return;
        }
        if (v == colorPreviewButton) {
            // Any color chosen here is treated as custom, so colorIndex moves to the last table
            // entry and the name button shows that entry.
            ObjectCallback callback = value -> {
                drawAttr.dwLineClr = (Integer) value;
                colorIndex = colorNames.length - 1;
                applyColorPreview(drawAttr.dwLineClr, false, colorPreviewButton);
                UiUtil.setText(colorNameButton, colorNames[colorIndex]);
            };
            oFun.showColorPicker(this, oFun.getDisplayColor(groupId, colorIndex, drawAttr.dwLineClr, tempMode), callback);
            return;
        }
        // Every view other than the style button and icon is handled inside this block and
        // returns; those two fall through to the style chooser at the end.
        if (v != styleNameButton && v != styleIcon) {
            if (v == lineTypeImage) {
                // Picking a line type updates the tree's valueIndex and the image, and sets
                // styleChanged so that save stores the new type.
                IntCallback callback = index -> {
                    TreeNode lineTypes = lineTypeStyle;
                    lineTypes.valueIndex = index;
                    Object image = lineTypes.getSelectedImage();
                    if (image instanceof Bitmap) {
                        lineTypeImage.setImageBitmap((Bitmap) image);
                    }
                    styleChanged = true;
                };
                IconDialogAdapter.showItemDialog(this, lineTypeStyle, callback);
                return;
            }
            if (v != extraOptionRow && v != extraOptionButton) {
                if (v == alphaButton) {
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        // In temporary mode, an entry above index 1 whose alpha value exceeds 90
                        // is refused with an alert and the dialog stays open; for example which 2
                        // with value 95 is rejected.
                        if (tempMode && alphaValues[which] > 90 && which > 1) {
                            oFun.showAlert(this, null,
                                    LangUtil.formatArgs(LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"),
                                    0, 90));
                            return;
                        }
                        alphaIndex = which;
                        UiUtil.setText(alphaButton, alphaNames[which]);
                        dialog.dismiss();
                    };
                    oFun.showSingleChoice(this, alphaNames, LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6"), alphaIndex, listener);
                    return;
                }
                if (v == colorNameButton) {
                    // Opens the color list with the current index and color; the choice returns
                    // through onActivityResult as REQUEST_COLOR.
                    SingleColorCheckActivity.launchColor(this, REQUEST_COLOR, LangUtil.translate("\u7ebf\u6761\u989c\u8272"), colorIndex, drawAttr.dwLineClr, groupId, tempMode);
                    return;
                }
            } else if (!tempMode) {
                int showType = drawAttr.iShowType;
                // Ellipse and circle tracks open the shape editor with the current showTypeAttr;
                // bCircle tells it which shape to edit.
                if (showType == TrackShowType.ELLIPSE || showType == TrackShowType.CIRCLE) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bCircle", showType == TrackShowType.CIRCLE);
                    bundle.putSerializable("oTypeAttr", showTypeAttr);
                    UiUtil.startForResult(this, MapTrackEllipseActivity.class, REQUEST_SHAPE_ATTR, bundle);
                    return;
                }
                if (showType == TrackShowType.DIST_MARK) {
                    // The distance options screen needs the track's point count; a negative count
                    // from JNIOMapSrv shows an error and opens nothing.
                    int pointCount = JNIOMapSrv.GetObjMapTrackPointCnt(objectId);
                    if (pointCount < 0) {
                        oFun.showMessage(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("iAddDistStart", addDistStart);
                    bundle.putInt("bAddDistDire", addDistDirection);
                    bundle.putInt("iNmtp", pointCount);
                    UiUtil.startForResult(this, WeightDistOptActivity.class, REQUEST_DIST_OPT, bundle);
                }
            }
            return;
        }
        String[] styleNames = (String[]) drawStyle.names.toArray(new String[0]);
        // A choice updates drawStyle's valueIndex, the button text and the dependent views at
        // once, before save.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            TreeNode style = drawStyle;
            style.valueIndex = which;
            UiUtil.setButtonText(styleNameButton, style.getSelectedName());
            updateShowTypeViews();
            dialog.dismiss();
        };
        TreeNode style = drawStyle;
        oFun.showSingleChoice(this, styleNames, style.title, style.valueIndex, listener);
    }
    
    /**
     * Writes the selected display type into drawAttr right away, then derives the unit text and
     * row visibility from it; onCreate and the style chooser both call it.
     */
    void updateShowTypeViews() {
        drawAttr.iShowType = drawStyle.getSelectedValue();
        String pixelUnit = LangUtil.translate("\u50cf\u7d20");
        String unit = JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType) ? LangUtil.translate("\u5398\u7c73") : pixelUnit;
        UiUtil.setText(unitLabel, unit);
        // Extra options exist only for ellipse, circle and distance-mark tracks outside the temporary mode
        boolean hasExtraOption = false;
        // Outside temporary mode only ellipse, circle and distance-mark types show the extra
        // option row, because only those have a sub-screen in onClick.
        if (!tempMode) {
            int showType = drawAttr.iShowType;
            hasExtraOption = showType == TrackShowType.ELLIPSE || showType == TrackShowType.CIRCLE
                    || showType == TrackShowType.DIST_MARK;
        }
        // 0 and 8 match the View.VISIBLE and View.GONE constants.
        UiUtil.setVisibility(extraOptionRow, hasExtraOption ? 0 : 8);
        // The NO_WIDTH type hides the width label, the width field and the unit label together.
        boolean showWidth = drawAttr.iShowType != TrackShowType.NO_WIDTH;
        UiUtil.setVisible(widthLabel, showWidth);
        UiUtil.setVisible(lineWidthEdit, showWidth);
        UiUtil.setVisible(unitLabel, showWidth);
    }
    
    /**
     * Computes the shown color through getDisplayColor, which uses the current colorIndex and
     * mode; unless isText is set, the value is also passed through DataUtils.convertColor. Only
     * for colorPreviewButton is the result cached in previewColor, and a null view only computes.
     */
    public void applyColorPreview(int color, boolean isText, android.widget.ImageButton v) {
        int displayColor = oFun.getDisplayColor(groupId, colorIndex, color, tempMode);
        if (!isText) {
            displayColor = DataUtils.convertColor(displayColor, true);
        }
        if (v == colorPreviewButton) {
            previewColor = displayColor;
        }
        if (v != null) {
            v.setBackgroundColor(displayColor);
        }
    }
    
    @java.lang.Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
