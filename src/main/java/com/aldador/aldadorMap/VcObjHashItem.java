/*
 * Serializable node of a hash tree. Each item carries its own handle and its parent's handle, a
 * child count with a child handle, and a server id. It also holds a modify time, a size and md5
 * values, plus merge, skip-load and change flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcObjHashItem implements Serializable
{
	long lpThis;
	long lpParent;
	int iType;
	long idSrv;
	int tmModify;
	long iSize;
	int dwMd5;
	int bMerge;	// 非0:需要合并
	int bNotLoad;	// 非0:不要加载
	int bChange;	// 哈希值发生了变化（用于服务器比较）
	int nChild;
	long lpChild;
	int nAllChild;
	int bAllChild;
	byte[] strName;
	int idObj;
	int bData;
	long llData;
	int dwData;
	int dwMd5d;
	int nMax;	// 子项的最大数超过此数字将直接同步对象(从0开始计算)
}

//ANDROID_ERASE_END
