package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the absent native map engine (not rebuilt): its search and destination side. The
 * online place search, class search and routing servers cannot be had, so a search request is
 * not sent; what the engine keeps locally works: the search history (each search the search page
 * runs is recorded with the point it was run around), a keyword search among the places of the
 * class search's reply, the straight-line navigation destinations
 * and the home position. The engine's
 * built-in tables (place classes, world cities, administrative areas) are not loaded: they are empty until a test
 * loads entries into them.
 */
final class EnginePlaces {
	private EnginePlaces() {}

	static final class State {
		/** Newest first. */
		final List<SrhHistory> history = new ArrayList<>();
		/** The place class tables, by the national flag GetBaiduClassInfo takes. */
		final Map<Integer, List<BaiduClass>> classes = new HashMap<>();
		final List<BaiduCity> cities = new ArrayList<>();
		/** The administrative area table (iCityType is the level, 1 province to 5 community). */
		final List<VcGovCityArea> govAreas = new ArrayList<>();
		/** The class search server's last reply: none here, as the server is not reachable. */
		SearchClass classResult;
		/** The code of the area whose outline the map shows, 0 for none. */
		long shownGovArea;
		final List<BeelineInfo> dests = new ArrayList<>();
		VcLatLngExt home;
	}

	static State state() {
		return (State) EngineStore.S().settings.computeIfAbsent("EnginePlaces", k -> new State());
	}

	// ---- search history ----

	/**
	 * Records a search of type 1 around a map point (pixel x, y at a level); the same text
	 * searched again moves to the top.
	 */
	static void addHistory(byte[] text, long x, long y, int level) {
		String name = EngineStore.text(text);
		if (name == null || name.isEmpty()) {
			return;
		}
		List<SrhHistory> list = state().history;
		list.removeIf(h -> name.equals(EngineStore.text(h.strName)));
		double[] ll = EngineGeo.fromPixel(x, y, level);
		SrhHistory h = new SrhHistory();
		h.strName = EngineStore.utf8(name);
		h.type = 1;
		h.level = level;
		h.lng = (float) ll[0];
		h.lat = (float) ll[1];
		list.add(0, h);
	}

	static SrhHistory[] history(int type, int max) {
		List<SrhHistory> out = new ArrayList<>();
		for (SrhHistory h : state().history) {
			if (h.type == type && (max <= 0 || out.size() < max)) {
				out.add(EngineStore.copyOf(h));
			}
		}
		return out.toArray(new SrhHistory[0]);
	}

	// ---- keyword search ----

	/**
	 * Of the places in the class search's reply, the one whose name or address holds every word of
	 * the text and that lies nearest the search centre (the point the last search was run around):
	 * its map lng, lat go to lngLat and the reply's level to level. 1, or 0 when no place matches.
	 */
	static int find(String text, double[] lngLat, int[] level) {
		SearchClass reply = state().classResult;
		String words = text == null ? "" : text.replaceAll("[\\s\\p{Punct}]+", " ").trim().toLowerCase(Locale.ROOT);
		if (reply == null || reply.scu == null || words.isEmpty()) {
			return 0;
		}
		SrhHistory centre = state().history.isEmpty() ? null : state().history.get(0);
		SearchClassUnit best = null;
		double bestDist = Double.MAX_VALUE;
		for (SearchClassUnit u : reply.scu) {
			String place = (Objects.toString(EngineStore.text(u.utf8Name), "") + " "
					+ Objects.toString(EngineStore.text(u.utf8Addr), "")).toLowerCase(Locale.ROOT);
			boolean all = u.ll != null;
			for (String w : words.split(" ")) {
				all &= place.contains(w);
			}
			double d = centre == null || !all ? 0 : EngineGeo.distance(centre.lng, centre.lat, u.ll.lng, u.ll.lat);
			if (all && (best == null || d < bestDist)) {
				best = u;
				bestDist = d;
			}
		}
		if (best == null) {
			return 0;
		}
		lngLat[0] = best.ll.lng;
		lngLat[1] = best.ll.lat;
		level[0] = reply.iLevel;
		return 1;
	}

	// ---- built-in tables ----

	static BaiduClass[] classes(int national) {
		List<BaiduClass> t = state().classes.get(national);
		return t == null ? new BaiduClass[0] : EngineStore.copyOf(t.toArray(new BaiduClass[0]));
	}

	static BaiduCity[] cities() {
		return EngineStore.copyOf(state().cities.toArray(new BaiduCity[0]));
	}

	// ---- administrative areas ----

