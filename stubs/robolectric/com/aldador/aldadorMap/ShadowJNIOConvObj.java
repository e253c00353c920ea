package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOConvObj. The points of a track or
 * shape in the object store are read through the point handle (pMtp) its record carries; the rest
 * keeps Robolectric's default answers.
 */
@Implements(JNIOConvObj.class)
public class ShadowJNIOConvObj {

	@Implementation
	public static VcMapTrackPoint[] MyGetLatLngPointArray(long points, int count) {
		EngineStore.Obj o = EngineStore.byHandle(points, EngineStore.POINTS);
		if (o == null) {
			return null;
		}
		int n = Math.max(0, Math.min(count, o.points.size()));
		VcMapTrackPoint[] out = new VcMapTrackPoint[n];
		for (int i = 0; i < n; i++) {
			out[i] = EngineStore.copyOf(o.points.get(i));
		}
		return out;
	}
}
