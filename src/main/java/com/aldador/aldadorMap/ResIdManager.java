package com.aldador.aldadorMap;

/**
 * Layout ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class ResIdManager {
	// Names the code reads, pointing at the resources in R.
	public static int set3dViewLayout = R.layout.set3d_view_layout;
}
