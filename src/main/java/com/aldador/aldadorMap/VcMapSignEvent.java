/*
 * Serializable event settings shared by signs and shapes, which each hold one as mse, with a
 * radius, display color, sound alert ids and several int flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapSignEvent implements Serializable
{
	private static final long serialVersionUID = 3704863894048642053L;
	long idAttaSoundAlertHigh;
	int idFnd;
	int nRadius;
	int dwShowClr;
	int idSoundAlert;
	int bFlag;
	int bWndAlert;
	int bSet;
	int bLoopCnt;
	int bret;
}
