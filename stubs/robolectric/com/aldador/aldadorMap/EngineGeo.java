package com.aldador.aldadorMap;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the absent native map engine (not rebuilt): the coordinate arithmetic the engine
 * shadows share. Web Mercator map pixels, the GCJ-02 offset used inside China, transverse Mercator
 * (Gauss-Kruger and UTM), distances and bearings on the WGS84 mean sphere, polygon areas, degree
 * text, and the seven-parameter (Bursa-Wolf) fit between two datums.
 */
final class EngineGeo {
	private EngineGeo() {}

	static final double EARTH_RADIUS = 6371008.8;
	static final double WGS84_A = 6378137.0;
	static final double WGS84_INV_F = 298.257223563;

	// ---- Web Mercator map pixels (256-pixel tiles) ----

	static double worldSize(int level) {
		return 256.0 * Math.pow(2, level);
	}

	static long[] toPixel(double lng, double lat, int level) {
		double size = worldSize(level);
		double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
		double x = (lng + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
		return new long[] {Math.round(x), Math.round(y)};
	}

	static double[] fromPixel(long x, long y, int level) {
		double size = worldSize(level);
		double lng = x / size * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new double[] {lng, lat};
	}

	// ---- GCJ-02 offset (applies inside China only) ----

	static boolean outOfChina(double lng, double lat) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double offsetLat(double x, double y) {
		double r = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
		r += (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3;
		r += (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
		return r;
	}

	private static double offsetLng(double x, double y) {
		double r = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
		r += (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3;
		r += (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
		return r;
	}

	/** WGS84 to GCJ-02: {lng, lat}. */
	static double[] toGcj(double lng, double lat) {
		if (outOfChina(lng, lat)) {
			return new double[] {lng, lat};
		}
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double dLat = offsetLat(lng - 105, lat - 35);
		double dLng = offsetLng(lng - 105, lat - 35);
		double rad = Math.toRadians(lat);
		double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
		double sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180 / (a * (1 - ee) / (magic * sqrtMagic) * Math.PI);
		dLng = dLng * 180 / (a / sqrtMagic * Math.cos(rad) * Math.PI);
		return new double[] {lng + dLng, lat + dLat};
	}

	/** GCJ-02 to WGS84 by iterating the forward offset: {lng, lat}. */
	static double[] fromGcj(double lng, double lat) {
		if (outOfChina(lng, lat)) {
			return new double[] {lng, lat};
		}
		double wLng = lng;
		double wLat = lat;
		for (int i = 0; i < 10; i++) {
			double[] g = toGcj(wLng, wLat);
			wLng -= g[0] - lng;
			wLat -= g[1] - lat;
		}
		return new double[] {wLng, wLat};
	}

	// ---- distances, bearings and areas on the mean sphere ----

	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The initial bearing from the first point to the second, degrees clockwise from north. */
	static double bearing(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point reached from a start along a bearing (degrees) after a distance (metres): {lng, lat}. */
	static double[] destination(double lng, double lat, double bearing, double dist) {
		double d = dist / EARTH_RADIUS;
		double b = Math.toRadians(bearing);
		double p1 = Math.toRadians(lat);
		double l1 = Math.toRadians(lng);
		double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
		double l2 = l1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
		return new double[] {(Math.toDegrees(l2) + 540) % 360 - 180, Math.toDegrees(p2)};
	}

	/** The length of a line through the points, metres; an open one's (a track's) leaves out the gap into a separator point. */
	static double length(List<VcMapTrackPoint> pts, boolean closed) {
		double sum = 0;
		int n = pts.size();
		for (int i = 1; i < n; i++) {
			sum += !closed && ShadowJNIODef.IS_SEPARATOR_ALTI(pts.get(i).iAltitude) ? 0
					: distance(pts.get(i - 1).mp.lng, pts.get(i - 1).mp.lat, pts.get(i).mp.lng, pts.get(i).mp.lat);
		}
		if (closed && n > 2) {
			sum += distance(pts.get(n - 1).mp.lng, pts.get(n - 1).mp.lat, pts.get(0).mp.lng, pts.get(0).mp.lat);
		}
		return sum;
	}

	/** The area enclosed by the points on the sphere, square metres. */
	static double area(List<VcMapTrackPoint> pts) {
		int n = pts.size();
		if (n < 3) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			VcMapPoint a = pts.get(i).mp;
			VcMapPoint b = pts.get((i + 1) % n).mp;
			sum += Math.toRadians(b.lng - a.lng) * (2 + Math.sin(Math.toRadians(a.lat)) + Math.sin(Math.toRadians(b.lat)));
		}
		return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
	}

	// ---- degree text ----

	/** A value as degrees (fmt 0), degrees and minutes (1) or degrees, minutes and seconds (2). */
	static String formatDegrees(double v, int fmt) {
		return formatDegrees(v, fmt, 8);
	}

	/** As formatDegrees, with degrees (fmt 0) to the given number of decimals. */
	static String formatDegrees(double v, int fmt, int digits) {
		String sign = v < 0 ? "-" : "";
		double a = Math.abs(v);
		if (fmt == 1) {
			int d = (int) a;
			double m = (a - d) * 60;
			if (Math.round(m * 10000) >= 600000) {
				d++;
				m = 0;
			}
			return String.format(Locale.US, "%s%d°%.4f'", sign, d, m);
		}
		if (fmt == 2) {
			long t = Math.round(a * 360000);
			long d = t / 360000;
			long m = t / 6000 % 60;
			double s = t % 6000 / 100.0;
			return String.format(Locale.US, "%s%d°%d'%.2f\"", sign, d, m, s);
		}
		return trim(String.format(Locale.US, "%." + digits + "f", v));
	}

	static String trim(String s) {
		if (s.indexOf('.') < 0) {
			return s;
		}
		s = s.replaceAll("0+$", "");
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Reads a degree text in any of the forms formatDegrees writes, or with the numbers separated
	 * by spaces, colons or the words 度分秒; S and W (or a minus) make it negative. NaN when unreadable.
	 */
	static double parseDegrees(String txt) {
		if (txt == null) {
			return Double.NaN;
		}
		String t = txt.trim().toUpperCase(Locale.US);
		boolean neg = t.startsWith("-") || t.contains("S") || t.contains("W");
		String[] parts = t.replaceAll("[^0-9.]+", " ").trim().split(" +");
		if (parts.length == 0 || parts[0].isEmpty()) {
			return Double.NaN;
		}
		double v = 0;
		double div = 1;
		try {
			for (int i = 0; i < parts.length && i < 3; i++) {
				v += Double.parseDouble(parts[i]) / div;
				div *= 60;
			}
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
		return neg ? -v : v;
	}

	// ---- transverse Mercator ----

	/** An ellipsoid by semi-major axis and inverse flattening. */
	static final class Ellipsoid {
		final double a;
		final double f;
		final double e2;

		Ellipsoid(double a, double invF) {
			this.a = a;
			this.f = 1 / invF;
			this.e2 = f * (2 - f);
		}
	}

	static final Ellipsoid WGS84 = new Ellipsoid(WGS84_A, WGS84_INV_F);
	static final Ellipsoid KRASSOVSKY = new Ellipsoid(6378245.0, 298.3);
	static final Ellipsoid IAG75 = new Ellipsoid(6378140.0, 298.257);
	static final Ellipsoid CGCS2000 = new Ellipsoid(6378137.0, 298.257222101);

	/** The ellipsoid of a coordinate type, numbered as IOVMapMgr's TMER_CRD_* types. */
	static Ellipsoid ellipsoidOf(int coordType) {
		switch (coordType) {
			case IOVMapMgr.TMER_CRD_BEIJING_54:
				return KRASSOVSKY;
			case IOVMapMgr.TMER_CRD_XIAN_80:
				return IAG75;
			case IOVMapMgr.TMER_CRD_CGCS2000:
				return CGCS2000;
			default:
				return WGS84;
		}
	}

	/** Krüger's series coefficients to the sixth order in n (index 1 to 6): alpha for the forward way, beta back. */
	private static double[] kruger(Ellipsoid el, boolean forward) {
		double n = el.f / (2 - el.f);
		double n2 = n * n;
		double n3 = n2 * n;
		double n4 = n3 * n;
		double n5 = n4 * n;
		double n6 = n5 * n;
		return forward ? new double[] {0,
				n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
				13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
				61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
				49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
				34729 * n5 / 80640 - 3418889 * n6 / 1995840,
				212378941 * n6 / 319334400}
				: new double[] {0,
				n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360 - 81 * n5 / 512 + 96199 * n6 / 604800,
				n2 / 48 + n3 / 15 - 437 * n4 / 1440 + 46 * n5 / 105 - 1118711 * n6 / 3870720,
				17 * n3 / 480 - 37 * n4 / 840 - 209 * n5 / 4480 + 5569 * n6 / 90720,
				4397 * n4 / 161280 - 11 * n5 / 504 - 830251 * n6 / 7257600,
				4583 * n5 / 161280 - 108847 * n6 / 3991680,
				20648693 * n6 / 638668800};
	}

	/** The rectifying radius: the meridian's length over 2 pi. */
	private static double rectifying(Ellipsoid el) {
		double n = el.f / (2 - el.f);
		double n2 = n * n;
		return el.a / (1 + n) * (1 + n2 / 4 + n2 * n2 / 64 + n2 * n2 * n2 / 256);
	}

	private static double atanh(double x) {
		return 0.5 * Math.log((1 + x) / (1 - x));
	}

	/** Latitude and longitude to {northing, easting} about a central meridian, by Krüger's series. */
	static double[] tmForward(Ellipsoid el, double lat, double lng, double meridian, double k0, double falseEasting,
			double falseNorthing) {
		double e = Math.sqrt(el.e2);
		double sin = Math.sin(Math.toRadians(lat));
		double lam = Math.toRadians(lng - meridian);
		// tan of the conformal latitude, then the spherical transverse Mercator's xi', eta'
		double tau = Math.sinh(atanh(sin) - e * atanh(e * sin));
		double xi0 = Math.atan2(tau, Math.cos(lam));
		double eta0 = atanh(Math.sin(lam) / Math.sqrt(1 + tau * tau));
		double[] alpha = kruger(el, true);
		double xi = xi0;
		double eta = eta0;
		for (int j = 1; j <= 6; j++) {
			xi += alpha[j] * Math.sin(2 * j * xi0) * Math.cosh(2 * j * eta0);
			eta += alpha[j] * Math.cos(2 * j * xi0) * Math.sinh(2 * j * eta0);
		}
		double ka = k0 * rectifying(el);
		return new double[] {ka * xi + falseNorthing, ka * eta + falseEasting};
	}

	/** {northing, easting} about a central meridian back to {lat, lng}, by Krüger's series. */
	static double[] tmInverse(Ellipsoid el, double northing, double easting, double meridian, double k0,
			double falseEasting, double falseNorthing) {
		double e2 = el.e2;
		double e = Math.sqrt(e2);
		double ka = k0 * rectifying(el);
		double xi = (northing - falseNorthing) / ka;
		double eta = (easting - falseEasting) / ka;
		double[] beta = kruger(el, false);
		double xi0 = xi;
		double eta0 = eta;
		for (int j = 1; j <= 6; j++) {
			xi0 -= beta[j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
			eta0 -= beta[j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
		}
		double sinhEta = Math.sinh(eta0);
		double cosXi = Math.cos(xi0);
		double tau0 = Math.sin(xi0) / Math.sqrt(sinhEta * sinhEta + cosXi * cosXi);
		// the geodetic latitude's tan from the conformal one's, by Newton's method
		double tau = tau0;
		for (int i = 0; i < 10; i++) {
			double sigma = Math.sinh(e * atanh(e * tau / Math.sqrt(1 + tau * tau)));
			double ti = tau * Math.sqrt(1 + sigma * sigma) - sigma * Math.sqrt(1 + tau * tau);
			double d = (tau0 - ti) / Math.sqrt(1 + ti * ti) * (1 + (1 - e2) * tau * tau) / ((1 - e2) * Math.sqrt(1 + tau * tau));
			tau += d;
			if (Math.abs(d) < 1e-14) {
				break;
			}
		}
		return new double[] {Math.toDegrees(Math.atan(tau)), meridian + Math.toDegrees(Math.atan2(sinhEta, cosXi))};
	}

	static int utmZone(double lng) {
		return Math.max(1, Math.min(60, (int) Math.floor((lng + 180) / 6) + 1));
	}

	static double utmMeridian(int zone) {
		return zone * 6 - 183;
	}

	// ---- datums ----

	/** Geodetic {lat, lng, h} to earth-centred {X, Y, Z}. */
	static double[] toEcef(Ellipsoid el, double lat, double lng, double h) {
		double phi = Math.toRadians(lat);
		double lam = Math.toRadians(lng);
		double n = el.a / Math.sqrt(1 - el.e2 * Math.sin(phi) * Math.sin(phi));
		return new double[] {(n + h) * Math.cos(phi) * Math.cos(lam), (n + h) * Math.cos(phi) * Math.sin(lam),
				(n * (1 - el.e2) + h) * Math.sin(phi)};
	}

	/**
	 * The seven Bursa-Wolf parameters taking the source points onto the target points (both
	 * earth-centred), by least squares with small rotations: {DX, DY, DZ (metres), RX, RY, RZ
	 * (arc seconds), m (parts per million)}. Rotations and scale are fitted about the centroids,
	 * then the shift follows. Null with fewer than three pairs or a singular fit.
	 */
	static double[] sevenParameters(double[][] src, double[][] dst) {
		int n = src.length;
		if (n < 3) {
			return null;
		}
		double[] cs = new double[3];
		double[] cd = new double[3];
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 3; k++) {
				cs[k] += src[i][k] / n;
				cd[k] += dst[i][k] / n;
			}
		}
		double[][] ata = new double[4][4];
		double[] atb = new double[4];
		for (int i = 0; i < n; i++) {
			double[][] rows = coefficients(src[i][0] - cs[0], src[i][1] - cs[1], src[i][2] - cs[2]);
			for (int r = 0; r < 3; r++) {
				double b = (dst[i][r] - cd[r]) - (src[i][r] - cs[r]);
				for (int j = 0; j < 4; j++) {
					atb[j] += rows[r][j] * b;
					for (int k = 0; k < 4; k++) {
						ata[j][k] += rows[r][j] * rows[r][k];
					}
				}
			}
		}
		double[] p = solve(ata, atb);
		if (p == null) {
			return null;
		}
		double[][] c = coefficients(cs[0], cs[1], cs[2]);
		double[] shift = new double[3];
		for (int r = 0; r < 3; r++) {
			shift[r] = cd[r] - cs[r];
			for (int j = 0; j < 4; j++) {
				shift[r] -= c[r][j] * p[j];
			}
		}
		double sec = Math.toDegrees(1) * 3600;
		return new double[] {shift[0], shift[1], shift[2], p[0] * sec, p[1] * sec, p[2] * sec, p[3] * 1e6};
	}

	/** The change of X, Y, Z per unit of RX, RY, RZ and scale at a point. */
	private static double[][] coefficients(double x, double y, double z) {
		return new double[][] {
			{0, -z, y, x},
			{z, 0, -x, y},
			{-y, x, 0, z},
		};
	}

	/** Gaussian elimination with partial pivoting; null when singular. */
	static double[] solve(double[][] a, double[] b) {
		int n = b.length;
		double[][] m = new double[n][n + 1];
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], 0, m[i], 0, n);
			m[i][n] = b[i];
		}
		for (int c = 0; c < n; c++) {
			int piv = c;
			for (int r = c + 1; r < n; r++) {
				if (Math.abs(m[r][c]) > Math.abs(m[piv][c])) {
					piv = r;
				}
			}
			if (Math.abs(m[piv][c]) < 1e-12) {
				return null;
			}
			double[] tmp = m[c];
			m[c] = m[piv];
			m[piv] = tmp;
			for (int r = 0; r < n; r++) {
				if (r != c) {
					double f = m[r][c] / m[c][c];
					for (int k = c; k <= n; k++) {
						m[r][k] -= f * m[c][k];
					}
				}
			}
		}
		double[] x = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = m[i][n] / m[i][i];
		}
		return x;
	}
}
