package com.aldador.aldadorMap;

/**
 * Holds two long tk values, four byte flags, idFnd and an int bTtlOK as plain fields.
 */
class VcStartDirectConnFnd{
	long tkStart;
	byte iMeFlag;
	byte bFndFlag;
	byte bEndDialog;
	byte bTransfer;
	long tkSrv;
	long idFnd;
	int bTtlOK;
};
