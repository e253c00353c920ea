package com.aldador.aldadorMap;

/**
 * One sign image: its index, name, small and large PNG bytes, and a modify time.
 */
class VcDbSignImg 
{
	int iSignIdx;
	byte[] strName;
	byte[] baImgLittlePng;
	byte[] baImgBigPng;
	int tmModify;
};
