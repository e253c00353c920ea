/*
 * Plain holder of the doubles dlng and dlat and the int iLevel, with no methods.
 */
package com.aldador.aldadorMap;

class VcAltCenterPoint {
	double dlng;
	double dlat;
	int iLevel;
}
