package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track tools menu, opened from the track screen, and the tool screens it starts. */
@RunWith(RobolectricTestRunner.class)
public class MapTrackAdvanceActivityTest {
	int track;

	@Before
	public void setUp() {
		Area3Screens.main();
		// Two legs of 0.01 degrees near Beijing: about 854 m east, then about 1112 m north.
		track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
	}

	MapTrackAdvanceActivity openTools() {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		trackScreen.btnAdvance.performClick();
		return Area3Screens.next(trackScreen, MapTrackAdvanceActivity.class);
	}

	/** Taps the tool row with the given title. */
	static void tap(MapTrackAdvanceActivity tools, String title) {
		for (int i = 0; i < tools.actionItems.size(); i++) {
			if (title.equals(((TreeNode) tools.actionItems.get(i)).title)) {
				tools.actionListView.performItemClick(null, i, i);
				Area3Screens.idle();
				return;
			}
		}
		throw new AssertionError("no tool " + title);
	}

	/** The detail screen describes the track from its points: length and point count. */
	@Test
	public void detailShowsLengthAndPoints() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "详细信息");
		MapTrackDetailActivity detail = Area3Screens.next(tools, MapTrackDetailActivity.class);
		String text = detail.typeValue.getText().toString();
		assertTrue(text, text.contains("总里程 : 1.97"));
		assertTrue(text, text.contains("轨迹点 : 3"));
	}

	/**
	 * 生成轨迹桩号 (VIP) with its default settings shows a preview, and its OK puts a station every 100 m of the track
	 * (K0+000 to K1+900) into a folder beside it and closes.
	 */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void stationsEveryHundredMetres() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "生成轨迹桩号");
		MapTrackStationSetActivity stations = Area3Screens.next(tools, MapTrackStationSetActivity.class);
		assertTrue(stations.previewImage.getDrawable() != null);
		stations.okButton.performClick();
		assertTrue(stations.isFinishing());
		EngineStore.Obj folder = EngineStore.get(EngineStore.get(track).parent);
		folder = EngineStore.get(folder.children.get(folder.children.size() - 1));
		assertEquals(20, folder.children.size());
		assertEquals("K1+900", EngineStore.text(EngineStore.name(EngineStore.get(folder.children.get(19)))));
	}

	/** The tools that need VIP say so to an unpaid user and open nothing. */
	@Test
	public void vipToolsAreRefused() {
		MapTrackAdvanceActivity tools = openTools();
		String[][] cases = {
				{"查看剖面图", "只有VIP用户才支持'查看剖面图'功能"},
				{"自动获取轨迹点高程", "只有VIP用户才支持'自动获取轨迹点高程'功能"},
				{"轨迹点编辑", "只有VIP用户才支持'轨迹点编辑'功能"},
				{"轨迹简化", "只有VIP用户才支持'轨迹简化'功能"},
				{"将折点转成曲线", "需要VIP用户才能支持'将折点转成曲线'功能"},
				{"生成CAD偏移对象", "需要VIP用户才能支持'生成CAD偏移对象'功能"},
				{"复制偏移轨迹", "只有VIP用户才支持'复制偏移轨迹'功能"},
		};
		for (String[] c : cases) {
			tap(tools, c[0]);
			assertEquals(c[1], Area3Screens.message());
			Area3Screens.ok();
			assertNull(c[0], Area3Screens.nextScreen(tools));
		}
	}

	/**
	 * The station and insert screens offer the whole track (in metres) as their range; creating
	 * stations, marks or points needs VIP.
	 */
	@Test
	public void creatingToolsTakeTrackLengthAndNeedVip() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "生成轨迹桩号");
		MapTrackStationSetActivity stations = Area3Screens.next(tools, MapTrackStationSetActivity.class);
		double end = Double.parseDouble(stations.endDistEdit.getText().toString());
		assertEquals(1966, end, 5);
		stations.okButton.performClick();
		assertEquals("只有VIP用户才支持'轨迹生成桩号'功能", Area3Screens.message());
		Area3Screens.ok();
		assertFalse(stations.isFinishing());

		tap(tools, "在轨迹上插入标签或轨迹点");
		MapTrackMkObjActivity insert = Area3Screens.next(tools, MapTrackMkObjActivity.class);
		assertEquals(1966, insert.endDist, 5);
		insert.toolbar.rightButton.performClick();
		assertEquals("需要VIP用户才能支持'在轨迹上插入标签或轨迹点'功能", Area3Screens.message());
		assertFalse(insert.isFinishing());
	}
}
