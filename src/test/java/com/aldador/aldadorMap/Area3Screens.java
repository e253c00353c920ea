package com.aldador.aldadorMap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** Shared steps of the area 3 (tracks, routes and shapes) screen tests. */
final class Area3Screens {
	private Area3Screens() {}

	/** The map screen, which the object screens work beside, started as the launcher starts it. */
	static aldadorMapActivity main() {
		return StartTest.start();
	}

	/** A plain screen to call the launchers from. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A track or shape (type 8 or 13) in the favourites made from lng,lat pairs; returns its id. */
	static int newObj(int type, double... lngLat) {
		return make(type, 2, lngLat);
	}

	/** As newObj, from lng,lat,altitude triples. */
	static int newObjAlt(int type, double... lngLatAlt) {
		return make(type, 3, lngLatAlt);
	}

	private static int make(int type, int stride, double... v) {
		VcMapTrackPoint[] pts = new VcMapTrackPoint[v.length / stride];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new VcMapTrackPoint();
			pts[i].mp = new VcMapPoint();
			pts[i].mp.lng = v[stride * i];
			pts[i].mp.lat = v[stride * i + 1];
			pts[i].iAltitude = stride == 3 ? (int) v[stride * i + 2] : 0;
		}
		JNIOMapSrv.MakeObjFromMapTrackPoint(pts, false, type, null);
		VcObjGroup root = JNIOMapSrv.GetObjMapGroup(1, false, null);
		return JNIOMapSrv.GetObjItemObjItem(root.lpChild, root.nChild - 1).idObj;
	}

	/** The next screen of the app that was started (system requests such as permissions skipped), or null. */
	static Intent nextScreen(Activity opener) {
		for (Intent i = shadowOf(opener).getNextStartedActivity(); i != null; i = shadowOf(opener).getNextStartedActivity()) {
			if (i.getComponent() != null) {
				return i;
			}
		}
		return null;
	}

	/** The screen an opener started last, started with that very intent. */
	static <T extends Activity> T next(Activity opener, Class<T> cls) {
		Intent intent = nextScreen(opener);
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result a screen finished with back to the screen that opened it for a result. */
	static void reply(Activity opener, Activity screen) {
		shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	/** Types text into the input dialog shown last and presses its OK. */
	static void type(String text) {
		((EditText) dialog().findViewById(ViewIds.primaryInput)).setText(text);
		dialog().findViewById(ViewIds.okButton).performClick();
		idle();
	}

	/** Picks the row with the given text in the choice dialog shown last. */
	static void choose(String text) {
		ViewGroup rows = dialog().findViewById(ViewIds.layoutItems);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Reports the screen as the one in front, as the system's task list does (notices need it). */
	static void onTop(Activity activity) {
		Area1Screens.onTop(activity);
	}

	/** The short notice shown over the screen (the app's toast), or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}

	/** Waits (without sleeping) for a screen's worker thread, then lets its timer tick. */
	static void await(java.util.function.BooleanSupplier done) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			Thread.onSpinWait();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
	}

	/** Lays a list out tall enough that its adapter binds every row's views (switches included). */
	static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the dialog shown last. */
	static String message() {
		return ((TextView) dialog().findViewById(ViewIds.textMessage)).getText().toString();
	}

	/** Presses OK on the dialog shown last. */
	static void ok() {
		dialog().findViewById(ViewIds.btnPositive).performClick();
		idle();
	}
}
