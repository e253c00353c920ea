/*
 * Move step with a target longitude, latitude, altitude and level, plus rotation, eye distance,
 * translate and altitude modes, and object ids.
 */
package com.aldador.aldadorMap;

class VcMscMvLl
{
	long iStartMsec;
	long iJumpMsec;
	int iLevel;
	double lng;
	double lat;
	double alt;
	int bRealLl;
	int bTranslateMode;
	int idObj;
	long idObjSrv;
	int bAltType;
	double fRotateX;
	double fRotateZ;
	double fEyeDist;
	int bStatus;	
	byte []pstrComment;
}
