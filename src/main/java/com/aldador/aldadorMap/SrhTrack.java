package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * serialVersionUID must stay fixed so stored instances still deserialize.
 */
class SrhTrack implements Serializable {
	private static final long serialVersionUID = 8045468250035953682L;
	long idObj;
	long idUser;
	int iPageNo;// 页数
	int iFilterFlag;// 过滤用
	int nPageItem; // 每页项目数
	int iLevel;
	int x1, y1, x2, y2; // 矩形区域
	int iSrhType; // 搜索类型
	int iSortType; // 排序类型
	byte strSrhKey[]; // 搜索关键字
}
