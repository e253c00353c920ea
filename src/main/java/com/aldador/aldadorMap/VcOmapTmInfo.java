package com.aldador.aldadorMap;

class VcOmapTmInfo
{
	/**
	 * 0 is the pause marker, so a real clock reading of 0 cannot be represented.
	 */
	long msCurrent;		// 当前次奥普时钟时间(0表示暂停同步, 非0表示和服务同步)
	long msDuration;	// 时钟已运行的毫秒数
}
