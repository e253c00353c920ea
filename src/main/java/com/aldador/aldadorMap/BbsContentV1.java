package com.aldador.aldadorMap;

/**
 * One post row from DbGetBbsContent; a non-zero extType marks an attachment and bDataOK marks it
 * received.
 */
class BbsContentV1 {
	long cid;			// 帖子内容ID
	long idUser;		// 回复用户ID
	int flag;			// 标志, 0: 正常内容, 1: 此用户发言被屏蔽
	int cidx; 			// 0表示标题(楼主)
	int tlen;			// strContent内容长度
	byte[] strContent;	// utf8字符串
	int bDataOK; 		// 网络是否接收完成
	int score; 			// 回复的得分
	int uscoreidx;
	int uscore;
	int crtime; 		// 回复时间
	byte[] strUser; 	// 回帖用户名
	
	// 以下是要加入外部文件的结构
	int extType;		// 外部文件类型
	int extLen; 	 	// 外部文件大小(字节)
	long extID;			// 外部文件ID
};
