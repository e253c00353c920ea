package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapSrv. Bodies are given to the
 * calls whose results a screen shows or stores: the configuration store (DbSetCfg and DbGetCfg,
 * the inner and machine configuration and the Set/Get setting pairs), the data path and language
 * handed in at start-up, the map object store that the object screens add to, list, edit and
 * delete through, the map pixel conversions, a tap's hit test and the edit modes' temporary track
 * and shape (EngineEdit), and the datum parameter fits. The map view's drawing, 3D, network,
 * account and VIP calls keep Robolectric's default answers (0, false, null).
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

	/** Setting names (by their start) that hold no configuration: objects' own data, command buffers, the engine's stores. */
	private static final List<String> NOT_CONFIG = Arrays.asList("TrackShowAttr:", "TrackExtStr:", "DbSignImg", "Msc:", "MscCount", "Engine");

	/**
	 * Deletes the stored configuration, all but NOT_CONFIG, and brings the map settings back to a fresh engine's
	 * but for the tile records (and deletes the map objects when bIsTrack is set).
	 */
	@Implementation
	public static void DbDelAllConfig(boolean bIsTrack) {
		EngineStore.S().cfg.clear();
		EngineStore.S().innerCfg.clear();
		EngineStore.S().macCfg.clear();
		EngineStore.S().settings.keySet().removeIf(k -> NOT_CONFIG.stream().noneMatch(k::startsWith));
		EngineMaps.Maps maps = new EngineMaps.Maps();
		maps.tiles.putAll(EngineMaps.M().tiles);
		EngineStore.S().settings.put("EngineMaps", maps);
		if (bIsTrack) {
			DbCleanAllObj();
		}
	}

	// ---- start-up: data path and language ----

	/** The app's first folder, the data path until the engine's start (InitOmap) names its own. */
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

	/** Loads the language's file from the configuration path; with none readable no text is translated. */
	@Implementation
	public static void LoadExtLang(int language) {
		java.util.Map<String, String> texts = ShadowJNIOCommon.readLangFile(language);
		EngineStore.S().extLang.clear();
		if (texts != null) {
			EngineStore.S().extLang.putAll(texts);
		}
	}

	// ---- setting pairs: a value set is read back, a fresh default before that ----

	@Implementation public static void DbSetLast3DView(VcMapObj3DView v) { EngineStore.setSetting("Last3DView", v); }
	@Implementation public static VcMapObj3DView DbGetLast3DView() { return EngineStore.setting("Last3DView", VcMapObj3DView.class); }
	@Implementation public static void SetMercatorArgv(VcMercatorArgv v) { EngineStore.setSetting("MercatorArgv", v); }
	@Implementation
	public static VcMercatorArgv GetMercatorArgv() {
		boolean set = EngineStore.S().settings.containsKey("MercatorArgv");
		return set ? EngineStore.setting("MercatorArgv", VcMercatorArgv.class) : EngineCoord.newArgv();
	}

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

	/**
	 * A quick favourite's name by the name type set: none ("") for type 1; null for the time
	 * name the caller makes (type 0) and for the custom rule (type 2, VIP's), which is not served.
	 */
	@Implementation
	public static String GetQuickFavSignName() {
		return DbCfgGetQuickFavAttr(false).iEmptyName == 1 ? "" : null;
	}

	@Implementation public static void SetAldadorCoordCenter(VcOvCoordCenter v) { EngineStore.setSetting("CoordCenter", v); }
	@Implementation
	public static VcOvCoordCenter GetAldadorCoordCenter() {
		VcOvCoordCenter c = EngineStore.setting("CoordCenter", VcOvCoordCenter.class);
		if (!EngineStore.S().settings.containsKey("CoordCenter")) {
			c.fUnit = 1;
		}
		return c;
	}

	@Implementation public static void SetOvRelatePtListInfo(VcCadCoordAdj[] v) { EngineStore.setSetting("OvRelatePtList", v); }
	@Implementation public static VcCadCoordAdj[] GetOvRelatePtListInfo() { return array("OvRelatePtList", new VcCadCoordAdj[0]); }
	@Implementation public static void SetOvRelateProjListInfo(VcOvRelateProj[] v) { EngineStore.setSetting("OvRelateProjList", v); }
	@Implementation public static VcOvRelateProj[] GetOvRelateProjListInfo() { return array("OvRelateProjList", new VcOvRelateProj[0]); }
	@Implementation public static void SetOvRelateProjSysName(String v) { EngineStore.setSetting("OvRelateProjSysName", v); }
	@Implementation public static String GetOvRelateProjSysName() { return EngineStore.setting("OvRelateProjSysName", String.class); }
	@Implementation public static void DbCfgSetShapeShowProj(VcShapeShowProj[] v) { EngineStore.setSetting("ShapeShowProj", v); }
	@Implementation public static VcShapeShowProj[] DbCfgGetShapeShowProj() { return array("ShapeShowProj", new VcShapeShowProj[0]); }

	/**
	 * Called as (schemes, 0 to count or 1 to apply, count out): the shapes of the tree whose scheme
	 * is one of those given are counted, or take its line and fill (as the shape page applies one).
	 */
	@Implementation
	public static void ApplyShapeShowProjTree(VcShapeShowProj[] projs, int apply, int[] count) {
		int n = 0;
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			VcShapeShowProj p = o.type == EngineStore.TYPE_SHAPE && o.parent != 0 ? EngineTracks.findScheme(projs, ((VcMapShape) o.data).idShowScheme) : null;
			if (p == null) {
				continue;
			}
			n++;
			if (apply != 0) {
				p.strName = ((VcMapShape) o.data).strName;
				EngineStore.assign(p, o.data);
				o.tmModify = EngineStore.now();
			}
		}
		if (count != null) {
			count[0] = n;
		}
	}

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
	@Implementation public static boolean GetMarkElevSetConDraw() { return GetMarkElevSet().bConDraw != 0; }
	@Implementation public static void SetAltLineShowCfg(ALtLineShowFlag v) { EngineStore.setSetting("AltLineShowCfg", v); }
	@Implementation public static ALtLineShowFlag GetAltLineShowCfg() { return EngineStore.S().settings.containsKey("AltLineShowCfg") ? EngineStore.setting("AltLineShowCfg", ALtLineShowFlag.class) : GetAltLineShowCfgDefault(0); }

	/** The contours' plain default: the thresholds the settings page labels (10, 50 and 100 m), opaque. */
	@Implementation
	public static ALtLineShowFlag GetAltLineShowCfgDefault(int type) {
		ALtLineShowFlag v = new ALtLineShowFlag();
		v.iMeterSmall = 10;
		v.iMeterMedium = 50;
		v.iMeterLarge = 100;
		v.iAlphaAltSmall = v.iAlphaAltMedium = v.iAlphaAltLarge = 100;
		return v;
	}
	@Implementation public static void SetCameraSignAttr(VcCameraSignAttr v) { EngineStore.setSetting("CameraSignAttr", v); }
	@Implementation public static VcCameraSignAttr GetCameraSignAttr(boolean isDefault) { return isDefault ? EngineStore.fill(new VcCameraSignAttr()) : EngineStore.setting("CameraSignAttr", VcCameraSignAttr.class); }
	@Implementation public static void SetCustomGridSet(VcCustomGridSet v) { EngineStore.setSetting("CustomGridSet", v); }
	@Implementation public static VcCustomGridSet GetCustomGridSet() { return EngineStore.setting("CustomGridSet", VcCustomGridSet.class); }
	@Implementation public static void SetHidePluginCfg(VcHidePlugin v) { EngineStore.setSetting("HidePluginCfg", v); }
	@Implementation public static VcHidePlugin GetHidePluginCfg() { return EngineStore.setting("HidePluginCfg", VcHidePlugin.class); }
	@Implementation public static void SetOm3dSunShowSet(VcOm3dSunShowSet v) { EngineStore.setSetting("Om3dSunShowSet", v); }
	@Implementation public static VcOm3dSunShowSet GetOm3dSunShowSet(boolean isDefault) { return isDefault ? EngineStore.fill(new VcOm3dSunShowSet()) : EngineStore.setting("Om3dSunShowSet", VcOm3dSunShowSet.class); }
	/** The sun turned on: a sun show set with no span gets today's, the day's 00:00 to the next, and the sun the time of now. */
	@Implementation public static void InitOm3dSunShowSet() {
		VcOm3dSunShowSet v = GetOm3dSunShowSet(false);
		if (v.tmEnd <= v.tmStart) {
			v.tmStart = ShadowJNIOCommon.GetDayBeginTime(ShadowJNIOmClient.GetSrvTime());
			v.tmEnd = v.tmStart + 86400;
			SetOm3dSunShowSet(v);
			ShadowJNIOm3d.SetSunTime(ShadowJNIOmClient.GetSrvTime());
		}
	}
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
	@Implementation public static double GetAlt3dScale() { return EngineStore.doubleSetting("Alt3dScale", 1); }

	@Implementation public static void SetGpsArrowSize(int v, boolean save) { EngineStore.setSetting("GpsArrowSize", v); }
	@Implementation public static int GetGpsArrowSize() { return EngineStore.intSetting("GpsArrowSize", 0); }
	@Implementation public static void SetGpsArrowColor(int v, boolean save) { EngineStore.setSetting("GpsArrowColor", v); }
	@Implementation public static int GetGpsArrowColor() { return EngineStore.intSetting("GpsArrowColor", 0); }
	/** Called as (size in MB, no limit): with no limit 0 is stored, which reads back as "no limit". */
	@Implementation public static void SetMapMemCacheSize(int v, boolean unlimited) { EngineStore.setSetting("MapMemCacheSize", unlimited ? 0 : v); }
	@Implementation public static int GetMapMemCacheSize() { return EngineStore.intSetting("MapMemCacheSize", 0); }
	@Implementation public static void SetMinGpsStaMoveMilliMeter(int v, boolean save) { EngineStore.setSetting("MinGpsStaMove", v); }
	@Implementation public static int GetMinGpsStaMoveMilliMeter(boolean isDefault) { return isDefault ? 0 : EngineStore.intSetting("MinGpsStaMove", 0); }
	@Implementation public static void SetTiandituApiKeyType(int v, boolean async) { EngineStore.setSetting("TiandituApiKeyType", v); }
	@Implementation public static int GetTiandituApiKeyType() { return EngineStore.intSetting("TiandituApiKeyType", 0); }

	@Implementation
	public static int SetTiandituApiKeyTxt(byte[] key, boolean async) {
		// A map service key is 32 letters and digits (as the key screen tells the user); another text is refused.
		String k = EngineStore.text(key);
		if (k == null || !k.matches("[0-9A-Za-z]{32}")) {
			return -1;
		}
		EngineStore.setSetting("TiandituApiKeyTxt", k);
		return 0;
	}

	// The key texts read as empty until one is set.
	@Implementation public static String GetTiandituApiKeyTxt() { return key("TiandituApiKeyTxt"); }
	@Implementation public static void SetOpenCycleApiKey(byte[] key) { EngineStore.setSetting("OpenCycleApiKey", EngineStore.text(key)); }
	@Implementation public static String GetOpenCycleApiKey() { return key("OpenCycleApiKey"); }
	@Implementation public static void DbCfgSetGoogleApiKeyTxt(String v) { EngineStore.setSetting("GoogleApiKeyTxt", v); }
	@Implementation public static String DbCfgGetGoogleApiKeyTxt() { return key("GoogleApiKeyTxt"); }

	private static String key(String name) {
		String v = EngineStore.setting(name, String.class);
		return v == null ? "" : v;
	}
	@Implementation public static void DbCfgSetGoogleApiKeyType(int v) { EngineStore.setSetting("GoogleApiKeyType", v); }
	@Implementation public static int DbCfgGetGoogleApiKeyType() { return EngineStore.intSetting("GoogleApiKeyType", 0); }
	@Implementation public static void DbCfgSetAttaImgPixel(int v) { EngineStore.setSetting("AttaImgPixel", v); }
	@Implementation public static int DbCfgGetAttaImgPixel() { return EngineStore.intSetting("AttaImgPixel", 0); }
	@Implementation public static void SetVoice(String v) { EngineStore.setSetting("Voice", v); }
	@Implementation public static String GetVoice() { return EngineStore.setting("Voice", String.class); }
	@Implementation public static void SetEmo(String v) { EngineStore.setSetting("Emo", v); }
	@Implementation public static String GetEmo() { return EngineStore.setting("Emo", String.class); }
	@Implementation public static void SetVolume(int v) { EngineStore.setSetting("Volume", v); }
	@Implementation public static int GetVolume() { return EngineSsml.param("Volume"); }
	@Implementation public static void SetRate(int v) { EngineStore.setSetting("Rate", v); }
	@Implementation public static int GetRate() { return EngineSsml.param("Rate"); }
	@Implementation public static void SetPitch(int v) { EngineStore.setSetting("Pitch", v); }
	@Implementation public static int GetPitch() { return EngineSsml.param("Pitch"); }
	@Implementation public static void SetOmSrvPort(int v) { EngineStore.setSetting("OmSrvPort", v); }
	@Implementation public static int GetOmSrvPort() { return EngineStore.intSetting("OmSrvPort", 0); }

	/** The plain speech text of the setup screen's copy (true) or the script command's (false) (EngineSsml). */
	@Implementation
	public static void SetHumanReadableText(boolean isSet, String txt) {
		EngineSsml.setText(isSet, txt);
	}

	@Implementation public static String GetHumanReadableText(boolean lock) { return EngineSsml.text(lock); }

	@Implementation
	public static void SetAutoDetectText(boolean isMp, String txt) {
		EngineSsml.parse(isMp, txt);
	}

	@Implementation public static String GetSSMLString(boolean isLock) { return EngineSsml.ssml(isLock); }

	@Implementation
	public static boolean ParseSSMLString(boolean isSet, String ssml, boolean isCheck) {
		return EngineSsml.parse(isSet, ssml);
	}

	@Implementation
	public static void ResetDefaultParams(boolean isAll) {
		EngineSsml.resetParams();
	}

	/** Whether a text is sound: the SSML that GetSSMLString writes, or plain text with no tags. */
	@Implementation
	public static boolean VerifySSMLString(String ssml) {
		return EngineSsml.valid(ssml);
	}

	/** Whether the copy's text fits; called as (copy, the limit out, the text's length out). */
	@Implementation
	public static boolean VerifySSMLStringLen(boolean isSet, int[] limit, int[] len) {
		limit[0] = EngineSsml.MAX_LEN;
		len[0] = EngineSsml.text(isSet).length();
		return len[0] <= limit[0];
	}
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
	@Implementation public static int GetLatlangAccu() { return EngineStore.intSetting("LatlangAccu", 8); }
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

	/**
	 * Starts (1), pauses (2) or stops (3) track recording; returns the flag it had before. A stop
	 * leaves the flag at 0 (stopped). A start after a stop begins a new recording track
	 * (REC_TRACK_ID), which my positions then extend.
	 */
	@Implementation
	public static int SetRecordTrackFlag(int v) {
		int old = GetRecordTrackFlag();
		if (v == 1 && old != 1 && old != 2) {
			EngineStore.delete(REC_TRACK_ID);
		}
		EngineStore.setSetting("RecordTrackFlag", v == 3 ? 0 : v);
		return old;
	}

	/** The track being recorded, a temporary object. */
	static final int REC_TRACK_ID = 212;

	/**
	 * While recording, my position as the map screen places it extends the recording track, unless
	 * it has not moved beyond the movement filter (GetMinGpsStaMoveMilliMeter) from the last point.
	 * The track's start time (iTime0) is its first point's time.
	 */
	static void recordPosition(double lng, double lat, int time, double alt) {
		if (GetRecordTrackFlag() != 1) {
			return;
		}
		EngineStore.Obj o = EngineStore.get(REC_TRACK_ID);
		if (o == null) {
			o = EngineStore.put(REC_TRACK_ID, EngineStore.TYPE_TRACK, 0, newRecTrack());
		}
		if (!o.points.isEmpty()) {
			VcMapPoint last = o.points.get(o.points.size() - 1).mp;
			if (EngineGeo.distance(last.lng, last.lat, lng, lat) * 1000 <= GetMinGpsStaMoveMilliMeter(false)) {
				return;
			}
		}
		VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
		p.mp.lat = lat;
		p.mp.lng = lng;
		p.time = time;
		p.iAltitude = (int) Math.round(alt);
		if (o.points.isEmpty()) {
			((VcMapTrack) o.data).iTime0 = time;
		}
		o.points.add(p);
	}

	/** The recording track's name from its start time: "yyyy-mm-dd hh:mi:ss" in local time. */
	@Implementation
	public static String GetMacTmName(int time) {
		return EngineStore.text(ShadowJNIOCommon.hfmtdatetime(time, EngineStore.utf8("yyyy-mm-dd hh:mi:ss")));
	}

	/**
	 * A new recording track, drawn with the look kept for it (DbCfgCkSetTmpTrackAttr), if any; before a
	 * recording makes track 212, GetObjMapTrack answers this.
	 */
	static VcMapTrack newRecTrack() {
		VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
		if (EngineStore.S().settings.containsKey("TmpTrackAttr")) {
			t.mtd = EngineStore.setting("TmpTrackAttr", VcMapTrackDraw.class);
		}
		return t;
	}

	/**
	 * Sets the recording track's look (show type, width, opacity, colour, line type) on the track
	 * being recorded and, with save, keeps it for the next recording's track.
	 */
	@Implementation
	public static boolean DbCfgCkSetTmpTrackAttr(int showType, int width, int alpha, int color, int lineType, boolean isSave) {
		VcMapTrackDraw look = EngineStore.setting("TmpTrackAttr", VcMapTrackDraw.class);
		look.iShowType = showType;
		look.iLineWidth = width;
		look.iLineAlpha = alpha;
		look.dwLineClr = color;
		look.iLineType = lineType;
		EngineStore.Obj o = EngineStore.get(REC_TRACK_ID);
		if (o != null) {
			((VcMapTrack) o.data).mtd = look;
		}
		if (isSave) {
			EngineStore.setSetting("TmpTrackAttr", look);
		}
		return true;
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
	/** My speed, km/h, as the receiver standing in for the system GPS last gave it (EngineExtDev); 0 without one. */
	@Implementation public static double GetStaSpeedKh() { return EngineExtDev.sysGpsSpeedKh(); }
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

	/** When a recording track is saved and a new one begun: after day days or a gap of dist km; -1 keeps a value. */
	@Implementation
	public static void SetTrackInterruptArgv(int day, int dist) {
		if (day != -1) EngineStore.setSetting("TrackInterruptDay", day);
		if (dist != -1) EngineStore.setSetting("TrackInterruptDist", dist);
	}

	@Implementation public static int GetTrackInterruptDay() { return EngineStore.intSetting("TrackInterruptDay", 0); }
	@Implementation public static int GetTrackInterruptDist() { return EngineStore.intSetting("TrackInterruptDist", 1); }

	/** The speed extension line: length in minutes, width, custom-colour flag and colour. */
	@Implementation
	public static void SetSpeedExtLineInfo(int minutes, int width, boolean customColor, int color) {
		EngineStore.setSetting("SpeedExtLine", new int[] { minutes, width, customColor ? 1 : 0, color });
	}

	@Implementation
	public static void GetSpeedExtLineInfo(int[] minutes, int[] width, int[] customColor, int[] color) {
		int[] v = EngineStore.setting("SpeedExtLine", int[].class);
		if (v == null) return;
		minutes[0] = v[0];
		width[0] = v[1];
		customColor[0] = v[2];
		color[0] = v[3];
	}

	/** A null path goes back to the default font; a custom font file must exist to load. */
	@Implementation
	public static boolean SetOfontPath(String path) {
		if (path != null && !new java.io.File(path).isFile()) {
			return false;
		}
		EngineStore.setSetting("OfontPath", path);
		return true;
	}

	/** The custom font file in use, or empty with the default font (its one caller passes true). */
	@Implementation public static String GetOfontPath(boolean flag) { return key("OfontPath"); }

	@Implementation
	public static boolean IsCustomOfont() {
		String path = EngineStore.setting("OfontPath", String.class);
		return path != null && !path.isEmpty();
	}

	// ---- settings screens: cache sizes, HTTP proxy, track arrow and CAD width, database engine ----

	@Implementation public static int GetMapCacheSize() { return EngineStore.intSetting("MapCacheSize", ShadowJNIODef.MAX_SDB_CACHE_SIZE_MB()); }
	@Implementation public static boolean ChangeMapCacheSize(int mb) { EngineStore.setSetting("MapCacheSize", mb); return true; }
	@Implementation public static int GetModCacheSize() { return EngineStore.intSetting("ModCacheSize", ShadowJNIODef.MAX_SDB_CACHE_SIZE_MB()); }
	@Implementation public static boolean ChangeModCacheSize(int mb) { EngineStore.setSetting("ModCacheSize", mb); return true; }
	@Implementation public static int GetMapDbEngineCfgType() { return GetMapDbEngineType(); }
	@Implementation public static void DbCfgSetTrackCadMinWidth(int v) { EngineStore.setSetting("TrackCadMinWidth", v); }
	@Implementation public static int GetTrackCadMinWidth() { return EngineStore.intSetting("TrackCadMinWidth", 0); }

	/** The arrow colour type (0 default, 1 as the track, 2 custom) and the custom colour. */
	@Implementation
	public static void DbCfgSetTrackArrowClr(int type, int color) {
		EngineStore.setSetting("TrackArrowClrType", type);
		EngineStore.setSetting("TrackArrowClrVal", color);
	}

	@Implementation public static int GetTrackArrowClrType() { return EngineStore.intSetting("TrackArrowClrType", 0); }
	@Implementation public static int GetdwTrackArrowClrVal() { return EngineStore.intSetting("TrackArrowClrVal", 0); }

	/** Stores the proxy; flag 0 turns it off and keeps the other details. */
	@Implementation
	public static void SetHttpAgent(int flag, byte[] ip, short port, int auth, byte[] user, byte[] pwd, int[] maps, int mapCount) {
		VcHttpAgent a = new VcHttpAgent();
		a.iAgentFlag = flag;
		a.strIP = ip;
		a.wPort = port;
		a.iProxyAuthType = auth;
		a.strPorxyUser = user;
		a.strPorxyPwd = pwd;
		a.iHttpMap = maps;
		a.nHttpMap = mapCount;
		EngineStore.setSetting("HttpAgent", a);
	}

	/** Copies the stored proxy into agent (when given); true while the proxy is on. */
	@Implementation
	public static boolean GetHttpAgent(VcHttpAgent agent) {
		VcHttpAgent a = (VcHttpAgent) EngineStore.S().settings.get("HttpAgent");
		if (a == null) {
			return false;
		}
		EngineStore.assign(a, agent);
		return a.iAgentFlag != 0;
	}

	// ---- design toolbar: its buttons are a group outside the tree, saved apart from it ----

	static final int DESIGN_ID = 199;

	/** The design group being edited; the saved buttons are loaded on first use. */
	static EngineStore.Obj designGroup() {
		EngineStore.Obj g = EngineStore.group(DESIGN_ID);
		return g != null ? g : loadDesign();
	}

	@SuppressWarnings("unchecked")
	private static EngineStore.Obj loadDesign() {
		EngineStore.delete(DESIGN_ID);
		EngineStore.Obj g = EngineStore.put(DESIGN_ID, EngineStore.TYPE_GROUP, 0, EngineStore.fill(new VcObjGroup()));
		List<Object[]> saved = (List<Object[]>) EngineStore.S().settings.get("DesignSaved");
		if (saved != null) {
			for (Object[] b : saved) {
				EngineStore.add((Integer) b[0], DESIGN_ID, EngineStore.copyOf(b[1])).idSrv = (Long) b[2];
			}
		}
		return g;
	}

	/** Loads the saved buttons into the group being edited and returns its item. */
	@Implementation
	public static VcObjItem GetDesignData(int type) {
		return EngineStore.item(loadDesign());
	}

	@Implementation
	public static VcObjGroup GetObjGroupByMac() {
		return (VcObjGroup) EngineStore.data(designGroup());
	}

	/** Saves the buttons of the group being edited, in their order. */
	@Implementation
	public static void SaveDesignData(int type) {
		List<Object[]> saved = new ArrayList<>();
		for (Integer c : designGroup().children) {
			EngineStore.Obj o = EngineStore.get(c);
			saved.add(new Object[] {o.type, EngineStore.copyOf(o.data), o.idSrv});
		}
		EngineStore.S().settings.put("DesignSaved", saved);
	}

	/** The default toolbar of the stand-in has no buttons. */
	@Implementation
	public static void GetDefaultDesignData() {
		for (Integer c : new ArrayList<>(designGroup().children)) {
			EngineStore.delete(c);
		}
	}

	/** Replaces the object of a design button (its item handle) with buf. */
	@Implementation
	public static void SetDesignItemBuf(long item, Object buf, int type, int groupId) {
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		if (o != null && buf != null) {
			o.data = EngineStore.copyOf(buf);
			o.tmModify = EngineStore.now();
			EngineStore.setId(o);
		}
	}

	/**
	 * A design button's picture, called as (item handle, size, frame colour): the engine's design
	 * art is not rebuilt, so it is a plain square of that size in the design's colour (a mark's
	 * set by its mark's icon; with none set, one for its kind), framed in the colour given (0: none).
	 */
	@Implementation
	public static byte[] GetDesignIcon(long item, int size, int frame) {
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		if (o == null || size <= 0) {
			return null;
		}
		int clr = o.data instanceof VcMapTrack && ((VcMapTrack) o.data).mtd != null ? ((VcMapTrack) o.data).mtd.dwLineClr
				: o.data instanceof VcMapShape ? ((VcMapShape) o.data).dwLineClr
				: o.data instanceof VcMapSign ? android.graphics.Color.HSVToColor(
						new float[] {(((VcMapSign) o.data).pic.iSignPic * 47) % 360, 0.9f, 0.9f}) : 0;
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(clr != 0 ? 0xff000000 | clr : android.graphics.Color.HSVToColor(new float[] {(o.type * 47) % 360, 0.6f, 0.8f}));
		if (frame != 0) {
			android.graphics.Paint p = new android.graphics.Paint();
			p.setStyle(android.graphics.Paint.Style.STROKE);
			p.setStrokeWidth(Math.max(2, size / 8));
			p.setColor(0xff000000 | frame);
			new android.graphics.Canvas(b).drawRect(0, 0, size, size, p);
		}
		return ShadowJNIOCommon.png(b);
	}

	/** The index-th design button becomes the temporary design that drawing uses; its item, null for none. */
	@Implementation
	public static VcObjItem InitTmpDesignByIndex(int index, boolean isShape) {
		List<Integer> buttons = designGroup().children;
		if (index < 0 || index >= buttons.size()) {
			return null;
		}
		EngineStore.setSetting("TmpDesign", buttons.get(index));
		return EngineStore.item(EngineStore.get(buttons.get(index)));
	}

	/**
	 * Drawing with the temporary design: the mark the tool placed (the temporary mark) is saved
	 * into the favourites as the design's mark at that place. Tracks and shapes are not served.
	 */
	@Implementation
	public static void SaveTmpDesignObject(boolean isShape) {
		EngineStore.Obj design = EngineStore.get(EngineStore.intSetting("TmpDesign", 0));
		EngineStore.Obj placed = EngineStore.get(EngineStore.TMP_SIGN_ID);
		if (design == null || placed == null || !(design.data instanceof VcMapSign)) {
			return;
		}
		VcMapSign s = (VcMapSign) EngineStore.copyOf(design.data);
		s.mp = ((VcMapSign) placed.data).mp;
		EngineStore.add(EngineStore.TYPE_SIGN, EngineStore.ROOT_ID, s);
		EngineStore.delete(placed.id);
	}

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

	/** The type and level of the map as shown, as the map view reports them. */
	@Implementation
	public static void SetMapTypeAndLevel(int mapType, int level) {
		EngineStore.setSetting("MapTypeAndLevel", new int[] {mapType, level});
	}

	/** The centre of the map as shown, in its pixels, as the map view reports it. */
	@Implementation
	public static void SetScreenCenter(long x, long y) {
		EngineStore.setSetting("ScreenCenter", new long[] {x, y});
	}

	/** The map as last shown (the centre, type and level reported above); null before any was. */
	@Implementation
	public static VcMapPoint DbGetLastMapSta() {
		int[] shown = EngineStore.setting("MapTypeAndLevel", int[].class);
		long[] center = EngineStore.setting("ScreenCenter", long[].class);
		if (shown == null || center == null) {
			return null;
		}
		VcMapPoint p = new VcMapPoint();
		p.iMapType = shown[0];
		p.iLevel = shown[1];
		p.mapx = center[0];
		p.mapy = center[1];
		double[] ll = EngineGeo.fromPixel(center[0], center[1], shown[1]);
		p.lng = ll[0];
		p.lat = ll[1];
		return p;
	}

	/**
	 * Called as (point, isReal, level, map type): the point in the pixels of that level and type,
	 * or with -1 of the map as shown (the type and level last reported, else the point's own);
	 * real coordinates are put in the map's datum first.
	 */
	@Implementation
	public static VcMapPoint ChangeMapPointDataOne(VcMapPoint p, boolean isReal, int level, int mapType) {
		if (p == null) {
			return null;
		}
		int[] shown = EngineStore.setting("MapTypeAndLevel", int[].class);
		VcMapPoint out = EngineStore.copyOf(p);
		if (level >= 0) {
			out.iMapType = mapType;
			out.iLevel = level;
		} else if (shown != null) {
			out.iMapType = shown[0];
			out.iLevel = shown[1];
		}
		VcPoint64 px = LngLatToMapPixel(p.lng, p.lat, out.iLevel, out.iMapType, isReal);
		out.mapx = px.x;
		out.mapy = px.y;
		return out;
	}

	@Implementation
	public static VcLatLng MapPixelToLngLat(long x, long y, int level, int mapType) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		return new VcLatLng(ll[1], ll[0]);
	}

	/**
	 * A user's last position, called as (user, device): mine (user 0) is where the map screen last
	 * placed me (SetMeSta), in the map's datum (a real fix is put in it); null before any fix.
	 * Another user's or a device's comes from the account server, which is not reached here, so
	 * it is null.
	 */
	@Implementation
	public static VcLatLng GetLastStaL(long user, long device) {
		double[] me = user == 0 ? EngineStore.setting("MeSta", double[].class) : null;
		double[] ll = me == null ? null : me[3] != 0 ? me : EngineGeo.toGcj(me[0], me[1]);
		return ll == null ? null : new VcLatLng(ll[1], ll[0]);
	}

	/**
	 * A folder's picture for a list row, called as (picture index, size in pixels): the engine's
	 * folder art is not rebuilt, so it is a plain square of that size, its colour set by the index
	 * (GetFloderImgIdx's states); null for no size.
	 */
	@Implementation
	public static byte[] GetFloderImg(int idx, int size) {
		return size <= 0 ? null : ShadowJNIOMapSrvFunc.square(size, Math.floorMod(40 + idx * 47, 360));
	}

	/** The icon (picture id) of the mark an object buffer holds; 0 for a buffer of no mark. */
	@Implementation
	public static int GetObjMapBufMarkIcon(long buf) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null || o.type != EngineStore.TYPE_SIGN ? 0 : ((VcMapSign) o.data).pic.iSignPic;
	}

	/**
	 * The scale bar at a map pixel of a level: the longest round length (1, 2 or 5 times a power
	 * of ten metres) that 100 map pixels span there, as text; distM[0] takes its map pixels.
	 */
	@Implementation
	public static String GetPixGridMeterTxt(long x, long y, int level, int mapType, int[] distM) {
		double lat = EngineGeo.fromPixel(x, y, level)[1];
		double perPixel = 2 * Math.PI * EngineGeo.WGS84_A * Math.cos(Math.toRadians(lat)) / EngineGeo.worldSize(level);
		double len = Math.pow(10, Math.floor(Math.log10(100 * perPixel)));
		len *= 5 * len <= 100 * perPixel ? 5 : 2 * len <= 100 * perPixel ? 2 : 1;
		distM[0] = (int) Math.round(len / perPixel);
		return ShadowJNIOCommon.MyFmtLengthTxt(len, -1);
	}

	@Implementation
	public static VcLatLngExt MapPixelToCoordTypeLngLat(long x, long y, int level, int mapType) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		return new VcLatLngExt(ll[1], ll[0], (byte) 0);
	}

	// ---- UTM and datum parameters ----

	/**
	 * Easting in x_lng and northing in y_lat; zone 0 takes the point's own zone. useOrg says the
	 * position is real (WGS84); else it is in the map's GCJ-02 form and is taken back to real first.
	 */
	@Implementation
	public static VcCoordTrans LatLng2Utm(double lat, double lng, boolean useOrg, int zone) {
		double[] real = useOrg ? new double[] {lng, lat} : EngineGeo.fromGcj(lng, lat);
		lng = real[0];
		lat = real[1];
		int z = zone >= 1 && zone <= 60 ? zone : EngineGeo.utmZone(lng);
		double[] ne = EngineGeo.tmForward(EngineGeo.WGS84, lat, lng, EngineGeo.utmMeridian(z), 0.9996, 500000,
				lat < 0 ? 10000000 : 0);
		VcCoordTrans t = new VcCoordTrans();
		t.x_lng = ne[1];
		t.y_lat = ne[0];
		return t;
	}

	/** x is the northing and y the easting, as the UTM screen passes them; zone 0 takes the zone of the map's centre as last shown. */
	@Implementation
	public static VcLatLng Utm2LatLng(double x, double y, int zone, boolean isNorth) {
		VcMapPoint centre = DbGetLastMapSta();
		if (zone == 0 && centre != null) {
			zone = EngineGeo.utmZone(centre.lng);
		}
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

	/** Whether the folder an object lies in has 对象关联 set. */
	@Implementation
	public static boolean IsObjItemParentGroupRelate(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		EngineStore.Obj g = o == null ? null : EngineStore.group(o.parent);
		return g != null && ((VcObjGroup) g.data).bRelate != 0;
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
		if (id == REC_TRACK_ID && EngineStore.get(id) == null) {
			return newRecTrack();
		}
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

	// ---- attachments: the store (EngineAtta) and the marks' attachment slots ----

	@Implementation
	public static VcMapSignAttachment DbGetMapSaInfo(long attaId, boolean isLoadData) {
		return EngineAtta.info(EngineAtta.get(attaId));
	}

	@Implementation
	public static VcMapSignAttachment GetMapSaData(long attaId, boolean isLoadData, boolean isLoadFile) {
		return EngineAtta.info(EngineAtta.get(attaId));
	}

	@Implementation
	public static byte[] GetMapSaDataBuf(long attaId) {
		EngineAtta.Atta a = EngineAtta.get(attaId);
		return a == null ? null : a.data.clone();
	}

	/**
	 * An attachment's picture as a mark's icon: a PNG 32 pixels on its longer side, 48 with the big
	 * font (the database icons' little and big sizes); null when the attachment is no picture.
	 */
	@Implementation
	public static byte[] GetMapSignAttaImgPic(long attaId, boolean bigFont) {
		return EngineAtta.icon(EngineAtta.get(attaId), bigFont ? 48 : 32);
	}

	/** The number of saved marks that refer to the attachment. */
	@Implementation
	public static int GetMapSaRef(long attaId) {
		return EngineAtta.marks(attaId, true).size();
	}

	/**
	 * The attachment list, called as (offset, count (0: all), with references, sort type (-1: as
	 * stored), descending, search condition, its mark list, name keyword).
	 */
	@Implementation
	public static VcMapSignAttachment[] DbGetMapSaList(int offset, int count, boolean withRef, int sortType, boolean descending,
			VcSignAttaSrhCond cond, int[] marks, byte[] keyword) {
		VcMapSignAttachment[] all = EngineAtta.list(sortType, descending, cond, EngineStore.text(keyword));
		int from = Math.min(Math.max(offset, 0), all.length);
		return Arrays.copyOfRange(all, from, count > 0 ? Math.min(all.length, from + count) : all.length);
	}

	@Implementation
	public static int DbGetMapSaList0() {
		return EngineAtta.count();
	}

	@Implementation
	public static void DelMapSa(long attaId, boolean isDelFile, boolean isRefresh) {
		EngineAtta.delete(attaId);
	}

	@Implementation
	public static void DelMapSaList(long[] attaIds) {
		for (long id : attaIds) {
			EngineAtta.delete(id);
		}
	}

	@Implementation
	public static boolean SaveMapSaDataToFile(long attaId, byte[] path) {
		EngineAtta.Atta a = EngineAtta.get(attaId);
		return a != null && ShadowJNIOCommon.hwritefile2(EngineStore.text(path), a.data);
	}

	@Implementation
	public static void SetMapSaNameAndExtSave(long attaId, String name, String ext, int time, int flag) {
		EngineAtta.rename(attaId, name, ext, time);
	}

	/** The attachments no mark refers to; with scanUnloaded the marks in unloaded folders are looked at too. */
	@Implementation
	public static VcMapSignAttachment[] FilterSaNotInSet(boolean scanUnloaded) {
		return EngineAtta.unlinked(scanUnloaded);
	}

	@Implementation
	public static void SelSignAttaItemByCond(VcSignAttaSrhCond cond) {
		EngineAtta.pick(cond);
	}

	@Implementation
	public static VcObjItem GetObjItemObjItemByAttachTree() {
		return EngineStore.item(EngineAtta.root());
	}

	@Implementation
	public static int CreateNewTreeGroup(long parentId, byte[] name) {
		return EngineAtta.newGroup((int) parentId, EngineStore.text(name));
	}

	/** Sets a mark's main attachment and how it shows on the map; its other attachments stay. */
	@Implementation
	public static boolean SetObjMapSaInfo(int id, long attaId, VcMapSignExtInfo info) {
		VcMapSignExtInfo e = signExt(id);
		if (e == null) {
			return false;
		}
		long[] bak = e.pidExtBak;
		int n = e.nIdExtBak;
		EngineStore.assign(info, e);
		e.idExt = attaId;
		e.pidExtBak = bak;
		e.nIdExtBak = n;
		EngineAtta.Atta a = EngineAtta.get(attaId);
		e.strExtTypeName = a == null ? null : EngineStore.utf8(a.ext);
		e.nExtDataLen = a == null ? 0 : a.data.length;
		return true;
	}

	/** Sets a mark's other attachments (MAX_SIGN_ATTAID_BAK_CNT ids, 0 for an empty slot). */
	@Implementation
	public static void SetObjMapSaBakAttaId(int id, long[] ids) {
		VcMapSignExtInfo e = signExt(id);
		if (e != null) {
			e.pidExtBak = ids == null ? null : ids.clone();
			e.nIdExtBak = ids == null ? 0 : ids.length;
		}
	}

	/**
	 * Puts an attachment into a mark's first free slot: returns how many attachments the mark then
	 * has, 0 when every slot is taken, -1 when there is no such mark.
	 */
	@Implementation
	public static int AppendObjMapSignSa(int id, long attaId) {
		VcMapSignExtInfo e = signExt(id);
		if (e == null) {
			return -1;
		}
		if (e.idExt == 0) {
			e.idExt = attaId;
			return 1;
		}
		long[] bak = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT];
		int n = 0;
		for (int i = 0; e.pidExtBak != null && i < Math.min(e.nIdExtBak, e.pidExtBak.length); i++) {
			if (e.pidExtBak[i] != 0 && n < bak.length) {
				bak[n++] = e.pidExtBak[i];
			}
		}
		if (n >= bak.length) {
			return 0;
		}
		bak[n++] = attaId;
		e.pidExtBak = bak;
		e.nIdExtBak = bak.length;
		return n + 1;
	}

	/**
	 * Moves the attachments of the marks ids to the master mark's free slots, called as (detail,
	 * master, marks, flags, -) as the merge screen passes them: SA_MERGE_FLAG_TEST only counts,
	 * SA_MERGE_FLAG_DEL_SIGN deletes each mark whose attachments all moved. The counts go to detail
	 * (iRet the attachments moved, -1 without a master mark); the text tells them.
	 */
	@Implementation
	public static byte[] MergeObjMapSignAtta(VcSignAttaMergeDetail d, int masterId, int[] ids, int flags, boolean isDel) {
		EngineStore.Obj master = EngineStore.get(masterId);
		if (master == null || master.type != EngineStore.TYPE_SIGN || ids == null) {
			d.iRet = -1;
			return EngineStore.utf8("请设置主标签");
		}
		List<Long> have = EngineFolders.attachments(master);
		d.iMain = have.size();
		int free = 1 + JNIODef.MAX_SIGN_ATTAID_BAK_CNT - have.size();
		for (int id : ids) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o == null || o.type != EngineStore.TYPE_SIGN || id == masterId) {
				continue;
			}
			d.iSubTotal++;
			List<Long> sub = EngineFolders.attachments(o);
			List<Long> moved = new ArrayList<>();
			for (Long a : sub) {
				if (have.contains(a) || free > 0) {
					moved.add(a);
					free -= have.contains(a) ? 0 : 1;
					if (!have.contains(a)) {
						have.add(a);
						if ((flags & JNIODef.SA_MERGE_FLAG_TEST) == 0) {
							AppendObjMapSignSa(masterId, a);
						}
					}
				}
			}
			d.iSubEmpty += sub.isEmpty() ? 1 : 0;
			d.iSubMerge += moved.size();
			d.iSubExceed += sub.size() - moved.size();
			if ((flags & JNIODef.SA_MERGE_FLAG_TEST) == 0 && !moved.isEmpty()) {
				List<Long> left = new ArrayList<>(sub);
				left.removeAll(moved);
				VcMapSignExtInfo e = signExt(id);
				e.idExt = left.isEmpty() ? 0 : left.remove(0);
				e.pidExtBak = left.stream().mapToLong(Long::longValue).toArray();
				e.nIdExtBak = left.size();
				if ((flags & JNIODef.SA_MERGE_FLAG_DEL_SIGN) != 0 && e.idExt == 0) {
					EngineStore.delete(id);
				}
			}
		}
		d.iRet = d.iSubMerge;
		return EngineStore.utf8(String.format(java.util.Locale.US, "主标签附件: %d\n被合并标签: %d (无附件: %d)\n合并附件: %d, 超出: %d",
				d.iMain, d.iSubTotal, d.iSubEmpty, d.iSubMerge, d.iSubExceed));
	}

	/**
	 * A new mark at a photo's place (called as lat, lng, real coordinates, attachment, shown, time)
	 * in the camera marks' folder, named after its attachment, made at the time given (0: now);
	 * returns its id.
	 */
	@Implementation
	public static int NewPhotoSaSign(double lat, double lng, boolean isReal, long attaId, boolean isShow, int time) {
		VcCameraSignAttr attr = GetCameraSignAttr(false);
		VcMapSign s = newSign(lat, lng, isReal, 0);
		s.tmCreate = time != 0 ? time : EngineStore.now();
		EngineAtta.Atta a = EngineAtta.get(attaId);
		s.strName = a == null ? null : EngineStore.utf8(a.name);
		EngineStore.Obj o = EngineStore.add(EngineStore.TYPE_SIGN, CheckGetRealSaveGroup(attr.idGroup, 0, false), s);
		signExtOf(o).idExt = attaId;
		return o.id;
	}

	/** Deletes a mark and the attachments it refers to. */
	@Implementation
	public static void DelObjMapSignAndSa(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o != null && o.type == EngineStore.TYPE_SIGN) {
			for (long atta : EngineFolders.attachments(o)) {
				EngineAtta.delete(atta);
			}
			EngineStore.delete(id);
		}
	}

	/** 清除异常: the selected marks lose the attachments the attachment store lacks; the others keep their order. */
	@Implementation
	public static void ClearSelectedObjItemAttaErrInTree(boolean isSign, boolean isTrack, boolean isShape, boolean isSub) {
		for (Integer id : EngineStore.S().selected) {
			List<Long> left = EngineFolders.attachments(EngineStore.get(id));
			if (left.removeIf(a -> EngineAtta.get(a) == null)) {
				VcMapSignExtInfo e = signExt(id);
				e.idExt = left.isEmpty() ? 0 : left.remove(0);
				e.pidExtBak = left.stream().mapToLong(Long::longValue).toArray();
				e.nIdExtBak = left.size();
			}
		}
	}

	// ---- the media player: a device, kept as a position on the run's clock (EngineAtta) ----

	@Implementation
	public static boolean LoadMedia(long mediaId) {
		return EngineAtta.load(mediaId);
	}

	@Implementation
	public static boolean GetMediaInfoByMpc(VcOMapMediaInfo info) {
		return EngineAtta.mediaInfo(info);
	}

	@Implementation
	public static void PlayMpcByTm(long timeMs) {
		EngineAtta.play(timeMs);
	}

	@Implementation
	public static void SetMpcPause(boolean isPause) {
		EngineAtta.pause(isPause);
	}

	@Implementation
	public static void StopMpcSound() {
		EngineAtta.stop();
	}

	@Implementation
	public static long GetCurrentPosMs() {
		return EngineAtta.position();
	}

	@Implementation
	public static boolean MpcPlayEnd() {
		return EngineAtta.ended();
	}

	@Implementation
	public static int GetObjMapShapePointCnt(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null ? 0 : o.points.size();
	}

	@Implementation
	public static int GetObjMapTrackPointCnt(int id) {
		return GetObjMapShapePointCnt(id);
	}

	/** A track's show type, its style as the track style page keeps it; 0 (a line) for no track. */
	@Implementation
	public static int GetObjMapTrackShowType(int id, boolean isDefault) {
		VcMapTrack t = GetObjMapTrack(id, false);
		return t == null || t.mtd == null ? 0 : t.mtd.iShowType;
	}

	/** Called as (track, point index, check time): a track splits only at a point with points on both sides. */
	@Implementation
	public static boolean IsObjMapTrackCanSplit(int id, int index, boolean isCheckTime) {
		return GetObjMapTrack(id, false) != null && index > 0 && index < GetObjMapTrackPointCnt(id) - 1;
	}

	/**
	 * Called as (track, point index, keep the source): the track split at the point into two that
	 * share it, in its folder; the track keeps the first part, or with keepSrc stays whole beside
	 * both. Returns how many tracks were made, 0 when it cannot split there.
	 */
	@Implementation
	public static int SplitObjMapTrackPoint(int id, int index, boolean keepSrc) {
		if (!IsObjMapTrackCanSplit(id, index, false)) {
			return 0;
		}
		EngineStore.Obj o = EngineStore.get(id);
		EngineStore.Obj first = keepSrc ? EngineStore.copy(o, o.parent) : o;
		EngineStore.copy(o, o.parent).points.subList(0, index).clear();
		first.points.subList(index + 1, first.points.size()).clear();
		first.tmModify = EngineStore.now();
		return keepSrc ? 2 : 1;
	}

	/** A track's first or last point may be merged onto another track's end. */
	@Implementation
	public static boolean IsObjMapTrackPointCanMerge(int id, int index) {
		return GetObjMapTrack(id, false) != null && (index == 0 || index == GetObjMapTrackPointCnt(id) - 1);
	}

	/**
	 * Called as (track, its end's index, map pixel x, y, level, map type, out index): another shown
	 * track whose end lies where the end was dropped; its id, and that end's index in out, 0 for none.
	 */
	@Implementation
	public static int GetObjMapTrackMergePoint(int id, int index, long x, long y, int level, int mapType, int[] retIdx) {
		return IsObjMapTrackPointCanMerge(id, index) ? EngineTracks.mergeTarget(id, x, y, level, mapType, retIdx) : 0;
	}

	/**
	 * Called as (track, its end, other track, the other's end): -1 when the two cannot merge there,
	 * 1 when only one of them has times (the merge drops them), else 0.
	 */
	@Implementation
	public static int IsObjMapTrackMergeDelTm(int id, int index, int otherId, int otherIndex) {
		if (id == otherId || !IsObjMapTrackPointCanMerge(id, index) || !IsObjMapTrackPointCanMerge(otherId, otherIndex)) {
			return -1;
		}
		return EngineTracks.hasTime(id) != EngineTracks.hasTime(otherId) ? 1 : 0;
	}

	/** The track joined at its end with the track whose end lies where it was dropped, which goes; 0 when there is none. */
	@Implementation
	public static int MergeObjMapTrackInfo(int id, int index, long x, long y, int level, int mapType) {
		int[] at = {0};
		int other = GetObjMapTrackMergePoint(id, index, x, y, level, mapType, at);
		return other == 0 || IsObjMapTrackMergeDelTm(id, index, other, at[0]) < 0 ? 0 : EngineTracks.merge(id, index, other, at[0]);
	}

	/** A track's length in km. */
	@Implementation
	public static double GetMapTrackDistance(int id) {
		return EngineTracks.length(id) / 1000;
	}

	/** Called as (track, point index the tap was nearest, tap map pixel x, y, level, map type): the km along the track to the tap. */
	@Implementation
	public static double GetObjMapTrackDistKmByPtIndex(int id, int index, long x, long y, int level, int mapType) {
		return EngineTracks.distanceTo(id, index, x, y, level) / 1000;
	}

	/**
	 * Point count, length, heights, times, average and top speed (the gap to a separator point, a next part's start, no
	 * leg of them) and, for a closed line or shape, area and perimeter.
	 */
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
		double up = 0, down = 0, gaps = 0;
		for (int i = 0; i < pts.size(); i++) {
			VcMapTrackPoint p = pts.get(i);
			double metres = ShadowJNIODef.altiMetres(p.iAltitude);
			int alt = (int) Math.round(metres);
			if (i == 0) {
				d.iMaxAltitude = alt;
				d.iMinAltitude = alt;
				d.tStart = p.time;
			} else {
				boolean gap = ShadowJNIODef.IS_SEPARATOR_ALTI(p.iAltitude);
				double prev = gap ? metres : ShadowJNIODef.altiMetres(pts.get(i - 1).iAltitude);
				d.iMaxAltitude = Math.max(d.iMaxAltitude, alt);
				d.iMinAltitude = Math.min(d.iMinAltitude, alt);
				up += Math.max(0, metres - prev);
				down += Math.max(0, prev - metres);
				if (gap) {
					gaps += p.time - pts.get(i - 1).time;
				} else {
					d.iMaxSpeed = Math.max(d.iMaxSpeed, (int) Math.round(EngineTracks.speed(pts, i)));
				}
			}
			d.tEnd = p.time;
		}
		d.iUpAlti = (int) Math.round(up);
		d.iDownAlti = (int) Math.round(down);
		if (d.tEnd - d.tStart - gaps > 0) {
			d.iAgvSpeed = (int) Math.round(d.fTotalDist / (d.tEnd - d.tStart - gaps) * 3.6);
		}
		return d;
	}

	// ---- track tools (EngineTracks): times and order, filtered, offset and curved tracks, marks and points along a track ----

	@Implementation
	public static boolean IsObjMapTrackHasTime(int id) {
		return EngineTracks.hasTime(id);
	}

	@Implementation
	public static boolean ClearObjMapTrackTime(int id) {
		return EngineTracks.clearTime(id, false);
	}

	/** The points turned end to end; their times go, as the tool warns. */
	@Implementation
	public static boolean ReverseObjMapTrackPointOrder(int id) {
		return EngineTracks.clearTime(id, true);
	}

	/** Called as (track, strength 1 high to 3 low): the filtered copy's id, 0 for none. */
	@Implementation
	public static int GeneFilterObjMapTrack(int id, int level) {
		return EngineTracks.filter(id, level);
	}

	/** Called as (track, 0 every point, 1 first, 2 last, 3 middle point). */
	@Implementation
	public static boolean CreateObjMapTrackPointMark(int id, int flag) {
		return EngineTracks.pointMarks(id, flag);
	}

	/** Called as (track, interval in metres, angle, count, closed): the count of shifted copies. */
	@Implementation
	public static int CreateObjMapTrackDirOffset(int id, double interval, double angle, int count, boolean closed) {
		return EngineTracks.shiftedCopies(id, interval, angle, count);
	}

	/** Called as (track, radius in km, save). */
	@Implementation
	public static boolean TurnObjMapTrackVertToCurv(int id, double radiusKm, boolean save) {
		return EngineTracks.curves(id, radiusKm);
	}

	/** Called as (track, step in km, start and end in metres, insert mode, name the marks): the count, -1 when none. */
	@Implementation
	public static int CreateObjMapTrackEqDstObj(int id, double stepKm, double start, double end, int mode, boolean named) {
		return EngineTracks.alongTrack(id, stepKm, start, end, mode, named);
	}

	/** Called as (track, spacings in metres split by ';', insert mode, name the marks): the count, -1 when none. */
	@Implementation
	public static int CreateObjMapTrackCusDstObj(int id, String spacings, int mode, boolean named) {
		return EngineTracks.alongTrackBy(id, spacings, mode, named);
	}

	/**
	 * Called as (track, its points, its key points, length, default spacing, spacing, largest
	 * error, scale, shortest leg, ready) by the simplify screen.
	 */
	@Implementation
	public static void OnInitTrackSimplify(int id, VcMapTrack orig, VcMapTrack key, double[] len, double[] def, double[] dist,
			double[] maxError, double[] scale, double[] shortest, boolean[] ready) {
		EngineTracks.initSimplify(id, orig, key, len, def, dist, shortest, ready);
	}

	/** Called as (result, track, key points, mode, spacing, point count, target count). */
	@Implementation
	public static void SimplifyTrack(VcMapTrack result, VcMapTrack orig, VcMapTrack key, int mode, double param, int count, int target) {
		EngineTracks.simplifyTrack(result, orig, key, mode, param, target);
	}

	/** The simplified track's points put into the track. */
	@Implementation
	public static void CopyMapTrackAttr(VcMapTrack track, int id) {
		EngineTracks.copyPoints(track, id);
	}

	@Implementation
	public static byte[] CreateObjMapTrackAltitudeCurve(int id, int w, int h, int type) {
		return EngineTracks.altitudeCurve(id, w, h, type);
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

	/** The folder the selection can all move into (none into itself or below), or null. */
	@Implementation
	public static VcObjItem CanMoveSelectedObjItemInTree(int groupId, boolean up, boolean ignoreSigns) {
		EngineStore.Obj g = EngineStore.group(groupId);
		for (Integer id : EngineStore.S().selected) {
			EngineStore.Obj o = EngineStore.get(id);
			if (g == null || o == null || o.id == EngineStore.ROOT_ID || EngineStore.contains(o, groupId)) {
				return null;
			}
		}
		return EngineStore.S().selected.isEmpty() ? null : EngineStore.item(g);
	}

	/** Gives the selection the template's (a loose copy's) values of the rows switched on (EngineEdit.apply). */
	@Implementation
	public static void ApplyTreeSelectedObjItemModify(int type, long template, VcMapObjModifty modify, int group, boolean flag) {
		EngineEdit.apply(type, template, modify, group);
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

	/**
	 * Called as (flag type, id, descending, with subfolders), as the favourites browser passes them:
	 * 11 by creation time, 12 by modification time, 13 by type, 14 by a mark's attachment count.
	 */
	@Implementation
	public static boolean SortTreeGroupItemByFlagType(int flagType, int id, boolean isDesc, boolean isIncSub) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null || flagType < 11 || flagType > 14) {
			return false;
		}
		java.util.function.ToLongFunction<EngineStore.Obj> key = o -> flagType == 11
				? (o.data instanceof VcMapSign ? ((VcMapSign) o.data).tmCreate : o.tmCreate)
				: flagType == 12 ? o.tmModify : flagType == 13 ? o.type : EngineFolders.attachments(o).size();
		java.util.Comparator<Integer> by = java.util.Comparator.comparingLong(c -> key.applyAsLong(EngineStore.get(c)));
		g.children.sort(isDesc ? by.reversed() : by);
		for (Integer c : isIncSub ? g.children : new ArrayList<Integer>()) {
			SortTreeGroupItemByFlagType(flagType, c, isDesc, true);
		}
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
		EngineTracks.saveExtAttr(o, mtua);
		return o.id;
	}

	/** Called as (shape, publishing flag, method): works out the area's highest and lowest points. */
	@Implementation
	public static void GetShapeAreaHighestAlt(int id, int pubFlag, int method) {
		EngineTracks.areaHighestAlt(id);
	}

	@Implementation
	public static int GetAreaHighestAltThreadFlag() {
		return EngineStore.intSetting("AreaHighestAltFlag", 0);
	}

	@Implementation
	public static void SetAreaHighestAltThreadFlag(int flag) {
		EngineStore.setSetting("AreaHighestAltFlag", flag);
	}

	@Implementation
	public static void GetHighestAndLowest(VcLatLngAlt high, VcLatLngAlt low) {
		EngineTracks.highestAndLowest(high, low);
	}

	@Implementation
	public static boolean addSignByAreaHighLow(boolean high, byte[] name, VcLatLngAlt ll) {
		return EngineTracks.markAreaHighLow(high, name, ll);
	}

	/** The track extended attributes (EngineTracks); one set serves the map and its objects. */
	@Implementation
	public static long GetMapTrackAdvAttrP(boolean forObjMap) {
		return EngineTracks.advAttrHandle();
	}

	@Implementation
	public static VcMapTrackAdvAttr GetMapTrackAdvAttr(boolean forObjMap) {
		return EngineTracks.advAttr(EngineTracks.advAttrHandle());
	}

	@Implementation
	public static void SetMapTrackAdvAttrOpt(VcMapTrackAdvAttr attr, boolean forObjMap) {
		EngineTracks.setAdvAttr(attr);
	}

	@Implementation
	public static void ResetMapTrackAdvAttr(boolean forObjMap) {
		EngineTracks.resetAdvAttr();
	}

	/** Called as (classes, slot 0 to 4, save): the slot's custom track classes. */
	@Implementation
	public static void SetMapTrackAdvAttrClass(VcTrackClass[] classes, int slot, boolean save) {
		EngineTracks.setClasses(classes, slot);
	}

	/** Called as (slot, class list, its count, slot 0's flag, apply, tracks not yet styled): the tracks of the linked classes. */
	@Implementation
	public static int ApplyMapTrackClassAttr(int slot, long list, int count, int flag, boolean apply, int[] unset) {
		return EngineTracks.applyClasses(slot, list, count, apply, unset);
	}

	/** Makes an imported set (LoadTrackAdvAttrFromFileP) the stored extended attributes. */
	@Implementation
	public static void SetMapTrackAdvAttrCpyP(long handle, boolean forObjMap) {
		EngineTracks.copyAdvAttr(handle);
	}

	/**
	 * Called with true by the pattern manager, which lists the patterns from this index on: the
	 * engine's own patterns come first, and the stand-in has none.
	 */
	@Implementation
	public static int GetShapeFillPatternInfoCnt(boolean cad, boolean custom) {
		return 0;
	}

	@Implementation
	public static VcShapeFillCadPattern GetShapeFillCadPatternByindex(int index) {
		return index >= 0 && index < EngineTracks.patterns(true).size() ? EngineTracks.cadPattern(EngineTracks.patterns(true).get(index)) : null;
	}

	@Implementation
	public static VcShapeFillInfo GetShapeFillPatternInfoByIndex(int index) {
		return index >= 0 && index < EngineTracks.patterns(false).size() ? EngineTracks.picPattern(EngineTracks.patterns(false).get(index)) : null;
	}

	/** Called as (id out, cad, index, width, height): the index-th pattern's name in black on white, of that size, and its id, 0 past the end. */
	@Implementation
	public static byte[] GetShapeFillPatternTxtImg(int[] id, boolean cad, int index, int w, int h) {
		List<Object[]> all = EngineTracks.patterns(cad);
		id[0] = index >= 0 && index < all.size() ? EngineTracks.patternId(cad, all.get(index)) : 0;
		if (id[0] == 0) {
			return null;
		}
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.WHITE);
		android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(h * 0.8f);
		new android.graphics.Canvas(b).drawText(EngineStore.text((byte[]) all.get(index)[cad ? 1 : 0]), 0, h * 0.8f, p);
		return ShadowJNIOCommon.png(b);
	}

	/** Metres a pixel of the map as shown (its centre and level): a CAD pattern's scale as the map's; 0 before any was shown. */
	@Implementation
	public static double GetCadPatternPixScaleByCurrentSta() {
		VcMapPoint p = DbGetLastMapSta();
		double[] east = p == null ? null : EngineGeo.fromPixel(p.mapx + 1, p.mapy, p.iLevel);
		return p == null ? 0 : EngineGeo.distance(p.lng, p.lat, east[0], east[1]);
	}

	/** The index-th pattern's id, its fields under a loose handle in ids[0] (as a message takes them); -1 for none. */
	@Implementation
	public static int GetShapeFillPatternCustomIdByIdx(boolean cad, int index, long[] ids) {
		List<Object[]> all = EngineTracks.patterns(cad);
		if (index < 0 || index >= all.size()) {
			return -1;
		}
		ids[0] = EngineMsg.newObj(all.get(index));
		return EngineTracks.patternId(cad, all.get(index));
	}

	@Implementation
	public static int DbWriteShapeFillCadPattern(long list, int index) {
		return EngineTracks.writePattern(true, list, index);
	}

	@Implementation
	public static int DbWriteShapeFillPicPattern(long list, int index) {
		return EngineTracks.writePattern(false, list, index);
	}

	@Implementation
	public static VcShapeFillInfo FindShapeFillPatternInfo(int id) {
		Object[] f = EngineTracks.findPattern(false, id);
		return f == null ? null : EngineTracks.picPattern(f);
	}

	@Implementation
	public static void DbDelShapeFillPattern(boolean cad, int id) {
		EngineTracks.patterns(cad).remove(EngineTracks.findPattern(cad, id));
	}

	/** A fill preview, called as its callers call it (EngineTracks.fillImage). */
	@Implementation
	public static byte[] MakeShapeFillPatternShowImg(int w, int h, int type, int pattern, int bk, int second, int area,
			double rotate, double scale, int subType) {
		return EngineTracks.fillImage(w, h, type, bk, second, area, rotate);
	}

	@Implementation
	public static MapShapeDetail GetObjMapShapeDetail(int id) {
		return EngineTracks.shapeDetail(id);
	}

	/** Called as (shape, rings, holes, fewest points a simplification keeps). */
	@Implementation
	public static VcMapShape GetShapeRingNum(int id, int[] rings, int[] holes, int[] minPoints) {
		return EngineTracks.ringNum(id, rings, holes, minPoints);
	}

	/** Called as (shape, target vertex count, method). */
	@Implementation
	public static boolean SimplifyMapShape(int id, int count, int method) {
		return EngineTracks.simplify(id, count, method);
	}

	/** Called as (shape, start angle, end angle) in the CAD form the shape page shows; kept in the map's form. */
	@Implementation
	public static void SetObjMapShapeAngle(int id, double start, double end) {
		double[] s = {start};
		double[] e = {end};
		EngineTracks.mirrorAngles(s, e);
		EngineTracks.shapeAngle(id, s[0], e[0]);
	}

	@Implementation
	public static boolean SetObjMapShapePointExt(int id, int index, double lat, double lng, int alt, boolean isGcj, boolean refresh) {
		return EngineTracks.shapePoint(id, index, lat, lng, alt);
	}

	/** A shape's points replaced by the first count of points, as SetObjMapTrackPointExt2 does a track's. */
	@Implementation
	public static boolean SetObjMapShapePointExt3(int id, VcMapTrackPoint[] points, int count, boolean isReal,
			boolean isCalcLen, boolean refresh) {
		return setPoints(id, EngineStore.TYPE_SHAPE, points, count);
	}

	/** Called as (object, range in metres, corner type, out): the new area shape's id (EngineTracks). */
	@Implementation
	public static int MakeObjDownloadShape(int id, double scope, int strategy, int[] out) {
		int made = EngineTracks.downloadShape(id, scope, strategy);
		if (out != null && out.length > 0) {
			out[0] = made;
		}
		return made;
	}

	/** Saves a route's attributes as the track and shape saves do (EngineTracks.saveRoute). */
	@Implementation
	public static int SetObjMapDirectionsInfo(int id, int groupId, VcMapObjCommonAttr oca, VcMapDirectionsUniqueAttr mdua, boolean ignComm) {
		EngineStore.Obj o = saveTarget(id, groupId, EngineTracks.TYPE_ROUTE);
		if (o == null) {
			return 0;
		}
		int overlay = oca == null ? 0 : overlay(oca.iOverlayIdx, ((VcMapDirections) o.data).iOverlayIdx);
		EngineTracks.saveRoute(o, oca, mdua, overlay);
		return o.id;
	}

	/** A track, route or shape copied as another of the three (EngineTracks.convert). */
	@Implementation
	public static int ConvertObjMapObjType(int id, int from, int to, boolean convSub) {
		return EngineTracks.convert(id, from, to);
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

	/** Saves a folder's attributes; groupId names the folder it is to lie in (moved there when it may). */
	@Implementation
	public static int SetObjMapGroupInfo(int id, int groupId, VcMapObjCommonAttr oca, VcMapGroupUniqueAttr mgua) {
		EngineStore.Obj o = EngineStore.group(id);
		if (o == null) {
			return 0;
		}
		if (o.parent != 0 && groupId != o.parent && EngineStore.group(groupId) != null && !EngineStore.contains(o, groupId)) {
			EngineStore.detach(o);
			EngineStore.attach(o, groupId, -1);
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

	/**
	 * Called with no ids after the elevation-mark tool placed its mark: the temporary elevation
	 * mark is saved into the folder of the elevation-mark settings (none there: the favourites).
	 * Moving listed items is not served.
	 */
	@Implementation
	public static boolean MoveObjItemInTree1(int[] ids, boolean isMoveUp, int count) {
		EngineStore.Obj o = EngineStore.get(EngineStore.TMP_SIGN_ID);
		if (ids != null || o == null || ((VcMapSign) o.data).iType == 0) {
			return false;
		}
		VcMarkElevSet set = GetMarkElevSet();
		EngineStore.add(EngineStore.TYPE_SIGN, CheckGetRealSaveGroup(set == null ? 0 : set.idGroup, o.id, false),
				EngineStore.copyOf(o.data));
		EngineStore.delete(o.id);
		return true;
	}

	@Implementation
	public static void SetTmpMapSignAndShowLL(double lat, double lng, boolean isReal, double alt, int signAttr, int slc, boolean isSign) {
		SetTmpMapSign(lat, lng, isReal, alt, signAttr, slc, isSign);
	}

	// ---- search and destinations (EnginePlaces) ----

	/** The temporary mark with a name and a comment, as a found position is shown. */
	@Implementation
	public static void SetTmpMapSignAndShowLL2(double lat, double lng, boolean isReal, double alt, int signAttr, int slc,
			String name, int elev, String comment, boolean showExt) {
		placeTmpSign(lat, lng, isReal, alt);
		VcMapSign s = (VcMapSign) EngineStore.get(EngineStore.TMP_SIGN_ID).data;
		s.strName = EngineStore.utf8(name);
		s.pstrComment = EngineStore.utf8(comment);
	}

	/** A mark's name for a position: "lng,lat" in degrees, to the lat/lng precision chosen in the settings. */
	@Implementation
	public static String GetMapSignLlTxt(double lat, double lng, boolean showAlt) {
		return EngineGeo.formatDegrees(lng, 0, GetLatlangAccu()) + "," + EngineGeo.formatDegrees(lat, 0, GetLatlangAccu());
	}

	@Implementation
	public static void SetSingleBeelineEnd(double lat, double lng, byte[] name) {
		EnginePlaces.setSingleDest(lat, lng, name);
	}

	@Implementation
	public static boolean AddMultiBeelineEnd(double lat, double lng, byte[] name) {
		return EnginePlaces.addDest(lat, lng, name);
	}

	@Implementation
	public static boolean SetMultiBeelineEnd(int index, double lat, double lng, byte[] name) {
		return EnginePlaces.setDest(index, lat, lng, name);
	}

	@Implementation
	public static boolean RemoveBeelineEnd(int index) {
		return EnginePlaces.removeDest(index);
	}

	@Implementation
	public static boolean ClearBeelineEnd() {
		boolean had = !EnginePlaces.state().dests.isEmpty();
		EnginePlaces.state().dests.clear();
		return had;
	}

	@Implementation
	public static boolean MoveBeelineEndToIndex(int from, int to) {
		return EnginePlaces.moveDest(from, to);
	}

	@Implementation
	public static int GetBeeLinePointCnt() {
		return EnginePlaces.state().dests.size();
	}

	@Implementation
	public static boolean IsBeeLineZero() {
		return EnginePlaces.state().dests.isEmpty();
	}

	/** The search screen passes as the last flag whether it searches inside a shape (SelObjMapShapeTreeItem). */
	@Implementation
	public static VcSrhObjItem[] SrhObjItemInTree(int groupId, VcSrhObjItemOpt srhOpt, int maxCnt, boolean inShape) {
		return EngineSearch.search(groupId, srhOpt, maxCnt, inShape);
	}

	/** The search screen passes its 名称相同, 内容相同 and 经纬度相同 switches, in that order, and its shape flag. */
	@Implementation
	public static VcSrhObjItem[] SrhObjItemSameInTree(int groupId, int objType, boolean isSameName, boolean isSameContent,
			boolean isSameLl, int maxCnt, boolean inShape) {
		return EngineSearch.same(groupId, objType, isSameName, isSameContent, isSameLl, maxCnt, inShape);
	}

	/** The shapes that hold a mark, as its 经纬度 page lists them (EngineSearch). */
	@Implementation
	public static VcSrhObjItem[] GetSignBelongShapeInTree(int id, boolean incSub) {
		return EngineSearch.shapesHolding(id, incSub);
	}

	/** Selects the shapes a search inside a shape looks in; true when each id names a shape. */
	@Implementation
	public static boolean SelObjMapShapeTreeItem(int[] objIds) {
		return EngineSearch.selectShapes(objIds);
	}

	@Implementation
	public static boolean IsBeeLineMax() {
		return EnginePlaces.state().dests.size() >= JNIODef.MAX_BEELINE_DEST_CNT;
	}

	@Implementation
	public static BeelineInfo GetBeelineInfo(int index) {
		return EnginePlaces.destInfo(index);
	}

	/** A track's points become the destinations. */
	@Implementation
	public static boolean SetBeelineObj(int id, boolean saveAll, boolean saveAs) {
		return EnginePlaces.setDestsFromTrack(id);
	}

	@Implementation
	public static VcGovCityArea[] GetGovCityAreaList() {
		return EnginePlaces.govAreas();
	}

	@Implementation
	public static VcGovCityArea GetGovCityArea(long code) {
		return EnginePlaces.govArea(code);
	}

	/** Shows an area's outline on the map; its middle and level go to llArea. */
	@Implementation
	public static boolean SetCityAreaShape(VcLatLngLr llArea, long code, boolean setAll, int showFlag, int objId) {
		return EnginePlaces.showGovArea(llArea, code);
	}

	@Implementation
	public static void CleanupAdminMap() {
		EnginePlaces.state().shownGovArea = 0;
	}

	@Implementation
	public static int GetHomeSign(VcLatLngExt out) {
		return EnginePlaces.home(out);
	}

	@Implementation
	public static void SetHomeSign(VcLatLngExt home) {
		EnginePlaces.setHome(home);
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
				s.iAltitude = ShadowJNIODef.alti(ShadowJNIODef.altiMetres(p.iAltitude), 3);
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

	// ---- import and export: object trees outside the favourites (EngineImpex) ----

	/** Where a tree is imported by default: the favourites root; retFlag[0] 0 (no folder recorded). */
	@Implementation
	public static int GetMergeObjDstGroup(long tree, int[] retFlag) {
		if (retFlag != null && retFlag.length > 0) {
			retFlag[0] = 0;
		}
		return EngineStore.ROOT_ID;
	}

	@Implementation
	public static int MergeObjGroupTreeToMainGroup1(long tree, int groupId, boolean keepSub, boolean cover, int flag) {
		return EngineImpex.merge(EngineImpex.root(tree), groupId, flag);
	}

	/**
	 * Puts the selection (SelectObjItemInTree) into a tree's root folder as references: the
	 * objects keep their ids and their own folders, so a picker's result names the real objects.
	 */
	@Implementation
	public static boolean CopySelectedObjItemToGroup(long tree, int[] ids, boolean all, int scope) {
		EngineStore.Obj root = EngineImpex.root(tree);
		if (root == null) {
			return false;
		}
		for (Integer id : new ArrayList<>(EngineStore.S().selected)) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o != null && o.id != EngineStore.ROOT_ID) {
				root.children.add(o.id);
			}
		}
		return true;
	}

	@Implementation
	public static String GetObjItemTreeFirstName(long tree) {
		EngineStore.Obj root = EngineImpex.root(tree);
		return root == null ? null : EngineImpex.firstName(root);
	}

	/** Writes the whole favourites to a file in the stand-in's object file form; the count or -1. */
	@Implementation
	public static int DoBakAllFavorite(String path, boolean incTrack, boolean incAtta, boolean compress) {
		return EngineImpex.write(EngineStore.get(EngineStore.ROOT_ID), "收藏夹", path, true);
	}

	// ---- automatic favourites backup ----

	/** The automatic backup's result when its file cannot be written (the stand-in's own code). */
	static final int ERR_BAK_WRITE = -3;

	/** How long after a backup each mode (GetAutoBakTxt) lets quitting back up again, in seconds. */
	private static final int[] AUTO_BAK_PERIOD = {0, 0, 86400, 7 * 86400, 30 * 86400};

	/**
	 * The progress and result of the last automatic backup run (a fresh one before any), under the
	 * mode set. A run's result read before anyone waited on the run (GetAutoBakThreadFlag) ends
	 * the run's flag: its starter took the result at once.
	 */
	@Implementation
	public static VcAutoBakObj GetAutoBakObj() {
		VcAutoBakObj o = EngineStore.setting("AutoBakObj", VcAutoBakObj.class);
		o.iBakType = GetAutoBackupFavCfg();
		if (EngineStore.intSetting("AutoBakThreadFlag", 0) == 1) {
			StopAutoBakFavorite();
		}
		return o;
	}

	/**
	 * Set while a backup run has been started and not stopped (StopAutoBakFavorite) nor its result
	 * taken unwaited (GetAutoBakObj); asked while set, a caller waits on the run (stored as 2).
	 */
	@Implementation
	public static int GetAutoBakThreadFlag() {
		if (EngineStore.intSetting("AutoBakThreadFlag", 0) == 0) {
			return 0;
		}
		EngineStore.setSetting("AutoBakThreadFlag", 2);
		return 1;
	}

	@Implementation
	public static void StopAutoBakFavorite() {
		EngineStore.setSetting("AutoBakThreadFlag", 0);
	}

	@Implementation
	public static void SetAutoBakObjTm() {
		VcAutoBakObj o = GetAutoBakObj();
		o.iBakTm = EngineStore.now();
		EngineStore.setSetting("AutoBakObj", o);
	}

	/** Whether the favourites differ from what the last automatic backup wrote (with none, whether they hold objects). */
	@Implementation
	public static boolean IsDbBackupChange() {
		byte[] last = EngineStore.setting("AutoBakContent", byte[].class);
		try {
			File tmp = File.createTempFile("fav", ".ovobj");
			int n = DoBakAllFavorite(tmp.getPath(), true, true, true);
			byte[] now = java.nio.file.Files.readAllBytes(tmp.toPath());
			tmp.delete();
			return last == null ? n > 0 : !Arrays.equals(now, last);
		} catch (java.io.IOException e) {
			return true;
		}
	}

	/** Quitting backs up when a mode is set, the favourites changed and the mode's period since the last backup has passed. */
	@Implementation
	public static boolean IsWillTriggerAutoBak() {
		int mode = GetAutoBackupFavCfg();
		return mode > 0 && mode < AUTO_BAK_PERIOD.length && IsDbBackupChange()
				&& EngineStore.now() - EngineStore.intSetting("AutoBakLastTm", 0) >= AUTO_BAK_PERIOD[mode];
	}

	/**
	 * Backs the favourites up as 备份收藏夹 does into the automatic backup folder (the custom one
	 * set with SetAutoBackupFavDir, else GetAutoBakDirName under the data path), as
	 * favorite_<time>.ovobj. The run ends before this returns; its progress object holds the
	 * result: the count of objects, ERR_BAK_NO_OBJ for none, ERR_BAK_WRITE when unwritten.
	 */
	@Implementation
	public static boolean DoAutoBakFavorite() {
		VcAutoBakObj o = GetAutoBakObj();
		byte[] buf = new byte[1024];
		String dir = GetAutoBackupFavDir(buf) == 1 && buf[0] != 0 ? EngineStore.text(buf)
				: new File(GetCfgPath(), ShadowJNIOCommon.GetAutoBakDirName()).getPath();
		o.iBakTm = EngineStore.now();
		String name = "favorite_" + o.iBakTm + ".ovobj";
		File file = new File(dir, name);
		int n = DoBakAllFavorite(file.getPath(), true, true, true);
		o.iThreadFlag = 0;
		o.iCurTask = 3;
		o.iTotObjCnt = o.iCurObjCnt = Math.max(n, 0);
		o.iFuncRet = n > 0 ? n : n == 0 ? JNIODef.ERR_BAK_NO_OBJ : ERR_BAK_WRITE;
		o.strBakDir = EngineStore.utf8(dir);
		o.strBakFile = EngineStore.utf8(name);
		if (n > 0) {
			try {
				EngineStore.setSetting("AutoBakContent", java.nio.file.Files.readAllBytes(file.toPath()));
			} catch (java.io.IOException e) {
				o.iFuncRet = ERR_BAK_WRITE;
			}
			EngineStore.setSetting("AutoBakLastTm", o.iBakTm);
		} else {
			file.delete();
		}
		EngineStore.setSetting("AutoBakObj", o);
		EngineStore.setSetting("AutoBakThreadFlag", 1);
		return true;
	}

	/** The map folder of the engine's start (InitOmap); before it, the data path. */
	@Implementation
	public static String GetMapPath() {
		return EngineStore.S().mapPath != null ? EngineStore.S().mapPath : EngineStore.S().dataPath;
	}

	/** The size of the configuration database file (ocfg.odb) under the data path. */
	@Implementation
	public static long DbCfgGetSize() {
		String cfg = EngineStore.S().dataPath;
		return cfg == null ? 0 : EngineImpex.size(new java.io.File(cfg, "ocfg.odb"));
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
		return EngineStore.copyOf(signExtOf(o));
	}

	private static VcMapSign newSign(double lat, double lng, boolean isReal, double alt) {
		VcMapSign s = EngineStore.fill(new VcMapSign());
		s.mp.lat = lat;
		s.mp.lng = lng;
		s.bRealLl = (byte) (isReal ? 1 : 0);
		s.iAltitude = ShadowJNIODef.alti(alt, Math.max(0, Math.min(3, GetAltiAccu())));
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		return s;
	}

	/**
	 * The object a Set*Info call writes: the saved object itself (moved into groupId when that
	 * names another folder), or for a temporary object a new saved copy in groupId, which takes the
	 * drawn temporary's place on the map.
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
			if (EngineStore.isTmp(id) && o.parent == 0) {
				EngineStore.delete(id);
			}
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
		s.iAltitude = ShadowJNIODef.alti(alt, Math.max(0, Math.min(3, GetAltiAccu())));
		o.tmModify = EngineStore.now();
		return true;
	}

	/** A mark's stored altitude in metres, to the decimals of the altitude precision that SetObjMapSignLl kept. */
	@Implementation
	public static double GetAltiValueFloat(int altitude) {
		return ShadowJNIODef.altiMetres(altitude);
	}

	/** The stand-in holds no elevation data. */
	@Implementation
	public static int GetAltituteValueAndLoad(double lat, double lng, boolean isLoad, boolean isWait) {
		return JNIODef.ERR_ALTITUTE_NO_DATA();
	}

	/** Keeps a copy of the mark font settings as the default (LoadDefaultFontInfo). */
	@Implementation
	public static boolean SaveDefaultFontInfo(VcMapSignExtInfo fontInfo) {
		if (fontInfo == null) {
			return false;
		}
		EngineStore.setSetting("DefaultFontInfo", fontInfo);
		return true;
	}

	/** The font settings kept as the default, or null when none were. */
	@Implementation
	public static VcMapSignExtInfo LoadDefaultFontInfo() {
		return EngineStore.S().settings.containsKey("DefaultFontInfo") ? EngineStore.setting("DefaultFontInfo", VcMapSignExtInfo.class) : null;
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

	/** The stored extra information of a mark, to be changed; made on first use. */
	private static VcMapSignExtInfo signExt(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_SIGN) {
			return null;
		}
		o.tmModify = EngineStore.now();
		return signExtOf(o);
	}

	/** A mark's extra information: one object, handed out both alone and as the mark's ei. */
	private static VcMapSignExtInfo signExtOf(EngineStore.Obj o) {
		VcMapSign s = o.data instanceof VcMapSign ? (VcMapSign) o.data : null;
		if (o.ext == null) {
			o.ext = s != null && s.ei != null ? s.ei : EngineStore.fill(new VcMapSignExtInfo());
		}
		if (s != null) {
			s.ei = o.ext;
		}
		return o.ext;
	}

	/** The app writes back a mark it changed (the text mark screen): the mark takes its data. */
	@Implementation
	public static void UpdateMapObjShowArea(int id, Object obj, int level, int width, int height, boolean isRefresh) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || !(obj instanceof VcMapSign) || o.type != EngineStore.TYPE_SIGN) {
			return;
		}
		o.data = EngineStore.copyOf(obj);
		o.ext = ((VcMapSign) o.data).ei;
		signExtOf(o);
		EngineStore.setId(o);
		o.tmModify = EngineStore.now();
	}

	/** Leaving the text mark screen: a mark written there (flag 1) and not saved gets back sign, as it was. */
	@Implementation
	public static void MarkTextSetOnDestory(int id, Object sign, int flag) {
		if ((flag & 1) != 0) {
			UpdateMapObjShowArea(id, sign, 0, -1, -1, true);
		}
	}

	/** The marks' advanced attributes; the reset brings back the defaults (no times shown). */
	@Implementation
	public static VcMapSignAdvAttr GetMapSignAdvAttr() {
		VcMapSignAdvAttr a = EngineStore.setting("MapSignAdvAttr", VcMapSignAdvAttr.class);
		a.nCntLayer = signAttaOverlays().length;
		a.saLayer = a.nCntLayer == 0 ? 0 : EngineStore.handle(EngineStore.BUF, 0);
		return a;
	}

	@Implementation
	public static void ResetMapSignAdvAttr(boolean isForObjMap) {
		EngineStore.S().settings.remove("MapSignAdvAttr");
		EngineStore.S().settings.remove("SignAttaOverlay");
	}

	/** Stores the attachment indicator icons; with filterEmpty the ones without an extension are dropped. */
	@Implementation
	public static void SetMapSignAdvAttrLayer(VcSignAttaOverlay[] overlays, boolean filterEmpty) {
		List<VcSignAttaOverlay> list = new ArrayList<>();
		for (VcSignAttaOverlay o : overlays) {
			if (!filterEmpty || o.strExt != null && o.strExt.length > 0) {
				VcSignAttaOverlay c = EngineStore.copyOf(o);
				c.bRet = 0;
				list.add(c);
			}
		}
		EngineStore.setSetting("SignAttaOverlay", list.toArray(new VcSignAttaOverlay[0]));
	}

	static VcSignAttaOverlay[] signAttaOverlays() {
		VcSignAttaOverlay[] a = EngineStore.setting("SignAttaOverlay", VcSignAttaOverlay[].class);
		return a == null ? new VcSignAttaOverlay[0] : a;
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

	/**
	 * 对象备注格式转换: neither the key-value comment nor the template form it turns into is given,
	 * so the conversion is not rebuilt; both steps end with "未实现" and nothing is changed.
	 */
	@Implementation
	public static byte[] ConvCommentKvToTemp(int[] ids, boolean isTemplate, boolean isOnlyKey, boolean[] isChanged) {
		isChanged[0] = true;
		return EngineStore.utf8("未实现");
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

	/** The part type of an icon in the stand-in's object files (a number of the stand-in's own). */
	static final int MSG_SIGN_IMG = 59;

	/** Writes the icons to an object file at path, each as its fields; true when written. */
	static boolean writeSignImgs(byte[] path, VcDbSignImg[] imgs) {
		long msg = EngineMsg.newMsg();
		for (VcDbSignImg img : imgs) {
			EngineMsg.store().msgs.get(msg).add(new Object[] {MSG_SIGN_IMG,
					EngineStore.copyOf(new Object[] {img.iSignIdx, img.strName, img.baImgLittlePng, img.baImgBigPng, img.tmModify})});
		}
		boolean ok = EngineMsg.write(EngineStore.text(path), msg);
		EngineMsg.free(msg);
		return ok;
	}

	/** All stored icons to the file (its path); their count, -1 when it is not written. */
	@Implementation
	public static int ExportDbSignImgToFile(byte[] path) {
		VcDbSignImg[] all = signImgs().values().toArray(new VcDbSignImg[0]);
		return writeSignImgs(path, all) ? all.length : -1;
	}

	@Implementation
	public static boolean ExportSelectDbSignImgToFile(byte[] path, VcDbSignImg[] imgs) {
		return imgs != null && imgs.length > 0 && writeSignImgs(path, imgs);
	}

	/** The first count icons of a loose list (JNIOMapSrvFunc.DecodeDbSignImgListFromSrvMsg). */
	static VcDbSignImg[] signImgList(long list, int count) {
		Object o = EngineMsg.store().objs.get(list);
		VcDbSignImg[] a = o instanceof VcDbSignImg[] ? (VcDbSignImg[]) o : new VcDbSignImg[0];
		return java.util.Arrays.copyOf(a, Math.max(0, Math.min(count, a.length)));
	}

	@Implementation
	public static boolean IsDbSignImgExistP(long list, int count) {
		for (VcDbSignImg img : signImgList(list, count)) {
			if (signImgs().containsKey(img.iSignIdx)) {
				return true;
			}
		}
		return false;
	}

	/** The list's icons are stored, each in the place of a stored one of its id. */
	@Implementation
	public static void ImportDbSignImgP(long list, int count) {
		for (VcDbSignImg img : signImgList(list, count)) {
			signImgs().put(img.iSignIdx, EngineStore.copyOf(img));
		}
	}

	/** How many built-in icons each built-in category (the normal one and each VIP one) holds. */
	static final int BUILT_IN_ICONS = 16;

	/**
	 * The icon indexes of a category: for the built-in ones BUILT_IN_ICONS indexes, the normal
	 * icons from 1 (0 is no icon) and each VIP category's in its own hundred of the VIP range; for
	 * the database categories the stored icons of it.
	 */
	@Implementation
	public static int[] GetSignPicRange(int type, boolean[] flag) {
		if (JNIODef.IS_SIGN_PIC_TYPE_OV(type)) {
			int first = type == JNIODef.SIGN_PIC_TYPE_NORMAL ? 1
					: ShadowJNIODef.VIP_SIGN_START + (type - JNIODef.SIGN_PIC_TYPE_VIP_NORMAL) * 100;
			return java.util.stream.IntStream.range(first, first + BUILT_IN_ICONS).toArray();
		}
		if (!JNIODef.IS_SIGN_PIC_TYPE_DB(type)) {
			return null;
		}
		List<Integer> ids = new ArrayList<>();
		for (int id : signImgs().keySet()) {
			if (GetSignPicType(id) == type) {
				ids.add(id);
			}
		}
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The category of an icon index, from the index ranges of the definitions. */
	@Implementation
	public static int GetSignPicType(int id) {
		if (JNIODef.IS_DB_SIGN_CUSTOM_IMG(id)) {
			return JNIODef.SIGN_PIC_TYPE_CUSTOM;
		} else if (JNIODef.IS_DB_SIGN_SERVER_IMG(id)) {
			return JNIODef.SIGN_PIC_TYPE_SERVER;
		} else if (JNIODef.IS_VIP_USER_IMG_IDX(id)) {
			return JNIODef.SIGN_PIC_TYPE_VIP_NORMAL + (id - ShadowJNIODef.VIP_SIGN_START) / 100;
		}
		return JNIODef.SIGN_PIC_TYPE_NORMAL;
	}

	/**
	 * A built-in icon's picture (called as (index, largest size, map sign, colour)): the engine's
	 * icon art is not rebuilt, so it is the placeholder of the engine's built-in images, a plain
	 * 48 px square coloured by its index (GetAldadorInnerImgBuf); null for any other index.
	 */
	@Implementation
	public static byte[] GetSignAttaImgPng(int id, int maxSize, boolean isMapSign, boolean isClr) {
		int type = GetSignPicType(id);
		int[] range = JNIODef.IS_SIGN_PIC_TYPE_OV(type) ? GetSignPicRange(type, null) : null;
		if (range == null || id < range[0] || id > range[range.length - 1]) {
			return null;
		}
		return ShadowJNIOMapSrvFunc.GetAldadorInnerImgBuf(id, 3);
	}

	/**
	 * An icon's picture: an attachment icon's (GET_SIGN_ATTA_IMG_IDX) that attachment's picture, 48 px on
	 * its longer side, a database icon's stored image (the big one first), else the built-in placeholder; null for none.
	 */
	static byte[] signPng(int id) {
		if (JNIODef.IS_SIGN_ATTA_IMG_IDX(id)) {
			return EngineAtta.icon(EngineAtta.get(id - ShadowJNIODef.ATTA_SIGN_BASE), 48);
		}
		VcDbSignImg img = signImgs().get(id);
		if (img == null) {
			return GetSignAttaImgPng(id, -1, true, false);
		}
		return EngineStore.copyOf(img.baImgBigPng != null && img.baImgBigPng.length > 0 ? img.baImgBigPng : img.baImgLittlePng);
	}

	/** An icon's size in pixels, that of its picture; null for an index with none. */
	@Implementation
	public static VcSize GetSignImgSize(int id) {
		return EngineImpex.imageSize(signPng(id));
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

	/** The image of the index-th recent icon: the database's image, or a built-in icon's placeholder. */
	@Implementation
	public static byte[] GetRencentPicImgPng(int index, boolean isMapSign, boolean isClr, int[] style) {
		if (index < 0 || index >= recentPics().size()) {
			return null;
		}
		int id = recentPics().get(index);
		if (style != null && style.length > 0) {
			style[0] = id;
		}
		return signPng(id);
	}

	// ---- the imagery service's account type and charge mode: a setting pair ----

	@Implementation
	public static void SetCresdaAccTypeAndMode(int accountType, int chargeMode) {
		EngineStore.setSetting("CresdaAccountType", accountType);
		EngineStore.setSetting("CresdaChargeMode", chargeMode);
	}

	@Implementation
	public static int GetCresdaAccountType() {
		return EngineStore.intSetting("CresdaAccountType", 0);
	}

	@Implementation
	public static int GetCresdaChargeMode() {
		return EngineStore.intSetting("CresdaChargeMode", 0);
	}

	// ---- offline VIP authorization (EngineServer): a licence check, no code is ever accepted ----

	@Implementation
	public static int SetVipAuthInfoHexStr(byte[] hexStr) {
		return EngineServer.AUTH_INVALID;
	}

	/** Backing up, finding or restoring an authorization: none was ever accepted, so none is kept. */
	@Implementation
	public static int BakOfflineVipAuthInfo(int flag) {
		return EngineServer.AUTH_NO_BACKUP;
	}

	// ---- relate schemes, relate points, map sheets (EngineCoord) ----

	/** The first free name "Scheme N". */
	@Implementation
	public static String MakeOvRelateProjName() {
		for (int n = 1;; n++) {
			String name = "Scheme " + n;
			if (FindOvRelateProjListInfo(name) == null) {
				return name;
			}
		}
	}

	@Implementation
	public static VcOvRelateProj FindOvRelateProjListInfo(String name) {
		for (VcOvRelateProj p : GetOvRelateProjListInfo()) {
			if (name != null && name.equals(EngineStore.text(p.strName))) {
				return p;
			}
		}
		return null;
	}

	/** Adds a scheme, in place of a stored one of the same name. */
	@Implementation
	public static void AddOvRelateProjListInfo(VcOvRelateProj proj) {
		if (proj == null) {
			return;
		}
		List<VcOvRelateProj> list = new ArrayList<>(Arrays.asList(GetOvRelateProjListInfo()));
		list.removeIf(p -> java.util.Objects.equals(EngineStore.text(p.strName), EngineStore.text(proj.strName)));
		list.add(proj);
		SetOvRelateProjListInfo(list.toArray(new VcOvRelateProj[0]));
	}

	/**
	 * Whether a scheme's points differ from the stored relate points of the same names; with
	 * update set, the scheme takes the stored values.
	 */
	@Implementation
	public static boolean CheckOvRelateProjUpdate(VcOvRelateProj proj, boolean update) {
		if (proj == null || proj.pPoint == null) {
			return false;
		}
		boolean changed = false;
		VcCadCoordAdj[] stored = GetOvRelatePtListInfo();
		for (int i = 0; i < proj.pPoint.length; i++) {
			VcCadCoordAdj p = proj.pPoint[i];
			for (VcCadCoordAdj s : stored) {
				if (p == null || !java.util.Objects.equals(EngineStore.text(s.strName), EngineStore.text(p.strName))) {
					continue;
				}
				if (s.lngAldador != p.lngAldador || s.latAldador != p.latAldador || s.altiAldador != p.altiAldador
						|| s.dxCad != p.dxCad || s.dyCad != p.dyCad || s.bOffset != p.bOffset) {
					changed = true;
					if (update) {
						VcCadCoordAdj n = EngineStore.copyOf(s);
						n.bTmpCheck = p.bTmpCheck;
						proj.pPoint[i] = n;
					}
				}
			}
		}
		return changed;
	}

	/** Merges points into the stored relate points, replacing those of the same name. */
	@Implementation
	public static boolean ImportRelatePtListInfo(VcCadCoordAdj[] points) {
		if (points == null || points.length == 0) {
			return false;
		}
		List<VcCadCoordAdj> list = new ArrayList<>(Arrays.asList(GetOvRelatePtListInfo()));
		for (VcCadCoordAdj p : points) {
			list.removeIf(s -> java.util.Objects.equals(EngineStore.text(s.strName), EngineStore.text(p.strName)));
			list.add(p);
		}
		SetOvRelatePtListInfo(list.toArray(new VcCadCoordAdj[0]));
		return true;
	}

	/**
	 * A typed altitude as kept, to the altitude precision, read as the coordinate page reads it
	 * (atof); one out of the valid range gives a value past that range, which the callers refuse.
	 */
	@Implementation
	public static int GetAltiValueFromString(byte[] altText) {
		double metres = ShadowJNIOCommon.batof(altText);
		if (!ShadowJNIODef.IS_VALID_ALTD(metres)) {
			return metres < 0 ? ShadowJNIODef.MIN_VALID_ALTI() - 1 : ShadowJNIODef.MAX_VALID_ALTI() + 1;
		}
		// a negative whole one in its low 16 bits, clear of the separator flag that the pages add
		int alti = ShadowJNIODef.alti(metres, Math.max(0, Math.min(3, GetAltiAccu())));
		return alti < 0 ? alti & 0xffff : alti;
	}

	/** The metres an altitude holds, to the decimals it was kept with (433.5, -0.5, 433). */
	@Implementation
	public static String GetAltiValueString(int altitude) {
		return java.math.BigDecimal.valueOf(ShadowJNIODef.altiMetres(altitude)).stripTrailingZeros().toPlainString();
	}

	@Implementation
	public static long NewFndMsg() {
		return EngineMsg.newMsg();
	}

	@Implementation
	public static void FreeSrvMsg(long msg, int flag) {
		EngineMsg.free(msg);
		EngineFnd.free(msg);
	}

	/**
	 * The simple CAD viewer's background: grey, white, black (modes 0 to 2) or the given colour
	 * (3), kept in the configuration as the viewer reads it back.
	 */
	@Implementation
	public static void SetCadToolBgMode(int mode, int color) {
		int[] preset = {ShadowJNIOCommon.GetRgb(64, 64, 64), ShadowJNIOCommon.GetRgb(255, 255, 255), ShadowJNIOCommon.GetRgb(0, 0, 0)};
		putCfg("DB_CFG_CAD_TOOL_BG_CLR", mode >= 0 && mode < preset.length ? preset[mode] : color);
	}

	@Implementation
	public static int GetSimpCadCfgClr() {
		return DbGetCfgInt(EngineStore.utf8("DB_CFG_CAD_TOOL_BG_CLR"), 0);
	}

	/** The 2D map draws its tiles at their own size. */
	@Implementation
	public static double Get2dScale() {
		return 1;
	}

	/** Called as (scale, west, east, south, north), whatever the names say. */
	@Implementation
	public static int MakeTopographicSegGridObj(int scale, double lngMin, double lngMax, double latMin, double latMax) {
		return EngineCoord.makeSheetGrid(scale, lngMin, lngMax, latMin, latMax);
	}

	// ---- folders: passwords, loading, snapping; objects made from marks (EngineFolders) ----

	@Implementation
	public static int IsObjMapGroupCrypt(int id) {
		return EngineFolders.crypt(id);
	}

	@Implementation
	public static boolean CheckObjMapGroupPwd(int id, String pwd, boolean flag) {
		return EngineFolders.checkPwd(id, pwd);
	}

	/** Called as (id, crypt, new password, current password), as the folder screen passes them. */
	@Implementation
	public static boolean SetObjMapGroupPwd(int id, int crypt, String newPwd, String curPwd) {
		return EngineFolders.setPwd(id, crypt, newPwd, curPwd);
	}

	/** Called as (id, lock state, new password, current password), as the folder screen passes them. */
	@Implementation
	public static boolean SetObjMapGroupReadOnly(int id, int flag, String newPwd, String curPwd) {
		return EngineFolders.setReadOnly(id, flag, newPwd, curPwd);
	}

	/** A folder's 图层颜色, for its objects' lines and fills alike. */
	@Implementation
	public static int GetMapGroupClr(int id, boolean isFill) {
		return EngineFolders.colour(id);
	}

	@Implementation
	public static int GetMapSystemClr() {
		return EngineFolders.SYSTEM_COLOUR;
	}

	/** With test only counts; else also sets every subfolder as related. */
	@Implementation
	public static VcSubGroupRelate SetObjMapGroupChildRelate(int id, boolean test) {
		return EngineFolders.relateChildren(id, test);
	}

	/**
	 * Called as (main folder, folders merged into it, 1 keep first / 2 keep last, drop same-content
	 * objects, keep subfolders), as the merge screen passes them: the number of objects moved, -3
	 * when one chosen folder holds another, -1 when an id names no folder.
	 */
	@Implementation
	public static int MergeMainItemTreeGroup(int mainId, int[] ids, int mode, boolean unique, boolean keepSub) {
		return EngineFolders.merge(mainId, ids, mode, unique, keepSub);
	}

	@Implementation
	public static boolean LoadObjGroupFromDb(int id, String pwd) {
		return EngineFolders.setLoaded(id, true);
	}

	@Implementation
	public static boolean UnLoadObjGroup(int id, boolean save) {
		return EngineFolders.setLoaded(id, false);
	}

	@Implementation
	public static boolean IsObjMapGroupChildUnload(int id, boolean incSub) {
		return EngineFolders.unloaded(id, incSub);
	}

	/** Called as (folder, metres, test run, track points to marks), as the snapping screen passes them. */
	@Implementation
	public static VcSubGroupAdsorb DoObjMapGroupMarkAdsorb(int id, double dist, boolean test, boolean trackToMark) {
		return EngineFolders.adsorb(id, dist, test, trackToMark);
	}

	/** Where to look to see an object whole (its centre, in real coordinates if asked, and level); 1, or 0. */
	@Implementation
	public static int GetObjItemLlGo(int id, VcLatLngLv out, boolean real) {
		return EngineFolders.lookAt(id, out, real);
	}

	@Implementation
	public static VcMapSign[] GetMarksByIds(int[] ids) {
		return EngineFolders.marks(ids);
	}

	@Implementation
	public static int SetPointGenTrack(VcMapTrackPoint[] points, int count, byte[] name, byte[] comment) {
		return EngineFolders.fromPoints(EngineStore.TYPE_TRACK, points, count, name, comment);
	}

	@Implementation
	public static int SetPointGenShape(VcMapTrackPoint[] points, int count, byte[] name, byte[] comment) {
		return EngineFolders.fromPoints(EngineStore.TYPE_SHAPE, points, count, name, comment);
	}

	private static final String[] TOPOLOGY_TIPS = {
			"合并: 所选图形合并为一个图形, 重叠部分只保留一份",
			"交集: 只保留所选图形共同覆盖的部分",
			"差: 从第一个图形中去掉第二个图形覆盖的部分",
			"异或: 只保留被奇数个所选图形覆盖的部分"};

	/** What a shape operation (0 union, 1 intersection, 2 difference, 3 XOR) makes. */
	@Implementation
	public static byte[] GetShapeTopologyTipInfo(int op) {
		return op >= 0 && op < TOPOLOGY_TIPS.length ? EngineStore.utf8(TOPOLOGY_TIPS[op]) : null;
	}

	/** Called as (picked ids, their count, in: the result folder, out: the first shape's folder). */
	@Implementation
	public static String SetShapeToVector(int[] ids, int count, int[] group) {
		return EngineTracks.setTopologyShapes(ids, count, group);
	}

	@Implementation
	public static int GetShapeTopolyIdListCnt() {
		return EngineTracks.topologyShapes(false).length;
	}

	/** Called as (operation, the first two swapped, whether to tell): the picked shapes as text. */
	@Implementation
	public static String[] GetShapeTopolyList(int op, boolean swap, boolean tell) {
		return EngineTracks.topologyList(swap);
	}

	/** Called as (folder, operation, swapped, merge near points, delete the picked shapes, error text) (EngineTracks.topology). */
	@Implementation
	public static int DoMapShapeTopologyCal(int group, int op, boolean swap, boolean merge, boolean deleteSources, byte[] err) {
		return EngineTracks.topology(group, op, swap, deleteSources, err);
	}

	/** Shows the selection and everything below it. */
	@Implementation
	public static void ShowSelectedObjItemTree(boolean isTrack, boolean isSignat) {
		for (Integer id : EngineStore.S().selected) {
			hide(EngineStore.get(id), false, true);
		}
	}

	// ---- maps (EngineMaps): catalogue, custom maps, menus, overlay layers, downloads, tile records ----

	/** A map's name; type 100, which the map manager takes for all map types, named as it names it. */
	@Implementation
	public static String GetMapUtf8NameByID(int mapType, boolean isUseCurInfo) {
		return mapType == 100 ? "所有类型" : EngineMaps.mapName(mapType);
	}

	@Implementation
	public static boolean IsSatelliteMap(int mapType) {
		EngineMaps.BuiltIn b = EngineMaps.builtIn(mapType);
		VcCustomMap m = EngineMaps.custom(mapType);
		return b != null ? b.satellite : m != null && m.bIsSatellite;
	}

	@Implementation public static boolean IsMapTypeHasLayer(int mapType) { return EngineMaps.hasLayer(mapType); }
	@Implementation public static int GetMaxLevel(int mapType) { return JNIODef.MAX_LEVEL; }
	@Implementation public static int GetMinLevel(int mapType) { VcCustomMap m = EngineMaps.custom(mapType); return m != null ? m.iMinLevel : 1; }
	@Implementation public static int GetMapRealType(int mapType, int level) { return mapType; }
	@Implementation public static boolean IsDbRunning() { return true; }
	@Implementation public static void SetShowUtmGridLine(boolean v) { EngineStore.setSetting("ShowUtmGrid", v); }
	@Implementation public static boolean IsShowUtmGrid() { return EngineStore.boolSetting("ShowUtmGrid"); }
	@Implementation public static void ShowAltituteLine(boolean v) { EngineStore.setSetting("ShowAltituteLine", v); }
	@Implementation public static boolean IsShowAltituteLine() { return EngineStore.boolSetting("ShowAltituteLine"); }

	@Implementation public static VcCustomMap GetCustomMapCfg(int id) { return EngineMaps.custom(id); }
	@Implementation public static int SetCustomMapCfg(VcCustomMap cm, boolean asNew) { return EngineMaps.save(cm, asNew); }
	@Implementation public static VcCustomMap[] GetCustomMapCfgList(int sortMode, boolean ascending) { return EngineMaps.list(sortMode, ascending); }
	@Implementation public static VcCustomMap[] MakeCustomMapGroup() { return EngineMaps.groups(); }
	@Implementation public static VcCustomMap[] GetCustomMapCfgTmpChildList(long handle, int count) { return EngineMaps.groupMaps(handle); }
	@Implementation public static int GetCustomMapNewId() { return EngineMaps.newId(); }
	@Implementation public static String GetCustomMapRelateName(int id) { return EngineMaps.relateNames(id); }

	@Implementation
	public static void DelCustomMapCfg(int[] ids) {
		for (int id : ids) {
			EngineMaps.M().custom.remove(id);
		}
	}

	@Implementation public static int[] GetDefaultMenuList(boolean withCustom) { return EngineMaps.defaultMenu(withCustom); }
	@Implementation public static int GetnCusMapMenu() { return EngineMaps.M().menu == null ? 0 : EngineMaps.M().menu.length; }
	@Implementation public static int[] GetdwCusMapMenu() { return EngineMaps.M().menu == null ? null : EngineMaps.M().menu.clone(); }

	@Implementation
	public static void SaveCusMapMenuData(int[] menu, int count) {
		EngineMaps.M().menu = count <= 0 ? null : java.util.Arrays.copyOf(menu, count);
	}

	@Implementation public static int[] GetQuickSwitchMap() { return EngineMaps.M().quickSwitch == null ? null : EngineMaps.M().quickSwitch.clone(); }
	@Implementation public static void SaveQuickWitchMapData(int[] ids) { EngineMaps.M().quickSwitch = ids == null ? null : ids.clone(); }

	@Implementation public static int GetnSlc() { return EngineMaps.baseMaps().size(); }
	@Implementation public static boolean IsSysmapLayerCfgShow(int index) { return EngineMaps.layerCfg(index) != null; }
	@Implementation public static VcSysmapLayerCfg GetSysmapLayerCfgByIndex(int index) { return EngineMaps.layerCfg(index); }

	/** Called as (map type, layer, colour, text layer last). */
	@Implementation
	public static void SetSysmapLayerCfg(int mapType, int layerId, int clr, int txtLast) {
		EngineMaps.setLayerCfg(mapType, layerId, clr, txtLast);
	}

	@Implementation public static boolean IsMapAreaListZero() { return EngineMaps.M().areas.length == 0; }

	@Implementation
	public static boolean IsIdObjInMapAreaList(int id) {
		for (int a : EngineMaps.M().areas) {
			if (a == id) {
				return true;
			}
		}
		return false;
	}

	/** Called as (map type, start level, end level, version check, system area mode); step 2 asked a real download. */
	@Implementation
	public static void DownloadMap(int mapType, int start, int end, int versionCheck, int areaMode) {
		MapDownStatus s = new MapDownStatus();
		EngineMaps.status(s);
		EngineMaps.download(mapType, start, end, s.nSetup == 2);
	}

	/**
	 * Called as (operation, area range, path, map type, big font, start level, end level). An import
	 * (3) of a map database fails: the stand-in reads none (EngineMaps.refuse).
	 */
	@Implementation
	public static boolean MapManager(int op, int range, String path, int mapType, int bigFont, int start, int end) {
		if (op == 3) {
			return EngineMaps.refuse(EngineMaps.ERR_NOT_READ);
		}
		if (op == 0 || op == 2) {
			VcMapManagerArg arg = JNIOVar.GetMapManagerArg();
			EngineMaps.manage(op, range, mapType, start, end, arg);
			EngineStore.S().settings.put("MmArg", arg);
		}
		return true;
	}

	/** Called as (big font, dry run), for the map type the tidying record was given. */
	@Implementation
	public static boolean DbDataReduction(boolean bigFont, boolean dryRun) {
		synchronized (ShadowJNIOVar.class) {
			EngineMaps.reduce(EngineStore.intSetting("DdrMapType", EngineMaps.ALL_MAPS), dryRun, ShadowJNIOVar.ddrArg());
		}
		return true;
	}

	/** Called as (tile x, tile y, level, map type). */
	@Implementation
	public static VcMapDbSumary GetMapSumary(int x, int y, int level, int mapType) {
		return EngineMaps.summary(x, y, level, mapType);
	}

	/** The tile records are not files: a tile has none. */
	@Implementation
	public static VcMapTileFileRelate GetMapTileFile(int x, int y, int level, int mapType) {
		VcMapTileFileRelate r = new VcMapTileFileRelate();
		r.pFnList = new byte[0][];
		r.bFlagShare = new boolean[0];
		r.iMapType = mapType;
		r.iLevel = level;
		r.xindex = x;
		r.yindex = y;
		return r;
	}

	/** Called as (tile x, tile y, level, map type). */
	@Implementation
	public static int MakeTileTmpMapShape(int x, int y, int level, int mapType) {
		return EngineMaps.tileShape(x, y, level);
	}

	/** The maps a custom map may lay over itself or use as its base: every other map, by its map id. */
	@Implementation
	public static int[] GetAllMktMapIndex(int mapType, boolean isAdd) {
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		for (EngineMaps.BuiltIn b : EngineMaps.baseMaps()) {
			ids.add(b.id);
		}
		for (int id : EngineMaps.INNER_LAYERS) {
			ids.add(id);
		}
		ids.addAll(EngineMaps.M().custom.keySet());
		ids.remove(Integer.valueOf(mapType));
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	// ---- company favourites and service (EngineCloud) ----

	@Implementation
	public static void SetCompFavoriteLoadSyncFlag(int loadFlag, int syncFlag) {
		EngineStore.setSetting("CompFavoriteLoadFlag", loadFlag);
		EngineStore.setSetting("CompFavoriteSyncFlag", syncFlag);
	}

	@Implementation
	public static int GetCompFavoriteLoadFlag() {
		return EngineStore.intSetting("CompFavoriteLoadFlag", 0);
	}

	@Implementation
	public static int GetCompFavoriteSyncFlag() {
		return EngineStore.intSetting("CompFavoriteSyncFlag", 0);
	}

	/** The service as a company server offered it: none has been received. */
	@Implementation
	public static VcOmapService DbGetCompServiceSrc(long serviceId) {
		return EngineStore.fill(new VcOmapService());
	}

	@Implementation
	public static VcMyMixData DbCfgGetCompLoginExtListP() {
		return EngineCloud.savedServers();
	}

	@Implementation
	public static void DbCfgSetCompLoginExtListP(long list, int count) {
		EngineCloud.saveServers(list, count);
	}

	// ---- 2D and 3D display (the renderer is not rebuilt; its settings are kept) ----

	/** 3 is full 3D, 1 is 3D drawn as 2D, anything else 2D. */
	@Implementation public static void Set3DMode(int mode, boolean isSave) { EngineStore.setSetting("3DMode", mode); }
	@Implementation public static boolean Is3DMode() { int m = EngineStore.intSetting("3DMode", 2); return m == 1 || m == 3; }
	@Implementation public static boolean Is3DFullMode() { return EngineStore.intSetting("3DMode", 2) == 3; }
	@Implementation public static boolean Is3DTo2DMode() { return EngineStore.intSetting("3DMode", 2) == 1; }
	/** 1 in 3D (either mode above), 0 in 2D, as the tools that need 3D read it. */
	@Implementation public static int GetI3DMode() { return Is3DMode() ? 1 : 0; }

	/** Called as (engine type, 3D-to-2D scale, 3D scale); -1 leaves a value as it is. */
	@Implementation
	public static void Set3dEngineType(int type, double scale2d, double scale3d) {
		if (scale2d >= 0) {
			EngineStore.setSetting("2dScaleSet", scale2d);
		}
		if (scale3d >= 0) {
			EngineStore.setSetting("3dScaleSet", scale3d);
		}
	}

	/** A scale of 0 is the default one. */
	@Implementation public static double Get2dScaleSet() { return EngineStore.doubleSetting("2dScaleSet", 0); }
	@Implementation public static double Get3dScaleSet() { return EngineStore.doubleSetting("3dScaleSet", 0); }
	@Implementation public static double Get3dMapDefaultScale(boolean for2d) { return 1.0; }
	@Implementation public static void SetAlt3dScaleSave(boolean save) { EngineStore.setSetting("Alt3dScaleSave", save); }

	// ---- the message log (EngineFnd) ----

	@Implementation
	public static long DbGetSrvMsgSummary(int type, int site, int[] count, boolean all) {
		return EngineFnd.summary(count, all);
	}

	@Implementation
	public static VcSrvMessage[] GetSrvMessages(long list, int count) {
		return EngineFnd.messages(list, count);
	}

	@Implementation
	public static long GetSubSrvMsg(long list, int index) {
		return EngineFnd.sub(list, index);
	}

	/** Called as (conversation, after time, 0, after message, 0, last count, count out, company). */
	@Implementation
	public static long DbGetSrvMsgNew(long idSrv, int afterTm, int para, long afterLog, long end, int count, int[] out, boolean company) {
		return EngineFnd.newer(idSrv, afterTm, afterLog, count, out);
	}

	/** Called as (conversation, 0, 0, 2 to mark read, offset, count, order, count out, company). */
	@Implementation
	public static long DbGetSrvMsg(long idSrv, int type, int beg, int mark, int offset, int count, int order, int[] out, boolean company) {
		return EngineFnd.page(idSrv, mark, offset, count, out);
	}

	@Implementation
	public static int DbGetSrvMsgNum(long idSrv, int type, int beg, int end, int para, int last, int id, boolean company) {
		return EngineFnd.chat(idSrv).size();
	}

	@Implementation
	public static long DbGetSrvMsgByID(long idLog, boolean company, boolean qun, boolean sub) {
		return EngineFnd.one(EngineFnd.byId(idLog));
	}

	/** The parts of a logged message (one), or the objects of an object message (EngineMsg). */
	@Implementation
	public static int GetFndMsgCnt(long msg) {
		if (EngineFnd.msg(msg) != null) {
			return 1;
		}
		java.util.List<Object[]> m = EngineMsg.store().msgs.get(msg);
		return m == null ? 0 : m.size();
	}

	@Implementation
	public static VcSrvMessage GetSrvMessage(long msg) {
		EngineFnd.Msg g = EngineFnd.msg(msg);
		return g == null ? null : EngineStore.copyOf(g.m);
	}

	/** The message's text; its part type is 0, plain text. */
	@Implementation
	public static byte[] FmtSrvMsgDetail(long msg, int flag, int[] type) {
		EngineFnd.Msg g = EngineFnd.msg(msg);
		if (g == null) {
			return null;
		}
		if (type != null && type.length > 0) {
			type[0] = 0;
		}
		return EngineStore.utf8(g.text);
	}

	@Implementation
	public static int GetSrvMsgDirType(long msg, boolean company) {
		EngineFnd.Msg g = EngineFnd.msg(msg);
		return g == null ? 0 : g.m.direction;
	}

	@Implementation
	public static byte[] GetFndMsgNewUserMsg(long msg, int index, int[] size) {
		EngineFnd.Msg g = EngineFnd.msg(msg);
		return g == null ? null : EngineStore.utf8(g.text);
	}

	/** What an object of a message shows: its name (buf is the object's or folder's handle). */
	@Implementation
	public static byte[] GetFndMsgShow2(long buf, int type) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null ? null : nameOf(o);
	}

	/** Called as (0, conversation, company): deletes the conversation's messages. */
	@Implementation
	public static void DbDelLog(long unused, long idSrv, boolean company) {
		EngineFnd.delLog(idSrv);
	}

	/** The app calls it to mark a message read. */
	@Implementation
	public static void DbSetSrvMsgUnread(long idLog) {
		EngineFnd.markRead(idLog);
	}

	@Implementation
	public static long DbSrhSrvMsg(long idSrv, int type, int para, byte[] keyword, int max, int[] out, boolean company) {
		return EngineFnd.search(idSrv, keyword, out);
	}

	/** A message's place in its conversation, counted from 1; 0 when it is not there. */
	@Implementation
	public static int DbLocateSrvMsg(long idLog, long idSrv, long cur, long last, int type, int para, boolean company) {
		return EngineFnd.position(idLog, idSrv) + 1;
	}

	// ---- map animation: the last command saved of each type, offered as the next one's template ----

	@Implementation
	public static void DbSaveMapScriptCmd(int objId, long scmd) {
		EngineStore.S().settings.put("MscSaved:" + objId, scmd);
	}

	@Implementation
	public static long DbLoadMapScriptCmd(int objId) {
		return (Long) EngineStore.S().settings.getOrDefault("MscSaved:" + objId, 0L);
	}

	/** The names of the animation commands, by JNIODef.MAP_SCRIPT_CMD_* number (1 to 13). */
	private static final String[] MSC_NAMES = {"移动到位置", "轨迹动画", "文字弹出动画", "时间文本", "图形动画", "音频附件",
			"视频附件", "图片附件", "空指令", "子动画", "切换地图", "显示或隐藏对象", "3D环绕旋转"};

	@Implementation
	public static byte[] GetMapScriptCmdName(int cmdType) {
		return cmdType >= 1 && cmdType <= MSC_NAMES.length ? EngineStore.utf8(MSC_NAMES[cmdType - 1]) : null;
	}

	/** A command as its row describes it: its name. */
	@Implementation
	public static byte[] GetMapScriptCmdDesc(int cmdType, long lCmdP) {
		return GetMapScriptCmdName(cmdType);
	}

	/**
	 * A command's times in ms, called as (type, buffer, start, duration, end): its start, its run
	 * or jump time, and its end (ShadowJNIOCommon.mscEndMsec); left as given for a buffer of none.
	 */
	@Implementation
	public static void GetMapScriptCmdTime(int cmdType, long lCmdP, long[] start, long[] last, long[] end) {
		if (!EngineStore.S().settings.containsKey("Msc:" + lCmdP)) {
			return;
		}
		start[0] = ShadowJNIOCommon.mscMsec(lCmdP, "iStartMsec");
		end[0] = ShadowJNIOCommon.mscEndMsec(lCmdP);
		last[0] = end[0] - start[0];
	}

	/**
	 * 0 while a command runs in its animation, 1 when it is switched off: the command page saves
	 * bStatus 1 for a command that runs (its box starts ticked); one without bStatus always runs.
	 */
	@Implementation
	public static int GetMapScriptCmdStatus(int cmdType, long lCmdP) {
		Object o = EngineStore.S().settings.get("Msc:" + lCmdP);
		return o != null && EngineStore.field(o.getClass(), "bStatus") != null
				&& ShadowJNIOCommon.mscMsec(lCmdP, "bStatus") == 0 ? 1 : 0;
	}

	/** Switches a command on or off (GetMapScriptCmdStatus) in its buffer. */
	@Implementation
	public static void SwitchScriptStatus(int cmdType, long lCmdP) {
		ShadowJNIOCommon.setMsc(cmdType, lCmdP, "bStatus", GetMapScriptCmdStatus(cmdType, lCmdP), false);
	}

	/** The commands with the chosen ones (selIdx) starting adjTime ms later (earlier when negative, not before 0), each in a new buffer. */
	@Implementation
	public static VcMapScriptCmd[] AdjScriptTm(VcMapScriptCmd[] cmds, int[] selIdx, long adjTime) {
		VcMapScriptCmd[] a = EngineStore.copyOf(cmds);
		for (int i = 0; a != null && i < selIdx.length; i++) {
			VcMapScriptCmd c = a[selIdx[i]];
			long p = ShadowJNIOCommon.setMsc(c.iCmdID, c.pCmdArgv, "iStartMsec",
					Math.max(0, ShadowJNIOCommon.mscMsec(c.pCmdArgv, "iStartMsec") + adjTime), true);
			c.pCmdArgv = p == -1 ? c.pCmdArgv : p;
		}
		return a;
	}

	/** The commands without their copy or cut marks (bTmp). */
	@Implementation
	public static VcMapScriptCmd[] ResetMapScriptCmdTmpValue(VcMapScriptCmd[] cmds) {
		VcMapScriptCmd[] a = EngineStore.copyOf(cmds);
		for (int i = 0; a != null && i < a.length; i++) {
			a[i].bTmp = 0;
		}
		return a;
	}

	/** Called as (commands, count, chosen indices, their count): the count commands but the chosen ones. */
	@Implementation
	public static VcMapScriptCmd[] DelMapScriptCmdByIndex(VcMapScriptCmd[] cmds, int count, int[] selIdx, int selCnt) {
		List<VcMapScriptCmd> a = new ArrayList<>();
		for (int i = 0; cmds != null && i < Math.min(count, cmds.length); i++) {
			int k = 0;
			while (k < selCnt && selIdx[k] != i) {
				k++;
			}
			if (k == selCnt) {
				a.add(EngineStore.copyOf(cmds[i]));
			}
		}
		return a.toArray(new VcMapScriptCmd[0]);
	}

	/** Called as (commands, count): the count commands by their start time, keeping the order of equal ones. */
	@Implementation
	public static VcMapScriptCmd[] SortMapScriptCmdByTime(VcMapScriptCmd[] cmds, int count) {
		VcMapScriptCmd[] a = cmds == null ? null : EngineStore.copyOf(Arrays.copyOf(cmds, Math.min(count, cmds.length)));
		if (a != null) {
			Arrays.sort(a, java.util.Comparator.comparingLong(c -> ShadowJNIOCommon.mscMsec(c.pCmdArgv, "iStartMsec")));
		}
		return a;
	}

	/**
	 * Called as (commands, count, row, copied): the commands marked copied (bTmp 1, each in a new
	 * buffer) or cut (2) put in unmarked before the row; the cut ones leave their place, and with
	 * copied set the copied ones lose their mark.
	 */
	@Implementation
	public static VcMapScriptCmd[] PasteMapScriptCmdByTmp(VcMapScriptCmd[] cmds, int count, int index, boolean bClear) {
		List<VcMapScriptCmd> kept = new ArrayList<>();
		List<VcMapScriptCmd> marked = new ArrayList<>();
		int at = 0;
		for (int i = 0; cmds != null && i < Math.min(count, cmds.length); i++) {
			VcMapScriptCmd c = EngineStore.copyOf(cmds[i]);
			if (c.bTmp != 0) {
				VcMapScriptCmd m = EngineStore.copyOf(c);
				m.bTmp = 0;
				m.pCmdArgv = c.bTmp == 1 ? ShadowJNIOCommon.GetDstCmd(c.iCmdID, EngineStore.S().settings.get("Msc:" + c.pCmdArgv)) : c.pCmdArgv;
				marked.add(m);
			}
			if (c.bTmp != 2) {
				c.bTmp = bClear ? 0 : c.bTmp;
				kept.add(c);
				at += i < index ? 1 : 0;
			}
		}
		kept.addAll(at, marked);
		return kept.toArray(new VcMapScriptCmd[0]);
	}

	/** 1 while the animation run is paused (SetJumpSlidePause), else 0. */
	@Implementation
	public static long GetJumpSlidePause() {
		return EngineStore.S().settings.containsKey("MscPausedAt") ? 1 : 0;
	}

	/**
	 * Pauses or resumes the animation run's clock (ShadowJNIOMapSrvFunc.runMsec); on resuming,
	 * returns how long it stood paused, in ms, else 0.
	 */
	@Implementation
	public static long SetJumpSlidePause(boolean isSetPause) {
		java.util.Map<String, Object> m = EngineStore.S().settings;
		long now = android.os.SystemClock.uptimeMillis();
		if (isSetPause && !m.containsKey("MscPausedAt")) {
			m.put("MscRunBase", ShadowJNIOMapSrvFunc.runMsec());
			m.put("MscRunSince", -1L);
			m.put("MscPausedAt", now);
		} else if (!isSetPause && m.containsKey("MscPausedAt")) {
			m.put("MscRunSince", now);
			return now - (Long) m.remove("MscPausedAt");
		}
		return 0;
	}

	/** The temporary map animation that a new animation starts as (the favourites browser opens this id). */
	static final int TMP_SCRIPT_ID = 245;

	/** Makes the temporary map animation a new empty one. */
	@Implementation
	public static void ResetTmpMapScrip() {
		VcMapScript s = new VcMapScript();
		s.strName = new byte[0];
		EngineStore.delete(TMP_SCRIPT_ID);
		EngineStore.put(TMP_SCRIPT_ID, 53, 0, s);
	}

	/**
	 * Saves a map animation (object type 53) with its commands and tracks: the saved object the id
	 * names, else (a temporary one too) a new one in the folder (index) or the favourites root.
	 * Only a check writes nothing.
	 */
	@Implementation
	public static int SetObjMapScriptInfo(int nObjId, int index, byte[] name, byte[] comment, boolean isIgnComm,
			int[] retFlag, boolean isLoop, VcMapScriptCmd[] cmds, int cmdCnt, VcMapScriptTrack[] tracks, int trackCnt) {
		EngineStore.Obj o = EngineStore.get(nObjId);
		if (isIgnComm) {
			return nObjId;
		}
		VcMapScript s = new VcMapScript();
		s.strName = name;
		s.pstrComment = comment;
		s.pMsc = EngineStore.copyOf(cmds);
		s.nMsc = cmds == null ? 0 : cmdCnt;
		s.pMst = EngineStore.copyOf(tracks);
		s.nMst = tracks == null ? 0 : trackCnt;
		if (o != null && o.type == 53 && !EngineStore.isTmp(o.id)) {
			o.data = s;
			return o.id;
		}
		return EngineStore.add(53, EngineStore.group(index) != null ? index : EngineStore.ROOT_ID, s).id;
	}

	/** The map animation of an item handle, when the item is of that type (index). */
	@Implementation
	public static VcMapScript GetObjItemObjScript(long lBufP, int index) {
		EngineStore.Obj o = EngineStore.byHandle(lBufP, EngineStore.ITEM);
		return o != null && o.type == index && o.data instanceof VcMapScript ? (VcMapScript) EngineStore.data(o) : null;
	}

	/** Restores an object database backup (maintenance mode) into the database file. */
	@Implementation
	public static boolean FixRepairObjDb(String srcPath, String dstPath, String tmpPath) {
		return EngineStore.repairObjDb(srcPath, dstPath, tmpPath);
	}

	/** Restores an object database backup (normal mode) in place of the favourites. */
	@Implementation
	public static void RepairObjDb(byte[] dbPath) {
		EngineStore.restoreObjDb(EngineStore.text(dbPath));
	}

	// ---- the map's own object work (EngineEdit): the tap's hit test, the edit modes' temporary track and shape ----

	/**
	 * Called as (map pixel x, y, level, map type, screen x, y): the object shown under the pixel at
	 * that level, 0 when there is none; GET_HOTID_* then tell what was hit.
	 */
	@Implementation
	public static int GetHotPointID(long x, long y, int level, int mapType, int screenX, int screenY) {
		return EngineEdit.hitTest(x, y, level, mapType);
	}

	/** The objects shown within distPixel map pixels of a map pixel at a level, as the tap's hit test finds them. */
	@Implementation
	public static VcSrhObjItem[] GetSelectObjItemInTreeByPoint(long x, long y, int level, int mapType, int distPixel) {
		List<VcSrhObjItem> items = new ArrayList<>();
		for (EngineStore.Obj o : EngineEdit.near(x, y, level, mapType, distPixel).keySet()) {
			items.add(EngineSearch.item(o, items.size()));
		}
		return items.toArray(new VcSrhObjItem[0]);
	}

	/**
	 * Called as (object, map pixel x, y, level, map type): the move bubble starts shifting the
	 * object from that point; an id that names no object (the move from an object's page passes
	 * 240, having selected the object) shifts the selected object. Kept: the object and its
	 * offset from the point.
	 */
	@Implementation
	public static void BeginShiftObjMapObj(int nObjId, long x, long y, int level, int mapType) {
		int id = EngineStore.get(nObjId) != null ? nObjId : EngineStore.S().selected.stream().findFirst().orElse(0);
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null) {
			ClearShiftObjMapId();
			return;
		}
		VcLatLng at = MapPixelToLngLat(x, y, level, mapType);
		VcLatLng obj = at;
		VcMapPoint p = shiftPoint(o);
		if (p != null) {
			VcPoint64 px = LngLatToMapPixel(p.lng, p.lat, level, mapType, EngineFolders.realLl(shiftLead(o)));
			obj = MapPixelToLngLat(px.x, px.y, level, mapType);
		}
		EngineStore.setSetting("ShiftObj", new double[] {id, obj.lng - at.lng, obj.lat - at.lat});
	}

	/** The point that a move keeps at its offset from the finger: a mark's own, a shape's or track's first, a folder's first such object's; null for others. */
	private static VcMapPoint shiftPoint(EngineStore.Obj o) {
		if (o.data instanceof VcMapSign) {
			return ((VcMapSign) o.data).mp;
		}
		if (o.type == EngineStore.TYPE_GROUP) {
			EngineStore.Obj lead = shiftLead(o);
			return lead == null ? null : shiftPoint(lead);
		}
		return (o.data instanceof VcMapTrack || o.data instanceof VcMapShape) && !o.points.isEmpty() ? o.points.get(0).mp : null;
	}

	/** The object whose point leads a move: the object itself, or a folder's first mark, track or shape with a point; null when none. */
	private static EngineStore.Obj shiftLead(EngineStore.Obj o) {
		return o.type != EngineStore.TYPE_GROUP ? o
				: EngineFolders.below(o).stream().filter(ShadowJNIOMapSrv::shiftable).findFirst().orElse(null);
	}

	/** Whether a move moves the object itself: a mark, or a track or shape with a point. */
	private static boolean shiftable(EngineStore.Obj o) {
		return o.type != EngineStore.TYPE_GROUP && shiftPoint(o) != null;
	}

	/** The object being shifted, 0 when none. */
	@Implementation
	public static int GetIdObjShift() {
		double[] shift = EngineStore.setting("ShiftObj", double[].class);
		return shift == null ? 0 : (int) shift[0];
	}

	/**
	 * Moves the shifted object with the point (map pixel x, y of a level), keeping its offset: a
	 * mark, or every point of a shape or track, by the pixels its (first) point moves. A folder
	 * moves every mark, track and shape under it, sub-folders included, by as many pixels; with
	 * flag 1, an object in a folder with 对象关联 set moves every object under that folder with it.
	 */
	@Implementation
	public static boolean DoShiftObjMapObj(int nObjId, long x, long y, int level, int mapType, int flag) {
		double[] shift = EngineStore.setting("ShiftObj", double[].class);
		EngineStore.Obj o = EngineStore.get(nObjId);
		if (shift == null || (int) shift[0] != nObjId || o == null || shiftPoint(o) == null) {
			return false;
		}
		VcLatLng at = MapPixelToLngLat(x, y, level, mapType);
		VcPoint64 to = LngLatToMapPixel(at.lng + shift[1], at.lat + shift[2], level, mapType, false);
		VcPoint64 from = LngLatToMapPixel(shiftPoint(o).lng, shiftPoint(o).lat, level, mapType, EngineFolders.realLl(shiftLead(o)));
		List<EngineStore.Obj> moved = o.type == EngineStore.TYPE_GROUP ? EngineFolders.below(o)
				: flag == 1 && IsObjItemParentGroupRelate(nObjId) ? EngineFolders.below(EngineStore.group(o.parent)) : Arrays.asList(o);
		for (EngineStore.Obj m : moved) {
			if (shiftable(m)) {
				shiftBy(m, to.x - from.x, to.y - from.y, level, mapType);
			}
		}
		return true;
	}

	/** Moves a mark, or every point of a shape or track, by (dx, dy) map pixels of a level; its points become map coordinates. */
	private static void shiftBy(EngineStore.Obj o, long dx, long dy, int level, int mapType) {
		boolean real = EngineFolders.realLl(o);
		List<VcMapPoint> points = new ArrayList<>();
		if (o.data instanceof VcMapSign) {
			points.add(((VcMapSign) o.data).mp);
			((VcMapSign) o.data).bRealLl = 0;
		} else {
			o.points.forEach(p -> points.add(p.mp));
			if (o.data instanceof VcMapTrack) {
				((VcMapTrack) o.data).bRealLl = 0;
			} else {
				((VcMapShape) o.data).bRealLl = 0;
			}
		}
		for (VcMapPoint p : points) {
			VcPoint64 px = LngLatToMapPixel(p.lng, p.lat, level, mapType, real);
			VcLatLng ll = MapPixelToLngLat(px.x + dx, px.y + dy, level, mapType);
			p.lng = ll.lng;
			p.lat = ll.lat;
		}
		o.tmModify = EngineStore.now();
	}

	/**
	 * The move bubble's copy, called as (the operation's name, with contents, with attachments,
	 * keep ids): the object being moved is copied where it stands into its own folder, the
	 * original keeping its id; the copy becomes the selection and the object moved from then on.
	 * The count copied, 0 when nothing is moved.
	 */
	@Implementation
	public static int DoCopySelectedObjItem(byte[] name, boolean isCopySub, boolean isCopyAtta, boolean isKeepId) {
		double[] shift = EngineStore.setting("ShiftObj", double[].class);
		EngineStore.Obj o = shift == null ? null : EngineStore.get((int) shift[0]);
		if (o == null) {
			return 0;
		}
		shift[0] = EngineStore.copy(o, o.parent).id;
		EngineStore.setSetting("ShiftObj", shift);
		SelectObjItemInTree(new int[] {(int) shift[0]}, false, 0);
		return 1;
	}

	@Implementation
	public static void ClearShiftObjMapId() {
		EngineStore.S().settings.remove("ShiftObj");
	}

	/** Called as (track show type, map type, CAD, continue): a fresh temporary track to draw. */
	@Implementation
	public static void InitTmpMapTrackType(int trackType, int mapType, boolean isCad, boolean isContinue) {
		EngineEdit.newTmpTrack(trackType);
	}

	/** Called as (shape type, map type, CAD, continue): a fresh temporary shape to draw. */
	@Implementation
	public static void InitTmpMapShapeType(int shapeType, int mapType, boolean isCad, boolean isContinue) {
		EngineEdit.newTmpShape();
	}

	/** Called as (shape, index or -1 for the end, map pixel x, y, level, map type, altitude, insert, colour, flag). */
	@Implementation
	public static void AddObjMapShapePoint(int id, int index, long x, long y, int level, int mapType, double alt,
			boolean insert, int color, int flag) {
		EngineEdit.shapePoint(id, EngineStore.TYPE_SHAPE, index, x, y, level, alt);
	}

	/** Called as (track, index or -1 for the end, map pixel x, y, level, map type, altitude, insert, flag): 轨迹点编辑's new point. */
	@Implementation
	public static void AddObjMapTrackPoint(int id, int index, long x, long y, int level, int mapType, double alt,
			boolean insert, int flag) {
		EngineEdit.shapePoint(id, EngineStore.TYPE_TRACK, index, x, y, level, alt);
	}

	/** Called as (track, point index, map pixel x, y, level, map type, altitude, can merge, flag): the point dragged there. */
	@Implementation
	public static void SetObjMapTrackPoint(int id, int index, long x, long y, int level, int mapType, double alt, int isMerge, int flag) {
		EngineEdit.movePoint(id, index, x, y, level, alt);
	}

	@Implementation
	public static int SetObjMapShapePoint(int id, int index, long x, long y, int level, int mapType, double alt, int color,
			int adsorb, int flag) {
		return EngineEdit.movePoint(id, index, x, y, level, alt) ? 1 : 0;
	}

	/** 轨迹修剪's end: the shape drawn becomes the clip shape (218); false with fewer than two points. */
	@Implementation
	public static boolean EndSltShapePoint(boolean isSave) {
		return EngineEdit.endSltShape();
	}

	@Implementation
	public static void ResetSltShapePoint(boolean keep) {
		EngineStore.delete(EngineEdit.SLT_SHAPE_ID);
	}

	/**
	 * 轨迹修剪: the parts of a track inside a shape (outside, with isKeepInside unset) become tracks of
	 * its style beside it; with isDelSrc the track goes.
	 */
	@Implementation
	public static void ClipTrackByShape(int trackId, int shapeId, boolean isKeepInside, boolean isDelSrc) {
		EngineTracks.clip(trackId, shapeId, isKeepInside, isDelSrc);
	}

	/**
	 * Ends the temporary track drawn (called with isSave set): its id, or 0 with ret[0] 0 when it
	 * has fewer than two points.
	 */
	@Implementation
	public static int EndTmpMapTrack(int[] ret, boolean isSave) {
		int id = EngineEdit.end(EngineEdit.TMP_TRACK_ID);
		if (ret != null && ret.length > 0) {
			ret[0] = id;
		}
		return id;
	}

	/** Ends the temporary shape drawn: its id, or 0 when it has fewer than two points. */
	@Implementation
	public static int EndTmpMapShape() {
		return EngineEdit.end(EngineEdit.TMP_SHAPE_ID);
	}

	/** The detail of the track of an object buffer (its one caller passes index 0, the whole track). */
	@Implementation
	public static MapTrackDetail GetObjMapTrackBufDetail(long buf, int index) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null || o.type != EngineStore.TYPE_TRACK ? null : GetObjMapTrackDetail(o.id);
	}

	/** The detail of the shape of an object buffer (called as (buffer, the shape's id)). */
	@Implementation
	public static MapShapeDetail GetObjMapShapeBufDetail(long buf, int id) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null ? null : EngineTracks.shapeDetail(o.id);
	}

	/** A track's points replaced by the first count of points, in the track's own coordinates. */
	@Implementation
	public static boolean SetObjMapTrackPointExt2(int id, VcMapTrackPoint[] points, int count, boolean isReal,
			boolean isCalcLen, boolean refresh) {
		return setPoints(id, EngineStore.TYPE_TRACK, points, count);
	}

	private static boolean setPoints(int id, int type, VcMapTrackPoint[] points, int count) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != type || points == null || count < 0 || count > points.length) {
			return false;
		}
		o.points.clear();
		for (int i = 0; i < count; i++) {
			o.points.add(EngineStore.copyOf(points[i]));
		}
		o.tmModify = EngineStore.now();
		return true;
	}

	// ---- chat data messages, attachments to messages, saved animations ----

	/** Adds a picture, file or voice message's data to a message (EngineMsg); its count, or 0. */
	@Implementation
	public static int AddFndMsg(long hFnd, int iType, byte[] szMsg) {
		return EngineMsg.addData(hFnd, iType, szMsg);
	}

	/** Adds a library attachment to a message (EngineAtta); its count, or 0 for an unknown one. */
	@Implementation
	public static int AddFndMsgSignAttachExt(long hFnd, long attaId, boolean isBigPic) {
		return EngineAtta.addToMessage(hFnd, attaId);
	}

	/** A saved map animation (object type 53), or with isOnlyName its name alone; null for none. */
	@Implementation
	public static VcMapScript GetObjMapScript(int nObjId, boolean isOnlyName) {
		EngineStore.Obj o = EngineStore.get(nObjId);
		if (o == null || o.type != 53 || !(o.data instanceof VcMapScript)) {
			return null;
		}
		VcMapScript s = (VcMapScript) EngineStore.data(o);
		if (isOnlyName) {
			VcMapScript n = new VcMapScript();
			n.strName = s.strName;
			return n;
		}
		return s;
	}
}
