package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable record for idQun: six byte flags, ret0/ret1, idOwner and idStaDev, create, limit
 * and message times, share flag, table index, byte usage with MB and count limits, user count,
 * strName and strBulletin bytes, and lpThis.
 */
class VcUserQunInfo implements Serializable{
	private static final long serialVersionUID = 4625832295889142332L;
	long idQun;
	byte bAdmin;
	byte bTeam;
	byte bInvalid;
	byte bStaFlag;
	byte bMsgFlag;
	byte bPicFlag;
	int ret0;
	int ret1;
	long idOwner;
	long idStaDev;
	int tmCreate;
	int tmLimit;
	int iShareFlag;
	int tmLastRecv;
	int tmFirstMsg;
	int tmLastMsg;
	int iTableIdx;
	long nUseBytes;
	int nLimitMb;
	int nLimitCnt;
	int nUesrCnt;
	byte strName[];
	byte strBulletin[];
	long lpThis;
};
