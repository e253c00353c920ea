/*
 * Holds one track's summary fields with no behavior of its own; key, name and title are kept as
 * raw byte arrays, and the points are in mpList.
 */
package com.aldador.aldadorMap;

class TrackSummary {
	long idObj;
	long idUser;
	int nMp;

	long idBbsTitle;
	int nDataLen;
	int iMaxSpeed;
	int nDownCnt;
	int nReadCnt;
	byte[] strKey;
	byte[] strName;
	byte[] strTitle;

	int tStart;
	int tEnd;
	int minalt;
	int maxalt;
	int nScore;
	int flagType;
	int flagAuth;
	int flagSign;
	int flagPub;
	int flagDifficulty;

	int nPoint;
	VcMapPoint[] mpList;

	int nSummaryLen;
	int nTotalDist;
}
