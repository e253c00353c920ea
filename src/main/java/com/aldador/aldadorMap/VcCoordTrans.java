package com.aldador.aldadorMap;

class VcCoordTrans {
	/**
	 * Per-axis values for an old-to-new transform, in the order latitude, longitude, altitude.
	 */
	double y_lat; //old->new
	double x_lng; //old->new
	double z_alt; //old->new
}
