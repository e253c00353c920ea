/*
 * Holds the byte arrays strUser, strPwd and strHost, plus the ints uPort and bAutoLogin.
 */
package com.aldador.aldadorMap;

/**
 * 对应当前登录用户信息
 */
class VcCompUserLogin {
	byte[] strUser;
	byte[] strPwd;
	byte[] strHost;
	int uPort;
	int bAutoLogin; //是否自动登录
}
