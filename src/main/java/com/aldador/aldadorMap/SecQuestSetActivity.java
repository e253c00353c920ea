/*
 * Lets the user set three security questions with their answers and a birth date, then sends them
 * to the server in two steps. In step 0 the questions are picked from a server-supplied list or
 * typed in, then validated, and each answer is turned into an id by JNIOCommon.GetIdByString. Step
 * 1 shuffles the question fields and asks for every answer again, and each one must map to the
 * stored id before anything is sent. The FgPwdObj taken from the launching intent is shared state:
 * its iMethod chooses which request is sent, and replies arrive in onResult keyed by command
 * group. If onCreate cannot find that object, the activity closes at once.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Implements the click, result and dialog callbacks itself, so every view listener and every
 * registered command group is routed back into this one instance.
 */
public class SecQuestSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler {
	TextView textTitle;
	Button buttonBack;
	Button buttonOk;
	TextView textTip;
	
	TextView textHeader;
	EditText editQuestion1;
	EditText editAnswer1;
	TextView textHeader2;
	EditText editQuestion2;
	EditText editAnswer2;
	TextView textHeader3;
	EditText editQuestion3;
	EditText editAnswer3;
	
	Button buttonPick1;
	Button buttonPick2;
	Button buttonPick3;
	LinearLayout layoutPick1;
	LinearLayout layoutPick2;
	LinearLayout layoutPick3;
	
	TextView textBirthTip;
	LinearLayout layoutBirth;
	TextView textBirthDate;
	Button buttonConfirmAnswers;
	
	LinearLayout layoutSecInfo;
	Button buttonSetMail;
	Button buttonOther;
	TextView textCancelAccount;
	
	public final int defaultFlag = 1;
	FgPwdObj pwdObj = null;
	
	/**
	 * Question texts from the group 250 reply in server order, followed by one translated entry
	 * for a custom question; it stays empty until that reply arrives, which the pick handler
	 * checks.
	 */
	ArrayList questionList = new ArrayList();

	/**
	 * refreshUi and both buttons branch on this value; only 0 and 1 are ever assigned.
	 */
	int stepState = 0;//0=设置问题，1=确认回答
	
