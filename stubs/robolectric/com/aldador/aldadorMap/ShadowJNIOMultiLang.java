package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMultiLang, the engine's tables of
 * option labels. The tables themselves are not rebuilt: a label the screens list is the option's
 * number as text, so each option shows and the lists keep their length and order. The coordinate
 * system, conversion type and mode names, the length unit systems' names, the custom map and
 * elevation option names, the HTTP proxy, font and DNS cache choices, and the external device type, APRS sub type and data format, interface
 * and state names, the automatic backup modes and its errors, the map manager's errors, and the object search's options, are given as the code calls them. Other labels keep Robolectric's default answer (null).
 */
@Implements(JNIOMultiLang.class)
public class ShadowJNIOMultiLang {

	/** A mark name's position (the mark editor lists MAX_SIGN_TXT_SRAW_STA + 2 of them). */
	@Implementation
	public static String GetSignTxtStaTxt(int i) {
		return label(i);
	}

	/** An object sync type (1 to 6). */
	@Implementation
	public static String GetMapObjSyncTxt(int i) {
		return label(i);
	}

	/** A mark comment's alignment. */
	@Implementation
	public static String GetSignCommentAlignTxt(int i) {
		return label(i);
	}

	/** Where a naming rule puts the number: before or after the name. */
	@Implementation
	public static String GetBatModifyNameNumPosTxt(int i) {
		return label(i);
	}

	/** A batch edit's naming rule: the template's name, a replacement, a custom name. */
	@Implementation
	public static String GetBatModifyNameRuleTxt(int i) {
		return label(i);
	}

	/** How a naming rule's replacement finds its text: by a search or by positions. */
	@Implementation
	public static String GetBatModifyReplaceModeTxt(int i) {
		return label(i);
	}

	/**
	 * The map coordinate systems of the coordinate system screen (JNIODef.SYS_COORD_SET_TYPE_*, 0
	 * to 4), named as the screens that set them up call them.
	 */
	private static final String[] COORD_SYS = {"aldador平面坐标", "UTM坐标", "经纬度", "关联点转换坐标", "横轴墨卡托投影坐标"};

	/** The transverse Mercator conversion modes (IOVMapMgr.TMER_MODE_*). */
	private static final String[] MER_MODE = {"快速", "中等", "精确"};

	/**
	 * The transverse Mercator conversion types (IOVMapMgr.TMER_CONV_*), by the parameters each
	 * takes (IntConstants.MER_CONV_*).
	 */
	private static final String[] MER_CONV = {"七参数", "三参数", "四参数", "七参数(投影比例尺)", "固定投影", "简单参数"};

	/** The length unit systems (IntConstants.LENGTH_TYPE_*: metric, imperial, nautical, market). */
	private static final String[] LENGTH_TYPES = {"公制", "英制", "海里", "市制"};

	@Implementation
	public static String GetLengthTypeTxt(int i) {
		return pick(LENGTH_TYPES, i);
	}

	@Implementation
	public static String GetCoordSysTypeTxt(int i) {
		return pick(COORD_SYS, i);
	}

	@Implementation
	public static String GetMerModeTxt(int i) {
		return pick(MER_MODE, i);
	}

	@Implementation
	public static String GetMerConvTypeTxt(int i) {
		return pick(MER_CONV, i);
	}

	/** The HTTP proxy choices, as the proxy screens set them: 0 turns the proxy off, 1 uses the proxy set up. */
	private static final String[] HTTP_PROXY_TYPES = {"不使用代理", "使用代理"};

	@Implementation
	public static String GetHttpProxTypeTxt(int i) {
		return pick(HTTP_PROXY_TYPES, i);
	}

	/** The font choices, as the font screen sets them: 0 goes back to the default font, 1 loads a font file. */
	private static final String[] FONT_OPTS = {"默认字体", "自定义字体"};

	/**
	 * The DNS cache modes, as the DNS cache screen sets them: 0 uses none, 1 (the one with a settings
	 * row) the system cache and the user's own list set up there, 2 the system cache alone.
	 */
	private static final String[] DNS_CACHE_TYPES = {"不使用DNS缓冲", "使用系统和用户DNS缓冲", "只使用系统DNS缓冲"};

	@Implementation
	public static String GetFontOptTxt(int i) {
		return pick(FONT_OPTS, i);
	}

	@Implementation
	public static String GetDnsCacheTypeTxt(int i) {
		return pick(DNS_CACHE_TYPES, i);
	}

	// ---- external device names ----

	/** The device types (NativeDefs.EXT_DEV_TYPE_*: basic, Beidou, APRS). */
	private static final String[] EXT_DEV_TYPES = {"普通设备", "北斗设备", "APRS设备"};

	/** The Bluetooth interfaces (VcExtDevice.iBleMode, NativeDefs.EXT_BLE_MODE_*: unknown, classic, low energy). */
	private static final String[] EXT_BLE_MODES = {"未知", "经典蓝牙", "蓝牙BLE"};

	@Implementation
	public static String GetExtDevTypeTxt(int i) {
		return pick(EXT_DEV_TYPES, i);
	}

