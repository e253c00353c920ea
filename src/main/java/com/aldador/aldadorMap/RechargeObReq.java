/*
 * Plain field holder with no behavior: two long ids, int fields and a byte array.
 */
package com.aldador.aldadorMap;

class RechargeObReq {
	long idSn;
	long idUser;
	int iETime;
	int iUTime;
	byte[] pwd;
	int iOb;
	int iMode;
}
