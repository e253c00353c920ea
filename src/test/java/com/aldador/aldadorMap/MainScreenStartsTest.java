package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The main screen over its starts: the design buttons of a saved toolbar, the mode screen after
 * starts that ended before their load, and following after 定位, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartsTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
		Area11Steps.stopLocation();
	}

	/** Two starts closed before their load had finished bring the mode screen at the third. */
	@Test
	public void twoStartsClosedBeforeLoadingBringTheModeScreen() {
		for (int i = 0; i < 2; i++) {
			// A new process: the engine starts anew.
			oFun.omapSrvInited = false;
			// The map service starts the engine, and the app is closed at once, before its load.
			Intent service = shadowOf(StartTest.launch(true).getApplication()).getNextStartedService();
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Robolectric.buildService(aldadorMapService.class, service).create().startCommand(0, 1);
			StartTest.screen.pause().stop().destroy();
			// The process ends: what its main thread had queued (the load's timer) goes with it.
			ShadowPausedLooper.resetLoopers();
		}
		oFun.omapSrvInited = false;
		ModeSltActivity mode = Area05Steps.openStarted(StartTest.launch(true), ModeSltActivity.class);
		String info = ((TreeNode) mode.items.get(4)).getTitle();
		assertTrue(info, info.contains("2次"));
	}
}
