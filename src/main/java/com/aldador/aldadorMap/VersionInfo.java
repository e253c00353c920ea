package com.aldador.aldadorMap;

/**
 * Holds iVersion, iVersionLen, iMd5Value and strVersionInfo bytes as plain fields.
 */
class VersionInfo {
	
	int iVersion;
	int iVersionLen;
	int iMd5Value;
	byte strVersionInfo[];
}
