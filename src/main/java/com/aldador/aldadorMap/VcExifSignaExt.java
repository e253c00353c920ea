package com.aldador.aldadorMap;

/**
 * Extra sign data: three text rectangles, an azimuth and a long modify time.
 */
class VcExifSignaExt 
{
	VcRect reTxtTitle;
	VcRect reTxtInfo1;
	VcRect reTxtInfo2;
    float fAzimuth;
    long tmTxtModify;
};
