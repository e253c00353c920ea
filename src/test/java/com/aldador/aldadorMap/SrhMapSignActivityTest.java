package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.back;
import static com.aldador.aldadorMap.Area06Steps.next;
import static com.aldador.aldadorMap.Area06Steps.pick;
import static com.aldador.aldadorMap.Area06Steps.press;
import static com.aldador.aldadorMap.Area06Steps.tapCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The object search, as a shape's "search in this area" opens it: the search itself (and every
 * action on its results) is a VIP feature and refused; the attribute pages of the shape and track
 * attribute searches take their values and check the line width.
 */
@RunWith(RobolectricTestRunner.class)
public class SrhMapSignActivityTest {

	static SrhMapSignActivity openFromShape() {
		Area3Screens.main();
		int shape = Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		MapShapeSetActivity set = Area3Screens.next(host, MapShapeSetActivity.class);
		set.btnSearchSign.performClick();
		return next(set, SrhMapSignActivity.class);
	}

	/** Picks the object type and then the search type on their generic pickers. */
	static void searchFor(SrhMapSignActivity srh, int objTypeRow, int typeRow) {
		tapCode(srh.listView, srh.rows, srh.objTypeRowTag);
		pick(srh, objTypeRow);
		tapCode(srh.listView, srh.rows, srh.typeRowTag);
		pick(srh, typeRow);
	}

	@Test
	public void searchIsRefusedWithoutVip() {
		SrhMapSignActivity srh = openFromShape();
		// a search in a shape's area starts at once, and is refused
		assertEquals("只有VIP用户才支持该操作", Area06Steps.dialogMessage());
		assertEquals(0, srh.objItems.size());
		Area06Steps.confirm();
		srh.searchButton.performClick();
		assertEquals("只有VIP用户才支持该操作", Area06Steps.dialogMessage());
		srh.invertButton.performClick();
		assertEquals("只有VIP用户才支持该操作", Area06Steps.dialogMessage());
	}

