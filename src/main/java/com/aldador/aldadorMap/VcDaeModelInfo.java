/*
 * Serializable record of a VcRVector, four byte flags, eight scale and rotation floats and four
 * doubles.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeModelInfo implements Serializable {
	VcRVector rvOrg;
	byte bAltType;
	byte bRealLl;
	byte iAltFlag;
	byte bCalcDstBoxOk;
	float fMiterScale;
	float fScaleX, fScaleY, fScaleZ;
	float fScale;
	float fRotateX, fRotateY, fRotateZ;
	double dLng;
	double dLat;
	double dAlt;
	double dAltUse;
}
