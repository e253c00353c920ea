/*
 * Serializable record with no explicit serialVersionUID, so the runtime derives one from the
 * class's shape.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCompLoginAuthUser implements Serializable {

	long idUser;
	byte[] strCompany;
	byte[] strHost;
	int iPort;
	int iFlag; //验证方式
}
