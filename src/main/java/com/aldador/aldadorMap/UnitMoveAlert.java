/*
 * Plain field holder: user and unit ids, an alert flag and a raw byte-array field.
 */
package com.aldador.aldadorMap;

class UnitMoveAlert {
	long idUser;
	long idUnit;

	int iMoveAlertFlag;
	byte[] strAlertTel;
}
