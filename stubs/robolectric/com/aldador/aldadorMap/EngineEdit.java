package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the absent native map engine (not rebuilt): the map's own object work beyond the
 * object store (EngineStore). A tap's hit test finds the object shown under a map pixel at a level
 * (kept for the GET_HOTID_* getters that the app reads after it); the edit modes are told apart as
 * the main screen's map touch handling and edit ending treat them; the temporary track and shape
 * that a track or shape mode draws keep the tapped points until the edit is ended into them.
 */
final class EngineEdit {
	private EngineEdit() {}

	/** The temporary track and shape the edit modes draw into (the main screen counts their points under these ids). */
	static final int TMP_TRACK_ID = 213;
	static final int TMP_SHAPE_ID = 216;
	/** How far from an object, in map pixels of the tapped level, a tap still hits it. */
	static final int TOUCH_PX = 20;
	/** The app's no-altitude value (GetAltituteValue's answer where none is known). */
	static final double NO_ALTITUDE = -30584.0;

	// ---- edit modes, as the main screen's handleMapClick, applyEditMode and finishMapEdit treat them ----

	/**
	 * Modes that draw the temporary track: the measure, temporary, analysis, profile, fixed and
	 * design tracks and the design line, the cut line, the CAD circle and polyline, the drawn line,
	 * and MapEditDef's and MapEditMode's track modes. The clip mode and the second design track
	 * mode are not among them: finishMapEdit ends those by their own branches.
	 */
	static boolean isTrackMode(int m) {
		return m == ErrorCodes.MODE_DISTANCE || m == ErrorCodes.MODE_DISTANCE_A || m == IntConstants.EDIT_TRACK_TMP
				|| m == IntConstants.EDIT_TRACK_ANALYSE || m == ErrorCodes.MODE_SECTION || m == IntConstants.EDIT_TRACK_FIXED
				|| m == IntConstants.EDIT_DESIGN_TRACK || m == IntConstants.EDIT_DESIGN_LINE || m == ErrorCodes.MODE_CUT
				|| m == ErrorCodes.MODE_CAD_CIRCLE || m == ErrorCodes.MODE_CAD_POLY || m == ErrorCodes.MODE_DRAW_LINE
				|| m >= MapEditDef.EDIT_TRACK_GUIDE && m <= MapEditDef.EDIT_TRACK_DRAW
				|| m >= MapEditMode.TRACK_FREEHAND && m <= MapEditMode.TRACK_FIVE_POINTS;
	}

	/**
	 * Modes that draw the temporary shape: the area measure, the temporary, fill-volume and design
	 * shapes, the ellipse and the drawn shape (图形), and MapEditDef's and MapEditMode's shape modes.
	 * The order shapes (CG, CRESDA) are ended by their own branch. The track clip mode (轨迹修剪)
	 * draws its clip shape so too; finishMapEdit ends it by its own branch (EndSltShapePoint).
	 */
	static boolean isShapeMode(int m) {
		return m == ErrorCodes.trackTrim || m == ErrorCodes.MODE_AREA || m == ErrorCodes.MODE_AREA_A || m == IntConstants.EDIT_SHAPE_TMP
				|| m == ErrorCodes.MODE_FILL || m == IntConstants.EDIT_DESIGN_SHAPE || m == ErrorCodes.MODE_ELLIPSE
				|| m == ErrorCodes.MODE_GRAPH
				|| m >= MapEditDef.EDIT_SHAPE_ZONE && m <= MapEditDef.EDIT_SHAPE_MODIFY
				|| m >= MapEditMode.SHAPE_POLYGON && m <= MapEditMode.SHAPE_RECT;
	}

	/** Modes that place marks: the elevation mark, the design mark, and adding and moving a mark. */
	static boolean isMarkMode(int m) {
		return m == MapEditMode.MARK_ELEV || m == MapEditMode.DESIGN_SIGN || m == MapEditDef.EDIT_SIGN_ADD
				|| m == MapEditDef.EDIT_SIGN_MOVE;
	}

	// ---- the temporary track and shape ----

	/** A fresh temporary track of a show type (InitTmpMapTrackType), replacing the one drawn before. */
	static void newTmpTrack(int showType) {
		EngineStore.delete(TMP_TRACK_ID);
		VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
		t.mtd.iShowType = showType;
		EngineStore.put(TMP_TRACK_ID, EngineStore.TYPE_TRACK, 0, t);
	}

