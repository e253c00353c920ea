package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable set of iLayerID, iLayerID2, bTxtLayerLast, dwClr, dwClr2 and iMapType, with a fixed
 * serialVersionUID.
 */
class VcSysmapLayerCfg implements Serializable {
	private static final long serialVersionUID = 2389311836183809088L;

	int iLayerID;
	int iLayerID2;
	int bTxtLayerLast;
	int dwClr;
	int dwClr2;
	int iMapType;
};
