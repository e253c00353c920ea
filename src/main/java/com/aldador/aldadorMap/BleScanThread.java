/*
 * Checks a newly connected external device in the background and then saves it, or asks whether to
 * save it. The thread waits for the Bluetooth link and runs native detection on the activity's
 * extDevHandle. On success it records the result in activity.scanResult. Whatever the outcome, it
 * tears down the link and the native device, which also ends the BleSendThread sharing that
 * handle. The final steps are posted to the UI thread.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

/**
 * 设备检测线程
 * <p>等待蓝牙连接、检测设备、断开蓝牙连接并释放 native 外设，然后保存或询问是否保存</p>
 */
class BleScanThread extends Thread {
    final ExtDevSetActivity activity;
    final BluetoothLink link;
    final int devType;
    final int subType;
    final BluetoothLink infoLink;

    BleScanThread(ExtDevSetActivity activity, BluetoothLink link, int devType, int subType, BluetoothLink infoLink) {
        this.activity = activity;
        this.link = link;
        this.devType = devType;
        this.subType = subType;
        this.infoLink = infoLink;
    }

    @Override
    public void run() {
        // Blocks for up to 15000 ms. If the link never connects, detection is skipped, but the
        // cleanup below still runs.
        boolean connected = BluetoothExtDevManager.instance.waitConnected(link, 15000);
        boolean scanSuccess = false;

        if (connected) {
            scanSuccess = JNIOmExtDev.DoScanSync(activity.extDevHandle);

            // The result node is built only when DoScanSync succeeds. devType is stored in
            // rootKind, subType in rowHeight and the native device object in extraData.
            if (scanSuccess) {
                activity.scanResult = new TreeNode();
                activity.scanResult.rootKind = (devType);
                activity.scanResult.rowHeight = subType;
                activity.scanResult.extraData = JNIOmExtDev.GetExtDeviceDev(activity.extDevHandle, devType);
                // 记录服务/特征 UUID
                activity.scanResult.subtitle = infoLink.serviceUuid;
                activity.scanResult.url = infoLink.readCharUuid;
                activity.scanResult.imagePath = infoLink.serviceUuidAlt;
                activity.scanResult.hint = infoLink.writeCharUuid;
                activity.scanResult.summary = infoLink.serviceUuidAlt2;
                activity.scanResult.account = infoLink.notifyCharUuid;
            }
        }

        // Cleanup runs on every path. The handle is freed and zeroed under lockObj because
        // BleSendThread reads the send buffer while holding the same lock and exits once it sees
        // 0.
        BluetoothExtDevManager.instance.removeConnection(link);
        synchronized (activity.lockObj) {
            JNIOmExtDev.FreeExtDeviceL(activity.extDevHandle);
            activity.extDevHandle = 0;
        }
        activity.connectState = 0;
        final boolean finalSuccess = connected && scanSuccess;
        // Success saves at once. Failure offers a confirm dialog whose save button still calls
        // saveDevice.
        ThreadUtil.runOnUi(() -> {
            BluetoothExtDevManager.instance.removeCallback(activity.bleCallback);
            activity.dismissDialogs();
            if (finalSuccess) {
                activity.saveDevice();
            } else {
                DialogInterface.OnClickListener lsn =
                        (dialog, which) -> activity.saveDevice();
                oFun.showConfirm(activity,
                        null, LangUtil.format("%s,%s", LangUtil.translate("检测失败"), LangUtil.translate("是否保存")),
                        lsn, LangUtil.translate("保存"), null, LangUtil.translate("取消"));
            }
        });
    }
}
