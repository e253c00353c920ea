/*
 * Serializable display settings for a friend in a group: ids, nickname bytes, circle and fill
 * colors, and byte flags for the nickname, show mode and alpha.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcQunStaShow implements Serializable
{
	private static final long serialVersionUID = 4920930021942654018L;
	long lpThis;
	long idQun;
	long idFnd;
	long idUser;
	byte[] strNick;
	int dwClrCircle;
	int dwClrFill;
	byte bNotShowNick;
	byte iShowFlag;
	byte iShowAlpha;
}

//ANDROID_ERASE_END
