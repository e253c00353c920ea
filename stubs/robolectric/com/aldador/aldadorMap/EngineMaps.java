package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the absent native map engine (not rebuilt): its maps. The engine's own catalogue of
 * built-in maps and overlay layers, the custom map definitions the user saves, the map menus, the
 * overlay settings of the built-in maps, the areas chosen for downloads and the tile records that
 * downloads add and the map manager counts or deletes. No tile is fetched: a download records the
 * tiles its areas and levels cover. The shadows of the JNI classes call in here.
 */
final class EngineMaps {
	private EngineMaps() {}

	/** A built-in map of the engine's catalogue: its menu kind (CusMapMenuDef), and its overlay layer. */
	static final class BuiltIn {
		final int id;
		final String name;
		final int kind;
		final boolean satellite;
		final int layer;

		BuiltIn(int id, String name, int kind, boolean satellite, int layer) {
			this.id = id;
			this.name = name;
			this.kind = kind;
			this.satellite = satellite;
			this.layer = layer;
		}
	}

	static final BuiltIn[] BUILT_IN = {
			new BuiltIn(1, "矢量地图", CusMapMenuDef.TITLE_MAP, false, 0),
			new BuiltIn(2, "卫星影像", CusMapMenuDef.TITLE_GEE_MAP, true, 5),
			new BuiltIn(3, "地形图", CusMapMenuDef.TITLE_MAP, false, 0),
			new BuiltIn(30, "合作地图", CusMapMenuDef.TITLE_EXT_MAP, false, 0)};
	/** The engine's overlay layers (road names), offered to the built-in maps. */
	static final int[] INNER_LAYERS = {5};
	static final String[] INNER_LAYER_NAMES = {"路网注记"};
	static final String[] BG_NAMES = {"", "白底模式", "灰底模式", "反相模式"};
	/** The map type the download and map manager screens use for all maps. */
	static final int ALL_MAPS = 100;

	/** What the engine keeps for maps in one run. */
	static final class Maps {
		final TreeMap<Integer, VcCustomMap> custom = new TreeMap<>();
		final List<String> groups = new ArrayList<>();
		int[] menu;
		int[] quickSwitch;
		final Map<Integer, VcSysmapLayerCfg> layerCfg = new HashMap<>();
		int[] areas = new int[0];
		/** Tile records per map type: level, x and y packed by key(). */
		final Map<Integer, Set<Long>> tiles = new HashMap<>();
		final MapDownStatus download = new MapDownStatus();
	}

	static Maps M() {
		return (Maps) EngineStore.S().settings.computeIfAbsent("EngineMaps", k -> new Maps());
	}

