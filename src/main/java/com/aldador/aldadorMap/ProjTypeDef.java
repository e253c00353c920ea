package com.aldador.aldadorMap;

/**
 * Units of a relation project's plane coordinates.
 */
public class ProjTypeDef {
	public static final int Coord_Meters = 0;
	public static final int Coord_Km = 1;
	public static final int Coord_Feet = 2;
}
