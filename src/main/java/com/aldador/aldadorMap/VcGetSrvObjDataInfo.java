package com.aldador.aldadorMap;

/**
 * Query for server objects under idParent, with a deleted-object switch, a type flag, and a start
 * index and count for paging.
 */
class VcGetSrvObjDataInfo
{
	int bDelFlag; //是否是已删除对象
	int iFlag; //对象类型（0：普通线，下载设备时为设备ID，其他时为期望ID，1：地图，2：表格，3：同步文件夹，4::群）
	long idParent;
	int iCount; //需要获取的数量
	int iStart; //从取第几个数据开始
};
