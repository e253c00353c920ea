/*
 * Plain data holder for a user's name, id, scores and integer statistics.
 */
package com.aldador.aldadorMap;

class UserScoreInfo {
	byte[] strUser;
	long idUser;
	int uscore;
	int rscore;
	int uscoreidx;
	
	int usign;
	int utrack;
	int usscnt;
	int usbcnt;
	int usonline;
	
	int bbstitle;
	int bbsreply;
}
