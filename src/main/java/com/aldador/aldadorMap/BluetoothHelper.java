package com.aldador.aldadorMap;

/**
 * Bluetooth device scanning under the name the main screen uses.
 */
public abstract class BluetoothHelper {
	/**
	 * Stops both the BLE and the classic scan.
	 */
	public static void stopScan() {
		BluetoothExtDevManager.stopScan(false);
		BluetoothExtDevManager.stopScan(true);
	}
}
