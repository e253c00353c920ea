package com.aldador.aldadorMap;

/**
 * Two longs: a time in seconds and lpThis.
 */
class VcHistoryVersionDataExt 
{
	long tmSec;
	long lpThis;
};
