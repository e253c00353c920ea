/*
 * Changes the company login password. The old password is checked through
 * JNIOmCompany.CheckLoginPwd, and the new one must be non-empty and match the confirmation. It is
 * then hashed and sent as command 717. Registering a callback for 718 and showing a wait dialog
 * follow. The 718 registration is dropped when the result arrives, when the wait dialog is
 * handled, and in onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class CompChgPwdActivity extends ImmersiveBaseActivity 
	implements View.OnClickListener, ResultCallback, DialogHandler
{
	TopBarViews topBar;
   TextView oldPwdLabel;
   TextView newPwdLabel;
   TextView confirmPwdLabel;
   EditText oldPwdEdit;
   EditText newPwdEdit;
   EditText confirmPwdEdit;
   CommandProgressDialog pendingDialog = null;

   void applyLabels() { UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("修改密码")); UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定")); UiHelper.setTextIfChanged(oldPwdLabel, LangUtil.translate("旧密码")); UiHelper.setTextIfChanged(newPwdLabel, LangUtil.translate("新密码")); UiHelper.setTextIfChanged(confirmPwdLabel, LangUtil.translate("密码确认")); }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.activity_comp_chg_pwd);
		topBar = new TopBarViews(this);
      oldPwdLabel = (TextView)findViewById(ViewIds.text_old_pwd);
      newPwdLabel = (TextView)findViewById(ViewIds.text_new_pwd);
      confirmPwdLabel = (TextView)findViewById(ViewIds.text_confirm_pwd);
      oldPwdEdit = (EditText)findViewById(ViewIds.edit_old_pwd);
      newPwdEdit = (EditText)findViewById(ViewIds.edit_new_pwd);
      confirmPwdEdit = (EditText)findViewById(ViewIds.edit_confirm_pwd);
      applyLabels();
		topBar.setClickListeners(this, true);
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops the 718 callback registration before the activity is destroyed.
		OmCmdCallback.SetCompCmdCallback(718, false, 15, this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v == topBar.leftButton)
		{
			finish();
		} else if (v == topBar.rightButton)
		{
			if (!JNIOmCompany.CheckLoginPwd(DataUtils.utf8Bytes(UiHelper.getEditTextText(oldPwdEdit)))) {
				oFun.showMessage(this, LangUtil.translate("旧密码错误"));
				return;
			}
			String newText = UiHelper.getEditTextText(newPwdEdit);
			String confirmText = UiHelper.getEditTextText(confirmPwdEdit);
			if (newText.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("密码不能为空"));
				return;
			}
			if (!newText.equals(confirmText)) {
				oFun.showMessage(this, LangUtil.translate("两次密码输入不一致"));
				return;
			}
			byte[] bHashPwd = JNIOmShare.GetHashPwd(DataUtils.utf8Bytes(newText));
			// Only a 16-byte hash is sent; any other result stops with a generic error and nothing
			// is sent.
			if (bHashPwd==null || bHashPwd.length!= 16)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			JNIOmCompany.SendCmdByte(717, 0, bHashPwd );
			// The callback is registered right after sending, and the wait dialog tracks the same
			// command id.
			OmCmdCallback.SetCompCmdCallback(718, true, 15, this);
			pendingDialog = oFun.showCommandWaitDialog(this, LangUtil.translate("正在等待网络请求结果"), 718, null, false);
		}
	}


	@Override
	public void onResult(NativeHandle result) {
		int nGroupId = result.group;
		int nResultCode = result.subKind;
		// The dialog reference is cleared once finishCommand reports it closed for this group.
		if (pendingDialog != null && pendingDialog.finishCommand(nGroupId, null))
			pendingDialog = null;
		if (nGroupId == 718)
		{
			OmCmdCallback.SetCompCmdCallback(nGroupId, false, 0, this);
			// A nonzero result code shows a timeout alert; zero shows success and finishes with a
			// cancelled result when OK is pressed.
			if (nResultCode != 0) {
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			DialogInterface.OnClickListener onOk = (dlg2, which2) -> UiHelper.finishCancelled(this);
			oFun.showAlertWithListener(this, null, LangUtil.translate("操作成功"), onOk);
			return;
		}
	}

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		CommandProgressDialog dlg = DataUtils.castObject(dialog, CommandProgressDialog.class);
		if (dlg.cmdId == 718)
			OmCmdCallback.SetCompCmdCallback(dlg.cmdId, false, 0, this);
		if (pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}
}
