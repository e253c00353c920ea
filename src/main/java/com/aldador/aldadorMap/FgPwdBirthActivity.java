/*
 * Lets the user pick a birth date and sends it, with the user name and the three earlier answer
 * ids from the received FgPwdObj, as command 240 to the native client. A successful reply opens
 * FgPwdResetActivity with the same object. onCreate needs that object from the launching intent
 * and closes the screen if it is missing. birthDate holds the chosen day as a timestamp: it starts
 * at server time and is replaced at midnight of the day returned by the picker. progressDialog
 * holds the wait dialog until the reply arrives or the dialog is dismissed.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class FgPwdBirthActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler {
	Button buttonBack;
	Button buttonNext;
	TextView textViewTitle;
	TextView labelTitle;
	LinearLayout layoutBirth;
	TextView textViewBirth;
	
	/**
	 * Filled by initBundleData before any listener is attached. onClick reads its name and answer
	 * ids and writes iNewBirth.
	 */
	FgPwdObj fgPwdObj = null;
	/**
	 * A timestamp, not a packed date; GetTimeDateInfo splits it into fields whenever they are
	 * needed.
	 */
	int birthDate;
	/**
	 * Wait dialog for command 240; null when nothing is pending or after onResult or handleDialog
	 * clears it.
	 */
	CommandProgressDialog progressDialog = null;
	
	void setLabels()
	{
		UiHelper.setTextIfChanged(labelTitle, LangUtil.translate("验证出生日期"));
		UiHelper.setTextIfChanged(buttonNext, LangUtil.translate("下一步"));
		UiHelper.setTextIfChanged(textViewTitle, LangUtil.translate("验证出生日期"));		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.fgPwdBirth);
		// Without the object from the previous step nothing can be sent, so the screen closes
		// before any view is wired.
		if(!initBundleData())
		{
			finish();
			return;
		}
		
		labelTitle = (TextView) findViewById(ViewIds.textViewTitle);
		buttonBack = (Button) findViewById(ViewIds.btnBack);
		buttonNext = (Button) findViewById(ViewIds.btnOk);
		textViewTitle = (TextView) findViewById(ViewIds.textViewBirthLabel);
		layoutBirth = (LinearLayout) findViewById(ViewIds.layoutBirth);
		textViewBirth = (TextView) findViewById(ViewIds.textViewBirth);

		setLabels();
		
		UiHelper.setVisibilityIfChanged(buttonNext, View.VISIBLE);
		buttonBack.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		layoutBirth.setClickable(true);
		layoutBirth.setOnClickListener(this);
		// The picker starts at the server's current time rather than the device clock.
		birthDate = JNIOmClient.GetSrvTime();
		String strBirth = DateUtil.formatDateTime(birthDate, "yyyy-mm-dd");
		UiHelper.setTextIfChanged(textViewBirth, strBirth);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	boolean initBundleData()
	{
		Bundle extras = this.getIntent().getExtras();
		if(extras == null)
		{
			AppLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}
		fgPwdObj = DataUtils.getSerializable(extras, FgPwdObj.KEY_O_FG_PWD_OBJ, FgPwdObj.class);
		if(fgPwdObj == null)
		{
			AppLog.logDetail(this,"InitBundleData fgPwdObj == null");
			return false;
		}	
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v == buttonBack)
		{
			finish();
		}else if(v == buttonNext)
		{
			long[] oldAns = fgPwdObj.idOldAns;
			
			// GetTimeDateInfo gives year, month and day in slots 0 to 2, which are packed as
			// decimals (1990, 5, 7 gives 19900507); a null result makes the click do nothing.
			int[] pTime = JNIOCommon.GetTimeDateInfo(birthDate);
			if(pTime != null)
			{
				// Birth date packed as yyyymmdd
				int tDate = pTime[0] * 10000 + pTime[1] * 100 + pTime[2];
				
				byte[] u8Name = DataUtils.utf8Bytes(fgPwdObj.strUserName);
				String errMsg = null;
				// A user name that encodes to zero bytes stops the request with a generic error
				// before anything is sent.
				if (DataUtils.byteLength(u8Name) == 0) {
					errMsg = "未知错误";
				}
				if (errMsg != null) {
					oFun.showMessage(this, LangUtil.translate(errMsg));
					return;
				}
				// Stored before sending so the reset screen receives the date that was checked.
				fgPwdObj.iNewBirth = tDate;
				JNIOmClient.SendVerifySecQuestion(u8Name, oldAns[0], oldAns[1], oldAns[2], tDate);
				// The wait dialog is tied to command 240 so that finishCommand in onResult can
				// match it to that reply.
				progressDialog = oFun.showWaitDialog(this, 240, null, true);				
			}
		}else if(v == layoutBirth)
		{
			int[] pTime = JNIOCommon.GetTimeDateInfo(birthDate);
			if(pTime != null)
			{
				// The last two arguments pass 0 and the current time in seconds as the picker's
				// range. The callback rebuilds birthDate at midnight of the chosen day and
				// refreshes the shown text.
				oFun.showDatePicker(this, pTime, new ObjectCallback() {
					
					@Override
					public void onObject(Object entity) {
						DateEntity sDate = (DateEntity)entity;
						birthDate = JNIOCommon.MakeDateTime(
								sDate.getYear(), sDate.getMonth(), sDate.getDay(),
								0, 0, 0);
						String strText = DateUtil.formatDateTime(birthDate, "yyyy-mm-dd");
						UiHelper.setTextIfChanged(textViewBirth, strText);
					}
				}, 0, System.currentTimeMillis()/1000);
			}
		}
	}
	
	@Override
	public void onResult(NativeHandle r) {
		int command = r.group;
		int requestSerial = r.kind;
		int status = r.subKind;
		
		if(progressDialog != null)
		{
			// When finishCommand returns true the dialog is done with, so the reference is
			// dropped.
			if(progressDialog.finishCommand(command, this) == true)
			{
				progressDialog = null;
			}
		}
		
		if(command == 240)
		{
			// For this command requestSerial carries the server's error code. A non-zero status or
			// any negative code shows a message and keeps the user on this screen.
			if(FgPwdObj.showSecReplyErrInfo(this, status, requestSerial) == true)
			{
				UiHelper.startActivityWithExtras(this, FgPwdResetActivity.class, UiHelper.makeSerializableBundle(FgPwdObj.KEY_O_FG_PWD_OBJ, fgPwdObj));
				this.finish();				
			}
		}
	}

	@Override
	public boolean handleDialog(AlertDialog dlg) {
		// Returning true reports the dismissed dialog as this screen's own wait dialog.
		if(progressDialog == dlg)
		{
			progressDialog = null;
			return true;
		}
		return false;
	}
}
