/*
 * Loop-rotation step with mark ids, start and run times in milliseconds, speed, status, direction
 * and a comment.
 */
package com.aldador.aldadorMap;

class VcMsc3dLoopRotate
{
	long idMarkSrv;	
	int idMark;
	long iStartMsec;
	long iRunMsec;
    long iSpeed;
	int bStatus;	
	int bDirection;
	byte []pstrComment;
}
