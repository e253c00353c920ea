/*
 * First screen of password recovery: the user types a name or phone number and picks a
 * verification method, and the matching branch sends a native request whose reply arrives in
 * onResult. onCreate reconnects the native client and registers this activity for command 238, the
 * answer to SendGetUserSecInfo, and command 18, the answer to SendSrhFnd. onDestroy undoes both
 * registrations. methodIndex is shared by the hint text, the send branch and the reply handling. A
 * successful reply builds a FgPwdObj for the chosen method, hands it to the next activity and
 * finishes this one.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class FgPwdMethodActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler {
	/**
	 * Starting list only; initLabels replaces it, and the button text and chooser index into
	 * whichever array is current.
	 */
	String[] methodNames = {
		LangUtil.translate("电子邮件验证"),
		LangUtil.translate("回答安全提示问题"),
		LangUtil.translate("手机验证"),
	};

	Button buttonBack;
	Button buttonConfirm;
	TextView textViewTitle;
	TextView labelTitle;
	EditText editText;
	TextView labelMethod;
	Button buttonMethod;
	
	/**
	 * 0 means mail, 1 security question, 2 phone, matching the FG_PWD_METHOD constants written
	 * into FgPwdObj.
	 */
	int methodIndex = 0;
	CommandProgressDialog progressDialog = null;
	
	void initLabels()
	{
		UiHelper.setTextIfChanged(labelTitle, LangUtil.translate("重设密码"));
		UiHelper.setTextIfChanged(buttonConfirm, LangUtil.translate("确定"));
		
		UiHelper.setTextIfChanged(textViewTitle, LangUtil.translate("输入您的用户名/ID"));
		editText.setHint(LangUtil.format("%s/ID", LangUtil.translate("用户名")));
		UiHelper.setTextIfChanged(labelMethod, LangUtil.translate("验证方法"));
		
		UiHelper.setVisibilityIfChanged(buttonConfirm, View.VISIBLE);
		
		// Once labels are set, the chooser lists only these two entries.
		methodNames = new String[] {
			LangUtil.translate("电子邮件验证"),
			LangUtil.translate("回答安全提示问题"),
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.fgPwdMethod);
		labelTitle = (TextView) findViewById(ViewIds.textViewTitle);
		buttonBack = (Button) findViewById(ViewIds.btnBack);
		buttonConfirm = (Button) findViewById(ViewIds.btnOk);
		textViewTitle = (TextView) findViewById(ViewIds.textViewInputLabel);
		editText = (EditText) findViewById(ViewIds.editInput);
		labelMethod = (TextView) findViewById(ViewIds.textViewMethodLabel);
		buttonMethod = (Button) findViewById(ViewIds.btnMethod);
		
		initLabels();
		buttonBack.setOnClickListener(this);
		buttonConfirm.setOnClickListener(this);
		buttonMethod.setOnClickListener(this);
		// Must run after initLabels, since it indexes the replaced methodNames with methodIndex.
		updateHints();
		JNIOmClient.ReConnect();
		
		OmCmdCallback.SetCmdCallback(238, true, 0, this);
		OmCmdCallback.SetCmdCallback(18, true, 0, this);	
	}
	
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(238, false, 0, this);
		OmCmdCallback.SetCmdCallback(18, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void updateHints()
	{
		if (methodIndex == 0) {
			UiHelper.setTextIfChanged(textViewTitle, LangUtil.translate("输入您的用户名/ID"));
			editText.setHint(LangUtil.format("%s/ID", LangUtil.translate("用户名")));
		} else if (methodIndex == 2) {
			UiHelper.setTextIfChanged(textViewTitle, LangUtil.translate("请输入手机号"));
			editText.setHint(LangUtil.translate("手机号"));
		} else if (methodIndex == 1) {
			UiHelper.setTextIfChanged(textViewTitle, LangUtil.translate("输入您的用户名"));
			editText.setHint(LangUtil.translate("用户名"));
		}
		
		// methodIndex must be a valid index into the current methodNames array.
		UiHelper.setTextIfChanged(buttonMethod, methodNames[methodIndex]);
	}
	
	@Override
	public void onClick(View v) {
		if(v == buttonBack)
		{
			finish();
		}else if(v == buttonConfirm)
		{			
			String strUser = UiHelper.getEditTextText(editText);
			// Empty input is rejected, with a name or a phone message depending on the method.
			if(strUser.isEmpty())
			{
				String strMsg = "用户名不能为空";
				if(methodIndex == 2)
				{
					strMsg = "手机号不能为空";
				}
				strMsg = LangUtil.translate(strMsg);
				oFun.showMessage(this, strMsg);
				return;
			}
			
			if(methodIndex == 0)
			{
				byte[] u8Name = DataUtils.utf8Bytes(strUser);
				// The length counts UTF-8 bytes, so "ab12" (4 bytes) is rejected while two
				// three-byte characters (6 bytes) pass.
				int uLen = u8Name != null?u8Name.length:0;
				if(uLen < 5)
				{
					oFun.showMessage(this, LangUtil.format("%s/ID%s", LangUtil.translate("用户名"),LangUtil.translate("太短")));
					return;
				}
				if(JNIOMapLib.IsNameInvalid(u8Name))
				{
					oFun.showMessage(this, LangUtil.translate("含有不可用字符"));
					return;
				}
				
				// The phone branch passes true here instead; either way the reply is command 18.
				JNIOmClient.SendSrhFnd(u8Name, false);
			}else if(methodIndex == 1)
			{
				byte[] u8Name = DataUtils.utf8Bytes(strUser);
				if(u8Name != null)
				{
					// The zeros fill the remaining request arguments; the reply comes back as
					// command 238.
					JNIOmClient.SendGetUserSecInfo(u8Name, 0, 0, 0);
					progressDialog = oFun.showWaitDialog(this, 238, null, true);					
				}
			}else if(methodIndex == 2)
			{
				byte[] u8Name = DataUtils.utf8Bytes(strUser);
				// Phone input needs at least five bytes and must pass IsTelNumber before the
				// search is sent.
				if(u8Name.length < 5 || JNIOMapLib.IsTelNumber(u8Name) == false)
				{
					oFun.showAlert(this, null, LangUtil.translate("手机号非法或者长度不对"));
					return;					
				}
				JNIOmClient.SendSrhFnd(u8Name, true);
				progressDialog = oFun.showWaitDialog(this, 18, null, true);
			}
			
		}else if(v == buttonMethod)
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the chosen position in methodNames, so the hints and button text
					// follow it at once.
					methodIndex = which;
					updateHints();
					dialog.dismiss();
				}
			};
			oFun.showSingleChoiceDialog(this, methodNames, LangUtil.translate("验证方法"),
					Gravity.CENTER, 
					methodIndex, listener, null);				
		}
	}

	@Override
	public void onResult(NativeHandle r) {
		int command = r.group;
		int requestSerial = r.kind;
		int status = r.subKind;
		long ptr = r.nativePtr;
		int byte_count = r.slotCount;
		NativeHandle ohCmdCallback = r;
		
		// finishCommand is given the reply's command; a true result means the wait dialog is
		// finished and the reference is dropped.
		if(progressDialog != null)
		{
			if(progressDialog.finishCommand(command, this) == true)
			{
				progressDialog = null;
			}
		}
		
		if(command == 238)
		{
			String strErr = null;
			// A non-zero status is reported as a timeout, and a zero status with no payload as a
			// failed fetch.
			if(status != 0)
			{
				strErr = LangUtil.translate("从服务器获取信息超时");
			}else
			{
				Object oGet = ohCmdCallback.extra;
				if(oGet == null)
				{
					strErr = LangUtil.translate("从服务器获取信息失败");
				}else
				{
					GetUserSecInfo gInfo = (GetUserSecInfo) oGet;
					// A zero flag means no security question is set, so this method cannot go on
					// and the user stays here.
					if(gInfo.bSetSecQuestion == 0)
					{
						strErr = LangUtil.translate("该用户未设置安全提示问题");
						strErr += LangUtil.format(",%s", LangUtil.translate("无法通过该方式重置密码"));
					}else
					{
						// The name is read from the field again when the reply arrives, so it
						// reflects what the field holds at that moment.
						String strUser = UiHelper.getEditTextText(editText);
						FgPwdObj fgPwdObj = new FgPwdObj();				
						fgPwdObj.strUserName = strUser;
						fgPwdObj.iMethod = FgPwdObj.FG_PWD_METHOD_QUEST;
						fgPwdObj.userSecInfo = gInfo;
						
						UiHelper.startActivityWithExtras(this, AnsSecQuestActivity.class,  UiHelper.makeSerializableBundle(FgPwdObj.KEY_O_FG_PWD_OBJ, fgPwdObj));						
						this.finish();
					}
				}
			}
			
			if(strErr != null)
			{
				oFun.showAlert(this, null, strErr);				
			}
		}else if(command == 18)
		{
			String strErr = null;
			if(status != 0)
			{
				strErr = LangUtil.translate("从服务器获取信息超时");
				oFun.showAlert(this, null, strErr);
			}else if(requestSerial <= 0)
			{
				strErr = LangUtil.translate("用户名不存在");
				if(methodIndex == 2)
				{
					strErr = LangUtil.translate("用户不存在");
				}
				
				oFun.showMessage(this, strErr);
			}else
			{
				// The decoded count must equal requestSerial (for example, 1 match reported and 1
				// record decoded); a mismatch stops here.
				FndInfo[] infos = JNIODeco.decodeFndInfoArray(ptr, byte_count);
				if(infos == null || infos.length != requestSerial)
				{
					strErr = LangUtil.translate("数据不一致");
					oFun.showMessage(this, strErr);
					return;
				}
				// Only the first match is used. The mail path passes its decoded user name to
				// AnsSecMailActivity, and the phone path passes the user id and phone to
				// FgPwdResetActivity.
				if(methodIndex == 0)
				{
					String strAddr = DataUtils.bytesToString(infos[0].strUserName);
					FgPwdObj fgPwdObj = new FgPwdObj();
					fgPwdObj.strUserName = strAddr;
					fgPwdObj.iMethod = FgPwdObj.FG_PWD_METHOD_MAIL;
					UiHelper.startActivityWithExtras(this, AnsSecMailActivity.class, UiHelper.makeSerializableBundle(FgPwdObj.KEY_O_FG_PWD_OBJ, fgPwdObj));		
					this.finish();
				}else if(methodIndex == 2)
				{
					FgPwdObj fgPwdObj = new FgPwdObj();
					fgPwdObj.idUser = infos[0].iUserID;
					fgPwdObj.strTel = DataUtils.bytesToString(infos[0].strTel);
					fgPwdObj.iMethod = FgPwdObj.FG_PWD_METHOD_TEL;
					UiHelper.startActivityWithExtras(this, FgPwdResetActivity.class, UiHelper.makeSerializableBundle(FgPwdObj.KEY_O_FG_PWD_OBJ, fgPwdObj));
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean handleDialog(AlertDialog dlg) {
		// Clears the reference when the wait dialog is dismissed, but returns false, unlike the
		// birth screen.
		if(progressDialog == dlg)
		{
			progressDialog = null;
		}		
		return false;
	}

	
}
