package com.aldador.aldadorMap;

/**
 * Directions overlay attributes: overlay index, name, level range, engine, group, edit flag,
 * bRealLl, unit count, comment, line style and a VcMapObj3DView.
 */
class VcMapDirections
{
	int iOverlayIdx;
	byte[] strName; 
	int iShowLevel; 
	int iShowLevelMax; 
	int iEngineType; 
	byte[] strGroup;  
	int bEdit; 
	byte bRealLl; 

	int nUnit; 
	byte[] pstrComment; 

	int iLineWidth; 
	int dwLineClr; 
	int iLineAlpha; 

	VcMapObj3DView mov3d; 
};
