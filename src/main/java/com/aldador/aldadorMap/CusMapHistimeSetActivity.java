/*
 * Edits the history-imagery time settings of a VcCustomMap passed in the launch extras and returns
 * the edited map with an OK result. onCreate reads the map, and loadFromCustomMap copies its
 * fields into periodType, startTime, endTime and the end-before counts. updateEndInputs then
 * enables only the controls that apply to the chosen period and end mode. The confirm button
 * writes the fields back after checking either a fixed end date or a months/days offset, and
 * returns the map under "CusMap". Times are in seconds, and picked dates are stored at midnight.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.LangUtil;

import java.util.Calendar;

//自定义地图属性设置
public class CusMapHistimeSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    final int REQUEST_CODE = 1;
    TopBarViews titleBar;
    TextView periodLabel, startLabel, endLabel, endBeforeLabel, monthsLabel, daysLabel;
    EditText monthsEdit, daysEdit;
    CheckBox noEndCheckBox;
    Button periodButton, startButton, endButton;
    
	/**
	 * periodType indexes this array and is written back as bHistoryTimeType, so the order must
	 * stay in step with the codes listed below.
	 */
	String[] periodNames = new String[]{
		LangUtil.translate("不定期"),	
		LangUtil.translate("年"),
		LangUtil.translate("半年"),
		LangUtil.translate("季度"),
		LangUtil.translate("双月份"),
		LangUtil.translate("月份"),
		LangUtil.translate("半月份"),
		LangUtil.translate("周"),
		LangUtil.translate("天"),
	};
	
	int periodType = 0; //0 不定期 1 年 2 半年 3 季度 4 双月 5 月份 6半月 7 周 8 日
	/**
	 * Both are in seconds; endTime reaches customMap only when the no-end box is unchecked.
	 */
	long startTime = 0, endTime = 0;
	/**
	 * Used only to prefill the edit boxes; on save the boxes are parsed again.
	 */
	int endBeforeMonths = 0, endBeforeDays = 0;
	VcCustomMap customMap = null;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
    	super.onActivityResult(requestCode, resultCode, dataIntent);
    	
    	// A non-negative result means UiHelper has handled this result, and nothing else is done.
    	int iOp = UiHelper.handleActivityResult(this, requestCode, resultCode, dataIntent);
    	if(iOp >= 0)return;
    	
    	BaseBundle bundle = UiHelper.getResultExtras(resultCode, dataIntent);
    	if(bundle != null) {
			if(requestCode == REQUEST_CODE) {
				bundle.getInt("nSelect");
				bundle.getIntArray("iValueList");
			}
    	}
    }
    @Override
    public void onClick(View v) {
        if(v == titleBar.leftButton) {
        	finish();
        }
        else if(v == titleBar.rightButton) {
        	Bundle extras = new Bundle();
        	// With period 0 only the type is written; the start, end and offsets already on
        	// customMap are left as they were.
        	customMap.bHistoryTimeType = periodType;
        	if(customMap.bHistoryTimeType != 0) {
	        	customMap.dwHistoryStart = startTime;
	        	// atoi parses the box text; the parsed values are range-checked below only in the
	        	// no-end case.
	        	int monthsBeforeEnd = JNIOCommon.atoi(UiHelper.getEditTextText(monthsEdit));
	        	int daysBeforeEnd = JNIOCommon.atoi(UiHelper.getEditTextText(daysEdit));
	        	if(noEndCheckBox.isChecked()) {
	        		customMap.dwHistoryEnd = 0;
	        		customMap.bHistoryEndBeforeMons = monthsBeforeEnd;
	        		customMap.bHistoryEndBeforeDays = daysBeforeEnd;
	        		// Months must lie in 0..12 and days in 0..255; a failure shows an alert whose
	        		// button moves focus to the offending box, and the activity stays open.
	        		if(monthsBeforeEnd > 12 || monthsBeforeEnd < 0) {
	        			oFun.showAlertWithListener(this, null,
	        					LangUtil.translate("终止前置月份需小于12个月"),
	        					(dlg, which)-> {
	        						oFun.focusEditText(CusMapHistimeSetActivity.this, monthsEdit);
	        					});
	        			return;
	        		}
	        		if(daysBeforeEnd > 255 || daysBeforeEnd < 0) {
	        			oFun.showAlertWithListener(this, null,
	        					LangUtil.translate("输入的数值需在[0-255]之间"),
	        					(dlg, which)-> {
	        						oFun.focusEditText(CusMapHistimeSetActivity.this, daysEdit);
	        					});
	        			return;
	        		}
	        		// Example: with 2 months and 10 days, the end is today's local midnight moved
	        		// back 2 months and then 10 days; if startTime is later than that, saving is
	        		// refused.
	        		if(isEndBeforeStart(monthsBeforeEnd, daysBeforeEnd, startTime)) {
	        			oFun.showAlert(this, null, LangUtil.translate("经过计算终止日期小于起始时间，请重新设置终止前置天数"));
	        			return;
	        		}
	        	} else {
		        	customMap.dwHistoryEnd = endTime;
		        	// An end equal to the start is accepted; only an earlier end is refused.
		        	if(customMap.dwHistoryEnd < customMap.dwHistoryStart) {
		        		oFun.showAlert(this, null, LangUtil.translate("起始时间不能大于结束时间"));
		        		return;
		        	}
	        	}
        	}
        	
        	extras.putSerializable("CusMap", customMap);
        	UiHelper.finishOkWithExtras(this, extras);
        } else if (v == periodButton) {
            // Changing the period re-applies the enabled states with the current checkbox value,
            // so switching to or from period 0 disables or re-enables the time controls.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                periodType = which;
                updateEndInputs(noEndCheckBox.isChecked());
                UiHelper.setTextIfChanged(periodButton, periodNames[periodType]);
                dialog.dismiss();
            };
            oFun.showSingleChoiceDialog(this, periodNames, LangUtil.translate("时间周期"), Gravity.CENTER, periodType, listener, null);
        } else if (v == startButton) {
        	// GetTimeDateInfo supplies the picker's initial fields, and null leaves the start
        	// unchanged; the picked day is stored at 00:00:00, and the current time is passed in
        	// seconds to match startTime.
        	int[] iValue = JNIOCommon.GetTimeDateInfo(startTime);
        	if(iValue == null) return;
        	oFun.showDatePicker(this, iValue, (data)->{
				DateEntity selectDate = (DateEntity) data;
				int year = selectDate.getYear();
				int month = selectDate.getMonth();
				int day = selectDate.getDay();
				startTime = JNIOCommon.MakeDateTime(year, month, day, 0, 0, 0);
				UiHelper.setTextIfChanged(startButton, MapUtils.formatDateTime(startTime, "yyyy-mm-dd"));
			}, 0, System.currentTimeMillis()/1000);
        } else if (v == endButton) {
            int[] iValue = JNIOCommon.GetTimeDateInfo(endTime);
        	if(iValue == null) return;
        	oFun.showDatePicker(this, iValue, (data)->{
				DateEntity selectDate = (DateEntity) data;
				int year = selectDate.getYear();
				int month = selectDate.getMonth();
				int day = selectDate.getDay();
				endTime = JNIOCommon.MakeDateTime(year, month, day, 0, 0, 0);
				UiHelper.setTextIfChanged(endButton, MapUtils.formatDateTime(endTime, "yyyy-mm-dd"));
			}, 0, System.currentTimeMillis()/1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 调用父类方法
        // Without launch extras there is nothing to edit, so the activity finishes before any
        // layout is set.
        if (!loadBundleData()) {
        	finish();
            return;
        }
        
        setContentView(ResourceIds3.layoutCusMapHistimeSet);
        titleBar = new TopBarViews(this);
        periodLabel = findViewById(ViewIds.tvPeriod);
        startLabel = findViewById(ViewIds.tvStartTime);
        endLabel = findViewById(ViewIds.tvEndTime);
        endBeforeLabel = findViewById(ViewIds.tvEndBeforeDays);
        monthsLabel = findViewById(ViewIds.tvMonths);
        daysLabel = findViewById(ViewIds.tvDays);
        monthsEdit = findViewById(ViewIds.editMonths);
        daysEdit = findViewById(ViewIds.editDays);
        noEndCheckBox = findViewById(ViewIds.checkBoxNoEnd);
        periodButton = findViewById(ViewIds.btnPeriod);
        startButton = findViewById(ViewIds.btnStartTime);
        endButton = findViewById(ViewIds.btnEndTime);
        
        initTexts();
        titleBar.setClickListeners(this, true);
        periodButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        // Registered before loadFromCustomMap so that its setChecked call can drive
        // updateEndInputs through onCheckedChanged.
        noEndCheckBox.setOnCheckedChangeListener(this);
        
        loadFromCustomMap();
        
		UiHelper.setTextIfChanged(startButton, MapUtils.formatDateTime(startTime, "yyyy-mm-dd"));
		UiHelper.setTextIfChanged(endButton, MapUtils.formatDateTime(endTime, "yyyy-mm-dd"));
		UiHelper.setTextIfChanged(periodButton, periodNames[periodType]);
		// A zero offset shows an empty box instead of 0.
		UiHelper.setTextIfChanged(monthsEdit, endBeforeMonths>0 ? LangUtil.format("%d", endBeforeMonths) : "");
		UiHelper.setTextIfChanged(daysEdit, endBeforeDays>0 ? LangUtil.format("%d", endBeforeDays) : "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == noEndCheckBox) {
			updateEndInputs(isChecked);
		}
	}
    
    boolean loadBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        customMap = (VcCustomMap)extras.getSerializable("CusMap");
        return true;
    }
    
    void initTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("历史影像属性设置"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(periodLabel, LangUtil.translate("时间周期"));
        UiHelper.setTextIfChanged(startLabel, LangUtil.translate("起始时间"));
        UiHelper.setTextIfChanged(endLabel, LangUtil.translate("终止时间"));
        UiHelper.setTextIfChanged(endBeforeLabel, LangUtil.translate("终止前置天数"));
        UiHelper.setTextIfChanged(monthsLabel, LangUtil.translateWithArg("复数", "月"));
        UiHelper.setTextIfChanged(daysLabel, LangUtil.translateWithArg("复数", "日"));
        UiHelper.setTextIfChanged(noEndCheckBox, LangUtil.translate("不设置终止时间"));
    }
    
    /**
     * Works in local time: today's midnight moved back bEndBeforeM months and then bEndBeforeD
     * days, in seconds, compared with dwStart. Calendar clamps the day when months are subtracted,
     * so 31 March minus one month gives the last day of February.
     */
    public boolean isEndBeforeStart(int bEndBeforeM, int bEndBeforeD, long dwStart) {
		Calendar calSrvEnd = Calendar.getInstance();
		calSrvEnd.set(Calendar.HOUR_OF_DAY, 0);
		calSrvEnd.set(Calendar.MINUTE, 0);
		calSrvEnd.set(Calendar.SECOND, 0);
		calSrvEnd.set(Calendar.MILLISECOND, 0);
		calSrvEnd.add(Calendar.MONTH, -bEndBeforeM);
		calSrvEnd.add(Calendar.DAY_OF_MONTH, -bEndBeforeD);
        long dwEnd = calSrvEnd.getTimeInMillis() / 1000;
        if(dwEnd < dwStart) {
        	return true;
        }
        return false;
    }
    
    /**
     * For period 0 the start defaults to the beginning of the server's current day, and the end
     * also takes that day when the stored end is 0. When bNoEndTime is true, updateEndInputs runs
     * instead through setChecked and onCheckedChanged, provided the check state actually changes.
     */
    void loadFromCustomMap() {
    	periodType = customMap.bHistoryTimeType;
    	boolean bNoEndTime = false; //不设置终止时间
    	if(periodType != 0) {
	    	startTime = customMap.dwHistoryStart;
	    	endBeforeMonths = customMap.bHistoryEndBeforeMons;
	    	endBeforeDays = customMap.bHistoryEndBeforeDays;
	    	bNoEndTime = (customMap.dwHistoryEnd == 0);
	    	noEndCheckBox.setChecked(bNoEndTime);
    	} else {
	    	startTime = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
    	}
        
		if(customMap.dwHistoryEnd != 0) {
	    	endTime = customMap.dwHistoryEnd;
	    } else {
	    	endTime = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
	    }
		if(!bNoEndTime) {
			updateEndInputs(bNoEndTime);
		}
    }
    
    /**
     * Period 0 disables every time control. Otherwise the start and the checkbox are enabled, and
     * bNoEndTime chooses between the months/days offsets (true) and the fixed end date (false).
     */
    void updateEndInputs(boolean bNoEndTime) {
		if(periodType == 0) {
			UiHelper.setEnabledIfChanged(monthsEdit, false);
			UiHelper.setEnabledIfChanged(daysEdit, false);
			UiHelper.setEnabledIfChanged(endBeforeLabel, false);
			UiHelper.setEnabledIfChanged(monthsLabel, false);
			UiHelper.setEnabledIfChanged(daysLabel, false);
			UiHelper.setEnabledIfChanged(startButton, false);
			UiHelper.setEnabledIfChanged(startLabel, false);
			UiHelper.setEnabledIfChanged(endButton, false);
			UiHelper.setEnabledIfChanged(endLabel, false);
			UiHelper.setEnabledIfChanged(noEndCheckBox, false);
			return;
		} else {
			UiHelper.setEnabledIfChanged(startButton, true);
			UiHelper.setEnabledIfChanged(startLabel, true);
			UiHelper.setEnabledIfChanged(noEndCheckBox, true);
			UiHelper.setEnabledIfChanged(monthsEdit, bNoEndTime);
			UiHelper.setEnabledIfChanged(daysEdit, bNoEndTime);
			UiHelper.setEnabledIfChanged(endBeforeLabel, bNoEndTime);
			UiHelper.setEnabledIfChanged(monthsLabel, bNoEndTime);
			UiHelper.setEnabledIfChanged(daysLabel, bNoEndTime);
			UiHelper.setEnabledIfChanged(endButton, bNoEndTime!=true);
			UiHelper.setEnabledIfChanged(endLabel, bNoEndTime!=true);
		}
    }
}
