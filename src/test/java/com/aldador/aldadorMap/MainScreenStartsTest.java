package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewRootImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

	/** A saved design button shows its picture; pressed, a tap on the map places the design's mark. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void designButtonShowsItsPictureAndDrawsWithItsDesign() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignToolbarActivityTest.addMark(d, "Well");
		d.topBarViews.rightButton.performClick();
		aldadorMapActivity map = StartTest.restart();
		DesignBarPlaceTest.switchBar(map);
		shadowOf(Looper.getMainLooper()).idle();
		View button = map.designButtonBar.container.getChildAt(1);
		assertTrue(button.isShown());
		assertNotNull(((BitmapDrawable) button.getBackground()).getBitmap());

		button.performClick();
		MapObjectsEngineTest.tap(map, 40, 40);
		EngineStore.Obj root = EngineStore.get(EngineStore.ROOT_ID);
		assertEquals(1, root.children.size());
		assertEquals("Well", EngineStore.text(((VcMapSign) EngineStore.get(root.children.get(0)).data).strName));
	}

	/** Two starts closed before their load had finished bring the mode screen at the third. */
	@Test
	public void twoStartsClosedBeforeLoadingBringTheModeScreen() {
		ModeSltActivity mode = modeScreenAfterTwoFailedStarts();
		String info = ((TreeNode) mode.items.get(4)).getTitle();
		assertTrue(info, info.contains("2次"));
	}

	/** Two starts of the app, each closed before its load had finished, then the third start's mode screen. */
	static ModeSltActivity modeScreenAfterTwoFailedStarts() {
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
		return Area05Steps.openStarted(StartTest.launch(true), ModeSltActivity.class);
	}

	/** After a drag, 定位 brings following back: a fix 3 s after the one it centres on is followed too. */
	@Test
	public void locateAfterADragFollowsTheLaterFixes() {
		MainScreenStateTest.followPosition();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		SettingsEffectTest.locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		MainScreenJoinsTest.drag(map, -120, 80);
		SettingsEffectTest.locate(map);
		LocationTest.feedGps(map, 39.91, 116.41);
		Area11Steps.idleFor(3);
		LocationTest.feedGps(map, 30.5, 114.3);
		VcPoint64 fix = MainScreenStateTest.shown(map, 30.5, 114.3);
		assertEquals(fix.x, map.getMapX(), 1);
		assertEquals(fix.y, map.getMapY(), 1);
	}

	/** On a device with a display cutout, the main screen left and opened again keeps running. */
	@Test
	public void screenWithACutoutOpensAgain() {
		aldadorMapActivity map = StartTest.start();
		ViewRootImpl root = map.getWindow().getDecorView().getViewRootImpl();
		InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
		state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
		root.getInsetsController().onStateChanged(state);
		StartTest.screen.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		StartTest.assertMapShown(map);
	}

	/** The main screen closed, its map timer stops: its ticks advance no more. */
	@Test
	public void closedScreenStopsItsMapTimer() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		int ticks = map.timerTicks;
		Thread.sleep(500);
		assertTrue(map.timerTicks > ticks);
		StartTest.screen.pause().stop().destroy();
		// a tick already running when the screen closed may still finish
		Thread.sleep(300);
		ticks = map.timerTicks;
		Thread.sleep(500);
		assertEquals(ticks, map.timerTicks);
	}
}
