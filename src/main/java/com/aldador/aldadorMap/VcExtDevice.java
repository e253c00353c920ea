/*
 * Serializable description of one external device: address, name, type and format, a
 * VcMapTrackPoint, display and status ints, and six byte-array UUID fields split into write,
 * notify and read pairs.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcExtDevice implements Serializable
{
	/**
	 * The fixed UID keeps older serialized devices readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7064852966050518042L;

	long btAddr;
    byte[] strName;
    int iType;
    int iDataFormat;
    VcMapTrackPoint mtp; //设备当前位置,局部变量
    
    
    int iSignIdx;
    long lpDev;
    long lpThis;
    int iShowFlag;  //0没有显示内容 1,在地图上显示信息，左侧列表要高亮
    int bIsSysGps;    /* 是否系统 GPS */
    int iSubType;
    int iBleMode;	//BLE模式;0:BLE_UNKNOWN,1:BLE_SPP,2:BLE_UART
    byte[] strSrvUuidWrite;
    byte[] strCharUuidWrite;
    byte[] strSrvUuidNotify;
    byte[] strCharUuidNotify;
    byte[] strSrvUuidRead;
    byte[] strCharUuidRead;
    int iStatus2;	//设备其他状态，相当于扩展标志位
    int iShowTrack;
};
