/*
 * Plain record of a class entry: an id, its parent id and raw name bytes.
 */
package com.aldador.aldadorMap;

class BaiduClass {
	int pid;
	byte[] strName;
	int id;
};
