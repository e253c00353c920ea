package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): the definitions of JNIODef. The engine
 * assigns JNIODef's plain fields in InitDef; here InitDef assigns them, and so does the engine's
 * start (the first engine call of a run, see EngineStore). Values that the app compares with each
 * other differ, flag values are single bits, and the order follows the app's lists and comments.
 * Constant natives that the app compares or uses as limits, and the predicates and conversions
 * that follow from those values, get bodies; the map's hit-test state (GET_HOTID_*) reports what
 * the last GetHotPointID hit (EngineEdit); a design button's drawing attributes are its item's idSrv.
 */
@Implements(JNIODef.class)
public class ShadowJNIODef {
	// Map sign (icon) index ranges: built-in, VIP, server, custom, then attachment images.
	static final int VIP_SIGN_START = 1000;
	static final int VIP_SIGN_END = 1999;
	static final int SERVER_SIGN_START = 2000;
	static final int CUSTOM_SIGN_START = 3000;
	static final int CUSTOM_SIGN_END = 3999;
	static final int ATTA_SIGN_BASE = 1 << 20;
	static final int MAP_LEVELS = 20;
	static final int SEPARATOR_ALTI = 1 << 30;
	static final int ALTI_DIGITS_DEFAULT = 1;
	static final int PIC_NORMAL = 1;
	static final int PIC_SERVER = 2;
	static final int PIC_CUSTOM = 3;
	static final int PIC_VIP_FIRST = 10;
	static final int PIC_VIP_LAST = 19;
	static final int PANIC_GET = 0;
	// Above any count of failed starts: the app offsets the count by it (a mode choice asked for).
	static final int PANIC_FIX_MODE_VALUE = 1000;
	static final int PANIC_DEL = 2;
	static final int PANIC_INC = 3;
	static final int PANIC_DEC = 4;

	@Implementation
	public static void InitDef() {
		define();
	}

