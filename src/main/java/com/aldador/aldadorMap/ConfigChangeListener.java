/*
 * Re-fits a dialog's window after the device configuration changes. Each change posts a resize of
 * the held window through a Handler, run 250 ms later with the owning SignNameDialog's context.
 * Low-memory callbacks are ignored.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class ConfigChangeListener implements ComponentCallbacks {
	final SignNameDialog owner;
	final Window window;
	ConfigChangeListener(SignNameDialog owner, Window window){
		this.owner = owner;
		this.window = window;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		Runnable r = ()->{
			oFun.resizeDialogWindow(owner.context, window);
		};
		
		// 延时后再调整窗口大小
		new Handler().postDelayed(r, 250);
		
	}

    @Override        
    public void onLowMemory() {
    }   
}
