/*
 * Serializable holder for a checksum, total and sent lengths, a type, an offset and name bytes.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMsgFileHdr implements Serializable
{
	int /*U32*/ dwMd5;
	long nTotalLen;
	int nSendLen;
	int iType;
	int[] ret;
	int iOffset;
	byte[] strFn;
}
