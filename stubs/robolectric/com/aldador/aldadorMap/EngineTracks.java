package com.aldador.aldadorMap;

/**
 * Stand-in for the absent native map engine (not rebuilt): what the engine keeps and works out for
 * tracks, routes and shapes beyond the object store (EngineStore): the parameters of CAD circle and
 * ellipse tracks, the custom fill patterns of shapes. The shadows of the JNI classes call in here.
 */
final class EngineTracks {
	private EngineTracks() {}

	/** The circle and ellipse parameters of a track, kept beside it in the engine's memory. */
	static VcMapTrackShowTypeAttr showAttr(EngineStore.Obj o) {
		VcMapTrackShowTypeAttr a = o == null ? null : EngineStore.setting("TrackShowAttr:" + o.id, VcMapTrackShowTypeAttr.class);
		return a;
	}

	/**
	 * Keeps what a track save hands in beside the drawing attributes: the custom class indexes and
	 * data, the class names (ext string), and the circle or ellipse its flag names.
	 */
	static void saveExtAttr(EngineStore.Obj o, VcMapTrackUniqueAttr mtua) {
		VcMapTrackExtAttr ext = mtua == null ? null : mtua.extAttr;
		if (o == null || ext == null) {
			return;
		}
		if (ext.cusAttr != null) {
			VcMapTrack t = (VcMapTrack) o.data;
			t.iCustomType1 = ext.cusAttr.iCustomType1;
			t.iCustomType2 = ext.cusAttr.iCustomType2;
			t.iCustomType3 = ext.cusAttr.iCustomType3;
			t.iCustomType4 = ext.cusAttr.iCustomType4;
			t.dwCustom1 = ext.cusAttr.dwCustom1;
			t.dwCustom2 = ext.cusAttr.dwCustom2;
		}
		if (ext.extStr != null) {
			EngineStore.setSetting("TrackExtStr:" + o.id, ext.extStr);
		}
		VcMapTrackShowTypeAttr in = ext.showAttr;
		if (in == null) {
			return;
		}
		VcMapTrackShowTypeAttr a = showAttr(o);
		if (in.bCircle && in.circleAttr != null) {
			a.circleAttr = in.circleAttr;
		}
		if (in.bEllipse && in.ellipseAttr != null) {
			a.ellipseAttr = in.ellipseAttr;
		}
		EngineStore.setSetting("TrackShowAttr:" + o.id, a);
	}

	/**
	 * A line-type sample as a PNG, called as (width, height, line width, type): type 0 solid, type n
	 * dashed with n-pixel gaps between 3n-pixel dashes.
	 */
	static byte[] lineTypeImage(int w, int h, int lineWidth, int type) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(0xFF000000);
		p.setStrokeWidth(Math.max(1, lineWidth));
		if (type > 0) {
			p.setPathEffect(new android.graphics.DashPathEffect(new float[] {3f * type, type}, 0));
		}
		new android.graphics.Canvas(b).drawLine(0, h / 2f, w, h / 2f, p);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A track style's name: the CAD and distance styles by what they draw, the others numbered. */
	static String styleName(int style) {
		if (style == TrackShowType.ELLIPSE) {
			return "CAD椭圆";
		} else if (style == TrackShowType.CIRCLE) {
			return "CAD圆";
		} else if (style == TrackShowType.DIST_MARK) {
			return "加权距离";
		}
		return "轨迹风格" + (style + 1);
	}

	/** A track's length along its points in metres, 0 for anything else. */
	static double length(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null || o.type != EngineStore.TYPE_TRACK ? 0 : EngineGeo.length(o.points, false);
	}

