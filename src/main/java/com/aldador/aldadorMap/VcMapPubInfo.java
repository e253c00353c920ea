/*
 * Plain holder of per-map, per-level publication figures: counters and scores, user ids,
 * byte-array user names and two publish flags.
 */
package com.aldador.aldadorMap;

class VcMapPubInfo
{
	long idMaxContributeUser;
	long nTotalContribute;
	long nWorldFirst;
	long idMaxNewSign;
	int nMaxNewSign;
	long nSignCnt;
	long nPileUpScore;
	long nPileUpOb;
	long nPileUpIob;
	byte []strMaxNewSignUser;
	byte []strMaxContributeUser;
	int iLevel;
	int iMapID;
	int iMaxNewSignUserPubFlag;
	int iMaxContributeUserPubFlag;
}
