package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmCompany, the client of the company
 * (enterprise) server (EngineCloud). No company server can be reached, so nothing connects or logs
 * in (IsConnect, IsLogin false); a command's reply times out (see SetCompCmdCallbackL). The login
 * user and password the screen sets, and the service settings, are kept and read back; this
 * device's registration code is its machine code (EngineServer).
 */
@Implements(JNIOmCompany.class)
public class ShadowJNIOmCompany {

	@Implementation
	public static void SetLoginUser(byte[] user, byte[] pwd) {
		EngineCloud.setLoginUser(user, pwd);
	}

	/** No white list of company servers is configured: every host may be used, with no tip. */
	@Implementation
	public static byte[] CheckCompWhiteList(byte[] host, boolean[] canUse) {
		canUse[0] = true;
		return null;
	}

	@Implementation
	public static boolean CheckLoginPwd(byte[] pwd) {
		return EngineCloud.checkLoginPwd(pwd);
	}

	/** The service settings the engine holds: nothing received from a server, and what was set. */
	@Implementation
	public static VcOmapService MyGetOmapService() {
		return EngineStore.setting("CompOmapService", VcOmapService.class);
	}

	@Implementation
	public static boolean MySetOmapService(VcOmapService service) {
		EngineStore.setSetting("CompOmapService", service);
		return true;
	}

	@Implementation
	public static void SetUseShareLayer(int flag) {
		EngineStore.setSetting("CompUseShareLayer", flag);
	}

	@Implementation
	public static int GetUseShareLayer() {
		return EngineStore.intSetting("CompUseShareLayer", 0);
	}

	/**
	 * This device's registration code for offline authorization: its machine code (EngineServer),
	 * made from OS information, which canUse[0] reports.
	 */
	@Implementation
	public static String GetMeVipRegCode(boolean[] canUse) {
		if (canUse != null && canUse.length > 0) {
			canUse[0] = true;
		}
		return EngineServer.machineCodeText();
	}
}
