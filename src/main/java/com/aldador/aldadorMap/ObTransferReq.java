/*
 * Holds a transfer reply's recipient, coin type, amount, fee and name.
 */
package com.aldador.aldadorMap;

class ObTransferReq {
	long idUser;
	int iType;
	int ob;
	int nTax;
	byte strUser[];
}
