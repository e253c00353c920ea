package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Marks, tracks and shapes made on the map, tapped, edited and saved as a new user does it from the
 * app's start: built-in icons, HTML comments, saved drawings, the 亩 line, 3D measuring, elevation
 * marks and altitudes with decimals.
 */
@RunWith(RobolectricTestRunner.class)
public class MapObjectsJoinsTest {
	aldadorMapActivity map;

	@Before
	public void startApp() {
		map = MapObjectsEngineTest.startAtLevel();
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	void tap(float dx, float dy) {
		MapObjectsEngineTest.tap(map, dx, dy);
	}

	/** The position shown dx and dy view pixels from the map view's centre: {lng, lat}. */
	double[] at(float dx, float dy) {
		double s = map.mapView.getTotalScale();
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + Math.round(dx / s), map.getMapY() + Math.round(dy / s),
				MapObjectsEngineTest.LEVEL, map.getMapType());
		return new double[] {ll.lng, ll.lat};
	}

	int markAtCentre() {
		double[] ll = at(0, 0);
		return JNIOMapSrv.FastAddMapSign(0, ll[1], ll[0], false, 0, 5f, 0, new int[1], true);
	}

	/** The mark editor that the mark at the centre, tapped, opens from its panel's big icon. */
	MapMarkSetActivity openTappedMark() {
		tap(0, 0);
		map.mapController.btnPrimary.performClick();
		return Area3Screens.next(map, MapMarkSetActivity.class);
	}

	static MapPicSelectActivity openIcons(MapMarkSetActivity set) {
		set.iconButton.performClick();
		return Area3Screens.next(set, MapPicSelectActivity.class);
	}

	/** The built-in icon 6 of the 普通 icons, picked in the icon chooser of a mark's editor. */
	static void pickIconSix(Activity opener, MapPicSelectActivity picker) {
		Area2Screens.clickRow(picker.systemGrid, 5);
		Area3Screens.reply(opener, picker);
	}

