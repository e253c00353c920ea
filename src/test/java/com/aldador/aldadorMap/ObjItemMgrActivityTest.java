package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The favourites folder browser, opened from the main screen's favourites button. */
@RunWith(RobolectricTestRunner.class)
public class ObjItemMgrActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static ObjItemMgrActivity openBrowser() {
		aldadorMapActivity map = StartTest.start();
		click(map.findViewById(R.id.favoriteImage));
		return follow(map, ObjItemMgrActivity.class);
	}

	static List<String> rows(ObjItemMgrActivity mgr) {
		List<String> t = new ArrayList<>();
		for (Object n : mgr.rows) {
			t.add(((TreeNode) n).getTitle());
		}
		return t;
	}

	static void tapRow(ObjItemMgrActivity mgr, String title) {
		int at = rows(mgr).indexOf(title);
		assertTrue("no row " + title + " in " + rows(mgr), at >= 0);
		settle(() -> mgr.listView.performItemClick(null, at, at));
	}

	static void menu(ObjItemMgrActivity mgr, String entry) {
		click(mgr.menuButton);
		choose(entry);
	}

	/** Folders open as a new path level, and back climbs one level. */
	@Test
	public void foldersOpenAndBackClimbs() {
		int f = folder(1, "F");
		mark(f, "M", 30, 110);
		mark(1, "R", 31, 111);
		ObjItemMgrActivity mgr = openBrowser();
		assertEquals(List.of("F[1]", "R"), rows(mgr));
		tapRow(mgr, "F[1]");
		assertEquals(f, mgr.currentGroupId);
		assertEquals(List.of("M"), rows(mgr));
		settle(() -> mgr.getOnBackPressedDispatcher().onBackPressed());
		assertEquals(1, mgr.currentGroupId);
		assertFalse(mgr.isFinishing());
	}

	/**
	 * A folder's menu opens its settings; a saved new name closes the browser back to the map, and
	 * the browser opened again lists the folder under that name.
	 */
	@Test
	public void folderSettingsRenameShowsInTheList() {
		folder(1, "F");
		ObjItemMgrActivity mgr = openBrowser();
		settle(() -> mgr.listView.getOnItemLongClickListener().onItemLongClick(mgr.listView, null, 0, 0));
		choose("当前文件夹");
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupSetActivity set = open(mgr, MapGroupSetActivity.class, req);
		set.editName.setText("改名");
		click(set.btnSaveBottom);
		confirm();
		giveBack(mgr, req[0], set);
		assertTrue(mgr.isFinishing());
		onTop(AppUtils.mainActivity);
		// a while later (the map screen ignores a second start of the same screen within 500 ms)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(AppUtils.mainActivity.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity again = follow(AppUtils.mainActivity, ObjItemMgrActivity.class);
		assertEquals(List.of("改名[0]"), rows(again));
	}

	/** Tapping an object makes it the current one, moves the map to it and closes the browser. */
	@Test
	public void tappedObjectIsShownOnTheMap() {
		int m = mark(1, "M", 30, 110);
		ObjItemMgrActivity mgr = openBrowser();
		tapRow(mgr, "M");
		assertTrue(JNIOMapSrv.IsCurrentObjItem(m));
		assertEquals(Math.min(16, JNIOMapSrv.GetMaxZoomLevel()), AppUtils.mainActivity.getMapLevel());
		assertTrue(mgr.isFinishing());
	}

	/** A folder made from the menu shows in the list it was made in. */
	@Test
	public void newFolderShowsInTheList() {
		ObjItemMgrActivity mgr = openBrowser();
		menu(mgr, "新建文件夹");
		MapGroupSetActivityTest.enter("新的");
		assertEquals(List.of("新的[0]"), rows(mgr));
		assertEquals(1, parent(EngineStore.get(1).children.get(0)));
	}

	/** A ticked object moves into the folder chosen in the folder picker; moving several is VIP. */
	@Test
	public void tickedObjectMovesToChosenFolder() {
		int dst = folder(1, "目标");
		int m = mark(1, "M", 30, 110);
		int t = track(1, "T", 30, 110, 30.1, 110);
		ObjItemMgrActivity mgr = openBrowser();
		menu(mgr, "编辑");
		assertEquals(View.VISIBLE, mgr.editBar.getVisibility());
		tapRow(mgr, "M");
		tapRow(mgr, "T");
		click(mgr.moveButton);
		assertTrue(dialogMessage().contains("批量编辑"));
		tapRow(mgr, "T");
		click(mgr.moveButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupSelActivity sel = open(mgr, MapGroupSelActivity.class, req);
		int at = MapGroupSetActivityTest.groupRow(sel, "目标");
		settle(() -> sel.groupListView.performItemClick(null, at, at));
		click(sel.okButton);
		giveBack(mgr, req[0], sel);
		assertEquals(dst, parent(m));
		assertEquals(1, parent(t));
		assertEquals(List.of("目标[1]", "T"), rows(mgr));
	}

	/** Deleting ticked rows asks first; a ticked folder goes with its contents. */
	@Test
	public void tickedObjectsAreDeleted() {
		int f = folder(1, "F");
		int inF = mark(f, "M", 30, 110);
		int keep = mark(1, "K", 31, 111);
		ObjItemMgrActivity mgr = openBrowser();
		click(mgr.deleteButton);
		menu(mgr, "编辑");
		click(mgr.deleteButton);
		assertEquals("您没有选择任何条目", notice(mgr));
		tapRow(mgr, "F[1]");
		click(mgr.deleteButton);
		assertTrue(dialogMessage().contains("删除文件夹会同时删除文件夹下的所有内容"));
		confirm();
		assertNull(EngineStore.get(f));
		assertNull(EngineStore.get(inF));
		assertEquals(List.of("K"), rows(mgr));
		assertEquals(keep, EngineStore.get(keep).id);
	}

	/** Hiding ticked objects, and a whole object type, shows in the rows and the title. */
	@Test
	public void hidingObjectsAndTypes() {
		int m = mark(1, "M", 30, 110);
		ObjItemMgrActivity mgr = openBrowser();
		menu(mgr, "编辑");
		tapRow(mgr, "M");
		click(mgr.moreButton);
		choose("隐藏");
		assertTrue(EngineStore.get(m).hidden);
		assertEquals(0xFF808080, mgr.getItemTextColor(m, ((TreeNode) mgr.rows.get(0)).showState));

		click(mgr.tagHideIcon);
		assertTrue(JNIOMapSrv.IsObjTypeHide(7));
		assertEquals("本地收藏夹(标签隐藏)", mgr.titleView.getText().toString());
		// sorting is a VIP feature
		click(mgr.moreButton);
		choose("按名称排序(A-Z)");
		assertTrue(dialogMessage().contains("按名称排序"));
	}

	/** A VIP sorts a folder by modification time (newest first), then by type (folders first). */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void sortsByModificationTimeAndByType() {
		EngineStore.get(mark(1, "M1", 30, 110)).tmModify = 300;
		EngineStore.get(folder(1, "F")).tmModify = 100;
		EngineStore.get(mark(1, "M2", 31, 111)).tmModify = 200;
		ObjItemMgrActivity mgr = openBrowser();
		menu(mgr, "编辑");
		FingerReachTest.tap(mgr.moreButton);
		choose("按修改时间排序");
		confirm();
		assertEquals(List.of("M1", "M2", "F[0]"), rows(mgr));
		FingerReachTest.tap(mgr.moreButton);
		choose("按类型排序");
		confirm();
		assertEquals(List.of("F[0]", "M1", "M2"), rows(mgr));
	}

	/** The type switches show their words on the 1080 px phone; a finger on 轨迹隐藏 hides the tracks. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerOnAWordedTypeSwitchHidesThatType() {
		ObjItemMgrActivity mgr = openBrowser();
		FingerReachTest.tap(FingerReachTest.entry(mgr.getWindow().getDecorView(), "轨迹隐藏"));
		assertTrue(JNIOMapSrv.IsObjTypeHide(8));
		assertEquals("本地收藏夹(轨迹隐藏)", mgr.titleView.getText().toString());
	}
}
