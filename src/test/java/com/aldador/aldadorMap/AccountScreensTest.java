package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The privacy terms, the permission list and the account settings of a user with no account. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@After
	public void reset() {
		ActivityHolder.mainActivity = null;
	}

	/** Taps the button of the list row with this code, as its row view does. */
	static void tapRowButton(ListView list, java.util.List<?> items, int code) {
		for (int i = 0; i < items.size(); i++) {
			if (((TreeNode) items.get(i)).code == code) {
				View row = list.getAdapter().getView(i, null, list);
				row.findViewById(ViewIds.buttonItemMiddle).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + code);
	}

	/** On first start the terms come first; agreeing stores it, and the map screen goes on. */
	@Test
	public void agreeingToTheTermsStartsTheMap() {
		aldadorMapActivity map = StartTest.launch(false);
		ShadowActivity.IntentForResult r = shadowOf(map).getNextStartedActivityForResult();
		PermPrivacyActivity terms = open(PermPrivacyActivity.class, r.intent);
		assertEquals(View.INVISIBLE, terms.titleBar.leftButton.getVisibility());
		tapRowButton(terms.listView, terms.items, terms.agreeId);
		assertFalse(AppSettings.readBool(terms, "bShowPrivacy", true));
		assertTrue(terms.isFinishing());
		shadowOf(map).receiveResult(r.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		StartTest.runMapService(map);
		StartTest.assertMapShown(map);
	}

	/** Declining asks again; insisting closes the terms without storing anything. */
	@Test
	public void decliningTheTermsStoresNothing() {
		aldadorMapActivity map = StartTest.launch(false);
		PermPrivacyActivity terms = open(PermPrivacyActivity.class, shadowOf(map).getNextStartedActivityForResult().intent);
		tapRowButton(terms.listView, terms.items, terms.disagreeId);
		ShadowDialog.getLatestDialog().findViewById(ViewIds.btnNegative).performClick();
		assertTrue(terms.isFinishing());
		assertTrue(AppSettings.readBool(terms, "bShowPrivacy", true));
	}

	/** From More the terms show no agree rows; their title button lists the missing permissions. */
	@Test
	public void permissionListShowsWhatIsMissing() {
		MoreActivity more = SettingsScreens.more();
		MoreActivityTest.tap(more, "隐私与服务协议");
		PermPrivacyActivity terms = SettingsScreens.next(more, PermPrivacyActivity.class);
		for (Object item : terms.items) {
			assertTrue(((TreeNode) item).code != terms.agreeId);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		terms.titleBar.rightButton.performClick();
		Intent intent = shadowOf(terms).getNextStartedActivity();
		assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());

		RequestPermissionActivity perms = open(RequestPermissionActivity.class, intent);
		TreeNode storage = (TreeNode) perms.permissionItems.get(0);
		TreeNode camera = (TreeNode) perms.permissionItems.get(1);
		assertEquals(Manifest.permission.CAMERA, camera.description);
		assertFalse(camera.visible);
		assertTrue(storage.visible);
		assertEquals("申请", storage.value);
		// A missing permission is turned on in the system settings of the app.
		perms.permissionList.performItemClick(null, 0, 0);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(perms).getNextStartedActivity().getAction());
	}

	/** The account settings of nobody show an empty account; every change asks for a login first. */
	@Test
	public void accountSettingsAskForALogin() {
		aldadorMapActivity map = StartTest.start();
		map.friendImage.performClick();
		Intent tabs = shadowOf(map).getNextStartedActivity();
		assertEquals(FndListTabActivity.class.getName(), tabs.getComponent().getClassName());
		FndListTabActivity friends = open(FndListTabActivity.class, tabs);
		friends.myInfoButton.performClick();
		Intent info = shadowOf(friends).getNextStartedActivity();
		assertEquals(UserInfoSettingActivity.class.getName(), info.getComponent().getClassName());
		UserInfoSettingActivity settings = open(UserInfoSettingActivity.class, info);
		onTop(settings);
		assertEquals("绑定", settings.bindPhoneButton.getText().toString());
		settings.changePasswordCheck.setChecked(true);
		settings.titleBar.rightButton.performClick();
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
		assertTrue(settings.titleBar.rightButton.isEnabled());
		settings.bindPhoneButton.performClick();
		confirm();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * 我的账户 on a phone: each label stands by its field, the password rows show with their labels
	 * once 修改密码 is ticked, and each picture button with its word; a finger on 我的财产 asks for a login.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void accountLabelsStandByTheirFields() {
		aldadorMapActivity map = StartTest.start();
		map.friendImage.performClick();
		FndListTabActivity friends = open(FndListTabActivity.class, shadowOf(map).getNextStartedActivity());
		friends.myInfoButton.performClick();
		UserInfoSettingActivity s = open(UserInfoSettingActivity.class, shadowOf(friends).getNextStartedActivity());
		onTop(s);
		assertFalse(s.oldPasswordEdit.isShown());
		FingerReachTest.tap(s.changePasswordCheck);
		View[] fields = {s.userIdEdit, s.nickEdit, s.oldPasswordEdit, s.newPasswordEdit, s.confirmPasswordEdit,
				s.verifySettingButton, s.locationShareButton, s.publishSettingButton,
				s.myPropertyButton, s.accountSecurityButton, s.trackSettingButton, s.gpsTrackButton, s.qrCodeButton};
		TextView[] words = {s.idLabel, s.nickLabel, s.oldPasswordLabel, s.newPasswordLabel, s.confirmPasswordLabel,
				s.verifyLabel, s.locationShareLabel, s.publishLabel,
				s.myAssetLabel, s.accountSecurityLabel, s.locationSettingLabel, s.historyLocationLabel, s.qrCodeLabel};
		String[] texts = {"ID", "昵称", "旧密码", "新密码", "密码确认", "验证设置", "位置分享", "发布设置",
				"我的财产", "账户安全", "位置采集设置", "查看我的历史位置", "二维码"};
		for (int i = 0; i < fields.length; i++) {
			SignAttachSetActivityTest.standsBy(fields[i], words[i], texts[i]);
		}
		ObjectSearchTest.scrollToAndTap(s, s.myPropertyButton);
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
	}

	/** Binding a phone checks the number; without a connection the code request is given back. */
	@Test
	public void phoneBindingNeedsANumberAndAConnection() {
		UserTelBindActivity bind = open(UserTelBindActivity.class, new Intent(host(), UserTelBindActivity.class));
		onTop(bind);
		assertEquals("绑定", bind.titleBar.titleText.getText().toString());
		bind.phoneEdit.setText("12-34");
		bind.getCodeButton.performClick();
		assertEquals("手机号非法或者长度不对", notice(bind));
		assertTrue(bind.getCodeButton.isEnabled());

		bind.phoneEdit.setText("13800138000");
		bind.getCodeButton.performClick();
		assertFalse(bind.getCodeButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("网络异常,请检查网络是否正常", dialogMessage());
		assertTrue(bind.getCodeButton.isEnabled());

		bind.codeEdit.setText("12345");
		bind.titleBar.rightButton.performClick();
		assertEquals("验证码必须是6位数字", notice(bind));
	}
}
