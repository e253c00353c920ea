/*
 * Bluetooth callbacks of the external device settings screen, driven by its connectState. A found
 * device whose address matches the configured one stops the scan and is connected. In state 1, a
 * GATT connection hands the gatt to ExtDevScanArgvActivity after 3 s. In state 2, received data
 * goes to the native parser under lockObj.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.aldador.aldadorLib.ThreadUtil;

/**
 * 外设配置界面的蓝牙事件回调
 */
class ExtDevSetBleListener implements BluetoothCallback {

    final ExtDevSetActivity activity;

    ExtDevSetBleListener(ExtDevSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, boolean isBleMode) {
        // Returns when the configured device has no name or no address text, so no scan result is
        // connected then.
        if (DataUtils.bytesToString(activity.extDev.strName) == null
                || JNIOCommon.GetBthAddrTxt(activity.extDev.btAddr).isEmpty()) {
            return;
        }
        String deviceAddress = device.getAddress();
        if (JNIOCommon.GetBthAddrTxt(activity.extDev.btAddr).equals(deviceAddress)) {
            BluetoothExtDevManager.stopScan(isBleMode);
            BluetoothExtDevManager.instance.getOrCreateConnection(device, isBleMode, true);
        }
    }

    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        if (activity.connectState == 1) {
            activity.connectDeadline = 0;
            // After 3000 ms, and only if the state is still 1, this resets it to 0, stores the
            // gatt, drops the screen's callback and closes its dialogs.
            ThreadUtil.runDelayed(3000, () -> {
                ExtDevSetActivity ac = activity;
                if (ac.connectState == 1) {
                    ac.connectState = 0;
                    ExtDevScanArgvActivity.gatt = gatt;
                    BluetoothExtDevManager.instance.removeCallback(ac.bleCallback);
                    ac.dismissDialogs();
                }
            });
        }
    }

    @Override
    public void onDataReceived(BluetoothLink link, byte[] data) {
        if (activity.connectState == 2) {
            if (activity.extDevHandle == 0) {
                AppLog.error(this, "onReadData onReadData dev == 0");
                return;
            }
            synchronized (activity.lockObj) {
                // The handle is checked again under lockObj, so Parse never gets 0 even if the
                // handle changed after the first check.
                if (activity.extDevHandle == 0) {
                    AppLog.error(this, "onReadData oTimer dev == 0");
                    return;
                }
                JNIOmExtDev.Parse(activity.extDevHandle, data);
            }
        }
    }
}
