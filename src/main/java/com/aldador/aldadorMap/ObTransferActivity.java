/*
 * Lets a user send coins of one of two kinds to another user by ID, showing the fee rates and
 * current balances. onCreate reads the balances from the intent extras, wires the views, registers
 * for command replies 260 and 262, and sends 261; the 262 reply fills in the fee rates and enables
 * the transfer button. A user ID typed in, or picked from the friend list, is looked up with
 * command 18, and a successful reply fills in the user name that the transfer needs. The transfer
 * button checks the form and sends a transfer with the flag true. Its 260 reply either asks the
 * user to confirm, which resends the transfer with the flag false, or reports the result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ObTransferActivity extends ImmersiveBaseActivity implements
		View.OnClickListener,ResultCallback,
		View.OnFocusChangeListener,TextWatcher
{
	/**
	 * Request codes that onActivityResult dispatches on; they match the literal 1 passed to
	 * SingleCheckActivity.launch and the literal 2 passed to startActivityForResult, so the
	 * literals and these fields must change together.
	 */
	final int reqSelectType=1;
	final int reqSelectFriend=2;
	/*View property*/
	TextView tvTitle;
	Button btnBack;
	Button btnTransfer;
	
	TextView tvFeeTitle;
	TextView tvNormalUserTitle;
	TextView tvNormalUserFee;
	TextView tvVipUserTitle;
	TextView tvVipUserFee;
	TextView tvPropertyTitle;
	LinearLayout llCoin1;
	LinearLayout llCoin2;
	TextView tvObTitle;
	TextView tvObValue;
	TextView tvIobTitle;
	TextView tvIobValue;
	TextView tvTransferTitle;
	LinearLayout llType;
	TextView tvTypeTitle;
	TextView tvTypeValue;
	
	ImageView ivTypeArrow;
	LinearLayout llUserId;
	TextView tvUserIdTitle;
	EditText etUserId;
	Button btnSelectFriend;
	TextView tvUserNameTitle;
	TextView tvUserName;
	
	LinearLayout llAmount;
	TextView tvAmountTitle;
	EditText etAmount;
	
	LinearLayout llPassword;
	TextView tvPasswordTitle;
	EditText etPassword;
	
	/**
	 * Balances received through the extras; iMyOb and iMyIob are shown on screen and are the upper
	 * bound for the amount entered.
	 */
	MyProperty myProperty=null;
	
	/**
	 * Starts at 0, but onCreate sets it to PROPERTY_TYPE_OB before anything reads it; later only
	 * the type picker's result changes it.
	 */
	int coinType=0;
	/**
	 * Fee rates in tenths of a percent, unpacked from the 262 reply.
	 */
	int normalFeeRate=0;
	int vipFeeRate=0;
	
	boolean feeLoaded=false;//是否已获取费用
	/**
	 * Set by afterTextChanged and cleared by searchUser, so losing focus only starts a lookup
	 * after an edit; a failed lookup sets it again so the next focus loss retries.
	 */
	boolean userIdChanged=false;
	boolean userFound=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(LayoutIds.ob_transfer);
        
		// Without extras there are no balances to show, so the activity closes before any view is
		// bound.
		Bundle bd=getIntent().getExtras();
		
		if(bd==null)
		{
			AppLog.logBoth(getClass().getSimpleName(), "ObTransfer onCreate bundle == null");
			finish();
			return;
		}
		
		// The key is read exactly as spelled here, so the launching code must use the same string.
		myProperty=(MyProperty)bd.getSerializable("myProerty");

        tvTitle=(TextView)findViewById(R.id.tv_title);
        btnBack=(Button)findViewById(R.id.btn_back);
        btnTransfer=(Button)findViewById(R.id.btn_table);
        
        tvFeeTitle=(TextView)findViewById(R.id.tv_trantips);
        tvNormalUserTitle=(TextView)findViewById(R.id.tv_trantitle1);
        tvNormalUserFee=(TextView)findViewById(R.id.tv_tranvalue1);
        tvVipUserTitle=(TextView)findViewById(R.id.tv_trantitle2);
        tvVipUserFee=(TextView)findViewById(R.id.tv_tranvalue2);
        tvPropertyTitle=(TextView)findViewById(R.id.tv_tranfc);
        llCoin1=(LinearLayout)findViewById(R.id.ll_tran1);
        llCoin2=(LinearLayout)findViewById(R.id.ll_tran2);
        
        tvObTitle=(TextView)findViewById(R.id.tv_titleinfochange1);
        tvObValue=(TextView)findViewById(R.id.tv_valueinfochange1);
        tvIobTitle=(TextView)findViewById(R.id.tv_titleinfochange2);
        tvIobValue=(TextView)findViewById(R.id.tv_valueinfochange2);
        tvTransferTitle=(TextView)findViewById(R.id.tv_infochange3);
        llType=(LinearLayout)findViewById(R.id.ll_usertype);
        tvTypeTitle=(TextView)findViewById(R.id.tv_title_usertype);
        tvTypeValue=(TextView)findViewById(R.id.tv_value_usertype);
        
        ivTypeArrow=(ImageView)findViewById(R.id.iv_changetyp);
        
		llUserId=(LinearLayout)findViewById(R.id.ll_obtranfro);
		tvUserIdTitle=(TextView)findViewById(R.id.tv_title_obtranid);
		etUserId=(EditText)findViewById(R.id.et_obtranid);
		btnSelectFriend=(Button)findViewById(R.id.btn_obtranid);
		tvUserNameTitle=(TextView)findViewById(R.id.tv_title_obtranname);
		tvUserName=(TextView)findViewById(R.id.tv_value_obtranname);
		llUserId=(LinearLayout)findViewById(R.id.ll_obtranfro);
		tvUserIdTitle=(TextView)findViewById(R.id.tv_title_obtranid);
		etUserId=(EditText)findViewById(R.id.et_obtranid);
		
		llAmount=(LinearLayout)findViewById(R.id.ll_obtranto);
		tvAmountTitle=(TextView)findViewById(R.id.tv_title_obover);
		etAmount=(EditText)findViewById(R.id.et_ob);
		
		llPassword=(LinearLayout)findViewById(R.id.ll_obtranpwd);
		tvPasswordTitle=(TextView)findViewById(R.id.tv_password);
		etPassword=(EditText)findViewById(R.id.et_password);
		
		initLabels();//初始化文字

		UiUtil.setVisibility(btnTransfer, View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		// Stays disabled until the fee reply (262) or a transfer reply (260) enables it.
		btnTransfer.setEnabled(false);
		
		llType.setClickable(true);
		llType.setOnClickListener(this);
		
		etUserId.setOnFocusChangeListener(this);
		etUserId.addTextChangedListener(this);
		btnSelectFriend.setOnClickListener(this);
		
		coinType=JNIODef.PROPERTY_TYPE_OB();
		
		refreshCoinType();
		
		UiUtil.setText(tvObValue, LangUtil.format("%d", myProperty.iMyOb));
		UiUtil.setText(tvIobValue, LangUtil.format("%d", myProperty.iMyIob));
		
		//若无iob
		if(myProperty.iMyIob==0)
		{
			llCoin1.setBackgroundResource(
					AppSettings.roundedStyle?R.drawable.bg_selector_twolinksrouded:R.drawable.bg_selector_twolinksquare);
			
			UiUtil.setVisibility(llCoin2, View.GONE);
			UiUtil.setVisibility(ivTypeArrow, View.GONE);
		}
		// The handlers for 260 and 262 are registered before 261 is sent, so that the reply to 261
		// has a handler in place when it arrives.
		OmCmdCallback.SetCmdCallback(260, true, 0, this);
		OmCmdCallback.SetCmdCallback(262, true, 0, this);
		JNIOmClient.SendCmd(261);
		AppUtil.setAdjustResize(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also drops command 18, which searchUser registers for each lookup.
		OmCmdCallback.SetCmdCallback(262, false, 0, this);
		OmCmdCallback.SetCmdCallback(18, false, 0, this);
		OmCmdCallback.SetCmdCallback(260, false, 0, this);
	}
	@Override
	public void onClick(View v) {
		
		// Back finishes the activity and then falls through, but matches none of the later
		// branches. Every other click must first pass the login check.
		if(v==btnBack)
		{
			finish();
		}
		else
		{
			if(!oFun.checkLogin(this, null, null)) return;
		}
		
		if(v==btnTransfer)
		{
			if(coinType==JNIODef.PROPERTY_TYPE_IOB()
				||coinType==JNIODef.PROPERTY_TYPE_OB())
			{
				String strTmpID;
				String strTmpOb;
				String strTmpUserName;
				String strTmpPwd;
				int ob;
				long idUser;
				strTmpID=UiUtil.getEditString(etUserId);
				strTmpOb=UiUtil.getEditString(etAmount);
				strTmpUserName=UiUtil.getTextString(tvUserName);
				strTmpPwd=UiUtil.getEditString(etPassword);
				//判断用户id
				try {
					idUser=Long.parseLong(strTmpID);
					if(idUser==JNIOmClient.GetUserInfo(false).id)
					{
						oFun.showTip(this, LangUtil.translate("不能转账给自己"));
						return;
					}
				} catch (Exception e) {
					oFun.showTip(this, LangUtil.translate("无效的用户ID"));
					return;
				}
    			byte bfSrc[]=DataUtils.strToBytes(strTmpID);
    			// IDs shorter than five bytes or equal to zero are refused, so "1234" fails here
    			// even though it parses.
    			if(bfSrc==null || bfSrc.length<5 || idUser==0)
    			{
    				oFun.showTip(this, LangUtil.translate("无效的用户ID"));
    				return;
    			}
				//判断数量
    			try {
    				// Non-numeric amounts are refused here. The amount must then be positive and
    				// no more than the balance of the selected coin type.
    				ob=JNIOCommon.atoi(strTmpOb);
				} catch (Exception e) {
					oFun.showTip(this, LangUtil.translate("无效的数量"));
					return;
				}
    			bfSrc=DataUtils.strToBytes(strTmpOb);
    			if(bfSrc==null || bfSrc.length==0 || ob<=0 )
    			{
    				oFun.showTip(this, LangUtil.translate("数量必须大于0"));
    				return;
    			}
    			// The limit is the balance of the selected type. For example, with iMyIob 50 and
    			// type IOB, an amount of 60 is refused.
    			if(ob>(coinType==JNIODef.PROPERTY_TYPE_IOB()?myProperty.iMyIob:myProperty.iMyOb))
    			{
    				oFun.showTip(this, LangUtil.translate("奥维币不足"));
    				return;
    			}
				//判断用户名
    			bfSrc=DataUtils.strToBytes(strTmpUserName);
    			if(strTmpUserName.isEmpty() || bfSrc==null || bfSrc.length==0 )
    			{
    				oFun.showTip(this, LangUtil.translate("用户名不能为空"));
    				return;
    			}
				//判断密码
    			if(strTmpPwd.isEmpty())
    			{
    				oFun.showTip(this, LangUtil.translate("密码不能为空"));
    				return;
    			}
    			// The password is checked locally; nothing is sent when it fails.
    			if(!JNIOMapLib.CheckLoginPwd(DataUtils.strToBytes(strTmpPwd)))
    			{
    				oFun.showTip(this, LangUtil.translate("密码错误"));
    				return;
    			}

    			// The reply comes back as command 260. The button stays disabled until that reply
    			// enables it again, which blocks duplicate sends.
    			JNIOmClient.SendObTransfer(idUser, bfSrc, coinType, ob, true);
    			btnTransfer.setEnabled(false);
			}
		}
		else if(v==llType)
		{
			if(myProperty.iMyIob==0) return;
			ArrayList<String> alList=new ArrayList<String>();
			alList.add(LangUtil.translate("奥维币"));
			alList.add(LangUtil.translate("奥维币"));
			
			// Index 0 means OB and 1 means IOB, the same mapping that onActivityResult applies to
			// "nSelect".
			int idx=coinType==JNIODef.PROPERTY_TYPE_IOB()?1:0;
			SingleCheckActivity.launch(this, 1, LangUtil.translate("类型"), alList, idx, 0);
		}
		else if(v==btnSelectFriend)
		{
			Bundle bd=new Bundle();
			bd.putInt("nFriendListUse", 3);
			// Request code 2 is reqSelectFriend; the result carries "idUser".
			UiUtil.startActivityForResult(this, FndSelectActivity.class, 2, bd);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets every static label through translation; the fee values and balances are filled in
	 * elsewhere.
	 */
	void initLabels()
	{
		UiUtil.setText(tvTitle, 				LangUtil.translate("奥维币转账"));
		
		UiUtil.setText(btnTransfer, 				LangUtil.translate("转账"));
		
		UiUtil.setText(tvFeeTitle, 				LangUtil.translate("转账手续费"));
		
		UiUtil.setText(tvNormalUserTitle, 				LangUtil.translate("普通用户"));
		UiUtil.setText(tvVipUserTitle, 				LangUtil.translate("VIP用户"));
		
		UiUtil.setText(tvPropertyTitle, 				LangUtil.translate("我的财产"));
		
		UiUtil.setText(tvObTitle, 				LangUtil.translate("奥维币"));
		UiUtil.setText(tvIobTitle, 				LangUtil.translate("奥维币"));
		UiUtil.setText(tvTransferTitle, 				LangUtil.translate("转账"));
		UiUtil.setText(tvTypeTitle, 				LangUtil.translate("类型"));

		UiUtil.setText(tvUserIdTitle, 				LangUtil.translate("用户ID"));
		UiUtil.setText(tvUserNameTitle, 				LangUtil.translate("用户名"));

		UiUtil.setText(tvAmountTitle, 				LangUtil.translate("数量"));
		UiUtil.setText(tvPasswordTitle, 				LangUtil.translate("密码"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle resultBd=UiUtil.getResultBundle(resultCode, data);
		
		// A null bundle ends handling, so a cancelled picker leaves coinType and the ID unchanged.
		if(resultBd==null) return;
		
		if(requestCode==reqSelectType)
		{
			int iType=resultBd.getInt("nSelect");
			if(iType==0)
				coinType=JNIODef.PROPERTY_TYPE_OB();
			else
				coinType=JNIODef.PROPERTY_TYPE_IOB();
			refreshCoinType();
		}
		else if(requestCode==reqSelectFriend)
		{
			long idUser=resultBd.getLong("idUser");
	    	// An ID of 0 means nothing was picked. Otherwise the ID is written into the field and
	    	// looked up at once, instead of waiting for a focus change.
	    	if(idUser!=0)
			{
				UiUtil.setText(etUserId, LangUtil.format("%d", idUser));
				searchUser();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the user ID field has this watcher, and comparing the Editable by identity limits
		// the flag to that field's text.
		if(s==etUserId.getText())
		{
			userIdChanged=true;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A lookup runs when the ID field loses focus, and only if it was edited since the last
		// search.
		if(v==etUserId && !hasFocus && userIdChanged)
		{
			searchUser();
		}
	}

	void refreshCoinType()
	{
		UiUtil.setText(tvTypeValue, JNIOCommon.GetOviCoinType(coinType, 1));
	}
	/**
	 * Returns without a message when the input is shorter than five bytes or not positive, and
	 * shows a tip only when the text fails to parse. The name is cleared before sending, so a
	 * stale name cannot pass the transfer check while the reply is pending.
	 */
	public void searchUser()
	{
		userIdChanged=false;
		userFound=false;
		String strTmpID;
		strTmpID=UiUtil.getEditString(etUserId);
		byte bfSrc[]=DataUtils.strToBytes(strTmpID);
		if(bfSrc==null || bfSrc.length<5 )
		{
			return;
		}
		long idUser;
		try {
			idUser=Long.parseLong(strTmpID);
			if(idUser<=0) return;
		} catch (Exception e) {
			oFun.showTip(this, LangUtil.translate("无效的用户ID"));
			return;
		}
		UiUtil.setText(tvUserName, "");
		OmCmdCallback.SetCmdCallback(18, true, 10, this);
		JNIOmClient.SendSrhFnd(bfSrc, false);
	}
	@Override
	public void onResult(NativeHandle info) {
		
		// The reply fields are unpacked as command, wParam and lParam; in every branch below, a
		// nonzero lParam is treated as an error.
		int iCmd=info.group;
		int wParam=info.kind;
		int lParam=info.subKind;
		long intPtr=info.nativePtr;
		int extraInt=info.slotCount;
		// Lookup reply: wParam is the number of matches, and the decoded array must have exactly
		// that many entries. The first entry rewrites the ID field and sets the name.
		if(iCmd==18)
		{
			if(lParam!=0)
			{
				//错误
				userIdChanged=true;
				return;
			}
			if(wParam==0)
			{
				oFun.showTip(this, LangUtil.translate("用户ID不存在"));
				return;
			}
			FndInfo fndInfo[]=JNIODeco.decodeFndInfoArray(intPtr, extraInt);
			if(fndInfo==null || fndInfo.length!=wParam)
			{
				oFun.showTip(this, LangUtil.translate("数据不一致"));
				return;
			}
			UiUtil.setText(etUserId, LangUtil.format("%d", fndInfo[0].iUserID));
			UiUtil.setText(tvUserName, DataUtils.bytesToStr(fndInfo[0].strUserName));
			userFound=true;
		}
		else if(iCmd==262)
		{
			if(lParam!=0)
			{
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			btnTransfer.setEnabled(true);
			feeLoaded=true;
			//更新显示信息
			normalFeeRate=0xFFFF & wParam;
			vipFeeRate=0xFFFF & (wParam>>16);
			UiUtil.setText(tvNormalUserFee, LangUtil.format("%f%%",normalFeeRate/10.0));
			UiUtil.setText(tvVipUserFee, LangUtil.format("%f%%",vipFeeRate/10.0));
		}
		else if(iCmd==260)
		{
			// The button is enabled before any checks, so every outcome, including errors, lets
			// the user try again.
			btnTransfer.setEnabled(true);
			if(lParam!=0)
			{
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			
			if(wParam==JNIOCmdDef.E_NO_ACCOUNT)
			{
				oFun.showTip(this, LangUtil.translate("用户名ID不匹配"));
				return;
			}
			if(wParam==JNIOCmdDef.E_NEED_BIND)
			{
				oFun.showTip(this,
						LangUtil.translate("该用户设置了安全支付绑定,您当前设备不存绑定列表中,无法支付"));
				return;
			}
			
			if(info.extra==null)
			{
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息失败"));
				return;
			}
			
			// The reply carries the request back; its type, user, amount and fee drive the
			// messages and any resend below.
			ObTransferReq obTransferReq=(ObTransferReq)info.extra;
			if(!JNIOCommon.IsOviCoinType(obTransferReq.iType))
			{
				oFun.showTip(this, LangUtil.translate("未知错误"));
				return;
			}
			String strObEx=JNIOCommon.GetOviCoinType(obTransferReq.iType, 1);
			// The total shown is the amount plus the fee; for example, ob 100 and nTax 2 gives
			// "102".
			String strCost=LangUtil.format("%d%s%s", obTransferReq.ob+obTransferReq.nTax,
					LangUtil.wordSpace(), strObEx);
			String strOpCost=LangUtil.format("%s: %d, %s: %d", 
					LangUtil.translate("转账"), obTransferReq.ob,
					LangUtil.translate("手续费"), obTransferReq.nTax);
			String strConfirm=LangUtil.fillParam(LangUtil.translate("此次操作共需%1"), strCost);
			String strUser=LangUtil.format("%s: %s[%d]",
					LangUtil.translate("转账对象"), DataUtils.bytesToStr(obTransferReq.strUser), obTransferReq.idUser);
			// A wParam of 0 asks for confirmation. Confirming disables the button and resends the
			// same request with the flag false, and the next 260 reply reports the result.
			if(wParam==0)
			{
				oFun.showConfirm(
						this, null, LangUtil.format("%s\n%s\n%s\n%s", strConfirm, strOpCost, strUser, LangUtil.translate("确定要转账吗？")),
						(dialog, which)->{
							btnTransfer.setEnabled(false);
							JNIOmClient.SendObTransfer(obTransferReq.idUser, obTransferReq.strUser,obTransferReq.iType,obTransferReq.ob, false);
						}
					);
			}
			else if(wParam==1)
			{
				// A wParam of 1 reports success: command 217 is sent, and closing the alert
				// finishes the activity.
				JNIOmClient.SendCmd(217);
				strConfirm=LangUtil.fillParam(LangUtil.translate("此次操作共消耗%1"), strCost);
				oFun.showAlertThen(
						this, null, LangUtil.format("%s\n%s\n%s\n%s", LangUtil.translate("操作成功"), strConfirm, strOpCost, strUser),
						(dialog, which)->{
							finish();
						}
					);
			}
			else if(wParam==JNIOCmdDef.E_COIN_NOT_ENOUGH || wParam==JNIOCmdDef.E_NOB_NOT_EN)
			{
				// For the two shortage codes, the tip includes the total cost and its split into
				// amount and fee.
				oFun.showTip(this, (wParam==JNIOCmdDef.E_COIN_NOT_ENOUGH?LangUtil.translate("奥维币不足"):LangUtil.translate("奥维币不足"))+LangUtil.format("\n%s\n%s", strConfirm, strOpCost));
			}
			else
			{
				oFun.showTip(this, LangUtil.fillParam(LangUtil.translate("未知错误[%1]"), wParam));
			}
		}
	}

}
