/*
 * Shows forum score statistics for the user id passed in the launch extras. onCreate binds the
 * views, registers a handler for command group 122, then sends command 121 with the id as bytes.
 * The UserScoreInfo in the reply is rendered by showScoreInfo. When the reply's id matches the
 * logged-in user, the title marks it as the user's own and the available score is filled in; for
 * anyone else that layout is hidden.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class UserBbsInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback {
	TopBarViews titleBar;
	TextView totalScoreLabel, totalScoreView, rankLabel, rankView, availableScoreLabel, availableScoreView,
					postCountLabel, postCountView, replyCountLabel, replyCountView;
	LinearLayout rankLayout, hiddenForOthersLayout;
	/**
	 * Read from the extra key exactly as spelled; a missing key gives 0.
	 */
	long	userId;

	void setLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("积分信息"));
		UiHelper.setTextIfChanged(totalScoreLabel, LangUtil.translate("总积分"));
		UiHelper.setTextIfChanged(rankLabel, LangUtil.translate("总积分排名"));
		UiHelper.setTextIfChanged(availableScoreLabel, LangUtil.translate("可用分"));
		UiHelper.setTextIfChanged(postCountLabel, LangUtil.translate("发帖数量"));
		UiHelper.setTextIfChanged(replyCountLabel, LangUtil.translate("回帖数量"));
	}
	public void showScoreInfo(UserScoreInfo userScoreInfo) {
	    UserInfo ui = JNIOmClient.GetUserInfo(false);
		UiHelper.setVisibilityIfChanged(rankLayout, View.VISIBLE);
		String empty = LangUtil.translate("无");
		// A rank of 0 is treated as unranked and shown with the translated placeholder.
		String rankStr = userScoreInfo.uscoreidx != 0 ? LangUtil.format("%s", userScoreInfo.uscoreidx) : empty;

		UiHelper.setTextIfChanged(totalScoreView, LangUtil.format("%s", userScoreInfo.uscore));
		UiHelper.setTextIfChanged(rankView, rankStr);
		UiHelper.setTextIfChanged(postCountView, LangUtil.format("%s", userScoreInfo.bbstitle));
		UiHelper.setTextIfChanged(replyCountView, LangUtil.format("%s", userScoreInfo.bbsreply));

		// Compared with the logged-in user's id from the native client to choose between the own
		// and the other-user view.
		if (userScoreInfo.idUser == ui.id) {
			UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("我的积分信息"));
			UiHelper.setTextIfChanged(availableScoreView, LangUtil.format("%s", userScoreInfo.rscore));
		} else {
			UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.format("[%s]%s", DataUtils.bytesToString(userScoreInfo.strUser), LangUtil.translate("的积分信息")));
			UiHelper.setVisibilityIfChanged(hiddenForOthersLayout, View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Without extras there is no user to query, so the screen closes.
		if (b == null) { finish(); return; }
		userId = b.getLong("lVaue_idUser");
		setContentView(ResourceIds3.userBbsInfoLayout);
		totalScoreLabel = (TextView)findViewById(ViewIds.totalScoreLabel);
		totalScoreView = (TextView)findViewById(ViewIds.totalScoreView);
		rankLabel = (TextView)findViewById(ViewIds.rankLabel);
		rankView = (TextView)findViewById(ViewIds.rankView);
		availableScoreLabel = (TextView)findViewById(ViewIds.availableScoreLabel);
		availableScoreView = (TextView)findViewById(ViewIds.availableScoreView);
		postCountLabel = (TextView)findViewById(ViewIds.postCountLabel);
		postCountView = (TextView)findViewById(ViewIds.postCountView);
		replyCountLabel = (TextView)findViewById(ViewIds.replyCountLabel);
		replyCountView = (TextView)findViewById(ViewIds.replyCountView);
		rankLayout = (LinearLayout)findViewById(ViewIds.rankLayout);
        hiddenForOthersLayout = (LinearLayout)findViewById(ViewIds.hiddenForOthersLayout);
		
		titleBar = new TopBarViews(this);
		setLabels();
		titleBar.setClickListeners(this, false);
		// Registered before command 121 is sent, so the group 122 reply reaches onResult;
		// onDestroy removes it.
		OmCmdCallback.SetCmdCallback(122, true, 0, this);
		JNIOmClient.SendCmdByte(121, 0, AppUtils.longToBytes(userId));
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(122, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onResult(NativeHandle handle) {
		// Group 122 is the only one registered here, so the payload is cast without checking the
		// group.
		showScoreInfo((UserScoreInfo) handle.extra);
	}

}
