/*
 * Status data for a group friend: ids, show and online flags, a bound device, a nickname, and a
 * track point handle, count and point.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcQunStaData
{
	long lpThis;
	long idQun;
	long idFnd;
	int iShowStaFlag;
	int bFollowFndSta;
	int bOnLine;
	long idBindDev;
	byte[] strNick;
	long lpMtp;
	int nMtp;
	int bNotShowNick;
	VcMapTrackPoint mtp;	// 上面lpMtp为此值变化而改变，要优化内存效率
}

//ANDROID_ERASE_END
