package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The conversion tools of the data conversion menu whose conversion itself is a VIP feature: the
 * objects they work on are picked and listed, and the conversion is refused without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionToolsTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** Ticks these rows in the object picker the tool opened, and hands the choice back. */
	static void pick(Activity tool, String... rows) {
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(tool, MapObjSelActivity.class, req);
		for (String r : rows) {
			int at = MapObjSelActivityTest.row(sel, r);
			if (((TreeNode) sel.nodes.get(at)).rootKind == 30) {
				MapObjSelActivityTest.tick(sel, r);
			} else {
				MapObjSelActivityTest.tapRow(sel, r);
			}
		}
		click(sel.confirmButton);
		giveBack(tool, req[0], sel);
	}

	static String title(Object node) {
		return ((TreeNode) node).title;
	}

	@Test
	public void trackComposeListsPickedTracks() {
		int f = folder(1, "路线");
		track(f, "T1", 30, 110, 30.1, 110);
		track(f, "T2", 30.1, 110, 30.2, 110);
		mark(f, "M", 30, 110);
		ConvTrackComposeActivity tool = DataTransferActivityTest.openTool("轨迹组合", ConvTrackComposeActivity.class);
		click(tool.actionViews.leftButton);
		pick(tool, "路线");
		assertEquals(2, tool.selectedTracks.size());
		// the result goes where the first track lies, until a folder is chosen
		assertEquals("路线", tool.groupText.getText().toString());
		// picking a listed track again adds nothing
		click(tool.actionViews.leftButton);
		pick(tool, "路线");
		assertEquals(2, tool.selectedTracks.size());

		click(tool.actionViews.centerButton);
		assertTrue(dialogMessage().contains("轨迹组合"));
		assertEquals(2, EngineStore.get(f).children.size() - 1);
	}

	/** Shown to debug users only; opened as the menu opens it (no extras). */
	@Test
	public void shapeComposeListsOuterAndHoleShapes() {
		shape(1, "外", 30, 110, 30.1, 110, 30.1, 110.1);
		shape(1, "洞", 30.01, 110.01, 30.02, 110.01, 30.02, 110.02);
		ConvShapeComposeActivity tool = start(ConvShapeComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConvShapeComposeActivity.class));
		click(tool.bottomBar.buttonBack);
		pick(tool, "外");
		click(tool.bottomBar.buttonOk);
		pick(tool, "洞");
		assertEquals("外", title(tool.outerItems.get(0)));
		assertEquals("洞", title(tool.holeItems.get(0)));
		click(tool.bottomBar.buttonShareB);
		assertTrue(dialogMessage().contains("图形组合"));
	}

	@Test
	public void shapeTopologyNeedsVip() {
		int dst = folder(1, "结果");
		ShapeTopologyActiviity tool = DataTransferActivityTest.openTool("图形组合", ShapeTopologyActiviity.class);
		assertTrue(tool.tipText.getText().toString().startsWith("合并"));
		click(tool.opButton);
		choose("差(-)");
		assertTrue(tool.tipText.getText().toString().startsWith("差"));
		assertEquals(View.VISIBLE, tool.toggleButton.getVisibility());

		click(tool.groupButtonLabel);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupSelActivity sel = open(tool, MapGroupSelActivity.class, req);
		int at = MapGroupSetActivityTest.groupRow(sel, "结果");
		settle(() -> sel.groupListView.performItemClick(null, at, at));
		click(sel.okButton);
		giveBack(tool, req[0], sel);
		assertEquals("结果", tool.groupButtonLabel.getText().toString());
		assertEquals(dst, tool.groupId);

		click(tool.selectButton);
		assertTrue(dialogMessage().contains("图形组合"));
		assertNull(next(tool));
	}

	/** A VIP user's 图形组合 差(-) after 调换 adds the second square less the first in its place, and the two are deleted. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void shapeTopologyAddsTheDifference() {
		shape(1, "A", 30, 110, 30, 110.02, 30.02, 110.02, 30.02, 110);
		int b = shape(1, "B", 30.01, 110.01, 30.01, 110.03, 30.03, 110.03, 30.03, 110.01);
		double area = JNIOMapSrv.GetObjMapShapeDetail(b).dAreaSize;
		ShapeTopologyActiviity tool = DataTransferActivityTest.openTool("图形组合", ShapeTopologyActiviity.class);
		click(tool.opButton);
		choose("差(-)");
		click(tool.selectButton);
		pick(tool, "A", "B");
		assertEquals("1. A\n2. B\n", tool.resultEdit.getText().toString());
		click(tool.toggleButton);
		assertEquals("1. B\n2. A\n", tool.resultEdit.getText().toString());
		click(tool.runButton);
		assertEquals("操作成功", dialogMessage());
		java.util.List<Integer> left = EngineStore.get(1).children;
		assertEquals(1, left.size());
		assertEquals("B", name(left.get(0)));
		assertEquals(area * 3 / 4, JNIOMapSrv.GetObjMapShapeDetail(left.get(0)).dAreaSize, area / 100);
	}

	/** A VIP user's 图形组合 合并 of two squares apart makes one shape of two parts, and 对象分解 splits it back into two. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void shapeTopologyUnionOfApartSquaresIsOneShape() {
		shape(1, "A", 30, 110, 30, 110.01, 30.01, 110.01, 30.01, 110);
		shape(1, "B", 30.02, 110.02, 30.02, 110.03, 30.03, 110.03, 30.03, 110.02);
		ShapeTopologyActiviity tool = DataTransferActivityTest.openTool("图形组合", ShapeTopologyActiviity.class);
		click(tool.selectButton);
		pick(tool, "A", "B");
		click(tool.runButton);
		assertEquals("操作成功", dialogMessage());
		java.util.List<Integer> root = EngineStore.get(1).children;
		assertEquals(1, root.size());
		DataTransferActivity menu = DataTransferActivityTest.openMenu();
		DataTransferActivityTest.tap(menu, "对象分解");
		choose("图形分解");
		pick(menu, "A");
		assertEquals("操作成功", dialogMessage());
		assertEquals(3, root.size());
		assertEquals(4, EngineStore.get(root.get(1)).points.size());
		assertEquals(4, EngineStore.get(root.get(2)).points.size());
	}

	@Test
	public void shapeMarksRemoveRowsAndNeedVip() {
		shape(1, "A", 30, 110, 30.1, 110, 30.1, 110.1);
		shape(1, "B", 31, 111, 31.1, 111, 31.1, 111.1);
		ConvShapeGenMarkActivity tool = DataTransferActivityTest.openTool("图形生成标签", ConvShapeGenMarkActivity.class);
		click(tool.bottomBar.rightButton);
		assertEquals("您没有选择任何条目", notice(tool));
		click(tool.bottomBar.leftButton);
		pick(tool, "A", "B");
		settle(() -> tool.listView.performItemClick(null, 0, 0));
		click(tool.bottomBar.rightButton);
		assertEquals(1, tool.rowItems.size());
		assertEquals("序号: 1\n名称: B", title(tool.rowItems.get(0)));
		click(tool.bottomBar.centerButton);
		assertTrue(dialogMessage().contains("图形生成标签"));
	}

	@Test
	public void markObjectsTakeTheirSettings() {
		mark(1, "P1", 30, 110);
		mark(1, "P2", 31, 111);
		MapMarkGenObjActivity tool = DataTransferActivityTest.openTool("标签生成对象", MapMarkGenObjActivity.class);
		assertEquals(View.VISIBLE, tool.radiusLl.getVisibility());
		assertEquals(View.GONE, tool.gridSizeLl.getVisibility());
		click(tool.objTypeBtn);
		choose("轨迹矩形");
		assertEquals("轨迹矩形", tool.objTypeBtn.getText().toString());
		assertEquals(View.GONE, tool.radiusLl.getVisibility());
		assertEquals(View.VISIBLE, tool.gridSizeLl.getVisibility());

		click(tool.bottomBar.leftButton);
		pick(tool, "P1", "P2");
		assertEquals(2, tool.markItems.size());
		click(tool.bottomBar.rightButton);
		assertTrue(dialogMessage().contains("标签生成对象"));
	}

	@Test
	public void markAltitudesAreListed() {
		int p = mark(1, "P1", 30, 110);
		((VcMapSign) EngineStore.get(p).data).iAltitude = 123;
		MarkAltGetActivity tool = DataTransferActivityTest.openTool("获取标签海拔", MarkAltGetActivity.class);
		click(tool.bottomBar.centerButton);
		assertEquals("请先添加对象", notice(tool));
		click(tool.bottomBar.leftButton);
		pick(tool, "P1");
		assertTrue(title(tool.displayItems.get(0)), title(tool.displayItems.get(0)).endsWith("海拔(m): 123"));
		click(tool.bottomBar.centerButton);
		assertTrue(dialogMessage().contains("获取标签海拔"));
	}

	@Test
	public void commentConversionListsObjectsOfPickedFolder() {
		int f = folder(1, "备注");
		mark(f, "M", 30, 110);
		track(f, "T", 30, 110, 30.1, 110);
		CommentKvToTempActivity tool = DataTransferActivityTest.openTool("对象备注格式转换", CommentKvToTempActivity.class);
		click(tool.footerBar.leftButton);
		pick(tool, "备注");
		assertEquals(2, tool.items.size());
		assertTrue(title(tool.displayItems.get(0)).contains("名称: M"));
		assertTrue(title(tool.displayItems.get(1)).contains("名称: T"));
		click(tool.footerBar.centerButton);
		assertTrue(dialogMessage().contains("对象备注格式转换"));
	}

	/** The conversion is not rebuilt: with VIP, 转换 says 未实现 and asks nothing, not 操作完成. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void commentConversionIsRefused() {
		mark(folder(1, "备注"), "M", 30, 110);
		CommentKvToTempActivity tool = DataTransferActivityTest.openTool("对象备注格式转换", CommentKvToTempActivity.class);
		FingerReachTest.tap(tool.footerBar.leftButton);
		pick(tool, "备注");
		FingerReachTest.tap(tool.footerBar.centerButton);
		assertEquals("未实现", dialogMessage());
	}
}
