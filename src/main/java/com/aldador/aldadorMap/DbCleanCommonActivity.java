/*
 * Runs one database cleaning job on a background thread as soon as the screen opens and shows its
 * progress in a SeekBar and a status text. A Timer2 calls updateCleanProgress, which reads the
 * shared native VcMapManagerArg, clamps the bar while the job runs and shows the result when the
 * thread-state flag turns idle. The close, OK and back actions go through confirmExit, which asks
 * before stopping a running job; the stop button and onDestroy call stopCleanThread directly.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

public class DbCleanCommonActivity extends ImmersiveBaseActivity implements
		View.OnClickListener
{
	TextView titleView;
	TextView progressLabelView;
	TextView statusView;
	SeekBar progressBar;
	/**
	 * Job code for the status texts; only 14 is started or handled.
	 */
	int cleanType;
	Button okButton;
	Button closeButton;
	Button stopButton;
	Timer2.TimerListener pTUpdateProcess = sender -> updateCleanProgress();
	Timer2 timer = new Timer2(pTUpdateProcess);
	/**
	 * Makes stopCleanThread's read-then-write of the thread flag atomic with the worker's final
	 * idle write, so a stop request cannot overwrite an idle state and leave the wait loop
	 * spinning.
	 */
	private final Object threadStateLock = new Object();
		
	public DbCleanCommonActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_clean_activity);
		titleView = (TextView)this.findViewById(R.id.textViewTitle);
		progressLabelView = (TextView)this.findViewById(R.id.textViewProcess);
		statusView = (TextView)this.findViewById(R.id.textViewInfo);
		progressBar = (SeekBar)this.findViewById(R.id.seekBarProcess);
		okButton = (Button)this.findViewById(R.id.buttonExit);
		closeButton=(Button)this.findViewById(R.id.buttonAction);
		stopButton=(Button)this.findViewById(R.id.buttonAction2);
		setupTexts();
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		// The cleaning starts on creation, with no user step.
		startClean(14);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				confirmExit();
			}
		});
	}
	void setupTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("数据库整理"));
		UiHelper.setTextIfChanged(progressLabelView, LangUtil.translate("处理进度"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(stopButton, LangUtil.translate("停止"));
	}
	@Override
	public void onClick(View v)
	{
		if(v == okButton || v == closeButton)
		{
			confirmExit();
		}
		else if(v == stopButton)
		{
			// Stopping cancels the job but keeps the screen open.
			stopCleanThread();
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy()
	{
		timer.stop();
		oFun.setBusyFlag(AppSettings.busyFlag, false);
		// Blocks until the worker reports idle, after polling and the busy flag are cleared.
		stopCleanThread();
	    super.onDestroy();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    int handled = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
	    if(handled >= 0) return;
	    UiHelper.getResultExtras(resultCode, data);
	}
	void stopCleanThread()
	{
		timer.stop();
		// The cancelled text is set before the check, so it also shows when the job has already
		// ended.
		UiHelper.setTextIfChanged(statusView, LangUtil.translate("已取消"));
		synchronized (threadStateLock)
		{
	    int threadFun = JNIOVar.GetMmArgThreadFun();
		if (threadFun == 0 || threadFun == ThreadState.THREAD_IDLE)
		{
			return;
		}
	    JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_STOP_REQUEST);
		}
	    // The wait runs outside the lock so the worker can take it to write idle.
	    while (JNIOVar.GetMmArgThreadFun() != ThreadState.THREAD_IDLE)
		{
	        JNIOCommon.USLEEP(1);
		}
	}
	void startClean(final int op)
	{
		this.cleanType = op;
		UiHelper.setTextIfChanged(statusView, LangUtil.translate("正在分析数据库"));
	    JNIOVar.ZeroMmArg();
	    // Busy is set and the timer started before the worker runs, so the first tick cannot read
	    // an idle state left from earlier.
	    JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_BUSY);
	    timer.start(500, 500);
		ThreadUtil.runOnThread(() -> {
			if (op == 14)
			{
				JNIOMapSrv.DoCleanModNetDb();//直接整理网络浏览模型
			}
			synchronized (threadStateLock)
			{
				JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_IDLE);
			}
		});
	}
	void confirmExit()
	{
		// While a job runs, exiting needs confirmation; confirming stops the job and then
		// finishes.
		if(JNIOVar.GetMmArgThreadFun() != ThreadState.THREAD_IDLE)
		{
			String message;
			message = LangUtil.translate("当前正在整理数据库，确定停止并退出吗？");
	    	oFun.showConfirm(this, null, message, (dialog, which) -> {
	    		stopCleanThread();
					finish();
				});
			return;
		}
		finish();
	}
	void updateCleanProgress()
	{
		String str="";
		VcMapManagerArg mmArg = JNIOVar.GetMapManagerArg();
		if (mmArg.bThreadRun == ThreadState.THREAD_IDLE)
		{
			// When done, the bar shows full and the stop button is disabled.
			progressBar.setProgress(100);
			if(mmArg.iErrCode < 0)
			{
				str = JNIOMultiLang.GetMapManagerErrTxt(mmArg.iErrCode);
			}
			else 
			{
				if (cleanType == 14)
				{
					str = LangUtil.translate("整理网络模型缓存数据库完毕");		
				}						
			}
			oFun.setBusyFlag(AppSettings.busyFlag, false);
			timer.stop();
			UiHelper.setButtonEnabled(stopButton, false);
			UiHelper.setTextIfChanged(statusView, str);	
			return;
		}
		double fProcess = 0;
		if(mmArg.nTotalRec != 0)
		{
			fProcess = 100.0*mmArg.nDealRec/mmArg.nTotalRec;
		}
		int i = (int)fProcess;
		// Running progress is held between 1 and 99, so the bar is neither empty nor full until
		// done; for example 0.4% shows 1 and 99.7% shows 99.
		if(i < 1) i = 1;
		else if (i > 99)i = 99;
		progressBar.setProgress(i);
    	String fmt22=LangUtil.translate("已处理记录数: %1/%2[%3%%]");
    	String info = LangUtil.fillPlaceholders(fmt22,mmArg.nDealRec,mmArg.nTotalRec,LangUtil.format("%.2f",fProcess));
    	if(mmArg.nDealRec == 0 && mmArg.nTotalRec == 0)
    	{
    		info = LangUtil.translate("正在分析数据库");
    	}   	
		// The status text is built only for job 14; any other code leaves it empty.
		if (cleanType == 14)
		{
			str = LangUtil.fillPlaceholders(LangUtil.translate("正在更改地图缓冲大小，已复制 %1 数据，%2"), JNIOCommon.hfmtbytes(mmArg.nDealBytes),info);		
		}
    	UiHelper.setTextIfChanged(statusView, str);	
	}
}
