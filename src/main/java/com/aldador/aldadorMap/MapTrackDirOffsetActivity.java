/*
 * Collects an angle, an interval and a count for making offset copies of a track, checks them and
 * returns them to the caller as result extras; no copying happens here. The title-bar views come
 * from TopBarViews: the left button closes with no result, and the right button validates the
 * input and finishes OK. The caller must read the keys "iVaue_data1" for the count, "fAngle" and
 * "fInterv".
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MapTrackDirOffsetActivity extends ImmersiveBaseActivity 
	implements View.OnClickListener
{
	TopBarViews views;
	
	TextView angleLabel;
	TextView directionLabel;
	TextView intervalLabel;
	TextView countLabel;
	EditText angleInput;
	EditText intervalInput;
	EditText countInput;

	int objId;
	
	/**
	 * Fails only when there are no extras; a missing "idObj" yields 0 without failing.
	 */
	boolean readBundleData() {
		Bundle extras = getIntent().getExtras();
		if(null == extras) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
		objId = extras.getInt("idObj");

		return true;
	}
	
	void setupLabels() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("复制偏移轨迹"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(angleLabel, LangUtil.format("%s[°]",LangUtil.translate("角度")));
        UiHelper.setTextIfChanged(intervalLabel, LangUtil.format("%s[m]", LangUtil.translate("间隔")));
        UiHelper.setTextIfChanged(directionLabel, LangUtil.translate("水平向右逆时针方向"));
        UiHelper.setTextIfChanged(countLabel, LangUtil.translate("数量"));
        UiHelper.setHintIfChanged(angleInput, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(intervalInput, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(countInput, LangUtil.translate("请输入"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent ittData)
	{
		super.onActivityResult(requestCode, resultCode, ittData);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, ittData) >= 0) {
			return;
		}
		Bundle ext = UiHelper.getResultExtras(resultCode, ittData);
		if(ext == null) return;
		
	}
	@Override
	public void onClick(View v) {
		if(v == views.leftButton) {
			finish();
		} else if(v == views.rightButton) {
			double angle1 = JNIOCommon.atof( UiHelper.getEditTextText(angleInput));
			double dInterv = JNIOCommon.atof(UiHelper.getEditTextText(intervalInput));
			int count = JNIOCommon.atoi(UiHelper.getEditTextText(countInput));
			// The angle range is inclusive, so 0 and 360 pass and 360.5 is rejected with a dialog.
			if(angle1 < 0 || angle1 > 360) {
				oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(
                    LangUtil.translate("角度范围必须在(%1 - %2)之间"), 0, 360));
				return;
			}
			// Both values must be positive. When both are wrong, the interval message is the one
			// shown.
			if(dInterv <= 0 || count <= 0) {
				oFun.showToast(this
					, LangUtil.translate(dInterv <= 0 ? "间隔必须大于0" : "数量必须大于0"));
				return;
			}

			// Key spellings must match what the caller reads, including "iVaue_data1".
			Bundle extras = new Bundle();
			extras.putInt("iVaue_data1", count);
			extras.putDouble("fAngle", angle1);
			extras.putDouble("fInterv", dInterv);
			UiHelper.finishOkWithExtras(this, extras);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!readBundleData()) {
			finish();
			return;
		}
		
		setContentView(ResourceIds3.map_track_dir_offset);
		views = new TopBarViews(this);
		
		angleLabel = (TextView) findViewById(ViewIds.textView_angle);
		directionLabel = (TextView) findViewById(ViewIds.textView_angleHint);
		intervalLabel = (TextView) findViewById(ViewIds.textView_interval);
		countLabel = (TextView) findViewById(ViewIds.textView_count);
		angleInput = (EditText) findViewById(ViewIds.edit_angle);
		intervalInput = (EditText) findViewById(ViewIds.edit_interval);
		countInput = (EditText) findViewById(ViewIds.edit_count);
		
		setupLabels();

		views.setClickListeners(this, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
