/*
 * Lets the user pick a time with one decimal digit on two wheels and returns it as a single
 * integer. readInitData splits the incoming "imovetime" into the digit before the point (tenths)
 * and the digit after it (units), so 25 becomes 2 and 5 and is shown as 2.5. Each wheel change
 * updates its field and redraws the label. OK accepts only 0.1 to 10.0 and returns tenths*10+units
 * under the same key. Without intent extras the activity finishes before any layout is set.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;

public class MapObj3DMoveTimeActivity extends DebounceActivity implements View.OnClickListener, WheelHelper.WheelListener {    
	TextView timeText;
	WheelView tenthsWheel;
	WheelView unitsWheel;
	Button cancelButton;
	Button okButton;
	public int moveTime;
	public int tenths;
	public int units;

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == tenthsWheel) {
			tenths = newValue;
		} else if (wheel == unitsWheel) {
			units = newValue;
		}
		updateTimeText();
	}

	boolean readInitData() {
		BaseBundle extra = getIntent().getExtras();
		if (extra == null) {
			DebugLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}
		// A missing key yields 0, which shows as 0.0, and OK rejects that value.
		moveTime = extra.getInt("imovetime");
		// For example, 100 gives tenths 10 and units 0, the largest value OK accepts.
		tenths = moveTime / 10;
		units = moveTime % 10;
		return true;
	}	

	void updateButtons() {
		UiHelper.setTextIfChanged(cancelButton, LangUtil.translate("取消"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
	}

	void updateTimeText() {
		String sText = LangUtil.format("%d.%d%s", tenths,units,LangUtil.translate("秒"));
		UiHelper.setTextIfChanged(timeText, sText);
	}
	@Override
	public void onClick(View v) {
		if(cancelButton == v)
			this.finish();
		else if(okButton == v)
		{
			// valid range is 0.1 to 10 seconds
			if ((tenths == units && units == 0) || (tenths == 10 && units > 0)) {
				// The check rejects 0.0 and anything above 10.0. For example, 10.3 (tenths 10,
				// units 3) is refused, while 10.0 and 0.1 pass.
				String str = LangUtil.fillPlaceholders(LangUtil.translate("跳转时间范围必须在(%1 - %2)之间"), 0.1,10);
				oFun.showAlert(this, null, str);
				return;
			}
			Bundle bData = new Bundle();
			// Recombines the digits, for example 3 and 7 become 37.
			bData.putInt("imovetime", tenths * 10 + units);
			UiHelper.finishOkWithExtras(this, bData);
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		oFun.setWindowStyle(this,1);

		// Runs before setContentView, so a screen started without extras closes without inflating
		// its layout.
		if(readInitData() == false) {
			this.finish();
			return;
		}

		this.setTitle(LangUtil.translate("跳转时间"));
		oFun.setWindowStyle(this,3);

		setContentView(LayoutIds.map_obj_3d_move_time);
		timeText = (TextView)this.findViewById(ViewIds.text_time);
		tenthsWheel = (WheelView)this.findViewById(ViewIds.wheel_first);
		unitsWheel = (WheelView)this.findViewById(ViewIds.wheel_second);
		cancelButton = (Button)this.findViewById(ViewIds.btn_cancel);
		okButton = (Button)this.findViewById(ViewIds.btn_ok);
		updateButtons();

		if(oFun.needWindowAdjust(this))
			oFun.adjustWindow(this, true);
		cancelButton.setOnClickListener(this);		
		okButton.setOnClickListener(this);

		ArrayList<Integer> lTemp = new ArrayList<Integer>();
		// The first wheel offers 0 through 10 (eleven items) so that 10.0 can be reached. The
		// second offers 0 through 9.
		for (int i = 0; i <= 10; i++) {
			lTemp.add(i);
		}	
		Integer[] listItems = lTemp.toArray(new Integer[0]);
		WheelHelper.WheelAdapter adapter = new WheelHelper.WheelAdapter(listItems);
		tenthsWheel.setAdapter(adapter);

		lTemp =  new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			lTemp.add(i);
		}
		listItems = lTemp.toArray(new Integer[0]);
		adapter = new WheelHelper.WheelAdapter(listItems);
		unitsWheel.setAdapter(adapter);
		// The wheels start at the digits read from the extras. The label is then drawn explicitly
		// once the listeners are attached.
		tenthsWheel.setCurrentItem(tenths);
		unitsWheel.setCurrentItem(units);
		tenthsWheel.addChangingListener(this);
		unitsWheel.addChangingListener(this);
		updateTimeText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
}
