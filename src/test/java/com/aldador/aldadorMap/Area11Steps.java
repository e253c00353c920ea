package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared steps of the area 11 tests (location, devices and tracking units). */
final class Area11Steps {
	private Area11Steps() {}

	/** The location settings as the map chooser of the started app opens them. */
	static SetGpsInfoActivity gpsSettings() {
		StartTest.start();
		return gpsSettings(MoreActivityTest.open());
	}

	/** The location settings as the map chooser opens them from the More menu of this map screen. */
	static SetGpsInfoActivity gpsSettings(aldadorMapActivity map) {
		map.findViewById(R.id.tabLayout5).performClick();
		return gpsSettings(nextPlain(map, MoreActivity.class));
	}

	static SetGpsInfoActivity gpsSettings(MoreActivity more) {
		MoreActivityTest.tap(more, "选择地图");
		ChooseMapActivity chooser = SettingsScreens.next(more, ChooseMapActivity.class);
		SettingsScreens.tapCode(chooser.listView, chooser.items, 143);
		return SettingsScreens.next(chooser, SetGpsInfoActivity.class);
	}

	/** Stops the location service a test started, as leaving the app does. */
	static void stopLocation() {
		aldadorMapService.stopOmapEngine();
		AppSettings.locationSource = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Runs the main looper until the app's worker threads have brought the condition about, for at
	 * most 20 seconds of real time, however busy the machine is.
	 */
	static void await(BooleanSupplier done) {
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; ) {
			idle();
			if (done.getAsBoolean()) {
				// What the worker posted to the screen on its way out runs too.
				idle();
				return;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the app's worker never got there");
	}

	/** No connect job is still running on its worker thread; its answer to the screen is posted. */
	static boolean connectDone() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				if (e.getMethodName().startsWith("lambda$connectDevice") && e.getClassName().endsWith(".oFun")) {
					return false;
				}
			}
		}
		return true;
	}

	// ---- Bluetooth: Robolectric's adapter stands in for the phone's ----

	static final String ADDR = "00:11:22:33:44:55";
	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

	/** A phone with Bluetooth on, which the app may use to scan for and connect devices. */
	static void bluetoothReady() {
		// The manager outlives each test's app; the map screen makes a new one for this app.
		BluetoothExtDevManager.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** The external devices screen as the location settings open it. */
	static ExtDevMgrActivity extDevMgr() {
		bluetoothReady();
		SetGpsInfoActivity gps = gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeExtDevice);
		return SettingsScreens.next(gps, ExtDevMgrActivity.class);
	}

	/** Opens the screen the opener started last with startActivity, with the intent it passed. */
	static <T extends Activity> T nextPlain(Activity opener, Class<T> cls) {
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		Area1Screens.onTop(screen);
		return screen;
	}

	static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
	}

	/** Waits for the app to open its n-th GATT link to the device. */
	static BluetoothGatt gatt(int n) {
		await(() -> shadowOf(device()).getBluetoothGatts().size() >= n);
		List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
		return gatts.get(n - 1);
	}

	/** The device at the other end answers the app's n-th link: a serial service with notify and write characteristics. */
	static void deviceConnects(int n) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		shadowOf(gatt(n)).addDiscoverableService(service);
		shadowOf(device()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}
}
