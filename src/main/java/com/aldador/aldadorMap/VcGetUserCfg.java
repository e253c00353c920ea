package com.aldador.aldadorMap;

class VcGetUserCfg
{
	int iType; //取键值类型
	int bGetData; //是否取值
};
