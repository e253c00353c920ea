/*
 * Plain data holder pairing current sign count and bytes with limits.
 */
package com.aldador.aldadorMap;

class UserSignLimit {
	int iVipLevel;
	int nCurrentCnt;
	int nCurrentBytes;
	int nLimitCnt;
	int nLimitBytes;
}
