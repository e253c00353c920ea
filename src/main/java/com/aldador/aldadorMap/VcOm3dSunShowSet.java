/*
 * Playback settings: loop and start flags, a locked second, a speed, a time range and the last
 * play tick.
 */
package com.aldador.aldadorMap;

class VcOm3dSunShowSet 
{
	boolean bLoop;
	boolean bStart;
	int nSecondLockInDay;
	int iPlaySpeed;
	long tmStart;
	long tmEnd;
	long m_tkPrevPlay;
}
