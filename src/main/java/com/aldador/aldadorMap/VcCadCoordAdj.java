/*
 * Serializable record of five numeric fields, a byte-array strName and three int flags, with a
 * fixed serialVersionUID.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCadCoordAdj implements Serializable {
	private static final long serialVersionUID = 2563369933707147325L;
	double dxCad;
	double dyCad;
	int altiAldador;
	double lngAldador;
	double latAldador;
	byte[] strName;
	int bSysUse;
	int bOffset;
	int bTmpCheck;
}
