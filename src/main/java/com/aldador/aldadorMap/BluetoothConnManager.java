package com.aldador.aldadorMap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * Bluetooth low energy links over GATT, the counterpart of BthManager's socket links. Found
 * devices, the ready link and received data go to the data listener; the status listener maps
 * GATT objects back to their links. A link that drops is left in state 6, which the device
 * manager's poll thread reconnects while the link is flagged connecting.
 */
public class BluetoothConnManager {
	Context context;
	BluetoothAdapter bluetoothAdapter;
	BluetoothCallback dataListener = null;
	GattOperations statusListener = null;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			if (dataListener != null && device != null)
				dataListener.onDeviceFound(device, true);
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothLink link = statusListener == null ? null : statusListener.discoverServices(gatt);
			if (link == null)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				link.connectState = BluetoothProfile.STATE_CONNECTED;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// BluetoothLink.disconnect drops the characteristics only from the connected state.
				if (!link.disconnect())
					link.connectState = 6;
				JNIOmExtDev.SetExtDeviceStatusByName(link.deviceName, true, ErrorCodes.statusDisconnected, false);
				ExtDevMgrActivity.postRefresh();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothLink link = statusListener == null ? null : statusListener.discoverServices(gatt);
			if (link == null || status != BluetoothGatt.GATT_SUCCESS)
				return;
			link.discoverServices();
			// The link is up once its characteristics are found; the engine hears it, as from a socket link.
			if (link.isConnected()) {
				JNIOmExtDev.SetExtDeviceStatusByName(link.deviceName, true, ErrorCodes.statusConnected, false);
				ExtDevMgrActivity.postRefresh();
			}
			if (dataListener != null)
				dataListener.onGattConnected(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			BluetoothLink link = statusListener == null ? null : statusListener.writeCharacteristic(gatt, characteristic);
			if (link != null && dataListener != null)
				dataListener.onDataReceived(link, characteristic.getValue());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				return;
			BluetoothLink link = statusListener == null ? null : statusListener.readCharacteristic(gatt, characteristic);
			if (link != null && dataListener != null)
				dataListener.onDataReceived(link, characteristic.getValue());
		}
	};

	BluetoothConnManager(Context context, BluetoothAdapter bluetoothAdapter) {
		this.context = context;
		this.bluetoothAdapter = bluetoothAdapter;
	}

	public void setCallbacks(BluetoothCallback dataListener, GattOperations statusListener) {
		this.dataListener = dataListener;
		this.statusListener = statusListener;
	}

	/**
	 * Found devices arrive as onDeviceFound(device, true). False when there is no adapter or
	 * scanner, or the scan is refused.
	 */
	public boolean startScan() {
		BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
		if (scanner == null)
			return false;
		try {
			scanner.startScan(scanCallback);
		} catch (SecurityException e) {
			return false;
		}
		return true;
	}

	public boolean stopScan() {
		BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
		if (scanner == null)
			return false;
		try {
			scanner.stopScan(scanCallback);
		} catch (SecurityException e) {
			return false;
		}
		return true;
	}

	/**
	 * Starts the GATT connection; the link is ready once its services are found. Null when the
	 * device is missing or the connection cannot start.
	 */
	public BluetoothLink connectDevice(BluetoothLink link, BluetoothDevice device) {
		if (link == null || device == null)
			return null;
		link.device = device;
		link.useSocket = false;
		link.connectState = BluetoothProfile.STATE_CONNECTING;
		link.connecting = true;
		try {
			link.gatt = device.connectGatt(context, false, gattCallback);
		} catch (SecurityException e) {
			link.gatt = null;
		}
		if (link.gatt == null) {
			link.connecting = false;
			link.connectState = BluetoothProfile.STATE_DISCONNECTED;
			return null;
		}
		return link;
	}

	/**
	 * Connects to the device at addr, on the given link or a new one.
	 */
	public BluetoothLink connect(String addr, String name, BluetoothLink link) {
		if (bluetoothAdapter == null || addr == null)
			return null;
		if (link == null)
			link = new BluetoothLink(addr, name);
		BluetoothDevice device;
		try {
			device = bluetoothAdapter.getRemoteDevice(addr);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return connectDevice(link, device);
	}

	/**
	 * Writes the bytes to the link's write characteristic. False for a socket link, or before the
	 * services have been found.
	 */
	public boolean send(BluetoothLink link, byte[] data) {
		if (link == null || link.useSocket || data == null || data.length == 0)
			return false;
		BluetoothGattCharacteristic ch = link.writeCharacteristic;
		BluetoothGatt gatt = link.gatt;
		if (ch == null || gatt == null)
			return false;
		ch.setValue(data);
		try {
			return gatt.writeCharacteristic(ch);
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * Closes a GATT link for good; it is no longer reconnected.
	 */
	public boolean disconnect(BluetoothLink link) {
		if (link == null || link.useSocket)
			return false;
		link.connecting = false;
		link.disconnect();
		BluetoothGatt gatt = link.gatt;
		link.gatt = null;
		if (gatt != null) {
			try {
				gatt.disconnect();
				gatt.close();
			} catch (SecurityException e) {
				return false;
			}
		}
		link.connectState = 5; // disconnected
		return true;
	}
}
