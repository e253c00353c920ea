package com.aldador.aldadorMap;

/**
 * Connection settings: two host strings, an auth URL, auth type, auth data bytes with their
 * length, and a use flag.
 */
class VcGeEnterpriseCfg
{
	byte[] strGeHost;
	byte[] strGeHisHost;
	byte[] strAuthUrl;
	int iAuthType;
	byte[] pAuthData;
	int nAuthData;
	byte bUseIf;
};
