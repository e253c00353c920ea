/*
 * Caches positions per cell tower and per Wi-Fi access point in an in-memory list backed by the
 * LocationCache database, so NetworkLocator can answer from earlier fixes. pickBest looks a scan
 * up before a request, and addScan stores a successful fix for every scanned cell and access
 * point. sameScan and setLastScan let the caller skip a scan identical to the last one sent. Reads
 * go to memory first and the database second, while writes go to both.
 */
package com.aldador.locate;

import android.content.Context;

import java.util.ArrayList;

public class LocationCache2 {
	Context context = null;
	private LocationCache database = null;
	ArrayList<CachedPoint> points = new ArrayList<>();
	ArrayList lastCells = null;
	ArrayList lastWifis = null;

	public LocationCache2(Context context) {
		this.context = context;
		database = new LocationCache(context);
	}

	/**
	 * Compares by position: the counts must match, then each key must equal the key at the same
	 * index, so the same items in another order count as different. Two empty scans match.
	 */
	public synchronized boolean sameScan(ArrayList cells,
			ArrayList wifis) {
		int cellCount = (cells != null ? cells.size() : 0);
		int wifiCount = (wifis != null ? wifis.size() : 0);
		int oldCellCount = (lastCells != null ? lastCells.size() : 0);
		int oldWifiCount = (lastWifis != null ? lastWifis.size() : 0);
		boolean cellsMatch = cellCount == oldCellCount;
		boolean wifisMatch = wifiCount == oldWifiCount;
		if (!cellsMatch || !wifisMatch)
			return false;

		for (int i = 0; i < cellCount; i++) {
			CellRecord c1 = (CellRecord) cells.get(i);
			CellRecord c2 = (CellRecord) lastCells.get(i);
			if (!CachedPoint.cellKey(c1).equals(CachedPoint.cellKey(c2))) {
				cellsMatch = false;
				break;
			}
		}
		for (int i = 0; i < wifiCount; i++) {
			WifiAccessPoint w1 = (WifiAccessPoint) wifis.get(i);
			WifiAccessPoint w2 = (WifiAccessPoint) lastWifis.get(i);
			if (!CachedPoint.wifiKey(w1).equals(CachedPoint.wifiKey(w2))) {
				wifisMatch = false;
				break;
			}
		}
		return cellsMatch && wifisMatch;

	}

	public void clear() {
		database.close();
	}

	public CachedPoint getPoint(String key) {
		CachedPoint b = findInMemory(key);
		if (b != null)
			return b;
		// A database hit is added to memory, so the next lookup for that key is answered from the
		// list.
		b = findInDatabase(key);
		if (b != null) {
			putInMemory(b);
			return b;
		}
		return null;
	}

	public void put(CachedPoint b) {
		putInMemory(b);
		saveToDatabase(b);
	}

	public CachedPoint pickBest(ArrayList<CellRecord> cells, ArrayList<WifiAccessPoint> wifis) {
		boolean hasMiss = false;
		CachedPoint best = null;
		if (cells != null) {
			for (CellRecord c : cells) {
				CachedPoint b = getPoint(CachedPoint.cellKey(c));
				if (b == null) {
					hasMiss = true;
					continue;
				}
				// Keeps the lowest accuracy value, and the negated test also replaces on ties, so
				// for accuracies 50, 30, 30 the second 30 wins. An entry carrying the no-accuracy
				// marker loses to any real value.
				if (best == null || !(best.accuracy < b.accuracy))
					best = b;
			}
		}
		if (wifis != null) {
			for (WifiAccessPoint w : wifis) {
				CachedPoint b = getPoint(CachedPoint.wifiKey(w));
				if (b == null) {
					hasMiss = true;
					continue;
				}
				if (best == null || !(best.accuracy < b.accuracy))
					best = b;
			}
		}
		// fallback tells locate that some scanned key was unknown, so a network request still
		// follows the cached answer.
		if (hasMiss && best != null)
			best.fallback = true;
		return best;
	}

	public CachedPoint findInDatabase(String key) {
		return database.query(key);
	}

	public CachedPoint findInMemory(String key) {
		// Linear search over the whole list by key equality.
		for (CachedPoint p : points) {
			if (p.key.equals(key))
				return p;
		}
		return null;
	}

	public void clearDatabase() {
		database.open();
	}

	public void addScan(ArrayList<CellRecord> cells,
			ArrayList<WifiAccessPoint> wifis, double lat, double lng, double acc,
			long time) {
		int wifiCount = (wifis != null ? wifis.size() : 0);
		double cellAcc = acc;
		if (wifis != null) {
			for (WifiAccessPoint w : wifis) {
				CachedPoint p = CachedPoint.fromWifi(w, lat, lng, acc,
						time);
				put(p);
			}
		}
		// with wifi present, cells are stored without a usable accuracy
		if (wifiCount > 0)
			cellAcc = 9.87654321E08;
		if (cells != null) {
			for (CellRecord c : cells) {
				put(CachedPoint.fromCell(c, lat, lng, cellAcc, time));
			}
		}
	}

	/**
	 * Keeps references to the caller's lists for the next sameScan.
	 */
	public synchronized void setLastScan(ArrayList cells,
			ArrayList wifis) {
		this.lastCells = cells;
		this.lastWifis = wifis;
	}

	public void saveToDatabase(CachedPoint b) {
		// An existing cell entry stored without usable accuracy is not replaced by one that has
		// it. For example, a cell saved during a Wi-Fi fix stays when a later cell-only fix
		// arrives; otherwise the new point is saved.
		CachedPoint old = findInDatabase(b.key);
		if (old != null && old.isCell() && !old.hasAccuracy()
				&& b.hasAccuracy())
			return;
		database.save(b);
	}

	/**
	 * Applies the same rule as saveToDatabase. Any other entry with the same key is removed first,
	 * so each key appears once in the list.
	 */
	public void putInMemory(CachedPoint b) {
		CachedPoint old = findInMemory(b.key);
		if (old != null) {
			if (old.isCell() && !old.hasAccuracy() && b.hasAccuracy())
				return;
			points.remove(old);
		}
		points.add(b);
	}
}
