package com.aldador.aldadorMap;

/**
 * Track show types (VcMapTrackDraw.iShowType) that the track screens tell apart. The track
 * styles 1 to 12 of the style list are 0 to 11 (IntConstants.TRACK_STYLE_*); these are its last
 * four entries, which the style screen offers and then opens their own settings for.
 */
public class TrackShowType {
	public static final int NO_WIDTH = 8;
	public static final int ELLIPSE = 9;
	public static final int CIRCLE = 10;
	public static final int DIST_MARK = 11;
}
