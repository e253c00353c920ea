package com.aldador.aldadorMap;

/**
 * Message holder that mixes raw fields (ids, flags, times, and the pInfo and strNickFrom bytes)
 * with String title, content and data, and an untyped oData.
 */
class VcSrvMessage {
	
	int type;
	int bExtDataOK;
	long idExt;
	long idFrom;
	long idLog;
	int iReadFlag;
	int iLogTm;
	long iiAuth;
	int iExtType;
	int iExtLen;
	int direction;
	int nMsgCount;
	int nInfoLen;
	byte []pInfo;
	byte []strNickFrom;
	String sTitle;
	String sContent;
	String sData;
	Object oData;
	
};
