package com.aldador.aldadorMap;

/**
 * State of the main screen and the object list under the names those screens use. Names that
 * AppSettings holds are inherited from it, so both classes read the same value.
 */
public class AppState extends AppSettings {
	public static boolean autoStartService;
	public static boolean beeLineUnRotate;
	public static boolean bgLocationFlag;
	public static boolean compactHideLayer;
	public static boolean compactUi;
	public static boolean darkTheme;
	public static boolean enable3dFullSwitch;
	public static String extDevAddr;
	public static int featureFlags;
	public static boolean fixedCompassIcon;
	public static boolean full3dPending;
	public static boolean glModeRequested;
	public static boolean historyTipClosed;
	public static boolean layerOverlayOn;
	public static boolean mainContentLoaded;
	public static boolean model3dShowing;
	public static PitchAndRollActivity pitchRollActivity;
	public static boolean pushNotificationsOn = true;
	public static boolean quickFavNumName;
	public static boolean refreshOnLogout;
	public static int runningObjId;
	public static int savedNavId;
	public static int savedScrollPos;
	public static int savedSelectId;
	public static int searchPage;
	public static long searchX;
	public static long searchY;
	public static boolean useAltPanel;

	public static String formatSize(long size) { return ActivityHolder.formatFileSize(size); }
	/** A map switch is running, so a location fix waits. */
	public static boolean isMapBusy() { return mapSwitching; }
	/** The map centre is locked, so a location fix does not move it. */
	public static boolean isMapLocked() { return lockMapCenter; }
	/** The stored quick-switch list: map type ids separated by any non-digit characters. */
	public static int[] parseQuickMapId(String s) {
		String[] parts = s.trim().split("[^0-9-]+");
		int n = 0;
		int[] ids = new int[parts.length];
		for (String part : parts) {
			try {
				ids[n] = Integer.parseInt(part);
				n++;
			} catch (NumberFormatException e) {
				// an empty or malformed part is skipped
			}
		}
		return java.util.Arrays.copyOf(ids, n);
	}
	public static void removePref(android.content.Context context, String key) { removeConfigValue(context, key); }
	public static void setModel3dShowing(boolean v) { model3dShowing = v; }
	/** false lets the motion sensors run; true turns them off. */
	public static void setSensorState(boolean disabled) { MotionSensorManager.setDisabled(disabled, false); }
}
