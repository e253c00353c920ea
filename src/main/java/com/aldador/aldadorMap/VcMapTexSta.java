package com.aldador.aldadorMap;

class VcMapTexSta//统计数据
{
	long lpData;//内存指针
	byte bNeedLoad;//是否需要载入
	byte bChange;//是否改变了
	int id;//ID
	int nLen;//纹理长度
	/**
	 * dwMd5 is an int, while VcMapTex.idMd5 is a long.
	 */
	int dwMd5;//纹理MD5的值
	int iType;//纹理的类型
	byte []strTexName;//文件名
	long iDataOffset;//一组内纹理的文件偏移
	int iRefCount;
}
