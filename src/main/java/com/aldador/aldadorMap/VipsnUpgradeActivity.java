/*
 * Takes a serial number from a text field and sends it to the server, either to check it or to
 * apply it as a VIP upgrade, then reports the group 668 reply. Both buttons go through submitSn,
 * which strips spaces and parses the number. If CheckUpgradeVipSnIsValid rejects it, the matching
 * error text is shown; otherwise the number is sent and both buttons are disabled. upgradeMode
 * records which button was pressed, so onResult knows whether to offer an upgrade confirmation.
 * The buttons are enabled again once a reply is handled or the confirmation is declined.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class VipsnUpgradeActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, CmdCallback, DialogHandler {
	TopBarViews titleBar;
	TextView snLabel;
	EditText snInput;
	Button verifyButton;
	Button upgradeButton;
	/**
	 * 1 after the upgrade button and 0 after the verify button, set before submitSn runs; only
	 * onResult reads it.
	 */
	int upgradeMode = 0;
	CommandProgressDialog pendingDialog = null;

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		if (pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}

	void initTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("序列号升级"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(snLabel, LangUtil.translate("序列号"));
		UiHelper.setTextIfChanged(upgradeButton, LangUtil.translate("升级"));
		UiHelper.setTextIfChanged(verifyButton, LangUtil.translate("查验"));
		snInput.setHint(LangUtil.translate("请输入"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view == titleBar.leftButton) {
			finish();
			return;
		}
		if (view == upgradeButton) {
			upgradeMode = 1;
			// Both buttons send with upgrade true; only the yes branch of the confirmation in
			// onResult resends with false.
			submitSn(true);
			return;
		}
		if (view == verifyButton) {
			upgradeMode = 0;
			submitSn(true);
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

		setContentView(ResourceIds3.layoutVipsnUpgrade);
		titleBar = new TopBarViews(this);
		snLabel = (TextView) findViewById(ViewIds.textSnLabel);
		snInput = (EditText) findViewById(ViewIds.editSn);
		verifyButton = (Button) findViewById(ViewIds.btnCheck);
		upgradeButton = (Button) findViewById(ViewIds.btnUpgrade);
		verifyButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		initTexts();
		upgradeMode = 0;

		titleBar.setClickListeners(this, false);
		// Listens for group 668 replies for the activity's lifetime; onDestroy removes the same
		// registration.
		OmCmdCallback.SetCmdCallback(668, true, 0, this);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(668, false, 0, this);
		super.onDestroy();
	}

	/**
	 * Spaces are removed before parsing so that a number typed in groups still parses; a nonzero
	 * errCode shows its message and nothing is sent.
	 */
	void submitSn(boolean upgrade) {
		String snText = snInput.getText().toString().replace(" ", "");
		long sn = JNIOCommon.hatoll(snText);
		int errCode = JNIOCommon.CheckUpgradeVipSnIsValid(sn);
		if (errCode != 0) {
			oFun.showAlertDialog(this, null, DataUtils.bytesToString(JNIOCommon.GetVipsnUpgradeErrString(errCode, null)));
			return;
		}

		JNIOmClient.SendVipsnUpgrade(sn, upgrade);
		// The buttons stay disabled until the reply arrives, so a second request cannot be sent
		// while one is pending.
		setButtonsEnabled(false);
	}

	void setButtonsEnabled(boolean enable) {
		verifyButton.setEnabled(enable);
		upgradeButton.setEnabled(enable);
	}

	@Override
	public void onResult(NativeHandle result) {
		int eCmdGroup = result.group;
		int bIsSuccess = result.kind;
		int nError = result.subKind;
		int iSize = result.slotCount;
		long extra = result.nativePtr;
		LangUtil.markUsed(eCmdGroup, bIsSuccess, nError, extra, iSize);
		if (pendingDialog != null && pendingDialog.finishCommand(eCmdGroup, this)) {
			pendingDialog = null;
		}
		switch (eCmdGroup) {
			case 668:
				// The record is read from the reply's native pointer before the outcome is
				// checked, because both the error text and the confirmation test use it.
				VcVipSnRec rec = JNIOCommon.GetVipSnRec(extra);
				if (bIsSuccess <= 0) {
					String errMsg = DataUtils.bytesToString(JNIOCommon.GetVipsnUpgradeErrString(bIsSuccess, rec));
					// Only an upgrade attempt whose reply has kind 0 and a record with positive
					// idSn and status 0 gets a yes/no prompt; every other failure just shows
					// errMsg.
					if (upgradeMode == 1 && bIsSuccess == 0 && rec.idSn > 0 && rec.iStatus == 0) {
						String msg = errMsg;
						msg += "\r\n";
						msg += LangUtil.translate("确定要用此序列号升级吗？");
						oFun.showYesNoDialog(VipsnUpgradeActivity.this, LangUtil.translate("温馨提示"), msg,
								(DialogInterface arg0, int arg1) -> {
									// Resending with false disables the buttons again until that
									// reply arrives; the main activity, if present, is asked to
									// refresh its login state at once rather than after the reply.
									submitSn(false);
									aldadorMapActivity activity = ActivityHolder.mainActivity;
									if (activity != null) {
										activity.refreshLoginStatus(false);
									}
								}, LangUtil.translate("是"),
								(DialogInterface arg0, int arg1) -> {
									setButtonsEnabled(true);
								}, LangUtil.translate("否"));
						// buttons stay disabled until the user answers the dialog
						return;
					} else {
						oFun.showAlertDialog(VipsnUpgradeActivity.this, null, errMsg);
					}
				} else {
					oFun.showTip(this, LangUtil.translate("升级成功"));
					JNIOmClient.GetMacServiceStatus();
				}
				// Reached after an error alert or the success tip, so the user can submit again.
				setButtonsEnabled(true);
				break;
		}
	}
}