	static void define() {
		// The name-position lists hold MAX_SIGN_TXT_SRAW_STA + 2 entries, eight in the mark editor.
		JNIODef.MAX_SIGN_TXT_SRAW_STA = 6;
		JNIODef.NEED_WARN_FILE_LEN = 50L << 20;
		JNIODef.MAX_HISTORY_VERSION_DATE = Integer.MAX_VALUE;
		JNIODef.iTitleType_NULL = 0;
		JNIODef.iTitleType_default = 1;
		JNIODef.iTitleType_user = 2;
		JNIODef.iTitleType_user_name = 3;
		JNIODef.iTitleType_MAX = 4;
		JNIODef.iCommentType_NULL = 0;
		JNIODef.iCommentType_default = 1;
		JNIODef.iCommentType_user = 2;
		JNIODef.iCommentType_html = 3;
		JNIODef.iCommentType_MAX = 4;
		// The registration screen's hint: "长度为5-30个字符".
		JNIODef.MIN_LEN_USER_NAME = 5;
		JNIODef.MAX_LEN_USER_NAME = 30;
		JNIODef.CSV_HANDLE_STATUS_CELL_EXCEED = 1;
		// The map coordinate systems, numbered as the coordinate system screen lists them (0 to 4;
		// the screens that hide plane coordinates test for 2); PROJ is no row of that list.
		JNIODef.SYS_COORD_SET_TYPE_ALDADOR = 0;
		JNIODef.SYS_COORD_SET_TYPE_UTM = 1;
		JNIODef.SYS_COORD_SET_TYPE_LATLNG = 2;
		JNIODef.SYS_COORD_SET_TYPE_RELATE = 3;
		JNIODef.SYS_COORD_SET_TYPE_MERC = 4;
		JNIODef.SYS_COORD_SET_TYPE_PROJ = 9;
		JNIODef.MAX_USER_DEV_RAIL = 10;
		JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT = 500;
		JNIODef.MAX_CRESDA_TIME = 3600;
		JNIODef.CK_1DIR1FILE_RET_COVER_WARN = 0;
		JNIODef.CK_1DIR1FILE_RET_UNK_ERR = -1;
		JNIODef.CK_1DIR1FILE_RET_ARGV_ERR = -2;
		JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT = -3;
		JNIODef.CK_1DIR1FILE_RET_NO_OBJ = -4;
		JNIODef.ERR_BAK_NO_OBJ = -1;
		JNIODef.ERR_GET_MODEL_LIST_NET = -1;
		JNIODef.ERR_GET_MODEL_LIST_SERVICE = -2;
		JNIODef.ERR_GET_MODEL_LIST_IP = -3;
		JNIODef.ERR_GET_MODEL_LIST_USERMAC = -4;
		JNIODef.ERR_OPEN_BDB_LOCK = -5;
		JNIODef.MAX_FILE_LEN = 100 << 20;
		JNIODef.MAX_SEND_ATTA_BYTE_SIZE = 100L << 20;
		JNIODef.MIN_BEELINE_TICK_METER = 10;
		// Projected coordinate system codes (EPSG ranges of the Gauss-Kruger and UTM zones).
		JNIODef.eBeijing_1954_BEGIN = 2401;
		JNIODef.eBeijing_1954_END = 2442;
		JNIODef.eXian_1980_BEGIN = 2327;
		JNIODef.eXian_1980_END = 2390;
		JNIODef.eCGCS2000_BEGIN = 4491;
		JNIODef.eCGCS2000_END = 4554;
		JNIODef.eWGS_1984_UTM_BEGIN = 32601;
		JNIODef.eWGS_1984_UTM_END = 32760;
		JNIODef.eWebMercator = 3857;
		JNIODef.eGCS_WGS_1984 = 4326;
		JNIODef.eGCS_GCJ_02 = 990001;
		JNIODef.ePROJCSType = 1;
		JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB = 1;
		JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB = 1 << 1;
		JNIODef.DEL_ALL_DATA_FLAG_CACHE_MOD = 1 << 2;
		JNIODef.DEL_ALL_DATA_FLAG_LOC_MOD = 1 << 3;
		JNIODef.DEL_ALL_DATA_FLAG_NET_MOD = 1 << 4;
		JNIODef.DEL_ALL_DATA_FLAG_DOWN_MAP = 1 << 5;
		JNIODef.DEL_ALL_DATA_FLAG_CACHE_MAP = 1 << 6;
		JNIODef.DEL_ALL_DATA_FLAG_COMP_LIB = 1 << 7;
		JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB = 1 << 8;
		JNIODef.SA_MERGE_FLAG_TEST = 1;
		JNIODef.SA_MERGE_FLAG_DEL_SIGN = 2;
		JNIODef.MAX_COMMENT_SIZE = 8192;
		JNIODef.TMER_WGS84_LONG_HALF_AXIS = 6378137.0;
		JNIODef.TMER_WGS84_OBLATENESS_INV = 298.257223563;
		JNIODef.MAX_LEVEL = MAP_LEVELS;
		JNIODef.MAX_BEELINE_DEST_CNT = 50;
		// WGS84 longitude and latitude is 0; the plane types share IOVMapMgr's TMER_CRD_* numbers.
		JNIODef.TMER_COORD_TYPE_JB54 = IOVMapMgr.TMER_CRD_BEIJING_54;
		JNIODef.TMER_COORD_TYPE_XA80 = IOVMapMgr.TMER_CRD_XIAN_80;
		JNIODef.TMER_COORD_TYPE_CGCS2000 = IOVMapMgr.TMER_CRD_CGCS2000;
		JNIODef.TMER_COORD_TYPE_UTM = IOVMapMgr.TMER_CRD_WGS84_UTM;
		JNIODef.TMER_COORD_TYPE_WGS = 0;
		JNIODef.TMER_COORD_TYPE_PROJ = IOVMapMgr.TMER_CRD_FIXED_PRJ;
		JNIODef.TMER_COORD_TYPE_CUSTOM = IOVMapMgr.TMER_CRD_OTHER_WGS84;
		JNIODef.TMER_COORD_TYPE_GCJ02 = 7;
		JNIODef.TMER_COORD_TYPE_GGS84 = 8;
		JNIODef.TMER_COORD_TYPE_WEB_MER = 9;
		JNIODef.TMER_COORD_TYPE_SYS = 10;
		JNIODef.TMER_COORD_TYPE_CUSTOM1 = 11;
		JNIODef.TMER_COORD_TYPE_CUSTOM2 = 12;
		JNIODef.TMER_COORD_TYPE_CUSTOM3 = 13;
		JNIODef.ALTI_DIG_ACCE_MIN = 0;
		JNIODef.ALTI_DIG_ACCE_MAX = 3;
		JNIODef.ALTI_DIG_ACCE_DFT = ALTI_DIGITS_DEFAULT;
		JNIODef.OM_3D_ROTATEX_VALUE_DFT = 45;
		JNIODef.OM_3D_ROTATEX_VALUE_KEEP = -1000;
		JNIODef.CORE_PANIC_TIMES_OPT_GET = PANIC_GET;
		JNIODef.CORE_PANIC_TIMES_OPT_FIX_MODE_VALUE = PANIC_FIX_MODE_VALUE;
		JNIODef.CORE_PANIC_TIMES_OPT_DEL = PANIC_DEL;
		JNIODef.CORE_PANIC_TIMES_OPT_INC = PANIC_INC;
		JNIODef.CORE_PANIC_TIMES_OPT_DEC = PANIC_DEC;
		JNIODef.GEO_COORD_TYPE_GEO = 1;
		JNIODef.CNT_OBJ_TYPE_BIT_OBJ = 16;
		// Line colour modes kept in a colour's top byte, above any alpha percentage.
		JNIODef.LINE_IS_CUSTOM = 255;
		JNIODef.LINE_BY_GROUP = 254;
		JNIODef.LINE_BY_SYSTEM = 253;
		JNIODef.MAX_SIGN_ATTAID_BAK_CNT = 8;
		JNIODef.MK_SEPARATOR_VALUE = SEPARATOR_ALTI;
		JNIODef.SIGN_PIC_TYPE_ERR = -1;
		JNIODef.SIGN_PIC_TYPE_AUTO = 0;
		JNIODef.SIGN_PIC_TYPE_NORMAL = PIC_NORMAL;
		JNIODef.SIGN_PIC_TYPE_SERVER = PIC_SERVER;
		JNIODef.SIGN_PIC_TYPE_CUSTOM = PIC_CUSTOM;
		JNIODef.SIGN_PIC_TYPE_VIP_NORMAL = PIC_VIP_FIRST;
		JNIODef.SIGN_PIC_TYPE_VIP_COMMU = 11;
		JNIODef.SIGN_PIC_TYPE_VIP_HEAD = 12;
		JNIODef.SIGN_PIC_TYPE_VIP_TRAFFIC = 13;
		JNIODef.SIGN_PIC_TYPE_VIP_WATER = 14;
		JNIODef.SIGN_PIC_TYPE_VIP_ELECTRIC = 15;
		JNIODef.SIGN_PIC_TYPE_VIP_GAS = 16;
		JNIODef.SIGN_PIC_TYPE_VIP_PETRO = 17;
		JNIODef.SIGN_PIC_TYPE_VIP_FIRE = 18;
		JNIODef.SIGN_PIC_TYPE_VIP_FIRE2 = PIC_VIP_LAST;
		JNIODef.MAX_SYSMAP_CFG = 16;
		JNIODef.MIN_DOWNLOAD_NEW_LV = 10;
		JNIODef.MAX_DOWNLOAD_NEW_LV = MAP_LEVELS;
		JNIODef.MIN_TRACK_SIGN_INTERVAL_KM = 0.01;
		JNIODef.ELLPS_WGS84 = 0;
		JNIODef.ELLPS_KRASS = 1;
		JNIODef.ELLPS_IAG75 = 2;
		JNIODef.ELLPS_GRS80 = 3;
		JNIODef.MAX_RADIUS_METER = 1000000;
		JNIODef.MAX_COMPASS_BUILTIN_ID = 10;
		JNIODef.DFT_MAP_TYPE = 1;
		JNIODef.DFT_GOOGLE_MAP_TYPE = 2;
		JNIODef.MAX_OBJ_BELONG_SHAPE_CNT = 16;
		// Temporary folders, inside the engine's temporary id range.
		JNIODef.GROUP_OBJID_TMP_SHAPE_CG_ADJ_ORDER = 240;
		JNIODef.GROUP_OBJID_TMP_READONLY = 241;
		// Indexes of the inner configuration (DbCfgGetInnerInt).
		JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER = 1;
		JNIODef.CFG_INNTER_PREVIEW_WATER = 2;
		JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM = 3;
		JNIODef.CFG_INNTER_CAMERA_TYPE = 4;
		JNIODef.GOV_REQ_TYPE_5_DATA = 1;
		JNIODef.GOV_REQ_TYPE_5_CHILD = 2;
		JNIODef.ADMIN_AREA_RET_DATA_COMMON = 1;
		JNIODef.ADMIN_AREA_RET_DATA_CG = 2;
		JNIODef.LL_REG_FMT_AUTO = 0;
		JNIODef.LL_REG_FMT_SPEC_DDMMSS = 1;
		// The show level that hides an object, as VcObjGroup.iShowLevel describes (-2).
		JNIODef.OBJ_HIDE_LEVEL = -2;
		JNIODef.DXF_LOAD_FROME_FILE = 0;
		JNIODef.DXF_LOAD_FROME_FILE_VIA_CAD = 1;
		JNIODef.DXF_LOAD_FROME_SIMPLY_CAD = 2;
		JNIODef.OBJ_SELECT_CHECK_FLAG_ALL = 1;
		JNIODef.OBJ_SELECT_CHECK_FLAG_SEL_ONLY = 2;
		JNIODef.OBJ_SELECT_CHECK_FLAG_GROUP_JOIN = 4;
		JNIODef.OEXIF_RET_LL = 1;
		// Script commands in the order of the script screen's list (its comments number them).
		JNIODef.MAP_SCRIPT_CMD_MV_LL = 1;
		JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY = 2;
		JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP = 3;
		JNIODef.MAP_SCRIPT_CMD_TIME_TEXT = 4;
		JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE = 5;
		JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO = 6;
		JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO = 7;
		JNIODef.MAP_SCRIPT_CMD_ATTA_IMG = 8;
		JNIODef.MAP_SCRIPT_CMD_EMPTY = 9;
		JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE = 10;
		JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP = 11;
		JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ = 12;
		JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE = 13;
	}

