/*
 * Holds the byte arrays strUser and strPwd with a boolean bAnonymous.
 */
package com.aldador.aldadorMap;

class VcCresdaUser {
	byte[] strUser;
	byte[] strPwd;
	boolean bAnonymous; //是否游客登录
}
