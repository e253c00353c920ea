/*
 * Edits the seven-parameter and four-parameter values of a VcCrsSevenParam and returns the object
 * to the caller. onCreate reads the object from the intent and binds the views, and showParams
 * copies both arrays into fields and edit boxes. The radio group only toggles which layout is
 * visible. Confirming parses every box whatever the mode, collects warnings for out-of-range
 * values, and saveParams writes all eleven values back into the same object's arrays before
 * finishing with it in the result bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;

public class PrjSetParamActivity extends BaseActivity
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	
	TitleBar		titleBar;
	Button			okButton;

	RadioGroup		modeGroup;
	RadioButton		sevenRadio;
	RadioButton		fourRadio;
	
	LinearLayout	fourParamLayout;
	LinearLayout	sevenParamLayout;

	TextView		shiftLabel;
	TextView		shiftXLabel;
	TextView		shiftYLabel;
	TextView		rotateLabel;
	TextView		rotateAngleLabel;
	TextView		scaleLabel;

	EditText		fourDxEdit;
	EditText		fourDyEdit;
	EditText		fourRotEdit;
	EditText		fourScaleEdit;
	
	/**
	 * Working copies of dFourParam[0..3] in order dx, dy, rotation, scale; showParams and the
	 * confirm handler refresh them.
	 */
	double			fourDx = 0.0;
	double			fourDy = 0.0;
	double			fourRot = 0.0;
	double			fourScale = 0.0;
	
	TextView		sevenDxLabel;
	TextView		sevenDyLabel;
	TextView		sevenDzLabel;
	TextView		sevenRotLabel;
	TextView		sevenRxLabel;

	TextView		rotYLabel;
	TextView		rotZLabel;
	TextView		unusedLabel;

	EditText		sevenDxEdit;
	EditText		sevenDyEdit;
	EditText		sevenDzEdit;
	EditText		sevenRxEdit;
	EditText		sevenRyEdit;
	EditText		sevenRzEdit;
	EditText		sevenScaleEdit;
		
	/**
	 * Working copies of dSevenParam[0..6] in order dx, dy, dz, rx, ry, rz, scale.
	 */
	double			sevenDx = 0.0;
	double			sevenDy = 0.0;
	double			sevenDz = 0.0;
	double			sevenRx = 0.0;
	double			sevenRy = 0.0;
	double			sevenRz = 0.0;
	double			sevenScale = 0.0;
	
	/**
	 * Reflects the checked radio button and only drives layout visibility; both parameter sets are
	 * saved regardless.
	 */
	boolean			sevenMode = true;
	
	VcCrsSevenParam	param;

	/**
	 * Expects dFourParam to hold at least 4 values and dSevenParam at least 7; values are shown by
	 * string concatenation, so 1.0 appears as "1.0".
	 */
	private void showParams()
	{
		fourDx = param.dFourParam[0];
		fourDy = param.dFourParam[1];
		fourRot = param.dFourParam[2];
		fourScale = param.dFourParam[3];
		sevenDx = param.dSevenParam[0];
		sevenDy = param.dSevenParam[1];
		sevenDz = param.dSevenParam[2];
		sevenRx = param.dSevenParam[3];
		sevenRy = param.dSevenParam[4];
		sevenRz = param.dSevenParam[5];
		sevenScale = param.dSevenParam[6];
		
		UiHelper.setText( fourDxEdit, ""+fourDx );
		UiHelper.setText( fourDyEdit, ""+fourDy );
		UiHelper.setText( fourRotEdit, ""+fourRot );
		UiHelper.setText( fourScaleEdit, ""+fourScale );

		UiHelper.setText( sevenDxEdit, ""+sevenDx );
		UiHelper.setText( sevenDyEdit, ""+sevenDy );
		UiHelper.setText( sevenDzEdit, ""+sevenDz );
		UiHelper.setText( sevenRxEdit, ""+sevenRx );
		UiHelper.setText( sevenRyEdit, ""+sevenRy );
		UiHelper.setText( sevenRzEdit, ""+sevenRz );
		UiHelper.setText( sevenScaleEdit, ""+sevenScale );
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if( UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0 )
			return;

		// The extras returned here are not used further.
		UiHelper.getResultExtras(resultCode, intent);
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Any other checked id keeps the previous mode.
		if( checkedId == ResId.radio_seven_param )
		{
			sevenMode = true;
		}
		else if( checkedId == ResId.radio_four_param )
		{
			sevenMode = false;
		}
		// The two layouts are always set to opposite visibility, so exactly one of them is shown.
		UiHelper.setVisibility( fourParamLayout, !sevenMode ? View.VISIBLE : View.GONE );
		UiHelper.setVisibility( sevenParamLayout, !sevenMode ? View.GONE : View.VISIBLE );
	}
	
	@Override
	public void onClick(View v) 
	{
		if( v == titleBar.leftButton )
		{
			finish();
		}
		else if (v == titleBar.rightButton)
		{
			// Every box is parsed, including those in the hidden layout, so both arrays are saved
			// on confirm.
			fourDx = JNIOCommon.atof(UiHelper.getTextValue(fourDxEdit));
			fourDy = JNIOCommon.atof(UiHelper.getTextValue(fourDyEdit));
			fourRot = JNIOCommon.atof(UiHelper.getTextValue(fourRotEdit));
			fourScale = JNIOCommon.atof( UiHelper.getTextValue(fourScaleEdit));
			
			sevenDx = JNIOCommon.atof( UiHelper.getTextValue(sevenDxEdit));
			sevenDy = JNIOCommon.atof( UiHelper.getTextValue(sevenDyEdit));
			sevenDz = JNIOCommon.atof( UiHelper.getTextValue(sevenDzEdit));
			sevenRx = JNIOCommon.atof( UiHelper.getTextValue(sevenRxEdit));
			sevenRy = JNIOCommon.atof( UiHelper.getTextValue(sevenRyEdit));
			sevenRz = JNIOCommon.atof( UiHelper.getTextValue(sevenRzEdit));
			sevenScale = JNIOCommon.atof( UiHelper.getTextValue(sevenScaleEdit));
			
			// 提示数据错误信息
			String msg = "";
			// Seven-parameter shifts above 10000000 m in magnitude on any axis add a warning.
			if( Math.abs(sevenDx) > 10000000 || Math.abs(sevenDy) > 10000000 || Math.abs(sevenDz) > 10000000 )
			{
				msg += Lang.get("七参数的平移值超出10000000米，疑似异常");
			}
			// Rotations are checked in seconds, e.g. 31 or -31 on any axis exceeds 30 and warns.
			if( Math.abs(sevenRx) > 30 || Math.abs(sevenRy) > 30 || Math.abs(sevenRz) > 30 )
			{
				if( !msg.isEmpty() )
				{
					msg += "\n";
				}
				msg += Lang.get("七参数的旋转角值超出30秒，疑似异常");
			}
			if( Math.abs(sevenScale) > 10 )
			{ 
				if( !msg.isEmpty() )
				{
					msg += "\n";
				}
				msg += Lang.get("七参数的缩放比例值超出10ppm，疑似异常");
			}
						
			// Four-parameter shifts use the same 10000000 m limit as the seven-parameter shifts.
			if( Math.abs(fourDx) > 10000000 || Math.abs(fourDy) > 10000000 )
			{
				if( !msg.isEmpty() )
				{
					msg += "\n";
				}
				msg += Lang.get("四参数的平移值超出10000000米，疑似异常");
			}
			if( Math.abs(fourRot) > 5 )
			{
				if( !msg.isEmpty() )
				{
					msg += "\n";
				}
				msg += Lang.get("四参数的旋转角值超出5°，疑似异常");
			}
			// Scale is checked around 1.0: 1.02 gives a difference of 0.02 and warns, while 1.01
			// passes because the limit is slightly above 0.01.
			if( Math.abs(fourScale - 1.0) > 0.01000001 )
			{
				if( !msg.isEmpty() )
				{
					msg += "\n";
				}
				msg += Lang.get("四参数的缩放比例值超出[0.99-1.01]，疑似异常");
			}
			
			if( !msg.isEmpty() )
			{
				// The trailing newline separates the warnings from the question appended to the
				// dialog text.
				msg += "\n";
				DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						saveParams();
					}
				};
				// With warnings, saving happens only through the dialog listener; with none,
				// saveParams runs at once.
				oFun.showConfirm(this, null, msg+Lang.get("是否取消？"), ls, Lang.get("否"), null, Lang.get("是"));
			}
			else
			{
				saveParams();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without extras the activity closes before any layout is set.
		if (!readBundleData()) {finish();return;}
		setContentView(LayoutId.prj_set_param);
		
		titleBar = new TitleBar( this );

		modeGroup = (RadioGroup)findViewById(ResId.radio_group_param);
		sevenRadio = (RadioButton)findViewById(ResId.radio_seven_param);
		fourRadio = (RadioButton)findViewById(ResId.radio_four_param);
		
		fourParamLayout = (LinearLayout)findViewById(ResId.layout_four_param);
		
		shiftXLabel = (TextView)findViewById(ResId.text_four_dx);
		shiftYLabel = (TextView)findViewById(ResId.text_four_dy);
		rotateLabel = (TextView)findViewById(ResId.text_four_rotate);
		rotateAngleLabel = (TextView)findViewById(ResId.text_four_rotate_angle);
		scaleLabel = (TextView)findViewById(ResId.text_four_scale);

		fourDxEdit = (EditText)findViewById(ResId.edit_four_dx);
		fourDyEdit = (EditText)findViewById(ResId.edit_four_dy);
		fourRotEdit = (EditText)findViewById(ResId.edit_four_rotate);
		fourScaleEdit = (EditText)findViewById(ResId.edit_four_scale);

		sevenParamLayout = (LinearLayout)findViewById(ResId.layout_seven_param);
		
		sevenDxLabel = (TextView)findViewById(ResId.text_seven_dx);
		sevenDyLabel = (TextView)findViewById(ResId.text_seven_dy);
		sevenDzLabel = (TextView)findViewById(ResId.text_seven_dz);
		sevenRotLabel = (TextView)findViewById(ResId.text_seven_rotate);
		sevenRxLabel = (TextView)findViewById(ResId.text_seven_rx);
		rotYLabel = (TextView)findViewById(ResId.text_seven_ry);
		rotZLabel = (TextView)findViewById(ResId.text_seven_rz);
		rotZLabel = (TextView)findViewById(ResId.text_seven_rz);
		unusedLabel = (TextView)findViewById(ResId.text_param_extra);
		
		sevenDxEdit = (EditText)findViewById(ResId.edit_seven_dx);
		sevenDyEdit = (EditText)findViewById(ResId.edit_seven_dy);
		sevenDzEdit = (EditText)findViewById(ResId.edit_seven_dz);
		sevenRxEdit = (EditText)findViewById(ResId.edit_seven_rx);
		sevenRyEdit = (EditText)findViewById(ResId.edit_seven_ry);
		sevenRzEdit = (EditText)findViewById(ResId.edit_seven_rz);
		sevenScaleEdit = (EditText)findViewById(ResId.edit_seven_scale);
		
		shiftLabel = (TextView)findViewById(ResId.text_four_shift);
		
		titleBar.setListener(this, true);
		setLabels();
		showParams();
		UiHelper.setVisibility( okButton, View.VISIBLE );

		// The listener is attached before check(), so selecting the seven radio runs
		// onCheckedChanged and shows only the seven-parameter layout at start.
		modeGroup.setOnCheckedChangeListener(this);
		modeGroup.check(sevenRadio.getId());
	}

	void setLabels()
	{
		// Labels are set through Lang.get, so they follow the active language.
		UiHelper.setText( titleBar.titleText, Lang.get("参数设置") ); 
		UiHelper.setText( titleBar.rightButton, Lang.get("确定") ); 

		UiHelper.setText( shiftLabel, Lang.get("平移(米)"));
		UiHelper.setText( shiftXLabel, Lang.get("DX[米]"));
		UiHelper.setText( shiftYLabel, Lang.get("DY[米]"));
		UiHelper.setText( rotateLabel, Lang.get("旋转"));
		UiHelper.setText( rotateAngleLabel, Lang.get("旋转[角度]"));
		UiHelper.setText( scaleLabel, Lang.get("缩放比例"));
		UiHelper.setText( sevenDxLabel, Lang.get("DX[米]"));
		UiHelper.setText( sevenDyLabel, Lang.get("DY[米]"));
		UiHelper.setText( sevenDzLabel, Lang.get("DZ[米]"));
		UiHelper.setText( sevenRotLabel, Lang.get("旋转(秒)"));
		UiHelper.setText( sevenRxLabel, Lang.get("RX[米]"));
		UiHelper.setText( rotYLabel, Lang.get("RY[米]"));
		UiHelper.setText( rotZLabel, Lang.get("RZ[米]"));
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	};
	
	boolean readBundleData()
	{
		Bundle extras = this.getIntent().getExtras();
		if( extras == null ) 
		{
			AppLog.log(this, "InitBundleData bundle == null");
			return false;
		}
		// This object is changed in place by saveParams and sent back under the same key.
		param = (VcCrsSevenParam)extras.getSerializable("oCrsSevenParam");
		
		return true;
	}
	
	/**
	 * Indices must match those read in showParams, otherwise values would move between fields on
	 * the next edit.
	 */
	void saveParams()
	{
		param.dSevenParam[0] = sevenDx;
		param.dSevenParam[1] = sevenDy;
		param.dSevenParam[2] = sevenDz;
		param.dSevenParam[3] = sevenRx;
		param.dSevenParam[4] = sevenRy;
		param.dSevenParam[5] = sevenRz;
		param.dSevenParam[6] = sevenScale;
		
		param.dFourParam[0] = fourDx;
		param.dFourParam[1] = fourDy;
		param.dFourParam[2] = fourRot;
		param.dFourParam[3] = fourScale;
		
		// The same param object is returned, so the caller receives both updated arrays.
		Bundle bl = new Bundle();
		bl.putSerializable("oCrsSevenParam", param);
		UiHelper.finishWithResult(this, bl);
	}
}
