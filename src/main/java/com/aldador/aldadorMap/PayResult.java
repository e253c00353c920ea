package com.aldador.aldadorMap;

import java.util.Map;

/**
 * The answer of the Alipay payment, read from the map the payment returns; its "resultStatus"
 * holds the status code (9000 is success).
 */
class PayResult {
	private String resultStatus;

	PayResult(Map rawResult) {
		Object status = rawResult == null ? null : rawResult.get("resultStatus");
		resultStatus = status == null ? null : status.toString();
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
