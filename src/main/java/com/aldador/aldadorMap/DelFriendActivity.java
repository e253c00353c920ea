/*
 * Asks the user to confirm deleting a friend whose id arrives as a long in the intent extras, then
 * performs the deletion. The friend record from JNIOmClient.GetFndListItem decides the prompt:
 * flag 1 or 3 asks about deleting the friend, flag 2 asks about removing oneself from that
 * friend's list and hides removeFromListCheck. Any other flag, a missing record or a zero id
 * finishes the activity at once. On OK, the flag and checkbox states are turned into a deletion
 * flag for JNIOMapLib.DelFnd.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class DelFriendActivity extends DebounceActivity implements View.OnClickListener {
	TextView messageView;
	CheckBox removeFromListCheck, deleteChatCheck;
	Button okButton, cancelButton;
	long friendId;
	FndList friend = null;

	/**
	 * getLong yields 0 for an absent key, so a missing id fails the same check as an explicit 0.
	 */
	boolean readFriendId() {
		Bundle b = this.getIntent().getExtras();
		if (b == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		friendId = b.getLong("lValud_idFnd");

		if (friendId == 0) {
			AppLog.logDetail(this, "InitBundleData data == 0");
			return false;
		}
		return true;
	}

	void initLabels() {
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(cancelButton, LangUtil.translate("取消"));

		UiHelper.setTextIfChanged(removeFromListCheck, LangUtil.translate("从对方好友列表中删除"));
		UiHelper.setTextIfChanged(deleteChatCheck, LangUtil.translate("删除聊天记录"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!readFriendId()) {
			finish();
			return;
		}

		// A null lookup result ends the activity before any layout is inflated, so onClick can
		// always read friend.flag.
		friend = JNIOmClient.GetFndListItem(true, false, friendId);
		if (friend == null) {
			finish();
			return;
		}
		String s;

		setTitle(LangUtil.translate("删除好友"));
		oFun.setWindowStyle(this, 3);

		setContentView(LayoutIds.delFriend);

		messageView = (TextView) findViewById(ViewIds.textMessage);
		removeFromListCheck = (CheckBox) findViewById(ViewIds.checkFromList);
		deleteChatCheck = (CheckBox) findViewById(ViewIds.checkDelChat);

		okButton = (Button) findViewById(ViewIds.btnOk);
		cancelButton = (Button) findViewById(ViewIds.btnCancel);

		initLabels();

		boolean isParent = oFun.isInParent(this);
		if (isParent) {
			oFun.adjustForParent(this, true);
		}

		// This switch and the one in onClick must accept the same flags. Here, unknown flags
		// finish the activity, so the default branch in onClick is not reached through this
		// screen.
		switch (friend.flag) {
			case 1:
			case 3:
				s = LangUtil.fillPlaceholders(LangUtil.translate("您确定要删除好友 \"%1\" 吗？"), DataUtils.bytesToString(friend.strNick));
				break;
			case 2:
				s = LangUtil.fillPlaceholders(LangUtil.translate("您确定要从 \"%1\" 的好友列表中删除自己吗？"), DataUtils.bytesToString(friend.strNick));
				removeFromListCheck.setVisibility(View.GONE);
				break;
			default:
				finish();
				return;
		}
		UiHelper.setTextIfChanged(messageView, s);

		okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {

		if (v == okButton) {
			boolean bFromList = removeFromListCheck.isChecked();
			boolean bDelCht = deleteChatCheck.isChecked();
			// Flag 1 or 3 sends 1, or 3 when removeFromListCheck is checked. For example, a flag-1
			// friend with the box checked sends 3. Flag 2 always sends 2, so its hidden checkbox
			// has no effect.
			int nFlag = 1;
			switch (friend.flag) {
				case 1:
				case 3:
					if (bFromList) {
						nFlag = 3;
					}
					break;
				case 2:
					nFlag = 2;
					break;
				default:
					nFlag = 1;
					break;
			}
			JNIOMapLib.DelFnd(friend.idFnd, nFlag, bDelCht);

			// After DelFnd, the activity finishes with the cancelled result and then calls
			// ActivityHolder.refreshAllActivities.
			UiHelper.finishCancelled(this);
			ActivityHolder.refreshAllActivities();
		} else if (v == cancelButton) {
			finish();
		}
	}
}
