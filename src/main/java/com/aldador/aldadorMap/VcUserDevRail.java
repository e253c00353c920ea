package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable holder of float dlat/dlng with bFlag and iRadius; the coordinates are floats rather
 * than doubles.
 */
class VcUserDevRail implements Serializable{
		private static final long serialVersionUID = -8921776088008599713L;
		float dlat;
		float dlng;
		int bFlag;
		int iRadius;
}