	/**
	 * Two searched marks, all checked, 批量编辑: the first one's page takes a name and a comment and
	 * 保存, the batch page lists 备注 switched on, its name rule replaces 营地 by 水源, and 确定 gives
	 * both marks the comment and each its name by the rule; each keeps its own icon.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void aBatchEditGivesTheSearchedMarksTheTemplatesChange() {
		int north = Area4Screens.mark(1, "北湖营地", 30, 110), south = Area4Screens.mark(1, "南湖营地", 32, 112);
		((VcMapSign) EngineStore.get(south).data).pic.iSignPic = 7;
		SrhMapSignActivity srh = ObjectSearchTest.searchFromTheFavourites(StartTest.start());
		FingerReachTest.tap(SearchSwitchRowsTest.shownRow(srh, srh.textTag));
		srh.searchEdit.setText("湖营");
		assertEquals(2, ObjectSearchTest.shownNames(srh).size());
		FingerReachTest.tap(srh.invertButton);
		FingerReachTest.tap(srh.editButton);
		MapMarkSetActivity page = next(srh, MapMarkSetActivity.class);
		page.nameEdit.setText("东湖营地");
		page.commentEdit.setText("水源");
		FingerReachTest.tap(page.saveButton);
		Area06Steps.confirm();
		back(srh, page);
		BatModifyCfgActivity cfg = next(srh, BatModifyCfgActivity.class);
		assertTrue(ObjectSearchTest.texts(cfg.listView).contains("备注"));
		tapCode(cfg.listView, cfg.items, cfg.nameRuleId);
		BatModifyNameActivity rule = next(cfg, BatModifyNameActivity.class);
		tapCode(rule.itemList, rule.items, rule.idCustomRule);
		pick(rule, 1);
		Area06Steps.edit(rule.itemList, rule.items, rule.idSearch, "营地");
		Area06Steps.edit(rule.itemList, rule.items, rule.idReplace, "水源");
		FingerReachTest.tap(rule.confirmButton);
		back(cfg, rule);
		FingerReachTest.tap(cfg.confirmButton);
		back(srh, cfg);
		for (int id : new int[] {north, south}) {
			VcMapSign sign = (VcMapSign) EngineStore.get(id).data;
			assertEquals("水源", EngineStore.text(sign.pstrComment));
			assertEquals(id == south ? 7 : 0, sign.pic.iSignPic);
			assertEquals(id == page.objId ? "东湖水源" : id == north ? "北湖水源" : "南湖水源", EngineStore.text(sign.strName));
		}
	}

	/**
	 * 标签 by 附件异常排查 lists the mark with an attachment the store lacks; 更多 > 清除异常, confirmed,
	 * drops that one from the mark, which keeps its other attachment, and the repeated search lists nothing.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void clearingAnomaliesDropsTheMissingAttachments() {
		long well = ObjectSearchTest.attachment("井");
		int old = ObjectSearchTest.markWithAttachments("旧井", 99, well);
		SrhMapSignActivity srh = ObjectSearchTest.searchFromTheFavourites(StartTest.start());
		ObjectSearchTest.searchFor(srh, 7, SrhObjOpt.ATTA_ERR);
		FingerReachTest.tap(srh.searchButton);
		assertEquals(List.of("旧井"), ObjectSearchTest.shownNames(srh));
		ObjectSearchTest.scrollToAndTap(srh, srh.moreButton);
		Area4Screens.choose("清除异常");
		Area06Steps.confirm();
		assertEquals(List.of(well), EngineFolders.attachments(EngineStore.get(old)));
		assertEquals(List.of(), ObjectSearchTest.shownNames(srh));
	}

	@Test
	public void shapeAttributesAreTakenWithAWidthCheck() {
		SrhMapSignActivity srh = openFromShape();
		searchFor(srh, 4, 2);
		assertEquals(SrhObjOpt.SHAPE_ATTR, srh.typeRow.getCurrentIntValue());
		press(srh.listView, srh.rows, srh.attrTag);
		SrhShapeAttrActivity attr = next(srh, SrhShapeAttrActivity.class);
		Area06Steps.onTop(attr);
		attr.cbLineWidth.setChecked(true);
		assertTrue(attr.etLineWidth.isEnabled());
		attr.etLineWidth.setText("51");
		attr.tvConfirm.performClick();
		assertEquals("线条宽度为0-50像素", Area06Steps.notice(attr));
		assertFalse(attr.isFinishing());

		attr.etLineWidth.setText("6");
		attr.tvConfirm.performClick();
		assertTrue(attr.isFinishing());
		assertEquals(6, SrhMapSignActivity.sharedShapeAttr.iLineWidth);
		assertEquals(1, SrhMapSignActivity.sharedShapeAttr.bLineWidth);
		assertEquals(0, SrhMapSignActivity.sharedShapeAttr.bFillType);
		back(srh, attr);
		assertFalse(srh.setSecure);
	}

	@Test
	public void trackAttributesAreTakenWithAWidthCheck() {
		SrhMapSignActivity srh = openFromShape();
		searchFor(srh, 2, 5);
		assertEquals(SrhObjOpt.TRACK_ATTR, srh.typeRow.getCurrentIntValue());
		press(srh.listView, srh.rows, srh.attrTag);
		SrhTrackAttrActivity attr = next(srh, SrhTrackAttrActivity.class);
		Area06Steps.onTop(attr);
		attr.widthEdit.setText("0");
		attr.okButton.performClick();
		assertEquals("线条宽度为1-30像素", Area06Steps.notice(attr));
		assertFalse(attr.isFinishing());

		attr.widthEdit.setText("12");
		attr.okButton.performClick();
		assertTrue(attr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(attr).getResultCode());
		assertEquals(12, SrhMapSignActivity.sharedTrackAttr.iLineWidth);
	}
}
