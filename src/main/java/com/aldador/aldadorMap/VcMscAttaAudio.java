/*
 * Audio attachment step with its start time, attachment start and end offsets and durations in
 * milliseconds, plus speed and status.
 */
package com.aldador.aldadorMap;

class VcMscAttaAudio
{
	long idAtta;
	long iStartMsec;
	long iAttaStartMsec;
	long iAttaEndMsec;
	long nDurationMsec;
	long nTmpDurationMsec;
	int bSpeed;
	int bStatus;	
	byte []pstrComment;
}
