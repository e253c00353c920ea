package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapLib, the map view's side of the
 * engine. It draws no map. Its start reads the object database and counts failed starts; a tile
 * asked for tells the type and level shown. It places the temporary mark and track and my position,
 * keeps the screen size, the favourites' objects, the selected areas and the search history, decodes
 * and downloads no elevation file (EngineMaps.refuse), and
 * answers distances, name checks and searches from its own tables (EnginePlaces) and the
 * calendar's months and lunar dates; the search and
 * routing servers are unreachable, and the rest keeps Robolectric's default answers.
 */
@Implements(JNIOMapLib.class)
public class ShadowJNIOMapLib {

	/** The level of a first start's map: MapView's default centre is a pixel of level 9. */
	static final int START_LEVEL = 9;

	/**
	 * The engine's start, called with its folder (twice): its configuration and objects are then in
	 * that folder's data, its maps in its map (as maintenance mode names them). The object
	 * database of its data folder (data/oobj.odb, where maintenance mode restores a backup) takes
	 * the favourites' place when one has been written since it was last read; the favourites are
	 * then that database, kept over the later starts. The start counts as a failed one
	 * (HandleCorePanicTimes, under its data folder) until the app clears the count when its load
	 * has finished. Until a zoom, jump or tile tells otherwise, the map shown is of the type the
	 * start is given, at the level of MapView's default centre (START_LEVEL). The screen's density
	 * (dpi) is kept.
	 */
	@Implementation
	public static void InitOmap(Object context, long callback, int width, int height, int dpi, int mapType, byte[] curDir,
			byte[] dataDir, int lang, boolean isTw) {
		EngineStore.setSetting("Dpi", dpi);
		EngineStore.S().settings.putIfAbsent("MapTypeAndLevel", new int[] {mapType, START_LEVEL});
		EngineStore.S().dataPath = EngineStore.text(dataDir) + "/data";
		EngineStore.S().mapPath = EngineStore.text(dataDir) + "/map";
		java.io.File db = new java.io.File(EngineStore.S().dataPath, "oobj.odb");
		if (db.exists() && db.lastModified() != EngineStore.S().objDbRead) {
			EngineStore.S().objDbRead = db.lastModified();
			EngineStore.restoreObjDb(db.getPath());
		}
		ShadowJNIOMapSrvFunc.HandleCorePanicTimes(EngineStore.S().dataPath, ShadowJNIODef.PANIC_INC);
	}

	/**
	 * A tile, called as (x, y, level, map type, buffer, main map, ...): the stand-in draws none;
	 * a tile of the main map (the eagle eye asks with false) tells the type and level shown.
	 */
	@Implementation
	public static int GetMap2(int x, int y, int level, int mapType, byte[] data, boolean main, int[] time1, int[] time2,
			int[] serverId) {
		if (main) {
			ShadowJNIOMapSrv.SetMapTypeAndLevel(mapType, level);
		}
		return 0;
	}

	/** The distance in km between two points, called as (lng, lat, lng, lat, type, flag). */
	@Implementation
	public static double GetDistance(double lng1, double lat1, double lng2, double lat2, int type, boolean special) {
		return EngineGeo.distance(lng1, lat1, lng2, lat2) / 1000;
	}

	/** A route's directions title; count gets its segment count (EngineTracks.routeTitle). */
	@Implementation
	public static byte[] GetMapDirectionsTitle(long buf, int[] count) {
		return EngineStore.utf8(EngineTracks.routeTitle(buf, count));
	}

	/** A segment's title; count gets its count of directions. */
	@Implementation
	public static byte[] GetMapDirectionsTitleS(long buf, int seg, int[] count) {
		return EngineStore.utf8(EngineTracks.routeSegment(buf, seg, count));
	}

	@Implementation
	public static byte[] GetMapDirectionsTitleSS(long buf, int seg, int step, int[] count) {
		return EngineStore.utf8(EngineTracks.routeStep(buf, seg, step));
	}

	/** The map view's size in map pixels, as the map view reports it. */
	@Implementation
	public static void SetScreenSize(int w, int h) {
		EngineStore.setSetting("ScreenSize", new int[] {w, h});
	}

