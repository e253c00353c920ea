package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the absent native map engine (not rebuilt): its coordinate-system side. The
 * transverse Mercator schemes (VcMercatorArgv) and their coordinate types, the fixed projections
 * numbered by their EPSG codes (Beijing 1954, Xian 1980 and CGCS2000 Gauss-Kruger zones, WGS84
 * UTM), the preset ellipsoids, the one-point derivation of a simple scheme, a scheme's plane
 * coordinates (and the batch conversion of a text file to and from them), and the national map
 * sheet grid (1:1,000,000 sheets of 6 by 4 degrees and their subdivisions). The arithmetic is
 * EngineGeo's.
 */
final class EngineCoord {
	private EngineCoord() {}

	// ---- ellipsoids ----

	/** The preset ellipsoids by JNIODef.ELLPS_* code (WGS84, Krassovsky 1940, IAG 1975, GRS 1980). */
	static VcProjArgs projArgs(int code) {
		String[] names = {"WGS 84", "Krassovsky 1940", "IAG 1975", "GRS 1980"};
		EngineGeo.Ellipsoid[] els = {EngineGeo.WGS84, EngineGeo.KRASSOVSKY, EngineGeo.IAG75, EngineGeo.CGCS2000};
		if (code < 0 || code >= els.length) {
			return null;
		}
		VcProjArgs p = new VcProjArgs();
		p.name = EngineStore.utf8(names[code]);
		p.a = els[code].a;
		p.rf = 1 / els[code].f;
		return p;
	}

	/** The ellipsoid a scheme projects on: its own for a user-defined one, else its type's. */
	static EngineGeo.Ellipsoid ellipsoid(VcMercatorArgv m) {
		if (m.iCoordType == IOVMapMgr.TMER_CRD_OTHER_WGS84 && m.fLongHalfAxis > 0 && m.fOblatenessInverse > 0) {
			return new EngineGeo.Ellipsoid(m.fLongHalfAxis - m.fOffsetZ, m.fOblatenessInverse);
		}
		return EngineGeo.ellipsoidOf(m.iCoordType);
	}

	// ---- coordinate types ----

	/** The name of a coordinate type (JNIODef.TMER_COORD_TYPE_* numbering; 0 is WGS84 longitude and latitude). */
	static String coordName(int type) {
		switch (type) {
			case 0:
				return "WGS84";
			case IOVMapMgr.TMER_CRD_BEIJING_54:
				return "Beijing 1954";
			case IOVMapMgr.TMER_CRD_XIAN_80:
				return "Xian 1980";
			case IOVMapMgr.TMER_CRD_CGCS2000:
				return "CGCS2000";
			case IOVMapMgr.TMER_CRD_WGS84_UTM:
				return "WGS84 UTM";
			case IOVMapMgr.TMER_CRD_FIXED_PRJ:
				return "Projection";
			case IOVMapMgr.TMER_CRD_OTHER_WGS84:
				return "Custom ellipsoid";
			case 7: // JNIODef.TMER_COORD_TYPE_GCJ02
				return "GCJ-02";
			default:
				return "Type " + type;
		}
	}

	/** A new scheme: CGCS2000 with seven parameters, all zero, at unit scale. */
	static VcMercatorArgv newArgv() {
		VcMercatorArgv m = new VcMercatorArgv();
		m.iCoordType = IOVMapMgr.TMER_CRD_CGCS2000;
		m.iConvType = IOVMapMgr.TMER_CONV_7PARAM;
		m.iConvMode = IOVMapMgr.TMER_MODE_FAST;
		m.fPrjScale = 1;
		m.fDk = 1;
		m.fToMeter = 1;
		return m;
	}

	// ---- fixed projections (EPSG codes) ----

	static final int CGCS2000_3_CM = 4534;

