package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The 2D and 3D display settings, collision, sun playback, history playback and move time screens. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDSettingsTest {

	/** A screen the main map opens, with the extras it passes. */
	static <T extends Activity> T opened(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(AppUtils.mainActivity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		onTop(screen);
		return screen;
	}

	/** In 2D the 2D scale is picked; in 3D the terrain contrast is changed and saved after the warning. */
	@Test
	public void displayScalesAreSet() {
		StartTest.start();
		Choose3dActivity c = opened(Choose3dActivity.class, null);
		tapCode(c.listView, c.items, c.ITEM_MAP_SCALE_2D);
		SingleCheckActivity picker = next(c, SingleCheckActivity.class);
		tap(picker.listView, at(picker.items, "150%"));
		back(c, picker);
		assertEquals(1.5, AppSettings.mapScale2d, 1e-9);

		tapCode(c.listView, c.items, c.ITEM_3D);
		assertTrue(JNIOMapSrv.Is3DFullMode());
		c = opened(Choose3dActivity.class, null);
		tapCode(c.listView, c.items, 15);
		pick(c, 7);
		ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_button2).performClick();
		assertEquals(1.5, JNIOMapSrv.GetAlt3dScale(), 1e-9);
	}

	/** Model browsing in 3D offers collision settings: a positive box and a gravity not negative are stored. */
	@Test
	public void collisionSettingsAreChecked() {
		StartTest.start();
		JNIOMapSrv.Set3DMode(3, true);
		AppSettings.modelBrowseMode = false;
		Choose3dActivity c = opened(Choose3dActivity.class, null);
		tapCode(c.listView, c.items, c.ITEM_MODEL_BROWSE_MODE);
		assertTrue(AppSettings.modelBrowseMode);
		c = opened(Choose3dActivity.class, null);
		tapCode(c.listView, c.items, c.ITEM_COLLISION_SETTINGS);
		Set3dCollisionActivity s = next(c, Set3dCollisionActivity.class);
		assertEquals("1.7", s.boxHeightEdit.getText().toString());
		s.collisionCheckBox.setChecked(true);
		s.gravityEdit.setText("-1");
		s.titleBar.rightButton.performClick();
		assertEquals("重力值不能为负数", notice(s));
		s.gravityEdit.setText("5");
		s.boxHeightEdit.setText("0");
		s.titleBar.rightButton.performClick();
		assertEquals("未知错误", notice(s));
		s.boxHeightEdit.setText("2");
		s.titleBar.rightButton.performClick();
		VcModelCollisionInfo info = JNIOm3d.GetModelCollisionInfo();
		assertTrue(info.bCollisionCheck);
		assertEquals(5, info.dGravityValue, 1e-9);
		assertEquals(2, info.rvCheckBoxSize.z, 1e-9);
	}

	/** In 3D, model browsing switched on lists its rows at once; switched off, it drops them and the flag. */
	@Test
	public void modelBrowseRowsFollowTheSwitch() {
		StartTest.start();
		JNIOMapSrv.Set3DMode(3, true);
		AppSettings.modelBrowseMode = false;
		Choose3dActivity c = opened(Choose3dActivity.class, null);
		tapCode(c.listView, c.items, c.ITEM_MODEL_BROWSE_MODE);
		int rows = c.items.size();
		row(c.items, c.ITEM_COLLISION_SETTINGS);
		tapCode(c.listView, c.items, c.ITEM_MODEL_BROWSE_MODE);
		assertFalse(AppSettings.modelBrowseMode);
		assertEquals(rows - 2, c.items.size());
	}

	/** Sun playback needs a positive step and a span of two steps; a valid day is stored and played. */
	@Test
	public void sunPlaybackIsChecked() {
		StartTest.start();
		SunPlaySetActivity s = opened(SunPlaySetActivity.class, null);
		s.todayButton.performClick();
		s.speedEdit.setText("0");
		s.titleBar.rightButton.performClick();
		assertEquals("间隔秒数必须大于0", dialogMessage());
		s.speedEdit.setText("86400");
		s.titleBar.rightButton.performClick();
		assertEquals("起止间隔必须是间隔秒数的2倍以上才能播放", dialogMessage());
		s.speedEdit.setText("3600");
		s.loopCheck.setChecked(true);
		s.titleBar.rightButton.performClick();
		VcOm3dSunShowSet set = JNIOMapSrv.GetOm3dSunShowSet(false);
		assertEquals(86400, set.tmEnd - set.tmStart);
		assertEquals(3600, set.iPlaySpeed);
		assertTrue(set.bLoop);
		assertEquals(set.tmStart, JNIOm3d.GetSunTime());
	}

	/**
	 * 更多 > 选择地图 > 太阳 in 3D returns to the map, the app running, with the sun's controls: the slider
	 * dragged sets the sun to the time of its place and shows its date, and 播放设置 opens 太阳播放设置,
	 * also after a restart.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void sunControlsTakeAFinger() {
		aldadorMapActivity map = StartTest.start();
		// a quit would end the test's JVM, not only the app
		map.skipProgramQuit = true;
		MapObjects3dTest.switchTo3d();
		FingerReachTest.tap(map.menuImage);
		MoreActivity more = next(map, MoreActivity.class);
		MoreActivityTest.tap(more, "选择地图");
		ChooseMapActivity c = next(more, ChooseMapActivity.class);
		tapCode(c.listView, c.items, c.ITEM_SUN);
		back(more, c);
		back(map, more);
		assertFalse(map.isFinishing());
		assertTrue(map.scaleSeekBar.isShown());
		DesignBarPlaceTest.drag(map.scaleSeekBar, map.scaleSeekBar.getWidth() / 4, 0);
		long moved = JNIOm3d.GetSunTime();
		VcOm3dSunShowSet day = JNIOMapSrv.GetOm3dSunShowSet(false);
		assertEquals(day.tmStart + (day.tmEnd - day.tmStart) * map.scaleSeekBar.getProgress() / 10000.0, moved, 1);
		assertTrue(map.gpsInfoText.isShown());
		assertEquals(MapUtils.formatDateTime(moved, "yyyy-mm-dd") + "\n" + MapUtils.formatDateTime(moved, "hh:mi:ss"), map.gpsInfoText.getText().toString());
		FingerReachTest.tap(map.sunInfoPanel);
		next(map, SunPlaySetActivity.class);
		int progress = map.scaleSeekBar.getProgress();
		map = StartTest.restart();
		assertEquals(MapUtils.formatDateTime(moved, "yyyy-mm-dd") + "\n" + MapUtils.formatDateTime(moved, "hh:mi:ss"), map.gpsInfoText.getText().toString());
		assertEquals(MapUtils.formatDateTime(day.tmStart, "yyyy-mm-dd") + "\n", map.altitudeInfoText.getText().toString());
		assertEquals(MapUtils.formatDateTime(day.tmEnd, "yyyy-mm-dd") + "\n关闭", map.latText.getText().toString());
		assertEquals(progress, map.scaleSeekBar.getProgress(), 1);
		FingerReachTest.tap(map.sunInfoPanel);
		next(map, SunPlaySetActivity.class);
	}

	/** History playback settings come back to the main map only when confirmed, with the type chosen. */
	@Test
	public void historyPlaybackIsReturned() {
		StartTest.start();
		VcGeHisSet set = new VcGeHisSet();
		set.tStart = JNIOCommon.MakeDateTime(2020, 1, 1, 0, 0, 0);
		set.tEnd = JNIOCommon.MakeDateTime(2021, 1, 1, 0, 0, 0);
		Bundle extras = new Bundle();
		extras.putSerializable("oMyGeHisSet", set);
		GoogleHisSetActivity g = opened(GoogleHisSetActivity.class, extras);
		tapCode(g.listView, g.items, g.idDhType);
		pick(g, 2);
		assertTrue(titles(g.items).contains("播放间隔"));
		g.actionBar.rightButton.performClick();
		VcGeHisSet back = (VcGeHisSet) shadowOf(g).getResultIntent().getSerializableExtra("oMyGeHisSet");
		assertEquals(2, back.iDhType);
		assertEquals(set.tEnd, back.tEnd);
	}

	/** A move time lies between 0.1 and 10 seconds; a valid one is returned in tenths. */
	@Test
	public void moveTimeIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putInt("imovetime", 5);
		MapObj3DMoveTimeActivity m = opened(MapObj3DMoveTimeActivity.class, extras);
		assertEquals("0.5秒", m.timeText.getText().toString());
		m.tenthsWheel.setCurrentItem(10);
		m.unitsWheel.setCurrentItem(3);
		m.okButton.performClick();
		assertEquals("跳转时间范围必须在(0.1 - 10)之间", dialogMessage());
		assertFalse(m.isFinishing());
		m.tenthsWheel.setCurrentItem(2);
		m.okButton.performClick();
		assertEquals(23, shadowOf(m).getResultIntent().getIntExtra("imovetime", 0));
	}

	/** A mark's 3D view: a snapshot needs 3D mode, the tilt lies in 0-85, and a valid view is returned. */
	@Test
	public void objectViewIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putInt("idObj", 1000);
		extras.putSerializable(Set3dViewActivity.mov3dKey, new VcMapObj3DView());
		extras.putString(Set3dViewActivity.typeKey, "mark");
		Set3dViewActivity v = opened(Set3dViewActivity.class, extras);
		v.snapshotButton.performClick();
		assertEquals("当前不是3D模式无法获取视图快照。", notice(v));
		v.tiltInput.setText("90");
		v.okButton.performClick();
		assertEquals("倾斜范围必须在(0 - 85)之间", notice(v));
		v.tiltInput.setText("30");
		v.okButton.performClick();
		VcMapObj3DView view = (VcMapObj3DView) shadowOf(v).getResultIntent().getSerializableExtra(Set3dViewActivity.mov3dKey);
		assertEquals(30, view.fRotateZ, 1e-6);
	}
}
