/*
 * Screen for editing a block of text. The caller may pass a title, starting text and hint in the
 * intent extras. Confirming returns the edited text under "strTextContent" through
 * UiHelper.finishOkWithExtras, while the left button just finishes. Defaults are applied first in
 * initViews and then overwritten by whichever extras were supplied.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MultiLineTextActivity extends BaseActivity implements View.OnClickListener {
	Bundle extras = null; 
	
	String 
		strInitText = null,
		strTextTitle = null,
		strTextHint = null;
	
	TextView 
		textViewHeadTitle
		;
	
	EditText 
		textTextInput 				
    	;
	
	Button
		buttonReturnL,
		buttonConfirmR
		;
	
	/**
	 * Returns true whether or not extras exist; without extras the three strings stay null and the
	 * defaults are kept.
	 */
	boolean readIntent()
	{
		if(null == (extras = getIntent().getExtras())) return true;
		
		strTextTitle = extras.getString("strTextTitle");
		strInitText = extras.getString("strTextContent");
		strTextHint = extras.getString("strTextHint");
		
		return true;
	}
	
	void initViews()
	{
		UiHelper.setTextIfChanged(textViewHeadTitle, LangUtil.translate("文本"));
		UiHelper.setTextIfChanged(buttonConfirmR, LangUtil.translate("确定")); 
		// Cleared here and replaced further on only when a hint was passed.
		textTextInput.setHint("");
	}
	
	@Override
	public void onClick(View v) {
		if(v == buttonReturnL){
			finish();
		}else if (v == buttonConfirmR){
			String strText = UiHelper.getEditTextText(textTextInput);
			
			// Reusing the received extras sends the caller's other keys back with the result, with
			// "strTextContent" overwritten by the edited text.
			Bundle bnRet = null != extras ? extras : new Bundle();
			bnRet.putString("strTextContent", strText);
			UiHelper.finishOkWithExtras(this, bnRet);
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
        if(!readIntent()) return;
        
        setContentView(LayoutIds.multiLineText);
        textViewHeadTitle	= (TextView) findViewById(ViewIds.titleText);		     
        buttonReturnL 		= (Button) findViewById(ViewIds.leftButton);
        buttonConfirmR		= (Button) findViewById(ViewIds.rightButton);
        textTextInput 		= (EditText) findViewById(ViewIds.textInput);
        
        initViews();
        UiHelper.setVisibilityIfChanged(buttonConfirmR, View.VISIBLE);
        this.buttonReturnL.setOnClickListener(this); 
        buttonConfirmR.setOnClickListener(this);
        
        // These run after initViews so passed values override its default title and empty hint.
        if(null != strTextTitle) UiHelper.setTextIfChanged(textViewHeadTitle, strTextTitle);
        if(null != strInitText) UiHelper.setTextIfChanged(textTextInput, strInitText);
    	if(null != strTextHint) textTextInput.setHint(strTextHint);
        
    }
    
    @Override  
    protected void onDestroy() { 
    	super.onDestroy();
    } 
    
    
}
