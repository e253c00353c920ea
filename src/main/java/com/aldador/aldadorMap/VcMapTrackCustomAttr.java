/*
 * Six custom int fields, the same set that VcMapTrack stores inline.
 */
package com.aldador.aldadorMap;

class VcMapTrackCustomAttr//自定义数据
{
	int dwCustom1;
	int dwCustom2;
	int iCustomType1;
	int iCustomType2;
	int iCustomType3;
	int iCustomType4;
}
