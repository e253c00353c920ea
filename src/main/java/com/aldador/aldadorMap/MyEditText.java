/*
 * Edit text whose only added behaviour is on selection change: each caret or selection move is
 * logged. When a PointBatchEditActivity is registered in AppUtils, that activity is also asked to
 * refresh its line label.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText  extends androidx.appcompat.widget.AppCompatEditText 
{
	public MyEditText(Context context, AttributeSet attr) 
    {
        super(context, attr);
    }
	
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
    	AppLog.logInfoFormat("onSelectionChanged", "selStart=%d, selEnd=%d", selStart, selEnd);
    	PointBatchEditActivity act = AppUtils.pointBatchEditActivity;
    	// With no registered activity only the log line is written.
    	if(null != act){
    		act.refreshLineLabel();
    	}
	}
	
}
