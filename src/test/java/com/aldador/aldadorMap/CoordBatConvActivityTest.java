package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The batch coordinate conversion, opened from the data conversion menu. */
@RunWith(RobolectricTestRunner.class)
public class CoordBatConvActivityTest {

	/**
	 * The summary follows the scheme set through the Mercator screen; converting is for VIP users
	 * only, and an account without VIP is refused before anything is read.
	 */
	@Test
	public void schemeIsShownAndConvertingNeedsVip() {
		DataTransferActivity dt = Robolectric.buildActivity(DataTransferActivity.class).setup().get();
		tapCode(dt.listView, dt.items, dt.coordBatConvType);
		CoordBatConvActivity c = next(dt, CoordBatConvActivity.class);
		assertEquals("坐标类型:CGCS2000,转换类型:七参数", c.textSummary.getText().toString());

		c.btnSettings.performClick();
		MercatorCoordActivity m = next(c, MercatorCoordActivity.class);
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 5);
		m.saveButton.performClick();
		back(c, m);
		assertEquals(IOVMapMgr.TMER_CONV_SIMPLE, c.mercArgv.iConvType);
		assertEquals("坐标类型:CGCS2000", c.textSummary.getText().toString());

		c.btnConvert.performClick();
		assertEquals("需要VIP用户才能支持'坐标批量转换'功能", dialogMessage());
		assertEquals(null, c.outPath);
	}

	/** A VIP user's text file of degrees becomes plane coordinates in the simple scheme about meridian 117, and back. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void aFileOfPointsIsConverted() throws Exception {
		DataTransferActivity dt = Robolectric.buildActivity(DataTransferActivity.class).setup().get();
		tapCode(dt.listView, dt.items, dt.coordBatConvType);
		CoordBatConvActivity c = next(dt, CoordBatConvActivity.class);
		c.btnSettings.performClick();
		MercatorCoordActivity m = next(c, MercatorCoordActivity.class);
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 5);
		edit(m.listView, m.items, m.itemMeridian, "117");
		m.saveButton.performClick();
		back(c, m);
		String[] expected = {"448688\\.856 4418598\\.001 well", "116\\.4000000\\d 39\\.9000000\\d well"};
		String text = "116.4 39.9 well";
		for (int i = 0; i < 2; i++) {
			Area05Steps.write(new java.io.File(oFun.getDefaultDir(null)), "in.txt", text);
			c.btnSelectFile.performClick();
			FileSelectActivity pick = Area05Steps.openStarted(c, FileSelectActivity.class);
			Area05Steps.pickRow(pick, "in.txt");
			Area05Steps.deliver(c, pick);
			c.btnConvert.performClick();
			Area05Steps.saveAs("out" + i);
			assertEquals("转换完成", Area05Steps.notice(c));
			text = Area05Steps.read(new java.io.File(c.outPath)).trim();
			assertTrue(text, text.matches(expected[i]));
		}
	}
}
