/*
 * Stores one cached position for a cell tower (type 2, from fromCell) or a Wi-Fi access point
 * (type 1, from fromWifi) under a string key. LocationCache2 finds entries by key and uses isCell
 * and hasAccuracy to decide which entry may replace another.
 */
package com.aldador.locate;

public class CachedPoint {
	String key;
	double latitude;
	double longitude;
	double accuracy;
	long time;
	boolean fallback = false;
	int type;
	int errorCount = 0;

	public CachedPoint(String key, double lat, double lng, double acc, long time, int type) {
		this.key = key;
		this.latitude = lat;
		this.longitude = lng;
		this.accuracy = acc;
		this.time = time;
		this.type = type;
	}

	public static CachedPoint fromCell(CellRecord c, double lat, double lng, double acc, long time) {
		String key = cellKey(c);
		if (key == null)
			return null;
		return new CachedPoint(key, lat, lng, acc, time, 2);
	}

	public static CachedPoint fromWifi(WifiAccessPoint w, double lat, double lng, double acc, long time) {
		String key = wifiKey(w);
		if (key == null)
			return null;
		return new CachedPoint(key, lat, lng, acc, time, 1);
	}

	public static String cellKey(CellRecord c) {
		if (c == null)
			return null;
		// Fields are written in hex, in the order cid, lac, mnc, mcc; for example cid 255, lac 16,
		// mnc 0 and mcc 1 give tow_ff_10_0_1.
		return String.format("tow_%x_%x_%x_%x", Integer.valueOf(c.cid), Integer.valueOf(c.lac), Integer.valueOf(c.mnc),
				Integer.valueOf(c.mcc));
	}

	public static String wifiKey(WifiAccessPoint w) {
		if (w == null)
			return null;
		String s = w.getMac();
		if (s == null)
			return null;
		// getMac has already stripped separators and lowercased the MAC, so one access point gives
		// one key however its BSSID was written.
		return String.format("mac_%s", s);
	}

	public boolean isFresh() {
		return errorCount == 0;
	}

	public boolean isCell() {
		return type == 2;
	}

	// 9.87654321E08 marks an entry without a usable accuracy
	public boolean hasAccuracy() {
		return !(accuracy >= 9.87654321E08);
	}
}
