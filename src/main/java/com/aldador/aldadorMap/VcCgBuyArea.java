/*
 * Plain record of ids, byte-array text fields, several doubles, and int status and time fields. It
 * has no methods, so other code sets and reads every field directly.
 */
package com.aldador.aldadorMap;

class VcCgBuyArea {
	long idCg;	// channel group id
	int idMk;
	byte[] strName;
	byte[] strAreaId;    //logical id
	byte[] strAreaData;
	double dAreaSize;
	double dLatMid;
	double dLngMid;
	double dLat1, dLng1;
	double dLat2, dLng2;
	int iPayType;
	double dOrderMoney;
	double dPayMoney;
	int iAuth;
	int bSelect;
	int tmCreate;
	int tmPay;
	int tmRefund;
	int iStatus;
	long lpThis;
	byte[] strMk, strTk;
	long idOrder;
}
