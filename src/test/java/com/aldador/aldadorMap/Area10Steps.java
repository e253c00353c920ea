package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the area 10 tests (friends, chat, groups, teams, messages). The account server
 * is never reachable, so the contacts are those the engine keeps from the last account's login:
 * friends Bob (default group) and Carol (group "Work"), a group and a team Bob owns.
 */
final class Area10Steps {
	private Area10Steps() {}

	static final long ME = 1001;
	static final long BOB = 2001;
	static final long CAROL = 2002;
	static final long QUN = EngineFnd.QUN_BASE + 5;
	static final long TEAM = EngineFnd.TEAM_BASE + 6;
	static int work;

	/** The contacts the last login left on the device, and that account as the last user. */
	static void contacts() {
		EngineFnd.S().owner = ME;
		AppSettings.lastUserId = ME;
		AppSettings.expandStates.clear();
		AppUtils.mapStateFlags = 0;
		EngineFnd.addFriend(BOB, "Bob", 0);
		work = EngineFnd.addGroup("Work", 0);
		EngineFnd.addFriend(CAROL, "Carol", work);
		EngineFnd.addQun(QUN, "Hikers", BOB);
		EngineFnd.addMember(QUN, CAROL, "Caro");
		EngineFnd.addQun(TEAM, "Trail team", BOB);
	}

	/** A message Bob sent to this account, received now and not read yet. */
	static EngineFnd.Msg fromBob(String text) {
		return EngineFnd.log(BOB, BOB, "Bob", 0, text, JNIOCommon.htime(), JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK());
	}

	/** The friends' list as the main screen's friend button opens it. */
	static FndListTabActivity openFriends() {
		aldadorMapActivity map = StartTest.start();
		map.findViewById(R.id.friendImage).performClick();
		return open(FndListTabActivity.class, shadowOf(map).getNextStartedActivity());
	}

	/** Opens the screen as the system does, in front of the others. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		Area1Screens.onTop(a);
		return a;
	}

	/** The screen of this class started last (the app's screens share one list), opened with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return open(cls, nextForResult(from, cls).intent);
	}

	static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> cls) {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
			if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
				return r;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " started");
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	static void returnTo(Activity opener, ShadowActivity.IntentForResult r, Activity screen) {
		Area1Screens.onTop(opener);
		shadowOf(opener).receiveResult(r.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a list's rows as it shows them, one string per row. */
	static List<String> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getChildAt(i), sb);
			out.add(sb.toString().trim());
		}
		return out;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The position of the first row whose text starts with the given text (or holds it). */
	static int row(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(text) || rows.get(i).contains(" " + text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	static void tap(ListView list, String text) {
		int i = row(list, text);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		idle();
	}

	static void longTap(ListView list, String text) {
		int i = row(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the entry with this text in the dialog shown last (a menu or a list of choices). */
	static void choose(String text) {
		View root = dialog().getWindow().getDecorView();
		ListView list = find(root, ListView.class);
		if (list != null) {
			tap(list, text);
			return;
		}
		View v = find(root, text);
		assertNotNull("no entry " + text, v);
		v.performClick();
		idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v)) {
			return (V) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		TextView t = dialog().findViewById(ViewIds.textMessage);
		return t == null ? null : t.getText().toString();
	}

	static void confirm() {
		dialog().findViewById(ViewIds.btnPositive).performClick();
		idle();
	}

	/** Types text into the input dialog shown last and presses its OK. */
	static void type(String text) {
		((EditText) dialog().findViewById(ViewIds.primaryInput)).setText(text);
		dialog().findViewById(ViewIds.okButton).performClick();
		idle();
	}

	/** The short notice shown over the screen (the app's toast), or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
