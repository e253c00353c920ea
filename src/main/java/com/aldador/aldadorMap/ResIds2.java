package com.aldador.aldadorMap;

/**
 * Plain static ints, not final, so they can be reassigned at runtime.
 */
public abstract class ResIds2 {
	public static int firstResId = 2130968576;
	public static int secondResId = 2130969638;
	public static int thirdResId = 2130969676;

	// Names the code reads, pointing at the resources in R.
	public static int buttonBackground = R.attr.buttonBackground;
	public static int buttonTextColor = R.attr.buttonTextColor;
}
