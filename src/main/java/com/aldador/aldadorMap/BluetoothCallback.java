/*
 * Declares the three Bluetooth events a listener receives: a device found by scan, a GATT
 * connection made, and bytes arriving on a link.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Bluetooth event callback.
 */
interface BluetoothCallback {

	void onDeviceFound(BluetoothDevice device, boolean isBleAdvert);

	void onGattConnected(BluetoothGatt gatt);

	void onDataReceived(BluetoothLink link, byte[] data);
}
