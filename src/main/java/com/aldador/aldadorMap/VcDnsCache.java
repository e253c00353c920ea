package com.aldador.aldadorMap;

/**
 * Pairs host-name bytes with an int address value.
 */
class VcDnsCache 
{
	int dwIP;
	byte[] strHost;
};