	/**
	 * Fills a projection by EPSG code: the Gauss-Kruger 6-degree zones 13 to 23 (Xian 1980,
	 * CGCS2000) and 3-degree zones 25 to 45, each with the zone number before the false easting
	 * or without it (the "CM" codes), and WGS84 UTM zones 1 to 60 north and south; 4326 and the
	 * GCJ-02 code are the geographic systems. False for any other code.
	 */
	static boolean fillPrj(int code, VcShpPrj prj) {
		String datum;
		EngineGeo.Ellipsoid el;
		int base;
		boolean sixDegree;
		if (code == JNIODef.eGCS_WGS_1984 || code == JNIODef.eGCS_GCJ_02) {
			geographic(prj, code == JNIODef.eGCS_WGS_1984 ? "GCS_WGS_1984" : "GCS_GCJ_02");
			return true;
		}
		if (code >= 32601 && code <= 32660 || code >= 32701 && code <= 32760) {
			boolean north = code < 32700;
			int zone = code % 100;
			projected(prj, EngineGeo.WGS84, EngineGeo.utmMeridian(zone), 0.9996, 500000, north ? 0 : 10000000,
					String.format(Locale.US, "WGS 84 / UTM zone %d%s", zone, north ? "N" : "S"));
			return true;
		}
		if (code >= 2401 && code <= 2442) {
			datum = "Beijing 1954";
			el = EngineGeo.KRASSOVSKY;
			base = 2401 - 22;
			sixDegree = false;
		} else if (code >= 2327 && code <= 2390) {
			datum = "Xian 1980";
			el = EngineGeo.IAG75;
			base = 2327;
			sixDegree = true;
		} else if (code >= 4491 && code <= 4554) {
			datum = "CGCS2000";
			el = EngineGeo.CGCS2000;
			base = 4491;
			sixDegree = true;
		} else {
			return false;
		}
		// Four runs of codes follow each other: 6-degree zones 13-23, 6-degree CM 75E-135E,
		// 3-degree zones 25-45, 3-degree CM 75E-135E (Beijing 1954 has the 3-degree runs only).
		int i = code - base;
		if (!sixDegree || i >= 22) {
			i -= 22;
			boolean withZone = i < 21;
			int zone = 25 + (withZone ? i : i - 21);
			double cm = zone * 3;
			projected(prj, el, cm, 1, (withZone ? zone * 1000000.0 : 0) + 500000, 0, withZone
					? String.format(Locale.US, "%s / 3-degree Gauss-Kruger zone %d", datum, zone)
					: String.format(Locale.US, "%s / 3-degree Gauss-Kruger CM %dE", datum, (int) cm));
		} else {
			boolean withZone = i < 11;
			int zone = 13 + (withZone ? i : i - 11);
			double cm = zone * 6 - 3;
			projected(prj, el, cm, 1, (withZone ? zone * 1000000.0 : 0) + 500000, 0, withZone
					? String.format(Locale.US, "%s / Gauss-Kruger zone %d", datum, zone)
					: String.format(Locale.US, "%s / Gauss-Kruger CM %dE", datum, (int) cm));
		}
		return true;
	}

	private static void projected(VcShpPrj prj, EngineGeo.Ellipsoid el, double cm, double k0, double fe, double fn,
			String name) {
		prj.iType = JNIODef.ePROJCSType;
		prj.dCentral_Meridian = cm;
		prj.dScale_Factor = k0;
		prj.dFalse_Easting = fe;
		prj.dFalse_Northing = fn;
		prj.dLatitude_Of_Origin = 0;
		prj.dSemimajor_axis = el.a;
		prj.dInverse_Flattening = 1 / el.f;
		prj.dPrime_Meridian = 0;
		prj.dAngular_Unit = Math.PI / 180;
		prj.dLinear_Unit = 1;
		prj.strPrjName = EngineStore.utf8(name);
	}

	private static void geographic(VcShpPrj prj, String name) {
		prj.iType = 0;
		prj.dSemimajor_axis = EngineGeo.WGS84.a;
		prj.dInverse_Flattening = 1 / EngineGeo.WGS84.f;
		prj.dScale_Factor = 1;
		prj.dAngular_Unit = Math.PI / 180;
		prj.dLinear_Unit = 1;
		prj.strPrjName = EngineStore.utf8(name);
	}

