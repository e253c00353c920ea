/*
 * Script holder whose arrays pMst and pMsc sit beside the separate counts nMst and nMsc, so code
 * that resizes an array must update its count too.
 */
package com.aldador.aldadorMap;

class VcMapScript
{
	int nMst;
	byte []strName;
	byte []pstrScript;
	byte []pstrComment;
	VcMapScriptTrack []pMst;
	int nMsc;
	VcMapScriptCmd []pMsc;
}
