package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The "More" menu, opened as the main screen and the bottom bar open it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	static MoreActivity open() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Taps the menu row with this title. */
	static void tap(MoreActivity more, String title) {
		for (int i = 0; i < more.menuItems.size(); i++) {
			if (title.equals(((TreeNode) more.menuItems.get(i)).getTitle())) {
				more.menuList.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The data deletion row, the one row whose title starts with 删除. */
	static void tapDataDeletion(MoreActivity more) {
		for (int i = 0; i < more.menuItems.size(); i++) {
			String title = ((TreeNode) more.menuItems.get(i)).getTitle();
			if (title != null && title.startsWith("删除")) {
				more.menuList.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no data deletion row");
	}

	static ShadowActivity.IntentForResult next(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static String target(ShadowActivity.IntentForResult r) {
		return r.intent.getComponent().getClassName();
	}

	/** Rows open their screens; About and Conversion open the same tabs in two modes. */
	@Test
	public void rowsOpenTheirScreens() {
		MoreActivity more = open();
		tap(more, "设置");
		ShadowActivity.IntentForResult r = next(more);
		assertEquals(SystemSettingsActivity.class.getName(), target(r));
		assertEquals(21001, r.requestCode);
		tap(more, "选择地图");
		assertEquals(ChooseMapActivity.class.getName(), target(next(more)));
		tap(more, "关于");
		r = next(more);
		assertEquals(AboutTabActivity.class.getName(), target(r));
		assertNull(r.intent.getExtras());
		tap(more, "换算");
		r = next(more);
		assertEquals(AboutTabActivity.class.getName(), target(r));
		assertTrue(r.intent.getBooleanExtra("bConvert", false));
	}

	/** My property needs a login: without one the user is asked, and OK opens the login screen. */
	@Test
	public void propertyAsksForLogin() {
		MoreActivity more = open();
		tap(more, "我的财产");
		assertNull(next(more));
		confirm();
		assertEquals(LoginActivity.class.getName(), target(next(more)));
	}

	/** The search lists the matching features; a screen opens at once, an action shows its path. */
	@Test
	public void searchFindsFeatures() {
		MoreActivity more = open();
		more.rightButton.performClick();
		assertEquals(View.VISIBLE, more.bottomList.getVisibility());
		assertEquals(View.GONE, more.menuList.getVisibility());
		more.searchInput.setText("v ip");
		assertEquals(2, more.bottomList.getAdapter().getCount());
		assertEquals("购买VIP", ((TreeNode) more.clickedItems.get(0)).title);
		assertEquals("VIP管理", ((TreeNode) more.clickedItems.get(1)).title);
		assertEquals("更多->VIP管理", ((TreeNode) more.clickedItems.get(1)).description);

		more.bottomList.performItemClick(null, 1, 1);
		assertEquals(ProManageActivity.class.getName(), target(next(more)));
		more.bottomList.performItemClick(null, 0, 0);
		assertNull(next(more));
		assertTrue(dialogMessage().contains("更多->购买VIP"));

		more.cancelButton.performClick();
		assertEquals(View.VISIBLE, more.menuList.getVisibility());
		assertEquals("", more.searchInput.getText().toString());
	}

	/** Deleting all data with the configuration resets the stored settings and ends with 20011. */
	@Test
	public void dataDeletionResetsConfiguration() {
		MoreActivity more = open();
		AppSettings.saveBoolean(more, "KEY_TOOLBAR_CLR_CUSTOM", true);
		JNIOMapSrv.SetShowLenUnitFmt(IntConstants.LENGTH_TYPE_IMPERIAL);
		tapDataDeletion(more);
		ShadowActivity.IntentForResult r = next(more);
		assertEquals(DataDelActivity.class.getName(), target(r));
		assertEquals(107, r.requestCode);
		assertTrue(r.intent.getBooleanExtra("bDataMgr", false));

		Intent data = new Intent().putExtra("iDelFlag", JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB | JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB);
		shadowOf(more).receiveResult(r.intent, Activity.RESULT_OK, data);
		assertFalse(AppSettings.getBoolean(RuntimeEnvironment.getApplication(), "KEY_TOOLBAR_CLR_CUSTOM", true));
		assertEquals(IntConstants.LENGTH_TYPE_METRIC, JNIOMapSrv.GetShowLenUnitFmt());
		assertEquals(20011, shadowOf(more).getResultCode());
		assertTrue(more.isFinishing());
	}

	/** A cancelled deletion leaves everything as it was. */
	@Test
	public void cancelledDeletionKeepsTheScreen() {
		MoreActivity more = open();
		tapDataDeletion(more);
		shadowOf(more).receiveResult(next(more).intent, Activity.RESULT_CANCELED, null);
		assertFalse(more.isFinishing());
	}

	/** A tap on the title bar shows the debug entry, which opens the debug screen. */
	@Test
	public void titleBarRevealsDebugEntry() {
		MoreActivity more = open();
		int rows = more.menuItems.size();
		more.bottomToolbar.performClick();
		assertEquals(rows + 1, more.menuItems.size());
		tap(more, "调试环境信息");
		assertEquals(DbgEvnInfoActivity.class.getName(), target(next(more)));
	}
}
