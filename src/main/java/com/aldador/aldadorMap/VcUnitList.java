package com.aldador.aldadorMap;

/**
 * One unit entry: idUnit and strUname bytes, level, bind and status values, times, the bOnLine
 * flag, circle and fill colors with alpha, the last lng/lat, bElec and idFnd.
 */
class VcUnitList{

	long idUnit;
	byte strUname[];
	int iLevel;
	int iStaBind;
	int iBindStatus;
	long iEndServiceTm;
	int tmLastTime;
	int iCreateTm;
	int bOnLine;
	int iLastLlTime;
	int clrCircle;
	int clrFill;
	int iType;
	int bNotShowNick;
	int iShowAlpha;
	double lastlng;
	double lastlat;
	int bElec;
	int idFnd;
};
