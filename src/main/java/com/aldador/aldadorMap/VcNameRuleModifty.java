/*
 * Serializable holder of name rule settings: search and replace byte strings, a start and end
 * position, and numbering start, step, bits and current value. It also holds prefix and suffix
 * bytes and an old-name flag.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcNameRuleModifty implements Serializable
{
	private static final long serialVersionUID = 6688602353965706845L;
	int iReplaceMode;
	byte[] strSearch;
	byte[] strRepalce;
	int iCustomRule;
	int iPosStart;
	int iPosEnd;
	int iNumPos;
	byte bNumEnable;
	int iNumStart;
	int iNumStep;
	int iNumBits;
	int iNumCur;
	byte[] strPrefix;
	byte[] strSuffix;
	byte bOldName;
}
//ANDROID_ERASE_END
