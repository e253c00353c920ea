package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.shadows.ShadowActivity;

/**
 * Shared steps of the area 9 tests (cloud, company server and point-to-point screens): the screen
 * an opener started, passed over the system's own requests (such as the main screen's permission
 * request) that carry no screen of the app.
 */
final class Area09Steps {
	private Area09Steps() {}

	/** The running main screen the area's screens report to, with what its start left handled. */
	static aldadorMapActivity mapScreen() {
		aldadorMapActivity map = StartTest.start();
		while (started(map) != null) {
			// the launcher's own intent and the permission request are not the area's
		}
		return map;
	}

	/** The app screen the opener started last, or null when it started none. */
	static ShadowActivity.IntentForResult started(Activity opener) {
		ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(opener).getNextStartedActivityForResult();
		} while (r != null && r.intent.getComponent() == null);
		return r;
	}

	static ShadowActivity.IntentForResult request(Activity opener) {
		ShadowActivity.IntentForResult r = started(opener);
		assertNotNull("nothing started", r);
		return r;
	}

	/** Flips the switch of a list row, as the row shows it now. */
	static void flip(android.widget.ListView list, int pos) {
		list.getAdapter().getView(pos, null, list);
		TreeNode n = (TreeNode) list.getAdapter().getItem(pos);
		n.slipListener.onSlipChanged(n.switchButton, !n.selected);
	}

	/** Opens the generic picker the opener started, taps the entry named so and hands the choice back. */
	static void pick(Activity opener, String name) {
		ShadowActivity.IntentForResult r = request(opener);
		SingleCheckActivity picker = Area4Screens.start(SingleCheckActivity.class, r.intent);
		int pos = 0;
		while (!name.equals(picker.items.get(pos).title)) {
			pos++;
		}
		picker.onItemClick(picker.listView, null, pos, pos);
		Area4Screens.giveBack(opener, r, picker);
	}

	/** The screen the opener started last, opened with exactly that intent. */
	static <T extends Activity> T follow(Activity opener, Class<T> cls) {
		ShadowActivity.IntentForResult r = request(opener);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return Area4Screens.start(cls, r.intent);
	}
}
