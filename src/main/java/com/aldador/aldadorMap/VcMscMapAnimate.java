/*
 * Map animation step with start, duration, cycle and keep times in milliseconds, an angle, shape
 * and line types, and object ids.
 */
package com.aldador.aldadorMap;

class VcMscMapAnimate
{
	long iStartMsec;
	long nDurationMsec;
	double dAngle;
	long nAniCycleMsec;
	long nKeepMsec;
	int iAniShapeType;
	int iAniLineType;
	int idObj;
	long idObjSrv;
	int bStatus;	
	byte []pstrComment;
}
