/*
 * Collects an area range typed in by the user, an optional inward flag and a corner shape, and
 * returns them to the caller. onCreate first reads the bShape extra and closes at once if the
 * intent has no extras. bShape decides whether the inward checkbox and the shape row are shown.
 * The shape is picked from a two-entry single-choice dialog, and checking inward locks it to the
 * first entry. Both OK views validate the range and finish with fScope, signed by the inward flag,
 * and iStrategy, the shape index.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class MapAreaScopeSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	StatusBarToolbar toolbar;
	TextView titleView;
	TextView okView;
	TextView scopeLabel;
	TextView shapeLabel;
	View shapeRow;
	EditText scopeInput;
	CheckBox inwardCheck;
	Button shapeButton;
	Button okButton;

	/**
	 * These are indexed by shapeIndex, which is also sent as iStrategy, so the valid indexes are 0
	 * and 1.
	 */
	final String[] shapeNames = { LangUtil.translate("锐角"), LangUtil.translate("圆角")};
	int shapeIndex = 0;
	boolean shapeFlag = false;

	// 读取Bundle
	boolean readExtras(){
		Bundle bundle=getIntent().getExtras();
		// Without extras, readExtras returns false and onCreate finishes without building the
		// layout.
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// A missing key leaves the shape controls hidden.
		shapeFlag = bundle.getBoolean("bShape", false);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiUtil.handleActivityResult(this, requestCode, resultCode, data)>=0) return;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == inwardCheck) {
			// Checking inward resets the shape to index 0 and disables the button, so only the
			// first shape is sent while inward is set. Unchecking only re-enables the button and
			// keeps the index.
			if (isChecked) {
				shapeIndex = 0;
				shapeButton.setEnabled(false);
				updateShapeText();
			}
			else
				shapeButton.setEnabled(true);
			return;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okView || v == okButton) {

			Bundle bundle = new Bundle();
			// The text is parsed with JNIOCommon.atof. The checks below accept only values greater
			// than 0 and at most 10000, and each rejection shows a message and keeps the screen
			// open.
			double fScope = JNIOCommon.atof(UiUtil.getText(scopeInput));
			if (fScope < 0.0) {
				oFun.showMessage(this, LangUtil.translate("区域范围不能小于0"));
				return;
			}
			else if (fScope == 0.0) {
				oFun.showMessage(this, LangUtil.translate("区域范围不能为0"));
				return;
			}
			else if (Math.abs(fScope) > 10000.0) {
				oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("区域范围不能超出%1"), LangUtil.format("%.2f", 10000.0)));
				return;
			}
			// Inward areas are sent as a negative range: an input of 250 with inward checked gives
			// fScope = -250.
			if (inwardCheck.isChecked()) fScope = -fScope;
			bundle.putDouble("fScope", fScope);
			bundle.putInt("iStrategy", shapeIndex);
			UiUtil.finishWithBundle(this, bundle);
			return;
		}
		if (v == shapeButton) {
			// which is the position tapped in shapeNames, so shapeIndex stays 0 or 1.
			DialogInterface.OnClickListener listener = (dialog, which) -> {
						shapeIndex =which;
						updateShapeText();
						dialog.dismiss();
					};
			oFun.showSingleChoiceDialog(this, shapeNames, LangUtil.translate("边角类型"), Gravity.CENTER, shapeIndex, listener, null);
			return;
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// readExtras runs before setContentView, so an activity started without extras closes
		// without inflating its layout.
		if (!readExtras()) {
			finish();
			return;
		}

		setContentView(LayoutIds.mapAreaScopeSet);

		toolbar = (StatusBarToolbar)findViewById(ViewIds.toolbar);
		titleView  = (TextView)findViewById(ViewIds.toolbarTitleView);
		okView     = (TextView)findViewById(ViewIds.okView);
		scopeLabel = (TextView)findViewById(ViewIds.scopeValueView);
		shapeLabel = (TextView)findViewById(ViewIds.shapeLabel);
		shapeRow   = findViewById(ViewIds.shapeRow);
		okButton   = (Button)findViewById(ViewIds.bottomOkButton);
		shapeButton = (Button)findViewById(ViewIds.shapeButton);
		scopeInput = (EditText)findViewById(ViewIds.scopeInput);
		inwardCheck = (CheckBox)findViewById(ViewIds.inwardCheck);

		initTexts();

		toolbar.setNavigationOnClickListener((view) -> finish());
		okView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		shapeButton.setOnClickListener(this);
		inwardCheck.setOnCheckedChangeListener(this);
		// The inward checkbox and shape row are set to 0 (View.VISIBLE) only when bShape is true.
		// Otherwise they keep the visibility given in the layout.
		if (shapeFlag) {
			UiUtil.setViewVisibility(inwardCheck, 0);
			UiUtil.setViewVisibility(shapeRow, 0);
		}

		// The range starts at 1000, and the shape button shows the name for the initial shapeIndex
		// of 0.
		UiUtil.setText(scopeInput, "1000");
		updateShapeText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void initTexts(){
		UiUtil.setText(titleView, LangUtil.translate("自动生成区域设置"));
		UiUtil.setText(okView, LangUtil.translate("确定"));
		UiUtil.setText(scopeLabel, LangUtil.format("%s(m)", LangUtil.translate("区域范围")));
		UiUtil.setText(shapeLabel, LangUtil.translate("边角类型"));
		UiUtil.setText(okButton, LangUtil.translate("确定"));
		UiUtil.setText(inwardCheck, LangUtil.translate("向内生成区域"));
		UiUtil.setHint(scopeInput, LangUtil.translate("请输入"));
	}

	/**
	 * This is called after every change to shapeIndex, so the button label matches the value sent
	 * as iStrategy.
	 */
	private void updateShapeText() {
		UiUtil.setText(shapeButton, shapeNames[shapeIndex]);
	}

}
