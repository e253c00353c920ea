/*
 * One Fnd entry: id, name bytes, sign index, show flag, a VcMapTrackPoint and lpThis.
 */
package com.aldador.aldadorMap;

class VcExtDeviceFnd
{
	long id;
	byte[] strName;
	int iSignIdx;
	int iShowFlag;
	VcMapTrackPoint mtp;
	long lpThis;
};
