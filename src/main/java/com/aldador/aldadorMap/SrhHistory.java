/*
 * Holds a search text as bytes, with type, level and float coordinates.
 */
package com.aldador.aldadorMap;

class SrhHistory {
	byte[] strName; // 搜索内容
	int type;
	int level;
    float lat;
	float lng;
}
