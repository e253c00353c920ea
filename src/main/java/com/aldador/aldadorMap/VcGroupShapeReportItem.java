package com.aldador.aldadorMap;

/**
 * One report row: dAreaLen, dAreaSize, name bytes and lpThis.
 */
class VcGroupShapeReportItem 
{
	double dAreaLen;
	double dAreaSize;
	byte[] strName;
	long lpThis;
};
