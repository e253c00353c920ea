/*
 * Holds an id, nickname bytes, group, colour, alpha and flag ints.
 */
package com.aldador.aldadorMap;

class FndList{
	long idFnd;        /*用户ID*/
	byte[] strNick;
	
	int staflag;
	int idGroup;		/*群组*/
	int flag;
	int clrFill;
	int clrCircle;
	int iShowAlpha;
	int bOnLine;
	int bAutoGetSta;
	int bNotShowNick;
}
