package com.aldador.aldadorMap;

/**
 * The objects that the sign search last opened and located.
 */
public class GlobalState {
	public static long currentObjId;
	public static long locateObjId;
}
