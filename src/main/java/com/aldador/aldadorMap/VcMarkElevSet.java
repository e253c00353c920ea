/*
 * Holder for a group id, distance, elevation, picture and a bConDraw flag.
 */
package com.aldador.aldadorMap;

class VcMarkElevSet {
	int idGroup;
	double dist;
	double elev;
	VcSignPic pic;
	int bConDraw;
}
