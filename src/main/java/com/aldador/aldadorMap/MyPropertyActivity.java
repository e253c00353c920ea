/*
 * Account summary screen. On creation it registers for group 218 replies and sends command 217.
 * onResult then fills the score and coin values from the MyProperty reply and enables the transfer
 * button. Every button tap except back requires a login. It then opens the transfer screen (with
 * the loaded property), the account history screen or the purchase screen. The callback is
 * unregistered in onDestroy with the same arguments used to register it.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MyPropertyActivity extends BaseActivity implements View.OnClickListener,CmdCallback {
	/**
	 * Set true once a reply carrying data arrives.
	 */
	boolean loaded = false;
	/**
	 * Null until a successful reply, so the transfer button does nothing before then.
	 */
	MyProperty property = null;
	
	TextView textViewHeadTitle, scoreLabel, scoreValue , obLabel, obValue, balanceLabel, balanceValue;	 	
	Button 
		buttonReturnL, buttonTradeR, buttonTransferM, buttonRechargeM, buttonOrderM, buttonBuyObM;

	void initTexts()
	{
		UiHelper.setTextIfChanged(textViewHeadTitle, LangUtil.translate("我的财产"));
		UiHelper.setTextIfChanged(buttonTradeR, LangUtil.translate("确定")); 
		UiHelper.setTextIfChanged(scoreLabel, LangUtil.translate("积分"));
		UiHelper.setTextIfChanged(obLabel, LangUtil.translate("奥维币"));
		// Shows the same translated text as obLabel.
		UiHelper.setTextIfChanged(balanceLabel, LangUtil.translate("奥维币"));
		UiHelper.setTextIfChanged(buttonTransferM, LangUtil.translate("奥维币转账")); 
		UiHelper.setTextIfChanged(buttonRechargeM, LangUtil.translate("充值/验证")); 
		UiHelper.setTextIfChanged(buttonOrderM, LangUtil.translate("账户明细"));
		UiHelper.setTextIfChanged(buttonBuyObM, LangUtil.translate("购买奥维币"));
		UiHelper.setVisibilityIfChanged(buttonBuyObM, View.GONE); 
	}
	
	@Override
	public void onClick(View v) {
		// Back always finishes; every other view needs checkLogin to pass, otherwise the click is
		// ignored.
		if (v == buttonReturnL ){
			finish();
		}else if (!oFun.checkLogin(this, null, null)) 
			return;
		
		if( v == buttonTransferM){ //奥维币转账
			if(null == property) return;
			
			Bundle bnPass = 
				new Bundle();
				// The key spelling must match the one the transfer screen reads.
				bnPass.putSerializable("myProerty",property);
				
				UiHelper.startActivityWithExtras(this, ObTransferActivity.class, bnPass);
		}else if( v == buttonRechargeM){ //充值/验证
			UiHelper.startActivityWithExtras(this, ObRechargeActivity.class, null);
		}else if( v == buttonOrderM){ //账户明细
			UiHelper.startActivityWithExtras(this, ObHistoryActivity.class, null);
		}else if( v == buttonBuyObM){ //购买奥维币
			if(!oFun.checkLogin(this, null, null)) return;
			Bundle extras = new Bundle();
			// Passed as "iBuyType" 0 to the buy screen, which is opened for a result.
			extras.putInt("iBuyType", 0);
			UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, extras);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.myProperty);
        textViewHeadTitle	= (TextView) findViewById(ViewIds.titleText);		     
        buttonReturnL 		= (Button) findViewById(ViewIds.leftButton);
        buttonTradeR		= (Button) findViewById(ViewIds.rightButton);
        scoreLabel 			= (TextView) findViewById(ViewIds.scoreLabel); 	
        scoreValue 			= (TextView) findViewById(ViewIds.scoreValue);
        obLabel 			= (TextView) findViewById(ViewIds.obLabel); 	
        obValue 			= (TextView) findViewById(ViewIds.obValue);
        balanceLabel 		= (TextView) findViewById(ViewIds.balanceLabel); 	
        balanceValue		= (TextView) findViewById(ViewIds.balanceValue);
        buttonTransferM 	= (Button) findViewById(ViewIds.transferButton);
        buttonRechargeM 	= (Button) findViewById(ViewIds.rechargeButton);
        buttonOrderM 		= (Button) findViewById(ViewIds.historyButton);
        buttonBuyObM 		= (Button) findViewById(ViewIds.buyButton);
        
        initTexts();
        this.buttonReturnL.setOnClickListener(this); 
        buttonTransferM.setOnClickListener(this); 
        buttonRechargeM.setOnClickListener(this);
        // Recharge keeps its listener but is hidden.
        UiHelper.setVisibilityIfChanged(buttonRechargeM, View.GONE); 
    	buttonOrderM.setOnClickListener(this);
    	buttonBuyObM.setOnClickListener(this);
    	
    	// Disabled until data arrives and also hidden; onResult only re-enables it, so it stays
    	// hidden.
    	buttonTransferM.setEnabled(false);
    	UiHelper.setVisibilityIfChanged(buttonTransferM, View.GONE);
    	
    	// Registered before the request is sent so the reply is not missed.
    	OmCmdCallback.SetCmdCallback(218, true, 0, this);//添加回调
		
		JNIOmClient.SendCmd(217);
    }
    
    @Override  
    protected void onDestroy() { 
    	OmCmdCallback.SetCmdCallback(218, false, 0, this);
    	super.onDestroy();
    } 

	@Override
	public void onResult(NativeHandle rst) {
		int iGrp = rst.group;
		int iSub = rst.kind;
		
		// Only group 218 is handled; other groups are ignored.
		if(iGrp == 218){
			// A negative kind or a missing extra counts as failure: a message is shown and the
			// values stay blank.
			if(iSub < 0 || null == rst.extra
			){
				oFun.showMessage(this, null, LangUtil.translate("从服务器获取信息失败"));
				return;
			}
			
			property = (MyProperty)rst.extra;
			
			loaded = true;
			buttonTransferM.setEnabled(true);
			
			UiHelper.setTextIfChanged(scoreValue, LangUtil.format("%s", property.iMyScore)); //积分
			// Shows the sum of the two coin fields, e.g. iMyOb 120 and iMyIob 30 display "150".
			UiHelper.setTextIfChanged(obValue, LangUtil.format("%s", property.iMyOb + property.iMyIob));
		}
		
	}
}
