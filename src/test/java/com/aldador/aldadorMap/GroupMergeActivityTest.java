package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Folder merging, opened from the data conversion menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupMergeActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static GroupMergeActivity openMerge() {
		DataTransferActivity menu = DataTransferActivityTest.openMenu();
		for (int i = 0; i < menu.items.size(); i++) {
			if (menu.items.get(i).getTitle().contains("文件夹合并")) {
				int at = i;
				settle(() -> menu.listView.performItemClick(null, at, at));
				return follow(menu, GroupMergeActivity.class);
			}
		}
		throw new AssertionError("no merge row");
	}

	/** Picks the folder with this title in the folder picker the merge screen opened. */
	static void pickMaster(GroupMergeActivity merge, String title) {
		click(merge.setMainButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupSelActivity sel = open(merge, MapGroupSelActivity.class, req);
		int at = MapGroupSetActivityTest.groupRow(sel, title);
		settle(() -> sel.groupListView.performItemClick(null, at, at));
		click(sel.okButton);
		giveBack(merge, req[0], sel);
	}

	/** Folders picked in the object picker are listed; the main folder comes from the folder picker. */
	@Test
	public void foldersAndMainFolderArePicked() {
		int a = folder(1, "A");
		int b = folder(1, "B");
		folder(1, "C");
		mark(1, "M", 30, 110);
		GroupMergeActivity merge = openMerge();
		click(merge.toolbar.buttonBack);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(merge, MapObjSelActivity.class, req);
		// only folders are offered
		assertEquals(Arrays.asList("收藏夹", "A", "B", "C"), MapObjSelActivityTest.titles(sel));
		MapObjSelActivityTest.tick(sel, "A");
		MapObjSelActivityTest.tick(sel, "B");
		click(sel.confirmButton);
		giveBack(merge, req[0], sel);
		assertEquals(2, merge.items.size());
		assertEquals("序号: 2\n文件夹名称: B", ((TreeNode) merge.items.get(1)).title);
		assertEquals(2, merge.mergeIds.length);
		assertTrue(dialogMessage().contains("新加2个文件夹"));

		// a listed folder cannot also be the main one
		pickMaster(merge, "A");
		assertEquals("操作已被忽略。文件夹已存在于被合并的列表中。", dialogMessage());
		assertEquals(0, merge.masterId);
		pickMaster(merge, "C");
		assertEquals("C", merge.mainValue.getText().toString());
		assertTrue(merge.masterId != a && merge.masterId != b && merge.masterId != 0);

		// merging itself is a VIP feature
		click(merge.mergeButton);
		assertTrue(dialogMessage().contains("文件夹合并"));
		assertEquals(a, EngineStore.get(a).id);
	}

	/** A VIP merges two folders into a third; with 删除相同内容对象 the same mark is kept once. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void foldersMergeIntoTheMainOneWithoutTheSameMarkTwice() {
		int a = folder(1, "A");
		int m = mark(a, "M", 30, 110);
		int n = mark(a, "N", 31, 111);
		int b = folder(1, "B");
		mark(b, "M", 30, 110);
		int b1 = folder(b, "B1");
		int c = folder(1, "C");
		GroupMergeActivity merge = openMerge();
		FingerReachTest.tap(merge.toolbar.buttonBack);
		ConversionToolsTest.pick(merge, "A", "B");
		confirm();
		pickMaster(merge, "C");
		SettingsScreens.flip(merge.removeDuplicateSwitch);
		FingerReachTest.tap(merge.mergeButton);
		assertEquals("操作成功", dialogMessage());
		assertEquals(Arrays.asList(m, n, b1), EngineStore.get(c).children);
		assertNull(EngineStore.get(a));
		assertNull(EngineStore.get(b));
	}
}
