/*
 * Field-only record of a user id and integer counters, without behaviour.
 */
package com.aldador.aldadorMap;

class PubSignReply {
	long idUser;
	int iPubLevel;
	int bWorldFirst;
	int bMeFirst;
	
	int iGainScore;
	int iGainOb;
	int iGainIob;    
	int iRemainFirstCheckTimes;
	int iRemainTime;
	
}
