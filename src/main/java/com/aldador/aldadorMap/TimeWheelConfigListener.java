/*
 * Re-fits a TimeWheelDialog's window on large screens after each configuration change, by posting
 * oFun.adjustDialogWindow 250 ms later on a Handler bound to the calling thread's looper.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class TimeWheelConfigListener implements ComponentCallbacks {
	final TimeWheelDialog dialog;
	final Window window;
	TimeWheelConfigListener(TimeWheelDialog dialog, Window window) 
	{
		this.dialog = dialog;
		this.window = window;
	}
			
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Checked again at each change; on other screens the window is left as it is.
		if(oFun.isLargeScreen(dialog.getContext()))
		{
			Runnable runnable = () -> oFun.adjustDialogWindow(dialog.getContext(), window);
			//delay 250ms
			new Handler().postDelayed(runnable, 250);
		}
			
	}
	@Override
	public void onLowMemory() {}
}
