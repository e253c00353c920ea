/*
 * Ranking reply for one map: sign count, contribution totals, first counts, pileup scores, publish
 * flag and user name.
 */
package com.aldador.aldadorMap;

class VcRankingAreaReply
{
	int idMap;
	long nSignCnt;
	long iTotalContribute;
	long nWorldFirst;
	long nMeFirst;
	long iPileupScore;
	int iPubFlag;
	byte[] strUser;
	long idMaxContribute;
	long iPileupOb;
	long iPileupIob;
}
