package com.aldador.aldadorMap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the area 2 (marks, icons, templates) screen tests. */
final class Area2Screens {
	private Area2Screens() {}

	/** The running map screen that the mark screens need (AppUtils.mainActivity), started as the launcher starts it. */
	static aldadorMapActivity mainScreen() {
		return StartTest.start();
	}

	/** The map screen is left as a screen's destruction leaves it, so later tests start without it. */
	static void closeMainScreen() {
		AppUtils.mainActivity = null;
	}

	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the screen as the system does: created, shown, and the task's top screen. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		onTop(a);
		return a;
	}

	/** Reports the screen as the one in front, as the system's task list does. */
	static void onTop(Activity a) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		android.app.ActivityManager am = (android.app.ActivityManager) a.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}

	static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(host(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return open(cls, intent);
	}

	/** The screen the activity started last (for a result or not), checked to be cls. */
	static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Opens cls as a settings list opens it: taps on the rows with codes (in the list showing items),
	 * the last of which starts it.
	 */
	static <T extends Activity> T fromRow(Class<? extends Activity> settings, int listId, String items, Class<T> cls, int... codes) {
		Activity a = open(settings, (Bundle) null);
		AdapterView<?> list = a.findViewById(listId);
		for (int code : codes) {
			clickRow(list, row(org.robolectric.util.ReflectionHelpers.getField(a, items), code));
		}
		return open(cls, started(a, cls));
	}

	/** Hands the result a screen finished with back to the screen that started it. */
	static void returnResult(Activity to, Intent started, Activity from) {
		ShadowActivity s = shadowOf(from);
		onTop(to);
		shadowOf(to).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row at position of a list or grid, as a tap does. */
	static void clickRow(AdapterView<?> list, int position) {
		list.getAdapter().getView(position, null, list);
		list.performItemClick(null, position, position);
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts shown in the dialog shown last, joined by newlines. */
	static String dialogText() {
		StringBuilder sb = new StringBuilder();
		texts(dialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Taps the view of the dialog shown last that shows text. */
	static void tap(String text) {
		View v = find(dialog().getWindow().getDecorView(), text);
		assertNotNull("no '" + text + "' in " + dialogText(), v);
		v.performClick();
		idle();
	}

	/** Types text into the input of the dialog shown last. */
	static void type(String text) {
		android.widget.EditText e = first(dialog().getWindow().getDecorView(), android.widget.EditText.class);
		assertNotNull("no input in " + dialogText(), e);
		e.setText(text);
	}

	/** The position of the row with code in a screen's rows. */
	static int row(java.util.List<?> items, int code) {
		for (int i = 0; i < items.size(); i++) {
			if (((TreeNode) items.get(i)).code == code) {
				return i;
			}
		}
		throw new AssertionError("no row " + code);
	}

	static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v) && v.isShown()) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The short notice shown over the screen (the app's toast), or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
