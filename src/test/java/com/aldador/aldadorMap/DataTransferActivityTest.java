package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The data conversion menu, opened from the "More" menu as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataTransferActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** The "More" menu, then its "data conversion" row. */
	static DataTransferActivity openMenu() {
		MoreActivity more = start(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		for (int i = 0; i < more.menuItems.size(); i++) {
			if ("数据转换".equals(((TreeNode) more.menuItems.get(i)).getTitle())) {
				int at = i;
				settle(() -> more.menuList.performItemClick(null, at, at));
				return follow(more, DataTransferActivity.class);
			}
		}
		throw new AssertionError("no data conversion row");
	}

	static void tap(DataTransferActivity menu, String title) {
		for (int i = 0; i < menu.items.size(); i++) {
			if (title.equals(menu.items.get(i).getTitle())) {
				int at = i;
				settle(() -> menu.listView.performItemClick(null, at, at));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A tool of the menu, opened with the intent the menu started. */
	static <T extends android.app.Activity> T openTool(String title, Class<T> cls) {
		DataTransferActivity menu = openMenu();
		tap(menu, title);
		return follow(menu, cls);
	}

	@Test
	public void rowsOpenTheirTools() {
		DataTransferActivity menu = openMenu();
		String[] titles = {"对象备注格式转换", "获取标签海拔", "标签生成轨迹与图形", "标签生成对象", "标签附件合并",
				"图形生成标签", "轨迹组合", "图形组合"};
		Class<?>[] tools = {CommentKvToTempActivity.class, MarkAltGetActivity.class, MarkGenTrackAndShapeActivity.class,
				MapMarkGenObjActivity.class, SignAttaMergeActivity.class, ConvShapeGenMarkActivity.class,
				ConvTrackComposeActivity.class, ShapeTopologyActiviity.class};
		for (int i = 0; i < titles.length; i++) {
			tap(menu, titles[i]);
			ShadowActivity.IntentForResult r = next(menu);
			assertEquals(titles[i], tools[i].getName(), r.intent.getComponent().getClassName());
			assertEquals(21001, r.requestCode);
		}
		tap(menu, "根据图片位置生成标签");
		ShadowActivity.IntentForResult r = next(menu);
		assertEquals(PicGeneMarkOptActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(5, r.requestCode);
		// separators and the test-only row open nothing
		settle(() -> menu.listView.performItemClick(null, 2, 2));
		assertNull(next(menu));
		for (int i = 0; i < menu.items.size(); i++) {
			assertTrue(!"图形组合(测试)".equals(menu.items.get(i).getTitle()));
		}
	}

	/** 轨迹组合 (VIP) > 组合 > 就近连接: the tracks of a picked folder become one, the second turned to meet the first's end. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void trackComposeJoinsTheNearestEnds() {
		int f = folder(1, "路");
		track(f, "A", 30, 110, 30, 110.01);
		track(f, "B", 30, 110.03, 30, 110.02);
		ConvTrackComposeActivity tool = openTool("轨迹组合", ConvTrackComposeActivity.class);
		click(tool.actionViews.leftButton);
		ConversionToolsTest.pick(tool, "路");
		click(tool.actionViews.centerButton);
		choose("就近连接");
		EngineStore.Obj t = EngineStore.get(EngineStore.get(f).children.get(0));
		assertEquals(4, t.points.size());
		assertEquals(110.02, t.points.get(2).mp.lng, 1e-9);
	}

	/** 图形生成标签 (VIP), named 显示图形名称: a mark named after the picked shape stands at its centre; 操作完成(1/1). */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void shapeGenMarkPutsAMarkAtTheCentre() {
		shape(1, "A", 30, 110, 30.2, 110, 30.2, 110.2, 30, 110.2);
		ConvShapeGenMarkActivity tool = openTool("图形生成标签", ConvShapeGenMarkActivity.class);
		click(tool.bottomBar.leftButton);
		ConversionToolsTest.pick(tool, "A");
		click(tool.tagNameButton);
		choose("显示图形名称");
		click(tool.bottomBar.centerButton);
		assertEquals("操作完成(1/1)", dialogMessage());
		VcMapSign m = (VcMapSign) EngineStore.get(EngineStore.get(1).children.get(1)).data;
		assertEquals("A", EngineStore.text(m.strName));
		assertEquals(30.1, m.mp.lat, 1e-9);
		assertEquals(110.1, m.mp.lng, 1e-9);
	}

	/** A debug user's login, for whom the menu lists 图形组合(测试). */
	@Implements(JNIOCommon.class)
	public static class DebugUser extends ShadowJNIOCommon {
		@Implementation
		public static boolean IsLoginWithDbgUser(boolean b) {
			return true;
		}
	}

	/** 图形组合(测试) (VIP): two overlapping outer shapes become one shape, their union's outline. */
	@Test
	@Config(shadows = {DesignBarPlaceTest.Vip.class, DebugUser.class})
	public void shapeComposeJoinsTwoOuterShapes() {
		shape(1, "A", 30, 110, 30.2, 110, 30.2, 110.2, 30, 110.2);
		shape(1, "B", 30.1, 110.1, 30.3, 110.1, 30.3, 110.3, 30.1, 110.3);
		ConvShapeComposeActivity tool = openTool("图形组合(测试)", ConvShapeComposeActivity.class);
		click(tool.bottomBar.buttonBack);
		ConversionToolsTest.pick(tool, "A", "B");
		click(tool.bottomBar.buttonShareB);
		assertEquals("操作成功", notice(tool));
		assertEquals(1, EngineStore.get(1).children.size());
		assertEquals(8, EngineStore.get(EngineStore.get(1).children.get(0)).points.size());
	}

	/**
	 * 对象分解 (VIP): 轨迹分解 of a track imported from a GPX file with two trkseg makes a track of each
	 * segment beside it, and 图形分解 of a shape with a hole (a separator point starts it) a shape of each ring.
	 */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void decomposeSplitsTracksAndShapesIntoTheirParts() throws Exception {
		AltitudesBackupTest.importFile("t.gpx", "<gpx><trk><name>T</name><trkseg><trkpt lat=\"30\" lon=\"110\"/><trkpt lat=\"30\" lon=\"110.01\"/>"
				+ "</trkseg><trkseg><trkpt lat=\"30.01\" lon=\"110.01\"/><trkpt lat=\"30.01\" lon=\"110.02\"/></trkseg></trk></gpx>",
				kml -> Area05Steps.choose(0));
		int s = shape(1, "S", 30, 110, 30.2, 110, 30.2, 110.2, 30.05, 110.05, 30.1, 110.05, 30.1, 110.1);
		EngineStore.get(s).points.get(3).iAltitude = ShadowJNIODef.SEPARATOR_ALTI;
		for (String[] job : new String[][] {{"轨迹分解", "T"}, {"图形分解", "S"}}) {
			DataTransferActivity menu = openMenu();
			tap(menu, "对象分解");
			choose(job[0]);
			ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
			MapObjSelActivity sel = open(menu, MapObjSelActivity.class, req);
			MapObjSelActivityTest.tapRow(sel, job[1]);
			click(sel.confirmButton);
			giveBack(menu, req[0], sel);
			assertEquals(job[0], "操作成功", dialogMessage());
		}
		java.util.List<Integer> root = EngineStore.get(1).children;
		assertEquals(6, root.size());
		assertEquals(110.01, EngineStore.get(root.get(3)).points.get(0).mp.lng, 1e-9);
		assertEquals(3, EngineStore.get(root.get(5)).points.size());
	}

	/** Decomposing an object is a VIP feature: without VIP the user is told so and no picker opens. */
	@Test
	public void decomposeNeedsVip() {
		DataTransferActivity menu = openMenu();
		tap(menu, "对象分解");
		assertNull(next(menu));
		assertTrue(dialogMessage().contains("对象分解"));
	}
}
