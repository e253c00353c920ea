package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable holder of bHasHeader, iOffsetFlag, iIdxCnt and iLlIdx beside pnIdxList; iIdxCnt is
 * not checked against that array's length.
 */
class VcTxt2FileHdr implements Serializable{
	private static final long serialVersionUID = -4899556005420448052L;

	int bHasHeader;
	int iOffsetFlag;
	int iIdxCnt;
	int iLlIdx;
	int pnIdxList[];
};
