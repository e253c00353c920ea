package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advanced settings, opened from the settings list. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

	/** A choice made in the generic picker is stored in the engine and shown on the rebuilt row. */
	@Test
	public void pickedChoiceIsStoredAndShown() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.signTextArrangeItemId);
		pick(a, 2);
		assertEquals(2, JNIOMapSrv.GetSignTxtArrangeFlag());
		a.buildSettingItems();
		TreeNode row = row(a.items, a.signTextArrangeItemId);
		assertEquals(row.names.get(2), row.value);
	}

	/** The server port row stores the port of the picked entry, not its position. */
	@Test
	public void portRowStoresThePortOfTheEntry() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.omServerPortItemId);
		pick(a, 2);
		assertEquals(443, JNIOMapSrv.GetOmSrvPort());
	}

	/** The reminder switch reads "remind" while the stored flag means "hidden". */
	@Test
	public void reminderSwitchStoresTheInvertedFlag() {
		AdvancedSettingsActivity a = advanced();
		boolean hidden = AppSettings.networkPopupHidden;
		tapCode(a.listView, a.items, a.networkPopupItemId);
		assertEquals(!hidden, AppSettings.networkPopupHidden);
		a.buildSettingItems();
		assertEquals(hidden, row(a.items, a.networkPopupItemId).selected);
	}

	/** Switching the web interface on adds its settings row, which opens the interface settings. */
	@Test
	public void webInterfaceSwitchAddsItsSettingsRow() {
		AppSettings.setWebApiEnabled(false);
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.webApiItemId);
		assertTrue(AppSettings.webApiEnabled);
		tapCode(a.listView, a.items, a.webApiSettingsItemId);
		assertEquals(a.webApiSettingsItemId, requestCode(next(a, SetWebSocketActivity.class)));
	}

	/** The map key rows open their screens; the OpenCycle key is typed in a dialog and stored. */
	@Test
	public void keyRowsOpenTheirEditors() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.googleApiKeyItemId);
		next(a, SelGoogleApiKeyActivity.class);
		tapCode(a.listView, a.items, a.tiandituKeyItemId);
		next(a, SelTiandituApiKeyActivity.class);
		tapCode(a.listView, a.items, a.openCycleKeyItemId);
		input("ocm-key");
		assertEquals("ocm-key", JNIOMapSrv.GetOpenCycleApiKey());
		assertFalse(a.isFinishing());
	}
}
