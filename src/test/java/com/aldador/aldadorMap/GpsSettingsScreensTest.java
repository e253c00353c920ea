package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The small location settings: the GPS info window, track saving, following my position, the
 * position arrow and the speed extension line.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSettingsScreensTest {

	static SetGpsWndActivity gpsWindow() {
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeGpsWindow);
		return SettingsScreens.next(gps, SetGpsWndActivity.class);
	}

	@Test
	public void gpsWindowSavesItsFieldsAndStyleWithinRange() {
		AppSettings.setGpsWndFlags(0);
		SetGpsWndActivity w = gpsWindow();
		w.showSatelliteCountBox.setChecked(false);
		w.showHeadingBox.setChecked(true);
		w.opacityEdit.setText("101");
		w.fontSizeEdit.setText("20");
		w.saveButton.performClick();
		assertEquals("不透明度范围必须在(0 - 100)之间", Area1Screens.notice(w));
		assertFalse(w.isFinishing());
		assertEquals(0, AppSettings.gpsWndFlags);

		w.opacityEdit.setText("50");
		w.saveButton.performClick();
		assertEquals(0x10000 | 0x100, AppSettings.gpsWndFlags);
		int[] style = new int[4];
		AppSettings.getGpsWndStyle(style);
		assertEquals(50, style[1]);
		assertEquals(20, style[3]);
		assertTrue(w.isFinishing());
	}

	@Test
	public void gpsWindowIsShownOnlyForVip() {
		AppSettings.setShowGpsWnd(false);
		SetGpsWndActivity w = gpsWindow();
		w.showGpsWindowBox.setChecked(true);
		assertFalse(w.showGpsWindowBox.isChecked());
		assertTrue(Area1Screens.dialogMessage().contains("只有VIP用户"));
	}

	@Test
	public void trackSavingDistanceAndTimeAreStored() {
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeTrackRecord);
		SetTrackRecordActivity t = SettingsScreens.next(gps, SetTrackRecordActivity.class);
		// 1 to 100 km: the fifth entry is 5 km.
		SettingsScreens.tapCode(t.listView, t.items, t.ITEM_INTERRUPT_DIST);
		SettingsScreens.pick(t, 4);
		assertEquals(5, JNIOMapSrv.GetTrackInterruptDist());
		assertEquals("5公里", SettingsScreens.row(t.items, t.ITEM_INTERRUPT_DIST).value);
		// Never, one day, seven days.
		SettingsScreens.tapCode(t.listView, t.items, t.ITEM_INTERRUPT_DAY);
		SettingsScreens.pick(t, 2);
		assertEquals(7, JNIOMapSrv.GetTrackInterruptDay());
		assertEquals("7天", SettingsScreens.row(t.items, t.ITEM_INTERRUPT_DAY).value);
		assertEquals(5, JNIOMapSrv.GetTrackInterruptDist());
		SettingsScreens.tapCode(t.listView, t.items, t.ITEM_FILTER_LEVEL);
		SettingsScreens.pick(t, 3);
		assertEquals(10, JNIOMapSrv.GetTrackFilterLevel());
	}

	@Test
	public void followMyPositionAndItsReturnTime() {
		AppSettings.setFollowMyPos(false);
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.followPositionId);
		SetReturnFollowActivity f = SettingsScreens.next(s, SetReturnFollowActivity.class);
		SettingsScreens.tapCode(f.listView, f.items, f.REQ_FOLLOW_POS);
		assertTrue(AppSettings.followMyPos);
		assertTrue(SettingsScreens.row(f.items, f.REQ_FOLLOW_POS).selected);
		// 15s, 30s, 60s, 120s, kept in tenths of a second.
		SettingsScreens.tapCode(f.listView, f.items, f.REQ_RETURN_TIME);
		SettingsScreens.pick(f, 2);
		assertEquals(600, AppSettings.autoReturnTime);
	}

	@Test
	public void arrowSizeIsAppliedOnConfirmAndDefaultResetsIt() {
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.arrowIconId);
		SetGpsArrowIconActivity a = SettingsScreens.next(s, SetGpsArrowIconActivity.class);
		// Default, then 24 to 144 pixels in steps of 24.
		SettingsScreens.tapCode(a.listView, a.items, a.itemSize);
		SettingsScreens.pick(a, 3);
		assertEquals(0, JNIOMapSrv.GetGpsArrowSize());
		a.widgets.rightButton.performClick();
		assertEquals(72, JNIOMapSrv.GetGpsArrowSize());

		a = SettingsScreens.open(SetGpsArrowIconActivity.class);
		assertEquals("72像素", SettingsScreens.row(a.items, a.itemSize).value);
		SettingsScreens.press(a.listView, SettingsScreens.position(a.items, a.itemDefault));
		a.widgets.rightButton.performClick();
		assertEquals(0, JNIOMapSrv.GetGpsArrowSize());
	}

	@Test
	public void speedLineLengthAndWidthAreAppliedOnConfirm() {
		SetSpeedExtLineActivity l = SettingsScreens.fromAdvanced(25, SetSpeedExtLineActivity.class);
		// Not shown, then 1, 2, 5, ... minutes.
		SettingsScreens.tapCode(l.listView, l.items, l.distanceRequestCode);
		SettingsScreens.pick(l, 3);
		SettingsScreens.tapCode(l.listView, l.items, l.widthRequestCode);
		SettingsScreens.pick(l, 2);
		l.titleBar.rightButton.performClick();
		int[] min = new int[1], width = new int[1], custom = new int[1], color = new int[1];
		JNIOMapSrv.GetSpeedExtLineInfo(min, width, custom, color);
		assertEquals(5, min[0]);
		assertEquals(2, width[0]);
		assertEquals(0, custom[0]);
	}

	@Test
	public void sharingWithChosenFriendsOffersTheFriendChooserAndSaveWaitsForTheServer() {
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeShare);
		SelLocShareActivity share = SettingsScreens.next(gps, SelLocShareActivity.class);
		// Off, all friends, chosen friends: the account's flag has sharing off.
		assertEquals(3, share.items.size());
		assertTrue(((TreeNode) share.items.get(0)).selected);
		SettingsScreens.tap(share.listView, 2);
		assertEquals(2, share.shareMode);
		assertEquals(5, share.items.size());
		SettingsScreens.press(share.listView, 4);
		android.content.Intent choose = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity();
		assertEquals(FndSelectActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(2, choose.getIntExtra("nFriendListUse", 0));
		SettingsScreens.tap(share.listView, 1);
		assertEquals(3, share.items.size());

		// Saving sends the mode; with no server to answer, the screen stays and keeps it from a second send.
		share.saveButton.performClick();
		assertFalse(share.saveButton.isEnabled());
		assertFalse(share.isFinishing());
	}
}
