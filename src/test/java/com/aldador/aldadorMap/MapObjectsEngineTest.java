package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * The map's own object work, from the main screen as a user starts it: a tap on a mark or a track
 * opens its info panel and from there its editor, a track or shape drawn by taps is saved, a
 * measured line shows its length; and the object screens that rest on the same engine calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MapObjectsEngineTest {
	static final int LEVEL = 15;
	aldadorMapActivity map;

	@Before
	public void startApp() {
		map = startAtLevel();
	}

	/** The app started, its map at level LEVEL over 116.30, 39.90. */
	static aldadorMapActivity startAtLevel() {
		aldadorMapActivity map = StartTest.start();
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(116.30, 39.90, LEVEL, map.getMapType(), false);
		map.moveMapCenter(px.x, px.y, LEVEL, -1, false, false);
		return map;
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/** A finger tap on the map view, dx and dy view pixels from its centre. */
	void tap(float dx, float dy) {
		tap(map, dx, dy);
	}

	static void tap(aldadorMapActivity map, float dx, float dy) {
		View v = map.mapView;
		float x = v.getWidth() / 2f + dx;
		float y = v.getHeight() / 2f + dy;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The position shown dx and dy view pixels from the map view's centre: {lng, lat}. */
	double[] at(float dx, float dy) {
		double s = map.mapView.getTotalScale();
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + Math.round(dx / s), map.getMapY() + Math.round(dy / s),
				LEVEL, map.getMapType());
		return new double[] {ll.lng, ll.lat};
	}

	/** The screen the activity started last, checked to be cls. */
	static Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The 编辑 tab of the bottom bar opens the edit sheet with the drawing toolbar. */
	void openDrawingToolbar() {
		map.bottomToolBar.tabLayouts[1].performClick();
		assertTrue(map.graphToolMenu.drawLineButton.isShown());
	}

	/** The mark editor that a mark tapped on the map opens from its panel's big icon. */
	MapMarkSetActivity openTappedMark() {
		tap(0, 0);
		map.mapController.btnPrimary.performClick();
		return Area3Screens.next(map, MapMarkSetActivity.class);
	}

	int markAtCentre() {
		double[] ll = at(0, 0);
		return JNIOMapSrv.FastAddMapSign(0, ll[1], ll[0], false, 0, 5f, 0, new int[1], true);
	}

	/**
	 * A mark tapped shows its panel; its small icon opens the mark editor, as an ordinary mark. Back
	 * from the editor, a tap on the map finds what lies under it again.
	 */
	@Test
	public void tapOnMarkOpensItsPanelAndEditor() {
		int mark = markAtCentre();
		JNIOMapSrv.SetObjItemNameInTree(mark, "Well");
		ObjectInfoPanel panel = map.mapController;
		tap(60, 60);
		assertEquals(0, panel.objId);
		tap(0, 0);
		assertEquals(mark, panel.objId);
		assertEquals("Well", panel.titleView.getText().toString());
		assertFalse(panel.btnMarkText.isShown());
		assertTrue(panel.btnSecondary.isShown());
		panel.btnSecondary.performClick();
		MapMarkSetActivity set = Area3Screens.next(map, MapMarkSetActivity.class);
		assertEquals(mark, set.objId);
		assertEquals("标签设置", set.groupLabel.getText().toString());
		assertFalse(set.heightLayout.isShown());
		set.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(set.isFinishing());
		tap(60, 60);
		assertEquals(0, panel.objId);
		tap(0, 0);
		assertEquals(mark, panel.objId);
	}

	/**
	 * Lines drawn with the draw-line button of the drawing toolbar (the 编辑 tab) end, on Back, in
	 * the track editor, which saves them.
	 */
	@Test
	public void trackDrawnByTapsIsSaved() {
		openDrawingToolbar();
		map.graphToolMenu.drawLineButton.performClick();
		tap(-80, 40);
		tap(0, -40);
		tap(80, 40);
		map.getOnBackPressedDispatcher().onBackPressed();
		assertEquals(MapEditMode.NONE, map.mapMode);
		MapTrackSetActivity set = Area3Screens.next(map, MapTrackSetActivity.class);
		set.etName.setText("Drawn");
		set.btnSaveAndReturn.performClick();
		Area3Screens.idle();
		assertEquals("保存成功", Area3Screens.message());

		VcObjGroup root = JNIOMapSrv.GetObjMapGroup(1, false, null);
		VcObjItem item = JNIOMapSrv.GetObjItemObjItem(root.lpChild, root.nChild - 1);
		VcMapTrack saved = JNIOMapSrv.GetObjMapTrack(item.idObj, false);
		assertEquals("Drawn", DataUtils.bytesToString(saved.strName));
		VcMapTrackPoint[] pts = JNIOConvObj.MyGetLatLngPointArray(saved.pMtp, saved.nMtp);
		assertEquals(3, pts.length);
		assertEquals(at(0, -40)[1], pts[1].mp.lat, 1e-6);
		assertEquals(at(80, 40)[0], pts[2].mp.lng, 1e-6);
	}

	/**
	 * A shape drawn with 图形 of the drawing toolbar, as the first drawing after the start on a
	 * 1080 px phone, keeps a point for each tap; on Back the shape editor saves it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void shapeDrawnByTapsKeepsEachPoint() {
		openDrawingToolbar();
		map.graphToolMenu.graphButton.performClick();
		float[][] taps = {{-150, -150}, {150, -150}, {150, 150}, {-150, 150}};
		for (float[] t : taps) {
			tap(t[0], t[1]);
		}
		map.getOnBackPressedDispatcher().onBackPressed();
		MapShapeSetActivity set = Area3Screens.next(map, MapShapeSetActivity.class);
		set.btnOk.performClick();
		Area3Screens.ok();
		VcMapShape saved = JNIOMapSrv.GetObjMapShape(set.objId, false, null, false);
		VcMapTrackPoint[] pts = JNIOConvObj.MyGetLatLngPointArray(saved.pMtp, saved.nMtp);
		assertEquals(taps.length, pts.length);
		for (int i = 0; i < taps.length; i++) {
			assertEquals(at(taps[i][0], taps[i][1])[0], pts[i].mp.lng, 1e-6);
			assertEquals(at(taps[i][0], taps[i][1])[1], pts[i].mp.lat, 1e-6);
		}
	}

	/** A measured line opens no editor; tapped afterwards, its panel shows the length measured. */
	@Test
	public void measuredLineShowsItsLength() {
		map.findViewById(R.id.distanceImage).performClick();
		tap(-100, 0);
		tap(100, 0);
		map.getOnBackPressedDispatcher().onBackPressed();
		assertNull(Area3Screens.nextScreen(map));
		tap(0, 2);
		double[] a = at(-100, 0);
		double[] b = at(100, 0);
		String info = map.mapController.commentView.getText().toString();
		assertTrue(info, info.contains("总里程: "
				+ JNIOCommon.MyFmtLengthTxt(JNIOMapLib.GetDistance(a[0], a[1], b[0], b[1], 0, false) * 1000, -1)));
	}

	/** Ending a drawing of one point keeps nothing and says a track needs two. */
	@Test
	public void trackOfOnePointIsRefused() {
		openDrawingToolbar();
		map.graphToolMenu.drawLineButton.performClick();
		tap(0, 0);
		Area3Screens.onTop(map);
		map.getOnBackPressedDispatcher().onBackPressed();
		assertEquals("轨迹至少需要2个点", Area3Screens.notice(map));
		assertNull(Area3Screens.nextScreen(map));
	}

	/** A mark whose name shows in its own style is a text mark: its panel offers the text editor. */
	@Test
	public void textMarkPanelOpensTheTextEditor() {
		int mark = markAtCentre();
		VcMapObjCommonAttr attr = new VcMapObjCommonAttr();
		attr.strName = "Bridge";
		attr.strComment = "";
		VcMapSignUniqueAttr style = new VcMapSignUniqueAttr();
		style.iTxtType = 3;
		JNIOMapSrv.SetObjMapSignInfo(mark, 0, attr, style, false, false, null, false);
		tap(0, 0);
		assertTrue(map.mapController.btnMarkText.isShown());
		map.mapController.btnMarkText.performClick();
		assertEquals(mark, started(map, MarkTextSetActivity.class).getIntExtra("idObj", 0));
	}

	/** A track point edited on the point screen is saved into the track. */
	@Test
	public void trackPointEditIsSaved() {
		int track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90);
		Intent intent = new Intent(map, MapTrackPointActivity.class).putExtra("idObj", track);
		MapTrackPointActivity pt = Robolectric.buildActivity(MapTrackPointActivity.class, intent).setup().get();
		Area2Screens.clickRow(pt.listView, Area2Screens.row(pt.rows, pt.LAT_ROW));
		Area3Screens.type("39.95");
		Area3Screens.onTop(pt);
		pt.saveButton.performClick();
		assertEquals("保存成功", Area3Screens.notice(pt));
		VcMapTrack t = JNIOMapSrv.GetObjMapTrack(track, false);
		assertEquals(39.95, JNIOConvObj.MyGetLatLngPointArray(t.pMtp, t.nMtp)[0].mp.lat, 1e-9);
	}

	/** The icon picker of a tapped mark's editor shows the built-in icons; the one picked is saved. */
	@Test
	public void builtInIconPickedIsSaved() {
		int mark = markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		set.iconButton.performClick();
		MapPicSelectActivity picker = Area3Screens.next(set, MapPicSelectActivity.class);
		assertTrue(picker.systemGrid.getCount() > 1);
		Area2Screens.clickRow(picker.systemGrid, 1);
		Area3Screens.reply(set, picker);
		assertEquals("图标(ID: 2)", set.iconLabel.getText().toString());
		set.saveButton.performClick();
		Area2Screens.tap("确定");
		assertEquals(2, JNIOMapSrv.GetObjMapSign(mark, false).pic.iSignPic);
	}

	/** A template chosen for a mark's comment shows on its comment page instead of the tagged comment. */
	@Test
	public void templateChosenForAMarkShowsOnItsCommentPage() {
		VcCommentTemplate t = new VcCommentTemplate();
		t.strName = DataUtils.utf8Bytes("Survey");
		t.strTemplate = DataUtils.utf8Bytes("<p>Survey form</p>");
		JNIOMapSrv.DbSetCommentTemplate(t);
		markAtCentre();
		MapMarkSetActivity set = openTappedMark();
		set.commentEdit.setText("north loop");
		set.tempButton.performClick();
		CommentTempMgrActivity temp = Area3Screens.next(set, CommentTempMgrActivity.class);
		Area2Screens.clickRow(temp.listView, 0);
		temp.topBar.rightButton.performClick();
		Area3Screens.reply(set, temp);
		WebActivity web = Area3Screens.next(set, WebActivity.class);
		String page = shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Survey form") && !page.contains("aldador_ct"));
	}

	/**
	 * In 3D, the elevation-mark tool of the drawing toolbar's 测绘 menu puts an elevation mark at the
	 * tap into the folder it is set to, and opens that folder's marks.
	 */
	@Test
	public void elevationMarkTapGoesToItsFolder() {
		int folder = JNIOMapSrv.NewGroupToTree(1, -1, "Heights");
		VcMarkElevSet set = new VcMarkElevSet();
		set.idGroup = folder;
		JNIOMapSrv.SetMarkElevSet(set);
		Choose3dActivity c = ThreeDSettingsTest.opened(Choose3dActivity.class, null);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_3D);
		openDrawingToolbar();
		map.graphToolMenu.measureButton.performClick();
		// the menu's fifth row, 标高
		((android.app.AlertDialog) Area2Screens.dialog()).getListView().performItemClick(null, 4, 4);
		tap(0, 0);
		Intent list = started(map, MapGroupObjDetailActivity.class);
		assertEquals(folder, list.getIntExtra("idObj", 0));
		assertEquals(7, list.getIntExtra("iObjType", 0));
		VcObjGroup g = JNIOMapSrv.GetObjMapGroup(folder, false, null);
		assertEquals(1, g.nChild);
		assertNotEquals(0, JNIOMapSrv.GetObjMapSign(JNIOMapSrv.GetObjItemObjItem(g.lpChild, 0).idObj, false).iType);
	}

	/** Templates exported to a file come back from it once deleted. */
	@Test
	public void exportedTemplatesImportBack() {
		for (String name : new String[] {"Survey", "Well log"}) {
			VcCommentTemplate t = new VcCommentTemplate();
			t.strName = DataUtils.utf8Bytes(name);
			t.strTemplate = DataUtils.utf8Bytes("<p>" + name + "</p>");
			JNIOMapSrv.DbSetCommentTemplate(t);
		}
		CommentTempMgrActivity temp = Area2Screens.open(CommentTempMgrActivity.class, (android.os.Bundle) null);
		temp.bottomBar.buttonShareC.performClick();
		Area06Steps.confirm();
		Area06Steps.saveAs("templates");
		assertEquals("操作成功", Area3Screens.notice(temp));
		File file = new File(oFun.getDefaultSavePath(null), "templates." + JNIOCommon.GetOvFileExt(DefVal.OVL_TYPE_TEMPLATE));
		assertTrue(file.length() > 0);

		JNIOMapSrv.DbDelCommentTemplate(new String[] {"Survey", "Well log"});
		temp.bottomBar.buttonShareB.performClick();
		Area06Steps.pickFile(temp, file.getPath());
		Area06Steps.confirm();
		assertEquals(2, JNIOMapSrv.DbGetCommentTemplateList().length);
	}
}
