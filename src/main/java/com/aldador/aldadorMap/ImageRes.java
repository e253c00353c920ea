package com.aldador.aldadorMap;

/**
 * Images of the main screen's zoom and compass buttons, and the check marks of the script
 * command list. Plain static fields, not final, like the other id classes.
 */
public abstract class ImageRes {
	public static int compassNormal = R.drawable.compass_normal;
	public static int compassSatellite = R.drawable.compass_satellite;
	public static int zoomIn = R.drawable.zoom_in;
	public static int zoomInDisabled = R.drawable.zoom_in_disabled;
	public static int zoomInSatellite = R.drawable.zoom_in_satellite;
	public static int zoomOut = R.drawable.zoom_out;
	public static int zoomOutDisabled = R.drawable.zoom_out_disabled;
	public static int zoomOutSatellite = R.drawable.zoom_out_satellite;
	public static int iconChecked = R.drawable.icon_checked;
	public static int iconUnchecked = R.drawable.icon_unchecked;
}
