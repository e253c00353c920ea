package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A folder's details (counts by type), opened from its settings, and the lists they lead to. */
@RunWith(RobolectricTestRunner.class)
public class MapGroupDetailActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static List<String> titles(List<?> rows) {
		List<String> t = new ArrayList<>();
		for (Object n : rows) {
			t.add(((TreeNode) n).title);
		}
		return t;
	}

	static int rowWith(MapGroupDetailActivity d, String text) {
		for (int i = 0; i < d.items.size(); i++) {
			if (((TreeNode) d.items.get(i)).title.contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + titles(d.items));
	}

	static MapGroupObjDetailActivity drill(MapGroupDetailActivity d, String text) {
		int at = rowWith(d, text);
		settle(() -> d.listView.performItemClick(null, at, at));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		return open(d, MapGroupObjDetailActivity.class, req);
	}

	/** A VIP sees the marks' attachments listed, and writes the shapes' rows to a CSV file. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void attachmentsListedAndShapesWrittenAsCsv() throws Exception {
		long atta = ObjectSearchTest.attachment("甲");
		ObjectSearchTest.markWithAttachments("M", atta, ObjectSearchTest.attachment("乙"));
		shape(1, "S", 0, 0, 0, 0.001, 0.001, 0.001, 0.001, 0);
		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(1);
		ObjectSearchTest.scrollToAndTap(set, set.btnDetail);
		MapGroupDetailActivity d = open(set, MapGroupDetailActivity.class, new ShadowActivity.IntentForResult[1]);
		MapGroupObjDetailActivity attas = drill(d, "类型: 标签附件");
		assertEquals(2, attas.items.size());
		assertTrue(titles(attas.items).get(0).contains("附件ID: " + atta + "\n名称: 甲.txt"));
		click(attas.closeButton);
		onTop(d);

		MapGroupObjDetailActivity shapes = drill(d, "类型: 图形");
		FingerReachTest.tap(shapes.exportButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		SetExportItemActivity cols = open(shapes, SetExportItemActivity.class, req);
		settle(() -> cols.listView.performItemClick(null, 0, 0));
		Area05Steps.saveAs("shapes");
		FingerReachTest.tap(cols.btnOk);
		giveBack(shapes, req[0], cols);
		assertEquals("导出csv格式文件成功", notice(shapes));
		String file = shadowOf(cols).getResultIntent().getStringExtra("strPathName");
		assertEquals("名称,周长(米),面积(平方米),面积(公顷),面积(亩),备注\r\nS,444.78,12364.346,1.236,18.547,\r\n",
				new String(java.nio.file.Files.readAllBytes(new java.io.File(file).toPath()), "UTF-8"));
	}

	/** 确定 closes the details. */
	@Test
	public void okCloses() {
		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(1);
		click(set.btnDetail);
		MapGroupDetailActivity d = open(set, MapGroupDetailActivity.class, new ShadowActivity.IntentForResult[1]);
		click(d.okButton);
		assertTrue(d.isFinishing());
	}

	/** Counts come from the folder's contents; each type row lists those objects. */
	@Test
	public void countsAndListsByType() {
		int f = folder(1, "F");
		int m1 = mark(f, "M1", 30, 110);
		mark(f, "M2", 30.001, 110);
		int sub = folder(f, "Sub");
		mark(sub, "M3", 30.002, 110);
		((VcMapSign) EngineStore.get(m1).data).pic.iSignPic = 5;
		track(f, "T", 30, 110, 30.01, 110);
		shape(f, "S", 0, 0, 0, 0.001, 0.001, 0.001, 0.001, 0);
		int gone = folder(f, "Gone");
		mark(gone, "M4", 31, 111);
		JNIOMapSrv.UnLoadObjGroup(gone, false);

		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(f);
		click(set.btnDetail);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupDetailActivity d = open(set, MapGroupDetailActivity.class, req);
		assertTrue(titles(d.items).get(1).endsWith(": 8\n详情: 无"));
		String marks = ((TreeNode) d.items.get(rowWith(d, "类型: 标签"))).title;
		assertTrue(marks, marks.contains("数量: 3\n"));
		assertTrue(((TreeNode) d.items.get(rowWith(d, "状态: 未加载\n"))).title.contains("数量: 1"));

		MapGroupObjDetailActivity icons = drill(d, "类型: 标签");
		assertEquals(View.VISIBLE, icons.exportButton.getVisibility());
		assertEquals(2, icons.items.size());
		assertTrue(titles(icons.items).get(0).endsWith("图标ID: 5\n数量: 1"));
		assertTrue(titles(icons.items).get(1).endsWith("数量: 2"));
		click(icons.closeButton);
		onTop(d);

		MapGroupObjDetailActivity tracks = drill(d, "类型: 轨迹");
		// the track, then the sum of all
		List<String> rows = titles(tracks.items);
		String row = rows.get(rows.size() - 2);
		assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).startsWith("汇总\n轨迹点数量: 2\n"));
		assertTrue(row, row.contains("名称: T\n"));
		assertTrue(row, row.contains("长度(米): 1111.95"));
		click(tracks.closeButton);
		onTop(d);

		MapGroupObjDetailActivity shapes = drill(d, "类型: 图形");
		String shapeRow = titles(shapes.items).get(1);
		assertTrue(shapeRow, shapeRow.contains("名称: S\n"));
		assertTrue(shapeRow, shapeRow.contains("面积(平方米): 12364.346"));

		// exporting the list needs VIP
		click(shapes.exportButton);
		assertTrue(dialogMessage().contains("输出CSV"));
	}
}
