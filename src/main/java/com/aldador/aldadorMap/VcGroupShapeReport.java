package com.aldador.aldadorMap;

/**
 * Report header holding pItem, a current count and lpThis, all as numbers.
 */
class VcGroupShapeReport 
{
	long pItem;
	int iCurCnt;
	long lpThis;
};
