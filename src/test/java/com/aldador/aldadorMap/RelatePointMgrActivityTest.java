package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The relate point manager, opened from the data management menu, and the point editor. */
@RunWith(RobolectricTestRunner.class)
public class RelatePointMgrActivityTest {

	static RelatePointMgrActivity open() {
		DataManageActivity dm = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapCode(dm.listView, dm.items, dm.relatePointId);
		return next(dm, RelatePointMgrActivity.class);
	}

	static VcCadCoordAdj point(String name, double lng, double lat, double x, double y) {
		VcCadCoordAdj p = new VcCadCoordAdj();
		p.strName = DataUtils.utf8Bytes(name);
		p.lngAldador = lng;
		p.latAldador = lat;
		p.dxCad = x;
		p.dyCad = y;
		return p;
	}

	static RelatePointSetActivity fill(RelatePointMgrActivity mgr, String name, String lat, String lng) {
		mgr.topBar.rightButton.performClick();
		RelatePointSetActivity set = next(mgr, RelatePointSetActivity.class);
		set.m_idEditName.setText(name);
		set.m_idEditLat.setText(lat);
		set.m_idEditLng.setText(lng);
		return set;
	}

	/**
	 * A point needs a name of its own; one beyond the map's latitudes is asked about first. The
	 * list is stored when the manager closes.
	 */
	@Test
	public void pointsAreAddedCheckedAndStored() {
		RelatePointMgrActivity mgr = open();
		RelatePointSetActivity set = fill(mgr, "", "39.9", "116.4");
		set.m_idBtnEdit.performClick();
		assertEquals("名称不能为空", notice(set));
		set.m_idEditName.setText("P1");
		set.m_idEditAltitude.setText("50");
		set.m_idEditCadDx.setText("1000.5");
		set.m_idEditCadDy.setText("2000.25");
		set.m_idBtnEdit.performClick();
		back(mgr, set);
		assertEquals(1, mgr.items.size());

		RelatePointSetActivity same = fill(mgr, "P1", "30", "110");
		same.m_idBtnEdit.performClick();
		assertEquals("已存在相同的名称[P1]", notice(same));
		same.m_idCancel.performClick();
		back(mgr, same);

		RelatePointSetActivity far = fill(mgr, "P2", "86", "10");
		far.m_idBtnEdit.performClick();
		assertTrue(dialogMessage().startsWith("输入的经纬度超出范围"));
		confirm();
		back(mgr, far);
		assertEquals(2, mgr.items.size());
		assertEquals(0, JNIOMapSrv.GetOvRelatePtListInfo().length);

		close(mgr);
		VcCadCoordAdj[] stored = JNIOMapSrv.GetOvRelatePtListInfo();
		assertEquals(2, stored.length);
		assertEquals("P1", DataUtils.bytesToString(stored[0].strName));
		assertEquals(2000.25, stored[0].dyCad, 0);
		assertEquals(50, stored[0].altiAldador);
		assertEquals(86, stored[1].latAldador, 0);
	}

	/** The title bar's OK saves the point as the add button does. */
	@Test
	public void okButtonSavesThePoint() {
		RelatePointMgrActivity mgr = open();
		RelatePointSetActivity set = fill(mgr, "P1", "39.9", "116.4");
		set.m_idOk.performClick();
		back(mgr, set);
		assertEquals(1, mgr.items.size());
	}

	/** A point that the map's coordinate system uses is not deleted; the others are. */
	@Test
	public void pointInSystemUseIsNotDeleted() {
		VcCadCoordAdj used = point("A", 116, 40, 1, 1);
		used.bSysUse = 1;
		JNIOMapSrv.SetOvRelatePtListInfo(new VcCadCoordAdj[] {used, point("B", 117, 40, 2, 2)});
		RelatePointMgrActivity mgr = open();
		tap(mgr.listView, 0);
		tap(mgr.listView, 1);
		mgr.bottomBar.buttonBack.performClick();
		assertEquals("关联点[A]已用于系统坐标, 不能删除", notice(mgr));

		tap(mgr.listView, 0);
		mgr.bottomBar.buttonBack.performClick();
		confirm();
		assertEquals(1, mgr.items.size());
		close(mgr);
		VcCadCoordAdj[] stored = JNIOMapSrv.GetOvRelatePtListInfo();
		assertEquals(1, stored.length);
		assertEquals("A", DataUtils.bytesToString(stored[0].strName));
	}
}
