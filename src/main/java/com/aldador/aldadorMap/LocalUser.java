/*
 * Serializable record of two byte arrays, strUser and strPwd, and three int flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class LocalUser implements Serializable{
	byte strUser[];
	byte strPwd[];
	int bAutoLogin;
	int bTokenLogin;
	int bOffline;
}
