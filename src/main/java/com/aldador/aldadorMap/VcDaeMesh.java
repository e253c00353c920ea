/*
 * Serializable record of counts, long lp fields, a VcDaeVMemBuf and two byte flags. dvBuf's type
 * must also be serializable whenever it is set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeMesh implements Serializable {
	int dwDvMd5;
	int nDv, nIdx;
	int nDvDraw;
	long lpDv, lpIdx;
	long lpDvDraw;
	long lpDvDrawOrig, lpDmbSub;
	int nDmbSub;
	VcDaeVMemBuf dvBuf;
	float fAngleDvDraw;
	byte bNeedChangeDvDrawAngle;
	byte bNeedUpdateDvDrawBuf;
}
