package com.aldador.aldadorMap;

/**
 * Holds strCompDomain and strCompUser bytes, iCompPort, iCompLockStatus, idUser, VIP level with
 * start and end times, iMacSn and iVersion.
 */
class VcVipAuthInfo {

	byte strCompDomain[];
	byte strCompUser[];
	int iCompPort;
	int iCompLockStatus;
	int idUser;
	int iVipLevel;
	int iVipStartTime;
	int iVipEndTime;
	int iMacSn;
	int iVersion;
	
};
