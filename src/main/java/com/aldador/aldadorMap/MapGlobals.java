package com.aldador.aldadorMap;

/**
 * State of the main screen's layout, camera and route search under the names the main screen
 * uses. Names that AppSettings holds are inherited from it, so both classes read the same value.
 */
public class MapGlobals extends AppSettings {
	public static boolean bAutoHideTools;
	public static boolean bBeelineCompassCenter;
	public static boolean bBgTaskActive;
	public static boolean bBubbleCompact;
	public static boolean bBubbleSettingBtn;
	public static boolean bCloseBoxPending;
	public static boolean bCompassLockable;
	public static boolean bHideBottomBar;
	public static boolean bMapModeOn;
	public static boolean bNorthUp;
	public static boolean bRunForeground;
	public static boolean bShowOptionLayout;
	public static boolean bSimpleCompassLayout;
	public static boolean bStayOnline;
	public static MapEyeView eyeView;
	public static float fMapRotation;
	public static int highlightTrackId;
	public static int iCompassPosMode;
	public static int iShootCount;
	public static int iShootStartCount;
	public static int iShootType;
	public static int iToolsHideState;
	public static long lCameraFlag;
	public static boolean lockEditWithPanel;
	public static final VcSplitViewSet mapEyeCfg = splitViewSet;
	public static double pixelScale;
	public static Object routeCallback;
	public static int routeFlags;
	public static String searchName;
	public static int topBarHeight;

	public static boolean isNavigating() { return isNavigating; }
	/** A route found while navigating replaces the route quietly. */
	public static boolean isSilentSearch() { return isNavigating; }
}
