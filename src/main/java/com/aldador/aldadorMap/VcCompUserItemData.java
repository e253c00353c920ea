/*
 * One item record made of ids, byte-array names, byte flags and int state fields. It also holds
 * five long lp fields, which are plain numbers rather than Java references.
 */
package com.aldador.aldadorMap;

class VcCompUserItemData {
	long idUser;
	byte[] strName;
	byte[] strNameBak; //列表中显示的名字
	byte bHidden; //是否隐藏
	byte bGroup; //是否群组
	byte bOnline; //是否在线
	byte bExpired;
	int iType;
	int iTmpImg;
	int iFndType;
	int iDevStatus;
	long idParent;
	long lpThis;
	long lpChild;
	int iMsg; //消息位掩码
	long lpPrev;
	long lpNext;
	long lpParent;
}
