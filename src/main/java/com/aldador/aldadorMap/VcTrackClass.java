package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable track style: strClassName bytes and int line type, width, color, opacity and style,
 * each matched by a bClose byte, plus iLinkAttr.
 */
class VcTrackClass implements Serializable{
	private static final long serialVersionUID = 5885914421692674206L;
	
	byte[] strClassName;
	int iLineType;
	int iLineWidth;
	int iLineClr;
	int iOpacity;
	int iTrackStyle;
	byte bCloseLineType;
	byte bCloseLineWidth;
	byte bCloseLineClr;
	byte bCloseOpacity;
	byte bCloseTrackStyle;
	int iLinkAttr;
};
