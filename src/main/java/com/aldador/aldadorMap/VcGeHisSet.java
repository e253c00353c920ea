package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Settings of the historical imagery player: the play type, the single date or the start and end
 * of the played range (seconds), the step interval, the speed and whether it loops.
 */
class VcGeHisSet implements Serializable {
	int iDhType;
	int iDhInterval;
	int iDhSpeed;
	boolean bDhLoop;
	boolean bIsCresdaCall;
	long tDate;
	long tStart;
	long tEnd;
}
