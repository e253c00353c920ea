/*
 * Provides a toolbox tab with a single switch that turns the device flashlight on or off through
 * AppUtils. The switch starts checked when AppUtils.camera is non-null. A failed turn-on flips the
 * switch back off. When the tab is reported visible, the host activity is finished.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

public class FlashlightTabView implements SlipButton.OnSlipChangedListener, TabCallback {
	Activity activity;
	
	View rootView;

	TextView titleView;
	LinearLayout row;
	TextView summaryView;
	SlipButton switchButton;
	
	FlashlightTabView(Activity activity) {
		this.activity = activity;
		// The layout is inflated without a parent, and the row's views are looked up from it.
		rootView = View.inflate(activity, ResourceIds3.flashlightTabLayout, null);
		
		titleView = (TextView)rootView.findViewById(ViewIds.switchTitleTextView);
		row = (LinearLayout)rootView.findViewById(ViewIds.switchRowLayout);
		summaryView = (TextView)rootView.findViewById(ViewIds.switchLabelTextView);
		switchButton = (SlipButton)rootView.findViewById(ViewIds.switchSlipButton);
		
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("手电筒"));
		UiHelper.setTextIfChanged(summaryView, LangUtil.translate("手电筒"));

		switchButton.setOnSlipChangedListener(this);
		
		switchButton.setCheck(AppUtils.camera != null);

	}
	
	@Override
	public void onTabVisibilityChanged(boolean show) {
		// Showing this tab finishes the host activity; a hide notification does nothing.
		if (show) {
			activity.finish();
		}
	}
	@Override
	public void onTabResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	public TabInfo getOvTabInfo() {
		String title = LangUtil.translate("工具箱");
		String menu = LangUtil.translate("返回");
		return new TabInfo(title, menu, null);
	}

	@Override
	public void onSlipChanged(View view, boolean slipOn) {
		if (view == switchButton) {
			if (slipOn) {
				boolean bSucc = AppUtils.turnOnFlashlight(activity, true);
				if (!bSucc) {
					// Resets the switch to off when turning on fails, so it does not stay on after
					// a failure.
					switchButton.setCheckAndRedraw(false, true);
				}
			} else {
				AppUtils.turnOffFlashlight();
			}
		}
	}
}
