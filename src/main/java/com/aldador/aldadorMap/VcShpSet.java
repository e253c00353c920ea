/*
 * Holds two int type fields and byte-array text: a template, name and comment lists, sTableFiled
 * rows and a three-level sTableValue array.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcShpSet implements Serializable{
	private static final long serialVersionUID = -8014197501797420171L;

	int iTitleType;
	int iCommentType;
	byte sTemplate[];
	byte sName[][];
	byte sComment[][];
	byte sTableFiled[][];
	byte sTableValue[][][];
};
