/*
 * Edits the watermark's position, font and background colors, background opacity and font scale,
 * the matching title settings, and an optional custom image size. Working copies live in fields:
 * the position and the four colors are read from AppSettings when the object is built, and
 * onCreate fills in the opacity indexes and the text inputs. Color pickers and choice dialogs
 * change only these fields and the preview buttons, and nothing reaches AppSettings until OK. OK
 * validates the inputs, folds each opacity into the alpha byte of its background color and writes
 * everything back. Cancel closes without saving.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class SetWatermarkPositionActivity extends BaseActivity implements
		View.OnClickListener {

	TextView tvTitle;
	RelativeLayout rl_root, rl_foot, rl_center, rl_head;
	Button btnOK, btnCancel, btnRight, btnPostion, btnBgOpacity, btnTitleOpacity;
	ImageButton btn_byTitle, btn_byBg, btn_ytTitle, btn_ytBg;
	EditText etHeight, etWidth, et_watermark_size, et_title_size;

	TextView tvPosition, tvHeight, tvWidth, tv_watermark_content_color,
			tv_watermark_bg_color, tv1, tv2, tv_title_size,
			tv_title_content_color, tv_title_bg_color, tv_title_opaque,
			tv_watermark_opaque, tv_watermark_size;
	LinearLayout llTitleColor, llTitleOaque, llWatermarkColor,
			llWatermarkOaque, llText, llAddHeight;

	/**
	 * Position choices: index 0 stands for the watermark at the top and 1 for the bottom, matching
	 * how iPostion is set and saved.
	 */
	final String[] strLists = { LangUtil.getString("\u9876\u90e8"),
			LangUtil.getString("\u5e95\u90e8") };
	/**
	 * Labels parallel to iTransparency, 22 entries each; the first and last entries are text
	 * labels for 0 and 100 percent.
	 */
	final String[] strTransparency = { LangUtil.getString("\u5b8c\u5168\u900f\u660e"), "5%", "10%", "15%",
			"20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%",
			"65%", "70%", "75%", "80%", "85%", "90%", "95%", "99%",
			LangUtil.getString("\u4e0d\u900f\u660e") };

	/**
	 * Percent values the opacity dialogs pick from; iOpaque and iBgOpaque are indexes into this
	 * array, not percents.
	 */
	final int[] iTransparency = { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55,
			60, 65, 70, 75, 80, 85, 90, 95, 99, 100 };

	/**
	 * These initialisers run when the activity object is built, before onCreate, and read
	 * AppSettings then. iOpaque covers the title background and iBgOpaque the watermark
	 * background.
	 */
	int iOpaque = 0, iBgOpaque = 0, iPostion = AppSettings.watermarkAtTop ? 0 : 1;
	/**
	 * Each color field maps to one setting, read here and written on OK: iColor to the watermark
	 * font color, iTitleColor to the watermark background, iTitleBgColor to the title font color,
	 * and iBgColor to the title background.
	 */
	int iColor = oFun.convertColor(AppSettings.watermarkFontColor), iTitleColor = oFun
			.convertColor(AppSettings.watermarkBgColor), iTitleBgColor = oFun
			.convertColor(AppSettings.titleFontColor), iBgColor = oFun.convertColor(AppSettings.titleBgColor);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative return means the helper handled the result; otherwise the extras are
		// fetched and dropped, and the screen stays open.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			this.finish();
			return;
		} else if (v == btnOK) {

			// Width and height must lie in 64 to 1024 inclusive even when customImageSize is off,
			// although they are saved only when it is on.
			int iHeight = JNIOCommon.atoi(UiHelper.getEditTextText(etHeight));
			int iWidth = JNIOCommon.atoi(UiHelper.getEditTextText(etWidth));
			if (iHeight < 64 || iWidth < 64 || iHeight > 1024 || iWidth > 1024) {
				oFun.showMessage(this,
						LangUtil.format(LangUtil.getString("\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"), 64, 1024));
				return;
			}
			// Position and font color are saved before the scale and opacity checks, so a later
			// failed check leaves these two already written.
			AppSettings.setWatermarkAtTop(iPostion == 0);
			AppSettings.setWatermarkFontColor(iColor);
			int iScale = JNIOCommon.atoi(UiHelper.getEditTextText(et_watermark_size));
			// The chosen index is turned into a percent here; a value outside 0 to 100 stops the
			// save with an alert.
			int value = iTransparency[iBgOpaque];
			if (value < 0 || value > 100) {
				oFun.showAlert(this, null, LangUtil.format(
						LangUtil.getString("\u4e0d\u900f\u660e\u5ea6\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"), 0, 100));
				return;
			}
			// The watermark font scale must lie in 50 to 200 inclusive.
			if (iScale < 50 || iScale > 200) {
				oFun.showAlert(this, null,
						LangUtil.format(
								LangUtil.getString("\u6c34\u5370\u5b57\u4f53\u663e\u793a\u6bd4\u4f8b\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"), 50,
								200));
				return;
			}
			AppSettings.setWatermarkFontScale(iScale);
			// the opacity goes into the alpha byte of the color
			iTitleColor &= 0x00FFFFFF;
			// The mask keeps the RGB bits and clears the top byte, so 0x80FF0000 becomes
			// 0x00FF0000; the byte from VALUE_PERCENT_TO_BYTE is then shifted into bits 24 to 31.
			// The percent is stored as well so that onCreate can select it again.
			iTitleColor |= (JNIODef.VALUE_PERCENT_TO_BYTE(value, 0x00) << 24);
			AppSettings.setWatermarkBgColor(iTitleColor);
			AppSettings.setWatermarkBgOpacity(value);

			// Title settings are checked and saved only when the title is on; the title font color
			// is written before its checks, so it stays saved if they fail.
			if (AppSettings.titleOn) {
				AppSettings.setTitleFontColor(iTitleBgColor);
				int sValue = JNIOCommon.atoi(UiHelper.getEditTextText(et_title_size));
				int nValue = iTransparency[iOpaque];
				if (nValue < 0 || nValue > 100) {
					oFun.showAlert(this, null, LangUtil.format(
							LangUtil.getString("\u4e0d\u900f\u660e\u5ea6\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"), 0, 100));
					return;
				}
				// The title font scale allows 50 to 300, a wider range than the watermark's.
				if (sValue < 50 || sValue > 300) {
					oFun.showAlert(this, null,
							LangUtil.format(
									LangUtil.getString("\u6807\u9898\u5b57\u4f53\u663e\u793a\u6bd4\u4f8b\u8303\u56f4\u5fc5\u987b\u5728(%1 - %2)\u4e4b\u95f4"),
									50, 300));
					return;
				}
				AppSettings.setTitleFontScale(sValue);
				// Same alpha folding as for the watermark background, here with the title opacity.
				iBgColor &= 0x00FFFFFF;
				iBgColor |= (JNIODef.VALUE_PERCENT_TO_BYTE(nValue,
						0x00) << 24);
				AppSettings.setTitleBgColor(iBgColor);
				AppSettings.setTitleBgOpacity(nValue);
			}
			if (AppSettings.customImageSize) {
				AppSettings.setImageWidth(iWidth);
				AppSettings.setImageHeight(iHeight);
			}

			// Closes with OK and no extras once every check has passed.
			UiHelper.finishOkWithExtras(this, null);
			return;
		} else if (v == btn_byTitle) {
			// Each color button opens a picker seeded with its color passed through
			// DataUtils.withAlpha(..., false). The chosen color comes back through withAlpha(...,
			// true) into the field and the button's preview, and is saved only on OK. The other
			// three color buttons work the same way with their own field.
			ObjectCallback item = result -> {
				iColor = DataUtils.withAlpha((Integer)result, true);
				btn_byTitle.setBackgroundColor(iColor);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(iColor, false), item);
			return;
		} else if (v == btn_ytTitle) {
			ObjectCallback item = result -> {
				iTitleColor = DataUtils.withAlpha((Integer)result, true);
				btn_ytTitle.setBackgroundColor(iTitleColor);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(iTitleColor, false), item);
			return;
		} else if (v == btn_byBg) {
			ObjectCallback item = result -> {
				iTitleBgColor = DataUtils.withAlpha((Integer)result, true);
				btn_byBg.setBackgroundColor(iTitleBgColor);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(iTitleBgColor, false), item);
			return;
		} else if (v == btn_ytBg) {
			ObjectCallback item = result -> {
				iBgColor = DataUtils.withAlpha((Integer)result, true);
				btn_ytBg.setBackgroundColor(iBgColor);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(iBgColor, false), item);
			return;
		} else if (v == btnPostion) {
			// which is the chosen row of strLists, so 0 means top.
			DialogInterface.OnClickListener item = (dialog, which) -> {
				iPostion = which;
				UiHelper.setTextIfChanged(btnPostion, strLists[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, strLists,
					LangUtil.getString("\u6c34\u5370\u4f4d\u7f6e"),
					Gravity.CENTER, iPostion, item, null);
			return;
		} else if (v == btnBgOpacity) {
			// Both opacity dialogs store the chosen row index, which OK later looks up in
			// iTransparency.
			DialogInterface.OnClickListener item = (dialog, which) -> {
				iBgOpaque = which;
				UiHelper.setTextIfChanged(btnBgOpacity, strTransparency[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, strTransparency,
					LangUtil.getString("\u6c34\u5370\u80cc\u666f\u989c\u8272\u4e0d\u900f\u660e\u5ea6"),
					iBgOpaque, item);
			return;
		} else if (v == btnTitleOpacity) {
			DialogInterface.OnClickListener item = (dialog, which) -> {
				iOpaque = which;
				UiHelper.setTextIfChanged(btnTitleOpacity, strTransparency[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, strTransparency, LangUtil.getString("\u6807\u9898\u80cc\u666f\u989c\u8272\u4e0d\u900f\u660e\u5ea6"),
					iOpaque, item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_mark_custom);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnRight = (Button) findViewById(R.id.btnRight);
		llTitleColor = (LinearLayout) findViewById(R.id.llTitleColor);
		llTitleOaque = (LinearLayout) findViewById(R.id.llTitleOaque);
		llWatermarkColor = (LinearLayout) findViewById(R.id.llWatermarkColor);
		llWatermarkOaque = (LinearLayout) findViewById(R.id.llWatermarkOaque);
		llText = (LinearLayout) findViewById(R.id.llText);
		llAddHeight = (LinearLayout) findViewById(R.id.llAddHeight);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_center = (RelativeLayout) findViewById(R.id.rl_center);
		rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		tvWidth = (TextView) findViewById(R.id.tvWidth);
		tv_watermark_content_color = (TextView) findViewById(R.id.tv_watermark_content_color);
		tv_watermark_bg_color = (TextView) findViewById(R.id.tv_watermark_bg_color);
		tv_watermark_opaque = (TextView) findViewById(R.id.tv_watermark_opaque);
		tv_watermark_size = (TextView) findViewById(R.id.tv_watermark_size);
		tv_title_content_color = (TextView) findViewById(R.id.tv_title_content_color);
		tv_title_bg_color = (TextView) findViewById(R.id.tv_title_bg_color);
		tv_title_opaque = (TextView) findViewById(R.id.tv_title_opaque);
		tv_title_size = (TextView) findViewById(R.id.tv_title_size);
		btnPostion = (Button) findViewById(R.id.btnPostion);
		etHeight = (EditText) findViewById(R.id.etHeight);
		etWidth = (EditText) findViewById(R.id.etWidth);
		et_watermark_size = (EditText) findViewById(R.id.et_watermark_size);
		et_title_size = (EditText) findViewById(R.id.et_title_size);
		btn_byTitle = (ImageButton) findViewById(R.id.btn_byTitle);
		btn_ytTitle = (ImageButton) findViewById(R.id.btn_ytTitle);
		btn_byBg = (ImageButton) findViewById(R.id.btn_byBg);
		btn_ytBg = (ImageButton) findViewById(R.id.btn_ytBg);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnBgOpacity = (Button) findViewById(R.id.btnBgOpacity);
		btnTitleOpacity = (Button) findViewById(R.id.btnTitleOpacity);

		// Labels are set once all views are found.
		bindLabels();

		// These nine buttons are exactly the views onClick handles.
		btnBgOpacity.setOnClickListener(this);
		btnTitleOpacity.setOnClickListener(this);
		btnPostion.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btn_byTitle.setOnClickListener(this);
		btn_ytTitle.setOnClickListener(this);
		btn_byBg.setOnClickListener(this);
		btn_ytBg.setOnClickListener(this);
		btnOK.setOnClickListener(this);

		// The size inputs are hidden when customImageSize is off, though refreshPreviews still
		// fills them.
		if (!AppSettings.customImageSize) {
			UiHelper.setVisibilityIfChanged(llText, View.GONE);
			UiHelper.setVisibilityIfChanged(llAddHeight, View.GONE);
		}
		// With the title off, four rows are hidden, the two watermark color and opacity rows among
		// them, and iOpaque stays 0; otherwise the saved title opacity and scale are shown.
		if (!AppSettings.titleOn) {
			UiHelper.setVisibilityIfChanged(llTitleColor, View.GONE);
			UiHelper.setVisibilityIfChanged(llTitleOaque, View.GONE);
			UiHelper.setVisibilityIfChanged(llWatermarkColor, View.GONE);
			UiHelper.setVisibilityIfChanged(llWatermarkOaque, View.GONE);
		} else {
			iOpaque = opacityToIndex(AppSettings.titleBgOpacity);
			UiHelper.setTextIfChanged(btnTitleOpacity, LangUtil.translate("%s", strTransparency[iOpaque]));
			UiHelper.setTextIfChanged(et_title_size, LangUtil.translate("%s", AppSettings.titleFontScale));
		}

		// The watermark background opacity and font scale are always loaded.
		iBgOpaque = opacityToIndex(AppSettings.watermarkBgOpacity);
		UiHelper.setTextIfChanged(btnBgOpacity, LangUtil.translate("%s",
				strTransparency[iBgOpaque]));
		UiHelper.setTextIfChanged(et_watermark_size, LangUtil.translate("%s", AppSettings.watermarkFontScale));

		// All four panels follow the theme: white when oFun.isLightTheme reports a light theme,
		// black otherwise.
		rl_root.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE
				: Color.BLACK);
		rl_foot.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE
				: Color.BLACK);
		rl_head.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE
				: Color.BLACK);
		rl_center.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE
				: Color.BLACK);

		// Runs last, once the color fields and views are ready.
		refreshPreviews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets every fixed label through LangUtil; tv1 and tv2 share one string.
	 */
	void bindLabels() {
		UiHelper.setTextIfChanged(tvTitle, LangUtil.getString("\u6c34\u5370\u989c\u8272\u53ca\u4f4d\u7f6e\u8bbe\u7f6e"));
		UiHelper.setTextIfChanged(tv1, LangUtil.getString("\u50cf\u7d20"));
		UiHelper.setTextIfChanged(tv2, LangUtil.getString("\u50cf\u7d20"));
		UiHelper.setTextIfChanged(tvPosition, LangUtil.getString("\u6c34\u5370\u4f4d\u7f6e"));
		UiHelper.setTextIfChanged(tvHeight, LangUtil.getString("\u56fe\u7247\u9ad8\u5ea6"));
		UiHelper.setTextIfChanged(tvWidth, LangUtil.getString("\u56fe\u7247\u5bbd\u5ea6"));
		UiHelper.setTextIfChanged(tv_watermark_content_color, LangUtil
				.getString("\u6c34\u5370\u5b57\u4f53\u989c\u8272"));
		UiHelper.setTextIfChanged(tv_title_content_color, LangUtil.getString("\u6807\u9898\u5b57\u4f53\u989c\u8272"));
		UiHelper.setTextIfChanged(tv_title_bg_color, LangUtil.getString("\u6807\u9898\u80cc\u666f\u989c\u8272"));
		UiHelper.setTextIfChanged(tv_title_size, LangUtil.getString("\u6807\u9898\u5b57\u4f53\u663e\u793a\u6bd4\u4f8b"));
		UiHelper.setTextIfChanged(tv_watermark_size, LangUtil
				.getString("\u6c34\u5370\u5b57\u4f53\u663e\u793a\u6bd4\u4f8b"));
		UiHelper.setTextIfChanged(tv_watermark_bg_color, LangUtil
				.getString("\u6c34\u5370\u80cc\u666f\u989c\u8272"));
		UiHelper.setTextIfChanged(tv_watermark_opaque, LangUtil
				.getString("\u6c34\u5370\u80cc\u666f\u989c\u8272\u4e0d\u900f\u660e\u5ea6"));
		UiHelper.setTextIfChanged(tv_title_opaque, LangUtil.getString("\u6807\u9898\u80cc\u666f\u989c\u8272\u4e0d\u900f\u660e\u5ea6"));
		UiHelper.setTextIfChanged(btnOK, LangUtil.getString("\u4fdd\u5b58"));
	}

	/**
	 * Returns the index of an exact percent in iTransparency, so 50 gives 10. A percent not in the
	 * list falls back to it / 10, so 12 gives 1, the 5% entry, and 7 gives 0.
	 */
	public int opacityToIndex(int it) {
		int iIndex = -1;
		for (int i = 0; i < iTransparency.length; i++) {
			if (iTransparency[i] == it) {
				iIndex = i;
				break;
			}
		}
		if (iIndex == -1) {
			iIndex = it / 10;
		}
		return iIndex;
	}

	/**
	 * Shows the position label and the four working colors on their buttons, and fills width and
	 * height from AppSettings as plain integers.
	 */
	public void refreshPreviews() {
		UiHelper.setTextIfChanged(btnPostion, strLists[iPostion]);
		btn_byTitle.setBackgroundColor(iColor);
		btn_ytTitle.setBackgroundColor(iTitleColor);
		btn_byBg.setBackgroundColor(iTitleBgColor);
		btn_ytBg.setBackgroundColor(iBgColor);
		UiHelper.setTextIfChanged(etHeight, LangUtil.translate("%d", AppSettings.imageHeight));
		UiHelper.setTextIfChanged(etWidth, LangUtil.translate("%d", AppSettings.imageWidth));
	}

}
