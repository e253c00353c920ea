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

/** The plane coordinates of an export, with the extras the export column screen passes on. */
@RunWith(RobolectricTestRunner.class)
public class PlaneCoordSetActivityTest {

	static PlaneCoordSetActivity open() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), PlaneCoordSetActivity.class);
		intent.putExtra("iValueList", new int[] {IntConstants.PROP_POINT_PLANE_COORD});
		return Robolectric.buildActivity(PlaneCoordSetActivity.class, intent).setup().get();
	}

	/**
	 * UTM with a zone comes back with the caller's extras; applied to the system settings it
	 * becomes the map's coordinate system.
	 */
	@Test
	public void utmSettingIsReturnedAndApplied() {
		PlaneCoordSetActivity p = open();
		assertEquals(1, p.planeCfg.iCoordType);
		tapCode(p.itemListView, p.items, p.typeCoordType);
		pick(p, 2);
		tapCode(p.itemListView, p.items, p.typeUtmZone);
		pick(p, 49);
		press(p.itemListView, p.items, p.typeApplyToSys);
		confirm();
		assertEquals(JNIODef.SYS_COORD_SET_TYPE_UTM, JNIOMapSrv.GetMapCoordShowFlag());
		assertEquals(50, JNIOMapSrv.GetFixUtmZone());

		p.okButton.performClick();
		Intent result = shadowOf(p).getResultIntent();
		VcPlaneCoordCfg cfg = (VcPlaneCoordCfg) result.getSerializableExtra("oPlaneCoordSet");
		assertEquals(5, cfg.iCoordType);
		assertEquals(50, cfg.iUtmZone);
		assertEquals(IntConstants.PROP_POINT_PLANE_COORD, result.getIntArrayExtra("iValueList")[0]);
	}

	/** A plane origin still at its default is returned only after the user agrees. */
	@Test
	public void defaultOriginAsksFirst() {
		PlaneCoordSetActivity p = open();
		p.okButton.performClick();
		assertEquals(null, shadowOf(p).getResultIntent());
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}
}
