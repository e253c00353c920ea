/*
 * Edits the Tianditu API key. onCreate fills the input with the key stored in JNIOMapSrv and shows
 * the own-key button disabled. The site button opens the Tianditu page in WebActivity. On OK the
 * input is passed to SetTiandituApiKeyTxt; a negative return keeps the screen open with a message.
 * Otherwise the screen finishes, and an OK result carrying "iMapType" is set only when the caller
 * passed a nonzero map type. The item-selection callbacks do nothing.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SelTiandituApiKeyActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    TextView titleView;
    TextView keyTypeLabel;
    TextView keyLabel;
    Button backButton;
    Button okButton;
    Button siteButton;
    EditText keyInput;
    Button ownKeyButton;
    String keyText = "";

    /**
     * Map type from the caller's "iMapType" extra, 0 when absent. A nonzero value is echoed back
     * on success.
     */
    int mapType = 0;

    void initLabels() {
    	UiHelper.setTextIfChanged(titleView, LangUtil.translate("天地图API密钥设置"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
    	UiHelper.setTextIfChanged(siteButton, LangUtil.translate("天地图官网"));
    	UiHelper.setTextIfChanged(keyTypeLabel, LangUtil.translate("天地图密钥类型"));
    	UiHelper.setTextIfChanged(keyLabel, LangUtil.translate("天地图API密钥"));
    	// This prompt text is set as the input's text, not as a hint. onCreate then replaces it
    	// with the stored key.
    	UiHelper.setTextIfChanged(keyInput, LangUtil.translate("请输入"));
    	UiHelper.setTextIfChanged(ownKeyButton, LangUtil.translate("自己申请的密钥"));
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == okButton) {
            // The native call checks the key itself; a negative return means it was rejected. The
            // message tells the user a key has 32 characters.
            int ret = JNIOMapSrv.SetTiandituApiKeyTxt(DataUtils.utf8Bytes(UiHelper.getEditTextText(keyInput)), true);
            if (ret < 0) {
                oFun.showMessage(SelTiandituApiKeyActivity.this, LangUtil.translate("天地图密钥是32个字符，请输入正确的密钥"));
                return;
            }
            // With map type 0 no result extras are set, so the caller gets the default result.
            if (mapType != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("iMapType", mapType);
                UiHelper.finishOkWithExtras(this, bundle);
            }
            finish();
        } else if (v == siteButton) {
            Bundle bundle = new Bundle();
            bundle.putString(WebActivity.EXTRA_URL, AppSettings.tiandituUrl);
            bundle.putBoolean(WebActivity.EXTRA_FLAG, true);
            UiHelper.startActivityWithExtras(this, WebActivity.class, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutSelTiandituApiKey);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read before the views are set up; a missing extra keeps 0.
            mapType = bundle.getInt("iMapType", 0);
        }

        titleView = (TextView) findViewById(ViewIds.textTopTitle);
        backButton = (Button) findViewById(ViewIds.btnTopBack);
        okButton = (Button) findViewById(ViewIds.btnTopOk);
        siteButton = (Button) findViewById(ViewIds.btnTiandituSite);
        keyTypeLabel = (TextView) findViewById(ViewIds.textTiandituKeyType);
        keyLabel = (TextView) findViewById(ViewIds.textTiandituKey);
        ownKeyButton = (Button) findViewById(ViewIds.btnTiandituOwnKey);
        keyInput = (EditText) findViewById(ViewIds.editTiandituKey);

        initLabels();
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        siteButton.setOnClickListener(this);

        // Runs after initLabels, so the stored key overwrites the prompt text in the input.
        UiHelper.setTextIfChanged(keyInput, JNIOMapSrv.GetTiandituApiKeyTxt());
        // The own-key button is only shown disabled; no click listener is attached to it.
        UiHelper.setEnabledIfChanged(ownKeyButton, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty implementations required by AdapterView.OnItemSelectedListener; no view here registers
     * this activity for selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        
    }

}