	/**
	 * answerIds[i] holds the id of the answer typed for questionTexts[i] in step 0; the raw
	 * answers are not kept, so step 1 compares ids only.
	 */
	long[] answerIds = new long[3];
	String[] questionTexts = new String[3];
	/**
	 * pickOrder[i] is the questionTexts index shown in question field i during step 1; it is a
	 * permutation of 0..2 whose first entry is 1 or 2.
	 */
	int[] pickOrder = new int[3];
	/**
	 * Birth date in seconds, matching the date picker bounds and the one-year check against server
	 * time.
	 */
	long birthTime;
	/**
	 * Progress dialog of the request awaiting a reply; it is cleared by handleDialog or when
	 * onResult sees it finish its command.
	 */
	CommandProgressDialog pendingDialog = null;

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		// Returns true only for the dialog this activity is waiting on, and forgets it so onResult
		// no longer passes replies to it.
		if (pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false, and onCreate then finishes, when the intent has no extras or no FgPwdObj
	 * under that key.
	 */
	boolean initBundleData()
	{
		Bundle b = getIntent().getExtras();
		if(null == b){
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		pwdObj = DataUtils.getSerializable(b, "FgPwdObj", FgPwdObj.class);
		if(null == pwdObj){
			DebugLog.logDetail(this, "InitBundleData fgPwdObj == null");
			return false;
		}
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode,
				data); 
		// Only results that UiHelper.handleActivityResult does not consume (a negative return) are
		// handled here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
			BaseBundle b = UiHelper.getResultExtras(resultCode, data);
			if (null != b) {
				// nSelect is the chosen index into questionList, and iData is the ctrlIdx passed
				// to SingleCheckActivity.launch, which chooses the question field to fill.
				int nSelect = b.getInt( "nSelect");
				int iData = b.getInt( "iData");
				switch(requestCode)
				{
				case 1:
				{
					EditText[] editCtrlAry = {editQuestion1, editQuestion2, editQuestion3};
					EditText editCtrl = editCtrlAry[iData];
					// the last entry is the "custom question" item
					if(nSelect == questionList.size()-1)
					{
						// For the custom entry the field is emptied and focused so the user can
						// type their own question.
						UiHelper.setTextIfChanged(editCtrl, "");
						editCtrl.requestFocus();
						break;
					}
					String stQu = (String)questionList.get(nSelect);
					UiHelper.setTextIfChanged(editCtrl, stQu);
				}
				}
			
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back is handled before the access check, so it always closes the screen; every other
		// click returns early when oFun.checkAccess fails.
		if(v == buttonBack){
			finish();
		}
		else if(!oFun.checkAccess(this, null, null)) {
			return;
		}
		if(v == buttonOk)
		{
			EditText[] e = {editQuestion1,editQuestion2,editQuestion3};
			EditText[] e2 = {editAnswer1,editAnswer2,editAnswer3};

			// Checks each row in order and stops at the first problem, with a message that names
			// the row number.
			if(stepState == 0)
			{
				for(int i = 0; i < 3; i++)
				{
					EditText qs = e[i];
					EditText ans = e2[i];

					String stq = UiHelper.getEditTextText(qs);
					// Stored before validation, so questionTexts follows the fields even when a
					// later check fails.
					questionTexts[i] = stq;
					if(stq.isEmpty())
					{
						oFun.showMessage(this, LangUtil.format("%s(%d)%s", LangUtil.translate("安全提示问题"), i+1, LangUtil.toLower(LangUtil.translate("不能为空"))));
						return ;
					}
					// Limits count UTF-8 bytes, not characters: one Chinese character is 3 bytes
					// and passes the 3-byte minimum, while 27 of them (81 bytes) exceed 80.
					int len = DataUtils.byteLength(DataUtils.utf8Bytes(stq));
					if(len < 3)
					{
						oFun.showMessage(this, LangUtil.format("%s(%d)%s", LangUtil.translate("安全提示问题"), i+1, LangUtil.toLower(LangUtil.translate("太短"))));
						return ; 
					}
					else if(len > 80)
					{
						oFun.showMessage(this, LangUtil.format("%s(%d)%s", LangUtil.translate("安全提示问题"), i+1, LangUtil.toLower(LangUtil.translate("太长"))));
						return ; 
					}
					String st3 = UiHelper.getEditTextText(ans);
					if(st3.isEmpty())
					{
						oFun.showMessage(this, LangUtil.format("%s(%d)%s", LangUtil.translate("答案"), i+1,LangUtil.toLower(LangUtil.translate("不能为空"))));
						return ;
					}
					byte[] sta = DataUtils.utf8Bytes(st3);
					len = DataUtils.byteLength(sta);
					if(len < 3)
					{
						oFun.showMessage(this, LangUtil.format("%s(%d)%s", LangUtil.translate("答案"), i+1, LangUtil.toLower(LangUtil.translate("太短"))));
						return ;
					}
					// Only the id of the answer bytes is kept; step 1 compares the retyped answers
					// against these ids.
					answerIds[i] = JNIOCommon.GetIdByString(sta);


					// Compares question i with the current text of each earlier field, so a
					// duplicate is reported as the pair (j+1, i+1).
					for(int j = 0; j < i; j++)
					{
						String jqs = UiHelper.getEditTextText(e[j]);
						if(stq.compareTo(jqs) == 0)
						{
							oFun.showMessage(this, LangUtil.format("%s(%d, %d)%s", LangUtil.translate("安全提示问题"), j+1, i+1,LangUtil.toLower(LangUtil.translate("不能重复"))));
							return ;
						}
					}
				}
				long birthLongTime = birthTime;
				long longTimeNow = JNIOmClient.GetSrvTime();
				// 31536000 seconds is 365 days, so a birth date less than a year before server
				// time is rejected; onCreate defaults to server time when no birthday is stored,
				// so a date must be picked first.
				if(longTimeNow - birthLongTime < 31536000)
				{
					oFun.showMessage(this, LangUtil.translate("请选择正确的出生日期"));
					return ;
				}
				
				// shuffle the questions so the user has to answer them in a new order
				int oi1 = AppUtil.randomBelow(2)+1;
				int oi2 = AppUtil.randomBelow(2)+1;
				// The other two entries are oi1+1 and oi1+2 modulo 3 in random order, giving a
				// permutation that never starts with 0; for example oi1=2 and oi2=1 give {2,0,1}.
				pickOrder[0] = oi1;
				pickOrder[1] = (oi1+oi2)%3;
				int oi3 = oi2 == 1?2:1;
				pickOrder[2] = (oi1+oi3)%3;

				// Only the question fields are reordered; refreshUi then clears the answer fields,
				// so every answer has to be retyped.
				stepState = 1;
				UiHelper.setTextIfChanged(e[0], questionTexts[oi1]);
				UiHelper.setTextIfChanged(e[1], questionTexts[pickOrder[1]]);
				UiHelper.setTextIfChanged(e[2], questionTexts[pickOrder[2]]);
			}
			else
			{
				// Going back restores the questions to their original order.
				stepState = 0;

				for(int i = 0; i < 3; i++)
				{
					String stq = questionTexts[i];
					UiHelper.setTextIfChanged(e[i], stq);
				}
			}
			refreshUi();
		}
		else if(v == buttonConfirmAnswers)
		{
			if(stepState == 1)
			{
				byte[][] belong = new byte[3][];
				EditText[] e = {editAnswer1,editAnswer2,editAnswer3};
				for(int i = 0; i < 3;i++)
				{
					String st = UiHelper.getEditTextText(e[i]);
					// Answer field i sits under question pickOrder[i], so it must match that
					// question's stored id; any mismatch sends the user back to set the questions
					// again.
					if(JNIOCommon.GetIdByString(DataUtils.utf8Bytes(st)) != answerIds[pickOrder[i]])
					{
						oFun.showMessage(this, LangUtil.translate("回答不对, 请重新设置"));
						return ;
					}
					// belong keeps the original question order, matching answerIds, whatever the
					// shuffled display showed.
					String s = questionTexts[i];
					belong[i] = DataUtils.utf8Bytes(s);
					if(belong[i] == null)
					{
						return ;
					}
				}
				int birth = 0;
				int[] bianse = JNIOCommon.GetTimeDateInfo(birthTime);
				if(bianse == null)
				{
					return ;
				}
				// Packs the date as yyyymmdd, so 1990, 5, 17 becomes 19900517; onCreate decodes
				// the same form.
				birth =(bianse[0])*10000+(bianse[1])*100+(bianse[2]);
				byte[] strMail = DataUtils.gbkBytes(pwdObj.strMail);
				// Method 0 needs the mail address, encoded as GBK, to send the verified reset.
				if( pwdObj.iMethod == 0 && DataUtils.byteLength(strMail) == 0)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return ;
				}
				// The new answer ids are copied into pwdObj so that a group 242 reply can promote
				// them to idOldAns.
				pwdObj.idNewAns = answerIds.clone();
				pwdObj.iNewBirth = birth;
				// iMethod 0 sends through email verification with the auth code, and iMethod 1
				// authenticates with the previous answer ids; the dialog codes match the reply
				// groups 248 and 242 handled in onResult, and any other value sends nothing.
				if( pwdObj.iMethod == 0)
				{
					JNIOmClient.SendEmailVerifyResetSecQuesgion(null, strMail, pwdObj.iAuthCode, belong[0], belong[1], belong[2], answerIds[0], answerIds[1], answerIds[2], birth);
					pendingDialog = oFun.showProgressDialog(this, 248, null, true);
				}
				else if(pwdObj.iMethod == 1)
				{
					JNIOmClient.SendSetUserSecQuestion(pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2], belong[0], belong[1], belong[2], answerIds[0], answerIds[1], answerIds[2], birth);
					pendingDialog = oFun.showProgressDialog(this, 242, null, true);
				}
			}
		}
		else if(v == buttonSetMail)
		{
			// Hands the same FgPwdObj on to the mail screen and closes this one.
			Bundle b = UiHelper.makeSerializableBundle("FgPwdObj", pwdObj);
			UiHelper.startActivityWithExtras(this, AnsSecMailActivity.class, b);
			finish();
		}
		else if(v == layoutBirth){
			int[] bianse = JNIOCommon.GetTimeDateInfo(birthTime);
			if(bianse != null){
				// The picker opens on the current birth date; its callback stores midnight of the
				// chosen day and refreshes the label, and the upper bound is the device's current
				// time in seconds.
				oFun.showDatePicker(SecQuestSetActivity.this, bianse, o -> {
					DateEntity dateEntity = (DateEntity) o;
					birthTime = JNIOCommon.MakeDateLongTime(dateEntity.getYear(),
							dateEntity.getMonth(),dateEntity.getDay(),0,0,0);
					UiHelper.setTextIfChanged(textBirthDate, DateUtil.formatDateTime(birthTime, "yyyy-mm-dd"));
				}, -2209017943L, System.currentTimeMillis()/1000);
			}
		}
		else if(v == buttonPick1 || v == buttonPick2 || v == buttonPick3
				|| v == layoutPick1 || v ==layoutPick2 || v ==layoutPick3)
		{
			// Picking a question needs the list from the group 250 reply.
			if(questionList.isEmpty())
			{
				oFun.showMessage(this, LangUtil.translate("正在获取安全提示问题"));
				return ;
			}
			EditText[] e1 = {editQuestion1,editQuestion2,editQuestion3};
			int ctrlIdx = 0;
			if(v == buttonPick2 || v == layoutPick2)
			{
				ctrlIdx = 1;
			}
			else if (v == buttonPick3 || v == layoutPick3)
			{
				ctrlIdx = 2;
			}
			String qs = UiHelper.getEditTextText(e1[ctrlIdx]);
			// A typed custom question gives -1 here, which is passed on as the current selection.
			int nSel = questionList.indexOf(qs);
			// Request code 1 and ctrlIdx come back through onActivityResult, which uses them to
			// fill the right field.
			SingleCheckActivity.launch(this, 1, LangUtil.translate("安全提示问题"), questionList, nSel, ctrlIdx);
		}
		else if( v== textCancelAccount)
		{
			// Opens the web link the server returns for the account-deletion page id.
			String url = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.DelUser.ordinal()));
			oFun.openPageLink(this, url);
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(!initBundleData())
		{
			finish();
			return ;
		}
		
