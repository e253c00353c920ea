/*
 * Plain record of one texture: ids, long handles, a byte-array name and a length.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeTex implements Serializable
{
	int id;
	long hHandle;
	int idTexture;
	int nDdsLen;
	long lpImg;
	long lpDds;
	byte[] strTexName;
	int idMd5; //用于比较纹理是否相同
};
