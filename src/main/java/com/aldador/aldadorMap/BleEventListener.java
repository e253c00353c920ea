/*
 * Forwards Bluetooth manager events to the owning scan activity, acting on each only in the
 * matching state. Discovery of the target address starts a connection. A GATT connection in state
 * 1 finishes the connect phase after a delay. Incoming data in state 2 goes to the native parser
 * under the activity's timer lock.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.aldador.aldadorLib.ThreadUtil;

class BleEventListener implements BluetoothCallback {
    final ExtDevScanArgvActivity owner;
    BleEventListener(ExtDevScanArgvActivity activity) {
        owner = activity;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, boolean ble) {
        // With no target address every discovery is ignored. Addresses are compared as exact
        // strings, and the scan is stopped before the connection is requested, always with
        // autoConnect true.
        boolean autoConnect = true;
        String addr = owner.bleAddr;
        if (addr == null || addr.isEmpty()) {
            return;
        }
        String deviceAddr = device.getAddress();
        if (owner.bleAddr.equals(deviceAddr)) {
            BluetoothExtDevManager.stopScan(ble);
            BluetoothExtDevManager.instance.getOrCreateConnection(device, ble, autoConnect);
        }
    }
    @Override
    public void onGattConnected(BluetoothGatt bgatt) {
        if (owner.state != 1) {
            return;
        }
        // Zeroing the deadline disarms the timeout check. The delayed callback checks state again
        // because it may change during the 3000 ms wait.
        owner.timeoutTime = 0;
        ThreadUtil.runOnMainDelayed(3000, () -> {
            if (owner.state != 1) {
                return;
            }
            owner.state = 0;
            ExtDevScanArgvActivity.gatt = bgatt;
            BluetoothExtDevManager.instance.removeCallback(owner.bleListener);
            owner.dismissDialogs();
            owner.onGattReady();
            owner.refreshItems();
        });
    }
    @Override
    public void onDataReceived(BluetoothLink link, byte[] arData) {
        if (owner.state != 2) {
            return;
        }
        if (owner.extDevHandle == 0) {
            AppLog.logDetail(owner, "onReadData onReadData dev == 0");
            return;
        }
        // The handle is checked again inside the lock because ScanThread frees and zeroes it while
        // holding the same lock.
        synchronized (owner.timer) {
            if (owner.extDevHandle == 0) {
                AppLog.logDetail(owner, "onReadData oTimer dev == 0");
                return;
            }
            JNIOmExtDev.Parse(owner.extDevHandle, arData);
        }
    }
}