	/**
	 * Called as (pixel x, pixel y, level of those pixels, map type, altitude, unit, angle, ...):
	 * places the temporary mark (object 211) at that point of the map, in the map's own
	 * coordinates; the elevation-mark tool's angle -2 makes it an elevation mark (a sign type other
	 * than 0, which the mark editor shows with its 标高设置) with the icon and display distance of
	 * the elevation-mark settings.
	 */
	@Implementation
	public static void SetTmpMapSign(long x, long y, int level, int mapType, double alt, int rUnitId, int rUnitAngle,
			int rUnitStatus, boolean sameDirection) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		ShadowJNIOMapSrv.placeTmpSign(ll[1], ll[0], false, alt);
		if (rUnitAngle == -2) {
			VcMapSign s = (VcMapSign) EngineStore.get(EngineStore.TMP_SIGN_ID).data;
			VcMarkElevSet set = ShadowJNIOMapSrv.GetMarkElevSet();
			s.iType = 1;
			if (set.pic != null) {
				s.pic = set.pic;
			}
			s.fDiff = (float) set.dist;
		}
	}

	/**
	 * My position as the map screen places it, called as (lng/lat, radius, angle, level, map type,
	 * time, altitude, real-coordinate flag): kept as lng, lat, altitude and the flag (false: a fix
	 * as it came, real WGS84; true: already put in the map's datum), and recorded while a track is
	 * being recorded.
	 */
	@Implementation
	public static boolean SetMeSta(double[] lngLat, int radius, int angle, int level, int mapType, int time, double alt,
			boolean bReal) {
		EngineStore.setSetting("MeSta", new double[] { lngLat[0], lngLat[1], alt, bReal ? 1 : 0 });
		ShadowJNIOMapSrv.recordPosition(lngLat[0], lngLat[1], time, alt);
		return true;
	}

	/**
	 * My last position into lngLat, in the map's datum as GetLastStaL gives it (and its altitude
	 * into status[0]); false before any is placed.
	 */
	@Implementation
	public static boolean GetMeSta(double[] lngLat, int[] status) {
		double[] me = EngineStore.setting("MeSta", double[].class);
		if (me == null) {
			return false;
		}
		VcLatLng ll = ShadowJNIOMapSrv.GetLastStaL(0, 0);
		lngLat[0] = ll.lng;
		lngLat[1] = ll.lat;
		if (status != null && status.length > 0) {
			status[0] = (int) me[2];
		}
		return true;
	}

	// ---- the calendar: months of 1 to 12 ----

	@Implementation
	public static int getSolarMonthDays(int year, int month) {
		return java.time.YearMonth.of(year, month).lengthOfMonth();
	}

	/** The day's column in the calendar's week, which starts on Sunday (0). */
	@Implementation
	public static int getWeekDay(int year, int month, int day) {
		return java.time.LocalDate.of(year, month, day).getDayOfWeek().getValue() % 7;
	}

	/**
	 * A day's lunar date, from the Chinese calendar (android.icu): [4] its lunar day's name (初一 to
	 * 三十), [6] 农历 with its lunar month and day, [7] the same after its year of the sixty-year
	 * cycle; len[1] its lunar month, len[2] 1 on a lunar month's first day. The festival and
	 * solar-term tables ([0], [1], [2], [8]) are not held: empty.
	 */
	@Implementation
	public static byte[][] getCalendarInfo(int year, int month, int day, boolean[] bSystem, int[] len) {
		android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
		c.setTime(new java.util.GregorianCalendar(year, month - 1, day, 12, 0).getTime());
		int y = c.get(android.icu.util.ChineseCalendar.YEAR) - 1;
		int m = c.get(android.icu.util.ChineseCalendar.MONTH) + 1;
		int d = c.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		String dayName = d == 20 ? "二十" : d == 30 ? "三十" : "" + "初十廿".charAt((d - 1) / 10) + "一二三四五六七八九十".charAt((d - 1) % 10);
		String md = (c.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + "正二三四五六七八九十冬腊".charAt(m - 1) + "月" + dayName;
		len[1] = m;
		len[2] = d == 1 ? 1 : 0;
		byte[][] info = new byte[9][];
		info[4] = EngineStore.utf8(dayName);
		info[6] = EngineStore.utf8("农历" + md);
		info[7] = EngineStore.utf8("" + "甲乙丙丁戊己庚辛壬癸".charAt(y % 10) + "子丑寅卯辰巳午未申酉戌亥".charAt(y % 12) + "年" + md);
		return info;
	}

	// ---- favourites repair: deletions wait until SaveFixObjItem, FavFixCloseDB undoes the rest ----

	@SuppressWarnings("unchecked")
	private static java.util.List<int[]> fixDeleted() {
		return (java.util.List<int[]>) EngineStore.S().settings.computeIfAbsent("FavFixDeleted", k -> new java.util.ArrayList<int[]>());
	}

	/** Opens the favourites for repair and returns their root item. */
	@Implementation
	public static VcObjItem GetFavFixObjItem(byte[] path, int[] ret, int[] count, int[] extra) {
		fixDeleted().clear();
		return EngineStore.item(EngineStore.get(EngineStore.ROOT_ID));
	}

	/** Takes a folder out of the tree; it is deleted on saving and put back on closing unsaved. */
	@Implementation
	public static void DelFixObjItemById(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		EngineStore.Obj g = o == null ? null : EngineStore.group(o.parent);
		if (g == null || id == EngineStore.ROOT_ID) {
			return;
		}
		fixDeleted().add(new int[] {id, g.id, g.children.indexOf(id)});
		EngineStore.detach(o);
	}

	@Implementation
	public static void SaveFixObjItem() {
		for (int[] d : fixDeleted()) {
			EngineStore.delete(d[0]);
		}
		fixDeleted().clear();
	}

	@Implementation
	public static void FavFixCloseDB() {
		java.util.List<int[]> list = fixDeleted();
		for (int i = list.size() - 1; i >= 0; i--) {
			EngineStore.Obj o = EngineStore.get(list.get(i)[0]);
			if (o != null) {
				EngineStore.attach(o, list.get(i)[1], list.get(i)[2]);
			}
		}
		list.clear();
	}

	// ---- download areas (EngineMaps) ----

	@Implementation
	public static byte[][] GetSelectedAreaInfo(int[] ids, int flag) {
		return EngineMaps.areas(ids);
	}

	@Implementation
	public static boolean SetSelectedAreaInfo(int[] ids) {
		EngineMaps.setAreas(ids);
		return true;
	}

	// ---- elevation imports (EngineMaps): the stand-in holds no elevation data, so it decodes no file ----

	@Implementation
	public static boolean DecodeAltituteSrtm(byte[] path) {
		return EngineMaps.refuse(EngineMaps.ERR_DECODE);
	}

	@Implementation
	public static boolean DecodeAltituteSrtmMiniZ(byte[] path, VcAltCenterPoint center) {
		return EngineMaps.refuse(EngineMaps.ERR_DECODE);
	}

	@Implementation
	public static boolean DecodeAltituteImg(byte[] path, VcAltCenterPoint center) {
		return EngineMaps.refuse(EngineMaps.ERR_DECODE);
	}

	/** No elevation server is reached, so nothing is downloaded: the run fails. */
	@Implementation
	public static void DownloadAltData() {
		EngineMaps.refuse(EngineMaps.ERR_NO_SERVER);
	}

	// ---- the account server (EngineServer): never reachable ----

	/** A command's reply; one registered with a timeout gets the timeout flag when its seconds pass. */
	@Implementation
	public static void SetCmdCallbackL(int cmd, boolean reg, int timeoutSeconds, long cls) {
		EngineServer.register(cmd, reg, timeoutSeconds, cls);
	}

	/** A screen listens (or stops listening) for one of the engine's notices. */
	@Implementation
	public static void SetNoCmdCallbackL(int type, boolean reg, long cls) {
		EngineExtDev.listen(type, reg, cls);
	}

	/** The connection a login opens cannot be made: the login reply times out. */
	@Implementation
	public static void Login(byte[] name, byte[] pwd, boolean autoLogin, int from) {
		EngineServer.timeout(EngineServer.CMD_LOGIN);
	}

	@Implementation
	public static boolean IsTelNumber(byte[] text) {
		return EngineServer.isTel(text);
	}

	@Implementation
	public static boolean IsAllNumber(byte[] text) {
		return EngineServer.isAllNumber(text);
	}

	@Implementation
	public static String IsRegNameInvalid(byte[] name) {
		return EngineServer.invalidNameChars(name);
	}

	@Implementation
	public static boolean IsNameInvalid(byte[] name) {
		return EngineServer.invalidNameChars(name) != null;
	}

	/** The engine's built-in regions are not loaded: there are none. */
	@Implementation
	public static BaiduCity[] GetBaiduCityInfo() {
		return new BaiduCity[0];
	}

	// ---- search (EnginePlaces): the history and tables are local, the search servers unreachable ----

	/**
	 * A nearby class search, called as (distance, text, map x, map y, level, map type, callback):
	 * it is recorded in the search history around that point, but the server is not reachable,
	 * so no request is sent (0).
	 */
	@Implementation
	public static int GetSearchClassL(int dist, byte[] text, long x, long y, int level, int mapType, long ctx) {
		EnginePlaces.addHistory(text, x, y, level);
		return 0;
	}

	/** The class search server's last reply (null: none came). */
	@Implementation
	public static SearchClass GetSearchClassResult() {
		return EngineStore.copyOf(EnginePlaces.state().classResult);
	}

	/**
	 * A keyword search, called as (keyword, phonetic, out {lng, lat}, out {level}); the search
	 * server cannot be had, so it is answered from the class search's places (EnginePlaces.find).
	 */
	@Implementation
	public static int GetSearchResult(byte[] name, boolean phonetic, double[] lngLat, int[] level) {
		return EnginePlaces.find(EngineStore.text(name), lngLat, level);
	}

	/** The routing server is not reachable: the request times out (-1). */
	@Implementation
	public static int GetMapDirections() {
		return -1;
	}

	@Implementation
	public static SrhHistory[] DbGetSrhHistory(int type, int max) {
		return EnginePlaces.history(type, max);
	}

	@Implementation
	public static void DbResetSrhHistory() {
		EnginePlaces.state().history.clear();
	}

	@Implementation
	public static BaiduClass[] GetBaiduClassInfo(int national) {
		return EnginePlaces.classes(national);
	}

	@Implementation
	public static BaiduCity[] GetWorldCityCities() {
		return EnginePlaces.cities();
	}

	// ---- the company server and point-to-point sockets (EngineCloud): never reachable ----

	/** A company command's reply; one registered with a timeout gets the timeout flag when it passes. */
	@Implementation
	public static void SetCompCmdCallbackL(int cmd, boolean reg, int timeoutSeconds, long cls) {
		EngineCloud.registerComp(cmd, reg, timeoutSeconds, cls);
	}

	@Implementation
	public static long NewOst() {
		return EngineCloud.newSocket();
	}

	/** The device search's socket; it finds no device (m_nOdi stays 0). */
	@Implementation
	public static long NewFindSynDeviceOst() {
		return EngineCloud.newSocket();
	}

	@Implementation
	public static VcOmSocketTwo GetOmSocketValue(long socket) {
		return EngineCloud.socket(socket);
	}

	@Implementation
	public static void ReqToFnd(long idFnd, int type, int param, int param2, long socket) {
		EngineCloud.requestFriend(socket);
	}

	@Implementation
	public static void FreeOst(long socket) {
		EngineCloud.freeSocket(socket);
	}

	// ---- contacts and the forum cache (EngineFnd) ----

	/** Called as (friend, how, delete the chat too). */
	@Implementation
	public static void DelFnd(long id, int how, boolean delChat) {
		EngineFnd.delFriend(id, delChat);
	}

	@Implementation
	public static BbsTree[] DbGetBbsTree(int[] area) {
		return EngineFnd.boards(area);
	}

	/** Called as (0, board, offset, count). */
	@Implementation
	public static BbsTitle[] DbGetBbsTitle(long unused, int board, int offset, int count) {
		return EngineFnd.titles(board, offset, count);
	}

	@Implementation
	public static void DbCleanBbsCache() {
		EngineFnd.cleanBbs();
	}

	// ---- the edit modes' temporary track (EngineEdit) ----

	/**
	 * Called as (pixel x, pixel y, level of those pixels, map type, altitude, add, dragging, colour,
	 * flag): a tapped point of the temporary track, appended when add is set, else moving its last
	 * point.
	 */
	@Implementation
	public static void SetTmpMapTrack(long x, long y, int level, int mapType, double alt, boolean add, boolean dragging,
			int color, boolean flag) {
		EngineEdit.trackPoint(x, y, level, alt, add);
	}
}
