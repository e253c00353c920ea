package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmClient. The web interface
 * service's configuration is stored and read back; the service itself, the network, the account
 * and the map drawing keep Robolectric's default answers (not started, not logged in).
 */
@Implements(JNIOmClient.class)
public class ShadowJNIOmClient {

	@Implementation
	public static void SetWebSocketConf(VcWebSocketConf conf) {
		EngineStore.setSetting("WebSocketConf", conf);
	}

	@Implementation
	public static VcWebSocketConf GetWebSocketConf() {
		return EngineStore.setting("WebSocketConf", VcWebSocketConf.class);
	}

	/** The server's clock: without a server, this machine's. */
	@Implementation
	public static int GetSrvTime() {
		return JNIOCommon.htime();
	}

	/** Nobody is logged in: the account has no id and no name. */
	@Implementation
	public static UserInfo GetUserInfo(boolean company) {
		return EngineStore.setting("UserInfo", UserInfo.class);
	}

	/** No phone number is bound to the account (EngineServer: the server is never reached). */
	@Implementation
	public static VcUserBindTel GetUserBindTel() {
		VcUserBindTel tel = new VcUserBindTel();
		tel.strTel = new byte[0];
		return tel;
	}

	/** No sync thread runs (the cloud cannot be reached): its run flag is 0. */
	@Implementation
	public static VcSyncThreadParam GetSyncThreadParam(boolean company) {
		return EngineStore.setting("SyncThreadParam", VcSyncThreadParam.class);
	}
}
