package com.aldador.aldadorMap;

/**
 * Group attributes: relate and 3D draw flags, line alpha and colour, and three flag-style ints.
 */
class VcMapGroupUniqueAttr
{
	int bRelate; //是否共享属性,（当有区域和线同时点到了这个群，如果同属性，则显示为选中属性）
	int b3dDrawMode; //给外部GIS用，0：贴地，1：绝对高度
	int iLineAlpha;
	int dwLineClr;
	int bNotHotId;
	int bAutoLoad;
	int bSaveMerge;
};
