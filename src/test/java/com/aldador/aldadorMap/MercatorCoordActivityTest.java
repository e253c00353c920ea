package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The transverse Mercator scheme screen, opened from the coordinate system screen, and the
 * calculators it opens: seven parameters from point pairs, three parameters from one pair, the
 * simple scheme from one known point, and the ellipsoid presets.
 */
@RunWith(RobolectricTestRunner.class)
public class MercatorCoordActivityTest {
	/** Meridian arcs of the GRS80/WGS84 ellipsoid (Gauss-Kruger northings on the central meridian). */
	static final double ARC_30 = 3320113.398;
	static final double ARC_45 = 4984944.378;

	SelCoordSysActivity sys;

	/** The scheme screen as the coordinate system screen opens it for the Mercator system. */
	MercatorCoordActivity scheme() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		tapCode(settings.settingsList, settings.items, settings.coordSysId);
		sys = next(settings, SelCoordSysActivity.class);
		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_MERC);
		tapCode(sys.listView, sys.items, sys.mercatorItemType);
		return next(sys, MercatorCoordActivity.class);
	}

	static void setRow(MercatorCoordActivity m, int code, String text) {
		edit(m.listView, m.items, code, text);
	}

	/** A fixed projection comes back as its code, and the coordinate system keeps it. */
	@Test
	public void fixedProjectionIsStoredAsItsCode() {
		MercatorCoordActivity m = scheme();
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 4);
		assertEquals(IOVMapMgr.TMER_CONV_FIXED, m.argv.iConvType);
		tapCode(m.listView, m.items, m.typeParamItem);
		// CGCS2000 3-degree Gauss-Kruger CM 120E, the 59th code of the range.
		pick(m, 58);
		assertEquals("CGCS2000 / 3-degree Gauss-Kruger CM 120E", row(m.items, m.typeParamItem).value);
		assertEquals(120, m.argv.fMeridian, 0);

		m.saveButton.performClick();
		back(sys, m);
		VcMercatorArgv stored = JNIOMapSrv.GetMercatorArgv();
		assertEquals(IOVMapMgr.TMER_CRD_CGCS2000, stored.iCoordType);
		assertEquals(IOVMapMgr.TMER_CONV_FIXED, stored.iConvType);
		assertEquals(4549, stored.iFixedProj);
	}

	/**
	 * Seven parameters need three pairs; three pairs on the central meridian whose plane
	 * coordinates are the points' own Gauss-Kruger coordinates give no shift, rotation or scale.
	 */
	@Test
	public void sevenParametersAreFittedToPointPairs() {
		MercatorCoordActivity m = scheme();
		setRow(m, m.itemDx, "12");
		press(m.listView, m.items, m.btnCalc);
		CalcSevenParamActivity calc = next(m, CalcSevenParamActivity.class);
		press(calc.listView, calc.itemList, calc.typeCalc);
		assertEquals("至少需要3个点", notice(calc));

		double[][] pairs = {{0, 0}, {30, ARC_30}, {45, ARC_45}};
		for (double[] p : pairs) {
			press(calc.listView, calc.itemList, calc.typeAdd);
			AddSevenParamActivity add = next(calc, AddSevenParamActivity.class);
			edit(add.listView, add.items, add.typeLng, "117");
			edit(add.listView, add.items, add.typeLat, String.valueOf(p[0]));
			edit(add.listView, add.items, add.typeX, "500000");
			edit(add.listView, add.items, add.typeY, String.valueOf(p[1]));
			add.okButton.performClick();
			back(calc, add);
		}
		assertEquals(3, calc.argvList.size());
		press(calc.listView, calc.itemList, calc.typeCalc);
		assertTrue(dialogMessage().startsWith("DX="));
		confirm();
		back(m, calc);
		double[] got = {m.argv.fDx, m.argv.fDy, m.argv.fDz, m.argv.fRx, m.argv.fRy, m.argv.fRz, m.argv.fKk};
		double[] tolerance = {0.05, 0.05, 0.05, 0.01, 0.01, 0.01, 0.02};
		for (int i = 0; i < got.length; i++) {
			assertEquals("parameter " + i, 0, got[i], tolerance[i]);
		}
	}

	/**
	 * Three parameters from one pair: a point on the equator at the central meridian, taken from
	 * WGS84 to Beijing 1954, moves by the difference of the semi-major axes (108 m) along the
	 * meridian's direction, 117 degrees from Greenwich.
	 */
	@Test
	public void threeParametersComeFromOnePair() {
		MercatorCoordActivity m = scheme();
		tapCode(m.listView, m.items, m.typeCoordItem);
		pick(m, 0);
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 1);
		press(m.listView, m.items, m.btnCalc);
		AddSevenParamActivity add = next(m, AddSevenParamActivity.class);
		edit(add.listView, add.items, add.typeLng, "117");
		edit(add.listView, add.items, add.typeX, "500000");
		edit(add.listView, add.items, add.typeMeridian, "117");
		add.okButton.performClick();
		back(m, add);
		assertEquals(108 * Math.cos(Math.toRadians(117)), m.argv.fDx, 0.001);
		assertEquals(108 * Math.sin(Math.toRadians(117)), m.argv.fDy, 0.001);
		assertEquals(0, m.argv.fDz, 0.001);
	}

	/**
	 * One known point gives the simple scheme: the zone number in front of the easting (39) gives
	 * the 3-degree meridian 117, the nearest northing gives CGCS2000, and what is left of the
	 * northing is the offset. An easting that fits no zone of the point is refused.
	 */
	@Test
	public void simpleSchemeComesFromOneKnownPoint() {
		MercatorCoordActivity m = scheme();
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 5);
		press(m.listView, m.items, m.btnCalc);
		CalcSimpParamActivity simp = next(m, CalcSimpParamActivity.class);
		edit(simp.listView, simp.itemList, simp.typeLng, "117");
		edit(simp.listView, simp.itemList, simp.typeLat, "45");
		edit(simp.listView, simp.itemList, simp.typeX, "39500000");
		edit(simp.listView, simp.itemList, simp.typeY, String.valueOf(ARC_45 - 6));
		simp.calcButton.performClick();
		confirm();
		back(m, simp);
		assertEquals(IOVMapMgr.TMER_CRD_CGCS2000, m.argv.iCoordType);
		assertEquals(117, m.argv.fMeridian, 0);
		assertEquals(39, m.argv.iBandCode);
		assertTrue(m.argv.bUseOffset);
		assertEquals(-6, m.argv.fOffsetY, 0.01);
		assertEquals("39", row(m.items, m.itemBandCode).value);

		press(m.listView, m.items, m.btnCalc);
		CalcSimpParamActivity wrong = next(m, CalcSimpParamActivity.class);
		edit(wrong.listView, wrong.itemList, wrong.typeLng, "100");
		edit(wrong.listView, wrong.itemList, wrong.typeLat, "45");
		edit(wrong.listView, wrong.itemList, wrong.typeX, "39500000");
		wrong.calcButton.performClick();
		assertTrue(notice(wrong).startsWith("计算失败"));
	}

	/**
	 * A user-defined ellipsoid takes a preset's axis and flattening (the short axis follows),
	 * refuses a non-positive axis, and is saved with the scheme.
	 */
	@Test
	public void ellipsoidPresetIsAppliedToTheScheme() {
		MercatorCoordActivity m = scheme();
		tapCode(m.listView, m.items, m.typeCoordItem);
		pick(m, 4);
		assertEquals(IOVMapMgr.TMER_CRD_OTHER_WGS84, m.argv.iCoordType);
		press(m.listView, m.items, m.typeCoordItem);
		MerEllipsoidSetActivity e = next(m, MerEllipsoidSetActivity.class);
		tapCode(e.listView, e.items, e.typePreset);
		pick(e, 1);
		assertEquals("6378245", row(e.items, e.typeLongHalfAxis).value);
		assertEquals("298.3", row(e.items, e.typeFlattening).value);
		assertEquals(6356863.019, Double.parseDouble(row(e.items, e.typeShortHalfAxis).value), 0.001);

		edit(e.listView, e.items, e.typeLongHalfAxis, "-1");
		assertEquals("长半轴必须大于0", notice(e));
		e.buttonBar.rightButton.performClick();
		back(m, e);
		m.saveButton.performClick();
		VcMercatorArgv saved = (VcMercatorArgv) shadowOf((Activity) m).getResultIntent().getSerializableExtra("oMerArgv");
		assertEquals(6378245, saved.fLongHalfAxis, 0);
		assertEquals(298.3, saved.fOblatenessInverse, 0);
	}

	/** A scheme saved under a name is listed and loads back; a second scheme of that name is refused. */
	@Test
	public void savedSchemeIsListedAndLoadedBack() {
		MercatorCoordActivity m = scheme();
		setRow(m, m.itemMeridian, "114");
		press(m.listView, m.items, m.btnSaveConfig);
		enter("Site A");
		assertEquals(1, JNIOMapSrv.DbCfgGetMerArgvExt().length);
		press(m.listView, m.items, m.btnSaveConfig);
		enter("Site A");
		assertEquals("已存在同名的墨卡托投影坐标方案", dialogMessage());
		assertEquals(1, JNIOMapSrv.DbCfgGetMerArgvExt().length);

		setRow(m, m.itemMeridian, "120");
		press(m.listView, m.items, m.btnLoadConfig);
		MerCoordMgrActivity mgr = next(m, MerCoordMgrActivity.class);
		assertEquals(1, mgr.items.size());
		mgr.onItemAction(mgr.adapter, 0, null, mgr.items.get(0), null);
		mgr.topBarViews.rightButton.performClick();
		back(m, mgr);
		assertEquals(114, m.argv.fMeridian, 0);
	}
}
