/*
 * Pairs an int idVender with a long idDev; the class has no methods.
 */
package com.aldador.aldadorMap;

class VcBindExtDevice {
	int idVender;
	long idDev;
}
