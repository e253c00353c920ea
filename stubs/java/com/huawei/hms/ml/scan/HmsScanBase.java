// Stand-in for the Huawei scan kit's code types (com.huawei.hms:scan), which no registry here
// serves. Each type is one bit, so types combine with |.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
	public static final int QRCODE_SCAN_TYPE = 1;
	public static final int DATAMATRIX_SCAN_TYPE = 1 << 2;
	public static final int PDF417_SCAN_TYPE = 1 << 3;
}
