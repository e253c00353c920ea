package com.aldador.aldadorMap;

/**
 * Four ints: length, offset, node id and ret.
 */
class VcMapModelCommentHdr 
{
	int nLen;
	int iOffset;
	int idNode;
	int ret;
};
