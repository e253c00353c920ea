package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapSrv. Bodies are given to the
 * calls whose results a screen shows or stores: the configuration store (DbSetCfg and DbGetCfg,
 * the inner and machine configuration and the Set/Get setting pairs), the data path and language
 * handed in at start-up, the map object store that the object screens add to, list, edit and
 * delete through, the map pixel conversions and the datum parameter fits. The map view, 3D,
 * network, account and VIP calls keep Robolectric's default answers (0, false, null).
 */
@Implements(JNIOMapSrv.class)
public class ShadowJNIOMapSrv {

	// ---- configuration store ----

	@Implementation
	public static boolean DbSetCfgInt(byte[] key, int value) {
		return putCfg(EngineStore.text(key), value);
	}

	@Implementation
	public static int DbGetCfgInt(byte[] key, int defVal) {
		Object v = EngineStore.S().cfg.get(EngineStore.text(key));
		return v instanceof Number ? ((Number) v).intValue() : defVal;
	}

	@Implementation
	public static boolean DbSetCfgDouble(byte[] key, double value) {
		return putCfg(EngineStore.text(key), value);
	}

	@Implementation
	public static double DbGetCfgDouble(byte[] key, double defVal) {
		Object v = EngineStore.S().cfg.get(EngineStore.text(key));
		return v instanceof Number ? ((Number) v).doubleValue() : defVal;
	}

	@Implementation
	public static boolean DbSetCfgInt64(byte[] key, long value) {
		return putCfg(EngineStore.text(key), value);
	}

	@Implementation
	public static long DbGetCfgInt64(byte[] key, long defVal) {
		Object v = EngineStore.S().cfg.get(EngineStore.text(key));
		return v instanceof Number ? ((Number) v).longValue() : defVal;
	}

	@Implementation
	public static boolean DbSetCfgBlob(String key, byte[] buf) {
		return putCfg(key, buf == null ? null : buf.clone());
	}

	@Implementation
	public static byte[] DbGetCfgBlob(String key) {
		Object v = EngineStore.S().cfg.get(key);
		return v instanceof byte[] ? ((byte[]) v).clone() : null;
	}

	private static boolean putCfg(String key, Object value) {
		if (key == null || key.isEmpty()) {
			return false;
		}
		if (value == null) {
			EngineStore.S().cfg.remove(key);
		} else {
			EngineStore.S().cfg.put(key, value);
		}
		return true;
	}

	@Implementation
	public static void DbCfgSetInnerInt(int idx, int value) {
		EngineStore.S().innerCfg.put(idx, value);
	}

	@Implementation
	public static int DbCfgGetInnerInt(int idx, int defVal) {
		Integer v = EngineStore.S().innerCfg.get(idx);
		return v == null ? defVal : v;
	}

	@Implementation
	public static boolean DbSetMacCfgInt(byte[] key, int value) {
		String k = EngineStore.text(key);
		if (k == null) {
			return false;
		}
		EngineStore.S().macCfg.put(k, new int[] {value});
		return true;
	}

	@Implementation
	public static int DbGetMacCfgInt(byte[] key, int defVal) {
		int[] v = EngineStore.S().macCfg.get(EngineStore.text(key));
		return v == null || v.length == 0 ? defVal : v[0];
	}

	/** Deletes the stored configuration (and the map objects when bIsTrack is set). */
	@Implementation
	public static void DbDelAllConfig(boolean bIsTrack) {
		EngineStore.S().cfg.clear();
		EngineStore.S().innerCfg.clear();
		EngineStore.S().macCfg.clear();
		EngineStore.S().settings.clear();
		if (bIsTrack) {
			DbCleanAllObj();
		}
	}

	// ---- start-up: data path and language ----

	@Implementation
	public static boolean initDbgPath(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		EngineStore.S().dataPath = path;
		return true;
	}

	@Implementation
	public static String GetCfgPath() {
		return EngineStore.S().dataPath;
	}

	@Implementation
	public static void SetLanguage(int language) {
		EngineStore.S().language = language;
	}

	// ---- setting pairs: a value set is read back, a fresh default before that ----

	@Implementation public static void DbSetLast3DView(VcMapObj3DView v) { EngineStore.setSetting("Last3DView", v); }
	@Implementation public static VcMapObj3DView DbGetLast3DView() { return EngineStore.setting("Last3DView", VcMapObj3DView.class); }
	@Implementation public static void SetMercatorArgv(VcMercatorArgv v) { EngineStore.setSetting("MercatorArgv", v); }
	@Implementation public static VcMercatorArgv GetMercatorArgv() { return EngineStore.setting("MercatorArgv", VcMercatorArgv.class); }
	@Implementation public static void SetQuickFavSignNrm(VcNameRuleModifty v) { EngineStore.setSetting("QuickFavSignNrm", v); }
	@Implementation public static VcNameRuleModifty GetQuickFavSignNrm() { return EngineStore.setting("QuickFavSignNrm", VcNameRuleModifty.class); }
	@Implementation public static void DbCfgSetQuickFavAttr(VcQuickFavAttr v) { EngineStore.setSetting("QuickFavAttr", v); }

