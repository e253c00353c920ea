package com.aldador.aldadorMap;

/**
 * Report header for track rows: pItem, a current count and lpThis.
 */
class VcGroupTrackReport 
{
	long pItem;
	int iCurCnt;
	long lpThis;
};
