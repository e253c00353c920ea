/*
 * Step that ties a start time and temporary duration to an object id and a server object id.
 */
package com.aldador.aldadorMap;

class VcMscMap2Animate
{
	long iStartMsec;
	long nTmpDurationMsec;
	int idObj;
	long idObjSrv;
	int bStatus;
	byte []pstrComment;
}
