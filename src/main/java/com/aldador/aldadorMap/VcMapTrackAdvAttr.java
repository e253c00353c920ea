/*
 * Advanced track attributes laid out as five numbered style slots, each with a long value, name
 * bytes, a count and a use flag, plus two data-name and type pairs and name entries for int and
 * double points.
 */
package com.aldador.aldadorMap;

class VcMapTrackAdvAttr
{
	byte []sNameData1;
	byte []sNameData2;
	long pTrackStyle0;
	long pTrackStyle1;
	long pTrackStyle2;
	long pTrackStyle3;
	long pTrackStyle4;
	byte []sNameStyle0;
	byte []sNameStyle1;
	byte []sNameStyle2;
	byte []sNameStyle3;
	byte []sNameStyle4;
	byte []sNamePtInt;
	byte []sNamePtDd;
	int bTypeData1;
	int bTypeData2;
	int nCntStyle0;
	int nCntStyle1;
	int nCntStyle2;
	int nCntStyle3;
	int nCntStyle4;
	/**
	 * Each use flag goes with the same-numbered pTrackStyle, sNameStyle and nCntStyle fields
	 * above.
	 */
	byte bUseStyle0;
	byte bUseStyle1;
	byte bUseStyle2;
	byte bUseStyle3;
	byte bUseStyle4;
	byte bUsePtInt;
	byte bUsePtDouble;
}
