package com.aldador.aldadorMap;

/**
 * Flags of the running app for the font screen's point pick and the track search.
 */
public class AppFlags {
	/** A point is being picked on the map for the font screen. */
	public static boolean selPointPending;
	/** Locating a found track also checks the navigation. */
	public static boolean checkNaviOnLocate;
}
