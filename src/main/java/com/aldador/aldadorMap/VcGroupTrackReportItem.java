package com.aldador.aldadorMap;

/**
 * One track report row: style, km distance, summed extras, comment, four class ids, two data ints,
 * name, lpThis, point count and iClass0.
 */
class VcGroupTrackReportItem 
{
	int iStyle;
	double dKmDist;
	double dDdExtSum;
	int iIntExtSum;
	byte[] strComment;
	int iCusClass1,iCusClass2,iCusClass3,iCusClass4;
	int iCusData1,iCusData2;
  	byte[] strName;
	long lpThis;
	int iPtCnt;
	int iClass0;
};