	// ---- kinds of objects the map can hit: distinct, none of them 0 (nothing hit) ----

	@Implementation public static int HOTID_SIGN_OBJECT() { return 1; }
	@Implementation public static int HOTID_SIGN_SUMMARY() { return 2; }
	@Implementation public static int HOTID_MAP_TILE_MGR() { return 3; }
	@Implementation public static int HOTID_PUB_MAP() { return 4; }
	@Implementation public static int HOTID_USER_GO_AREA() { return 5; }
	@Implementation public static int HOTID_UNIT() { return 6; }
	@Implementation public static int HOTID_SHAPE_OBJECT() { return 7; }
	@Implementation public static int HOTID_TRACK_OBJECT() { return 8; }
	@Implementation public static int HOTID_TRACK_SUMMARY() { return 9; }
	@Implementation public static int HOTID_MODEL_OBJECT() { return 10; }
	@Implementation public static int HOTID_AREA_OBJECT() { return 11; }
	@Implementation public static int HOTID_FND() { return 12; }
	@Implementation public static int HOTID_QUN_FND() { return 13; }
	@Implementation public static int HOTID_DIR_LINE() { return 14; }
	@Implementation public static int HOTID_DIR_START_END() { return 15; }
	@Implementation public static int HOTID_COMP_TMP_OBJ() { return 16; }
	@Implementation public static int HOTID_EXT_DEVICE() { return 17; }
	@Implementation public static int HOTID_ITYPE_TRACK_ARC_CTRL() { return 18; }

