/*
 * Runs a native three-dimensional calculation for one map object, identified by the idObj extra,
 * against an elevation the user enters. onCreate reads the object id and temporary flag, binds the
 * top bar, input and result views, and calls prepareCalculation. That method checks that the shape
 * is supported and not too large, then loads the initial result and default elevation. The right
 * button runs StartCal with the typed elevation and shows its text, or alerts and finishes when it
 * returns null. onDestroy clears native data only when validation produced a shape.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

public class ModelCalActivity 
	extends ImmersiveBaseActivity
	implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		if( v == panel.leftButton )
		{
			closeScreen();
		}
		else if( v == panel.rightButton )
		{
			String	buf;
        	double	vol_alt;
        	// The typed text is parsed by native atof.
        	vol_alt = JNIOCommon.atof( UiHelper.getEditTextText(volumeInput) );
        	
        	buf = JNIOCommon.StartCal( objId, vol_alt );
        	// A null result leads to an alert saying the selected area must lie within the map
        	// window, and dismissing it closes the screen.
        	if( null == buf )
        	{
	        	final ModelCalActivity	activity_final = this;
	       		oFun.showAlertWithAction(this, null,
	    	    		LangUtil.translate("请确保选择区域都在地图窗口中。"),
	    			    	(DialogInterface arg0, int arg1) -> {
								activity_final.finish();
							});
        	}
        	else
        	{
        		UiHelper.setTextIfChanged(resultView, buf);
        	}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Without extras the screen finishes before any layout or native setup.
		if( !readIntentArgs() )
		{
			finish();
			return;
		}
		
		setContentView( ResourceIds3.modelCal );
		
		panel = new TopBarViews(this);
		resultView = (TextView)findViewById(ViewIds.resultText);
		label = (TextView)findViewById(ViewIds.altLabel);
		volumeInput = (EditText)findViewById(ViewIds.altInput);
		
		showLabels();
		
		panel.setClickListeners(this, true);

    	prepareCalculation();
    	
    	getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				closeScreen();
			}
		});
	}

	@Override
	protected void onDestroy() 
	{
		// shape stays null when validation failed, and then native data is not cleared on exit.
		if( null != shape )
		{
			JNIOCommon.ClearData( tmpObj, objId );
		}
		super.onDestroy();
	}
	
	private void		closeScreen()
	{
		finish();
	}
	
	boolean readIntentArgs() {
		Intent intent = getIntent();
		
	    Bundle bundle = intent.getExtras();    
	    if( bundle == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
	    // getInt gives 0 and getBoolean false when the keys are absent.
	    objId = bundle.getInt("idObj");
	    tmpObj = bundle.getBoolean("bTmpObj");

		return true;
	}
	
    void	showLabels()
    {
    	UiHelper.setTextIfChanged(panel.titleText, LangUtil.translate("三维计算"));
        UiHelper.setTextIfChanged(panel.rightButton, LangUtil.translate("开始计算"));
        UiHelper.setTextIfChanged(label, LangUtil.translate("设置标高:"));
    }

    public void		prepareCalculation()
    {
    	String	buf;
    	
		// Reset any earlier calculation data for this object
		JNIOCommon.ClearData( false, objId );
    	JNIOCommon.InitModelCalValue();
    	
    	// A null result means an unsupported shape; the message names ellipses and combined
    	// shapes.
    	shape = JNIOCommon.CheckShapeValid( objId );
        if( shape == null )
        {
        	final ModelCalActivity	activity_final = this;
	       	oFun.showAlertWithButton( 	this, null,
    					LangUtil.translate("该操作不支持[椭圆]或[组合图形]。"),
    					(DialogInterface arg0, int arg1) -> {
							activity_final.finish();
						},
    					LangUtil.translate("关闭")
    			);
            return;
        }
        
        MapShapeDetail	det = JNIOMapSrv.GetObjMapShapeDetail( objId );
        if( det != null ){
        	// 100000000 square metres equals the 100 square kilometres named in the message. A
        	// larger area disables the start button and leaves shape set.
        	if( det.dAreaSize > 100000000 ){
        		UiHelper.setEnabledIfChanged(panel.rightButton, false);
    	        UiHelper.setTextIfChanged(resultView, LangUtil.translate("图形面积过大(超过100平方公里)，会导致计算误差过大。请重新选择合适的图形。"));
    			return;
        	}
        }
    	
        areaColor = shape.dwAreaClr;
        // The returned text is the initial result, and the default elevation fills the input
        // before the null check.
        buf = JNIOCommon.InitDialog( objId );
        
        UiHelper.setTextIfChanged(volumeInput, JNIOCommon.GetVolAlt());

        // With no model data in the area, the start button is disabled so StartCal cannot run.
        if( buf == null )
        {
        	UiHelper.setEnabledIfChanged(panel.rightButton, false);
	        UiHelper.setTextIfChanged(resultView, LangUtil.translate("未能获取选择区域内的模型数据，无法进行计算"));
	        return;
        }
        UiHelper.setTextIfChanged(resultView,buf);
    }
	
	TopBarViews			panel;
	EditText				volumeInput;
	TextView				resultView;
	TextView				label;
	
	int						objId;
	boolean							tmpObj;
	int						areaColor;
	/**
	 * It is non-null only after CheckShapeValid succeeds, and onDestroy uses that to decide
	 * whether to clear data.
	 */
	VcMapShape 				shape;
	
}
