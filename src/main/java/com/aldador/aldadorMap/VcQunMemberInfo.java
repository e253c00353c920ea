/*
 * Serializable group member record: group and user ids, a name, line and circle colors, and show
 * flags. It also holds creation and message times, an online status, and the last latitude,
 * longitude and altitude.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcQunMemberInfo implements Serializable
{
	private static final long serialVersionUID = 7058998552426981101L;
	long lpThis;
	long idQun;
	long idUser;
	byte[] strName;
	int dwClrLine;
	int dwClrCircle;
	byte bShowAlpha;
	int iLastAlt;
	byte bShowFlag;
	int tmCreate;
	int tmLastMsg;
	int iPicFlag;
	byte iOnlineStatus;
	int iStaFlag;
	int iLastDiff;
	int iMsgFlag;
	double dLastLat;
	double dLastLng;
	byte bret;
	int tmLastLl;
}

//ANDROID_ERASE_END