	@Implementation
	public static VcQuickFavAttr DbCfgGetQuickFavAttr(boolean isStatic) {
		VcQuickFavAttr a = EngineStore.setting("QuickFavAttr", VcQuickFavAttr.class);
		if (!EngineStore.S().settings.containsKey("QuickFavAttr")) {
			a.idGroup = EngineStore.ROOT_ID;
			a.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_SIGN);
		}
		return a;
	}

	@Implementation public static void SetAldadorCoordCenter(VcOvCoordCenter v) { EngineStore.setSetting("CoordCenter", v); }
	@Implementation public static VcOvCoordCenter GetAldadorCoordCenter() { return EngineStore.setting("CoordCenter", VcOvCoordCenter.class); }
	@Implementation public static void SetOvRelatePtListInfo(VcCadCoordAdj[] v) { EngineStore.setSetting("OvRelatePtList", v); }
	@Implementation public static VcCadCoordAdj[] GetOvRelatePtListInfo() { return array("OvRelatePtList", new VcCadCoordAdj[0]); }
	@Implementation public static void SetOvRelateProjListInfo(VcOvRelateProj[] v) { EngineStore.setSetting("OvRelateProjList", v); }
	@Implementation public static VcOvRelateProj[] GetOvRelateProjListInfo() { return array("OvRelateProjList", new VcOvRelateProj[0]); }
	@Implementation public static void SetOvRelateProjSysName(String v) { EngineStore.setSetting("OvRelateProjSysName", v); }
	@Implementation public static String GetOvRelateProjSysName() { return EngineStore.setting("OvRelateProjSysName", String.class); }
	@Implementation public static void DbCfgSetShapeShowProj(VcShapeShowProj[] v) { EngineStore.setSetting("ShapeShowProj", v); }
	@Implementation public static VcShapeShowProj[] DbCfgGetShapeShowProj() { return array("ShapeShowProj", new VcShapeShowProj[0]); }
	@Implementation public static void DbCfgSetMerArgvExt(VcMercatorArgvExt[] v) { EngineStore.setSetting("MerArgvExt", v); }
	@Implementation public static VcMercatorArgvExt[] DbCfgGetMerArgvExt() { return array("MerArgvExt", new VcMercatorArgvExt[0]); }

	@Implementation
	public static void DbCfgAddMerArgvExt(String name, VcMercatorArgv argv) {
		List<VcMercatorArgvExt> list = new ArrayList<>(Arrays.asList(DbCfgGetMerArgvExt()));
		VcMercatorArgvExt e = new VcMercatorArgvExt();
		e.strName = EngineStore.utf8(name);
		e.argv = argv;
		list.add(e);
		DbCfgSetMerArgvExt(list.toArray(new VcMercatorArgvExt[0]));
	}

	@Implementation public static void SetMarkElevSet(VcMarkElevSet v) { EngineStore.setSetting("MarkElevSet", v); }
	@Implementation public static VcMarkElevSet GetMarkElevSet() { return EngineStore.setting("MarkElevSet", VcMarkElevSet.class); }
	@Implementation public static void SetAltLineShowCfg(ALtLineShowFlag v) { EngineStore.setSetting("AltLineShowCfg", v); }
	@Implementation public static ALtLineShowFlag GetAltLineShowCfg() { return EngineStore.setting("AltLineShowCfg", ALtLineShowFlag.class); }
	@Implementation public static void SetCameraSignAttr(VcCameraSignAttr v) { EngineStore.setSetting("CameraSignAttr", v); }
	@Implementation public static VcCameraSignAttr GetCameraSignAttr(boolean isDefault) { return isDefault ? EngineStore.fill(new VcCameraSignAttr()) : EngineStore.setting("CameraSignAttr", VcCameraSignAttr.class); }
	@Implementation public static void SetCustomGridSet(VcCustomGridSet v) { EngineStore.setSetting("CustomGridSet", v); }
	@Implementation public static VcCustomGridSet GetCustomGridSet() { return EngineStore.setting("CustomGridSet", VcCustomGridSet.class); }
	@Implementation public static void SetHidePluginCfg(VcHidePlugin v) { EngineStore.setSetting("HidePluginCfg", v); }
	@Implementation public static VcHidePlugin GetHidePluginCfg() { return EngineStore.setting("HidePluginCfg", VcHidePlugin.class); }
	@Implementation public static void SetOm3dSunShowSet(VcOm3dSunShowSet v) { EngineStore.setSetting("Om3dSunShowSet", v); }
	@Implementation public static VcOm3dSunShowSet GetOm3dSunShowSet(boolean isDefault) { return isDefault ? EngineStore.fill(new VcOm3dSunShowSet()) : EngineStore.setting("Om3dSunShowSet", VcOm3dSunShowSet.class); }
	@Implementation public static boolean SetDnsCacheUser(VcDnsCache[] v) { EngineStore.setSetting("DnsCacheUser", v); return true; }
	@Implementation public static VcDnsCache[] GetDnsCacheUser() { return array("DnsCacheUser", new VcDnsCache[0]); }

	/** The settings the server sends; with no server reached, the engine's empty record. */
	@Implementation public static VcOmapSrvCfg GetOmapSrvCfg() { return EngineStore.setting("OmapSrvCfg", VcOmapSrvCfg.class); }

	@Implementation public static void SetShowLatlngLine(boolean v) { EngineStore.setSetting("ShowLatlngLine", v); }
	@Implementation public static boolean IsShowLatlngLine() { return EngineStore.boolSetting("ShowLatlngLine"); }
	@Implementation public static void SetShowGridLine(boolean v) { EngineStore.setSetting("ShowGridLine", v); }
	@Implementation public static boolean IsShowGridLine() { return EngineStore.boolSetting("ShowGridLine"); }
	@Implementation public static void SetShowCustomGrid(boolean v) { EngineStore.setSetting("ShowCustomGrid", v); }
	@Implementation public static boolean GetShowCustomGrid() { return EngineStore.boolSetting("ShowCustomGrid"); }
	@Implementation public static void SetShowSun(boolean v) { EngineStore.setSetting("ShowSun", v); }
	@Implementation public static boolean IsShowSun() { return EngineStore.boolSetting("ShowSun"); }
	@Implementation public static void SetSunShadow(boolean v) { EngineStore.setSetting("SunShadow", v); }
	@Implementation public static boolean GetSunShadow() { return EngineStore.boolSetting("SunShadow"); }
	@Implementation public static void SetBigFont(boolean v) { EngineStore.setSetting("BigFont", v); }
	@Implementation public static boolean IsBigFont() { return EngineStore.boolSetting("BigFont"); }
	@Implementation public static void SetInvertMode(boolean v) { EngineStore.setSetting("InvertMode", v); }
	@Implementation public static boolean IsInvertMode() { return EngineStore.boolSetting("InvertMode"); }
	@Implementation public static void SetLockZ(boolean v) { EngineStore.setSetting("LockZ", v); }
	@Implementation public static boolean IsLockZ() { return EngineStore.boolSetting("LockZ"); }
	@Implementation public static void SetOffLine(boolean v) { EngineStore.setSetting("OffLine", v); }
	@Implementation public static boolean IsOffLine() { return EngineStore.boolSetting("OffLine"); }
	@Implementation public static void SetExpectSendSignAttach(boolean v) { EngineStore.setSetting("ExpectSendSignAttach", v); }
	@Implementation public static boolean IsExpectSendSignAttach() { return EngineStore.boolSetting("ExpectSendSignAttach"); }
	@Implementation public static void SetCfgAutoBakUnloadGroup(boolean v) { EngineStore.setSetting("AutoBakUnloadGroup", v); }
	@Implementation public static boolean IsCfgAutoBakUnloadGroup() { return EngineStore.boolSetting("AutoBakUnloadGroup"); }
	@Implementation public static void SetBeelineNaviMode(boolean v) { EngineStore.setSetting("BeelineNaviMode", v); }
	@Implementation public static boolean IsBeelineNaviMode() { return EngineStore.boolSetting("BeelineNaviMode"); }

	@Implementation public static void SetAlt3dScale(double v) { EngineStore.setSetting("Alt3dScale", v); }
	@Implementation public static double GetAlt3dScale() { return EngineStore.doubleSetting("Alt3dScale", 0); }

	@Implementation public static void SetGpsArrowSize(int v, boolean save) { EngineStore.setSetting("GpsArrowSize", v); }
	@Implementation public static int GetGpsArrowSize() { return EngineStore.intSetting("GpsArrowSize", 0); }
	@Implementation public static void SetGpsArrowColor(int v, boolean save) { EngineStore.setSetting("GpsArrowColor", v); }
	@Implementation public static int GetGpsArrowColor() { return EngineStore.intSetting("GpsArrowColor", 0); }
	@Implementation public static void SetMapMemCacheSize(int v, boolean gMap) { EngineStore.setSetting("MapMemCacheSize", v); }
	@Implementation public static int GetMapMemCacheSize() { return EngineStore.intSetting("MapMemCacheSize", 0); }
	@Implementation public static void SetMinGpsStaMoveMilliMeter(int v, boolean save) { EngineStore.setSetting("MinGpsStaMove", v); }
	@Implementation public static int GetMinGpsStaMoveMilliMeter(boolean isDefault) { return isDefault ? 0 : EngineStore.intSetting("MinGpsStaMove", 0); }
	@Implementation public static void SetTiandituApiKeyType(int v, boolean async) { EngineStore.setSetting("TiandituApiKeyType", v); }
	@Implementation public static int GetTiandituApiKeyType() { return EngineStore.intSetting("TiandituApiKeyType", 0); }

	@Implementation
	public static int SetTiandituApiKeyTxt(byte[] key, boolean async) {
		EngineStore.setSetting("TiandituApiKeyTxt", EngineStore.text(key));
		return 0;
	}

	@Implementation public static String GetTiandituApiKeyTxt() { return EngineStore.setting("TiandituApiKeyTxt", String.class); }
	@Implementation public static void SetOpenCycleApiKey(byte[] key) { EngineStore.setSetting("OpenCycleApiKey", EngineStore.text(key)); }
	@Implementation public static String GetOpenCycleApiKey() { return EngineStore.setting("OpenCycleApiKey", String.class); }
	@Implementation public static void DbCfgSetGoogleApiKeyTxt(String v) { EngineStore.setSetting("GoogleApiKeyTxt", v); }
	@Implementation public static String DbCfgGetGoogleApiKeyTxt() { return EngineStore.setting("GoogleApiKeyTxt", String.class); }
	@Implementation public static void DbCfgSetGoogleApiKeyType(int v) { EngineStore.setSetting("GoogleApiKeyType", v); }
	@Implementation public static int DbCfgGetGoogleApiKeyType() { return EngineStore.intSetting("GoogleApiKeyType", 0); }
	@Implementation public static void DbCfgSetAttaImgPixel(int v) { EngineStore.setSetting("AttaImgPixel", v); }
	@Implementation public static int DbCfgGetAttaImgPixel() { return EngineStore.intSetting("AttaImgPixel", 0); }
	@Implementation public static void SetVoice(String v) { EngineStore.setSetting("Voice", v); }
	@Implementation public static String GetVoice() { return EngineStore.setting("Voice", String.class); }
	@Implementation public static void SetEmo(String v) { EngineStore.setSetting("Emo", v); }
	@Implementation public static String GetEmo() { return EngineStore.setting("Emo", String.class); }
	@Implementation public static void SetVolume(int v) { EngineStore.setSetting("Volume", v); }
	@Implementation public static int GetVolume() { return EngineStore.intSetting("Volume", 0); }
	@Implementation public static void SetRate(int v) { EngineStore.setSetting("Rate", v); }
	@Implementation public static int GetRate() { return EngineStore.intSetting("Rate", 0); }
	@Implementation public static void SetPitch(int v) { EngineStore.setSetting("Pitch", v); }
	@Implementation public static int GetPitch() { return EngineStore.intSetting("Pitch", 0); }
	@Implementation public static void SetOmSrvPort(int v) { EngineStore.setSetting("OmSrvPort", v); }
	@Implementation public static int GetOmSrvPort() { return EngineStore.intSetting("OmSrvPort", 0); }

	@Implementation
	public static void SetHumanReadableText(boolean isSet, String txt) {
		EngineStore.setSetting("HumanReadableText", isSet ? txt : null);
	}

	@Implementation public static String GetHumanReadableText(boolean lock) { return EngineStore.setting("HumanReadableText", String.class); }
	@Implementation public static void Set2dFontScale(int v) { EngineStore.setSetting("2dFontScale", v); }
	@Implementation public static int Get2dFontScale() { return EngineStore.intSetting("2dFontScale", 0); }
	@Implementation public static void Set3dFontScale(int v) { EngineStore.setSetting("3dFontScale", v); }
	@Implementation public static int Get3dFontScale() { return EngineStore.intSetting("3dFontScale", 0); }
	@Implementation public static void Set3gStatus(int v) { EngineStore.setSetting("3gStatus", v); }
	@Implementation public static int Get3gStatus() { return EngineStore.intSetting("3gStatus", 0); }
	@Implementation public static boolean SetAltDataType(int v) { EngineStore.setSetting("AltDataType", v); return true; }
	@Implementation public static int GetAltDataType() { return EngineStore.intSetting("AltDataType", 0); }
	@Implementation public static void SetAltiAccu(int v) { EngineStore.setSetting("AltiAccu", v); }
	@Implementation public static int GetAltiAccu() { return EngineStore.intSetting("AltiAccu", ShadowJNIODef.ALTI_DIGITS_DEFAULT); }
	@Implementation public static void SetLatlangAccu(int v) { EngineStore.setSetting("LatlangAccu", v); }
	@Implementation public static int GetLatlangAccu() { return EngineStore.intSetting("LatlangAccu", 0); }
	@Implementation public static void SetAutoBackupFavCfg(int v) { EngineStore.setSetting("AutoBackupFavCfg", v); }
	@Implementation public static int GetAutoBackupFavCfg() { return EngineStore.intSetting("AutoBackupFavCfg", 0); }

	@Implementation
	public static void SetAutoBackupFavDir(int flag, byte[] dir) {
		EngineStore.setSetting("AutoBackupFavDirFlag", flag);
		EngineStore.setSetting("AutoBackupFavDir", EngineStore.text(dir));
	}

	/** Copies the backup folder into the caller's buffer (0-terminated) and returns its flag. */
	@Implementation
	public static int GetAutoBackupFavDir(byte[] buf) {
		byte[] dir = EngineStore.utf8(EngineStore.setting("AutoBackupFavDir", String.class));
		if (buf != null) {
			Arrays.fill(buf, (byte) 0);
			if (dir != null) {
				System.arraycopy(dir, 0, buf, 0, Math.min(dir.length, buf.length - 1));
			}
		}
		return EngineStore.intSetting("AutoBackupFavDirFlag", 0);
	}

	@Implementation public static void SetBeelineTickMeter(int v) { EngineStore.setSetting("BeelineTickMeter", v); }
	@Implementation public static int GetBeelineTickMeter() { return EngineStore.intSetting("BeelineTickMeter", 0); }
	@Implementation public static void SetBackgroundMode(int v) { EngineStore.setSetting("BackgroundMode", v); }
	@Implementation public static int GetBackgroundMode() { return EngineStore.intSetting("BackgroundMode", 0); }

	/** Starts or stops track recording; returns the flag it had before. */
	@Implementation
	public static int SetRecordTrackFlag(int v) {
		int old = GetRecordTrackFlag();
		EngineStore.setSetting("RecordTrackFlag", v);
		return old;
	}

	@Implementation public static int GetRecordTrackFlag() { return EngineStore.intSetting("RecordTrackFlag", 0); }
	@Implementation public static void SetDnsCacheFlag(int v) { EngineStore.setSetting("DnsCacheFlag", v); }
	@Implementation public static int GetDnsCacheFlag() { return EngineStore.intSetting("DnsCacheFlag", 0); }
	@Implementation public static void SetFixUtmZone(int v) { EngineStore.setSetting("FixUtmZone", v); }
	@Implementation public static int GetFixUtmZone() { return EngineStore.intSetting("FixUtmZone", 0); }
	@Implementation public static void SetMapCoordShowFlag(int v) { EngineStore.setSetting("MapCoordShowFlag", v); }
	@Implementation public static int GetMapCoordShowFlag() { return EngineStore.intSetting("MapCoordShowFlag", 0); }
	@Implementation public static void SetMapDbEngineType(int v) { EngineStore.setSetting("MapDbEngineType", v); }
	@Implementation public static int GetMapDbEngineType() { return EngineStore.intSetting("MapDbEngineType", ShadowJNIODef.DB_ENGINE_TYPE_SQLITE()); }
	@Implementation public static void SetMapVersionCheck(int v) { EngineStore.setSetting("MapVersionCheck", v); }
	@Implementation public static int GetMapVersionCheck() { return EngineStore.intSetting("MapVersionCheck", 0); }
	@Implementation public static void SetMaxDownloadLv(int v) { EngineStore.setSetting("MaxDownloadLv", v); }
	@Implementation public static int GetMaxDownloadLv() { return EngineStore.intSetting("MaxDownloadLv", ShadowJNIODef.MAP_LEVELS); }
	@Implementation public static void SetMaxZoomLevel(int v) { EngineStore.setSetting("MaxZoomLevel", v); }
	@Implementation public static int GetMaxZoomLevel() { return EngineStore.intSetting("MaxZoomLevel", ShadowJNIODef.MAP_LEVELS); }
	@Implementation public static void SetModelFirstFlag(int v) { EngineStore.setSetting("ModelFirstFlag", v); }
	@Implementation public static int GetModelFirstFlag() { return EngineStore.intSetting("ModelFirstFlag", 0); }
	@Implementation public static void SetMoveSpeedValue(int v) { EngineStore.setSetting("MoveSpeedValue", v); }
	@Implementation public static int GetMoveSpeedValue() { return EngineStore.intSetting("MoveSpeedValue", 0); }
	@Implementation public static void SetOm3dMoverSlideUs(int v) { EngineStore.setSetting("Om3dMoverSlideUs", v); }
	@Implementation public static int GetOm3dMoverSlideUs() { return EngineStore.intSetting("Om3dMoverSlideUs", 0); }
	@Implementation public static void SetShowAreaUnit(int v) { EngineStore.setSetting("ShowAreaUnit", v); }
	@Implementation public static int GetShowAreaUnit() { return EngineStore.intSetting("ShowAreaUnit", 0); }
	@Implementation public static void SetShowLatlangFmt(int v) { EngineStore.setSetting("ShowLatlangFmt", v); }
	@Implementation public static int GetShowLatlangFmt() { return EngineStore.intSetting("ShowLatlangFmt", 0); }
	@Implementation public static void SetShowLenUnitFmt(int v) { EngineStore.setSetting("ShowLenUnitFmt", v); }
	@Implementation public static int GetShowLenUnitFmt() { return EngineStore.intSetting("ShowLenUnitFmt", 0); }
	@Implementation public static void SetSignTxtArrangeFlag(int v) { EngineStore.setSetting("SignTxtArrangeFlag", v); }
	@Implementation public static int GetSignTxtArrangeFlag() { return EngineStore.intSetting("SignTxtArrangeFlag", 0); }
	@Implementation public static int SetTopographicSegGridScale(int v) { EngineStore.setSetting("TopographicSegGridScale", v); return v; }
	@Implementation public static int GetTopographicSegGridScale() { return EngineStore.intSetting("TopographicSegGridScale", 0); }
	@Implementation public static void SetTrackFilterLevel(int v) { EngineStore.setSetting("TrackFilterLevel", v); }
	@Implementation public static int GetTrackFilterLevel() { return EngineStore.intSetting("TrackFilterLevel", 0); }

	@Implementation
	public static boolean SetOfontPath(String path) {
		EngineStore.setSetting("OfontPath", path);
		return path != null;
	}

	@Implementation public static String GetOfontPath(boolean isDefault) { return isDefault ? null : EngineStore.setting("OfontPath", String.class); }

	@SuppressWarnings("unchecked")
	private static <T> T[] array(String name, T[] empty) {
		Object v = EngineStore.S().settings.get(name);
		return v == null ? empty : (T[]) EngineStore.copyOf(v);
	}

	// ---- map pixels (Web Mercator at a level; maps show GCJ-02 inside China) ----

	/** Called as (lng, lat, level, mapType, isReal), with lng first whatever the names say. */
	@Implementation
	public static VcPoint64 LngLatToMapPixel(double lng, double lat, int level, int mapType, boolean isReal) {
		double[] ll = isReal ? EngineGeo.toGcj(lng, lat) : new double[] {lng, lat};
		long[] px = EngineGeo.toPixel(ll[0], ll[1], level);
		return new VcPoint64(px[0], px[1]);
	}

	@Implementation
	public static VcLatLng MapPixelToLngLat(long x, long y, int level, int mapType) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		return new VcLatLng(ll[1], ll[0]);
	}

	@Implementation
	public static VcLatLngExt MapPixelToCoordTypeLngLat(long x, long y, int level, int mapType) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		return new VcLatLngExt(ll[1], ll[0], (byte) 0);
	}

	// ---- UTM and datum parameters ----

	/** Easting in x_lng and northing in y_lat; zone 0 takes the point's own zone. */
	@Implementation
	public static VcCoordTrans LatLng2Utm(double lat, double lng, boolean useOrg, int zone) {
		int z = zone >= 1 && zone <= 60 ? zone : EngineGeo.utmZone(lng);
		double[] ne = EngineGeo.tmForward(EngineGeo.WGS84, lat, lng, EngineGeo.utmMeridian(z), 0.9996, 500000,
				lat < 0 ? 10000000 : 0);
		VcCoordTrans t = new VcCoordTrans();
		t.x_lng = ne[1];
		t.y_lat = ne[0];
		return t;
	}

	/** x is the northing and y the easting, as the UTM screen passes them. */
	@Implementation
	public static VcLatLng Utm2LatLng(double x, double y, int zone, boolean isNorth) {
		if (zone < 1 || zone > 60) {
			return null;
		}
		double[] ll = EngineGeo.tmInverse(EngineGeo.WGS84, x, y, EngineGeo.utmMeridian(zone), 0.9996, 500000,
				isNorth ? 0 : 10000000);
		return new VcLatLng(ll[0], ll[1]);
	}

	/**
	 * Seven parameters from WGS84 to the target system, fitted over point pairs. Each pair holds
	 * the source longitude, latitude and height in fDx, fDy, fDz and the target plane x (easting,
	 * with 500 km false easting and any zone prefix), y (northing) and height in fRx, fRy, fRz;
	 * the target is a transverse Mercator about the given central meridian on the ellipsoid of
	 * the target coordinate type.
	 */
	@Implementation
	public static double[] ComputeSevenParameters(VcMercatorArgv[] points, int dstCoordType, double meridian) {
		if (points == null || points.length < 3) {
			return null;
		}
		double[][] src = new double[points.length][];
		double[][] dst = new double[points.length][];
		for (int i = 0; i < points.length; i++) {
			src[i] = sourceEcef(points[i]);
			dst[i] = targetEcef(points[i], dstCoordType, meridian);
		}
		return EngineGeo.sevenParameters(src, dst);
	}

	/** The shift alone, from one point pair laid out as for ComputeSevenParameters. */
	@Implementation
	public static double[] ComputeThreeParameters(VcMercatorArgv point, int dstCoordType, double meridian) {
		if (point == null) {
			return null;
		}
		double[] s = sourceEcef(point);
		double[] d = targetEcef(point, dstCoordType, meridian);
		return new double[] {d[0] - s[0], d[1] - s[1], d[2] - s[2]};
	}

	private static double[] sourceEcef(VcMercatorArgv p) {
		return EngineGeo.toEcef(EngineGeo.WGS84, p.fDy, p.fDx, p.fDz);
	}

	private static double[] targetEcef(VcMercatorArgv p, int coordType, double meridian) {
		EngineGeo.Ellipsoid el = EngineGeo.ellipsoidOf(coordType);
		double k0 = coordType == IOVMapMgr.TMER_CRD_WGS84_UTM ? 0.9996 : 1.0;
		double easting = p.fRx >= 1000000 ? p.fRx % 1000000 : p.fRx;
		double[] ll = EngineGeo.tmInverse(el, p.fRy, easting, meridian, k0, 500000, 0);
		return EngineGeo.toEcef(el, ll[0], ll[1], p.fRz);
	}

	// ---- map object store: reading ----

	@Implementation
	public static VcObjItem GetObjItemFromTree(int id, boolean fromRoot) {
		return EngineStore.item(EngineStore.get(id));
	}

	/** The item of an object; its folder's item is copied into parentItem. */
	@Implementation
	public static VcObjItem GetObjItemFromTree1(int id, boolean fromRoot, VcObjItem parentItem) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o != null && parentItem != null) {
			EngineStore.assign(EngineStore.item(EngineStore.group(o.parent)), parentItem);
		}
		return EngineStore.item(o);
	}

	/** The index-th child of a folder's child list (VcObjGroup.lpChild). */
	@Implementation
	public static VcObjItem GetObjItemObjItem(long list, int index) {
		EngineStore.Obj g = EngineStore.byHandle(list, EngineStore.CHILDREN);
		if (g == null || index < 0 || index >= g.children.size()) {
			return null;
		}
		return EngineStore.item(EngineStore.get(g.children.get(index)));
	}

	@Implementation
	public static byte[] GetObjItemObjName(long item, int index) {
		EngineStore.Obj o = itemOrChild(item, index);
		return o == null ? null : nameOf(o);
	}

	/** An object's data when it is of objType (VcMapSign, VcMapTrack, VcMapShape, VcObjGroup). */
	@Implementation
	public static Object GetObjItemObjSign(long item, int index, int objType) {
		EngineStore.Obj o = itemOrChild(item, index);
		return o != null && o.type == objType ? EngineStore.data(o) : null;
	}

	@Implementation
	public static Object GetObjMapBufSign(long buf, int objType) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o != null && o.type == objType ? EngineStore.data(o) : null;
	}

	@Implementation
	public static String GetObjItemName(VcObjItem item) {
		EngineStore.Obj o = item == null ? null : EngineStore.get(item.idObj);
		return o == null ? null : EngineStore.text(nameOf(o));
	}

	@Implementation
	public static byte[] GetObjItemNameFromTree(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null ? null : nameOf(o);
	}

	@Implementation
	public static byte[] GetObjItemPathInTree(int id, String buf, boolean flat, long size) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null ? null : EngineStore.utf8(EngineStore.path(o));
	}

	@Implementation
	public static VcMapSign GetObjMapSign(int id, boolean onlyName) {
		return (VcMapSign) typed(id, EngineStore.TYPE_SIGN, null);
	}

	@Implementation
	public static VcMapTrack GetObjMapTrack(int id, boolean onlyName) {
		return (VcMapTrack) typed(id, EngineStore.TYPE_TRACK, null);
	}

	@Implementation
	public static VcMapShape GetObjMapShape(int id, boolean incSub, VcObjItem item, boolean onlyPointCount) {
		return (VcMapShape) typed(id, EngineStore.TYPE_SHAPE, item);
	}

	@Implementation
	public static VcObjGroup GetObjMapGroup(int id, boolean incSub, VcObjItem item) {
		return (VcObjGroup) typed(id, EngineStore.TYPE_GROUP, item);
	}

	@Implementation
	public static VcMapSignExtInfo GetObjMapSignExtInfo(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null || o.type != EngineStore.TYPE_SIGN ? null : ext(o);
	}

	@Implementation
	public static VcMapSignExtInfo GetObjMapSignBufExtInfo(long buf) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null || o.type != EngineStore.TYPE_SIGN ? null : ext(o);
	}

	@Implementation
	public static int GetObjMapShapePointCnt(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null ? 0 : o.points.size();
	}

	/** Point count, length, heights, times and, for a closed line or shape, area and perimeter. */
	@Implementation
	public static MapTrackDetail GetObjMapTrackDetail(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_TRACK && o.type != EngineStore.TYPE_SHAPE) {
			return null;
		}
		List<VcMapTrackPoint> pts = o.points;
		MapTrackDetail d = new MapTrackDetail();
		d.iTotalPoint = pts.size();
		boolean closed = o.type == EngineStore.TYPE_SHAPE
				|| o.data instanceof VcMapTrack && ((VcMapTrack) o.data).mtd != null && ((VcMapTrack) o.data).mtd.bClose != 0;
		d.fTotalDist = EngineGeo.length(pts, false);
		if (closed) {
			d.dPerimeter = EngineGeo.length(pts, true);
			d.dAreaSize = EngineGeo.area(pts);
		}
		for (int i = 0; i < pts.size(); i++) {
			VcMapTrackPoint p = pts.get(i);
			int alt = ShadowJNIODef.GET_ALTI_VALUE(p.iAltitude);
			if (i == 0) {
				d.iMaxAltitude = alt;
				d.iMinAltitude = alt;
				d.tStart = p.time;
			} else {
				int prev = ShadowJNIODef.GET_ALTI_VALUE(pts.get(i - 1).iAltitude);
				d.iMaxAltitude = Math.max(d.iMaxAltitude, alt);
				d.iMinAltitude = Math.min(d.iMinAltitude, alt);
				d.iUpAlti += Math.max(0, alt - prev);
				d.iDownAlti += Math.max(0, prev - alt);
			}
			d.tEnd = p.time;
		}
		if (d.tEnd > d.tStart) {
			d.iAgvSpeed = (int) Math.round(d.fTotalDist / (d.tEnd - d.tStart) * 3.6);
		}
		return d;
	}

	@Implementation
	public static boolean IsCurrentObjItem(int id) {
		return EngineStore.S().current.contains(id);
	}

	@Implementation
	public static int[] GetCurrentObjItemList() {
		return EngineStore.S().current.stream().mapToInt(Integer::intValue).toArray();
	}

	@Implementation
	public static boolean IsObjTypeHide(int type) {
		return EngineStore.S().hiddenTypes.contains(type);
	}

	/**
	 * The folder a save lands in: the given folder when it exists, else the object's own folder,
	 * else the favourites root. Called as (groupId, objId, check).
	 */
	@Implementation
	public static int CheckGetRealSaveGroup(int groupId, int objId, boolean check) {
		if (EngineStore.group(groupId) != null) {
			return groupId;
		}
		EngineStore.Obj o = EngineStore.get(objId);
		return o != null && EngineStore.group(o.parent) != null ? o.parent : EngineStore.ROOT_ID;
	}

	// ---- map object store: writing ----

	@Implementation
	public static int NewGroupToTree(int parentId, int index, String name) {
		if (EngineStore.group(parentId) == null) {
			return 0;
		}
		VcObjGroup g = EngineStore.fill(new VcObjGroup());
		g.strName = EngineStore.utf8(name);
		EngineStore.Obj o = EngineStore.add(EngineStore.TYPE_GROUP, 0, g);
		EngineStore.attach(o, parentId, index);
		return o.id;
	}

	@Implementation
	public static boolean SetObjItemNameInTree(int id, String name) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null) {
			return false;
		}
		EngineStore.setName(o, EngineStore.utf8(name));
		return true;
	}

	@Implementation
	public static boolean DelObjItemInTree(int id, int flag) {
		if (EngineStore.get(id) == null || id == EngineStore.ROOT_ID) {
			return false;
		}
		EngineStore.delete(id);
		return true;
	}

	/** Makes these objects the selection that the *Selected* calls act on. */
	@Implementation
	public static void SelectObjItemInTree(int[] ids, boolean isPathInfo, int treeGroupId) {
		EngineStore.S().selected.clear();
		if (ids != null) {
			for (int id : ids) {
				if (EngineStore.get(id) != null) {
					EngineStore.S().selected.add(id);
				}
			}
		}
	}

	@Implementation
	public static void DelSelectedObjItemInTree(boolean delFile, boolean prompt, boolean sync, boolean recycle, boolean refresh) {
		for (Integer id : new ArrayList<>(EngineStore.S().selected)) {
			EngineStore.delete(id);
		}
		EngineStore.S().selected.clear();
	}

	/** Moves (or copies) the selection into a folder at index (-1 or past the end: last). */
	@Implementation
	public static boolean MoveOrCopySelectedObjItemInTree(int dstGroupId, int index, boolean isCopy) {
		EngineStore.Obj g = EngineStore.group(dstGroupId);
		if (g == null) {
			return false;
		}
		boolean any = false;
		int at = index;
		for (Integer id : new ArrayList<>(EngineStore.S().selected)) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o == null || o.id == EngineStore.ROOT_ID || EngineStore.contains(o, dstGroupId)) {
				continue;
			}
			if (isCopy) {
				EngineStore.Obj c = EngineStore.copy(o, 0);
				EngineStore.attach(c, dstGroupId, at);
			} else {
				EngineStore.detach(o);
				EngineStore.attach(o, dstGroupId, at);
			}
			if (at >= 0) {
				at++;
			}
			any = true;
		}
		return any;
	}

	@Implementation
	public static void HideSelectedObjItemInTree(boolean hide, boolean incSub, boolean refresh) {
		for (Integer id : EngineStore.S().selected) {
			hide(EngineStore.get(id), hide, incSub);
		}
	}

	static void hide(EngineStore.Obj o, boolean hide, boolean incSub) {
		if (o == null) {
			return;
		}
		o.hidden = hide;
		if (incSub) {
			for (Integer c : o.children) {
				hide(EngineStore.get(c), hide, true);
			}
		}
	}

	@Implementation
	public static void HideObjType(int type, boolean hide) {
		if (hide) {
			EngineStore.S().hiddenTypes.add(type);
		} else {
			EngineStore.S().hiddenTypes.remove(type);
		}
	}

	@Implementation
	public static void SetCurrentObjItem(int id, boolean isCurrent) {
		if (isCurrent) {
			EngineStore.S().current.add(id);
		} else {
			EngineStore.S().current.remove(id);
		}
	}

	@Implementation
	public static boolean SortTreeGroupItemByName(int id, boolean sortSign, boolean inTime) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null) {
			return false;
		}
		g.children.sort((a, b) -> {
			String na = EngineStore.text(nameOf(EngineStore.get(a)));
			String nb = EngineStore.text(nameOf(EngineStore.get(b)));
			return (na == null ? "" : na).compareTo(nb == null ? "" : nb);
		});
		return true;
	}

	@Implementation
	public static void DbCleanAllObj() {
		for (Integer id : new ArrayList<>(EngineStore.get(EngineStore.ROOT_ID).children)) {
			EngineStore.delete(id);
		}
	}

	/**
	 * Saves a mark's common and own attributes. A saved mark is updated (and moved when groupId
	 * names another folder); a temporary one is saved as a new mark in that folder. Returns the id
	 * the mark now has, or 0.
	 */
	@Implementation
	public static int SetObjMapSignInfo(int id, int groupId, VcMapObjCommonAttr oca, VcMapSignUniqueAttr msua,
			boolean ignComm, boolean ignAtta, int[] retFlag, boolean refresh) {
		EngineStore.Obj o = saveTarget(id, groupId, EngineStore.TYPE_SIGN);
		if (o == null) {
			return 0;
		}
		VcMapSign s = (VcMapSign) o.data;
		common(o, oca, ignComm);
		if (oca != null) {
			s.iOverlayIdx = overlay(oca.iOverlayIdx, s.iOverlayIdx);
		}
		if (msua != null) {
			s.iTxtType = msua.iTxtType;
			s.iTxtShowStaSet = msua.iTxtShowStaSet;
			s.bClickEvent = msua.bClickEvent;
			s.fDiff = msua.fDist;
			if (msua.signPic != null) {
				s.pic = EngineStore.copyOf(msua.signPic);
			}
			if (msua.event != null) {
				s.mse = EngineStore.copyOf(msua.event);
			}
		}
		return o.id;
	}

	@Implementation
	public static int SetObjMapTrackInfo(int id, int groupId, VcMapObjCommonAttr oca, VcMapTrackUniqueAttr mtua, boolean ignComm) {
		EngineStore.Obj o = saveTarget(id, groupId, EngineStore.TYPE_TRACK);
		if (o == null) {
			return 0;
		}
		VcMapTrack t = (VcMapTrack) o.data;
		common(o, oca, ignComm);
		if (oca != null) {
			t.iOverlayIdx = overlay(oca.iOverlayIdx, t.iOverlayIdx);
		}
		if (mtua != null) {
			EngineStore.assign(mtua, t.mtd);
			t.bShowName = mtua.bShowName;
			t.bClickEvent = mtua.bClickEvent;
			t.iTrackType = mtua.iTrackType;
		}
		return o.id;
	}

	@Implementation
	public static int SetObjMapShapeInfo(int id, int groupId, VcMapObjCommonAttr oca, VcMapShapeUniqueAttr msua, boolean ignComm) {
		EngineStore.Obj o = saveTarget(id, groupId, EngineStore.TYPE_SHAPE);
		if (o == null) {
			return 0;
		}
		VcMapShape s = (VcMapShape) o.data;
		common(o, oca, ignComm);
		if (oca != null) {
			s.iOverlayIdx = overlay(oca.iOverlayIdx, s.iOverlayIdx);
		}
		if (msua != null) {
			VcMapSignEvent event = s.mse;
			EngineStore.assign(msua, s);
			s.mse = msua.event != null ? EngineStore.copyOf(msua.event) : event;
		}
		return o.id;
	}

	@Implementation
	public static int SetObjMapGroupInfo(int id, int index, VcMapObjCommonAttr oca, VcMapGroupUniqueAttr mgua) {
		EngineStore.Obj o = EngineStore.group(id);
		if (o == null) {
			return 0;
		}
		VcObjGroup g = (VcObjGroup) o.data;
		if (oca != null) {
			g.strName = EngineStore.utf8(oca.strName);
			g.iShowLevel = oca.iShowLevel;
			g.iShowLevelMax = oca.iShowLevelMax;
		}
		if (mgua != null) {
			g.bRelate = mgua.bRelate;
			g.bNotHotId = mgua.bNotHotId;
			g.bAutoLoad = mgua.bAutoLoad;
			g.bSaveMerge = mgua.bSaveMerge;
			g.ola.dwLineClr = mgua.dwLineClr;
			g.ola.iLineAlpha = mgua.iLineAlpha;
			g.ola.b3dDrawMode = mgua.b3dDrawMode;
		}
		o.tmModify = EngineStore.now();
		return o.id;
	}

	/** Stamps a temporary mark with the time it was placed, when it has none. */
	@Implementation
	public static boolean SetObjMapSignTm(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_SIGN) {
			return false;
		}
		VcMapSign s = (VcMapSign) o.data;
		if (s.tmCreate == 0) {
			s.tmCreate = EngineStore.now();
		}
		return true;
	}

	/** Places the temporary mark (object 211) at a position, replacing the previous one. */
	@Implementation
	public static void SetTmpMapSign(double lat, double lng, boolean isReal, double alt, int signAttr, int slc, boolean isSign) {
		placeTmpSign(lat, lng, isReal, alt);
	}

	static void placeTmpSign(double lat, double lng, boolean isReal, double alt) {
		VcMapSign s = newSign(lat, lng, isReal, alt);
		EngineStore.delete(EngineStore.TMP_SIGN_ID);
		EngineStore.put(EngineStore.TMP_SIGN_ID, EngineStore.TYPE_SIGN, 0, s);
	}

	@Implementation
	public static void SetTmpMapSignAndShowLL(double lat, double lng, boolean isReal, double alt, int signAttr, int slc, boolean isSign) {
		SetTmpMapSign(lat, lng, isReal, alt, signAttr, slc, isSign);
	}

	/**
	 * Adds a mark at a position to the quick-favourite folder with the quick-favourite attributes
	 * (time, accuracy as given); returns its id, or 0 with the error in errCode[0].
	 */
	@Implementation
	public static int FastAddMapSign(int showType, double lat, double lng, boolean isReal, double alt, float accuracy,
			int time, int[] errCode, boolean noDupCheck) {
		VcQuickFavAttr attr = DbCfgGetQuickFavAttr(false);
		int groupId = EngineStore.group(attr.idGroup) != null ? attr.idGroup : EngineStore.ROOT_ID;
		VcMapSign s = newSign(lat, lng, isReal, alt);
		s.tmCreate = time != 0 ? time : EngineStore.now();
		s.iShowLevel = attr.iShowLevel;
		s.iOverlayIdx = attr.iOverlayIdx;
		s.iTxtType = attr.iTxtType;
		s.pstrComment = attr.strComment == null ? null : attr.strComment.clone();
		if (attr.pic != null) {
			s.pic = EngineStore.copyOf(attr.pic);
		}
		if (errCode != null && errCode.length > 0) {
			errCode[0] = 0;
		}
		return EngineStore.add(EngineStore.TYPE_SIGN, groupId, s).id;
	}

	/**
	 * Makes objects of a type (7 marks, 8 tracks, 13 shapes) from points in the favourites root:
	 * a mark per point in the style of signAttr, or a track or shape per run of points between
	 * separators (MK_SEPARATOR_VALUE), runs of fewer than two points left out. Returns the count.
	 */
	@Implementation
	public static int MakeObjFromMapTrackPoint(VcMapTrackPoint[] points, boolean isReal, int type, VcMapSign signAttr) {
		if (points == null) {
			return 0;
		}
		int groupId = CheckGetRealSaveGroup(0, 0, false);
		int made = 0;
		if (type == EngineStore.TYPE_SIGN) {
			for (VcMapTrackPoint p : points) {
				VcMapSign s = signAttr != null ? EngineStore.fill(EngineStore.copyOf(signAttr)) : ShadowJNIOmShare.InitMapSign();
				s.mp.lat = p.mp.lat;
				s.mp.lng = p.mp.lng;
				s.iAltitude = ShadowJNIODef.GET_ALTI_VALUE(p.iAltitude);
				s.bRealLl = (byte) (isReal ? 1 : 0);
				s.tmCreate = EngineStore.now();
				EngineStore.add(EngineStore.TYPE_SIGN, groupId, s);
				made++;
			}
			return made;
		}
		if (type != EngineStore.TYPE_TRACK && type != EngineStore.TYPE_SHAPE) {
			return 0;
		}
		List<VcMapTrackPoint> run = new ArrayList<>();
		for (int i = 0; i <= points.length; i++) {
			boolean end = i == points.length || ShadowJNIODef.IS_SEPARATOR_ALTI(points[i].iAltitude) && !run.isEmpty();
			if (end && run.size() >= 2) {
				Object data;
				if (type == EngineStore.TYPE_TRACK) {
					VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
					t.bRealLl = (byte) (isReal ? 1 : 0);
					data = t;
				} else {
					VcMapShape sh = ShadowJNIOmShare.InitMapShape();
					sh.bRealLl = (byte) (isReal ? 1 : 0);
					data = sh;
				}
				EngineStore.Obj o = EngineStore.add(type, groupId, data);
				for (VcMapTrackPoint p : run) {
					VcMapTrackPoint c = EngineStore.copyOf(p);
					c.iAltitude &= ~ShadowJNIODef.SEPARATOR_ALTI;
					o.points.add(c);
				}
				made++;
			}
			if (end) {
				run.clear();
			}
			if (i < points.length) {
				run.add(points[i]);
			}
		}
		return made;
	}

	// ---- helpers ----

	private static EngineStore.Obj itemOrChild(long handle, int index) {
		EngineStore.Obj o = EngineStore.byHandle(handle, EngineStore.ITEM);
		if (o != null) {
			return o;
		}
		EngineStore.Obj g = EngineStore.byHandle(handle, EngineStore.CHILDREN);
		return g != null && index >= 0 && index < g.children.size() ? EngineStore.get(g.children.get(index)) : null;
	}

	private static byte[] nameOf(EngineStore.Obj o) {
		byte[] n = o == null ? null : EngineStore.name(o);
		return n == null ? new byte[0] : n.clone();
	}

	private static Object typed(int id, int type, VcObjItem item) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != type) {
			return null;
		}
		if (item != null) {
			EngineStore.assign(EngineStore.item(o), item);
		}
		return EngineStore.data(o);
	}

	private static VcMapSignExtInfo ext(EngineStore.Obj o) {
		if (o.ext == null) {
			o.ext = EngineStore.fill(new VcMapSignExtInfo());
		}
		return EngineStore.copyOf(o.ext);
	}

	private static VcMapSign newSign(double lat, double lng, boolean isReal, double alt) {
		VcMapSign s = EngineStore.fill(new VcMapSign());
		s.mp.lat = lat;
		s.mp.lng = lng;
		s.bRealLl = (byte) (isReal ? 1 : 0);
		s.iAltitude = (int) Math.round(alt);
		s.iType = EngineStore.TYPE_SIGN;
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		return s;
	}

	/**
	 * The object a Set*Info call writes: the saved object itself (moved into groupId when that
	 * names another folder), or for a temporary object a new saved copy in groupId.
	 */
	private static EngineStore.Obj saveTarget(int id, int groupId, int type) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != type) {
			return null;
		}
		int dst = CheckGetRealSaveGroup(groupId, id, false);
		if (EngineStore.isTmp(id) || o.parent == 0) {
			EngineStore.Obj saved = EngineStore.add(type, dst, EngineStore.copyOf(o.data));
			for (VcMapTrackPoint p : o.points) {
				saved.points.add(EngineStore.copyOf(p));
			}
			saved.ext = EngineStore.copyOf(o.ext);
			return saved;
		}
		if (dst != o.parent && !EngineStore.contains(o, dst)) {
			EngineStore.detach(o);
			EngineStore.attach(o, dst, -1);
		}
		o.tmModify = EngineStore.now();
		return o;
	}

	private static void common(EngineStore.Obj o, VcMapObjCommonAttr oca, boolean ignComm) {
		if (oca == null) {
			return;
		}
		Object d = o.data;
		byte[] name = EngineStore.utf8(oca.strName);
		byte[] comment = EngineStore.utf8(oca.strComment);
		if (d instanceof VcMapSign) {
			VcMapSign s = (VcMapSign) d;
			s.strName = name;
			s.pstrComment = comment;
			s.iShowLevel = oca.iShowLevel;
			s.iShowLevelMax = oca.iShowLevelMax;
			s.bEditMode = oca.bEditMode;
			if (oca.mov3d != null) {
				s.mov3d = EngineStore.copyOf(oca.mov3d);
			}
		} else if (d instanceof VcMapTrack) {
			VcMapTrack t = (VcMapTrack) d;
			t.strName = name;
			t.pstrComment = comment;
			t.iShowLevel = oca.iShowLevel;
			t.iShowLevelMax = oca.iShowLevelMax;
			t.bEdit = oca.bEditMode;
			if (oca.mov3d != null) {
				t.mov3d = EngineStore.copyOf(oca.mov3d);
			}
		} else if (d instanceof VcMapShape) {
			VcMapShape s = (VcMapShape) d;
			s.strName = name;
			s.pstrComment = comment;
			s.iShowLevel = oca.iShowLevel;
			s.iShowLevelMax = oca.iShowLevelMax;
			s.bEditMode = oca.bEditMode;
			if (oca.mov3d != null) {
				s.mov3d = EngineStore.copyOf(oca.mov3d);
			}
		}
		o.tmModify = EngineStore.now();
	}

	private static int overlay(int requested, int current) {
		return requested == ShadowJNIODef.DRAW_OVERLAY_KEEP() ? current : requested;
	}

	// ---- marks' extras: the sign's position, font and compass values, signature, advanced attributes ----

	/** Moves a mark: the position as the app hands it (map coordinates) and its altitude in metres. */
	@Implementation
	public static boolean SetObjMapSignLl(int id, double lat, double lng, double alt) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_SIGN) {
			return false;
		}
		VcMapSign s = (VcMapSign) o.data;
		s.mp.lat = lat;
		s.mp.lng = lng;
		s.bRealLl = 0;
		s.iAltitude = (int) Math.round(alt);
		o.tmModify = EngineStore.now();
		return true;
	}

	/** A mark's stored altitude (whole metres, as SetObjMapSignLl keeps it). */
	@Implementation
	public static double GetAltiValueFloat(int altitude) {
		return altitude;
	}

	/** The stand-in holds no elevation data. */
	@Implementation
	public static int GetAltituteValueAndLoad(double lat, double lng, boolean isLoad, boolean isWait) {
		return JNIODef.ERR_ALTITUTE_NO_DATA();
	}

	/** Copies the font part of fontInfo into the mark's extra information. */
	@Implementation
	public static void CpyObjMapSignFonInfo(int id, VcMapSignExtInfo fontInfo) {
		VcMapSignExtInfo e = signExt(id);
		if (e == null || fontInfo == null) {
			return;
		}
		e.strFontName = EngineStore.copyOf(fontInfo.strFontName);
		e.fFontRotateAngle = fontInfo.fFontRotateAngle;
		e.iFontSize = fontInfo.iFontSize;
		e.dwFontClr = fontInfo.dwFontClr;
		e.dwFontBkClr = fontInfo.dwFontBkClr;
		e.bFontBkStyle = fontInfo.bFontBkStyle;
		e.bFontWithBox = fontInfo.bFontWithBox;
		e.iFontAlpha = fontInfo.iFontAlpha;
		e.bFontZoomWithMap = fontInfo.bFontZoomWithMap;
		e.bFontEffect = fontInfo.bFontEffect;
		e.nFontMinLevel = fontInfo.nFontMinLevel;
		e.nFontMaxLevel = fontInfo.nFontMaxLevel;
		e.nFontBindLevel = fontInfo.nFontBindLevel;
		e.fFont3dElevAngle = fontInfo.fFont3dElevAngle;
		e.bShowComment = fontInfo.bShowComment;
		e.bCommentAlign = fontInfo.bCommentAlign;
	}

	/** The compass values of a compass mark, in the order the mark editor passes them. */
	@Implementation
	public static void SetComapValue(int id, int noHotEvent, int bindLevel, int backgroundAlpha, float rotateAngle, float scale) {
		VcMapSignExtInfo e = signExt(id);
		if (e == null) {
			return;
		}
		e.bNoHotMapEvent = noHotEvent;
		e.nExtMapBindLevel = bindLevel;
		e.iBackgroundAlpha = backgroundAlpha;
		e.fMapRotateAngle = rotateAngle;
		e.fXScale = scale;
	}

	@Implementation
	public static boolean UnSignatureObjMapSign(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_SIGN) {
			return false;
		}
		((VcMapSign) o.data).idMac = 0;
		return true;
	}

	/** The stored extra information of a mark, made on first use. */
	private static VcMapSignExtInfo signExt(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_SIGN) {
			return null;
		}
		if (o.ext == null) {
			o.ext = EngineStore.fill(new VcMapSignExtInfo());
		}
		o.tmModify = EngineStore.now();
		return o.ext;
	}

	/** The marks' advanced attributes; the reset brings back the defaults (no times shown). */
	@Implementation
	public static VcMapSignAdvAttr GetMapSignAdvAttr() {
		return EngineStore.setting("MapSignAdvAttr", VcMapSignAdvAttr.class);
	}

	@Implementation
	public static void ResetMapSignAdvAttr(boolean isForObjMap) {
		EngineStore.S().settings.remove("MapSignAdvAttr");
	}

	// ---- compass images: the custom compasses (the engine's built-in art is not rebuilt) ----

	/** Id to {name, png}, in the order they were added. */
	@SuppressWarnings("unchecked")
	private static java.util.Map<Integer, byte[][]> compasses() {
		return (java.util.Map<Integer, byte[][]>) EngineStore.S().settings.computeIfAbsent("CompassPng",
				k -> new java.util.LinkedHashMap<Integer, byte[][]>());
	}

	@Implementation
	public static VcCompassPngInfo[] GetCompassPngList() {
		List<VcCompassPngInfo> list = new ArrayList<>();
		for (java.util.Map.Entry<Integer, byte[][]> e : compasses().entrySet()) {
			VcCompassPngInfo info = new VcCompassPngInfo();
			info.id = e.getKey();
			info.strName = e.getValue()[0].clone();
			info.nLen = e.getValue()[1].length;
			list.add(info);
		}
		return list.toArray(new VcCompassPngInfo[0]);
	}

	@Implementation
	public static byte[] GetCompassPngBufById(int id, int maxSize, boolean isThumb) {
		byte[][] c = compasses().get(id);
		return c == null ? null : c[1].clone();
	}

	/**
	 * Stores a compass image under id (0: the next free id above the built-in ones). Returns the
	 * id, -1 when the same image is stored already, 0 when it holds no data or 100 are stored.
	 */
	@Implementation
	public static int SaveCompassPng(byte[] name, byte[] png, int id) {
		java.util.Map<Integer, byte[][]> all = compasses();
		if (png == null || png.length == 0) {
			return 0;
		}
		for (byte[][] c : all.values()) {
			if (Arrays.equals(c[1], png)) {
				return -1;
			}
		}
		if (id == 0) {
			if (all.size() >= 100) {
				return 0;
			}
			id = JNIODef.MAX_COMPASS_BUILTIN_ID;
			for (int k : all.keySet()) {
				id = Math.max(id, k);
			}
			id++;
		}
		all.put(id, new byte[][] { name == null ? new byte[0] : name.clone(), png.clone() });
		return id;
	}

	@Implementation
	public static void DelCompassPng(int id) {
		compasses().remove(id);
	}

	// ---- comment templates, by name ----

	@SuppressWarnings("unchecked")
	private static java.util.Map<String, VcCommentTemplate> templates() {
		return (java.util.Map<String, VcCommentTemplate>) EngineStore.S().settings.computeIfAbsent("CommentTemplates",
				k -> new java.util.TreeMap<String, VcCommentTemplate>());
	}

	/** Adds a template or replaces the one of the same name, which keeps its creation time. */
	@Implementation
	public static void DbSetCommentTemplate(VcCommentTemplate t) {
		String name = EngineStore.text(t == null ? null : t.strName);
		if (name == null || name.isEmpty()) {
			return;
		}
		VcCommentTemplate c = EngineStore.copyOf(t);
		VcCommentTemplate old = templates().get(name);
		int now = EngineStore.now();
		c.tmCreate = old != null ? old.tmCreate : t.tmCreate != 0 ? t.tmCreate : now;
		c.tmModify = now;
		c.nLen = c.strTemplate == null ? 0 : c.strTemplate.length;
		templates().put(name, c);
	}

	@Implementation
	public static VcCommentTemplate DbGetCommentTemplateData(String name) {
		return EngineStore.copyOf(templates().get(name));
	}

	@Implementation
	public static VcCommentTemplate[] DbGetCommentTemplateList() {
		return EngineStore.copyOf(templates().values().toArray(new VcCommentTemplate[0]));
	}

	@Implementation
	public static void DbDelCommentTemplate(String[] names) {
		if (names != null) {
			templates().keySet().removeAll(Arrays.asList(names));
		}
	}

	// ---- GPS event sounds: the ones the user added (the engine's own sounds are not rebuilt) ----

	@SuppressWarnings("unchecked")
	private static List<Object[]> sounds() {
		return (List<Object[]>) EngineStore.S().settings.computeIfAbsent("SoundAlerts", k -> new ArrayList<Object[]>());
	}

	private static Object[] sound(int id) {
		for (Object[] s : sounds()) {
			if (((VcSoundAlertInfo) s[0]).id == id) {
				return s;
			}
		}
		return null;
	}

	/**
	 * With sysOnly the count of the engine's own sounds (none here), which come first; else the
	 * count of all, so the user's sounds are the indexes between the two.
	 */
	@Implementation
	public static int GetSoundAlertCount(boolean sysOnly) {
		return sysOnly ? 0 : sounds().size();
	}

	@Implementation
	public static VcSoundAlertInfo GetSoundAlertByIdx(int index) {
		return index < 0 || index >= sounds().size() ? null : EngineStore.copyOf((VcSoundAlertInfo) sounds().get(index)[0]);
	}

	@Implementation
	public static int GetSoundAlertIdx(int id) {
		Object[] s = sound(id);
		return s == null ? -1 : sounds().indexOf(s);
	}

	/** Adds the sound file at path: 0 added, 1 one of that name exists, -1 unreadable, -2 empty. */
	@Implementation
	public static int AddSoundAlertBuf(String path) {
		java.io.File f = path == null ? null : new java.io.File(path);
		byte[] data;
		try {
			data = java.nio.file.Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return -1;
		}
		if (data.length == 0) {
			return -2;
		}
		int id = 1;
		for (Object[] s : sounds()) {
			VcSoundAlertInfo info = (VcSoundAlertInfo) s[0];
			if (f.getName().equals(EngineStore.text(info.strName))) {
				return 1;
			}
			id = Math.max(id, info.id + 1);
		}
		VcSoundAlertInfo info = new VcSoundAlertInfo();
		info.id = id;
		info.nDataLen = data.length;
		info.strName = EngineStore.utf8(f.getName());
		sounds().add(new Object[] { info, data });
		return 0;
	}

	@Implementation
	public static byte[] GetSoundAlertBuf(int id) {
		Object[] s = sound(id);
		return s == null ? null : ((byte[]) s[1]).clone();
	}

	@Implementation
	public static boolean SetSoundAlertName(int id, String name) {
		Object[] s = sound(id);
		if (s == null || name == null || name.isEmpty()) {
			return false;
		}
		((VcSoundAlertInfo) s[0]).strName = EngineStore.utf8(name);
		return true;
	}

	@Implementation
	public static void DelSoundAlert(int id) {
		sounds().remove(sound(id));
	}

	// ---- icons: the custom and server icons kept in the database, and the recently used ones ----

	@SuppressWarnings("unchecked")
	private static java.util.Map<Integer, VcDbSignImg> signImgs() {
		return (java.util.Map<Integer, VcDbSignImg>) EngineStore.S().settings.computeIfAbsent("DbSignImg",
				k -> new java.util.TreeMap<Integer, VcDbSignImg>());
	}

	@Implementation
	public static void DbSetMapSignImg(int id, byte[] name, byte[] big, byte[] little, int type) {
		VcDbSignImg img = new VcDbSignImg();
		img.iSignIdx = id;
		img.strName = EngineStore.copyOf(name);
		img.baImgBigPng = EngineStore.copyOf(big);
		img.baImgLittlePng = EngineStore.copyOf(little);
		img.tmModify = EngineStore.now();
		signImgs().put(id, img);
	}

	/** The icons of the given ids that are stored, or all of them for null. */
	@Implementation
	public static VcDbSignImg[] DbGetMapSignImgData(int[] ids) {
		List<VcDbSignImg> list = new ArrayList<>();
		if (ids == null) {
			list.addAll(signImgs().values());
		} else {
			for (int id : ids) {
				if (signImgs().containsKey(id)) {
					list.add(signImgs().get(id));
				}
			}
		}
		return EngineStore.copyOf(list.toArray(new VcDbSignImg[0]));
	}

	@Implementation
	public static boolean IsDbSignImgExist(int[] ids) {
		for (int id : ids == null ? new int[0] : ids) {
			if (signImgs().containsKey(id)) {
				return true;
			}
		}
		return false;
	}

	@Implementation
	public static void DbDelMapSignImg(int[] ids) {
		for (int id : ids == null ? new int[0] : ids) {
			signImgs().remove(id);
		}
	}

	/** The category of an icon index, from the index ranges of the definitions. */
	@Implementation
	public static int GetSignPicType(int id) {
		if (JNIODef.IS_DB_SIGN_CUSTOM_IMG(id)) {
			return JNIODef.SIGN_PIC_TYPE_CUSTOM;
		} else if (JNIODef.IS_DB_SIGN_SERVER_IMG(id)) {
			return JNIODef.SIGN_PIC_TYPE_SERVER;
		} else if (JNIODef.IS_VIP_USER_IMG_IDX(id)) {
			return JNIODef.SIGN_PIC_TYPE_VIP_NORMAL;
		}
		return JNIODef.SIGN_PIC_TYPE_NORMAL;
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> recentPics() {
		return (List<Integer>) EngineStore.S().settings.computeIfAbsent("RecentSignPic", k -> new ArrayList<Integer>());
	}

	/** The icon becomes the most recent one. */
	@Implementation
	public static void DbAddRecentSignPic(int id) {
		recentPics().remove(Integer.valueOf(id));
		recentPics().add(0, id);
	}

	/** The count of recent icons to show, at most max; all[0] gets the count of all of them. */
	@Implementation
	public static int GetRecentSignPic(int max, int[] all) {
		if (all != null && all.length > 0) {
			all[0] = recentPics().size();
		}
		return Math.min(max, recentPics().size());
	}

	/** The image of the index-th recent icon where the database holds one (built-in art is not rebuilt). */
	@Implementation
	public static byte[] GetRencentPicImgPng(int index, boolean isMapSign, boolean isClr, int[] style) {
		if (index < 0 || index >= recentPics().size()) {
			return null;
		}
		int id = recentPics().get(index);
		if (style != null && style.length > 0) {
			style[0] = id;
		}
		VcDbSignImg img = signImgs().get(id);
		if (img == null) {
			return null;
		}
		return EngineStore.copyOf(img.baImgBigPng != null && img.baImgBigPng.length > 0 ? img.baImgBigPng : img.baImgLittlePng);
	}
}