	static BuiltIn builtIn(int id) {
		for (BuiltIn b : BUILT_IN) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	static VcCustomMap custom(int id) {
		VcCustomMap m = M().custom.get(id);
		return m == null ? null : EngineStore.copyOf(m);
	}

	/** A custom map's definition as XML, one element a setting; null for no such map. */
	static String xml(int id) {
		VcCustomMap m = M().custom.get(id);
		if (m == null) {
			return null;
		}
		Object[] f = {"id", m.idMap, "name", str(m.strName), "group", str(m.strGroup), "host", str(m.strHost), "port", m.wPort,
				"url", str(m.strUrl), "proto", m.iProto, "minLevel", m.iMinLevel, "maxLevel", m.iMaxLevel, "tileFormat", m.iTileFormat,
				"tileSize", m.iTileSize, "coordType", m.iCoordType, "satellite", m.bIsSatellite};
		StringBuilder sb = new StringBuilder("<customMap>\n");
		for (int i = 0; i < f.length; i += 2) {
			String v = String.valueOf(f[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append("  <").append(f[i]).append('>').append(v).append("</").append(f[i]).append(">\n");
		}
		return sb.append("</customMap>").toString();
	}

	/** A text the app handed in, "" for none. */
	static String str(byte[] b) {
		String s = EngineStore.text(b);
		return s == null ? "" : s;
	}

	/** The name of a built-in map, an overlay layer or a custom map; null for no such map. */
	static String mapName(int id) {
		BuiltIn b = builtIn(id);
		if (b != null) {
			return b.name;
		}
		for (int i = 0; i < INNER_LAYERS.length; i++) {
			if (INNER_LAYERS[i] == id) {
				return INNER_LAYER_NAMES[i];
			}
		}
		VcCustomMap m = M().custom.get(id);
		return m == null ? null : str(m.strName);
	}

	// ---- menus: an entry is MapUtils.combine16(kind, id) ----

	/** The title of a menu entry; flag[0] is its kind (iIndex 0 and 2) or 0, and -1 for no such entry. */
	static String menuTitle(int entry, int iIndex, int[] flag) {
		int kind = entry >>> 16;
		int id = entry & 0xffff;
		String title = null;
		int foundKind = kind;
		if (kind == CusMapMenuDef.TITLE_SEPARATOR && id == 0) {
			title = "--------";
		} else if (kind == CusMapMenuDef.TITLE_SEPARATOR) {
			title = mapName(id);
			foundKind = builtIn(id) != null ? builtIn(id).kind : CusMapMenuDef.TITLE_CUSTOM_MAP;
		} else if (kind == CusMapMenuDef.TITLE_BG_MODE) {
			title = id >= 1 && id < BG_NAMES.length ? BG_NAMES[id] : null;
		} else if (kind == CusMapMenuDef.TITLE_CUSTOM_MAP) {
			title = M().custom.containsKey(id) ? mapName(id) : null;
		} else {
			BuiltIn b = builtIn(id);
			title = b != null && b.kind == kind ? b.name : null;
		}
		if (flag != null && flag.length > 0) {
			flag[0] = title == null ? -1 : iIndex == 1 ? 0 : foundKind;
		}
		return title;
	}

	/**
	 * The default map menu (its maps, a separator and the background modes); with custom maps when
	 * asked. The GEE maps are offered only to a client that may show them.
	 */
	static int[] defaultMenu(boolean withCustom) {
		List<Integer> ids = new ArrayList<>();
		boolean gee = JNIOmClient.IsGeeAllow(false);
		for (BuiltIn b : BUILT_IN) {
			if (b.kind == CusMapMenuDef.TITLE_MAP || b.kind == CusMapMenuDef.TITLE_GEE_MAP && gee) {
				ids.add(MapUtils.combine16(b.kind, b.id));
			}
		}
		ids.add(MapUtils.combine16(CusMapMenuDef.TITLE_SEPARATOR, 0));
		for (int i = 1; i < BG_NAMES.length; i++) {
			ids.add(MapUtils.combine16(CusMapMenuDef.TITLE_BG_MODE, i));
		}
		if (withCustom) {
			for (int id : M().custom.keySet()) {
				ids.add(MapUtils.combine16(CusMapMenuDef.TITLE_CUSTOM_MAP, id));
			}
		}
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	static int[] extMaps() {
		List<Integer> ids = new ArrayList<>();
		for (BuiltIn b : BUILT_IN) {
			if (b.kind == CusMapMenuDef.TITLE_EXT_MAP) {
				ids.add(MapUtils.combine16(b.kind, b.id));
			}
		}
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	// ---- custom maps ----

	static final int CFG_OK = 0;
	static final int CFG_ERR_ARG = 1;
	static final int CFG_ERR_VERSION = 2;

	static int newId() {
		int id = ShadowJNIODef.CUSTOM_MAP_START();
		while (M().custom.containsKey(id)) {
			id++;
		}
		return id;
	}

	/** Saves a definition; asNew keeps an existing one and gives the new one a free id. */
	static int save(VcCustomMap cm, boolean asNew) {
		if (cm == null || str(cm.strName).isEmpty()
				|| str(cm.strHost).isEmpty() && str(cm.strUrl).isEmpty()) {
			return CFG_ERR_ARG;
		}
		if (!JNIODef.IS_CUM_MAP_VER_OK(cm.iVersion)) {
			return CFG_ERR_VERSION;
		}
		VcCustomMap copy = EngineStore.copyOf(cm);
		if (asNew && M().custom.containsKey(copy.idMap)) {
			copy.idMap = newId();
		}
		if (copy.idMap < ShadowJNIODef.CUSTOM_MAP_START() || copy.idMap >= ShadowJNIODef.MAX_CUSTOM_MAP_TYPE()) {
			return CFG_ERR_ARG;
		}
		copy.lpThis = 0;
		M().custom.put(copy.idMap, copy);
		return CFG_OK;
	}

	/** The definitions in the order asked: 1 name, 2 group, 3 host, else id. */
	static VcCustomMap[] list(int sortMode, boolean ascending) {
		List<VcCustomMap> maps = new ArrayList<>();
		for (VcCustomMap m : M().custom.values()) {
			maps.add(EngineStore.copyOf(m));
		}
		Comparator<VcCustomMap> c = Comparator.comparingInt(m -> m.idMap);
		if (sortMode == 1) {
			c = Comparator.comparing((VcCustomMap m) -> str(m.strName)).thenComparing(c);
		} else if (sortMode == 2) {
			c = Comparator.comparing((VcCustomMap m) -> str(m.strGroup)).thenComparing(c);
		} else if (sortMode == 3) {
			c = Comparator.comparing((VcCustomMap m) -> str(m.strHost)).thenComparing(c);
		}
		maps.sort(ascending ? c : c.reversed());
		return maps.toArray(new VcCustomMap[0]);
	}

	/** Ungrouped maps, then one entry per group (id 0, its map count, and a handle to its maps). */
	static VcCustomMap[] groups() {
		Maps s = M();
		s.groups.clear();
		List<VcCustomMap> out = new ArrayList<>();
		Map<String, VcCustomMap> byGroup = new TreeMap<>();
		for (VcCustomMap m : s.custom.values()) {
			String g = str(m.strGroup);
			if (g.isEmpty()) {
				out.add(EngineStore.copyOf(m));
				continue;
			}
			VcCustomMap entry = byGroup.get(g);
			if (entry == null) {
				entry = EngineStore.fill(new VcCustomMap());
				entry.strName = EngineStore.utf8(g);
				byGroup.put(g, entry);
			}
			entry.nTmpChild++;
		}
		for (VcCustomMap entry : byGroup.values()) {
			s.groups.add(str(entry.strName));
			entry.lpTmpChild = s.groups.size();
			out.add(entry);
		}
		return out.toArray(new VcCustomMap[0]);
	}

	static VcCustomMap[] groupMaps(long handle) {
		Maps s = M();
		if (handle < 1 || handle > s.groups.size()) {
			return null;
		}
		String g = s.groups.get((int) handle - 1);
		List<VcCustomMap> out = new ArrayList<>();
		for (VcCustomMap m : s.custom.values()) {
			if (g.equals(str(m.strGroup))) {
				out.add(EngineStore.copyOf(m));
			}
		}
		return out.toArray(new VcCustomMap[0]);
	}

	/** The names of the custom maps that lay this one over them or use it as their base, or null. */
	static String relateNames(int id) {
		StringBuilder sb = new StringBuilder();
		for (VcCustomMap m : M().custom.values()) {
			if (m.idMap != id && (m.idLayerSmall == id || m.idLayerBig == id || m.idBase == id)) {
				sb.append(sb.length() > 0 ? "\n" : "").append(m.idMap).append('[').append(str(m.strName)).append(']');
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Maps whose projection is that of the custom map, and the maps it may use as its base. */
	static int coordType(int mapType) {
		VcCustomMap m = M().custom.get(mapType);
		return m != null ? m.iCoordType : IntConstants.CUSMAP_COORD_DEFAULT;
	}

	// ---- overlay layers of the built-in maps ----

	static List<BuiltIn> baseMaps() {
		List<BuiltIn> out = new ArrayList<>();
		for (BuiltIn b : BUILT_IN) {
			if (b.kind == CusMapMenuDef.TITLE_MAP || b.kind == CusMapMenuDef.TITLE_GEE_MAP) {
				out.add(b);
			}
		}
		return out;
	}

	static VcSysmapLayerCfg layerCfg(int index) {
		List<BuiltIn> base = baseMaps();
		if (index < 0 || index >= base.size()) {
			return null;
		}
		BuiltIn b = base.get(index);
		VcSysmapLayerCfg cfg = M().layerCfg.get(b.id);
		if (cfg == null) {
			cfg = new VcSysmapLayerCfg();
			cfg.iMapType = b.id;
			cfg.iLayerID = b.layer;
		}
		return EngineStore.copyOf(cfg);
	}

	static void setLayerCfg(int mapType, int layerId, int clr, int txtLast) {
		VcSysmapLayerCfg cfg = new VcSysmapLayerCfg();
		cfg.iMapType = mapType;
		cfg.iLayerID = layerId;
		cfg.dwClr = clr;
		cfg.bTxtLayerLast = txtLast;
		M().layerCfg.put(mapType, cfg);
	}

	static boolean hasLayer(int mapType) {
		VcCustomMap m = M().custom.get(mapType);
		if (m != null) {
			return m.bUseLayer;
		}
		VcSysmapLayerCfg cfg = M().layerCfg.get(mapType);
		BuiltIn b = builtIn(mapType);
		return cfg != null ? cfg.iLayerID > 0 : b != null && b.layer > 0;
	}

	static String layerName(int id) {
		String name = mapName(id);
		return name == null ? "" : name;
	}

	// ---- download areas and tile records ----

	static void setAreas(int[] ids) {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; ids != null && i < ids.length && ids[i] != 0; i++) {
			list.add(ids[i]);
		}
		M().areas = list.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Fills ids with the chosen areas (0 after the last); returns their names, or null when none is chosen. */
	static byte[][] areas(int[] ids) {
		int[] a = M().areas;
		if (ids != null) {
			java.util.Arrays.fill(ids, 0);
			System.arraycopy(a, 0, ids, 0, Math.min(a.length, ids.length));
		}
		if (a.length == 0) {
			return null;
		}
		byte[][] names = new byte[a.length][];
		for (int i = 0; i < a.length; i++) {
			EngineStore.Obj o = EngineStore.get(a[i]);
			names[i] = o == null ? EngineStore.utf8(String.valueOf(a[i])) : EngineStore.name(o);
		}
		return names;
	}

	static long key(int level, long x, long y) {
		return ((long) level << 56) | (x << 28) | y;
	}

	/** The tile range {x0, y0, x1, y1} that an area object covers at a level, or null. */
	static long[] tileRange(int areaId, int level) {
		EngineStore.Obj o = EngineStore.get(areaId);
		if (o == null || o.points.isEmpty()) {
			return null;
		}
		long[] r = {Long.MAX_VALUE, Long.MAX_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
		for (VcMapTrackPoint p : o.points) {
			long[] px = EngineGeo.toPixel(p.mp.lng, p.mp.lat, level);
			r[0] = Math.min(r[0], px[0] / 256);
			r[1] = Math.min(r[1], px[1] / 256);
			r[2] = Math.max(r[2], px[0] / 256);
			r[3] = Math.max(r[3], px[1] / 256);
		}
		return r;
	}

	/** Every tile of the chosen areas at the levels asked. */
	static Set<Long> areaTiles(int start, int end) {
		Set<Long> out = new HashSet<>();
		for (int id : M().areas) {
			for (int lv = start; lv <= end; lv++) {
				long[] r = tileRange(id, lv);
				for (long x = r == null ? 1 : r[0]; r != null && x <= r[2]; x++) {
					for (long y = r[1]; y <= r[3]; y++) {
						out.add(key(lv, x, y));
					}
				}
			}
		}
		return out;
	}

	static Set<Long> tiles(int mapType) {
		return M().tiles.computeIfAbsent(mapType, k -> new HashSet<>());
	}

	/** The tile records of every map type deleted, as the data deletion removes the maps' folder. */
	static void clearTiles() {
		M().tiles.clear();
	}

	/** A download of the chosen areas: counts what they cover and what is there; a real one records the rest. */
	static synchronized void download(int mapType, int start, int end, boolean real) {
		MapDownStatus s = M().download;
		Set<Long> want = areaTiles(start, end);
		Set<Long> have = tiles(mapType);
		int cached = 0;
		for (long k : want) {
			cached += have.contains(k) ? 1 : 0;
		}
		s.iDownTotalPics = want.size();
		s.iDownCachePics = cached;
		s.iCurrentDealPic = want.size();
		s.iCurrentDownPics = 0;
		if (real) {
			have.addAll(want);
			s.iCurrentDownPics = want.size() - cached;
			s.iCurrentDealLoop = 1;
		}
		s.nSetup = 3;
	}

	static synchronized void status(MapDownStatus out) {
		EngineStore.assign(M().download, out);
	}

	static synchronized void setStep(int step) {
		M().download.nSetup = step;
	}

	/** Whether a tile lies in the chosen areas at its level. */
	static boolean inAreas(long k) {
		int lv = (int) (k >>> 56);
		long x = (k >>> 28) & 0xfffffff;
		long y = k & 0xfffffff;
		for (int id : M().areas) {
			long[] r = tileRange(id, lv);
			if (r != null && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
				return true;
			}
		}
		return false;
	}

	/** The map manager's error for a map database or elevation file it does not read (GetMapManagerErrTxt). */
	static final int ERR_NOT_READ = -1;
	/** An elevation file not decoded: the elevation page shows 解析失败 for it. */
	static final int ERR_DECODE = -1000;
	/** An elevation download: the stand-in reaches no elevation server (GetMapManagerErrTxt). */
	static final int ERR_NO_SERVER = -2;

	/**
	 * An import or download the stand-in does not serve: its tile records are no files and it holds
	 * no elevation data, so it reads no map database or elevation file and downloads none. The run
	 * fails with this error on the map manager record.
	 */
	static boolean refuse(int err) {
		synchronized (ShadowJNIOVar.class) {
			ShadowJNIOVar.arg().iErrCode = err;
		}
		return false;
	}

	/** The map manager's count (0) or delete (2) of tile records: all, in the areas (range 1) or outside them (2). */
	static void manage(int op, int range, int mapType, int start, int end, VcMapManagerArg arg) {
		List<Set<Long>> stores = new ArrayList<>();
		if (mapType == ALL_MAPS) {
			stores.addAll(M().tiles.values());
		} else {
			stores.add(tiles(mapType));
		}
		int n = 0;
		for (Set<Long> store : stores) {
			for (java.util.Iterator<Long> it = store.iterator(); it.hasNext();) {
				long k = it.next();
				int lv = (int) (k >>> 56);
				if (lv < start || lv > end || range == 1 && !inAreas(k) || range == 2 && inAreas(k)) {
					continue;
				}
				n++;
				if (op == 2) {
					it.remove();
				}
			}
		}
		arg.nDealRec = n;
		arg.nTotalRec = n;
	}

	/**
	 * Tidying the tile records of a map type (all maps for ALL_MAPS), as a dry run or for real: the
	 * records are counted; they take no disk space and none is damaged, so nothing is reclaimed.
	 */
	static void reduce(int mapType, boolean dryRun, VcDbDataReductionArg arg) {
		int n = 0;
		for (Set<Long> store : mapType == ALL_MAPS ? M().tiles.values() : List.of(tiles(mapType))) {
			n += store.size();
		}
		arg.nTotalRec = n;
		arg.nDealRec = dryRun ? 0 : n;
		arg.bGetSummary = dryRun;
	}

	/** The tile records under a tile, per level: slot 0 all, slot 1 levels up to 8, then one slot per level. */
	static VcMapDbSumary summary(int x, int y, int level, int mapType) {
		VcMapDbSumary s = new VcMapDbSumary();
		int max = JNIODef.MAX_LEVEL;
		s.iMapType = mapType;
		s.iLevel = level;
		s.xindex = x;
		s.yindex = y;
		s.iTotalUnitRec = new int[max + 1];
		s.iTotalLevelRec = new long[max + 1];
		s.iTotalLevelLen = new long[max + 1];
		for (long k : tiles(mapType)) {
			int lv = (int) (k >>> 56);
			if (lv < level) {
				continue;
			}
			long tx = ((k >>> 28) & 0xfffffff) >> (lv - level);
			long ty = (k & 0xfffffff) >> (lv - level);
			if (tx == x && ty == y) {
				s.iTotalLevelRec[0]++;
				s.iTotalLevelRec[lv <= 8 ? 1 : lv]++;
			}
		}
		return s;
	}

	/** A temporary shape over one tile, as a download or map manager area; returns its id. */
	static int tileShape(int x, int y, int level) {
		int id = EngineStore.TMP_ID_MIN;
		while (EngineStore.get(id) != null || id == EngineStore.TMP_SIGN_ID) {
			id++;
		}
		VcMapShape shape = EngineStore.fill(new VcMapShape());
		shape.strName = EngineStore.utf8(String.format("%02d-%04d-%04d", level, x, y));
		EngineStore.Obj o = EngineStore.put(id, EngineStore.TYPE_SHAPE, 0, shape);
		long[][] corners = {{x, y}, {x + 1, y}, {x + 1, y + 1}, {x, y + 1}};
		for (long[] c : corners) {
			// a corner a little inside the tile, so that it covers this tile alone
			double[] ll = EngineGeo.fromPixel(c[0] * 256 + (c[0] > x ? -1 : 1), c[1] * 256 + (c[1] > y ? -1 : 1), level);
			VcMapTrackPoint p = new VcMapTrackPoint();
			p.mp = new VcMapPoint();
			p.mp.lng = ll[0];
			p.mp.lat = ll[1];
			o.points.add(p);
		}
		return id;
	}
}
