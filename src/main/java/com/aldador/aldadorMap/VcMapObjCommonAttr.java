package com.aldador.aldadorMap;

/**
 * Common object attributes: overlay index, level range, a 3D view, name and comment as Strings,
 * and an edit-mode int.
 */
class VcMapObjCommonAttr
{
	int iOverlayIdx;
	int iShowLevel;
	int iShowLevelMax;
	VcMapObj3DView mov3d;
	String strName;
	String strComment;
	int bEditMode;
};