	// ---- limits ----

	@Implementation public static int MAX_NAME_LEN() { return 128; }
	@Implementation public static int MAX_COMMENT_LEN() { return 8192; }
	@Implementation public static int MaxCommentLen() { return MAX_COMMENT_LEN(); }
	@Implementation public static int MAX_BBSTIT_LEN() { return 192; }
	@Implementation public static int MAX_BBSTXT_LEN() { return 20000; }
	@Implementation public static int MAX_BBSDATA_LEN() { return 10 << 20; }
	@Implementation public static int ERR_BBSDATA_LEN() { return -2; }
	@Implementation public static int MAX_FNDMSG_LEN() { return 4096; }
	@Implementation public static int MaxFndmsgLen() { return MAX_FNDMSG_LEN(); }
	@Implementation public static int MAX_FND_MSG_TXT() { return 2048; }
	@Implementation public static int MAX_UNZIP_MSG_LEN() { return 10 << 20; }
	@Implementation public static int MAX_GPS_ACCU() { return 100; }
	@Implementation public static int MAX_VALID_ALTI() { return 30000; }
	@Implementation public static int MIN_VALID_ALTI() { return -1000; }
	@Implementation public static int MaxZoomLevelLow() { return 18; }
	@Implementation public static int MaxDownloadLevel() { return MAP_LEVELS; }
	@Implementation public static int MaxMapDownloadPoint() { return 4096; }
	@Implementation public static int MaxMapSignBmp() { return 256; }
	@Implementation public static int MAX_MAP_SIGN_BMP() { return MaxMapSignBmp(); }
	@Implementation public static int GetMaxVipLevel() { return 9; }
	@Implementation public static int IntlMax() { return 16; }
	@Implementation public static int MAX_SIGN_IMG_LEVEL() { return MAP_LEVELS; }
	@Implementation public static int MAX_SIGN_ADV_ATTR_ATTA() { return 16; }
	@Implementation public static int SIGN_ATTA_OVERLAY_PNG_MAX() { return 8; }
	@Implementation public static int MAX_OBJ_GROUP_CHILD_CNT() { return 65535; }
	/** Its one caller labels this default choice as 2048 MB. */
	@Implementation public static int MAX_SDB_CACHE_SIZE_MB() { return 2048; }
	@Implementation public static int MAX_CUSTOM_MAP_TYPE() { return 2000; }
	@Implementation public static int CUSTOM_MAP_START() { return 1000; }
	@Implementation public static int CUS_MAP_HOST_IDX_MAX() { return 8; }
	@Implementation public static int CUS_MAP_TRY_LEVEL() { return 10; }
	@Implementation public static int MAX_FOUT_SPEED_FAC() { return 10; }
	@Implementation public static int ERR_ALTITUTE_NO_DATA() { return -1; }
	@Implementation public static int ERR_BAK_LOAD_OBJ() { return -2; }

