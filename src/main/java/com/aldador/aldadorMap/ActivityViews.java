/*
 * Looks up eight row layouts, seven item buttons and a tip text view from an activity whose layout
 * is already inflated, and holds them as package-visible fields. The constructor resolves every
 * view at once, so the activity's content view must be set before an instance is made.
 * setClickListeners then sends all seven buttons to one listener, which tells them apart by the
 * view it receives.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityViews {
	LinearLayout row1,row2,row3;
	LinearLayout row4,row5,row6;
	LinearLayout row7,row8;
	Button button1, button2, button3;
	Button button4, button5, button6;
	Button button7;
	TextView tipText;

	ActivityViews(Activity context) {
		findViews(context);
	}

	
	/**
	 * Each lookup casts the result of findViewById, so a view with a matching id but a different
	 * widget type throws ClassCastException, while a missing id leaves its field null.
	 */
	public void findViews(Activity context) {
		row1 = (LinearLayout)context.findViewById(ViewIds.layoutRow1);
		row2 = (LinearLayout)context.findViewById(ViewIds.layoutRow2);
		row3 = (LinearLayout)context.findViewById(ViewIds.layoutRow3);
		row4 = (LinearLayout)context.findViewById(ViewIds.layoutRow4);
		row5 = (LinearLayout)context.findViewById(ViewIds.layoutRow5);
		row6 = (LinearLayout)context.findViewById(ViewIds.layoutRow6);
		row7 = (LinearLayout)context.findViewById(ViewIds.layoutRow7);
		row8 = (LinearLayout)context.findViewById(ViewIds.layoutRow8);
		button1 = (Button)context.findViewById(ViewIds.btnItem1);
		button2 = (Button)context.findViewById(ViewIds.btnItem2);
		button3 = (Button)context.findViewById(ViewIds.btnItem3);
		button4 = (Button)context.findViewById(ViewIds.btnItem4);
		button5 = (Button)context.findViewById(ViewIds.btnItem5);
		button6 = (Button)context.findViewById(ViewIds.btnItem6);
		button7 = (Button)context.findViewById(ViewIds.btnItem7);
		tipText =  (TextView)context.findViewById(ViewIds.textTip);
	}

	/**
	 * Runs only after findViews has filled the button fields; a null button here throws
	 * NullPointerException.
	 */
	public void setClickListeners(View.OnClickListener listener) {
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);
		button4.setOnClickListener(listener);
		button5.setOnClickListener(listener);
		button6.setOnClickListener(listener);
		button7.setOnClickListener(listener);
	}
}
