package com.aldador.aldadorMap;

/**
 * Search options: iObjType, bNoCase and bNoChild flags, shape and track attribute arrays,
 * strSrhTxt bytes, and long, int and double search values.
 */
class VcSrhObjItemOpt{

	int iObjType;
	int bNoCase;
	VcSrhShapeItemAttr []pSrhShapeAttr;
	VcSrhTrackItemAttr []pSrhTrackAttr;
	byte [] strSrhTxt;
	int bNoChild;
	long llSrhValue;
	int iSrhOpt;
	int iSrhValue;
	int iSrhValue2;
	double dSrhValue;
	double dSrhValue2;

};