        setContentView(ResourceIds3.secQuestSet);  	
		// Set on the shared object, which is later handed to AnsSecMailActivity.
		this.pwdObj.bSetMail = true;
		
		textTitle=(TextView)findViewById(ViewIds.textTitle);
		buttonBack=(Button)findViewById(ViewIds.buttonBack);
		buttonOk=(Button)findViewById(ViewIds.buttonOk);
		textTip=(TextView)findViewById(ViewIds.textTip);
		
		textHeader=(TextView)findViewById(ViewIds.textHeader);
		textHeader2=(TextView)findViewById(ViewIds.textHeader2);
		textHeader3=(TextView)findViewById(ViewIds.textHeader3);
		
		editQuestion1=(EditText)findViewById(ViewIds.editQuestion1);
		editQuestion2=(EditText)findViewById(ViewIds.editQuestion2);
		editQuestion3=(EditText)findViewById(ViewIds.editQuestion3);
		editAnswer1=(EditText)findViewById(ViewIds.editAnswer1);
		editAnswer2=(EditText)findViewById(ViewIds.editAnswer2);
		editAnswer3=(EditText)findViewById(ViewIds.editAnswer3);

		buttonPick1=(Button)findViewById(ViewIds.buttonPick1);
		buttonPick2=(Button)findViewById(ViewIds.buttonPick2);
		buttonPick3=(Button)findViewById(ViewIds.buttonPick3);

