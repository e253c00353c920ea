/*
 * Plain data holder for a unit id and a user id, two int fields and an alert phone number stored
 * as bytes.
 */
package com.aldador.aldadorMap;

class UnitArea
{
	long idUnit,idUser;
	int nlen,iAreaFlag;
	byte[] strAlertTel;
}
