/*
 * Holds a user's account fields, with identity strings kept as raw bytes.
 */
package com.aldador.aldadorMap;

class UserInfo {
	long id;
    byte[] strUser;
    byte[] strNick;
    byte[] strPasswd;
    byte[] strTel;
    int iSecFlag;
    int	iPubFlag;
    int	iStaFlag;
    int iAuthFlag;
}
