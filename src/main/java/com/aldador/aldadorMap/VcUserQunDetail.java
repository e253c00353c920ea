package com.aldador.aldadorMap;

/**
 * Wraps a VcUserQunInfo with long lpThis and lpQmi, nQmi, nMsgUnread, two request times and
 * bGettingMsgNow.
 */
class VcUserQunDetail{

	long lpThis;
	VcUserQunInfo uqi;
	long lpQmi;
	int nQmi;
	int nMsgUnread;
	int tmLastReqMsg;
	int tmMiddleReqMsg;
	int bGettingMsgNow;
};
