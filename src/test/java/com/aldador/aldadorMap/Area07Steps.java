package com.aldador.aldadorMap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Shared steps of the map screen tests (area 7); the generic steps are Area06Steps'. */
final class Area07Steps {
	private Area07Steps() {}

	/** The main map, and the map chooser as the "More" menu opens it. */
	static ChooseMapActivity chooser() {
		StartTest.start();
		MoreActivity more = MoreActivityTest.open();
		MoreActivityTest.tap(more, "选择地图");
		return Area06Steps.next(more, ChooseMapActivity.class);
	}

	/** The map type the main screen last moved its map to. */
	static int shownMap() {
		return AppUtils.mainActivity.getMapType();
	}

	/** The position of the row with this title. */
	static int at(List<?> items, String title) {
		for (int i = 0; i < items.size(); i++) {
			if (title.equals(((TreeNode) items.get(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static TreeNode titled(List<?> items, String title) {
		return (TreeNode) items.get(at(items, title));
	}

	/** The titles of the rows. */
	static String titles(List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			sb.append(((TreeNode) o).getTitle()).append('|');
		}
		return sb.toString();
	}

	/** Runs an action, then waits for the worker threads it started and runs the main looper. */
	static void settle(Runnable action) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.isAlive() && t.getName().startsWith("Thread-")) {
				try {
					t.join(20000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (without sleeping) until a worker's result has reached the screen through its timer. */
	static void await(java.util.function.BooleanSupplier done) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.onSpinWait();
		}
	}
}
