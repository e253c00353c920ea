package com.aldador.aldadorMap;

/**
 * 一个季度不同总面积和购买量对应折扣值
 */
class VcCgQuarterDiscount {	
	/**
	 * Two discount factors for a quarter, one for purchase amount and one for area.
	 */
	double fPay; // 购买量折扣值
	double fArea; // 购买面积折扣值
}
