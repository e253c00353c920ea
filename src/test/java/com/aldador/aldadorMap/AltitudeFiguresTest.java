package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A track's altitude figures from the altitudes it keeps; altitudes typed on the track and shape point pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = DesignBarPlaceTest.Vip.class)
public class AltitudeFiguresTest {
	@Before
	@After
	public void newRun() {
		Area05Steps.noMainScreen();
		Area4Screens.newRun();
	}

	/** The object screen of a track or shape (type 8 or 13), as the map opens it. */
	static <T extends Activity> T open(int type, int id, Class<T> cls) {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, type, id);
		return Area3Screens.next(host, cls);
	}

	/** The screen a track's tool opens, the tools opened from the track's screen. */
	static <T extends Activity> T trackTool(int id, String tool, Class<T> cls) {
		MapTrackSetActivity track = open(8, id, MapTrackSetActivity.class);
		track.btnAdvance.performClick();
		MapTrackAdvanceActivity tools = Area3Screens.next(track, MapTrackAdvanceActivity.class);
		MapTrackAdvanceActivityTest.tap(tools, tool);
		return Area3Screens.next(tools, cls);
	}

	/** A track imported with points at -999.25, 8848.86 and 0.25 m: 详细信息 gives its figures from them. */
	@Test
	public void trackDetailTakesTheKeptAltitudes() throws Exception {
		AltitudesBackupTest.importOvjsn("{\"name\":\"h\",\"objects\":"
				+ "[{\"type\":\"track\",\"name\":\"Walk\",\"points\":[[116.4,39.9,-999.25],[116.41,39.91,8848.86],[116.42,39.9,0.25]]}]}");

		String text = trackTool(Area05Steps.child(EngineStore.ROOT_ID, "Walk").id, "详细信息", MapTrackDetailActivity.class)
				.typeValue.getText().toString();
		assertTrue(text, text.contains("海拔范围 : -999m - 8849m"));
		assertTrue(text, text.contains("爬升/下降: 9848m - 8849m"));
	}

	/** A point text file imported on the import screen keeps its altitudes' decimals. */
	@Test
	public void txtImportKeepsAltitudes() throws Exception {
		String[][] rows = {{"Pine", "116.4", "39.9", "433.57"}, {"Oak", "116.41", "39.91", "-0.5"},
				{"Top", "116.42", "39.9", "8848.86"}, {"Deep", "116.43", "39.9", "-999.25"}};
		StringBuilder txt = new StringBuilder();
		for (String[] r : rows) {
			txt.append(r[0]).append(".txt\t").append(r[1]).append(',').append(r[2]).append('\t').append(r[3]).append('\n');
		}
		AltitudesBackupTest.importFile("heights.txt", txt.toString(), kml -> {
			SetExportItemActivity cols = Area05Steps.openStarted(kml, SetExportItemActivity.class);
			for (String col : new String[] {"名称", "经纬度", "海拔(米)"}) {
				SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, col);
			}
			cols.btnOk.performClick();
			Area05Steps.deliver(kml, cols);
		});
		assertEquals("[433.57, -0.5, 8848.86, -999.25]",
				java.util.Arrays.toString(AltitudesBackupTest.listed("Pine.txt", "Oak.txt", "Top.txt", "Deep.txt")));
	}

	/** The track point page takes a typed altitude to the altitude precision and refuses one past the range. */
	@Test
	public void trackPointPageReadsTheTypedAltitude() {
		Area3Screens.main();
		MapTrackPointActivity page = trackTool(Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90), "轨迹点编辑",
				MapTrackPointActivity.class);
		Area3Screens.onTop(page);
		int alt = Area2Screens.row(page.rows, page.ALT_ROW);
		Area2Screens.clickRow(page.listView, alt);
		Area3Screens.type("30000.5");
		assertEquals("海拔范围必须在(-1000 - 30000)之间", Area3Screens.notice(page));
		Area2Screens.clickRow(page.listView, alt);
		Area3Screens.type("433.54");
		assertEquals("433.5", ((TreeNode) page.rows.get(alt)).value);
	}

	/** The shape point page of a shape, opened from its tools (图形点编辑). */
	static MapShapePointActivity shapePoints(int id) {
		MapShapeSetActivity shape = open(13, id, MapShapeSetActivity.class);
		shape.btnAdvanced.performClick();
		MapShapeAdvanceActivity tools = Area3Screens.next(shape, MapShapeAdvanceActivity.class);
		Area3Screens.onTop(tools);
		MapShapeAdvanceActivityTest.tap(tools, "图形点编辑");
		MapShapePointActivity page = Area3Screens.next(tools, MapShapePointActivity.class);
		Area3Screens.onTop(page);
		return page;
	}

	/** The shape point page reads a typed altitude as the track point page does; 保存 keeps the typed ones, which it shows when opened again. */
	@Test
	public void shapePointPageKeepsTheTypedAltitudes() {
		Area3Screens.main();
		int id = Area3Screens.newObjAlt(13, 116.30, 39.90, 10, 116.31, 39.90, 20, 116.31, 39.91, 30);
		MapShapePointActivity page = shapePoints(id);
		int alt = Area2Screens.row(page.items, page.typeAlt);
		Area2Screens.clickRow(page.listView, alt);
		Area3Screens.type("30000.5");
		assertEquals("海拔范围必须在(-1000 - 30000)之间", Area3Screens.notice(page));
		Area2Screens.clickRow(page.listView, alt);
		Area3Screens.type("12.75");
		assertEquals("12.8", page.items.get(alt).value);
		for (String typed : new String[] {"433.5", "-12", "-0.5"}) {
			Area2Screens.clickRow(page.listView, alt);
			Area3Screens.type(typed);
			page.nextButton.performClick();
		}
		page.saveButton.performClick();
		assertEquals("保存成功", Area3Screens.notice(page));

		page = shapePoints(id);
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			shown[i] = page.items.get(alt).value;
			page.nextButton.performClick();
		}
		assertEquals("[433.5, -12, -0.5]", java.util.Arrays.toString(shown));
	}
}
