package com.aldador.aldadorMap;

/**
 * State of the main map view (MapView): its level, rotation, scale and touch modes. Follow mode,
 * the map type and the centre ratio are the app's and are inherited from AppSettings.
 */
public class MapState extends AppSettings {
	public static boolean animLayerForced;
	public static boolean animLayerShown;
	public static double animLayerSize;
	public static boolean autoLocate;
	public static boolean beelineFree;
	public static int bgColor;
	public static int boundFactor;
	public static boolean cruiseZoomEnabled;
	public static int defaultKeyDelay;
	public static int densityScale;
	public static boolean firstDrawMove;
	public static boolean followHeading;
	public static int followPanelFlag;
	public static boolean halfHeightWorld;
	public static boolean jumping;
	/** A first start's level: MapView's default centre is a pixel of level 9. */
	public static int level = 9;
	public static boolean levelOverlayEnabled;
	public static boolean locateOnTouchUp;
	public static float rotateAngle;
	public static boolean rotateAtCenter;
	public static boolean rotateDisabled;
	public static int rotateState;
	public static float rotateStep;
	public static int rotateSteps;
	public static double scale = 1.0;
	public static boolean tapToggleBlocked;
	public static boolean tapToggleEnabled;
	public static boolean tileLoading;
	public static boolean touchUp;
	public static boolean zoomLocked;
}
