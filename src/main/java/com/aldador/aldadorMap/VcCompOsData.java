package com.aldador.aldadorMap;

/**
 * lpOcoh and lpThis hold pointer values stored as long.
 */
class VcCompOsData {
	byte strPath[] ;//数据路径
	int iLoadFlag;//是否加载此数据
	int iDataSaveFlag;//数据保存方式
	long lpOcoh;//此数据相关的数据页数据,不一定为当前数据页
	long lpThis;//对应的外层class的指针
	int tmUpdate;
}
