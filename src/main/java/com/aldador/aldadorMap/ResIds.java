package com.aldador.aldadorMap;

/**
 * Style ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class ResIds {
	// Names the code reads, pointing at the resources in R.
	public static int coordDialogStyle = R.style.CoordDialogStyle;
	public static int dialogStyle = R.style.DialogStyle;
	public static int dialogTheme = R.style.DialogTheme;
	public static int pickerDialogTheme = R.style.PickerDialogTheme;
	public static int stringResE = R.style.ContentThemeDay;
	public static int stringResF = R.style.ContentThemeNight;
}
