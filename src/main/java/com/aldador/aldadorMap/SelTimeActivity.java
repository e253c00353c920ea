/*
 * Picks a start and end date, passed in as integers under "t1" and "t2". launch packs them into
 * extras and onCreate shows each as a formatted date. Tapping a row opens a date picker for that
 * end, and the chosen day becomes a midnight time through JNIOCommon.MakeDateTime. If start would
 * then exceed end, the values revert and a message is shown. OK returns the current pair under the
 * same keys.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.LangUtil;

public class SelTimeActivity extends ImmersiveBaseActivity implements View.OnClickListener {

	TextView titleView;
	Button backButton, okButton;
	TextView startLabel;
	TextView startDateView;
	TextView endLabel;
	TextView endDateView;
	LinearLayout startRow, endRow;

	int startTime = 0;
	int endTime = 0;
	/**
	 * Which value the open picker edits: 0 for start, 1 for end. It is set before the picker opens
	 * and read in its callback.
	 */
	int editingIndex = 0;

	/**
	 * The caller receives the picked pair in onActivityResult for requestCode, under "t1" and
	 * "t2".
	 */
	public static void launch(Activity activity, int requestCode, int startTime, int endTime) {
		Bundle bundle = new Bundle();
		bundle.putInt("t1", startTime);
		bundle.putInt("t2", endTime);
		UiHelper.startActivityForResultWithExtras(activity, SelTimeActivity.class, requestCode, bundle);
	}

	void initLabels() {
    	UiHelper.setTextIfChanged(titleView, LangUtil.translate("选择时间"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
    	UiHelper.setTextIfChanged(startLabel, LangUtil.translate("起始时间"));
    	UiHelper.setTextIfChanged(endLabel, LangUtil.translate("终止时间"));
    }

	void updateDateTexts() {
		UiHelper.setTextIfChanged(startDateView, MapUtils.formatDateTime(startTime, "yyyy-mm-dd"));
		UiHelper.setTextIfChanged(endDateView, MapUtils.formatDateTime(endTime, "yyyy-mm-dd"));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == okButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("t1", startTime);
			bundle.putInt("t2", endTime);
			UiHelper.finishOkWithExtras(this, bundle);
		} else if (v == startRow || v == endRow) {
			editingIndex = 0;
			int tm = startTime;
			if (v == endRow) {
				editingIndex = 1;
				tm = endTime;
			}
			
			// If the native side returns no date parts, no picker is shown.
			int[] info = JNIOCommon.GetTimeDateInfo(tm);
			if (info == null)
				return;

			long minTime = 0;
			// Dates are limited from 0 up to the current time in whole seconds since the epoch, so
			// future days cannot be picked.
			long maxTime = System.currentTimeMillis() / 1000;
			oFun.showDatePicker(this, info, object -> {
					DateEntity dateEntity = (DateEntity) object;
					// The values are saved first so a rejected pick can be undone.
					int oldStart = this.startTime, oldEnd = this.endTime;
				   	int newTime = JNIOCommon.MakeDateTime(dateEntity.getYear(), dateEntity.getMonth(), dateEntity.getDay(), 0, 0, 0);				   	
					if (editingIndex == 0) {
						this.startTime = newTime;
					} else {
						this.endTime = newTime;
					}
				   	// Only the edited value changed, so only it can differ from its saved copy.
				   	// For example, with start 100 and end 200, picking 50 for the end gives end 50
				   	// < start 100. oldStart 100 is not below 100, so start stays; oldEnd 200 > 50,
				   	// so end reverts to 200. The texts are not refreshed.
				   	if (this.startTime > this.endTime) {
				   		if (oldStart < this.startTime)
				   			this.startTime = oldStart;
				   		if (oldEnd > this.endTime)
				   			this.endTime = oldEnd;
						oFun.showMessage(SelTimeActivity.this, LangUtil.translate("起始时间不能大于终止时间"));
						return;
				   	}
					updateDateTexts();
			}, minTime, maxTime);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutSelTime);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key reads as 0.
			startTime = bundle.getInt("t1");
			endTime = bundle.getInt("t2");
		}

		titleView = (TextView) findViewById(ViewIds.textBarTitle);
		backButton = (Button) findViewById(ViewIds.btnBarBack);
		okButton = (Button) findViewById(ViewIds.btnBarOk);
		startLabel = (TextView) findViewById(ViewIds.textStartTimeLabel);
		startDateView = (TextView) findViewById(ViewIds.textStartTime);
		endLabel = (TextView) findViewById(ViewIds.textEndTimeLabel);
		endDateView = (TextView) findViewById(ViewIds.textEndTime);
		startRow = (LinearLayout) findViewById(ViewIds.layoutStartTime);
		endRow = (LinearLayout) findViewById(ViewIds.layoutEndTime);

		initLabels();
		
		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		startRow.setOnClickListener(this);
		endRow.setOnClickListener(this);
		updateDateTexts();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
