package com.aldador.aldadorMap;

/**
 * Line alpha, width and colour for a directions object.
 */
class VcMapDirectionsUniqueAttr
{
	int iLineAlpha;
	int iLineWidth;
	int dwLineClr;
};
