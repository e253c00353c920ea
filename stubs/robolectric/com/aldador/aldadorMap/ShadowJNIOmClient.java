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

	/** A user search by name or phone number: the account server is never reached, its reply (18) times out. */
	@Implementation
	public static void SendSrhFnd(byte[] name, boolean tel) {
		EngineServer.timeout(18);
	}

	/** A user's security information: the account server is never reached, its reply (238) times out. */
	@Implementation
	public static void SendGetUserSecInfo(byte[] mail, long time, long flag, long type) {
		EngineServer.timeout(238);
	}

	/** A text's word check: the account server is never reached, its reply (652) times out. */
	@Implementation
	public static void SendWordFilterCheck(byte[] word) {
		EngineServer.timeout(652);
	}

	/** No sync thread runs (the cloud cannot be reached): its run flag is 0. */
	@Implementation
	public static VcSyncThreadParam GetSyncThreadParam(boolean company) {
		return EngineStore.setting("SyncThreadParam", VcSyncThreadParam.class);
	}

	// ---- contacts of the last account (EngineFnd) ----

	@Implementation
	public static FndList GetFndListItem(boolean createNew, boolean company, long id) {
		return EngineFnd.friend(id);
	}

	@Implementation
	public static FndExtData GetFndExtDataItem(boolean createNew, long id) {
		return EngineFnd.ext(id);
	}

	@Implementation
	public static FndList[] GetFndList(boolean lock, boolean company) {
		return EngineFnd.friends();
	}

	@Implementation
	public static int GetFndNum() {
		return EngineFnd.friends().length;
	}

	@Implementation
	public static VcUnitList GetUnitListItem(boolean hint, long id) {
		return EngineStore.copyOf(EngineFnd.S().units.get(id));
	}

	@Implementation
	public static UnitExtData GetUnitExtDataItem(boolean hint, long id) {
		return EngineStore.copyOf(EngineFnd.S().unitExt.get(id));
	}

	@Implementation
	public static VcUnitList[] GetUnitList(boolean hint) {
		return EngineFnd.units();
	}

	@Implementation
	public static int GetUnit() {
		return EngineFnd.S().units.size();
	}

	/** The friend who shared the device with this account, or 0 for the account's own. */
	@Implementation
	public static int GetUserDevBelong(long id) {
		VcUnitList u = EngineFnd.S().units.get(id);
		return u == null ? 0 : u.idFnd;
	}

	@Implementation
	public static VcUserQunDetail GetQunDetail(boolean company, boolean hide, long id) {
		return EngineFnd.qun(id);
	}

	@Implementation
	public static int GetUserQunDetialCnt(boolean company) {
		return EngineFnd.qunList().size();
	}

	@Implementation
	public static VcUserQunDetail GetUserQunDetialByIndex(boolean company, boolean hide, int index) {
		java.util.List<VcUserQunDetail> l = EngineFnd.qunList();
		return index >= 0 && index < l.size() ? EngineFnd.qun(l.get(index).uqi.idQun) : null;
	}

	@Implementation
	public static int IsQunOwner(boolean company, boolean hide, long id) {
		return EngineFnd.ownerState(id);
	}

	/** Called as (company, hide, group, user); user 0 is the logged-in account. */
	@Implementation
	public static VcQunMemberInfo GetQunMemberInfo(boolean company, boolean hide, long qun, long user) {
		return EngineFnd.member(qun, user);
	}

	@Implementation
	public static int CanAddQunMember(boolean company, boolean hide, long qun, int n) {
		return EngineFnd.canAdd(qun, n);
	}

	@Implementation
	public static String GetQunFndName(boolean company, boolean hide, long qun, long user) {
		return EngineFnd.memberName(qun, user);
	}

	@Implementation
	public static String GetQunFndNameShort(boolean company, boolean hide, long qun, long user) {
		return EngineFnd.memberName(qun, user);
	}

	/** Called as (friend, list kind, hide, company). */
	@Implementation
	public static void SetHideFnd(long id, int kind, boolean hide, boolean company) {
		EngineFnd.setHidden(id, hide);
	}

	@Implementation
	public static int IsHideFnd(long id, int kind, boolean company) {
		return EngineFnd.S().hidden.contains(id) ? 1 : 0;
	}

	@Implementation
	public static void SetFndGroup(long id, int group) {
		EngineFnd.setGroup(id, group);
	}

	@Implementation
	public static int ChangeFndGroupInfo(String name, int parent, int group, boolean company) {
		return EngineFnd.changeGroup(name, parent, group);
	}

	@Implementation
	public static String GetChangeFndGroupErr(int err) {
		return EngineFnd.groupErr(err);
	}

	/**
	 * Called as (friend, message, text, company). The message is kept in the friend's chat,
	 * waiting to be sent, as no server can be reached; its id is returned, or -1 for a text over
	 * the limit.
	 */
	@Implementation
	public static long SendFndMsg(long idFnd, long msg, byte[] text, boolean company) {
		if (text != null && text.length > JNIODef.MAX_FND_MSG_TXT()) {
			return -1;
		}
		return EngineFnd.log(idFnd, EngineFnd.me(), "", 0, EngineFnd.text(text), JNIOCommon.htime(), 17).m.idLog;
	}

	/**
	 * Called as (friend or group, account, message, company): a copy of a logged message joins
	 * that chat, waiting to be sent as SendFndMsg's; its id, or 0 for an unknown message.
	 */
	@Implementation
	public static long ResendFndMsg(long idFnd, long user, long idLog, boolean company) {
		EngineFnd.Msg m = EngineFnd.byId(idLog);
		return m == null ? 0 : EngineFnd.log(idFnd, EngineFnd.me(), "", m.m.type, m.text, JNIOCommon.htime(), 17).m.idLog;
	}

	/** Switches following the friend on the map; true while he is followed. */
	@Implementation
	public static boolean SetMapFollowFnd(long id, long mac) {
		return EngineFnd.follow(id);
	}

	/** Opening a chat (flag set) reads its messages. */
	@Implementation
	public static void ResetUnreadMsgCount(boolean company, boolean hide, long id, boolean flag) {
		if (flag) {
			EngineFnd.markChatRead(id);
		}
	}

	@Implementation
	public static int GetQunStaShowCnt(boolean company) {
		return EngineFnd.S().staShows.size();
	}

	@Implementation
	public static VcQunStaShow GetQunStaShowByIndex(boolean company, boolean convert, int index) {
		java.util.List<VcQunStaShow> l = EngineFnd.S().staShows;
		return index >= 0 && index < l.size() ? EngineStore.copyOf(l.get(index)) : null;
	}
}
