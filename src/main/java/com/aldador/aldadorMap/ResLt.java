package com.aldador.aldadorMap;

/**
 * Layout ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class ResLt {
	// Names the code reads, pointing at the resources in R.
	public static int activityPanorama = R.layout.activity_panorama;
	public static int activityPermPrivacy = R.layout.activity_perm_privacy;
}
