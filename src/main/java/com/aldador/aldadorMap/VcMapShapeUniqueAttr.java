/*
 * Subset of shape styling attributes; fill scale, offset and rotation are floats here but doubles
 * in VcMapShape, so copying from a shape narrows their precision.
 */
package com.aldador.aldadorMap;

class VcMapShapeUniqueAttr
{
	int dwLineClr;
	int iLineAlpha;
	int iLineWidth;
	int bNoClickEvent;
	int dwAreaClr;
	int iAreaAlpha;
	int dwFillPattern;
	float fFillScale;
	float fFillOffsetX;
	float fFillOffsetY;
	float fFillRotate;
	int dwFillChgClr;
	int iFillType;
	int iFillSubType;
	int idShowScheme;
	int iShowFlag;
	VcMapSignEvent event;
}
