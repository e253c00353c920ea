package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the absent native map engine (not rebuilt): its folder side. Folder passwords and
 * loading, what a folder holds (counts, track and shape reports, icon counts), snapping marks and
 * track points to each other within a folder, and objects made from marks (a track or shape
 * through them, a measuring track, the marks near another).
 */
final class EngineFolders {
	private EngineFolders() {}

	// ---- passwords and loading ----

	/** 1 when the folder has a password, 0 when not, -1 when the id names no folder. */
	static int crypt(int id) {
		EngineStore.Obj g = EngineStore.group(id);
		return g == null ? -1 : ((VcObjGroup) g.data).bCrypt != 0 ? 1 : 0;
	}

	static boolean checkPwd(int id, String pwd) {
		String set = EngineStore.S().groupPwd.get(id);
		return crypt(id) >= 0 && (set == null || set.equals(pwd));
	}

	/** Sets (crypt 1) or clears the password; a folder that has one needs it as curPwd. */
	static boolean setPwd(int id, int crypt, String newPwd, String curPwd) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null || !checkPwd(id, curPwd) || crypt != 0 && (newPwd == null || newPwd.isEmpty())) {
			return false;
		}
		if (crypt != 0) {
			EngineStore.S().groupPwd.put(id, newPwd);
		} else {
			EngineStore.S().groupPwd.remove(id);
		}
		((VcObjGroup) g.data).bCrypt = crypt != 0 ? 1 : 0;
		g.tmModify = EngineStore.now();
		return true;
	}

	/**
	 * Locks (flag 1, or 2 with the folder's password) or unlocks a folder; a new password becomes
	 * the folder's password, and a folder that has one needs it as curPwd.
	 */
	static boolean setReadOnly(int id, int flag, String newPwd, String curPwd) {
		EngineStore.Obj g = EngineStore.group(id);
		boolean withPwd = newPwd != null && !newPwd.isEmpty();
		if (g == null || !checkPwd(id, curPwd) || flag > 1 && !withPwd && crypt(id) == 0
				|| withPwd && !setPwd(id, 1, newPwd, curPwd)) {
			return false;
		}
		((VcObjGroup) g.data).bReadOnly = flag;
		g.tmModify = EngineStore.now();
		return true;
	}

	/** The system colour, which 随系统 takes: the stand-in's own, red. */
	static final int SYSTEM_COLOUR = ShadowJNIOCommon.GetRgb(255, 0, 0);

	/**
	 * A folder's 图层颜色 (red in the low byte): 随文件夹 (or none set, as the folder page reads
	 * it) takes the colour of the folder it lies in; 随系统, or 随文件夹 up to the top, the system's.
	 */
	static int colour(int id) {
		for (EngineStore.Obj g = EngineStore.group(id); g != null; g = EngineStore.group(g.parent)) {
			int c = ((VcObjGroup) g.data).ola.dwLineClr;
			if (c >>> 24 == JNIODef.LINE_BY_SYSTEM) {
				break;
			}
			if (c != 0 && c >>> 24 != JNIODef.LINE_BY_GROUP) {
				return c & 0xffffff;
			}
		}
		return SYSTEM_COLOUR;
	}

	/** The folders below a folder counted as related before and newly; unless test, all become related. */
	static VcSubGroupRelate relateChildren(int id, boolean test) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null) {
			return null;
		}
		VcSubGroupRelate r = new VcSubGroupRelate();
		for (EngineStore.Obj o : below(g)) {
			if (o.type == EngineStore.TYPE_GROUP) {
				VcObjGroup sub = (VcObjGroup) o.data;
				r.iTotal++;
				if (sub.bRelate != 0) {
					r.iOldSet++;
				} else {
					r.iNewSet++;
					if (!test) {
						sub.bRelate = 1;
						o.tmModify = EngineStore.now();
					}
				}
			}
		}
		return r;
	}

	/** Moves what the folders hold into the main folder and deletes them; see MergeMainItemTreeGroup. */
	static int merge(int mainId, int[] ids, int mode, boolean unique, boolean keepSub) {
		EngineStore.Obj main = EngineStore.group(mainId);
		List<EngineStore.Obj> from = new ArrayList<>();
		for (int i = 0; ids != null && i < ids.length; i++) {
			from.add(EngineStore.group(ids[i]));
		}
		if (main == null || from.contains(null)) {
			return -1;
		}
		List<EngineStore.Obj> chosen = new ArrayList<>(from);
		chosen.add(main);
		for (EngineStore.Obj a : chosen) {
			for (EngineStore.Obj b : chosen) {
				if (a != b && (EngineStore.contains(a, b.id) || a.id == b.id)) {
					return -3;
				}
			}
		}
		int moved = 0;
		for (EngineStore.Obj f : from) {
			for (EngineStore.Obj o : keepSub ? children(f) : below(f)) {
				if (keepSub || o.type != EngineStore.TYPE_GROUP) {
					EngineStore.detach(o);
					EngineStore.attach(o, mainId, -1);
					moved++;
				}
			}
			EngineStore.delete(f.id);
		}
		if (unique) {
			Map<String, EngineStore.Obj> kept = new LinkedHashMap<>();
			for (EngineStore.Obj o : children(main)) {
				String key = content(o);
				EngineStore.Obj had = key == null ? null : kept.get(key);
				if (had != null) {
					EngineStore.delete(mode == 2 ? had.id : o.id);
				}
				if (key != null && (had == null || mode == 2)) {
					kept.put(key, o);
				}
			}
		}
		main.tmModify = EngineStore.now();
		return moved;
	}

	private static List<EngineStore.Obj> children(EngineStore.Obj g) {
		List<EngineStore.Obj> out = new ArrayList<>();
		for (Integer c : g.children) {
			out.add(EngineStore.get(c));
		}
		return out;
	}

	/** What makes two marks, tracks or shapes the same: type, name, comment and places; null for folders. */
	private static String content(EngineStore.Obj o) {
		if (o.type == EngineStore.TYPE_GROUP) {
			return null;
		}
		StringBuilder sb = new StringBuilder(o.type + "|" + EngineStore.text(EngineStore.name(o)) + "|" + EngineStore.text(comment(o)));
		if (o.data instanceof VcMapSign) {
			sb.append('|').append(((VcMapSign) o.data).mp.lat).append(',').append(((VcMapSign) o.data).mp.lng);
		}
		for (VcMapTrackPoint p : o.points) {
			sb.append('|').append(p.mp.lat).append(',').append(p.mp.lng);
		}
		return sb.toString();
	}

	/** Loads or unloads a folder; the root and temporary folders are always loaded. */
	static boolean setLoaded(int id, boolean loaded) {
		if (EngineStore.group(id) == null || id == EngineStore.ROOT_ID || EngineStore.isTmp(id)) {
			return false;
		}
		if (loaded) {
			EngineStore.S().unloaded.remove(id);
		} else {
			EngineStore.S().unloaded.add(id);
		}
		return true;
	}

	/** Whether the folder, or with incSub a folder below it, is not loaded. */
	static boolean unloaded(int id, boolean incSub) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null) {
			return false;
		}
		if (EngineStore.S().unloaded.contains(id)) {
			return true;
		}
		if (incSub) {
			for (Integer c : g.children) {
				if (unloaded(c, true)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- what a folder holds ----

	/** The objects below a folder, depth first; folders themselves included. */
	static List<EngineStore.Obj> below(EngineStore.Obj g) {
		List<EngineStore.Obj> out = new ArrayList<>();
		collect(g, out);
		return out;
	}

	private static void collect(EngineStore.Obj g, List<EngineStore.Obj> out) {
		if (g == null || EngineStore.S().unloaded.contains(g.id)) {
			return;
		}
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o != null) {
				out.add(o);
				if (o.type == EngineStore.TYPE_GROUP) {
					collect(o, out);
				}
			}
		}
	}

	/** The counts of a folder's contents by type and state; attaCount[0] gets its marks' attachments. */
	static VcObjGroupDetail detail(EngineStore.Obj g, int[] attaCount) {
		VcObjGroupDetail d = new VcObjGroupDetail();
		int atta = 0;
		if (EngineStore.S().unloaded.contains(g.id)) {
			d.iUnloadObjCnt = EngineStore.countAll(g);
		}
		for (EngineStore.Obj o : below(g)) {
			d.iTotalObjCnt++;
			d.iLoadObjCnt++;
			d.iLoadMemSize += size(o);
			if (o.hidden) {
				d.iLoadHideCnt++;
			}
			switch (o.type) {
				case EngineStore.TYPE_GROUP:
					if (EngineStore.S().unloaded.contains(o.id)) {
						d.iUnLoadGroupCnt++;
						d.iTotalObjCnt += EngineStore.countAll(o);
					} else {
						d.iLoadGroupCnt++;
					}
					break;
				case EngineStore.TYPE_SIGN:
					d.iLoadMarkCnt++;
					atta += attachments(o).size();
					break;
				case EngineStore.TYPE_TRACK:
					d.iLoadTrackCnt++;
					break;
				case EngineStore.TYPE_SHAPE:
					d.iLoadShapeCnt++;
					break;
				case 11:
					d.iLoadDirCnt++;
					break;
				default:
					break;
			}
		}
		if (attaCount != null && attaCount.length > 0) {
			attaCount[0] = atta;
		}
		return d;
	}

	/** The bytes an object takes in the store: its name and comment, and 16 per point. */
	private static long size(EngineStore.Obj o) {
		byte[] n = EngineStore.name(o);
		byte[] c = comment(o);
		return 32 + (n == null ? 0 : n.length) + (c == null ? 0 : c.length) + 16L * o.points.size();
	}

	static byte[] comment(EngineStore.Obj o) {
		if (o.data instanceof VcMapSign) {
			return ((VcMapSign) o.data).pstrComment;
		} else if (o.data instanceof VcMapTrack) {
			return ((VcMapTrack) o.data).pstrComment;
		} else if (o.data instanceof VcMapShape) {
			return ((VcMapShape) o.data).pstrComment;
		}
		return null;
	}

	/** A mark's attachment ids: its first one, then the others up to the first empty entry. */
	static List<Long> attachments(EngineStore.Obj o) {
		List<Long> ids = new ArrayList<>();
		VcMapSignExtInfo e = o.ext != null ? o.ext : o.data instanceof VcMapSign ? ((VcMapSign) o.data).ei : null;
		if (e == null) {
			return ids;
		}
		if (e.idExt != 0) {
			ids.add(e.idExt);
		}
		for (int i = 0; e.pidExtBak != null && i < Math.min(e.nIdExtBak, e.pidExtBak.length) && e.pidExtBak[i] != 0; i++) {
			ids.add(e.pidExtBak[i]);
		}
		return ids;
	}

	/**
	 * A report of the objects of a type below a folder: a holder (freed with freeReport) whose
	 * children refer to them in tree order. Returns its handle, or 0.
	 */
	static long report(EngineStore.Obj g, int type) {
		if (g == null || g.type != EngineStore.TYPE_GROUP) {
			return 0;
		}
		EngineStore.Obj holder = EngineStore.add(EngineStore.TYPE_GROUP, 0, EngineStore.fill(new VcObjGroup()));
		for (EngineStore.Obj o : below(g)) {
			if (o.type == type) {
				holder.children.add(o.id);
			}
		}
		return EngineStore.handle(EngineStore.CHILDREN, holder.id);
	}

	static int reportCount(long report) {
		EngineStore.Obj h = EngineStore.byHandle(report, EngineStore.CHILDREN);
		return h == null ? 0 : h.children.size();
	}

	static void freeReport(long report) {
		EngineStore.Obj h = EngineStore.byHandle(report, EngineStore.CHILDREN);
		if (h != null && h.parent == 0 && h.id != EngineStore.ROOT_ID) {
			EngineStore.delete(h.id);
		}
	}

	static EngineStore.Obj reportItem(long report, int index) {
		EngineStore.Obj h = EngineStore.byHandle(report, EngineStore.CHILDREN);
		return h == null || index < 0 || index >= h.children.size() ? null : EngineStore.get(h.children.get(index));
	}

	static VcGroupTrackReportItem trackItem(EngineStore.Obj t) {
		if (t == null) {
			return null;
		}
		VcGroupTrackReportItem it = new VcGroupTrackReportItem();
		it.strName = EngineStore.name(t) == null ? new byte[0] : EngineStore.name(t).clone();
		it.strComment = comment(t);
		it.iPtCnt = t.points.size();
		it.dKmDist = EngineGeo.length(t.points, false) / 1000;
		it.lpThis = EngineStore.handle(EngineStore.BUF, t.id);
		return it;
	}

	static VcGroupShapeReportItem shapeItem(EngineStore.Obj s) {
		if (s == null) {
			return null;
		}
		VcGroupShapeReportItem it = new VcGroupShapeReportItem();
		it.strName = EngineStore.name(s) == null ? new byte[0] : EngineStore.name(s).clone();
		it.dAreaLen = EngineGeo.length(s.points, true) / 1000;
		it.dAreaSize = EngineGeo.area(s.points);
		it.lpThis = EngineStore.handle(EngineStore.BUF, s.id);
		return it;
	}

	/** The marks below a folder counted by icon; marks without an icon are counted as unknown. */
	static VcGroupSignIconDetail iconDetail(EngineStore.Obj g) {
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		VcGroupSignIconDetail d = new VcGroupSignIconDetail();
		for (EngineStore.Obj o : below(g)) {
			if (o.type != EngineStore.TYPE_SIGN) {
				continue;
			}
			int pic = ((VcMapSign) o.data).pic.iSignPic;
			if (pic <= 0) {
				d.nUnknownCnt++;
			} else {
				counts.merge(pic, 1, Integer::sum);
			}
		}
		d.pIconCnt = new VcSignIconCnt[counts.size()];
		int i = 0;
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			VcSignIconCnt c = new VcSignIconCnt();
			c.iSignPic = e.getKey();
			c.iCnt = e.getValue();
			d.pIconCnt[i++] = c;
		}
		d.iCurCnt = d.iMemCnt = counts.size();
		return d;
	}

	/** A track report cell: start or end time, or duration, from the track's point times. */
	static String trackText(long item, int col) {
		EngineStore.Obj t = EngineStore.byHandle(item, EngineStore.BUF);
		if (t == null || t.points.isEmpty()) {
			return "";
		}
		int start = t.points.get(0).time;
		int end = t.points.get(t.points.size() - 1).time;
		if (col == IntConstants.trackColStartTime || col == IntConstants.trackColEndTime) {
			int tm = col == IntConstants.trackColStartTime ? start : end;
			return tm == 0 ? "" : EngineStore.text(ShadowJNIOCommon.hfmtdatetime(tm, EngineStore.utf8("yyyy-mm-dd hh:mi:ss")));
		}
		if (col == IntConstants.trackColDuration) {
			int s = Math.max(0, end - start);
			return String.format(java.util.Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return "";
	}

	/** A track's or shape's report row, its cells by column as the folder detail shows them. */
	private static String[] reportRow(EngineStore.Obj o) {
		String name = EngineStore.text(EngineStore.name(o)), note = EngineStore.text(comment(o));
		if (o.type == EngineStore.TYPE_SHAPE) {
			VcGroupShapeReportItem s = shapeItem(o);
			return new String[] {name, num(s.dAreaLen * 1000), num(s.dAreaSize), num(s.dAreaSize / 10000),
					num(s.dAreaSize * 3 / 2000), note};
		}
		long h = EngineStore.handle(EngineStore.BUF, o.id);
		String[] r = new String[14];
		r[0] = name;
		r[1] = trackText(h, IntConstants.trackColStartTime);
		r[2] = trackText(h, IntConstants.trackColEndTime);
		r[3] = num(trackItem(o).dKmDist * 1000);
		r[4] = trackText(h, IntConstants.trackColDuration);
		r[13] = note;
		return r;
	}

	private static String num(double v) {
		return ShadowJNIOCommon.FmtDottedDecimal(v, null, 3);
	}

	/** Writes a track or shape report's chosen columns as CSV, the headers first. */
	static boolean reportCsv(String path, long report, int[] cols, String[] headers) {
		EngineStore.Obj h = EngineStore.byHandle(report, EngineStore.CHILDREN);
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; h != null && i < h.children.size(); i++) {
			rows.add(reportRow(EngineStore.get(h.children.get(i))));
		}
		return h != null && writeCsv(path, cols, headers, rows);
	}

	/** Writes the icon counts' chosen columns as CSV: icon id and count, the unknown icons last. */
	static boolean iconCsv(String path, VcGroupSignIconDetail d, int[] cols, String[] headers) {
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; d != null && d.pIconCnt != null && i < d.pIconCnt.length; i++) {
			rows.add(new String[] {String.valueOf(d.pIconCnt[i].iSignPic), String.valueOf(d.pIconCnt[i].iCnt)});
		}
		if (d != null && d.nUnknownCnt != 0) {
			rows.add(new String[] {"未知", String.valueOf(d.nUnknownCnt)});
		}
		return d != null && writeCsv(path, cols, headers, rows);
	}

	private static boolean writeCsv(String path, int[] cols, String[] headers, List<String[]> rows) {
		if (path == null || cols == null || cols.length == 0) {
			return false;
		}
		rows.add(0, headers);
		StringBuilder sb = new StringBuilder();
		for (String[] r : rows) {
			for (int i = 0; i < cols.length; i++) {
				int c = cols[i] - IntConstants.trackColName;
				String v = c >= 0 && c < r.length && r[c] != null ? r[c] : "";
				boolean quote = v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0;
				sb.append(i > 0 ? "," : "").append(quote ? '"' + v.replace("\"", "\"\"") + '"' : v);
			}
			sb.append("\r\n");
		}
		try {
			java.nio.file.Files.write(new java.io.File(path).toPath(), sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	// ---- where an object lies ----

	/**
	 * The centre of what an object covers (a mark's place, the points of a track or shape, all
	 * of a folder), in real coordinates or the map's datum as asked, and the level that shows it
	 * whole; 1, or 0 when it covers nothing.
	 */
	static int lookAt(int id, VcLatLngLv out, boolean real) {
		EngineStore.Obj o = EngineStore.get(id);
		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		if (o == null || !extend(o, box, real) || out == null) {
			return 0;
		}
		out.lat = (box[0] + box[2]) / 2;
		out.lng = (box[1] + box[3]) / 2;
		double span = Math.max(box[2] - box[0], box[3] - box[1]);
		out.iLevel = span <= 0 ? 16 : Math.max(3, Math.min(18, (int) Math.floor(Math.log(360 / span) / Math.log(2))));
		return 1;
	}

	/** Whether a mark's, track's or shape's points are real coordinates (its bRealLl); false for others. */
	static boolean realLl(EngineStore.Obj o) {
		return o.data instanceof VcMapSign ? ((VcMapSign) o.data).bRealLl != 0
				: o.data instanceof VcMapTrack ? ((VcMapTrack) o.data).bRealLl != 0
				: o.data instanceof VcMapShape && ((VcMapShape) o.data).bRealLl != 0;
	}

	/** Widens box {south, west, north, east} by what the object covers; false when nothing. */
	private static boolean extend(EngineStore.Obj o, double[] box, boolean real) {
		boolean any = false;
		boolean from = realLl(o);
		if (o.data instanceof VcMapSign) {
			VcMapPoint p = ((VcMapSign) o.data).mp;
			any = add(box, p.lat, p.lng, from, real);
		}
		for (VcMapTrackPoint p : o.points) {
			any |= add(box, p.mp.lat, p.mp.lng, from, real);
		}
		if (o.type == EngineStore.TYPE_GROUP) {
			for (EngineStore.Obj c : below(o)) {
				if (c.type != EngineStore.TYPE_GROUP) {
					any |= extend(c, box, real);
				}
			}
		}
		return any;
	}

	/** Widens box by a point, put from real coordinates or the map's datum into the one asked. */
	private static boolean add(double[] box, double lat, double lng, boolean from, boolean to) {
		double[] ll = from == to ? new double[] {lng, lat} : to ? EngineGeo.fromGcj(lng, lat) : EngineGeo.toGcj(lng, lat);
		lng = ll[0];
		lat = ll[1];
		box[0] = Math.min(box[0], lat);
		box[1] = Math.min(box[1], lng);
		box[2] = Math.max(box[2], lat);
		box[3] = Math.max(box[3], lng);
		return true;
	}

	// ---- snapping marks and track points ----

	/**
	 * Snaps, within a folder and the related folders below it, track points onto the nearest mark
	 * (trackToMark) or marks onto the nearest track point, when within dist metres. Counts each
	 * moving object once; a test run only counts.
	 */
	static VcSubGroupAdsorb adsorb(int id, double dist, boolean test, boolean trackToMark) {
		EngineStore.Obj g = EngineStore.group(id);
		if (g == null) {
			return null;
		}
		List<EngineStore.Obj> marks = new ArrayList<>();
		List<EngineStore.Obj> tracks = new ArrayList<>();
		VcSubGroupAdsorb r = new VcSubGroupAdsorb();
		related(g, marks, tracks, r);
		for (EngineStore.Obj o : trackToMark ? tracks : marks) {
			r.iTotalObj++;
			int will = 0;
			int on = 0;
			List<VcMapTrackPoint> moving = trackToMark ? o.points : java.util.Collections.singletonList(null);
			for (VcMapTrackPoint p : moving) {
				VcMapPoint from = trackToMark ? p.mp : ((VcMapSign) o.data).mp;
				VcMapPoint to = nearest(from, trackToMark ? marks : tracks, trackToMark);
				if (to == null) {
					continue;
				}
				double d = EngineGeo.distance(from.lng, from.lat, to.lng, to.lat);
				if (d < 0.01) {
					on++;
				} else if (d <= dist) {
					will++;
					if (!test) {
						from.lat = to.lat;
						from.lng = to.lng;
						o.tmModify = EngineStore.now();
					}
				}
			}
			if (will > 0) {
				r.iWillAdsorb++;
			} else if (on > 0) {
				r.iHasAdsorb++;
			} else {
				r.iNotAdsorb++;
			}
		}
		return r;
	}

	/** The marks and tracks of a folder and of its folders that are set as related. */
	private static void related(EngineStore.Obj g, List<EngineStore.Obj> marks, List<EngineStore.Obj> tracks, VcSubGroupAdsorb r) {
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			if (o.type == EngineStore.TYPE_SIGN) {
				marks.add(o);
			} else if (o.type == EngineStore.TYPE_TRACK) {
				tracks.add(o);
			} else if (o.type == EngineStore.TYPE_GROUP) {
				if (((VcObjGroup) o.data).bRelate != 0) {
					related(o, marks, tracks, r);
				} else {
					r.iUnsetGroup++;
				}
			}
		}
	}

	private static VcMapPoint nearest(VcMapPoint from, List<EngineStore.Obj> targets, boolean toMarks) {
		VcMapPoint best = null;
		double bestD = Double.MAX_VALUE;
		for (EngineStore.Obj t : targets) {
			List<VcMapPoint> pts = new ArrayList<>();
			if (toMarks) {
				pts.add(((VcMapSign) t.data).mp);
			} else {
				for (VcMapTrackPoint p : t.points) {
					pts.add(p.mp);
				}
			}
			for (VcMapPoint p : pts) {
				double d = EngineGeo.distance(from.lng, from.lat, p.lng, p.lat);
				if (d < bestD) {
					bestD = d;
					best = p;
				}
			}
		}
		return best;
	}

	// ---- objects made from marks ----

	/** The marks of these ids, in their order; ids of other objects are left out. */
	static VcMapSign[] marks(int[] ids) {
		List<VcMapSign> out = new ArrayList<>();
		for (int id : ids == null ? new int[0] : ids) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o != null && o.type == EngineStore.TYPE_SIGN) {
				out.add((VcMapSign) EngineStore.data(o));
			}
		}
		return out.toArray(new VcMapSign[0]);
	}

	/** The marks (other than the master) within km kilometres of the master mark, or null. */
	static int[] marksNear(int masterId, double km) {
		EngineStore.Obj m = EngineStore.get(masterId);
		if (m == null || m.type != EngineStore.TYPE_SIGN) {
			return null;
		}
		VcMapPoint c = ((VcMapSign) m.data).mp;
		List<Integer> ids = new ArrayList<>();
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			if (o.type == EngineStore.TYPE_SIGN && o.id != masterId && o.parent != 0) {
				VcMapPoint p = ((VcMapSign) o.data).mp;
				if (EngineGeo.distance(c.lng, c.lat, p.lng, p.lat) <= km * 1000) {
					ids.add(o.id);
				}
			}
		}
		return ids.isEmpty() ? null : ids.stream().mapToInt(Integer::intValue).toArray();
	}

	/** A track or shape through the first n points, saved in the favourites root; its id or 0. */
	static int fromPoints(int type, VcMapTrackPoint[] pts, int n, byte[] name, byte[] comment) {
		if (pts == null || n < 2 || n > pts.length) {
			return 0;
		}
		Object data;
		if (type == EngineStore.TYPE_TRACK) {
			VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
			t.strName = EngineStore.copyOf(name);
			t.pstrComment = EngineStore.copyOf(comment);
			data = t;
		} else {
			VcMapShape s = ShadowJNIOmShare.InitMapShape();
			s.strName = EngineStore.copyOf(name);
			s.pstrComment = EngineStore.copyOf(comment);
			data = s;
		}
		EngineStore.Obj o = EngineStore.add(type, EngineStore.ROOT_ID, data);
		for (int i = 0; i < n; i++) {
			o.points.add(EngineStore.fill(EngineStore.copyOf(pts[i])));
		}
		return o.id;
	}

	/**
	 * A measuring track from the first mark to each of the others (one segment each, the segments
	 * apart by separator points), named after the first mark. Null on success with the id in
	 * idOut[0], else the reason.
	 */
	static String measureTrack(VcMapSign[] signs, int[] idOut) {
		if (signs == null || signs.length < 2) {
			return "轨迹至少需要2个点";
		}
		List<VcMapTrackPoint> pts = new ArrayList<>();
		for (int i = 1; i < signs.length; i++) {
			pts.add(point(signs[0], i > 1));
			pts.add(point(signs[i], false));
		}
		VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
		t.strName = EngineStore.copyOf(signs[0].strName);
		EngineStore.Obj o = EngineStore.add(EngineStore.TYPE_TRACK, EngineStore.ROOT_ID, t);
		o.points.addAll(pts);
		if (idOut != null && idOut.length > 0) {
			idOut[0] = o.id;
		}
		return null;
	}

	private static VcMapTrackPoint point(VcMapSign s, boolean separator) {
		VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
		p.mp.lat = s.mp.lat;
		p.mp.lng = s.mp.lng;
		p.iAltitude = ShadowJNIODef.GET_ALTI_VALUE(s.iAltitude) & 0xffff | (separator ? ShadowJNIODef.SEPARATOR_ALTI : 0);
		return p;
	}
}
