/*
 * Serializable record of one map source: name, host, port and URL bytes, a level range, layer
 * flags, auth bytes, a history window and tile settings. Every field, including the long lp
 * fields, is written when the object is serialized.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCustomMap implements Serializable {
	
	private static final long serialVersionUID = -1280928350120347971L;
	
	long lpThis;
	
	byte[] strName;
	byte[] strHost;
	int wPort;
	byte[] strUrl;
	byte[] strGroup;
	/**
	 * iMinLevel and iMaxLevel are independent ints; nothing here keeps the minimum at or below the
	 * maximum.
	 */
	int iMinLevel;
	int iMaxLevel;
	boolean bUseLayer;
	boolean bIsSatellite;
	int iLayerSmallFlag;
	int iLayerBigFlag;
	int idLayerSmall;		//小地图名称id
	int idLayerBig;		//大地图名称id
	int nAuthData; //认证数据长度
	byte[] pAuthData; //认证数据
	int iHostStart;
	int iHostEnd;
	int idBase; //关联的经纬度地图id
	/**
	 * These are longs while the history flags below are ints, so a time kept here may exceed the
	 * int range.
	 */
	long dwHistoryStart; // from 0
	long dwHistoryEnd;
	
	int bIsHistoryMap;//是否是历史影像自定义地图
	int bHistoryEndBeforeDays;//dwHistoryEnd是在当前时间的多少天以前
	int bHistoryEndBeforeMons;//dwHistoryEnd是在当前时间的多少个月以前
	int bHistoryTimeType;//值为0代表历史影像的最新离线时间类型是设定的固定生效时间,值为1代表设定的最新离线时间是当前天的多少天以前,为2代表是当前月的多少月以前
	
	int iVersion;
	int iProto;
	int iTileFormat;            //0:img;1:gif;2:png;3:jpeg
	int iTileSize;	//新版瓦片大小
	int	iCoordType;  // 0:center;1:corner
	int iAuthType;
	int idMap;
	int nTmpChild;
	long lpTmpChild;
}
