/*
 * Screen for editing the map's extra API keys: an OpenCycle key typed into a text field, a
 * Tianditu key type chosen from two options with an optional custom key entered in a dialog, and a
 * button that opens a separate Google key screen. onCreate reads the current values from
 * JNIOMapSrv into the fields. The Tianditu choice and key stay only in the activity's fields until
 * OK writes them back, and Cancel discards them.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SelMoreSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {

	RelativeLayout panel;
	TextView titleView;
	EditText openCycleKeyInput;
	Button cancelButton, okButton;
	Button googleKeyButton;
	Button keyTypeButton;

	TextView openCycleLabel;
	TextView tiandituLabel;
	TextView googleLabel;

	/**
	 * Request code passed when launching the Google key screen.
	 */
	final int requestCode = 73;
	String tiandituKey = "";
	String openCycleKey = "";
	String[] keyTypeNames = new String[]{
		LangUtil.translate("奥维互动地图密钥"),
		LangUtil.translate("自己申请的密钥")
	};
	/**
	 * Index into keyTypeNames, so it must stay 0 or 1; onCreate indexes the array with the stored
	 * type, and any other value would throw.
	 */
	int keyType = 0;

	void initLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("更多高级功能设置"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(openCycleLabel, LangUtil.translate("OpenCycle API密钥"));
		UiHelper.setTextIfChanged(tiandituLabel, LangUtil.translate("天地图密钥"));
		UiHelper.setTextIfChanged(googleLabel, LangUtil.translate("谷歌API密钥"));
		UiHelper.setTextIfChanged(googleKeyButton, LangUtil.translate("点击设置"));
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			finish();
		} else if (v == okButton) {
			String openCycleKeyText = UiHelper.getEditTextText(openCycleKeyInput);
			// Only the custom type needs key text; an empty key shows a message and returns before
			// anything is written, leaving the screen open.
			if (keyType != 0) {
				if (tiandituKey.isEmpty()) {
					oFun.showMessage(SelMoreSetActivity.this, LangUtil.translate("天地图API密钥不能为空"));
					return;
				}
				JNIOMapSrv.SetTiandituApiKeyTxt(DataUtils.utf8Bytes(tiandituKey), false);
			}
			// The type is written even when it is 0, in which case the previously stored custom
			// text is left as it was.
			JNIOMapSrv.SetTiandituApiKeyType(keyType, true);
			// A null result skips the OpenCycle write, but an empty string is still written.
			if (openCycleKeyText != null)
				JNIOMapSrv.SetOpenCycleApiKey(DataUtils.utf8Bytes(openCycleKeyText));
			finish();
		} else if (v == googleKeyButton) {
			UiHelper.startActivityForResultWithExtras(this, SelGoogleApiKeyActivity.class, requestCode, null);
		} else if (v == keyTypeButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// Picking index 1 does not set keyType here; keyType changes to 1 only inside the
				// input dialog's callback, so the button label changes only if that callback runs.
				if (which == 1) {
					inputTiandituKey();
				} else {
					keyType = which;
					UiHelper.setTextIfChanged(keyTypeButton, keyTypeNames[which]);
				}
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, keyTypeNames, null, keyType, listener);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutSelMoreSet);

		titleView = (TextView) findViewById(ViewIds.textTopTitle);
		cancelButton = (Button) findViewById(ViewIds.btnTopBack);
		okButton = (Button) findViewById(ViewIds.btnTopOk);

		panel = (RelativeLayout) findViewById(ViewIds.layoutMorePanel);
		openCycleLabel = (TextView) findViewById(ViewIds.textOpenCycleKey);
		tiandituLabel = (TextView) findViewById(ViewIds.textTiandituKey);
		googleLabel = (TextView) findViewById(ViewIds.textGoogleKey);
		googleKeyButton = (Button) findViewById(ViewIds.btnGoogleKey);
		keyTypeButton = (Button) findViewById(ViewIds.btnTiandituKeyType);
		openCycleKeyInput = (EditText) findViewById(ViewIds.editOpenCycleKey);
		
		initLabels();	

		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		googleKeyButton.setOnClickListener(this);
		keyTypeButton.setOnClickListener(this);

		tiandituKey = JNIOMapSrv.GetTiandituApiKeyTxt();
		openCycleKey = JNIOMapSrv.GetOpenCycleApiKey();
		keyType = JNIOMapSrv.GetTiandituApiKeyType();
		UiHelper.setTextIfChanged(keyTypeButton, keyTypeNames[keyType]);

		// An empty stored key leaves the input field with its layout default.
		if (!openCycleKey.isEmpty())
			UiHelper.setTextIfChanged(openCycleKeyInput, openCycleKey);

		UiHelper.setVisibilityIfChanged(panel, View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void inputTiandituKey() {
		DialogUtils.showSimpleInputDialog(this, text -> {
			// Keys longer than 36 characters are cut, e.g. a 40-character entry keeps its first
			// 36.
			tiandituKey = (!"".equals(text) && text.length() > 36) ? text.substring(0, 36) : text;
			keyType = 1;
			UiHelper.setTextIfChanged(keyTypeButton, keyTypeNames[keyType]);
		}, LangUtil.translate("天地图API密钥"), null, tiandituKey, null, null, 0);
	}

}
