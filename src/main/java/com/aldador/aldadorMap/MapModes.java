/*
 * Static checks that compare one private shared mode value with 11, 12 or 13.
 */
package com.aldador.aldadorMap;

public abstract class MapModes {

	private static int mode;
	
	public static boolean isMode11() { return mode == 11; }
	
	public static boolean isMode13() { return mode == 13; }
	
	public static boolean isMode12() { return mode == 12; }
	
}
