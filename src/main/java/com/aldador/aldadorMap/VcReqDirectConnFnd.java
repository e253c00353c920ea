package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcReqDirectConnFnd implements Serializable
{
	/**
	 * There is no serialVersionUID, so changing fields breaks reading of earlier serialized
	 * requests.
	 */
	long idMe;
	long idFnd;
	byte bReqType;
	byte iReqFlag;		// 0:未发送请求, 1:发送UDP请求不知对方是否安装本程序版本, 2:发送UDP请求知道对方安装本程序版本, 3:初始版本尝试UDP请求, 5:刷新应用服务提供端超时
	byte bUdp;			// 0:未初始化, 1:UDP(有连接请求时从对端的UDP获得), 2:TCP
	byte iFndFlag;		// 0:申请发起端(本端为被申请端), 1:被申请端
	byte iMeFlag;		// 0:UDP申请发起端(本端为TCP接收端), 1:TCP发送端(本端为UDP被申请端), 初始化为0
	byte iRefuseFlag;	// 0:未拒绝, 1:拒绝, 2:UDP申请发起端(本端为TCP接收端), 3:TCP发送端(本端为UDP被申请端)
	byte iVersionFlag;	// 0:未初始化版本受限与否, 1:版本受限(版本低无法检测到是否安装台式版本), 2:版本正常
	int[] ret;
	long idToken;		// ret为1时，由该字段存储token
	int dwMyIP;			// iMeFlag为0为公网本端IP
	/**
	 * Port held in an int so 0 to 65535 stays positive.
	 */
	int wMyPort;		// iMeFlag为0为公网本端端口
	int dwMyInsideIP;	// iMeFlag为0为内网本端IP
	int wMyInsidePort;	// iMeFlag为0为内网本端端口
	int dwFndIP;		// 对端IP（动态）
	int wFndPort;		// 对端端口（动态）
	int dwFndInsideIP;	// iMeFlag为0为对端内网IP
	int wFndInsidePort;	// iMeFlag为0为对端内网端口
}

//ANDROID_ERASE_END
