package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the absent native map engine (not rebuilt): the object search (搜索对象). It looks
 * through the object store in the whole tree below a folder, or at the objects inside a shape, by a
 * name or comment word, a mark's show style, a track's style, class, line type or length, a shape's
 * area, the attributes the attribute pages tick, an icon id, a mark's attachments (an id, how many,
 * or one the attachment store lacks), an empty, locked or not clicked folder, or for objects that are the same as each
 * other by name, content or position, as far as the store holds those properties; an option it
 * does not serve finds nothing.
 */
final class EngineSearch {
	private EngineSearch() {}

	/** All object types, as the screen's first type entry passes it. */
	static final int ALL_TYPES = 100;

	/** The shapes a shape's search looks inside (SelObjMapShapeTreeItem), as a setting. */
	static final String SEL_SHAPES = "SrhSelShapes";
	/** The map level at whose pixels a mark is told inside a shape or not. */
	static final int SHAPE_LEVEL = 20;

	/** Selects the shapes for a shape's search; true when each id names a shape. */
	static boolean selectShapes(int[] ids) {
		boolean ok = ids != null && ids.length > 0;
		for (int i = 0; ok && i < ids.length; i++) {
			EngineStore.Obj o = EngineStore.get(ids[i]);
			ok = o != null && o.type == EngineStore.TYPE_SHAPE;
		}
		EngineStore.setSetting(SEL_SHAPES, ok ? ids : new int[0]);
		return ok;
	}

	/**
	 * Whether the object lies inside one of the other selected shapes, as the map's hit test tells
	 * it: a mark's point, or every point of a track, route or shape.
	 */
	static boolean inSelShapes(EngineStore.Obj o) {
		double[][] pts = o.data instanceof VcMapSign
				? new double[][] {EngineEdit.pixel(((VcMapSign) o.data).mp, EngineFolders.realLl(o), SHAPE_LEVEL, 0)}
				: EngineEdit.pixels(o, SHAPE_LEVEL, 0);
		for (int id : EngineStore.setting(SEL_SHAPES, int[].class)) {
			double[][] edge = EngineEdit.pixels(EngineStore.get(id), SHAPE_LEVEL, 0);
			boolean in = id != o.id && pts.length > 0;
			for (int i = 0; in && i < pts.length; i++) {
				in = EngineEdit.inside(edge, pts[i][0], pts[i][1]);
			}
			if (in) {
				return true;
			}
		}
		return false;
	}

	/** The shapes of the local favourites (with incSub, those in its folders too) that hold the mark; null for no mark. */
	static VcSrhObjItem[] shapesHolding(int id, boolean incSub) {
		EngineStore.Obj m = EngineStore.get(id);
		if (m == null || !(m.data instanceof VcMapSign)) {
			return null;
		}
		double[] at = EngineEdit.pixel(((VcMapSign) m.data).mp, EngineFolders.realLl(m), SHAPE_LEVEL, 0);
		List<VcSrhObjItem> out = new ArrayList<>();
		for (EngineStore.Obj o : EngineFolders.below(EngineStore.group(EngineStore.ROOT_ID))) {
			if (o.type == EngineStore.TYPE_SHAPE && (incSub || o.parent == EngineStore.ROOT_ID)
					&& EngineEdit.inside(EngineEdit.pixels(o, SHAPE_LEVEL, 0), at[0], at[1])) {
				out.add(item(o, out.size()));
			}
		}
		return out.toArray(new VcSrhObjItem[0]);
	}

	/**
	 * The objects in the whole tree below the folder, in tree order; in a shape's search (inShape,
	 * where the folder is 0), the local favourites' objects that lie inside the selected shapes.
	 */
	static List<EngineStore.Obj> below(int groupId, boolean inShape) {
		List<EngineStore.Obj> all = EngineFolders.below(EngineStore.group(inShape ? EngineStore.ROOT_ID : groupId));
		if (inShape) {
			all.removeIf(o -> !inSelShapes(o));
		}
		return all;
	}

	static boolean ofType(EngineStore.Obj o, int type) {
		return type == ALL_TYPES || o.type == type;
	}

