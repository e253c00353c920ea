package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track tools menu, opened from the track screen, and the tool screens it starts. */
@RunWith(RobolectricTestRunner.class)
public class MapTrackAdvanceActivityTest {
	int track;

	@Before
	public void setUp() {
		Area3Screens.main();
		// Two legs of 0.01 degrees near Beijing: about 854 m east, then about 1112 m north.
		track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
	}

	MapTrackAdvanceActivity openTools() {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		trackScreen.btnAdvance.performClick();
		return Area3Screens.next(trackScreen, MapTrackAdvanceActivity.class);
	}

	/** Taps the tool row with the given title. */
	static void tap(MapTrackAdvanceActivity tools, String title) {
		for (int i = 0; i < tools.actionItems.size(); i++) {
			if (title.equals(((TreeNode) tools.actionItems.get(i)).title)) {
				tools.actionListView.performItemClick(null, i, i);
				Area3Screens.idle();
				return;
			}
		}
		throw new AssertionError("no tool " + title);
	}

	/** The detail screen describes the track from its points: length, point count and, from their times, the top speed. */
	@Test
	public void detailShowsLengthAndPoints() {
		int[] times = {1000, 1100, 1500};
		for (int i = 0; i < 3; i++) {
			EngineStore.get(track).points.get(i).time = times[i];
		}
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "详细信息");
		MapTrackDetailActivity detail = Area3Screens.next(tools, MapTrackDetailActivity.class);
		String text = detail.typeValue.getText().toString();
		assertTrue(text, text.contains("总里程 : 1.97"));
		assertTrue(text, text.contains("轨迹点 : 3"));
		assertTrue(text, text.contains("最高速度 : 31km/h"));
	}

	static VcMapPoint at(int id, int index) {
		return EngineStore.get(id).points.get(index).mp;
	}

	/** The track made last in the favourites. */
	static int newest() {
		java.util.List<Integer> c = EngineStore.get(1).children;
		return c.get(c.size() - 1);
	}

	/** 去除轨迹点时间 takes the times off; 中等强度 filtering copies the track without a point 4 m from the one before. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void timesAreClearedAndJitterFilteredOut() {
		track = Area3Screens.newObj(8, 116.30, 39.90, 116.30005, 39.90, 116.31, 39.90, 116.31, 39.91);
		EngineStore.get(track).points.forEach(p -> p.time = 1000);
		MapTrackAdvanceActivity tools = openTools();
		Area3Screens.onTop(tools);
		tap(tools, "去除轨迹点时间");
		Area3Screens.ok();
		assertEquals("操作成功", Area3Screens.notice(tools));
		assertTrue(EngineStore.get(track).points.stream().allMatch(p -> p.time == 0));

		tap(tools, "生成过滤轨迹");
		Area3Screens.choose("中等强度");
		assertEquals("操作成功", Area3Screens.notice(tools));
		assertEquals(3, EngineStore.get(newest()).points.size());
		assertEquals(4, EngineStore.get(track).points.size());
	}

	/**
	 * For VIP: head and tail swap, a named mark at the (new) last point, a CAD offset 100 m to the
	 * left (north of the first, eastward leg), two copies 50 m apart eastward, and the corner
	 * turned into an arc.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void vipToolsReorderMarkOffsetAndCurveTheTrack() {
		MapTrackAdvanceActivity tools = openTools();
		Area3Screens.onTop(tools);
		tap(tools, "轨迹头尾互换");
		Area3Screens.ok();
		assertEquals(39.91, at(track, 0).lat, 1e-9);

		tap(tools, "在轨迹点处插入标签");
		Area3Screens.choose("仅在轨迹终点插入带名称的标签");
		Area3Screens.ok();
		assertEquals("操作成功", Area3Screens.notice(tools));
		VcMapSign mark = (VcMapSign) EngineStore.get(newest()).data;
		assertEquals(116.30, mark.mp.lng, 1e-9);

		tap(tools, "轨迹头尾互换");
		Area3Screens.ok();
		tap(tools, "生成CAD偏移对象");
		SetCadOffsetActivity cad = Area3Screens.next(tools, SetCadOffsetActivity.class);
		cad.offsetInput.setText("100");
		cad.topBar.rightButton.performClick();
		Area3Screens.reply(tools, cad);
		assertEquals("操作成功", Area3Screens.notice(tools));
		assertEquals(39.90 + 100 / 111195.0, at(newest(), 0).lat, 1e-7);

		tap(tools, "复制偏移轨迹");
		MapTrackDirOffsetActivity copies = Area3Screens.next(tools, MapTrackDirOffsetActivity.class);
		copies.angleInput.setText("0");
		copies.intervalInput.setText("50");
		copies.countInput.setText("2");
		copies.views.rightButton.performClick();
		Area3Screens.reply(tools, copies);
		assertEquals(39.90, at(newest(), 0).lat, 1e-7);
		assertEquals(116.30 + 100 / 85305.0, at(newest(), 0).lng, 1e-6);

		tap(tools, "将折点转成曲线");
		Area3Screens.ok();
		MapTrackVertToCurvActivity curve = Area3Screens.next(tools, MapTrackVertToCurvActivity.class);
		curve.radiusEdit.setText("100");
		curve.toolbar.rightButton.performClick();
		assertTrue(curve.isFinishing());
		assertEquals(11, EngineStore.get(track).points.size());
	}

	/** For VIP: the detail page draws the altitude curve, and 输出CSV writes a row a point. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void detailDrawsTheCurveAndExportsThePoints() throws Exception {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "详细信息");
		MapTrackDetailActivity detail = Area3Screens.next(tools, MapTrackDetailActivity.class);
		assertNotNull(detail.curveImage.getDrawable());
		detail.exportButton.performClick();
		Area06Steps.saveAs("walk");
		String[] rows = new String(java.nio.file.Files.readAllBytes(new java.io.File(oFun.getDefaultSavePath(null), "walk.csv").toPath()),
				"UTF-8").split("\r\n");
		assertEquals(4, rows.length);
		assertTrue(rows[3], rows[3].startsWith("3,116.31,39.91,0.0,,1965."));
	}

	/**
	 * For VIP: a mark every 1000 m (one on this 1965 m track, 147 m up its second leg), then
	 * track points at the custom spacings typed as 100,200 (at 100 and 300 m).
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void insertsMarksAndPointsAlongTheTrack() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "在轨迹上插入标签或轨迹点");
		MapTrackMkObjActivity insert = Area3Screens.next(tools, MapTrackMkObjActivity.class);
		insert.toolbar.rightButton.performClick();
		assertEquals("操作成功\n在当前轨迹上新插入1个标签", Area3Screens.message());
		assertEquals(39.90132, ((VcMapSign) EngineStore.get(newest()).data).mp.lat, 1e-5);

		insert.listView.performItemClick(null, 0, 0);
		Area06Steps.pick(insert, 1);
		insert.listView.performItemClick(null, 1, 1);
		Area06Steps.pick(insert, 1);
		insert.listView.performItemClick(null, 2, 2);
		Area3Screens.type("100,200");
		insert.toolbar.rightButton.performClick();
		assertEquals("检测到您输入了2个间距,确定要继续吗？", Area3Screens.message());
		Area3Screens.ok();
		assertEquals("操作成功\n在当前轨迹上新插入2个轨迹点", Area3Screens.message());
		assertEquals(116.30352, at(track, 2).lng, 1e-5);
	}

	/**
	 * For VIP: 轨迹简化 keeps a tenth of the points (10 at least) and previews them; a number typed in and 预览 keep that
	 * many (5 of a zigzag of 12, which no Douglas-Peucker tolerance cuts to 5), and 确定 puts them in the track.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void simplifyKeepsTheTargetCount() {
		int[] ups = {0, 1, 2, 0, 2, 0, 1, 0, 2, 2, -2, 0};
		double[] zigzag = new double[24];
		for (int i = 0; i < 12; i++) {
			zigzag[2 * i] = 116.30 + 0.001 * i;
			zigzag[2 * i + 1] = 39.90 + 0.001 * ups[i];
		}
		track = Area3Screens.newObj(8, zigzag);
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "轨迹简化");
		MapTrackSimplifyActivity simplify = Area3Screens.next(tools, MapTrackSimplifyActivity.class);
		String text = simplify.resultText.getText().toString();
		assertTrue(text, text.contains("轨迹点数:12。简化后:10"));
		assertNotNull(simplify.previewImage.getDrawable());
		simplify.paramEdit.setText("5");
		FingerReachTest.tap(simplify.previewButton);
		assertTrue(simplify.resultText.getText().toString().contains("简化后:5"));
		FingerReachTest.tap(simplify.toolbar.rightButton);
		assertEquals(5, EngineStore.get(track).points.size());
	}

	/**
	 * 生成轨迹桩号 (VIP) with its default settings shows a preview, and its OK puts a station every 100 m of the track
	 * (K0+000 to K1+900) into a folder beside it and closes.
	 */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void stationsEveryHundredMetres() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "生成轨迹桩号");
		MapTrackStationSetActivity stations = Area3Screens.next(tools, MapTrackStationSetActivity.class);
		assertTrue(stations.previewImage.getDrawable() != null);
		stations.okButton.performClick();
		assertTrue(stations.isFinishing());
		EngineStore.Obj folder = EngineStore.get(EngineStore.get(track).parent);
		folder = EngineStore.get(folder.children.get(folder.children.size() - 1));
		assertEquals(20, folder.children.size());
		assertEquals("K1+900", EngineStore.text(EngineStore.name(EngineStore.get(folder.children.get(19)))));
	}

	/**
	 * On a track whose points hold altitudes, 生成轨迹桩号 with 显示标高 takes 从轨迹点中获取海拔, and each mark
	 * gets the track's altitude at its place: K0+100, 100 m into the 853 m leg from 50 m to 60 m, 51.17 m. The gap to
	 * the second part, which a separator point starts, is no leg: K0+900 lies 47 m into its leg from 100 m to 110 m,
	 * and the page's range ends at the parts' length, 1706 m. 详细信息 climbs 10 m and 10 m, not the gap's 40 m; the
	 * parts' legs take 100 s each, the gap 10 s: top and average speed are the parts' 31 km/h, not the gap's 307 km/h
	 * or 29 km/h over 210 s, and 输出CSV's 里程 ends at 1706 m, not 2559 m.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void stationsTakeTheTracksOwnAltitudes() throws Exception {
		track = Area3Screens.newObjAlt(8, 116.30, 39.90, 50, 116.31, 39.90, 60, 116.32, 39.90, 100, 116.33, 39.90, 110);
		EngineStore.get(track).points.get(2).iAltitude |= ShadowJNIODef.SEPARATOR_ALTI;
		int[] times = {1000, 1100, 1110, 1210};
		for (int i = 0; i < 4; i++) {
			EngineStore.get(track).points.get(i).time = times[i];
		}
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "生成轨迹桩号");
		MapTrackStationSetActivity stations = Area3Screens.next(tools, MapTrackStationSetActivity.class);
		assertEquals(1706.1, Double.parseDouble(stations.endDistEdit.getText().toString()), 0.1);
		FingerReachTest.tap(stations.sourceButton);
		FingerReachTest.tap(FingerReachTest.entry(Area3Screens.dialog().getWindow().getDecorView(), "从轨迹点中获取海拔"));
		assertEquals("从轨迹点中获取海拔", stations.sourceButton.getText().toString());
		ObjectSearchTest.scrollToAndTap(stations, stations.showAltCheck);
		assertTrue(stations.showAltCheck.isChecked());
		FingerReachTest.tap(stations.okButton);
		EngineStore.Obj folder = EngineStore.get(EngineStore.get(track).parent);
		folder = EngineStore.get(folder.children.get(folder.children.size() - 1));
		VcMapSign k100 = (VcMapSign) EngineStore.get(folder.children.get(1)).data;
		assertEquals("K0+100", EngineStore.text(k100.strName));
		assertEquals(51.17, ShadowJNIODef.altiMetres(k100.iAltitude), 0.01);
		VcMapSign k900 = (VcMapSign) EngineStore.get(folder.children.get(9)).data;
		assertEquals("K0+900", EngineStore.text(k900.strName));
		assertEquals(100.55, ShadowJNIODef.altiMetres(k900.iAltitude), 0.01);
		tap(tools, "详细信息");
		MapTrackDetailActivity detail = Area3Screens.next(tools, MapTrackDetailActivity.class);
		String text = detail.typeValue.getText().toString();
		assertTrue(text, text.contains("爬升/下降: 20m - 0m"));
		assertTrue(text, text.contains("平均速度 : 31km/h"));
		assertTrue(text, text.contains("最高速度 : 31km/h"));
		FingerReachTest.tap(detail.exportButton);
		Area06Steps.saveAs("parts");
		String[] rows = new String(java.nio.file.Files.readAllBytes(new java.io.File(oFun.getDefaultSavePath(null), "parts.csv").toPath()),
				"UTF-8").split("\r\n");
		assertTrue(rows[4], rows[4].endsWith(",1706.1"));
	}

	/**
	 * A track in a folder with 对象关联 set is offered 在地图上移动关联对象, which asks before moving the related
	 * objects; declined, the shape's own move after it moves the shape alone; confirmed, the folder's mark and shape
	 * move with the track. Plain moves after it, from the shape's tools and from the mark's page, move the object alone.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void aRelatedFoldersTrackOffersTheRelatedMove() {
		int folder = Area4Screens.folder(EngineStore.ROOT_ID, "Related");
		((VcObjGroup) EngineStore.get(folder).data).bRelate = 1;
		track = Area4Screens.track(folder, "T", 39.90, 116.30, 39.90, 116.31);
		int mark = Area4Screens.mark(folder, "M", 39.905, 116.305);
		int shape = Area4Screens.shape(folder, "S", 39.91, 116.30, 39.91, 116.31, 39.92, 116.31);
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "在地图上移动关联对象");
		FingerReachTest.tap(Area3Screens.dialog().findViewById(ViewIds.btnNegative));
		Activity host = Area3Screens.host();
		double lng = at(track, 0).lng, lat = at(track, 0).lat, markLng = ((VcMapSign) EngineStore.get(mark).data).mp.lng;
		moveTheShape(host, shape);
		assertEquals(lng, at(track, 0).lng, 1e-12);
		assertEquals(markLng, ((VcMapSign) EngineStore.get(mark).data).mp.lng, 1e-12);
		tap(tools, "在地图上移动关联对象");
		assertEquals("您确定要在地图上移动关联对象吗？", Area3Screens.message());
		FingerReachTest.tap(Area3Screens.dialog().findViewById(ViewIds.btnPositive));
		dragMoves(track, mark, shape);
		lng = at(track, 0).lng;
		lat = at(track, 0).lat;
		moveTheShape(host, shape);
		assertEquals(lng, at(track, 0).lng, 1e-12);
		assertEquals(lat, at(track, 0).lat, 1e-12);
		oFun.openObjSetting(host, 7, mark);
		MapMarkSetActivity page = Area3Screens.next(host, MapMarkSetActivity.class);
		FingerReachTest.tap(page.expandImage);
		CloudDataMgrActivityTest.swipe(page, 540, 1700, 540, 300);
		FingerReachTest.tap(page.editButton);
		dragMoves(mark);
		assertEquals(lng, at(track, 0).lng, 1e-12);
		assertEquals(lat, at(track, 0).lat, 1e-12);
	}

	/** The shape's 高级 > 在地图上移动对象, confirmed, and the handle's drag, which moves the shape. */
	private static void moveTheShape(Activity host, int shape) {
		oFun.openObjSetting(host, 13, shape);
		MapShapeSetActivity shapePage = Area3Screens.next(host, MapShapeSetActivity.class);
		ObjectSearchTest.scrollToAndTap(shapePage, shapePage.btnAdvanced);
		MapShapeAdvanceActivity shapeTools = Area3Screens.next(shapePage, MapShapeAdvanceActivity.class);
		MapShapeAdvanceActivityTest.tap(shapeTools, "在地图上移动对象");
		FingerReachTest.tap(Area3Screens.dialog().findViewById(ViewIds.btnPositive));
		dragMoves(shape);
	}

	/** 在地图上移动对象, confirmed, shows the move bubble on the track, and the handle's drag moves the track. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theTrackMovesWithTheHandle() {
		tap(openTools(), "在地图上移动对象");
		FingerReachTest.tap(Area3Screens.dialog().findViewById(ViewIds.btnPositive));
		dragMoves(track);
	}

	/** Once the move bubble shows, its handle dragged by (60, 40) map pixels moves every point of the objects by as much. */
	static void dragMoves(int... ids) {
		aldadorMapActivity map = ActivityHolder.mainActivity;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<VcPoint64> before = pixels(map, ids);
		float scale = (float) map.mapView.getTotalScale();
		MainScreenModesTest.dragTheHandle(map, 60 * scale, 40 * scale);
		List<VcPoint64> after = pixels(map, ids);
		for (int i = 0; i < before.size(); i++) {
			assertEquals(before.get(i).x + 60, after.get(i).x, 1);
			assertEquals(before.get(i).y + 40, after.get(i).y, 1);
		}
	}

	/** The map pixels of the marks' and of the tracks' and shapes' points, at the map's level. */
	private static List<VcPoint64> pixels(aldadorMapActivity map, int... ids) {
		List<VcPoint64> out = new ArrayList<>();
		for (int id : ids) {
			EngineStore.Obj o = EngineStore.get(id);
			List<VcMapPoint> pts = new ArrayList<>();
			if (o.data instanceof VcMapSign) {
				pts.add(((VcMapSign) o.data).mp);
			}
			o.points.forEach(p -> pts.add(p.mp));
			for (VcMapPoint p : pts) {
				out.add(JNIOMapSrv.LngLatToMapPixel(p.lng, p.lat, map.getMapLevel(), map.getMapType(), false));
			}
		}
		return out;
	}

	/** The tools that need VIP say so to an unpaid user and open nothing. */
	@Test
	public void vipToolsAreRefused() {
		MapTrackAdvanceActivity tools = openTools();
		String[][] cases = {
				{"查看剖面图", "只有VIP用户才支持'查看剖面图'功能"},
				{"自动获取轨迹点高程", "只有VIP用户才支持'自动获取轨迹点高程'功能"},
				{"轨迹点编辑", "只有VIP用户才支持'轨迹点编辑'功能"},
				{"轨迹简化", "只有VIP用户才支持'轨迹简化'功能"},
				{"将折点转成曲线", "需要VIP用户才能支持'将折点转成曲线'功能"},
				{"生成CAD偏移对象", "需要VIP用户才能支持'生成CAD偏移对象'功能"},
				{"复制偏移轨迹", "只有VIP用户才支持'复制偏移轨迹'功能"},
		};
		for (String[] c : cases) {
			tap(tools, c[0]);
			assertEquals(c[1], Area3Screens.message());
			Area3Screens.ok();
			assertNull(c[0], Area3Screens.nextScreen(tools));
		}
	}

	/**
	 * The station and insert screens offer the whole track (in metres) as their range; creating
	 * stations, marks or points needs VIP.
	 */
	@Test
	public void creatingToolsTakeTrackLengthAndNeedVip() {
		MapTrackAdvanceActivity tools = openTools();
		tap(tools, "生成轨迹桩号");
		MapTrackStationSetActivity stations = Area3Screens.next(tools, MapTrackStationSetActivity.class);
		double end = Double.parseDouble(stations.endDistEdit.getText().toString());
		assertEquals(1966, end, 5);
		stations.okButton.performClick();
		assertEquals("只有VIP用户才支持'轨迹生成桩号'功能", Area3Screens.message());
		Area3Screens.ok();
		assertFalse(stations.isFinishing());

		tap(tools, "在轨迹上插入标签或轨迹点");
		MapTrackMkObjActivity insert = Area3Screens.next(tools, MapTrackMkObjActivity.class);
		assertEquals(1966, insert.endDist, 5);
		insert.toolbar.rightButton.performClick();
		assertEquals("需要VIP用户才能支持'在轨迹上插入标签或轨迹点'功能", Area3Screens.message());
		assertFalse(insert.isFinishing());
	}
}
