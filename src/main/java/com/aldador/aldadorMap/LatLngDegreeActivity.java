/*
 * Lets the user pick one coordinate value on four scroll wheels and returns it to the caller.
 * onCreate reads the format, value, degree range and title from the intent extras and fills the
 * wheels for one of three layouts: format 1 (degree, minute and 0–999 wheels), format 2 (degree,
 * minute, second and 0–99 wheels) or format 3 (four numeric UTM wheels). It then splits the
 * incoming value with a native parser and positions each wheel. Every wheel change rebuilds
 * dDegree from the four wheel indices through the matching native combine call and redraws the
 * result text.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;

import wheel.WheelAdapter;
import com.aldador.aldadorMap.WheelListener;

public class LatLngDegreeActivity extends DebounceActivity implements View.OnClickListener, WheelListener{
	TextView gT = null;
	public int nFmt;
	public String sTitle;
	public int nDegreeRange;

	WheelView wv1 = null;
	WheelView wv2 = null;
	WheelView wv3 = null;
	WheelView wv4 = null;
	Button b0 = null;
	Button b1 = null;
	/**
	 * Current value: it starts as the bundle's value and is recomputed from the wheels on each
	 * wheel change.
	 */
	double dDegree = 0;
	
	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		dDegree = getDegreeValue();
		updateResult();
	}
	boolean readBundleData()
	{
		Bundle b = this.getIntent().getExtras();
		// Missing extras, an nFmt other than 1, 2 or 3, or a negative nDegreeRange each finish the
		// activity and return false, so onCreate stops before building any view.
		if( b == null ) { AppLog.logDetail(this, "InitBundleData bundle == null"); finish(); return false; }
		//获取输入的坐标
		nFmt = b.getInt("nLatlngFmt");
		dDegree = b.getDouble("dDegree");
		//获取X,Y范围
		nDegreeRange = b.getInt("nDegreeRange");
		sTitle = b.getString("sTitle");
		if( nFmt != 1 && nFmt != 2 && nFmt != 3 ) { AppLog.logDetail(this, "InitBundleData unknown nLatlngFmt[%d]", nFmt); finish(); return false; }
		if( nDegreeRange < 0 ) { AppLog.logDetail(this, "InitBundleData error nDegreeRange[%d]", nDegreeRange); finish(); return false; }
		return true;
	}
	public double getDegreeValue()
	{
		double d = 0;
		int i1 = wv1.getCurrentItem();
		int i2 = wv2.getCurrentItem();
		int i3 = wv3.getCurrentItem();
		int i4 = wv4.getCurrentItem();
		if( nFmt == 1 || nFmt == 2 )
		{
			// The degree wheel holds 2R+2 entries (R = nDegreeRange) because both "-0°" and "0°"
			// exist. Subtracting R gives 0 for "-0°", and entries above it shift down by one. With
			// R = 90: index 0 → -90, index 90 → -0, index 91 → 0, index 181 → 90.
			i1 -= nDegreeRange; 
			// the "-0°" entry
			if( i1 == 0 ) i1 = IntConstants.NEGATIVE_ZERO_DEGREE; else if( i1 > 0 ) i1--;
			if( nFmt == 1 ) d = JNIOCommon.CombineLatLongM(i1, i2, i3);
			else d = JNIOCommon.CombineLatLongS(i1, i2, i3,i4);
		}
		else if( nFmt == 3 )
		{
			// UTM wheels map to their indices directly, with no offset.
			d = JNIOCommon.CombineUtmCoord( i1, i2, i3,i4);
		}
		return d;
	}
	void updateResult()
	{
		String sText = "";
		// Formats 1 and 2 use lat/long notation; UTM shows the raw number to two decimals.
		if( nFmt == 1 || nFmt == 2 )
			sText = MapUtils.formatLatLngNumber(dDegree, nFmt);
		else sText = LangUtil.format("%.2f", dDegree);
		UiHelper.setTextIfChanged(gT, sText);
	}
	@Override
	public void onClick(View v) 
	{
		if( v == b0 )
		{
			finish();
		}
		else if( v == b1 )
		{
			// Only OK returns a result. It is whatever dDegree holds, which is the incoming value
			// if no wheel was moved.
			Bundle b = new Bundle();
			b.putDouble("dDegree", dDegree);
			UiHelper.finishOkWithExtras(this, b);
		}
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/** Called when the activity is first created. */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		CompatHelper.setFinishOnTouchOutsideCompat(this, false);
		// readBundleData has already called finish() on failure, so returning here skips all view
		// setup.
		if( !readBundleData() ) return;
		// Titles "X" and "Y" get the translated "坐标" suffix appended; any other title is
		// translated as a whole.
		if( sTitle.equals("X") || sTitle.equals("Y") )
		{
			if( sTitle.equals("X") ) setTitle(LangUtil.format("X%s", LangUtil.translate("坐标")));
			else  setTitle(LangUtil.format("Y%s", LangUtil.translate("坐标")));
		}
		else setTitle(LangUtil.translate(sTitle));
		oFun.setWindowStyle(this, 3);
		setContentView(LayoutIds.latLngDegree);
		
		gT = (TextView)findViewById(ViewIds.textDegree);
		
		wv1 = (WheelView)findViewById(ViewIds.wheelDegree);
		wv2 = (WheelView)findViewById(ViewIds.wheelMinute);
		wv3 = (WheelView)findViewById(ViewIds.wheelSecond);
		wv4 = (WheelView)findViewById(ViewIds.wheelFraction);
		b0 = (Button)findViewById(ViewIds.buttonCancel);
		b1 = (Button)findViewById(ViewIds.buttonOk);
		setBottomButtonTexts();
		//非透明模式
		if( oFun.isOpaqueMode(this) ) 
		{
			oFun.setOpaqueBackground(this, true);
		}
		ArrayList list=null;
		// One-element arrays act as out-parameters filled by the native parse calls. pISmlSecond
		// stays 0 in format 1 because ParseLatLongM is not given it.
		int[] pIDegree = new int[1];
		int[] pIMinute = new int[1];
		int[] pISecond = new int[1];
		int[] pISmlSecond = new int[1]; 
		//经纬度
		if( nFmt == 1 || nFmt == 2 )
		{
			//创建度列表
			list = new ArrayList();
			// Zero is added twice, "-0°" then "0°", so a value with zero whole degrees keeps its
			// sign; getDegreeValue undoes this index layout.
			for( int i=-nDegreeRange; i <= nDegreeRange; i++ ) {
				if( i == 0 ) {
					list.add(new StringBuffer().append("-").append(i).append("°").toString());
					list.add(new StringBuffer().append(i).append("°").toString());
				} else {
					list.add(new StringBuffer().append(i).append("°").toString());
				}
			}
			wv1.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			//创建分列表
			list = new ArrayList();
			for( int i=0; i < 60; i++ )
				list.add(new StringBuffer().append(i).append("'").toString());
			wv2.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			
			if( nFmt == 1 )
			{
				//获取经纬度值，并拆分
				JNIOCommon.ParseLatLongM(dDegree, pIDegree, pIMinute, pISecond);
				//创建十进制秒列表
				list = new ArrayList();
				for( int i=0; i < 1000; i++ )
					list.add(new StringBuffer().append(i).toString());
				wv3.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
						
				//隐藏壹仟万秒列表
				UiHelper.setVisibilityIfChanged(wv4, android.view.View.GONE);
			}
			else if( nFmt == 2 )
			{
				JNIOCommon.ParseLatLongS(dDegree, pIDegree, pIMinute, pISecond, pISmlSecond);
				list = new ArrayList();
				for( int i=0; i < 60; i++ )
					list.add(new StringBuffer().append(i).append("\"").toString());
				wv3.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
				//创建千万秒列表
				list = new ArrayList();
				for( int i=0; i < 100; i++ )
					list.add(new StringBuffer().append(i).toString());
				wv4.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			}
			// Shifts the parsed degree onto a wheel index; the later increment adds one more for
			// non-negative values to skip the "-0°" entry.
			pIDegree[0] += nDegreeRange;
		}
		else if( nFmt == 3 )//UTM坐标
		{
			JNIOCommon.ParseUtmCoord(dDegree, pIDegree, pIMinute, pISecond, pISmlSecond);
			list = new ArrayList();
			for( int i=0; i < 1000; i++ )
				list.add(new StringBuffer().append(i).append("°").toString());
			wv1.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			list = new ArrayList();
			for( int i=0; i < 100; i++ )
				list.add(new StringBuffer().append(i).toString());
			wv2.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			// The same 0–99 labels feed the last three UTM wheels, each through its own toArray
			// copy.
			wv3.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			wv4.setAdapter(new WheelAdapter((String[]) list.toArray(new String[0])));
			
		}
		// Example with R = 90: a parsed 30 for a non-negative value becomes index 121 ("30°"), and
		// a parsed -5 stays at 85. A negative value whose parsed degree is 0 stays at 90, the
		// "-0°" entry.
		if( dDegree >= 0 && nFmt != 3 ) pIDegree[0]++;
		wv1.setCurrentItem(pIDegree[0]);
		wv2.setCurrentItem(pIMinute[0]);
		wv3.setCurrentItem(pISecond[0]);
		wv4.setCurrentItem(pISmlSecond[0]);
		
		// Listeners are attached only after the initial positions are set, so positioning does not
		// trigger onWheelChanged and dDegree keeps the exact incoming value until a wheel moves.
		wv1.addChangingListener(this);
		wv2.addChangingListener(this);
		wv3.addChangingListener(this);
		wv4.addChangingListener(this);
		
		b0.setOnClickListener(this);
		b1.setOnClickListener(this);
		
		updateResult();
	}
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Touch-downs that MapFunctions.isOutsideTouchDown reports are consumed here instead of
		// reaching the default handling.
		if( MapFunctions.isOutsideTouchDown(this, me) ) return true;
		return super.onTouchEvent(me);
	}
	void setBottomButtonTexts() {
		UiHelper.setTextIfChanged(this.b0, LangUtil.translate("取消"));
		UiHelper.setTextIfChanged(b1, LangUtil.translate("确定"));
	}
}
