package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcSelectObjInfo
{
	long pnIdxList;	// 参考NV_VcRdIdSt
	int iLlFmt;
	/**
	 * 2 keeps lng before lat like 0, and differs only in its @-prefixed form.
	 */
	int iLlType;		// 0表示lng, lat先载入, 1表示lat, lng先载入, 2表示高德网页api的@lgn, lat
	long lpExtName;	// 扩展名称
	int iIdxCnt;
	int nExtName;
}

//ANDROID_ERASE_END
