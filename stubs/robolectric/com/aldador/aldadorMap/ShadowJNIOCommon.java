package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOCommon. Bodies are given to the
 * language lookups (a text comes back as the loaded language file translates it, else as given,
 * and the language is the one SetLanguage chose), the number, text, time and file helpers whose
 * results screens show, the machine configuration, and the coordinate arithmetic of the calculation screens (degree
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
		String t = key == null ? null : EngineStore.S().extLang.get(EngineStore.text(key));
		return t != null ? EngineStore.utf8(t) : key == null ? null : key.clone();
	}

	@Implementation
	public static byte[] GetMlExN(byte[] key, long num) {
		return GetMlEx(key);
	}

	/** In a context (key) the text is param, translated as GetMlEx does. */
	@Implementation
	public static byte[] GetMlExP(byte[] key, byte[] param) {
		return GetMlEx(param);
	}

	@Implementation
	public static byte[] GetMlExPN(byte[] key, byte[] param, long num) {
		return GetMlExP(key, param);
	}

	/** A language's file in the configuration path, named by its id. */
	@Implementation
	public static String GetMultiLangFileName(int iLang) {
		return "lang_" + iLang + ".txt";
	}

	/** The language file's name and how many texts it translates; null when it cannot be read. */
	@Implementation
	public static String GetMultiLangReportTxt(int iLang) {
		java.util.Map<String, String> texts = readLangFile(iLang);
		return texts == null ? null : "文件名: " + GetMultiLangFileName(iLang) + "\n译文: " + texts.size() + "条";
	}

	/** A language file's texts: one "source<TAB>translation" pair a line, UTF-8; null when it cannot be read. */
	static java.util.Map<String, String> readLangFile(int iLang) {
		String dir = ShadowJNIOMapSrv.GetCfgPath();
		java.util.Map<String, String> texts = new java.util.HashMap<>();
		try {
			for (String line : Files.readAllLines(new File(dir == null ? "" : dir, GetMultiLangFileName(iLang)).toPath())) {
				int tab = line.indexOf('\t');
				if (tab > 0) {
					texts.put(line.substring(0, tab), line.substring(tab + 1));
				}
			}
		} catch (IOException e) {
			return null;
		}
		return texts;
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

	/** A length in metres in the given unit system (0 metric, 1 imperial, 2 nautical, 3 market; -1 the set one). */
	@Implementation
	public static String MyFmtLengthTxt(double len, int unit) {
		switch (unit < 0 ? EngineStore.intSetting("ShowLenUnitFmt", 0) : unit) {
			case 1:
				return Math.abs(len) < 1609.344 ? num(len / 0.3048, 1) + "ft" : num(len / 1609.344, 2) + "mi";
			case 2:
				return num(len / 1852, 2) + "nmi";
			case 3:
				return Math.abs(len) < 500 ? num(len * 3, 1) + "尺" : num(len / 500, 2) + "里";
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
			case 3:
				return num(speed * 2, 1) + "里/小时";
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

	/** The engine's sleep of usec microseconds, which the Bluetooth worker threads wait with. */
	@Implementation
	public static void USLEEP(int usec) {
		java.util.concurrent.locks.LockSupport.parkNanos(usec * 1000L);
	}

	/** An angle in degrees brought into [base, base + 360). */
	@Implementation
	public static double StandrandAngle(double angle, double base, boolean flag) {
		return ((angle - base) % 360 + 360) % 360 + base;
	}

	/** A sector's stored (map) angles as the CAD form its pages show (EngineTracks.mirrorAngles). */
	@Implementation
	public static void OmapAngleToCad(double[] start, double[] end) {
		EngineTracks.mirrorAngles(start, end);
	}

	@Implementation
	public static void CadAngleToOmap(double[] start, double[] end) {
		EngineTracks.mirrorAngles(start, end);
	}

	// ---- Bluetooth addresses: "AA:BB:CC:DD:EE:FF" and the 48-bit number it spells ----

	@Implementation
	public static long GetBthAddrLong(String addr) {
		if (addr == null || !addr.matches("(?i)([0-9a-f]{2}[:-]){5}[0-9a-f]{2}")) {
			return 0;
		}
		return Long.parseLong(addr.replaceAll("[:-]", ""), 16);
	}

	/** The bytes of a memory block the engine handed out with a notice (EngineAtta). */
	@Implementation
	public static byte[] GetDevData(long block, int len) {
		byte[] b = EngineAtta.buffer(block);
		return b == null ? null : Arrays.copyOf(b, Math.min(len, b.length));
	}

	/** Text as Base64 of its UTF-8 bytes. */
	@Implementation
	public static String hBase64EncodeTxt2(String txt) {
		return txt == null ? null : java.util.Base64.getEncoder().encodeToString(txt.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	@Implementation
	public static String GetBthAddrTxt(long addr) {
		if (addr == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int shift = 40; shift >= 0; shift -= 8) {
			sb.append(String.format(Locale.US, "%02X", (addr >> shift) & 0xff));
			if (shift > 0) {
				sb.append(':');
			}
		}
		return sb.toString();
	}

	/** A device's type name (JNIOMultiLang.GetExtDevTypeTxt); the sub type adds nothing. */
	@Implementation
	public static String GetExtDevTypeTxt1(int type, int subType) {
		return JNIOMultiLang.GetExtDevTypeTxt(type);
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

	// ---- account input checks (EngineServer) ----

	@Implementation
	public static boolean IsEmailAddr(byte[] addr) {
		return EngineServer.isEmail(addr);
	}

	@Implementation
	public static String GetMacVipAuthErrString(int err) {
		return EngineServer.authErrText(err);
	}

	/** The quarterly imagery order's totals: no order area is drawn in the stand-in, so all are 0. */
	@Implementation
	public static VcCgQuarterBuyInfo GetPriceAndCloud(boolean bFlag, int iType) {
		return new VcCgQuarterBuyInfo();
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

	/** 1 for a file, 2 for a folder, -1 when the path does not exist (as the callers test it). */
	@Implementation
	public static int hIsFileExist(String path) {
		File f = path == null ? null : new File(path);
		return f == null || !f.exists() ? -1 : f.isDirectory() ? 2 : 1;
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

	// ---- import and export: files read into and written from object trees (EngineImpex) ----

	/** Reads a KML file into a tree; mode is the encoding the user picked. */
	@Implementation
	public static boolean KmlFileManualDecodeTiny(byte[] path, long tree, int mode) {
		return EngineImpex.read(EngineStore.text(path), EngineImpex.root(tree), mode) >= 0;
	}

	/** Reads a KMZ file (its zipped KML) into a tree. */
	@Implementation
	public static boolean KmzFileDecode(byte[] path, long tree) {
		return EngineImpex.readKmz(EngineStore.text(path), EngineImpex.root(tree)) >= 0;
	}

	/** Reads an OziExplorer track file (.plt) into a tree. */
	@Implementation
	public static boolean OziFileDecode(byte[] path, long tree) {
		return EngineImpex.readPlt(EngineStore.text(path), EngineImpex.root(tree)) >= 0;
	}

	/** Reads a GeoJSON file into a tree; a file that is none sets the last error text. */
	@Implementation
	public static boolean DecodeGeoJson(String path, long tree) {
		boolean ok = path != null && EngineImpex.readGeoJson(path, EngineImpex.root(tree)) >= 0;
		if (!ok) {
			EngineStore.setSetting("LastOvErrTxt", "读取文件失败");
		}
		return ok;
	}

	/**
	 * The stand-in's own object files (.ovobj, written as KML). Tree 0 only checks the file; flag
	 * bit 4 asks for the attachments alone, which these files do not hold. 0 is success,
	 * EngineMsg.ERR_NOT_OVOBJ a file that is none.
	 */
	@Implementation
	public static int MyOvobjFileDecode(byte[] path, long tree, byte[] pwd, int flag, boolean check, int[] err) {
		if ((flag & 4) != 0) {
			return 0;
		}
		long t = tree != 0 ? tree : EngineImpex.newTree();
		int n = EngineImpex.read(EngineStore.text(path), EngineImpex.root(t), 0);
		if (tree == 0) {
			EngineImpex.freeTree(t);
		}
		return n >= 0 ? 0 : EngineMsg.ERR_NOT_OVOBJ;
	}

	/**
	 * CAD and GIS files (DXF, DWG, .ovcad drawings; SHP and CAD exports) are not rebuilt: each
	 * read or write fails as its caller's error path expects (DXF and DWG reads by the default
	 * false), the .ovcad read and the exports with the text "未实现".
	 */
	@Implementation
	public static int OvcadItemFileRead(byte[] path, long tree) {
		EngineStore.setSetting("LastOvErrTxt", "未实现");
		return -5;
	}

	@Implementation
	public static byte[] ExportMapObjToFileCad(long tree, VcMapObjExportOption opt, VcCadArgv cadArgv, boolean newDxf, int[] err) {
		err[0] = -1;
		return EngineStore.utf8("未实现");
	}

	@Implementation
	public static byte[] ExportMapObjToFileShp(long tree, VcMapObjExportOption opt, VcMercatorArgv merArgv, VcShpPrj prj, int[] err) {
		err[0] = -1;
		return EngineStore.utf8("未实现");
	}

	/**
	 * Reads an ovjsn file (the stand-in's JSON form, EngineImpex.writeJson) into a tree: the count
	 * of objects read; 0 when the file is none, with the last error text set.
	 */
	@Implementation
	public static int JsonFileDecode(String path, long tree) {
		int n = EngineImpex.readJson(path, EngineImpex.root(tree));
		if (n < 0) {
			EngineStore.setSetting("LastOvErrTxt", "读取文件失败");
		}
		return Math.max(n, 0);
	}

	/** Writes a tree as KML to the option's KML path (KMZ: zipped into its file as doc.kml). */
	@Implementation
	public static byte[] ExportMapObjToFileKmlKmz(long tree, VcMapObjExportOption opt, VcKmlEncodeOpt kmlOpt, int[] err) {
		EngineStore.Obj root = EngineImpex.root(tree);
		boolean comments = kmlOpt != null && kmlOpt.bExportComment;
		if (opt.iExportOpt == 1 || opt.iExportOpt == 2) {
			boolean zip = opt.iFormat == AppConst.FILE_INT_TYPE_KMZ || opt.iFormat == AppConst.FILE_INT_TYPE_OVKMZ;
			err[0] = EngineImpex.writeParts(root, opt.iExportOpt, EngineStore.text(opt.strFile), EngineStore.text(opt.strExt),
					(g, name, path) -> zip ? EngineImpex.writeKmz(g, name, path, comments) : EngineImpex.write(g, name, path, comments));
			return err[0] < 0 ? EngineStore.utf8("保存文件失败") : null;
		}
		String kml = EngineStore.text(opt.strKmlPath != null ? opt.strKmlPath : opt.strFile);
		String name = EngineImpex.firstName(root);
		int n = root == null ? -1 : EngineImpex.write(root, name, kml, kmlOpt != null && kmlOpt.bExportComment);
		boolean kmz = opt.iFormat == AppConst.FILE_INT_TYPE_KMZ || opt.iFormat == AppConst.FILE_INT_TYPE_OVKMZ;
		if (kmz && opt.strKmlPath != null) {
			n = EngineImpex.zipKml(kml, EngineStore.text(opt.strFile), n);
		}
		err[0] = n;
		return n < 0 ? EngineStore.utf8("保存文件失败") : null;
	}

	/** The writers of the export formats ExportMapObjToFile serves beside ovobj and ovjsn. */
	private static final java.util.Map<Integer, EngineImpex.PartWriter> EXPORT_WRITERS = java.util.Map.of(AppConst.FILE_INT_TYPE_GPX,
			EngineImpex::writeGpx, AppConst.FILE_INT_TYPE_PLT, EngineImpex::writePlt, AppConst.FILE_INT_TYPE_GEOJSON, EngineImpex::writeGeoJson,
			AppConst.FILE_INT_TYPE_DJI_KMZ, EngineImpex::writeDjiKmz);

	/**
	 * Writes a tree to the option's file: ovobj in the stand-in's object file form, ovjsn in its
	 * JSON form, GPX, PLT, GeoJSON and DJI KMZ by their writers (EXPORT_WRITERS). iExportOpt 2
	 * writes a file per first-level folder or object into the folder, 101 (DJI KMZ of several
	 * tracks) a file per track, named by it. Other formats are not served: err[0] -1 and the
	 * screen's text for them.
	 */
	@Implementation
	public static byte[] ExportMapObjToFile(long tree, VcMapObjExportOption opt, VcOvobjMacArgv mac, int[] err) {
		EngineImpex.PartWriter w = EXPORT_WRITERS.get(opt.iFormat);
		if (w == null && opt.iFormat != AppConst.FILE_INT_TYPE_OVOBJ && opt.iFormat != AppConst.FILE_INT_TYPE_OVJSN) {
			err[0] = -1;
			return EngineStore.utf8("未实现");
		}
		EngineStore.Obj root = EngineImpex.root(tree);
		String path = EngineStore.text(opt.strFile);
		if (opt.iExportOpt == 2 || opt.iExportOpt == 101) {
			err[0] = EngineImpex.writeParts(root, opt.iExportOpt == 2 ? 2 : 1, path, w == null ? EngineStore.text(opt.strExt) : GetFileIntTypeTxt(opt.iFormat),
					w != null ? w : (g, name, file) -> EngineImpex.write(g, name, file, true));
			return err[0] < 0 ? EngineStore.utf8("保存文件失败") : null;
		}
		err[0] = root == null ? -1 : w != null ? w.write(root, EngineImpex.firstName(root), path)
				: opt.iFormat == AppConst.FILE_INT_TYPE_OVJSN ? EngineImpex.writeJson(root, EngineImpex.firstName(root), path)
				: EngineImpex.write(root, EngineImpex.firstName(root), path, true);
		return err[0] < 0 ? EngineStore.utf8("保存文件失败") : null;
	}

	/** A mark, track or shape table of a tree as CSV or text (EngineImpex.writeTable), by the column screen's items. */
	@Implementation
	public static byte[] ExportMapObjToFileTxtCsv(long tree, VcMapObjExportOption opt, VcPlaneCoordCfg cfg, int[] cols, int llFmt, int llType,
			int objId, int[] err) {
		err[0] = cols == null ? -1 : EngineImpex.writeTable(EngineImpex.root(tree), opt.iFormat == AppConst.FILE_INT_TYPE_TXT ? 7 : opt.iCsvObjType,
				cols, cfg, llType, opt.iFormat == AppConst.FILE_INT_TYPE_CSV, EngineStore.text(opt.strFile));
		return err[0] < 0 ? EngineStore.utf8("保存文件失败") : null;
	}

	/** 每个对象一个文件: the files a multi-file export would write into the folder, checked against what is there. */
	@Implementation
	public static byte[] CheckExport1ObjAs1File(byte[] dir, byte[] ext, long tree, int type, int[] err) {
		return EngineImpex.checkParts(EngineImpex.root(tree), 1, EngineStore.text(dir), EngineStore.text(ext), err);
	}

	/** 按一级文件夹: as CheckExport1ObjAs1File, a file for each first-level folder or object. */
	@Implementation
	public static byte[] CheckExportLv1DirAs1File(byte[] dir, byte[] ext, long tree, int type, int[] err) {
		return EngineImpex.checkParts(EngineImpex.root(tree), 2, EngineStore.text(dir), EngineStore.text(ext), err);
	}

	/** The bytes of the attachments the marks of a tree refer to, each counted once. */
	@Implementation
	public static long GetAttaSizeFromObjItem(long tree) {
		VcAttaSetInfo info = new VcAttaSetInfo();
		EngineStore.Obj root = EngineImpex.root(tree);
		if (root != null) {
			EngineAtta.related(new int[] {root.id}, null, null, info);
		}
		return info.nExistAttaSize;
	}

	/** The file extension of an export format (AppConst.FILE_INT_TYPE_*). */
	@Implementation
	public static String GetFileIntTypeTxt(int type) {
		String[] ext = {null, "ovobj", "ovjsn", "geojson", "ovkml", "ovkmz", "kmz", "gpx", "plt", "dxf", "dwg", "txt", "csv", "shp", "kml", "kmz"};
		return type > 0 && type < ext.length ? ext[type] : null;
	}

	/** The extensions the import screen takes, joined by '/': the ones its dispatch handles. */
	@Implementation
	public static byte[] GetOvSuportExtTxt() {
		return EngineStore.utf8("ovobj/kml/kmz/ovkml/gpx/plt/txt/csv/shp/dxf/dwg/osm/ovjsn/geojson/ovcad/osgb/xml/slpk/dae/obj/json/3ds/skp"
				+ "/ovmod/ovctp/ovocj/ovocp/ovluc/ovmkt/ovtyp/ovgld/ovimg/ovmap/ovgfa/ovsfc/ovsfp/ovdtb/tif/img/jpg");
	}

	/** The folder under the data path that automatic favourites backups go to. */
	@Implementation
	public static String GetAutoBakDirName() {
		return "auto_backup";
	}

	/**
	 * Maintenance mode's backup of the object database of a data path: its objects file
	 * (oobj.odb) while no start has read it since it was written (a restore), else the favourites
	 * as they are now in the stand-in's object file form, copied into the path's
	 * sys_backup folder as "yyyymmdd_hhmiss_oobj.odb". Flag 1 only looks there for a backup of the
	 * same content (err 1 and its name, else err 0); flag 0 writes one (err 1 and its name). err is
	 * -1 when the files cannot be read or written.
	 */
	@Implementation
	public static byte[] ManualBakObjFile(String cfgPath, int flag, int[] err) {
		File dir = new File(cfgPath, "sys_backup");
		File db = new File(cfgPath, "oobj.odb");
		File tmp = new File(cfgPath, "oobj.odb.bak");
		try {
			dir.mkdirs();
			if (db.exists() && db.lastModified() != EngineStore.S().objDbRead) {
				Files.copy(db.toPath(), tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} else if (EngineImpex.write(EngineStore.get(EngineStore.ROOT_ID), "收藏夹", tmp.getPath(), true) < 0) {
				throw new IOException(tmp.getPath());
			}
			byte[] content = Files.readAllBytes(tmp.toPath());
			if (flag == 1) {
				File[] old = dir.listFiles((d, n) -> n.endsWith("oobj.odb"));
				for (File f : old == null ? new File[0] : old) {
					if (Arrays.equals(Files.readAllBytes(f.toPath()), content)) {
						err[0] = 1;
						return EngineStore.utf8(f.getName());
					}
				}
				err[0] = 0;
				return null;
			}
			String name = EngineStore.text(hfmtdatetime(htime(), EngineStore.utf8("yyyymmdd_hhmiss"))) + "_oobj.odb";
			Files.write(new File(dir, name).toPath(), content);
			err[0] = 1;
			return EngineStore.utf8(name);
		} catch (IOException e) {
			err[0] = -1;
			return null;
		} finally {
			tmp.delete();
		}
	}

	@Implementation
	public static boolean IsImageExt(byte[] ext, boolean flag) {
		String e = EngineStore.text(ext);
		return e != null && Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp").contains(e.toLowerCase(Locale.US));
	}

	/**
	 * The engine's Speex codec is not rebuilt: the stand-in's .spx file holds the WAV data as it
	 * is. Encoding takes a WAV file, decoding gives one back; false for a missing or other file.
	 */
	@Implementation
	public static boolean SpeexEncodeFile(byte[] srcPath, byte[] dstPath) {
		byte[] d = hreadfile(srcPath);
		return d != null && EngineAtta.wavMillis(d) > 0 && hwritefile2(EngineStore.text(dstPath), d);
	}

	@Implementation
	public static boolean SpeexDecodeFile(byte[] srcPath, byte[] dstPath) {
		return SpeexEncodeFile(srcPath, dstPath);
	}

	/** Whether the text holds any character of the set. */
	@Implementation
	public static boolean hstrhcharset(String txt, String charset) {
		for (int i = 0; txt != null && charset != null && i < txt.length(); i++) {
			if (charset.indexOf(txt.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	// ---- attachments: the attachment store and its group tree (EngineAtta) ----

	@Implementation
	public static boolean IsAudioExt(byte[] ext) {
		return EngineAtta.AUDIO.contains(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsSpeexExt(byte[] ext) {
		return "spx".equals(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsVideoExt(byte[] ext) {
		return EngineAtta.VIDEO.contains(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsTxtExt(byte[] ext) {
		return EngineAtta.TEXT.contains(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsHtmlExt(byte[] ext) {
		return EngineAtta.HTML.contains(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsOfficeExt(byte[] ext) {
		return EngineAtta.OFFICE.contains(EngineAtta.lower(ext));
	}

	@Implementation
	public static boolean IsPdfExt(byte[] ext) {
		return "pdf".equals(EngineAtta.lower(ext));
	}

	/** "name.ext", or the name alone when there is no extension. */
	@Implementation
	public static byte[] GetFullExtName(byte[] name, byte[] ext) {
		String n = EngineStore.text(name);
		String e = EngineStore.text(ext);
		return EngineStore.utf8((n == null ? "" : n) + (e == null || e.isEmpty() ? "" : "." + e));
	}

	/**
	 * Saves a file as an attachment (category 1 a photo, 3 a recording, 0 any file; time its date,
	 * 0 for now): 1 with the new id in ids[0], 0 when the same content is stored (ids[0] names it),
	 * -1 when the file cannot be read.
	 */
	@Implementation
	public static int NamedSaveMapSaBuf(byte[] path, long[] ids, int category, int time) {
		return EngineAtta.save(EngineStore.text(path), hreadfile(path), time, 0, ids);
	}

	/**
	 * The name of a new attachment of a category (1 a photo, 3 a recording, as NamedSaveMapSaBuf)
	 * that has none: "pic_" or "spx_" and the time now, yyyymmdd_hhmiss, as the library names
	 * captured files. Null for a given name or another category.
	 */
	@Implementation
	public static String FmtMapSaName(String name, int category) {
		String prefix = category == 1 ? "pic_" : category == 3 ? "spx_" : null;
		return name != null || prefix == null ? null : prefix + EngineStore.text(hfmtdatetime(htime(), EngineStore.utf8("yyyymmdd_hhmiss")));
	}

	/** The same for the data hreadfile1 read (the buffer and its length come first). */
	@Implementation
	public static int NamedSaveMapSaBuf1(long buf, long len, byte[] path, long[] ids, int category, int time, boolean flag) {
		return EngineAtta.save(EngineStore.text(path), EngineAtta.buffer(buf), time, 0, ids);
	}

	/** Called as (data, length, file name, ids): saves the data under the name. */
	@Implementation
	public static int NamedSaveMapSaBuf2(byte[] data, int len, byte[] name, long[] ids) {
		return EngineAtta.save(EngineStore.text(name), data == null ? null : Arrays.copyOf(data, len), 0, 0, ids);
	}

	/** A file read into the engine's memory: its handle, and its length in len[0]; 0 when it cannot be read. */
	@Implementation
	public static long hreadfile1(byte[] path, long[] len) {
		byte[] data = hreadfile(path);
		if (data == null) {
			return 0;
		}
		if (len != null && len.length > 0) {
			len[0] = data.length;
		}
		return EngineAtta.newBuffer(data);
	}

	@Implementation
	public static VcMemData ByteArrayToMemData(byte[] data) {
		if (data == null) {
			return null;
		}
		VcMemData m = new VcMemData();
		m.pData = EngineAtta.newBuffer(data);
		m.nDataLen = data.length;
		return m;
	}

	@Implementation
	public static byte[] MemToDataByteArray(VcMemData m) {
		return m == null ? null : GetMemDataByteArray(m.pData, m.nDataLen);
	}

	@Implementation
	public static byte[] GetMemDataByteArray(long p, int len) {
		byte[] data = EngineAtta.buffer(p);
		return data == null ? null : Arrays.copyOf(data, Math.min(len, data.length));
	}

	/** Names the attachment (called with its id) after its mark, or after the mark's path with '/' replaced by sepRep. */
	@Implementation
	public static void ChangeAttaNameBySign(long attaId, String sepRep) {
		EngineAtta.nameBySign(attaId, sepRep);
	}

	@Implementation
	public static String GetSignAttaSortTypeName(int type, boolean descending) {
		return EngineAtta.sortName(type, descending);
	}

	/** The cleaning screen offers to scan unloaded objects while a folder is not loaded. */
	@Implementation
	public static boolean GetShowScanUnloadTip() {
		return !EngineStore.S().unloaded.isEmpty();
	}

	@Implementation
	public static long GetSignAttachMgrTree() {
		return EngineStore.handle(EngineStore.ITEM, EngineAtta.root().id);
	}

	@Implementation
	public static void RefreshAttachTree(int flag) {
		EngineAtta.refresh();
	}

	/** Adds a file to a group of the attachment tree (0: its root); returns as NamedSaveMapSaBuf. */
	@Implementation
	public static int AddTreeAttaFile(int groupId, byte[] path, long[] ids) {
		return EngineAtta.save(EngineStore.text(path), hreadfile(path), 0, groupId == 0 ? EngineAtta.TREE_ROOT : groupId, ids);
	}

	/** Saves the attachments an object message holds (attaPtr, callers pass 0) into the library: the number new to it. */
	@Implementation
	public static int CheckSaveMapSignAttach2(long msg, long attaPtr) {
		return EngineAtta.saveFromMessage(msg);
	}

	@Implementation
	public static int AddTreeAttaBuf(int groupId, byte[] name, byte[] buf, int len) {
		return EngineAtta.save(EngineStore.text(name), buf == null ? null : Arrays.copyOf(buf, len), 0, groupId, null);
	}

	@Implementation
	public static int SetTreeAttaNameExt(int id, byte[] name, byte[] ext) {
		return EngineAtta.renameItem(id, EngineStore.text(name));
	}

	/** The group beside a row of the attachment tree that has this name. */
	@Implementation
	public static VcObjItem FindObjItemByName(int id, byte[] name) {
		return EngineAtta.sibling(id, EngineStore.text(name));
	}

	@Implementation
	public static void DeleteTreeItem(long[] ids) {
		EngineAtta.deleteItems(ids);
	}

	@Implementation
	public static int CheckMoveItemToGroup(long[] ids, int groupId) {
		return EngineAtta.checkMove(ids, groupId);
	}

	@Implementation
	public static boolean MoveItemToGroup(long[] ids, int groupId) {
		return EngineAtta.move(ids, groupId);
	}

	/** A new attachment indicator icon: no extension yet, a dot, opaque blue, the default size. */
	@Implementation
	public static void InitSignAttaOverlay(VcSignAttaOverlay o) {
		o.strExt = null;
		o.iType = 1;
		o.dwClr = 0xff0000ff;
		o.iSize = 0;
	}

	/**
	 * The engine's indicator icon art is not rebuilt: icon idx is a plain 16 x 16 placeholder, a
	 * square whose colour differs from icon to icon.
	 */
	@Implementation
	public static byte[] GetSignAttaOverlayImg(int idx) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.HSVToColor(new float[] {(idx * 47) % 360, 0.8f, 0.8f}));
		return png(b);
	}

	/** A label image (called as text, 0, height): the text drawn in black on a clear ground of that height. */
	@Implementation
	public static byte[] MakeTextAlphaImage(String txt, int iSize, int iColor) {
		int h = Math.max(1, Math.max(iSize, iColor));
		String t = txt == null ? "" : txt;
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, t.length() * h), h, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		p.setColor(android.graphics.Color.BLACK);
		p.setTextSize(h * 0.8f);
		new android.graphics.Canvas(b).drawText(t, 0, h * 0.8f, p);
		return png(b);
	}

	// ---- object conversion plugins: a working list, saved by SetObjConvPlugin (EngineImpex) ----

	/** Loads the saved plugins into the working list and returns them. */
	@Implementation
	public static VcObjConvPlugin[] GetDbObjConvPlugin() {
		return EngineImpex.setPlugins(false, EngineImpex.plugins(true));
	}

	@Implementation
	public static VcObjConvPlugin[] GetObjConvPlugin() {
		return EngineImpex.setPlugins(false, EngineImpex.plugins(false));
	}

	@Implementation
	public static void SetObjConvPlugin() {
		EngineImpex.setPlugins(true, EngineImpex.plugins(false));
	}

	@Implementation
	public static void FreeObjConvPlugin() {
		EngineImpex.setPlugins(false, new ArrayList<>());
	}

	/** Whether a working plugin other than the one at index skip has this name. */
	@Implementation
	public static boolean FindObjConvPluginByName(byte[] name, int skip) {
		return EngineImpex.pluginIndex(EngineImpex.plugins(false), name, skip) >= 0;
	}

	/**
	 * Adds one plugin, or the plugins of a pending import (id), to the working list. flags[0]: the
	 * list changed; flags[1]: something was added.
	 */
	@Implementation
	public static VcObjConvPlugin[] SetObjConvPluginData(long id, VcObjConvPlugin plugin, boolean[] flags, boolean pending, int count) {
		List<VcObjConvPlugin> add = plugin != null ? Arrays.asList(plugin) : Arrays.asList(GetMsgObjConvPlugin(id));
		flags[0] = flags[1] = !add.isEmpty();
		return EngineImpex.addPlugins(add);
	}

	@Implementation
	public static int DelObjConvPlugin(int[] indexes) {
		List<VcObjConvPlugin> list = EngineImpex.plugins(false);
		int[] sorted = indexes.clone();
		Arrays.sort(sorted);
		int n = 0;
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (sorted[i] >= 0 && sorted[i] < list.size()) {
				list.remove(sorted[i]);
				n++;
			}
		}
		EngineImpex.setPlugins(false, list);
		return n;
	}

	/** The names of a plugin's types, joined by '/'. */
	@Implementation
	public static byte[] GetObjConvPluginTypeDesc(VcObjConvPlugin plugin) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < EngineImpex.PLUGIN_TYPES.length; i++) {
			if ((plugin.iPluginType & (1 << i)) != 0) {
				sb.append(sb.length() == 0 ? "" : "/").append(EngineImpex.PLUGIN_TYPES[i]);
			}
		}
		return EngineStore.utf8(sb.toString());
	}

	/** Writes working plugins to a file: format 0 a list (.ovocp), else the first alone (.ovocj). */
	@Implementation
	public static boolean ObjConvPluginExport(int[] indexes, int format, byte[] path) {
		List<VcObjConvPlugin> list = EngineImpex.plugins(false);
		List<VcObjConvPlugin> out = new ArrayList<>();
		for (int i : indexes) {
			if (i >= 0 && i < list.size()) {
				out.add(list.get(i));
			}
		}
		return !out.isEmpty() && EngineImpex.writePlugins(out, format == 0, EngineStore.text(path));
	}

	/** Reads one plugin from a file; count[0] is how many the file held. */
	@Implementation
	public static VcObjConvPlugin ObjConvPluginImportOvocj(byte[] path, int[] count) {
		List<VcObjConvPlugin> read = EngineImpex.readPlugins(EngineStore.text(path));
		count[0] = read.size();
		return read.isEmpty() ? null : read.get(0);
	}

	/** Reads a plugin list; it waits under id[0] for SetObjConvPluginData. */
	@Implementation
	public static VcObjConvPlugin[] ObjConvPluginImportOvocp(byte[] path, int[] count, long[] id) {
		List<VcObjConvPlugin> read = EngineImpex.readPlugins(EngineStore.text(path));
		count[0] = read.size();
		id[0] = EngineStore.S().nextUnit++;
		EngineStore.setSetting("ConvPluginImport:" + id[0], read.toArray(new VcObjConvPlugin[0]));
		return EngineStore.copyOf(read.toArray(new VcObjConvPlugin[0]));
	}

	@Implementation
	public static VcObjConvPlugin[] GetMsgObjConvPlugin(long id) {
		VcObjConvPlugin[] a = EngineStore.setting("ConvPluginImport:" + id, VcObjConvPlugin[].class);
		return a == null ? new VcObjConvPlugin[0] : a;
	}

	// ---- local data: sizes and deletion by category (EngineImpex) ----

	@Implementation
	public static long GetAllDataFileSize(String cfg, String map, int flag) {
		long n = 0;
		for (File f : EngineImpex.dataFiles(cfg, map, flag)) {
			n += EngineImpex.size(f);
		}
		return n;
	}

	/**
	 * Removes each chosen category's files; what the stand-in keeps in memory goes with them: the
	 * configuration back to a fresh engine's, the favourites to a bare root, the attachments and the
	 * downloads' tile records to none.
	 */
	@Implementation
	public static void DelAllDataFile(String cfg, String map, int flag) {
		for (File f : EngineImpex.dataFiles(cfg, map, flag)) {
			EngineImpex.remove(f);
		}
		if ((flag & JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) != 0) {
			ShadowJNIOMapSrv.DbDelAllConfig(false);
		}
		if ((flag & JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB) != 0) {
			EngineStore.emptyFavourites();
		}
		if ((flag & JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB) != 0) {
			EngineAtta.clear();
		}
		if ((flag & JNIODef.DEL_ALL_DATA_FLAG_DOWN_MAP) != 0) {
			EngineMaps.clearTiles();
		}
	}

	// ---- machine codes that an exported file is bound to: 16 hex digits, shown in groups of 4 ----

	@Implementation
	public static String EncodeVipAuthString(long id) {
		String hex = String.format("%016X", id);
		return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12);
	}

	/** One machine code a line. */
	@Implementation
	public static boolean ExportMacListToCSV(long[] ids, byte[] path) {
		StringBuilder sb = new StringBuilder();
		for (long id : ids) {
			sb.append(EncodeVipAuthString(id)).append("\r\n");
		}
		try {
			Files.write(new File(EngineStore.text(path)).toPath(), sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The machine codes in the first column of a CSV file; lines that hold none are skipped. */
	@Implementation
	public static long[] ImportMacListFromCSV(byte[] path) {
		List<Long> ids = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(EngineStore.text(path)).toPath())) {
				long id = ShadowJNIOmShare.DecodeMacIDString(EngineStore.utf8(line.split(",")[0]));
				if (id != 0) {
					ids.add(id);
				}
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		return ids.stream().mapToLong(Long::longValue).toArray();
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
		if (EngineStore.group(groupId) != null) {
			return groupId;
		}
		// no folder given: the object's own folder, else the favourites root
		EngineStore.Obj o = EngineStore.get(objId);
		return o != null && EngineStore.group(o.parent) != null ? o.parent : EngineStore.ROOT_ID;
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
			// as typed, to the altitude precision; a negative whole one in its low 16 bits, clear of the separator flag
			int alti = f.length >= 3 ? ShadowJNIODef.alti(atof(f[2]), Math.max(0, Math.min(3, ShadowJNIOMapSrv.GetAltiAccu()))) : 0;
			p.iAltitude = (alti < 0 ? alti & 0xffff : alti) | (sep ? ShadowJNIODef.SEPARATOR_ALTI : 0);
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

	/**
	 * The text AnalyseMapTrackPointQuickTxt reads back: a line "lng,lat" a point, its altitude
	 * after a third comma when it has one, a blank line before a separator point. Plane
	 * coordinates are not served (null).
	 */
	@Implementation
	public static byte[] GetMapTrackPointQuickTxt(boolean real, VcMapTrackPoint[] pts, int count, boolean plane) {
		if (pts == null || plane) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(count, pts.length); i++) {
			int alt = pts[i].iAltitude & ~ShadowJNIODef.SEPARATOR_ALTI;
			sb.append(i == 0 ? "" : ShadowJNIODef.IS_SEPARATOR_ALTI(pts[i].iAltitude) ? "\n\n" : "\n")
					.append(EngineGeo.trim(String.format(Locale.ROOT, "%.8f", pts[i].mp.lng))).append(',')
					.append(EngineGeo.trim(String.format(Locale.ROOT, "%.8f", pts[i].mp.lat)))
					.append(alt == 0 || ShadowJNIODef.IS_ALTITUDE_INVALID(alt) ? "" : "," + ShadowJNIOMapSrv.GetAltiValueString(alt));
		}
		return EngineStore.utf8(sb.toString());
	}

	/** Called as (track, point index, level): where the point stands in map pixels of that level; null for no such point. */
	@Implementation
	public static VcPoint64 GetObjMapTrackPoint(int id, int index, int level) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || index < 0 || index >= o.points.size()) {
			return null;
		}
		double[] px = EngineEdit.pixel(o.points.get(index).mp, EngineFolders.realLl(o), level, 0);
		return new VcPoint64((long) px[0], (long) px[1]);
	}

	@Implementation
	public static VcPoint64 GetObjMapShapePoint(int id, int index, int level) {
		return GetObjMapTrackPoint(id, index, level);
	}

	/** Swaps the first two numbers of each line of point text (longitude and latitude). */
	@Implementation
	public static byte[] SwapMapTrackPointQuickTxtCoord(byte[] txt) {
		String s = EngineStore.text(txt);
		return s == null ? null : EngineStore.utf8(s.replaceAll("(?m)^([ \\t]*)([^,;\\s]+)([,; \\t]+)([^,;\\s]+)", "$1$4$3$2"));
	}

	// ---- the map's slide after a fling: SetSlideMode starts it at a speed (screen pixels a step),
	// each CalcSlideValue moves it by that speed and halves it, and the mode is 0 once it stops ----

	/** {mode, x speed, y speed} */
	private static double[] slide() {
		return (double[]) EngineStore.S().settings.computeIfAbsent("slide", k -> new double[3]);
	}

	@Implementation
	public static void SetSlideMode(int mode, VcPoint speed) {
		double[] s = slide();
		s[0] = mode;
		s[1] = speed.x;
		s[2] = speed.y;
	}

	@Implementation
	public static int GetSlideMode() {
		return (int) slide()[0];
	}

	@Implementation
	public static void ResetSlideMode() {
		Arrays.fill(slide(), 0);
	}

	@Implementation
	public static VcPoint CalcSlideValue() {
		double[] s = slide();
		VcPoint step = new VcPoint();
		if (s[0] != 0) {
			step.x = (int) s[1];
			step.y = (int) s[2];
			s[1] /= 2;
			s[2] /= 2;
			if (step.x == 0 && step.y == 0) {
				s[0] = 0;
			}
		}
		return step;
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

	/** Called as (lat, lng), latitude first whatever the names say; the map reaches 85 degrees. */
	@Implementation
	public static boolean IsLlInRange(double lat, double lng) {
		return Math.abs(lat) <= 85 && Math.abs(lng) <= 180;
	}

	/**
	 * The point a distance (metres) away from a start in a direction (degrees counter-clockwise
	 * from east), as its one caller (ShapeAttrValueActivity) calls it: (distance, angle, start lat,
	 * start lng, out lat, out lng, flag).
	 */
	@Implementation
	public static void GetDistAngleLl(double distance, double angle, double lat, double lng, double[] outLat, double[] outLng,
			boolean flag) {
		double[] p = EngineGeo.destination(lng, lat, 90 - angle, distance);
		if (outLat != null && outLat.length > 0) {
			outLat[0] = p[1];
		}
		if (outLng != null && outLng.length > 0) {
			outLng[0] = p[0];
		}
	}

	/** Called as (lat, lng), latitude first whatever the names say. */
	@Implementation
	public static int CalcUtmZone(double lat, double lng) {
		return EngineGeo.utmZone(lng);
	}

	/** NaN for text that is no coordinate, which the callers' range checks refuse. */
	@Implementation
	public static double DecodeMixFmtLl(String txt) {
		return EngineGeo.parseDegrees(txt);
	}

	/**
	 * Search text that is a point, "lng,lat" in decimal degrees (a comma or spaces between): 1 with
	 * the real (WGS84) position in out; 0 for any other text.
	 */
	@Implementation
	public static int JudgeGetLatlgnNumber(byte[] txt, VcLatLngLr out) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*[,，\\s]\\s*(-?\\d+(?:\\.\\d+)?)\\s*")
				.matcher(String.valueOf(EngineStore.text(txt)));
		if (!m.matches() || out == null) {
			return 0;
		}
		double lng = Double.parseDouble(m.group(1));
		double lat = Double.parseDouble(m.group(2));
		if (Math.abs(lng) > 180 || Math.abs(lat) > 90) {
			return 0;
		}
		out.lng = lng;
		out.lat = lat;
		out.bRealLl = true;
		return 1;
	}

	/** Degrees to the lat/lng precision chosen in the settings (JNIOMapSrv.SetLatlangAccu). */
	@Implementation
	public static byte[] FormatLagLongTxt(double value, int fmt) {
		return EngineStore.utf8(EngineGeo.formatDegrees(value, fmt, JNIOMapSrv.GetLatlangAccu()));
	}

	@Implementation
	public static byte[] FormatLagLongTxtN(double value, int fmt) {
		return EngineStore.utf8(EngineGeo.formatDegrees(value, fmt, JNIOMapSrv.GetLatlangAccu()));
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

	/**
	 * Splits a UTM metre value over the four wheels: ten-thousands, hundreds, units and hundredths
	 * (4417797.61 gives 441, 77, 97, 61).
	 */
	@Implementation
	public static void ParseUtmCoord(double value, int[] tenThousands, int[] hundreds, int[] units, int[] hundredths) {
		long t = Math.round(value * 100);
		set(tenThousands, (int) (t / 1000000));
		set(hundreds, (int) (t / 10000 % 100));
		set(units, (int) (t / 100 % 100));
		set(hundredths, (int) (t % 100));
	}

	@Implementation
	public static double CombineUtmCoord(int tenThousands, int hundreds, int units, int hundredths) {
		return (tenThousands * 1000000L + hundreds * 10000 + units * 100 + hundredths) / 100.0;
	}

	private static double signed(int deg, double abs) {
		return deg < 0 ? -abs : abs;
	}

	private static void set(int[] out, int v) {
		if (out != null && out.length > 0) {
			out[0] = v;
		}
	}

	/** The label of the number an icon carries; the engine's number table is not rebuilt. */
	@Implementation
	public static String GetSignPicNumTxt(int i) {
		return String.valueOf(i);
	}

	/** The VIP icon categories' names, in the order of their definitions (the icon picker's type list). */
	private static final String[] VIP_ICON_TYPES = {"VIP普通", "通信", "头像", "交通", "水利", "电力", "燃气", "石油", "消防", "消防2"};

	/**
	 * An icon category's name: the normal and custom ones as the icon picker's buttons name them,
	 * the server's as its manager does (云图标), each VIP one after its definition; null for none.
	 */
	@Implementation
	public static String GetSignIconTypeTxt(int type) {
		if (type == JNIODef.SIGN_PIC_TYPE_NORMAL) {
			return "普通";
		} else if (type == JNIODef.SIGN_PIC_TYPE_CUSTOM) {
			return "自定义";
		} else if (type == JNIODef.SIGN_PIC_TYPE_SERVER) {
			return "云图标";
		}
		return JNIODef.IS_SIGN_PIC_TYPE_VIP(type) ? VIP_ICON_TYPES[type - JNIODef.SIGN_PIC_TYPE_VIP_NORMAL] : null;
	}

	// ---- images: PNG buffers the icon and compass screens show ----

	/** The hash of a picture (its memory block, EngineAtta) that a picture fill pattern is known by; 0 for none. */
	@Implementation
	public static int GetHImagePicHash(long image, int len) {
		return EngineTracks.picHash(EngineAtta.buffer(image));
	}

	@Implementation
	public static VcMapTrackExtStr GetMapTrackBufExtStr(int id) {
		return EngineTracks.extStr(id);
	}

	/** Called as (ext string, extended attributes, slot 0 to 4 picks): names the picked classes. */
	@Implementation
	public static void SetMapTrackExtStr1(VcMapTrackExtStr extStr, VcMapTrackAdvAttr advAttr, int t0, int t1, int t2, int t3,
			int t4) {
		EngineTracks.setExtStr(extStr, advAttr, new int[] {t0, t1, t2, t3, t4});
	}

	/** Called as (data type, value). */
	@Implementation
	public static String GetMapTrackCustomDataTxt(int type, int value) {
		return EngineTracks.customDataText(type, value);
	}

	@Implementation
	public static boolean SaveTrackAdvAttrToFile(String path, long handle) {
		return EngineTracks.saveAdvAttr(path, handle);
	}

	@Implementation
	public static long LoadTrackAdvAttrFromFileP(String path) {
		return EngineTracks.loadAdvAttr(path);
	}

	@Implementation
	public static String GetMapTrackAdvAttrInfoTxt(long handle) {
		return EngineTracks.advAttrText(handle);
	}

	/** Whether a track's tools may work on its points (not for CAD circles and ellipses). */
	@Implementation
	public static boolean IsTrackTypeValid(int id, VcObjItem item) {
		return EngineTracks.isPlainTrack(id);
	}

	/** Whether a track's points hold an altitude (生成轨迹桩号's altitude source), called as (track, null). */
	@Implementation
	public static boolean IsTrackHasAlt(int id, VcObjItem item) {
		EngineStore.Obj o = EngineTracks.trackObj(id);
		return o != null && o.points.stream().anyMatch(p -> ShadowJNIODef.altiMetres(p.iAltitude) != 0);
	}

	@Implementation
	public static String GetMapTrackStyleTxt(int style) {
		return EngineTracks.styleName(style);
	}

	/** A swatch as a PNG, called as (width, height, colour), the colour in the engine's BGR order. */
	@Implementation
	public static byte[] CreateColorImage(int w, int h, int color) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
				android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF000000 | (color & 0xFF) << 16 | color & 0xFF00 | color >> 16 & 0xFF);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A line-type sample, called as (width, height, line width, type) (EngineTracks). */
	@Implementation
	public static byte[] CreateTrackLineTypeImage(int w, int h, int lineWidth, int type) {
		return EngineTracks.lineTypeImage(w, h, lineWidth, type);
	}

	/** A track's points as CSV, called as (path, flags, the track's buffer) (EngineTracks.pointTable). */
	@Implementation
	public static boolean TrackPointCsvEncode(String path, int flags, long buf) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o != null && o.type == EngineStore.TYPE_TRACK && EngineTracks.writeTable(path, EngineTracks.pointTable(o));
	}

	/** A shape's detail as CSV, called as (path, encoding, shape). */
	@Implementation
	public static boolean ShapeDetailCsvEncode(String path, int encoding, int id) {
		return EngineTracks.writeTable(path, EngineTracks.pointTable(EngineTracks.shape(id)));
	}

	/**
	 * An object's line or fill transparency between its stored form and the percent the lists
	 * show; the engine keeps the percent itself (0 opaque, 100 clear), so both ways it is the
	 * percent, kept in 0-100, and the follow-folder and follow-system values pass unchanged.
	 */
	@Implementation
	public static int AlphaValueRevert(int alpha, boolean revert) {
		if (alpha == JNIODef.LINE_BY_GROUP || alpha == JNIODef.LINE_BY_SYSTEM) {
			return alpha;
		}
		return Math.max(0, Math.min(100, alpha));
	}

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

	static byte[] png(android.graphics.Bitmap b) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// ---- settings screens: languages, IP addresses, font files, design toolbar buttons ----

	/** The built-in languages (1 to IntlMax() - 1) that GetLanguageUtf8 names, then the custom language file. */
	@Implementation
	public static int[] GetSupportedLanguages() {
		return java.util.stream.IntStream.concat(java.util.stream.IntStream.range(1, ShadowJNIODef.IntlMax()).filter(LANGUAGES::containsKey),
				java.util.stream.IntStream.of(AppConst.LANG_CUSTOM)).toArray();
	}

	/**
	 * The languages the app matches to the system's (StringRes.getSystemLanguage), by their
	 * locales; the others are not rebuilt.
	 */
	private static final java.util.Map<Integer, Locale> LANGUAGES = java.util.Map.of(1, Locale.SIMPLIFIED_CHINESE, 2, Locale.TRADITIONAL_CHINESE,
			3, Locale.ENGLISH, 8, Locale.JAPANESE, 11, Locale.FRENCH, 13, Locale.GERMAN, 15, Locale.ITALIAN);

	/** A language's name in itself; one whose locale is not known is its number. */
	@Implementation
	public static byte[] GetLanguageUtf8(int id) {
		Locale l = LANGUAGES.get(id);
		return EngineStore.utf8(l == null ? String.valueOf(id) : l.getDisplayName(l));
	}

	/** How many days a recorded track is kept before a new one is begun: 0 never, as the track record screen offers them. */
	@Implementation
	public static String GetTrackInterruptDayTxt(int day) {
		return day <= 0 ? "不启用" : day + "天";
	}

	/** An IPv4 address as the settings screens hold it: the first number in the top byte. */
	@Implementation
	public static byte[] hiptos(int ip) {
		return EngineStore.utf8((ip >>> 24) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff));
	}

	/** The address of a dotted IPv4 text, or 0 when it is not one. */
	@Implementation
	public static int hstoip(byte[] txt) {
		String[] parts = String.valueOf(EngineStore.text(txt)).trim().split("\\.", -1);
		if (parts.length != 4) {
			return 0;
		}
		int ip = 0;
		for (String p : parts) {
			if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255) {
				return 0;
			}
			ip = (ip << 8) | Integer.parseInt(p);
		}
		return ip;
	}

	@Implementation
	public static byte[] GetRepetitionTxt(char ch, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(ch);
		}
		return EngineStore.utf8(sb.toString());
	}

	@Implementation
	public static String GetSysFontDir() {
		return "/system/fonts";
	}

	@Implementation
	public static boolean IsSameFile(String a, String b) {
		try {
			return a != null && b != null && new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Called as (text, font file): 1 when the font has a glyph for every character, else 0. */
	@Implementation
	public static int IsFontHasTxt(String txt, String fontPath) {
		try {
			java.awt.Font f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(fontPath));
			return f.canDisplayUpTo(txt) == -1 ? 1 : 0;
		} catch (java.awt.FontFormatException | java.io.IOException e) {
			return 0;
		}
	}

	/** Deletes the design toolbar buttons at the given positions. */
	@Implementation
	public static void DelGroupItemByIndex(int[] indexes) {
		EngineStore.Obj g = ShadowJNIOMapSrv.designGroup();
		List<Integer> ids = new ArrayList<>();
		for (int i : indexes) {
			if (i >= 0 && i < g.children.size()) {
				ids.add(g.children.get(i));
			}
		}
		for (Integer id : ids) {
			EngineStore.delete(id);
		}
	}

	/** Moves the design toolbar buttons at the given positions one place up or down. */
	@Implementation
	public static boolean MoveGroupItemByIndex(int[] indexes, boolean up) {
		List<Integer> c = ShadowJNIOMapSrv.designGroup().children;
		int[] sorted = indexes.clone();
		Arrays.sort(sorted);
		boolean moved = false;
		int blocked = up ? -1 : c.size();
		for (int k = 0; k < sorted.length; k++) {
			int i = up ? sorted[k] : sorted[sorted.length - 1 - k];
			int j = up ? i - 1 : i + 1;
			if (i < 0 || i >= c.size() || j == blocked) {
				blocked = i;
				continue;
			}
			c.add(j, c.remove(i));
			moved = true;
		}
		return moved;
	}

	// ---- coordinate systems and transverse Mercator schemes (EngineCoord) ----

	@Implementation
	public static String GetMerCoordType(int type, boolean flag, boolean flag2) {
		return EngineCoord.coordName(type);
	}

	@Implementation
	public static String GetMercatorCoordName(int type) {
		return EngineCoord.coordName(type);
	}

	/**
	 * A point in the map coordinates chosen on the coordinate system screen (SetMapCoordShowFlag),
	 * as the compass window shows them. Called as (lat, lng), latitude first whatever the names
	 * say. The stand-in knows UTM only ("50N 529000 3374000"), in the locked zone if one is locked,
	 * else in the zone of the real position, as LatLng2Utm takes it;
	 * for the other systems it has no text.
	 */
	@Implementation
	public static String GetMapCoordCompassInfo(double lat, double lng) {
		if (JNIOMapSrv.GetMapCoordShowFlag() != JNIODef.SYS_COORD_SET_TYPE_UTM) {
			return null;
		}
		int zone = JNIOMapSrv.GetFixUtmZone();
		VcCoordTrans t = JNIOMapSrv.LatLng2Utm(lat, lng, false, zone);
		return String.format(Locale.US, "%d%s %.0f %.0f", zone >= 1 && zone <= 60 ? zone : EngineGeo.utmZone(EngineGeo.fromGcj(lng, lat)[0]),
				lat < 0 ? "S" : "N", t.x_lng, t.y_lat);
	}

	/**
	 * The map's plane coordinate of a point in its map form, as the mark's 经纬度 page shows it: in
	 * the UTM system (zone locked or the point's own) the title, "zone easting northing", the
	 * easting and northing, and the zone as the copied text's prefix. The stand-in computes no
	 * other system's plane coordinates: false.
	 */
	@Implementation
	public static boolean GetMapCoordShowInfo(double lat, double lng, double alt, byte[] title, byte[] coord, double[] xy, byte[] prefix) {
		if (JNIOMapSrv.GetMapCoordShowFlag() != JNIODef.SYS_COORD_SET_TYPE_UTM) {
			return false;
		}
		int z = JNIOMapSrv.GetFixUtmZone();
		z = z >= 1 && z <= 60 ? z : EngineGeo.utmZone(EngineGeo.fromGcj(lng, lat)[0]);
		String zone = z + (lat < 0 ? "S" : "N");
		VcCoordTrans t = JNIOMapSrv.LatLng2Utm(lat, lng, false, z);
		xy[0] = t.x_lng;
		xy[1] = t.y_lat;
		cText(title, "UTM");
		cText(coord, String.format(Locale.US, "%s %.2f %.2f", zone, t.x_lng, t.y_lat));
		cText(prefix, zone);
		return true;
	}

	/** Puts text into a buffer as a NUL-ended UTF-8 string, cut to fit. */
	private static void cText(byte[] buf, String text) {
		byte[] b = EngineStore.utf8(text);
		java.util.Arrays.fill(buf, (byte) 0);
		System.arraycopy(b, 0, buf, 0, Math.min(b.length, buf.length - 1));
	}

	/** 坐标批量转换: a text file of points between degrees and the scheme's plane (EngineCoord.convertFile). */
	@Implementation
	public static int TxtCoordConvert(byte[] in, byte[] out, VcMercatorArgv argv) {
		return in == null || out == null ? -1 : EngineCoord.convertFile(EngineStore.text(in), EngineStore.text(out), argv);
	}

	@Implementation
	public static VcMercatorArgv InitMercatorArgv(boolean flag) {
		return EngineCoord.newArgv();
	}

	@Implementation
	public static boolean FillPrj(int code, VcShpPrj prj) {
		return prj != null && EngineCoord.fillPrj(code, prj);
	}

	@Implementation
	public static int GetPrjCodeByLng(double lng) {
		return EngineCoord.prjCodeByLng(lng);
	}

	@Implementation
	public static VcProjArgs GetProjArgs(int code) {
		return EngineCoord.projArgs(code);
	}

	@Implementation
	public static void ConvPrjTagToMer(VcShpPrj prj, VcMercatorArgv argv) {
		EngineCoord.prjToArgv(prj, argv);
	}

	@Implementation
	public static void FillMerToPrjTag(VcMercatorArgv argv, VcShpPrj prj) {
		EngineCoord.argvToPrj(argv, prj);
	}

	/** Called as (lng, lat, plane x, plane y), whatever the names say. */
	@Implementation
	public static VcMercatorArgv Mycomputetmerclon2(double lng, double lat, double x, double y) {
		return EngineCoord.simpleParams(lng, lat, x, y);
	}

	@Implementation
	public static double[] DecodeTwoDouble(byte[] data) {
		return EngineCoord.twoNumbers(data);
	}

	@Implementation
	public static VcOvCoordCenter CopyOvCoordCenter(VcOvCoordCenter src) {
		return EngineStore.copyOf(src);
	}

	/** A centre that was never placed: at 0,0. */
	@Implementation
	public static boolean IsDefaultOvCoord(VcOvCoordCenter c) {
		return c == null || c.cLat == 0 && c.cLng == 0;
	}

	/** The CAD coordinate type of a map coordinate system (JNIODef.SYS_COORD_SET_TYPE_*), or -1. */
	@Implementation
	public static int CoordSetTypeToCadCoordType(int coordSetType, int flag) {
		int[][] map = {
			{JNIODef.SYS_COORD_SET_TYPE_ALDADOR, 1},
			{JNIODef.SYS_COORD_SET_TYPE_RELATE, 4},
			{JNIODef.SYS_COORD_SET_TYPE_UTM, 5},
			{JNIODef.SYS_COORD_SET_TYPE_MERC, 6},
			{JNIODef.SYS_COORD_SET_TYPE_LATLNG, 7},
			{JNIODef.SYS_COORD_SET_TYPE_PROJ, 9},
		};
		for (int[] m : map) {
			if (m[0] == coordSetType) {
				return m[1];
			}
		}
		return -1;
	}

	@Implementation
	public static void InitPlaneCoordCfg(VcPlaneCoordCfg cfg) {
		cfg.iCoordType = 1;
		cfg.ovCoordCenter = ShadowJNIOMapSrv.GetAldadorCoordCenter();
		cfg.maCfg = EngineCoord.newArgv();
		cfg.iHemisphere = 0;
		cfg.iUtmZone = 0;
		cfg.strOvRelProjName = new byte[0];
	}

	/** The map's coordinate system settings: centre, UTM zone, relate scheme and Mercator scheme. */
	@Implementation
	public static void LoadSysCoordToPlaneCoordCfg(VcPlaneCoordCfg cfg, int idx) {
		cfg.ovCoordCenter = ShadowJNIOMapSrv.GetAldadorCoordCenter();
		cfg.iUtmZone = ShadowJNIOMapSrv.GetFixUtmZone();
		String name = ShadowJNIOMapSrv.GetOvRelateProjSysName();
		cfg.strOvRelProjName = EngineStore.utf8(name == null ? "" : name);
		cfg.maCfg = ShadowJNIOMapSrv.GetMercatorArgv();
	}

	@Implementation
	public static byte[] GetTopographicSegGridTxt(int scale) {
		return EngineStore.utf8(EngineCoord.sheetTypeText(scale));
	}

	// ---- folder reports and objects made from marks (EngineFolders) ----

	private static final String[] TRACK_REPORT_HEADERS = {"名称", "开始时间", "结束时间", "长度(米)", "时长",
			"分类1", "分类2", "分类3", "分类4", "数据1", "数据2", "整数", "小数", "备注"};
	private static final String[] SHAPE_REPORT_HEADERS = {"名称", "周长(米)", "面积(平方米)", "面积(公顷)", "面积(亩)", "备注"};
	private static final String[] SIGN_ICON_REPORT_HEADERS = {"图标ID", "数量"};

	@Implementation
	public static String GetTrackReportHeaderTxt(int col, long advAttr) {
		col -= IntConstants.trackColName;
		return col >= 0 && col < TRACK_REPORT_HEADERS.length ? TRACK_REPORT_HEADERS[col] : "";
	}

	@Implementation
	public static String GetShapeReportHeaderTxt(int col) {
		col -= IntConstants.trackColName;
		return col >= 0 && col < SHAPE_REPORT_HEADERS.length ? SHAPE_REPORT_HEADERS[col] : "";
	}

	@Implementation
	public static String GetSignIconDetailReportHeaderTxt(int col) {
		col -= IntConstants.trackColName;
		return col >= 0 && col < SIGN_ICON_REPORT_HEADERS.length ? SIGN_ICON_REPORT_HEADERS[col] : "";
	}

	/** A folder's track report (GetObjItemTreeTrackReport) as CSV, its chosen columns. */
	@Implementation
	public static boolean TrackReportCsvEncode(String path, int type, long report, long advAttr, int[] cols) {
		return EngineFolders.reportCsv(path, report, cols, TRACK_REPORT_HEADERS);
	}

	@Implementation
	public static boolean ShapeReportCsvEncode(String path, int type, long report, int[] cols) {
		return EngineFolders.reportCsv(path, report, cols, SHAPE_REPORT_HEADERS);
	}

	@Implementation
	public static boolean SignIconDetailReportCsvEncode(String path, int type, VcGroupSignIconDetail detail, int[] cols) {
		return EngineFolders.iconCsv(path, detail, cols, SIGN_ICON_REPORT_HEADERS);
	}

	@Implementation
	public static String GetTrackReportItemTxt(long item, VcMapTrackAdvAttr advAttr, int col, boolean flag) {
		return EngineFolders.trackText(item, col);
	}

	/** Whether value is among the first n entries of list. */
	@Implementation
	public static boolean IsDwordInList(int value, int[] list, int n) {
		for (int i = 0; list != null && i < Math.min(n, list.length); i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	/** The marks within km kilometres of a mark, or null when there are none. */
	@Implementation
	public static int[] GetSign2Dist(int masterId, double km) {
		return EngineFolders.marksNear(masterId, km);
	}

	@Implementation
	public static String doGenMeasureTrack(VcMapSign[] signs, int[] idOut) {
		return EngineFolders.measureTrack(signs, idOut);
	}

	// 标签生成对象 (MapMarkGenObjActivity): objects around a mark into a new folder (EngineTracks.genObj), called
	// as (folder, radius, lat, lng, ...) whatever the parameters' declared names say.

	@Implementation
	public static void GenTrackCircle(long group, double radius, double lat, double lng, byte[] name) {
		EngineTracks.genObj(group, EngineStore.TYPE_TRACK, name, lat, lng, EngineTracks.arc(radius, 0, 360));
	}

	@Implementation
	public static void GenTrackSector(long group, double radius, double lat, double lng, double start, double end, byte[] name) {
		EngineTracks.genObj(group, EngineStore.TYPE_TRACK, name, lat, lng, EngineTracks.arc(radius, start, end));
	}

	@Implementation
	public static void GenTrackRect(long group, double radius, double lat, double lng, double len, double width, byte[] name) {
		EngineTracks.genObj(group, EngineStore.TYPE_TRACK, name, lat, lng, EngineTracks.rect(len, width));
	}

	/** Called as (folder, radius, lat, lng, x direction, y direction, cell length, cell width, x cells, y cells, name). */
	@Implementation
	public static void GenTrackGrid(long group, double radius, double lat, double lng, int xDir, int yDir, double cellX,
			double cellY, int xCount, int yCount, byte[] name) {
		EngineTracks.genObj(group, EngineStore.TYPE_TRACK, name, lat, lng, EngineTracks.grid(xDir, yDir, cellX, cellY, xCount, yCount));
	}

	/** Called as (folder, radius, lat, lng, start, end, length, width, type: 4 circle, 5 sector, 6 rectangle, name). */
	@Implementation
	public static void GenShapeObj(long group, double radius, double lat, double lng, double start, double end, double len,
			double width, int type, byte[] name) {
		double[][][] line = type == 4 ? EngineTracks.arc(radius, 0, 360) : type == 5 ? EngineTracks.arc(radius, start, end)
				: type == 6 ? EngineTracks.rect(len, width) : new double[0][][];
		EngineTracks.genObj(group, EngineStore.TYPE_SHAPE, name, lat, lng, line);
	}

	/** The folder of a run of 标签生成对象 goes into the favourites' root folder. */
	@Implementation
	public static void AddGenObjToTree(long group, int type) {
		EngineStore.Obj g = EngineStore.byHandle(group, EngineStore.CHILDREN);
		if (g != null && g.parent == 0) {
			EngineStore.attach(g, EngineStore.ROOT_ID, -1);
		}
	}

	/** 图形生成标签: a mark at each shape's centre, called as (shapes, name mode, with comment); the count made. */
	@Implementation
	public static int ConvShapeGenMark(int[] ids, int mode, boolean note) {
		return EngineTracks.shapeMarks(ids, mode, note);
	}

	// 里程桩 (MapTrackStationSetActivity): its default settings, the stations and their preview (EngineTracks)

	@Implementation
	public static void GetTrackStation(VcTrackStationSet set) {
		EngineTracks.stationDefaults(set);
	}

	@Implementation
	public static int CreateTrackStation(int trackId, VcTrackStationSet set) {
		return EngineTracks.stations(trackId, set);
	}

	@Implementation
	public static byte[] GetCreateStationErrInfo(int err) {
		return EngineStore.utf8(err == -1 ? "轨迹至少需要2个点" : "未知错误");
	}

	/** Called as (settings, width, height, margin, text size); a PNG. */
	@Implementation
	public static byte[] DrawStationSample(VcTrackStationSet set, int w, int h, int margin, int size) {
		return EngineTracks.stationSample(set, w, h);
	}

	/** 图形组合, called as (outer shapes then hole shapes, outer count, hole count, keep the hole shapes): the new shape's id, or 0. */
	@Implementation
	public static int DoObjMapShapeCompose(int[] ids, int nOuter, int nHoles, boolean keepHoles) {
		return EngineTracks.compose(ids, nOuter, nHoles, keepHoles);
	}

	/** 对象分解 (mode 0 a track, 1 a shape): the number of parts made, -1 when it has no segments, 0 for none. */
	@Implementation
	public static int DoDecomposeObj(int id, int mode, boolean[] locked, boolean[] noSupport, byte[] err) {
		return EngineTracks.decompose(id, mode);
	}

	// 轨迹组合 (ConvTrackComposeActivity), EngineTracks.combine

	/**
	 * Whether picked objects can be combined: 0 for two or more tracks (mode[0] 3 when each point
	 * has a time, so 按时间连接 is offered; status[0] 0, no warning), -1 otherwise.
	 */
	@Implementation
	public static int GetMapTrackConbineType(int[] ids, int[] mode, int[] status) {
		return EngineTracks.combineType(ids, mode, status);
	}

	/** The text for a combine check's result: why it cannot be done, or none. */
	@Implementation
	public static byte[] GetMapTrackConbineInfo(int result, int mode, int type) {
		return EngineStore.utf8(result < 0 ? "请至少选择2条轨迹" : "");
	}

	/**
	 * Combines tracks into a new one in folder group (0: the first track's): 组合 (0) joins them in
	 * list order, 按时间连接 (1) by their first times, 就近连接 (2) each next the nearest, turned where
	 * its end is nearer; with delOld the old tracks go. Returns the new id, or 0.
	 */
	@Implementation
	public static int MapTrackConbine(int[] ids, int how, int[] mode, int[] status, boolean delOld, int group) {
		return EngineTracks.combine(ids, how, delOld, group);
	}

	// ---- object messages and object files (EngineMsg) ----

	@Implementation
	public static long NewMercatorArgvExtP(VcMercatorArgvExt o) {
		return EngineMsg.newObj(o);
	}

	@Implementation
	public static long NewOvRelateProjP(VcOvRelateProj o) {
		return EngineMsg.newObj(o);
	}

	@Implementation
	public static long NewOvRelatePtP(VcCadCoordAdj o) {
		return EngineMsg.newObj(o);
	}

	@Implementation
	public static long NewShapeShowProjP(VcShapeShowProj o) {
		return EngineMsg.newObj(o);
	}

	/** A loose copy of an object of the store (its item), as a message takes it; 0 for none. */
	@Implementation
	public static long NewObjItemP(VcObjItem item) {
		EngineStore.Obj o = item == null ? null : EngineStore.get(item.idObj);
		return o == null ? 0 : EngineMsg.newObj(EngineStore.data(o));
	}

	@Implementation
	public static String FmtObjBufMsgTxt(long obj, int type, int n) {
		return EngineMsg.text(obj, n);
	}

	@Implementation
	public static boolean OvobjEncodeF(String path, long msg, String pwd) {
		return EngineMsg.write(path, msg);
	}

	@Implementation
	public static int OvobjDecodeF(long msg, byte[] path, byte[] pwd) {
		return EngineMsg.read(msg, EngineStore.text(path));
	}

	@Implementation
	public static String GetOvobjDecodeErrTxt(int err) {
		return EngineMsg.errText(err);
	}

	/** The extension of the stand-in's object file of a type: "ovf" and the type's number. */
	@Implementation
	public static String GetOvFileExt(int type) {
		return type > 0 ? "ovf" + type : null;
	}

	// ---- maps (EngineMaps) ----

	@Implementation
	public static String GetCusMapMenuTitle(int entry, int iIndex, int[] flag) {
		return EngineMaps.menuTitle(entry, iIndex, flag);
	}

	@Implementation
	public static int[] GetExtCoopMenuList(int[] count) {
		int[] ids = EngineMaps.extMaps();
		count[0] = ids.length;
		return ids;
	}

	/** Menu kinds that are maps a screen may show or download: built-in and custom maps. */
	@Implementation
	public static boolean IS_CMM_TYPE_MAP(int kind) {
		return kind == CusMapMenuDef.TITLE_MAP || kind == CusMapMenuDef.TITLE_GEE_MAP || kind == CusMapMenuDef.TITLE_CUSTOM_MAP;
	}

	@Implementation public static String GetSysmapLayerName(int id) { return EngineMaps.layerName(id); }
	@Implementation public static int[] GetInnerMapLayerList() { return EngineMaps.INNER_LAYERS.clone(); }
	@Implementation public static String GetInnerMapLayerName(int id) { return EngineMaps.layerName(id); }
	@Implementation public static int GetDownMgrMapType(int mapType) { return mapType; }

	/** A new custom map definition with the engine's defaults. */
	@Implementation
	public static VcCustomMap InitCustomMap(int mapType) {
		VcCustomMap cm = EngineStore.fill(new VcCustomMap());
		cm.idMap = mapType;
		cm.iMinLevel = 1;
		cm.iMaxLevel = 18;
		cm.iTileSize = 256;
		return cm;
	}

	@Implementation
	public static String GetCustomMapCfgErrTxt(int err) {
		return err == EngineMaps.CFG_ERR_VERSION ? "版本号不正确" : err == EngineMaps.CFG_ERR_ARG ? "地图ID、名称或地址不正确" : "";
	}

	/** A custom map's definition as XML, one element a setting; null for no such map (EngineMaps). */
	@Implementation
	public static String MakeMapXmlTxt(int mapId) {
		return EngineMaps.xml(mapId);
	}

	/** The map with the authorisation data of a text of hex bytes split by spaces; a text that is none leaves it as it was. */
	@Implementation
	public static VcCustomMap GetGeAuthDataFromString(byte[] txt, VcCustomMap map) {
		VcCustomMap m = EngineStore.copyOf(map);
		String t = EngineMaps.str(txt).trim();
		if (m == null || !t.matches("([0-9A-Fa-f]{1,2}(\\s+|$))*")) {
			return m;
		}
		String[] parts = t.isEmpty() ? new String[0] : t.split("\\s+");
		m.pAuthData = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			m.pAuthData[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		m.nAuthData = parts.length;
		return m;
	}

	/** The first len bytes as hex, split by spaces, as the authorisation data is typed. */
	@Implementation
	public static String PrintHexBuf(byte[] buf, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; buf != null && i < Math.min(len, buf.length); i++) {
			sb.append(i > 0 ? " " : "").append(String.format("%02X", buf[i] & 0xff));
		}
		return sb.toString();
	}

	/** Host numbers run 0-9 and a-f (A-F); anything else is -1. */
	@Implementation
	public static int GetCusMapHostIdx(String text) {
		String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		if (t.length() != 1) {
			return -1;
		}
		int v = Character.digit(t.charAt(0), 16);
		return v >= 0 && v <= 15 ? v : -1;
	}

	@Implementation
	public static String FmtCusMapHostIdx(int idx) {
		return Integer.toHexString(idx);
	}

	/** The stand-in's map indexes are the map ids. */
	@Implementation
	public static int GetMapTypeBySdbIndex(int idx) {
		return idx;
	}

	/** Template maps come with the server's reply; without a server there are none. */
	@Implementation
	public static VcTemplateCusMap[] GetTemplateCustomMapList() {
		return new VcTemplateCusMap[0];
	}

	// ---- the saved company servers (EngineCloud) ----

	@Implementation
	public static boolean AddCompUserLoginExt(VcCompUserLoginExt ext, VcMyMixData list, int index, int flag) {
		return EngineCloud.addServer(ext, list, index);
	}

	@Implementation
	public static boolean DelCompUserLoginExt(byte[] host, VcMyMixData list) {
		return EngineCloud.delServer(host, list);
	}

	// ---- contacts and messages (EngineFnd) ----

	@Implementation
	public static long NewLocalUserTree(boolean flag, int type) {
		return EngineFnd.userTree();
	}

	/** The friend tree cached for an account: the contacts held, when they are that account's. */
	@Implementation
	public static long GetCachedFndUserTreeData(long user) {
		return user != 0 && user == EngineFnd.S().owner ? EngineFnd.userTree() : 0;
	}

	/** Called as (flag, group to leave out, flag). */
	@Implementation
	public static long NewLocalGroupTree(boolean flag, long skip, boolean flag2) {
		return EngineFnd.groupTree(skip);
	}

	@Implementation
	public static void FreeCompUserTree(long tree) {
		EngineFnd.freeTree(tree);
	}

	@Implementation
	public static String FmtSrvMsgTitle(long msg, int flag) {
		return EngineFnd.title(EngineFnd.msg(msg));
	}

	@Implementation
	public static String FmtSrvMsgInfo(long msg, int[] flags) {
		return EngineFnd.info(EngineFnd.msg(msg));
	}

	/** A system message carries no request text beyond its line. */
	@Implementation
	public static String FmtSrvMsgSysReq(long msg) {
		return EngineFnd.msg(msg) == null ? null : "";
	}

	/**
	 * The objects sent to a friend, as a tree of copies (EngineImpex.newTree) whose root holds
	 * them; 0 when one of them is not in the store.
	 */
	@Implementation
	public static long GetFndTrackRelateSignItemPkg(int[] ids, int[] endObjId, int level) {
		return EngineFnd.pack(ids);
	}

	/** The text of an object message: its kind in brackets, then the object's name. */
	@Implementation
	public static byte[] FmtSignFndMsgTxt(int type, int count, int icon, byte[] name) {
		String kind = type == EngineStore.TYPE_SIGN ? "标签" : type == EngineStore.TYPE_TRACK ? "轨迹"
				: type == EngineStore.TYPE_SHAPE ? "图形" : "收藏夹";
		return name == null ? null : EngineStore.utf8("[" + kind + "]" + EngineStore.text(name));
	}

	/** A span of seconds in days, hours, minutes and seconds, leaving out the parts that are 0. */
	@Implementation
	public static String FmtElapseTmAll(int sec) {
		int[] parts = {sec / 86400, sec / 3600 % 24, sec / 60 % 60, sec % 60};
		String[] units = {"天", "小时", "分", "秒"};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != 0) {
				sb.append(parts[i]).append(units[i]);
			}
		}
		return sb.length() == 0 ? "0秒" : sb.toString();
	}

	/** The text as it is, with no link found in it. */
	@Implementation
	public static byte[] FindLinkAndConvert(byte[] text, int[] count) {
		if (count != null && count.length > 0) {
			count[0] = 0;
		}
		return text;
	}

	@Implementation
	public static byte[] GetFndMsgDirTxt(int dir) {
		return EngineStore.utf8(EngineFnd.dirText(dir));
	}

	/**
	 * The built-in icon of a row of a friend or company list, called as (folder, online, type,
	 * device status): an open folder, a friend, a device or a company user online or offline, a
	 * group or a team.
	 */
	@Implementation
	public static int GetCompUserImageInnerType(boolean dir, boolean online, int type, int status) {
		if (dir) {
			return 21;
		}
		if (type == IntConstants.TYPE_DEVICE) {
			return online || status == 1 ? 51 : 52;
		}
		if (type == IntConstants.TYPE_USER) {
			return online ? 31 : 32;
		}
		if (type == IntConstants.TYPE_QUN || type == IntConstants.TYPE_TEAM) {
			return type == IntConstants.TYPE_QUN ? 61 : 62;
		}
		return online ? 41 : 42;
	}

	/** The city, county and town areas at a point, as indices into the area table. */
	@Implementation
	public static void GetNearlyGovCityArea(double lng, double lat, boolean realLl, boolean inside, int[] out, int[] nearly, int[] in) {
		EnginePlaces.nearAreas(lng, lat, inside, out, nearly, in);
	}

	/** The object kinds by type, named as the app's own texts name them (搜索标签, 搜索轨迹, ...). */
	private static final java.util.Map<Integer, String> OBJ_TYPE_NAMES = java.util.Map.of(7, "标签", 8, "轨迹",
			11, "路线", 13, "图形", 20, "模型", 30, "文件夹", 53, "动画");

	/**
	 * An object type's name: the object kinds and the local configuration kinds (EngineMsg) are
	 * named; the engine's table of the other types is not rebuilt: their number as text.
	 */
	@Implementation
	public static byte[] GetSignObjTypeName(int type) {
		String name = OBJ_TYPE_NAMES.getOrDefault(type, EngineMsg.USER_CFG_NAMES.get(type));
		return EngineStore.utf8(name != null ? name : String.valueOf(type));
	}

	/** The track classes: the engine's class table is not rebuilt, only class 0 (every track's) is there. */
	@Implementation
	public static int GetMapTrackClassCnt() {
		return 1;
	}

	/** A track class's name: its number as text. */
	@Implementation
	public static byte[] GetMapTrackClass(int idx) {
		return idx == 0 ? EngineStore.utf8(String.valueOf(idx)) : null;
	}

	// ---- map animation commands: a command buffer is a copy of its structure, kept under a handle ----

	private static final long MSC = 6L << 40;

	/** Builds the buffer of a command (iCmd, its structure): 0 without a structure. */
	@Implementation
	public static long GetDstCmd(int iCmd, Object obj) {
		if (obj == null) {
			return 0;
		}
		java.util.Map<String, Object> m = EngineStore.S().settings;
		int n = (Integer) m.getOrDefault("MscCount", 0) + 1;
		m.put("MscCount", n);
		long h = EngineStore.handle(MSC, n);
		m.put("Msc:" + h, EngineStore.copyOf(obj));
		return h;
	}

	/** The structure behind a command buffer, when the buffer holds that kind of command; else null. */
	private static <T> T msc(long ptr, Class<T> c) {
		Object o = EngineStore.S().settings.get("Msc:" + ptr);
		return c.isInstance(o) ? c.cast(EngineStore.copyOf(o)) : null;
	}

	/** A command's time field in ms (iStartMsec, iRunMsec, ...); 0 where the command has none. */
	static long mscMsec(long ptr, String name) {
		Object o = EngineStore.S().settings.get("Msc:" + ptr);
		java.lang.reflect.Field f = o == null ? null : EngineStore.field(o.getClass(), name);
		if (f == null) {
			return 0;
		}
		f.setAccessible(true);
		try {
			return f.getLong(o);
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	/**
	 * Writes a command's field (iStartMsec, bStatus, ...): in its buffer, or with copy set in a new
	 * buffer of the command (iCmd); the buffer written, -1 where the command has no such field.
	 */
	static long setMsc(int iCmd, long ptr, String name, long value, boolean copy) {
		Object o = EngineStore.S().settings.get("Msc:" + ptr);
		java.lang.reflect.Field f = o == null ? null : EngineStore.field(o.getClass(), name);
		if (f == null) {
			return -1;
		}
		o = copy ? EngineStore.copyOf(o) : o;
		f.setAccessible(true);
		try {
			if (f.getType() == long.class) {
				f.setLong(o, value);
			} else {
				f.setInt(o, (int) value);
			}
		} catch (IllegalAccessException e) {
			return -1;
		}
		return copy ? GetDstCmd(iCmd, o) : ptr;
	}

	/** Where a command ends, in ms: its start plus its duration (run or jump time); 0 for none. */
	static long mscEndMsec(long ptr) {
		long end = 0;
		for (String name : new String[] {"iStartMsec", "nDurationMsec", "iRunMsec", "iJumpMsec"}) {
			end += mscMsec(ptr, name);
		}
		return end;
	}

	@Implementation
	public static VcMsc3dLoopRotate GetMsc3dLoopRotate(long mscPtr) {
		return msc(mscPtr, VcMsc3dLoopRotate.class);
	}

	@Implementation
	public static VcMscAttaAudio GetMscAttaAudio(long mscPtr) {
		return msc(mscPtr, VcMscAttaAudio.class);
	}

	@Implementation
	public static VcMscAttaImg GetMscAttaImg(long mscPtr) {
		return msc(mscPtr, VcMscAttaImg.class);
	}

	@Implementation
	public static VcMscAttaVideo GetMscAttaVideo(long mscPtr) {
		return msc(mscPtr, VcMscAttaVideo.class);
	}

	@Implementation
	public static VcMscEmpty GetMscEmpty(long mscPtr) {
		return msc(mscPtr, VcMscEmpty.class);
	}

	@Implementation
	public static VcMscHideObj GetMscHideObj(long mscPtr) {
		return msc(mscPtr, VcMscHideObj.class);
	}

	@Implementation
	public static VcMscMap2Animate GetMscMap2Animate(long mscPtr) {
		return msc(mscPtr, VcMscMap2Animate.class);
	}

	@Implementation
	public static VcMscMapAnimate GetMscMapAnimate(long mscPtr) {
		return msc(mscPtr, VcMscMapAnimate.class);
	}

	@Implementation
	public static VcMscMvLl GetMscMvLl(long mscPtr) {
		return msc(mscPtr, VcMscMvLl.class);
	}

	@Implementation
	public static VcMscSwitchMap GetMscSwitchMap(long mscPtr) {
		return msc(mscPtr, VcMscSwitchMap.class);
	}

	@Implementation
	public static VcMscTextAnimatePop GetMscTextAnimatePop(long mscPtr) {
		return msc(mscPtr, VcMscTextAnimatePop.class);
	}

	@Implementation
	public static VcMscTimeText GetMscTimeText(long mscPtr) {
		return msc(mscPtr, VcMscTimeText.class);
	}

	@Implementation
	public static VcMscTrackAnimatePlay GetMscTrackAnimatePlay(long mscPtr) {
		return msc(mscPtr, VcMscTrackAnimatePlay.class);
	}

	// ---- import, export and configuration files (EngineImpex, EngineMsg) ----

	/** Reads a GPX file into a tree, its times moved by the hours the user picked. */
	@Implementation
	public static boolean GpxFileDecodeTiny(byte[] path, int hours, long tree) {
		return EngineImpex.readGpx(EngineStore.text(path), EngineImpex.root(tree), hours) >= 0;
	}

	/** Column titles of the import and export column screens, by IntConstants.PROP_* number. */
	static final String[] PROPERTY_HEADERS = {"", "坐标类型", "名称", "坐标", "平面坐标", "经纬度", "海拔(米)", "图标",
			"文字颜色", "创建时间", "修改时间", "图标大小", "文字大小", "分组", "附件", "平面坐标", "经纬度", "线条颜色", "线条宽度",
			"线条透明度", "长度(米)", "开始时间", "结束时间", "分类", "样式", "分类1", "分类2", "分类3", "分类4", "数据1", "数据2",
			"填充颜色", "填充透明度", "面积(平方米)", "所属区域", "备注", "备注(键值)", "备注(键值, 全部列)", "经度", "纬度"};

	/** A column's title; idx 1 names the plain comment where the key-value ones are offered beside it. */
	@Implementation
	public static String GetMapObjPropertyHeaderTxt(int type, int idx) {
		if (type == IntConstants.PROP_COMMENT && idx == 1) {
			return "备注(文本)";
		}
		return type > 0 && type < PROPERTY_HEADERS.length ? PROPERTY_HEADERS[type] : "";
	}

	@Implementation
	public static VcTxt2FileHdr Txt2FileHdrGet(String path) {
		return EngineImpex.txtHeader(path);
	}

	/** Reads a point text file into a tree by the column screen's items, plane system, encoding and degree form. */
	@Implementation
	public static boolean Txt2FileDecode(String path, long tree, VcPlaneCoordCfg cfg, int[] items, int encoding, int llRegFmt) {
		return EngineImpex.readTxt(path, EngineImpex.root(tree), cfg, items, encoding, llRegFmt) >= 0;
	}

	/** The header of a CSV file of objType's objects (7 marks, 8 tracks, 13 shapes). */
	@Implementation
	public static VcTxt2FileHdr Csv2FileHdrGet(String path, int objType) {
		return EngineImpex.csvHeader(path, objType);
	}

	/** Reads a CSV file into a tree by the column screen's items, as objType's objects; header skips its first line. */
	@Implementation
	public static boolean Csv3FileDecode(String path, long tree, VcPlaneCoordCfg cfg, int objType, int[] items, boolean header) {
		return EngineImpex.readCsv(path, EngineImpex.root(tree), cfg, objType, items, header) >= 0;
	}

	/** Reads an OSM file into the folder AppendPathGroupToGroup made. */
	@Implementation
	public static void LoadOsmFile(String path, long group, VcOsmConfig cfg) {
		EngineStore.Obj g = EngineStore.byHandle(group, EngineStore.ITEM);
		EngineImpex.readOsm(path, g == null ? null : EngineStore.group(g.id), cfg);
	}

	@Implementation
	public static VcOExifInfo LoadFileExif(String path) {
		return path == null ? null : EngineImpex.exif(path);
	}

	/** A loose copy of a custom map definition, to add to a message. */
	@Implementation
	public static long NewCustomMapP(VcCustomMap cm) {
		return EngineMsg.newObj(cm);
	}

	/**
	 * A message with the local configuration of the kinds given, in ids[0]; returns its list of
	 * kinds as text, null (no message) when a kind is one the stand-in does not keep.
	 */
	@Implementation
	public static String LocalCfgSltMakeListFndMsg(long[] ids, int[] kinds) {
		return EngineMsg.userCfgMsg(ids, kinds);
	}

	/** The configuration blocks of a message (type 58), each under a loose handle. */
	@Implementation
	public static VcUserCfgExt[] GetMsgObjUserCfgExt(long msg, int type) {
		return EngineMsg.userCfgs(msg, type);
	}

	/** Puts a configuration block back: replacing the kind's settings, or only adding missing ones. */
	@Implementation
	public static void SaveUserCfgInfo(long cfg, int kind, boolean replace) {
		EngineMsg.restoreUserCfg(cfg, kind, replace);
	}

	// ---- batch modification of the search screen's objects (EngineEdit) ----

	/** The changes of a template's edit: the copy before it (a loose object) against the edited buffer. */
	@Implementation
	public static VcMapObjModifty CompareMapObjBufModifyExt(int type, long oldObj, long newBuf, boolean parentChanged, boolean company, int[] result) {
		return EngineEdit.compare(type, oldObj, newBuf, parentChanged, company, result);
	}

	/** A type's rows (id in iData, text in strData1), or null for a type the stand-in does not modify. */
	@Implementation
	public static VcMixDataInt1Txt2[] GetBatModifyResBmpInfo(int type) {
		Object[][] rows = EngineEdit.batRows(type);
		if (rows == null) {
			return null;
		}
		VcMixDataInt1Txt2[] out = new VcMixDataInt1Txt2[rows.length];
		for (int i = 0; i < rows.length; i++) {
			out[i] = new VcMixDataInt1Txt2();
			out[i].iData = (int) rows[i][0];
			out[i].strData1 = (String) rows[i][1];
			out[i].strData2 = "批量修改";
		}
		return out;
	}

	@Implementation
	public static boolean IsShowBatModifyResBmpItem(int type, int subType, int id) {
		return EngineEdit.batShows(type, subType, id);
	}

	@Implementation
	public static int IDC_BTN_NAME_RULE() {
		return EngineEdit.IDC_BTN_NAME_RULE;
	}

	@Implementation
	public static int IDC_CK_BMC_NAME() {
		return EngineEdit.IDC_CK_BMC_NAME;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_AREA_ALPHA() {
		return EngineEdit.IDC_CK_BMC_SHAPE_AREA_ALPHA;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_AREA_CLR() {
		return EngineEdit.IDC_CK_BMC_SHAPE_AREA_CLR;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_LINE_ALPHA() {
		return EngineEdit.IDC_CK_BMC_SHAPE_LINE_ALPHA;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_LINE_CLR() {
		return EngineEdit.IDC_CK_BMC_SHAPE_LINE_CLR;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_LINE_WIDTH() {
		return EngineEdit.IDC_CK_BMC_SHAPE_LINE_WIDTH;
	}

	@Implementation
	public static int IDC_CK_BMC_SHAPE_SHOW_PROJ() {
		return EngineEdit.IDC_CK_BMC_SHAPE_SHOW_PROJ;
	}

	// ---- marks, shape schemes and comment templates of the map's object screens ----

	/** A loose comment template (EngineMsg) that a template export adds to its message. */
	@Implementation
	public static long NewCommentTemplateP(VcCommentTemplate t) {
		return t == null ? 0 : EngineMsg.newObj(t);
	}

	/**
	 * Whether a mark is a text mark: one whose name shows in its own text style (the mark editor's
	 * fourth name style, "自定义名称显示风格", whose font, size, colour and angle the text editor sets).
	 */
	@Implementation
	public static boolean IsSimpSignTxt(VcMapSign sign) {
		return sign != null && sign.iTxtType == 3;
	}

	/**
	 * A colour's name in the colour lists (MapFunctions' names and values); idx[0] is 1 for a
	 * colour of its own (named "自定义", its value shown after it), else 0.
	 */
	@Implementation
	public static String GetComboColorTxt(int color, int[] idx) {
		java.util.List<String> names = MapFunctions.getColorNameList(false);
		int i = Math.min(MapFunctions.colorToIndex(color, false), names.size() - 1);
		if (idx != null && idx.length > 0) {
			idx[0] = i == names.size() - 1 ? 1 : 0;
		}
		return names.get(i);
	}

	private static final String[] SHAPE_FILL_TYPES = {"固定颜色", "渐变色", "图片图案", "CAD图案", "随机颜色"};

	/** A line or fill transparency (AlphaValueRevert) named as the style pages list it: 不透明, 5% ... 100%(完全透明). */
	@Implementation
	public static byte[] GetAlpha100ExtTxt(int alpha, boolean flag) {
		int a = AlphaValueRevert(alpha, true);
		return EngineStore.utf8(MapFunctions.getTransparencyList(false).get(MapFunctions.transparencyToIndex(a, false)));
	}

	/** A shape fill type's name, as the shape style screen lists them; null for none of them. */
	@Implementation
	public static String GetShapeFillTypeTxt(int type) {
		return type >= 0 && type < SHAPE_FILL_TYPES.length ? SHAPE_FILL_TYPES[type] : null;
	}

	/**
	 * A phone number: 7 to 11 digits, after an area code of 3 or 4 digits and a hyphen where one
	 * is written, with no digit, hyphen or decimal point joined on either side.
	 */
	private static final Pattern TEL = Pattern.compile("(?<![\\d.-])(?:\\d{3,4}-)?\\d{7,11}(?!\\d|[.-]\\d)");

	/** The phone numbers a comment holds, each as it is written (and dialled); empty for none. */
	@Implementation
	public static String[] FindTxtTel(byte[] txt) {
		List<String> tels = new ArrayList<>();
		Matcher m = TEL.matcher(txt == null ? "" : EngineStore.text(txt));
		while (m.find()) {
			tels.add(m.group());
		}
		return tels.toArray(new String[0]);
	}

	// ---- chat data messages, mark attachments to send, VIP serials, the machine code ----

	@Implementation
	public static byte[] FmtFileFndMsgTxt(int iAttaId, byte[] name) {
		return EngineMsg.dataText(EngineMsg.DATA_FILE, name, 0);
	}

	@Implementation
	public static byte[] FmtImgFndMsgTxt(int iAttaId, int iW, int iH, byte[] name) {
		return EngineMsg.dataText(EngineMsg.DATA_IMG, name, 0);
	}

	@Implementation
	public static byte[] FmtSpxFndMsgTxt(int iAttaId, byte[] name, int iSec) {
		return EngineMsg.dataText(EngineMsg.DATA_SPX, name, iSec);
	}

	/** The attachments of the marks among the objects (EngineAtta.related). */
	@Implementation
	public static int GetMapObjListRelateObj(int[] ids, boolean[] flags, int[] relateIds, VcAttaSetInfo attaSetInfo) {
		return EngineAtta.related(ids, flags, relateIds, attaSetInfo);
	}

	/** A VIP serial number's check is a licence check: the stand-in refuses every serial. */
	@Implementation
	public static int CheckUpgradeVipSnIsValid(long sn) {
		return EngineServer.SN_INVALID;
	}

	@Implementation
	public static byte[] GetVipsnUpgradeErrString(int err, VcVipSnRec rec) {
		return EngineStore.utf8(EngineServer.snErrText(err));
	}

	/**
	 * The coin types, as their callers number them: 1 pays from nMyIob (the festival coins of
	 * MapFunctions.buildPointsText), 2 from nMyOb, 3 in score.
	 */
	private static final String[] COIN_TYPES = {"", "节日币", "币", "积分"};

	/** A coin type's name; its callers ask for it as a unit (value -1) and as a choice (1), both the same name. */
	@Implementation
	public static String GetOviCoinType(int type, int value) {
		return type > 0 && type < COIN_TYPES.length ? COIN_TYPES[type] : "";
	}

	/**
	 * A VIP's name, as its callers number them: level 0 is 普通版, a higher level VIP and its number
	 * (type 1 for the upgrade choices, a higher type adds its number), a level below 0 names the type
	 * alone. With the flag, a privilege line: the first number is the level, the second the line.
	 */
	@Implementation
	public static String GetVipTypeName(int type, int level, boolean privilegeLine) {
		if (privilegeLine)
			return GetVipTypeName(0, type, false) + "特权" + (level + 1);
		String typeName = type > 1 || level < 0 ? "类型" + type : "";
		return level < 0 ? "VIP" + typeName : (level > 0 ? "VIP" + level : "普通版") + typeName;
	}

	/** A VIP level's name, as GetVipTypeName names the level alone. */
	@Implementation
	public static String GetVipLevelName(int level) {
		return GetVipTypeName(0, level, false);
	}

	@Implementation
	public static String GetMacCodeText() {
		return EngineServer.machineCodeText();
	}

	/** Saves this device's machine code to the file. */
	@Implementation
	public static boolean DoSaveBackMacInfoFile(String filePath) {
		return EngineServer.saveMachineCode(filePath);
	}

	// ---- share codes (EngineQr) ----

	/** An object's share code as a PNG picture; no bytes when it has none (out[0] is the size). */
	@Implementation
	public static byte[] CreateObjTxtQRcodeLogoImage(int objId, int[] out) {
		return EngineQr.picture(EngineQr.objectText(objId), out);
	}

	@Implementation
	public static byte[] CreateCusMapTxtQRcodeLogoImage(int mapId, int[] out) {
		return EngineQr.picture(EngineQr.mapText(mapId), out);
	}

	/** A scanned object code: the object is added to the favourites; its id, or 0 for other text. */
	@Implementation
	public static int ParseQRcodeGeObj(byte[] text) {
		return EngineQr.addObject(EngineStore.text(text));
	}

	@Implementation
	public static VcCustomMap ParseQRcodeAddCusMap(String text) {
		return EngineQr.map(text);
	}
}
