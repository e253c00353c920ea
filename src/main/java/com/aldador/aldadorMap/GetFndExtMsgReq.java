/*
 * Plain holder of two long ids, two lengths and bZip.
 */
package com.aldador.aldadorMap;

class GetFndExtMsgReq
{
	long idLog;
	long idExt;
	int nExtLen;
	int nExtOrgLen;
	int bZip;
}
