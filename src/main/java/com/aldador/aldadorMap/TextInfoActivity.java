/*
 * Shows a text in an editor and, when launched as editable, returns the edited text to the caller
 * under strTxtInfo. The caller supplies the text, title, editability and single-line flag as
 * extras. A missing text finishes the activity before any layout is set.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class TextInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener{

	TextView titleView;
	Button backButton,confirmButton;
    EditText inputView;
    String text,title;
    boolean editable,singleLine;


	boolean readIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		// The text extra is required; the other extras default to false or null when absent.
		this.text = bundle.getString("strTxtInfo");
		if(this.text == null)
		{
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		editable= bundle.getBoolean("bEditable");
		title= bundle.getString("sTitle");
		singleLine= bundle.getBoolean("bSingleLine");

		return true;
	}

    void setTexts()
    {
 	   UiHelper.setTextIfChanged(titleView, LangUtil.translate("文本预览"));
	   UiHelper.setTextIfChanged(confirmButton,LangUtil.translate("确定"));
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!readIntentData())
        {
        	finish();
        	return;
        }

        setContentView(ResourceIds3.textInfoLayout);

        titleView = (TextView)findViewById(ViewIds.textTitle);
        backButton = (Button)findViewById(ViewIds.btnBack);
        confirmButton = (Button)findViewById(ViewIds.btnOk);
        inputView = (EditText)findViewById(ViewIds.editTextInfo);

		setTexts();

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Only an editable launch shows the confirm button. Otherwise the field is read-only and
        // back is the only way out.
        if(editable){
			UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		}else{
        	UiHelper.setEditTextReadOnly(inputView, true);
        }

        // A caller-supplied title replaces the default one set in setTexts.
        if (title!=null) {
        	UiHelper.setTextIfChanged(titleView, title);
		}
        UiHelper.setTextIfChanged(inputView, text);

    }

	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
    	if(v == backButton)
    	{
    		finish();
    		return;
    	}

		if(v == confirmButton){
			String strTxtInfo=UiHelper.getEditTextText(inputView);
			// In single-line mode every CR and LF is removed, so "a\r\nb" comes back as "ab".
			if (singleLine) {
				strTxtInfo=strTxtInfo.replaceAll("[\r\n]", "");
			}
			Bundle bundle=new Bundle();
			bundle.putString("strTxtInfo", strTxtInfo);
			UiHelper.finishOkWithExtras(this, bundle);
			return;
		}
    }

}
