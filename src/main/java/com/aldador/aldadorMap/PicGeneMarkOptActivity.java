/*
 * Lets the user pick one or more photos and turns each into a map tag, either one tag per photo or
 * one tag for photos lying close together. onCreate labels the views and wires the mode and pick
 * buttons. startGenerate reads the checkboxes and, in merge mode, the distance, then opens a file
 * picker under requestCode. onActivityResult passes each returned image path to
 * oFun.generateMarkFromImage with those saved options, counts the successes and reports them in a
 * dialog. modeIndex is shared state: it picks the button label, which option layout is shown and
 * whether a distance is passed.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class PicGeneMarkOptActivity extends ImmersiveBaseActivity implements View.OnClickListener{
	StatusBarToolbar toolbar;
	TextView titleText,labelText,distanceLabel;
	CheckBox checkNoAttach,checkUseShootTime;
	LinearLayout layoutPair,layoutSingle;
	EditText distanceEdit;
	Button tagButton,pickImageButton;
	/**
	 * Passed to the picker in startGenerate and checked in onActivityResult, so results from any
	 * other request are ignored.
	 */
	final int requestCode = 10001;
	/**
	 * These three options are captured by startGenerate when the picker opens and read back in
	 * onActivityResult, so edits made while the picker is open do not apply.
	 */
	double nearDistance = 0.0;
	boolean singleOnly = false;
	boolean useShootTime = false;
	/**
	 * Indexed by modeIndex and by the which value of the mode dialog, so this order defines mode 0
	 * (one tag per photo) and mode 1 (merge neighbouring photos).
	 */
	String[] tagModes = {
		LangUtil.translate("每张照片生成单个标签"),
		LangUtil.translate("相邻位置的照片合并生成标签")};
	int modeIndex = 0; // 0: 单个标签, 1: 相邻合并

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LV4_PICGENEMARKOPTACTIVITY);
		toolbar=(StatusBarToolbar)findViewById(ViewIds.sj_ToolBar);
		titleText=(TextView)findViewById(ViewIds.btitle);
		labelText=(TextView)findViewById(ViewIds.labelgene);
		distanceLabel=(TextView)findViewById(ViewIds.textView_nearDistance);
		checkNoAttach=(CheckBox)findViewById(ViewIds.checkNoAtt);
		checkUseShootTime=(CheckBox)findViewById(ViewIds.aut);
		layoutPair=(LinearLayout)findViewById(ViewIds.linearLayout_near);
		layoutSingle=(LinearLayout)findViewById(ViewIds.linearLayout_single);
		distanceEdit=(EditText)findViewById(ViewIds.disOrBik);
		tagButton=(Button)findViewById(ViewIds.btn_tagMode);
		pickImageButton=(Button)findViewById(ViewIds.btn_pickImage);
		setupViews();

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tagButton.setOnClickListener(this);
		pickImageButton.setOnClickListener(this);
		UiHelper.setTextIfChanged(tagButton,tagModes[modeIndex]);
		// Run after the label is set so the option layouts match the starting mode 0.
		updateVisibility();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper has consumed the result, so nothing else runs.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		if (resultCode != RESULT_OK) return;

		if (requestCode != this.requestCode) return;
		// Replaces the placeholder value 1 that startGenerate stored before opening the picker.
		AppSettings.lastPickTime = System.currentTimeMillis();

		int total = 0;
		int success = 0;
		// A single selection arrives through getData; a multi-selection arrives as ClipData with
		// one Uri per item, so three photos give total 3 and three generate calls.
		Uri uri = data.getData();
		if (uri != null) {
			total = 1;
			String path = com.aldador.aldadorMap.DataUtils.getUriPath(this, uri);
			// In mode 0 the distance is always 0.0, whatever the field holds. In mode 1 it is the
			// value that startGenerate validated as greater than zero.
			boolean ok = oFun.generateMarkFromImage(path, singleOnly, modeIndex == 0 ? 0.0 : nearDistance, useShootTime);
			if (ok) success++;
		} else {
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				total = clipData.getItemCount();
				for (int i = 0; i < total; i++) {
					Uri itemUri = clipData.getItemAt(i).getUri();
					String path = com.aldador.aldadorMap.DataUtils.getUriPath(this, itemUri);
					boolean ok = oFun.generateMarkFromImage(path, singleOnly, modeIndex == 0 ? 0.0 : nearDistance, useShootTime);
					if (ok) success++;
				}
			}
		}

		String msg;
		// Zero successes, including total 0 when no data came back, give the failure text.
		// Otherwise 2 of 3 shows as "(2/3)".
		if (success == 0) {
			msg = LangUtil.format("%s%s,%s", tagModes[modeIndex], LangUtil.translate("失败"), LangUtil.translate("不存在位置信息或图片太大"));
		} else {
			msg = LangUtil.format("%s%s(%d/%d)", tagModes[modeIndex], LangUtil.translate("完成"), success, total);
			// After a success, the first pending item, if there is one, is opened by its sourceId
			// and the pending state is cleared.
			if (oFun.pendingItems != null && !oFun.pendingItems.isEmpty()) {
				oFun.openItem(this, oFun.pendingItems.get(0).sourceId, 7);
				oFun.clearPending();
			}
		}
		// Copied into a final local for the lambda. Dismissing the dialog closes this screen only
		// when at least one tag was made; after a full failure the user stays here to retry.
		final int finalSuccess = success;
		oFun.showResultDialog(this, null, msg, (dialog, which) -> {
			if (finalSuccess != 0)
				UiHelper.finishCancelled(this);
		});
		// Pending state is reset as soon as the dialog is shown, not when it is dismissed.
		oFun.pendingResult = 0;
		oFun.pendingItems.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		if (v == pickImageButton) {
			startGenerate();
			return;
		}
		if (v == tagButton) {
			DialogInterface.OnClickListener onClick = (DialogInterface dialog, int which) -> {
				// The chosen list index becomes the mode directly, then the label and layouts are
				// refreshed.
				modeIndex = which;
				UiHelper.setTextIfChanged(tagButton,tagModes[which]);
				updateVisibility();
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, tagModes, LangUtil.translate("标签"), Gravity.CENTER,modeIndex,onClick,null);
			return;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When oFun.handlePermissionResult returns false, no further handling happens here.
		if (!oFun.handlePermissionResult(requestCode, permissions, grantResults))
			return;
		if(ActivityHolder.mainActivity.bgKeepLive != null) {
			ActivityHolder.mainActivity.bgKeepLive.dismiss();
		}
		if (23003 == requestCode) {
			// The branch runs only when storage access was denied and the system will not show its
			// own rationale again. It shows an explanatory dialog when needStorageRationale is
			// set; otherwise it only records the rationale as shown.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if(AppSettings.needStorageRationale) {
					String title = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储"));
					String msg = LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务");
					oFun.showPermissionRationale(this, title, msg);
				} else {
					AppSettings.setStorageRationaleShown(true);
				}
			}
		}else if(23012 == requestCode){
			// Same pattern as the storage branch, for media location access.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
				if(AppSettings.needMediaRationale) {
					String moduleName = LangUtil.translate("手机图片媒体");
					String title = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), moduleName);
					String msg = LangUtil.translate("用于提供添加自定义图标服务");
					oFun.showPermissionRationale(this, title, msg);
				} else {
					AppSettings.setMediaRationaleShown(true);
				}
			}
		}
	}

	void setupViews(){
		UiHelper.setTextIfChanged(titleText,LangUtil.translate("根据图片位置生成标签"));
		UiHelper.setTextIfChanged(pickImageButton,LangUtil.translate("选择图片"));
		UiHelper.setTextIfChanged(labelText,LangUtil.translate("标签"));
		UiHelper.setTextIfChanged(checkNoAttach,LangUtil.translate("仅生成标签(不含附件)"));
		UiHelper.setTextIfChanged(checkUseShootTime,LangUtil.translate("将标签创建时间设为图片拍摄时间"));
		UiHelper.setTextIfChanged(distanceLabel,LangUtil.translate("相邻距离"));
		// The field starts as "10" followed by the translated metre unit; startGenerate parses
		// this text.
		UiHelper.setTextIfChanged(distanceEdit,LangUtil.format("%s%s","10", LangUtil.translateWithArg("m","米")));
		UiHelper.setHintIfChanged(distanceEdit,LangUtil.translate("请输入"));
	}

	void updateVisibility() {
		// Exactly one of the two option layouts is visible: the distance row in mode 1 and the
		// single-tag options in mode 0.
		boolean pair = modeIndex == 1;
		UiHelper.setVisibilityIfChanged(layoutPair,pair ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(layoutSingle,modeIndex == 0 ? View.VISIBLE : View.GONE);
	}

	void startGenerate() {
		// The no-attachment option applies only in mode 0. If it is checked in mode 1, the value
		// passed is false.
		singleOnly = checkNoAttach.isChecked() && modeIndex == 0;
		useShootTime = checkUseShootTime.isChecked();
		if (modeIndex != 0) {
			String distText = UiHelper.getEditTextText(distanceEdit);
			// The distance is read only in merge mode. A value of zero or below shows a message
			// and the picker is not opened.
			nearDistance = JNIOCommon.atof(distText);
			if (nearDistance <= 0) {
				oFun.showMessage(this, LangUtil.translate("相邻距离必须大于0"));
				return;
			}
		}
		// Marks a pick as started; onActivityResult replaces it with the real time.
		AppSettings.lastPickTime = 1;
		oFun.openFilePicker(this,requestCode,true,true,true,null,null);
	}

}
