/*
 * Line style values: color, width, line type, alpha and a 3D draw mode; VcObjGroup holds one as
 * ola.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcObjLineAttr
{
	int dwLineClr;
	int iLineWid;
	int iLineType;
	int iLineAlpha;
	int b3dDrawMode;
}

//ANDROID_ERASE_END
