/*
 * Groups detail bytes, two coin counts, an operation flag and time.
 */
package com.aldador.aldadorMap;

class ObUseInfo {
	byte strDetail[];
	int iOb;
	int iIob;
	int iOpFlag;
	int iOpTime;
}
