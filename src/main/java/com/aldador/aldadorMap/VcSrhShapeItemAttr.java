package com.aldador.aldadorMap;

/**
 * Five b-prefixed int flags sit beside the line, fill and area values; nothing here links a flag
 * to its value.
 */
class VcSrhShapeItemAttr{

	int bLineColor;
	int bLineWidth;
	int bLineOpacity;
	int bFillType;
	int bFillOpacity;
	int dwLineClr;
	int iLineWidth;
	int iLineAlpha;
	int iFillType;
	int iAreaAlpha;
	int iFillSubType;
	int dwFillPattern;
	int dwFillChgClr;
	int dwAreaClr;

};
