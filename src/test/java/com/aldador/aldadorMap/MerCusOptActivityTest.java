package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mercator parameters of an export, with the extras the export options screen passes. */
@RunWith(RobolectricTestRunner.class)
public class MerCusOptActivityTest {

	/**
	 * For data around 116.5 E a coordinate type offers its projections with the 3-degree zone of
	 * central meridian 117 E chosen; the projection's ellipsoid and origin come back in both forms.
	 */
	@Test
	public void projectionOfTheDataIsOfferedAndReturned() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), MerCusOptActivity.class);
		intent.putExtra("bShowType", true);
		intent.putExtra("dLngMin", 116.0);
		intent.putExtra("dLngMax", 117.0);
		MerCusOptActivity s = Robolectric.buildActivity(MerCusOptActivity.class, intent).setup().get();
		tapCode(s.listView, s.items, s.ID_COORD_TYPE);
		pick(s, 4);
		assertEquals(JNIODef.TMER_COORD_TYPE_CGCS2000, s.coordTypeItem.getCurrentIntValue());
		assertEquals("CGCS2000 / 3-degree Gauss-Kruger CM 117E", row(s.items, s.ID_PRJ_TYPE).value);
		assertEquals("6378137", row(s.items, s.ID_SEMI_MAJOR).value);

		s.buttonBar.rightButton.performClick();
		Intent result = shadowOf(s).getResultIntent();
		VcMercatorArgv argv = (VcMercatorArgv) result.getSerializableExtra("oMerArgv");
		VcShpPrj prj = (VcShpPrj) result.getSerializableExtra("oShpPrj");
		assertEquals(117, argv.fMeridian, 0);
		assertEquals(298.257222101, argv.fOblatenessInverse, 1e-9);
		assertEquals(117, prj.dCentral_Meridian, 0);
		assertEquals(500000, prj.dFalse_Easting, 0);
		assertEquals("CGCS2000 / 3-degree Gauss-Kruger CM 117E", DataUtils.bytesToString(prj.strPrjName));
	}

	/** A typed central meridian outlives a later ellipsoid edit and is returned. */
	@Test
	public void typedMeridianSurvivesAnEllipsoidEdit() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), MerCusOptActivity.class);
		intent.putExtra("bShowType", false);
		MerCusOptActivity s = Robolectric.buildActivity(MerCusOptActivity.class, intent).setup().get();
		edit(s.listView, s.items, s.ID_CENTRAL_MERIDIAN, "120");
		edit(s.listView, s.items, s.ID_SEMI_MAJOR, "6378137");
		edit(s.listView, s.items, s.ID_INV_FLATTENING, "298.257");
		assertEquals("120", row(s.items, s.ID_CENTRAL_MERIDIAN).value);
		s.buttonBar.rightButton.performClick();
		VcMercatorArgv argv = (VcMercatorArgv) shadowOf(s).getResultIntent().getSerializableExtra("oMerArgv");
		assertEquals(120, argv.fMeridian, 0);
	}
}
