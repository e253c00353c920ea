/*
 * Serializable extension settings for a sign, grouped into extension-map display (size, scale,
 * rotation, alpha and level range) and font display (name, size, colors, background, box and level
 * range), plus comment and hot-map flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapSignExtInfo implements Serializable
{
	private static final long serialVersionUID = -7047808145883892528L;
	long idExt;
	int bExtMapShow;
	int bExtMapThumb;
	int bExtMapZoom;
	byte []strExtTypeName;
	int nExtMapWidth;
	int nExtMapHeight;
	int nExtMapBindLevel;
	int nExtDataLen;
	float fXScale;
	float fYScale;
	float fMapRotateAngle;
	int nExtMapAlpha;
	int nExtMapMinLevel;
	int nExtMapMaxLevel;
	byte []strFontName;
	float fFontRotateAngle;
	int iFontSize;
	int dwFontClr;
	int dwFontBkClr;
	int bFontBkStyle;
	int bFontWithBox;
	int iFontAlpha;
	int bFontZoomWithMap;
	int bFontEffect;
	int nFontMinLevel;
	int nFontMaxLevel;
	int nFontBindLevel;
	float fFont3dElevAngle;
	int bExtEditable;
	int bShowComment;
	int bCommentAlign;
	int bNoHotMapEvent;
	/**
	 * nIdExtBak is a count kept apart from pidExtBak, so code that fills or resizes the array must
	 * set this count to match.
	 */
	int nIdExtBak;
	int iBackgroundAlpha;
	long []pidExtBak;
}
