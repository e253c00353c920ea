/*
 * Holds static int color resource identifiers: seven fixed numeric values and three taken from
 * R.color. All the fields are public and non-final, so any code can reassign them.
 */
package com.aldador.aldadorMap;

public abstract class ColorRes {
    public static int colorRes1 = 2131099688;
    public static int colorRes2 = 2131099690;
    public static int colorRes3 = 2131099819;
    public static int colorRes4 = 2131100044;
    public static int colorRes5 = 2131100045;
    public static int colorRes6 = 2131100046;
    public static int colorRes7 = 2131100047;

    // Names the code reads, pointing at the resources in R.
    public static int cancelTextColor = R.color.cancelTextColor;
    public static int textDefault = R.color.textDefault;
    public static int titleTextColor = R.color.titleTextColor;
}