	static VcSrhObjItem item(EngineStore.Obj o, int sn) {
		VcSrhObjItem it = new VcSrhObjItem();
		it.iObjType = o.type;
		it.iSubType = o.data instanceof VcMapSign ? ((VcMapSign) o.data).pic.iSignPic : 0;
		it.dwIdObj = o.id;
		it.dwIdParent = o.parent;
		it.dwSn = sn;
		it.strName = EngineStore.utf8(EngineStore.text(EngineStore.name(o)));
		EngineStore.Obj parent = EngineStore.group(o.parent);
		it.strPath = EngineStore.utf8(parent == null ? "" : EngineStore.path(parent));
		return it;
	}

	static String comment(EngineStore.Obj o) {
		String s = EngineStore.text(EngineFolders.comment(o));
		return s == null ? "" : s;
	}

	/** Where the object lies: a mark's point or a track's or shape's points; null for a folder. */
	static String position(EngineStore.Obj o) {
		if (o.data instanceof VcMapSign) {
			VcMapPoint mp = ((VcMapSign) o.data).mp;
			return mp == null ? null : mp.lat + "," + mp.lng;
		}
		if (o.type == EngineStore.TYPE_GROUP) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (VcMapTrackPoint p : o.points) {
			sb.append(p.mp.lat).append(',').append(p.mp.lng).append(';');
		}
		return sb.toString();
	}

