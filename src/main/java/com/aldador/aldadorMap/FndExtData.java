/*
 * Plain data holder: an id, an int and three boolean flags.
 */
package com.aldador.aldadorMap;

class FndExtData{
	long idFnd;
	int nMtp;
	boolean bFollowFndSta;
	boolean bShowRealTrack;
	boolean bShowMTrack;
}
