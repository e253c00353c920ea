/*
 * Lets the user edit a map-sign settings object that arrives in the intent extras under
 * "oMapSignExtInfo" and sends the edited object back as the activity result. onCreate reads the
 * extras first and closes at once if there are none. It then binds the views and fills them from
 * the object. The level and transparency buttons (and their arrow icons) open single-choice
 * dialogs that only update the in-memory index fields. The OK button checks the typed angle and
 * scale, copies every field back into the object and finishes with it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class CompassSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	/**
	 * Returns false only when the intent has no extras at all; otherwise signInfo is set from the
	 * "oMapSignExtInfo" entry.
	 */
	boolean loadExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return 	false;
		}
		signInfo = (VcMapSignExtInfo)bundle.getSerializable("oMapSignExtInfo");
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity finishes before any layout is set, so fillViews, which reads signInfo,
		// never runs without extras.
		if (!loadExtras()) {
			finish();
			return;
		}
		setContentView(LayoutIds.compass_set);
		
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleView = (TextView) findViewById(ViewIds.textView_title);
		levelLabel = (TextView) findViewById(ViewIds.textView_bindLevel);
		alphaLabel = (TextView) findViewById(ViewIds.textView_bgAlpha);
		rotateLabel = (TextView) findViewById(ViewIds.textView_rotateAngle);
		scaleLabel = (TextView) findViewById(ViewIds.textView_scale);
		levelButton = (Button) findViewById(ViewIds.btn_bindLevel);
		alphaButton = (Button) findViewById(ViewIds.btn_bgAlpha);
		okButton = (Button) findViewById(ViewIds.btn_ok);
		levelArrow = (ImageView) findViewById(ViewIds.imageView_bindLevel);
		alphaArrow = (ImageView) findViewById(ViewIds.imageView_bgAlpha);
		scaleEdit = (EditText) findViewById(ViewIds.edit_scale);
		rotateEdit = (EditText) findViewById(ViewIds.edit_rotateAngle);
		noHotEventBox = (CheckBox) findViewById(ViewIds.check_noHotEvent);

		// This must follow all the findViewById calls because fillViews writes into every one of
		// those views.
		fillViews();
		
		toolbar.setNavigationOnClickListener(v -> finish());
		alphaButton.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		levelArrow.setOnClickListener(this);
		alphaArrow.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means UiHelper consumed the result, so nothing more is done here.
		int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if(iRet >= 0)return;
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) 
	{			
		if(v == okButton) {
			applyChanges();
		} else if (v == levelButton || v == levelArrow) {
			// The chosen dialog row becomes levelIndex; applyChanges later stores it as level
			// levelIndex + 1.
			DialogInterface.OnClickListener listener = (dlg, item) -> {
				levelIndex = item;
				UiHelper.setTextIfChanged(levelButton, levelNames[item]);
				dlg.dismiss();
			};
			// levelIndex is passed as the row shown checked, so the dialog opens on the current
			// choice.
			oFun.showSingleChoiceDialog(this, levelNames, LangUtil.translate("绑定地图级别"), levelIndex, listener);
		} else if (v == alphaButton || v == alphaArrow) {
			DialogInterface.OnClickListener listener = (dlg, item) -> {
				alphaIndex = item;
				UiHelper.setTextIfChanged(alphaButton, alphaNames[item]);
				dlg.dismiss();
			};
			oFun.showSingleChoiceDialog(this, alphaNames, LangUtil.translate("背景透明度"), alphaIndex, listener);
		}
	}

	StatusBarToolbar toolbar;
	TextView titleView;
	TextView levelLabel;
	TextView alphaLabel;
	TextView rotateLabel;
	TextView scaleLabel;
	Button levelButton;
	Button alphaButton;
	Button okButton;
	ImageView levelArrow;
	ImageView alphaArrow;
	EditText rotateEdit;
	EditText scaleEdit;
	CheckBox noHotEventBox;

	VcMapSignExtInfo signInfo;
	/**
	 * Built during field initialisation, before onCreate runs, so the dialogs can rely on it being
	 * filled.
	 */
	final String[] levelNames = buildLevelNames();
	int levelIndex = 1;		// nExtMapBindLevel - 1
	final String[] alphaNames = buildAlphaNames();
	/**
	 * The index equals the stored transparency value, and entry 0 is the opaque label rather than
	 * "0%".
	 */
	int alphaIndex = 1; // 0=不透明, 1=1%, 2=2%...
	
	private String[] buildLevelNames() {
		// There are 28 labels, "1" to "28", so index i shows level i + 1.
		String[] names = new String[28];
		int i = 0;
		while (i < names.length) {
			names[i] = "" + (i + 1);
			i++;
		}
		return names;
	}
	
	private String[] buildAlphaNames() {
		// There are 101 entries so that indexes 0 to 100 each map to one percentage.
		String[] names = new String[101];
		names[0] = LangUtil.translate("不透明");
		for (int i = 1; i < names.length; ++i) {
			names[i] = i + "%";
		}
		return names;
	}
	
	void fillViews() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("设置罗盘"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(noHotEventBox, LangUtil.translate("不响应点击事件"));
		UiHelper.setTextIfChanged(levelLabel, LangUtil.translate("绑定地图级别"));
		UiHelper.setTextIfChanged(alphaLabel, LangUtil.translate("背景透明度"));
		UiHelper.setTextIfChanged(rotateLabel, LangUtil.translate("旋转角度"));
		UiHelper.setTextIfChanged(scaleLabel, LangUtil.translate("缩放比例"));

		// Clamps the stored level into the 28 valid rows, e.g. level 0 gives index 0 (label "1"),
		// and level 40 gives min(27, 39) = 27 (label "28").
		levelIndex = Math.max(0, Math.min(levelNames.length - 1, signInfo.nExtMapBindLevel - 1));
		// The stored transparency is used directly as an index into alphaNames, so it has to lie
		// between 0 and 100.
		alphaIndex = signInfo.iBackgroundAlpha;
		UiHelper.setTextIfChanged(levelButton, levelNames[levelIndex]);
		UiHelper.setTextIfChanged(alphaButton, alphaNames[alphaIndex]);
		UiHelper.setTextIfChanged(scaleEdit, LangUtil.format("%.6f", signInfo.fXScale));
		UiHelper.setTextIfChanged(rotateEdit, LangUtil.format("%.6f", signInfo.fMapRotateAngle));
		// Only the byte value 1 counts as checked; any other value leaves the box unchecked.
		noHotEventBox.setChecked(signInfo.bNoHotMapEvent == 1);

		UiHelper.setHintIfChanged(rotateEdit, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(scaleEdit, LangUtil.translate("请输入"));
	}
	
	private void applyChanges() {
		// The angle is parsed with the native atof, and 0 and 360 are both accepted; an
		// out-of-range value shows a message and keeps the screen open.
		float fAngle = (float)JNIOCommon.atof(UiHelper.getEditTextText(rotateEdit));
		if (fAngle < 0 || fAngle > 360) {
			oFun.showMessageBox(this, null, LangUtil.fillPlaceholders(LangUtil.translate("旋转角度必须在%1-%2之间"), 0, 360));
			return;
		}
		float fScale = (float)JNIOCommon.atof(UiHelper.getEditTextText(scaleEdit));
		// The scale must lie between 0 and 200 inclusive, following the same reject-and-stay
		// pattern as the angle.
		if (fScale < 0 || fScale > 200) {
			oFun.showMessageBox(this, null, LangUtil.fillPlaceholders(LangUtil.translate("缩放比例必须在%1%%-%2%%之间"), 0, 200));
			return;
		}
		// Fields are written only after both checks pass, so rejected input leaves signInfo
		// unchanged.
		signInfo.fMapRotateAngle = fAngle;
		signInfo.fXScale = fScale;
		signInfo.bNoHotMapEvent = noHotEventBox.isChecked() ? (byte)1 : 0;
		// This reverses the "- 1" mapping done in fillViews.
		signInfo.nExtMapBindLevel = levelIndex + 1;
		signInfo.iBackgroundAlpha = alphaIndex;

		// The edited object is returned under the same key it was read from.
		Bundle result = new Bundle();
		result.putSerializable("oMapSignExtInfo", signInfo);
		UiHelper.finishOkWithExtras(this, result);
	}
}
