package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the base classes give every screen, and the network change receiver. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

	static TextListActivity screen() {
		return Robolectric.buildActivity(TextListActivity.class).setup().get();
	}

	/**
	 * Delivers the app's broadcast to the screens' receivers with the screen as context, as Android
	 * does (Robolectric would hand them the screen's base context instead).
	 */
	static void broadcast(String key, Activity... screens) {
		Intent intent = new Intent("com.aldador.aldadorMap");
		intent.putExtra("key", key);
		intent.putExtra("fndName", "张三");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(intent));
		for (Activity screen : screens) {
			BroadcastReceiver r = ReflectionHelpers.getField(screen, "receiver");
			r.onReceive(screen, intent);
		}
	}

	/** The main screen's "finish" broadcast closes every open screen. */
	@Test
	public void finishBroadcastClosesScreens() {
		TextListActivity a = screen();
		TextListActivity b = screen();
		broadcast("finish", a, b);
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}

	/** A point-to-point request is shown only by the screen in front. */
	@Test
	public void p2pRequestIsShownInTheScreenInFront() {
		TextListActivity back = screen();
		broadcast("p2p", back);
		assertNull(ShadowDialog.getLatestDialog());
		onTop(back);
		broadcast("p2p", back);
		assertTrue(dialogMessage().startsWith("[张三]请求点对点传输"));
		assertFalse(back.isFinishing());
	}

	/** A second start of the screen that is already in front is dropped. */
	@Test
	public void startOfTheScreenInFrontIsDropped() {
		TextListActivity a = screen();
		onTop(a);
		a.startActivity(new Intent(a, TextListActivity.class));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.startActivity(new Intent(a, TextInfoActivity.class));
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}

	/** DebounceActivity drops a start of the same screen within half a second. */
	@Test
	public void repeatedStartWithinHalfASecondIsDropped() {
		UpgradeAppActivity a = Robolectric.buildActivity(UpgradeAppActivity.class).setup().get();
		Intent more = new Intent(a, TextInfoActivity.class);
		a.startActivity(more);
		a.startActivity(more);
		a.startActivity(new Intent(a, TextListActivity.class));
		// The latest start comes first.
		assertEquals(TextListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TextInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		a.startActivity(more);
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}

	/** Connectivity changes reach the listener while the receiver is registered. */
	@Test
	public void networkChangesReachTheListener() {
		Context context = RuntimeEnvironment.getApplication();
		List<Intent> got = new ArrayList<>();
		NetworkChangeReceiver receiver = new NetworkChangeReceiver();
		receiver.listener = (r, c, i) -> got.add(i);
		receiver.register(context);
		receiver.register(context);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		receiver.unregister(context);
		receiver.unregister(context);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}
}
