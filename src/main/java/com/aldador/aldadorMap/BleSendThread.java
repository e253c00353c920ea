/*
 * Pumps outgoing bytes from the native device to the Bluetooth link until extDevHandle drops to 0,
 * which BleScanThread or the activity's connect-failure path does.
 */
package com.aldador.aldadorMap;

/**
 * 蓝牙数据发送线程
 *
 * <p>从 native 层拉取待发送数据并通过蓝牙连接发送</p>
 */
class BleSendThread extends Thread {
    final ExtDevSetActivity activity;
    final BluetoothLink link;

    BleSendThread(ExtDevSetActivity activity, BluetoothLink link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void run() {
        while (activity.extDevHandle != 0) {
            JNIOCommon.USLEEP(1);

            // The handle is rechecked under lockObj so a freed handle is not read. A null buffer
            // just starts the next pass, which releases the lock first.
            synchronized (activity.lockObj) {
                if (activity.extDevHandle == 0) {
                    break;
                }
                byte[] payload = JNIOmExtDev.GetExtDeviceSendBuf(activity.extDevHandle);
                if (payload == null) {
                    continue;
                }
                AppLog.debug("ovialMap_ExtDevScanActivity", "send bth data = %s", DataUtils.bytesToString(payload));
                BluetoothExtDevManager.instance.sendData(link, payload);
            }
        }
    }
}
