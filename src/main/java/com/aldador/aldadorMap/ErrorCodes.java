package com.aldador.aldadorMap;

/**
 * Codes and modes that several screens compare: the main screen's map modes for the drawing and
 * measuring tools (the same numbering as IntConstants' EDIT_* and MODE_* modes), touch modes,
 * progress states, file types and a few fixed values.
 */
public class ErrorCodes {
	// Map modes of the drawing and measuring tools (mapMode); 0 is no mode
	public static final int NONE = 0;
	public static final int MODE_DISTANCE = 201;
	public static final int MODE_SECTION = 204;
	public static final int trackTrim = 206;
	public static final int MODE_DISTANCE_A = 210;
	public static final int MODE_HEIGHT = 211;
	public static final int MODE_SLOPE = 214;
	public static final int MODE_FREEHAND = 218;
	public static final int MODE_AREA = 221;
	public static final int MODE_FILL = 223;
	public static final int MODE_AREA_A = 229;
	public static final int MODE_ELLIPSE = 231;
	public static final int MODE_CUT = 232;
	public static final int MODE_CAD_CIRCLE = 233;
	public static final int MODE_CAD_POLY = 234;
	public static final int MODE_GRAPH = 235;
	public static final int MODE_DRAW_LINE = 236;

	// Touch modes of the main screen beside none, drag and zoom
	public static final int MODE_DRAW = 3;
	public static final int MODE_EDIT = 4;

	// Track show types, numbered with TrackShowType
	public static final int TRACK_STYLE_NO_WIDTH = TrackShowType.NO_WIDTH;
	public static final int TRACK_STYLE_FREEHAND = 24;

	/** The most buttons that the design toolbar holds. */
	public static final int counterA5 = 20;

	// Row styles of the map list
	public static final int styleSpecial = 1;
	public static final int styleSecondary = 2;

	// Custom map menu groups
	public static final int geeMapGroup = CusMapMenuDef.TITLE_GEE_MAP;
	public static final int repeatableMenuGroup = CusMapMenuDef.TITLE_SEPARATOR;

	// Attachment download states
	public static final int statusFinished = DownloadFlags.CUR_DOWN_SUCCESS;
	public static final int statusCancelled = 5;
	public static final int statusMessage = 6;

	// External device connection states
	public static final int statusDisconnected = 0;
	public static final int statusConnected = 1;

	public static final int BLE_MODE = NativeDefs.EXT_BLE_MODE_BLE;
	public static final int BLE_MODE_ENABLED = NativeDefs.EXT_BLE_MODE_BLE;

	// Default colours of the custom grid's lines
	public static final int defaultGridLineColor1 = 0xFF808080;
	public static final int defaultGridLineColor5 = 0xFFFF0000;

	public static final int customLangId = AppConst.LANG_CUSTOM;

	/** The encoding of exported CSV files. */
	public static final int mapFileTag = 0;

	// Alarm bits of an electronic fence
	public static final int RAIL_FLAG_ENTER_ALARM = 1;
	public static final int RAIL_FLAG_EXIT_ALARM = 2;

	// File types, numbered as DefVal describes
	public static final int FILE_TYPE_TXT = 1;
	public static final int FILE_TYPE_TXT_XML = 2;

	/** The attachment filter for sound files (IntConstants.FILTER_AUDIO). */
	public static final int ATTACH_TYPE_SOUND = 2;

	// Steps of loading the object database
	public static final int LOAD_STEP_UPGRADE = 1;
	public static final int LOAD_STEP_READ = 2;
	public static final int LOAD_STEP_PARSE = 3;
	public static final int LOAD_STEP_FINISHING = 4;
	public static final int LOAD_STEP_DONE = 5;
}
