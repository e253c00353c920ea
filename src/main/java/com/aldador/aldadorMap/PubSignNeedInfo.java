/*
 * Field-only record of one long id plus integer and integer-array values.
 */
package com.aldador.aldadorMap;

class PubSignNeedInfo{
	long idObj;
	int bIsVip;
	int[] iVipDiscount;
	int iObScore;
	int[] nNeedOb;
	int[] nNeedScore;
	int nMyOb;
	int nMyIob;
	int nMinLevel;
	int nMaxLevel;
	int nMyScore;
}
