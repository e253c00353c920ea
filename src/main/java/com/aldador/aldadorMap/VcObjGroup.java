package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcObjGroup
{
	long lpThis;
	int bCrypt;
	int bReadOnly;		// >0表示非加密时只读
	int bRelate;
	int bNotHotId;
	int iStatus;		// 0:未展开, 1:展开
	long lpChild;
	int nChild;
	int bLoadOk;
	int nAllChild;
	/**
	 * Example: zoom 15 and iShowLevelMax 12 give 3, so iShowLevel 4 shows the entry and 3 does
	 * not.
	 */
	int iShowLevel;		// 物标在此缩放级别时显示(-1:表示显示名称在地图上, -2:表示不显示, 其他:表示缩放级别-iShowLevelMax小于此值时由上而下显示在右边)
	int iShowLevelMax;	// 控制iShowLevel不能超过该值
	int bAutoLoad;	// 非0:为进入组时自动载入
	byte[] strName;
	VcObjLineAttr ola;
	int bSaveMerge;	// >0表示需要合并存储
}

//ANDROID_ERASE_END
