/*
 * Holds a byte-array strName, two byte flags, an int dwMd5 and two int ids.
 */
package com.aldador.aldadorMap;

class VcCustomMapSummary {
	byte[] strName;
	byte bCryptFlag;
	byte bGetOnServer;
	int dwMd5; 
	int idMapLocal;
	int idMap;
}
