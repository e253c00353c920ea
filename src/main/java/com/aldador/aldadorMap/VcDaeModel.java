/*
 * Serializable record that links a VcDaeNode root and a VcDaeModelInfo with three numeric fields.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeModel implements Serializable {
	VcDaeNode dnRoot;
	long lpThis;
	VcDaeModelInfo dni;
	long pDt;
	int nDt;
}