	/** The CGCS2000 3-degree zone (without zone number) whose central meridian is nearest. */
	static int prjCodeByLng(double lng) {
		int n = (int) Math.round((lng - 75) / 3);
		return CGCS2000_3_CM + Math.max(0, Math.min(20, n));
	}

	/** A projection's ellipsoid, scale, origin and offsets into a scheme. */
	static void prjToArgv(VcShpPrj prj, VcMercatorArgv m) {
		m.fLongHalfAxis = prj.dSemimajor_axis;
		m.fOblatenessInverse = prj.dInverse_Flattening;
		m.fPrjScale = prj.dScale_Factor;
		m.fLatBaseline = prj.dLatitude_Of_Origin;
		m.fMeridian = prj.dCentral_Meridian;
		m.fEastOffset = prj.dFalse_Easting;
		m.fNorthOffset = prj.dFalse_Northing;
	}

	/** A scheme's ellipsoid, scale, origin and offsets into a projection. */
	static void argvToPrj(VcMercatorArgv m, VcShpPrj prj) {
		EngineGeo.Ellipsoid el = ellipsoid(m);
		prj.iType = JNIODef.ePROJCSType;
		prj.dSemimajor_axis = el.a;
		prj.dInverse_Flattening = 1 / el.f;
		prj.dScale_Factor = m.fPrjScale == 0 ? 1 : m.fPrjScale;
		prj.dLatitude_Of_Origin = m.fLatBaseline;
		prj.dCentral_Meridian = m.fMeridian;
		prj.dFalse_Easting = m.fEastOffset == 0 ? 500000 : m.fEastOffset;
		prj.dFalse_Northing = m.fNorthOffset;
		prj.dAngular_Unit = Math.PI / 180;
		prj.dLinear_Unit = 1;
	}

	// ---- a scheme's plane coordinates, and the batch conversion of a text file ----

	/** The projection of a scheme's plane: its fixed projection's, or its own with the zone number and offsets in its origin. */
	private static VcShpPrj planePrj(VcMercatorArgv m) {
		VcShpPrj prj = new VcShpPrj();
		if (m.iConvType == IOVMapMgr.TMER_CONV_FIXED) {
			return fillPrj(m.iFixedProj, prj) && prj.iType == JNIODef.ePROJCSType ? prj : null;
		}
		argvToPrj(m, prj);
		prj.dFalse_Easting += m.iBandCode * 1000000.0 + (m.bUseOffset ? m.fOffsetX : 0);
		prj.dFalse_Northing += m.bUseOffset ? m.fOffsetY : 0;
		return prj;
	}

	/** Whether a scheme moves the datum by its seven parameters (EngineGeo.sevenParameters' form, from WGS84). */
	private static boolean shifts(VcMercatorArgv m) {
		return m.iConvType == IOVMapMgr.TMER_CONV_7PARAM || m.iConvType == IOVMapMgr.TMER_CONV_ADD7PARAM
				|| m.iConvType == IOVMapMgr.TMER_CONV_BURSA_WOLF || m.iConvType == IOVMapMgr.TMER_CONV_FIXED_7PARAM;
	}

	/** {lat, lng} moved by a scheme's seven parameters (sign -1: back), through earth-centred coordinates. */
	private static double[] shift(VcMercatorArgv m, double[] ll, EngineGeo.Ellipsoid from, EngineGeo.Ellipsoid to, int sign) {
		double[] p = EngineGeo.toEcef(from, ll[0], ll[1], 0);
		double r = Math.toRadians(sign / 3600.0);
		double k = sign * m.fKk * 1e-6;
		double x = p[0] + sign * m.fDx - p[2] * m.fRy * r + p[1] * m.fRz * r + p[0] * k;
		double y = p[1] + sign * m.fDy + p[2] * m.fRx * r - p[0] * m.fRz * r + p[1] * k;
		double z = p[2] + sign * m.fDz - p[1] * m.fRx * r + p[0] * m.fRy * r + p[2] * k;
		double q = Math.hypot(x, y);
		double lat = Math.atan2(z, q * (1 - to.e2));
		for (int i = 0; i < 10; i++) {
			double n = to.a / Math.sqrt(1 - to.e2 * Math.sin(lat) * Math.sin(lat));
			lat = Math.atan2(z, q * (1 - to.e2 * n / (q / Math.cos(lat))));
		}
		return new double[] {Math.toDegrees(lat), Math.toDegrees(Math.atan2(y, x))};
	}

