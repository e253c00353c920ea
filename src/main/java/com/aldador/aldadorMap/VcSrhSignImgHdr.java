package com.aldador.aldadorMap;

/**
 * Holds idUser plus the page fields iTotal, iPageNo and iPageCount, all plain ints and longs.
 */
class VcSrhSignImgHdr{

	long idUser;
	int iTotal;
	int iPageNo;
	int iPageCount;
};
