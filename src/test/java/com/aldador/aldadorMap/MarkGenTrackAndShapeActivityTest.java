package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Tracks and shapes through marks, opened from the data conversion menu. */
@RunWith(RobolectricTestRunner.class)
public class MarkGenTrackAndShapeActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static MarkGenTrackAndShapeActivity withMarks() {
		int f = folder(1, "点");
		mark(f, "P1", 30, 110);
		mark(f, "P2", 30.01, 110);
		mark(f, "P3", 30.01, 110.01);
		mark(1, "Q", 31, 111);
		MarkGenTrackAndShapeActivity gen = DataTransferActivityTest.openTool("标签生成轨迹与图形", MarkGenTrackAndShapeActivity.class);
		click(gen.bottomBar.buttonBack);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(gen, MapObjSelActivity.class, req);
		MapObjSelActivityTest.tick(sel, "点");
		click(sel.confirmButton);
		giveBack(gen, req[0], sel);
		return gen;
	}

	static EngineStore.Obj lastAdded() {
		List<Integer> root = EngineStore.get(1).children;
		return EngineStore.get(root.get(root.size() - 1));
	}

	/** The marks of a ticked folder become a track through them in list order; its settings can open next. */
	@Test
	public void trackThroughMarks() {
		MarkGenTrackAndShapeActivity gen = withMarks();
		assertEquals(3, gen.displayItems.size());
		assertEquals("序号: 1\n名称: P1", ((TreeNode) gen.displayItems.get(0)).title);

		click(gen.bottomBar.buttonOk);
		choose("生成按顺序连接的轨迹");
		EngineStore.Obj t = lastAdded();
		assertEquals(EngineStore.TYPE_TRACK, t.type);
		assertEquals(3, t.points.size());
		assertEquals(30.01, t.points.get(2).mp.lat, 1e-9);
		assertEquals(110.01, t.points.get(2).mp.lng, 1e-9);
		assertTrue(dialogMessage().startsWith("操作成功"));
		confirm();
		ShadowActivity.IntentForResult r = next(gen);
		assertEquals(MapTrackSetActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(t.id, r.intent.getIntExtra("idObj", 0));
	}

	/** 标签生成对象 (VIP): each mark of a ticked folder gets a track circle of the typed radius, in a new folder. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void markGenObjDrawsACircleAroundEachMark() {
		mark(folder(1, "点"), "P1", 30, 110);
		MapMarkGenObjActivity gen = DataTransferActivityTest.openTool("标签生成对象", MapMarkGenObjActivity.class);
		click(gen.bottomBar.leftButton);
		ConversionToolsTest.pick(gen, "点");
		gen.radiusEt.setText("100");
		click(gen.bottomBar.rightButton);
		confirm();
		EngineStore.Obj t = EngineStore.get(lastAdded().children.get(0));
		assertEquals("P1", name(t.id));
		assertEquals(100, EngineGeo.distance(110, 30, t.points.get(9).mp.lng, t.points.get(9).mp.lat), 0.5);
	}

	/** Rows ticked stay ticked when more marks are added, and only they get an object. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void markGenObjKeepsTickedRowsWhenMarksAreAdded() {
		int f = folder(1, "点");
		mark(f, "P1", 30, 110);
		mark(f, "P2", 30.01, 110);
		mark(1, "Q", 31, 111);
		MapMarkGenObjActivity gen = DataTransferActivityTest.openTool("标签生成对象", MapMarkGenObjActivity.class);
		click(gen.bottomBar.leftButton);
		ConversionToolsTest.pick(gen, "点");
		settle(() -> gen.markListView.performItemClick(null, 0, 0));
		click(gen.bottomBar.leftButton);
		ConversionToolsTest.pick(gen, "Q");
		gen.radiusEt.setText("100");
		click(gen.bottomBar.rightButton);
		confirm();
		List<Integer> made = lastAdded().children;
		assertEquals(1, made.size());
		assertEquals("P1", name(made.get(0)));
	}

	/** A shape needs two marks: after deleting rows down to one it is refused. */
	@Test
	public void shapeAndItsMinimum() {
		MarkGenTrackAndShapeActivity gen = withMarks();
		click(gen.bottomBar.buttonShareA);
		EngineStore.Obj s = lastAdded();
		assertEquals(EngineStore.TYPE_SHAPE, s.type);
		assertEquals(3, s.points.size());

		settle(() -> gen.listView.performItemClick(null, 0, 0));
		settle(() -> gen.listView.performItemClick(null, 1, 1));
		click(gen.bottomBar.buttonShareB);
		assertEquals(1, gen.displayItems.size());
		assertEquals("序号: 1\n名称: P3", ((TreeNode) gen.displayItems.get(0)).title);
		int before = EngineStore.get(1).children.size();
		click(gen.bottomBar.buttonShareA);
		assertEquals("图形至少需要2个点", dialogMessage());
		assertEquals(before, EngineStore.get(1).children.size());
	}

	/** The measuring track runs from the list's first mark to each of the others. */
	@Test
	public void measuringTrack() {
		MarkGenTrackAndShapeActivity gen = withMarks();
		click(gen.bottomBar.buttonOk);
		choose("生成到第1个标签的测距轨迹");
		EngineStore.Obj t = lastAdded();
		assertEquals(4, t.points.size());
		assertEquals(30, t.points.get(2).mp.lat, 1e-9);
		assertTrue(ShadowJNIODef.IS_SEPARATOR_ALTI(t.points.get(2).iAltitude));
		assertEquals(110.01, t.points.get(3).mp.lng, 1e-9);

		// with P1's row deleted, it runs from P2, the list's first mark, to P3
		settle(() -> gen.listView.performItemClick(null, 0, 0));
		click(gen.bottomBar.buttonShareB);
		click(gen.bottomBar.buttonOk);
		choose("生成到第1个标签的测距轨迹");
		t = lastAdded();
		assertEquals(2, t.points.size());
		assertEquals(110, t.points.get(0).mp.lng, 1e-9);
		assertEquals(110.01, t.points.get(1).mp.lng, 1e-9);
	}
}
