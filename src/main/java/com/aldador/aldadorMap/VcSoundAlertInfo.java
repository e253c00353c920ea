package com.aldador.aldadorMap;

/**
 * Holds an id, nDataLen and strName bytes; nDataLen is not tied to any array here.
 */
class VcSoundAlertInfo{

	int id;
	int nDataLen;
	byte strName[];
};
