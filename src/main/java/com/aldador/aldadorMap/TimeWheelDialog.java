/*
 * A dialog with two wheels, tens from 0 to 10 and ones from 0 to 9, that reports tens*10+ones to a
 * callback on confirm. The constructor splits the starting value into the two digits and builds
 * every view at once. The wheel listeners keep the two digits current and rewrite the summary as
 * tens.ones followed by a translated seconds unit. A TimeWheelConfigListener is registered with
 * the context only between onStart and onStop.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StringRes;
import com.aldador.wheelview.Wheel3DView;

import java.util.ArrayList;

public class TimeWheelDialog extends Dialog 
{
	Context context;
	ObjectCallback callback;
	
	private int value = 0;
	private int ones = 0;
    private int tens = 0;
	private int gravity;
	
	String title;
	
	TextView cancelButton;
    TextView confirmButton;
	TextView summaryText;
	Wheel3DView tensWheel;
	Wheel3DView onesWheel;
	private TimeWheelConfigListener configListener;
	public TimeWheelDialog(Context context, String title, int value, ObjectCallback callback, int nGravity)
    {
    	super(context, ResIds.dialogStyle);
        this.context = context;
		this.value = value;
		// For example, a value of 25 starts the wheels at tens 2 and ones 5.
		this.tens = value/10;
		this.ones = value%10;
        this.callback = callback;
		this.title = title;
		this.gravity = nGravity;
    	initViews();
    }  

    private void initViews(){        
    	View view = LayoutInflater.from(getContext()).inflate(ResourceIds3.timeWheelDialog, null);
    	Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(gravity);
		
		cancelButton = (TextView) view.findViewById(ViewIds.wheelCancel);
		confirmButton = (TextView) view.findViewById(ViewIds.wheelConfirm);
		summaryText = (TextView) view.findViewById(ViewIds.wheelSummary);
		tensWheel = (Wheel3DView) view.findViewById(ViewIds.wheelTens);
		onesWheel = (Wheel3DView) view.findViewById(ViewIds.wheelOnes);

		ArrayList<String> tensValues = new ArrayList<>();
		for(int i = 0; i <= 10; i++)
			tensValues.add(i + "");
		tensWheel.items = tensValues;
		ArrayList<String> onesValues = new ArrayList<>();
		for(int i = 0; i < 10; i++)
			onesValues.add(i + "");
		onesWheel.items = onesValues;

		tensWheel.setCurrentIndex(tens);
		onesWheel.setCurrentIndex(ones);
		
		UiHelper.setTextIfChanged(cancelButton, StringRes.translate("取消"));
		UiHelper.setTextIfChanged(confirmButton, StringRes.translate("确定"));
		UiHelper.setTextIfChanged(summaryText, title);
		
		cancelButton.setOnClickListener((v) -> {
			dismiss();
        });
		confirmButton.setOnClickListener((v) -> {
			// The accepted range is 1 to 100, which the message shows as 0.1 to 10. For example,
			// tens 10 and ones 3 give 103, which is refused and keeps the dialog open; so is 0.
			int nValue = tens * 10 + ones;
			if(nValue == 0 || nValue > 100){
				oFun.showMessage(context, StringRes.fillPlaceholders(StringRes.translate("跳转时间范围必须在(%1 - %2)之间"), 0.1, 10));
				return;
			}
			callback.onObject(nValue);
			dismiss();
        });

        tensWheel.setOnWheelSelectListener((view1, selected, dataValue) -> {
			tens = dataValue;
			updateSummary();
		});
        onesWheel.setOnWheelSelectListener((view2, selected, dataValue) -> {
			ones = dataValue;
			updateSummary();
		});

        setContentView(view);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
		// The minimum width is the display's full pixel width, so the content spans the screen.
		view.setMinimumWidth(dm.widthPixels);
        dialogWindow.setBackgroundDrawableResource(oFun.isNightMode(getContext())?ResourceIds2.dialogBackgroundNight:ResourceIds2.dialogBackgroundDay);
        dialogWindow.setAttributes(lp);

        if(oFun.isLargeScreen(context))
        	oFun.adjustDialogWindow(context,dialogWindow);
        // The listener is only created here; onStart and onStop add and remove it, so it is
        // registered only while the dialog is started.
        configListener = new TimeWheelConfigListener(this, dialogWindow);
    }

	@Override
	protected void onStart(){
		super.onStart();
		getContext().registerComponentCallbacks(configListener);
	}

	@Override
	protected void onStop(){
		getContext().unregisterComponentCallbacks(configListener);
		super.onStop();
	}
	/**
	 * The summary shows the title until a wheel first moves. After that, tens 2 and ones 5 read as
	 * 2.5 followed by the seconds unit.
	 */
	void updateSummary(){
		String strValue = StringRes.format("%d.%d%s", tens, ones, StringRes.translate("秒"));
		UiHelper.setTextIfChanged(summaryText, strValue);
	}

}
