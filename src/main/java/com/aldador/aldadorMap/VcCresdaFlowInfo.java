package com.aldador.aldadorMap;

class VcCresdaFlowInfo {
	/**
	 * Validity runs from tmStart to tmExpire. All times are held as int.
	 */
	int tmStart; //生效时间
	int tmExpire; //过期时间
	int tmCreate; //服务开通时间
	int nCount;
	byte[] strDataId; //卫星id
	int iStatus; //相关处理流程状态
}
