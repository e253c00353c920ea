package com.aldador.aldadorMap;

/**
 * Units of a relation project's plane coordinates; 0, listed before them, is the default.
 */
public class ProjTypeDef {
	public static final int Coord_Meters = 1;
	public static final int Coord_Km = 2;
	public static final int Coord_Feet = 3;
}
