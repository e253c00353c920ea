package com.aldador.aldadorMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the area 5 tests (import, export, files, backup and local data). */
final class Area05Steps {
	private Area05Steps() {}

	/**
	 * Runs the main looper until a screen's worker thread has handed its result over, failing
	 * after ten seconds.
	 */
	static void settle(BooleanSupplier done) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("the worker did not finish", System.nanoTime() < end);
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the user's pace pass: a screen opens the same screen again only after 500 ms. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * The next screen started for a result (the system's permission requests skipped). Robolectric
	 * keeps one list for the whole app, so screens started by the main screen show up here too.
	 */
	static ShadowActivity.IntentForResult started(Activity opener) {
		ShadowActivity.IntentForResult r = shadowOf(opener).getNextStartedActivityForResult();
		while (r != null && r.intent.getComponent() == null) {
			r = shadowOf(opener).getNextStartedActivityForResult();
		}
		return r;
	}

	/** Starts the screen of this class its opener asked for next, with the opener's intent. */
	static <T extends Activity> T openStarted(Activity opener, Class<T> cls) {
		ShadowActivity.IntentForResult r = started(opener);
		while (r != null && !r.intent.getComponent().getClassName().equals(cls.getName())) {
			r = started(opener);
		}
		assertTrue("no " + cls.getSimpleName() + " started", r != null);
		T screen = cls == FileSelectActivity.class ? cls.cast(FileSelectActivityTest.open(r.intent))
				: Robolectric.buildActivity(cls, r.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The last screen of this class that the opener started (for or without a result), or null. */
	static Intent lastStarted(Activity opener, Class<?> cls) {
		Intent found = null;
		for (Intent i = shadowOf(opener).getNextStartedActivity(); i != null; i = shadowOf(opener).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found = i;
			}
		}
		return found;
	}

	/** Hands a finished screen's result back to its opener, which is in front again, as the system does. */
	static void deliver(Activity opener, Activity done) {
		onTop(opener);
		shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Taps the list row whose title starts with text. */
	static void tapRow(ListView list, ArrayList<?> rows, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		for (int i = 0; i < rows.size(); i++) {
			String title = ((TreeNode) rows.get(i)).getTitle();
			if (title != null && title.startsWith(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Waits for the file picker's listing and taps the row of this file or folder. */
	static void pickRow(FileSelectActivity pick, String name) {
		settle(() -> pick.listLoaded);
		for (int i = 0; i < pick.items.size(); i++) {
			if (name.equals(pick.items.get(i).subtitle)) {
				pick.listView.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no file " + name);
	}

	/** Reports the screen as the one in front, as the system's task list does (toasts need it). */
	static void onTop(Activity activity) {
		Area1Screens.onTop(activity);
	}

	/** The short notice shown over the screen (the app's toast from API 30), or null. */
	static String notice(Activity activity) {
		return Area1Screens.notice(activity);
	}

	/** Presses the OK button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
	}

	/** Picks a file with the screen's import button, as the user does in the file picker. */
	static void pickFile(KmlExportActivity kml, File file) {
		later();
		kml.importFileButton.performClick();
		FileSelectActivity pick = openStarted(kml, FileSelectActivity.class);
		pickRow(pick, file.getName());
		deliver(kml, pick);
	}

	/** Waits for the parse, then lets the screen's timer take its result. */
	static void parsed(KmlExportActivity kml) {
		settle(() -> kml.parseState == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Picks entry i of the choice list shown last. */
	static void choose(int i) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.layoutItems)).getChildAt(i).performClick();
	}

	/** The message of the dialog shown last, or null when it has none. */
	static String lastMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(ViewIds.textMessage);
		return t == null ? null : t.getText().toString();
	}

	/** Types into the input dialog shown last and presses its OK button. */
	static void enter(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ViewIds.primaryInput)).setText(text);
		d.findViewById(ViewIds.okButton).performClick();
	}

	/** Presses OK in the save-to-file dialog shown last, with the name it offers or the one given. */
	static void saveAs(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (name != null) {
			((EditText) d.findViewById(ViewIds.etFileName)).setText(name);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A mark in a folder of the favourites (1: the root), at a real position. */
	static int mark(int groupId, String name, double lat, double lng, int alt) {
		VcMapSign s = ShadowJNIOmShare.InitMapSign();
		s.strName = EngineStore.utf8(name);
		s.mp.lat = lat;
		s.mp.lng = lng;
		s.iAltitude = alt;
		s.bRealLl = 1;
		return EngineStore.add(EngineStore.TYPE_SIGN, groupId, s).id;
	}

	static int folder(int groupId, String name) {
		return JNIOMapSrv.NewGroupToTree(groupId, -1, name);
	}

	/** The main map screen, started as the launcher starts it; many screens check for it. */
	static aldadorMapActivity mainScreen() {
		return StartTest.start();
	}

	/**
	 * A fresh install of the app: no main screen, no engine data folder and no stored settings
	 * yet, whatever an earlier test in this JVM left in static fields and the shared preferences
	 * cache, and no folders cached by FileProvider.
	 */
	static void noMainScreen() {
		ActivityHolder.mainActivity = null;
		oFun.omapPath = null;
		AppSettings.clearConfig(RuntimeEnvironment.getApplication());
		try {
			java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The favourites' object of this name in a folder (1: the root), or null. */
	static EngineStore.Obj child(int groupId, String name) {
		for (Integer c : EngineStore.get(groupId).children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (name.equals(EngineStore.text(EngineStore.name(o)))) {
				return o;
			}
		}
		return null;
	}

	static File write(File dir, String name, String text) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
