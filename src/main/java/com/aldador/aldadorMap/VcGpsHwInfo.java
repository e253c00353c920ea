package com.aldador.aldadorMap;

/**
 * Firmware release bytes, a log count and a log-overwrite setting.
 */
class VcGpsHwInfo 
{
	byte[] fwrelease;
	int nLogCount;
	int logFullOverwrite;
};
