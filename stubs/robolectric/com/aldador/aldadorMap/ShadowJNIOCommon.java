package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOCommon. Bodies are given to the
 * language lookups (no translation is loaded, so a text comes back as given and the language is
 * the one SetLanguage chose), the number, text, time and file helpers whose results screens show,
 * the machine configuration, and the coordinate arithmetic of the calculation screens (degree
 * text, GCJ-02 offset, distance and bearing, UTM zone). Everything else keeps Robolectric's
 * default answers.
 */
@Implements(JNIOCommon.class)
public class ShadowJNIOCommon {
	private static final Pattern INT = Pattern.compile("^\\s*([+-]?\\d+)");
	private static final Pattern FLOAT = Pattern.compile("^\\s*([+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

	// ---- language ----

	@Implementation
	public static int GetGIntL() {
		return EngineStore.S().language;
	}

	@Implementation
	public static byte[] GetMlEx(byte[] key) {
		return key == null ? null : key.clone();
	}

	@Implementation
	public static byte[] GetMlExN(byte[] key, long num) {
		return GetMlEx(key);
	}

	/** In a context (key) the text is param, as given. */
	@Implementation
	public static byte[] GetMlExP(byte[] key, byte[] param) {
		return param == null ? null : param.clone();
	}

	@Implementation
	public static byte[] GetMlExPN(byte[] key, byte[] param, long num) {
		return GetMlExP(key, param);
	}

	// ---- numbers from text (C library rules: leading number, else 0) ----

	@Implementation
	public static int atoi(String txt) {
		return (int) hatoll(txt);
	}

	@Implementation
	public static long hatoll(String txt) {
		Matcher m = INT.matcher(txt == null ? "" : txt);
		if (!m.find()) {
			return 0;
		}
		try {
			return Long.parseLong(m.group(1).replace("+", ""));
		} catch (NumberFormatException e) {
			return m.group(1).startsWith("-") ? Long.MIN_VALUE : Long.MAX_VALUE;
		}
	}

	@Implementation
	public static double atof(String txt) {
		Matcher m = FLOAT.matcher(txt == null ? "" : txt);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}

	@Implementation
	public static int batoi(byte[] txt) {
		return atoi(EngineStore.text(txt));
	}

	@Implementation
	public static double batof(byte[] txt) {
		return atof(EngineStore.text(txt));
	}

	@Implementation
	public static long hatoi64(byte[] txt) {
		return hatoll(EngineStore.text(txt));
	}

	@Implementation
	public static int hatou(byte[] txt) {
		return (int) hatoll(EngineStore.text(txt));
	}

	@Implementation
	public static int d2i(double value) {
		return (int) value;
	}

	// ---- numbers to text ----

	/** Up to ten decimals, trailing zeros dropped. */
	@Implementation
	public static String hdtoa(double value) {
		return EngineGeo.trim(String.format(Locale.US, "%.10f", value));
	}

	/** Up to eight decimals, trailing zeros dropped. */
	@Implementation
	public static String FormatFloatTextD(double value) {
		return EngineGeo.trim(String.format(Locale.US, "%.8f", value));
	}

	/** A byte count in B, KB, MB or GB (1024 each), with up to two decimals. */
	@Implementation
	public static String hfmtbytes(long bytes) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double v = bytes;
		int u = 0;
		while (Math.abs(v) >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return EngineGeo.trim(String.format(Locale.US, "%.2f", v)) + " " + units[u];
	}

	@Implementation
	public static String hfmtbytes2(long bytes, boolean flag) {
		return hfmtbytes(bytes);
	}

	/** Digits grouped by thousands. */
	@Implementation
	public static String hfmtnum(int num) {
		return String.format(Locale.US, "%,d", num);
	}

	@Implementation
	public static int GetRgb(int r, int g, int b) {
		return (r & 0xff) | (g & 0xff) << 8 | (b & 0xff) << 16;
	}

	@Implementation
	public static double ToDeg(double rad) {
		return Math.toDegrees(rad);
	}

	@Implementation
	public static double ToRad(double deg) {
		return Math.toRadians(deg);
	}

	/** The show levels of an object: "min-max", or the minimum alone without a maximum. */
	@Implementation
	public static String GetMapObjShowLevelTxt(int min, int max) {
		return max > 0 ? min + "-" + max : String.valueOf(min);
	}

	@Implementation
	public static String GetMapLevelTxt1(int level, boolean isMax) {
		return String.valueOf(level);
	}

	/** A length in metres in the given unit system (0 metric, 1 imperial, 2 nautical; -1 the set one). */
	@Implementation
	public static String MyFmtLengthTxt(double len, int unit) {
		switch (unit < 0 ? EngineStore.intSetting("ShowLenUnitFmt", 0) : unit) {
			case 1:
				return Math.abs(len) < 1609.344 ? num(len / 0.3048, 1) + "ft" : num(len / 1609.344, 2) + "mi";
			case 2:
				return num(len / 1852, 2) + "nmi";
			default:
				return Math.abs(len) < 1000 ? num(len, 1) + "m" : num(len / 1000, 2) + "km";
		}
	}

	@Implementation
	public static String MyFmtAltitudeTxt(double alt, int unit) {
		int u = unit < 0 ? EngineStore.intSetting("ShowLenUnitFmt", 0) : unit;
		return u == 1 ? num(alt / 0.3048, 0) + "ft" : num(alt, 0) + "m";
	}

	/** A speed in km/h in the given unit system. */
	@Implementation
	public static String MyFmtSpeedTxt(double speed, int unit) {
		switch (unit < 0 ? EngineStore.intSetting("ShowLenUnitFmt", 0) : unit) {
			case 1:
				return num(speed / 1.609344, 1) + "mph";
			case 2:
				return num(speed / 1.852, 1) + "kn";
			default:
				return num(speed, 1) + "km/h";
		}
	}

	@Implementation
	public static String FmtAreaSizeTxt(double area) {
		return Math.abs(area) < 1e6 ? num(area, 2) + "m²" : num(area / 1e6, 4) + "km²";
	}

	/** The value with the given number of decimals (trailing zeros dropped); fmt is unused. */
	@Implementation
	public static String FmtDottedDecimal(double value, byte[] fmt, int decimals) {
		return num(value, Math.max(0, decimals));
	}

	private static String num(double v, int decimals) {
		return EngineGeo.trim(String.format(Locale.US, "%." + decimals + "f", v));
	}

	// ---- time ----

	@Implementation
	public static int htime() {
		return EngineStore.now();
	}

	/** Formats seconds since 1970 with yyyy, mm, dd, hh, mi and ss in local time. */
	@Implementation
	public static byte[] hfmtdatetime(long time, byte[] fmt) {
		String f = EngineStore.text(fmt);
		if (f == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000);
		String s = f.replace("yyyy", String.format(Locale.US, "%04d", c.get(Calendar.YEAR)))
				.replace("mm", two(c.get(Calendar.MONTH) + 1))
				.replace("dd", two(c.get(Calendar.DAY_OF_MONTH)))
				.replace("hh", two(c.get(Calendar.HOUR_OF_DAY)))
				.replace("mi", two(c.get(Calendar.MINUTE)))
				.replace("ss", two(c.get(Calendar.SECOND)));
		return EngineStore.utf8(s);
	}

	private static String two(int v) {
		return String.format(Locale.US, "%02d", v);
	}

	@Implementation
	public static int MakeDateTime(int year, int month, int day, int hour, int minute, int second) {
		return (int) MakeDateLongTime(year, month, day, hour, minute, second);
	}

	@Implementation
	public static long MakeDateLongTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis() / 1000;
	}

