/*
 * Serializable search request: map, object and user ids, sort order, paging, and an area with
 * level.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//搜索标注结构
class SrhSign implements Serializable {
	private static final long serialVersionUID = 2883909173459550292L;
	int idMap;
	long idObj;
	long idUser;
	int iSortType;		//排列顺序方式
	int nPageItem;		//每页项目数
	int iPageNo;		//第几页
    int x1,y1,x2,y2,iLevel;
}
