package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.follow;
import static com.aldador.aldadorMap.Area4Screens.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

	/** 收藏夹 from the main screen, then its search icon. */
	static SrhMapSignActivity searchFromTheFavourites(aldadorMapActivity map) {
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = follow(map, ObjItemMgrActivity.class);
		FingerReachTest.tap(mgr.searchIcon);
		return follow(mgr, SrhMapSignActivity.class);
	}

	/**
	 * From the list's first rows, picks the object type and then the search type, by its name or its
	 * number in the list the type shows, by finger.
	 */
	static void searchFor(SrhMapSignActivity srh, int objType, Object type) {
		swipeDown(srh.listView);
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.objTypeRowTag));
		Area06Steps.pick(srh, srh.objTypeRow.intValues.indexOf(objType));
		LoginActivityTest.idle();
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.typeRowTag));
		Area06Steps.pick(srh, type instanceof String ? srh.typeRow.names.indexOf(type) : srh.typeRow.intValues.indexOf(type));
		LoginActivityTest.idle();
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
		swipeAlong(list, 0.9f, 0.1f);
	}

	/** A finger drawn down the list, from near its top to near its bottom. */
	static void swipeDown(View list) {
		swipeAlong(list, 0.1f, 0.9f);
	}

	/** A finger drawn along the list's middle, between the given shares of its height. */
	static void swipeAlong(View list, float fromShare, float toShare) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		float from = at[1] + list.getHeight() * fromShare, to = at[1] + list.getHeight() * toShare;
		View window = list.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 10; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * step / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Fingers drawn along the page, up or down, until the whole control shows, then one on it. */
	static void scrollToAndTap(Activity screen, View control) {
		View page = control;
		while (!(page instanceof ScrollView)) {
			page = (View) page.getParent();
		}
		int[] at = new int[2], controlAt = new int[2];
		page.getLocationInWindow(at);
		int top = at[1] + 20, bottom = at[1] + page.getHeight() - 20;
		Rect shown = new Rect();
		for (int i = 0; i < 10 && !(control.getGlobalVisibleRect(shown) && shown.height() == control.getHeight()); i++) {
			control.getLocationInWindow(controlAt);
			CloudDataMgrActivityTest.swipe(screen, 540, controlAt[1] > top ? bottom : top, 540, controlAt[1] > top ? top : bottom);
		}
		FingerReachTest.tap(control);
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		texts(v, out);
		return out;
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
	 * From the map: 收藏夹, its search icon, the name row (titled as the type row names the search),
	 * and a word typed lists the three marks whose names hold it, one in a subfolder; closed, the
	 * field and 关闭 are gone, and with the type 重复排查 picked, 搜索 lists the two marks that are
	 * the same in name, place and comment, and not the third of that name elsewhere.
	 */
	@Test
	public void findsMarksByAWordAndSameMarks() {
		mark(1, "北湖营地", 30, 110);
		mark(1, "山顶", 31, 111);
		mark(1, "南湖营地", 32, 112);
		mark(Area4Screens.folder(1, "Survey"), "西湖营地", 35, 115);
		int well = mark(1, "水井", 33, 113);
		int same = mark(1, "水井", 33, 113);
		mark(1, "水井", 34, 114);
		aldadorMapActivity map = StartTest.start();
		SrhMapSignActivity srh = searchFromTheFavourites(map);

		View nameRow = SearchSwitchRowsTest.shownRow(srh, srh.textTag);
		assertEquals(texts(SearchSwitchRowsTest.shownRow(srh, srh.typeRowTag)).get(1), texts(nameRow).get(0));
		FingerReachTest.tap(nameRow);
		srh.searchEdit.setText("湖营");
		assertEquals(List.of("北湖营地", "南湖营地", "西湖营地"), shownNames(srh));

		FingerReachTest.tap(srh.closeSearchButton);
		assertFalse(srh.searchEdit.isShown() || srh.closeSearchButton.isShown());
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.typeRowTag));
		Area06Steps.pick(srh, srh.typeRow.intValues.indexOf(SrhObjOpt.SAME_ITEM));
		FingerReachTest.tap(srh.searchButton);
		swipeUp(srh.listView);
		assertEquals(List.of("水井", "水井"), shownNames(srh));
		assertEquals(well, ((VcSrhObjItem) srh.objItems.get(0)).dwIdObj);
		assertEquals(same, ((VcSrhObjItem) srh.objItems.get(1)).dwIdObj);
	}

	/**
	 * From 收藏夹, a finger on a shape row's arrow, and on its page's search: the marks, the track and
	 * the shape inside the shape are listed, and not the mark outside nor the track crossing its
	 * edge; the word 水井 lists those inside that hold it.
	 */
	@Test
	public void aShapesSearchListsTheMarksInsideIt() {
		Area4Screens.shape(1, "Lake plot", 39.90, 116.30, 39.90, 116.32, 39.92, 116.32, 39.92, 116.30);
		mark(1, "北岸水井", 39.915, 116.31);
		mark(1, "东岸", 39.91, 116.315);
		mark(1, "林中水井", 39.93, 116.31);
		mark(1, "南岸水井", 39.905, 116.31);
		Area4Screens.track(1, "湖边小路", 39.905, 116.305, 39.915, 116.315);
		Area4Screens.track(1, "过湖路", 39.91, 116.31, 39.95, 116.31);
		Area4Screens.shape(1, "小岛", 39.91, 116.305, 39.91, 116.307, 39.912, 116.307);
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = follow(map, ObjItemMgrActivity.class);
		FingerReachTest.tap(mgr.listView.getChildAt(0).findViewById(R.id.imgDragHandle));
		MapShapeSetActivity page = follow(mgr, MapShapeSetActivity.class);
		scrollToAndTap(page, page.btnSearchSign);
		SrhMapSignActivity srh = Area4Screens.start(SrhMapSignActivity.class, Area3Screens.nextScreen(page));
		swipeUp(srh.listView);
		assertEquals(List.of("北岸水井", "东岸", "南岸水井", "湖边小路", "小岛"), shownNames(srh));
		swipeDown(srh.listView);
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.textTag));
		srh.searchEdit.setText("水井");
		assertEquals(List.of("北岸水井", "南岸水井"), shownNames(srh));
	}

	/**
	 * A mark saved with icon 5, from 收藏夹's search: for 标签 by 按图标ID查找, 5 typed lists it and
	 * not the mark with icon 0, its row showing the icon the browser shows for it.
	 */
	@Test
	public void findsAMarkByItsIcon() {
		((VcMapSign) EngineStore.get(mark(1, "水井", 33, 113)).data).pic.iSignPic = 5;
		mark(1, "山顶", 31, 111);
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = follow(map, ObjItemMgrActivity.class);
		int browserIcon = FingerReachTest.rowPixel(mgr.listView, "水井", R.id.imgRowIcon);
		FingerReachTest.tap(mgr.searchIcon);
		SrhMapSignActivity srh = follow(mgr, SrhMapSignActivity.class);
		searchFor(srh, 7, SrhObjOpt.ICON_ID);
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.textTag));
		SettingsScreens.input("5");
		FingerReachTest.tap(srh.searchButton);
		swipeUp(srh.listView);
		assertEquals(List.of("水井"), shownNames(srh));
		View row = srh.listView.getChildAt(srh.listView.getChildCount() - 1);
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(ViewIds.itemThumb)).getDrawable()).getBitmap();
		assertEquals(browserIcon, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	/**
	 * From 收藏夹's search: 标签 by 按显示风格查找 with 显示名称 picked lists the mark shown so and not
	 * the other; 轨迹 by 按轨迹风格查找 with 轨迹风格3 lists the track drawn so and not the other.
	 */
	@Test
	public void findsMarksAndTracksByTheirStyle() {
		((VcMapSign) EngineStore.get(mark(1, "水井", 33, 113)).data).iTxtType = 1;
		mark(1, "山顶", 31, 111);
		((VcMapTrack) EngineStore.get(Area4Screens.track(1, "河道", 30, 110, 30.1, 110.1)).data).mtd.iShowType = 2;
		Area4Screens.track(1, "小路", 31, 111, 31.1, 111.1);
		aldadorMapActivity map = StartTest.start();
		SrhMapSignActivity srh = searchFromTheFavourites(map);
		String[][] searches = {{"7", "" + SrhObjOpt.SHOW_STYLE, "1", "显示名称", "水井"},
				{"8", "" + SrhObjOpt.TRACK_STYLE, "2", "轨迹风格3", "河道"}};
		for (String[] search : searches) {
			searchFor(srh, Integer.valueOf(search[0]), Integer.valueOf(search[1]));
			FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.styleTag));
			Area06Steps.pick(srh, Integer.parseInt(search[2]));
			LoginActivityTest.idle();
			assertEquals(search[3], texts(SearchSwitchRowsTest.shownRow(srh, srh.styleTag)).get(1));
			FingerReachTest.tap(srh.searchButton);
			swipeUp(srh.listView);
			assertEquals(List.of(search[4]), shownNames(srh));
		}
	}

	/**
	 * Classes 砂石 and 柏油 made under 更多 > 设置 > 高级功能 > 轨迹属性扩展设置 (自定义轨迹类别0 on): from
	 * 收藏夹's search, 轨迹 by 按轨迹类别查找 offers 未设置, 砂石 and 柏油, and each lists the track saved with it.
	 */
	@Test
	public void findsTracksByTheirClass() {
		((VcMapTrack) EngineStore.get(Area4Screens.track(1, "河道", 30, 110, 30.1, 110.1)).data).iTrackType = 1;
		((VcMapTrack) EngineStore.get(Area4Screens.track(1, "公路", 32, 112, 32.1, 112.1)).data).iTrackType = 2;
		Area4Screens.track(1, "小路", 31, 111, 31.1, 111.1);
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.findViewById(R.id.tabLayout5));
		MoreActivity more = follow(map, MoreActivity.class);
		FingerReachTest.tap(FingerReachTest.entry(more.menuList, "设置"));
		SystemSettingsActivity settings = follow(more, SystemSettingsActivity.class);
		FingerReachTest.tap(FingerReachTest.entry(settings.settingsList, "高级功能"));
		AdvancedSettingsActivity advanced = follow(settings, AdvancedSettingsActivity.class);
		for (int i = 0; i < 10 && FingerReachTest.entry(advanced.listView, "轨迹属性扩展设置") == null; i++) {
			swipeUp(advanced.listView);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		FingerReachTest.tap(FingerReachTest.entry(advanced.listView, "轨迹属性扩展设置"));
		SetTrackAdvAttrActivity attr = follow(advanced, SetTrackAdvAttrActivity.class);
		FingerReachTest.tap(attr.listView.getChildAt(0));
		FingerReachTest.tap(attr.listView.getChildAt(1));
		MapTrackClassMgrActivity classes = follow(attr, MapTrackClassMgrActivity.class);
		for (String name : new String[] {"砂石", "柏油"}) {
			FingerReachTest.tap(classes.addButton);
			ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
			MapTrackClassLinkActivity link = Area4Screens.open(classes, MapTrackClassLinkActivity.class, request);
			link.nameEdit.setText(name);
			FingerReachTest.tap(link.saveButton);
			Area4Screens.giveBack(classes, request[0], link);
		}
		FingerReachTest.tap(classes.saveButton);
		FingerReachTest.tap(attr.saveButton);

		SrhMapSignActivity srh = searchFromTheFavourites(map);
		searchFor(srh, 8, "按轨迹类别查找");
		String[][] classFinds = {{"未设置", "小路"}, {"砂石", "河道"}, {"柏油", "公路"}};
		for (int i = 0; i < classFinds.length; i++) {
			FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.styleTag));
			Area06Steps.pick(srh, i);
			LoginActivityTest.idle();
			assertEquals(classFinds[i][0], texts(SearchSwitchRowsTest.shownRow(srh, srh.styleTag)).get(1));
			FingerReachTest.tap(srh.searchButton);
			swipeUp(srh.listView);
			assertEquals(List.of(classFinds[i][1]), shownNames(srh));
		}
	}

	/** A finger on a line type in the line-type picker, which shows. */
	static void pickLineType(int type) {
		Dialog picker = Area4Screens.dialog();
		assertTrue("no line-type picker", picker instanceof AlertDialog && picker.isShowing());
		FingerReachTest.tap(((AlertDialog) picker).getListView().getChildAt(type));
	}

	/**
	 * A track given 线型 3 on its style page (设置轨迹属性) by finger: from 收藏夹's search, 轨迹 by
	 * 按线型查找, a finger on the 线型 row opens the line types, and 3 picked lists that track and not
	 * the solid one.
	 */
	@Test
	public void findsTracksByTheLineTypeTheirStylePageGives() {
		Area4Screens.track(1, "河道", 30, 110, 30.1, 110.1);
		Area4Screens.track(1, "小路", 31, 111, 31.1, 111.1);
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = follow(map, ObjItemMgrActivity.class);
		FingerReachTest.tap(mgr.listView.getChildAt(0).findViewById(R.id.imgDragHandle));
		MapTrackSetActivity page = follow(mgr, MapTrackSetActivity.class);
		scrollToAndTap(page, page.btnTrackAttr);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		SetTrackAttrActivity style = Area4Screens.open(page, SetTrackAttrActivity.class, request);
		FingerReachTest.tap(style.lineTypeImage);
		pickLineType(3);
		FingerReachTest.tap(style.saveButton);
		Area4Screens.giveBack(page, request[0], style);
		FingerReachTest.tap(page.btnSaveAndReturn);

		SrhMapSignActivity srh = searchFromTheFavourites(map);
		searchFor(srh, 8, SrhObjOpt.LINE_TYPE);
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.iconTag));
		pickLineType(3);
		FingerReachTest.tap(srh.searchButton);
		swipeUp(srh.listView);
		assertEquals(List.of("河道"), shownNames(srh));
	}

	/** A mark whose attachments are the given ids, as the mark keeps them: its first, then the others. */
	static int markWithAttachments(String name, long... atta) {
		int id = mark(1, name, 33, 113);
		VcMapSignExtInfo ei = ((VcMapSign) EngineStore.get(id).data).ei;
		ei.idExt = atta[0];
		ei.pidExtBak = Arrays.copyOfRange(atta, 1, atta.length);
		ei.nIdExtBak = atta.length - 1;
		return id;
	}

	/** An attachment in the attachment store, holding the text; its id. */
	static long attachment(String text) {
		long[] id = new long[1];
		EngineAtta.save(text + ".txt", text.getBytes(StandardCharsets.UTF_8), 0, 0, id);
		return id[0];
	}

	/**
	 * From 收藏夹's search, with 起始 and 终止 typed in their rows: 轨迹 by 按轨迹总距离查找 from 2000 to
	 * 10000 m lists the 5.6 km track and not the 1.1 or 22 km ones; 标签 by 按附件个数查找 up to 1 the
	 * mark with one attachment, and not the one with two nor the one with none.
	 */
	@Test
	public void findsTracksAndMarksBetweenTwoValues() {
		Area4Screens.track(1, "小路", 31, 111, 31.01, 111);
		Area4Screens.track(1, "河道", 30, 110, 30.05, 110);
		Area4Screens.track(1, "公路", 32, 112, 32.2, 112);
		markWithAttachments("水井", attachment("深"), attachment("浅"));
		markWithAttachments("山顶", attachment("高"));
		mark(1, "营地", 34, 114);
		aldadorMapActivity map = StartTest.start();
		SrhMapSignActivity srh = searchFromTheFavourites(map);
		String[][] searches = {{"8", "" + SrhObjOpt.TRACK_DISTANCE, "2000", "10000", "河道"}, {"7", "" + SrhObjOpt.ATTA_COUNT, "", "1", "山顶"}};
		for (String[] search : searches) {
			searchFor(srh, Integer.valueOf(search[0]), Integer.valueOf(search[1]));
			swipeUp(srh.listView);
			FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.startValueTag));
			SettingsScreens.input(search[2]);
			LoginActivityTest.idle();
			FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.endValueTag));
			SettingsScreens.input(search[3]);
			FingerReachTest.tap(srh.searchButton);
			swipeUp(srh.listView);
			assertEquals(List.of(search[4]), shownNames(srh));
		}
	}

	/**
	 * From 收藏夹's search: 标签 by 按附件ID查找 with an attachment's id typed lists the mark that has
	 * it, and by 附件异常排查 the mark whose attachment the store no longer holds.
	 */
	@Test
	public void findsMarksByTheirAttachments() {
		long deep = attachment("深");
		markWithAttachments("水井", attachment("浅"), deep);
		markWithAttachments("山顶", attachment("高"));
		markWithAttachments("旧井", 99);
		aldadorMapActivity map = StartTest.start();
		SrhMapSignActivity srh = searchFromTheFavourites(map);
		String[][] searches = {{"7", "" + SrhObjOpt.ATTA_ID, "" + deep, "水井"}, {"7", "" + SrhObjOpt.ATTA_ERR, null, "旧井"}};
		for (String[] search : searches) {
			searchFor(srh, Integer.valueOf(search[0]), Integer.valueOf(search[1]));
			if (search[2] != null) {
				FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.textTag));
				SettingsScreens.input(search[2]);
			}
			FingerReachTest.tap(srh.searchButton);
			swipeUp(srh.listView);
			assertEquals(List.of(search[3]), shownNames(srh));
		}
	}

	/**
	 * From 收藏夹's search, 按属性查找's 属性设置 opens the attribute page; 线条宽度 ticked and typed there
	 * lists, for 轨迹, the track drawn 5 wide and not the one drawn 3 wide, and for 图形 the shape
	 * drawn 4 wide and not the one drawn 2 wide.
	 */
	@Test
	public void findsTracksAndShapesByTheAttributesTheirPageTicks() {
		((VcMapTrack) EngineStore.get(Area4Screens.track(1, "河道", 30, 110, 30.1, 110.1)).data).mtd.iLineWidth = 5;
		((VcMapTrack) EngineStore.get(Area4Screens.track(1, "小路", 31, 111, 31.1, 111.1)).data).mtd.iLineWidth = 3;
		((VcMapShape) EngineStore.get(Area4Screens.shape(1, "湖", 39.9, 116.3, 39.9, 116.31, 39.91, 116.31)).data).iLineWidth = 4;
		((VcMapShape) EngineStore.get(Area4Screens.shape(1, "小岛", 39.9, 116.3, 39.9, 116.301, 39.901, 116.301)).data).iLineWidth = 2;
		aldadorMapActivity map = StartTest.start();
		SrhMapSignActivity srh = searchFromTheFavourites(map);
		Object[][] searches = {{8, SrhObjOpt.TRACK_ATTR, SrhTrackAttrActivity.class, ViewIds.editLineWidth, ViewIds.toolbarRightText, "5", "河道"},
				{13, SrhObjOpt.SHAPE_ATTR, SrhShapeAttrActivity.class, ViewIds.edit_line_width, ViewIds.text_ok, "4", "湖"}};
		for (Object[] search : searches) {
			searchFor(srh, (Integer) search[0], search[1]);
			FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.attrTag).findViewById(ViewIds.itemButton));
			ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
			@SuppressWarnings("unchecked")
			Activity page = Area4Screens.open(srh, (Class<Activity>) search[2], request);
			scrollToAndTap(page, FingerReachTest.entry(page.getWindow().getDecorView(), "线条宽度"));
			((TextView) page.findViewById((Integer) search[3])).setText((String) search[5]);
			scrollToAndTap(page, page.findViewById((Integer) search[4]));
			Area4Screens.giveBack(srh, request[0], page);
			FingerReachTest.tap(srh.searchButton);
			swipeUp(srh.listView);
			assertEquals(List.of(search[6]), shownNames(srh));
		}
	}
}
