package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chooser's split screen, built-in overlay and custom grid screens. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

	/** A split is a trial for unpaid users: after the notice it is applied, and the chooser closes with it. */
	@Test
	public void splitScreenIsChosen() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "分屏设置"));
		SplitViewSetActivity s = next(c, SplitViewSetActivity.class);
		tap(s.listView, at(s.items, "左右分屏"));
		assertEquals("只有VIP用户才支持'分屏对比'功能, 普通用户仅支持试用", dialogMessage());
		confirm();
		assertEquals(1, AppSettings.splitViewSet.iType);
		assertTrue(s.isFinishing());
		back(c, s);
		assertTrue(c.isFinishing());
	}

	/** The comparison pane takes the map and split chosen; it is stored for the split screen. */
	@Test
	public void comparisonMapIsChosen() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "分屏设置"));
		SplitViewSetActivity s = next(c, SplitViewSetActivity.class);
		tap(s.listView, at(s.items, "分屏对比设置"));
		SplitViewMgrActivity m = next(s, SplitViewMgrActivity.class);
		m.mapTypeButton.performClick();
		choose(m.mapTypeOptions.names.indexOf("地形图"));
		m.splitTypeButton.performClick();
		choose(1);
		m.confirmView.performClick();
		confirm();
		assertEquals(3, AppSettings.splitViewSet.idMap);
		assertEquals(3, AppSettings.lastMapType);
		assertEquals(2, AppSettings.splitViewSet.iType);
		assertTrue(m.isFinishing());
	}

	/** A built-in map's overlay layer is switched off and its opacity set; the list and the map follow. */
	@Test
	public void builtInOverlayIsEdited() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "叠加层设置"));
		SysmapLayerMgrActivity m = next(c, SysmapLayerMgrActivity.class);
		assertTrue(JNIOMapSrv.IsMapTypeHasLayer(2));
		int row = 1;
		assertTrue(((TreeNode) m.items.get(row)).title.contains("卫星影像\n叠加层: 路网注记"));
		tap(m.layerList, row);
		SysmapLayerSetActivity s = next(m, SysmapLayerSetActivity.class);
		tapCode(s.listView, s.items, s.kindLayer);
		pick(s, 0);
		tapCode(s.listView, s.items, s.kindAlpha);
		pick(s, 40);
		s.titleBar.rightButton.performClick();
		back(m, s);
		assertFalse(JNIOMapSrv.IsMapTypeHasLayer(2));
		assertEquals(0, JNIOMapSrv.GetSysmapLayerCfgByIndex(row).iLayerID);
		assertTrue(((TreeNode) m.items.get(row)).title.contains("叠加层: \n"));
	}

	/** A fixed grid centre must be a valid position; a valid one is stored with the grid's segments. */
	@Test
	public void customGridCentreIsChecked() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "自定义网格设置"));
		SetCustomGridActivity g = nextPlain(c, SetCustomGridActivity.class);
		g.btnDotType.performClick();
		choose(2);
		g.etCenterLat.setText("95");
		g.etCenterLng.setText("114.3");
		g.etSegCount.setText("10");
		g.titleBar.rightButton.performClick();
		assertEquals("经纬度值无效", dialogMessage());
		assertFalse(g.isFinishing());

		g.etCenterLat.setText("30.5");
		g.titleBar.rightButton.performClick();
		VcCustomGridSet set = JNIOMapSrv.GetCustomGridSet();
		assertEquals(3, set.iStaType);
		assertEquals(30.5, set.dMidLat, 1e-9);
		assertEquals(10, set.nUnit);
		assertTrue(g.isFinishing());
	}
}
