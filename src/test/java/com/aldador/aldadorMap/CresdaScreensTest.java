package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The satellite imagery service: its account settings, and the paid orders, which wait behind a
 * login. The imagery service cannot be reached, so its own login times out.
 */
@RunWith(RobolectricTestRunner.class)
public class CresdaScreensTest {

	@After
	public void reset() {
		ActivityHolder.mainActivity = null;
	}

	static CresdaSetActivity settings() {
		return SettingsScreens.fromAdvanced(117, CresdaSetActivity.class);
	}

	/** A word over a picture stands whole on one line. */
	static void standsWhole(TextView word) {
		assertTrue(word.getText().toString(), word.getPaint().measureText(word.getText().toString()) <= word.getWidth());
	}

	/**
	 * On the 1080 px phone each arrow stands in the row of its button, with its word whole; a finger
	 * on the account type arrow's word opens the type picker.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFingerOnTheAccountTypeWordPicksTheType() {
		CresdaSetActivity set = settings();
		TextView word = null;
		for (View[] arrowAndButton : new View[][] {{set.chargeModeArrow, set.chargeModeButton}, {set.accountTypeArrow, set.accountTypeButton}}) {
			Rect arrow = MainScreenReachTest.shownAt(arrowAndButton[0]), button = MainScreenReachTest.shownAt(arrowAndButton[1]);
			assertTrue(arrow + " " + button, arrow.centerY() > button.top && arrow.centerY() < button.bottom);
			word = (TextView) ((ViewGroup) arrowAndButton[0].getParent()).getChildAt(1);
			standsWhole(word);
		}
		assertEquals("账号类型", word.getText().toString());
		FingerReachTest.tap(word);
		Area3Screens.choose("四维地球账户");
		assertEquals(View.VISIBLE, set.loginPanel.getVisibility());
	}

	/** The service's own account needs a name and password; its login times out unreached. */
	@Test
	public void serviceLoginTimesOut() {
		CresdaSetActivity set = settings();
		assertEquals(View.GONE, set.loginPanel.getVisibility());
		set.accountTypeButton.performClick();
		Area3Screens.choose("四维地球账户");
		assertEquals(View.VISIBLE, set.loginPanel.getVisibility());

		set.saveButton.performClick();
		assertEquals("输入您的用户名", notice(set));
		set.userNameEdit.setText("surveyor");
		set.saveButton.performClick();
		assertEquals("密码不能为空", notice(set));
		set.pwdEdit.setText("secret");
		set.saveButton.performClick();
		assertFalse(set.saveButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("登录超时", notice(set));
		assertTrue(set.saveButton.isEnabled());
		assertEquals(0, JNIOMapSrv.GetCresdaAccountType());
		assertFalse(set.isFinishing());
	}

	/** With the app's own account the charge mode is stored at once and the screen closes. */
	@Test
	public void ownAccountStoresTheChargeMode() {
		CresdaSetActivity set = settings();
		set.chargeModeButton.performClick();
		Area3Screens.choose("按流量收费");
		assertEquals(View.VISIBLE, set.buyFlowButton.getVisibility());
		set.saveButton.performClick();
		assertEquals(1, JNIOMapSrv.GetCresdaChargeMode());
		assertEquals(0, JNIOMapSrv.GetCresdaAccountType());
		assertTrue(set.isFinishing());

		// The traffic records and buying traffic for the app's own account need a login first.
		CresdaSetActivity again = settings();
		assertEquals("按流量收费", again.chargeModeButton.getText().toString());
		again.flowInfoText.performClick();
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
		again.buyFlowButton.performClick();
		ShadowActivity.IntentForResult r = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(24005, r.requestCode);
	}

	/** Ordering imagery of a drawn area, or a quarterly image, asks for a login first. */
	@Test
	public void ordersWaitBehindTheLogin() {
		StartTest.start();
		CresdaBuyActivity buy = Robolectric.buildActivity(CresdaBuyActivity.class).setup().get();
		buy.createOrderButton.performClick();
		ShadowActivity.IntentForResult r = shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(24003, r.requestCode);
		assertTrue(r.intent.getBooleanExtra("bLoginContinue", false));

		CgBuyActivity quarter = Robolectric.buildActivity(CgBuyActivity.class).setup().get();
		quarter.createOrderButton.performClick();
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
	}
}
