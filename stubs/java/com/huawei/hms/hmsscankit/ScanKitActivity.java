// Stand-in for the Huawei scan kit's own scanning screen (com.huawei.hms:scan), which no
// registry here serves. The program only names the class (to keep swipe-back off it) and never
// starts it; its scanning screen is ScanQrCodeActivity.
package com.huawei.hms.hmsscankit;

import android.app.Activity;

public class ScanKitActivity extends Activity {
}
