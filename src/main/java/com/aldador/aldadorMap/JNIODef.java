/*
 * Exposes map-engine definitions to Java as static members of one class: every method is a static
 * native call answered by a JNI library, and every field is a mutable static int, long or double
 * with no initializer. Callers ask the native side for a limit, a code, a conversion or a yes/no
 * classification on each call; the class holds no Java logic and no instance state. The native
 * library must be loaded and its symbols bound before the first call, or that call throws
 * UnsatisfiedLinkError. The plain fields read as zero until some code assigns them, so any setup
 * that fills them has to run before they are read.
 */
package com.aldador.aldadorMap;

/**
 * Every member is static and no constructor is declared, so the class is used without instances;
 * the compiler still supplies an empty public no-arg constructor.
 */
public class JNIODef {
/**
 * Unless the library registers methods explicitly, JNI binds each one by name: this one resolves
 * to Java_com_aldador_aldadorMap_JNIODef_GET_1HOTID_1OBJECT_1TYPE, since each underscore is
 * escaped as _1. Renaming or moving any method here therefore breaks its binding at its first
 * call.
 */
public static native int GET_HOTID_OBJECT_TYPE();
public static native int GET_HOTID_OBJECT_INTERNAL_TYPE();
public static native int GET_HOTID_OBJECT_INTENAL_INDEX();
public static native int GET_HOTID_OBJECT_INDEX_NEW();
/**
 * The no-argument HOTID methods have no input, so the value each returns is decided entirely by
 * the native side; nothing here caches it, and every read is a fresh JNI call.
 */
public static native int HOTID_SIGN_OBJECT();
public static native int HOTID_SIGN_SUMMARY();
public static native int HOTID_MAP_TILE_MGR();
public static native int HOTID_PUB_MAP();
public static native int HOTID_USER_GO_AREA();
public static native int HOTID_UNIT();
public static native int HOTID_SHAPE_OBJECT();
public static native int HOTID_TRACK_OBJECT();
public static native int HOTID_TRACK_SUMMARY();
public static native int HOTID_MODEL_OBJECT();
public static native int HOTID_AREA_OBJECT();
public static native int HOTID_FND();
public static native int HOTID_QUN_FND();
public static native int HOTID_DIR_LINE();
public static native int HOTID_DIR_START_END();
public static native int HOTID_COMP_TMP_OBJ();
public static native int HOTID_EXT_DEVICE();
public static native int HOTID_ITYPE_TRACK_ARC_CTRL();
public static native int GET_HOTED_TILE_INDEX_Y();
public static native int GET_HOTED_TILE_INDEX_X();
/**
 * Both indexes go straight to native code as 32-bit ints; no range check is made in Java.
 */
public static native int CK_GET_OVERLAY_VALUE(int iCompIdx, int iOvIdx);
public static native int GET_DRAW_OVERLAY_DEFAULT(int iCompIdx);
/**
 * The IS_ predicates take a code and return a JNI boolean; Java does no classification itself, so
 * the answer for negative or unknown codes is whatever the native test gives.
 */
public static native boolean IS_CUM_MAP_TYPE_ID(int iMapTypeID);
public static native boolean IS_CUM_MAP_VER_OK(int iVer);
public static native boolean IS_DEFAULT_OVERLAY_LEVEL(int iCompIdx, int zoomLevelIdx );
public static native boolean IS_TIANDITU_ALL(int iMapType);
public static native boolean IS_TIANDITU_BASE(int iMapType);
public static native boolean IS_GEOVIS_MAP(int iMapType);
public static native boolean HOTID_IS_COMP_OBJ();
public static native boolean HOTID_IS_EDITABLE();
public static native boolean HOTID_IS_HIT_POINT();
public static native boolean HOTID_IS_HIT_CTRL_PT();
public static native boolean HOTID_IS_DIR_START();
public static native boolean HOTID_IS_DIR_END();
public static native boolean HOTID_IS_DIR_VIA();
public static native boolean IS_USER_ITEM_TYPE_DIR(int t);
public static native boolean IS_USER_ITEM_TYPE_TEAM(int t);
public static native boolean IS_USER_ITEM_TYPE_USR(int t);
public static native boolean IS_USER_ITEM_TYPE_ROOT(int t);
public static native boolean IS_SOCKET_PORT_NUM( int portNum);
/**
 * Signed IDs arrive here as Java long, so one with the top bit set is negative and must be passed
 * unchanged; narrowing it through int drops the upper 32 bits, e.g. (int) 0x1_0000_0005L is 5.
 */
public static native int GET_SIGN_ATTA_IMG_IDX(long lSignID);
public static native boolean GET_DESIGN_ATTR_CONTINUE_DRAW( long lSignID);
public static native int GET_DESIGN_ATTR_HOTKEY( long lSignID);
public static native int GET_DESIGN_ATTR_SUBTYPE( long lSignID);
public static native void MAKE_DESIGN_ATTR_INT64_KEY( long lKey, boolean bContinueDraw, int nHotkey, int nSubType);
/**
 * These tests classify a direction code natively, while the SRV_MSG_DIR_ getters further down
 * supply codes; Java never checks the two against each other.
 */
public static native boolean IS_FND_SRV_MSG_DIR( int dir);
public static native boolean IS_ME_SRV_MSG_DIR(int dir);
public static native boolean IS_DOING_SRV_MSG_DIR(int dir);
public static native boolean IS_SIGN_ATTA_IMG_IDX(int n);
public static native boolean IS_DB_SIGN_IMG(int n);
public static native boolean IS_DB_SIGN_SERVER_IMG(int n);
public static native boolean IS_DB_SIGN_CUSTOM_IMG(int n);
public static native boolean IS_VIP_USER_IMG_IDX(int n);
public static native boolean IS_SIGN_MSG_TYPE(int t);
public static native boolean IS_SYSTEM_MSG_TYPE(int t);
public static native boolean IS_SIGN_EXT_MSG_TYPE(int t);
public static native boolean IS_QUN_ID(long i);
public static native boolean IS_TEAM_ID(long i);
public static native boolean IS_TENCENT_MAP(int i);
public static native boolean IS_COMMON_HISTORY_MAP(int i);
public static native boolean IS_CRESDA_HISTORY_MAP(int i);
public static native boolean IS_HISTORY_MAP(int nMapType);
public static native boolean IS_REAL_LL_COORD_TYPE( int nVal);
public static native boolean IS_GROUP_OBJID( int nObjID);
public static native boolean IS_SYS_GROUP_OBJID( int nObjID);
public static native boolean IS_TMP_SIGN_OBJID( int nObjID);
public static native boolean IS_TMP_OBJID( int nObjID);
public static native boolean IS_FIXED_TMER_COORD_TYPE( int nType);
public static native boolean IS_CONV_MODE_PARAM_TYPE( int nType);
public static native boolean IS_MAP_EDIT_SHAPE( int nType);
public static native boolean IS_MAP_EDIT_TRACK( int nType);
public static native boolean IS_MAP_EDIT_MARK( int nType);
public static native boolean IS_MY_TMER_PARAM_TYPE( int nType);
public static native boolean IS_COMMON_TMER_COORD_TYPE( int nType);
public static native boolean IS_CFG_MSG_TYPE( int nType);
public static native boolean IS_SHOW_COORD_TYPE_FILE_INT_TYPE( int nType);
public static native boolean IS_SIGN_PIC_TYPE_VIP(int nType);
public static native boolean IS_SIGN_PIC_TYPE_DB(int nType);
public static native boolean IS_SIGN_PIC_TYPE_OV(int nType);
public static native boolean IS_USE_SWTX_GOV();
public static native boolean IS_DEF_OVB_ONLY();
public static native boolean IS_SHOW_MAP_REVIEW_STR_TYPE( int nType);
public static native boolean IS_SHOW_PLUGIN_FILE_INT_TYPE( int nType);
public static native boolean IS_MAP_TIME_GET_ASNYC(int nType);
public static native boolean IS_MAP_TRACK_TYPE_CM( int nType);
public static native boolean IS_INT_SRH_OBJ_OPT(int opt);
public static native boolean IS_TXT_SRH_OBJ_OPT(int opt);
public static native boolean IS_SAME_SRH_OBJ_OPT(int opt);
public static native boolean IS_ERR_LOGIN_NEED_OUT(int err);

/*初始化OvMap相关定义*/
public static native void InitDef();
/*获取当前支持生成的最大地图层级*/
public static native int MaxZoomLevelLow();
/*返回浮点数四舍五入到整数*/
public static native int RoundH(double d);
public static native long LL_ADJ_SRC_DST( long lValue, int nSrcTmerType, int nDstTmerType);
/**
 * A jint is signed 32-bit, so a result with its top bit set shows as negative in Java; masking
 * with 0xFFFFFFFFL reads it as unsigned, turning -1 into 4294967295.
 */
public static native int LOUINT64( long lVal);
public static native long HIUINT64( long lVal);
/**
 * Takes an int and a long and returns a new long; Java checks neither argument against any bit
 * width.
 */
public static native long MAKEUINT64( int loVal, long hiVal);
public static native boolean IsBigChina();
public static native int ErrIndex();
public static native int IntlMax();
/**
 * Each call returns a String produced by native code; nothing here keeps a copy between calls.
 */
public static native String WIN_NOT_ALLOW_FILE_NAME_CHAR();
/**
 * MAX_FND_MSG_TXT, MaxFndmsgLen and MAX_FNDMSG_LEN are separate native entry points; nothing in
 * Java ties them, so one source should be read consistently rather than assuming they agree.
 */
public static native int MAX_FND_MSG_TXT();
/**
 * Fields like this are not final, so they are not compile-time constants: they hold 0 until
 * assigned, can change at any time, and cannot serve as switch case labels.
 */
public static int MAX_SIGN_TXT_SRAW_STA;
public static native int MAX_SIGN_IMG_LEVEL();
public static native int NORMAL_MAP_SIGN_IDX_STAR();
public static native int VIP_MAP_SIGN_IDX_NUMBER();
public static native int VIP_MAP_SIGN_IDX_START();
public static native int VIP_MAP_SIGN_IDX_END();
public static native int VIP_SERVER_MAP_SIGN_IDX_START();
public static native int VIP_CUSTOM_MAP_SIGN_IDX_START();
public static native int VIP_CUSTOM_MAP_SIGN_IDX_END();
/**
 * These byte totals come back as long, so they are not bounded by the int maximum of 2147483647.
 */
public static native long VipLimitMapDbTotalBytes();
public static native long VipAlterMapDbTotalBytes();
/**
 * Not volatile, so a write made on one thread is only guaranteed visible on another after a
 * happens-before edge such as a synchronized block or thread start.
 */
public static long NEED_WARN_FILE_LEN;
public static long  MAX_HISTORY_VERSION_DATE;
/**
 * MaxCommentLen, MAX_COMMENT_LEN and the MAX_COMMENT_SIZE field are three independent sources with
 * no link in Java.
 */
public static native int MaxCommentLen();
public static native int MaxFndmsgLen();
public static native int MaxMapDownloadPoint();
public static native int MaxDownloadLevel();
/**
 * MaxMapSignBmp and MAX_MAP_SIGN_BMP are two distinct native symbols, each answered separately.
 */
public static native int MaxMapSignBmp();
public static native int GetMaxVipLevel();

/**
 * All ten title and comment type fields default to 0, so until assigned an equality test cannot
 * tell any of them apart.
 */
public static int iTitleType_default;
public static int iCommentType_default;
public static int iTitleType_MAX;
public static int iTitleType_NULL;
public static int iTitleType_user;
public static int iTitleType_user_name;
public static int iCommentType_MAX;
public static int iCommentType_NULL;
public static int iCommentType_user;
public static int iCommentType_html;

public static int MAX_LEN_USER_NAME;
public static int MIN_LEN_USER_NAME;
public static int CSV_HANDLE_STATUS_CELL_EXCEED;

public static int SYS_COORD_SET_TYPE_UTM;
public static int SYS_COORD_SET_TYPE_LATLNG;
public static int SYS_COORD_SET_TYPE_ALDADOR;
public static int SYS_COORD_SET_TYPE_MERC;
public static int SYS_COORD_SET_TYPE_PROJ;
public static int SYS_COORD_SET_TYPE_RELATE;

public static int MAX_USER_DEV_RAIL;
/**
 * The two level conversions are separate native calls; Java does not guarantee that one undoes the
 * other.
 */
public static native int OBJ_MAP_LEVEL_IDX_TO_LV(int idx);
public static native int OBJ_MAP_LEVEL_LV_TO_IDX( int lv);
public static native int MAX_FOUT_SPEED_FAC();
public static int MAX_MAKE_TG_SEG_GRID_OBJ_CNT;
/**
 * The parameter is a byte, so a caller holding an int must cast, and values above 127 wrap: (byte)
 * 200 is -56.
 */
public static native boolean IS_MODEL_TYPE_INCLINE_PHOTO(byte nType);
public static int MAX_CRESDA_TIME;

/*定义x,y,z客户自定义地图,手机端*/
public static native String TXT_CUS_MAP_URL_X();
public static native String TXT_CUS_MAP_URL_Y();
public static native String TXT_CUS_MAP_URL_Z();
public static native String TXT_CUS_MAP_HOST_SRV_PART();
public static native int CUS_MAP_HOST_IDX_MAX();
/**
 * These result codes share the 0 default, so before assignment a returned 0 matches every one of
 * them.
 */
public static int CK_1DIR1FILE_RET_UNK_ERR;
public static int CK_1DIR1FILE_RET_ARGV_ERR;
public static int CK_1DIR1FILE_RET_COVER_WARN;
public static int CK_1DIR1FILE_RET_NAME_CONFLICT;
public static int CK_1DIR1FILE_RET_NO_OBJ;
public static native int CUS_MAP_TRY_LEVEL();
public static native int CUSTOM_MAP_START();
public static native int ERR_ALTITUTE_NO_DATA();
public static native int ERR_BAK_LOAD_OBJ();
public static int ERR_BAK_NO_OBJ;
public static int ERR_GET_MODEL_LIST_NET;
public static int ERR_GET_MODEL_LIST_IP;
public static int ERR_GET_MODEL_LIST_USERMAC;
public static int ERR_GET_MODEL_LIST_SERVICE;
public static int ERR_OPEN_BDB_LOCK;
public static native int ERR_BBSDATA_LEN();

public static native int MAX_MAP_SIGN_BMP();

public static int MAX_FILE_LEN;
/**
 * This limit is a long while MAX_FILE_LEN is an int, so MAX_FILE_LEN can never hold more than
 * 2147483647.
 */
public static long MAX_SEND_ATTA_BYTE_SIZE;
public static native int MAX_OBJ_GROUP_CHILD_CNT();
public static int MIN_BEELINE_TICK_METER ;
/**
 * Nothing checks that a BEGIN field does not exceed its END; while both are 0, a test of the form
 * begin <= x && x <= end matches only x == 0.
 */
public static int eCGCS2000_BEGIN ;
public static int eCGCS2000_END ;
public static int eXian_1980_BEGIN ;
public static int eXian_1980_END ;
public static int eBeijing_1954_BEGIN ;
public static int eBeijing_1954_END ;
public static int eWebMercator ;
public static int eGCS_GCJ_02 ;
public static int eGCS_WGS_1984 ;
public static int ePROJCSType ;
public static int eWGS_1984_UTM_BEGIN ;
public static int eWGS_1984_UTM_END ;
public static native int DRAW_OVERLAY_MIN();
public static native int DRAW_OVERLAY_MAX();
public static native int DRAW_OVERLAY_KEEP();
public static native int PIC_IDX_EXT_DEV();
public static native int MAX_SDB_CACHE_SIZE_MB();
public static int DEL_ALL_DATA_FLAG_OBJ_LIB;
public static int DEL_ALL_DATA_FLAG_ATTA_LIB;
public static int DEL_ALL_DATA_FLAG_CACHE_MOD;
public static int DEL_ALL_DATA_FLAG_LOC_MOD;
public static int DEL_ALL_DATA_FLAG_NET_MOD;
public static int DEL_ALL_DATA_FLAG_DOWN_MAP;
public static int DEL_ALL_DATA_FLAG_CACHE_MAP;
public static int DEL_ALL_DATA_FLAG_COMP_LIB;
public static int DEL_ALL_DATA_FLAG_CFG_LIB;

public static int SA_MERGE_FLAG_TEST;
public static int SA_MERGE_FLAG_DEL_SIGN;

public static native int DB_ENGINE_TYPE_SQLITE();
public static native int DB_ENGINE_TYPE_BDB();
public static int MAX_COMMENT_SIZE;
public static native String OMAP_OV_FILE();
/**
 * Double statics default to 0.0; dividing by one before it is assigned yields Infinity or NaN
 * instead of the ArithmeticException that integer division by zero throws.
 */
public static double TMER_WGS84_LONG_HALF_AXIS;
public static double TMER_WGS84_OBLATENESS_INV;
public static int MAX_LEVEL;
public static int MAX_BEELINE_DEST_CNT;
public static int TMER_COORD_TYPE_CUSTOM ;
public static int TMER_COORD_TYPE_CUSTOM1;
public static int TMER_COORD_TYPE_CUSTOM2;
public static int TMER_COORD_TYPE_CUSTOM3;
public static int TMER_COORD_TYPE_PROJ ;
public static int TMER_COORD_TYPE_SYS;
public static int TMER_COORD_TYPE_GCJ02;
public static int TMER_COORD_TYPE_GGS84;
public static int TMER_COORD_TYPE_WEB_MER;
public static int TMER_COORD_TYPE_UTM;
public static int TMER_COORD_TYPE_CGCS2000;
public static int TMER_COORD_TYPE_WGS ;
public static int TMER_COORD_TYPE_XA80 ;
public static int TMER_COORD_TYPE_JB54;
/**
 * No check here keeps the default between the min and max fields; all three read 0 until set.
 */
public static int ALTI_DIG_ACCE_MAX;
public static int ALTI_DIG_ACCE_MIN;
public static int ALTI_DIG_ACCE_DFT;
/*3D校正角默认值*/
public static int OM_3D_ROTATEX_VALUE_DFT;
/*常固定角模式*/
public static int OM_3D_ROTATEX_VALUE_KEEP;
public static int CORE_PANIC_TIMES_OPT_GET;
public static int GEO_COORD_TYPE_GEO;
public static int CNT_OBJ_TYPE_BIT_OBJ;
public static int LINE_IS_CUSTOM;
public static native int MAX_SIGN_ADV_ATTR_ATTA();
public static int MAX_SIGN_ATTAID_BAK_CNT;
public static native int SIGN_ATTA_OVERLAY_PNG_MAX();

public static native int SRV_MSG_DIR_FND_RECVING();
public static native int SRV_MSG_DIR_FND_NO_EXT_OK();
public static native int SRV_MSG_DIR_FND_EXT_OK();
public static native int SRV_MSG_DIR_FND_WAITING();
public static native int SRV_MSG_DIR_ME_OK();
public static native int SRV_MSG_DIR_ME_CANCEL();
public static native int SRV_MSG_DIR_ME_FAILED();
public static native int SRV_MSG_DIR_ME_NO_EXT_OK();
public static native int SRV_MSG_DIR_ME_COMPLETING();
public static native int SRV_MSG_DIR_ME_SENDING();
public static native int SRV_MSG_DIR_ME_WAITING();

/**
 * These limits are plain ints from native code; used as an array size, a negative value throws
 * NegativeArraySizeException.
 */
public static native int MAX_NAME_LEN();
public static native int MAX_BBSTIT_LEN();
public static native int MAX_BBSTXT_LEN();
public static native int MAX_FNDMSG_LEN();
public static native int MAX_BBSDATA_LEN();
public static native int MAX_GPS_ACCU();
public static native int MAX_COMMENT_LEN();
public static native int MAX_UNZIP_MSG_LEN();
public static native int PROPERTY_TYPE_SCORE();

public static native int PROPERTY_TYPE_OB();
public static native int PROPERTY_TYPE_IOB();

/**
 * Both conversions return int, so any fractional part the native side computes cannot reach the
 * caller.
 */
public static native int VALUE_BYTE_TO_PERCENT(int nVal, int nMax);
public static native int VALUE_PERCENT_TO_BYTE(int nVal, int nMax);

public static native int MAX_VALID_ALTI();
public static native int MIN_VALID_ALTI();

public static int MK_SEPARATOR_VALUE;
/**
 * The int and double validity tests are separate native calls; an int passed to the double version
 * is widened.
 */
public static native boolean IS_VALID_ALTI(int alti);
public static native boolean IS_VALID_ALTD(double alti);
public static native boolean IS_ALTITUDE_INVALID(int alti);
public static native boolean IS_SEPARATOR_ALTI(int alti);

/**
 * The argument is a plain double passed by value and the result is a double, so Java adds no
 * rounding.
 */
public static native double AREASIZE_SQM_TO_MU( double iDestBaiduID );
public static native double AREASIZE_SQM_TO_HECTARE( double iDestBaiduID );
/**
 * This conversion and its reverse on the next line are independent natives; a round trip is not
 * guaranteed by Java.
 */
public static native int BAIDU_CODE_TO_OBJID(int obj_id);
public static native int OBJID_TO_BAIDU_CODE(int obj_id);

public static native boolean IsNet3dTileModel(byte[] data);

/**
 * These fifteen codes all read 0 until assigned, so an if chain over them takes its first branch
 * for any 0 input.
 */
public static int   SIGN_PIC_TYPE_AUTO;
public static int   SIGN_PIC_TYPE_ERR;
public static int   SIGN_PIC_TYPE_NORMAL;
public static int   SIGN_PIC_TYPE_SERVER;
public static int   SIGN_PIC_TYPE_CUSTOM;
public static int   SIGN_PIC_TYPE_VIP_NORMAL;
public static int   SIGN_PIC_TYPE_VIP_PETRO;
public static int   SIGN_PIC_TYPE_VIP_GAS;
public static int   SIGN_PIC_TYPE_VIP_ELECTRIC;
public static int   SIGN_PIC_TYPE_VIP_WATER;
public static int   SIGN_PIC_TYPE_VIP_TRAFFIC;
public static int   SIGN_PIC_TYPE_VIP_COMMU;
public static int   SIGN_PIC_TYPE_VIP_FIRE;
public static int   SIGN_PIC_TYPE_VIP_FIRE2;
public static int   SIGN_PIC_TYPE_VIP_HEAD;

/**
 * CORE_PANIC_TIMES_OPT_GET sits further up; like it, these four codes are plain ints with the 0
 * default.
 */
public static int   CORE_PANIC_TIMES_OPT_FIX_MODE_VALUE;
public static int   CORE_PANIC_TIMES_OPT_DEL;
public static int   CORE_PANIC_TIMES_OPT_INC;
public static int   CORE_PANIC_TIMES_OPT_DEC;

public static native int MAX_CUSTOM_MAP_TYPE();

public static int   MAX_SYSMAP_CFG;
public static int   MAX_DOWNLOAD_NEW_LV;
public static int   MIN_DOWNLOAD_NEW_LV;
public static double   MIN_TRACK_SIGN_INTERVAL_KM;
public static native int GET_ALTI_VALUE( int obj_id) ;
/**
 * The four ellipsoid codes are mutable ints; a caller comparing against them sees whatever was
 * last written.
 */
public static int   ELLPS_WGS84;
public static int   ELLPS_KRASS;
public static int   ELLPS_IAG75;
public static int   ELLPS_GRS80;
public static int MAX_RADIUS_METER;
public static int MAX_COMPASS_BUILTIN_ID;
public static int DFT_MAP_TYPE;
public static int DFT_GOOGLE_MAP_TYPE;
public static int MAX_OBJ_BELONG_SHAPE_CNT;
public static int LINE_BY_GROUP;
public static int LINE_BY_SYSTEM;
public static int GROUP_OBJID_TMP_SHAPE_CG_ADJ_ORDER;
public static int GROUP_OBJID_TMP_READONLY;
public static int CFG_INNTER_TAKEK_PHOTO_WATER;
public static int CFG_INNTER_PREVIEW_WATER;
public static int CFG_INNTER_SAVE_SRC_TO_ABLUM;
public static int CFG_INNTER_CAMERA_TYPE;
public static int GOV_REQ_TYPE_5_DATA;
public static int GOV_REQ_TYPE_5_CHILD;
public static int ADMIN_AREA_RET_DATA_CG;
public static int ADMIN_AREA_RET_DATA_COMMON;
public static int LL_REG_FMT_AUTO;
public static int LL_REG_FMT_SPEC_DDMMSS;
public static int OBJ_HIDE_LEVEL;
public static native int ENGINE_3D_TYPE_GLSL();
public static native int ENGINE_3D_TYPE_GL2();
public static int DXF_LOAD_FROME_FILE_VIA_CAD;
public static int DXF_LOAD_FROME_SIMPLY_CAD;
public static int DXF_LOAD_FROME_FILE;
public static int OBJ_SELECT_CHECK_FLAG_ALL;
public static int OBJ_SELECT_CHECK_FLAG_SEL_ONLY;
public static int OBJ_SELECT_CHECK_FLAG_GROUP_JOIN;
public static int OEXIF_RET_LL;
/**
 * The thirteen script command codes ending at MAP_SCRIPT_CMD_EMPTY are read at run time, so
 * dispatching on them needs if tests with ==, not switch cases.
 */
public static int MAP_SCRIPT_CMD_SWITCH_MAP;
public static int MAP_SCRIPT_CMD_3D_LOOP_ROTATE;
public static int MAP_SCRIPT_CMD_MV_LL;
public static int MAP_SCRIPT_CMD_TIME_TEXT;
public static int MAP_SCRIPT_CMD_HIDE_OBJ;

public static int MAP_SCRIPT_CMD_MAP_ANIMATE;
public static int MAP_SCRIPT_CMD_MAP2_ANIMATE;
public static int MAP_SCRIPT_CMD_TEXT_ANIMATE_POP;
public static int MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY;
public static int MAP_SCRIPT_CMD_ATTA_IMG;
public static int MAP_SCRIPT_CMD_ATTA_AUDIO;
public static int MAP_SCRIPT_CMD_ATTA_VIDEO;
/**
 * Shares the 0 default with the other command codes, so before assignment a command value of 0
 * matches this and every other one.
 */
public static int MAP_SCRIPT_CMD_EMPTY;
}
