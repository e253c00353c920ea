package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable record per machine: idMac, retb, bCheck, VIP level, two dw*Md5 ints, serial, UI
 * version, OS type, VIP time, and bind and update times.
 */
class VcMacVipInfo implements Serializable
{
	long idMac;
	byte retb;
	boolean bCheck;
	int iVipLevel;
	int dwMacMd5;
    int dwMbMd5;
    int iMacSn;
    short iUiVer;
    byte iOsType;
    long iVipTime;
    int tmBind;
    int tmUpdate;
};
