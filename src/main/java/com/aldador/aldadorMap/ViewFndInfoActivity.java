/*
 * Shows and edits how one friend is drawn and tracked on the map. onCreate reads the friend id and
 * online flag from the intent extras, loads the friend's list entry and extra data from the native
 * client, fills the editors, and registers for command results 40 and 18 before requesting the
 * friend's details. onResult feeds those replies back into the screen: the details re-enable the
 * controls that onCreate disabled, a search reply updates the nickname, and location replies move
 * the map or close the screen. Saving validates the editors and passes everything to
 * JNIOMapLib.SetFndInfo in one call, then finishes. The static sInstance is set only once onCreate
 * completes and is cleared in onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StatusBarToolbar;

import java.util.ArrayList;

public class ViewFndInfoActivity extends ImmersiveBaseActivity
        implements android.widget.CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        SlipButton.OnSlipChangedListener, ResultCallback, DialogHandler {
    /**
     * Assigned as the very last step of a successful onCreate and reset in onDestroy, so an early
     * finish in onCreate leaves it unchanged.
     */
    public static ViewFndInfoActivity sInstance;
	StatusBarToolbar toolbar;
	TextView titleText, saveButton;
	TextView idLabel, userNameLabel, nickLabel, locateLabel, lineWidthLabel, linePixelLabel, lineColorLabel;
	TextView circleWidthLabel, circlePixelLabel, circleColorLabel;
	TextView iconLabel;
	TextView opacityLabel, nickVisibleLabel, trackLabel, followLabel;
	EditText idEdit, userNameEdit, nickEdit, lineWidthEdit, opacityEdit, circleWidthEdit;
	ImageButton iconPick, lineColorPick, circleColorPick;
	TextView iconCaption;
	Button refreshButton, signButton, trackButton, blockButton, cloudShareButton, historyButton, groupButton,
			createTeamButton, pointTransferButton, pointSyncButton, clearChatButton,
			deleteFndButton, queryStatusButton;
	Button iconButton;
	RelativeLayout lineRow, iconRow, circleRow, circleLayout;
	SlipButton nickVisibleSwitch, realTrackSwitch, followSwitch;
	Button autoGetButton;
	TreeNode styleSelector;

    /**
     * Filled from the command 40 reply; refreshUserInfo ignores it unless its id equals fndId.
     */
    UserInfo fndUserInfo = null;
    /**
     * Request codes given to started activities and matched in onActivityResult.
     */
    final int reqCloseActivity = 2;
	final int reqStyleSelect = 3;
	final int reqPicSelect = 4;
	final int reqGroupSelect = 5;
	final int reqCodeSix = 6;
    final int reqCodeSeven = 7;
	/**
	 * Set by the query-status button; the command 44 handler clears it and closes the screen with
	 * an OK result once a location for this friend arrives.
	 */
	boolean waitingLocation = false;
	/**
	 * The index is autoGetMode: 0 means no automatic update and 1 means automatic update of the
	 * friend's location.
	 */
	final String[] autoGetOptions = {
            LangUtil.translate("不自动更新"),
            LangUtil.translate("自动更新好友位置")};
    /**
     * Clamped to 0 or 1 in onCreate so that it can always index autoGetOptions.
     */
    int autoGetMode = 0;
	boolean online = false;
	/**
	 * Cleared by handleDialog when its dialog is handed back, or by onResult when finishCommand
	 * reports the command finished.
	 */
	CommandProgressDialog pendingDialog = null;
	long fndId;
	/**
	 * lineColor and circleColor are stored after applyColor has passed them through
	 * DataUtils.withAlpha(c, true); picIndex is the selected icon id and starts at 1.
	 */
	int circleColor, lineColor, picIndex;

	/**
	 * Fills every label and button with translated text, then hides the sign, track, block and
	 * cloud-share buttons. Their click branches stay wired up in onClick.
	 */
	void initLabels()
	{
	    UiHelper.setTextIfChanged(titleText, LangUtil.translate("查看好友信息"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
	    UiHelper.setTextIfChanged(idLabel, "ID");
		UiHelper.setTextIfChanged(userNameLabel, LangUtil.translate("用户名"));
		UiHelper.setTextIfChanged(nickLabel, LangUtil.translate("昵称"));
		UiHelper.setTextIfChanged(locateLabel, LangUtil.translate("定位"));

		UiHelper.setTextIfChanged(lineWidthLabel, LangUtil.translate("线条宽度"));
		UiHelper.setTextIfChanged(linePixelLabel, LangUtil.translate("像素"));
		UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));
		UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("好友图标"));

		UiHelper.setTextIfChanged(circleWidthLabel, LangUtil.translate("圆点宽度"));
		UiHelper.setTextIfChanged(circlePixelLabel, LangUtil.translate("像素"));
		UiHelper.setTextIfChanged(circleColorLabel, LangUtil.translate("圆点颜色"));
		UiHelper.setTextIfChanged(opacityLabel, LangUtil.translate("不透明度"));
		UiHelper.setTextIfChanged(nickVisibleLabel, LangUtil.translate("在地图上显示昵称"));
		UiHelper.setTextIfChanged(trackLabel, LangUtil.translate("记录轨迹"));
		UiHelper.setTextIfChanged(followLabel, LangUtil.translate("立刻跟随"));

		UiHelper.setTextIfChanged(refreshButton, LangUtil.translate("刷新"));
		UiHelper.setTextIfChanged(signButton, LangUtil.translate("查看好友发布的签名"));
		UiHelper.setTextIfChanged(trackButton, LangUtil.translate("查看好友发布的轨迹"));
		UiHelper.setTextIfChanged(blockButton, LangUtil.translate("查看好友签名过的地块"));
		UiHelper.setTextIfChanged(cloudShareButton, LangUtil.translate("查看好友云端分享"));
		UiHelper.setTextIfChanged(historyButton, LangUtil.translate("查看好友历史位置"));
		UiHelper.setTextIfChanged(groupButton, LangUtil.translate("更改所在分组"));
		UiHelper.setTextIfChanged(createTeamButton, LangUtil.translate("创建队伍"));
		UiHelper.setTextIfChanged(pointTransferButton, LangUtil.translate("点对点传输"));
		UiHelper.setTextIfChanged(pointSyncButton, LangUtil.translate("点对点同步"));
		UiHelper.setTextIfChanged(clearChatButton, LangUtil.translate("清空聊天记录"));
		UiHelper.setTextIfChanged(deleteFndButton, LangUtil.translate("删除好友"));

		UiHelper.setTextIfChanged(queryStatusButton, LangUtil.translate("显示好友位置"));
        UiHelper.setVisibilityIfChanged(signButton, View.GONE);
        UiHelper.setVisibilityIfChanged(trackButton, View.GONE);
        UiHelper.setVisibilityIfChanged(blockButton, View.GONE);
        UiHelper.setVisibilityIfChanged(cloudShareButton, View.GONE);
	}

	/**
	 * Returns false when there are no extras or the friend id is 0; an absent "lValud_idFnd" key
	 * also reads as 0. An absent "bOnline" key reads as false, which disables the point-to-point
	 * buttons.
	 */
	boolean loadIntentExtras() {
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		if (b == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		fndId = b.getLong("lValud_idFnd");
		online = b.getBoolean("bOnline");
		if (fndId == 0) {
			AppLog.logDetail(this, "InitBundleData data == 0");
			return false;
		}
		
		return true;
	}

	/** 更新用户信息控件 */
	public void refreshUserInfo() {
		AppLog.logInfo(this, " ResetUserInfo");
		UserInfo u = fndUserInfo;
		if (u == null || u.id != this.fndId)
			return;

		// Only the user name is taken from the detail. The four enable calls undo the disabling
		// done at the end of onCreate.
		UiHelper.setTextIfChanged(userNameEdit, DataUtils.bytesToString(u.strUser));
		this.saveButton.setEnabled(true);
		this.refreshButton.setEnabled(true);
		this.groupButton.setEnabled(true);
		this.createTeamButton.setEnabled(true);
	}

	/**
	 * Colours with hasAlpha false are passed through DataUtils.withAlpha(c, true) before being
	 * stored. The value goes into lineColor or circleColor according to which picker button is
	 * given. Any other button only gets its background colour set.
	 */
	public void applyColor(int c, boolean hasAlpha, ImageButton btn) {
        if (!hasAlpha)
            c = DataUtils.withAlpha(c, true);
        if (btn == lineColorPick)
            lineColor = c;
        else if (btn == circleColorPick)
            circleColor = c;
        btn.setBackgroundColor(c);
    }

	/** 显示图标 */
	public void showIcon(int i)
	{
		// The caption below the icon shows the translated word for icon with the numeric id on a
		// second line, for example "(ID: 7)".
		Bitmap b = oFun.getIconBitmap(i);
		this.iconPick.setImageBitmap(b);
        String desc = LangUtil.format("%s\n(ID: %d)", LangUtil.translate("图标"), i);
        UiHelper.setTextIfChanged(iconCaption, desc);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the intent extras and the two native records must be present; otherwise the
		// activity finishes before any layout is inflated.
		boolean b = loadIntentExtras();
		if (b == false) {
			finish();
			return;
		}

		FndList fndData = JNIOmClient.GetFndListItem(true, false, this.fndId);
		FndExtData fndExtData = JNIOmClient.GetFndExtDataItem(true, this.fndId);
		if (fndData == null || fndExtData == null) {
			finish();
			return;
		}

        // The elapsed time of setContentView is logged, and the time for the rest of setup is
        // logged further down.
        long tLastApp = System.currentTimeMillis();
        this.setContentView(LayoutIds.view_fnd_info);
        long tNowApp = System.currentTimeMillis();
        long tSetContentView = tNowApp - tLastApp;
        AppLog.logInfo(this,LangUtil.format("setContentView:%d", tSetContentView));
        tLastApp = tNowApp;

        toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
        titleText = (TextView) findViewById(ViewIds.textView_title);
        saveButton = (TextView) findViewById(ViewIds.textView_save);
		idLabel = (TextView) findViewById(ViewIds.textView_idLabel);
		userNameLabel = (TextView) findViewById(ViewIds.textView_userNameLabel);
		nickLabel = (TextView) findViewById(ViewIds.textView_nickLabel);
		refreshButton = (Button) findViewById(ViewIds.btn_refresh);
		locateLabel = (TextView) findViewById(ViewIds.textView_locateLabel);

		lineWidthLabel = (TextView) findViewById(ViewIds.textView_lineWidthLabel);
		linePixelLabel = (TextView) findViewById(ViewIds.textView_linePixelLabel);
		lineColorLabel = (TextView) findViewById(ViewIds.textView_lineColorLabel);
		lineRow = (RelativeLayout) findViewById(ViewIds.layout_line);
		iconLabel = (TextView) findViewById(ViewIds.textView_iconLabel);
		iconButton = (Button) findViewById(ViewIds.btn_iconStyle);
		iconRow = (RelativeLayout) findViewById(ViewIds.layout_icon);
		iconCaption = (TextView) findViewById(ViewIds.textView_iconCaption);
		iconPick = (ImageButton) findViewById(ViewIds.imgBtn_iconPick);

        circleRow = (RelativeLayout) findViewById(ViewIds.layout_circle);
        circleWidthLabel = (TextView) findViewById(ViewIds.textView_circleWidthLabel);
        circleWidthEdit = (EditText) findViewById(ViewIds.edit_circleWidth);
        circlePixelLabel = (TextView) findViewById(ViewIds.textView_circlePixelLabel);
        circleLayout = (RelativeLayout) findViewById(ViewIds.layout_circleColor);
        circleColorLabel = (TextView) findViewById(ViewIds.textView_circleColorLabel);
        circleColorPick = (ImageButton) findViewById(ViewIds.imgBtn_circleColor);

        circleWidthLabel = (TextView) findViewById(ViewIds.textView_circleWidthLabel);
        circlePixelLabel = (TextView) findViewById(ViewIds.textView_circlePixelLabel);
        circleColorLabel = (TextView) findViewById(ViewIds.textView_circleColorLabel);

        opacityLabel = (TextView) findViewById(ViewIds.textView_opacityLabel);

        idEdit = (EditText) findViewById(ViewIds.edit_id);
        userNameEdit = (EditText) findViewById(ViewIds.edit_userName);
        nickEdit = (EditText) findViewById(ViewIds.edit_nick);

        autoGetButton = (Button) findViewById(ViewIds.btn_autoGet);

        lineWidthEdit = (EditText) findViewById(ViewIds.edit_lineWidth);
        lineColorPick = (ImageButton) findViewById(ViewIds.imgBtn_lineColor);
        opacityEdit = (EditText) findViewById(ViewIds.edit_opacity);

        nickVisibleLabel = (TextView) findViewById(ViewIds.textView_nickVisibleLabel);
        nickVisibleSwitch = (SlipButton) findViewById(ViewIds.slip_nickVisible);
        trackLabel = (TextView) findViewById(ViewIds.textView_trackLabel);
        realTrackSwitch = (SlipButton) findViewById(ViewIds.slip_realTrack);
        followLabel = (TextView) findViewById(ViewIds.textView_followLabel);
    	  followSwitch = (SlipButton) findViewById(ViewIds.slip_follow);

        signButton = (Button) findViewById(ViewIds.btn_sign);
        trackButton = (Button) findViewById(ViewIds.btn_track);
        blockButton = (Button) findViewById(ViewIds.btn_block);
        cloudShareButton = (Button) findViewById(ViewIds.btn_cloudShare);
        historyButton = (Button) findViewById(ViewIds.btn_history);

        groupButton = (Button) findViewById(ViewIds.btn_group);
        createTeamButton = (Button) findViewById(ViewIds.btn_createTeam);
        pointTransferButton = (Button) findViewById(ViewIds.btn_pointTransfer);
        pointSyncButton = (Button) findViewById(ViewIds.btn_pointSync);
        clearChatButton = (Button) findViewById(ViewIds.btn_clearChat);
        deleteFndButton = (Button) findViewById(ViewIds.btn_deleteFnd);

        queryStatusButton = (Button) findViewById(ViewIds.btn_queryStatus);

        initLabels();
		// Point-to-point transfer and sync can only be used when the caller reported the friend as
		// online.
		if (!online) {
			pointTransferButton.setEnabled(false);
			pointSyncButton.setEnabled(false);
		} else {
			pointTransferButton.setEnabled(true);
			pointSyncButton.setEnabled(true);
		}

        int x;
        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
        saveButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> finish());
        iconButton.setOnClickListener(this);
        iconPick.setOnClickListener(this);
        lineColorPick.setOnClickListener(this);
        circleColorPick.setOnClickListener(this);
		realTrackSwitch.setOnSlipChangedListener(this);
		followSwitch.setOnSlipChangedListener(this);
		refreshButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		trackButton.setOnClickListener(this);
		blockButton.setOnClickListener(this);
		cloudShareButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		createTeamButton.setOnClickListener(this);
		pointTransferButton.setOnClickListener(this);
		pointSyncButton.setOnClickListener(this);
		clearChatButton.setOnClickListener(this);
		deleteFndButton.setOnClickListener(this);
		queryStatusButton.setOnClickListener(this);
		autoGetButton.setOnClickListener(this);

        // Default icon, replaced below when clrCircle holds an icon index.
        this.picIndex = 1;

		// 初始化
        x = fndData.clrCircle;
        // clrCircle packs a dot size in the top byte and a colour or icon id in the low 24 bits.
        // For example, 0x05FF0000 gives size 5, colour 0xFF0000 and style index 1 (dot).
        // 0x00000007 gives size 0, so picIndex becomes 7, the colour is cleared and the style
        // stays 0 (icon).
        int iShowSize = (x >> 24) & 0xFFFFFF;
        int circleColor = x & 0xFFFFFF;
        int styleIdx = 0;

		if (iShowSize == 0) {
			this.picIndex = circleColor;
			circleColor = 0;
		} else
			styleIdx=1;

        UiHelper.setTextIfChanged(idEdit, LangUtil.format("%d", fndData.idFnd));
        UiHelper.setTextIfChanged(nickEdit, DataUtils.bytesToString(fndData.strNick));
        applyColor(circleColor & 0xFFFFFF, false, circleColorPick);
        // The line width is read from the top byte of clrFill, and the whole clrFill is later
        // handed to applyColor for the line colour.
        UiHelper.setTextIfChanged(lineWidthEdit, LangUtil.format("%d", (fndData.clrFill >> 24) & 0xFFFFFF));
        UiHelper.setTextIfChanged(opacityEdit, LangUtil.format("%d", fndData.iShowAlpha));

        // The switch is on when the stored bNotShowNick flag is 0.
        nickVisibleSwitch.setCheck(fndData.bNotShowNick == 0);

        // Stored values above 1 are treated as 1 so they stay within the two options.
        this.autoGetMode = fndData.bAutoGetSta;
        if (autoGetMode > 1)
            autoGetMode = 1;
        UiHelper.setTextIfChanged(autoGetButton, autoGetOptions[autoGetMode]);

        iconPick.setBackgroundResource(DrawableIds.bg_icon_pick);
		showIcon(this.picIndex);

		applyColor(fndData.clrFill, false, lineColorPick);
        UiHelper.setTextIfChanged(circleWidthEdit, LangUtil.format("%d", iShowSize));

        realTrackSwitch.setCheck(fndExtData.bShowRealTrack);
		followSwitch.setCheck(fndExtData.bFollowFndSta);

		// These four stay disabled until refreshUserInfo receives a matching command 40 reply.
		this.saveButton.setEnabled(false);
		this.refreshButton.setEnabled(false);
		this.groupButton.setEnabled(false);
		this.createTeamButton.setEnabled(false);

		// The group button is only kept for entries whose flag is 1 or 3.
		if (fndData.flag != 1 && fndData.flag != 3) {
			UiHelper.setVisibilityIfChanged(this.groupButton, View.GONE);

		}

		ArrayList<String> list = new ArrayList<>();
		list.add(LangUtil.translate("图标"));
		list.add(LangUtil.translate("圆点"));

		// The selector's syncValue shows the selected name on iconButton and shows only the icon
		// row (index 0) or only the dot row (any other index).
		styleSelector = new TreeNode(LangUtil.translate("好友图标"),3) {
			/** 图标和圆点只显示所选的那一行 */
			@Override
			public void syncValue() {
				super.syncValue();
				UiHelper.setTextIfChanged(ViewFndInfoActivity.this.iconButton, getSelectedName());
                int iconVisibility = this.valueIndex == 0 ? View.VISIBLE : View.GONE;
                int circleVisibility = this.valueIndex != 0 ? View.VISIBLE : View.GONE;
                UiHelper.setVisibilityIfChanged(ViewFndInfoActivity.this.iconRow, iconVisibility);
                UiHelper.setVisibilityIfChanged(ViewFndInfoActivity.this.circleRow, circleVisibility);
			}
		};
		// The order of names fixes the meaning of valueIndex: 0 means icon and 1 means dot. The
		// save branch relies on this.
		styleSelector.names = list;
		styleSelector.valueIndex = styleIdx;
		styleSelector.syncValue();

		// The callbacks are registered before the detail request is sent, so the replies for 40
		// and 18 reach onResult. onDestroy unregisters both.
		OmCmdCallback.SetCmdCallback(40,true,10,this);
		OmCmdCallback.SetCmdCallback(18,true,0,this);

		JNIOmClient.SendGetFndDetail(this.fndId);
        tNowApp = System.currentTimeMillis();
        AppLog.logInfo(this,LangUtil.format("%d %d", tSetContentView, tNowApp - tLastApp));

        // When the friend's signed areas are already shown, the block button's text offers to
        // close that view instead.
        if(this.fndId!=0&&JNIOMapSrv.IsFndGoArea(this.fndId))
        {
            UiHelper.setTextIfChanged(blockButton, LangUtil.translate("关闭查看签名过的地块"));
        }

        sInstance = this;
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(40,false,0,this);
		OmCmdCallback.SetCmdCallback(18,false,0,this);
		sInstance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Save path. Each check shows a tip and returns without saving. The checks run in order:
		// nickname, line width 1..20, opacity 1..100, then VIP icon rules or dot width 1..100
		// depending on the style.
		if (v == this.saveButton) {	//保存
		    if (UiHelper.getEditTextText(nickEdit).trim().isEmpty() || UiHelper.getEditTextText(nickEdit).trim().isEmpty())
			{
				oFun.showTip(this, LangUtil.translate("昵称不能为空"));
				return;
			}

            int opacity, iLineWidth, lineColorValue, circleWidth, styleValue;
            try
			{
                opacity = JNIOCommon.atoi(UiHelper.getEditTextText(opacityEdit));
                iLineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(lineWidthEdit));
                // The stored line colour is converted with withAlpha(..., false) before it is
                // sent.
                lineColorValue = DataUtils.withAlpha(this.lineColor, false);
                if (iLineWidth < 1 || iLineWidth > 20)
				{
                    oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 1, 20));
					return;
				}

                if (opacity < 1 || opacity > 100) {
					oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"), 1, 100));
					return;
				}

				// Icon mode sends the icon index as the style value with a dot width of 0. Dot
				// mode sends the converted dot colour and the parsed dot width.
				if (styleSelector.valueIndex == 0) { // 图标
					// Icons reported by IS_VIP_USER_IMG_IDX can only be saved by VIP users.
					if ( !JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(picIndex)) {
						oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
						return;
					}
					styleValue = this.picIndex;
					circleWidth = 0;

                } else {// 圆点
                    circleWidth = JNIOCommon.atoi(UiHelper.getEditTextText(circleWidthEdit));
                    styleValue = DataUtils.withAlpha(this.circleColor, false);
                    if (circleWidth < 1 || circleWidth > 100) {
                        oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("圆点宽度为%1-%2像素"), 1, 100));
                        return;
                    }
				}
			}
			catch(Exception e)
			{
			    // Any exception while parsing or validating is logged and reported as a request
			    // for an integer.
			    String info = e.toString();
				AppLog.logInfo(this,info);
				oFun.showTip(this, LangUtil.translate("请输入一个整数"));

				return;
			}

			// The nickname is sent as UTF-8 bytes together with the switch state and the
			// auto-update mode chosen in the dialog. The activity then finishes without waiting
			// for a reply.
			byte[] b = DataUtils.utf8Bytes(UiHelper.getEditTextText(nickEdit));
			JNIOMapLib.SetFndInfo(fndId, b, opacity, iLineWidth, circleWidth, lineColorValue,
                    styleValue, nickVisibleSwitch.isChecked(), autoGetMode);
			finish();
		} else if (v == lineColorPick) {
		    // The picker opens with the current colour passed through withAlpha(..., true). On
		    // selection the button is repainted and the field is set again from the picked colour.
		    final ViewFndInfoActivity activity = this;
            oFun.showColorPicker(this, DataUtils.withAlpha(lineColor, true),
                    value -> {
                        Integer color = (Integer) value;
                        activity.applyColor(color, false, activity.lineColorPick);
                        activity.lineColor = DataUtils.withAlpha(color, true);
                    });
        } else if (v == circleColorPick) {
		    final ViewFndInfoActivity activity = this;
            oFun.showColorPicker(this, DataUtils.withAlpha(circleColor, true),
                    value -> {
                        Integer color = (Integer) value;
                        activity.applyColor(color, false, activity.circleColorPick);
                        activity.circleColor = DataUtils.withAlpha(color, true);
                    });
        } else if (v == clearChatButton) {
            final ViewFndInfoActivity activity = this;
            // The chat log for this friend is only deleted after the user confirms.
            oFun.showConfirm(this, null, LangUtil.translate("您确定要清空消息吗？"),
                    (dialog, which) -> JNIOMapSrv.DbDelLog(0L, activity.fndId, false));
        } else if (v == deleteFndButton){
            oFun.deleteFriend(this, this.fndId, true);
        } else if (v == queryStatusButton) {
            // The flag lets the location reply for this friend close the screen.
            waitingLocation = true;
			JNIOMapLib.GetFndSta(this.fndId);
		} else if (v == refreshButton) {
		    // The reply arrives as command 18 and, if consistent, replaces the nickname text.
		    JNIOmClient.SendSrhFndId(this.fndId);
        } else if (v == cloudShareButton) {
			// Opens the cloud data manager in friend-view mode, starting at this friend, for VIP
			// users only.
			if (oFun.checkVip(this, LangUtil.translate("只有VIP用户才支持该操作"))) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("bViewFnd", true);
				bundle.putLong("idFndInit", fndId);
				UiHelper.startActivityForDefaultResult(this, CloudDataMgrActivity.class, bundle);
			}
		} else if (v == this.iconButton 	//好友图标
		) {
            SingleCheckActivity.launchFromItem(this, 0, styleSelector);
		} else if (v == iconPick) {
            Bundle bundle = new Bundle();
            // Passes the current icon; the chosen one comes back under reqPicSelect.
            bundle.putInt("iPicSel", picIndex);
            UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, reqPicSelect, bundle);
		} else if (v == this.historyButton) {
            if (oFun.checkVip(this,
                    LangUtil.format("%s\n%s", LangUtil.translate("当您的好友将历史位置分享给您后，使用此功能将可查看好友关联设备的历史位置。"),
                    LangUtil.translate("只有VIP用户才支持该操作"))))
			{
				SrhSrvGpsTrackActivity.start(this, this.fndId, 0L);
			}
        } else if (v == groupButton	  //所在分组
		) {
			// The list entry is read again to pass the friend's current group. Nothing opens if
			// the entry is gone.
			FndList fd = JNIOmClient.GetFndListItem(true, false, this.fndId);
			if (fd == null)
				return;

            Bundle bundle = new Bundle();
			bundle.putLong("lVaue_idSelect", fd.idGroup);
            UiHelper.startActivityForResultWithExtras(this, SelUserGroupActivity.class, reqGroupSelect, bundle);
		} else if (v == createTeamButton) {
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", this.fndId);
            UiHelper.startActivityForDefaultResult(this, TeamSetActivity.class, bundle);
        } else if (v == this.autoGetButton) {
            final ViewFndInfoActivity activity = this;
            // The chosen index only changes autoGetMode and the button text. It is stored when
            // Save passes it to SetFndInfo, which is why onSlipChanged compares it with the stored
            // bAutoGetSta.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                activity.autoGetMode = which;
                UiHelper.setTextIfChanged(activity.autoGetButton, autoGetOptions[which]);
                dialog.dismiss();
            };
            String title = LangUtil.translateWithArg("查看好友信息", "定位");
            oFun.showSingleChoice(this, autoGetOptions, title, 17, autoGetMode, listener, null);
		} else if (v == this.pointTransferButton	  //点对点传输
			) {
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", this.fndId);
            UiHelper.startActivityForDefaultResult(this, FndDirectSendActivity.class, bundle);
        } else if (v == this.pointSyncButton	  //点对点同步
			) {
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", this.fndId);
			bundle.putBoolean("bDynamic", true);
            UiHelper.startActivityForDefaultResult(this, PtpObjSyncActivity.class, bundle);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean handleDialog(AlertDialog dlg) {
		if (pendingDialog == dlg) {
			pendingDialog = null;
			return true;
		}
		return false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiHelper handles itself (a return value of 0 or more) stop here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		// The picture result is handled before any result-code check. picIndex only changes when
		// extras come back, but the icon is redrawn either way. Icons from the sign image database
		// are loaded first so the bitmap is available.
		if (requestCode == reqPicSelect) {
            BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
            if (bundle != null)
				this.picIndex = bundle.getInt("iPicSel");
            if (JNIODef.IS_DB_SIGN_IMG(this.picIndex))
                JNIOMapSrv.DbLoadMapSignImg(this.picIndex, true);

            this.showIcon(this.picIndex);
			return;
		}

		// A child reporting OK under reqCloseActivity closes this screen and refreshes all
		// activities.
		if (requestCode == this.reqCloseActivity && resultCode == Activity.RESULT_OK) {
			this.finish();
			AppUtils.refreshAllActivities();
			return;
		}

        BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;

		// Negative group ids or a zero friend id are ignored. The group id is narrowed to int for
		// SetFndGroup.
		if (requestCode == reqGroupSelect) {
			long idGroup = bundle.getLong("lVaue_idSelect");
			long idFnd = this.fndId;
			if (idGroup < 0 || idFnd == 0)
				return;

			JNIOmClient.SetFndGroup(idFnd, (int) idGroup);
			return;
		}

		// Only reqStyleSelect maps to a selector. The chosen index is written back and syncValue
		// updates the button text and row visibility.
		int nSelect = bundle.getInt("nSelect");
		TreeNode cur = null;
		if(requestCode == reqStyleSelect) {
			cur = styleSelector;
		}

		if (cur == null)
			return;

		cur.valueIndex = nSelect;
		cur.syncValue();	// 更新名称
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onSlipChanged(View v, boolean checkStaus) {
        if (v == realTrackSwitch) {
            FndList userInfo = JNIOmClient.GetFndListItem(true, false, this.fndId); //用户信息
            FndExtData msgInfo = JNIOmClient.GetFndExtDataItem(true,this.fndId);	//用户其他信息
			if (userInfo == null || msgInfo == null)
				return;

            // While the real track is not shown and stored auto-update is off, the switch is
            // pushed back off with a tip. The tip adds a save hint when auto-update was chosen but
            // not yet saved. Otherwise both switching on and off request the real track and go to
            // the friend's last position.
            if (!msgInfo.bShowRealTrack && userInfo.bAutoGetSta == 0) {
                realTrackSwitch.setCheckAndRedraw(false, true);
                String info = LangUtil.translate("您需要先打开'自动更新好友位置'选项");
                if (autoGetMode != 0) {
                    String info2 = LangUtil.fillPlaceholders(LangUtil.translate("您需要先执行'%1'操作"), LangUtil.translate("保存"));
                    info = info + LangUtil.format("\n%s: %s", LangUtil.translate("提示"), info2);
                }
                oFun.showTip(this, info);
                return;
            }

            JNIOMapLib.GetFndRealTrack(this.fndId);
            AppUtils.gotoLastStaPosition(this.fndId);
        } else if (v == followSwitch) {
            FndList u = JNIOmClient.GetFndListItem(true, false, this.fndId); //用户信息
            if (u == null)
				return;

            // Only switching follow on is blocked when stored auto-update is off.
            if (checkStaus && u.bAutoGetSta == 0) {
                followSwitch.setCheckAndRedraw(false, true);
                String info = LangUtil.translate("您将好友定位设置为不自动更新，立刻跟随将不起作用");
                if (autoGetMode != 0) {
                    String info2 = LangUtil.fillPlaceholders(LangUtil.translate("您需要先执行'%1'操作"), LangUtil.translate("保存"));
                    info = info + LangUtil.format("\n%s: %s", LangUtil.translate("提示"), info2);
                }
                oFun.showTip(this, info);
                return;
            }
            // The result of SetMapFollowFnd is kept in AppUtils.audioEnabled, which the command 44
            // handler checks before moving to the follow position. Turning follow on also closes
            // this screen with an OK result.
            AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(this.fndId,0L);
			oFun.updateFollowState();
			AppUtils.mainActivity.refreshMapView();
			if(checkStaus) {
				UiHelper.finishWithOkExtras(this, null);
			}
		}
	}

	@Override
	public void onResult(NativeHandle result) {
		// The result fields are unpacked. For command 18, kind is the expected entry count and
		// slotCount is the length handed to the decoder.
		int what = result.group;

		int iResult = result.kind;
		int iExtra = result.subKind;
		long pData = result.nativePtr;
		int length = result.slotCount;

		// Every result is first offered to the pending dialog, which is released once
		// finishCommand returns true.
		if (pendingDialog != null) {
			if (pendingDialog.finishCommand(what,this))
				pendingDialog = null;
		}

		switch (what) {
			case 40: {
				// A nonzero subKind is reported as a timeout, and the stored detail is left
				// unchanged.
				if (iExtra != 0) {
					oFun.showTip(this, LangUtil.translate("获取好友信息超时"));
					return ;
				}
				fndUserInfo = (UserInfo) result.extra;
				this.refreshUserInfo();
				return ;
			}
			case 44: {
				FndLatLngDf ll = (FndLatLngDf) result.extra;
				// A kind of -1 means the friend does not share their location: a tip is shown and
				// the real-track switch is reset. That case then stops at the kind != 1 check
				// below. Replies with no positive timestamp are ignored.
				if(iResult== -1) {
					oFun.showTip(this, LangUtil.translate("对方未设置将位置分享给您"));
					realTrackSwitch.setCheckAndRedraw(false, true);
				}else if(ll.llTime<=0){
					break;
				}
				// Kind 0 refreshes the map and moves it to the reported position. Kind 1 moves to
				// the follow position only if friend locations are not ignored, following is on,
				// the two AppUtils flags are not both set, and quiet mode is off.
				if(iResult==0) {
					AppUtils.mainActivity.refreshMapView();
					int zoom = 0;
					oFun.moveMapTo(ll.lng, ll.lat, zoom, false);
				}else {
					if (iResult != 1 || AppSettings.ignoreFndLocation)
						break;
					if (AppUtils.audioEnabled && !AppUtils.areBothFlagsSet() && !AppSettings.quietMode) {
						AppUtils.mainActivity.moveToFollowPosition();
					}
				}

				// The screen only closes if the query-status button was pressed and the location
				// is for this friend. A kind 1 reply that stops early at the ignore check does not
				// close it.
				if(ll.idFnd==this.fndId && this.waitingLocation) {
					this.waitingLocation = false;
					UiHelper.finishWithOkExtras(this, null);
					break;
				}
				break;
			}
			case 48:{
				if(iResult==-1) {
					oFun.showTip(this, LangUtil.translate("对方未设置将位置分享给您"));
					realTrackSwitch.setCheckAndRedraw(false, true);
					break;
				}
				break;
			}
			case 18: {
				// Kind 0 means no user has this id.
				if (iResult == 0) {
					oFun.showTip(this, LangUtil.translate("用户ID不存在"));
					return ;
				}

				// The decoded array is accepted only if its length equals kind and its first entry
				// is this friend. Any other outcome shows the data-mismatch tip.
				FndInfo[] strDef = JNIODeco.decodeFndInfoArray(pData,length);
				if (strDef != null) {
					if (strDef.length == iResult) {
						FndInfo data = strDef[0];
						if (data.iUserID == this.fndId) {
							UiHelper.setTextIfChanged(nickEdit, DataUtils.bytesToString(data.strNick));
							return ;
						}
					}

				}

				oFun.showTip(this, LangUtil.translate("数据不一致"));
				return ;
			}
			default:
				break;
		}
	}
}
