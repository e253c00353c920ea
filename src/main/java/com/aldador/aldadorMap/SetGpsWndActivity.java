/*
 * Lets the user choose which fields the GPS information window on the main map shows and how it
 * looks. onCreate reads AppSettings into the controls, and applySettings writes them back. Field
 * visibility is one int, AppSettings.gpsWndFlags. Some of its bits mean "hidden" when set and
 * others mean "shown" when set, so onCreate and applySettings must use the same bit and the same
 * polarity for each box. Colours are held in windowColor and fontColor, which setColorButton and
 * the colour picker callbacks keep current. Saving or restoring asks ActivityHolder.mainActivity
 * to redraw its overlays and then closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

/**
 * The activity is its own click and checked-change listener. Each handler identifies the source by
 * comparing the view against the stored fields, so every view that gets a listener must also be
 * kept in a field.
 */
public class SetGpsWndActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView titleView;
	Button saveButton;
	Button closeButton;
	
	/**
	 * One box per field of the GPS window. Each box maps to one bit of AppSettings.gpsWndFlags,
	 * read in onCreate and written in applySettings.
	 */
	CheckBox showGpsWindowBox;
	CheckBox showLatLonBox;
	CheckBox showSatelliteCountBox;
	CheckBox show3dAzimuthBox;
	CheckBox show3dPitchBox;
	CheckBox showAltitudeBox;
	CheckBox showSpeedBox;
	CheckBox showStraightDistanceBox;		
	CheckBox showTotalDistanceBox;
	CheckBox showLegDistanceBox;
	CheckBox showTrackDistanceBox;	
	CheckBox showCenterCoordBox;
	CheckBox showHeadingBox;
	CheckBox showOffRouteAngleBox;
	CheckBox showPlannedHeadingBox;
	CheckBox showOffRouteDistanceBox;	
	CheckBox showEtaNextBox;	
	CheckBox showEtaEndBox;	
	CheckBox showEtaAllBox;	
	
	TextView windowColorLabel;
	ImageButton windowColorButton;
	/**
	 * Colour painted on windowColorButton, in the form returned by DataUtils.withAlpha(color,
	 * true). applySettings passes it through withAlpha with false before storing it.
	 */
	int windowColor;
	TextView fontColorLabel;
	ImageButton fontColorButton;
	int fontColor;	
	TextView opacityLabel;
	EditText opacityEdit;
	TextView fontSizeLabel;
	EditText fontSizeEdit;	

	Button saveButton2;	
	Button restoreButton;
	
	/**
	 * Parent of the per-field boxes. updateCheckBoxLayout hides it while the main show box is
	 * unchecked.
	 */
	LinearLayout checkBoxLayout;
	
	//常量定义
	final int MODE_A = 1<<0;
	final int MODE_B = 1<<1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be inflated before any findViewById below, otherwise each lookup returns
        // null. The layout resource lives under R.xml.
        setContentView(R.xml.resuw2);
        
        titleView = (TextView) findViewById(R.id.label_title);
        saveButton = (Button) findViewById(R.id.button_ok);
        closeButton = (Button) findViewById(R.id.button_close);
        showGpsWindowBox = (CheckBox) findViewById(R.id.checkBox_uw2_showGpsWindow);
        showLatLonBox = (CheckBox) findViewById(R.id.checkBox_uw2_showLatLon);
        showSatelliteCountBox = (CheckBox) findViewById(R.id.checkBox_uw2_showSatelliteCount);
        showAltitudeBox = (CheckBox) findViewById(R.id.checkBox_uw2_showAltitude);
        showSpeedBox = (CheckBox) findViewById(R.id.checkBox_uw2_showSpeed);
        showStraightDistanceBox = (CheckBox) findViewById(R.id.checkBox_uw2_showStraightDistance);
        showTotalDistanceBox = (CheckBox) findViewById(R.id.checkBox_uw2_showTotalDistance);
        showLegDistanceBox = (CheckBox) findViewById(R.id.checkBox_uw2_showLegDistance);
        showTrackDistanceBox = (CheckBox) findViewById(R.id.checkBox_uw2_showTrackDistance);
        showCenterCoordBox = (CheckBox) findViewById(R.id.checkBox_uw2_showCenterCoord);
        showHeadingBox = (CheckBox) findViewById(R.id.checkBox_uw2_showHeading);        
        showOffRouteAngleBox = (CheckBox) findViewById(R.id.checkBox_uw2_showOffRouteAngle);
        showPlannedHeadingBox = (CheckBox) findViewById(R.id.checkBox_uw2_showPlannedHeading);
        showOffRouteDistanceBox = (CheckBox) findViewById(R.id.checkBox_uw2_showOffRouteDistance);
        showEtaNextBox = (CheckBox) findViewById(R.id.checkBox_uw2_showEtaNext);
        showEtaEndBox = (CheckBox) findViewById(R.id.checkBox_uw2_showEtaEnd);
        showEtaAllBox = (CheckBox) findViewById(R.id.checkBox_uw2_showEtaAll);
        
        show3dAzimuthBox = (CheckBox) findViewById(R.id.checkBox_uw2_show3dAzimuth);        
        show3dPitchBox = (CheckBox) findViewById(R.id.checkBox_uw2_show3dPitch);
        
        windowColorLabel = (TextView) findViewById(R.id.label_uw2_windowColor);
        windowColorButton = (ImageButton) findViewById(R.id.btn_uw2_windowColor);
        fontColorLabel = (TextView) findViewById(R.id.label_uw2_fontColor);
        fontColorButton = (ImageButton) findViewById(R.id.btn_uw2_fontColor);
        opacityLabel = (TextView) findViewById(R.id.label_uw2_opacity);
        opacityEdit = (EditText) findViewById(R.id.edit_uw2_opacity);
        fontSizeLabel = (TextView) findViewById(R.id.label_uw2_fontSize);
        fontSizeEdit = (EditText) findViewById(R.id.edit_uw2_fontSize); 

        saveButton2 = (Button) findViewById(R.id.button_save);
        restoreButton = (Button) findViewById(R.id.button_restore);
        
        checkBoxLayout = (LinearLayout) findViewById(R.id.layout_uw2_checkBox);
        
        // Captions are set once here. onConfigurationChanged does not call updateTexts again.
        updateTexts();

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
        saveButton2.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        // This listener is attached before the setChecked calls below. Loading a true value
        // therefore fires onCheckedChanged and runs its VIP check. showCenterCoordBox only gets
        // its listener at the very end, so loading its state shows no hint.
        showGpsWindowBox.setOnCheckedChangeListener(this);
        
        showGpsWindowBox.setChecked(AppSettings.showGpsWnd);
        // Bits 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40 and 0x10000 are hide bits: a box is checked
        // when its bit is clear. For example, flags 0 checks the lat/lon, satellite, altitude,
        // speed, straight, total, track and centre boxes, and leaves every other box unchecked.
        showLatLonBox.setChecked((AppSettings.gpsWndFlags & 0x1) == 0);
        showSatelliteCountBox.setChecked((AppSettings.gpsWndFlags & 0x10000) == 0);
        showAltitudeBox.setChecked((AppSettings.gpsWndFlags & 0x2) == 0);
        showSpeedBox.setChecked((AppSettings.gpsWndFlags & 0x4) == 0);
        showStraightDistanceBox.setChecked((AppSettings.gpsWndFlags & 0x8) == 0);
        showTotalDistanceBox.setChecked((AppSettings.gpsWndFlags & 0x40) == 0);
        // Bits 0x20000, 0x100 through 0x4000, 0x40000 and 0x80000 are show bits: a box is checked
        // when its bit is set. The centre box below uses 0x20, which is again a hide bit.
        showLegDistanceBox.setChecked((AppSettings.gpsWndFlags & 0x20000) != 0);
        showTrackDistanceBox.setChecked((AppSettings.gpsWndFlags & 0x10) == 0);
        showHeadingBox.setChecked((AppSettings.gpsWndFlags & 0x100) != 0);
        showPlannedHeadingBox.setChecked((AppSettings.gpsWndFlags & 0x200) != 0);
        showOffRouteDistanceBox.setChecked((AppSettings.gpsWndFlags & 0x400) != 0);
        showEtaNextBox.setChecked((AppSettings.gpsWndFlags & 0x800) != 0);
        showEtaEndBox.setChecked((AppSettings.gpsWndFlags & 0x1000) != 0);
        showEtaAllBox.setChecked((AppSettings.gpsWndFlags & 0x2000) != 0);
        showOffRouteAngleBox.setChecked((AppSettings.gpsWndFlags & 0x4000) != 0);
        showCenterCoordBox.setChecked((AppSettings.gpsWndFlags & 0x20) == 0);
        show3dAzimuthBox.setChecked((AppSettings.gpsWndFlags & 0x40000) != 0);
        show3dPitchBox.setChecked((AppSettings.gpsWndFlags & 0x80000) != 0);
        
        // getGpsWndStyle fills the array as window colour, opacity, font colour, font size. This
        // is the same order as the arguments to setGpsWndStyle in applySettings.
        int[] arg = new int[4];
        AppSettings.getGpsWndStyle(arg);
        windowColorButton.setOnClickListener(this);
        // setColorButton also stores the colour in windowColor. This way the picker and a save
        // with no changes both start from the loaded value.
        setColorButton(arg[0], false, windowColorButton);
        UiHelper.setTextIfChanged(opacityEdit, LangUtil.format("%s", arg[1]));
        fontColorButton.setOnClickListener(this);
        setColorButton(arg[2], false, fontColorButton);
        UiHelper.setTextIfChanged(fontSizeEdit, LangUtil.format("%s", arg[3]));
        
        // Must run after the main box has received its loaded state, so the field group starts
        // hidden or shown to match it.
        updateCheckBoxLayout();

        AppUtil.setAdjustResize(this);
        
        showCenterCoordBox.setOnCheckedChangeListener(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return value of zero or more from dispatchActivityResult ends the handling here.
		if (UiHelper.dispatchActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		UiHelper.getResultExtras(resultCode, data);
	}
	
	/**
	 * Each field box shows a long description followed by the short tag the window uses, in
	 * brackets. Both parts go through LangUtil.translate.
	 */
	void updateTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("设置GPS信息窗口"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));        
        UiHelper.setTextIfChanged(saveButton2, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(restoreButton, LangUtil.translate("还原"));   
        UiHelper.setTextIfChanged(showGpsWindowBox, LangUtil.translate("显示GPS信息窗口"));
        UiHelper.setTextIfChanged(showLatLonBox, LangUtil.translate("显示经纬度"));
        UiHelper.setTextIfChanged(showSatelliteCountBox, LangUtil.format("%s[%s]", LangUtil.translate("显示卫星数量"),LangUtil.translate("卫星")));        

        UiHelper.setTextIfChanged(showAltitudeBox, LangUtil.format("%s[%s]", LangUtil.translate("显示海拔"),LangUtil.translate("海拔")));        
        UiHelper.setTextIfChanged(showSpeedBox, LangUtil.format("%s[%s]", LangUtil.translate("显示速度"),LangUtil.translate("速度")));
        UiHelper.setTextIfChanged(showStraightDistanceBox, LangUtil.format("%s[%s]", LangUtil.translate("显示到下一目的地的直线距离"),LangUtil.translate("直距")));        
        UiHelper.setTextIfChanged(showTotalDistanceBox, LangUtil.format("%s[%s]",LangUtil.translate("显示到目的地终点的直线总距离"),LangUtil.translate("总距")));
        UiHelper.setTextIfChanged(showLegDistanceBox, LangUtil.format("%s[%s]", LangUtil.translate("显示航线起点到下一个目的地的距离"),LangUtil.translate("间距")));
        UiHelper.setTextIfChanged(showTrackDistanceBox, LangUtil.format("%s[%s]", LangUtil.translate("显示轨迹距离"),LangUtil.translate("轨距")));
        UiHelper.setTextIfChanged(showCenterCoordBox, LangUtil.format("%s[%s]", LangUtil.translate("显示地图中心点平面坐标"),LangUtil.translate("中点")));
        // The literal 1 after the tag here, and 2 and n further down, turn the same translated
        // word into distinct tags. For example, the two heading boxes share one translated word
        // and are told apart by 1 and 2.
        UiHelper.setTextIfChanged(showHeadingBox, LangUtil.format("%s[%s1]", LangUtil.translate("显示当前位置的航向"),LangUtil.translate("航向")));
        UiHelper.setTextIfChanged(showOffRouteAngleBox, LangUtil.format("%s[%s]", LangUtil.translate("显示偏离航线的角度"),LangUtil.translate("偏离")));        
        UiHelper.setTextIfChanged(showPlannedHeadingBox, LangUtil.format("%s[%s2]", LangUtil.translate("显示到下一目的地的计划航向"),LangUtil.translate("航向")));
        UiHelper.setTextIfChanged(showOffRouteDistanceBox, LangUtil.format("%s[%s]", LangUtil.translate("显示到下一目的地的偏航距离"),LangUtil.translate("偏距")));
        UiHelper.setTextIfChanged(showEtaNextBox, LangUtil.format("%s[%s]", LangUtil.translate("显示到下一目的地的预达时刻"),LangUtil.translate("预达")));
        UiHelper.setTextIfChanged(showEtaEndBox, LangUtil.format("%s[%s]", LangUtil.translate("显示到终点的预达时刻"),LangUtil.translate("终达")));
        UiHelper.setTextIfChanged(showEtaAllBox, LangUtil.format("%s[%sn]", LangUtil.translate("显示到所有目的地的预达时刻"),LangUtil.translate("预达")));
        UiHelper.setTextIfChanged(show3dAzimuthBox, LangUtil.translate("显示3D方位角"));
        UiHelper.setTextIfChanged(show3dPitchBox, LangUtil.translate("显示3D仰角"));        
        UiHelper.setTextIfChanged(windowColorLabel, LangUtil.translate("窗口颜色"));
        UiHelper.setTextIfChanged(fontColorLabel, LangUtil.translate("字体颜色"));
        UiHelper.setTextIfChanged(opacityLabel, LangUtil.translate("窗口不透明度"));
        UiHelper.setTextIfChanged(fontSizeLabel, LangUtil.translate("字体大小"));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
 	}

	@Override
	public void onClick(View v) {
        // Both save buttons go through applySettings. That method decides which result the screen
        // closes with.
        if ( v == closeButton)
		{
			finish();
		}
        else if( (v == saveButton) || (v == saveButton2)  )
        {        	
        	applySettings(v);          	
        }
        else if( v == restoreButton )
        {
        	// Restore writes flags 0. With the polarity used in onCreate, this shows the eight
        	// hide-bit fields and hides all show-bit fields. It then resets the style, redraws,
        	// and closes with finish().
        	AppSettings.setGpsWndFlags(0);            
            AppSettings.resetGpsWndStyle();
            
            ActivityHolder.mainActivity.refreshOverlays();
            ActivityHolder.mainActivity.refreshOverlays();
            
            finish();
        }
        else if( v == windowColorButton )
        {
        	// The picker returns an Integer. The callback repaints the button and keeps
        	// windowColor in step. Nothing is persisted until a save button is pressed.
        	ObjectCallback cb = (Object oListener)->
        	{
        		
        		Integer colorInteger = (Integer)oListener;
        		setColorButton(colorInteger,false,windowColorButton);        		
        		windowColor = DataUtils.withAlpha(colorInteger, true);
        	};

        	// Opens the picker seeded with the current window colour.
        	oFun.showColorPicker(SetGpsWndActivity.this, DataUtils.withAlpha(windowColor, true), cb);        	        	

        }
        else if( v == fontColorButton )
        {
        	ObjectCallback cb = (Object oListener)->
        	{
        		
        		Integer colorInteger = (Integer)oListener;
        		setColorButton(colorInteger,false,fontColorButton);        		
        		fontColor = DataUtils.withAlpha(colorInteger, true);
        		
        	};

        	// Same flow as the window colour, applied to fontColor and fontColorButton.
        	oFun.showColorPicker(SetGpsWndActivity.this, DataUtils.withAlpha(fontColor, true), cb);        	
        }

    }

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

		if( cb == showGpsWindowBox )
		{
			if( isChecked )
			{
				String actionItem = LangUtil.translate("显示GPS信息窗口");            	    
				String msgHave = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), actionItem);	    		
	    		
				// If the VIP check fails, the box is set back to false. That re-enters this
				// handler with isChecked false, which reaches updateCheckBoxLayout before the
				// outer call returns.
				if ( !oFun.checkVipFeature(SetGpsWndActivity.this, msgHave) )
	    		{	   			
	    			showGpsWindowBox.setChecked(false);
	    			return;
	    		}
			}
			
			updateCheckBoxLayout();
		}
		else if( cb == showCenterCoordBox )
		{
			// The hint appears only when the box is turned on, GetMapCoordShowFlag returns 2, and
			// hints are not suppressed. The box stays checked in every case.
			if( isChecked && (JNIOMapSrv.GetMapCoordShowFlag() == 2) && !oFun.isHintSuppressed())
			{
				oFun.showAlert(SetGpsWndActivity.this,null,LangUtil.translate("系统坐标系为平面坐标时,显示地图中心点平面坐标[中点]才会生效"));
			}
		}
	}
	
	/**
	 * Unless bTransparent is true, the colour first goes through DataUtils.withAlpha(color, true).
	 * The result is then stored in the field matching owner and painted as its background. Any
	 * other button is only painted, and a null owner changes nothing.
	 */
	public void setColorButton(int color,boolean bTransparent,ImageButton owner)
	{
		if( !bTransparent )
		{
			color = DataUtils.withAlpha(color, true);
		}
				
		if( owner == windowColorButton )	//窗口颜色
		{
			windowColor = color;
		}
		else if( owner == fontColorButton)
		{
			fontColor = color;
		}

		if( owner != null )
		{
			owner.setBackgroundColor(color);	
		}
	}
    
	/**
	 * Shows the field group only while the main box is checked. GONE also removes its space from
	 * the layout.
	 */
	void updateCheckBoxLayout()
	{
		
		boolean isEnabled = showGpsWindowBox.isChecked() ? true : false;
		
	    UiHelper.setVisibilityIfChanged(checkBoxLayout, isEnabled ? View.VISIBLE : View.GONE);
	}	
        
    //保存设置	
    private void applySettings(View v)
    {
    	
	    // Both numbers are parsed and range-checked before any setting is written. Invalid input
	    // therefore shows a message, returns, and leaves AppSettings untouched.
	    int opacity ;
	    int fontSize ;
    	try {
			
    		opacity = JNIOCommon.atoi(UiHelper.getTextString(opacityEdit));
    		fontSize = JNIOCommon.atoi(UiHelper.getTextString(fontSizeEdit));
    		
		} catch (Exception e) {
    		AppLog.logInfo(this, e.toString());
    		oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
    		return;
		}
    	    	
    	// Accepted opacity is 1 to 100 inclusive. For example, 0 and 101 are both rejected.
    	if( (opacity<1) || (opacity>100))
    	{
    		oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("不透明度范围必须在(%1 - %2)之间"),0,100));
    		return;
    	}

    	// Font size must lie between 12 and 48 inclusive.
    	if( (fontSize<12) || (fontSize>48))
    	{
    		oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("字体大小范围必须在(%1 - %2)之间"),12,48));
    		return;
    	} 

    	AppSettings.setShowGpsWnd(showGpsWindowBox.isChecked());        
        
        // Rebuilds the flags from zero with the same polarity as onCreate. An unchecked hide-bit
        // box sets its bit, and a checked show-bit box sets its bit. For example, with only
        // lat/lon unchecked and heading checked, the result is 0x1 | 0x100 = 0x101.
        int setFlag = 0;
        if( !showLatLonBox.isChecked() )
        {
        	setFlag |= 0x1;
        }
        if( !showSatelliteCountBox.isChecked() )
        {
        	setFlag |= 0x10000;
        }
        if( !showAltitudeBox.isChecked() )
        {
        	setFlag |= 0x2;
        }
        if( !showSpeedBox.isChecked() )
        {
        	setFlag |= 0x4;
        }
        if( !showStraightDistanceBox.isChecked() )
        {
        	setFlag |= 0x8;
        }
        if( !showTotalDistanceBox.isChecked() )
        {
        	setFlag |= 0x40;
        }
        if( showLegDistanceBox.isChecked() )
        {
        	setFlag |= 0x20000;
        }
        if( !showTrackDistanceBox.isChecked() )
        {
        	setFlag |= 0x10;
        }
        
        if( showHeadingBox.isChecked() )
        {
        	setFlag |= 0x100;
        }
        
        if( showOffRouteAngleBox.isChecked() )
        {
        	setFlag |= 0x4000;
        }
        
        if( showPlannedHeadingBox.isChecked() )
        {
        	setFlag |= 0x200;
        }
        
        if( showOffRouteDistanceBox.isChecked() )
        {
        	setFlag |= 0x400;
        }
        
        if( showEtaNextBox.isChecked() )
        {
        	setFlag |= 0x800;
        }
        
        if( showEtaEndBox.isChecked() )
        {
        	setFlag |= 0x1000;
        }
        
        if( showEtaAllBox.isChecked() )
        {
        	setFlag |= 0x2000;
        }
        
        if( !showCenterCoordBox.isChecked() )
        {
        	setFlag |= 0x20;
        }
        
        if( show3dAzimuthBox.isChecked() )
        {
        	setFlag |= 0x40000;
        }
        
        if( show3dPitchBox.isChecked() )
        {
        	setFlag |= 0x80000;
        }
        
        AppSettings.setGpsWndFlags(setFlag);
        ActivityHolder.mainActivity.refreshOverlays();        
       
        // Colours pass through DataUtils.withAlpha with false before storing, while the fields
        // hold the form produced with true. The argument order matches the array read in onCreate.
        AppSettings.setGpsWndStyle(DataUtils.withAlpha(windowColor, false), opacity, DataUtils.withAlpha(fontColor, false), fontSize);
  
        // Only saveButton returns an OK result. saveButton2 closes through finishCancelled, after
        // the settings above have already been stored.
        if( v == saveButton )
        {            
            UiHelper.finishWithOkExtras(this, null);
        }
        else
        {
        	UiHelper.finishCancelled(this);
        }    	
    	
    }	
}
