/*
 * Serializable record with no explicit serialVersionUID; the runtime derives one from the class.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCompassPngInfo implements Serializable {
	int id;
	byte[] strName;
	int nLen;
	int bDown; //如果为1代表需要从服务器下载
}
