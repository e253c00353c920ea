/*
 * Subset of track drawing attributes that overlaps VcMapTrackDraw's fields, plus extended
 * attributes and click, name and track type settings.
 */
package com.aldador.aldadorMap;

class VcMapTrackUniqueAttr
{
	int iLineWidth;
	int iLineAlpha;
	int dwLineClr;
	int iShowType;
	int bClose;
	int bAddDistDire;
	int iCircleWidth;
	int iAddDistStart;
	VcMapTrackExtAttr extAttr;
	int bShowName;
	int bClickEvent;
	int iLineType;
	int iTrackType;
	int dwCircleClr;
}
