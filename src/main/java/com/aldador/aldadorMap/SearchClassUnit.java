/*
 * Holds one category-search result item as filled by the native library: ids, ratings, price,
 * UTF-8 texts, distance in meters and coordinates.
 */
package com.aldador.aldadorMap;

class SearchClassUnit
{
	long iClassHighID;
	long iClassID;
	int iPreKeySta;
	int iPrice;
	int iOverallRating;
	int iEnvironmentRating;
	int iServiceRating;
	int iTasteRating;
	int iCommentNum;
	byte utf8Tag[];
	byte utf8Name[];
	byte utf8Addr[];
	byte utf8Tel[];
	int iDistance; //米
	int iSignIndex; //找到对应临时标注的索引值
	VcLatLng ll; //地图经纬度
}
