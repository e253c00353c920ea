package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.choose;
import static com.aldador.aldadorMap.Area06Steps.nextPlain;
import static com.aldador.aldadorMap.Area06Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The nearby category search results, as the main screen opens them when the search server's
 * reply comes (the server cannot be had: the test gives its reply): rows, range and category
 * filters, and a picked place closing the page onto the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchClassResultActivityTest {

	static SearchClassUnit place(String name, int dist, double lng, double lat) {
		SearchClassUnit u = new SearchClassUnit();
		u.utf8Name = EngineStore.utf8(name);
		u.iDistance = dist;
		u.ll = new VcLatLng(lat, lng);
		return u;
	}

	static String text(SearchClassResultActivity page, int row, int id) {
		View v = page.listView.getAdapter().getView(row, null, page.listView);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsAreListedFilteredAndPicked() {
		aldadorMapActivity map = StartTest.start();
		java.util.List<BaiduClass> table = new java.util.ArrayList<>();
		table.add(SearchPosiActivityTest.placeClass(1, 0, "餐饮"));
		table.add(SearchPosiActivityTest.placeClass(11, 1, "火锅"));
		table.add(SearchPosiActivityTest.placeClass(12, 1, "全部"));
		EnginePlaces.state().classes.put(1, table);
		SearchClass reply = new SearchClass();
		reply.iSrhPid = 1;
		reply.iNearDist = 1000;
		reply.iTotalRec = 2;
		reply.nClass = 2;
		reply.scu = new SearchClassUnit[] {place("一号店", 850, 116.41, 39.91), place("无位置", 2400, 0, 0)};
		EnginePlaces.state().classResult = reply;
		// the reply of the search the main screen sent
		OmCmdCallback.SendNoCmdNotify(OmCmdCallback.appendCtxNoCmdCallback(7, map), 7, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SearchClassResultActivity page = nextPlain(map, SearchClassResultActivity.class);

		assertEquals(2, page.listView.getAdapter().getCount());
		assertEquals("一号店", text(page, 0, ViewIds.textName));
		assertEquals("850m", text(page, 0, ViewIds.textDistance));
		assertEquals("2.4 km", text(page, 1, ViewIds.textDistance));
		assertEquals("1000米", page.rangeButton.getText().toString());

		page.rangeButton.performClick();
		choose(2);
		assertEquals("2000米", page.rangeButton.getText().toString());

		// the class picker lists the classes of the reply's source; "all" is named with its parent
		page.categoryButton.performClick();
		ClassSelectActivity classes = nextPlain(page, ClassSelectActivity.class);
		assertEquals(1, classes.items.size());
		tap(classes.classList, 0);
		tap(classes.classList, 2);
		assertTrue(classes.isFinishing());
		assertEquals("餐饮全部", page.categoryButton.getText().toString());

		// a place without a position is not gone to; one with a position closes onto the map
		tap(page.listView, 1);
		assertFalse(page.isFinishing());
		tap(page.listView, 0);
		assertTrue(page.isFinishing());
		assertNull(ActivityHolder.searchClassResultActivity);
		VcPoint64 at = JNIOMapSrv.LngLatToMapPixel(116.41, 39.91, map.getMapLevel(), map.getMapType(), false);
		assertEquals(at.x, map.getMapX());
		assertEquals(at.y, map.getMapY());
		// the side bar's back opens the results again (a second start within half a second is ignored)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.boxButtonLeft.performClick();
		nextPlain(map, SearchClassResultActivity.class);
	}
}
