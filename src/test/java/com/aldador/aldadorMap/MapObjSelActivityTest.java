package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The object picker, opened by the tools and screens that need map objects. */
@RunWith(RobolectricTestRunner.class)
public class MapObjSelActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static List<String> titles(MapObjSelActivity sel) {
		List<String> t = new ArrayList<>();
		for (Object n : sel.nodes) {
			t.add(((TreeNode) n).title);
		}
		return t;
	}

	static int row(MapObjSelActivity sel, String title) {
		int at = titles(sel).indexOf(title);
		assertTrue("no row " + title + " in " + titles(sel), at >= 0);
		return at;
	}

	static void tapRow(MapObjSelActivity sel, String title) {
		int at = row(sel, title);
		settle(() -> sel.listView.performItemClick(null, at, at));
	}

	/** Ticks a row's check box, as a folder is ticked in the multiple choice. */
	static void tick(MapObjSelActivity sel, String title) {
		int at = row(sel, title);
		View v = sel.adapter.getView(at, null, sel.listView);
		click(v.findViewById(ViewIds.imageViewSelect));
	}

	/** The shape tool's picker lists only shapes; a ticked folder brings all the shapes inside it. */
	@Test
	public void pickedShapesAndFolderContentsReachTheTool() {
		int plots = folder(1, "地块");
		shape(1, "A", 30, 110, 30.1, 110, 30.1, 110.1);
		shape(plots, "B", 31, 111, 31.1, 111, 31.1, 111.1);
		shape(plots, "C", 32, 112, 32.1, 112, 32.1, 112.1);
		mark(plots, "M", 30, 110);
		folder(1, "空");
		ConvShapeGenMarkActivity tool = DataTransferActivityTest.openTool("图形生成标签", ConvShapeGenMarkActivity.class);
		click(tool.bottomBar.leftButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(tool, MapObjSelActivity.class, req);

		// the favourites open one level; the mark and the folder without shapes are left out
		assertEquals(Arrays.asList("收藏夹", "地块", "A"), titles(sel));
		assertEquals(View.GONE, sel.filterPanel.getVisibility());
		tapRow(sel, "地块");
		assertEquals(Arrays.asList("收藏夹", "地块", "B", "C", "A"), titles(sel));

		tapRow(sel, "A");
		tick(sel, "地块");
		click(sel.confirmButton);
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		giveBack(tool, req[0], sel);

		List<String> listed = new ArrayList<>();
		for (Object n : tool.shapeItems) {
			listed.add(((TreeNode) n).title);
		}
		listed.sort(null);
		assertEquals(Arrays.asList("A", "B", "C"), listed);
		assertEquals(3, tool.rowItems.size());
	}

	/** One object of a type: each tap moves the single check; OK returns it in selectedIds. */
	@Test
	public void singleChoiceReturnsOneMark() {
		int m1 = mark(1, "一", 30, 110);
		int m2 = mark(1, "二", 31, 111);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapObjSelActivity.launch(host, 0);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(host, MapObjSelActivity.class, req);
		assertEquals(21104, req[0].requestCode);
		assertEquals(View.VISIBLE, sel.filterPanel.getVisibility());

		tapRow(sel, "一");
		tapRow(sel, "二");
		click(sel.confirmButton);
		assertArrayEquals(new int[] {m2}, MapObjSelActivity.selectedIds);
		Intent result = shadowOf(sel).getResultIntent();
		assertEquals(7, result.getIntExtra("idObjType", 0));
		assertFalse(result.getBooleanExtra("bGetRealObj", true));
		assertTrue(m1 != m2);
	}

	/** Nothing ticked: OK says so and the picker stays; the keyword filter is a VIP feature. */
	@Test
	public void emptyChoiceAndFilterAreRefused() {
		mark(1, "一", 30, 110);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapObjSelActivity.launch(host, 0);
		MapObjSelActivity sel = open(host, MapObjSelActivity.class, new ShadowActivity.IntentForResult[1]);
		click(sel.confirmButton);
		assertEquals("您没有选择任何对象", notice(sel));
		assertFalse(sel.isFinishing());

		settle(() -> sel.keywordInput.setText("一"));
		assertTrue(dialogMessage().contains("关键字过滤"));
		assertEquals(Arrays.asList("收藏夹", "一"), titles(sel));
	}

	/** The hide-objects command checks its earlier choice in advance, once. */
	@Test
	public void presetChoiceIsCheckedOnce() {
		int m1 = mark(1, "一", 30, 110);
		mark(1, "二", 31, 111);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapObjSelActivity.presetSelIds = new int[] {m1};
		Bundle b = new Bundle();
		b.putBoolean("bCmdHideObj", true);
		b.putBoolean("bSelMore", true);
		b.putInt("idObjType", 101);
		UiHelper.startActivityForResultWithExtras(host, MapObjSelActivity.class, 100, b);
		MapObjSelActivity sel = open(host, MapObjSelActivity.class, new ShadowActivity.IntentForResult[1]);
		assertNull(MapObjSelActivity.presetSelIds);
		click(sel.confirmButton);
		assertArrayEquals(new int[] {m1}, MapObjSelActivity.selectedIds);
	}
}
