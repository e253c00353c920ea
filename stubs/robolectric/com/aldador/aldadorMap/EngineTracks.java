package com.aldador.aldadorMap;

/**
 * Stand-in for the absent native map engine (not rebuilt): what the engine keeps and works out for
 * tracks, routes and shapes beyond the object store (EngineStore): the parameters of CAD circle and
 * ellipse tracks. The shadows of the JNI classes call in here.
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
	 * "<track>_桩号" beside the track. Returns how many, or -1 when there is no track of two points.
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
			double len = EngineGeo.distance(a.lng, a.lat, b.lng, b.lat);
			for (; next <= walked + len + 1e-6 && next <= end; next = t.dDistBegin + ++n * step) {
				double f = len == 0 ? 0 : (next - walked) / len;
				VcMapSign m = ShadowJNIOmShare.InitMapSign();
				m.strName = EngineStore.utf8(stationName(t, next));
				m.mp.lng = a.lng + (b.lng - a.lng) * f;
				m.mp.lat = a.lat + (b.lat - a.lat) * f;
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
	 * 对象分解 of a track (mode 0): each of its segments (a separator point starts one) becomes a
	 * track of the same style beside it. Returns how many, -1 when it has no separator, 0 when it
	 * is no track. A shape here has one ring only, so it has no parts (-1).
	 */
	static int decompose(int id, int mode) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != (mode == 0 ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE)) {
			return 0;
		}
		java.util.List<EngineStore.Obj> parts = new java.util.ArrayList<>();
		for (int k = 0; mode == 0 && k < o.points.size(); k++) {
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
