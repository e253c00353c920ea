package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * VIP management of an unpaid device with nobody logged in. Every purchase, upgrade and asset
 * screen sits behind the login and the purchase; those checks refuse, and offline authorization,
 * a licence check, accepts no code.
 */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

	@After
	public void reset() {
		ActivityHolder.mainActivity = null;
	}

	/** VIP management as the More menu of the running app opens it. */
	static ProManageActivity manage() {
		MoreActivity more = SettingsScreens.more();
		MoreActivityTest.tap(more, "VIP管理");
		return SettingsScreens.next(more, ProManageActivity.class);
	}

	/** A device bound to a VIP2 that is due to expire, set in test code only. */
	@org.robolectric.annotation.Implements(JNIOMapSrv.class)
	public static class BoundVip2 extends ShadowJNIOMapSrv {
		@org.robolectric.annotation.Implementation
		public static int GetMiVipLevel() {
			return 2;
		}

		@org.robolectric.annotation.Implementation
		public static int GetVipEndTime() {
			return (int) java.time.LocalDate.of(2030, 1, 31).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		}
	}

	/** The page tells the level the device is bound to and when it expires. */
	@Test
	@Config(shadows = BoundVip2.class)
	public void boundVipAndItsExpiryAreTold() {
		assertEquals("当前设备所绑定的VIP2将于2030-01-31过期", manage().statusMessageText.getText().toString());
	}

	/** Upgrading, the assets, the bound devices and the orders all ask for a login first. */
	@Test
	public void purchasesWaitBehindTheLogin() {
		ProManageActivity vip = manage();
		assertEquals(View.GONE, vip.statusMessageText.getVisibility());
		while (shadowOf(vip).getNextStartedActivity() != null) {
			// what the app started before
		}
		for (View button : new View[] {vip.upgradeButton, vip.propertyButton, vip.unbindButton, vip.orderButton}) {
			button.performClick();
			assertEquals("您还未登录，是否现在登录？", dialogMessage());
			assertEquals(null, shadowOf(vip).getNextStartedActivity());
			ShadowDialog.getLatestDialog().dismiss();
		}
		vip.upgradeButton.performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
		assertFalse(JNIOMapSrv.IsVip());
	}

	/** The privileges button lists what each VIP level adds. */
	@Test
	public void privilegesAreListed() {
		ProManageActivity vip = manage();
		vip.privilegeButton.performClick();
		Intent list = shadowOf(vip).getNextStartedActivity();
		assertEquals(TextListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("VIP特权", list.getStringExtra("strTitle"));
		assertEquals(3, list.getStringArrayListExtra("strContentList").size());
	}

	/** Offline authorization accepts no code and keeps no backup to restore; the device stays unpaid. */
	@Test
	public void offlineAuthorizationAcceptsNoCode() {
		ProManageActivity vip = manage();
		vip.offlineAuthButton.performClick();
		VipAuthOfflineActivity auth = SettingsScreens.next(vip, VipAuthOfflineActivity.class);
		assertEquals(View.GONE, auth.restoreLayout.getVisibility());
		// Managing other machines' authorizations is a VIP feature.
		assertEquals(View.GONE, auth.authManageButton.getVisibility());

		auth.authorizeButton.performClick();
		assertEquals("授权码不能为空", notice(auth));
		auth.authCodeEdit.setText("0123456789ABCDEF0123456789ABCDEF");
		auth.authorizeButton.performClick();
		assertEquals("无效的授权码", notice(auth));
		assertFalse(JNIOMapSrv.IsVip());
		assertEquals(0, JNIOMapSrv.GetVipLevel());
	}

	/** On a phone each picture button shows its word beside it; a finger on 查看VIP特权 lists the privileges, each named, and one on its 关闭 closes the list. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void buttonsStandWithTheirWords() {
		ProManageActivity vip = manage();
		View[] buttons = {vip.unbindButton, vip.upgradeButton, vip.propertyButton, vip.orderButton, vip.offlineAuthButton, vip.privilegeButton};
		TextView[] words = {vip.unbindLabel, vip.upgradeLabel, vip.assetsLabel, vip.ordersLabel, vip.offlineAuthLabel, vip.privilegeLabel};
		String[] texts = {"VIP设备解绑", "升级到VIP", "我的财产", "我的订单", "离线授权", "查看VIP特权"};
		for (int i = 0; i < buttons.length; i++) {
			SignAttachSetActivityTest.standsBy(buttons[i], words[i], texts[i]);
		}
		ObjectSearchTest.scrollToAndTap(vip, vip.privilegeButton);
		TextListActivity screen = SettingsScreens.next(vip, TextListActivity.class);
		Intent list = screen.getIntent();
		assertEquals("VIP特权", list.getStringExtra("strTitle"));
		assertFalse(list.getStringArrayListExtra("strContentList").toString(), list.getStringArrayListExtra("strContentList").toString().contains("null"));
		FingerReachTest.tap(screen.btnClose);
		assertTrue(screen.isFinishing());
	}
}
