/*
 * Runs a screen for recharging with a prepaid card or checking a card, either for the current user
 * or on behalf of another user ID. The submit click validates the serial, password and target
 * user, then calls JNIOmClient.RechargeObCard, and the reply arrives through onResult as command
 * 168. A separate user-ID lookup (command 18) fills in the target's name. The flags userIdEdited
 * and userNameLoaded link the text watcher, the focus listener, the lookup and the submit check,
 * so a recharge for another user only proceeds once a name has loaded for the ID as it is now
 * typed.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

public class ObRechargeActivity extends ImmersiveBaseActivity 
implements android.view.View.OnClickListener
, ResultCallback
, View.OnFocusChangeListener, TextWatcher
{
	TextView titleView;
    Button closeButton;        //关闭按钮
    Button submitButton;
    
    TextView typeLabel, serialLabel, passwordLabel;
    
    TextView userIdLabel, userNameLabel;
    
    EditText cardNumberEdit;
    EditText passwordEdit;
    
    EditText userIdEdit, userNameEdit;
    
    Button typeButton, selectFriendButton;
    
    RelativeLayout serialLayout;
    RelativeLayout userIdLayout;
    RelativeLayout userNameLayout;
	
	final int fixedMode = 2;
    
    /**
     * Set by any edit of the user ID field and cleared when a lookup starts; a failed lookup sets
     * it again so the next blur or submit retries.
     */
    boolean userIdEdited = false;
	/**
	 * True only after a lookup has filled in the name, and reset by any later edit of the ID, so
	 * the submit check never accepts a name that belongs to an older ID.
	 */
	boolean userNameLoaded = false;
	
	String cardNumber = null;
	
	/**
	 * The index chosen here is operationType: 0 recharges for oneself, 1 recharges for another
	 * user ID, and 2 only verifies the card.
	 */
	final String operationNames[] = {
		LangUtil.translate("为自己充值"),
		LangUtil.translate("代他人充值"),
		LangUtil.translate("验证序列号"),
	};
	int operationType = 0;
    
	/**
	 * Disabled just before a request is sent, and re-enabled when command 168 replies, whatever
	 * the outcome, so only one request is pending at a time.
	 */
	void setButtonsEnabled(boolean enabled)
	{
		submitButton.setEnabled(enabled);
		typeButton.setEnabled(enabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
        //处理全局通用的onActivityResult结果
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		if(resultCode == RESULT_OK && requestCode == 21002)
		{
			// Visibility is rebuilt because the friend picker button depends on the login state.
			refreshVisibility();
			return;
		}
	    
	    Bundle bd = UiHelper.getResultExtras(resultCode, data);
	    if (null == bd) return;
	    switch (requestCode)
	    {
	    // Request code 2 matches the friend picker launched from onClick. An ID of 0 means no
	    // pick, so the field is left alone.
	    case 2:
	    {
	    	long idUser = bd.getLong("idUser");
			if(idUser != 0)
			{
				UiHelper.setTextIfChanged(userIdEdit, LangUtil.format("%d", idUser));
				// Writing the ID fires afterTextChanged, which marks it edited; queryUserInfo then
				// clears those flags and fetches the name.
				queryUserInfo();
			}
	    }
	    	break;
	    }
	}
	
    @Override
    public void onClick(View v) {
		// Every button except close is gated by checkReady; close matches none of the later
		// branches.
		if(v == closeButton)
			finish();
		else if (!oFun.checkReady(this, null,null))
			return;
        if (v == selectFriendButton)
        {
    		Bundle bundle = new Bundle();
    		bundle.putInt("nFriendListUse", 3);
    		UiHelper.startActivityForResultWithExtras(this,
				FndSelectActivity.class,
				2,
				bundle);
        }
		else if (v == submitButton)
		{
			String passwordStr = UiHelper.getEditTextText(passwordEdit);
			String cardNumberStr = UiHelper.getEditTextText(cardNumberEdit);
			
			byte[] bytePassword = DataUtils.utf8Bytes(passwordStr);
			long idFromUser = 0;
			int iMode;
			// Example trace for type 0 with serial "123456" and password "abcdefgh": the serial is
			// not blank, the password is 8 UTF-8 bytes so iMode is 0, the serial parses, and a
			// confirmation is shown before sending.
			if(cardNumberStr.trim().length() == 0)
			{
				oFun.showMessage(this, LangUtil.format("%s,%s", LangUtil.translate("序列号"), LangUtil.translate("不能为空")));
				return;
			}
			if (operationType != 2) {
				// The length is counted in UTF-8 bytes, so a character outside ASCII counts as
				// more than one.
				if (DataUtils.byteLength(bytePassword) != 8){
					oFun.showMessage(this, LangUtil.translate("密码长度必须为8位"));
					return;
				}
				iMode = 0;
			} else
				iMode = 1;
			if (operationType == 0) {
				if (!oFun.checkReady(this, null,null))
					return;
			} else if (operationType == 1) {
				byte[] bytesUserIdStr = DataUtils.utf8Bytes(UiHelper.getEditTextText(userIdEdit));
				if (DataUtils.byteLength(bytesUserIdStr) < 5){
					oFun.showMessage(this, LangUtil.translate("无效的用户ID"));
					return;
				}
				idFromUser = JNIOCommon.hatoi64(bytesUserIdStr);
				if(idFromUser <= 0)
				{
					oFun.showMessage(this, LangUtil.translate("用户ID必须大于0"));
					return;
				}
				// With no name loaded yet, the submit is refused; a lookup starts only if the ID
				// changed since the last one, and the user is asked to wait.
				if(!userNameLoaded)
				{
					if(userIdEdited)
						queryUserInfo();
					oFun.showMessage(this, LangUtil.translate("正在获取用户名"));
					return;
				}
			}
			
			long nCardID = 0;
			try
			{
				nCardID = Long.parseLong(cardNumberStr.trim());
			}catch (Exception e) {
				oFun.showMessage(this, LangUtil.translate("您所提供的卡号无效"));
				return;
			}
			cardNumber = cardNumberStr.trim();
			if (iMode == 0) {
				String msg;
				if (idFromUser == 0)
					msg = LangUtil.translate("您确定要为自己充值吗？");
				else
					msg = LangUtil.translate("您确定要代他人充值吗？");
				if (idFromUser != 0)
					msg += LangUtil.format("(%s[%d])", UiHelper.getEditTextText(userNameEdit), idFromUser);
				// The lambda may capture only effectively final locals, so copies are taken.
				long finalNCardID = nCardID;
				long finalIdFromUser = idFromUser;
				int finalIMode = iMode;

				oFun.showConfirm(this, null, msg, (dialog, which) -> {
					JNIOmClient.RechargeObCard(finalNCardID, finalIdFromUser, bytePassword, finalIMode);
					setButtonsEnabled(false);
				});
			} else {
				// Verification (iMode 1) needs no password check and no confirmation, so it is
				// sent at once.
				JNIOmClient.RechargeObCard(nCardID, idFromUser, bytePassword, iMode);
				setButtonsEnabled(false);
			}
		}
		else if(v == typeButton)
		{
			// Picking a type updates the button label and shows or hides the user rows before the
			// dialog closes.
			oFun.showSingleChoice(this, operationNames, LangUtil.translate("操作类型"), operationType, (dialog, which) -> {
				operationType = which;
				UiHelper.setTextIfChanged(typeButton, operationNames[operationType]);
				refreshVisibility();
				dialog.dismiss();
			});
		}
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);  
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.obRecharge);
        
        titleView = (TextView)findViewById(ViewIds.title);
        closeButton = (Button)findViewById(ViewIds.btnClose);
		submitButton = (Button)findViewById(ViewIds.btnSubmit);
	
		typeLabel = (TextView)findViewById(ViewIds.typeLabel);
		typeButton = (Button)findViewById(ViewIds.btnType);
		serialLabel = (TextView)findViewById(ViewIds.serialLabel);
		cardNumberEdit = (EditText)findViewById(ViewIds.serialEdit);
		serialLayout = (RelativeLayout)findViewById(ViewIds.serialLayout);
        
		passwordLabel = (TextView)findViewById(ViewIds.passwordLabel);
		passwordEdit = (EditText)findViewById(ViewIds.passwordEdit);
		
		userIdLayout = (RelativeLayout)findViewById(ViewIds.userIdLayout);
		userIdLabel = (TextView)findViewById(ViewIds.userIdLabel);
		userIdEdit = (EditText)findViewById(ViewIds.userIdEdit);
		selectFriendButton = (Button)findViewById(ViewIds.btnSelectFriend);
		userNameLayout = (RelativeLayout)findViewById(ViewIds.userNameLayout);
		userNameLabel = (TextView)findViewById(ViewIds.userNameLabel);
		userNameEdit = (EditText)findViewById(ViewIds.userNameEdit);
        
        setLabelTexts();  
    	UiHelper.setVisibilityIfChanged(submitButton, View.VISIBLE);
    	
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		typeButton.setOnClickListener(this);
		UiHelper.setTextIfChanged(typeButton, operationNames[operationType]);
		
		userNameEdit.setEnabled(false);
		userIdEdit.setOnFocusChangeListener(this);
		userIdEdit.addTextChangedListener(this);
		selectFriendButton.setOnClickListener(this);
		
		refreshVisibility();
	
		// Command 168 is registered for the whole life of the screen; command 18 is registered
		// only when a lookup is sent. Both are removed in onDestroy.
		OmCmdCallback.SetCmdCallback(168, true, 0, this);
		AppUtil.setAdjustResize(this);
    }
    
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(168, false, 0, this);
		OmCmdCallback.SetCmdCallback(18, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(v == userIdEdit)
			if(!hasFocus && userIdEdited)
				queryUserInfo();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The editable is compared by identity, so only changes to the user ID field touch the
		// lookup flags.
		if(s == userIdEdit.getText())
		{
			userIdEdited = true;
			userNameLoaded = false;
		}
	}
    
    void setLabelTexts()
    {
    	UiHelper.setTextIfChanged(titleView, LangUtil.translate("奥维币充值与验证"));
    	
		UiHelper.setTextIfChanged(submitButton, LangUtil.translate("购买奥维币"));
		
		UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("操作类型"));
		UiHelper.setTextIfChanged(serialLabel, LangUtil.translate("序列号"));
		
		UiHelper.setTextIfChanged(passwordLabel, LangUtil.translate("密码"));
		
		UiHelper.setTextIfChanged(userIdLabel, LangUtil.translate("用户ID"));
		
		UiHelper.setTextIfChanged(userNameLabel, LangUtil.translate("用户名"));
    }
    
	void refreshVisibility()
	{
		// The serial row is always shown. The user id and name rows show only for
		// type 1, and the friend picker only while logged in.
		int viewFlags = View.VISIBLE;
		
		UiHelper.setVisibilityIfChanged(serialLayout, viewFlags);
		viewFlags = operationType == 1?View.VISIBLE:View.GONE;
		UiHelper.setVisibilityIfChanged(userIdLayout, viewFlags);
		UiHelper.setVisibilityIfChanged(userNameLayout, viewFlags);

		boolean bLogin = JNIOmClient.IsLogin();
		viewFlags = bLogin?View.VISIBLE:View.GONE;
		UiHelper.setVisibilityIfChanged(selectFriendButton, viewFlags);
		
		String rechargeText = LangUtil.translate("充值");
		// For verification the button reads as verify; for either recharge type it reads as
		// recharge.
		String btnText = operationType == 2?LangUtil.translate("验证"):rechargeText;
		UiHelper.setTextIfChanged(submitButton, btnText);
	}
	
	@Override
	public void onResult(NativeHandle h) {
		int cmdId = h.group;
		int kind = h.kind;
		int subKind = h.subKind;
		long callerPtr = h.nativePtr;
		int callerTimeStamp = h.slotCount;
		
		switch (cmdId) {
		// kind encodes the outcome. Zero is success. Values from -1 to -4 are specific rejections,
		// and any other negative value is shown as unknown. A positive kind is formatted as a date
		// and time, the moment the card was already used.
		case 168:
			// Re-enabled before any early return, so every reply, timeout or error included,
			// unlocks the form.
			setButtonsEnabled(true);
	        if (subKind != 0) {
	             oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
	             return;
	        }
	        Object obj = h.extra;
			if(null == obj)
			{
				 oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息失败"));
		     	 return;
			}
			final RechargeObReq rechObj = (RechargeObReq)obj;
	    	if (kind != 0) {
	    		if(kind < 0)
	    		{
		    		if(kind == -1)
		    			oFun.showMessage(this, LangUtil.translate("您所提供的卡号无效"));
		    		else if(kind == -2)
			    		oFun.showMessage(this, LangUtil.translate("您所提供的卡号已过期"));
		    		else if(kind == -3)
			    		oFun.showAlert(this, null, LangUtil.translate("您所提供的卡号与密码不匹配"));
		    		else if(kind == -4)
			    		oFun.showMessage(this, LangUtil.translate("用户ID不存在"));
		    		else
		    			oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), kind));
		    		return;
	    		}
	    		String str = DateUtil.formatDateTime(kind, "yyyy-mm-dd hh:mi");
	    		String msg = LangUtil.fillPlaceholders(LangUtil.translate("您所提供的卡号已于%1被充值"), str);
	    		oFun.showMessage(this, msg);
	    		return;
	    	}
    		int iOb = rechObj.iOb;
    		int iMode = rechObj.iMode;
    		// iMode comes back in the reply. Mode 0 shows the credited amount; mode 1 shows the
    		// expiry and amount, using the serial stored in cardNumber at submit time.
    		if(iMode == 0)
			{
				String msg = LangUtil.translate("充值成功") + LangUtil.format("\n%s: %d", LangUtil.translate("奥维币数量"), iOb);
				oFun.showMessage(this, msg);
			}else if(iMode == 1)
			{
				String str = DateUtil.formatDateTime(rechObj.iETime, "yyyy-mm-dd hh:mi");
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("卡[%1]有效\n有效期至: %2\n奥维币数量为: %3"), cardNumber, str, iOb);
				oFun.showMessage(this, msg);
			}
			break;
		case 18:
			// On a failed lookup the ID is marked edited again so a later blur or submit retries.
			if (subKind != 0) {
				userIdEdited = true;
				break;
			}
			// kind is the number of users found; zero means the ID does not exist.
			if(kind == 0)
			{
				oFun.showMessage(this, LangUtil.translate("用户ID不存在"));
				break;
			}
			FndInfo fndInfos[] = JNIODeco.decodeFndInfoArray(callerPtr, callerTimeStamp);
			// The decoded array must hold exactly kind entries; only the first entry is used.
			if(fndInfos == null || fndInfos.length != kind)
			{
				oFun.showMessage(this, LangUtil.translate("数据不一致"));
				break;
			}
			UiHelper.setTextIfChanged(userIdEdit, LangUtil.format("%d", fndInfos[0].iUserID));
			UiHelper.setTextIfChanged(userNameEdit, DataUtils.bytesToString(fndInfos[0].strUserName));
			// Set after the ID field is written, because that write can fire afterTextChanged,
			// which resets the flag.
			userNameLoaded = true;
			break;
		}

	}
	/**
	 * Clears both flags first, so a silent return still leaves the name marked as not loaded.
	 * Example: "1234" is 4 bytes and returns without a query, while "12345" parses to a positive
	 * number and sends a search.
	 */
	public void queryUserInfo()
	{
		userIdEdited = false;
		userNameLoaded = false;
		
		String userIdStr	= UiHelper.getEditTextText(userIdEdit);
		byte[] byteUserIDStr = DataUtils.utf8Bytes(userIdStr);

		// 值不合法则不设置
		if (byteUserIDStr == null)
			return;
		if(byteUserIDStr.length < 5 )
			return;
		try{
			// Below 5 bytes the input is dropped silently, but text that fails to parse as a
			// number gets an error message.
			if(Long.parseLong(userIdStr) <= 0 )
				return;
		}
		catch (Exception e) {
			oFun.showMessage(this, LangUtil.translate("无效的用户ID") );
			return;
		}
		// The old name is blanked while the new one is fetched. The callback is registered just
		// before the search so its reply reaches onResult.
		UiHelper.setTextIfChanged(userNameEdit, "");
		OmCmdCallback.SetCmdCallback(18, true, 10, this);
		JNIOmClient.SendSrhFnd(byteUserIDStr, false);
	}
}
