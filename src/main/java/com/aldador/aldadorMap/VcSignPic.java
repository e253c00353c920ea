package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable set of ten int fields: iSignPic, the iSignPicNum group with its color, size and x/y
 * offsets, iPicClr, iPicOpy, iPicScale and iSignAlignFlag.
 */
class VcSignPic implements Serializable{
	private static final long serialVersionUID = 643055540193734102L;

	int iSignPic;
	int iSignPicNum;
	int iSignPicNumClr;
	int iSignPicNumSize;
	int iPicClr;
	int iPicOpy;
	int iPicScale;
	int iSignPicNumOffx;
	int iSignPicNumOffy;
	int iSignAlignFlag;

};
