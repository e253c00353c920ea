package com.aldador.aldadorMap;

/**
 * Plain static ints, not final, so any caller may reassign them.
 */
public abstract class DrawableRes {
    public static int drawableRes1 = 2131165643;
    public static int drawableRes2 = 2131165644;
    public static int drawableRes3 = 2131165645;
    public static int drawableRes4 = 2131165646;
}
