package com.aldador.aldadorMap;

/**
 * Layout ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class ResourceIds5 {
	// Names the code reads, pointing at the resources in R.
	public static int listDetailLayout = R.layout.list_detail_layout;
}
