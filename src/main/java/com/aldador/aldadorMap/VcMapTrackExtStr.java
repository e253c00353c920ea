/*
 * Five byte-array custom type strings numbered 0 to 4.
 */
package com.aldador.aldadorMap;

class VcMapTrackExtStr//额外字符串解析出来的数据
{
	/*自定义类的数据*/
	byte []pstrCustomType0;
	byte []pstrCustomType1;
	byte []pstrCustomType2;
	byte []pstrCustomType3;
	byte []pstrCustomType4;
}
