/*
 * Plain holder for one sign's summary: ids, map point, byte-array texts, vote counts and
 * publishing fields, with no behavior.
 */
package com.aldador.aldadorMap;

class SignSummary 
{
	long idObj;
	VcMapPoint mp;

	long idMaxSupportUid;
	long idUser;
	byte[] strSignName;
	byte[] strSignTxt;
	byte[] strSignComment;
	byte[] strUserName;
	byte[] strMaxSupportName;
	long nScore;
	int nSupport;
	int nOppose;
	int iSignTxtId;

	int iSignPic;

	long lPointer;
	int iOsType;
	long idBbsTitle;
	int  macsn;
	int  iAltitude;
	int  iTime;
	int  iPubFlag;
	int  iPubLevel;
	int  iMaxSupportPubFlag;
}
