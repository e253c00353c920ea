/*
 * Holds uPort and bAutoLogin, a byte flag, five byte-array fields and an int idBak.
 */
package com.aldador.aldadorMap;

class VcCompUserLoginExt {
	int uPort;
	int bAutoLogin; //是否自动登录
	byte bReverseProxy; //是否走反向代理
	byte[] strProxyUser;
	byte[] strProxyPwd;
	byte[] strSrvHost;
	byte[] strSrvUser;
	byte[] strSrvPwd;
	int idBak;
}
