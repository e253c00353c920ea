/*
 * Plain record of a city entry: codes, flags, raw name bytes, coordinates and an index.
 */
package com.aldador.aldadorMap;

class BaiduCity {
	int iHotFlag;
	int iBaiduCode;
	int iParentCode;
	int iType;
	int iLevel;
	byte[] strName;
	double lng, lat;
	int idx;
};
