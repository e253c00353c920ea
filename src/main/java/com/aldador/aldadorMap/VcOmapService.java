/*
 * Holds service state: a version and user, model and map service flags, a server id and a list of
 * map summaries with its count nMap. It also holds a go-to location with its flags, auto-sync
 * settings and timestamps, and an info string.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOmapService
{
	int iServiceVersion;
	byte bUserService;
	byte bModelService;
	byte bMapService;
	// Anonymous service
	byte bAnonymous;
	long idSrv;
	int nMap;
	VcCustomMapSummary[] mpList;
	byte bGetOnServer;
	byte bGetTrackDayByUser;
	byte nGetTrackDay;
	byte bLocalMapGo;
	int idMapGo;
	byte bSetMapGo;
	int bRealLlGo;
	VcLatLngLv llGo;
	byte bAutoSync;
	byte bAutoSyncMinuteByUser;
	int iAutoSyncMinute;
	int tmAuoSyncLast;
	int tmLastGetTrack;
	int iStaGetIntervalSecond;
	byte bLocalNotAlert;
	int iClientVerLimit;
	byte[] strInfo;
	int iUseShareLayer;
}

//ANDROID_ERASE_END
