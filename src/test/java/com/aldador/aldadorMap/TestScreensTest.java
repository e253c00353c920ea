package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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
