package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's toolbar, menu and buttons reach the screens and modes they name. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	aldadorMapActivity map;

	@Before
	public void startApp() {
		map = StartTest.start();
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	String clickAndGetStarted(int viewId) {
		map.findViewById(viewId).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void favoritesTabOpensTheFavoritesFolders() {
		map.findViewById(R.id.tabLayout3).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(ObjItemMgrActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getExtras().containsKey("idObj"));
	}

	@Test
	public void hereTabOpensMyPosition() {
		assertEquals(HereIActivity.class.getName(), clickAndGetStarted(R.id.tabLayout4));
	}

	@Test
	public void moreTabOpensTheMoreMenu() {
		assertEquals(MoreActivity.class.getName(), clickAndGetStarted(R.id.tabLayout5));
	}

	@Test
	public void editTabOpensTheEditSheet() {
		map.findViewById(R.id.tabLayout2).performClick();
		assertNotEquals(0, AppUtils.featureFlags & 0x100000);
		assertTrue(map.findViewById(R.id.bottomSheetLayout).isShown());
	}

	@Test
	public void optionsMenuOpensItsScreens() {
		assertTrue(shadowOf(map).clickMenuItem(3));
		assertEquals(MoreActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(map).clickMenuItem(7));
		assertEquals(ObjItemMgrActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(map).clickMenuItem(2));
		assertEquals(HereIActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapButtonsOpenTheirScreens() {
		assertEquals(MoreActivity.class.getName(), clickAndGetStarted(R.id.menuImage));
		assertEquals(SystemSettingsActivity.class.getName(), clickAndGetStarted(R.id.settingsImage));
		assertEquals(FndListTabActivity.class.getName(), clickAndGetStarted(R.id.friendImage));
		assertEquals(ObjItemMgrActivity.class.getName(), clickAndGetStarted(R.id.favoriteImage));
	}

	@Test
	public void pickingOnTheMapCanGoBackToTheAskingScreen() {
		Bundle extras = new Bundle();
		extras.putInt("iData", 7);
		map.setPendingTarget(MoreActivity.class, extras, null);
		assertTrue(map.findViewById(R.id.layoutSideBar).isShown());
		map.findViewById(R.id.boxButtonLeft).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("iData", 0));
		assertFalse(map.findViewById(R.id.layoutSideBar).isShown());
	}

	@Test
	public void measureButtonsStartTheirModes() {
		map.findViewById(R.id.distanceImage).performClick();
		assertEquals(ErrorCodes.MODE_DISTANCE, map.mapMode);
		map.findViewById(R.id.areaImage).performClick();
		assertEquals(ErrorCodes.MODE_AREA, map.mapMode);
		map.findViewById(R.id.measureCloseImage).performClick();
		assertEquals(MapEditMode.NONE, map.mapMode);
	}
}
