/*
 * Holds two kinds of static data and no behaviour: integer index fields, and int arrays of
 * attribute identifiers. Per the class comment, each index field is a position inside one of the
 * arrays, so a value is reached by reading an array at such an index. All values come from
 * initializers that run once when the class loads; nothing here recomputes or checks them. The
 * fields are not final, so none are compile-time constants: reads happen at run time and the
 * fields cannot serve as switch case labels. The class is abstract, so it cannot be instantiated
 * itself and its members are used statically.
 */
package app.resources;

// Styleable attribute arrays and the indices of their entries.
public abstract class ResourceIds {
    /**
     * Index fields are zero-based positions, so 0 selects the first entry of whatever array it is
     * used with. No field records which array that is, and values repeat freely: resA1, resA3 and
     * resC2 are all 0 but are independent fields, so assigning one leaves the others unchanged.
     */
    public static int resA1 = 0;
    public static int resA2 = 1;
    public static int resA3 = 0;
    /**
     * A position is usable only when it is below the array's length: resA4 = 11 needs an array of
     * at least 12 entries, and reading a shorter one throws ArrayIndexOutOfBoundsException.
     */
    public static int resA4 = 11;
    public static int resA5 = 4;
    public static int resA6 = 6;
    /**
     * Fields ending in 7 climb by one from resA7 = 4 to resV7 = 25. The fields ending in 5, from
     * resA5 to resQ5, climb over the same values 4 to 20.
     */
    public static int resA7 = 4;
    /**
     * Fields ending in 8, and then those ending in 9, climb by one with no gap from resA8 = 13 to
     * resp9 = 54. For example resS8 is 31 and resZ8 is 38, and resa9 continues the run at 39.
     */
    public static int resA8 = 13;
    public static int resA9 = 1;
    public static int resB0 = 3;
    public static int resB1 = 1;
    public static int resB3 = 1;
    public static int resB5 = 5;
    public static int resB6 = 9;
    public static int resB7 = 5;
    public static int resB8 = 14;
    public static int resB9 = 2;
    public static int resC1 = 2;
    public static int resC2 = 0;
    public static int resC3 = 2;
    public static int resC4 = 0;
    public static int resC5 = 6;
    public static int resC6 = 10;
    public static int resC7 = 6;
    public static int resC8 = 15;
    /**
     * The single-letter fields from resD to resJ hold 0 to 6 in order, and those from resL to resS
     * hold 1 to 8, each step adding one.
     */
    public static int resD = 0;
    public static int resD0 = 0;
    public static int resD2 = 1;
    /**
     * Fields ending in 3 count up from resD3 = 3 to resQ3 = 16 and then jump to resR3 = 19, so no
     * field in this run holds 17 or 18.
     */
    public static int resD3 = 3;
    public static int resD4 = 1;
    public static int resD5 = 7;
    public static int resD7 = 7;
    public static int resD8 = 16;
    public static int resE = 1;
    public static int resE0 = 1;
    public static int resE1 = 0;
    public static int resE2 = 2;
    public static int resE3 = 4;
    public static int resE5 = 8;
    /**
     * resE6 = 0 is followed by resF6 = 2, skipping 1. From there the fields ending in 6 rise by
     * one to resY6 = 21.
     */
    public static int resE6 = 0;
    public static int resE7 = 8;
    public static int resE8 = 17;
    public static int resE9 = 0;
    public static int resF = 2;
    /**
     * Fields ending in 0 rise by one from resF0 = 3 to resZ0 = 23. The count continues in the
     * fields ending in 1, from resa1 = 24 up to resn1 = 37.
     */
    public static int resF0 = 3;
    public static int resF1 = 1;
    public static int resF2 = 3;
    public static int resF3 = 5;
    public static int resF4 = 0;
    public static int resF5 = 9;
    public static int resF6 = 2;
    public static int resF7 = 9;
    public static int resF8 = 18;
    public static int resF9 = 1;
    public static int resG = 3;
    public static int resG0 = 4;
    public static int resG2 = 4;
    public static int resG3 = 6;
    public static int resG4 = 1;
    public static int resG5 = 10;
    public static int resG6 = 3;
    public static int resG7 = 10;
    public static int resG8 = 19;
    public static int resG9 = 2;
    public static int resH = 4;
    public static int resH0 = 5;
    public static int resH1 = 0;
    public static int resH2 = 5;
    public static int resH3 = 7;
    public static int resH5 = 11;
    public static int resH6 = 4;
    public static int resH7 = 11;
    public static int resH8 = 20;
    public static int resH9 = 3;
    public static int resI = 5;
    public static int resI0 = 6;
    public static int resI1 = 1;
    public static int resI2 = 6;
    public static int resI3 = 8;
    public static int resI4 = 0;
    public static int resI5 = 12;
    public static int resI6 = 5;
    public static int resI7 = 12;
    public static int resI8 = 21;
    public static int resI9 = 4;
    public static int resJ = 6;
    public static int resJ0 = 7;
    public static int resJ1 = 2;
    public static int resJ2 = 7;
    public static int resJ3 = 9;
    public static int resJ4 = 1;
    public static int resJ5 = 13;
    public static int resJ6 = 6;
    public static int resJ7 = 13;
    public static int resJ8 = 22;
    public static int resJ9 = 5;
    public static int resK0 = 8;
    public static int resK2 = 8;
    public static int resK3 = 10;
    public static int resK5 = 14;
    public static int resK6 = 7;
    public static int resK7 = 14;
    public static int resK8 = 23;
    public static int resK9 = 6;
    public static int resL = 1;
    public static int resL0 = 9;
    /**
     * From resL1 = 0 the fields ending in 1 rise by one to resZ1 = 14, and resa2 to rese2 carry on
     * with 15 to 19.
     */
    public static int resL1 = 0;
    public static int resL2 = 9;
    public static int resL3 = 11;
    public static int resL4 = 0;
    public static int resL5 = 15;
    public static int resL6 = 8;
    public static int resL7 = 15;
    public static int resL8 = 24;
    public static int resM = 2;
    public static int resM0 = 10;
    public static int resM1 = 1;
    public static int resM2 = 10;
    public static int resM3 = 12;
    public static int resM4 = 1;
    public static int resM5 = 16;
    public static int resM6 = 9;
    public static int resM7 = 16;
    public static int resM8 = 25;
    public static int resN = 3;
    public static int resN0 = 11;
    public static int resN1 = 2;
    public static int resN2 = 11;
    public static int resN3 = 13;
    public static int resN4 = 2;
    public static int resN5 = 17;
    public static int resN6 = 10;
    public static int resN7 = 17;
    public static int resN8 = 26;
    public static int resO = 4;
    public static int resO0 = 12;
    public static int resO1 = 3;
    public static int resO2 = 12;
    public static int resO3 = 14;
    public static int resO5 = 18;
    public static int resO6 = 11;
    public static int resO7 = 18;
    public static int resO8 = 27;
    public static int resP = 5;
    public static int resP0 = 13;
    public static int resP1 = 4;
    /**
     * resP2 jumps from resO2 = 12 to 15, so this run has no field for 13 or 14; resQ2 = 16
     * follows.
     */
    public static int resP2 = 15;
    public static int resP3 = 15;
    public static int resP4 = 0;
    public static int resP5 = 19;
    public static int resP6 = 12;
    public static int resP7 = 19;
    public static int resP8 = 28;
    public static int resQ = 6;
    public static int resQ0 = 14;
    public static int resQ1 = 5;
    public static int resQ2 = 16;
    public static int resQ3 = 16;
    public static int resQ4 = 1;
    public static int resQ5 = 20;
    public static int resQ6 = 13;
    public static int resQ7 = 20;
    public static int resQ8 = 29;
    public static int resR = 7;
    public static int resR0 = 15;
    public static int resR1 = 6;
    public static int resR3 = 19;
    public static int resR4 = 2;
    public static int resR6 = 14;
    public static int resR7 = 21;
    public static int resR8 = 30;
    public static int resS = 8;
    public static int resS0 = 16;
    public static int resS1 = 7;
    public static int resS2 = 0;
    public static int resS3 = 20;
    public static int resS6 = 15;
    public static int resS7 = 22;
    public static int resS8 = 31;
    public static int resT0 = 17;
    public static int resT1 = 8;
    public static int resT6 = 16;
    public static int resT7 = 23;
    public static int resT8 = 32;
    /**
     * resU to resZ hold 0 to 5 in order, starting again from zero rather than continuing the
     * earlier single-letter runs.
     */
    public static int resU = 0;
    public static int resU0 = 18;
    public static int resU1 = 9;
    public static int resU2 = 0;
    public static int resU3 = 0;
    public static int resU4 = 0;
    public static int resU6 = 17;
    public static int resU7 = 24;
    public static int resU8 = 33;
    public static int resV = 1;
    public static int resV0 = 19;
    public static int resV1 = 10;
    public static int resV2 = 1;
    public static int resV3 = 1;
    public static int resV4 = 1;
    public static int resV6 = 18;
    public static int resV7 = 25;
    public static int resV8 = 34;
    public static int resW = 2;
    public static int resW0 = 20;
    public static int resW1 = 11;
    public static int resW3 = 2;
    public static int resW4 = 2;
    public static int resW6 = 19;
    public static int resW8 = 35;
    public static int resX = 3;
    public static int resX0 = 21;
    public static int resX1 = 12;
    public static int resX5 = 0;
    public static int resX6 = 20;
    /**
     * The run of fields ending in 7 starts again here. resX7 to resZ7 hold 0 to 2, and later resb7
     * to resi7 hold 0 to 7.
     */
    public static int resX7 = 0;
    public static int resX8 = 36;
    public static int resY = 4;
    public static int resY0 = 22;
    public static int resY1 = 13;
    public static int resY3 = 1;
    public static int resY6 = 21;
    public static int resY7 = 1;
    public static int resY8 = 37;
    public static int resZ = 5;
    public static int resZ0 = 23;
    public static int resZ1 = 14;
    public static int resZ2 = 0;
    public static int resZ3 = 2;
    public static int resZ5 = 0;
    public static int resZ7 = 2;
    public static int resZ8 = 38;
    /**
     * resa0 to rese0 hold 6 to 10, one apart.
     */
    public static int resa0 = 6;
    public static int resa1 = 24;
    public static int resa2 = 15;
    public static int resa3 = 1;
    /**
     * resa4 = 3 and resb4 = 4 are followed by resc4 = 6, skipping 5. resd4 to resf4 then continue
     * with 7 to 9.
     */
    public static int resa4 = 3;
    public static int resa6 = 1;
    /**
     * Fields ending in 8 here rise by one from resa8 = 3 to resh8 = 10, then step by two: resi8 =
     * 12 and resj8 = 14.
     */
    public static int resa8 = 3;
    public static int resa9 = 39;
    public static int resb0 = 7;
    public static int resb1 = 25;
    public static int resb2 = 16;
    public static int resb3 = 2;
    public static int resb4 = 4;
    public static int resb7 = 0;
    public static int resb8 = 4;
    public static int resb9 = 40;
    public static int resc0 = 8;
    public static int resc1 = 26;
    public static int resc2 = 17;
    public static int resc4 = 6;
    public static int resc7 = 1;
    public static int resc8 = 5;
    public static int resc9 = 41;
    public static int resd0 = 9;
    public static int resd1 = 27;
    public static int resd2 = 18;
    public static int resd4 = 7;
    public static int resd7 = 2;
    public static int resd8 = 6;
    public static int resd9 = 42;
    public static int rese0 = 10;
    public static int rese1 = 28;
    public static int rese2 = 19;
    public static int rese4 = 8;
    public static int rese6 = 0;
    public static int rese7 = 3;
    public static int rese8 = 7;
    public static int rese9 = 43;
    public static int resf1 = 29;
    public static int resf4 = 9;
    public static int resf7 = 4;
    public static int resf8 = 8;
    public static int resf9 = 44;
    public static int resg0 = 0;
    public static int resg1 = 30;
    public static int resg2 = 0;
    public static int resg3 = 0;
    public static int resg6 = 0;
    public static int resg7 = 5;
    public static int resg8 = 9;
    public static int resg9 = 45;
    public static int resh1 = 31;
    public static int resh2 = 1;
    public static int resh3 = 1;
    /**
     * resh4 to resq4 hold 0 to 9. resh5 to resr5 hold the same run one field longer, ending at 10.
     */
    public static int resh4 = 0;
    public static int resh5 = 0;
    public static int resh7 = 6;
    public static int resh8 = 10;
    public static int resh9 = 46;
    /**
     * resi0 to resy0 hold 0 to 16 in steps of one.
     */
    public static int resi0 = 0;
    public static int resi1 = 32;
    public static int resi3 = 2;
    public static int resi4 = 1;
    public static int resi5 = 1;
    public static int resi7 = 7;
    public static int resi8 = 12;
    public static int resi9 = 47;
    public static int resj0 = 1;
    public static int resj1 = 33;
    public static int resj4 = 2;
    public static int resj5 = 2;
    public static int resj6 = 0;
    public static int resj8 = 14;
    public static int resj9 = 48;
    public static int resk0 = 2;
    public static int resk1 = 34;
    public static int resk4 = 3;
    public static int resk5 = 3;
    public static int resk6 = 1;
    public static int resk9 = 49;
    /**
     * resl to ress hold 0 to 7, and later resv and resw hold 0 and 1.
     */
    public static int resl = 0;
    public static int resl0 = 3;
    public static int resl1 = 35;
    public static int resl4 = 4;
    public static int resl5 = 4;
    public static int resl6 = 2;
    public static int resl8 = 0;
    public static int resl9 = 50;
    public static int resm = 1;
    public static int resm0 = 4;
    public static int resm1 = 36;
    public static int resm4 = 5;
    public static int resm5 = 5;
    public static int resm6 = 3;
    public static int resm9 = 51;
    public static int resn = 2;
    public static int resn0 = 5;
    public static int resn1 = 37;
    public static int resn4 = 6;
    public static int resn5 = 6;
    public static int resn6 = 4;
    public static int resn8 = 0;
    public static int resn9 = 52;
    public static int reso = 3;
    public static int reso0 = 6;
    /**
     * reso1 = 39 follows resn1 = 37, so no field in this run holds 38. resp1 and resq1 continue at
     * 40 and 41.
     */
    public static int reso1 = 39;
    public static int reso4 = 7;
    public static int reso5 = 7;
    public static int reso6 = 5;
    public static int reso8 = 1;
    public static int reso9 = 53;
    public static int resp = 4;
    public static int resp0 = 7;
    public static int resp1 = 40;
    public static int resp4 = 8;
    public static int resp5 = 8;
    public static int resp6 = 6;
    public static int resp8 = 2;
    /**
     * resp9 = 54 is followed by resq9 = 57, so this run has no field for 55 or 56. resr9 to resx9
     * then continue from 58 to 64.
     */
    public static int resp9 = 54;
    public static int resq = 5;
    public static int resq0 = 8;
    public static int resq1 = 41;
    public static int resq4 = 9;
    public static int resq5 = 9;
    public static int resq6 = 7;
    public static int resq7 = 0;
    public static int resq8 = 3;
    public static int resq9 = 57;
    public static int resr = 6;
    public static int resr0 = 9;
    public static int resr5 = 10;
    public static int resr6 = 8;
    public static int resr8 = 4;
    public static int resr9 = 58;
    public static int ress = 7;
    public static int ress0 = 10;
    public static int ress1 = 0;
    public static int ress3 = 0;
    /**
     * ress4 to resy4 hold 0 to 6, and resz4 then jumps to 10.
     */
    public static int ress4 = 0;
    public static int ress6 = 9;
    public static int ress7 = 0;
    public static int ress8 = 5;
    public static int ress9 = 59;
    public static int rest0 = 11;
    public static int rest1 = 1;
    public static int rest2 = 0;
    public static int rest3 = 1;
    public static int rest4 = 1;
    public static int rest5 = 0;
    public static int rest7 = 1;
    public static int rest8 = 6;
    public static int rest9 = 60;
    public static int resu0 = 12;
    public static int resu1 = 2;
    public static int resu2 = 2;
    public static int resu4 = 2;
    public static int resu5 = 1;
    public static int resu6 = 0;
    public static int resu7 = 2;
    public static int resu8 = 7;
    public static int resu9 = 61;
    public static int resv = 0;
    public static int resv0 = 13;
    public static int resv1 = 3;
    public static int resv2 = 3;
    public static int resv4 = 3;
    public static int resv6 = 1;
    public static int resv8 = 8;
    public static int resv9 = 62;
    public static int resw = 1;
    public static int resw0 = 14;
    public static int resw1 = 4;
    public static int resw2 = 4;
    public static int resw4 = 4;
    public static int resw5 = 0;
    public static int resw6 = 2;
    public static int resw7 = 0;
    public static int resw8 = 9;
    public static int resw9 = 63;
    public static int resx0 = 15;
    public static int resx1 = 5;
    public static int resx2 = 5;
    public static int resx4 = 5;
    public static int resx5 = 1;
    public static int resx6 = 3;
    public static int resx7 = 1;
    public static int resx8 = 10;
    /**
     * At 64 this is the largest index value in the class, so any array read with it needs at least
     * 65 entries. arrm8 has exactly 65 entries, which makes 64 its last valid position.
     */
    public static int resx9 = 64;
    public static int resy0 = 16;
    public static int resy1 = 6;
    public static int resy3 = 0;
    public static int resy4 = 6;
    public static int resy5 = 2;
    public static int resy6 = 4;
    public static int resy7 = 2;
    public static int resy8 = 11;
    public static int resz2 = 0;
    public static int resz4 = 10;
    public static int resz5 = 3;
    public static int resz6 = 5;
    public static int resz7 = 3;
    public static int resz8 = 12;
    public static int resz9 = 0;
    /**
     * Each array lists its values in strictly ascending order, with no value repeated within one
     * array. Because an index field names a position, inserting a value in the middle of an array
     * moves every later entry up by one, and any index at or past that point would then read a
     * different identifier. arra has 29 entries, positions 0 to 28.
     */
    public static int[] arra = {2130968646, 2130968653, 2130968654, 2130968803, 2130968804, 2130968805, 2130968806,
            2130968807, 2130968808, 2130968848, 2130968866, 2130968867, 2130968894, 2130968989, 2130968996, 2130969004,
            2130969005, 2130969008, 2130969092, 2130969112, 2130969237, 2130969317, 2130969369, 2130969378, 2130969379,
            2130969522, 2130969526, 2130969621, 2130969633};
    /**
     * A single entry, so 0 is its only valid position.
     */
    public static int[] arrb = {16842931};
    /**
     * Its one value, 16843071, is also position 0 of arrA0 and position 11 of both arrk2 and
     * arrn2.
     */
    public static int[] arrc = {16843071};
    /**
     * Empty, with length 0, so every index, 0 included, is out of range. A loop over it runs zero
     * times.
     */
    public static int[] arrd = new int[0];
    public static int[] arre = {2130968646, 2130968653, 2130968764, 2130968989, 2130969526, 2130969633};
    public static int[] arrf = {2130968915, 2130969098};
    public static int[] arrg = {16842994, 2130968703, 2130968704, 2130969224, 2130969225, 2130969312, 2130969470,
            2130969484};
    /**
     * Holds the same six values in the same order as arrl7, but the two are separate array
     * objects, so writing an element of one does not change the other.
     */
    public static int[] arrh = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] arri = {16842960, 16843161};
    /**
     * 16843161 opens this array and is the second entry of arri, while arrm7 holds it alone. The
     * same identifier therefore sits at position 0 here and in arrm7 but at position 1 in arri.
     */
    public static int[] arrj = {16843161, 16843849, 16843850, 16843851};
    public static int[] arrk = {16842964, 16843919, 16844096, 2130968894, 2130968916, 2130969214, 2130969215,
            2130969514};
    public static int[] arrt = {2130969508, 2130969509, 2130969511, 2130969512};
    public static int[] arru = {2130969209, 2130969210};
    public static int[] arrx = {16843033, 2130969499, 2130969619, 2130969620};
    public static int[] arry = {16843074, 2130969614, 2130969615, 2130969616};
    /**
     * 16842804 is the first entry of arrz, arrA, arrC0, arrO4, arry9 and arrD9, so position 0
     * selects it in each of them.
     */
    public static int[] arrz = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] arrA = {16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968875,
            2130968876, 2130968877, 2130968878, 2130968880, 2130968881, 2130968882, 2130968883, 2130968942, 2130968966,
            2130968976, 2130969136, 2130969217, 2130969570, 2130969598};
    /**
     * With 127 entries, valid positions 0 to 126, this is the longest array here.
     */
    public static int[] arrB = {16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
            2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968613, 2130968616, 2130968617, 2130968618, 2130968619, 2130968637, 2130968678, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968706, 2130968707, 2130968719, 2130968728, 2130968772, 2130968773,
            2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968785, 2130968786, 2130968793, 2130968819,
            2130968863, 2130968864, 2130968865, 2130968868, 2130968870, 2130968885, 2130968886, 2130968890, 2130968891,
            2130968892, 2130969004, 2130969019, 2130969220, 2130969221, 2130969222, 2130969223, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969342, 2130969343,
            2130969344, 2130969368, 2130969370, 2130969383, 2130969388, 2130969389, 2130969390, 2130969446, 2130969449,
            2130969450, 2130969451, 2130969494, 2130969495, 2130969537, 2130969581, 2130969583, 2130969584, 2130969585,
            2130969587, 2130969588, 2130969589, 2130969590, 2130969593, 2130969594, 2130969691, 2130969692, 2130969693,
            2130969694, 2130969726, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753,
            2130969754, 2130969755, 2130969756};
    public static int[] arrC = {2130968647, 2130968657, 2130968659, 2130969006, 2130969270, 2130969324, 2130969725};
    public static int[] arrK = {16843065, 2130968994, 2130969093, 2130969280, 2130969463, 2130969465, 2130969702,
            2130969705, 2130969707};
    public static int[] arrT = {2130968655, 2130968894, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932,
            2130968997, 2130969335, 2130969337, 2130969338};
    public static int[] arrf0 = {2130969107};
    public static int[] arrh0 = {16843039, 16843840, 2130968655, 2130968668, 2130968669, 2130968670, 2130968671,
            2130968672, 2130968674, 2130968675, 2130968676, 2130968984, 2130969335, 2130969337, 2130969338, 2130969341,
            2130969457, 2130969460};
    public static int[] arrz0 = {2130968620};
    public static int[] arrA0 = {16843071, 16843072, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715,
            2130968716, 2130968809, 2130968810, 2130968812, 2130968813, 2130968815};
    public static int[] arrC0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968722,
            2130968723, 2130968726, 2130968727, 2130968729, 2130968730, 2130968731, 2130968733, 2130968734, 2130968735,
            2130968736, 2130968737, 2130968738, 2130968739, 2130968744, 2130968745, 2130968746, 2130968748, 2130968757,
            2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968907, 2130968995, 2130969009,
            2130969013, 2130969405, 2130969457, 2130969460, 2130969467, 2130969595, 2130969599};
    public static int[] arrr1 = {2130968721, 2130968740, 2130968741, 2130968742, 2130969452, 2130969485, 2130969486};
    public static int[] arrz1 = {2130969094, 2130969096, 2130969097};
    public static int[] arrD1 = {2130968753, 2130968756};
    public static int[] arrG1 = {2130968754, 2130969262, 2130969453};
    public static int[] arrK1 = {2130968768, 2130968769, 2130968817, 2130968918, 2130968919, 2130968920, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968927, 2130968978, 2130969273, 2130969436, 2130969438, 2130969515,
            2130969621, 2130969623, 2130969624, 2130969690};
    public static int[] arrf2 = {2130969145, 2130969146};
    public static int[] arri2 = {16843173, 16843551, 16844359, 2130968621, 2130969132};
    public static int[] arrj2 = {16843015, 2130968701, 2130968708, 2130968709};
    /**
     * Has 109 entries. arrn2 holds the same values plus 16843189, 16843190 and 2130968861, and
     * lacks this array's final 2130969727, so the two lists do not line up. For example, 16843551
     * is at position 13 here and at position 15 in arrn2.
     */
    public static int[] arrk2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624,
            2130968663, 2130968664, 2130968665, 2130968718, 2130968798, 2130968874, 2130968945, 2130968946, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
            2130968957, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130969147, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
            2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
            2130969196, 2130969197, 2130969306, 2130969307, 2130969350, 2130969358, 2130969711, 2130969713,
            2130969727};
    /**
     * Has 90 entries and overlaps heavily with arrk2. It inserts values such as 16842965 to
     * 16842969 near the front, so shared values sit at different positions than they do in arrk2.
     */
    public static int[] arrl2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
            16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968663, 2130968664, 2130968665, 2130968718,
            2130968795, 2130968798, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951,
            2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960, 2130968961,
            2130968962, 2130968963, 2130969138, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969208};
    public static int[] arrm2 = {2130968800, 2130969362};
    /**
     * Has 111 entries, that is, the 109 of arrk2 plus three and minus one, as traced at arrk2.
     */
    public static int[] arrn2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968624, 2130968663, 2130968664, 2130968665, 2130968718, 2130968798, 2130968861, 2130968874,
            2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953,
            2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963,
            2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
            2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969306, 2130969307, 2130969350, 2130969358,
            2130969711, 2130969713};
    public static int[] arro2 = {2130969131, 2130969513};
    public static int[] arrp2 = {16842931, 2130969141, 2130969142, 2130969144, 2130969189, 2130969199, 2130969200};
    public static int[] arrq2 = {2130968636, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847,
            2130968849, 2130968850};
    public static int[] arrr2 = {2130968630, 2130968631, 2130968660, 2130968771, 2130968879, 2130968983, 2130969493,
            2130969602};
    public static int[] arrs2 = {2130968767, 2130968894, 2130968925, 2130968995, 2130969467, 2130969480};
    public static int[] arry2 = {2130968666, 2130968667};
    public static int[] arrB2 = {16842766, 2130968655, 2130968656, 2130968677, 2130968894, 2130968907, 2130968933,
            2130968934, 2130968995, 2130969007, 2130969272, 2130969376, 2130969405, 2130969457, 2130969460, 2130969467,
            2130969720};
    /**
     * Its only value is also the first entry of arry2, at position 0 in both arrays.
     */
    public static int[] arrR2 = {2130968666};
    public static int[] arrT2 = {2130969121, 2130969218};
    public static int[] arrW2 = {2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973,
            2130968974};
    public static int[] arrX2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968965, 2130968975, 2130968976,
            2130968977, 2130969718};
    public static int[] arrY2 = {16843017, 16843264, 2130968979};
    public static int[] arrc3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static int[] arrd3 = {16843173, 16844052};
    public static int[] arre3 = {2130968623, 2130968694, 2130968818, 2130968839, 2130969333, 2130969406, 2130969407,
            2130969414, 2130969730};
    /**
     * All four values also appear, in the same order, at positions 12 to 15 of arrh0. For example,
     * 2130969341 is position 3 here and position 15 there. arrT ends with the first three of them.
     */
    public static int[] arrf3 = {2130969335, 2130969337, 2130969338, 2130969341};
    /**
     * Has 18 entries. arrk3 and arrm3 leave out 16843552 and 16843553 from near its front, so
     * shared later values such as 16843554 move from position 3 here to position 1 there.
     */
    public static int[] arrj3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968841, 2130968980, 2130969306, 2130969308, 2130969711,
            2130969713};
    /**
     * arrk3 and arrm3 both have 20 entries and agree up to position 15. arrk3 then ends with
     * 2130969732 to 2130969735 and arrm3 with 2130969731 to 2130969734, so 2130969732 is at
     * position 16 here but at position 17 in arrm3.
     */
    public static int[] arrk3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968841, 2130968980, 2130969306, 2130969308, 2130969711, 2130969713, 2130969732,
            2130969733, 2130969734, 2130969735};
    public static int[] arrl3 = {2130968841, 2130968874, 2130968980, 2130969129, 2130969308, 2130969350, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969487, 2130969711};
    public static int[] arrm3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968841, 2130968980, 2130969306, 2130969308, 2130969711, 2130969713, 2130969731,
            2130969732, 2130969733, 2130969734};
    public static int[] arrn3 = {2130968980, 2130969308, 2130969309, 2130969310, 2130969326, 2130969328, 2130969329,
            2130969715, 2130969716, 2130969717};
    public static int[] arro3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968663, 2130968664, 2130968665, 2130968718, 2130968798, 2130969147, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
            2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969271, 2130969275, 2130969279, 2130969283};
    public static int[] arrp3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968867, 2130968869, 2130969276,
            2130969466};
    public static int[] arrq3 = {16842931, 16842996, 16842997, 16843137};
    public static int[] arrr3 = {2130969091, 2130969095};
    public static int[] arru3 = {16843436, 16843437};
    public static int[] arrv3 = {2130968648, 2130968649, 2130968650, 2130968651};
    public static int[] arrw3 = {2130969239, 2130969240, 2130969241, 2130969242, 2130969243};
    public static int[] arrx3 = {16843296};
    public static int[] arrz3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656,
            2130968827, 2130968894, 2130969008, 2130969010, 2130969011, 2130969012, 2130969014, 2130969015, 2130969405,
            2130969457, 2130969460, 2130969516, 2130969517};
    public static int[] arrT3 = {2130968720, 2130969452, 2130969486};
    public static int[] arrX3 = {16843277, 2130968851, 2130968852, 2130968853, 2130968854, 2130969322, 2130969387,
            2130969757, 2130969758, 2130969759};
    public static int[] arrg4 = {16843191, 16843192, 16843193, 16843194, 2130969105, 2130969114, 2130969115,
            2130969122, 2130969123, 2130969127};
    public static int[] arrr4 = {16843237, 2130968713, 2130968722, 2130968724, 2130968725, 2130968726, 2130969405,
            2130969457, 2130969460, 2130969510, 2130969516, 2130969517};
    /**
     * Has the same content as arrE4 but is a separate array. arrp7 holds only this array's last
     * value, 2130969721.
     */
    public static int[] arrB4 = {2130968708, 2130969721};
    public static int[] arrE4 = {2130968708, 2130969721};
    /**
     * These two values also appear together, in this order, inside arrh0, arrC0, arrB2, arrz3,
     * arrr4, arrv5, arrt6 and arrm8, each time at positions other than the 0 and 1 they have here.
     */
    public static int[] arrH4 = {2130969457, 2130969460};
    /**
     * Shares its last two values with arrO4 and differs only in the first entry, so positions 1
     * and 2 name the same identifiers in both arrays.
     */
    public static int[] arrK4 = {16843958, 16844159, 2130969217};
    public static int[] arrO4 = {16842804, 16844159, 2130969217};
    public static int[] arrS4 = {2130968755, 2130969130};
    public static int[] arrT4 = {2130969316, 2130969523, 2130969622};
    /**
     * All its values except the last, 16843232, also occur in arrY4, which has 23 entries and
     * holds them at different positions.
     */
    public static int[] arrX4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] arrY4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968622,
            2130968802, 2130969014, 2130969015, 2130969325, 2130969464, 2130969696};
    public static int[] arrZ4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969375,
            2130969520};
    public static int[] arra5 = {2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289};
    public static int[] arrb5 = {2130968624, 2130968874, 2130969305, 2130969307, 2130969350, 2130969711};
    public static int[] arrc5 = {2130969327, 2130969330};
    public static int[] arrd5 = {2130968628, 2130968840, 2130969138, 2130969291, 2130969306, 2130969468};
    public static int[] arre5 = {2130968855, 2130969139};
    public static int[] arrf5 = {2130969567, 2130969568, 2130969569};
    public static int[] arrg5 = {2130968655, 2130968894, 2130969104, 2130969109, 2130969110, 2130969113, 2130969125,
            2130969126, 2130969127, 2130969135, 2130969277};
    public static int[] arrs5 = {2130968988, 2130969278};
    public static int[] arrv5 = {16842964, 16842973, 16843039, 2130968894, 2130968988, 2130969104, 2130969106,
            2130969108, 2130969109, 2130969110, 2130969111, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969124, 2130969127, 2130969277, 2130969457, 2130969460};
    public static int[] arrR5 = {2130968752, 2130969566};
    public static int[] arrS5 = {2130968871, 2130968872, 2130968873, 2130969216, 2130969267, 2130969274, 2130969311,
            2130969320, 2130969331, 2130969697, 2130969698, 2130969699};
    public static int[] arrT5 = {16843126, 16843465, 2130969332};
    public static int[] arrU5 = {2130969507};
    public static int[] arrV5 = {16842972, 16843551, 2130969178, 2130969306, 2130969727};
    public static int[] arrW5 = {2130969262};
    public static int[] arrY5 = {2130969281, 2130969724};
    public static int[] arrb6 = {2130969334, 2130969340};
    public static int[] arrc6 = {16842948, 16842987, 16842993, 2130968936, 2130968937, 2130968938, 2130968939,
            2130968940, 2130969140, 2130969401, 2130969492, 2130969500};
    public static int[] arrd6 = {2130969100};
    public static int[] arrf6 = {2130968673};
    public static int[] arrh6 = {16842970, 16843039, 16843296, 16843364, 2130968757, 2130968794, 2130968856,
            2130968985, 2130969016, 2130969137, 2130969380, 2130969381, 2130969444, 2130969445, 2130969521, 2130969532,
            2130969728};
    public static int[] arri6 = {2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968828, 2130968829,
            2130968830, 2130968831, 2130968832};
    public static int[] arrt6 = {2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815,
            2130969457, 2130969460, 2130969516, 2130969517};
    public static int[] arrD6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130968986, 2130968987, 2130969133,
            2130969134, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969611, 2130969612, 2130969613,
            2130969617, 2130969702, 2130969703, 2130969704, 2130969706};
    public static int[] arrZ6 = {2130969489, 2130969490, 2130969491};
    public static int[] arra7 = {16843039, 2130968611, 2130968625, 2130968652, 2130968655, 2130968656, 2130968894,
            2130969268};
    public static int[] arrj7 = {16842930, 16843126, 16843131, 16843362, 2130969369};
    public static int[] arrk7 = {16842960, 2130968799};
    public static int[] arrl7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] arrm7 = {16843161};
    public static int[] arrn7 = {2130968857};
    public static int[] arro7 = {16843044, 16843045, 16843074, 2130969469, 2130969496, 2130969535, 2130969536,
            2130969538, 2130969608, 2130969609, 2130969610, 2130969701, 2130969708, 2130969709};
    public static int[] arrp7 = {2130969721};
    public static int[] arrr7 = {16842754, 16842994, 16843087};
    /**
     * Has 26 entries covering 2130969539 to 2130969565 with 2130969562 left out. From that gap
     * onward, each position is one less than the value's distance from the first entry: 2130969563
     * is at position 23, not 24.
     */
    public static int[] arrv7 = {2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545,
            2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554,
            2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969563, 2130969564,
            2130969565};
    public static int[] arrW7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130968966, 2130968976, 2130969570, 2130969598};
    public static int[] arrk8 = {2130969596};
    /**
     * Has 65 entries, valid positions 0 to 64. It is one of the arrays long enough for resx9 = 64.
     */
    public static int[] arrm8 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968683, 2130968684, 2130968685,
            2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968833,
            2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968899, 2130968900, 2130968901, 2130968902,
            2130968903, 2130968904, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
            2130968917, 2130968990, 2130968991, 2130968992, 2130968993, 2130969000, 2130969001, 2130969002, 2130969003,
            2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969359, 2130969360, 2130969361, 2130969372,
            2130969373, 2130969374, 2130969457, 2130969460, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
            2130969529, 2130969530, 2130969531};
    public static int[] arry9 = {16842804, 2130968905, 2130968906};
    public static int[] arrC9 = {16842927, 16843072, 2130968702, 2130968765, 2130968766, 2130968803, 2130968804,
            2130968805, 2130968806, 2130968807, 2130968808, 2130969237, 2130969238, 2130969269, 2130969277, 2130969314,
            2130969315, 2130969369, 2130969522, 2130969524, 2130969525, 2130969621, 2130969625, 2130969626, 2130969627,
            2130969628, 2130969629, 2130969630, 2130969631, 2130969632};
    public static int[] arrD9 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    /**
     * Has 11 entries, equal to positions 1 to 11 of arrj3, so each value here is one position
     * lower than it is there. For example, 16843840 is position 10 here and position 11 in arrj3.
     */
    public static int[] arrL9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840};
    public static int[] arrM9 = {16842960, 2130968644, 2130968796, 2130968797, 2130968887, 2130969139, 2130969303,
            2130969350, 2130969501, 2130969710, 2130969712};
    public static int[] arrN9 = {2130968799, 2130969392, 2130969393, 2130969394, 2130969395};
    public static int[] arrO9 = {16842752, 16842970, 2130969336, 2130969339, 2130969600};
    public static int[] arrP9 = {16842964, 2130968655, 2130968656};
    /**
     * Its one value, 16842948, is at position 0 here and is also the first entry of arrk2, arrl2,
     * arrn2, arro3 and arrc6.
     */
    public static int[] arrQ9 = {16842948};
    /**
     * Has three entries, positions 0 to 2. Its middle value, 16842994, is position 0 in arrg and
     * position 1 in arrr7, which shows again that an identifier's position belongs to each array
     * separately.
     */
    public static int[] arrR9 = {16842960, 16842994, 16842995};
}
