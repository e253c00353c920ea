/*
 * Worker for the native scan path. It waits for the Bluetooth link, runs the blocking native scan
 * and copies the detected device data and link UUIDs into the activity's scannedDev. It always
 * releases the link and native handle and returns the activity to state 0. It then reports the
 * outcome on the main thread.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

class ScanThread extends Thread {
    final ExtDevScanArgvActivity owner;
    final BluetoothLink link;
    final int devType;
    final int subType;
    final BluetoothLink linkInfo;
    ScanThread(ExtDevScanArgvActivity activity, BluetoothLink link, int devType, int subType,  BluetoothLink info) {
        this.owner = activity;
        this.link = link;
        this.devType = devType;
        this.subType = subType;
        this.linkInfo = info;
    }
    @Override
    public void run() {
        // Waits up to connectTimeout (15000 ms) for the link. The native scan runs only after it
        // connects, and scannedDev is replaced only when the scan succeeds.
        boolean ok = BluetoothExtDevManager.instance.waitConnected(this.link, owner.connectTimeout);
        boolean success = false;
        if (ok) {
            success = JNIOmExtDev.DoScanSync(owner.extDevHandle);
            if (success) {
                owner.scannedDev = new TreeNode();
                owner.scannedDev.rootKind = this.devType;
                owner.scannedDev.rowHeight = this.subType;
                owner.scannedDev.extraData = JNIOmExtDev.GetExtDeviceDev(owner.extDevHandle, owner.scannedDev.rootKind);
                owner.scannedDev.subtitle = this.linkInfo.serviceUuid;
                owner.scannedDev.url = this.linkInfo.readCharUuid;
                owner.scannedDev.imagePath = this.linkInfo.serviceUuidAlt;
                owner.scannedDev.hint = this.linkInfo.writeCharUuid;
                owner.scannedDev.summary = this.linkInfo.serviceUuidAlt2;
                owner.scannedDev.account = this.linkInfo.notifyCharUuid;
            }
        }
        // Cleanup runs on every path. The handle is freed and zeroed under the timer lock, which
        // ends the sender loop and makes incoming data be ignored; state is then reset from this
        // worker thread.
        BluetoothExtDevManager.instance.removeConnection(this.link);
        synchronized (owner.timer) {
            JNIOmExtDev.FreeExtDeviceL(owner.extDevHandle);
            owner.extDevHandle = 0;
        }
        owner.state = 0;
        final boolean result = ok && success;
        // UI work goes to the main thread. On success the dialog's Add action reuses the
        // activity's add-button handler, which reads the scannedDev stored above.
        ThreadUtil.runOnMain(() -> {
            BluetoothExtDevManager.instance.removeCallback(owner.bleListener);
            owner.dismissDialogs();
            if (result) {
                DialogInterface.OnClickListener onOK = (loDlg, lno) -> {
                    owner.onClick(owner.addButton);
                };
                String message = LangUtil.format("%s, %s", LangUtil.translate("检测成功"),
                        LangUtil.translate("点击添加按钮可以带入设备的属性值"));
                oFun.showActionDialog(owner, null, message, onOK, LangUtil.translate("添加"));

                return;
            }
            String message = LangUtil.format("%s, %s", LangUtil.translate("检测失败"),
                    LangUtil.translate("点击添加按钮后您需要手动输入设备的属性值"));
            oFun.showMessage(owner, message);
        });
    }
}
