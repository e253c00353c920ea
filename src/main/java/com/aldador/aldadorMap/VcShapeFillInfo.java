/*
 * Fill image record: hash id, name, id, image width and height, and an image data handle and
 * length.
 */
package com.aldador.aldadorMap;

class VcShapeFillInfo
{
	long lpThis;
	int idHash;
	byte[] strName;
	int id;
	int nImgWidth;
	int nImgHeight;
	long lpImgData;
	int nImgDataLen;
}
