package com.aldador.aldadorMap;

import java.io.Serializable;

class VcExtDeviceBd implements Serializable
{
	private static final long serialVersionUID = -2519153730307730249L;

	long id;
	long lpFnd;
	long iPhoneNumber; 	//卡用户ID
	int iSharePhoneNumber;	 	//被分享用户ID
	/**
	 * Bit 7 is the charging flag and the low seven bits are the capacity. For example, 0x85 means
	 * charging at 5, and 0x40 means not charging at 64.
	 */
	int iBatStatus; 	//bit7:1=充电,0=非充电,其他:电池容量
	int iSignalQuality;

	/**
	 * Bits combine. For example, 5 means sharing to others with the status already sent, and 1
	 * means sharing to others while the status is still being sent.
	 */
	int iShareFlag; //0=not share,bit0=share to others,bit1=other share to me,bit2:状态已发送（0=发送中)
	int iShareIntervalSec;
	int iRecordFlag;	// 方向记录状态
	
	int iPosAutoReport; //定时上报状态
	int iPosAutoReportIntervalSec;	//定时上报间隔时间
	int iLastFDK;
	int iNextSendtime;
	byte[] sVer; 
	int iICStatus; //卡状态
	int nFnd;
	long lpThis;
};
