package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/**
 * The login screen and the screens it leads to (registration, code-scan confirmation). The account
 * server is never reachable: a login attempt times out, and the input checks answer before it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The login screen as the More menu of the running app opens it when "buy VIP" needs a login
	 * (request 11).
	 */
	static LoginActivity openFromMore() {
		StartTest.start();
		MoreActivity more = MoreActivityTest.open();
		MoreActivityTest.tap(more, "购买VIP");
		ShadowActivity.IntentForResult r = MoreActivityTest.next(more);
		assertEquals(LoginActivity.class.getName(), MoreActivityTest.target(r));
		assertEquals(11, r.requestCode);
		LoginActivity login = open(LoginActivity.class, r.intent);
		onTop(login);
		return login;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void reset() {
		AppSettings.iPwdLockTime = 0;
		AppSettings.strPwdLockUser = "";
		ActivityHolder.mainActivity = null;
	}

	/**
	 * The purchase waits behind the login; on a phone a finger reaches the fields and 登录, and a
	 * login attempt without a server times out.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void loginWithoutServerTimesOut() {
		LoginActivity login = openFromMore();
		FingerReachTest.tap(login.userNameInput);
		assertTrue(login.userNameInput.hasFocus());
		login.userNameInput.setText("alice");
		FingerReachTest.tap(login.passwordInput);
		assertTrue(login.passwordInput.hasFocus());
		login.passwordInput.setText("secret1");
		FingerReachTest.tap(login.loginButton);
		assertNull(login.pgdMe);
		assertEquals("登录超时", dialogMessage());
		assertFalse(JNIOmClient.IsLogin());
		assertFalse(login.isFinishing());
	}

	/**
	 * The screen opens in name login, the only one it offers, with only that login's fields and
	 * labels shown, each label under the toolbar and just above its field.
	 */
	@Test
	public void nameLoginShowsOnlyItsFields() {
		LoginActivity login = openFromMore();
		labelAbove(login.toolbar, login.usernameLabel, login.userNameInput);
		labelAbove(login.toolbar, login.passwordLabel, login.passwordInput);
		for (View phone : new View[] {login.phoneInput, login.codeInput, login.getCodeButton, login.phoneLabel, login.codeLabel}) {
			assertFalse(phone.isShown());
		}
	}

	static void labelAbove(View toolbar, View label, View field) {
		int[] bar = new int[2], above = new int[2], below = new int[2];
		toolbar.getLocationOnScreen(bar);
		label.getLocationOnScreen(above);
		field.getLocationOnScreen(below);
		assertTrue(label.isShown() && field.isShown());
		assertTrue(above[1] >= bar[1] + toolbar.getHeight());
		assertEquals(above[1] + label.getHeight(), below[1]);
	}

	/**
	 * With a saved user, a finger on the name field's arrow opens the list of saved users just below
	 * the field. Nothing saves a user without the account server, so the test gives the screen one.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void savedUsersOpenJustBelowTheNameField() {
		LoginActivity login = openFromMore();
		login.userNames.add("alice");
		int[] field = new int[2], list = new int[2];
		login.userNameInput.getLocationInWindow(field);
		float x = field[0] + login.userNameInput.getWidth() - login.userNameInput.getPaddingRight() - 5;
		float y = field[1] + login.userNameInput.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = login.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(login.userListPanel.isShown());
		login.userListPanel.getLocationInWindow(list);
		assertEquals(field[1] + login.userNameInput.getHeight(), list[1]);
	}

	/** A missing name or password is refused before anything is sent. */
	@Test
	public void emptyNameOrPasswordIsRefused() {
		LoginActivity login = openFromMore();
		login.userNameInput.setText("   ");
		login.passwordInput.setText("secret1");
		login.loginButton.performClick();
		assertEquals("请输入ID, 用户名或者手机号", dialogMessage());
		assertNull(login.pgdMe);

		login.userNameInput.setText("alice");
		login.passwordInput.setText("");
		login.loginButton.performClick();
		assertEquals("请输入密码", notice(login));
		assertNull(login.pgdMe);
	}

	/** After five wrong passwords the user is locked out for 30 minutes; other users go on. */
	@Test
	public void lockedUserWaitsHalfAnHour() {
		LoginActivity login = openFromMore();
		AppSettings.iPwdLockTime = JNIOCommon.htime() - 60;
		AppSettings.strPwdLockUser = "alice";
		login.userNameInput.setText("alice");
		login.passwordInput.setText("secret1");
		login.loginButton.performClick();
		assertTrue(dialogMessage().startsWith("密码连续错误超过5次"));
		assertNull(login.pgdMe);

		login.userNameInput.setText("bob");
		login.loginButton.performClick();
		assertTrue(login.pgdMe.isShowing());

		AppSettings.iPwdLockTime = JNIOCommon.htime() - 31 * 60;
		login.userNameInput.setText("alice");
		login.loginButton.performClick();
		assertTrue(login.pgdMe.isShowing());
	}

	/** Auto-login needs a remembered password: the two boxes keep each other consistent. */
	@Test
	public void autoLoginImpliesRememberedPassword() {
		LoginActivity login = openFromMore();
		login.autoLoginCheck.setChecked(true);
		assertTrue(login.rememberCheck.isChecked());
		login.rememberCheck.setChecked(false);
		assertFalse(login.autoLoginCheck.isChecked());
	}

	/** The registration link opens the registration screen; its result fills the form. */
	@Test
	public void registrationResultFillsTheForm() {
		LoginActivity login = openFromMore();
		login.registerText.performClick();
		ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1, r.requestCode);

		Intent data = new Intent().putExtra("strUserName", "carol").putExtra("strPassword", "pw123")
				.putExtra("strPhoneNumber", "").putExtra("bSetSecure", false);
		shadowOf(login).receiveResult(r.intent, Activity.RESULT_OK, data);
		assertEquals("carol", login.userNameInput.getText().toString());
		assertEquals("pw123", login.passwordInput.getText().toString());
		assertNull(login.pgdMe);
	}

	/** Forgotten password opens the method screen; the Google button asks the sign-in service. */
	@Test
	public void forgottenPasswordAndGoogleSignIn() {
		LoginActivity login = openFromMore();
		login.forgotPwdText.performClick();
		assertEquals(FgPwdMethodActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		login.qrScanButton.performClick();
		ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1001, r.requestCode);
		// The sign-in service gives no account: the screen stays as it was.
		shadowOf(login).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent());
		assertFalse(login.isFinishing());
	}

	/** The Google button shows its word whole on the 1080 px phone; a finger on it asks the sign-in service. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFingerOnTheGoogleAccountWordAsksTheSignInService() {
		LoginActivity login = openFromMore();
		TextView word = (TextView) FingerReachTest.entry(login.getWindow().getDecorView(), "谷歌账号");
		CresdaScreensTest.standsWhole(word);
		FingerReachTest.tap(word);
		assertEquals(1001, shadowOf(login).getNextStartedActivityForResult().requestCode);
	}

	/** A new user meets the privacy terms first; the login screen closes. */
	@Test
	public void privacyTermsComeFirst() {
		AppSettings.putBoolean(RuntimeEnvironment.getApplication(), "bShowPrivacy", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PermPrivacyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("bPermFirstShow", false));
		assertTrue(login.isFinishing());
	}

	/** A login that carried a scanned login code hands it to the main screen, which asks to confirm. */
	@Test
	public void scannedLoginCodeIsConfirmed() {
		aldadorMapActivity map = StartTest.start();
		Intent data = new Intent().putExtra("strQrLoginUrl", "qrlogin:4711");
		// Nothing on the main screen asks for this login yet: its handler is called as the login returns.
		map.onActivityResult(21002, Activity.RESULT_OK, data);
		Intent started;
		do {
			started = shadowOf(map).getNextStartedActivity();
		} while (started != null && !QrLoginActivity.class.getName().equals(started.getComponent().getClassName()));
		assertEquals("qrlogin:4711", started.getStringExtra("strQrLoginUrl"));

		QrLoginActivity confirm = open(QrLoginActivity.class, started);
		confirm.confirmButton.performClick();
		assertEquals(20001, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());

		QrLoginActivity cancel = open(QrLoginActivity.class, started);
		cancel.cancelButton.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
	}

	/**
	 * A finger on 注册 opens registration with its title in the toolbar and each label just above
	 * its field, down to 完成 on the phone's screen; phone registration's fields stay hidden.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void registrationLabelsStandAboveTheirFields() {
		LoginActivity login = openFromMore();
		FingerReachTest.tap(login.registerText);
		RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
		assertTrue(reg.titleLabel.isShown() && reg.titleLabel.getParent() == reg.statusBarToolbar);
		labelAbove(reg.statusBarToolbar, reg.usernameLabel, reg.usernameInput);
		labelAbove(reg.statusBarToolbar, reg.nicknameLabel, reg.nicknameInput);
		labelAbove(reg.statusBarToolbar, reg.passwordLabel, reg.passwordInput);
		labelAbove(reg.statusBarToolbar, reg.passwordConfirmLabel, reg.passwordConfirmInput);
		int[] finish = new int[2];
		reg.finishButton.getLocationOnScreen(finish);
		assertTrue(finish[1] + reg.finishButton.getHeight() <= reg.getWindow().getDecorView().getHeight());
		for (View phone : new View[] {reg.phoneInput, reg.verifyCodeInput, reg.getCodeButton, reg.phoneLabel, reg.verifyCodeLabel}) {
			assertFalse(phone.isShown());
		}
	}

	/** Registration checks the user name when it is left, and the passwords against each other. */
	@Test
	public void registrationChecksNameAndPasswords() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent(host(), RegisterActivity.class));
		onTop(reg);
		reg.usernameInput.setText("bob smith!");
		reg.onFocusChange(reg.usernameInput, false);
		assertEquals("用户名不能含有非法字符 !", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		reg.usernameInput.setText("123456");
		reg.onFocusChange(reg.usernameInput, false);
		assertEquals("用户名不能全部是数字", dialogMessage());

		reg.passwordInput.setText("secret1");
		reg.passwordConfirmInput.setText("secret2");
		reg.passwordConfirmInput.getOnFocusChangeListener().onFocusChange(reg.passwordConfirmInput, false);
		assertEquals("两次密码输入不一致", notice(reg));
	}
}
