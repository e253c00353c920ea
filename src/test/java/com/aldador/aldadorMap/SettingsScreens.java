package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the settings and customization screen tests (area 13). */
final class SettingsScreens {
	private SettingsScreens() {}

	/** The More menu as the started app's main screen opens it. */
	static MoreActivity more() {
		requests.clear();
		controllers.clear();
		aldadorMapActivity map = StartTest.start();
		map.findViewById(R.id.tabLayout5).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		MoreActivity more = StartTest.opened(Robolectric.buildActivity(MoreActivity.class, intent).setup()).get();
		Area1Screens.onTop(more);
		return more;
	}

	/** The settings list as the More menu opens it. */
	static SystemSettingsActivity settings() {
		MoreActivity more = more();
		MoreActivityTest.tap(more, "设置");
		return next(more, SystemSettingsActivity.class);
	}

	/** The main-interface customization menu as the More menu opens it. */
	static CustomInterfaceActivity custom() {
		MoreActivity more = more();
		MoreActivityTest.tap(more, "自定义主界面");
		return next(more, CustomInterfaceActivity.class);
	}

	/** The advanced settings as the settings list opens them. */
	static AdvancedSettingsActivity advanced() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, 32);
		return next(s, AdvancedSettingsActivity.class);
	}

	/** Opens the screen behind the advanced settings row with this code. */
	static <T extends Activity> T fromAdvanced(int code, Class<T> cls) {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, code);
		return next(a, cls);
	}

	/** The request each screen opened by next() was started with, for back(); forgotten when the test ends (TestStateReset). */
	static final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** Opens the screen the opener started last, with the intent it passed, and checks its class. */
	static <T extends Activity> T next(Activity opener, Class<T> cls) {
		ShadowActivity.IntentForResult req = shadowOf(opener).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		ActivityController<T> c = StartTest.opened(Robolectric.buildActivity(cls, req.intent).setup());
		T screen = c.get();
		requests.put(screen, req);
		controllers.put(screen, c);
		Area1Screens.onTop(screen);
		return screen;
	}

	/** Opens a screen with no extras, in front (a screen nothing opens, or one opened again). */
	static <T extends Activity> T open(Class<T> cls) {
		T screen = StartTest.opened(Robolectric.buildActivity(cls).setup()).get();
		Area1Screens.onTop(screen);
		return screen;
	}

	/** The request code the screen was started with. */
	static int requestCode(Activity screen) {
		return requests.get(screen).requestCode;
	}

	/** Hands the finished screen's result to its opener, as the system does. */
	static void back(Activity opener, Activity screen) {
		Area1Screens.onTop(opener);
		shadowOf(opener).receiveResult(requests.get(screen).intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Opens the generic picker the opener started, taps a row and hands the choice back. */
	static void pick(Activity opener, int row) {
		SingleCheckActivity picker = next(opener, SingleCheckActivity.class);
		tap(picker.listView, row);
		back(opener, picker);
	}

	/** The position of the row with this code. */
	static int position(List<?> items, int code) {
		for (int i = 0; i < items.size(); i++) {
			if (((TreeNode) items.get(i)).code == code) {
				return i;
			}
		}
		throw new AssertionError("no row " + code);
	}

	static TreeNode row(List<?> items, int code) {
		return (TreeNode) items.get(position(items, code));
	}

	/** Taps a list row, bound first as a shown row is (so a switch row has its switch). */
	static void tap(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
	}

	/** Taps the row with this code. */
	static void tapCode(ListView list, List<?> items, int code) {
		tap(list, position(items, code));
	}

	/** Chooses an entry of the list dialog shown last. */
	static void choose(int index) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.layoutItems)).getChildAt(index).performClick();
	}

	/** Presses the button of a list row (its holder's action). */
	static void press(ListView list, int pos) {
		list.getAdapter().getView(pos, null, list).findViewById(ViewIds.itemButton).performClick();
	}

	/** Taps a switch, as a finger does. */
	static void flip(SlipButton b) {
		b.onTouch(b, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		b.onTouch(b, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Destroys a screen opened by next(), as leaving it does. */
	static void destroy(Activity screen) {
		controllers.get(screen).pause().stop().destroy();
	}

	/** Types into the input dialog shown last and presses its OK button. */
	static void input(String text) {
		InputDialog d = (InputDialog) ShadowDialog.getLatestDialog();
		d.primaryInput.setText(text);
		d.findViewById(ViewIds.okButton).performClick();
	}
}
