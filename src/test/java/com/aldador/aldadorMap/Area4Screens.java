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
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared steps of the area 4 tests (object folders, pickers and conversion tools): objects put
 * into the engine stand-in's store, screens opened with the intent their opener started, results
 * handed back, and the app's worker threads waited for.
 */
final class Area4Screens {
	private Area4Screens() {}

	/**
	 * What a new run of the app starts with in the statics the area 4 screens keep between
	 * screens (the picker's copy flag, the folder browser's saved place); the JVM keeps them
	 * from one test to the next.
	 */
	static void newRun() {
		MapObjSelActivity.needCopyToGroup = false;
		MapObjSelActivity.presetSelIds = null;
		AppState.savedNavId = 0;
		AppState.savedScrollPos = 0;
		AppState.savedSelectId = 0;
	}

	// ---- objects in the store ----

	static int folder(int parent, String name) {
		return JNIOMapSrv.NewGroupToTree(parent, -1, name);
	}

	static int mark(int parent, String name, double lat, double lng) {
		VcMapSign s = ShadowJNIOmShare.InitMapSign();
		s.strName = EngineStore.utf8(name);
		s.mp.lat = lat;
		s.mp.lng = lng;
		return EngineStore.add(EngineStore.TYPE_SIGN, parent, s).id;
	}

	/** A track (or shape) through the given lat,lng pairs. */
	static int track(int parent, String name, double... latLng) {
		VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
		t.strName = EngineStore.utf8(name);
		return points(EngineStore.add(EngineStore.TYPE_TRACK, parent, t), latLng).id;
	}

	static int shape(int parent, String name, double... latLng) {
		VcMapShape s = ShadowJNIOmShare.InitMapShape();
		s.strName = EngineStore.utf8(name);
		return points(EngineStore.add(EngineStore.TYPE_SHAPE, parent, s), latLng).id;
	}

	private static EngineStore.Obj points(EngineStore.Obj o, double... latLng) {
		for (int i = 0; i + 1 < latLng.length; i += 2) {
			VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
			p.mp.lat = latLng[i];
			p.mp.lng = latLng[i + 1];
			o.points.add(p);
		}
		return o;
	}

	static String name(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		return o == null ? null : EngineStore.text(EngineStore.name(o));
	}

	static int parent(int id) {
		return EngineStore.get(id).parent;
	}

	// ---- screens ----

	/** Runs an action, then waits for the worker threads it started and runs the main looper. */
	static void settle(Runnable action) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		for (int round = 0; round < 5; round++) {
			boolean waited = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// the app's workers are plain threads (ThreadUtil.runOnThread); pools are left alone
				if (!before.contains(t) && t.isAlive() && t.getName().startsWith("Thread-")) {
					try {
						t.join(20000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
					waited = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!waited) {
				return;
			}
		}
	}

	/** Opens the screen; what its onCreate starts on a worker ends before the screen is laid out. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> made = Robolectric.buildActivity(cls, intent);
		settle(made::create);
		settle(() -> made.start().postCreate(null).resume().visible());
		onTop(made.get());
		return made.get();
	}

	/** The screen the opener started last, opened with exactly that intent. */
	static <T extends Activity> T follow(Activity opener, Class<T> cls) {
		next(opener);
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The start the opener made last (Robolectric hands out the most recent first). */
	static ShadowActivity.IntentForResult next(Activity opener) {
		return shadowOf(opener).getNextStartedActivityForResult();
	}

	/** Hands the finished screen's result to its opener, for the request the opener made. */
	static void giveBack(Activity opener, ShadowActivity.IntentForResult request, Activity done) {
		settle(() -> shadowOf(opener).receiveResult(request.intent, shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent()));
		onTop(opener);
	}

	/** Opens the screen an opener started (for a result) and returns both the request and the screen. */
	static <T extends Activity> T open(Activity opener, Class<T> cls, ShadowActivity.IntentForResult[] request) {
		ShadowActivity.IntentForResult r = next(opener);
		assertNotNull("nothing started", r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		request[0] = r;
		return start(cls, r.intent);
	}

	/** Reports the screen as the one in front, as the system's task list does. */
	static void onTop(Activity activity) {
		Area1Screens.onTop(activity);
	}

	// ---- messages ----

	/** The short notice shown over the screen, or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the dialog shown last (null when none). */
	static String dialogMessage() {
		Dialog d = dialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView t = d.findViewById(ViewIds.textMessage);
		return t == null ? null : t.getText().toString();
	}

	/** Presses OK on the dialog shown last, and waits for what it starts. */
	static void confirm() {
		settle(() -> dialog().findViewById(ViewIds.btnPositive).performClick());
	}

	/** Taps the entry with this text in the dialog shown last (a menu or a list of choices). */
	static void choose(String text) {
		View v = find(dialog().getWindow().getDecorView(), text);
		assertNotNull("no entry " + text, v);
		click(v);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

	static void click(View v) {
		settle(v::performClick);
	}
}
