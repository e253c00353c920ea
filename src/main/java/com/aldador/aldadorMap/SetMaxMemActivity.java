/*
 * Sets the cap on the map memory cache. The seek bar covers half of total device memory up to all
 * of it, and sizeMin is added to progress to get megabytes. The slip button chooses limited or
 * unlimited and shows the size panel only when checked. Save passes a size and an unlimited flag
 * to JNIOMapSrv.SetMapMemCacheSize.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

public class SetMaxMemActivity extends ImmersiveBaseActivity implements View.OnClickListener, SlipButton.OnSlipChangedListener, SeekBar.OnSeekBarChangeListener {

	TextView titleView;
	Button okButton;
	Button saveButton;
	TextView maxMemo;
	SlipButton maxSlip;
	LinearLayout maxLayout;
	TextView maxText;
	SeekBar maxSeekbar;

	/**
	 * Offset added to seek bar progress. It is set in onCreate to half of total memory.
	 */
	int sizeMin = 0; //设定滚动条真实最小刻度
	
	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, StringRes.translate("设置最大内存缓冲"));
		UiHelper.setTextIfChanged(saveButton, StringRes.translate("保存"));
		UiHelper.setTextIfChanged(maxMemo, StringRes.translate("设置最大内存缓冲"));
	}

	@Override
	public void onSlipChanged(View view, boolean checked) {
		updateSizeVisibility(); 
	}

	public void updateSizeLabel()
	{
	  	// With total 4096 and sizeMin 2048, progress 512 shows "2560 M".
	  	int value = maxSeekbar.getProgress()+sizeMin;
	  	String str = StringRes.format("%d M", value);
	  	UiHelper.setTextIfChanged(maxText, str);
	}
	public void updateSizeVisibility()
	{
		boolean bCheck = maxSlip.isChecked();
		UiHelper.setVisibilityIfChanged(maxLayout, bCheck ? View.VISIBLE : View.GONE);
	}
	@Override
	public void onClick(View v) {
		if( v == okButton ) {
			finish();
		}
		else if( v == saveButton ) {
			boolean bCheck = maxSlip.isChecked();
	    	boolean bUnLimit = !bCheck;
	    	// When unchecked, this sends total memory (max plus sizeMin) together with bUnLimit
	    	// true.
	    	int size = maxSeekbar.getMax()+sizeMin;
		    if( bCheck )
		    {
		    	size = maxSeekbar.getProgress() + sizeMin;
		    }
			JNIOMapSrv.SetMapMemCacheSize(size,bUnLimit);
			UiHelper.finishCancelled(this);
		} 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.setMaxMem);

		titleView = (TextView) findViewById(ViewIds.titleText);
		okButton = (Button) findViewById(ViewIds.backButton);
		saveButton = (Button) findViewById(ViewIds.rightButton);
		maxMemo = (TextView) findViewById(ViewIds.maxMemoText);
		maxSlip = (SlipButton)findViewById(ViewIds.maxSlipButton);
		maxLayout = (LinearLayout) findViewById(ViewIds.maxSizeLayout);
		maxText = (TextView) findViewById(ViewIds.maxSizeText);
		maxSeekbar = (SeekBar)findViewById(ViewIds.maxSizeSeekBar);
		applyLabels();

		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

		okButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		maxSlip.setOnSlipChangedListener(this);
		maxSeekbar.setOnSeekBarChangeListener(this);
		
		int totalMemSize = oFun.getTotalMemSize(this);//取得机器总内存
		// Integer division, so a total of 3001 gives a floor of 1500.
		sizeMin = totalMemSize/2;
		
		int size = JNIOMapSrv.GetMapMemCacheSize();
		// A stored size of 0 means unlimited. The slip starts unchecked and the bar sits at total
		// memory.
		boolean bCheck = size != 0;
		maxSlip.setCheck(bCheck);

		if(size==0){
			size = totalMemSize;
		}
		maxSeekbar.setMax(totalMemSize-sizeMin);
		// A stored size below sizeMin gives negative progress, which SeekBar clamps to 0, so the
		// label shows sizeMin.
		maxSeekbar.setProgress(size-sizeMin);
		// Both are called explicitly because setProgress triggers onProgressChanged only when the
		// value actually changes.
		updateSizeVisibility(); 
		updateSizeLabel();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Runs for user drags and programmatic setProgress alike, keeping the label in step with
		// the bar.
		updateSizeLabel();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
