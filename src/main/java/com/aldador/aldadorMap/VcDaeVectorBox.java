/*
 * Serializable box record: a VcVectorFloat array, min, max and one more vector, a float and three
 * byte flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeVectorBox implements Serializable
{
	VcVectorFloat[] vfBoxD;
	VcVectorFloat vfMin,vfMax,vfMidD;
	float fToEye;
	byte bCalcOK;
	byte bCalcDstOK;
	byte bShowBox;
};
