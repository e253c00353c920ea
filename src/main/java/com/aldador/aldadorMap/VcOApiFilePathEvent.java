/*
 * Holds a version value, a type code and a path as bytes.
 */
package com.aldador.aldadorMap;

class VcOApiFilePathEvent {
	int iVer;//发送给调用者， 调用者回调connectServiceChanged，是否返回了正确的iVer
	int iType;//0：表示文件路径没找到，需要把iVer对应的数据copy到strPath对应的路径（只针对VEVENT_CODE_API_FILE_PATH）
			//1：文件已存
	byte[] strPath;
}
