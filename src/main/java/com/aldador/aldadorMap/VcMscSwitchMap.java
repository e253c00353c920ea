/*
 * Step naming a map type and 3D mode to use from a start time.
 */
package com.aldador.aldadorMap;

class VcMscSwitchMap
{
	long iStartMsec;	
	int iMapType;
	int i3dMode;
	int bStatus;	
	byte []pstrComment;
}
