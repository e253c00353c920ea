/*
 * Shows and edits the signed-in user's account: ID, user name, nickname, bound phone, an optional
 * password change, and three choice settings for friend verification, location sharing and
 * publishing. onCreate loads the user record from the native client, fills the views and sends
 * every click to onClick. Each click opens another screen, validates input and sends a native
 * request, or changes one of three index fields through a choice dialog. Saving sends the
 * nickname, the three indices and optional passwords in one SetUserCfg call. Replies arrive in
 * onResult, which re-enables buttons, reports errors or closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class UserInfoSettingActivity extends ImmersiveBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ResultCallback, DialogHandler {
	TextView sharedListLink;
	TextView userNameLabel;
	EditText userNameEdit;
	Button changeUserNameButton;
	LinearLayout extraInfoLayout;
	TextView phoneLabel;
	TextView phoneValue;
	Button bindPhoneButton;
	ImageButton reserveButtonOne;
	ImageButton reserveButtonTwo;
	ImageButton reserveButtonThree;
	ImageButton gpsTrackButton;
	ImageButton myPropertyButton;
	ImageButton accountSecurityButton;
	ImageButton trackSettingButton;
	ImageButton qrCodeButton;
	TextView signListLabel;
	TextView trackListLabel;
	TextView fndAreaLabel;
	TextView historyLocationLabel;
	TextView myAssetLabel;
	TextView accountSecurityLabel;
	TextView locationSettingLabel;
	TextView qrCodeLabel;
	Button logoutButton;
	/**
	 * Snapshot of the user record taken in onCreate; the screen closes there if it is null, and
	 * the QR code handler reads its id and strUser.
	 */
	UserInfo currentUserInfo;
	EditText userIdEdit;
	EditText nickEdit;
	CheckBox changePasswordCheck;
	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	RelativeLayout extraLayout;
	RelativeLayout oldPasswordLayout;
	RelativeLayout newPasswordLayout;
	RelativeLayout confirmPasswordLayout;
	Button verifySettingButton;
	Button locationShareButton;
	Button publishSettingButton;
	Button friendSelectButton;
	TitleBar titleBar;
	TextView idLabel;
	TextView nickLabel;
	TextView oldPasswordLabel;
	TextView newPasswordLabel;
	TextView confirmPasswordLabel;
	TextView verifyLabel;
	TextView locationShareLabel;
	TextView publishLabel;
	TextView collectedListLink;
	/**
	 * Request code for the phone binding screen, so onActivityResult can tell its return apart and
	 * refresh the phone row.
	 */
	final int bindTelRequestCode = 1001;
	/**
	 * Option order matters: the selected position is stored in verifyIndex and sent as-is to
	 * SetUserCfg, so entry 0 must match flag value 0 from the user record.
	 */
	final String[] verifyOptions = {
        LangUtil.translate("允许任何人添加"),
        LangUtil.translate("添加时需要验证"),
        LangUtil.translate("不允许添加为好友")
	};
	/**
	 * Index into verifyOptions; set from iSecFlag in onCreate and changed by the verify choice
	 * dialog.
	 */
	int verifyIndex = 0;
	final String[] publishOptions = {
        LangUtil.translate("公开用户名ID"),
        LangUtil.translate("只对好友公开"),
        LangUtil.translate("匿名发布")
	};
	int publishIndex = 0;
	final String[] locationShareOptions = {
			LangUtil.translate("关闭位置分享"),
			LangUtil.translate("分享给所有好友"),
			LangUtil.translate("分享给指定好友")
	};
	/**
	 * Index into locationShareOptions; value 2 (share with chosen friends) is the only one that
	 * shows friendSelectButton.
	 */
	int locationShareIndex = 0;
	CommandProgressDialog pendingDialog = null;

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		// Identity comparison: only the exact dialog object held in pendingDialog is claimed, and
		// the field is cleared so it is not handled twice.
		if (pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shared handler is consulted first; the phone row is refreshed only when that handler
		// returns a negative value and the request came from the phone binding screen.
		if (ViewUtils.handleActivityResult(this, requestCode, resultCode, data) < 0 && requestCode == bindTelRequestCode) {
			refreshPhoneValue();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == changePasswordCheck) {
			// The three password rows share one visibility, so checking the box reveals old, new
			// and confirm fields together and unchecking hides all three.
			int vis = isChecked ? View.VISIBLE : View.GONE;
			ViewUtils.setVisibilityIfChanged(oldPasswordLayout, vis);
			ViewUtils.setVisibilityIfChanged(newPasswordLayout, vis);
			ViewUtils.setVisibilityIfChanged(confirmPasswordLayout, vis);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is tested before the login check so the screen can always be closed,
		// even when isBlockedByLogin would stop other actions.
		if (v == titleBar.leftButton) {
			finish();
			return;
		}
		if (oFun.isBlockedByLogin(this))
			return;
		if (v == titleBar.rightButton) {
			// Both password arrays stay null unless the change-password box is checked, so a plain
			// settings save sends no password data.
			byte[] abyOldPwd = null;
			byte[] abyNewPwd = null;
			if(changePasswordCheck.isChecked()) {
				abyOldPwd = DataUtils.utf8Bytes(ViewUtils.getEditTextText(oldPasswordEdit));
				String newPassword = ViewUtils.getEditTextText(newPasswordEdit);
				String confirmPassword = ViewUtils.getEditTextText(confirmPasswordEdit);
				// Validation order: an empty new password is rejected before the mismatch test, so
				// both checks return without sending anything.
				if (newPassword.isEmpty()) {
					oFun.showMessage(this, LangUtil.translate("密码不能为空"));
					return;
				}
				if (!newPassword.equals(confirmPassword)) {
					oFun.showMessage(this, LangUtil.translate("两次密码输入不一致"));
					return;
				}
                abyNewPwd = DataUtils.utf8Bytes(newPassword);
			}
			// One call carries the nickname bytes, the optional passwords and the three indices in
			// their current state; the second argument is always null here.
			JNIOMapLib.SetUserCfg(DataUtils.utf8Bytes(ViewUtils.getEditTextText(nickEdit)), null, abyNewPwd, verifyIndex, locationShareIndex, publishIndex, abyOldPwd);
            // The save button stays disabled until onResult handles the reply for group 36, which
            // either closes the screen or re-enables the button after a wrong old password.
            titleBar.rightButton.setEnabled(false);
			return;
		} else if (v == friendSelectButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("nFriendListUse", 2);
			ViewUtils.startActivityWithExtras(this, FndSelectActivity.class, bundle);
			return;
		} else if (v == myPropertyButton) {
			ViewUtils.startActivityWithExtras(this, MyPropertyActivity.class, null);
	        return;
		} else if (v == accountSecurityButton) {
			String szUrl = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.AccountSecurity.ordinal()));
			Bundle bundle = new Bundle();
			bundle.putString(WebActivity.EXTRA_URL, szUrl);
			bundle.putBoolean(WebActivity.EXTRA_IS_PAGE_LINK, true);
			ViewUtils.startActivityWithExtras(this, WebActivity.class, bundle);
	        return;
		} else if (v == bindPhoneButton) {
			// Company manager accounts get an alert and never reach the binding screen.
			if (JNIOmClient.IsCompanyManagerUser()) {
				oFun.showAlert(this, null, LangUtil.translate("您的账户是企业服务平台的管理员，不能解绑手机号！"));
				return;
			}
			ViewUtils.startActivityForResultWithExtras(this, UserTelBindActivity.class, bindTelRequestCode, null);
			return;
		} else if (v == changeUserNameButton) {
			InputDialogHelper.showSimpleInputDialog(this, value -> {
				// When the native check returns true for the entered value, an alert is shown and
				// nothing is sent.
				if (JNIOmClient.IsUserNameCanChange(value)) {
					oFun.showAlert(UserInfoSettingActivity.this, null, LangUtil.translate("新修改的用户名不能以T+数字打头"));
					return;
				}
				byte[] regUser = DataUtils.utf8Bytes(value);
				// Length is counted in UTF-8 bytes, not characters: for example a two-character
				// Chinese name is 6 bytes, so it is compared as 6 against MIN_LEN_USER_NAME and
				// MAX_LEN_USER_NAME.
				int cch = regUser.length;
				int cchMin = JNIODef.MIN_LEN_USER_NAME;
				int cchMax = JNIODef.MAX_LEN_USER_NAME;
				if (cch < cchMin || cch > cchMax) {
					String cchMinMsg = LangUtil.fillPlaceholders(LangUtil.translateWithLong(
                            "用户名至少%1个字符，", cchMin), cchMin);
					String cchMaxMsg = LangUtil.fillPlaceholders(LangUtil.translateWithLong(
                            "最多%1个字符，", cchMax), cchMax);
					String cchCurMsg = LangUtil.fillPlaceholders(LangUtil.translateWithLong(
                            "当前为%1个字符。", cch), cch);
					// The alert is three translated fragments joined through the %1%2%3 template:
					// the minimum, the maximum and the current byte count.
					String szMsg = LangUtil.fillPlaceholders("%1%2%3", cchMinMsg, cchMaxMsg, cchCurMsg);
					oFun.showAlert(UserInfoSettingActivity.this, null, szMsg);
					return;
				}
				if (JNIOMapLib.IsAllNumber(regUser)) {
					oFun.showAlert(UserInfoSettingActivity.this, null, LangUtil.translate("用户名不能全部是数字"));
					return;
				}
				String szNameInv;
				if ((szNameInv = JNIOMapLib.IsRegNameInvalid(regUser)) != null) {
					String szInv = LangUtil.format("%s%s", LangUtil.translate("用户名不能含有非法字符"), szNameInv);
					oFun.showAlert(UserInfoSettingActivity.this, null, szInv);
					return;
				}
				String msg = LangUtil.fillPlaceholders(LangUtil.translate(
						"您只有一次修改用户名的机会，是否确定要将用户名修改为[%1]？"), value);
				// The request is sent only after the user confirms; the button is disabled first
				// and re-enabled in onResult when the group 448 reply arrives.
				oFun.showConfirm(UserInfoSettingActivity.this, null, msg, (dialog, which) -> {
					ViewUtils.setEnabledIfChanged(changeUserNameButton, false);
					JNIOmClient.SendChangeUserName(value);
				});
			}, LangUtil.translate("修改用户名"), LangUtil.translate("请输入新用户名"), null, null, null, 0);
		} else if (v == logoutButton) {
			aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
			// The main activity may not exist, so logout is called only when ActivityHolder holds
			// one; this screen then finishes with an OK result either way.
			if (mainActivity != null)
				mainActivity.logout(true);
			ViewUtils.finishWithOkExtras(this, null);
			return;
		} else if (v == trackSettingButton) {
			if (oFun.checkVipOrShowHint(this, LangUtil.translate("只有VIP用户才支持该操作")))
				ViewUtils.startActivityForDefaultResult(this, UserTrackSetActivity.class, null);
			return;
		} else if (v == gpsTrackButton) {
			// The hint shown to non-VIP users is two translated lines joined by a newline; the
			// track screen opens only when checkVipOrShowHint returns true.
			if (oFun.checkVipOrShowHint(this, LangUtil.format("%s\n%s",
					LangUtil.translate("当您在账户设置中开启了位置采集后，使用此功能将可查看关联设备的历史位置。"),
					LangUtil.translate("只有VIP用户才支持该操作"))))
				SrhSrvGpsTrackActivity.start(this, 0L, 0L);
			return;
		} else if (v == verifySettingButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// The dialog's position becomes the new index directly, so the option array order
				// must match the flag values used by SetUserCfg.
				verifyIndex = which;
				ViewUtils.setTextIfChanged(verifySettingButton, verifyOptions[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, verifyOptions, LangUtil.translate("验证设置"),
					Gravity.CENTER, verifyIndex, listener, null);
			return;
		} else if (v == publishSettingButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				publishIndex = which;
				ViewUtils.setTextIfChanged(publishSettingButton, publishOptions[which]);
				dialog.dismiss();
			};
			oFun.showSimpleChoiceDialog(this, publishOptions,
					LangUtil.translate("发布设置"), publishIndex, listener);
			return;
		} else if (v == locationShareButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				locationShareIndex = which;
				// The friend picker's visibility follows the new choice right away; only index 2
				// shows it, the same rule onCreate applies on load.
				ViewUtils.setVisibilityIfChanged(friendSelectButton,
						locationShareIndex == 2 ? View.VISIBLE : View.GONE);
				ViewUtils.setTextIfChanged(locationShareButton, locationShareOptions[locationShareIndex]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, locationShareOptions,
					LangUtil.translate("位置分享"), Gravity.CENTER, locationShareIndex, listener, null);
			return;
		} else if (v == qrCodeButton) {
			if (currentUserInfo != null) {
				byte[] abyLogoImg = JNIOCommon.CreateMyQRcodeLogoImage(currentUserInfo.id);
				// An empty byte array from the native call means no image was made; an alert is
				// shown instead of opening the viewer.
				if (abyLogoImg.length == 0) {
					String szError = LangUtil.translate("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享");
					oFun.showAlert(this, null, szError);
					return;
				}
				VcMemData memImg = JNIOCommon.ByteArrayToMemData(abyLogoImg);
				// The image data gets the user name plus ".png" as its name before it is passed to
				// ShowImgExtActivity as a serializable extra.
				memImg.sData = LangUtil.format("%s%s", DataUtils.bytesToString(currentUserInfo.strUser), ".png");
				Bundle bundle = new Bundle();
				bundle.putSerializable("oMemData", memImg);
				bundle.putBoolean("qr", true);
				ViewUtils.startActivityWithExtras(this, ShowImgExtActivity.class, bundle);
			}
			return;
		} else if (v == collectedListLink || v == sharedListLink) {
			if (oFun.isBlockedByLogin(this))
				return;
			Bundle bundle = new Bundle();
            // Both links open WebActivity flagged as a page link; they differ only in which PageId
            // ordinal is used to fetch the URL.
            if (v == collectedListLink) {
                bundle.putString(WebActivity.EXTRA_URL, DataUtils.bytesToString(
                        JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoList.ordinal())));
            } else {
                bundle.putString(WebActivity.EXTRA_URL, DataUtils.bytesToString(
                        JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoShareList.ordinal())));
            }
			bundle.putBoolean(WebActivity.EXTRA_IS_PAGE_LINK, true);
			ViewUtils.startActivityWithExtras(this, WebActivity.class, bundle);
			return;
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View lookups must finish before readIntentExtras and the value setup below, since both
		// write into these fields.
		setContentView(LayoutIds.userInfoSetting);
		AppLog.logInfo(this, " function onCreate");
		idLabel = findViewById(ViewIds.idLabel);
		nickLabel = findViewById(ViewIds.nickLabel);
		oldPasswordLabel = findViewById(ViewIds.oldPasswordLabel);
		newPasswordLabel = findViewById(ViewIds.newPasswordLabel);
		confirmPasswordLabel = findViewById(ViewIds.confirmPasswordLabel);
		verifyLabel = findViewById(ViewIds.verifyLabel);
		locationShareLabel = findViewById(ViewIds.locationShareLabel);
		publishLabel = findViewById(ViewIds.publishLabel);
		collectedListLink = findViewById(ViewIds.collectedListLink);
		sharedListLink = findViewById(ViewIds.sharedListLink);
		userIdEdit = findViewById(ViewIds.userIdEdit);
		nickEdit = findViewById(ViewIds.nickEdit);
		userNameLabel = findViewById(ViewIds.userNameLabel);
		userNameEdit = findViewById(ViewIds.userNameEdit);
		changeUserNameButton = findViewById(ViewIds.changeUserNameButton);
		extraInfoLayout = findViewById(ViewIds.extraInfoLayout);
		phoneLabel = findViewById(ViewIds.phoneLabel);
		phoneValue = findViewById(ViewIds.phoneValue);
		bindPhoneButton = findViewById(ViewIds.bindPhoneButton);
		changePasswordCheck = findViewById(ViewIds.changePasswordCheck);
		oldPasswordEdit = findViewById(ViewIds.oldPasswordEdit);
		newPasswordEdit = findViewById(ViewIds.newPasswordEdit);
		confirmPasswordEdit = findViewById(ViewIds.confirmPasswordEdit);
		extraLayout = findViewById(ViewIds.extraLayout);
		oldPasswordLayout = findViewById(ViewIds.oldPasswordLayout);
		newPasswordLayout = findViewById(ViewIds.newPasswordLayout);
		confirmPasswordLayout = findViewById(ViewIds.confirmPasswordLayout);
		friendSelectButton = findViewById(ViewIds.friendSelectButton);
		signListLabel = findViewById(ViewIds.signListLabel);
		trackListLabel = findViewById(ViewIds.trackListLabel);
		fndAreaLabel = findViewById(ViewIds.fndAreaLabel);
		historyLocationLabel = findViewById(ViewIds.historyLocationLabel);
		myAssetLabel = findViewById(ViewIds.myAssetLabel);
		accountSecurityLabel = findViewById(ViewIds.accountSecurityLabel);
		locationSettingLabel = findViewById(ViewIds.locationSettingLabel);
		qrCodeLabel = findViewById(ViewIds.qrCodeLabel);
		verifySettingButton = findViewById(ViewIds.verifySettingButton);
		locationShareButton = findViewById(ViewIds.locationShareButton);
		publishSettingButton = findViewById(ViewIds.publishSettingButton);
		myPropertyButton = findViewById(ViewIds.myPropertyButton);
		accountSecurityButton = findViewById(ViewIds.accountSecurityButton);
		trackSettingButton = findViewById(ViewIds.trackSettingButton);
		reserveButtonOne = findViewById(ViewIds.reserveButtonOne);
		reserveButtonTwo = findViewById(ViewIds.reserveButtonTwo);
		reserveButtonThree = findViewById(ViewIds.reserveButtonThree);
		gpsTrackButton = findViewById(ViewIds.gpsTrackButton);
		logoutButton = findViewById(ViewIds.logoutButton);
		qrCodeButton = findViewById(ViewIds.qrCodeButton);
		// TitleBar is created before readIntentExtras, which sets the title text and the right
		// button label through it.
		titleBar = new TitleBar(this);
		readIntentExtras();
		titleBar.setListener(this, true);
		// All password rows start hidden to match the unchecked change-password box;
		// onCheckedChanged shows them later.
		ViewUtils.setVisibilityIfChanged(extraLayout, View.GONE);
		ViewUtils.setVisibilityIfChanged(oldPasswordLayout, View.GONE);
		ViewUtils.setVisibilityIfChanged(newPasswordLayout, View.GONE);
		ViewUtils.setVisibilityIfChanged(confirmPasswordLayout, View.GONE);
		currentUserInfo = JNIOmClient.GetUserInfo(false);
		// Without a user record there is nothing to show, so the screen closes before any field of
		// currentUserInfo is read.
		if(currentUserInfo == null) {
			finish();
			return;
		}
		ViewUtils.setTextIfChanged(userIdEdit, LangUtil.format("%s", currentUserInfo.id));
		ViewUtils.setTextIfChanged(userNameEdit, DataUtils.bytesToString(currentUserInfo.strUser));
		ViewUtils.setTextIfChanged(nickEdit, DataUtils.bytesToString(currentUserInfo.strNick));
		refreshPhoneValue();
		// iSecFlag and iPubFlag are used directly as array indices, so they must lie in 0 to 2 or
		// the lookup below throws.
		verifyIndex = currentUserInfo.iSecFlag;
		ViewUtils.setTextIfChanged(verifySettingButton, verifyOptions[verifyIndex]);
		// Only the low two bits of iStaFlag pick the sharing option; for example iStaFlag 6
		// (binary 110) gives 2 and shows the friend picker.
		locationShareIndex = (currentUserInfo.iStaFlag & 3);
		ViewUtils.setTextIfChanged(locationShareButton, locationShareOptions[locationShareIndex]);
		publishIndex = currentUserInfo.iPubFlag;
		ViewUtils.setTextIfChanged(publishSettingButton, publishOptions[publishIndex]);
		ViewUtils.setVisibilityIfChanged(friendSelectButton, (locationShareIndex == 2) ? View.VISIBLE : View.GONE);

		changePasswordCheck.setOnCheckedChangeListener(this);
		changeUserNameButton.setOnClickListener(this);
		bindPhoneButton.setOnClickListener(this);
		friendSelectButton.setOnClickListener(this);
		myPropertyButton.setOnClickListener(this);
		accountSecurityButton.setOnClickListener(this);
		trackSettingButton.setOnClickListener(this);
		reserveButtonOne.setOnClickListener(this);
		reserveButtonTwo.setOnClickListener(this);
		reserveButtonThree.setOnClickListener(this);
		gpsTrackButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		verifySettingButton.setOnClickListener(this);
		publishSettingButton.setOnClickListener(this);
		locationShareButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);
		collectedListLink.setOnClickListener(this);
		sharedListLink.setOnClickListener(this);
		// Asking the native client with null tells whether a rename is still allowed; if not, the
		// rename button is hidden for the whole visit.
		if (!JNIOmClient.IsUserNameCanChange(null)) {
            ViewUtils.setVisibilityIfChanged(changeUserNameButton, View.GONE);
		}
		long idMyUser = JNIOmClient.GetLoginUserId();
		// A zero login id skips the native area query, and the label keeps the text set in
		// readIntentExtras.
		if (idMyUser != 0 && JNIOMapSrv.IsFndGoArea(idMyUser)) {
			ViewUtils.setTextIfChanged(fndAreaLabel, LangUtil.translate("关闭查看签名过的地块"));
		}
		// Registers this activity for the command groups that onResult handles for rename replies
		// (448) and save replies (36).
		OmCmdCallback.SetCmdCallback(448, true, 0, this);
		OmCmdCallback.SetCmdCallback(36, true, 0, this);
	}

	@Override
	protected void onDestroy() {
		// Each group is unregistered before super.onDestroy so the native side holds no callback
		// to a destroyed activity.
		OmCmdCallback.SetCmdCallback(238, false, 0, this);
		OmCmdCallback.SetCmdCallback(448, false, 0, this);
		OmCmdCallback.SetCmdCallback(36, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onResult(NativeHandle handle) {
		int group = handle.group;
		int kind = handle.kind;
		int subKind = handle.subKind;
		// A pending progress dialog is given the chance to finish on every reply, whatever its
		// group, and the field is cleared once it reports done.
		if (pendingDialog != null && pendingDialog.finishCommand(group, this)) {
			pendingDialog = null;
		}
		if (group == 448) {
            // The rename button is re-enabled for every reply; on success it is hidden right
            // after, since a rename is allowed only once.
            ViewUtils.setEnabledIfChanged(changeUserNameButton, true);
			String msg;
			// The sign of kind selects the message: positive is success, zero is a general
			// failure, negative means the name is already taken.
			if (kind > 0) {
				msg = LangUtil.translate("操作成功");
				ViewUtils.setVisibilityIfChanged(changeUserNameButton, View.GONE);
			} else {
				if (kind == 0) {
					msg = LangUtil.translate("操作失败");
				} else {
					msg = LangUtil.translate("该用户名已被使用");
				}
			}
			oFun.showMessage(this, msg);
		} else if (group == 238) {
            // A nonzero subKind is reported as a timeout, and a missing extra as a failure, before
            // the extra is cast to GetUserSecInfo.
            if (subKind != 0) {
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			if (handle.extra == null) {
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息失败"));
				return;
			}
			GetUserSecInfo gusi = (GetUserSecInfo)handle.extra;
			FgPwdObj po = new FgPwdObj();
			po.bSetSec = true;
			po.userSecInfo = gusi;
			po.iMethod = 1;
			//没有设置安全问题
			if (gusi.bSetSecQuestion == 0) {
				Bundle bundle = ViewUtils.makeSerializableBundle("FgPwdObj", po);
				ViewUtils.startActivityWithExtras(this, SecQuestSetActivity.class, bundle);
			} else {
				po.bSecOk = true;
				Bundle bundle = ViewUtils.makeSerializableBundle("FgPwdObj", po);
				ViewUtils.startActivityWithExtras(this, AnsSecQuestActivity.class, bundle);
			}
		} else if(group == 36) {
			// A non-negative kind counts as a successful save and closes the screen; a negative
			// one reports a wrong old password and re-enables the save button.
			if (kind >= 0) {
				finish();
			} else {
				oFun.showAlert(this, null, LangUtil.translate("旧密码错误"));
                titleBar.rightButton.setEnabled(true);
            }
        }
	}

	/**
	 * Reads no intent data; it sets the translated text of every static label and button and hides
	 * the three reserve buttons and extraInfoLayout.
	 */
	void readIntentExtras() {
		ViewUtils.setTextIfChanged(titleBar.rightButton, LangUtil.translate("保存"));
		ViewUtils.setTextIfChanged(titleBar.titleText, LangUtil.translate("我的账户"));
		ViewUtils.setTextIfChanged(idLabel, "ID");
		ViewUtils.setTextIfChanged(nickLabel, LangUtil.translate("昵称"));
		ViewUtils.setTextIfChanged(userNameLabel, LangUtil.translate("用户名"));
		ViewUtils.setTextIfChanged(changeUserNameButton, LangUtil.translate("修改"));
		ViewUtils.setTextIfChanged(phoneLabel, LangUtil.translate("手机号"));
		ViewUtils.setTextIfChanged(bindPhoneButton, LangUtil.translate("绑定"));
		ViewUtils.setTextIfChanged(oldPasswordLabel, LangUtil.translate("旧密码"));
		ViewUtils.setTextIfChanged(newPasswordLabel, LangUtil.translate("新密码"));
		ViewUtils.setTextIfChanged(confirmPasswordLabel, LangUtil.translate("密码确认"));
		ViewUtils.setTextIfChanged(verifyLabel, LangUtil.translate("验证设置"));
		ViewUtils.setTextIfChanged(locationShareLabel, LangUtil.translate("位置分享"));
		ViewUtils.setTextIfChanged(publishLabel, LangUtil.translate("发布设置"));
		ViewUtils.setTextIfChanged(collectedListLink, LangUtil.translate("《已收集个人信息清单》"));
		ViewUtils.setTextIfChanged(sharedListLink, LangUtil.translate("《与第三方共享个人信息清单》"));
		ViewUtils.setTextIfChanged(changePasswordCheck, LangUtil.translate("修改密码"));
		ViewUtils.setTextIfChanged(myAssetLabel, LangUtil.translate("我的财产"));
		ViewUtils.setTextIfChanged(accountSecurityLabel, LangUtil.translate("账户安全"));
		ViewUtils.setTextIfChanged(locationSettingLabel, LangUtil.translate("位置采集设置"));
		ViewUtils.setTextIfChanged(qrCodeLabel, LangUtil.translate("二维码"));
		ViewUtils.setTextIfChanged(signListLabel, LangUtil.translate("查看我发布的签名"));
		ViewUtils.setTextIfChanged(trackListLabel, LangUtil.translate("查看我发布的轨迹"));
		ViewUtils.setTextIfChanged(fndAreaLabel, LangUtil.translate("查看我签名过的地块"));
		ViewUtils.setTextIfChanged(historyLocationLabel, LangUtil.translate("查看我的历史位置"));
		ViewUtils.setTextIfChanged(logoutButton, LangUtil.translate("退出登录"));
		ViewUtils.setVisibilityIfChanged(reserveButtonOne, View.GONE);
		ViewUtils.setVisibilityIfChanged(reserveButtonTwo, View.GONE);
		ViewUtils.setVisibilityIfChanged(reserveButtonThree, View.GONE);
		ViewUtils.setVisibilityIfChanged(extraInfoLayout, View.GONE);
	}

	/**
	 * The button label follows the bound number: an empty string shows the bind text, any number
	 * shows the unbind text; onCreate and a return from the binding screen both call this.
	 */
	void refreshPhoneValue() {
		String tel = DataUtils.bytesToString(JNIOmClient.GetUserBindTel().strTel);
		ViewUtils.setTextIfChanged(phoneValue, tel);
		boolean hasPhone = !tel.isEmpty();
		ViewUtils.setTextIfChanged(bindPhoneButton, LangUtil.translate(hasPhone ? "解绑" : "绑定"));
	}
}
