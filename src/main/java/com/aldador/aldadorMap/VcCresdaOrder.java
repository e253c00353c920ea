package com.aldador.aldadorMap;

class VcCresdaOrder {
	/**
	 * Order totals over all quarters. idOrder and idUser are ints here, unlike the long ids in
	 * other classes.
	 */
	long lpThis;
	int idOrder;
	int idUser; //子用户id
	int iStatus;
	int tmCreate;
	int tmBuy; //service buy time
	int tmSrv; //srv field
	int iQuarters; //总季度数
	double dAreaSize; //总面积
	int iYuan; //总费用
	int iAmount; //影像张数
	int iAuth;
	int bSelect; //UI select
	int iPayType; //支付方式
	int iAreaId; //面积公式id
	byte[] strAreaData; //面积公式参数
	byte[] strName; //服务声明名字
	int iAreaType; //面积类型
}
