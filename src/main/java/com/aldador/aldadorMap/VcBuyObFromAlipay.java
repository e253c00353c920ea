/*
 * Serializable record of order fields: long ids plus int type, time, amount and status. The fixed
 * serialVersionUID keeps older serialized forms readable.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcBuyObFromAlipay implements Serializable {

	private static final long serialVersionUID = 7643910903082541586L;

	long idOrder;
	int iOrderType;
	int iCreateTime;
	int iBuyTime;	// 服务器端生成订单时间
	int iBuyYuan;	// 购买花费金额，单位为元。
	long idAlipay;
	long idBuyForUser;	// 购买的用户id
	int iOb;
	int iStatus;
}
