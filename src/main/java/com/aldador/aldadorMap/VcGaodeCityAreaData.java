package com.aldador.aldadorMap;

/**
 * One area: level, code, name, area, min and max lng/lat, raw area bytes, parent code and price.
 */
class VcGaodeCityAreaData
{
	int iLevel;
	int iGovCode;
	byte[] strName;
	double dArea;
	double dLngMin;
	double dLatMin;
	double dLngMax;
	double dLatMax;
	byte[] psAreaData;
	int iParentCode;
	int iPrice;
};