	@Implementation public static String WIN_NOT_ALLOW_FILE_NAME_CHAR() { return "\\/:*?\"<>|"; }
	@Implementation public static String OMAP_OV_FILE() { return "map.ov"; }
	@Implementation public static String TXT_CUS_MAP_URL_X() { return "{x}"; }
	@Implementation public static String TXT_CUS_MAP_URL_Y() { return "{y}"; }
	@Implementation public static String TXT_CUS_MAP_URL_Z() { return "{z}"; }

	@Implementation public static int DB_ENGINE_TYPE_SQLITE() { return 1; }
	@Implementation public static int DB_ENGINE_TYPE_BDB() { return 2; }
	@Implementation public static int ENGINE_3D_TYPE_GLSL() { return 1; }
	@Implementation public static int ENGINE_3D_TYPE_GL2() { return 2; }
	@Implementation public static int PROPERTY_TYPE_SCORE() { return 3; }
	@Implementation public static int PROPERTY_TYPE_OB() { return 2; }
	@Implementation public static int PROPERTY_TYPE_IOB() { return 1; }

	// ---- server message directions: friends' and mine, and those still in progress ----

	@Implementation public static int SRV_MSG_DIR_FND_RECVING() { return 1; }
	@Implementation public static int SRV_MSG_DIR_FND_NO_EXT_OK() { return 2; }
	@Implementation public static int SRV_MSG_DIR_FND_EXT_OK() { return 3; }
	@Implementation public static int SRV_MSG_DIR_FND_WAITING() { return 4; }
	@Implementation public static int SRV_MSG_DIR_ME_OK() { return 11; }
	@Implementation public static int SRV_MSG_DIR_ME_CANCEL() { return 12; }
	@Implementation public static int SRV_MSG_DIR_ME_FAILED() { return 13; }
	@Implementation public static int SRV_MSG_DIR_ME_NO_EXT_OK() { return 14; }
	@Implementation public static int SRV_MSG_DIR_ME_COMPLETING() { return 15; }
	@Implementation public static int SRV_MSG_DIR_ME_SENDING() { return 16; }
	@Implementation public static int SRV_MSG_DIR_ME_WAITING() { return 17; }

	@Implementation
	public static boolean IS_FND_SRV_MSG_DIR(int dir) {
		return dir >= 1 && dir <= 4;
	}

	@Implementation
	public static boolean IS_ME_SRV_MSG_DIR(int dir) {
		return dir >= 11 && dir <= 17;
	}

	@Implementation
	public static boolean IS_DOING_SRV_MSG_DIR(int dir) {
		return dir == 1 || dir == 4 || dir >= 15 && dir <= 17;
	}

	/** The object searches typed as a word: by name and by comment. */
	@Implementation
	public static boolean IS_TXT_SRH_OBJ_OPT(int opt) {
		return opt == SrhObjOpt.NAME || opt == SrhObjOpt.COMMENT;
	}

	/** The object searches by one number, typed or picked: a style, an icon or attachment id, a line type, a class. */
	@Implementation
	public static boolean IS_INT_SRH_OBJ_OPT(int opt) {
		return opt == SrhObjOpt.SHOW_STYLE || opt == SrhObjOpt.ICON_ID || opt == SrhObjOpt.ATTA_ID || opt == SrhObjOpt.LINE_TYPE
				|| opt == SrhObjOpt.TRACK_STYLE || opt == SrhObjOpt.TRACK_CLASS || opt == SrhObjOpt.TRACK_CLASS_STYLE0;
	}

	// ---- object ids ----

	@Implementation
	public static boolean IS_TMP_OBJID(int id) {
		return EngineStore.isTmp(id);
	}

	@Implementation
	public static boolean IS_TMP_SIGN_OBJID(int id) {
		return id == EngineStore.TMP_SIGN_ID;
	}

	@Implementation
	public static boolean IS_SYS_GROUP_OBJID(int id) {
		return id > 0 && id < EngineStore.TMP_ID_MIN;
	}

