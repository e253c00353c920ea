package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Adding an external Bluetooth device: the scan lists the devices nearby, the chosen one is
 * connected to show its services, the user picks the characteristics to talk through, and the
 * device is kept. Robolectric's Bluetooth adapter, scanner and GATT stand in for the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtDevAddTest {

	/** The links a test made close with it, as at the app's exit, so no poll thread sends the next test's data. */
	@After
	public void closeLinks() {
		BluetoothExtDevManager.resetAll(true);
	}

	/** The scan list as the devices screen's add button opens it, with one low energy device found. */
	static ExtDevScanListActivity scanFindsDevice() {
		ExtDevMgrActivity mgr = Area11Steps.extDevMgr();
		mgr.addButton.performClick();
		ExtDevScanListActivity scan = Area11Steps.nextPlain(mgr, ExtDevScanListActivity.class);
		BluetoothDevice dev = ShadowBluetoothDevice.newInstance(Area11Steps.ADDR);
		shadowOf(dev).setName("GPS-1");
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(dev, null, -60, 0));
		}
		Area11Steps.idleFor(1);
		return scan;
	}

	/** The first write and notify characteristics chosen and added: the device's setup screen. */
	static ExtDevSetActivity addWithFirstCharacteristics(ExtDevScanConnectActivity chars) {
		SettingsScreens.tap(chars.characteristicList, chars.items.indexOf(chars.writeItem));
		SettingsScreens.pick(chars, 0);
		SettingsScreens.tap(chars.characteristicList, chars.items.indexOf(chars.notifyItem));
		SettingsScreens.pick(chars, 0);
		SettingsScreens.press(chars.characteristicList, SettingsScreens.position(chars.items, chars.codeAdd));
		return SettingsScreens.next(chars, ExtDevSetActivity.class);
	}

	@Test
	public void scanListsTheDeviceAndOpensItsSetup() {
		ExtDevScanListActivity scan = scanFindsDevice();
		// The interface row, the header, then the device.
		assertEquals(3, scan.listItems.size());
		assertTrue(scan.listItems.get(2).title.contains(Area11Steps.ADDR));
		SettingsScreens.tap(scan.deviceListView, 2);
		Intent argv = shadowOf(scan).getNextStartedActivity();
		assertEquals(ExtDevScanArgvActivity.class.getName(), argv.getComponent().getClassName());
		assertEquals(NativeDefs.EXT_BLE_MODE_BLE, argv.getIntExtra("iBleMode", 0));
		assertEquals(Area11Steps.ADDR, argv.getStringExtra("sBleAddr"));
		assertEquals("GPS-1", argv.getStringExtra("sDevName"));
	}

	@Test
	public void chosenDeviceIsConnectedSetUpAndKept() {
		ExtDevScanListActivity scan = scanFindsDevice();
		ExtDevMgrActivity mgr = ExtDevMgrActivity.instance;
		SettingsScreens.tap(scan.deviceListView, 2);
		ExtDevScanArgvActivity argv = Area11Steps.nextPlain(scan, ExtDevScanArgvActivity.class);
		// A low energy device is connected at once to list its services.
		Area11Steps.deviceConnects(1);
		Area11Steps.idleFor(3);
		int row = SettingsScreens.position(argv.items, argv.itemService);
		assertEquals(Area11Steps.SERVICE.toString(), argv.items.get(row).title);
		SettingsScreens.tap(argv.deviceList, row);

		ExtDevScanConnectActivity chars = SettingsScreens.next(argv, ExtDevScanConnectActivity.class);
		ExtDevSetActivity set = addWithFirstCharacteristics(chars);
		set.saveButton.performClick();
		// Saving first checks what answers at the other end; it connects but sends nothing known.
		Area11Steps.deviceConnects(2);
		// The wait dialog of the check, which has no message, may be the one shown meanwhile.
		Area11Steps.await(() -> Area1Screens.dialog() != null && Area1Screens.dialog().isShowing()
				&& Area1Screens.dialog().findViewById(ViewIds.textMessage) != null
				&& Area1Screens.dialogMessage().startsWith("检测失败"));
		Area1Screens.confirm();

		VcExtDevice[] devs = JNIOmExtDev.GetExtDeviceList(true);
		assertEquals(1, devs.length);
		assertEquals("GPS-1", DataUtils.bytesToString(devs[0].strName));
		assertEquals(NativeDefs.EXT_BLE_MODE_BLE, devs[0].iBleMode);
		assertEquals(Area11Steps.SERVICE.toString(), DataUtils.bytesToString(devs[0].strSrvUuidWrite));
		assertEquals(Area11Steps.WRITE.toString(), DataUtils.bytesToString(devs[0].strCharUuidWrite));
		assertEquals(Area11Steps.NOTIFY.toString(), DataUtils.bytesToString(devs[0].strCharUuidNotify));
		assertTrue(set.isFinishing());
		assertEquals("GPS-1", ((TreeNode) mgr.deviceItems.get(0)).subtitle);
	}
}
