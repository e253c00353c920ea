package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.RelatePointMgrActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Relate schemes: one built from chosen relate points for the map's coordinate system (the
 * relation screen, opened from the coordinate system screen, and the scheme editor), and the
 * scheme manager's update and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RelateProjMgrActivityTest {

	/** Chosen points become a new scheme with a fresh name, which is stored and made the system's. */
	@Test
	public void schemeIsBuiltFromPointsAndMadeCurrent() {
		JNIOMapSrv.SetOvRelatePtListInfo(new VcCadCoordAdj[] {point("A", 116, 40, 1, 1), point("B", 117, 40, 2, 2)});
		SelCoordSysActivity sys = SelCoordSysActivityTest.open();
		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_RELATE);
		tapCode(sys.listView, sys.items, sys.relateItemType);
		CustomCoordSetActivity cc = next(sys, CustomCoordSetActivity.class);
		tapCode(cc.listView, cc.items, cc.typeCreate);
		RelatePointMgrActivity pts = next(cc, RelatePointMgrActivity.class);
		tap(pts.listView, 0);
		tap(pts.listView, 1);
		pts.bottomBar.buttonShareC.performClick();
		back(cc, pts);
		close(pts);

		RelateProjSetActivity ps = next(cc, RelateProjSetActivity.class);
		assertEquals("Scheme 1", row(ps.items, ps.typeName).value);
		edit(ps.itemList, ps.items, ps.typeMeridian, "117");
		ps.saveButton.performClick();
		back(cc, ps);
		VcOvRelateProj[] stored = JNIOMapSrv.GetOvRelateProjListInfo();
		assertEquals(1, stored.length);
		assertEquals(117, stored[0].fMeridianLng, 0);
		assertEquals(2, stored[0].pPoint.length);
		assertEquals("Scheme 1", row(cc.items, cc.typeProject).value);

		cc.saveButton.performClick();
		assertEquals("Scheme 1", JNIOMapSrv.GetOvRelateProjSysName());
	}

	/** A scheme whose points were edited since shows the update and takes it; a chosen scheme is deleted. */
	@Test
	public void schemeTakesEditedPointsAndIsDeleted() {
		VcOvRelateProj s = new VcOvRelateProj();
		s.strName = DataUtils.utf8Bytes("S");
		s.pPoint = new VcCadCoordAdj[] {point("A", 116, 40, 1, 1)};
		JNIOMapSrv.SetOvRelateProjListInfo(new VcOvRelateProj[] {s});
		JNIOMapSrv.SetOvRelatePtListInfo(new VcCadCoordAdj[] {point("A", 116, 40, 5, 1)});
		DataManageActivity dm = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapCode(dm.listView, dm.items, dm.relateProjId);
		RelateProjMgrActivity mgr = next(dm, RelateProjMgrActivity.class);
		assertTrue(row(mgr.items, mgr.itemType).title.contains("有更新"));

		mgr.bottomBar.buttonShareB.performClick();
		choose(3);
		confirm();
		assertEquals(5, JNIOMapSrv.GetOvRelateProjListInfo()[0].pPoint[0].dxCad, 0);
		assertTrue(row(mgr.items, mgr.itemType).title.contains("无更新"));

		tap(mgr.listView, 0);
		mgr.bottomBar.buttonShareA.performClick();
		confirm();
		assertEquals(0, mgr.items.size());
		assertEquals(0, JNIOMapSrv.GetOvRelateProjListInfo().length);
	}
}
