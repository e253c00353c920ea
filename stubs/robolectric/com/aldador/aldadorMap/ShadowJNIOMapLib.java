package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapLib, the map view's side of the
 * engine. Placing the temporary mark at a tapped map pixel gets a body; drawing, tiles and the
 * rest keep Robolectric's default answers.
 */
@Implements(JNIOMapLib.class)
public class ShadowJNIOMapLib {

	/**
	 * Called as (pixel x, pixel y, level of those pixels, map type, altitude, ...): places the
	 * temporary mark (object 211) at that point of the map, in the map's own coordinates.
	 */
	@Implementation
	public static void SetTmpMapSign(long x, long y, int level, int mapType, double alt, int rUnitId, int rUnitAngle,
			int rUnitStatus, boolean sameDirection) {
		double[] ll = EngineGeo.fromPixel(x, y, level);
		ShadowJNIOMapSrv.placeTmpSign(ll[1], ll[0], false, alt);
	}
}
