package com.aldador.aldadorMap;

/**
 * Track-sharing and retrieval settings: share id and flag, day counts, fetch interval, first and
 * last fetch times and a record total.
 */
class VcGpsTrackSet 
{
	long idShareMac;
	int iShareFlag;
	int nSaveDay;
	int nGetTrackDay;
	int iGetTrackInterval;
	int tmFirstGetTrack;
	int tmLastGetTrack;
	int nTotalRecord;
};
