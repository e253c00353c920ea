package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Custom maps: chosen from the chooser's custom map list, and added, edited and deleted in their manager. */
@RunWith(RobolectricTestRunner.class)
public class CusMapTest {

	/** The chooser's custom map list. */
	static CusMapSelActivity customMaps() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "自定义地图"));
		return next(c, CusMapSelActivity.class);
	}

	/** The manager, opened from the custom map list. */
	static CusMapMgrActivity manager(CusMapSelActivity sel) {
		tap(sel.listView, at(sel.items, "自定义地图管理"));
		return next(sel, CusMapMgrActivity.class);
	}

	/** A custom map saved in the engine, as an import leaves it. */
	static int saved(String name, String group) {
		VcCustomMap cm = JNIOCommon.InitCustomMap(JNIOMapSrv.GetCustomMapNewId());
		cm.strName = DataUtils.utf8Bytes(name);
		cm.strGroup = DataUtils.utf8Bytes(group);
		cm.strHost = DataUtils.utf8Bytes("tiles.example.org");
		assertEquals(0, JNIOMapSrv.SetCustomMapCfg(cm, false));
		return cm.idMap;
	}

	/** The editor for the map of the manager's only row, as its edit button opens it. */
	static CusMapSetActivity editFirst(CusMapMgrActivity m) {
		tap(m.listView, 0);
		m.bottomBar.buttonBack.performClick();
		return next(m, CusMapSetActivity.class);
	}

	/** A map added in the manager is listed there and in the chooser's list, and switches the main map. */
	@Test
	public void customMapIsAddedAndChosen() {
		CusMapSelActivity sel = customMaps();
		CusMapMgrActivity m = manager(sel);
		m.topBar.rightButton.performClick();
		CusMapSetActivity s = next(m, CusMapSetActivity.class);
		assertEquals("1000", row(s.items, s.typeMapId).value);
		edit(s.itemList, s.items, s.typeName, "测试地图");
		edit(s.itemList, s.items, s.typeHost, "tiles.example.org");
		s.saveButton.performClick();
		back(m, s);
		assertEquals("测试地图", DataUtils.bytesToString(JNIOMapSrv.GetCustomMapCfg(1000).strName));
		assertEquals(443, JNIOMapSrv.GetCustomMapCfg(1000).wPort);
		assertTrue(((TreeNode) m.mapItems.get(0)).title.startsWith("地图ID: 1000\n地图名称: 测试地图"));

		m.topBar.leftButton.performClick();
		close(m);
		back(sel, m);
		tap(sel.listView, at(sel.items, "测试地图"));
		assertEquals(1000, shownMap());
		assertTrue(sel.isFinishing());
	}

	/** A definition without a host or URL is refused, as are a bad version and a bad host number. */
	@Test
	public void customMapInputIsChecked() {
		CusMapMgrActivity m = manager(customMaps());
		m.topBar.rightButton.performClick();
		CusMapSetActivity s = next(m, CusMapSetActivity.class);
		edit(s.itemList, s.items, s.typeName, "测试地图");
		s.saveButton.performClick();
		assertEquals("地图ID、名称或地址不正确", dialogMessage());
		assertFalse(s.isFinishing());
		assertNull(JNIOMapSrv.GetCustomMapCfg(1000));

		edit(s.itemList, s.items, s.typeVersion, "10000");
		assertEquals("版本号不正确", dialogMessage());
		assertEquals("0", row(s.items, s.typeVersion).value);
		edit(s.itemList, s.items, s.typeHostEnd, "g");
		assertTrue(dialogMessage().startsWith("主机编号的值只能是连续的并且为: [0-8]"));
		edit(s.itemList, s.items, s.typeHostEnd, "3");
		assertEquals("3", row(s.items, s.typeHostEnd).value);
	}

	/** Maps put in a group are listed under it; the group's screen lists and switches to them. */
	@Test
	public void groupedMapIsChosenFromItsGroup() {
		int id = saved("影像一", "");
		CusMapSelActivity sel = customMaps();
		CusMapMgrActivity m = manager(sel);
		tap(m.listView, 0);
		m.bottomBar.buttonShareB.performClick();
		enter("卫星");
		assertEquals("卫星", DataUtils.bytesToString(JNIOMapSrv.GetCustomMapCfg(id).strGroup));
		close(m);
		back(sel, m);

		tap(sel.listView, at(sel.items, "卫星"));
		CusMapSelChildActivity child = next(sel, CusMapSelChildActivity.class);
		assertEquals("影像一", titles(child.items).replace("|", ""));
		tap(child.listView, 0);
		assertEquals(id, shownMap());
	}

	/** The chosen maps are deleted from the manager and the engine. */
	@Test
	public void customMapIsDeleted() {
		int id = saved("影像一", "");
		CusMapMgrActivity m = manager(customMaps());
		tap(m.listView, 0);
		m.bottomBar.buttonOk.performClick();
		assertEquals("确定要删除所有选择的条目吗？", dialogMessage());
		confirm();
		confirm();
		assertTrue(m.mapItems.isEmpty());
		assertNull(JNIOMapSrv.GetCustomMapCfg(id));
	}

	/** A map's overlay layer and its opacity are chosen on the layer screen and saved with the map. */
	@Test
	public void overlayLayerIsSaved() {
		int id = saved("影像一", "");
		CusMapSetActivity s = editFirst(manager(customMaps()));
		tapCode(s.itemList, s.items, s.typeLayer);
		pick(s, 1);
		press(s.itemList, s.items, s.typeLayer);
		CusMapLayerActivity l = next(s, CusMapLayerActivity.class);
		tapCode(l.listView, l.items, l.reqSmallLayer);
		SingleCheckActivity layers = next(l, SingleCheckActivity.class);
		tap(layers.listView, at(layers.items, "5[路网注记]"));
		back(l, layers);
		tapCode(l.listView, l.items, l.reqSmallAlpha);
		pick(l, 50);
		l.confirmButton.performClick();
		back(s, l);
		s.saveButton.performClick();
		VcCustomMap cm = JNIOMapSrv.GetCustomMapCfg(id);
		assertTrue(cm.bUseLayer);
		assertEquals(5, cm.idLayerSmall);
		assertEquals(255 - JNIODef.VALUE_PERCENT_TO_BYTE(50, 0), cm.iLayerSmallFlag >>> 24);
	}

	/** 复制文本 copies the edited map's definition. */
	@Test
	public void mapDefinitionIsCopied() {
		saved("影像一", "");
		CusMapSetActivity s = editFirst(manager(customMaps()));
		s.copyButton.performClick();
		android.content.ClipboardManager clip = s.getSystemService(android.content.ClipboardManager.class);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("<host>tiles.example.org</host>"));
	}

	/** A historical map's period is set on its own screen; an end more than 12 months back is refused. */
	@Test
	public void historyPeriodIsSaved() {
		int id = saved("影像一", "");
		CusMapSetActivity s = editFirst(manager(customMaps()));
		tapCode(s.itemList, s.items, s.typeTimeType);
		pick(s, 1);
		tapCode(s.itemList, s.items, s.typeHistAttr);
		CusMapHistimeSetActivity h = next(s, CusMapHistimeSetActivity.class);
		h.periodButton.performClick();
		choose(1);
		h.noEndCheckBox.setChecked(true);
		h.monthsEdit.setText("13");
		h.titleBar.rightButton.performClick();
		assertEquals("终止前置月份需小于12个月", dialogMessage());
		h.monthsEdit.setText("2");
		h.titleBar.rightButton.performClick();
		back(s, h);
		s.saveButton.performClick();
		VcCustomMap cm = JNIOMapSrv.GetCustomMapCfg(id);
		assertEquals(1, cm.bIsHistoryMap);
		assertEquals(1, cm.bHistoryTimeType);
		assertEquals(2, cm.bHistoryEndBeforeMons);
		assertEquals(0, cm.dwHistoryEnd);
	}

	/** A start of 31 January moved to February on the month wheel is the last day of February. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void historyStartMovedToFebruaryIsItsLastDay() {
		VcCustomMap cm = JNIOMapSrv.GetCustomMapCfg(saved("影像一", ""));
		cm.bIsHistoryMap = 1;
		cm.bHistoryTimeType = 1;
		cm.dwHistoryStart = JNIOCommon.MakeDateTime(2024, 1, 31, 0, 0, 0);
		JNIOMapSrv.SetCustomMapCfg(cm, false);
		CusMapSetActivity s = editFirst(manager(customMaps()));
		tapCode(s.itemList, s.items, s.typeHistAttr);
		CusMapHistimeSetActivity h = next(s, CusMapHistimeSetActivity.class);
		FingerReachTest.tap(h.startButton);
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View months = picker.findViewById(ViewIds.wheelMonth);
		DesignBarPlaceTest.drag(months, 0, -months.getHeight() / 5);
		FingerReachTest.tap(picker.findViewById(ViewIds.textConfirm));
		assertEquals("2024-02-29", h.startButton.getText().toString());
	}

	/** Without templates from the server there is nothing to add. */
	@Test
	public void templateAddNeedsAChoice() {
		StartTest.start();
		AddCusMapByTemplateActivity t = Robolectric.buildActivity(AddCusMapByTemplateActivity.class).setup().get();
		onTop(t);
		assertTrue(t.items.isEmpty());
		assertFalse(t.bottomBar.buttonOk.isShown() || t.bottomBar.buttonShareA.isShown() || t.bottomBar.buttonShareB.isShown() || t.bottomBar.buttonShareC.isShown());
		t.header.rightButton.performClick();
		assertEquals("您没有选择任何条目", notice(t));
	}
}
