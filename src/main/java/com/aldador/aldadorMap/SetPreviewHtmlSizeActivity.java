/*
 * Edits the width and height of the web preview popup as two numbers stored in AppSettings.
 * onCreate fills the fields from the saved values. The save button checks both values, stores them
 * and closes the screen; the default button only refills the fields and leaves saving to the user.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SetPreviewHtmlSizeActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	TextView titleView;
	Button closeButton, saveButton;

	TextView widthLabel;
	EditText widthInput;
	TextView heightLabel;
	EditText heightInput;
	Button defaultButton;

	void refreshTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("网页浮窗大小"));
		UiHelper.setTextIfChanged(widthLabel, LangUtil.translate("宽度"));
		UiHelper.setTextIfChanged(heightLabel, LangUtil.translate("高度"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(defaultButton, LangUtil.translate("默认"));
		UiHelper.setHintIfChanged(widthInput, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(heightInput, LangUtil.translate("请输入"));
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == saveButton || v == defaultButton) {
			// Both defaults are 50 when oFun.defaultTouchDelay(this) is true and 0 otherwise.
			int defW = oFun.defaultTouchDelay(this) ? 50 : 0;
			int defH = oFun.defaultTouchDelay(this) ? 50 : 0;
			if (v == saveButton) {
				// Both fields are parsed with JNIOCommon.atoi and accepted only from 0 to 100
				// inclusive. For example, a width of 120 shows the range message filled with 0 and
				// 100, and the screen stays open with neither value saved.
				int w = JNIOCommon.atoi(UiHelper.getEditTextText(widthInput));
				int h = JNIOCommon.atoi(UiHelper.getEditTextText(heightInput));
				if (w < 0 || w > 100 || h < 0 || h > 100) {
					String msg = LangUtil.fillPlaceholders(LangUtil.translate("宽度高度范围必须在(%1 - %2)之间"), 0, 100);
					oFun.showMessageDialog(this, null, msg);
					return;
				}
				AppSettings.setPreviewWidth(w);
				AppSettings.setPreviewHeight(h);
				finish();
				return;
			}

			// Reached only for the default button, which changes the fields but saves nothing.
			UiHelper.setTextIfChanged(widthInput, "" + defW);
			UiHelper.setTextIfChanged(heightInput, "" + defH);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.previewHtmlSizeLayout);

		titleView = (TextView) findViewById(ViewIds.titleView);
		// The close and save buttons use the layout's finish and dismiss button ids.
		closeButton = (Button) findViewById(ViewIds.finishButton);
		saveButton = (Button) findViewById(ViewIds.dismissButton);

		widthLabel = (TextView) findViewById(ViewIds.widthLabel);
		widthInput = (EditText) findViewById(ViewIds.widthInput);
		heightLabel = (TextView) findViewById(ViewIds.heightLabel);
		heightInput = (EditText) findViewById(ViewIds.heightInput);
		defaultButton = (Button) findViewById(ViewIds.defaultButton);

		refreshTexts();

		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);

		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

		UiHelper.setTextIfChanged(widthInput, "" + AppSettings.previewWidth);
		UiHelper.setTextIfChanged(heightInput, "" + AppSettings.previewHeight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
