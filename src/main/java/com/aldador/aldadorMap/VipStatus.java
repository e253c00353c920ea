package com.aldador.aldadorMap;

/**
 * Plain data holder; it has no behavior.
 */
class VipStatus {
	long idUser;	//用户id
	int iVipFlag;
	long iVipTime;
	int iVipLevel;	//vip等级
	int iVipUpgradeScore;	//升级花费的积分
	int iVipUpgradeOb;	//升级花费的奥维币
	int iMyScore;			//我的积分
	int iMyOb;				//我的奥维币
	int iOpTime;
	int iUpTime;
}
