/*
 * Edits the custom grid settings object returned by JNIOMapSrv.GetCustomGridSet. onCreate copies
 * its fields into buttons and edit boxes. The choice dialogs, color pickers and returned results
 * change those views and some working fields. The right title button parses everything back into
 * gridSet and hands it to SetCustomGridSet. Anchor type, grid type and the two colors are held in
 * fields, while segment count and length exist only as edit-box text, which syncSelectedIndex maps
 * back to a preset index before each choice dialog opens.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SetCustomGridActivity extends ImmersiveBaseActivity implements View.OnClickListener  {

	TopBarViews titleBar;
	TextView tvHint, tvDotType, tvGridType, tvSegCount, tvSegLength, tvLine1Color, tvLine5Color,
	tvCenterLng, tvCenterLat;
	Button btnDotType, btnGridType, btnComplexFormat, btnSelectTag;
	ImageButton ibLine1Color, ibLine5Color;
	ImageView ivSegCount, ivSegLength;
	EditText etSegCount, etSegLength, etCenterLng, etCenterLat;
	LinearLayout llSegCount, llSegLength;
	VcCustomGridSet gridSet;
	final int staDefault = 1;//默认
	final int staScreenCenter = 2;//屏幕中心点
	final int staFixedCenter = 3;//指定中心点
	double centerLat = 0, centerLng = 0;
	/**
	 * segCountIndex and segLengthIndex are -1 when the edit-box text matches no preset entry.
	 */
	int staType = 0, staTypeIndex = 0, gridTypeIndex = 0, segCountIndex = -1, segLengthIndex = -1;
	final String[] staTypeNames = {
			LangUtil.translate("默认"), LangUtil.translate("屏幕中心点"), LangUtil.translate("指定中心点")
	};
	/**
	 * This array is parallel to staTypeNames: entry i is the value stored in iStaType for name i.
	 * indexOfStaType searches it to go from a stored value back to a name.
	 */
	final int[] staTypeValues = {
		0, staScreenCenter, staFixedCenter
	};
	final String[] gridTypeNames = {
			LangUtil.translate("圆环"), LangUtil.translate("网格")
	};
	/**
	 * The order here must match the checks in syncSelectedIndex: index 0 is the default, then 10,
	 * 50 and 100 segments.
	 */
	final String[] segCountNames = {
			LangUtil.translate("默认"), LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1段", 10), 10),
			LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1段", 50), 50),
			LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1段", 100), 100)
	};
	/**
	 * The order here must match syncSelectedIndex: index 0 is automatic, then 1, 10, 100 and 1000
	 * metres.
	 */
	final String[] segLengthNames = {
			LangUtil.translate("自动计算"), LangUtil.fillPlaceholders(LangUtil.translateWithArg("m", "%1米"), 1),
			LangUtil.fillPlaceholders(LangUtil.translateWithArg("m", "%1米"), 10),
			LangUtil.fillPlaceholders(LangUtil.translateWithArg("m", "%1米"), 100),
			LangUtil.fillPlaceholders(LangUtil.translateWithArg("m", "%1米"), 1000)
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a settings object there is nothing to edit, so the activity closes before any
		// view is inflated or looked up.
		gridSet = JNIOMapSrv.GetCustomGridSet();
		if( gridSet == null )
		{
			finish();
			return;
		}
		setContentView( LayoutIds.setCustomGrid );

		titleBar = new TopBarViews( this );
		tvHint = (TextView) findViewById( ViewIds.tvHint );
		tvDotType = (TextView) findViewById( ViewIds.tvDotType );
		tvGridType = (TextView) findViewById( ViewIds.tvGridType );
		tvSegCount = (TextView) findViewById( ViewIds.tvSegCount );
		tvSegLength = (TextView) findViewById( ViewIds.tvSegLength );
		tvLine1Color = (TextView) findViewById( ViewIds.tvLine1Color );
		tvLine5Color = (TextView) findViewById( ViewIds.tvLine5Color );
		tvCenterLng = (TextView) findViewById( ViewIds.tvCenterLng );
		tvCenterLat = (TextView) findViewById( ViewIds.tvCenterLat );
		btnDotType = (Button) findViewById( ViewIds.btnDotType );
		btnGridType = (Button) findViewById( ViewIds.btnGridType );
		ivSegCount = (ImageView) findViewById( ViewIds.ivSegCount );
		ivSegLength = (ImageView) findViewById( ViewIds.ivSegLength );
		llSegLength = (LinearLayout) findViewById( ViewIds.llSegLength );
		llSegCount = (LinearLayout) findViewById( ViewIds.llSegCount );
		etSegLength = (EditText) findViewById( ViewIds.etSegLength );
		etSegCount = (EditText) findViewById( ViewIds.etSegCount );
		btnComplexFormat = (Button) findViewById( ViewIds.btnComplexFormat );
		btnSelectTag = (Button) findViewById( ViewIds.btnSelectTag );
		etCenterLng = (EditText) findViewById( ViewIds.etCenterLng );
		etCenterLat = (EditText) findViewById( ViewIds.etCenterLat );
		ibLine1Color = (ImageButton) findViewById( ViewIds.ibLine1Color );
		ibLine5Color = (ImageButton) findViewById( ViewIds.ibLine5Color );
		
		initViewText();

		titleBar.setClickListeners( this, true );
		btnDotType.setOnClickListener( this );
		btnGridType.setOnClickListener( this );
		ivSegCount.setOnClickListener( this );
		ivSegLength.setOnClickListener( this );
		llSegLength.setOnClickListener( this );
		llSegCount.setOnClickListener( this );
		btnComplexFormat.setOnClickListener( this );
		btnSelectTag.setOnClickListener( this );
		ibLine1Color.setOnClickListener( this );
		ibLine5Color.setOnClickListener( this );

		//初始化数据
		staTypeIndex = indexOfStaType( gridSet.iStaType );
		// A stored anchor value that is not in staTypeValues shows the first name, because
		// indexOfStaType falls back to 0.
		UiHelper.setTextIfChanged( btnDotType, staTypeNames[staTypeIndex] );

		// The stored grid type is used directly as an index into gridTypeNames, so it must be 0 or
		// 1. The shown index and the saved value stay the same number.
		int iGridType = gridTypeIndex = gridSet.iGridType;
		UiHelper.setTextIfChanged( btnGridType, gridTypeNames[iGridType] );

		// A count of zero or less shows the default label. Any other count is shown as formatted
		// text, which is parsed back with atoi when the activity saves or syncs.
		if( gridSet.nUnit <= 0 )
			UiHelper.setTextIfChanged( etSegCount, segCountNames[0] );
		else
			UiHelper.setTextIfChanged( etSegCount, LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1段", gridSet.nUnit), gridSet.nUnit) );

		if( gridSet.dUnitLen <= 0 )
			UiHelper.setTextIfChanged( etSegLength, segLengthNames[0] );
		else
			UiHelper.setTextIfChanged( etSegLength, LangUtil.fillPlaceholders(LangUtil.translateWithArg("m", "%1米"), gridSet.dUnitLen) );

		// Both indices are derived from the text just placed in the edit boxes, so the first
		// dialog opens on the matching preset.
		syncSelectedIndex( false );
		syncSelectedIndex( true );
		// The assignment also sets staType for every anchor type. The center boxes are filled only
		// for the fixed-center type; centerLat and centerLng stay 0 here.
		if( (staType = gridSet.iStaType) == staFixedCenter )
		{
			UiHelper.setTextIfChanged( etCenterLng, DateUtil.formatLatLngNumber( gridSet.dMidLng, 0) );
			UiHelper.setTextIfChanged( etCenterLat, DateUtil.formatLatLngNumber( gridSet.dMidLat, 0) );
		}

		updateColorButtons();

		updateEnableState();
	}

	@Override
	protected void onDestroy() {
		// Clears the static selection that MapObjSelActivity leaves behind, once this screen
		// closes.
		if( MapObjSelActivity.selectedIds != null )
		{
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		super.onActivityResult(arg0, arg1, arg2);
		// A non-negative return means the helper consumed the result, so nothing below runs.
		if( UiHelper.handleActivityResult( this, arg0, arg1, arg2 ) >= 0 ) return;
		BaseBundle b = UiHelper.getResultExtras( arg1, arg2 );
		if( b == null )
			return;
		switch( arg0 )
		{
		// Request code 3 is the one passed when starting GetLatLngActivity from btnComplexFormat.
		case 3:
		{
			centerLat = b.getDouble( "lat" );
			centerLng = b.getDouble( "lng" );
		
			UiHelper.setTextIfChanged( etCenterLat, DateUtil.formatLatLngNumber( centerLat, 0) );
			UiHelper.setTextIfChanged( etCenterLng, DateUtil.formatLatLngNumber( centerLng, 0) );

		}break;
		case 21104://选择参照标签
		{
			// Exactly one selected object is required; zero or several selections are ignored.
			if(MapObjSelActivity.selectedIds == null || MapObjSelActivity.selectedIds.length != 1)
				break;
			VcMapSign pSign = JNIOMapSrv.GetObjMapSign( MapObjSelActivity.selectedIds[0], true );
			if( pSign == null )
				break;
			VcMapPoint pMp = pSign.mp;
			// A position of exactly 0,0 is treated as having no location.
			if(pMp.lat == 0 && pMp.lng == 0)
			{
				oFun.showTipMessage( this, LangUtil.translate("获取不到位置信息"));
				break;
			}
			VcLatLng currLl = new VcLatLng(pMp.lat, pMp.lng); 
			// For tags with bRealLl set, currLl is read after the conversion call, so the
			// converted coordinates are what fill the boxes.
			if( pSign.bRealLl !=0)
			{	//真实经纬度标签，需要进行坐标转换
				JNIOCommon.RealLlToGoogleL(currLl);
			}
			centerLat = currLl.lat;
			centerLng = currLl.lng;

			UiHelper.setTextIfChanged( etCenterLat, DateUtil.formatLatLngNumber( centerLat, 0) );
			UiHelper.setTextIfChanged( etCenterLng, DateUtil.formatLatLngNumber( centerLng, 0) );

		}	break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == titleBar.rightButton )
		{
			gridSet.iStaType = staType;
			gridSet.iGridType = gridTypeIndex;
			// Count and length come from the edit-box text, not from segCountIndex or
			// segLengthIndex, so typed values such as 30 segments are kept.
			gridSet.nUnit = JNIOCommon.atoi( UiHelper.getEditTextText( etSegCount) );
			gridSet.dUnitLen = JNIOCommon.atof( UiHelper.getEditTextText( etSegLength) );
			// Center coordinates are decoded and validated only for the fixed-center type; other
			// types leave dMidLat and dMidLng as they were.
			if( gridSet.iStaType== staFixedCenter )
			{
				gridSet.dMidLat = JNIOCommon.DecodeMixFmtLl( UiHelper.getEditTextText( etCenterLat) );
				gridSet.dMidLng = JNIOCommon.DecodeMixFmtLl( UiHelper.getEditTextText( etCenterLng) );
				if(	oFun.checkLatLngValid(this, gridSet.dMidLat, gridSet.dMidLng) == false )
					return;
			}
			// These checks run after the fields are already written into gridSet, but on failure
			// SetCustomGridSet is not called and the screen stays open.
			if( gridSet.nUnit < 0 )
			{
				oFun.showTipMessage(this, LangUtil.translate( "网格段数不能小于0" ) );
				return;
			}
			if( gridSet.dUnitLen < 0 )
			{
				oFun.showTipMessage(this, LangUtil.translate( "网格段长不能小于0" ) );
				return;
			}
			// The comparison ignores alpha. A color whose RGB equals the default is stored as 0,
			// which colorOrDefault reads as "use the default". For example, picking exactly
			// defaultGridLineColor1 saves 0.
			if( (gridSet.dwClr & 0x00ffffff) == (ErrorCodes.defaultGridLineColor1 & 0x00ffffff) )
				gridSet.dwClr = 0;
			if( (gridSet.dwClr5 & 0x00ffffff) == (ErrorCodes.defaultGridLineColor5 & 0x00ffffff) )
				gridSet.dwClr5 = 0;
			JNIOMapSrv.SetCustomGridSet( gridSet );
			finish();
		}
		else if( v == btnDotType )
		{
			oFun.showSingleChoiceDialog( this, staTypeNames, LangUtil.translate( "圆点类型" ),
					Gravity.CENTER, staTypeIndex, ( dialog, which ) ->{
					staTypeIndex = which;
					// staType gets the mapped value rather than the index, and updateEnableState
					// runs at once, so the center controls lock or unlock as soon as the user
					// picks.
					staType = staTypeValues[staTypeIndex];
					UiHelper.setTextIfChanged( btnDotType, staTypeNames[which] );
					updateEnableState();
					dialog.dismiss();
				}, null);
		}
		else if( v == btnGridType )
		{
			oFun.showSingleChoiceDialog( this, gridTypeNames, LangUtil.translate( "网格类型" ),
					Gravity.CENTER, gridTypeIndex, ( dialog, which ) ->{
					gridTypeIndex = which;
					UiHelper.setTextIfChanged( btnGridType, gridTypeNames[which] );
					dialog.dismiss();
				}, null);
		}
		else if(v == ivSegCount || v == llSegCount)
		{	//设置网格段数
			// Re-syncing first makes the dialog open on the preset that matches whatever the user
			// typed.
			syncSelectedIndex( false );
			oFun.showSingleChoiceDialog( this, segCountNames, LangUtil.translate( "网格段数" ),
					Gravity.CENTER, segCountIndex, ( dialog, which ) ->{
					segCountIndex = which;
					// Only the label text is written here; the number is taken from it when the
					// activity saves.
					UiHelper.setTextIfChanged( etSegCount, segCountNames[which] );
					dialog.dismiss();
				}, null);

		}
		else if(v == ivSegLength || v == llSegLength)
		{	//设置网格段长
			syncSelectedIndex( true );
			oFun.showSingleChoiceDialog( this, segLengthNames, LangUtil.translate( "网格段长" ),
					Gravity.CENTER, segLengthIndex, ( dialog, which ) ->{
					segLengthIndex = which;
					UiHelper.setTextIfChanged( etSegLength, segLengthNames[which] );
					dialog.dismiss();	
				}, null);

		}
		else if(v == ibLine1Color)
		{	//1格线条颜色
			// The picker starts from the effective color, so a stored 0 shows the default. The
			// picked value goes straight into gridSet and the button is repainted.
			oFun.showColorPickerDialog( this, colorOrDefault(gridSet.dwClr, 0), ( value ) -> {
				gridSet.dwClr = (Integer) value;
				updateColorButtons();
			});
		}
		else if(v == ibLine5Color)
		{	//5格线条颜色
			oFun.showColorPickerDialog( this, colorOrDefault(gridSet.dwClr5, 1), ( value ) -> {
				gridSet.dwClr5 = (Integer) value;
				updateColorButtons();
			});
		}
		else if(v == btnComplexFormat )
		{	//复杂格式
			// The current box text is decoded and passed as extras. The picked point comes back
			// under request code 3.
			centerLat = JNIOCommon.DecodeMixFmtLl( UiHelper.getEditTextText( etCenterLat) );
			centerLng = JNIOCommon.DecodeMixFmtLl( UiHelper.getEditTextText( etCenterLng) );
			Bundle pB = new Bundle( );
			pB.putBoolean( "bCustomGrid", true );
			pB.putDouble("lat", centerLat);
			pB.putDouble("lng", centerLng);
			UiHelper.startActivityForResultWithExtras( this, GetLatLngActivity.class, 3, pB );
		}
		else if( v == btnSelectTag )
		{	//选择标签
			MapObjSelActivity.launch(this, 0);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void initViewText() {
		
		UiHelper.setTextIfChanged( titleBar.titleText, LangUtil.translate("自定义网格设置") );			
		UiHelper.setTextIfChanged( titleBar.rightButton, LangUtil.translate("确定") );			
		UiHelper.setTextIfChanged( tvDotType, LangUtil.translate("圆点类型") );
		UiHelper.setTextIfChanged( tvGridType, LangUtil.translate("网格类型") );
		UiHelper.setTextIfChanged( tvSegLength, LangUtil.translate("网格段长") );
		UiHelper.setTextIfChanged( tvSegCount, LangUtil.translate("网格段数") );
		UiHelper.setTextIfChanged( tvLine1Color, LangUtil.translate("1格线条颜色") );
		UiHelper.setTextIfChanged( tvLine5Color, LangUtil.translate("5格线条颜色") );
		UiHelper.setTextIfChanged( tvCenterLng, LangUtil.translate("中心点经度") );
		UiHelper.setTextIfChanged( tvCenterLat, LangUtil.translate("中心点纬度") );
		UiHelper.setTextIfChanged( btnComplexFormat, LangUtil.translate("复杂格式") );
		UiHelper.setTextIfChanged( btnSelectTag, LangUtil.translate("选择标签") );
		UiHelper.setTextIfChanged( tvHint, "" );

		UiHelper.setHintIfChanged( etCenterLat, LangUtil.translate("请输入") );
		UiHelper.setHintIfChanged( etCenterLng, LangUtil.translate("请输入") );
		UiHelper.setHintIfChanged( etSegCount, LangUtil.translate("请输入") );
		UiHelper.setHintIfChanged( etSegLength, LangUtil.translate("请输入") );

	}

	/**
	 * An RGB of zero with any alpha means "use the default". lineType 1 selects the 5-line
	 * default, and any other value selects the 1-line default. For example, 0xff000000 returns a
	 * default, not black.
	 */
	int colorOrDefault( int argbColor, int lineType )
	{	//线条颜色0表示使用默认颜色(1格线与5格线各有默认值)
		if( (argbColor & 0x00ffffff) == 0 )
		{
			if( lineType == 1 )
				return ErrorCodes.defaultGridLineColor5;
			return ErrorCodes.defaultGridLineColor1;
		}
		return argbColor;
	}

	/**
	 * This is a linear search that returns 0 when the value is not found, so unknown types map to
	 * the first entry.
	 */
	public int indexOfStaType(int staType) {
		for( int i = 0; i < staTypeValues.length; ++i )
		{
			if( staTypeValues[i] == staType )
				return i;
		}
		return 0;
	}

	void updateColorButtons() {
		int color1 = DataUtils.withAlpha( colorOrDefault(gridSet.dwClr, 0), true );
		int color5 = DataUtils.withAlpha( colorOrDefault(gridSet.dwClr5, 1), true );
		ibLine1Color.setBackgroundColor( color1 );
		ibLine5Color.setBackgroundColor( color5 );
	}

	/**
	 * The center boxes and their two buttons are usable only for the fixed-center type. Otherwise
	 * the labels turn gray and the boxes become read-only.
	 */
	public void updateEnableState() {
		int color = Color.GRAY;
		boolean enabled = false;
		if( staType== staFixedCenter )
		{
			// In night mode, enabled labels use light gray instead of black.
			color = oFun.isNightMode(this) ? 0xffb0b0b0 : Color.BLACK;
			enabled = true;
		}
		tvCenterLat.setTextColor( color );
		tvCenterLng.setTextColor( color );
		btnComplexFormat.setEnabled( enabled );
		btnSelectTag.setEnabled( enabled );
		UiHelper.setEditTextReadOnly( etCenterLat, !enabled );
		UiHelper.setEditTextReadOnly( etCenterLng, !enabled );
	}

	/**
	 * The double compare uses exact equality: text parsing to 1000 gives index 4, while 999.5
	 * gives -1. Text parsing to zero or less maps to index 0.
	 */
	void syncSelectedIndex( boolean isSegLength ) {
		if( isSegLength )
		{
			double dUnitLen = JNIOCommon.atof( UiHelper.getEditTextText( etSegLength) );
			if( dUnitLen <= 0 ) //自动计算
				segLengthIndex = 0;
			else if( dUnitLen == 1 )
				segLengthIndex = 1;
			else if( dUnitLen == 10 )
				segLengthIndex = 2;
			else if( dUnitLen == 100 )
				segLengthIndex = 3;
			else if( dUnitLen == 1000 )
				segLengthIndex = 4;
			else
				segLengthIndex = -1;

		}
		else
		{
			int nUnit = JNIOCommon.atoi( UiHelper.getEditTextText( etSegCount) );

			if( nUnit <= 0 ) //默认
				segCountIndex = 0;
			else if( nUnit == 10 )
				segCountIndex =  1;
			else if( nUnit == 50 )
				segCountIndex =  2;
			else if( nUnit == 100 )
				segCountIndex =  3;
			else
				segCountIndex =  -1;
		}
	}
}
