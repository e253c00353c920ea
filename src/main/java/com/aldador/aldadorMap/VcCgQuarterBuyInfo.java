/*
 * Holds five double fields for totals and scales; they are set and read directly.
 */
package com.aldador.aldadorMap;

/**
 * 一个季度总共购买信息
 */
class VcCgQuarterBuyInfo {	
	double dAreaSize;
	double dPaySize;	
	double dPayMoney;
	double dCloudScale;	// 云比例大小
	double dAdjCloudScale;	// 经过调整后的云比例大小
}
