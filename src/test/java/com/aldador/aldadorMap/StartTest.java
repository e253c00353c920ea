package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher opens LaunchActivity, which hands its intent on to the main map screen.
 * A new user agrees to the privacy terms first; then the map service starts and the main screen
 * loads its map area and toolbar. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Opens LaunchActivity as the launcher does and the main screen with the intent it starts. */
	static aldadorMapActivity launch(boolean agreed) {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), agreed);
	}

	/** Opens LaunchActivity with this intent and the main screen with the one it starts, which carries its action and categories on. */
	static aldadorMapActivity launch(Intent launch, boolean agreed) {
		// A device whose shared storage is mounted, where the map data goes by default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new run: no location provider yet (the JVM keeps the last test's); the app's location
		// service binds as the system binds it (a map opened at level 7 or more locates at once).
		AppSettings.locationSource = null;
		LocationTest.bindLocationService();
		AppSettings.putBoolean(RuntimeEnvironment.getApplication(), "bShowPrivacy", !agreed);
		LaunchActivity launcher = opened(Robolectric.buildActivity(LaunchActivity.class, launch).setup()).get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(aldadorMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(launch.getAction(), next.getAction());
		assertEquals(launch.getCategories(), next.getCategories());
		assertTrue(launcher.isFinishing());
		screen = opened(Robolectric.buildActivity(aldadorMapActivity.class, next).setup());
		return screen.get();
	}

	/** The last main screen launched, to be closed as the system closes it. */
	static ActivityController<aldadorMapActivity> screen;

	/** The screens the test opened (the app's start and the steps' screens), closed when it ends. */
	static final List<ActivityController<?>> opened = new ArrayList<>();

	static <T extends Activity> ActivityController<T> opened(ActivityController<T> c) {
		opened.add(c);
		return c;
	}

	/**
	 * Closes the screens the test opened, the last first, as the system closes them (paused, stopped,
	 * destroyed); a main screen closes registered in ActivityHolder, as it ran (the tests forget it).
	 */
	static void closeOpened() {
		while (!opened.isEmpty()) {
			ActivityController<?> c = opened.remove(opened.size() - 1);
			if (c.get() instanceof aldadorMapActivity && !c.get().isDestroyed()) {
				ActivityHolder.mainActivity = (aldadorMapActivity) c.get();
			}
			c.close();
		}
	}

	/** The app closed and started again (its stored settings and engine data stay). */
	static aldadorMapActivity restart() {
		screen.pause().stop().destroy();
		return start();
	}

	/** Runs the map service the main screen started until the main content is loaded. */
	static void runMapService(aldadorMapActivity map) {
		Intent service = shadowOf(map.getApplication()).getNextStartedService();
		assertEquals(aldadorMapService.class.getName(), service.getComponent().getClassName());
		// The service initialises the engine in an AsyncTask; here its background step runs at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildService(aldadorMapService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The main screen of a user who has agreed to the privacy terms, with its content loaded. */
	static aldadorMapActivity start() {
		aldadorMapActivity map = launch(true);
		runMapService(map);
		return map;
	}

	static void assertMapShown(aldadorMapActivity map) {
		assertEquals(Lifecycle.State.RESUMED, map.getLifecycle().getCurrentState());
		assertTrue(map.findViewById(R.id.bottomBarLayout).isShown());
		assertTrue(map.findViewById(R.id.mapView).isShown());
	}

	/** The main screen registers itself in ActivityHolder; tests that follow start without it. */
	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	@Test
	public void newUserAgreesToPrivacyThenSeesTheMap() {
		aldadorMapActivity map = launch(false);
		ShadowActivity.IntentForResult privacy = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(PermPrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
		assertNull(shadowOf(map.getApplication()).peekNextStartedService());
		assertNull(map.findViewById(R.id.bottomBarLayout));
		// Agreeing stores the choice and returns OK to the main screen.
		AppSettings.putBoolean(map, "bShowPrivacy", false);
		shadowOf(map).receiveResult(privacy.intent, Activity.RESULT_OK, null);
		runMapService(map);
		assertMapShown(map);
	}

	/** The map opens where the engine last showed it, at that level. */
	@Test
	public void mapOpensAtItsLastLevel() {
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 13, MapState.mapType, false);
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, 13);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		aldadorMapActivity map = start();
		assertEquals(13, map.getMapLevel());
		assertEquals(px.x, map.getMapX());
	}

	@Test
	public void returningUserGoesStraightToTheMap() {
		aldadorMapActivity map = launch(true);
		for (Intent started; (started = shadowOf(map).getNextStartedActivity()) != null; ) {
			assertNotEquals(PermPrivacyActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
		}
		runMapService(map);
		assertMapShown(map);
	}
}
