/*
 * Field-only record pairing a user id and byte-array name with integers.
 */
package com.aldador.aldadorMap;

class PubSignSupport {
	long idUser;
	byte[] strName;
	int iPubLevel;
	int iPubFlag;
	int iContribute;
	int iTime;
}