	/** A plain track: not a CAD circle or ellipse, whose points only outline the curve. */
	static boolean isPlainTrack(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_TRACK) {
			return false;
		}
		VcMapTrackDraw d = ((VcMapTrack) o.data).mtd;
		return d == null || d.iShowType != TrackShowType.ELLIPSE && d.iShowType != TrackShowType.CIRCLE;
	}

	// ---- track tools: point times and order, filtered, offset and curved copies, marks and points along a track ----

	/** A track of the store, or null. */
	static EngineStore.Obj trackObj(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o != null && o.type == EngineStore.TYPE_TRACK ? o : null;
	}

	private static int folder(EngineStore.Obj o) {
		return o.parent != 0 ? o.parent : EngineStore.ROOT_ID;
	}

	static boolean hasTime(int id) {
		EngineStore.Obj o = trackObj(id);
		for (VcMapTrackPoint p : o == null ? new java.util.ArrayList<VcMapTrackPoint>() : o.points) {
			if (p.time != 0) {
				return true;
			}
		}
		return false;
	}

	/** Takes the times off a track's points, and with reverse turns its points end to end. */
	static boolean clearTime(int id, boolean reverse) {
		EngineStore.Obj o = trackObj(id);
		if (o == null) {
			return false;
		}
		for (VcMapTrackPoint p : o.points) {
			p.time = 0;
		}
		if (reverse) {
			java.util.Collections.reverse(o.points);
		}
		o.tmModify = EngineStore.now();
		return true;
	}

	/** Another shown track with an end within the tap's reach of a map pixel of a level: its id and, in at, that end's index; 0 for none. */
	static int mergeTarget(int id, long x, long y, int level, int mapType, int[] at) {
		int found = 0;
		double best = EngineEdit.TOUCH_PX;
		for (EngineStore.Obj o : EngineEdit.near(x, y, level, mapType, best).keySet()) {
			if (o.type != EngineStore.TYPE_TRACK || o.id == id || o.points.isEmpty()) {
				continue;
			}
			double[][] px = EngineEdit.pixels(o, level, mapType);
			for (int i : new int[] {0, px.length - 1}) {
				double d = Math.hypot(px[i][0] - x, px[i][1] - y);
				if (d <= best) {
					best = d;
					found = o.id;
					at[0] = i;
				}
			}
		}
		return found;
	}

	/**
	 * The track joined at its end (index) with the other track's end: the other's points follow
	 * from that end on, its end in place of the track's; the times go unless both have them, and
	 * the other track goes. Returns the track's id.
	 */
	static int merge(int id, int index, int other, int otherIndex) {
		EngineStore.Obj o = trackObj(id);
		java.util.List<VcMapTrackPoint> joined = new java.util.ArrayList<>(trackObj(other).points);
		if ((otherIndex == 0) == (index == 0)) {
			java.util.Collections.reverse(joined);
		}
		boolean times = hasTime(id) == hasTime(other);
		o.points.remove(index);
		o.points.addAll(index == 0 ? 0 : o.points.size(), joined);
		for (int i = 0; !times && i < o.points.size(); i++) {
			o.points.get(i).time = 0;
		}
		EngineStore.delete(other);
		o.tmModify = EngineStore.now();
		return id;
	}

	/**
	 * The points that lie at least gap metres from the point kept before them, the first and the
	 * last always kept (the last in place of a kept point too close to it).
	 */
	static java.util.List<VcMapTrackPoint> spaced(java.util.List<VcMapTrackPoint> pts, double gap) {
		java.util.List<VcMapTrackPoint> kept = new java.util.ArrayList<>();
		for (int i = 0; i < pts.size(); i++) {
			VcMapTrackPoint p = pts.get(i);
			double d = kept.isEmpty() ? gap : dist(kept.get(kept.size() - 1), p);
			if (i == pts.size() - 1 && d < gap && kept.size() > 1) {
				kept.set(kept.size() - 1, p);
			} else if (d >= gap || i == pts.size() - 1) {
				kept.add(p);
			}
		}
		return kept;
	}

	private static double dist(VcMapTrackPoint a, VcMapTrackPoint b) {
		return EngineGeo.distance(a.mp.lng, a.mp.lat, b.mp.lng, b.mp.lat);
	}

	/**
	 * A copy of a track in its folder without its jitter: points closer than 20, 10 or 5 metres
	 * (strength 1 to 3) to the point kept before them are dropped. Its id, 0 when none is made.
	 */
	static int filter(int id, int level) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || level < 1 || level > 3 || o.points.size() < 2) {
			return 0;
		}
		EngineStore.Obj c = EngineStore.copy(o, folder(o));
		java.util.List<VcMapTrackPoint> kept = spaced(c.points, 40 >> level);
		c.points.retainAll(kept);
		return c.id;
	}

	/** A mark at a point of a track, in the track's folder. */
	private static void mark(EngineStore.Obj o, VcMapTrackPoint p, String name) {
		VcMapSign s = ShadowJNIOmShare.InitMapSign();
		s.mp.lat = p.mp.lat;
		s.mp.lng = p.mp.lng;
		s.iAltitude = ShadowJNIODef.alti(ShadowJNIODef.altiMetres(p.iAltitude), 3);
		s.bRealLl = ((VcMapTrack) o.data).bRealLl;
		s.tmCreate = EngineStore.now();
		s.strName = EngineStore.utf8(name);
		EngineStore.add(EngineStore.TYPE_SIGN, folder(o), s);
	}

	/**
	 * Marks at a track's points, called as (track, flag): flag 0 a mark without a name at every
	 * point, 1, 2 and 3 one named after the track at its first, last or middle point.
	 */
	static boolean pointMarks(int id, int flag) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.isEmpty() || flag < 0 || flag > 3) {
			return false;
		}
		int n = o.points.size();
		if (flag == 0) {
			for (VcMapTrackPoint p : new java.util.ArrayList<>(o.points)) {
				mark(o, p, "");
			}
		} else {
			String name = EngineStore.text(EngineStore.name(o));
			mark(o, o.points.get(flag == 1 ? 0 : flag == 2 ? n - 1 : n / 2), name == null ? "" : name);
		}
		return true;
	}

	/**
	 * Copies of a track in its folder, the k-th of count shifted k times the interval (metres)
	 * towards the angle, counted in degrees anticlockwise from east. The count made.
	 */
	static int shiftedCopies(int id, double interval, double angle, int count) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || interval <= 0 || count <= 0) {
			return 0;
		}
		for (int k = 1; k <= count; k++) {
			for (VcMapTrackPoint p : EngineStore.copy(o, folder(o)).points) {
				double[] ll = EngineGeo.destination(p.mp.lng, p.mp.lat, 90 - angle, k * interval);
				p.mp.lng = ll[0];
				p.mp.lat = ll[1];
			}
		}
		return count;
	}

	/** Metres east and north of a reference point (a local plane), as a JTS coordinate with z. */
	static org.locationtech.jts.geom.Coordinate metres(VcMapPoint p, VcMapPoint ref, double z) {
		double m = 111195.0;
		return new org.locationtech.jts.geom.Coordinate((p.lng - ref.lng) * m * Math.cos(Math.toRadians(ref.lat)),
				(p.lat - ref.lat) * m, z);
	}

	/** A copy of a point moved to a place of the local plane around ref. */
	static VcMapTrackPoint fromMetres(double x, double y, VcMapPoint ref, VcMapTrackPoint like) {
		double m = 111195.0;
		VcMapTrackPoint p = EngineStore.copyOf(like);
		p.mp.lng = ref.lng + x / (m * Math.cos(Math.toRadians(ref.lat)));
		p.mp.lat = ref.lat + y / m;
		return p;
	}

	/**
	 * A CAD offset copy of a track in its folder (JTS offset curve), called as (track, offset in
	 * metres, side: 0 anticlockwise (left), 1 clockwise (right), corners: 0 round, 1 sharp).
	 */
	static boolean offset(int id, double dist, int side, int corner) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 2 || dist <= 0) {
			return false;
		}
		VcMapPoint ref = o.points.get(0).mp;
		VcMapTrackDraw d = ((VcMapTrack) o.data).mtd;
		boolean closed = d != null && d.bClose != 0 && o.points.size() > 2;
		org.locationtech.jts.geom.Coordinate[] cs = new org.locationtech.jts.geom.Coordinate[o.points.size() + (closed ? 1 : 0)];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = metres(o.points.get(i % o.points.size()).mp, ref, 0);
		}
		org.locationtech.jts.operation.buffer.BufferParameters bp = new org.locationtech.jts.operation.buffer.BufferParameters();
		bp.setJoinStyle(corner == 0 ? org.locationtech.jts.operation.buffer.BufferParameters.JOIN_ROUND
				: org.locationtech.jts.operation.buffer.BufferParameters.JOIN_MITRE);
		org.locationtech.jts.operation.buffer.OffsetCurve oc = new org.locationtech.jts.operation.buffer.OffsetCurve(
				new org.locationtech.jts.geom.GeometryFactory().createLineString(cs), side == 0 ? dist : -dist, bp);
		oc.setJoined(true);
		org.locationtech.jts.geom.Coordinate[] out = oc.getCurve().getCoordinates();
		if (out.length < 2) {
			return false;
		}
		EngineStore.Obj c = EngineStore.copy(o, folder(o));
		c.points.clear();
		for (org.locationtech.jts.geom.Coordinate p : out) {
			c.points.add(fromMetres(p.x, p.y, ref, o.points.get(0)));
		}
		return true;
	}

	/**
	 * Turns each inner corner of a track into an arc of the radius (km), eight steps long,
	 * touching both legs; a radius too large for a leg is cut to fit half of it.
	 */
	static boolean curves(int id, double radiusKm) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 3 || radiusKm <= 0) {
			return false;
		}
		java.util.List<VcMapTrackPoint> pts = o.points;
		VcMapPoint ref = pts.get(0).mp;
		java.util.List<VcMapTrackPoint> out = new java.util.ArrayList<>();
		out.add(pts.get(0));
		for (int i = 1; i < pts.size() - 1; i++) {
			org.locationtech.jts.geom.Coordinate a = metres(pts.get(i - 1).mp, ref, 0);
			org.locationtech.jts.geom.Coordinate b = metres(pts.get(i).mp, ref, 0);
			org.locationtech.jts.geom.Coordinate c = metres(pts.get(i + 1).mp, ref, 0);
			double la = a.distance(b);
			double lc = c.distance(b);
			double ux = (a.x - b.x) / la, uy = (a.y - b.y) / la, vx = (c.x - b.x) / lc, vy = (c.y - b.y) / lc;
			double half = Math.acos(Math.max(-1, Math.min(1, ux * vx + uy * vy))) / 2;
			if (la == 0 || lc == 0 || half > Math.PI / 2 - 1e-6) {
				out.add(pts.get(i));
				continue;
			}
			double t = Math.min(radiusKm * 1000 / Math.tan(half), Math.min(la, lc) / 2);
			double r = t * Math.tan(half);
			double bl = Math.hypot(ux + vx, uy + vy);
			double cx = b.x + (ux + vx) / bl * r / Math.sin(half);
			double cy = b.y + (uy + vy) / bl * r / Math.sin(half);
			double a1 = Math.atan2(b.y + uy * t - cy, b.x + ux * t - cx);
			double sweep = Math.IEEEremainder(Math.atan2(b.y + vy * t - cy, b.x + vx * t - cx) - a1, 2 * Math.PI);
			for (int k = 0; k <= 8; k++) {
				out.add(fromMetres(cx + r * Math.cos(a1 + sweep * k / 8), cy + r * Math.sin(a1 + sweep * k / 8), ref, pts.get(i)));
			}
		}
		out.add(pts.get(pts.size() - 1));
		o.points.clear();
		o.points.addAll(out);
		o.tmModify = EngineStore.now();
		return true;
	}

	/**
	 * The distance along the points (metres) at each point, the gap to a separator point (a next
	 * part's start) no leg of it.
	 */
	private static double[] along(java.util.List<VcMapTrackPoint> pts) {
		double[] at = new double[pts.size()];
		for (int i = 1; i < at.length; i++) {
			at[i] = at[i - 1] + (ShadowJNIODef.IS_SEPARATOR_ALTI(pts.get(i).iAltitude) ? 0 : dist(pts.get(i - 1), pts.get(i)));
		}
		return at;
	}

	/** The speed in km/h over the leg up to point i (from the first point: the first leg), 0 without times. */
	static double speed(java.util.List<VcMapTrackPoint> pts, int i) {
		if (pts.size() < 2) {
			return 0;
		}
		VcMapTrackPoint a = pts.get(Math.max(1, i) - 1);
		VcMapTrackPoint b = pts.get(Math.max(1, i));
		return a.time != 0 && b.time > a.time ? dist(a, b) / (b.time - a.time) * 3.6 : 0;
	}

	/** The distance in metres along a track from its start to a map pixel of a level tapped near point index, 0 for none. */
	static double distanceTo(int id, int index, long x, long y, int level) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || index < 0 || index >= o.points.size() || o.points.size() < 2) {
			return 0;
		}
		double[] leg = EngineEdit.leg(o, index, x, y, level);
		double[] at = along(o.points);
		int end = (int) leg[0];
		return at[end - 1] + (at[end] - at[end - 1]) * leg[1];
	}

	/** The point at a distance along the leg after point i, its height and time taken in proportion. */
	private static VcMapTrackPoint pointAt(java.util.List<VcMapTrackPoint> pts, double[] at, int i, double d) {
		VcMapTrackPoint a = pts.get(i);
		VcMapTrackPoint b = pts.get(i + 1);
		double f = at[i + 1] > at[i] ? (d - at[i]) / (at[i + 1] - at[i]) : 0;
		VcMapTrackPoint p = EngineStore.copyOf(a);
		p.mp.lng = a.mp.lng + (b.mp.lng - a.mp.lng) * f;
		p.mp.lat = a.mp.lat + (b.mp.lat - a.mp.lat) * f;
		double ha = ShadowJNIODef.altiMetres(a.iAltitude);
		p.iAltitude = ShadowJNIODef.alti(ha + (ShadowJNIODef.altiMetres(b.iAltitude) - ha) * f, 3);
		p.time = a.time != 0 && b.time != 0 ? (int) Math.round(a.time + (b.time - a.time) * f) : 0;
		return p;
	}

	/**
	 * Marks or track points along a track, called as (track, step in km, start and end in metres
	 * (both 0 for the whole track), insert mode, name the marks): every step from the start,
	 * short of the end (equal modes), one in the middle of each leg (middle modes), or at both
	 * ends (head and tail). The count made, -1 when nothing can be placed.
	 */
	static int alongTrack(int id, double stepKm, double start, double end, int mode, boolean named) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 2) {
			return -1;
		}
		double[] at = along(o.points);
		java.util.List<Double> places = new java.util.ArrayList<>();
		if (mode == IntConstants.INSERT_SIGN_MIDDLE || mode == IntConstants.INSERT_POINT_MIDDLE) {
			for (int i = 1; i < at.length; i++) {
				if (!ShadowJNIODef.IS_SEPARATOR_ALTI(o.points.get(i).iAltitude)) {
					places.add((at[i - 1] + at[i]) / 2);
				}
			}
		} else if (mode == IntConstants.INSERT_HEAD_TAIL) {
			places.add(0.0);
			places.add(at[at.length - 1]);
		} else {
			double step = stepKm * 1000;
			end = start == 0 && end == 0 ? at[at.length - 1] : end;
			if (step <= 0 || end <= start) {
				return -1;
			}
			int k = (int) ((end - start) / step);
			k -= k > 0 && (end - start) / step - k < 0.01 ? 1 : 0;
			for (int i = 1; i <= k; i++) {
				places.add(start + i * step);
			}
		}
		return place(o, at, places, mode >= IntConstants.INSERT_POINT_EQUAL, named);
	}

	/**
	 * Marks or track points at custom spacings along a track, called as (track, spacings in
	 * metres split by ';', insert mode, name the marks): each one the next spacing on from the
	 * one before, up to the track's end. The count made, -1 when nothing can be placed.
	 */
	static int alongTrackBy(int id, String spacings, int mode, boolean named) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 2 || spacings == null) {
			return -1;
		}
		double[] at = along(o.points);
		java.util.List<Double> places = new java.util.ArrayList<>();
		double d = 0;
		for (String s : spacings.split(";")) {
			try {
				d += Math.max(0, Double.parseDouble(s.trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (d >= at[at.length - 1]) {
				break;
			}
			places.add(d);
		}
		return place(o, at, places, mode == IntConstants.INSERT_POINT_CUSTOM, named);
	}

	/**
	 * Places marks (named by their distance when named is set) or new track points at the
	 * rising distances along a track; a point where the track has one already is not added.
	 */
	private static int place(EngineStore.Obj o, double[] at, java.util.List<Double> places, boolean points, boolean named) {
		java.util.List<VcMapTrackPoint> pts = new java.util.ArrayList<>(o.points);
		java.util.List<VcMapTrackPoint> out = new java.util.ArrayList<>();
		int made = 0;
		int j = 0;
		for (int i = 0; i < pts.size(); i++) {
			out.add(pts.get(i));
			for (; j < places.size() && i < pts.size() - 1 && places.get(j) <= at[i + 1]; j++) {
				double d = places.get(j);
				if (!points) {
					mark(o, pointAt(pts, at, i, d), named ? ShadowJNIOCommon.MyFmtLengthTxt(d, -1) : "");
					made++;
				} else if (d > at[i] && d < at[i + 1]) {
					out.add(pointAt(pts, at, i, d));
					made++;
				}
			}
		}
		if (points && made > 0) {
			o.points.clear();
			o.points.addAll(out);
			o.tmModify = EngineStore.now();
		}
		return made;
	}

	// ---- track simplification: the screen's tracks point at a track's points or at the simplified ones ----

	/** Handle of the simplified points, which the engine keeps apart from the object store. */
	static final long SIMPLIFIED = 10L << 40;

	/** The points a track of the simplify screen points at, or null. */
	static java.util.List<VcMapTrackPoint> heldPoints(VcMapTrack t) {
		if (t != null && t.pMtp == SIMPLIFIED) {
			VcMapTrackPoint[] held = EngineStore.setting("SimplifiedTrack", VcMapTrackPoint[].class);
			return held == null ? null : java.util.Arrays.asList(held);
		}
		EngineStore.Obj o = t == null ? null : EngineStore.byHandle(t.pMtp, EngineStore.POINTS);
		return o == null ? null : o.points;
	}

	/**
	 * Hands the simplify screen a track (twice: its points and the key points, all of them) with
	 * its length (metres), the default and current spacing (a tenth of the points over the
	 * length), the shortest leg, and whether it is ready.
	 */
	static void initSimplify(int id, VcMapTrack orig, VcMapTrack key, double[] len, double[] def, double[] dist,
			double[] shortest, boolean[] ready) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 2) {
			return;
		}
		EngineStore.assign(EngineStore.data(o), orig);
		EngineStore.assign(EngineStore.data(o), key);
		len[0] = EngineGeo.length(o.points, false);
		def[0] = len[0] / Math.max(10, o.points.size() / 10);
		dist[0] = def[0];
		shortest[0] = Double.MAX_VALUE;
		for (int i = 1; i < o.points.size(); i++) {
			shortest[0] = Math.min(shortest[0], dist(o.points.get(i - 1), o.points.get(i)));
		}
		ready[0] = true;
	}

	/**
	 * Into result, a simplified copy of a track: mode 0 of the key points, cut to target points
	 * (the ends, then, as Douglas-Peucker would, each time the point farthest from the line kept);
	 * mode 1 of its points, spaced at least param metres apart.
	 */
	static void simplifyTrack(VcMapTrack result, VcMapTrack orig, VcMapTrack key, int mode, double param, int target) {
		VcMapTrack src = mode == 0 ? key : orig;
		java.util.List<VcMapTrackPoint> pts = heldPoints(src);
		if (pts == null || pts.isEmpty() || result == null) {
			return;
		}
		java.util.List<VcMapTrackPoint> kept = mode == 0 ? fewest(pts, target) : spaced(pts, param);
		EngineStore.setSetting("SimplifiedTrack", kept.toArray(new VcMapTrackPoint[0]));
		EngineStore.assign(src, result);
		result.nMtp = kept.size();
		result.pMtp = SIMPLIFIED;
	}

	private static java.util.List<VcMapTrackPoint> fewest(java.util.List<VcMapTrackPoint> pts, int target) {
		if (pts.size() <= Math.max(2, target)) {
			return pts;
		}
		org.locationtech.jts.geom.Coordinate[] cs = new org.locationtech.jts.geom.Coordinate[pts.size()];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = metres(pts.get(i).mp, pts.get(0).mp, i);
		}
		java.util.TreeSet<Integer> kept = new java.util.TreeSet<>(java.util.List.of(0, cs.length - 1));
		while (kept.size() < target) {
			int far = 0;
			double most = -1;
			for (int i = 1; i < cs.length - 1; i++) {
				double d = kept.contains(i) ? -1
						: org.locationtech.jts.algorithm.Distance.pointToSegment(cs[i], cs[kept.lower(i)], cs[kept.higher(i)]);
				if (d > most) {
					most = d;
					far = i;
				}
			}
			kept.add(far);
		}
		java.util.List<VcMapTrackPoint> out = new java.util.ArrayList<>();
		kept.forEach(i -> out.add(pts.get(i)));
		return out;
	}

	/** Puts the points of a track the simplify screen holds into a track of the store. */
	static void copyPoints(VcMapTrack from, int id) {
		java.util.List<VcMapTrackPoint> pts = heldPoints(from);
		EngineStore.Obj o = trackObj(id);
		if (pts == null || o == null || pts == o.points) {
			return;
		}
		pts = new java.util.ArrayList<>(pts);
		o.points.clear();
		for (VcMapTrackPoint p : pts) {
			o.points.add(EngineStore.copyOf(p));
		}
		o.tmModify = EngineStore.now();
	}

	// ---- track pictures and point tables ----

	/**
	 * A PNG of lines on white, each given as x, y pairs in its colour and stretched over the
	 * picture (x over all lines alike); with sameScale x and y keep one scale, as on a map, and
	 * the line stands in the middle.
	 */
	static byte[] plot(int w, int h, double[][] lines, int[] colours, boolean sameScale) {
		if (w <= 0 || h <= 0) {
			return null;
		}
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.drawColor(0xFFFFFFFF);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setStyle(android.graphics.Paint.Style.STROKE);
		p.setStrokeWidth(3);
		double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE;
		for (double[] l : lines) {
			for (int i = 0; i < l.length; i += 2) {
				x0 = Math.min(x0, l[i]);
				x1 = Math.max(x1, l[i]);
			}
		}
		for (int n = 0; n < lines.length; n++) {
			double y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
			for (int i = 1; i < lines[n].length; i += 2) {
				y0 = Math.min(y0, lines[n][i]);
				y1 = Math.max(y1, lines[n][i]);
			}
			double sx = (w - 20) / Math.max(x1 - x0, 1e-9);
			double sy = (h - 20) / Math.max(y1 - y0, 1e-9);
			if (sameScale) {
				sx = sy = Math.min(sx, sy);
			}
			double ox = (w - (x1 - x0) * sx) / 2;
			double oy = (h - (y1 - y0) * sy) / 2;
			android.graphics.Path path = new android.graphics.Path();
			for (int i = 0; i < lines[n].length; i += 2) {
				float x = (float) (ox + (lines[n][i] - x0) * sx);
				float y = (float) (h - oy - (lines[n][i + 1] - y0) * sy);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			p.setColor(colours[n]);
			c.drawPath(path, p);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The picture of a track the simplify screen holds, north up, null for none. */
	static byte[] trackPicture(VcMapTrack t, int w, int h) {
		java.util.List<VcMapTrackPoint> pts = heldPoints(t);
		if (pts == null || pts.isEmpty()) {
			return null;
		}
		double[] xy = new double[pts.size() * 2];
		for (int i = 0; i < pts.size(); i++) {
			org.locationtech.jts.geom.Coordinate c = metres(pts.get(i).mp, pts.get(0).mp, 0);
			xy[2 * i] = c.x;
			xy[2 * i + 1] = c.y;
		}
		return plot(w, h, new double[][] {xy}, new int[] {0xFFD02020}, true);
	}

	/**
	 * A track's altitude (blue) and speed (red, km/h over each leg with times) over the distance
	 * along it, called as (track, width, height, 0 both, 1 altitude, 2 speed); null for none.
	 */
	static byte[] altitudeCurve(int id, int w, int h, int type) {
		EngineStore.Obj o = trackObj(id);
		if (o == null || o.points.size() < 2) {
			return null;
		}
		double[] at = along(o.points);
		java.util.List<double[]> lines = new java.util.ArrayList<>();
		java.util.List<Integer> colours = new java.util.ArrayList<>();
		if (type != 2) {
			double[] alt = new double[at.length * 2];
			for (int i = 0; i < at.length; i++) {
				alt[2 * i] = at[i];
				alt[2 * i + 1] = ShadowJNIODef.altiMetres(o.points.get(i).iAltitude);
			}
			lines.add(alt);
			colours.add(0xFF2060D0);
		}
		java.util.List<Double> speed = new java.util.ArrayList<>();
		for (int i = 1; i < at.length && type != 1; i++) {
			int dt = o.points.get(i).time - o.points.get(i - 1).time;
			if (o.points.get(i - 1).time != 0 && dt > 0 && !ShadowJNIODef.IS_SEPARATOR_ALTI(o.points.get(i).iAltitude)) {
				speed.add((at[i - 1] + at[i]) / 2);
				speed.add((at[i] - at[i - 1]) / dt * 3.6);
			}
		}
		if (!speed.isEmpty()) {
			lines.add(speed.stream().mapToDouble(Double::doubleValue).toArray());
			colours.add(0xFFD02020);
		}
		return plot(w, h, lines.toArray(new double[0][]), colours.stream().mapToInt(Integer::intValue).toArray(), false);
	}

	/**
	 * A track's points as CSV rows (number, longitude, latitude, altitude, time, distance along
	 * it), or a shape's perimeter, area and vertices; null for neither.
	 */
	static String pointTable(EngineStore.Obj o) {
		if (o == null || o.type != EngineStore.TYPE_TRACK && o.type != EngineStore.TYPE_SHAPE) {
			return null;
		}
		boolean track = o.type == EngineStore.TYPE_TRACK;
		StringBuilder sb = new StringBuilder();
		if (!track) {
			sb.append(String.format(java.util.Locale.US, "周长(m),%.2f\r\n面积(m²),%.2f\r\n", EngineGeo.length(o.points, true),
					EngineGeo.area(o.points)));
		}
		sb.append(track ? "序号,经度,纬度,海拔(m),时间,里程(m)\r\n" : "序号,经度,纬度,海拔(m)\r\n");
		double[] at = along(o.points);
		for (int i = 0; i < at.length; i++) {
			VcMapTrackPoint p = o.points.get(i);
			sb.append(i + 1).append(',').append(p.mp.lng).append(',').append(p.mp.lat).append(',')
					.append(ShadowJNIODef.altiMetres(p.iAltitude));
			if (track) {
				byte[] time = p.time == 0 ? null : ShadowJNIOCommon.hfmtdatetime(p.time, EngineStore.utf8("yyyy-mm-dd hh:mi:ss"));
				sb.append(',').append(time == null ? "" : EngineStore.text(time)).append(',').append(Math.round(at[i] * 100) / 100.0);
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/** Writes a table to a file, false when there is none or it cannot be written. */
	static boolean writeTable(String path, String table) {
		if (path == null || table == null) {
			return false;
		}
		try {
			java.nio.file.Files.write(new java.io.File(path).toPath(), table.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Object type of routes (VcMapDirections), which the store keeps beside tracks and shapes. */
	static final int TYPE_ROUTE = 11;

	/**
	 * A copy of a track, route or shape as another of the three, in the same folder: its name,
	 * comment, points and line width and colour carry over. Returns the new id, 0 when the object
	 * is not of type from or has fewer than two points.
	 */
	static int convert(int id, int from, int to) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != from || o.points.size() < 2 || !isLine(from) || !isLine(to)) {
			return 0;
		}
		byte[] comment = comment(o);
		int[] line = line(o);
		Object d;
		if (to == EngineStore.TYPE_TRACK) {
			VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
			t.pstrComment = comment;
			t.mtd.iLineWidth = line[0];
			t.mtd.dwLineClr = line[1];
			d = t;
		} else if (to == EngineStore.TYPE_SHAPE) {
			VcMapShape sh = ShadowJNIOmShare.InitMapShape();
			sh.pstrComment = comment;
			sh.iLineWidth = line[0];
			sh.dwLineClr = line[1];
			d = sh;
		} else {
			VcMapDirections r = EngineStore.fill(new VcMapDirections());
			r.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
			r.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(TYPE_ROUTE);
			r.pstrComment = comment;
			r.iLineWidth = line[0];
			r.dwLineClr = line[1];
			r.iLineAlpha = 100;
			r.nUnit = 1;
			d = r;
		}
		EngineStore.Obj n = EngineStore.add(to, o.parent != 0 ? o.parent : EngineStore.ROOT_ID, d);
		EngineStore.setName(n, EngineStore.name(o) == null ? null : EngineStore.name(o).clone());
		for (VcMapTrackPoint p : o.points) {
			n.points.add(EngineStore.copyOf(p));
		}
		return n.id;
	}

	private static boolean isLine(int type) {
		return type == EngineStore.TYPE_TRACK || type == EngineStore.TYPE_SHAPE || type == TYPE_ROUTE;
	}

	private static byte[] comment(EngineStore.Obj o) {
		byte[] c = o.data instanceof VcMapTrack ? ((VcMapTrack) o.data).pstrComment
				: o.data instanceof VcMapShape ? ((VcMapShape) o.data).pstrComment
				: o.data instanceof VcMapDirections ? ((VcMapDirections) o.data).pstrComment : null;
		return c == null ? null : c.clone();
	}

	/** Line width (4 when none is set) and colour of a track, route or shape. */
	private static int[] line(EngineStore.Obj o) {
		int w = 0;
		int c = 0;
		if (o.data instanceof VcMapTrack && ((VcMapTrack) o.data).mtd != null) {
			w = ((VcMapTrack) o.data).mtd.iLineWidth;
			c = ((VcMapTrack) o.data).mtd.dwLineClr;
		} else if (o.data instanceof VcMapShape) {
			w = ((VcMapShape) o.data).iLineWidth;
			c = ((VcMapShape) o.data).dwLineClr;
		} else if (o.data instanceof VcMapDirections) {
			w = ((VcMapDirections) o.data).iLineWidth;
			c = ((VcMapDirections) o.data).dwLineClr;
		}
		return new int[] {w > 0 ? w : 4, c};
	}

	/** Writes a route's common and own attributes (the save target is already chosen). */
	static void saveRoute(EngineStore.Obj o, VcMapObjCommonAttr oca, VcMapDirectionsUniqueAttr mdua, int overlay) {
		VcMapDirections r = (VcMapDirections) o.data;
		if (oca != null) {
			r.strName = EngineStore.utf8(oca.strName);
			r.pstrComment = EngineStore.utf8(oca.strComment);
			r.iShowLevel = oca.iShowLevel;
			r.iShowLevelMax = oca.iShowLevelMax;
			r.bEdit = oca.bEditMode;
			r.iOverlayIdx = overlay;
			if (oca.mov3d != null) {
				r.mov3d = EngineStore.copyOf(oca.mov3d);
			}
		}
		if (mdua != null) {
			r.iLineWidth = mdua.iLineWidth;
			r.iLineAlpha = mdua.iLineAlpha;
			r.dwLineClr = mdua.dwLineClr;
		}
		o.tmModify = EngineStore.now();
	}

	/**
	 * A route's directions: its title (name and length) with the count of segments, a route made
	 * from a line being one segment from its first to its last point, whose directions are the
	 * legs between its points, each with its compass heading and length.
	 */
	static String routeTitle(long buf, int[] count) {
		EngineStore.Obj o = route(buf);
		if (o == null) {
			return null;
		}
		count[0] = 1;
		String name = EngineStore.text(EngineStore.name(o));
		return (name == null || name.isEmpty() ? "" : name + " ") + ShadowJNIOCommon.MyFmtLengthTxt(EngineGeo.length(o.points, false), -1);
	}

	static String routeSegment(long buf, int seg, int[] count) {
		EngineStore.Obj o = route(buf);
		if (o == null || seg != 0) {
			return null;
		}
		count[0] = o.points.size() - 1;
		return "1. " + (o.points.size() - 1) + "段, " + ShadowJNIOCommon.MyFmtLengthTxt(EngineGeo.length(o.points, false), -1);
	}

	static String routeStep(long buf, int seg, int step) {
		EngineStore.Obj o = route(buf);
		if (o == null || seg != 0 || step < 0 || step >= o.points.size() - 1) {
			return null;
		}
		VcMapPoint a = o.points.get(step).mp;
		VcMapPoint b = o.points.get(step + 1).mp;
		String[] dirs = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
		int k = (int) Math.round(EngineGeo.bearing(a.lng, a.lat, b.lng, b.lat) / 45.0) & 7;
		return (step + 1) + ". " + "向" + dirs[k] + " " + ShadowJNIOCommon.MyFmtLengthTxt(EngineGeo.distance(a.lng, a.lat, b.lng, b.lat), -1);
	}

	private static EngineStore.Obj route(long buf) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o != null && o.type == TYPE_ROUTE && o.points.size() >= 2 ? o : null;
	}

	// ---- shapes ----

	static EngineStore.Obj shape(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o != null && o.type == EngineStore.TYPE_SHAPE ? o : null;
	}

	/**
	 * A shape's vertices, rings, perimeter (km) and area (square metres); a shape is one ring here.
	 * iIntersetIdx is the 1-based number of the first edge that crosses an earlier one, 0 if none.
	 */
	static MapShapeDetail shapeDetail(int id) {
		EngineStore.Obj o = shape(id);
		if (o == null) {
			return null;
		}
		MapShapeDetail d = new MapShapeDetail();
		d.iPointCnt = o.points.size();
		d.iAreaCnt = 1;
		d.dPerimeter = EngineGeo.length(o.points, true) / 1000;
		d.dAreaSize = EngineGeo.area(o.points);
		d.iIntersetIdx = firstCrossing(o.points);
		return d;
	}

	private static int firstCrossing(java.util.List<VcMapTrackPoint> pts) {
		int n = pts.size();
		for (int i = 0; i < n && n > 3; i++) {
			for (int j = 0; j < i - 1; j++) {
				if (i == n - 1 && j == 0) {
					continue;
				}
				if (crosses(pts.get(j).mp, pts.get(j + 1).mp, pts.get(i).mp, pts.get((i + 1) % n).mp)) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	private static boolean crosses(VcMapPoint a, VcMapPoint b, VcMapPoint c, VcMapPoint d) {
		double d1 = side(c, d, a);
		double d2 = side(c, d, b);
		double d3 = side(a, b, c);
		double d4 = side(a, b, d);
		return d1 * d2 < 0 && d3 * d4 < 0;
	}

	private static double side(VcMapPoint a, VcMapPoint b, VcMapPoint p) {
		return (b.lng - a.lng) * (p.lat - a.lat) - (b.lat - a.lat) * (p.lng - a.lng);
	}

	/** A shape with its ring and hole counts and the fewest points a simplification may keep. */
	static VcMapShape ringNum(int id, int[] rings, int[] holes, int[] minPoints) {
		EngineStore.Obj o = shape(id);
		if (o == null) {
			return null;
		}
		rings[0] = 1;
		holes[0] = 0;
		minPoints[0] = 3;
		return (VcMapShape) EngineStore.data(o);
	}

	/**
	 * Cuts a shape down to n vertices. Method 0 keeps the outline, dropping the vertex that spans
	 * the smallest triangle with its neighbours each time; method 1 keeps the whole area, dropping
	 * only vertices whose removal does not cut into it (false when too few such remain); method 2
	 * keeps n vertices evenly spread along the outline.
	 */
	static boolean simplify(int id, int n, int method) {
		EngineStore.Obj o = shape(id);
		java.util.List<VcMapTrackPoint> pts = o == null ? null : new java.util.ArrayList<>(o.points);
		if (pts == null || n < 3 || n >= pts.size()) {
			return false;
		}
		if (method == 2) {
			java.util.List<VcMapTrackPoint> kept = new java.util.ArrayList<>();
			double step = EngineGeo.length(pts, true) / n;
			double walked = 0;
			kept.add(pts.get(0));
			for (int i = 1; i < pts.size() && kept.size() < n; i++) {
				walked += EngineGeo.distance(pts.get(i - 1).mp.lng, pts.get(i - 1).mp.lat, pts.get(i).mp.lng, pts.get(i).mp.lat);
				if (walked >= step * kept.size()) {
					kept.add(pts.get(i));
				}
			}
			pts = kept;
		} else {
			double orient = Math.signum(signedArea(pts));
			while (pts.size() > n) {
				int best = -1;
				double bestArea = Double.MAX_VALUE;
				for (int i = 0; i < pts.size(); i++) {
					double a = triangle(pts.get((i + pts.size() - 1) % pts.size()).mp, pts.get(i).mp, pts.get((i + 1) % pts.size()).mp);
					boolean grows = a * orient <= 0;
					if ((method == 0 || grows) && Math.abs(a) < bestArea) {
						bestArea = Math.abs(a);
						best = i;
					}
				}
				if (best < 0) {
					return false;
				}
				pts.remove(best);
			}
		}
		o.points.clear();
		o.points.addAll(pts);
		o.tmModify = EngineStore.now();
		return true;
	}

	private static double triangle(VcMapPoint a, VcMapPoint b, VcMapPoint c) {
		return ((b.lng - a.lng) * (c.lat - a.lat) - (c.lng - a.lng) * (b.lat - a.lat)) / 2;
	}

	private static double signedArea(java.util.List<VcMapTrackPoint> pts) {
		double s = 0;
		for (int i = 0; i < pts.size(); i++) {
			VcMapPoint a = pts.get(i).mp;
			VcMapPoint b = pts.get((i + 1) % pts.size()).mp;
			s += a.lng * b.lat - b.lng * a.lat;
		}
		return s / 2;
	}

	/** Sets a shape's start and end angles (a sector or arc of its circle or ellipse). */
	static void shapeAngle(int id, double start, double end) {
		EngineStore.Obj o = shape(id);
		if (o != null) {
			((VcMapShape) o.data).dStartAngle = start;
			((VcMapShape) o.data).dEndAngle = end;
			o.tmModify = EngineStore.now();
		}
	}

	/**
	 * Turns a sector's angles between the map's form (clockwise from north) and CAD's
	 * (anticlockwise from east), either way: the start is the other end mirrored about 45 degrees,
	 * the sweep is kept; 0 and 0 (no sector) stay.
	 */
	static void mirrorAngles(double[] start, double[] end) {
		if (start == null || end == null || start[0] == 0 && end[0] == 0) {
			return;
		}
		double sweep = end[0] - start[0];
		start[0] = ((90 - end[0]) % 360 + 360) % 360;
		end[0] = start[0] + sweep;
	}

	// ---- shape topology (图形组合): the picked shapes and their union, intersection, difference or XOR (JTS) ----

	/** Keeps the first count ids as the picked shapes; the first one's folder in group. Null, or what is wrong. */
	static String setTopologyShapes(int[] ids, int count, int[] group) {
		int[] l = java.util.Arrays.copyOf(ids, Math.max(0, Math.min(count, ids.length)));
		for (int i = 0; i < l.length; i++) {
			if (shape(l[i]) == null || shape(l[i]).points.size() < 3) {
				return "第" + (i + 1) + "个对象不是有效的图形";
			}
		}
		EngineStore.setSetting("ShapeTopology", l);
		if (l.length > 0 && group != null) {
			group[0] = shape(l[0]).parent;
		}
		return null;
	}

	/** The picked shapes still in the store, in order; the first two swapped when asked. */
	static int[] topologyShapes(boolean swap) {
		int[] l = EngineStore.setting("ShapeTopology", int[].class);
		l = l == null ? new int[0] : java.util.Arrays.stream(l).filter(id -> shape(id) != null).toArray();
		if (swap && l.length > 1) {
			int t = l[0];
			l[0] = l[1];
			l[1] = t;
		}
		return l;
	}

	/** The list the screen shows: "n. name" a line. */
	static String[] topologyList(boolean swap) {
		StringBuilder s = new StringBuilder();
		int[] l = topologyShapes(swap);
		for (int i = 0; i < l.length; i++) {
			s.append(i + 1).append(". ").append(EngineStore.text(EngineStore.name(shape(l[i])))).append('\n');
		}
		return new String[] {s.toString()};
	}

	/** A shape as a JTS area: its rings (parted by separator points) combined by XOR, so an inner ring is a hole. */
	private static org.locationtech.jts.geom.Geometry area(org.locationtech.jts.geom.GeometryFactory f, EngineStore.Obj o) {
		org.locationtech.jts.geom.Geometry g = f.createPolygon();
		java.util.List<org.locationtech.jts.geom.Coordinate> ring = new java.util.ArrayList<>();
		for (int i = 0; i <= o.points.size(); i++) {
			if (i == o.points.size() || ShadowJNIODef.IS_SEPARATOR_ALTI(o.points.get(i).iAltitude) && !ring.isEmpty()) {
				if (ring.size() >= 3) {
					ring.add(ring.get(0));
					g = g.symDifference(f.createPolygon(ring.toArray(new org.locationtech.jts.geom.Coordinate[0])).buffer(0));
				}
				ring.clear();
			}
			if (i < o.points.size()) {
				ring.add(new org.locationtech.jts.geom.Coordinate(o.points.get(i).mp.lng, o.points.get(i).mp.lat));
			}
		}
		return g;
	}

	/**
	 * Works op (0 union, 1 intersection, 2 the first less the second, 3 XOR) on the picked shapes
	 * and adds each area of the result to the folder as a new shape (a union's areas as one shape),
	 * with the first shape's attributes, each hole or further area after a separator point; the
	 * picked shapes are deleted when asked.
	 * Returns the count of new shapes, -2 when nothing is left, -3 with the error in err.
	 */
	static int topology(int group, int op, boolean swap, boolean deleteSources, byte[] err) {
		int[] l = topologyShapes(swap);
		if (l.length < 2) {
			return -2;
		} else if (EngineStore.group(group) == null) {
			return -1;
		}
		org.locationtech.jts.geom.GeometryFactory f = new org.locationtech.jts.geom.GeometryFactory();
		org.locationtech.jts.geom.Geometry g;
		try {
			g = area(f, shape(l[0]));
			for (int i = 1; i < (op == 2 ? 2 : l.length); i++) {
				org.locationtech.jts.geom.Geometry b = area(f, shape(l[i]));
				g = op == 0 ? g.union(b) : op == 1 ? g.intersection(b) : op == 2 ? g.difference(b) : g.symDifference(b);
			}
		} catch (RuntimeException e) {
			byte[] m = EngineStore.utf8("运算失败: " + e.getMessage());
			System.arraycopy(m, 0, err, 0, Math.min(m.length, err.length - 1));
			return -3;
		}
		int n = 0;
		EngineStore.Obj o = null;
		for (int i = 0; i < g.getNumGeometries(); i++) {
			if (!(g.getGeometryN(i) instanceof org.locationtech.jts.geom.Polygon) || g.getGeometryN(i).isEmpty()) {
				continue;
			}
			org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) g.getGeometryN(i);
			if (op != 0 || o == null) {
				o = EngineStore.add(EngineStore.TYPE_SHAPE, group, EngineStore.copyOf(shape(l[0]).data));
				n++;
			}
			for (int r = 0; r <= p.getNumInteriorRing(); r++) {
				org.locationtech.jts.geom.Coordinate[] c = (r == 0 ? p.getExteriorRing() : p.getInteriorRingN(r - 1)).getCoordinates();
				for (int k = 0; k < c.length - 1; k++) {
					VcMapTrackPoint pt = new VcMapTrackPoint();
					pt.mp = new VcMapPoint();
					pt.mp.lng = c[k].x;
					pt.mp.lat = c[k].y;
					pt.iAltitude = k == 0 && !o.points.isEmpty() ? ShadowJNIODef.SEPARATOR_ALTI : 0;
					o.points.add(pt);
				}
			}
			o.tmModify = EngineStore.now();
		}
		if (n > 0 && deleteSources) {
			for (int id : l) {
				EngineStore.delete(id);
			}
		}
		return n > 0 ? n : -2;
	}

	/** Moves one vertex of a shape; the altitude is kept when alt is the no-value marker. */
	static boolean shapePoint(int id, int index, double lat, double lng, int alt) {
		EngineStore.Obj o = shape(id);
		if (o == null || index < 0 || index >= o.points.size()) {
			return false;
		}
		VcMapTrackPoint p = o.points.get(index);
		p.mp.lat = lat;
		p.mp.lng = lng;
		if (alt != -30583) {
			p.iAltitude = alt;
		}
		o.tmModify = EngineStore.now();
		return true;
	}

	/**
	 * The download area of a track, route or shape: its extent grown by scope metres on every side
	 * (shrunk for a negative scope), with sharp corners (strategy 0) or corners rounded in four
	 * steps (1). The new shape goes to the object's folder; returns its id, 0 when none is made.
	 */
	static int downloadShape(int id, double scope, int strategy) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || !isLine(o.type) || o.points.isEmpty()) {
			return 0;
		}
		double w = 180, e = -180, s = 90, n = -90;
		for (VcMapTrackPoint p : o.points) {
			w = Math.min(w, p.mp.lng);
			e = Math.max(e, p.mp.lng);
			s = Math.min(s, p.mp.lat);
			n = Math.max(n, p.mp.lat);
		}
		double midLat = (s + n) / 2;
		double dLat = scope / 111195.0;
		double dLng = dLat / Math.cos(Math.toRadians(midLat));
		if (scope < 0 && (n - s < -2 * dLat || e - w < -2 * dLng)) {
			return 0;
		}
		double[][] corners = {{e, n, 0}, {w, n, 90}, {w, s, 180}, {e, s, 270}};
		VcMapShape sh = ShadowJNIOmShare.InitMapShape();
		String name = EngineStore.text(EngineStore.name(o));
		EngineStore.Obj area = EngineStore.add(EngineStore.TYPE_SHAPE, o.parent != 0 ? o.parent : EngineStore.ROOT_ID, sh);
		EngineStore.setName(area, EngineStore.utf8((name == null ? "" : name) + "_下载区域"));
		for (double[] c : corners) {
			int steps = strategy == 1 && scope > 0 ? 4 : 0;
			for (int k = 0; k <= steps; k++) {
				double a = Math.toRadians(c[2] + (steps == 0 ? 45 : 90.0 * k / steps));
				double f = steps == 0 ? Math.sqrt(2) : 1;
				VcMapTrackPoint p = new VcMapTrackPoint();
				p.mp = new VcMapPoint();
				p.mp.lng = c[0] + Math.signum(Math.round(Math.cos(a) * 1e9)) * (steps == 0 ? dLng : dLng * Math.abs(Math.cos(a)) * f);
				p.mp.lat = c[1] + Math.signum(Math.round(Math.sin(a) * 1e9)) * (steps == 0 ? dLat : dLat * Math.abs(Math.sin(a)) * f);
				area.points.add(p);
			}
		}
		return area.id;
	}

	// ---- custom fill patterns: each kept as its fields, as object messages and files carry it ----
	// (a CAD one {id, name, comment, scale, rows}, a picture one {name, width, height, picture})

	@SuppressWarnings("unchecked")
	static java.util.List<Object[]> patterns(boolean cad) {
		return (java.util.List<Object[]>) EngineStore.S().settings.computeIfAbsent(cad ? "FillPatternsCad" : "FillPatternsPic",
				k -> new java.util.ArrayList<Object[]>());
	}

	/** A picture's hash, a picture pattern's id (0 for none). */
	static int picHash(byte[] pic) {
		if (pic == null || pic.length == 0) {
			return 0;
		}
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(pic);
		return (int) crc.getValue() & 0x7fffffff;
	}

	/** A pattern's id: a CAD one's own, a picture one's the hash of its picture. */
	static int patternId(boolean cad, Object[] f) {
		return cad ? (Integer) f[0] : picHash((byte[]) f[3]);
	}

	static VcShapeFillCadPattern cadPattern(Object[] f) {
		VcShapeFillCadPattern p = new VcShapeFillCadPattern();
		p.id = (Integer) f[0];
		p.strName = (byte[]) f[1];
		p.strComment = (byte[]) f[2];
		p.dDefaultScale = (Double) f[3];
		p.nSfcpu = (Integer) f[4];
		return p;
	}

	/** A picture pattern, its picture under a memory block handle (EngineAtta). */
	static VcShapeFillInfo picPattern(Object[] f) {
		VcShapeFillInfo p = new VcShapeFillInfo();
		p.strName = (byte[]) f[0];
		p.nImgWidth = (Integer) f[1];
		p.nImgHeight = (Integer) f[2];
		p.lpImgData = EngineAtta.newBuffer((byte[]) f[3]);
		p.nImgDataLen = ((byte[]) f[3]).length;
		p.id = p.idHash = picHash((byte[]) f[3]);
		return p;
	}

	/** The stored pattern of an id, or null. */
	static Object[] findPattern(boolean cad, int id) {
		for (Object[] f : patterns(cad)) {
			if (patternId(cad, f) == id) {
				return f;
			}
		}
		return null;
	}

	/** Writes the index-th pattern of a loose list (its fields), in the place of a stored one of its id: 0, or -1 for none. */
	static int writePattern(boolean cad, long list, int index) {
		Object o = EngineMsg.store().objs.get(list);
		Object[] a = o instanceof Object[] ? (Object[]) o : new Object[0];
		if (index < 0 || index >= a.length) {
			return -1;
		}
		Object[] f = (Object[]) EngineStore.copyOf(a[index]);
		Object[] old = findPattern(cad, patternId(cad, f));
		if (old != null) {
			patterns(cad).set(patterns(cad).indexOf(old), f);
		} else {
			patterns(cad).add(f);
		}
		return 0;
	}

	/**
	 * 图形生成标签: a mark at the centre of each shape (of its area), in the shape's folder, named by
	 * mode (0 no name, 1 the shape's name, 2 its area, 3 both), with the shape's comment when note
	 * is set. Returns how many marks were made.
	 */
	static int shapeMarks(int[] ids, int mode, boolean note) {
		int n = 0;
		org.locationtech.jts.geom.GeometryFactory f = new org.locationtech.jts.geom.GeometryFactory();
		for (int i = 0; ids != null && i < ids.length; i++) {
			EngineStore.Obj o = shape(ids[i]);
			if (o == null || o.points.size() < 3) {
				continue;
			}
			org.locationtech.jts.geom.Point centre = polygon(o, f).getCentroid();
			VcMapShape sh = (VcMapShape) o.data;
			String name = sh.strName == null ? "" : EngineStore.text(sh.strName);
			String area = ShadowJNIOCommon.FmtAreaSizeTxt(EngineGeo.area(o.points));
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			s.strName = EngineStore.utf8(mode == 1 ? name : mode == 2 ? area : mode == 3 ? name + " " + area : "");
			s.pstrComment = note ? sh.pstrComment : null;
			s.mp.lng = centre.getX();
			s.mp.lat = centre.getY();
			EngineStore.add(EngineStore.TYPE_SIGN, o.parent != 0 ? o.parent : EngineStore.ROOT_ID, s);
			n++;
		}
		return n;
	}

	/** A shape's ring as a polygon of (lng, lat). */
	static org.locationtech.jts.geom.Polygon polygon(EngineStore.Obj o, org.locationtech.jts.geom.GeometryFactory f) {
		org.locationtech.jts.geom.Coordinate[] c = new org.locationtech.jts.geom.Coordinate[o.points.size() + 1];
		for (int k = 0; k < c.length; k++) {
			VcMapPoint p = o.points.get(k % o.points.size()).mp;
			c[k] = new org.locationtech.jts.geom.Coordinate(p.lng, p.lat);
		}
		return f.createPolygon(c);
	}

	static void clip(int trackId, int shapeId, boolean keepInside, boolean delSrc) {
		EngineStore.Obj t = EngineStore.get(trackId);
		EngineStore.Obj s = shape(shapeId);
		if (t == null || t.type != EngineStore.TYPE_TRACK || t.points.size() < 2 || s == null || s.points.size() < 3) {
			return;
		}
		org.locationtech.jts.geom.GeometryFactory f = new org.locationtech.jts.geom.GeometryFactory();
		org.locationtech.jts.geom.Coordinate[] c = new org.locationtech.jts.geom.Coordinate[t.points.size()];
		for (int k = 0; k < c.length; k++) {
			c[k] = new org.locationtech.jts.geom.Coordinate(t.points.get(k).mp.lng, t.points.get(k).mp.lat);
		}
		org.locationtech.jts.geom.LineString line = f.createLineString(c);
		org.locationtech.jts.geom.Geometry parts = keepInside ? line.intersection(polygon(s, f)) : line.difference(polygon(s, f));
		for (int i = 0; i < parts.getNumGeometries(); i++) {
			org.locationtech.jts.geom.Coordinate[] pc = parts.getGeometryN(i).getCoordinates();
			if (pc.length < 2) {
				continue;
			}
			EngineStore.Obj part = EngineStore.add(EngineStore.TYPE_TRACK, t.parent != 0 ? t.parent : EngineStore.ROOT_ID,
					EngineStore.copyOf(t.data));
			for (org.locationtech.jts.geom.Coordinate x : pc) {
				VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
				p.mp.lng = x.x;
				p.mp.lat = x.y;
				part.points.add(p);
			}
		}
		if (delSrc) {
			EngineStore.delete(trackId);
		}
	}

	/**
	 * 图形组合: the first nOuter shapes of ids joined, less the nHoles after them, as a new shape in the
	 * first one's folder, of its style; the outer shapes go, the hole shapes too unless keepHoles.
	 * A shape here is one ring, so an outcome of several areas or with a hole inside fails (0).
	 * Returns the new shape's id, or 0.
	 */
	static int compose(int[] ids, int nOuter, int nHoles, boolean keepHoles) {
		org.locationtech.jts.geom.GeometryFactory f = new org.locationtech.jts.geom.GeometryFactory();
		org.locationtech.jts.geom.Geometry outer = f.createPolygon();
		org.locationtech.jts.geom.Geometry holes = f.createPolygon();
		for (int i = 0; ids != null && i < nOuter + nHoles && i < ids.length; i++) {
			EngineStore.Obj o = shape(ids[i]);
			if (o == null || o.points.size() < 3) {
				return 0;
			}
			if (i < nOuter) {
				outer = outer.union(polygon(o, f));
			} else {
				holes = holes.union(polygon(o, f));
			}
		}
		org.locationtech.jts.geom.Geometry r = outer.difference(holes);
		if (!(r instanceof org.locationtech.jts.geom.Polygon) || r.isEmpty() || ((org.locationtech.jts.geom.Polygon) r).getNumInteriorRing() > 0) {
			return 0;
		}
		EngineStore.Obj first = shape(ids[0]);
		EngineStore.Obj made = EngineStore.add(EngineStore.TYPE_SHAPE, first.parent != 0 ? first.parent : EngineStore.ROOT_ID,
				EngineStore.copyOf(first.data));
		org.locationtech.jts.geom.Coordinate[] c = ((org.locationtech.jts.geom.Polygon) r).getExteriorRing().getCoordinates();
		for (int k = 0; k + 1 < c.length; k++) {
			VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
			p.mp.lng = c[k].x;
			p.mp.lat = c[k].y;
			made.points.add(p);
		}
		for (int i = 0; i < nOuter + (keepHoles ? 0 : nHoles); i++) {
			EngineStore.delete(ids[i]);
		}
		return made.id;
	}

	/** 里程桩's default settings (默认设置): a kilometre station every 100 m, headed K, over the whole track. */
	static void stationDefaults(VcTrackStationSet t) {
		EngineStore.assign(EngineStore.fill(new VcTrackStationSet()), t);
		t.strHead = EngineStore.utf8("K");
		t.iInterval = 100;
		t.bKmStation = 1;
		t.bMarkType = 1;
		t.dMarkLen = 10;
		t.dMarkDist = 5;
		t.dTextHei = 5;
		t.dwLineClr = 0xff0000;
	}

	/** A station's name: head, then the whole kilometres (or hectometres) + the metres past them. */
	static String stationName(VcTrackStationSet t, double at) {
		int unit = t.bKmStation != 0 ? 1000 : 100;
		double s = t.m_iBegin1 * unit + t.m_dBegin2 + at - t.dDistBegin;
		long whole = (long) Math.floor(s / unit);
		return String.format(java.util.Locale.ROOT, t.bKmStation != 0 ? "%s%d+%03.0f" : "%s%d+%02.0f",
				t.strHead == null ? "" : EngineStore.text(t.strHead), whole, s - whole * unit);
	}

	/**
	 * 里程桩: marks along a track from dDistBegin to dDistEnd metres (0: its end) every interval
	 * metres, with iSubStation more between two, named by stationName, into a new folder
	 * "<track>_桩号" beside the track, the gap to a separator point (the start of the track's next
	 * part) no leg of it; with 显示标高 and the track's points as the altitude source, each
	 * mark takes the track's altitude at its place. Returns how many, or -1 when there is no track of two points.
	 */
	static int stations(int id, VcTrackStationSet t) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_TRACK || o.points.size() < 2 || t.iInterval < 1) {
			return -1;
		}
		String name = EngineStore.text(EngineStore.name(o));
		VcObjGroup g = EngineStore.fill(new VcObjGroup());
		g.strName = EngineStore.utf8((name == null ? "" : name) + "_桩号");
		EngineStore.Obj folder = EngineStore.add(EngineStore.TYPE_GROUP, o.parent != 0 ? o.parent : EngineStore.ROOT_ID, g);
		double step = t.iInterval / (t.iSubStation + 1.0);
		double end = t.dDistEnd > 0 ? t.dDistEnd : Double.MAX_VALUE;
		double walked = 0;
		int n = 0;
		double next = t.dDistBegin;
		for (int k = 0; k + 1 < o.points.size(); k++) {
			VcMapPoint a = o.points.get(k).mp;
			VcMapPoint b = o.points.get(k + 1).mp;
			if (ShadowJNIODef.IS_SEPARATOR_ALTI(o.points.get(k + 1).iAltitude)) {
				continue;
			}
			double len = EngineGeo.distance(a.lng, a.lat, b.lng, b.lat);
			for (; next <= walked + len + 1e-6 && next <= end; next = t.dDistBegin + ++n * step) {
				double f = len == 0 ? 0 : (next - walked) / len;
				VcMapSign m = ShadowJNIOmShare.InitMapSign();
				m.strName = EngineStore.utf8(stationName(t, next));
				m.mp.lng = a.lng + (b.lng - a.lng) * f;
				m.mp.lat = a.lat + (b.lat - a.lat) * f;
				if (t.bShowAlt != 0 && t.bGetFromModel == 0) {
					double ha = ShadowJNIODef.altiMetres(o.points.get(k).iAltitude);
					m.iAltitude = ShadowJNIODef.alti(ha + (ShadowJNIODef.altiMetres(o.points.get(k + 1).iAltitude) - ha) * f, 3);
				}
				EngineStore.add(EngineStore.TYPE_SIGN, folder.id, m);
			}
			walked += len;
		}
		return n;
	}

	/** 里程桩's preview: a line with a station mark every interval and the first stations' names, as a PNG. */
	static byte[] stationSample(VcTrackStationSet t, int w, int h) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.drawColor(0xffffffff);
		android.graphics.Paint line = new android.graphics.Paint();
		line.setColor(0xff000000 | t.dwLineClr);
		line.setStrokeWidth(Math.max(2, h / 100f));
		android.graphics.Paint text = new android.graphics.Paint();
		text.setColor(0xff000000 | t.dwTextClr);
		text.setTextSize(Math.max(10, h / 12f));
		c.drawLine(0, h / 2f, w, h / 2f, line);
		for (int i = 0; i < 4; i++) {
			float x = w * (i + 0.5f) / 4;
			if (t.bMarkType != 0) {
				c.drawLine(x, h / 2f - h / 10f, x, h / 2f + h / 10f, line);
			}
			c.drawText(stationName(t, t.dDistBegin + i * t.iInterval), x, h / 2f - h / 8f, text);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Objects made around a point (标签生成对象): one track or shape named name per line of lines, each
	 * line's points given as {east, north} metres from the point, into the folder of a handle
	 * (JNIOmShare.NewObjGroup). Nothing is made when the handle names no such folder.
	 */
	static void genObj(long group, int type, byte[] name, double lat, double lng, double[][][] lines) {
		EngineStore.Obj g = EngineStore.byHandle(group, EngineStore.CHILDREN);
		for (int i = 0; g != null && i < lines.length; i++) {
			EngineStore.Obj o = EngineStore.add(type, g.id,
					type == EngineStore.TYPE_SHAPE ? ShadowJNIOmShare.InitMapShape() : ShadowJNIOmShare.InitMapTrack());
			EngineStore.setName(o, name == null ? new byte[0] : name);
			for (double[] m : lines[i]) {
				double[] ll = EngineGeo.destination(lng, lat, Math.toDegrees(Math.atan2(m[0], m[1])), Math.hypot(m[0], m[1]));
				VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
				p.mp.lng = ll[0];
				p.mp.lat = ll[1];
				o.points.add(p);
			}
		}
	}

	/**
	 * 对象分解 of a track (mode 0) or a shape (mode 1): each of its parts (a separator point starts
	 * one) becomes an object of the same style beside it. Returns how many, -1 when it has no
	 * separator, 0 when it is no object of that type.
	 */
	static int decompose(int id, int mode) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != (mode == 0 ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE)) {
			return 0;
		}
		java.util.List<EngineStore.Obj> parts = new java.util.ArrayList<>();
		for (int k = 0; k < o.points.size(); k++) {
			VcMapTrackPoint p = EngineStore.copyOf(o.points.get(k));
			if (parts.isEmpty() || ShadowJNIODef.IS_SEPARATOR_ALTI(p.iAltitude)) {
				parts.add(EngineStore.add(o.type, o.parent != 0 ? o.parent : EngineStore.ROOT_ID, EngineStore.copyOf(o.data)));
				p.iAltitude &= ~ShadowJNIODef.SEPARATOR_ALTI;
			}
			parts.get(parts.size() - 1).points.add(p);
		}
		if (parts.size() < 2) {
			for (EngineStore.Obj t : parts) {
				EngineStore.delete(t.id);
			}
			return -1;
		}
		return parts.size();
	}

	static int combineType(int[] ids, int[] mode, int[] status) {
		boolean timed = true;
		for (int i = 0; ids != null && i < ids.length; i++) {
			EngineStore.Obj o = EngineStore.get(ids[i]);
			if (o == null || o.type != EngineStore.TYPE_TRACK) {
				return -1;
			}
			for (VcMapTrackPoint p : o.points) {
				timed &= p.time != 0;
			}
		}
		mode[0] = timed ? 3 : 0;
		status[0] = 0;
		return ids == null || ids.length < 2 ? -1 : 0;
	}

	static int combine(int[] ids, int how, boolean delOld, int group) {
		int[] mode = new int[1];
		if (combineType(ids, mode, new int[1]) < 0) {
			return 0;
		}
		java.util.List<EngineStore.Obj> left = new java.util.ArrayList<>();
		for (int id : ids) {
			left.add(EngineStore.get(id));
		}
		if (how == 1) {
			left.sort(java.util.Comparator.comparingInt(o -> o.points.isEmpty() ? 0 : o.points.get(0).time));
		}
		EngineStore.Obj first = left.get(0);
		EngineStore.Obj t = EngineStore.add(EngineStore.TYPE_TRACK, EngineStore.group(group) != null ? group : first.parent,
				EngineStore.copyOf(first.data));
		while (!left.isEmpty()) {
			EngineStore.Obj next = left.get(0);
			boolean turn = false;
			if (how == 2 && !t.points.isEmpty()) {
				VcMapPoint end = t.points.get(t.points.size() - 1).mp;
				double best = Double.MAX_VALUE;
				for (EngineStore.Obj o : left) {
					for (int k = 0; k < 2 && !o.points.isEmpty(); k++) {
						VcMapPoint p = o.points.get(k == 0 ? 0 : o.points.size() - 1).mp;
						double d = EngineGeo.distance(end.lng, end.lat, p.lng, p.lat);
						if (d < best) {
							best = d;
							next = o;
							turn = k == 1;
						}
					}
				}
			}
			left.remove(next);
			java.util.List<VcMapTrackPoint> pts = new java.util.ArrayList<>(next.points);
			if (turn) {
				java.util.Collections.reverse(pts);
			}
			for (VcMapTrackPoint p : pts) {
				t.points.add(EngineStore.copyOf(p));
			}
			if (delOld) {
				EngineStore.delete(next.id);
			}
		}
		return t.id;
	}

	/**
	 * A circle of radius metres (start 0, end 360, closed) or a sector from its centre along the arc
	 * between two bearings (degrees clockwise from north) and back, in steps of at most 5 degrees.
	 */
	static double[][][] arc(double radius, double start, double end) {
		boolean circle = end - start >= 360;
		int n = (int) Math.ceil(Math.abs(end - start) / 5);
		java.util.List<double[]> pts = new java.util.ArrayList<>();
		if (!circle) {
			pts.add(new double[2]);
		}
		for (int k = 0; k <= n; k++) {
			double a = Math.toRadians(start + (end - start) * k / Math.max(1, n));
			pts.add(new double[] {radius * Math.sin(a), radius * Math.cos(a)});
		}
		if (!circle) {
			pts.add(new double[2]);
		}
		return new double[][][] {pts.toArray(new double[0][])};
	}

	/** A closed rectangle len metres east-west by width north-south, centred on the point. */
	static double[][][] rect(double len, double width) {
		double x = len / 2, y = width / 2;
		return new double[][][] {{{-x, y}, {x, y}, {x, -y}, {-x, -y}, {-x, y}}};
	}

	/**
	 * A grid of xCount by yCount cells of cellX by cellY metres, one line per row and column edge,
	 * from the point to the right (xDir 0), left (1) or centred (2), and up (yDir 0), down (1) or
	 * centred (2).
	 */
	static double[][][] grid(int xDir, int yDir, double cellX, double cellY, int xCount, int yCount) {
		double w = cellX * xCount, h = cellY * yCount;
		double x0 = xDir == 0 ? 0 : xDir == 1 ? -w : -w / 2;
		double y0 = yDir == 0 ? 0 : yDir == 1 ? -h : -h / 2;
		double[][][] lines = new double[xCount + yCount + 2][][];
		for (int i = 0; i <= yCount; i++) {
			lines[i] = new double[][] {{x0, y0 + i * cellY}, {x0 + w, y0 + i * cellY}};
		}
		for (int j = 0; j <= xCount; j++) {
			lines[yCount + 1 + j] = new double[][] {{x0 + j * cellX, y0}, {x0 + j * cellX, y0 + h}};
		}
		return lines;
	}

	/**
	 * A fill preview as a PNG, called as (width, height, fill type, pattern, background, second
	 * colour, area colour, rotation, scale, sub type): a solid area (type 0), a gradient from the
	 * area colour to the second one along the rotation (1), or hatching in the area colour across
	 * the background, turned by the rotation (2 and 3).
	 */
	static byte[] fillImage(int w, int h, int type, int bk, int second, int area, double rotate) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		android.graphics.Paint p = new android.graphics.Paint();
		if (type == 1) {
			double a = Math.toRadians(rotate);
			float dx = (float) (Math.cos(a) * w / 2);
			float dy = (float) (Math.sin(a) * h / 2);
			p.setShader(new android.graphics.LinearGradient(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy,
					0xFF000000 | area, 0xFF000000 | second, android.graphics.Shader.TileMode.CLAMP));
			c.drawRect(0, 0, w, h, p);
		} else if (type == 2 || type == 3) {
			c.drawColor(0xFF000000 | bk);
			p.setColor(0xFF000000 | area);
			c.rotate((float) rotate, w / 2f, h / 2f);
			int d = Math.max(w, h);
			for (int x = -d; x < 2 * d; x += 8) {
				c.drawLine(x, -d, x, 2 * d, p);
			}
		} else {
			c.drawColor(0xFF000000 | area);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Works out a shape's highest and lowest points from the altitudes the engine knows there: its
	 * vertices'. The job's state (GetAreaHighestAltThreadFlag) ends as 3 with the two points kept,
	 * or -1 when no vertex has an altitude.
	 */
	static void areaHighestAlt(int id) {
		EngineStore.Obj o = shape(id);
		VcLatLngAlt high = null;
		VcLatLngAlt low = null;
		for (VcMapTrackPoint p : o == null ? new java.util.ArrayList<VcMapTrackPoint>() : o.points) {
			int alt = ShadowJNIODef.GET_ALTI_VALUE(p.iAltitude);
			if (!ShadowJNIODef.IS_VALID_ALTI(alt)) {
				continue;
			}
			VcLatLngAlt ll = new VcLatLngAlt();
			ll.lat = p.mp.lat;
			ll.lng = p.mp.lng;
			ll.alt = alt;
			ll.bRealLl = ((VcMapShape) o.data).bRealLl;
			if (high == null || alt > high.alt) {
				high = ll;
			}
			if (low == null || alt < low.alt) {
				low = ll;
			}
		}
		EngineStore.setSetting("AreaHighestAltHigh", high);
		EngineStore.setSetting("AreaHighestAltLow", low);
		EngineStore.setSetting("AreaHighestAltFlag", high == null ? -1 : 3);
	}

	static void highestAndLowest(VcLatLngAlt high, VcLatLngAlt low) {
		EngineStore.assign(EngineStore.setting("AreaHighestAltHigh", VcLatLngAlt.class), high);
		EngineStore.assign(EngineStore.setting("AreaHighestAltLow", VcLatLngAlt.class), low);
	}

	/** A mark at the highest or lowest point, named after the shape, in the favourites. */
	static boolean markAreaHighLow(boolean high, byte[] name, VcLatLngAlt ll) {
		if (ll == null) {
			return false;
		}
		VcMapSign s = ShadowJNIOmShare.InitMapSign();
		s.mp.lat = ll.lat;
		s.mp.lng = ll.lng;
		s.iAltitude = (int) Math.round(ll.alt);
		s.bRealLl = ll.bRealLl;
		s.tmCreate = EngineStore.now();
		String base = EngineStore.text(name);
		s.strName = EngineStore.utf8((base == null ? "" : base) + (high ? "最高点" : "最低点"));
		EngineStore.add(EngineStore.TYPE_SIGN, EngineStore.ROOT_ID, s);
		return true;
	}

	// ---- track extended attributes: custom data names and the five slots of custom classes ----

	/** Handle kinds of the extended attributes and of a slot's class list (kept apart from EngineStore's). */
	static final long ADV_ATTR = 8L << 40;
	static final long CLASS_LIST = 9L << 40;

	static long advAttrHandle() {
		return ADV_ATTR | 1;
	}

	/** The stored extended attributes, each slot pointing at its class list with its count. */
	static VcMapTrackAdvAttr advAttr(long handle) {
		if (handle != advAttrHandle()) {
			return null;
		}
		VcMapTrackAdvAttr a = EngineStore.setting("TrackAdvAttr", VcMapTrackAdvAttr.class);
		a.pTrackStyle0 = CLASS_LIST | 0;
		a.pTrackStyle1 = CLASS_LIST | 1;
		a.pTrackStyle2 = CLASS_LIST | 2;
		a.pTrackStyle3 = CLASS_LIST | 3;
		a.pTrackStyle4 = CLASS_LIST | 4;
		a.nCntStyle0 = classes(0).length;
		a.nCntStyle1 = classes(1).length;
		a.nCntStyle2 = classes(2).length;
		a.nCntStyle3 = classes(3).length;
		a.nCntStyle4 = classes(4).length;
		return a;
	}

	static void setAdvAttr(VcMapTrackAdvAttr a) {
		EngineStore.setSetting("TrackAdvAttr", a);
	}

	static void resetAdvAttr() {
		EngineStore.S().settings.remove("TrackAdvAttr");
		for (int i = 0; i < 5; i++) {
			EngineStore.S().settings.remove("TrackClass:" + i);
		}
	}

	static VcTrackClass[] classes(int slot) {
		VcTrackClass[] c = EngineStore.setting("TrackClass:" + slot, VcTrackClass[].class);
		return c == null ? new VcTrackClass[0] : c;
	}

	static void setClasses(VcTrackClass[] list, int slot) {
		EngineStore.setSetting("TrackClass:" + slot, list == null ? new VcTrackClass[0] : list);
	}

	/** The first count classes of a slot's list (GetTrackClassObjArr). */
	static VcTrackClass[] classList(long list, int count) {
		if ((list & ~0xffL) != CLASS_LIST) {
			return null;
		}
		VcTrackClass[] all = classes((int) (list & 0xff));
		return java.util.Arrays.copyOf(all, Math.max(0, Math.min(count, all.length)));
	}

	/**
	 * Gives the tracks whose slot names a linked class of the list (a loose copy, EngineMsg) that
	 * class's open attributes, when apply; the count of such tracks, those not yet styled so in
	 * unset, or -1 for an unknown list.
	 */
	static int applyClasses(int slot, long list, int count, boolean apply, int[] unset) {
		Object l = EngineMsg.store().objs.get(list);
		if (!(l instanceof VcTrackClass[]) || slot < 0 || slot > 4) {
			return -1;
		}
		int n = 0, todo = 0;
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			VcMapTrackExtStr e = extStr(o.id);
			byte[][] names = e == null ? null : new byte[][] {e.pstrCustomType0, e.pstrCustomType1, e.pstrCustomType2, e.pstrCustomType3, e.pstrCustomType4};
			for (VcTrackClass c : java.util.Arrays.copyOf((VcTrackClass[]) l, Math.min(count, ((VcTrackClass[]) l).length))) {
				if (names != null && c.iLinkAttr != 0 && EngineStore.text(names[slot]).equals(EngineStore.text(c.strClassName))) {
					VcMapTrackDraw d = ((VcMapTrack) o.data).mtd;
					int[] was = {d.dwLineClr, d.iLineWidth, d.iLineAlpha, d.iLineType, d.iShowType};
					int[] to = {c.bCloseLineClr == 0 ? c.iLineClr : was[0], c.bCloseLineWidth == 0 ? c.iLineWidth : was[1],
							c.bCloseOpacity == 0 ? c.iOpacity : was[2], c.bCloseLineType == 0 ? c.iLineType : was[3],
							c.bCloseTrackStyle == 0 ? c.iTrackStyle : was[4]};
					n++;
					todo += java.util.Arrays.equals(was, to) ? 0 : 1;
					if (apply) {
						d.dwLineClr = to[0];
						d.iLineWidth = to[1];
						d.iLineAlpha = to[2];
						d.iLineType = to[3];
						d.iShowType = to[4];
						o.tmModify = EngineStore.now();
					}
					break;
				}
			}
		}
		if (unset != null) {
			unset[0] = todo;
		}
		return n;
	}

	/** The extended attributes and the five slots' classes as kept, or null for another handle. */
	static Object[] advAttrSet(long handle) {
		Object o = EngineMsg.store().objs.get(handle);
		if (o instanceof Object[]) {
			return (Object[]) o;
		}
		VcMapTrackAdvAttr a = advAttr(handle);
		return a == null ? null : new Object[] {a, new VcTrackClass[][] {classes(0), classes(1), classes(2), classes(3), classes(4)}};
	}

	/** Writes the extended attributes and their classes to a file: the fields by name, Java-serialized. */
	static boolean saveAdvAttr(String path, long handle) {
		Object[] set = advAttrSet(handle);
		if (set == null || path == null) {
			return false;
		}
		java.util.HashMap<String, Object> fields = new java.util.HashMap<>();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(path))) {
			for (java.lang.reflect.Field f : VcMapTrackAdvAttr.class.getDeclaredFields()) {
				f.setAccessible(true);
				fields.put(f.getName(), f.get(set[0]));
			}
			out.writeObject(new Object[] {fields, set[1]});
			return true;
		} catch (java.io.IOException | IllegalAccessException e) {
			return false;
		}
	}

	/** Reads a file saveAdvAttr wrote into a loose handle (EngineMsg), or 0. */
	static long loadAdvAttr(String path) {
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(path))) {
			Object[] set = (Object[]) in.readObject();
			VcMapTrackAdvAttr a = EngineStore.fill(new VcMapTrackAdvAttr());
			for (java.lang.reflect.Field f : VcMapTrackAdvAttr.class.getDeclaredFields()) {
				f.setAccessible(true);
				f.set(a, ((java.util.Map<?, ?>) set[0]).get(f.getName()));
			}
			return EngineMsg.newObj(new Object[] {a, (VcTrackClass[][]) set[1]});
		} catch (Exception e) {
			return 0;
		}
	}

	/** What a set of extended attributes holds: each used slot with its classes, each typed data name. */
	static String advAttrText(long handle) {
		Object[] set = advAttrSet(handle);
		if (set == null) {
			return null;
		}
		VcMapTrackAdvAttr a = (VcMapTrackAdvAttr) set[0];
		byte[] use = {a.bUseStyle0, a.bUseStyle1, a.bUseStyle2, a.bUseStyle3, a.bUseStyle4};
		byte[][] names = {a.sNameStyle0, a.sNameStyle1, a.sNameStyle2, a.sNameStyle3, a.sNameStyle4};
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			VcTrackClass[] l = ((VcTrackClass[][]) set[1])[i];
			if (use[i] != 0 || l.length > 0) {
				s.append("自定义轨迹类别").append(i).append(": ").append(EngineStore.text(names[i]) == null ? "" : EngineStore.text(names[i])).append(" (");
				for (int k = 0; k < l.length; k++) {
					s.append(k == 0 ? "" : ", ").append(EngineStore.text(l[k].strClassName));
				}
				s.append(")\n");
			}
		}
		int[] types = {a.bTypeData1, a.bTypeData2};
		byte[][] data = {a.sNameData1, a.sNameData2};
		for (int i = 0; i < 2; i++) {
			if (types[i] != 0) {
				s.append("自定义数据").append(i + 1).append(": ").append(EngineStore.text(data[i]) == null ? "" : EngineStore.text(data[i])).append('\n');
			}
		}
		return s.toString();
	}

	/** Makes a loaded set the stored extended attributes and classes. */
	static void copyAdvAttr(long handle) {
		Object[] set = advAttrSet(handle);
		if (set != null) {
			setAdvAttr((VcMapTrackAdvAttr) set[0]);
			for (int i = 0; i < 5; i++) {
				setClasses(((VcTrackClass[][]) set[1])[i], i);
			}
		}
	}

	/** A track's custom data as its type (1 a time, 2 an integer) shows it; empty for none. */
	static String customDataText(int type, int value) {
		return type == 1 ? EngineStore.text(ShadowJNIOCommon.hfmtdatetime(value & 0xffffffffL, EngineStore.utf8("yyyy-mm-dd hh:mi:ss")))
				: type == 2 ? String.valueOf(value) : "";
	}

	/** A track's class names per slot (empty where none is chosen), or null for no track. */
	static VcMapTrackExtStr extStr(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_TRACK) {
			return null;
		}
		VcMapTrackExtStr e = EngineStore.setting("TrackExtStr:" + id, VcMapTrackExtStr.class);
		e.pstrCustomType0 = e.pstrCustomType0 == null ? new byte[0] : e.pstrCustomType0;
		e.pstrCustomType1 = e.pstrCustomType1 == null ? new byte[0] : e.pstrCustomType1;
		e.pstrCustomType2 = e.pstrCustomType2 == null ? new byte[0] : e.pstrCustomType2;
		e.pstrCustomType3 = e.pstrCustomType3 == null ? new byte[0] : e.pstrCustomType3;
		e.pstrCustomType4 = e.pstrCustomType4 == null ? new byte[0] : e.pstrCustomType4;
		return e;
	}

	/**
	 * Writes into a track's ext string the names of the classes its slot indexes pick: slot 0's
	 * list starts with one "unset" entry, the others pick a class directly.
	 */
	static void setExtStr(VcMapTrackExtStr e, VcMapTrackAdvAttr a, int[] picks) {
		if (e == null || a == null) {
			return;
		}
		long[] lists = {a.pTrackStyle0, a.pTrackStyle1, a.pTrackStyle2, a.pTrackStyle3, a.pTrackStyle4};
		int[] counts = {a.nCntStyle0, a.nCntStyle1, a.nCntStyle2, a.nCntStyle3, a.nCntStyle4};
		byte[][] names = new byte[5][];
		for (int n = 0; n < 5; n++) {
			VcTrackClass[] l = classList(lists[n], counts[n]);
			int i = picks[n] - (n == 0 ? 1 : 0);
			names[n] = l != null && i >= 0 && i < l.length && l[i].strClassName != null ? l[i].strClassName.clone() : new byte[0];
		}
		e.pstrCustomType0 = names[0];
		e.pstrCustomType1 = names[1];
		e.pstrCustomType2 = names[2];
		e.pstrCustomType3 = names[3];
		e.pstrCustomType4 = names[4];
	}

	// ---- shape display schemes: the list the scheme screens edit before it is stored ----

	/** Called as (list, scheme, 1 to add or 0 to replace, index replaced): the new list. */
	static VcShapeShowProj[] changeScheme(VcShapeShowProj[] list, VcShapeShowProj p, int add, int index) {
		java.util.List<VcShapeShowProj> l = new java.util.ArrayList<>(java.util.Arrays.asList(list == null ? new VcShapeShowProj[0] : list));
		if (p == null) {
			return null;
		}
		VcShapeShowProj c = EngineStore.copyOf(p);
		if (add != 0) {
			c.idShowScheme = 0;
			l.add(c);
		} else if (index >= 0 && index < l.size()) {
			c.idShowScheme = l.get(index).idShowScheme;
			l.set(index, c);
		} else {
			return null;
		}
		return recalcIds(l.toArray(new VcShapeShowProj[0]));
	}

	/** Gives every scheme without an id (0) the next free one; null stays null. */
	static VcShapeShowProj[] recalcIds(VcShapeShowProj[] list) {
		if (list == null) {
			return null;
		}
		int max = 0;
		for (VcShapeShowProj p : list) {
			max = Math.max(max, p.idShowScheme);
		}
		for (VcShapeShowProj p : list) {
			if (p.idShowScheme == 0) {
				p.idShowScheme = ++max;
			}
		}
		return list;
	}

	static VcShapeShowProj findScheme(VcShapeShowProj[] list, int id) {
		for (VcShapeShowProj p : list == null ? new VcShapeShowProj[0] : list) {
			if (p.idShowScheme == id) {
				return EngineStore.copyOf(p);
			}
		}
		return null;
	}

	static int findSchemeByName(VcShapeShowProj[] list, byte[] name) {
		String n = EngineStore.text(name);
		for (int i = 0; list != null && i < list.length; i++) {
			if (n != null && n.equals(EngineStore.text(list[i].strName))) {
				return i;
			}
		}
		return -1;
	}

	/** The list without the schemes at the given positions. */
	static VcShapeShowProj[] deleteSchemes(VcShapeShowProj[] list, int[] positions) {
		java.util.List<VcShapeShowProj> l = new java.util.ArrayList<>();
		java.util.Set<Integer> gone = new java.util.HashSet<>();
		for (int i : positions == null ? new int[0] : positions) {
			gone.add(i);
		}
		for (int i = 0; list != null && i < list.length; i++) {
			if (!gone.contains(i)) {
				l.add(list[i]);
			}
		}
		return l.toArray(new VcShapeShowProj[0]);
	}

	/** Whether two schemes differ in any field (as memcmp, true when not equal). */
	static boolean schemesDiffer(VcShapeShowProj a, VcShapeShowProj b) {
		if (a == null || b == null) {
			return a != b;
		}
		for (java.lang.reflect.Field f : VcShapeShowProj.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.setAccessible(true);
				if (!java.util.Objects.deepEquals(f.get(a), f.get(b))) {
					return true;
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return false;
	}
}
