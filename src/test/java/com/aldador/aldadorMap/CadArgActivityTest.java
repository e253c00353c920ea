package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The CAD coordinate settings of a DXF/DWG export, with the extras the export options screen passes. */
@RunWith(RobolectricTestRunner.class)
public class CadArgActivityTest {

	static CadArgActivity export(double lngMin, double lngMax) {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), CadArgActivity.class);
		intent.putExtra("bExportOut", true);
		intent.putExtra("oCenterLl", new VcLatLngExt(39.9, (lngMin + lngMax) / 2, (byte) 1));
		intent.putExtra("dLngMin", lngMin);
		intent.putExtra("dLngMax", lngMax);
		return Robolectric.buildActivity(CadArgActivity.class, intent).setup().get();
	}

	/**
	 * Data around 116.5 E goes out in the CGCS2000 3-degree zone whose central meridian (117 E)
	 * is nearest, and the settings come back with it and the UTM zone of the centre.
	 */
	@Test
	public void exportTakesTheZoneOfTheDataCentre() {
		CadArgActivity c = export(116, 117);
		boolean described = false;
		for (Object row : c.listItems) {
			described |= ((TreeNode) row).title.endsWith(": CGCS2000 / 3-degree Gauss-Kruger CM 117E");
		}
		assertTrue(described);
		c.actionButton.performClick();
		VcCadArgv got = (VcCadArgv) shadowOf(c).getResultIntent().getSerializableExtra("cadArgv");
		assertEquals(6, got.iCadCoordType);
		assertEquals(IOVMapMgr.TMER_CRD_CGCS2000, got.maCfg.iCoordType);
		assertEquals(IOVMapMgr.TMER_CONV_FIXED, got.maCfg.iConvType);
		assertEquals(4548, got.maCfg.iFixedProj);
		assertEquals(50, got.iUtmZone);
	}

	/** Data wider than a 6-degree zone is exported only after the user agrees. */
	@Test
	public void wideDataAsksFirst() {
		CadArgActivity c = export(110, 118);
		c.actionButton.performClick();
		assertTrue(dialogMessage().startsWith("导出数据的经度范围超过6度"));
		assertEquals(null, shadowOf(c).getResultIntent());
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}
}