	/** The inverse of MakeDateLongTime: year, month (1-12), day, hour, minute, second. */
	@Implementation
	public static int[] GetTimeDateInfo(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000);
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}

	@Implementation
	public static int GetDayBeginTime(int time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000L);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}

	@Implementation
	public static boolean IsTimeSameDay(long t1, long t2) {
		return GetDayBeginTime((int) t1) == GetDayBeginTime((int) t2);
	}

	// ---- files and paths ----

	@Implementation
	public static String GetPathFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** The extension of a path's file name, without the dot; "" when it has none. */
	@Implementation
	public static String GetPathNameExt(String path) {
		String name = GetPathFileName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Implementation
	public static String CkAddFileNameExt(String name, String ext) {
		if (name == null || ext == null || ext.isEmpty()) {
			return name;
		}
		String e = ext.startsWith(".") ? ext : "." + ext;
		return name.toLowerCase(Locale.US).endsWith(e.toLowerCase(Locale.US)) ? name : name + e;
	}

	/** 0 when the path exists, -1 when not. */
	@Implementation
	public static int hIsFileExist(String path) {
		return path != null && new File(path).exists() ? 0 : -1;
	}

	@Implementation
	public static long hgetfilelen64(byte[] path) {
		String p = EngineStore.text(path);
		File f = p == null ? null : new File(p);
		return f != null && f.isFile() ? f.length() : -1;
	}

	@Implementation
	public static int hGetFileModifyTime(String path) {
		File f = path == null ? null : new File(path);
		return f != null && f.exists() ? (int) (f.lastModified() / 1000) : 0;
	}

	@Implementation
	public static int hgetfiletime(String path) {
		return hGetFileModifyTime(path);
	}

	@Implementation
	public static byte[] hreadfile(byte[] path) {
		String p = EngineStore.text(path);
		try {
			return p == null ? null : Files.readAllBytes(new File(p).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	public static boolean hwritefile2(String path, byte[] data) {
		if (path == null || data == null) {
			return false;
		}
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	public static boolean hwritefile3(String path, byte[] data) {
		return hwritefile2(path, data);
	}

	@Implementation
	public static boolean IsFileCanRead(String path) {
		return path != null && new File(path).canRead();
	}

	@Implementation
	public static boolean IsFileCanWrite(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.exists() ? f.canWrite() : f.getParentFile() != null && f.getParentFile().canWrite();
	}

	// ---- machine configuration ----

	@Implementation
	public static boolean DbSetMacCfgInt4(byte[] key, int[] value) {
		String k = EngineStore.text(key);
		if (k == null || value == null) {
			return false;
		}
		EngineStore.S().macCfg.put(k, value.clone());
		return true;
	}

	/** Copies the four stored values into value; false when the key was never set. */
	@Implementation
	public static boolean DbGetMacCfgInt4(byte[] key, int[] value) {
		int[] v = EngineStore.S().macCfg.get(EngineStore.text(key));
		if (v == null || value == null) {
			return false;
		}
		System.arraycopy(v, 0, value, 0, Math.min(v.length, value.length));
		return true;
	}

	@Implementation
	public static void ClearMacCfgValue(byte[] key) {
		EngineStore.S().macCfg.remove(EngineStore.text(key));
	}

	// ---- setting pairs ----

	@Implementation public static void SetIImportObj(int v) { EngineStore.setSetting("IImportObj", v); }
	@Implementation public static int GetIImportObj() { return EngineStore.intSetting("IImportObj", 0); }
	@Implementation public static boolean SetCadDraw3dMode(boolean v) { EngineStore.setSetting("CadDraw3dMode", v); return true; }
	@Implementation public static boolean GetCadDraw3dMode() { return EngineStore.boolSetting("CadDraw3dMode"); }

	/**
	 * The folder an edit screen shows for an object, called as (objId, groupId, parent item, flag):
	 * the given folder when it exists, else the favourites root (a temporary object has none).
	 */
	@Implementation
	public static int CheckGetObjGroupId(int objId, int groupId, long parentItem, boolean flag) {
		return EngineStore.group(groupId) != null ? groupId : EngineStore.ROOT_ID;
	}

	/** Whether an item handle (VcObjItem.lpThis) names an object of the type. */
	@Implementation
	public static boolean IsObjItemBufTypeOk(long item, int type) {
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		return o != null && o.type == type;
	}

	/** Toggles (op 2) or sets an object's shown state in the object tree. */
	@Implementation
	public static boolean SetMapObjTmpShowState(int id, int op, boolean show) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null) {
			return false;
		}
		ShadowJNIOMapSrv.hide(o, op == 2 ? !o.hidden : !show, true);
		return true;
	}

	/**
	 * Reads coordinate text, one point a line: longitude, latitude and an optional altitude,
	 * separated by commas, blanks, tabs or semicolons. A blank line ends a track or shape; the
	 * next point carries MK_SEPARATOR_VALUE. Lines that do not read as a position (and all lines
	 * of plane coordinates, which the stand-in cannot place) are counted as error lines, 1-based.
	 */
	@Implementation
	public static void AnalyseMapTrackPointQuickTxt(VcPointQuickInfo info, byte[] txt, boolean quick) {
		String all = EngineStore.text(txt);
		String[] lines = all == null ? new String[0] : all.split("\r?\n", -1);
		java.util.List<VcMapTrackPoint> pts = new java.util.ArrayList<>();
		java.util.List<Integer> errs = new java.util.ArrayList<>();
		boolean sep = false;
		info.nBlankLine = 0;
		info.nSepLine = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.isEmpty()) {
				info.nBlankLine++;
				if (!pts.isEmpty() && !sep) {
					info.nSepLine++;
					sep = true;
				}
				continue;
			}
			String[] f = line.split("[,;\\s]+");
			double lng = f.length >= 2 && !info.bPlane ? EngineGeo.parseDegrees(f[0]) : Double.NaN;
			double lat = f.length >= 2 && !info.bPlane ? EngineGeo.parseDegrees(f[1]) : Double.NaN;
			if (Double.isNaN(lng) || Double.isNaN(lat) || Math.abs(lng) > 180 || Math.abs(lat) > 90) {
				errs.add(i + 1);
				continue;
			}
			VcMapTrackPoint p = new VcMapTrackPoint();
			p.mp = new VcMapPoint();
			p.mp.lng = lng;
			p.mp.lat = lat;
			p.iAltitude = (f.length >= 3 ? (int) Math.round(atof(f[2])) & 0xffff : 0) | (sep ? ShadowJNIODef.SEPARATOR_ALTI : 0);
			sep = false;
			pts.add(p);
		}
		info.nTotalLine = lines.length;
		info.nMtp = pts.size();
		info.pMtp = pts.toArray(new VcMapTrackPoint[0]);
		info.nErrLine = errs.size();
		info.piErrLine = errs.stream().mapToInt(Integer::intValue).toArray();
		if (info.iGetRealLl < 0) {
			info.iGetRealLl = 1;
		}
	}

	// ---- coordinates ----

	/** Turns a real (WGS84) position into the map's GCJ-02 form in place. */
	@Implementation
	public static void RealLlToGoogleL(VcLatLng ll) {
		if (ll != null) {
			double[] g = EngineGeo.toGcj(ll.lng, ll.lat);
			ll.lng = g[0];
			ll.lat = g[1];
		}
	}

	/** ll holds {lng, lat}, converted in place. */
	@Implementation
	public static void RealLlToGoogle(double[] ll) {
		if (ll != null && ll.length >= 2) {
			double[] g = EngineGeo.toGcj(ll[0], ll[1]);
			ll[0] = g[0];
			ll[1] = g[1];
		}
	}

	@Implementation
	public static void GoogleLlToRealL(VcLatLng ll) {
		if (ll != null) {
			double[] w = EngineGeo.fromGcj(ll.lng, ll.lat);
			ll.lng = w[0];
			ll.lat = w[1];
		}
	}

	/** Called as (lat, lng), latitude first whatever the names say. */
	@Implementation
	public static boolean IsLlInRange(double lat, double lng) {
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
	}

	/** Distance (metres) and bearing (degrees) from the first point to the second. */
	@Implementation
	public static void GetDistAngleLl(double lng1, double lat1, double lng2, double lat2, double[] dist, double[] angle,
			boolean flag) {
		if (dist != null && dist.length > 0) {
			dist[0] = EngineGeo.distance(lng1, lat1, lng2, lat2);
		}
		if (angle != null && angle.length > 0) {
			angle[0] = EngineGeo.bearing(lng1, lat1, lng2, lat2);
		}
	}

	@Implementation
	public static int CalcUtmZone(double lng, double lat) {
		return EngineGeo.utmZone(lng);
	}

	@Implementation
	public static double DecodeMixFmtLl(String txt) {
		double v = EngineGeo.parseDegrees(txt);
		return Double.isNaN(v) ? 0 : v;
	}

	@Implementation
	public static byte[] FormatLagLongTxt(double value, int fmt) {
		return EngineStore.utf8(EngineGeo.formatDegrees(value, fmt));
	}

	@Implementation
	public static byte[] FormatLagLongTxtN(double value, int fmt) {
		return EngineStore.utf8(EngineGeo.formatDegrees(value, fmt));
	}

	/** Splits a value into degrees, minutes and thousandths of a minute. */
	@Implementation
	public static void ParseLatLongM(double value, int[] deg, int[] min, int[] minFrac) {
		long t = Math.round(Math.abs(value) * 60000);
		set(deg, (int) (t / 60000) * (value < 0 ? -1 : 1));
		set(min, (int) (t / 1000 % 60));
		set(minFrac, (int) (t % 1000));
	}

	/** Splits a value into degrees, minutes, seconds and hundredths of a second. */
	@Implementation
	public static void ParseLatLongS(double value, int[] deg, int[] min, int[] sec, int[] secFrac) {
		long t = Math.round(Math.abs(value) * 360000);
		set(deg, (int) (t / 360000) * (value < 0 ? -1 : 1));
		set(min, (int) (t / 6000 % 60));
		set(sec, (int) (t / 100 % 60));
		set(secFrac, (int) (t % 100));
	}

	@Implementation
	public static double CombineLatLongM(int deg, int min, int minFrac) {
		return signed(deg, Math.abs(deg == IntConstants.NEGATIVE_ZERO_DEGREE ? 0 : deg) + (min + minFrac / 1000.0) / 60);
	}

	@Implementation
	public static double CombineLatLongS(int deg, int min, int sec, int secFrac) {
		return signed(deg, Math.abs(deg == IntConstants.NEGATIVE_ZERO_DEGREE ? 0 : deg) + min / 60.0 + (sec + secFrac / 100.0) / 3600);
	}

	private static double signed(int deg, double abs) {
		return deg < 0 ? -abs : abs;
	}

	private static void set(int[] out, int v) {
		if (out != null && out.length > 0) {
			out[0] = v;
		}
	}

	// ---- images: PNG buffers the icon and compass screens show ----

	/** The picture in a file as a PNG fitted into iW x iH, or null when it is no picture. */
	@Implementation
	public static byte[] GetFileCxImagePngBuf(byte[] path, int iW, int iH) {
		android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(EngineStore.text(path));
		return b == null ? null : png(fit(b, iW, iH));
	}

	/** A fully transparent PNG of iW x iH. */
	@Implementation
	public static byte[] CreateAlphaPng(int iW, int iH) {
		return png(android.graphics.Bitmap.createBitmap(iW, iH, android.graphics.Bitmap.Config.ARGB_8888));
	}

	/** The image as a PNG whose longer side is at most iSize, its ratio kept; null when it is no image. */
	@Implementation
	public static byte[] KeepRatioScaleImg1(byte[] img, int iSize, boolean bFlag) {
		android.graphics.Bitmap b = img == null ? null : android.graphics.BitmapFactory.decodeByteArray(img, 0, img.length);
		return b == null ? null : png(fit(b, iSize, iSize));
	}

	private static android.graphics.Bitmap fit(android.graphics.Bitmap b, int w, int h) {
		double k = Math.min(1.0, Math.min(w / (double) b.getWidth(), h / (double) b.getHeight()));
		if (k >= 1.0) {
			return b;
		}
		return android.graphics.Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * k)),
				Math.max(1, (int) (b.getHeight() * k)), true);
	}

	private static byte[] png(android.graphics.Bitmap b) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
