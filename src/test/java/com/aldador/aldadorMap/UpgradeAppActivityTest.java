/*
 * Checks the update screen by building it after the command message handler is set up, then
 * feeding it a version reply as command 52 through the same callback path the engine uses. A newer
 * version code enables the upgrade button and shows the length and notes; an equal code or a null
 * reply leaves it disabled.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The update check: the version reply (command 52) decides what the screen offers. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAppActivityTest {

	static UpgradeAppActivity open() {
		OmCmdCallback.InitMsgListenerHandler();
		UpgradeAppActivity screen = Robolectric.buildActivity(UpgradeAppActivity.class).setup().get();
		onTop(screen);
		return screen;
	}

	/** Delivers the server's reply to command 51 the way the engine does, to the registered screen. */
	static void reply(UpgradeAppActivity screen, VersionInfo vi) {
		// Registers the screen for command 52; the returned handle is what the send call
		// addresses.
		long cls = OmCmdCallback.appendCtxNoramlCmd(52, screen);
		OmCmdCallback.SendMsgCommandObj(cls, 52, 0, 0, vi);
		// Runs the posted message now, so the screen has handled the reply before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionEnablesUpgrade() {
		UpgradeAppActivity screen = open();
		assertFalse(screen.upgradeButton.isEnabled());
		VersionInfo vi = new VersionInfo();
		vi.iVersion = AppSettings.versionCode + 235;
		vi.iVersionLen = 2048000;
		vi.strVersionInfo = DataUtils.utf8Bytes("1. 新功能\r\n2. 修复");
		reply(screen, vi);
		assertTrue(screen.upgradeButton.isEnabled());
		assertTrue(screen.versionText.getText().toString().contains("2048000"));
		screen.newFeaturesButton.performClick();
		// The reply's "\r\n" line breaks come out as "\n" in the notice.
		assertEquals("1. 新功能\n2. 修复", notice(screen));
	}

	@Test
	public void sameVersionOrNoReplyOffersNothing() {
		UpgradeAppActivity screen = open();
		VersionInfo vi = new VersionInfo();
		vi.iVersion = AppSettings.versionCode;
		reply(screen, vi);
		assertFalse(screen.upgradeButton.isEnabled());
		assertTrue(screen.versionText.getText().toString().contains("当前版本已是最新版本"));

		// A null reply stands for no answer from the server.
		reply(screen, null);
		assertEquals("检测新版本失败, 请检测网络是否可用", notice(screen));
	}
}
