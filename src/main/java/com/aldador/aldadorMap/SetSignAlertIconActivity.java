/*
 * Lets the user choose which two actions appear as the left and right buttons of the sign alert
 * popup, picking from a fixed list of labels. onCreate loads the stored indices from AppSettings
 * and refreshButtons shows them, or fixed defaults for non-VIP users. Each button opens a
 * single-choice dialog that will not give both sides the same action. Save checks VIP status and
 * then persists both indices. The two index fields are the state shared by the dialogs, the
 * refresh and the save.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SetSignAlertIconActivity extends ImmersiveBaseActivity implements
		View.OnClickListener {

	TextView titleText;
	Button closeButton;
	Button defaultButton;
	TextView leftButtonLabel;
	Button leftButton;
	TextView rightButtonLabel;
	Button rightButton;
	Button saveButton;
	
	/**
	 * Stored icon indices are positions in this array, so the order of entries must not change;
	 * the label at index 1 depends on AppSettings.attachmentMode as read when the activity is
	 * constructed.
	 */
	final String [] iconNames = { StringRes.translate("录音"),StringRes.translate(AppSettings.attachmentMode==2?"查看附件":"拍照"),
					StringRes.translate("移动对象"),StringRes.translate("搜索周边"),
				StringRes.translate("以此为路线终点"),StringRes.translate("模板"),
				StringRes.translate("分享"),StringRes.translate("复制经纬度")};
	
	/**
	 * Indices into iconNames, valid range 0..7; set from AppSettings in onCreate, then changed by
	 * the dialogs and the default button.
	 */
	int leftIconIndex = 0;
	int rightIconIndex = 0;
	
	void applyTexts(){
		UiHelper.setTextIfChanged(titleText, StringRes.translate("自定义标签浮窗按钮"));
		UiHelper.setTextIfChanged(defaultButton, StringRes.translate("默认"));
		UiHelper.setTextIfChanged(leftButtonLabel, StringRes.translate("左按钮"));
		UiHelper.setTextIfChanged(rightButtonLabel, StringRes.translate("右按钮"));
		UiHelper.setTextIfChanged(saveButton, StringRes.translate("保存"));
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == defaultButton) {
			// Same pairing that refreshButtons shows to non-VIP users: right 5, left 1.
			rightIconIndex = 5;
			leftIconIndex = 1;
			refreshButtons();
		} else if (v == leftButton) {
			android.content.DialogInterface.OnClickListener clickListener = (dialog, which) -> {
						// Picking the action the other side already holds shows a message and
						// leaves the dialog open. For example, with rightIconIndex 5, choosing row
						// 5 for the left button is rejected.
						if(which==rightIconIndex){
							oFun.showMessage(this, StringRes.translate("左右按钮功能不能重复"));
							return;
					
						}
						leftIconIndex = which;
						UiHelper.setTextIfChanged(leftButton, iconNames[which]);
						dialog.dismiss();
					};
			
			// The current left index preselects its row in the dialog.
			oFun.showSingleChoiceDialog(this, iconNames, StringRes.translate("左按钮"),
					leftIconIndex, clickListener);
		} else if (v == rightButton) {
			android.content.DialogInterface.OnClickListener clickListener = (dialog, which) -> {
						if(leftIconIndex==which){
							oFun.showMessage(this, StringRes.translate("左右按钮功能不能重复"));
							return;
					
						}
						rightIconIndex = which;
						UiHelper.setTextIfChanged(rightButton, iconNames[which]);
						dialog.dismiss();
					};
			
			oFun.showSingleChoiceDialog(this, iconNames, StringRes.translate("右按钮"),
					rightIconIndex, clickListener);
		} else if(v==saveButton){
			
			// Without VIP, the choices can be changed on screen, but save stops here and nothing
			// is persisted.
			if(!oFun.checkVip(this, 
			StringRes.fillPlaceholders(StringRes.translate("只有VIP用户才支持%1"), StringRes.translate("自定义标签浮窗按钮"))))
				return;
			
			AppSettings.setSignAlertRightIcon(rightIconIndex); 
			AppSettings.setSignAlertLeftIcon(leftIconIndex);
	
			finish();
			
		} 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.set_sign_alert_icon);

		titleText = (TextView) findViewById(ViewIds.text_title);
		closeButton = (Button) findViewById(ViewIds.btn_back);
		defaultButton = (Button) findViewById(ViewIds.btn_default);
		leftButtonLabel = (TextView) findViewById(ViewIds.text_left_button);
		leftButton = (Button) findViewById(ViewIds.btn_left);
		rightButtonLabel = (TextView) findViewById(ViewIds.text_right_button);
		rightButton = (Button) findViewById(ViewIds.btn_right);
		saveButton = (Button) findViewById(ViewIds.btn_save);
		applyTexts();

		closeButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		UiHelper.setEnabledIfChanged(defaultButton, false);
		// Stored values are used directly as array indices, so they must lie within 0..7.
		leftIconIndex = AppSettings.signAlertLeftIcon;
		rightIconIndex = AppSettings.signAlertRightIcon;
		
		
		refreshButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void refreshButtons(){
		
		// For non-VIP users the fields still hold the stored choices and only the labels differ,
		// so the dialogs still preselect the stored rows.
		if (JNIOMapSrv.IsVip()) {
			UiHelper.setTextIfChanged(rightButton, iconNames[rightIconIndex]);
            UiHelper.setTextIfChanged(leftButton, iconNames[leftIconIndex]);
		} else {
			// non-VIP users always see the default buttons
			UiHelper.setTextIfChanged(rightButton, iconNames[5]);
			UiHelper.setTextIfChanged(leftButton, iconNames[1]);
		}
	}
}
