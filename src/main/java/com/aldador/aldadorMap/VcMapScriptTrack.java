/*
 * Minimal track entry: one id plus two int fields named bTmp and bTmp2.
 */
package com.aldador.aldadorMap;

class VcMapScriptTrack
{
	int dwTrackID;
	int bTmp;
	int bTmp2;	
}
