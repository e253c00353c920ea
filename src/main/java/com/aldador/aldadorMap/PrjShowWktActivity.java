/*
 * Shows a project's system name and WKT text taken from the launching intent's extras, with the
 * text field made non-focusable so it is only displayed. onCreate reads the extras first and
 * finishes at once if there are none. Otherwise it inflates the layout, looks up the views, fills
 * them through updateViews and wires the copy button. onClick handles the title bar's left button
 * and the copy button.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class PrjShowWktActivity extends BaseActivity implements View.OnClickListener {
	String projSysName = "",projWkt = "";

	/**
	 * Returns false only when the intent has no extras at all; a missing key still returns true
	 * and leaves that field null, because Bundle.getString yields null for absent keys.
	 */
	boolean initBundleData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			AppLog.log(this, "InitBundleData bundle == null");
			return false;
		}
		projSysName = bundle.getString("mProjSysName");
		projWkt = bundle.getString("mProjWkt");
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A non-negative return means the helper consumed the result; only otherwise is the data
    	// passed on to handleResultData.
    	if(UiHelper.handleActivityResult(this,requestCode,resultCode,data)>=0) return;
    	UiHelper.handleResultData(resultCode, data);
	}

	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		}  else if(v==copyButton){
    		oFun.showToast(this, projWkt,LangUtil.get("复制完成"));
    	}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	TitleBar titleBar;
	MyEditText wktEdit;
	TextView nameText;
	Button copyButton;
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Returning before setContentView leaves every view field null, so none of the view setup
		// below may run after a failed read.
		if(initBundleData()==false){
			finish();
			return;
		}
		setContentView(LayoutId.PRJ_SHOW_WKT);
		titleBar=new TitleBar(this);
		wktEdit=(MyEditText)findViewById(ResId.WKT_EDIT);
		nameText=(TextView)findViewById(ResId.NAME_TEXT);
		copyButton=(Button)findViewById(ResId.COPY_BUTTON);
		wktEdit=(MyEditText)findViewById(ResId.WKT_EDIT);
		updateViews();
		wktEdit.setFocusable(false);
		wktEdit.setFocusableInTouchMode(false);
		
		titleBar.init(this,false);
		
		
		copyButton.setOnClickListener(this);
  
		
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
    }
	void updateViews(){
		UiHelper.setText(titleBar.titleText, projSysName);
		UiHelper.setText(titleBar.rightButton, LangUtil.get("保存"));
		UiHelper.setText(nameText, projSysName);
		UiHelper.setText(wktEdit, projWkt);
		UiHelper.setText(copyButton, LangUtil.get("复制到剪切板"));
		UiHelper.setHint(wktEdit, LangUtil.get("请输入"));
	}
	
}
