package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.confirm;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static com.aldador.aldadorMap.Area4Screens.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The company server login, its reverse proxy switch and its authorised servers. No company server
 * can be reached: the address is this machine, where nothing listens, and the login's reply times
 * out after the 15 seconds the screen waits.
 */
@RunWith(RobolectricTestRunner.class)
public class CompLoginActivityTest {

	@Before
	public void mapScreen() {
		Area09Steps.mapScreen();
	}

	/** The login screen as the company icon of the main screen opens it while not logged in. */
	static CompLoginActivity open() {
		click(AppUtils.mainActivity.crossImageView);
		return Area4Screens.follow(AppUtils.mainActivity, CompLoginActivity.class);
	}

	static void fill(CompLoginActivity login, String host, String port, String user, String pwd) {
		login.hostEdit.setText(host);
		login.portEdit.setText(port);
		login.userEdit.setText(user);
		login.pwdEdit.setText(pwd);
	}

	@Test
	public void loginToAnUnreachableServerTimesOut() {
		CompLoginActivity login = open();
		assertEquals("1616", login.portEdit.getText().toString());
		fill(login, "127.0.0.1", "1616", "alice", "pw1");
		click(login.loginButton);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("登录超时", dialogMessage());
		confirm();
		assertFalse(login.isFinishing());
		// nothing was saved: the address list stays empty
		assertEquals(0, JNIOMapSrv.DbCfgGetCompLoginExtListP().iData);
	}

	@Test
	public void hostAndPortAreCheckedBeforeConnecting() {
		CompLoginActivity login = open();
		fill(login, "  ", "1616", "alice", "pw1");
		click(login.loginButton);
		assertEquals("服务器地址不能为空", notice(login));
		fill(login, "127.0.0.1", " ", "alice", "pw1");
		click(login.loginButton);
		assertEquals("端口号不能为空", notice(login));
		// anonymous login empties and hides the user; auto login keeps the password remembered
		login.anonymousBox.setChecked(true);
		assertEquals("", login.userEdit.getText().toString());
		assertEquals(View.GONE, login.userEdit.getVisibility());
		login.autoLoginBox.setChecked(true);
		assertTrue(login.rememberPwdBox.isChecked());
		login.rememberPwdBox.setChecked(false);
		assertFalse(login.autoLoginBox.isChecked());
	}

	@Test
	public void reverseProxySwitchIsKeptForItsHost() {
		CompLoginActivity login = open();
		click(login.proxyButton);
		assertEquals("服务器地址不能为空", notice(login));
		login.hostEdit.setText("127.0.0.1");
		click(login.proxyButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		ReverseProxySetActivity proxy = Area4Screens.open(login, ReverseProxySetActivity.class, req);
		TreeNode use = proxy.items.get(0);
		assertFalse(use.selected);
		proxy.onSlipChanged(use.switchButton, true);
		click(proxy.confirmButton);
		Area4Screens.giveBack(login, req[0], proxy);
		assertTrue(login.reverseProxy);
		// opened again, the proxy screen shows the switch on
		click(login.proxyButton);
		proxy = Area4Screens.open(login, ReverseProxySetActivity.class, req);
		assertTrue(proxy.items.get(0).selected);
	}

	@Test
	public void authorisedServersPickedAreSaved() {
		CompLoginActivity login = open();
		// no authorisation list came from the account server: the screen closes at once
		click(login.authButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		assertTrue(Area4Screens.open(login, SetCompLoginAuthActivity.class, req).isFinishing());
		// the list the account server's reply (642) hands on for servers not yet on this device
		VcCompLoginAuthUser[] offered = {server("Acme", "127.0.0.1", 1616), server("Beta", "127.0.0.2", 1717)};
		Intent intent = new Intent(login, SetCompLoginAuthActivity.class)
				.putExtra("oCompLoginAuth", offered).putExtra("lVaue_idUser", 7L).putExtra("oluList", new LocalUser[0]);
		SetCompLoginAuthActivity auth = Area4Screens.start(SetCompLoginAuthActivity.class, intent);
		assertEquals(3, auth.items.size());
		// untick the second server, keep the first
		auth.onItemClick(auth.listView, null, 2, 2);
		click(auth.views.rightButton);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		login.onActivityResult(login.reqAuthSet, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		VcMyMixData saved = JNIOMapSrv.DbCfgGetCompLoginExtListP();
		assertEquals(1, saved.iData);
		assertEquals("127.0.0.1", DataUtils.bytesToString(JNIOConvObj.MyGetCompUserLoginExtObj(saved.llData, 0).strSrvHost));
		assertEquals("127.0.0.1", login.hostEdit.getText().toString());
	}

	/** 地址's list shows 删除 on each saved address's button; a finger on it asks to delete that address. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void savedAddressShowsItsDeleteWord() {
		CompLoginActivity login = open();
		click(login.authButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		Area4Screens.open(login, SetCompLoginAuthActivity.class, req);
		Intent intent = new Intent(login, SetCompLoginAuthActivity.class).putExtra("oCompLoginAuth", new VcCompLoginAuthUser[] {server("Acme", "127.0.0.1", 1616)})
				.putExtra("lVaue_idUser", 7L).putExtra("oluList", new LocalUser[0]);
		SetCompLoginAuthActivity auth = Area4Screens.start(SetCompLoginAuthActivity.class, intent);
		click(auth.views.rightButton);
		Area4Screens.giveBack(login, req[0], auth);
		FingerReachTest.tap(login.historyButton);
		FingerReachTest.tap(FingerReachTest.entry(Area4Screens.dialog().getWindow().getDecorView(), "删除"));
		assertEquals("确定要删除地址[127.0.0.1]吗？", dialogMessage());
	}

	static VcCompLoginAuthUser server(String company, String host, int port) {
		VcCompLoginAuthUser u = new VcCompLoginAuthUser();
		u.strCompany = DataUtils.utf8Bytes(company);
		u.strHost = DataUtils.utf8Bytes(host);
		u.iPort = port;
		return u;
	}
}
