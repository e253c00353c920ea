package com.aldador.aldadorMap;

/**
 * One device message: three long ids, a receive time, name and text as byte arrays, and a read
 * flag.
 */
class VcDbDevMsg 
{
	long idMsg;
	long idRecver;
	long idSender;
	int tmRecv;
	byte[] strDevName;
	byte[] strMsg;
	int iReadFlag; 
};
