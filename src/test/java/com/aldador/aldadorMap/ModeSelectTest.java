/*
 * Opens the start-up mode choice screen with the extras the main screen passes, then presses rows
 * by clicking the button inside each row's view. Rows 1 and 3 return their position as iModeSlt,
 * and back returns bClose. Row 2 starts the maintenance screen, which is rebuilt from that same
 * intent so it gets the paths. Its rows forward the paths to the backup and data deletion screens.
 * Its row 4, once confirmed, sets the engine's failed-start count for the config path back to
 * zero.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Start-up mode choice (ModeSltActivity) and the maintenance menu (ModeFixActivity). */
@RunWith(RobolectricTestRunner.class)
public class ModeSelectTest {

	/** The extras the main screen passes when start-up keeps failing. */
	static ModeSltActivity openModeSelect() {
		Intent intent = new Intent(host(), ModeSltActivity.class);
		intent.putExtra("strCfgPath", "/data/cfg");
		intent.putExtra("strMapPath", "/data/map");
		// This message becomes the title of the last row, checked as items[4].
		intent.putExtra("strModeSltInfo", "检测到异常");
		return Robolectric.buildActivity(ModeSltActivity.class, intent).setup().get();
	}

	/** Taps the button of a row, which is how the rows act. */
	static void press(ListView list, int pos) {
		// The adapter builds a fresh row view here (no recycled view), so no layout pass is needed
		// before clicking its button.
		list.getAdapter().getView(pos, null, list).findViewById(ViewIds.itemButton).performClick();
	}

	@Test
	public void normalAndQuitReturnTheirMode() {
		ModeSltActivity screen = openModeSelect();
		// Five rows, and index 4 is the one showing the message passed in.
		assertEquals(5, screen.listView.getAdapter().getCount());
		assertEquals("检测到异常", ((TreeNode) screen.items.get(4)).getTitle());
		press(screen.listView, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default of 0 differs from the expected 1, so a missing extra fails the test.
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("iModeSlt", 0));

		// A fresh screen, so the result checked comes only from row 3's press.
		screen = openModeSelect();
		press(screen.listView, 3);
		assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("iModeSlt", 0));
	}

	@Test
	public void backReportsClose() {
		ModeSltActivity screen = openModeSelect();
		screen.getOnBackPressedDispatcher().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default is false, so the check passes only if the screen set the extra to true.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("bClose", false));
	}

	/** Maintenance opens the menu with the paths; its rows hand them on to the repair screens. */
	@Test
	public void maintenanceMenuPassesThePaths() {
		ModeSltActivity screen = openModeSelect();
		press(screen.listView, 2);
		// Pops the queued request. Building ModeFixActivity from this intent gives it the same
		// paths.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ModeFixActivity.class.getName(), intent.getComponent().getClassName());
		ModeFixActivity fix = Robolectric.buildActivity(ModeFixActivity.class, intent).setup().get();

		press(fix.listView, 1);
		ShadowActivity.IntentForResult req = shadowOf(fix).getNextStartedActivityForResult();
		assertEquals(BackupAndRecoveryActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(101, req.requestCode);
		assertEquals("/data/cfg", req.intent.getStringExtra("strCfgPath"));

		// Each call takes the next queued request, so after row 1's was taken this one is row 3's.
		press(fix.listView, 3);
		req = shadowOf(fix).getNextStartedActivityForResult();
		assertEquals(DataDelActivity.class.getName(), req.intent.getComponent().getClassName());
		assertTrue(req.intent.getBooleanExtra("bDataMgr", false));
		assertEquals("/data/map", req.intent.getStringExtra("strMapPath"));
	}

	/** Clearing the errors, once confirmed, resets the engine's count of failed starts. */
	@Test
	public void clearErrorsResetsFailedStarts() {
		// Two increments make the count nonzero, so a reset to 0 is visible.
		JNIOMapSrvFunc.HandleCorePanicTimes("/data/cfg", JNIODef.CORE_PANIC_TIMES_OPT_INC);
		JNIOMapSrvFunc.HandleCorePanicTimes("/data/cfg", JNIODef.CORE_PANIC_TIMES_OPT_INC);
		ModeSltActivity screen = openModeSelect();
		press(screen.listView, 2);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		ModeFixActivity fix = Robolectric.buildActivity(ModeFixActivity.class, intent).setup().get();
		press(fix.listView, 4);
		confirm();
		// The GET option reads the count back for comparison.
		assertEquals(0, JNIOMapSrvFunc.HandleCorePanicTimes("/data/cfg", JNIODef.CORE_PANIC_TIMES_OPT_GET));
		assertEquals("操作成功", dialogMessage());
	}
}
