/*
 * Drives the company hub and the screens its menu opens under Robolectric, each test starting from
 * the main map screen that mapScreen() prepares. hub() sets the company-login flag, clicks the
 * main screen's cross icon and follows the screen that click started. menu() and follow() chain
 * screens together: open the menu, pick an entry by its text, then follow the screen that entry
 * started. The password test relies on values left by an earlier login attempt. The
 * service-settings test relies on the engine keeping a setting between two openings of the same
 * screen.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.choose;
import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static com.aldador.aldadorMap.Area09Steps.follow;
import static com.aldador.aldadorMap.Area4Screens.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The company server hub and the screens its menu opens, with no company server reachable:
 * password change, server service settings, the shared cloud and the downloaded shared data.
 */
@RunWith(RobolectricTestRunner.class)
public class CompUserListTabActivityTest {

	@Before
	public void mapScreen() {
		Area09Steps.mapScreen();
	}

	/**
	 * The hub as the company icon of the main screen opens it once logged in to the company
	 * server; no server answers here, so the login is taken as done.
	 */
	static CompUserListTabActivity hub() {
		// The flag is set before the click so the icon takes the logged-in path.
		aldadorMapActivity.isCompanyLogin = true;
		click(AppUtils.mainActivity.crossImageView);
		return follow(AppUtils.mainActivity, CompUserListTabActivity.class);
	}

	/**
	 * choose() picks the entry by its text from the menu this click shows, so the click must come
	 * first.
	 */
	static void menu(CompUserListTabActivity hub, String entry) {
		click(hub.moreButton);
		choose(entry);
	}

	@Test
	public void hubSwitchesTabsAndLogsOut() {
		CompUserListTabActivity hub = hub();
		// Each radio click flips the two lists between VISIBLE and GONE, and the test checks both
		// directions.
		click(hub.friendsRadio);
		assertEquals(View.VISIBLE, hub.userListView.getVisibility());
		assertEquals(View.GONE, hub.messageListView.getVisibility());
		click(hub.sessionRadio);
		assertEquals(View.GONE, hub.userListView.getVisibility());
		assertEquals(View.VISIBLE, hub.messageListView.getVisibility());
		assertEquals("企业用户", hub.friendsRadio.getText().toString());
		click(hub.logoutButton);
		assertTrue(hub.isFinishing());
	}

	@Test
	public void passwordChangeChecksTheLoginPasswordThenTimesOut() {
		// a login attempt sets the company user and password
		CompLoginActivity login = CompLoginActivityTest.open();
		// The password given here, pw1, is what the old-password check below compares against.
		CompLoginActivityTest.fill(login, "127.0.0.1", "1616", "alice", "pw1");
		click(login.loginButton);
		CompUserListTabActivity hub = hub();
		menu(hub, "修改密码");
		CompChgPwdActivity pwd = follow(hub, CompChgPwdActivity.class);
		// Each click reports one failed check, in a fixed order: old password, empty new password,
		// then a new password that differs from the confirmation. Each step fixes only the field
		// that failed last.
		pwd.oldPwdEdit.setText("wrong");
		click(pwd.topBar.rightButton);
		assertEquals("旧密码错误", notice(pwd));
		pwd.oldPwdEdit.setText("pw1");
		click(pwd.topBar.rightButton);
		assertEquals("密码不能为空", notice(pwd));
		pwd.newPwdEdit.setText("pw2");
		pwd.confirmPwdEdit.setText("pw3");
		click(pwd.topBar.rightButton);
		assertEquals("两次密码输入不一致", notice(pwd));
		pwd.confirmPwdEdit.setText("pw2");
		click(pwd.topBar.rightButton);
		assertTrue(Area4Screens.dialog() instanceof com.aldador.aldadorLib.WaitDialog);
		// Idling the main looper for 15 seconds lets the unanswered request's timeout fire while
		// the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("从服务器获取信息超时", dialogMessage());
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void serverServiceSettingsAreStored() {
		CompUserListTabActivity hub = hub();
		menu(hub, "查看服务器服务");
		CompSrvInfoActivity info = follow(hub, CompSrvInfoActivity.class);
		assertEquals("地图信息[无]", info.items.get(0).title);
		TreeNode noAlert = row(info, info.TYPE_NO_ALERT);
		assertFalse(noAlert.selected);
		// The row is toggled by calling onItemClick with its index in items, rather than by
		// clicking a view.
		info.onItemClick(info.listView, null, info.items.indexOf(noAlert), 0);
		click(info.titleBar.rightButton);
		assertTrue(info.isFinishing());
		// the engine keeps the setting: the screen opened again shows it on
		Area4Screens.onTop(hub);
		menu(hub, "查看服务器服务");
		info = follow(hub, CompSrvInfoActivity.class);
		assertTrue(row(info, info.TYPE_NO_ALERT).selected);
		assertEquals(1, JNIOmCompany.MyGetOmapService().bLocalNotAlert);
	}

	/**
	 * A linear scan returns the first row with the code, and throws AssertionError rather than
	 * returning null.
	 */
	static TreeNode row(CompSrvInfoActivity info, int code) {
		for (TreeNode n : info.items) {
			if (n.code == code) {
				return n;
			}
		}
		throw new AssertionError("no row " + code);
	}

	@Test
	public void sharedCloudRootAllowsNoUploadAndShowsDownloads() {
		CompUserListTabActivity hub = hub();
		menu(hub, "企业共享云端管理");
		CompShareCloudMgrActivity cloud = follow(hub, CompShareCloudMgrActivity.class);
		assertEquals(1, cloud.breadcrumb.size());
		// the root's rights come from the server, which never answered
		click(cloud.trackSetViews.buttonBack);
		assertEquals("操作失败，没有相应的权限", dialogMessage());
		Area4Screens.confirm();
		click(cloud.topBar.rightButton);
		choose("查看下载");
		assertTrue(follow(cloud, CompOsDataMgrActivity.class).items.isEmpty());
	}

	@Test
	public void downloadedSharedDataOpensFromDataManagement() {
		DataManageActivity manage = Area4Screens.start(DataManageActivity.class, new Intent(AppUtils.mainActivity, DataManageActivity.class));
		int row = 0;
		// The loop has no bound, so a missing title ends in IndexOutOfBoundsException.
		while (!"查看已下载的企业云端共享数据".equals(((TreeNode) manage.items.get(row)).title)) {
			row++;
		}
		manage.onItemClick(manage.listView, null, row, row);
		CompOsDataMgrActivity data = follow(manage, CompOsDataMgrActivity.class);
		assertEquals(0, data.listView.getCount());
		// Pressing back on the empty list is answered with a notice.
		click(data.bottomBar.buttonBack);
		assertEquals("没有任何条目", notice(data));
	}
}
