package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mark's GPS event: set from the mark editor, kept with the mark; the radius and colour rules. */
@RunWith(RobolectricTestRunner.class)
public class MarkEventSetActivityTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	static MarkEventSetActivity open(VcMapSignEvent event) {
		Bundle bd = new Bundle();
		bd.putSerializable("oSerializable", event);
		bd.putBoolean("bShape", false);
		return Area2Screens.open(MarkEventSetActivity.class, bd);
	}

	static VcMapSignEvent result(MarkEventSetActivity ev) {
		return (VcMapSignEvent) shadowOf(ev).getResultIntent().getSerializableExtra("oSerializable");
	}

	@Test
	public void eventChosenForAMarkIsSavedWithIt() {
		Area2Screens.mainScreen();
		int id = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(id);
		mark.gpsEventButton.performClick();
		Area2Screens.tap("响应");
		Intent evIntent = Area2Screens.started(mark, MarkEventSetActivity.class);
		MarkEventSetActivity ev = Area2Screens.open(MarkEventSetActivity.class, evIntent);

		Area2Screens.clickRow(ev.listView, Area2Screens.row(ev.items, ev.typeTrigger));
		Intent pick = Area2Screens.started(ev, SingleCheckActivity.class);
		SingleCheckActivity single = Area2Screens.open(SingleCheckActivity.class, pick);
		Area2Screens.clickRow(single.listView, 1);
		Area2Screens.returnResult(ev, pick, single);

		Area2Screens.clickRow(ev.listView, Area2Screens.row(ev.items, ev.typeRadius));
		Area2Screens.type("300");
		Area2Screens.tap("确定");
		ev.toolbar.rightButton.performClick();
		Area2Screens.returnResult(mark, evIntent, ev);

		mark.saveButton.performClick();
		Area2Screens.tap("确定");
		VcMapSignEvent saved = JNIOMapSrv.GetObjMapSign(id, false).mse;
		assertEquals(1, saved.bSet);
		assertEquals(300, saved.nRadius);
		assertEquals("响应", MapMarkSetActivityTest.openMark(id).gpsEventButton.getText().toString());
	}

	@Test
	public void triggerWithoutRadiusIsConfirmedFirst() {
		VcMapSignEvent event = new VcMapSignEvent();
		event.bSet = 1;
		MarkEventSetActivity ev = open(event);
		ev.toolbar.rightButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("触发半径只有大于0才能触发GPS事件"));
		assertFalse(ev.isFinishing());
		Area2Screens.tap("确定");
		assertEquals(1, result(ev).bSet);
	}

	@Test
	public void radiusColourKeepsItsOpacityAndIsClearedWhenNotShown() {
		VcMapSignEvent event = new VcMapSignEvent();
		event.nRadius = 200;
		event.dwShowClr = 0x32FF0000;
		MarkEventSetActivity ev = open(event);
		assertEquals("50%", ev.items.get(Area2Screens.row(ev.items, ev.typeAlpha)).value);
		ev.toolbar.rightButton.performClick();
		assertEquals(0x32FF0000, result(ev).dwShowClr);

		ev = open(event);
		Area2Screens.clickRow(ev.listView, Area2Screens.row(ev.items, ev.typeRadiusShow));
		ev.toolbar.rightButton.performClick();
		assertEquals(0, result(ev).dwShowClr);
	}

	@Test
	public void soundPickedFromTheLibraryShowsTheLoopRow() throws Exception {
		Area2Screens.mainScreen();
		MarkEventSetActivity ev = open(new VcMapSignEvent());
		assertFalse(ev.items.get(Area2Screens.row(ev.items, ev.typeLoop)).visible);
		Area2Screens.clickRow(ev.listView, Area2Screens.row(ev.items, ev.typeAttach));
		SignAttachMgrActivity mgr = Area05Steps.openStarted(ev, SignAttachMgrActivity.class);
		Area05Steps.onTop(mgr);
		Area14Steps.file("ring.wav", new byte[]{1, 2, 3});
		Area14Steps.addFile(mgr, "ring.wav");
		mgr.groupListView.performItemClick(null, 0, 0);
		Area05Steps.deliver(ev, mgr);
		assertTrue(ev.items.get(Area2Screens.row(ev.items, ev.typeLoop)).visible);
	}
}
