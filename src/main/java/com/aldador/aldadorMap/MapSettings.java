package com.aldador.aldadorMap;

/**
 * The compass settings and the compass layout state of the main screen under the names it uses.
 * Names that AppSettings holds are inherited from it, so both classes read the same value.
 */
public class MapSettings extends AppSettings {
	/** Degrees added to the sensor bearing before it is shown. */
	public static double compassDeclination;
	/** The compass dial keeps north up instead of turning with the bearing. */
	public static boolean compassLocked;
	/** Which image of the chosen compass the dial shows. */
	public static int compassSkinIndex;
	/** The map turns with the compass bearing. */
	public static boolean rotateMapByCompass;
	/** The compass dial is drawn from the chosen compass image. */
	public static boolean useCompassImage;
	/** The compass gesture button stands at the bottom of the screen. */
	public static boolean showBottomButton;
	/** Extra left offset of the compass gesture button in landscape, in pixels. */
	public static int navOffset;
	/** The compass gesture button was last placed on the right half of the screen. */
	public static boolean rightSideFlag;
}
