/*
 * Holds line, area and fill drawing values keyed by idShowScheme; being Serializable with no
 * declared serialVersionUID, its stream id is computed from its fields.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

@SuppressWarnings("serial")
class VcShapeShowProj implements Serializable{

	int idShowScheme;
	byte strName[];
	int dwLineClr;
	int iLineWidth;
	int iLineAlpha;
	int dwAreaClr;
	int iAreaAlpha;
	int iFillType;
	int iFillSubType;
	int dwFillPattern;
	int dwFillChgClr;
	float fFillScale;
	float fFillRotate;
	float fFillOffsetX;
	float fFillOffsetY;
};
