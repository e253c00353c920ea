/*
 * Plain mutable holder of two double fields and one int field, with no behavior.
 */
package com.aldador.aldadorMap;

class GetAltitute {
	double lat;
	double lng;
	int iAltitute; 
}
