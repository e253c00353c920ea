package com.aldador.aldadorMap;

/**
 * Bundles iExist and iChecked, a VcSignImgSrvHdr, and the byte arrays baImgBig and baImgLittle.
 */
class VcSignImgSrvInfo{

	int iExist;
	int iChecked;
	VcSignImgSrvHdr imgHdr;
	byte baImgBig[];
	byte baImgLittle[];
}
