/*
 * Shows one server message taken from the system message list and sends the user's reply. onCreate
 * reads the message from AppUtils.systemMsgListActivity.selectedMessage and registers itself in
 * AppUtils.systemMsgActivity until onDestroy. showMessage picks which of the three buttons stay
 * visible by message type and read flag, then renders the text. onClick marks the message read,
 * then for types 111 and 112 sends a qun-member accept or deny through JNIOmClient, and for other
 * types sends a friend reply code through JNIOMapLib.AddFndReply.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class SystemMsgActivity extends ImmersiveBaseActivity implements
		View.OnClickListener {
	Button btnAddFriend;
	Button btnAccept;
	Button btnReject;
	TextView tvContent;
	TextView tvInfo;
	StatusBarToolbar toolbar;
	TextView tvTitle;
	TextView tvSubtitle;

	VcSrvMessage message = null;
	/**
	 * Copied from message.type in showMessage and read by onClick, so showMessage must run first.
	 */
	int msgType = 0;

	public void showMessage() {
		VcSrvMessage msg = message;
		msgType = msg.type;
		// Types 1, 111 and 112 hide only the add-friend button, type 2 keeps all three, and any
		// other type is marked read on display and hides every button.
		switch (msgType) {
		case 1:
		case 111:
		case 112: {
			UiHelper.setVisibilityIfChanged(btnAddFriend, View.GONE);
		} break;
		case 2: {
		} break;
		default: {
			markRead();
			UiHelper.setVisibilityIfChanged(btnAddFriend, View.GONE);
			UiHelper.setVisibilityIfChanged(btnAccept, View.GONE);
			UiHelper.setVisibilityIfChanged(btnReject, View.GONE);
		} break;
		}

		// An already-read message (non-zero flag) hides all buttons whatever its type.
		if (message.iReadFlag != 0) {
			UiHelper.setVisibilityIfChanged(btnAddFriend, View.GONE);
			UiHelper.setVisibilityIfChanged(btnAccept, View.GONE);
			UiHelper.setVisibilityIfChanged(btnReject, View.GONE);
		}

		setTitle(msg.sTitle);
		String text;
		// sData is appended on a second line only when it is non-null and non-empty.
		if (msg.sData != null && msg.sData.isEmpty() == false) {
			text = LangUtil.format("%s\n%s", msg.sContent, msg.sData);
		} else {
			text = msg.sContent;
		}

		UiHelper.setTextIfChanged(tvContent, text);
	}

	void setTitles() {
		UiHelper.setTextIfChanged(tvTitle, LangUtil.L2("\u7cfb\u7edf\u6d88\u606f"));
		UiHelper.setTextIfChanged(btnAddFriend, LangUtil.L2("\u540c\u610f\u5e76\u6dfb\u52a0\u5bf9\u65b9\u4e3a\u597d\u53cb"));
		UiHelper.setTextIfChanged(btnAccept, LangUtil.L2("\u540c\u610f"));
		UiHelper.setTextIfChanged(btnReject, LangUtil.L2("\u62d2\u7edd"));
	}

	@Override
	public void onClick(View v) {
		if (oFun.isActionBlocked(this)) {
			return;
		}

		// Marked read before any reply is tried, so even a failed parse below leaves the message
		// marked.
		markRead();

		// Reply codes: add-friend sends 3; accept sends 1 for type 1, else 2; reject sends 100 for
		// type 1, else 4.
		int nReply = 1;
		if (v == btnAddFriend) {
			nReply = 3;
		} else if (v == btnAccept) {
			if (msgType == 112
					|| msgType == 111) {
				// One-element arrays act as out-parameters filled by ParseSrvMsgQunInfo.
				long[] qunName = new long[1];
				long[] idqun = new long[1];
				if (JNIOCommon.ParseSrvMsgQunInfo(message.pInfo, qunName, idqun) == false) {
					oFun.showTipDialog(this, LangUtil.L2("\u672a\u77e5\u9519\u8bef"));
					return;
				}
				int nRet = JNIOmClient.CanAddQunMember(false, true, idqun[0],
						1);
				// A result of 0 shows the two-part message; a negative result replaces it with a
				// message that carries nRet in its placeholder.
				if (nRet <= 0) {
					String strErr = LangUtil.format("%s, %s",
							LangUtil.L2("\u65e0\u6cd5\u6dfb\u52a0\u6210\u5458"),
							LangUtil.L2("\u5c06\u8d85\u51fa\u4eba\u6570\u9650\u5236"));
					if (nRet < 0)
						strErr = LangUtil
								.fillPlaceholders(LangUtil.L2("\u672a\u77e5\u9519\u8bef[%1]"), nRet);
					oFun.showTipDialog(this, strErr);
					return;
				}

				// Sends 4 for type 112 and 2 for type 111.
				JNIOmClient.SendAddQunMember(false,
						(msgType == 112) ? 4
								: 2, idqun[0], qunName,
						null);
				finish();
				return;
			}
			if (msgType == 1)
				nReply = 1;
			else
				nReply = 2;
		} else if (v == btnReject) {
			if (msgType == 112
					|| msgType == 111) {
				long[] qunName = new long[1];
				long[] idqun = new long[1];
				if (JNIOCommon.ParseSrvMsgQunInfo(message.pInfo, qunName, idqun) == false) {
					oFun.showTipDialog(this, LangUtil.L2("\u672a\u77e5\u9519\u8bef"));
					return;
				}
				JNIOmClient.SendDenyAddQunMember(message.idFrom, idqun[0]);
				finish();
				return;
			} else {
				if (msgType == 1)
					nReply = 100;
				else
					nReply = 4;
			}
		} else {
			// Clicks from other views send nothing, though markRead has already run.
			return;
		}

		// The friend info must come back with exactly four entries and entries 0 and 2 non-null;
		// otherwise the activity closes without replying.
		byte[][] fi = JNIOMapLib.GetAddFndInfo(message.pInfo);
		if (fi == null || fi.length != 4) {
			finish();
			return;
		}
		if (fi[0] != null && fi[2] != null)
			JNIOMapLib.AddFndReply(message.idFrom, fi[0], fi[2],
					message.iiAuth, nReply, null);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a selected message in the list activity there is nothing to show, so the
		// activity finishes before inflating its layout.
		if (AppUtils.systemMsgListActivity == null
				|| AppUtils.systemMsgListActivity.selectedMessage == null) {
			finish();
			return;
		}
		message = AppUtils.systemMsgListActivity.selectedMessage;

		setContentView(LayoutIds.systemMsg);
		tvContent = (TextView) findViewById(ViewIds.textContent);
		tvInfo = (TextView) findViewById(ViewIds.textInfo);
		btnAddFriend = (Button) findViewById(ViewIds.btnAddFriend);
		btnAccept = (Button) findViewById(ViewIds.btnAccept);
		btnReject = (Button) findViewById(ViewIds.btnReject);

		tvTitle = findViewById(ViewIds.toolbarTitle);
		toolbar = findViewById(ViewIds.toolbar);
		tvSubtitle = findViewById(ViewIds.toolbarSubtitle);
		toolbar.setNavigationOnClickListener(v -> finish());
		setTitles();

		// showMessage runs before the listeners are attached, so msgType is set before any click
		// can reach onClick.
		showMessage();
		btnAddFriend.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		AppUtils.systemMsgActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static reference does not outlive this activity.
		AppUtils.systemMsgActivity = null;
		super.onDestroy();
	}

	public void markRead() {
		// Updates the message's stored flag by its log ID, then refreshes all activities so their
		// lists show the change.
		JNIOMapSrv.DbSetSrvMsgUnread(message.idLog);
		AppUtils.refreshAllActivities();
	}
}
