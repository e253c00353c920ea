package com.aldador.aldadorMap;

/**
 * The kind of a coordinate system as the engine reports it when it checks a definition. A plane
 * (projected) system is 0; the engine numbers the other kinds after it.
 */
public enum eProjCrsType {
	eCrsPlane
}
