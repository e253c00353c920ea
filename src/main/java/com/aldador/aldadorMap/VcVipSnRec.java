package com.aldador.aldadorMap;

/**
 * Holds idSn, idBuy, idUpgrade, iStatus, nVipDays, and create, valid and upgrade times.
 */
class VcVipSnRec{

	long idSn;
	long idBuy;
	long idUpgrade;
	int iStatus;
	int nVipDays;
	int tmCreate;
	int tmValid;
	int tmUpgrade;
};
