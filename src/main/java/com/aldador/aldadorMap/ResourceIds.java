package com.aldador.aldadorMap;

public abstract class ResourceIds {
	/**
	 * Public and not final, so other code can reassign it at run time.
	 */
	public static  int stringResId = 0x7F140009;
}
