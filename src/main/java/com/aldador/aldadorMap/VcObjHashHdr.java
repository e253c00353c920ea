package com.aldador.aldadorMap;

class VcObjHashHdr
{
	int dwMd5;		// 参与md5的字节首地址
	int iCnt;			// 哈希项数
	int iHashType;	// 哈希类型(0:路标, 1:轨迹)
	/**
	 * Only command 0 submits the list; 1 to 3 are update notices, each to a different recipient.
	 */
	int iHashCmd;	// 哈希命令(0:提交哈希列表, 1:通知服务器数据有更新, 2:通知其他用户有更新, 3:通知其他设备有更新)
	int iVer;			// 客户端版本(app版本)
	int iExtData;
}