	/** A real (WGS84) point in a scheme's plane: {x (easting), y (northing)}; null when the scheme has no plane. */
	static double[] toPlane(VcMercatorArgv m, double lng, double lat) {
		VcShpPrj prj = planePrj(m);
		if (prj == null) {
			return null;
		}
		EngineGeo.Ellipsoid el = new EngineGeo.Ellipsoid(prj.dSemimajor_axis, prj.dInverse_Flattening);
		double[] ll = shifts(m) ? shift(m, new double[] {lat, lng}, EngineGeo.WGS84, el, 1) : new double[] {lat, lng};
		double[] ne = EngineGeo.tmForward(el, ll[0], ll[1], prj.dCentral_Meridian, prj.dScale_Factor, prj.dFalse_Easting, prj.dFalse_Northing);
		return new double[] {ne[1], ne[0]};
	}

	/** A scheme's plane point back to real degrees: {lng, lat}; null when the scheme has no plane. */
	static double[] fromPlane(VcMercatorArgv m, double x, double y) {
		VcShpPrj prj = planePrj(m);
		if (prj == null) {
			return null;
		}
		EngineGeo.Ellipsoid el = new EngineGeo.Ellipsoid(prj.dSemimajor_axis, prj.dInverse_Flattening);
		double[] ll = EngineGeo.tmInverse(el, y, x, prj.dCentral_Meridian, prj.dScale_Factor, prj.dFalse_Easting, prj.dFalse_Northing);
		ll = shifts(m) ? shift(m, ll, el, EngineGeo.WGS84, -1) : ll;
		return new double[] {ll[1], ll[0]};
	}

