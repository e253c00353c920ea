/*
 * Shows a QR-code login confirmation built from the login url and info text passed in the starting
 * intent. Login passes the url to the native client and finishes with an OK result; Cancel only
 * finishes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class QrLoginActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	
	// UI
	TextView infoText;
	Button confirmButton, cancelButton;
	ImageView qrImage;

	// 二维码登录地址和信息
	String qrLoginUrl, qrLoginInfo;

	/**
	 * Returns false only when the intent has no extras; if a key is missing, its field is left
	 * null.
	 */
	boolean initBundleData() {
		Intent intent = getIntent();
		BaseBundle bundle = intent.getExtras();
		if(bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		qrLoginUrl = bundle.getString("strQrLoginUrl");
		qrLoginInfo = bundle.getString("strQrLoginInfo");
		return true;
	}

	void setLabels() {
		UiHelper.setTextIfChanged(infoText, qrLoginInfo);
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("登录"));
		UiHelper.setTextIfChanged(cancelButton, LangUtil.translate("取消登录"));
	}

	@Override
	public void onClick(View view) {
		if(view == cancelButton) {
			finish();
		} else if(view == confirmButton) {
			// The url is sent as UTF-8 bytes before the activity closes with an OK result.
			JNIOmClient.SendQrLoginCodeAllow(DataUtils.utf8Bytes(qrLoginUrl));
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras the activity closes before setContentView, so the view fields are never
		// set.
		if(!initBundleData()) {
			finish();
			return;
		}
		setContentView(LayoutIds.qrLogin);

		infoText = findViewById(ViewIds.textQrLoginInfo);
		confirmButton = findViewById(ViewIds.btnQrLoginConfirm);
		cancelButton = findViewById(ViewIds.btnQrLoginCancel);
		qrImage = findViewById(ViewIds.imageQrLogin);

		// Called after all four views are found, since it writes text into infoText and both
		// buttons.
		setLabels();
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		qrImage.setImageResource(DrawableRes.qrLoginIcon);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
