package com.aldador.aldadorMap;

/**
 * The main screen's edit modes (mapMode) of the mark, track and shape tools, and the track and
 * shape types they draw. Modes that the measuring tools share keep ErrorCodes' and IntConstants'
 * numbers; the others follow from 260 on, clear of those.
 */
public abstract class MapEditDef {
	public static final int EDIT_NONE = 0;
	public static final int EDIT_RULE = ErrorCodes.MODE_DISTANCE;
	public static final int EDIT_CUT_LINE = ErrorCodes.MODE_CUT;
	public static final int EDIT_CRESDA_ORDER_ADD0 = 226;
	public static final int EDIT_CRESDA_ORDER_ADD1 = 227;
	public static final int EDIT_ADD_WAYPOINT = 260;
	public static final int EDIT_SIGN_ADD = 261;
	public static final int EDIT_SIGN_MOVE = 262;
	public static final int EDIT_SHAPE_ZONE = 263;
	public static final int EDIT_SHAPE_DOWNLOAD = 264;
	public static final int EDIT_SHAPE_REGION = 265;
	public static final int EDIT_SHAPE_MODIFY = 266;
	public static final int EDIT_TRACK_GUIDE = 267;
	public static final int EDIT_TRACK_PATH = 268;
	public static final int EDIT_TRACK_LINE = 269;
	public static final int EDIT_TRACK_DIR = 270;
	public static final int EDIT_TRACK_AREA = 271;
	public static final int EDIT_TRACK_MODIFY = 272;
	public static final int EDIT_TRACK_CONTINUE = 273;
	public static final int EDIT_TRACK_DRAW = 274;
	public static final int EDIT_CRESDA_ORDER_SHAPE = 275;
	public static final int EDIT_CRESDA_ORDER_TRACK = 276;
	public static final int EDIT_OPER = 277;
	public static final int EDIT_ROAM = 278;
	public static final int EDIT_FRND_TRACK_RECORD = 279;
	public static final int EDIT_VIEW_ONLY = 280;

	// Shape types of the temporary shape (InitTmpMapShapeType)
	public static final int SHAPE_TYPE_NORMAL = 0;
	public static final int SHAPE_TYPE_ZONE = 1;
	public static final int SHAPE_TYPE_DOWNLOAD = 2;
	public static final int SHAPE_TYPE_REGION = 3;

	// Track types of the temporary track (InitTmpMapTrackType), numbered with the track show types
	public static final int TRACK_TYPE_NORMAL = IntConstants.TRACK_STYLE_1;
	public static final int TRACK_TYPE_ARROW = 14;
	public static final int TRACK_TYPE_PLAIN = 30;
	public static final int TRACK_TYPE_PATH = 31;
	public static final int TRACK_TYPE_CURVE = 32;
	public static final int TRACK_TYPE_ROAD = 33;
	public static final int TRACK_TYPE_GUIDE = 34;
	public static final int TRACK_TYPE_LINE = 35;
	public static final int TRACK_TYPE_DIR = 36;
	public static final int TRACK_TYPE_AREA = 37;
}