	@Implementation
	public static String GetExtBleModeTxt(int i) {
		return pick(EXT_BLE_MODES, i);
	}

	/** The APRS sub types (NativeDefs.EXT_DEV_SUB_TYPE_APRS_*: UV radio, handheld, ham phone). */
	private static final String[] APRS_SUB_TYPES = {"UV电台", "HT手台", "HAM手机"};

	/** The APRS data formats, by position: NativeDefs.APRS_DATA_FMT_TXT (0), text, and the other one. */
	private static final String[] APRS_DATA_FMTS = {"文本", "二进制"};

	@Implementation
	public static String GetExtDevSubTypeAprsTxt(int i) {
		return pick(APRS_SUB_TYPES, i);
	}

	@Implementation
	public static String GetAprsDataFmtTxt(int i) {
		return pick(APRS_DATA_FMTS, i);
	}

	/** Called as (connection state, ErrorCodes.status*; system GPS flag): the state, and whether it is the current device. */
	@Implementation
	public static String GetExtDevExtStatus(int status, int sysGps) {
		return (status == ErrorCodes.statusConnected ? "已连接" : "未连接") + (sysGps != 0 ? "(当前设备)" : "");
	}

	/** A preset ellipsoid's name, as GetProjArgs gives it. */
	@Implementation
	public static String GetEllipsoidName(int i) {
		VcProjArgs p = EngineCoord.projArgs(i);
		return p == null ? null : EngineStore.text(p.name);
	}

	private static String label(int i) {
		return String.valueOf(i);
	}

	// ---- custom map option names ----

	private static final String[] CUS_MAP_PROTO = {"HTTP", "HTTPS", "GEE", "GEE(HTTPS)"};
	private static final String[] CUS_MAP_COORD = {"墨卡托(中心)", "墨卡托(GEE)", "经纬度"};
	private static final String[] CUS_MAP_TILE = {"IMG", "GIF", "PNG", "JPG", "PNG"};

	private static String pick(String[] names, int i) {
		return i >= 0 && i < names.length ? names[i] : "";
	}

	@Implementation public static String GetCusMapProtoName(int i) { return pick(CUS_MAP_PROTO, i); }
	@Implementation public static String GetCusMapCoordType(int i) { return pick(CUS_MAP_COORD, i); }
	@Implementation public static String GetCusMapImgType(int i) { return i == 0 ? "地图" : "卫星图"; }
	@Implementation public static String GetCusMapTileType(int i) { return pick(CUS_MAP_TILE, i); }

	/**
	 * The automatic favourites backup modes (GetAutoBackupFavCfg): 0 off, else quitting backs up
	 * changed favourites each time, or once a day, a week or a month (ShadowJNIOMapSrv.IsWillTriggerAutoBak).
	 */
	private static final String[] AUTO_BAK = {"不自动备份", "每次退出时", "每天", "每周", "每月"};

	@Implementation
	public static String GetAutoBakTxt(int i) {
		return pick(AUTO_BAK, i);
	}

	/** The automatic backup's errors (ShadowJNIOMapSrv.DoAutoBakFavorite). */
	@Implementation
	public static String GetBakAllFavErr(int i) {
		return i == JNIODef.ERR_BAK_NO_OBJ ? "收藏夹中没有对象" : i == ShadowJNIOMapSrv.ERR_BAK_WRITE ? "写入文件失败" : "";
	}

	/** The map manager's errors that the stand-in sets (EngineMaps.refuse). */
	@Implementation
	public static String GetMapManagerErrTxt(int i) {
		return i == EngineMaps.ERR_NOT_READ ? "无法读取数据文件" : i == EngineMaps.ERR_NO_SERVER ? "无法连接高程数据服务器" : "未知错误";
	}

	/** The object search's options (SrhObjOpt), as the search screen's type picker names them. */
	private static final String[] SRH_OBJ_OPTS = {"按名称查找", "按备注查找", "按显示风格查找", "按图标ID查找", "按附件ID查找",
			"按附件个数查找", "附件异常排查", "按线型查找", "按轨迹风格查找", "按轨迹总距离查找", "按属性查找", "按轨迹类别查找",
			"按轨迹类别查找", "按属性查找", "按面积查找", "空的文件夹", "锁定的文件夹", "不响应点击事件的文件夹", "重复排查"};

	@Implementation
	public static String GetSrhObjOptTxt(int i) {
		return pick(SRH_OBJ_OPTS, i);
	}

	/** A mark's name show styles (VcMapSign.iTxtType), as the mark page names them. */
	private static final String[] MARK_SHOW_STYLES = {"不显示名称", "显示名称", "显示带边框的名称", "自定义名称显示风格"};

	@Implementation
	public static String GetMarkShowStyleTxt(int i) {
		return pick(MARK_SHOW_STYLES, i);
	}

	private static final String[] ELEV_TYPES = {"标准高程数据", "高精度高程数据"};

	/** The elevation data kinds 19 and 20. */
	@Implementation
	public static String GetElevDataTypeTxt(int type) {
		return type == 19 || type == 20 ? ELEV_TYPES[type - 19] : "";
	}
}
