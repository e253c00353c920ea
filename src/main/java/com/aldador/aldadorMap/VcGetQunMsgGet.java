package com.aldador.aldadorMap;

class VcGetQunMsgGet
{
	long idQun; //要获取的群
	long idLastMsg; //上次收到的最后一条消息ID
	int iMaxGet; //最多获取几条消息
	int tmFrom;
	int tmTo;
	int iTableIdx; //取哪个表
};
