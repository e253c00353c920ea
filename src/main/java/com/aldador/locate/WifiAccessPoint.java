/*
 * Holds one Wi-Fi access point and turns its BSSID into a separator-free lowercase MAC and its
 * RSSI into a signal level for queries.
 */
package com.aldador.locate;

import android.net.wifi.WifiManager;

class WifiAccessPoint {
	String bssid;
	String ssid;
	int rssi;
	boolean useLevel = false;
	boolean selected = false;

	/**
	 * Maps -100..-10 dBm linearly onto 0..numLevels-1, truncating. For example, -55 with 100
	 * levels gives 45*99/90 = 49.5, so 49.
	 */
	public static int rssiToLevel(int rssi, int numLevels) {
		if (rssi <= -100)
			return 0;
		if (rssi >= -10)
			return numLevels - 1;
		return (int) ((rssi - -100) * (numLevels - 1) / (float) (-10 - -100));
	}

	public static String normalizeMac(String s) {
		if (s == null)
			return null;
		return s.replace("-", "").replace(":", "").toLowerCase();
	}

	public static WifiAccessPoint create(String ssid, String bssid, int rssi) {
		WifiAccessPoint w = new WifiAccessPoint();
		w.ssid = ssid;
		w.bssid = bssid;
		w.rssi = rssi;
		return w;
	}

	public static boolean isValidBssid(String bssid) {
		String s = normalizeMac(bssid);
		if (s == null)
			return false;
		if (s.equals("000000000000"))
			return false;
		return true;
	}

	/**
	 * Connected access points use the platform's 20 levels times 5, giving 1 to 96. Others give 1
	 * to 100, so -55 gives 50.
	 */
	public int getLevel() {
		int n = 0;
		if (useLevel) {
			n = WifiManager.calculateSignalLevel(rssi, 20);
			n *= 5;
		} else {
			n = rssiToLevel(rssi, 100);
		}
		return n + 1;
	}

	public String getMac() {
		return normalizeMac(bssid);
	}
}
