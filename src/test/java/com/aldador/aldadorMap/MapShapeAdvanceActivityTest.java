package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shape tools menu, opened from the shape screen, and the tool screens it starts. */
@RunWith(RobolectricTestRunner.class)
public class MapShapeAdvanceActivityTest {
	int shape;

	@Before
	public void setUp() {
		Area3Screens.main();
	}

	MapShapeAdvanceActivity openTools(int id) {
		shape = id;
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, id);
		MapShapeSetActivity screen = Area3Screens.next(host, MapShapeSetActivity.class);
		screen.btnAdvanced.performClick();
		return Area3Screens.next(screen, MapShapeAdvanceActivity.class);
	}

	/** A square of 0.01 degrees near Beijing: about 854 m by 1112 m. */
	MapShapeAdvanceActivity square() {
		return openTools(Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91, 116.30, 39.91));
	}

	static void tap(MapShapeAdvanceActivity tools, String title) {
		for (int i = 0; i < tools.menuItems.size(); i++) {
			if (title.equals(((TreeNode) tools.menuItems.get(i)).title)) {
				tools.listView.performItemClick(null, i, i);
				Area3Screens.idle();
				return;
			}
		}
		throw new AssertionError("no tool " + title);
	}

	/** The detail screen works out the vertices, perimeter and area from the points. */
	@Test
	public void detailShowsPerimeterAndArea() {
		MapShapeAdvanceActivity tools = square();
		tap(tools, "详细信息");
		MapShapeDetailActivity detail = Area3Screens.next(tools, MapShapeDetailActivity.class);
		String text = detail.tvInfo.getText().toString();
		assertTrue(text, text.contains("顶点个数: 4"));
		assertTrue(text, text.contains("周长: 3.93km"));
		assertTrue(text, text.contains("公顷: 94.8"));
	}

	/** For VIP: 输出CSV writes the perimeter, the area and a row a vertex. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void detailExportsPerimeterAreaAndVertices() throws Exception {
		MapShapeAdvanceActivity tools = square();
		tap(tools, "详细信息");
		MapShapeDetailActivity detail = Area3Screens.next(tools, MapShapeDetailActivity.class);
		detail.btnExportCsv.performClick();
		Area06Steps.saveAs("square");
		String csv = new String(java.nio.file.Files.readAllBytes(new java.io.File(oFun.getDefaultSavePath(null), "square.csv").toPath()), "UTF-8");
		assertTrue(csv, csv.startsWith("周长(m),3929.88\r\n面积(m²),948480.31\r\n"));
		assertTrue(csv, csv.endsWith("\r\n4,116.3,39.91,0.0\r\n"));
	}

	/** The target count must be below the vertex count; an accepted one cuts the shape to it. */
	@Test
	public void simplifyCutsToTargetCount() {
		double[] ring = new double[24];
		for (int i = 0; i < 12; i++) {
			ring[2 * i] = 116.30 + 0.01 * Math.cos(Math.PI * i / 6);
			ring[2 * i + 1] = 39.90 + 0.01 * Math.sin(Math.PI * i / 6);
		}
		MapShapeAdvanceActivity tools = openTools(Area3Screens.newObj(13, ring));
		tap(tools, "图形简化");
		ShapeSimplityActivity simplify = Area3Screens.next(tools, ShapeSimplityActivity.class);
		assertTrue(simplify.tipText.getText().toString().startsWith("顶点个数:12"));
		Area3Screens.onTop(simplify);
		simplify.countEdit.setText("12");
		simplify.titleBar.rightButton.performClick();
		assertEquals("目标点数范围必须在(3 - 12)之间", Area3Screens.notice(simplify));

		simplify.countEdit.setText("5");
		simplify.titleBar.rightButton.performClick();
		assertTrue(simplify.isFinishing());
		assertEquals(5, JNIOMapSrv.GetObjMapShapePointCnt(shape));
	}

	/** The highest and lowest vertices are found, and a mark is put at the highest. */
	@Test
	public void highestPointGetsAMark() {
		MapShapeAdvanceActivity tools = openTools(Area3Screens.newObjAlt(13,
				116.30, 39.90, 120, 116.31, 39.90, 340, 116.31, 39.91, 95, 116.30, 39.91, 210));
		tap(tools, "获取海拔最高/最低点");
		GetAreaHighestAltActivity alt = Area3Screens.next(tools, GetAreaHighestAltActivity.class);
		Area3Screens.await(() -> JNIOMapSrv.GetAreaHighestAltThreadFlag() != 0);
		String text = alt.resultEdit.getText().toString();
		assertTrue(text, text.contains("340.00"));
		assertTrue(text, text.contains("95.00"));

		alt.highTagButton.performClick();
		VcObjGroup root = JNIOMapSrv.GetObjMapGroup(1, false, null);
		VcMapSign mark = JNIOMapSrv.GetObjMapSign(JNIOMapSrv.GetObjItemObjItem(root.lpChild, root.nChild - 1).idObj, false);
		assertEquals(116.31, mark.mp.lng, 1e-9);
		assertEquals(39.90, mark.mp.lat, 1e-9);
		assertEquals(340, mark.iAltitude);
	}

	/** Cut-and-fill volumes and point editing need VIP: refused, nothing opens. */
	@Test
	public void vipToolsAreRefused() {
		MapShapeAdvanceActivity tools = square();
		tap(tools, "填挖方和面积");
		assertEquals("需要VIP会员才支持此功能", Area3Screens.message());
		Area3Screens.ok();
		tap(tools, "图形点编辑");
		assertEquals("只有VIP用户才支持'图形点编辑'功能", Area3Screens.message());
		Area3Screens.ok();
		assertNull(Area3Screens.nextScreen(tools));
	}

	/** The range must not be 0; a download area around the shape is made and opened. */
	@Test
	public void downloadAreaIsMadeAndOpened() {
		MapShapeAdvanceActivity tools = square();
		tap(tools, "生成下载区域");
		MapAreaScopeSetActivity scope = Area3Screens.next(tools, MapAreaScopeSetActivity.class);
		Area3Screens.onTop(scope);
		scope.scopeInput.setText("0");
		scope.okButton.performClick();
		assertEquals("区域范围不能为0", Area3Screens.notice(scope));
		scope.scopeInput.setText("500");
		scope.okButton.performClick();
		Area3Screens.reply(tools, scope);
		Area3Screens.await(() -> tools.taskState == 1);
		assertEquals("操作成功\n是否关闭本窗口并跳转到图形设置窗口？", Area3Screens.message());
		Area3Screens.ok();

		MapShapeSetActivity area = Area3Screens.next(tools, MapShapeSetActivity.class);
		VcMapShape made = JNIOMapSrv.GetObjMapShape(area.objId, false, null, false);
		VcMapTrackPoint[] pts = JNIOConvObj.MyGetLatLngPointArray(made.pMtp, made.nMtp);
		assertEquals(4, pts.length);
		// The north-east corner lies 500 m beyond the square's: 0.0045 degrees north.
		assertEquals(39.91 + 500 / 111195.0, pts[0].mp.lat, 1e-9);
	}
}
