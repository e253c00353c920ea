package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
