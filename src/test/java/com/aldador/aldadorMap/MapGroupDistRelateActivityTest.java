package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Snapping marks and track points by distance, opened from the folder settings' relate menu. */
@RunWith(RobolectricTestRunner.class)
public class MapGroupDistRelateActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static MapGroupDistRelateActivity open(int folderId) {
		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(folderId);
		click(set.imgRelate);
		choose("按距离关联标签");
		return Area4Screens.open(set, MapGroupDistRelateActivity.class, new ShadowActivity.IntentForResult[1]);
	}

	/** A track point within the distance of a mark moves onto it after the count is confirmed. */
	@Test
	public void trackPointSnapsToNearMark() {
		int f = folder(1, "F");
		mark(f, "M", 30, 110);
		int t = track(f, "T", 30.00002, 110, 30.1, 110);
		int far = track(f, "远", 31, 111, 31.1, 111);
		folder(f, "未关联");
		MapGroupDistRelateActivity d = open(f);
		click(d.titleBar.rightButton);
		String msg = dialogMessage();
		assertTrue(msg, msg.contains("本文件夹当前一共有2个[轨迹]对象"));
		assertTrue(msg, msg.contains("本次操作将吸附1个对象"));
		assertTrue(msg, msg.contains("还有1个对象未吸附"));
		assertTrue(msg, msg.contains("当前还有1个子文件夹未设置为对象关联"));
		// the count alone changes nothing
		assertEquals(30.00002, EngineStore.get(t).points.get(0).mp.lat, 1e-9);
		confirm();
		assertEquals(30, EngineStore.get(t).points.get(0).mp.lat, 1e-9);
		assertEquals(30.1, EngineStore.get(t).points.get(1).mp.lat, 1e-9);
		assertEquals(31, EngineStore.get(far).points.get(0).mp.lat, 1e-9);
		assertEquals("操作成功", dialogMessage());
		confirm();
		assertTrue(d.isFinishing());
	}

	/** A distance of zero is refused before anything is counted. */
	@Test
	public void zeroDistanceIsRefused() {
		int f = folder(1, "F");
		MapGroupDistRelateActivity d = open(f);
		settle(() -> d.listView.performItemClick(null, 2, 2));
		MapGroupSetActivityTest.enter("0");
		click(d.titleBar.rightButton);
		assertEquals("距离必须大于0", notice(d));
		assertFalse(d.isFinishing());
	}
}
