/*
 * Holds one advert message's id, neighbour ids, title and text as raw bytes.
 */
package com.aldador.aldadorMap;

class OSrvAdvertInfoNew {
	int idPrevMsg;
	int idNextMsg;
	int idMsg;
	int tRecv;
	int bDataOk;
	int iExtType;
	int iExtSize;
	byte[] strTitle;
	byte[] strTxt;
}
