// Stand-in for the Huawei scan kit's codes found in a picture.
package com.huawei.hms.ml.scan;

public class HmsScanResult {
	private final HmsScan[] hmsScans;

	public HmsScanResult(HmsScan[] hmsScans) {
		this.hmsScans = hmsScans;
	}

	public HmsScan[] getHmsScans() {
		return hmsScans;
	}
}