	// ---- overlays (drawing layers, 1-based; KEEP leaves an object's layer as it is) ----

	@Implementation public static int DRAW_OVERLAY_MIN() { return 1; }
	@Implementation public static int DRAW_OVERLAY_MAX() { return 10; }
	@Implementation public static int DRAW_OVERLAY_KEEP() { return -1; }

	@Implementation
	public static int GET_DRAW_OVERLAY_DEFAULT(int type) {
		return type == EngineStore.TYPE_SIGN ? 7 : type == EngineStore.TYPE_TRACK ? 5 : 3;
	}

	@Implementation
	public static int CK_GET_OVERLAY_VALUE(int overlay, int type) {
		return overlay >= DRAW_OVERLAY_MIN() && overlay <= DRAW_OVERLAY_MAX() ? overlay : GET_DRAW_OVERLAY_DEFAULT(type);
	}

	@Implementation
	public static boolean IS_DEFAULT_OVERLAY_LEVEL(int overlay, int type) {
		return overlay == GET_DRAW_OVERLAY_DEFAULT(type);
	}

	// ---- levels and values ----

	@Implementation
	public static int OBJ_MAP_LEVEL_IDX_TO_LV(int idx) {
		return idx;
	}

	@Implementation
	public static int OBJ_MAP_LEVEL_LV_TO_IDX(int lv) {
		return lv;
	}

	@Implementation
	public static int VALUE_BYTE_TO_PERCENT(int value, int max) {
		return Math.round(Math.max(0, Math.min(255, value)) * 100f / 255f);
	}

	@Implementation
	public static int VALUE_PERCENT_TO_BYTE(int value, int max) {
		return Math.round(Math.max(0, Math.min(100, value)) * 255f / 100f);
	}

	@Implementation
	public static int RoundH(double d) {
		return (int) Math.round(d);
	}

	/** A value bound at one map level (map pixels, a text's size) at another: doubled for each level in, halved for each out. */
	@Implementation
	public static long LL_ADJ_SRC_DST(long value, int srcLevel, int dstLevel) {
		return dstLevel >= srcLevel ? value << (dstLevel - srcLevel) : value >> (srcLevel - dstLevel);
	}

	@Implementation
	public static int LOUINT64(long v) {
		return (int) v;
	}

	@Implementation
	public static long HIUINT64(long v) {
		return v >>> 32;
	}

	@Implementation
	public static long MAKEUINT64(int lo, long hi) {
		return (hi << 32) | (lo & 0xffffffffL);
	}

	@Implementation
	public static double AREASIZE_SQM_TO_MU(double sqm) {
		return sqm * 3 / 2000;
	}

	@Implementation
	public static double AREASIZE_SQM_TO_HECTARE(double sqm) {
		return sqm / 10000;
	}

	// ---- altitudes: the value in the low 16 bits, signed, and a mark's decimals (thousandths) in bits 16-25; MK_SEPARATOR_VALUE marks a separator ----

	/** Track styles whose line width is in centimetres: styles 6 and 7 (5 and 6), as the class screen has them. */
	@Implementation
	public static boolean IS_MAP_TRACK_TYPE_CM(int type) {
		return type == 5 || type == 6;
	}

	@Implementation
	public static int GET_ALTI_VALUE(int alti) {
		return (short) alti;
	}

	/** An altitude in metres as kept, to the given decimals: a whole one as it is, else the metres below it and the thousandths above them. */
	static int alti(double metres, int digits) {
		long milli = Math.round(Math.round(metres * Math.pow(10, digits)) * Math.pow(10, 3 - digits));
		int whole = (int) Math.floorDiv(milli, 1000L);
		int frac = (int) Math.floorMod(milli, 1000L);
		return frac == 0 ? whole : whole & 0xffff | frac << 16;
	}

	/** The metres an altitude as kept holds, its decimals included. */
	static double altiMetres(int alti) {
		return GET_ALTI_VALUE(alti) + (alti >> 16 == -1 ? 0 : (alti >>> 16 & 0x3ff) / 1000.0);
	}

	/** An altitude as a whole number, or in its low 16 bits (signed), as the point pages pass it. */
	@Implementation
	public static boolean IS_VALID_ALTI(int alti) {
		int metres = alti > Short.MAX_VALUE && alti <= 0xffff ? (short) alti : alti;
		return metres >= MIN_VALID_ALTI() && metres <= MAX_VALID_ALTI();
	}

	@Implementation
	public static boolean IS_VALID_ALTD(double alti) {
		return alti >= MIN_VALID_ALTI() && alti <= MAX_VALID_ALTI();
	}

