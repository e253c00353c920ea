package com.aldador.aldadorMap;

/**
 * Settings and state that the main screen, the camera and the CAD tool read under these names.
 * Names that AppSettings holds (the stored settings, the location provider, the split view) are
 * inherited from it, so both classes read the same value.
 */
public class AppConfig extends AppSettings {
	public static boolean alignRight;
	public static boolean bActivityInMultiWin;
	public static boolean bBackgroundLocation;
	public static boolean bCompactMode;
	public static boolean bHideSideInset;
	public static boolean bHideStatusInfo;
	public static boolean bNaviFollow;
	public static boolean bNightMode;
	public static boolean bRestoreLayers;
	public static boolean bRouteHintShown;
	public static boolean bShowStatusInfo = true;
	public static boolean bSplitInPortrait;
	public static boolean bSplitPanels;
	public static boolean cadTileCacheOn;
	public static boolean compactMode;
	public static boolean compassFollow;
	public static int compassMode;
	public static boolean compassModeForced;
	public static int csvFlags;
	public static boolean deferredFlagPending;
	public static int deferredFlagValue;
	public static final VcSplitViewSet eagleEyeCfg = splitViewSet;
	public static int extraInset;
	public static int firstPanelLines;
	public static boolean flagX;
	public static boolean flagY;
	public static boolean followHeading;
	public static boolean forceBottomInset;
	public static boolean forceShowMapLayer;
	public static boolean gpsActive;
	public static boolean gpsEdition;
	public static String homeName;
	public static boolean isCustomCoordMap;
	public static boolean isPlaying;
	public static boolean keepAddress;
	public static boolean keepSystemBars;
	public static boolean keepSystemUi;
	public static boolean largeScreen;
	public static LocationProvider locProvider;
	public static int locType;
	public static boolean measureMode;
	public static boolean naviLocked;
	public static int nightModeMap;
	public static int nightModeSetting;
	public static String photoPath;
	public static boolean playFollow;
	public static boolean rotateByHeading;
	public static boolean rotateBySensor;
	public static int routeHintMode;
	public static double savedAngle;
	public static double savedLevel;
	public static boolean saveSrcToAlbum;
	public static int secondPanelLines;
	public static LocationProvider serviceLink;
	public static int shakeAction;
	public static boolean showLlTime;
	public static boolean showLocateError;
	public static boolean showNorthArrow;
	public static boolean showNoticeTip;
	public static int signId;
	public static boolean soundOnAlert = true;
	public static int statusInfoFlags;
	public static boolean tabletLayout;
	public static boolean vibrateOnAlert = true;
	public static boolean watermarkOn;
	public static int watermarkTimeMode;

	/** The status window's style: background colour, background opacity, font colour, text size. */
	public static void getLabelStyle(int[] out) { getGpsWndStyle(out); }
	/** Keeps the background location choice that the location service was last given. */
	public static void savePrefs() { save("bgLocationEnabled", bgLocationEnabled); }
	/** A location arrived, so the "locating" state ends. */
	public static void stopLocatingTip() { bLocating = false; }
}
