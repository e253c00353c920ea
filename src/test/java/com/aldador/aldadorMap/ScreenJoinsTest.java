package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Screens whose parts now meet: a long press on the map puts a mark that opens in its settings,
 * the info panel's icon of that temporary mark, a refused altitude, the datum of a simple
 * Mercator scheme, a folder's save, and share codes scanned on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanQrCodeTest.PickedPicture.class)
public class ScreenJoinsTest {

	@After
	public void reset() {
		AppSettings.longPressAddTag = false;
		Area2Screens.closeMainScreen();
	}

	/** A finger held on the map view's centre until the long press fires. */
	static void longPress(aldadorMapActivity map) {
		View v = map.findViewById(R.id.mapView);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Area2Screens.idle();
	}

	/** The system settings' switch "长按地图添加标签", as the More menu opens them. */
	static void switchLongPressTag() {
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.longPressTagId);
	}

	/**
	 * A long press adds nothing until the setting is on; then it puts the temporary mark where the
	 * finger is and opens it in the mark settings, where it is saved.
	 */
	@Test
	public void longPressWithTheSettingOnPutsAMarkAndOpensIt() {
		aldadorMapActivity map = StartTest.start();
		longPress(map);
		assertNull(EngineStore.get(EngineStore.TMP_SIGN_ID));

		switchLongPressTag();
		longPress(map);
		VcMapSign tmp = JNIOMapSrv.GetObjMapSign(EngineStore.TMP_SIGN_ID, false);
		VcLatLng centre = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		assertEquals(centre.lng, tmp.mp.lng, 1e-4);
		assertEquals(centre.lat, tmp.mp.lat, 1e-4);
		MapMarkSetActivity set = Area2Screens.open(MapMarkSetActivity.class, Area2Screens.started(map, MapMarkSetActivity.class));
		assertEquals(EngineStore.TMP_SIGN_ID, set.objId);
		set.nameEdit.setText("Spring");
		set.saveButton.performClick();
		Area2Screens.tap("确定");
		assertTrue(set.isFinishing());
		assertEquals("Spring", MapMarkSetActivityTest.name(set.objId));
		assertFalse(JNIODef.IS_TMP_OBJID(set.objId));
	}

	/** The info panel of the temporary mark: its big icon opens the mark in the mark settings. */
	@Test
	public void panelIconOfTheTemporaryMarkOpensItsSettings() {
		aldadorMapActivity map = StartTest.start();
		switchLongPressTag();
		longPress(map);
		shadowOf(map).getNextStartedActivity();
		MapObjectsEngineTest.tap(map, 0, 0);
		assertEquals(EngineStore.TMP_SIGN_ID, map.mapController.objId);
		map.mapController.btnPrimary.performClick();
		Intent opened = Area2Screens.started(map, MapMarkSetActivity.class);
		assertEquals(EngineStore.TMP_SIGN_ID, opened.getIntExtra("idObj", 0));
	}

	/** A height outside the valid range is refused and is not what the save stores. */
	@Test
	public void refusedHeightIsNotSaved() {
		Area2Screens.mainScreen();
		int markId = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 35, 5f, 0, new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(markId);
		mark.latLngButton.performClick();
		GetLatLngAltiActivity pos = Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(mark, GetLatLngAltiActivity.class));
		MarkDetailScreensTest.enter(pos.altRow, "120");
		MarkDetailScreensTest.enter(pos.altRow, "99999");
		assertTrue(Area2Screens.dialogText().contains("海拔范围必须在"));
		Area2Screens.tap("确定");
		pos.saveText.performClick();
		assertEquals(120, JNIOMapSrv.GetObjMapSign(markId, false).iAltitude);
	}

	/** Meridian arc at 45 degrees on the Krassovsky ellipsoid (Beijing-54). */
	static final double ARC_45_BEIJING = 4985032.290;

	/** A simple scheme worked out from a Beijing-54 point is saved as Beijing-54. */
	@Test
	public void simpleSchemeKeepsTheDatumOfItsPoint() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		Area06Steps.tapCode(settings.settingsList, settings.items, settings.coordSysId);
		SelCoordSysActivity sys = Area06Steps.next(settings, SelCoordSysActivity.class);
		Area06Steps.tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_MERC);
		Area06Steps.tapCode(sys.listView, sys.items, sys.mercatorItemType);
		MercatorCoordActivity m = Area06Steps.next(sys, MercatorCoordActivity.class);
		Area06Steps.tapCode(m.listView, m.items, m.typeConvItem);
		Area06Steps.pick(m, 5);
		Area06Steps.press(m.listView, m.items, m.btnCalc);
		CalcSimpParamActivity simp = Area06Steps.next(m, CalcSimpParamActivity.class);
		Area06Steps.edit(simp.listView, simp.itemList, simp.typeLng, "117");
		Area06Steps.edit(simp.listView, simp.itemList, simp.typeLat, "45");
		Area06Steps.edit(simp.listView, simp.itemList, simp.typeX, "39500000");
		Area06Steps.edit(simp.listView, simp.itemList, simp.typeY, String.valueOf(ARC_45_BEIJING - 6));
		simp.calcButton.performClick();
		Area06Steps.confirm();
		Area06Steps.back(m, simp);
		assertEquals(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_BEIJING_54, false, false),
				Area06Steps.row(m.items, m.typeCoordItem).value);

		m.saveButton.performClick();
		Area06Steps.back(sys, m);
		VcMercatorArgv stored = JNIOMapSrv.GetMercatorArgv();
		assertEquals(IOVMapMgr.TMER_CRD_BEIJING_54, stored.iCoordType);
		assertEquals(-6, stored.fOffsetY, 0.01);
	}

	/** A folder saved in its settings says so, and OK closes the settings. */
	@Test
	public void folderSaveSaysSavedAndCloses() {
		Area4Screens.newRun();
		int a = Area4Screens.folder(1, "A");
		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(a);
		set.editName.setText("B");
		Area4Screens.click(set.btnSaveBottom);
		assertEquals("保存成功", Area4Screens.dialogMessage());
		Area4Screens.confirm();
		assertTrue(set.isFinishing());
		assertEquals("B", Area4Screens.name(a));
	}

	/** The picture the viewer shows on its page. */
	static android.graphics.Bitmap shownPicture(ShowImgExtActivity show) {
		Area2Screens.idle();
		com.aldador.aldadorLib.MyBmpView v = Area2Screens.first(show.getWindow().getDecorView(), com.aldador.aldadorLib.MyBmpView.class);
		return org.robolectric.util.ReflectionHelpers.getField(v, "bitmap");
	}

	/** The picture viewer's rotate button turns a picture a quarter turn (it is not mirrored). */
	@Test
	public void rotateButtonTurnsThePicture() {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		Bundle extras = new Bundle();
		extras.putSerializable("oMemData", JNIOCommon.ByteArrayToMemData(png.toByteArray()));
		ShowImgExtActivity show = Area2Screens.open(ShowImgExtActivity.class, extras);
		assertEquals(8, shownPicture(show).getWidth());
		show.rotateButton.performClick();
		assertEquals(6, shownPicture(show).getWidth());
		assertEquals(8, shownPicture(show).getHeight());
	}

	/** The PNG of the share code that a screen opened the picture viewer with. */
	static File sharedCode(Activity from) {
		Intent shown = Area2Screens.started(from, ShowImgExtActivity.class);
		assertTrue(shown.getBooleanExtra("qr", false));
		VcMemData data = (VcMemData) shown.getSerializableExtra("oMemData");
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
		try {
			Files.write(png.toPath(), JNIOCommon.GetMemDataByteArray(data.pData, data.nDataLen));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return png;
	}

	/** The main screen's 扫一扫, once the camera is allowed, opens the scanner, which reads a picked picture. */
	static void scanPicture(aldadorMapActivity map, File png) {
		assertTrue(map.bearingValueText.isShown());
		map.bearingValueText.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
		shadowOf(map).grantPermissions(Manifest.permission.CAMERA);
		map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ScanQrCodeActivity scan = SettingsScreens.next(map, ScanQrCodeActivity.class);
		scan.ui.rightButton.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(scan.isFinishing());
		SettingsScreens.back(map, scan);
		Area2Screens.idle();
	}

	/** A mark's share code, scanned on the main screen, adds the mark to the favourites and shows it. */
	@Test
	public void scannedMarkCodeAddsTheMark() {
		aldadorMapActivity map = Area2Screens.mainScreen();
		int markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(markId);
		mark.qrButton.performClick();
		scanPicture(map, sharedCode(mark));
		EngineStore.Obj root = EngineStore.get(EngineStore.ROOT_ID);
		int added = root.children.get(root.children.size() - 1);
		assertNotEquals(markId, added);
		VcMapSign sign = JNIOMapSrv.GetObjMapSign(added, false);
		assertEquals(MapMarkSetActivityTest.name(markId), MapMarkSetActivityTest.name(added));
		assertEquals(114.3, sign.mp.lng, 1e-6);
		assertEquals(30.5, sign.mp.lat, 1e-6);
		assertTrue(EngineStore.S().current.contains(added));
	}

	/** A custom map's share code, scanned on the main screen, opens a new map's settings filled from it. */
	@Test
	public void scannedCustomMapCodeOpensTheNewMap() {
		aldadorMapActivity map = Area2Screens.mainScreen();
		int id = CusMapTest.saved("街景", "共享");
		Bundle extras = new Bundle();
		extras.putInt("idMap", id);
		CusMapSetActivity edit = Area2Screens.open(CusMapSetActivity.class, extras);
		edit.qrButton.performClick();
		scanPicture(map, sharedCode(edit));
		CusMapSetActivity added = Area2Screens.open(CusMapSetActivity.class, Area2Screens.started(map, CusMapSetActivity.class));
		assertEquals("街景", DataUtils.bytesToString(added.customMap.strName));
		assertEquals("tiles.example.org", DataUtils.bytesToString(added.customMap.strHost));
		added.saveButton.performClick();
		VcCustomMap[] maps = JNIOMapSrv.GetCustomMapCfgList(0, true);
		assertEquals(2, maps.length);
		assertEquals("共享", DataUtils.bytesToString(maps[1].strGroup));
	}
}