	@Implementation
	public static boolean IS_ALTITUDE_INVALID(int alti) {
		return !IS_VALID_ALTI(GET_ALTI_VALUE(alti));
	}

	@Implementation
	public static boolean IS_SEPARATOR_ALTI(int alti) {
		return (alti & SEPARATOR_ALTI) != 0;
	}

	// ---- map sign (icon) indexes ----

	@Implementation public static int NORMAL_MAP_SIGN_IDX_STAR() { return 0; }
	@Implementation public static int VIP_MAP_SIGN_IDX_START() { return VIP_SIGN_START; }
	@Implementation public static int VIP_MAP_SIGN_IDX_END() { return VIP_SIGN_END; }
	@Implementation public static int VIP_MAP_SIGN_IDX_NUMBER() { return VIP_SIGN_END - VIP_SIGN_START + 1; }
	@Implementation public static int VIP_SERVER_MAP_SIGN_IDX_START() { return SERVER_SIGN_START; }
	@Implementation public static int VIP_CUSTOM_MAP_SIGN_IDX_START() { return CUSTOM_SIGN_START; }
	@Implementation public static int VIP_CUSTOM_MAP_SIGN_IDX_END() { return CUSTOM_SIGN_END; }

	@Implementation
	public static boolean IS_VIP_USER_IMG_IDX(int n) {
		return n >= VIP_SIGN_START && n <= VIP_SIGN_END || n >= CUSTOM_SIGN_START && n <= CUSTOM_SIGN_END;
	}

	@Implementation
	public static boolean IS_DB_SIGN_SERVER_IMG(int n) {
		return n >= SERVER_SIGN_START && n < CUSTOM_SIGN_START;
	}

	@Implementation
	public static boolean IS_DB_SIGN_CUSTOM_IMG(int n) {
		return n >= CUSTOM_SIGN_START && n <= CUSTOM_SIGN_END;
	}

	@Implementation
	public static boolean IS_DB_SIGN_IMG(int n) {
		return IS_DB_SIGN_SERVER_IMG(n) || IS_DB_SIGN_CUSTOM_IMG(n);
	}

	@Implementation
	public static boolean IS_SIGN_ATTA_IMG_IDX(int n) {
		return n >= ATTA_SIGN_BASE;
	}

	@Implementation
	public static int GET_SIGN_ATTA_IMG_IDX(long attaId) {
		return ATTA_SIGN_BASE + (int) (attaId & (ATTA_SIGN_BASE - 1));
	}

	// ---- design buttons' drawing attributes, kept as the item's idSrv: bit 0 continue drawing,
	// bits 1-31 the hot key, the high 32 bits the subtype ----

	/**
	 * Called as (item handle, continue drawing, subtype, hot key), as the design toolbar passes
	 * them whatever the names say; the attributes become the design item's idSrv.
	 */
	@Implementation
	public static void MAKE_DESIGN_ATTR_INT64_KEY(long item, boolean continueDraw, int subType, int hotKey) {
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		if (o != null) {
			o.idSrv = (long) subType << 32 | (hotKey & 0x7fffffffL) << 1 | (continueDraw ? 1 : 0);
		}
	}

	@Implementation
	public static boolean GET_DESIGN_ATTR_CONTINUE_DRAW(long attr) {
		return (attr & 1) != 0;
	}

	@Implementation
	public static int GET_DESIGN_ATTR_HOTKEY(long attr) {
		return (int) (attr >>> 1 & 0x7fffffff);
	}

	@Implementation
	public static int GET_DESIGN_ATTR_SUBTYPE(long attr) {
		return (int) (attr >> 32);
	}

	@Implementation
	public static boolean IS_SIGN_PIC_TYPE_VIP(int t) {
		return t >= PIC_VIP_FIRST && t <= PIC_VIP_LAST;
	}

	@Implementation
	public static boolean IS_SIGN_PIC_TYPE_DB(int t) {
		return t == PIC_SERVER || t == PIC_CUSTOM;
	}

	@Implementation
	public static boolean IS_SIGN_PIC_TYPE_OV(int t) {
		return t == PIC_NORMAL || IS_SIGN_PIC_TYPE_VIP(t);
	}

	// ---- coordinate types ----

	@Implementation
	public static boolean IS_FIXED_TMER_COORD_TYPE(int t) {
		return IS_COMMON_TMER_COORD_TYPE(t) || t == IOVMapMgr.TMER_CRD_WGS84_UTM;
	}

	@Implementation
	public static boolean IS_COMMON_TMER_COORD_TYPE(int t) {
		return t == IOVMapMgr.TMER_CRD_BEIJING_54 || t == IOVMapMgr.TMER_CRD_XIAN_80 || t == IOVMapMgr.TMER_CRD_CGCS2000;
	}

