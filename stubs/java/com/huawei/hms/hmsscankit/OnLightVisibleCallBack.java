// Stand-in for the Huawei scan kit's listener that says when the torch button should show.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
	void onVisibleChanged(boolean visible);
}
