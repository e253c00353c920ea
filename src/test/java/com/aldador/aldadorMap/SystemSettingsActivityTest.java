package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings list, opened from the More menu, and the preference screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {

	/** The format picked in the generic picker is stored in the engine and shown when the list is built again. */
	@Test
	public void latLngFormatIsPickedAndShown() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, s.latlangFormatId);
		pick(s, 2);
		assertEquals(2, JNIOMapSrv.GetShowLatlangFmt());

		SystemSettingsActivity again = open(SystemSettingsActivity.class);
		TreeNode row = row(again.items, again.latlangFormatId);
		assertEquals(row.names.get(2), row.value);
	}

	/** A switch row stores its setting at once; the rebuilt list shows it. */
	@Test
	public void switchRowStoresItsSetting() {
		SystemSettingsActivity s = settings();
		boolean before = AppSettings.longPressAddTag;
		tapCode(s.settingsList, s.items, s.longPressTagId);
		assertEquals(!before, AppSettings.longPressAddTag);
		s.loadItems();
		assertEquals(!before, row(s.items, s.longPressTagId).selected);
	}

	/** A value row maps the picked position to its value: arrow heading 1 km/h is stored as 1000. */
	@Test
	public void boundRowStoresTheValueOfThePickedEntry() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, s.moveSpeedId);
		pick(s, 2);
		assertEquals(1000, JNIOMapSrv.GetMoveSpeedValue());
	}

	/** A maximum zoom below the download level is stored, with a warning. */
	@Test
	public void zoomBelowDownloadLevelWarns() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, s.maxZoomId);
		pick(s, 0);
		assertEquals(JNIODef.MaxZoomLevelLow(), JNIOMapSrv.GetMaxZoomLevel());
		assertTrue(Area1Screens.dialogMessage().contains("最大下载级别超出最大缩放级别"));
	}

	/** The advanced row opens the advanced settings. */
	@Test
	public void advancedRowOpensAdvancedSettings() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, 32);
		AdvancedSettingsActivity a = next(s, AdvancedSettingsActivity.class);
		assertEquals(21001, requestCode(a));
		assertNotEquals(0, a.items.size());
	}

	/** The preference screen shows its system category under the translated title. */
	@Test
	public void preferenceScreenShowsItsCategory() {
		PreferenceActivity p = open(SystemSettings.class);
		assertEquals("系统设置", p.findPreference("preferenceCategory_systemSetting").getTitle().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
