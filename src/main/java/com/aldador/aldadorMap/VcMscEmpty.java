/*
 * Step that holds only a start time, a run time in milliseconds and a comment.
 */
package com.aldador.aldadorMap;

class VcMscEmpty
{
	long iStartMsec;
	long iRunMsec;
	byte []pstrComment;
}
