package com.aldador.aldadorMap;

/**
 * Holds strPath bytes, bReady, map id, level, tile and transfer settings, bBigTif and a center
 * lng/lat.
 */
class VcTiffCfg {

	byte strPath[];
	boolean bReady;
	int iMapId;
	int iLevel;
	int iTileNum;
	boolean bBigTif;
	int iTileFormat;
	int iTransferFlag;
	double dLngCenter;
	double dLatCenter;
};
