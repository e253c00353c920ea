// Stand-in for the Huawei scan kit's listener of codes found by the live scanning view.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
	void onResult(HmsScan[] result);
}
