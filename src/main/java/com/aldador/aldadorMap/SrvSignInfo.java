/*
 * Holds seven plain fields with no behavior; strTitle is kept as raw bytes.
 */
package com.aldador.aldadorMap;

class SrvSignInfo {
	int iType;
	int idMd5;  				//md5编号
	int iFlag;
	int iDataLen;    			//标牌大小
	int iLocalExist;
	int iLocalChange;
	byte []strTitle;				//标牌名
}
