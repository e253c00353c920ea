/*
 * Shows details of an external device named by the "sDevName" intent extra, and lets the user
 * query it, dump its raw data to a file, extract its tracks or erase them through JNIOmExtDev.
 * startOperation records the operation, sets state to 1 and starts runOperation on a worker
 * thread. The worker sets state to 2 while it runs, stores resultCode and sets state to 3 when
 * done. A Timer2 poller calls onTick, which shows progress in state 2 and the outcome in state 3,
 * then resets to idle. The progress dialog's cancel action clears the native run flag.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

public class ExtDevInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener, Timer2.TimerListener 
{
	TopBarViews titleBar;
	TextView statusText;
	TextView firmwareLabel;
	TextView firmwareVersionText;
	TextView overwriteLabel;
	TextView overwriteStatusText;
	TextView trackCountLabel;
	TextView trackCountText;
	Button extractTrackButton;
	Button deleteTrackButton;
	Button rawDataButton;
	
	/**
	 * Written by the worker before its volatile write of state = 3, so onTick sees the value once
	 * it sees state 3.
	 */
	int resultCode;
	VcGpsHwInfo gpsHwInfo;
	String devName = null;
	
	final int OP_QUERY = 10;
	final int OP_DUMP = 11;
	final int OP_EXTRACT = 12;
	final int OP_ERASE = 13;
	
	CustomAlertDialog progressDialog = null;
	Timer2 poller = new Timer2(this);
	// 0 = idle, 1 = starting, 2 = running on worker thread, 3 = finished
	volatile int state = 0;
	/**
	 * 0 means no operation is pending; otherwise it holds one of the OP_ constants until onTick
	 * has shown the result.
	 */
	int operation = 0;
	String fileName = null;

	@Override
	public void onTick(Timer2 timer) 
	{
		// State 1 means runOperation has not yet set state 2, so there is nothing to show.
		if( operation == 0 || state == 1 )
			return;
		
		if( state == 2 )
		{
			if( operation == OP_EXTRACT || operation == OP_DUMP )
			{
				String sInfo = LangUtil.translate(operation == OP_EXTRACT ? "正在提取轨迹" : "正在提取数据");
				// The code treats this as a fraction: for example, 0.4567 becomes 45.67 and is
				// shown as "45.67%".
				double readPercent = JNIOmExtDev.GetReadPercent();
				sInfo += LangUtil.format(", %s: %.2f%%", LangUtil.translate("进度"), 100 * readPercent);
				UiHelper.setTextIfChanged(statusText, sInfo);
				if( progressDialog != null )
				{
					progressDialog.setMessage(sInfo);
					progressDialog.refresh();
				}
			}
			return;
		}
		
		if( state != 3 )
			return;
		
		String info = "";
		if( operation == OP_QUERY )
		{
			if( resultCode > 0 )
			{
				String firmware = DataUtils.bytesToString(gpsHwInfo.fwrelease);
				UiHelper.setTextIfChanged(firmwareVersionText, firmware);
				UiHelper.setTextIfChanged(trackCountText, LangUtil.format("%d", gpsHwInfo.nLogCount));
				String overwriteMode = "";
				// If the device reports no log points and an empty firmware string, the overwrite
				// mode is left blank.
				if( gpsHwInfo.nLogCount > 0 || !firmware.isEmpty() )
				{
					overwriteMode = LangUtil.translate(gpsHwInfo.logFullOverwrite != 0 ? "覆盖" : "停止记录");
				}
				UiHelper.setTextIfChanged(overwriteStatusText, overwriteMode);
				// Buttons are re-enabled only after a successful query (resultCode > 0). After a
				// failed query they stay disabled, as startOperation left them.
				setButtonsEnabled(true);
			}
			else if( resultCode == 0 )
			{
				info = LangUtil.translate("不识别的MTK设备");
			}
			else if( resultCode == -1 )
			{
				info = LangUtil.translate("查询失败");
			}
			else if( resultCode == -2 )
			{
				info = LangUtil.translate("不支持的设备类型");
			}
			else
			{
				// For a code that has no message of its own, such as -7, the code's value fills
				// the %1 placeholder.
				String template = LangUtil.translate("未知错误[%1]");
				info = LangUtil.fillPlaceholders(template, Integer.valueOf(resultCode));
			}
		}
		else
		{
			// For dump, extract and erase, buttons come back on whatever the result. Any negative
			// code is a failure, and -2 has its own message. A failed extract arrives here as
			// -100.
			setButtonsEnabled(true);
			info = LangUtil.translate("操作成功");
			if( resultCode < 0 )
			{
				if( resultCode == -2 )
				{
					info = LangUtil.translate("不支持的设备类型");
				}
				else
				{
					info = LangUtil.translate("操作失败");
				}
			}
		}
		UiHelper.setTextIfChanged(statusText, info);
		// Returning to idle makes later ticks stop at the first check and lets a new operation
		// start.
		state = 0;
		operation = 0;
		dismissProgressDialog();
	}

	void startOperation(int op)
	{
		String sInfo = "";
		if( op == OP_QUERY )
		{
			// Clears the shared hardware info, so a failed query cannot show values from an
			// earlier one.
			JNIOVar.ZeroGpsHwInfo();
			sInfo = LangUtil.translate("正在查询外围设备信息");
		}
		else if( op == OP_DUMP || op == OP_EXTRACT || op == OP_ERASE )
		{
			if( op == OP_EXTRACT || op == OP_ERASE )
			{
				String sName = LangUtil.translate(op == OP_EXTRACT ? "提取轨迹" : "删除轨迹");
				// If the user declines, the method returns before any state or button changes.
				if( !oFun.confirmVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), sName)) )
					return;
			}
		}
		UiHelper.setTextIfChanged(statusText, sInfo);
		setButtonsEnabled(false);
		// operation must be set before the worker starts, because runOperation reads it.
		operation = op;
		state = 1;
		showProgressDialog(sInfo);
		// Sets the flag back to 1, so an earlier cancel, which set it to 0, does not affect the
		// new operation.
		JNIOmExtDev.SetRunFlag(1);
		ThreadUtil.runOnThread(this::runOperation);
	}

	@Override
	 public void onClick(View v) 
	 {    
	    if (v == titleBar.leftButton) 
		 {  
			finish();
		 }
	    else if( v == extractTrackButton )
	    {
	    	startOperation(OP_EXTRACT);
	    }
	    else if( v == deleteTrackButton )
	    {
	    	startOperation(OP_ERASE);
	    }
	    else if( v == rawDataButton )
	    {
	    	// The dump starts only after the save dialog returns a name. The extension argument is
	    	// ignored.
	    	StringPairCallback callback = (name, ext) -> {
	    		fileName = name;
	    		startOperation(OP_DUMP);
	    	};
	    	String title = LangUtil.translate("外围设备信息");
	    	DialogUtils.showSaveFileDialog(this, title, "bin", callback);
	    }
	 } 
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) 
	 {    	    	
	        super.onConfigurationChanged(newConfig);
	 }   

	 @Override
	 protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if( !checkIntentExtras() ) 
		{
			finish();
			return;
		}

		setContentView(ResourceIds3.extDevInfo);
		titleBar = new TopBarViews(this);
		statusText = findViewById(ViewIds.statusText);
		firmwareLabel = findViewById(ViewIds.firmwareLabel);
		firmwareVersionText = findViewById(ViewIds.firmwareValue);
		overwriteLabel = findViewById(ViewIds.overwriteLabel);
		overwriteStatusText = findViewById(ViewIds.overwriteValue);
		trackCountLabel = findViewById(ViewIds.trackCountLabel);
		trackCountText = findViewById(ViewIds.trackCountValue);
		extractTrackButton = findViewById(ViewIds.extractTrackButton);
		deleteTrackButton = findViewById(ViewIds.deleteTrackButton);
		rawDataButton = findViewById(ViewIds.rawDataButton);

		bindTexts();
		// init handlers
    	titleBar.setClickListeners(this, false);

		extractTrackButton.setOnClickListener(this);
		deleteTrackButton.setOnClickListener(this);
		rawDataButton.setOnClickListener(this);

		// The poller starts before the first query, so the query's result is shown when it
		// finishes.
		JNIOmExtDev.SetRunFlag(1);
		poller.start(200, 200);
		startOperation(OP_QUERY);
	 }

	@Override
	protected void onDestroy() 
	{
		// Stops the ticks so they no longer update views. A running worker is not stopped here.
		poller.stop();
		super.onDestroy();
	}
	
	boolean checkIntentExtras()
	{
		Bundle b = getIntent().getExtras();
		if( b == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
	    // runOperation later uses devName to open the device.
	    devName = b.getString("sDevName");
	    if( devName == null )
	    {
			AppLog.logDetail(this, "InitBundleData dev name == null");
	    	return false;
	    }
		return true;
	}

	void bindTexts()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("外围设备信息"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));

		UiHelper.setTextIfChanged(firmwareLabel, LangUtil.translate("设备固件信息"));
		UiHelper.setTextIfChanged(overwriteLabel, LangUtil.translate("记录满处理方式"));
		UiHelper.setTextIfChanged(trackCountLabel, LangUtil.translate("轨迹点数量"));
		UiHelper.setTextIfChanged(extractTrackButton, LangUtil.translate("提取轨迹"));
		UiHelper.setTextIfChanged(deleteTrackButton, LangUtil.translate("删除轨迹"));
		UiHelper.setTextIfChanged(rawDataButton, LangUtil.translate("原始数据"));
	}
	
	void runOperation()
	{
		state = 2;
		// Reads operation once, so that one branch runs even if the field changes later.
		int readKind = operation;
		long devPtr = JNIOmExtDev.GetExtDeviceL(devName, false);
		if( readKind == OP_QUERY )
		{
			resultCode = JNIOmExtDev.QueryExtDevice(devPtr);
			gpsHwInfo = JNIOVar.GetGpsHwInfo();
		}
		else if( readKind == OP_DUMP )
		{
			resultCode = JNIOmExtDev.DumpExtDeviceSectorData(devPtr, fileName);
		}
		else if( readKind == OP_EXTRACT )
		{
			// The boolean result is mapped to a code: true gives 0 and false gives -100.
			resultCode = JNIOmExtDev.SyncExtDeviceData(devPtr) ? 0 : -100;
		}
		else if( readKind == OP_ERASE )
		{
			resultCode = JNIOmExtDev.EraseExtDeviceData(devPtr);
		}

		// Set last, after resultCode and gpsHwInfo have been stored, so onTick reads complete
		// results.
		state = 3;
	}

	void setButtonsEnabled(boolean enabled) 
	{
		UiHelper.setEnabledIfChanged(extractTrackButton, enabled);
		UiHelper.setEnabledIfChanged(deleteTrackButton, enabled);
		UiHelper.setEnabledIfChanged(rawDataButton, enabled);
	}

	
	void showProgressDialog(String message)
	{
		// Allows only one dialog at a time; a second call while one is showing does nothing.
		if( progressDialog != null )
			return;
		
		oFun.setBusy(AppSettings.busyIndicator, true);
		String cancelText = LangUtil.translate("取消");
		progressDialog = oFun.showCancelableProgress(this, message,
				message, (d, w) -> {
					// Clears the run flag that startOperation set to 1.
					JNIOmExtDev.SetRunFlag(0);
					// The worker is not waited for: the timer shows its result when it ends.
					dismissProgressDialog();
				}, cancelText);
	}

	/**
	 * Clears the busy indicator even when no dialog is showing.
	 */
	public void dismissProgressDialog() 
	{
		if (progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		oFun.setBusy(AppSettings.busyIndicator, false);
	}

}
