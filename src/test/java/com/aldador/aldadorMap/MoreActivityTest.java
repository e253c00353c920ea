package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The "More" menu, opened as the main screen and the bottom bar open it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	static MoreActivity open() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Taps the menu row with this title. */
	static void tap(MoreActivity more, String title) {
		for (int i = 0; i < more.menuItems.size(); i++) {
			if (title.equals(((TreeNode) more.menuItems.get(i)).getTitle())) {
				more.menuList.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The data deletion row, the one row whose title starts with 删除. */
	static void tapDataDeletion(MoreActivity more) {
		for (int i = 0; i < more.menuItems.size(); i++) {
			String title = ((TreeNode) more.menuItems.get(i)).getTitle();
			if (title != null && title.startsWith("删除")) {
				more.menuList.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no data deletion row");
	}

	static ShadowActivity.IntentForResult next(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static String target(ShadowActivity.IntentForResult r) {
		return r.intent.getComponent().getClassName();
	}

	/** Rows open their screens; About and Conversion open the same tabs in two modes. */
	@Test
	public void rowsOpenTheirScreens() {
		MoreActivity more = open();
		tap(more, "设置");
		ShadowActivity.IntentForResult r = next(more);
		assertEquals(SystemSettingsActivity.class.getName(), target(r));
		assertEquals(21001, r.requestCode);
		tap(more, "选择地图");
		assertEquals(ChooseMapActivity.class.getName(), target(next(more)));
		tap(more, "关于");
		r = next(more);
		assertEquals(AboutTabActivity.class.getName(), target(r));
		assertNull(r.intent.getExtras());
		tap(more, "换算");
		r = next(more);
		assertEquals(AboutTabActivity.class.getName(), target(r));
		assertTrue(r.intent.getBooleanExtra("bConvert", false));
	}

	/** My property needs a login: without one the user is asked, and OK opens the login screen. */
	@Test
	public void propertyAsksForLogin() {
		MoreActivity more = open();
		tap(more, "我的财产");
		assertNull(next(more));
		confirm();
		assertEquals(LoginActivity.class.getName(), target(next(more)));
	}

	/** The search lists the matching features; a screen opens at once, an action shows its path. */
	@Test
	public void searchFindsFeatures() {
		MoreActivity more = open();
		more.rightButton.performClick();
		assertEquals(View.VISIBLE, more.bottomList.getVisibility());
		assertEquals(View.GONE, more.menuList.getVisibility());
		more.searchInput.setText("v ip");
		assertEquals(2, more.bottomList.getAdapter().getCount());
		assertEquals("购买VIP", ((TreeNode) more.clickedItems.get(0)).title);
		assertEquals("VIP管理", ((TreeNode) more.clickedItems.get(1)).title);
		assertEquals("更多->VIP管理", ((TreeNode) more.clickedItems.get(1)).description);

		more.bottomList.performItemClick(null, 1, 1);
		assertEquals(ProManageActivity.class.getName(), target(next(more)));
		more.bottomList.performItemClick(null, 0, 0);
		assertNull(next(more));
		assertTrue(dialogMessage().contains("更多->购买VIP"));

		more.cancelButton.performClick();
		assertEquals(View.VISIBLE, more.menuList.getVisibility());
		assertEquals("", more.searchInput.getText().toString());
	}

	/**
	 * Deleting the configuration (配置库 alone ticked) resets the stored settings, the map menu among them, and
	 * ends with 20011; what an object or a download keeps stays: a circle track's centre and radius, the tile records.
	 */
	@Test
	public void dataDeletionResetsConfiguration() {
		ChooseMapActivity c = Area07Steps.chooser();
		Area06Steps.tap(c.listView, Area07Steps.at(c.items, "定制地图菜单"));
		CusMapMenuActivity menu = Area06Steps.next(c, CusMapMenuActivity.class);
		Area06Steps.tap(menu.listView, Area07Steps.at(menu.displayItems, "地形图"));
		menu.trackBar.buttonShareC.performClick();
		confirm();
		menu.topBar.rightButton.performClick();
		Area06Steps.back(c, menu);
		assertFalse(Area07Steps.titles(c.items).contains("|地形图|"));
		TileMgrActivity tile = MapDownloadTest.tileScreen();
		assertTrue(MapDownloadTest.downloadTiles(tile, 10, 11).startsWith("下载完成：已下载[5/5]张图片"));
		// The circle as the engine keeps it from a CAD circle drawing, which the stand-in does not draw.
		VcMapTrackUniqueAttr circle = new VcMapTrackUniqueAttr();
		circle.iShowType = TrackShowType.CIRCLE;
		circle.extAttr = new VcMapTrackExtAttr();
		circle.extAttr.showAttr = new VcMapTrackShowTypeAttr();
		circle.extAttr.showAttr.bCircle = true;
		circle.extAttr.showAttr.circleAttr = new VcMapTrackCircleAttr();
		circle.extAttr.showAttr.circleAttr.clng = 116.305;
		circle.extAttr.showAttr.circleAttr.clat = 39.905;
		circle.extAttr.showAttr.circleAttr.dRadius = 500;
		int track = Area3Screens.newObj(8, 116.30, 39.905, 116.31, 39.905);
		JNIOMapSrv.SetObjMapTrackInfo(track, EngineStore.ROOT_ID, null, circle, false);

		MoreActivity more = open();
		AppSettings.saveBoolean(more, "KEY_TOOLBAR_CLR_CUSTOM", true);
		JNIOMapSrv.SetShowLenUnitFmt(IntConstants.LENGTH_TYPE_IMPERIAL);
		tapDataDeletion(more);
		ShadowActivity.IntentForResult r = next(more);
		assertEquals(DataDelActivity.class.getName(), target(r));
		assertEquals(107, r.requestCode);
		assertTrue(r.intent.getBooleanExtra("bDataMgr", false));

		DataDelActivity del = Robolectric.buildActivity(DataDelActivity.class, r.intent).setup().get();
		Area05Steps.tapRow(del.listView, del.items, "配置库");
		del.ui.rightButton.performClick();
		confirm();
		shadowOf(more).receiveResult(r.intent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
		assertFalse(AppSettings.getBoolean(RuntimeEnvironment.getApplication(), "KEY_TOOLBAR_CLR_CUSTOM", true));
		assertEquals(IntConstants.LENGTH_TYPE_METRIC, JNIOMapSrv.GetShowLenUnitFmt());
		assertEquals(20011, shadowOf(more).getResultCode());
		assertTrue(more.isFinishing());
		assertTrue(Area07Steps.titles(Area07Steps.chooser().items).contains("|地形图|"));

		Activity host = host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		assertEquals(116.305, trackScreen.showTypeAttr.circleAttr.clng, 1e-9);
		assertEquals(39.905, trackScreen.showTypeAttr.circleAttr.clat, 1e-9);
		trackScreen.btnTrackAttr.performClick();
		SetTrackAttrActivity attr = Area3Screens.next(trackScreen, SetTrackAttrActivity.class);
		attr.extraOptionButton.performClick();
		assertEquals("500", Area3Screens.next(attr, MapTrackEllipseActivity.class).items.get(0).value);
		tile.btnManage.performClick();
		MapManagerActivity m = Area06Steps.next(tile, MapManagerActivity.class);
		m.btnCompute.performClick();
		MapDownloadTest.managed(m);
		assertTrue(dialogMessage(), dialogMessage().startsWith("计算完毕, 图片:5张"));
	}

	/** A cancelled deletion leaves everything as it was. */
	@Test
	public void cancelledDeletionKeepsTheScreen() {
		MoreActivity more = open();
		tapDataDeletion(more);
		shadowOf(more).receiveResult(next(more).intent, Activity.RESULT_CANCELED, null);
		assertFalse(more.isFinishing());
	}

	/** A tap on the title bar shows the debug entry, which opens the debug screen. */
	@Test
	public void titleBarRevealsDebugEntry() {
		MoreActivity more = open();
		int rows = more.menuItems.size();
		more.bottomToolbar.performClick();
		assertEquals(rows + 1, more.menuItems.size());
		tap(more, "调试环境信息");
		assertEquals(DbgEvnInfoActivity.class.getName(), target(next(more)));
	}
}
