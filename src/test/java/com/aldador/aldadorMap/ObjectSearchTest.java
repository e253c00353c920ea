package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.follow;
import static com.aldador.aldadorMap.Area4Screens.mark;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 搜索对象, opened from the favourites browser by a VIP user, finds marks by a word and same marks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
public class ObjectSearchTest {
	/** A VIP user, as the search needs. */
	@Implements(JNIOMapSrv.class)
	public static class Vip extends DesignBarPlaceTest.Vip {
		@Implementation
		public static boolean IsVip() {
			return true;
		}
	}

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** The names on the result rows the list shows. */
	static List<String> shownNames(SrhMapSignActivity srh) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < srh.listView.getChildCount(); i++) {
			texts(srh.listView.getChildAt(i), names);
		}
		names.removeIf(t -> !t.contains("名称: "));
		names.replaceAll(t -> t.replaceAll("(?s).*名称: ([^\n]*).*", "$1"));
		return names;
	}

	/** A finger drawn up the list, from near its bottom to near its top. */
	static void swipeUp(View list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		float from = at[1] + list.getHeight() * 0.9f, to = at[1] + list.getHeight() * 0.1f;
		View window = list.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 10; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * step / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, to, 0));
	}

	static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * From the map: 收藏夹, its search icon, the name row, and a word typed lists the two marks whose
	 * names hold it; closed, and the type 重复排查 picked, 搜索 lists the two marks that are the same
	 * in name, place and comment, and not the third of that name elsewhere.
	 */
	@Test
	public void findsMarksByAWordAndSameMarks() {
		mark(1, "北湖营地", 30, 110);
		mark(1, "山顶", 31, 111);
		mark(1, "南湖营地", 32, 112);
		int well = mark(1, "水井", 33, 113);
		int same = mark(1, "水井", 33, 113);
		mark(1, "水井", 34, 114);
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = follow(map, ObjItemMgrActivity.class);
		FingerReachTest.tap(mgr.searchIcon);
		SrhMapSignActivity srh = follow(mgr, SrhMapSignActivity.class);

		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.textTag));
		srh.searchEdit.setText("湖营");
		assertEquals(List.of("北湖营地", "南湖营地"), shownNames(srh));

		FingerReachTest.tap(srh.closeSearchButton);
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.typeRowTag));
		Area06Steps.pick(srh, srh.typeRow.intValues.indexOf(SrhObjOpt.SAME_ITEM));
		FingerReachTest.tap(srh.searchButton);
		swipeUp(srh.listView);
		assertEquals(List.of("水井", "水井"), shownNames(srh));
		assertEquals(well, ((VcSrhObjItem) srh.objItems.get(0)).dwIdObj);
		assertEquals(same, ((VcSrhObjItem) srh.objItems.get(1)).dwIdObj);
	}
}
