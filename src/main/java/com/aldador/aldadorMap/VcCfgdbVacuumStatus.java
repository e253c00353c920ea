/*
 * Holds two long sizes, an int iErrorFlag and a byte-array strErr.
 */
package com.aldador.aldadorMap;

class VcCfgdbVacuumStatus {
	long nOldDbSize;
	long nNewDbSize;
	int iErrorFlag;
	byte[] strErr;
}
