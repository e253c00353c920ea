/*
 * Declares three Bluetooth GATT operations: write a characteristic, read a characteristic and
 * discover services, each returning a BluetoothLink.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

interface GattOperations 
{
    BluetoothLink writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    BluetoothLink readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    BluetoothLink discoverServices(BluetoothGatt gatt);
}
