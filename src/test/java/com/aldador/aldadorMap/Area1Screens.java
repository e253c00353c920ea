package com.aldador.aldadorMap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Shared steps of the area 1 screen tests. */
final class Area1Screens {
	private Area1Screens() {}

	/** A plain screen to call the static launchers from. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(host(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return open(cls, intent);
	}

	/** Reports the screen as the one in front, as the system's task list does. */
	static void onTop(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The short notice shown over the screen (the app's toast from API 30), or null. */
	static String notice(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return content.getChildCount() > 1 && last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.textMessage)).getText().toString();
	}

	/** Presses the OK button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
