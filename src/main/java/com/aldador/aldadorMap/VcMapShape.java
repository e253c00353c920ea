/*
 * Serializable shape record that gathers naming, a display level range, line and area styling,
 * fill pattern transform, a point data reference with its count nMtp, and optional event and 3D
 * view objects. Colors, alphas and flags are plain ints, and nothing here checks their ranges.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapShape implements Serializable
{
	private static final long serialVersionUID = 2831528686786420859L;
	byte []strGroup;
	byte []strName;
	int bEditMode;
	int bNoClickEvent;
	int idObj;
	int iShowFlag;
	int iShowLevel;
	int iShowLevelMax;
	int dwLineClr;
	int iLineWidth;
	int iLineAlpha;
	int dwAreaClr;
	int iAreaAlpha;
	int dwFillPattern;
	int iFillType;
	int iFillSubType;
	double fFillScale;
	double fFillOffsetX;
	double fFillOffsetY;
	double fFillRotate;
	int dwFillChgClr;
	byte []pstrComment;
	int bLlProtect;
	int nMtp;
	/**
	 * pMtp and lpThis are plain longs, so Java serialization writes only these numbers and not any
	 * data they refer to.
	 */
	long pMtp;//点数据的指针
	long lpThis;
	int iOuterRgnIdx;
	int idShowScheme;

	/**
	 * When mse or mov3d is non-null, Java serialization needs its class to be serializable as
	 * well.
	 */
	VcMapSignEvent mse;
	byte bRealLl;
	int iOverlayIdx;
	double dStartAngle;
	double dEndAngle;
	float fElevation;
	VcMapObj3DView mov3d;
}