	static VcGovCityArea[] govAreas() {
		return EngineStore.copyOf(state().govAreas.toArray(new VcGovCityArea[0]));
	}

	static VcGovCityArea govArea(long code) {
		for (VcGovCityArea a : state().govAreas) {
			if (a.iGovCode == code) {
				return EngineStore.copyOf(a);
			}
		}
		return null;
	}

	/**
	 * Indices into the area table of the city (out), county (nearly) and town (in) at a point:
	 * with inside set, the first whose bounds hold it; else the one whose middle is nearest.
	 */
	static void nearAreas(double lng, double lat, boolean inside, int[] out, int[] nearly, int[] in) {
		int[][] found = {out, nearly, in};
		double[] best = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		List<VcGovCityArea> t = state().govAreas;
		for (int[] f : found) {
			if (f != null && f.length > 0) {
				f[0] = -1;
			}
		}
		for (int i = 0; i < t.size(); i++) {
			VcGovCityArea a = t.get(i);
			int k = a.iCityType - 2;
			if (k < 0 || k > 2 || found[k] == null || found[k].length == 0) {
				continue;
			}
			boolean holds = lng >= a.dLngMin && lng <= a.dLngMax && lat >= a.dLatMin && lat <= a.dLatMax;
			double d = inside ? (holds ? 0 : Double.MAX_VALUE) : Math.hypot(lng - a.dLngMid, lat - a.dLatMid);
			if (d < best[k]) {
				best[k] = d;
				found[k][0] = i;
			}
		}
	}

	/** Shows an area's outline: its middle and map level go to out; false for an unknown code. */
	static boolean showGovArea(VcLatLngLr out, long code) {
		VcGovCityArea a = govArea(code);
		if (a == null) {
			return false;
		}
		state().shownGovArea = code;
		if (out != null) {
			out.lng = a.dLngMid;
			out.lat = a.dLatMid;
			out.iLevel = a.iLevel;
			out.bRealLl = false;
		}
		return true;
	}

	// ---- straight-line navigation destinations ----

	static BeelineInfo dest(double lat, double lng, byte[] name) {
		BeelineInfo b = new BeelineInfo();
		b.mp = new VcMapPoint();
		b.mp.lat = lat;
		b.mp.lng = lng;
		b.strName = name == null ? null : name.clone();
		return b;
	}

	static boolean addDest(double lat, double lng, byte[] name) {
		List<BeelineInfo> d = state().dests;
		if (d.size() >= JNIODef.MAX_BEELINE_DEST_CNT) {
			return false;
		}
		d.add(dest(lat, lng, name));
		return true;
	}

	static void setSingleDest(double lat, double lng, byte[] name) {
		state().dests.clear();
		addDest(lat, lng, name);
	}

	static boolean setDest(int index, double lat, double lng, byte[] name) {
		List<BeelineInfo> d = state().dests;
		if (index < 0 || index >= d.size()) {
			return false;
		}
		d.set(index, dest(lat, lng, name));
		return true;
	}

	static boolean removeDest(int index) {
		List<BeelineInfo> d = state().dests;
		if (index < 0 || index >= d.size()) {
			return false;
		}
		d.remove(index);
		return true;
	}

	static boolean moveDest(int from, int to) {
		List<BeelineInfo> d = state().dests;
		if (from < 0 || from >= d.size() || to < 0 || to >= d.size()) {
			return false;
		}
		d.add(to, d.remove(from));
		return true;
	}

	static BeelineInfo destInfo(int index) {
		List<BeelineInfo> d = state().dests;
		return index < 0 || index >= d.size() ? null : EngineStore.copyOf(d.get(index));
	}

	/** The points of a track (up to the most destinations there may be) become the destinations. */
	static boolean setDestsFromTrack(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type != EngineStore.TYPE_TRACK || o.points.isEmpty()) {
			return false;
		}
		state().dests.clear();
		for (VcMapTrackPoint p : o.points) {
			if (!addDest(p.mp.lat, p.mp.lng, null)) {
				break;
			}
		}
		return true;
	}

	// ---- home ----

	/** 0 when no home is set; else 2 (a home the app has named) with the position in out. */
	static int home(VcLatLngExt out) {
		VcLatLngExt h = state().home;
		if (h == null) {
			return 0;
		}
		if (out != null) {
			out.lat = h.lat;
			out.lng = h.lng;
			out.bRealLl = h.bRealLl;
		}
		return 2;
	}

	static void setHome(VcLatLngExt home) {
		state().home = home == null ? null : new VcLatLngExt(home.lat, home.lng, home.bRealLl);
	}
}