	/** The conversion types with a fast/medium/precise mode: the seven-parameter ones. */
	@Implementation
	public static boolean IS_CONV_MODE_PARAM_TYPE(int convType) {
		return convType >= IOVMapMgr.TMER_CONV_7PARAM && convType <= IOVMapMgr.TMER_CONV_FIXED_7PARAM;
	}

	/** The export formats that offer the coordinate type row (CGCS2000 or GCJ-02): the tables and the CAD and GIS files. */
	@Implementation
	public static boolean IS_SHOW_COORD_TYPE_FILE_INT_TYPE(int type) {
		return type == AppConst.FILE_INT_TYPE_TXT || type == AppConst.FILE_INT_TYPE_CSV || type == AppConst.FILE_INT_TYPE_SHP
				|| type == AppConst.FILE_INT_TYPE_DXF || type == AppConst.FILE_INT_TYPE_DWG;
	}

	/** The export formats a conversion plugin can serve: those of the plugin types (EngineImpex.PLUGIN_TYPES). */
	@Implementation
	public static boolean IS_SHOW_PLUGIN_FILE_INT_TYPE(int type) {
		return java.util.Arrays.asList(EngineImpex.PLUGIN_TYPES).contains(ShadowJNIOCommon.GetFileIntTypeTxt(type));
	}

	@Implementation
	public static boolean IS_SOCKET_PORT_NUM(int port) {
		return port > 0 && port <= 65535;
	}

	@Implementation
	public static boolean IS_CUM_MAP_TYPE_ID(int mapType) {
		return mapType >= CUSTOM_MAP_START() && mapType < MAX_CUSTOM_MAP_TYPE();
	}

	@Implementation
	public static boolean IS_CUM_MAP_VER_OK(int version) {
		return version >= 0 && version <= 9999;
	}

	// ---- contacts and messages (EngineFnd) ----

	/** Group ids, team ids among them, lie above the users' ids. */
	@Implementation
	public static boolean IS_QUN_ID(long id) {
		return EngineFnd.isQun(id);
	}

	@Implementation
	public static boolean IS_TEAM_ID(long id) {
		return EngineFnd.isTeam(id);
	}

	/** A chat message has type 0; system messages (requests, notices) types 1 to 255. */
	@Implementation
	public static boolean IS_SYSTEM_MSG_TYPE(int type) {
		return type >= 1 && type <= 255;
	}

	@Implementation
	public static boolean IS_USER_ITEM_TYPE_DIR(int type) {
		return type == IntConstants.TYPE_GROUP_DEFAULT || type == IntConstants.TYPE_GROUP || type == IntConstants.TYPE_QUN_ROOT
				|| type == IntConstants.TYPE_TEAM_ROOT || type == IntConstants.TYPE_LOCATION_DEV_ROOT
				|| type == IntConstants.TYPE_COMPANY_GROUP;
	}

	// ---- the map's own object work (EngineEdit) ----

	@Implementation
	public static boolean IS_MAP_EDIT_TRACK(int mode) {
		return EngineEdit.isTrackMode(mode);
	}

	@Implementation
	public static boolean IS_MAP_EDIT_SHAPE(int mode) {
		return EngineEdit.isShapeMode(mode);
	}

	@Implementation
	public static boolean IS_MAP_EDIT_MARK(int mode) {
		return EngineEdit.isMarkMode(mode);
	}

	/** The kind (HOTID_*) of what the last GetHotPointID hit, 0 for nothing. */
	@Implementation
	public static int GET_HOTID_OBJECT_TYPE() {
		return EngineEdit.lastHit()[0];
	}

	/** The id of the object the last GetHotPointID hit. */
	@Implementation
	public static int GET_HOTID_OBJECT_INDEX_NEW() {
		return EngineEdit.lastHit()[1];
	}

	/** The index of the point of the hit track or shape nearest the tap. */
	@Implementation
	public static int GET_HOTID_OBJECT_INTENAL_INDEX() {
		return EngineEdit.lastHit()[2];
	}

	/** Whether the last GetHotPointID fell on that point itself, not on the line between two. */
	@Implementation
	public static boolean HOTID_IS_HIT_POINT() {
		return EngineEdit.lastHit()[3] != 0;
	}

	/** Whether the object the last GetHotPointID hit is a track or shape editable point by point. */
	@Implementation
	public static boolean HOTID_IS_EDITABLE() {
		return EngineEdit.editable(EngineEdit.lastHit()[1]);
	}
}