	/** The 编辑 tab's 测绘 menu, its fifth row (标高), with 3D switched on. */
	void chooseElevationTool() {
		Choose3dActivity c = ThreeDSettingsTest.opened(Choose3dActivity.class, null);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_3D);
		map.bottomToolBar.tabLayouts[1].performClick();
		map.graphToolMenu.measureButton.performClick();
		((android.app.AlertDialog) Area2Screens.dialog()).getListView().performItemClick(null, 4, 4);
	}

	/** A mark given built-in icon 6 in its editor and saved opens its panel when tapped. */
	@Test
	public void markWithABuiltInIconOpensItsPanel() {
		int mark = markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		pickIconSix(set, openIcons(set));
		set.saveButton.performClick();
		Area2Screens.tap("确定");
		assertEquals(6, JNIOMapSrv.GetObjMapSign(mark, false).pic.iSignPic);
		tap(60, 60);
		tap(0, 0);
		assertEquals(mark, map.mapController.objId);
		assertTrue(map.mapController.signHeight > 0);
	}

	/**
	 * A track's page > 高级 > 轨迹修剪 (the map moves to the track), then four taps round its middle half and a long
	 * press: the part of the track inside the drawn shape becomes a track of its own.
	 */
	@Test
	public void aTrackIsClippedByTheShapeDrawnAfterItsTrimTool() {
		double[] w = at(-300, 0), e = at(300, 0);
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Road", w[1], w[0], e[1], e[0]);
		tap(0, 0);
		map.mapController.btnPrimary.performClick();
		MapTrackSetActivity page = Area3Screens.next(map, MapTrackSetActivity.class);
		page.btnAdvance.performClick();
		MapTrackAdvanceActivityTest.tap(Area3Screens.next(page, MapTrackAdvanceActivity.class), "轨迹修剪");
		double q1 = w[0] + (e[0] - w[0]) / 4, q3 = e[0] - (e[0] - w[0]) / 4;
		float x1 = shownX(q1, w[1]), x3 = shownX(q3, w[1]);
		for (float[] p : new float[][] {{x1, -50}, {x3, -50}, {x3, 50}, {x1, 50}}) {
			tap(p[0], p[1]);
		}
		ScreenJoinsTest.longPress(map);
		List<Integer> root = EngineStore.get(EngineStore.ROOT_ID).children;
		EngineStore.Obj part = EngineStore.get(root.get(root.size() - 1));
		assertTrue(part.id != track && part.type == EngineStore.TYPE_TRACK);
		assertEquals(q1, part.points.get(0).mp.lng, 1e-3 * (e[0] - w[0]) * 5);
		assertEquals(q3, part.points.get(1).mp.lng, 1e-3 * (e[0] - w[0]) * 5);
	}

	/** View pixels from the map's centre, across, to a place as the map shows it now. */
	float shownX(double lng, double lat) {
		VcPoint64 p = JNIOMapSrv.LngLatToMapPixel(lng, lat, map.getMapLevel(), map.getMapType(), false);
		return (float) ((p.x - map.getMapX()) * map.mapView.getTotalScale());
	}

	/** The icon chooser names the category shown in its title, and the VIP type row names its type. */
	@Test
	public void iconCategoriesAreNamed() {
		markAtCentre();
		MapPicSelectActivity picker = openIcons(openTappedMark());
		assertEquals("图标(普通)", picker.titleView.getText().toString());
		picker.vipButton.performClick();
		assertEquals("图标(VIP普通)", picker.titleView.getText().toString());
		assertEquals("VIP普通", picker.typeValue.getText().toString());
	}

	/** A built-in icon picked once shows among the recent icons the next time the chooser opens. */
	@Test
	public void pickedBuiltInIconShowsAmongTheRecent() {
		markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		pickIconSix(set, openIcons(set));
		MapPicSelectActivity again = openIcons(set);
		assertEquals(1, again.recentPics.size());
		assertEquals(6, ((TreeNode) again.recentPics.get(0)).style);
	}

	/** A comment written in HTML shows as HTML on its comment page. */
	@Test
	public void htmlCommentShowsAsHtmlOnItsPage() {
		markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		set.commentEdit.setText("<h3>Well log</h3><p>depth 12 m</p>");
		set.saveTemplateImage.performClick();
		WebActivity web = Area3Screens.next(set, WebActivity.class);
		String page = shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
		assertEquals("<h3>Well log</h3><p>depth 12 m</p>", page);
	}

	/** A track with an HTML comment offers it from its panel: the small button opens the track's page. */
	@Test
	public void htmlCommentOfATrackIsOfferedFromItsPanel() {
		double[] a = at(-80, 0);
		double[] b = at(80, 0);
		int track = Area3Screens.newObj(8, a[0], a[1], b[0], b[1]);
		((VcMapTrack) EngineStore.get(track).data).pstrComment = DataUtils.utf8Bytes("<b>Well log</b>");
		tap(0, 0);
		assertEquals(track, map.mapController.objId);
		assertTrue(map.mapController.btnSecondary.isShown());
		map.mapController.btnSecondary.performClick();
		assertEquals(track, MapObjectsEngineTest.started(map, MapTrackDetailActivity.class).getIntExtra("idObj", 0));
	}

	/** A track drawn by taps and saved is the saved track when tapped, not the unnamed drawing. */
	@Test
	public void savedDrawnTrackIsWhatATapOpens() {
		map.bottomToolBar.tabLayouts[1].performClick();
		map.graphToolMenu.drawLineButton.performClick();
		tap(-80, 40);
		tap(0, -40);
		map.getOnBackPressedDispatcher().onBackPressed();
		MapTrackSetActivity set = Area3Screens.next(map, MapTrackSetActivity.class);
		set.etName.setText("Drawn");
		set.btnSaveAndReturn.performClick();
		Area3Screens.idle();
		tap(-40, 0);
		assertEquals("Drawn", map.mapController.titleView.getText().toString());
		assertFalse(EngineStore.isTmp(map.mapController.objId));
	}

	/** A shape's panel gives its area in 亩 on a line that says 亩. */
	@Test
	public void shapePanelNamesTheMuLine() {
		double[] a = at(-100, -100);
		double[] b = at(100, 100);
		Area3Screens.newObj(13, a[0], a[1], b[0], a[1], b[0], b[1], a[0], b[1]);
		tap(0, 0);
		String muLine = null;
		for (String line : map.mapController.commentView.getText().toString().split("\n")) {
			if (line.endsWith("(亩)")) {
				muLine = line;
			}
		}
		assertTrue(muLine, muLine.startsWith("亩  "));
	}

	/**
	 * An elevation mark carries the icon, folder and display distance of 标高设置; with 连续绘制 off
	 * the tool ends after the one mark.
	 */
	@Test
	public void elevationMarkCarriesItsSettings() {
		int folder = JNIOMapSrv.NewGroupToTree(1, -1, "Heights");
		MarkElevSetActivity elev = MarkSettingsScreensTest.fromAdvanced(MarkElevSetActivity.class, 94);
		elev.groupSelectView.performClick();
		Intent pickFolder = Area2Screens.started(elev, MapGroupSelActivity.class);
		shadowOf(elev).receiveResult(pickFolder, Activity.RESULT_OK, new Intent().putExtra("idGroupSel", folder));
		elev.picButton.performClick();
		pickIconSix(elev, Area3Screens.next(elev, MapPicSelectActivity.class));
		elev.baseHeightEdit.setText("400");
		elev.distanceEdit.setText("30");
		elev.continuousDrawCheck.setChecked(false);
		elev.confirmButton.performClick();

		chooseElevationTool();
		tap(0, 0);
		assertEquals(MapEditMode.NONE, map.mapMode);
		tap(60, 60);
		VcObjGroup g = JNIOMapSrv.GetObjMapGroup(folder, false, null);
		assertEquals(1, g.nChild);
		VcMapSign mark = JNIOMapSrv.GetObjMapSign(JNIOMapSrv.GetObjItemObjItem(g.lpChild, 0).idObj, false);
		assertEquals(6, mark.pic.iSignPic);
		assertEquals(30f, mark.fDiff, 0);
	}

	/** A mark's altitude entered with a decimal keeps it. */
	@Test
	public void markAltitudeKeepsItsDecimal() {
		markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		set.latLngButton.performClick();
		GetLatLngAltiActivity pos = Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(set, GetLatLngAltiActivity.class));
		MarkDetailScreensTest.enter(pos.altRow, "433.5");
		pos.saveText.performClick();
		Area2Screens.onTop(set);
		set.latLngButton.performClick();
		GetLatLngAltiActivity again = Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(set, GetLatLngAltiActivity.class));
		assertEquals("433.5", again.altValue.getText().toString());
	}
}
