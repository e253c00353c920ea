/*
 * Plain holder for the fields of one VIP device binding record.
 */
package com.aldador.aldadorMap;

//VIP绑定设备信息
class UserVipBind {
    int iFlag;
    int iOsType;
    long idMac;
    int iMacSn;
    int tmBind;
    byte[] strMacName;
}
