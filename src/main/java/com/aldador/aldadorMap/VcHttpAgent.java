package com.aldador.aldadorMap;

/**
 * HTTP proxy settings: address, port, user and password bytes, auth type, an int map with its
 * count, and an agent flag.
 */
class VcHttpAgent
{
	byte[] strIP; 
	/**
	 * A Java short is signed, so a port above 32767 reads back negative unless masked with 0xFFFF.
	 */
	short wPort;
	byte[] strPorxyUser;
	byte[] strPorxyPwd;
	int iProxyAuthType; //0:不需要验证,1:Basic,2:NTLM,3:Basic和NTLM,4:自动判断
	int[] iHttpMap;
	int nHttpMap;
	int iAgentFlag; //1:不使用代理,2:使用代理
};
