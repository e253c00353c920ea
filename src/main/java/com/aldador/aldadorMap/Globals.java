package com.aldador.aldadorMap;

import android.content.Context;

/**
 * State of the chat and map-choice screens under the names they use. Names that AppSettings
 * holds are inherited from it, so both classes read the same value.
 */
public class Globals extends AppSettings {
	// Key that the chat screen hands to oFun.setBusy while it downloads.
	public static final int busyView = 4;
	public static boolean webPluginOn;
	public static boolean wssEnabled;
	public static int iconScale;
	public static int screenOrientation;
	public static boolean pendingCusMapSel;
	public static int chatOpenFlag;
	public static boolean touchLocked;
	public static boolean sunActive;
	public static boolean useSideButton;
	public static boolean showCustomGrid;
	public static boolean liteMode;
	public static float fontScale;

	public static void setWssEnabled(boolean v) {
		wssEnabled = v;
		save("wssEnabled", wssEnabled);
	}

	public static long getPrefLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static void setPrefLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
}
