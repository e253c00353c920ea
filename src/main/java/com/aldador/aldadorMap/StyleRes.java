package com.aldador.aldadorMap;

/**
 * Style ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class StyleRes {
	// Names the code reads, pointing at the resources in R.
	public static int dialogTheme = R.style.DialogTheme;
	public static int listTheme = R.style.ListTheme;
	public static int listThemeAlt = R.style.ListThemeAlt;
	public static int signNameDialog = R.style.SignNameDialog;
	public static int themeDay = R.style.ThemeDay;
	public static int themeNight = R.style.ThemeNight;
}
