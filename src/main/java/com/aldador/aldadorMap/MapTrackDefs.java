package com.aldador.aldadorMap;

/**
 * The track show type without a line width, as TrackShowType numbers it.
 */
public class MapTrackDefs {
	public static final int SHOW_TYPE_NO_WIDTH = TrackShowType.NO_WIDTH;
}
