package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tracking device of the account, as the friends' list shows it from the last login's cache: its
 * menu opens the device's screens; what they send goes to the account server, which is never
 * reachable here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitScreensTest {

	static final long UNIT = 860000000000001L;

	@Before
	public void setUp() {
		contacts();
		EngineFnd.addUnit(UNIT, "Van", 2);
	}

	/** Whether the screen started one of this class since last asked. */
	static boolean started(android.app.Activity from, Class<?> cls) {
		boolean found = false;
		for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
			found |= i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
		}
		return found;
	}

	static FndListTabActivity deviceMenu() {
		FndListTabActivity list = openFriends();
		tap(list.friendListView, "Van");
		return list;
	}

	@Test
	public void attributesShowTheDeviceAndCheckTheWidthsBeforeSaving() {
		FndListTabActivity list = deviceMenu();
		choose("设备属性");
		SetUnitInfoActivity info = next(list, SetUnitInfoActivity.class);
		assertEquals("Van", info.nameEdit.getText().toString());
		assertEquals(String.valueOf(UNIT), info.idEdit.getText().toString());

		info.lineColorEdit.setText("21");
		info.alphaEdit.setText("50");
		info.topBar.rightButton.performClick();
		assertEquals("线条宽度为1-20像素", notice(info));
		info.lineColorEdit.setText("3");
		info.alphaEdit.setText("0");
		info.topBar.rightButton.performClick();
		assertEquals("线条不透明度为1-100", notice(info));
		assertFalse(info.isFinishing());
		// Valid values are sent; with no server the request is not taken and the screen closes.
		info.alphaEdit.setText("50");
		info.topBar.rightButton.performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void parametersAskTheDeviceForItsModeAndReportItOffline() {
		FndListTabActivity list = deviceMenu();
		choose("设备参数");
		UnitArgvInfoActivity argv = next(list, UnitArgvInfoActivity.class);
		assertEquals(UNIT, argv.deviceId);
		assertEquals(2, argv.devType);
		assertEquals("设备不在线, 无法设置参数", notice(argv));
	}

	@Test
	public void fencesAreRefusedForAFriendsDeviceAndWaitForTheServersList() {
		EngineFnd.addUnit(UNIT + 1, "Bob's car", 2).idFnd = (int) BOB;
		FndListTabActivity list = openFriends();
		tap(list.friendListView, "Bob's car");
		choose("设置电子围栏");
		assertEquals("这是好友的设备，不能设置。", Area1Screens.dialogMessage());
		assertFalse(started(list, UnitRailMgrActivity.class));

		tap(list.friendListView, "Van");
		choose("设置电子围栏");
		UnitRailMgrActivity rails = next(list, UnitRailMgrActivity.class);
		assertEquals(UNIT, rails.devId);
		// Adding and editing wait for the device's fences from the server, which never come here.
		assertFalse(rails.buttonBar.buttonBack.isEnabled());
	}

	@Test
	public void historyIsForVipOnlyAndEventsQueryTheChosenDeviceOverTheLastWeek() {
		FndListTabActivity list = deviceMenu();
		choose("查看设备历史位置");
		assertTrue(Area1Screens.dialogMessage().endsWith("只有VIP用户才支持该操作"));
		assertFalse(started(list, SrhSrvGpsTrackActivity.class));

		tap(list.friendListView, "Van");
		choose("查看设备事件");
		SrhSrvGpsDevEventActivity events = next(list, SrhSrvGpsDevEventActivity.class);
		int dayBegin = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
		assertEquals(dayBegin - 7 * 24 * 3600, events.startTm);
		assertEquals(dayBegin + 24 * 3600 - 1, events.endTm);
		assertEquals("Van", SettingsScreens.row(events.items, events.typeDevice).value);
		events.toolbar.rightButton.performClick();
		assertFalse(events.toolbar.rightButton.isEnabled());

		tap(list.friendListView, "Van");
		choose("里程统计");
		MileageStatisticsActivity mileage = next(list, MileageStatisticsActivity.class);
		assertEquals("Van", mileage.deviceButton.getText().toString());
	}
}
