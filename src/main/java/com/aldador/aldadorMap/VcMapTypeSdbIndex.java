package com.aldador.aldadorMap;

class VcMapTypeSdbIndex
{
	int iMapType;//地图类型
	int iMapIdx;	//该类型地图的索引
}
