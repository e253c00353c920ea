package com.aldador.aldadorMap;

/**
 * Track show types for a plain line and a simple line, numbered with TrackShowType.
 */
public class MapObjConst {
	public static final int TRACK_SHOW_LINE = 0;
	public static final int TRACK_SHOW_SIMPLE = 23;
}
