/*
 * Plain holder of a user id, map id, level, flag and name bytes.
 */
package com.aldador.aldadorMap;

class GetFirstSignInfo
{
	long idUser;
	int iMapID;
	int iLevel;
	int iPubFlag;
	byte strName[];
}
