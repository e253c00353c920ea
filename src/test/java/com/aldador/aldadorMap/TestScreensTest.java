package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** The developer test screens reached from the More menu's debug entries. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	/** zTestActivity's html button opens the web test page, which loads its page and injects script. */
	@Test
	public void htmlTestPageRunsItsScripts() {
		zTestActivity test = Robolectric.buildActivity(zTestActivity.class).setup().get();
		test.trackSet.buttonShareA.performClick();
		Intent intent = shadowOf(test).getNextStartedActivity();
		assertEquals(htmlActivity.class.getName(), intent.getComponent().getClassName());

		htmlActivity html = open(htmlActivity.class, intent);
		html.reloadButton.performClick();
		assertEquals("javascript:var index = 1;", shadowOf((android.webkit.WebView) html.findViewById(ViewIds.webview)).getLastLoadedUrl());
		html.testButtons.buttonBack.performClick();
		assertEquals("javascript:add();", shadowOf((android.webkit.WebView) html.findViewById(ViewIds.webview)).getLastLoadedUrl());
	}

	/** A device that a Bluetooth scan finds is kept for the connect test. */
	@Test
	public void foundBluetoothDeviceIsKept() {
		zTestActivity test = Robolectric.buildActivity(zTestActivity.class).setup().get();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		test.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(device), test.foundDevices);
	}

	/**
	 * The fourth test button talks to a found device without holding up the screen: the press
	 * returns while the device still keeps the link open, and its reply is shown.
	 */
	@Test
	public void connectTestLeavesTheScreenFree() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		zTestActivity test = Robolectric.buildActivity(zTestActivity.class).setup().get();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		test.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		PipedOutputStream peer = shadowOf(socket).getInputStreamFeeder();
		peer.write("OK".getBytes());
		AtomicBoolean peerClosed = new AtomicBoolean();
		new Thread(() -> {
			try {
				Thread.sleep(3000);
				peerClosed.set(true);
				peer.close();
			} catch (Exception ignored) {
			}
		}).start();

		test.trackSet.buttonShareB.performClick();
		assertFalse(peerClosed.get());
		peer.close();

		for (int i = 0; i < 100 && !test.logEdit.getText().toString().contains("read break"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("OK", dialogMessage());
	}

	/**
	 * A button of the drag test, held until it is picked up and then drawn 20 px right and 10 px
	 * down, follows the finger from where it was picked up.
	 */
	@Test
	public void longPressedButtonFollowsTheFinger() {
		zTestActivity test = Robolectric.buildActivity(zTestActivity.class).setup().get();
		// the finger first draws the page up until the buttons show
		ScrollView page = (ScrollView) test.verticalScroll.getParent().getParent();
		page.scrollTo(0, test.verticalScroll.getTop());
		shadowOf(Looper.getMainLooper()).idle();
		Button button = (Button) test.buttonContainer.getChildAt(0);
		Rect shown = new Rect();
		assertTrue(button.getGlobalVisibleRect(shown));
		float x = shown.exactCenterX(), y = shown.exactCenterY();
		int left = button.getLeft(), top = button.getTop();

		View window = test.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x + 2, y + 1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1150, MotionEvent.ACTION_MOVE, x + 22, y + 11, 0));
		assertEquals(left + 20, button.getLeft());
		assertEquals(top + 10, button.getTop());
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x + 22, y + 11, 0));
	}

	/** A row of the list template opens nothing until the main screen is running. */
	@Test
	public void copyListRowNeedsTheApp() {
		AppUtils.mainActivity = null; // another test class may have left a main screen behind
		zCpyListActivity list = Robolectric.buildActivity(zCpyListActivity.class).setup().get();
		assertEquals("100", ((TreeNode) list.items.get(1)).value);
		onTop(list);
		list.listView.performItemClick(null, 1, 1);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("未知错误, 您需要重新启动程序", notice(list));
	}
}
