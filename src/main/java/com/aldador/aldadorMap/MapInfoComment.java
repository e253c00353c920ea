/*
 * Plain field holder: map id, comment bytes, user, time, level, flags.
 */
package com.aldador.aldadorMap;

class MapInfoComment {
	int mapid;
	byte[] strComment;
	long idUser;
	int iUpTime;
	int iLevel;
	int iFlag;
}
