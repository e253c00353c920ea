package com.aldador.aldadorMap;

/*
 * 下载自定义地图参数对象
 */
class VcCusMapMakeArg
{
	/**
	 * Shared state of a tile download or delete job. The counters change while the worker thread
	 * runs.
	 */
	int xindex;	//图片x索引
	int yindex;	//图片y索引
	int xoffset;	//x索引偏移量
	int yoffset;	//y索引偏移量

	int iOpType;	// 操作
	int iMapID;	//Map ID
	int iLevel;	//层级
	int iDealLevel;
	int nRmp;		// 直接设置随机数
	int iLevelMin; //最小层级
	boolean bRealLl; //是否使用真实经纬度坐标(即转换后在GPS坐标系下的经纬度)
	int nIdSign;
	
	int iThreadRunFlag;    //线程运行标志
	int iTransferFlag;		//是否转向
	/**
	 * Held as long because byte totals summed over many tiles can exceed the int range.
	 */
	long iSuccessLen; //获得文件长度,下载多张图片，多张大小累加
	int iSuccessRec;	//下载图片数
	int iDealRec;	//处理图片数
	int iTotalRec; //每次有多少个地图碎片需要删除或下载
}
