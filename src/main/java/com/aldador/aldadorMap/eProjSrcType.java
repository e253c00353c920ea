package com.aldador.aldadorMap;

/**
 * Where a coordinate system's definition comes from. The ordinals are the source types that the
 * engine takes: WKT text is 0 and a PROJ string 1, as in the new coordinate system screen's
 * create modes, and an EPSG code 2.
 */
public enum eProjSrcType {
	eWkt,
	eProj,
	eEpsg
}
