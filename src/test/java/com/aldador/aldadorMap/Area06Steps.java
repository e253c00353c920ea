package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the coordinate system and CAD screen tests (area 6). */
final class Area06Steps {
	private Area06Steps() {}

	/** The screens next() opened, forgotten when the test ends (TestStateReset). */
	static final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** Opens the screen the opener started last, with the intent it passed, and checks its class; it is in front. */
	static <T extends Activity> T next(Activity opener, Class<T> cls) {
		ShadowActivity.IntentForResult req = shadowOf(opener).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		ActivityController<T> c = StartTest.opened(Robolectric.buildActivity(cls, req.intent).setup());
		requests.put(c.get(), req);
		controllers.put(c.get(), c);
		onTop(c.get());
		return c.get();
	}

	/** Opens the screen the opener started last without asking a result, with the intent it passed. */
	static <T extends Activity> T nextPlain(Activity opener, Class<T> cls) {
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return StartTest.opened(Robolectric.buildActivity(cls, intent).setup()).get();
	}

	/** Closes a screen opened by next() as the system does when it leaves: paused, stopped, destroyed. */
	static void close(Activity screen) {
		controllers.get(screen).pause().stop().destroy();
	}

	/** Hands the finished screen's result to its opener, which is in front again, as the system does. */
	static void back(Activity opener, Activity screen) {
		onTop(opener);
		shadowOf(opener).receiveResult(requests.get(screen).intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Opens the generic picker the opener started, taps a row and hands the choice back. */
	static void pick(Activity opener, int row) {
		SingleCheckActivity picker = next(opener, SingleCheckActivity.class);
		tap(picker.listView, row);
		back(opener, picker);
	}

	static int position(List<?> items, int code) {
		return SettingsScreens.position(items, code);
	}

	static TreeNode row(List<?> items, int code) {
		return SettingsScreens.row(items, code);
	}

	static void tap(ListView list, int pos) {
		SettingsScreens.tap(list, pos);
	}

	static void tapCode(ListView list, List<?> items, int code) {
		SettingsScreens.tapCode(list, items, code);
	}

	/** Presses the button of the row with this code (its holder's action). */
	static void press(ListView list, List<?> items, int code) {
		int pos = position(items, code);
		list.getAdapter().getView(pos, null, list).findViewById(ViewIds.itemButton).performClick();
	}

	/** Taps the row with this code and types a value into the input dialog it opens. */
	static void edit(ListView list, List<?> items, int code, String text) {
		tapCode(list, items, code);
		enter(text);
	}

	/** Types a value into the input dialog that is showing and confirms it. */
	static void enter(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ViewIds.primaryInput)).setText(text);
		d.findViewById(ViewIds.okButton).performClick();
	}

	/** Chooses an entry of the list dialog shown last. */
	static void choose(int index) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.layoutItems)).getChildAt(index).performClick();
	}

	/** Presses OK in the save-to-file dialog shown last, under the given name. */
	static void saveAs(String name) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ViewIds.etFileName)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the file picker the opener started with a chosen file, as the picker returns it. */
	static void pickFile(Activity opener, String path) {
		ShadowActivity.IntentForResult req = shadowOf(opener).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(opener).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("strPath", path));
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.textMessage)).getText().toString();
	}

	/** Presses the OK button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
	}

	/** Reports the screen as the one in front, as the system's task list does (notices show then). */
	static void onTop(Activity activity) {
		Area1Screens.onTop(activity);
	}

	/** The short notice shown over the screen, or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}
}
