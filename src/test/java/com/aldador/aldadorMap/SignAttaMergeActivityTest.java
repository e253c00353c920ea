package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Merging mark attachments, opened from the data conversion menu. */
@RunWith(RobolectricTestRunner.class)
public class SignAttaMergeActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** The master mark comes from the picker; marks near it are added by distance, each once. */
	@Test
	public void masterAndMarksByDistance() {
		int master = mark(1, "M0", 30, 110);
		int near = mark(1, "M1", 30.0001, 110);
		int farther = mark(1, "M2", 30.0002, 110);
		mark(1, "M3", 31, 111);
		SignAttaMergeActivity merge = DataTransferActivityTest.openTool("标签附件合并", SignAttaMergeActivity.class);

		// distance picks need a master first
		click(merge.actionBar.buttonBack);
		choose("指定距离选取");
		assertEquals("请设置主标签", dialogMessage());

		click(merge.selectButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = open(merge, MapObjSelActivity.class, req);
		MapObjSelActivityTest.tapRow(sel, "M0");
		click(sel.confirmButton);
		giveBack(merge, req[0], sel);
		assertEquals(master, merge.masterId);
		assertEquals("M0", merge.masterNameView.getText().toString());

		click(merge.actionBar.buttonBack);
		choose("指定距离选取");
		MapGroupSetActivityTest.enter("15");
		assertEquals("新加1个标签", dialogMessage());
		assertEquals(1, merge.items.size());
		assertEquals(near, merge.mergedIds[0]);

		click(merge.actionBar.buttonBack);
		choose("指定距离选取");
		MapGroupSetActivityTest.enter("30");
		assertEquals("新加1个标签,忽略1个标签", dialogMessage());
		assertEquals("序号: 2\n标签名称: M2", ((TreeNode) merge.items.get(1)).title);
		assertEquals(farther, merge.mergedIds[1]);

		// nothing within the distance
		click(merge.actionBar.buttonBack);
		choose("指定距离选取");
		MapGroupSetActivityTest.enter("1");
		assertEquals("没有任何标签对象", dialogMessage());

		// the merge itself is a VIP feature
		click(merge.mergeButton);
		assertTrue(dialogMessage().contains("标签附件合并"));
		assertNull(next(merge));
	}

	/** A VIP merges a near mark's attachments into the master's; with the switch on, the emptied mark goes. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void attachmentsMoveToTheMasterMark() {
		long a0 = ObjectSearchTest.attachment("a0"), a1 = ObjectSearchTest.attachment("a1"), a2 = ObjectSearchTest.attachment("a2");
		int master = ObjectSearchTest.markWithAttachments("M0", a0);
		int near = ObjectSearchTest.markWithAttachments("M1", a1, a2);
		SignAttaMergeActivity merge = DataTransferActivityTest.openTool("标签附件合并", SignAttaMergeActivity.class);
		FingerReachTest.tap(merge.selectButton);
		ConversionToolsTest.pick(merge, "M0");
		FingerReachTest.tap(merge.actionBar.buttonBack);
		choose("指定距离选取");
		MapGroupSetActivityTest.enter("15");
		SettingsScreens.flip(merge.deleteSwitch);
		FingerReachTest.tap(merge.mergeButton);
		assertTrue(dialogMessage().contains("合并附件: 2"));
		confirm();
		assertEquals("操作成功", dialogMessage());
		assertEquals(java.util.List.of(a0, a1, a2), EngineFolders.attachments(EngineStore.get(master)));
		assertNull(EngineStore.get(near));
	}
}
