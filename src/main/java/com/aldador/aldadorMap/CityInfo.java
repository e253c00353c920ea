/*
 * Plain holder for one city's name, ids, type, level, hot flag and position.
 */
package com.aldador.aldadorMap;

class CityInfo{
	String name;
	int idx;
	int id;
	int parentId;
	int type;
	int level;
	int hotFlag;
	double lng,lat;	//目标经纬度
}