		layoutPick1=(LinearLayout)findViewById(ViewIds.layoutPick1);
		layoutPick2=(LinearLayout)findViewById(ViewIds.layoutPick2);
		layoutPick3=(LinearLayout)findViewById(ViewIds.layoutPick3);

		textBirthTip=(TextView)findViewById(ViewIds.textBirthTip);
		layoutBirth=(LinearLayout)findViewById(ViewIds.layoutBirth);
		textBirthDate=(TextView)findViewById(ViewIds.textBirthDate);
		buttonConfirmAnswers=(Button)findViewById(ViewIds.buttonConfirmAnswers);

		layoutSecInfo=(LinearLayout)findViewById(ViewIds.layoutSecInfo);
		buttonSetMail=(Button)findViewById(ViewIds.buttonSetMail);
		buttonOther=(Button)findViewById(ViewIds.buttonOther);
		textCancelAccount=(TextView)findViewById(ViewIds.textCancelAccount);

		applyStrings();
		UiHelper.setVisibilityIfChanged(buttonOk, View.VISIBLE);
		
		buttonBack.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		buttonPick1.setOnClickListener(this);
		layoutPick1.setOnClickListener(this);
		buttonPick2.setOnClickListener(this);
		layoutPick2.setOnClickListener(this);
		buttonPick3.setOnClickListener(this);
		layoutPick3.setOnClickListener(this);
		layoutBirth.setClickable(true);
		layoutBirth.setOnClickListener(this);
		buttonConfirmAnswers.setOnClickListener(this);
		
