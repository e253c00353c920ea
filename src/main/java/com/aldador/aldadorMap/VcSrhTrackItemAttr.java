package com.aldador.aldadorMap;

/**
 * Six b-prefixed int flags, each paired by name with one of six show, track and line values.
 */
class VcSrhTrackItemAttr {

	int bShowType;
	int bTrackType;
	int bLineColor;
	int bLineType;
	int bLineWidth;
	int bLineOpacity;
	int iShowType;
	int iTrackType;
	int dwLineClr;
	int iLineType;
	int iLineWidth;
	int iLineAlpha;

};