	/** A fresh temporary shape (InitTmpMapShapeType), replacing the one drawn before. */
	static void newTmpShape() {
		EngineStore.delete(TMP_SHAPE_ID);
		EngineStore.put(TMP_SHAPE_ID, EngineStore.TYPE_SHAPE, 0, ShadowJNIOmShare.InitMapShape());
	}

	/** A point at a map pixel of a level, with its altitude when one is known. */
	static VcMapTrackPoint point(long x, long y, int level, double alt) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
		p.mp.lng = ll[0];
		p.mp.lat = ll[1];
		p.iAltitude = alt == NO_ALTITUDE ? 0 : (int) Math.round(alt);
		return p;
	}

	/**
	 * A tapped point of the temporary track: appended when add is set, else it moves the last
	 * point (the point being dragged). A track mode entered with none drawn starts one.
	 */
	static void trackPoint(long x, long y, int level, double alt, boolean add) {
		EngineStore.Obj o = EngineStore.get(TMP_TRACK_ID);
		if (o == null) {
			newTmpTrack(0);
			o = EngineStore.get(TMP_TRACK_ID);
		}
		VcMapTrackPoint p = point(x, y, level, alt);
		if (add || o.points.isEmpty()) {
			o.points.add(p);
		} else {
			o.points.set(o.points.size() - 1, p);
		}
	}

	/**
	 * A point of a shape (or of a track, type TYPE_TRACK) at a map pixel, put in at the point index
	 * the tap was nearest, on the side of the leg it lies on (past the end or below 0: appended).
	 * A temporary shape id with no shape yet (the drawn shape, arrows, free shapes) starts one; a
	 * saved object gets the point only when it exists. False when there is no such object.
	 */
	static boolean shapePoint(int id, int type, int index, long x, long y, int level, double alt) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null && type == EngineStore.TYPE_SHAPE && EngineStore.isTmp(id)) {
			o = EngineStore.put(id, EngineStore.TYPE_SHAPE, 0, ShadowJNIOmShare.InitMapShape());
		}
		if (o == null || o.type != type) {
			return false;
		}
		VcMapTrackPoint p = point(x, y, level, alt);
		if (index < 0 || index > o.points.size()) {
			o.points.add(p);
		} else {
			o.points.add(index < o.points.size() ? (int) leg(o, index, x, y, level)[0] : index, p);
		}
		o.tmModify = EngineStore.now();
		return true;
	}

	/** A track's or shape's point dragged to a map pixel of a level; an unknown altitude keeps its own. False for no such point. */
	static boolean movePoint(int id, int index, long x, long y, int level, double alt) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || index < 0 || index >= o.points.size()) {
			return false;
		}
		VcMapTrackPoint p = o.points.get(index), to = point(x, y, level, alt);
		p.mp = to.mp;
		p.iAltitude = alt == NO_ALTITUDE ? p.iAltitude : to.iAltitude;
		o.tmModify = EngineStore.now();
		return true;
	}

	/** The clip shape that EndSltShapePoint makes of the drawn temporary shape (ClipTrackByShape's shape). */
	static final int SLT_SHAPE_ID = 218;

	/** Ends the drawing of the clip shape: with two points or more the drawn shape's points become it. */
	static boolean endSltShape() {
		EngineStore.Obj o = EngineStore.get(TMP_SHAPE_ID);
		if (o == null || o.points.size() < 2) {
			return false;
		}
		EngineStore.delete(SLT_SHAPE_ID);
		EngineStore.put(SLT_SHAPE_ID, EngineStore.TYPE_SHAPE, 0, ShadowJNIOmShare.InitMapShape()).points.addAll(o.points);
		o.points.clear();
		return true;
	}

	/**
	 * Ends the drawing of the temporary track or shape: with at least two points it is the object
	 * the edit ended into (the mode's caller opens, measures or saves it) and its id is returned;
	 * with fewer, 0.
	 */
	static int end(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o != null && o.points.size() >= 2 ? id : 0;
	}

	// ---- batch modification: an edited template's changes, as the search screen's 批量编辑 compares and applies them ----

	/** The rows the app tells apart by their dialog ids (JNIOCommon.IDC_*). */
	static final int IDC_CK_BMC_NAME = 1001, IDC_CK_BMC_GROUP = 1002, IDC_BTN_NAME_RULE = 1003, IDC_CK_BMC_SHAPE_SHOW_PROJ = 1004,
			IDC_CK_BMC_SHAPE_LINE_WIDTH = 1005, IDC_CK_BMC_SHAPE_LINE_ALPHA = 1006, IDC_CK_BMC_SHAPE_LINE_CLR = 1007,
			IDC_CK_BMC_SHAPE_AREA_ALPHA = 1008, IDC_CK_BMC_SHAPE_AREA_CLR = 1009;

	/**
	 * A type's rows (marks, tracks, shapes): id, text and the data fields the row carries. The first
	 * is the name (its rule decides the names), the second the folder (the app checks slot 1 as a
	 * move).
	 */
	static Object[][] batRows(int type) {
		Object[] name = {IDC_CK_BMC_NAME, "名称", "strName"}, group = {IDC_CK_BMC_GROUP, "文件夹", ""};
		Object[] level = {1010, "显示级别", "iShowLevel,iShowLevelMax"}, comment = {1011, "备注", "pstrComment"};
		if (type == EngineStore.TYPE_SIGN) {
			return new Object[][] {name, group, {1012, "图标", "iSignPic,iSignPicNum,pic"}, {1013, "颜色", "dwSignClr"},
					{1014, "图标缩放", "iPicScale"}, {1015, "名称显示", "iTxtType,iTxtShowSta,iTxtShowStaSet"}, level, comment};
		}
		if (type == EngineStore.TYPE_TRACK) {
			return new Object[][] {name, group, level, comment};
		}
		if (type == EngineStore.TYPE_SHAPE) {
			return new Object[][] {name, group, {IDC_CK_BMC_SHAPE_LINE_WIDTH, "线宽", "iLineWidth"},
					{IDC_CK_BMC_SHAPE_LINE_ALPHA, "线条透明度", "iLineAlpha"}, {IDC_CK_BMC_SHAPE_LINE_CLR, "线条颜色", "dwLineClr"},
					{IDC_CK_BMC_SHAPE_AREA_ALPHA, "填充透明度", "iAreaAlpha"}, {IDC_CK_BMC_SHAPE_AREA_CLR, "填充颜色", "dwAreaClr"}, level, comment};
		}
		return null;
	}

	/** The value of a data field, or null. */
	static Object field(Object data, String name) {
		try {
			java.lang.reflect.Field f = data.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(data);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * Whether a row's values differ between the template before (old) and after its edit (now); an
	 * icon (VcSignPic, which has no equals) by its values.
	 */
	static boolean batDiffers(Object[] row, Object old, Object now) {
		for (String f : ((String) row[2]).split(",")) {
			Object a = field(old, f), b = field(now, f);
			if (!f.isEmpty() && (a instanceof VcSignPic && b instanceof VcSignPic ? batDiffers(PIC_ROW, a, b) : !java.util.Objects.deepEquals(a, b))) {
				return true;
			}
		}
		return false;
	}

	/** An icon's values, as batDiffers compares them. */
	static final Object[] PIC_ROW = {0, "", java.util.Arrays.stream(VcSignPic.class.getDeclaredFields()).map(java.lang.reflect.Field::getName)
			.collect(java.util.stream.Collectors.joining(","))};

	/**
	 * The template's changes: a switch on for each row whose values differ between the copy made
	 * before the edit (a loose object) and the edited object, the folder's where the app found it
	 * changed (parentChanged); a changed name keeps the template's name (the default rule).
	 * result[0], the rows' sub type, is 1 for company objects, which are not moved.
	 */
	static VcMapObjModifty compare(int type, long oldObj, long newBuf, boolean parentChanged, boolean company, int[] result) {
		Object old = EngineMsg.store().objs.get(oldObj);
		EngineStore.Obj now = EngineStore.byHandle(newBuf, EngineStore.BUF);
		Object[][] rows = batRows(type);
		if (old == null || now == null || rows == null || now.type != type) {
			return null;
		}
		VcMapObjModifty m = new VcMapObjModifty();
		m.iObjType = type;
		m.iAttrCnt = rows.length;
		m.baAttr = new byte[rows.length];
		m.nrm = new VcNameRuleModifty();
		for (int i = 0; i < rows.length; i++) {
			m.baAttr[i] = (byte) ((int) rows[i][0] == IDC_CK_BMC_GROUP ? parentChanged ? 1 : 0 : batDiffers(rows[i], old, now.data) ? 1 : 0);
		}
		result[0] = company ? 1 : 0;
		return m;
	}

	/** Whether a row shows: each of the type's rows, but the folder's for company objects (sub type 1). */
	static boolean batShows(int type, int subType, int id) {
		Object[][] rows = batRows(type);
		for (int i = 0; rows != null && i < rows.length; i++) {
			if ((int) rows[i][0] == id) {
				return !(id == IDC_CK_BMC_GROUP && subType == 1);
			}
		}
		return false;
	}

	/**
	 * Gives each selected object of the type the template's (a loose copy's) values of the rows
	 * switched on: the name by the rule, the folder by a move into group.
	 */
	static void apply(int type, long template, VcMapObjModifty m, int group) {
		Object t = EngineMsg.store().objs.get(template);
		Object[][] rows = batRows(type);
		if (t == null || rows == null || m == null || m.baAttr == null) {
			return;
		}
		int n = 0;
		for (Integer id : new ArrayList<>(EngineStore.S().selected)) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o == null || o.type != type) {
				continue;
			}
			for (int i = 0; i < rows.length && i < m.baAttr.length; i++) {
				if (m.baAttr[i] == 0) {
					continue;
				}
				int rowId = (int) rows[i][0];
				if (rowId == IDC_CK_BMC_NAME) {
					setField(o.data, "strName", ruleName(m.nrm, EngineStore.name(o), (byte[]) field(t, "strName"), n));
				} else if (rowId == IDC_CK_BMC_GROUP) {
					if (EngineStore.group(group) != null && !EngineStore.contains(o, group)) {
						EngineStore.detach(o);
						EngineStore.attach(o, group, -1);
					}
				} else {
					for (String f : ((String) rows[i][2]).split(",")) {
						setField(o.data, f, EngineStore.copyOf(field(t, f)));
					}
				}
			}
			o.tmModify = EngineStore.now();
			n++;
		}
	}

	static void setField(Object data, String name, Object value) {
		try {
			java.lang.reflect.Field f = data.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(data, value);
		} catch (ReflectiveOperationException e) {
			// a row's field that this data has not stays as it is
		}
	}

	/**
	 * The n-th object's new name by the rule: the template's name (default); the old name with the
	 * search text, or the characters from iPosStart to iPosEnd (1-based, counted from the front or,
	 * POS_2, the back; 0 the end), replaced (replace); prefix, the old name if kept, suffix, and the
	 * number iNumStart + n * iNumStep of iNumBits digits before, after or (else) between (custom).
	 */
	static byte[] ruleName(VcNameRuleModifty r, byte[] old, byte[] template, int n) {
		String name = EngineStore.text(old) == null ? "" : EngineStore.text(old);
		String with = EngineStore.text(r.strRepalce) == null ? "" : EngineStore.text(r.strRepalce);
		if (r.iCustomRule == IntConstants.NAME_RULE_REPLACE && r.iReplaceMode == IntConstants.REPLACE_MODE_SEARCH) {
			String search = EngineStore.text(r.strSearch);
			return search == null || search.isEmpty() ? old : EngineStore.utf8(name.replace(search, with));
		}
		if (r.iCustomRule == IntConstants.NAME_RULE_REPLACE) {
			int len = name.length(), from = Math.min(len, r.iPosStart - 1), to = r.iPosEnd <= 0 ? len : Math.min(len, r.iPosEnd);
			if (r.iReplaceMode == IntConstants.REPLACE_MODE_POS_2) {
				int f = len - to;
				to = len - from;
				from = f;
			}
			return from < 0 || from > to ? old : EngineStore.utf8(name.substring(0, from) + with + name.substring(to));
		}
		if (r.iCustomRule == IntConstants.NAME_RULE_CUSTOM) {
			String num = r.bNumEnable == 0 ? "" : String.format("%0" + Math.max(1, r.iNumBits) + "d", r.iNumStart + n * r.iNumStep);
			String prefix = EngineStore.text(r.strPrefix) == null ? "" : EngineStore.text(r.strPrefix);
			String suffix = EngineStore.text(r.strSuffix) == null ? "" : EngineStore.text(r.strSuffix);
			String body = prefix + (r.bOldName != 0 ? name : "");
			return EngineStore.utf8(r.iNumPos == IntConstants.NUM_POS_BEFORE ? num + body + suffix
					: r.iNumPos == IntConstants.NUM_POS_AFTER ? body + suffix + num : body + num + suffix);
		}
		return template == null ? null : template.clone();
	}

	// ---- the hit test of a tap ----

	/** What the last hit test found: the hot type (HOTID_*), the object id, the point index and 1 when the tap lay on that point. */
	static int[] lastHit() {
		int[] h = EngineStore.setting("HotHit", int[].class);
		return h == null ? new int[4] : h;
	}

	/** Whether an object is a track or shape that its style lets the user edit point by point. */
	static boolean editable(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o != null && (o.data instanceof VcMapTrack ? ((VcMapTrack) o.data).bEdit == 1
				: o.data instanceof VcMapShape && ((VcMapShape) o.data).bEditMode == 1);
	}

	/**
	 * The object shown under a map pixel of a level: a mark whose position lies within TOUCH_PX of
	 * it, else a track whose line does, else a shape whose area holds it or whose outline lies
	 * that near; the nearest of a kind. Returns the object's id (0: nothing hit) and keeps what was
	 * hit for the GET_HOTID_* getters.
	 */
	static int hitTest(long x, long y, int level, int mapType) {
		int[] hit = null;
		double best = TOUCH_PX;
		for (Map.Entry<EngineStore.Obj, double[]> e : near(x, y, level, mapType, TOUCH_PX).entrySet()) {
			EngineStore.Obj o = e.getKey();
			if (hit != null && hit[0] != hotType(o.type)) {
				break;
			}
			if (e.getValue()[0] <= best) {
				best = e.getValue()[0];
				hit = new int[] {hotType(o.type), o.id, (int) e.getValue()[1], e.getValue()[2] <= TOUCH_PX ? 1 : 0};
			}
		}
		EngineStore.setSetting("HotHit", hit == null ? new int[4] : hit);
		return hit == null ? 0 : hit[1];
	}

	/**
	 * The objects shown within dist map pixels of a map pixel of a level, as the hit test finds
	 * them: marks, then tracks, then shapes, each in tree order with its {distance, nearest point,
	 * distance to that point}.
	 */
	static Map<EngineStore.Obj, double[]> near(long x, long y, int level, int mapType, double dist) {
		List<EngineStore.Obj> shown = new ArrayList<>();
		collect(EngineStore.get(EngineStore.ROOT_ID), level, shown);
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			if (EngineStore.isTmp(o.id) && o.parent == 0 && o.type != EngineStore.TYPE_GROUP && onMap(o, level)) {
				shown.add(o);
			}
		}
		Map<EngineStore.Obj, double[]> near = new LinkedHashMap<>();
		for (int kind : new int[] {EngineStore.TYPE_SIGN, EngineStore.TYPE_TRACK, EngineStore.TYPE_SHAPE}) {
			for (EngineStore.Obj o : shown) {
				double[] d = o.type == kind ? distance(o, x, y, level, mapType) : null;
				if (d != null && d[0] <= dist) {
					near.put(o, d);
				}
			}
		}
		return near;
	}

	private static int hotType(int type) {
		return type == EngineStore.TYPE_SIGN ? ShadowJNIODef.HOTID_SIGN_OBJECT()
				: type == EngineStore.TYPE_TRACK ? ShadowJNIODef.HOTID_TRACK_OBJECT() : ShadowJNIODef.HOTID_SHAPE_OBJECT();
	}

	/** The objects of loaded, shown folders from g down, in tree order. */
	private static void collect(EngineStore.Obj g, int level, List<EngineStore.Obj> out) {
		if (g == null || g.hidden || EngineStore.S().unloaded.contains(g.id)) {
			return;
		}
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null || o.parent != g.id) {
				continue;
			}
			if (o.type == EngineStore.TYPE_GROUP) {
				collect(o, level, out);
			} else if (onMap(o, level)) {
				out.add(o);
			}
		}
	}

	/** Whether an object is drawn at a level: not hidden, its type not hidden, the level within its show levels. */
	private static boolean onMap(EngineStore.Obj o, int level) {
		if (o.hidden || EngineStore.S().hiddenTypes.contains(o.type)) {
			return false;
		}
		int min;
		int max;
		if (o.data instanceof VcMapSign) {
			min = ((VcMapSign) o.data).iShowLevel;
			max = ((VcMapSign) o.data).iShowLevelMax;
		} else if (o.data instanceof VcMapTrack) {
			min = ((VcMapTrack) o.data).iShowLevel;
			max = ((VcMapTrack) o.data).iShowLevelMax;
		} else if (o.data instanceof VcMapShape) {
			min = ((VcMapShape) o.data).iShowLevel;
			max = ((VcMapShape) o.data).iShowLevelMax;
		} else {
			return false;
		}
		return min != JNIODef.OBJ_HIDE_LEVEL && level >= min && (max <= 0 || level <= max);
	}

	/** {distance in pixels, index of the nearest point} of an object from a pixel, or null. */
	private static double[] distance(EngineStore.Obj o, long x, long y, int level, int mapType) {
		if (o.data instanceof VcMapSign) {
			VcMapSign s = (VcMapSign) o.data;
			double[] p = pixel(s.mp, s.bRealLl != 0, level, mapType);
			double d = Math.hypot(p[0] - x, p[1] - y);
			return new double[] {d, 0, d};
		}
		double[][] px = pixels(o, level, mapType);
		int n = px.length;
		if (n == 0) {
			return null;
		}
		boolean closed = o.type == EngineStore.TYPE_SHAPE;
		double best = Math.hypot(px[0][0] - x, px[0][1] - y);
		int index = 0;
		for (int i = 0; i + 1 < n || closed && n > 2 && i < n; i++) {
			double[] a = px[i];
			double[] b = px[(i + 1) % n];
			double d = segment(a, b, x, y);
			if (d < best) {
				best = d;
				index = Math.hypot(a[0] - x, a[1] - y) <= Math.hypot(b[0] - x, b[1] - y) ? i : (i + 1) % n;
			}
		}
		if (closed && inside(px, x, y)) {
			best = 0;
		}
		return new double[] {best, index, Math.hypot(px[index][0] - x, px[index][1] - y)};
	}

	/**
	 * Where a map pixel of a level near point index of a track or shape lies along it: of the two
	 * legs that meet at that point (a shape's closing leg too), the one nearer the pixel, as {the
	 * index of its end (the size for a shape's closing leg), the share of the leg up to the pixel}.
	 */
	static double[] leg(EngineStore.Obj o, int index, long x, long y, int level) {
		double[][] px = pixels(o, level, 0);
		int n = px.length;
		if (n < 2) {
			return new double[] {index, 0};
		}
		boolean closed = o.type == EngineStore.TYPE_SHAPE && n > 2;
		int prev = index > 0 ? index - 1 : closed ? n - 1 : -1;
		int next = index + 1 < n ? index + 1 : closed ? 0 : -1;
		boolean after = next >= 0 && (prev < 0 || segment(px[index], px[next], x, y) < segment(px[prev], px[index], x, y));
		return after ? new double[] {index + 1, share(px[index], px[next], x, y)} : new double[] {index, share(px[prev], px[index], x, y)};
	}

	/** The map pixels of a track's or shape's points. */
	static double[][] pixels(EngineStore.Obj o, int level, int mapType) {
		boolean real = EngineFolders.realLl(o);
		double[][] px = new double[o.points.size()][];
		for (int i = 0; i < px.length; i++) {
			px[i] = pixel(o.points.get(i).mp, real, level, mapType);
		}
		return px;
	}

	static double[] pixel(VcMapPoint mp, boolean real, int level, int mapType) {
		VcPoint64 p = ShadowJNIOMapSrv.LngLatToMapPixel(mp.lng, mp.lat, level, mapType, real);
		return new double[] {p.x, p.y};
	}

	private static double segment(double[] a, double[] b, double x, double y) {
		double t = share(a, b, x, y);
		return Math.hypot(a[0] + t * (b[0] - a[0]) - x, a[1] + t * (b[1] - a[1]) - y);
	}

	/** The share of the segment a-b up to the foot of a pixel on it. */
	private static double share(double[] a, double[] b, double x, double y) {
		double dx = b[0] - a[0];
		double dy = b[1] - a[1];
		double len = dx * dx + dy * dy;
		return len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len));
	}

	static boolean inside(double[][] px, double x, double y) {
		boolean in = false;
		for (int i = 0, j = px.length - 1; i < px.length; j = i++) {
			if ((px[i][1] > y) != (px[j][1] > y)
					&& x < (px[j][0] - px[i][0]) * (y - px[i][1]) / (px[j][1] - px[i][1]) + px[i][0]) {
				in = !in;
			}
		}
		return in;
	}
}
