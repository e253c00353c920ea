package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The map sheet grid screen, opened from the map chooser's sheet grid row, over the main map. */
@RunWith(RobolectricTestRunner.class)
public class MakeTgSegGridObjActivityTest {

	/** The grid screen as the chooser opens it, with the main map centred on Beijing at a level. */
	static MakeTgSegGridObjActivity open(int level) {
		aldadorMapActivity map = StartTest.start();
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(116.39, 39.9, level, map.getMapType(), true);
		map.mapView.setLevel(level);
		map.mapView.setCenter(px.x, px.y);
		ChooseMapActivity chooser = Robolectric.buildActivity(ChooseMapActivity.class).setup().get();
		tapCode(chooser.listView, chooser.items, chooser.ITEM_TOPO_GRID);
		pick(chooser, 10);
		return nextPlain(chooser, MakeTgSegGridObjActivity.class);
	}

	/** The names of the shapes in the favourites. */
	static List<String> sheets() {
		List<String> names = new ArrayList<>();
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			if (o.type == EngineStore.TYPE_SHAPE) {
				names.add(EngineStore.text(EngineStore.name(o)));
			}
		}
		return names;
	}

	/** Beijing lies on the 1:1,000,000 sheet J50 (36 to 40 N, 114 to 120 E); the view's sheets are added as shapes. */
	@Test
	public void sheetsOfTheViewAreAddedAsShapes() {
		MakeTgSegGridObjActivity s = open(7);
		s.toolbarViews.rightButton.performClick();
		List<String> names = sheets();
		assertTrue(names.toString(), names.contains("J50"));
		assertTrue(s.isFinishing());
		assertEquals(1000000, JNIOMapSrv.GetTopographicSegGridScale());
	}

	/** A 1:100,000 sheet is a twelfth of J50 each way: Beijing's is row 1, column 5. */
	@Test
	public void largerScaleSheetsAreNumberedInsideTheirMillionSheet() {
		MakeTgSegGridObjActivity s = open(11);
		s.typeButton.performClick();
		choose(4);
		assertEquals(s.typeNames[4], s.typeButton.getText().toString());
		s.toolbarViews.rightButton.performClick();
		assertTrue(sheets().toString(), sheets().contains("J50D001005"));
	}

	/** A view with more sheets than one go may make adds none and says how many there are. */
	@Test
	public void tooManySheetsAreRefused() {
		MakeTgSegGridObjActivity s = open(5);
		s.typeButton.performClick();
		choose(8);
		s.toolbarViews.rightButton.performClick();
		assertTrue(dialogMessage().contains("当前视野范围内所选类型共有"));
		assertTrue(sheets().isEmpty());
	}
}
