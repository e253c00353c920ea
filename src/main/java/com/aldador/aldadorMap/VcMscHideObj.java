/*
 * Hide step that lists object ids as int and long arrays, each with its own separate count field.
 */
package com.aldador.aldadorMap;

class VcMscHideObj
{
	long iStartMsec;	
	int iHide;		
	int nList;
	int []pdwList;
	int nListSrv;
	long []pdwListSrv;
	int bStatus;	
	byte []pstrComment;
}