	/**
	 * Converts a text file of points line by line, as the batch conversion page tells: degrees
	 * ("[g]lng lat", g for the map's GCJ-02 form) to the scheme's plane ("x y"), or plane
	 * coordinates back to degrees; the first line decides which (degrees when its figures fit a
	 * longitude and a latitude). What follows the two figures on a line stays. Returns the count
	 * of lines converted, -1 when the input cannot be read or the output written, -2 when a line
	 * holds no point or the scheme has no plane.
	 */
	static int convertFile(String in, String out, VcMercatorArgv m) {
		List<String> lines;
		try {
			lines = java.nio.file.Files.readAllLines(new java.io.File(in).toPath(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException | RuntimeException e) {
			return -1;
		}
		Boolean degrees = null;
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String line : lines) {
			String[] v = line.trim().split("[\\s,]+", 3);
			if (line.trim().isEmpty()) {
				continue;
			}
			boolean gcj = v[0].startsWith("g") || v[0].startsWith("G");
			double[] ab = v.length < 2 ? null : twoNumbers(EngineStore.utf8((gcj ? v[0].substring(1) : v[0]) + "," + v[1]));
			if (ab == null || m == null) {
				return -2;
			}
			degrees = degrees != null ? degrees : Math.abs(ab[0]) <= 180 && Math.abs(ab[1]) <= 90;
			double[] real = gcj ? EngineGeo.fromGcj(ab[0], ab[1]) : ab;
			double[] r = degrees ? toPlane(m, real[0], real[1]) : fromPlane(m, ab[0], ab[1]);
			if (r == null) {
				return -2;
			}
			sb.append(String.format(Locale.ROOT, degrees ? "%.3f %.3f" : "%.8f %.8f", r[0], r[1])).append(v.length > 2 ? " " + v[2] : "").append("\r\n");
			n++;
		}
		try {
			java.nio.file.Files.write(new java.io.File(out).toPath(), sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return n;
		} catch (java.io.IOException | RuntimeException e) {
			return -1;
		}
	}

	// ---- one known point to a simple scheme ----

	/**
	 * The simple scheme (central meridian, zone number and a north offset) that takes a WGS84
	 * point to its known plane coordinates, easting x (with or without the zone number in front)
	 * and northing y. The zone number gives the meridian (6-degree zones 13 to 23, 3-degree zones
	 * 24 to 45); without one the meridian is the 3-degree meridian the easting points to. That
	 * meridian is then moved until the point's easting is the known one. Of Beijing 1954, Xian
	 * 1980 and CGCS2000 the type whose northing lies nearest is taken, and the rest of the
	 * northing is the offset. Null when the figures fit no Gauss-Kruger zone.
	 */
	static VcMercatorArgv simpleParams(double lng, double lat, double x, double y) {
		if (Math.abs(lat) > 85 || Math.abs(lng) > 180 || x <= 0) {
			return null;
		}
		int band = x >= 1000000 ? (int) (x / 1000000) : 0;
		double easting = x - band * 1000000.0;
		double cm;
		if (band >= 13 && band <= 23) {
			cm = band * 6 - 3;
		} else if (band >= 24 && band <= 45) {
			cm = band * 3;
		} else if (band == 0) {
			double[] ll = EngineGeo.tmInverse(EngineGeo.CGCS2000, y, easting, 0, 1, 500000, 0);
			cm = Math.round((lng - ll[1]) / 3) * 3;
		} else {
			return null;
		}
		if (Math.abs(lng - cm) > 3.5) {
			return null;
		}
		int[] types = {IOVMapMgr.TMER_CRD_BEIJING_54, IOVMapMgr.TMER_CRD_XIAN_80, IOVMapMgr.TMER_CRD_CGCS2000};
		VcMercatorArgv best = null;
		for (int type : types) {
			EngineGeo.Ellipsoid el = EngineGeo.ellipsoidOf(type);
			double meridian = cm;
			double[] ne = EngineGeo.tmForward(el, lat, lng, meridian, 1, 500000, 0);
			for (int i = 0; i < 10 && Math.abs(ne[1] - easting) > 1e-6; i++) {
				meridian += (ne[1] - easting) / Math.toRadians(el.a * Math.cos(Math.toRadians(lat)));
				ne = EngineGeo.tmForward(el, lat, lng, meridian, 1, 500000, 0);
			}
			double n = ne[0];
			if (best == null || Math.abs(y - n) < Math.abs(best.fOffsetY)) {
				best = newArgv();
				best.iCoordType = type;
				best.iConvType = IOVMapMgr.TMER_CONV_SIMPLE;
				best.fMeridian = meridian;
				best.iBandCode = band;
				best.bUseOffset = true;
				best.fOffsetY = y - n;
			}
		}
		return best;
	}

	// ---- map sheets ----

	/** Tenths of an arc second: the unit of sheet sizes and corners. */
	private static final int DEG = 36000;

	/** Sheet sizes (longitude, latitude) in tenths of a second, and the letter of each scale. */
	private static final int[][] SHEETS = {
		{1000000, 6 * DEG, 4 * DEG, 'A'},
		{500000, 3 * DEG, 2 * DEG, 'B'},
		{250000, 54000, 36000, 'C'},
		{200000, 36000, 24000, 0},
		{100000, 18000, 12000, 'D'},
		{50000, 9000, 6000, 'E'},
		{25000, 4500, 3000, 'F'},
		{10000, 2250, 1500, 'G'},
		{5000, 1125, 750, 'H'},
	};

	private static int[] sheet(int scale) {
		for (int[] s : SHEETS) {
			if (s[0] == scale) {
				return s;
			}
		}
		return null;
	}

	static String sheetTypeText(int scale) {
		return sheet(scale) == null ? null : "1:" + scale;
	}

	/**
	 * The code of the sheet of a scale whose south-west corner lies at the given point: the
	 * 1:1,000,000 sheet (row letter from the equator, column from 180W), then for larger scales
	 * the scale letter, the row counted from the sheet's north edge and the column from its west
	 * edge (three digits each); 1:200,000 sheets carry their number in brackets.
	 */
	static String sheetCode(int[] s, long west, long south) {
		long lng = west + 180L * DEG;
		int col = (int) (lng / (6 * DEG)) + 1;
		long lat = Math.abs(south);
		// South of the equator the sheet's edge nearer the equator is its north edge.
		int row = (int) ((south < 0 ? lat - 1 : lat) / (4 * DEG));
		String code = (south < 0 ? "S" : "") + (char) ('A' + row) + col;
		if (s[3] == 'A') {
			return code;
		}
		long top = (row + 1) * 4L * DEG;
		int r = south < 0 ? (int) (lat / s[2]) % (4 * DEG / s[2]) + 1 : (int) ((top - lat) / s[2]);
		int c = (int) (lng % (6 * DEG) / s[1]) + 1;
		if (s[3] == 0) {
			return String.format(Locale.US, "%s[%02d]", code, (r - 1) * (6 * DEG / s[1]) + c);
		}
		return String.format(Locale.US, "%s%c%03d%03d", code, (char) s[3], r, c);
	}

	/**
	 * Adds one closed shape per sheet of the scale that the area touches, named by its sheet
	 * code, into a new folder of the favourites named after the scale. Returns the count, or its
	 * negative when it is over JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT (nothing is added then).
	 */
	static int makeSheetGrid(int scale, double lngMin, double lngMax, double latMin, double latMax) {
		int[] s = sheet(scale);
		if (s == null) {
			return 0;
		}
		long x0 = (long) Math.floor(lngMin * DEG / s[1]);
		long x1 = (long) Math.ceil(lngMax * DEG / s[1]);
		long y0 = (long) Math.floor(latMin * DEG / s[2]);
		long y1 = (long) Math.ceil(latMax * DEG / s[2]);
		long count = Math.max(0, x1 - x0) * Math.max(0, y1 - y0);
		if (count > JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT) {
			return (int) -Math.min(count, Integer.MAX_VALUE);
		}
		VcObjGroup folder = EngineStore.fill(new VcObjGroup());
		folder.strName = EngineStore.utf8(sheetTypeText(scale));
		EngineStore.Obj g = EngineStore.add(EngineStore.TYPE_GROUP, EngineStore.ROOT_ID, folder);
		for (long y = y1 - 1; y >= y0; y--) {
			for (long x = x0; x < x1; x++) {
				long west = x * s[1];
				long south = y * s[2];
				VcMapShape shape = ShadowJNIOmShare.InitMapShape();
				shape.strName = EngineStore.utf8(sheetCode(s, west, south));
				shape.bRealLl = 1;
				EngineStore.Obj o = EngineStore.add(EngineStore.TYPE_SHAPE, g.id, shape);
				double w = (double) west / DEG;
				double e = (double) (west + s[1]) / DEG;
				double so = (double) south / DEG;
				double n = (double) (south + s[2]) / DEG;
				for (double[] p : new double[][] {{w, n}, {e, n}, {e, so}, {w, so}}) {
					VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
					tp.mp.lng = p[0];
					tp.mp.lat = p[1];
					o.points.add(tp);
				}
			}
		}
		EngineStore.setSetting("TopographicSegGridScale", scale);
		return (int) count;
	}

	// ---- mark comments ----

	/** The first two numbers of a text (such as "x,y" in a mark's comment), or null. */
	static double[] twoNumbers(byte[] text) {
		String t = EngineStore.text(text);
		if (t == null) {
			return null;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[-+]?\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?").matcher(t);
		List<Double> v = new ArrayList<>();
		while (v.size() < 2 && m.find()) {
			v.add(Double.parseDouble(m.group()));
		}
		return v.size() < 2 ? null : new double[] {v.get(0), v.get(1)};
	}
}
