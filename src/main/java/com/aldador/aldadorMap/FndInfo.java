/*
 * Holds two long ids, three byte-array texts and two flag ints.
 */
package com.aldador.aldadorMap;

class FndInfo{
	long	iUserID = 0;
	long	iiAuth = 0;
	byte[] strNick;
	byte[] strUserName;
	byte[] strTel;
	int nSecFlag;				/*保密设置*/
	int nAuthFlag;				/*认证设置*/			
}
