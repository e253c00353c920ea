package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The folder picker, as the track tool opens it to choose where its result is saved. */
@RunWith(RobolectricTestRunner.class)
public class MapGroupSelActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static MapGroupSelActivity openPicker() {
		ConvTrackComposeActivity tool = DataTransferActivityTest.openTool("轨迹组合", ConvTrackComposeActivity.class);
		click(tool.groupText);
		return open(tool, MapGroupSelActivity.class, new ShadowActivity.IntentForResult[1]);
	}

	/** A folder made in the chosen folder goes there; the choice is then cleared, so OK asks for one. */
	@Test
	public void newFolderGoesIntoTheChosenFolder() {
		int a = folder(1, "A");
		MapGroupSelActivity sel = openPicker();
		assertEquals(View.VISIBLE, sel.selViews.root.getVisibility());
		int at = MapGroupSetActivityTest.groupRow(sel, "A");
		settle(() -> sel.groupListView.performItemClick(null, at, at));
		assertEquals(a, sel.selectedGroupId);
		click(sel.selViews.leftButton);
		MapGroupSetActivityTest.enter("A2");
		assertEquals(1, EngineStore.get(a).children.size());
		assertEquals("A2", name(EngineStore.get(a).children.get(0)));
		assertEquals(0, sel.selectedGroupId);

		click(sel.okButton);
		assertEquals("请选择一个文件夹", notice(sel));
		assertFalse(sel.isFinishing());
	}

	/** Searching folders and filtering by keyword are VIP features. */
	@Test
	public void searchAndFilterNeedVip() {
		folder(1, "A");
		MapGroupSelActivity sel = openPicker();
		click(sel.selViews.rightButton);
		assertTrue(dialogMessage().contains("搜索文件夹"));
		assertNull(next(sel));
		settle(() -> sel.filterEdit.setText("A"));
		assertTrue(dialogMessage().contains("关键字过滤"));
		assertEquals(View.GONE, sel.filterLayout.getVisibility());
	}
}
