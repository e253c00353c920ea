/*
 * Builds the Wi-Fi part of a scan from the connection info only. The result holds at most the
 * connected access point, and is null when there is no WifiManager or Wi-Fi is off.
 */
package com.aldador.locate;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

public class WifiScanner {
	WifiManager wifiManager = null;
	Context context;

	public WifiScanner(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public ArrayList scan() {
		if (wifiManager == null)
			return null;
		if (!wifiManager.isWifiEnabled())
			return null;
		ArrayList list = new ArrayList();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String bssid = (wifiInfo != null ? wifiInfo.getBSSID() : null);
		// A null or all-zero BSSID leaves an empty list rather than null, so locate can still
		// proceed on cells alone.
		if (!WifiAccessPoint.isValidBssid(bssid))
			bssid = null;
		if (bssid != null) {
			WifiAccessPoint w = WifiAccessPoint.create(wifiInfo.getSSID(), bssid, wifiInfo.getRssi());
			// Marks the entry so getLevel uses the platform's signal-level scale.
			w.useLevel = true;
			list.add(w);
		}
		return list;
	}
}
