package com.aldador.aldadorMap;

class VcCustomGridSet {
	/**
	 * The grid's middle point is stored as dMidLat and dMidLng, latitude first.
	 */
	int iGridType; // 0-ply ; type
	int iStaType; // 0-npoly ; format
	int dwClr;
	int dwClr5;
	double dUnitLen;
	int nUnit; // 0-m,1-km
	double dMidLat;
	double dMidLng;
}
