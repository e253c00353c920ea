package com.aldador.aldadorMap;

//缓存纹理对象
class VcMapTex
{
	long lhHandle;//文件的句柄
	long idMd5;//内容MD5值
	int tmLast;//最后一次使用时间	
	int iMipHeidht;//高度
	int iMipWidth;//宽度
	int iMipLevel;//层次数

	byte bUse;
	boolean bMipAlpha;//是否mipmap中有alpha
	boolean bUseDds;
	boolean bTransparent;
	
	/**
	 * lpData and lpImg are addresses kept as long; nothing here releases them.
	 */
	long lpData;
	long lpImg;//放纹理的内存
	int nDataLen;
	
	int idTexture;//纹理ID
}
