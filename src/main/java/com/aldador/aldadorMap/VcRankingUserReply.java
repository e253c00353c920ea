/*
 * Ranking reply for one user: id, publish flag, name, and counts of firsts, tracks and signs.
 */
package com.aldador.aldadorMap;

class VcRankingUserReply
{
	long idUser;
	int iPubFlag;
	byte[] strUser;
	int nWorldFirst;
	int nMeFirst;
	int nTrackCnt;
	int nSignCnt;
}
