package com.aldador.aldadorMap;

/**
 * One destination of the straight-line (beeline) navigation: its name and map point.
 */
class BeelineInfo {
	byte[] strName;
	VcMapPoint mp;
}
