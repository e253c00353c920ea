/*
 * Holds a decoded bound-account list; only the first bindCount entries of item are read.
 */
package com.aldador.aldadorMap;

class VcBind3rdAuthList {
	int bindCount;
	int item[]; // 绑定的第三方类型列表。
}
