package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable status record: idUser, a long iVipTime, VIP level, type and flag, score and ob
 * values, bind and device limits, upgrade and delete-bind score/ob fields, strMacName bytes and
 * iMacSn.
 */
class VcUserVipStatus implements Serializable{
	private static final long serialVersionUID = 8109071275395892280L;
	long idUser;
	long iVipTime;
	int iVipLevel;
	int iVipType;
	int iUpTime;
	int iVipFlag;
	int iBindCnt;
	int iMyScore;
 	int iMyOb;
	int iBindLimit;
	int iDevLimit;
	int iVipUpgradeScore;
	int iVipUpgradeOb;
	int iVipDelBindScore;
	int iOpTime;
	byte strMacName[];
	int iMyIob;
	int iMacSn;
};
