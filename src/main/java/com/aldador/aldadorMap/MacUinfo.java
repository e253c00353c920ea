/*
 * Field-only data holder of two long ids, a byte array and two ints.
 */
package com.aldador.aldadorMap;

class MacUinfo {
	long idUser;
	long idMac;
	byte[] strUser;
	int idMacSn;
	int iType;
}
