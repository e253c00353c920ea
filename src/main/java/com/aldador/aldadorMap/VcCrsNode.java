/*
 * Serializable node record with a parent id, level, path and a parameter block whose class is also
 * Serializable.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class  VcCrsNode implements Serializable {
	int id;
	String name;
	boolean bIsParent;
	String proj;
	String wkid;
	int level;
	int iProjType;
	int iType;
	int parentId;
	String strPath;
	int iSelIndex;
	byte bSrhed;
	VcCrsSevenParam sevenParam;
};
