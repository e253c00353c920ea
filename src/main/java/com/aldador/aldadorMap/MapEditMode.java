package com.aldador.aldadorMap;

/**
 * The main screen's drawing modes (mapMode) of the design toolbar and the track and shape tools,
 * and the design show types that decide when a drawing is complete. Modes that other screens set
 * keep ErrorCodes' and IntConstants' numbers; the others follow from 290 on, clear of those.
 */
public abstract class MapEditMode {
	public static final int NONE = 0;
	public static final int MARK_ELEV = ErrorCodes.MODE_HEIGHT;
	public static final int FREE_SHAPE = ErrorCodes.MODE_FREEHAND;
	public static final int STRAIGHT_LINE = ErrorCodes.MODE_DRAW_LINE;
	public static final int DESIGN_TRACK = 207;
	public static final int DESIGN_SHAPE = 228;
	public static final int DESIGN_SIGN = 230;
	/** Arrows keep their points under shape type 246, curved arrows under 248. */
	public static final int ARROW = 246;
	public static final int DOUBLE_ARROW = 247;
	public static final int ARROW_CURVE = 248;
	public static final int DOUBLE_ARROW_CURVE = 249;
	public static final int PICK_POINT = 290;
	public static final int TRACK_FREEHAND = 291;
	public static final int TRACK_POLYLINE = 292;
	public static final int TRACK_STRAIGHT = 293;
	public static final int TRACK_CURVE = 294;
	public static final int TRACK_THREE_POINTS = 295;
	public static final int TRACK_FOUR_POINTS = 296;
	public static final int TRACK_FIVE_POINTS = 297;
	public static final int SHAPE_POLYGON = 298;
	public static final int SHAPE_POLYLINE = 299;
	public static final int SHAPE_CIRCLE = 300;
	public static final int SHAPE_RECT = 301;
	/** The map shows the compass while it is in this mode. */
	public static final int COMPASS_MAP = 302;

	// Show types of a design track that is drawn with a fixed number of points
	public static final int SHOW_THREE_POINTS = 25;
	public static final int SHOW_FOUR_POINTS = 26;
	public static final int SHOW_FIVE_POINTS = 27;
}
