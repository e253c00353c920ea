package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.back;
import static com.aldador.aldadorMap.SettingsScreens.next;
import static com.aldador.aldadorMap.SettingsScreens.pick;
import static com.aldador.aldadorMap.SettingsScreens.row;
import static com.aldador.aldadorMap.SettingsScreens.tapCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Straight-line navigation destinations, opened from the location settings: destinations typed
 * on the coordinate page are set, added, listed on the management page and made into a track;
 * what needs a destination or VIP says so; the 3D view settings check their ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class SetBeelineDestActivityTest {

	/** The destinations page as the location settings (opened from the map chooser) open it. */
	static SetBeelineDestActivity openDests() {
		StartTest.start();
		MoreActivity more = MoreActivityTest.open();
		MoreActivityTest.tap(more, "选择地图");
		ChooseMapActivity chooser = next(more, ChooseMapActivity.class);
		tapCode(chooser.listView, chooser.items, 143);
		SetGpsInfoActivity gps = next(chooser, SetGpsInfoActivity.class);
		tapCode(gps.listView, gps.items, gps.typeBeelineDest);
		return next(gps, SetBeelineDestActivity.class);
	}

	/** Adds a destination through the coordinate page (points outside China are kept as typed). */
	static void typeDest(SetBeelineDestActivity dests, int code, String lng, String lat) {
		tapCode(dests.listView, dests.items, code);
		Area4Screens.choose("输入经纬度");
		GetLatLngActivity entry = next(dests, GetLatLngActivity.class);
		SearchPosiActivityTest.edit(entry, entry.ID_LNG, lng);
		SearchPosiActivityTest.edit(entry, entry.ID_LAT, lat);
		entry.viewHolder.rightButton.performClick();
		back(dests, entry);
	}

	/** Flips the switch of the row with this code, as a touch on it does. */
	static void flip(android.widget.ListView list, java.util.List<?> items, int code) {
		int pos = SettingsScreens.position(items, code);
		android.view.View row = list.getAdapter().getView(pos, null, list);
		TreeNode node = (TreeNode) items.get(pos);
		node.slipListener.onSlipChanged(row.findViewById(ViewIds.itemSlip), !node.selected);
	}

	static String countRow(SetBeelineDestActivity dests) {
		return dests.items.get(0).title;
	}

	@Test
	public void destinationsAreSetListedAndMadeIntoATrack() {
		SetBeelineDestActivity dests = openDests();
		assertEquals("目的地个数: 0", countRow(dests));
		typeDest(dests, dests.ITEM_SET_SINGLE_DEST, "2.25", "48.5");
		typeDest(dests, dests.ITEM_SET_SINGLE_DEST, "2.5", "48.75");
		assertEquals("目的地个数: 1", countRow(dests));
		typeDest(dests, dests.ITEM_ADD_MULTI_DEST, "3", "49");
		assertEquals("目的地个数: 2", countRow(dests));

		tapCode(dests.listView, dests.items, dests.ITEM_MULTI_DEST_MANAGE);
		MultiDestManageActivity manage = next(dests, MultiDestManageActivity.class);
		assertEquals("多目的地管理(2)", manage.titleView.getText().toString());
		manage.actionButton.performClick();
		Area4Screens.choose("生成轨迹");
		int folder = JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes("NavigationTrack"), 0);
		assertEquals("导航轨迹", Area4Screens.name(folder));
		EngineStore.Obj track = EngineStore.get(EngineStore.group(folder).children.get(0));
		assertEquals(2, track.points.size());
		assertEquals(2.5, track.points.get(0).mp.lng, 1e-9);
		assertEquals(49.0, track.points.get(1).mp.lat, 1e-9);

		manage.removeDest(0);
		assertEquals("多目的地管理(1)", manage.titleView.getText().toString());
		assertEquals(3.0, JNIOMapSrv.GetBeelineInfo(0).mp.lng, 1e-9);
		back(dests, manage);
		assertEquals("目的地个数: 1", countRow(dests));
	}

	@Test
	public void withoutDestinationsNothingIsDeletedAndNavigationNeedsVip() {
		SetBeelineDestActivity dests = openDests();
		Area06Steps.onTop(dests);
		tapCode(dests.listView, dests.items, dests.ITEM_CLEAR_DEST);
		assertEquals("当前没有已设置的目的地", Area06Steps.notice(dests));

		typeDest(dests, dests.ITEM_SET_SINGLE_DEST, "2.25", "48.5");
		tapCode(dests.listView, dests.items, dests.ITEM_NAVI_MODE);
		assertEquals("只有VIP用户才支持目的地导航模式", Area06Steps.dialogMessage());
		assertFalse(JNIOMapSrv.IsBeelineNaviMode());

		tapCode(dests.listView, dests.items, dests.ITEM_DEL_FIRST_DEST);
		Area06Steps.confirm();
		assertTrue(JNIOMapSrv.IsBeeLineZero());
		assertEquals("目的地个数: 0", countRow(dests));
	}

	@Test
	public void viewSettingsKeepTheirRanges() {
		AppSettings.lockElevation = false;
		AppSettings.elevationDegree = 0;
		AppSettings.eyeDistanceType = 0;
		AppSettings.eyeToViewDistance = 0;
		SetBeelineDestActivity dests = openDests();
		tapCode(dests.listView, dests.items, dests.ITEM_3D_VIEW);
		SetBeeline3DViewActivity view = next(dests, SetBeeline3DViewActivity.class);
		int rows = view.items.size();
		// locking the elevation adds its row
		flip(view.listView, view.items, view.typeLock);
		assertTrue(AppSettings.lockElevation);
		assertEquals(rows + 1, view.items.size());

		tapCode(view.listView, view.items, view.typeElevation);
		Area06Steps.enter("95");
		assertEquals("仰角范围必须在[0 - 90]之间", Area06Steps.dialogMessage());
		assertEquals(0.0, AppSettings.elevationDegree, 0);
		tapCode(view.listView, view.items, view.typeElevation);
		Area06Steps.enter("45");
		assertEquals("45.0°", row(view.items, view.typeElevation).value);

		// a fixed eye distance adds its row
		tapCode(view.listView, view.items, view.typeDistanceMode);
		pick(view, 2);
		assertEquals(2, AppSettings.eyeDistanceType);
		tapCode(view.listView, view.items, view.typeDistance);
		Area06Steps.enter("-1");
		assertFalse(AppSettings.eyeToViewDistance < 0);
	}
}