	static boolean contains(String text, String word, boolean noCase) {
		return noCase ? text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT)) : text.contains(word);
	}

	/** Whether the value lies between the bounds; a bound of 0 or less sets no limit. */
	static boolean within(double value, double from, double to) {
		return (from <= 0 || value >= from) && (to <= 0 || value <= to);
	}

	/** Whether an attribute the attribute page ticks has the wanted value; one not ticked always does. */
	static boolean meets(int ticked, int wanted, int value) {
		return ticked == 0 || wanted == value;
	}

	/** Whether the object meets the search option; false for an option the store holds nothing for. */
	static boolean matches(EngineStore.Obj o, VcSrhObjItemOpt opt) {
		String word = EngineStore.text(opt.strSrhTxt);
		word = word == null ? "" : word;
		switch (opt.iSrhOpt) {
			case SrhObjOpt.NAME:
				String name = EngineStore.text(EngineStore.name(o));
				return name != null && contains(name, word, opt.bNoCase != 0);
			case SrhObjOpt.COMMENT:
				return o.type != EngineStore.TYPE_GROUP && contains(comment(o), word, opt.bNoCase != 0);
			case SrhObjOpt.SHOW_STYLE:
				return o.data instanceof VcMapSign && ((VcMapSign) o.data).iTxtType == opt.iSrhValue;
			case SrhObjOpt.TRACK_STYLE:
				return o.data instanceof VcMapTrack && ((VcMapTrack) o.data).mtd.iShowType == opt.iSrhValue;
			case SrhObjOpt.TRACK_CLASS:
			case SrhObjOpt.TRACK_CLASS_STYLE0:
				return o.data instanceof VcMapTrack && ((VcMapTrack) o.data).iTrackType == opt.iSrhValue;
			case SrhObjOpt.ICON_ID:
				return o.data instanceof VcMapSign && ((VcMapSign) o.data).pic.iSignPic == opt.iSrhValue;
			case SrhObjOpt.EMPTY_GROUP:
				return o.type == EngineStore.TYPE_GROUP && o.children.isEmpty();
			case SrhObjOpt.LOCKED_GROUP:
				return o.data instanceof VcObjGroup && ((VcObjGroup) o.data).bReadOnly != 0;
			case SrhObjOpt.NO_CLICK_GROUP:
				return o.data instanceof VcObjGroup && ((VcObjGroup) o.data).bNotHotId != 0;
			case SrhObjOpt.LINE_TYPE:
				return o.data instanceof VcMapTrack && ((VcMapTrack) o.data).mtd.iLineType == opt.iSrhValue;
			case SrhObjOpt.TRACK_DISTANCE:
				return o.type == EngineStore.TYPE_TRACK && within(EngineTracks.length(o.id), opt.dSrhValue, opt.dSrhValue2);
			case SrhObjOpt.AREA:
				return o.type == EngineStore.TYPE_SHAPE && within(EngineGeo.area(o.points), opt.dSrhValue, opt.dSrhValue2);
			case SrhObjOpt.ATTA_ID:
				return EngineFolders.attachments(o).contains(opt.llSrhValue);
			case SrhObjOpt.ATTA_COUNT:
				int atta = EngineFolders.attachments(o).size();
				return atta > 0 && within(atta, opt.iSrhValue, opt.iSrhValue2);
			case SrhObjOpt.ATTA_ERR:
				return EngineFolders.attachments(o).stream().anyMatch(id -> EngineAtta.get(id) == null);
			case SrhObjOpt.TRACK_ATTR:
				VcSrhTrackItemAttr ta = opt.pSrhTrackAttr == null ? null : opt.pSrhTrackAttr[0];
				VcMapTrack t = o.data instanceof VcMapTrack ? (VcMapTrack) o.data : null;
				return ta != null && t != null && meets(ta.bShowType, ta.iShowType, t.mtd.iShowType)
						&& meets(ta.bTrackType, ta.iTrackType, t.iTrackType) && meets(ta.bLineColor, ta.dwLineClr, t.mtd.dwLineClr)
						&& meets(ta.bLineType, ta.iLineType, t.mtd.iLineType) && meets(ta.bLineWidth, ta.iLineWidth, t.mtd.iLineWidth)
						&& meets(ta.bLineOpacity, ta.iLineAlpha, t.mtd.iLineAlpha);
			case SrhObjOpt.SHAPE_ATTR:
				VcSrhShapeItemAttr sa = opt.pSrhShapeAttr == null ? null : opt.pSrhShapeAttr[0];
				VcMapShape s = o.data instanceof VcMapShape ? (VcMapShape) o.data : null;
				return sa != null && s != null && meets(sa.bLineColor, sa.dwLineClr, s.dwLineClr)
						&& meets(sa.bLineWidth, sa.iLineWidth, s.iLineWidth) && meets(sa.bLineOpacity, sa.iLineAlpha, s.iLineAlpha)
						&& meets(sa.bFillType, sa.iFillType, s.iFillType) && meets(sa.bFillType, sa.dwAreaClr, s.dwAreaClr)
						&& meets(sa.bFillType, sa.dwFillPattern, s.dwFillPattern) && meets(sa.bFillOpacity, sa.iAreaAlpha, s.iAreaAlpha);
			default:
				return false;
		}
	}

	/** The objects that meet the option, at most maxCnt of them (0 for no limit). */
	static VcSrhObjItem[] search(int groupId, VcSrhObjItemOpt opt, int maxCnt, boolean inShape) {
		List<VcSrhObjItem> out = new ArrayList<>();
		if (opt != null) {
			for (EngineStore.Obj o : below(groupId, inShape)) {
				if ((maxCnt <= 0 || out.size() < maxCnt) && ofType(o, opt.iObjType) && matches(o, opt)) {
					out.add(item(o, 0));
				}
			}
		}
		return out.toArray(new VcSrhObjItem[0]);
	}

	/**
	 * The objects of which another of the same type is the same: by name, by content (comment and
	 * position), or, without content, by position. Each set of same objects shares one dwSn, in
	 * tree order; with nothing to compare, nothing is found.
	 */
	static VcSrhObjItem[] same(int groupId, int objType, boolean sameName, boolean sameContent, boolean sameLl,
			int maxCnt, boolean inShape) {
		List<VcSrhObjItem> out = new ArrayList<>();
		if (!sameName && !sameContent && !sameLl) {
			return new VcSrhObjItem[0];
		}
		Map<String, List<EngineStore.Obj>> sets = new LinkedHashMap<>();
		for (EngineStore.Obj o : below(groupId, inShape)) {
			String pos = position(o);
			if (!ofType(o, objType) || (sameContent || sameLl) && pos == null) {
				continue;
			}
			String key = o.type + "\n" + (sameName ? EngineStore.text(EngineStore.name(o)) : "")
					+ "\n" + (sameContent ? comment(o) + "\n" + pos : sameLl ? pos : "");
			sets.computeIfAbsent(key, k -> new ArrayList<>()).add(o);
		}
		int sn = 0;
		for (List<EngineStore.Obj> set : sets.values()) {
			if (set.size() < 2) {
				continue;
			}
			sn++;
			for (EngineStore.Obj o : set) {
				if (maxCnt <= 0 || out.size() < maxCnt) {
					out.add(item(o, sn));
				}
			}
		}
		return out.toArray(new VcSrhObjItem[0]);
	}
}
