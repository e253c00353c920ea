package com.aldador.aldadorMap;

/**
 * Icon ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class IconDrawables {
	// Names the code reads, pointing at the resources in R.
	public static int primaryIcon = R.drawable.primary_icon;
	public static int secondaryIcon = R.drawable.secondary_icon;
}
