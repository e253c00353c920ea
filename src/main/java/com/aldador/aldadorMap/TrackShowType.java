package com.aldador.aldadorMap;

/**
 * Track show types (VcMapTrackDraw.iShowType) that the track screens tell apart. The track
 * styles 1 to 12 of the style list are 0 to 11 (IntConstants.TRACK_STYLE_*); these follow them.
 */
public class TrackShowType {
	public static final int ELLIPSE = 19;
	public static final int CIRCLE = 20;
	public static final int DIST_MARK = 21;
	public static final int NO_WIDTH = 22;
}
