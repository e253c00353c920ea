package com.aldador.aldadorMap;

/**
 * Plugin path bytes, an enable byte, and dwRet as an int array.
 */
class VcHidePlugin 
{
	byte[] strPath;
	byte bEnable;
	int[] dwRet;
};
