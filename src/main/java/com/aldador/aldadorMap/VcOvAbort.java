/*
 * Holds an abort code and a time value as two ints.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOvAbort
{		
	int iCode;
	int iTime;
}

//ANDROID_ERASE_END
