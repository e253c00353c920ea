/*
 * Holds the ids, size and type of one requested attachment.
 */
package com.aldador.aldadorMap;

class BbsContentDataReq {
	long cid;
	long extId;
	int extSize;
	int extType;
};