		// The security-info block is shown only when both bSetSec and bSecOk are set.
		UiHelper.setVisibilityIfChanged(layoutSecInfo, View.GONE);
		buttonSetMail.setOnClickListener(this);
		textCancelAccount.setOnClickListener(this);
		
		if(pwdObj.bSetSec && pwdObj.bSecOk)
		{
			UiHelper.setVisibilityIfChanged(layoutSecInfo, View.VISIBLE);
		}
		// iBirthDay is stored as yyyymmdd, so 19900517 decodes to 1990, 5, 17; zero means no
		// birthday, and server time is used instead.
		int bianse = pwdObj.userSecInfo.iBirthDay;
		if(bianse != 0)
		{
			birthTime = JNIOCommon.MakeDateLongTime((bianse/10000)%10000, (bianse/100)%100, bianse%100,0,0,0);
		}
		else
		{
			birthTime = JNIOmClient.GetSrvTime();
		}

		UiHelper.setTextIfChanged(textBirthDate, DateUtil.formatDateTime(birthTime, "yyyy-mm-dd"));

		// Existing questions are prefilled; with iMethod 1 the answer fields start empty.
		if(pwdObj.userSecInfo.bSetSecQuestion != 0)
		{
			UiHelper.setTextIfChanged(editQuestion1, DataUtils.bytesToString(pwdObj.userSecInfo.strQuestion1));
			UiHelper.setTextIfChanged(editQuestion2, DataUtils.bytesToString(pwdObj.userSecInfo.strQuestion2));
			UiHelper.setTextIfChanged(editQuestion3, DataUtils.bytesToString(pwdObj.userSecInfo.strQuestion3));
			if(pwdObj.iMethod == 1)
			{
				UiHelper.setTextIfChanged(editAnswer1, "");
				UiHelper.setTextIfChanged(editAnswer2, "");
				UiHelper.setTextIfChanged(editAnswer3, "");
			}
		}
		// With bSecOk, user security info is requested with the old answer ids, and the group 238
		// reply replaces pwdObj.userSecInfo.
		if( pwdObj.bSecOk)
		{
			JNIOmClient.SendGetUserSecInfo(null, pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2]);
		}
		// Registers for the security info (238) and question list (250) replies before the list is
		// requested.
		OmCmdCallback.SetCmdCallback(238,true,0,this);
		OmCmdCallback.SetCmdCallback(250, true, 0, this);
		JNIOmClient.SendGetSecQuestionList();
		stepState = 0;
		refreshUi();
	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(250, false, 0, this);
		OmCmdCallback.SetCmdCallback(248,false,0 ,this);
		OmCmdCallback.SetCmdCallback(242,false,0 ,this);
		OmCmdCallback.SetCmdCallback(238,false,0,this);
		super.onDestroy();
	}

	void applyStrings() {
		UiHelper.setTextIfChanged(textTitle, LangUtil.translate("设置安全问题"));
		UiHelper.setTextIfChanged(buttonOk, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(textHeader, LangUtil.translate("安全提示问题"));
		editQuestion1.setHint(LangUtil.format("%s1", LangUtil.translate("问题")));
		editAnswer1.setHint(LangUtil.translate("答案"));
		UiHelper.setTextIfChanged(textHeader2, LangUtil.translate("安全提示问题"));
		editQuestion2.setHint(LangUtil.format("%s2", LangUtil.translate("问题")));
		editAnswer2.setHint(LangUtil.translate("答案"));
		UiHelper.setTextIfChanged(textHeader3, LangUtil.translate("安全提示问题"));
		editQuestion3.setHint(LangUtil.format("%s3", LangUtil.translate("问题")));
		editAnswer3.setHint(LangUtil.translate("答案"));
		UiHelper.setTextIfChanged(textBirthTip, LangUtil.format("%s\n%s",
				LangUtil.translate("出生日期"),
				LangUtil.translate("此信息连同您的安全提示问题，将在您忘记密码或需要重置密码时帮助我们确认您的身份")));
		UiHelper.setTextIfChanged(buttonConfirmAnswers, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(textCancelAccount, LangUtil.translate("申请账户注销"));
		UiHelper.setTextIfChanged(buttonSetMail, LangUtil.translate("设置救援电子邮件"));
	}
	/**
	 * Step 1 disables the set-mail button and the question fields, hides the birth date and pick
	 * rows, shows the confirm button and clears every answer; step 0 reverses this.
	 */
	void refreshUi() {
		String tip0 = LangUtil.format("%s, %s\n%s",
				LangUtil.translate("在下面选择三个安全提示问题"),
				LangUtil.translate("您也可以自定义安全提示问题"),
				LangUtil.translate("当您忘记密码时，这些问题可以帮助我们确认您的身份"));
		String okText = LangUtil.translate("下一步");
		buttonSetMail.setEnabled(true);
		if(stepState == 1)
		{
			buttonSetMail.setEnabled(false);
			okText = LangUtil.translate("上一步");
			UiHelper.setTextIfChanged(editAnswer1, "");
			UiHelper.setTextIfChanged(editAnswer2, "");
			UiHelper.setTextIfChanged(editAnswer3, "");
		}
		int newVis = View.VISIBLE;
		int otherVis = View.GONE;
		if(stepState == 1)
		{
			newVis = View.GONE;
			otherVis = View.VISIBLE;
		}


		UiHelper.setVisibilityIfChanged(textBirthTip, newVis);
		UiHelper.setVisibilityIfChanged(layoutBirth, newVis);
		UiHelper.setVisibilityIfChanged(buttonConfirmAnswers, otherVis);

		UiHelper.setTextIfChanged(textTip, tip0);
		UiHelper.setTextIfChanged(buttonOk, okText);

		EditText[] e = {editQuestion1,editQuestion2,editQuestion3};
		View[] b = {layoutPick1,layoutPick2,layoutPick3};
		for(int i = 0; i < 3; i++)
		{
			e[i].setEnabled(stepState == 0);
			UiHelper.setVisibilityIfChanged(b[i], newVis);
		}
	}
	
	@Override
	public void onResult(NativeHandle cmd)
	{
		final int group = cmd.group;
		int kind=cmd.kind;
		int subKind=cmd.subKind;

		// Each reply first lets the pending progress dialog close if it was waiting on this group.
		if(pendingDialog != null && pendingDialog.finishCommand(group, this)) {
			pendingDialog = null;
		}

		if(group == 250)
		{
			questionList.clear();
			if(cmd.extra == null)
			{
				return ;
			}
			// each entry: one length byte followed by the question text
			byte[] bytes = (byte[])cmd.extra;
			// kind is the entry count and iStartPos walks the buffer: bytes {3,'a','b','c',2,...}
			// yield "abc", then the next length is read at index 4.
			int iStartPos = 0;
			for(int i = 0; i < kind; i++)
			{
				int iMbsLen = bytes[iStartPos];
				String name = DataUtils.rangeToString(bytes, 1+iStartPos, iMbsLen);
				iStartPos += iMbsLen+1;
				questionList.add(name);
			}
			// The custom entry is appended last, which onActivityResult relies on.
			questionList.add(LangUtil.translate("自定义安全提示问题"));
			// When the user has no questions yet, three different entries from the first kind
			// items are prefilled at random.
			if(pwdObj.userSecInfo.bSetSecQuestion == 0)
			{
				int qi1 = AppUtil.randomBelow(kind);
				UiHelper.setTextIfChanged(editQuestion1, (String)questionList.get(qi1));

				// Taking randomBelow(n) as 0..n-1, offset2 is 1..(kind-1)/2 and the third step is
				// 1..kind-1-offset2, so all three indices differ modulo kind; kind=5, qi1=3,
				// offset2=2 and a step of 1 give 3, 0, 1. These bounds need kind of at least 3.
				int offset2 = AppUtil.randomBelow((kind-1)/2)+1;
				int qi2 = qi1+offset2;
				UiHelper.setTextIfChanged(editQuestion2, (String)questionList.get(qi2%kind));

				int qi3 = qi2 + (AppUtil.randomBelow((kind-1)-offset2)+1);
				UiHelper.setTextIfChanged(editQuestion3, (String)questionList.get(qi3%kind));
			}

		}
		else if(group == 248
				|| group == 242)
		{
			// When showSecReplyErrInfo returns false, handling stops here and the screen stays as
			// it is.
			if( !FgPwdObj.showSecReplyErrInfo(this, subKind, kind))
				return ;
			// The email-verified reset is complete, so a confirm dialog is shown and then the
			// screen closes.
			if(group == 248)
			{
				oFun.showConfirmDialog(this,null, LangUtil.translate("完成设置"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

				return ;
			}
			// The new ids become the old ones, so a further change in this session authenticates
			// with them.
			pwdObj.idOldAns = pwdObj.idNewAns.clone();
			// With bSecOk the screen stays open in step 0 with the original questions and empty
			// answers; otherwise it moves to the mail screen with a success message.
			if(pwdObj.bSecOk)
			{
				stepState = 0;
				EditText[] e = {editQuestion1,editQuestion2,editQuestion3};
				EditText[] e2 = {editAnswer1,editAnswer2,editAnswer3};
				for(int i = 0; i < 3; i++)
				{
					String qs = questionTexts[i];
					UiHelper.setTextIfChanged(e[i], qs);
					UiHelper.setTextIfChanged(e2[i], "");
				}
				refreshUi();
				oFun.showMessage(this, LangUtil.translate("操作成功"));
				return ;
			}
			Bundle b = UiHelper.makeSerializableBundle("FgPwdObj", pwdObj);
			String showMsg = LangUtil.translate("操作成功");
			b.putString("strMsg", showMsg);
			UiHelper.startActivityWithExtras(this, AnsSecMailActivity.class, b);
			this.finish();
		}
		else if(group == 238)
		{
			// Only a zero subKind with a payload replaces the cached security info.
			if(0 == subKind && null != cmd.extra)
			{
				this.pwdObj.userSecInfo = (GetUserSecInfo)cmd.extra;
			}
		}
	}


}
