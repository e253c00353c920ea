/*
 * Edits the font settings of a map object passed in through the intent extras: size, color and map
 * level range, plus a label position offset for shapes. It hands the edited values back as a
 * result bundle. onCreate reads the extras via initBundleData before building any views.
 * refreshVisibility must run before applyLabels because it sets the title text. Picking a point on
 * the map leaves this screen: saveBundleData packs the current state, the main map activity holds
 * it as a pending target, and initBundleData later reads the same keys plus a picked lat/lng and
 * turns that point into offsets from the shape's middle.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjCallback;

public class MapObjFontSetActivity extends BaseActivity implements View.OnClickListener {

	TitleBar titleBar;
	
	Button levelButton;
	Button posButton;
	Button geoButton;

	ImageButton colorButton;
	
	LinearLayout traceRow;
	LinearLayout posRow;
	
	EditText sizeEdit;
	TextView sizeLabel;
	TextView colorLabel;
	TextView levelLabel;
	TextView posLabel;
	final int fontSetMode = 1;
	
	/**
	 * showPosFlag indexes this array with 0 or 1, and refreshVisibility shows the custom position
	 * row only for index 1.
	 */
	String[] posNames = new String[] {
			LangUtil.translate("默认"),
			LangUtil.translate("自定义"),
	};
	int objType = 8;
	int fontColor = 0;
	int fontSize = 0;
	int levelFrom = 0;
	int levelTo = 0;
	
	int	showPosFlag = 0;
	/**
	 * Offsets of the label from the shape's middle, in the picked point's coordinates; they are
	 * returned only for objType 13.
	 */
	double	latOffset = 0f;
	double	lngOffset = 0f;
	
	boolean hasSelPoint = false;
	int	objId = 0;
	int groupId = 0;
    VcMapShape mapShape = null;
    
	/**
	 * Set by refreshVisibility and shown by applyLabels; it stays empty for object types other
	 * than 8 and 13.
	 */
	String titleText = "";
	
	// objType 8: path, 13: shape
	private void refreshVisibility() {
		if( objType == 8 ) {
			titleText = LangUtil.translate("轨迹字体设置");
			UiHelper.setVisibility(traceRow, View.GONE);
			UiHelper.setVisibility(posRow, View.GONE);
		}
		else if( objType == 13 ) {
			titleText = LangUtil.translate("图形字体设置");
			// Shape labels show the custom offset row only when the flag is 1, so switching back
			// to index 0 hides it again.
			UiHelper.setVisibility(posRow, showPosFlag == 1 ? View.VISIBLE : View.GONE);
			UiHelper.setText(posButton, posNames[showPosFlag]);
		}
	}
	@Override
	//----------------------------------------------------------------------------
	/**
	 * 当启动的Activity调用finish()时，这里的requestCode是启动时的识别代码，resultCode是结束时的识别代码
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//Intent之间传递的数据通过data
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper consumed the result; only otherwise is it
		// forwarded.
		if( UiHelper.handleActivityResult( this,requestCode, resultCode, data ) >= 0 )return;
		else	UiHelper.forwardActivityResult( resultCode, data );
	}
	
	@Override
	public void onClick( View v )
	{
		if( v == titleBar.leftButton )
		{
			this.finish();
		}
		else if( v == titleBar.rightButton )
		{
		    // The endless loop serves as a breakable block: breaking on an invalid size keeps the
		    // screen open, while breaking after finishWithResult ends it.
		    for( ;; )
			{
				int theSize = JNIOCommon.atoi(UiHelper.getText(sizeEdit ));
				// Accepts 0 through 255, where 0 is shown as the default; for example 300 shows
				// the range message and nothing is returned.
				if( theSize < 0 || theSize > 0xFF )
				{
					oFun.showMessage(this, LangUtil.translate("字体大小需在[0-255]之间"));
					break;
				}
				fontSize = theSize;

		    	Bundle bundle = new Bundle();
		    	
		    	bundle.putInt( "iObjFontClr", DataUtils.convertFormat( fontColor, 10, false ) );
		    	bundle.putInt( "iObjFontSize", fontSize );
		    	bundle.putInt( "iObjFontLevelFrom", levelFrom );
		    	bundle.putInt( "iObjFontLevelTo", levelTo );
		    	
		    	// The position flag and offsets only matter for shapes, so paths return just
		    	// color, size and level range.
		    	if( objType == 13 )
		    	{
		    		bundle.putInt( "iObjFontllFlag", showPosFlag );
		    		bundle.putDouble( "dObjFontLat", latOffset );
		    		bundle.putDouble( "dObjFontLng", lngOffset );
		    	}

		    	UiHelper.finishWithResult( this, bundle );
		    	break;
			}
		}
		else if( v == levelButton )
    	{
    		// The dialog's start value is converted from an index to a level before it is stored,
    		// and the button text is rebuilt from the stored pair.
    		oFun.showLevelRangeDialog(this, (from,to) -> {
				levelFrom = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(from);
				levelTo = to;
				UiHelper.setText(levelButton, JNIOCommon.GetMapObjShowLevelTxt(levelFrom, levelTo));
			}, levelFrom, levelTo);
    	}
		else if( v == colorButton )
    	{
    		// The picked value goes through setFontColor as non-RGBA, which converts it and
    		// overwrites the fontColor just assigned, then repaints the button.
    		oFun.showColorPicker(this, DataUtils.convertColor(fontColor, true), (ObjCallback)o -> {
				setFontColor(fontColor = (Integer) o, false, colorButton );
			});
    	}
		else if( v == posButton )
    	{
			// Changing the choice re-runs refreshVisibility so the custom offset row appears or
			// hides at once.
			oFun.showSingleChoiceDialog(this, posNames, LangUtil.translate("显示位置设置"), Gravity.CENTER, showPosFlag, (dialog, which) -> {
				showPosFlag = which;
				UiHelper.setText(posButton, posNames[which]);
				refreshVisibility();
				dialog.dismiss();
			}, null);
    	}
		else if( v == geoButton )
    	{
    	    Bundle bundle = new Bundle();
    		// The state is saved before leaving, so it can return in the pending target's bundle.
    		saveBundleData(bundle);
    		UiHelper.backToMap(this, null);//从当前界面返回真正的地图主界面

    	    aldadorMapActivity activity = ActivityHolder.mainActivity;
    	    if( activity != null )
    		{
    			// The main map activity keeps this class and bundle as the target for after the
    			// long press; its bottom bar is reset and hidden while the point is picked.
    			activity.setPendingTarget( getClass(), bundle, null );
    			ActivityHolder.showTimedTip( LangUtil.translate("请在地图上长按确定位置"), ActivityHolder.mainActivity, 50000 );

    			activity.bottomBarLayout.setState(0);
    		    UiHelper.setVisibility(activity.bottomBarLayout, View.GONE );
    		}
    	    // Marks a pick in progress; initBundleData clears the flag when this screen is created
    	    // again.
    	    AppFlags.selPointPending = true;
    	}
 	}
	
	@Override
	//----------------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);//看是否需要写
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Extras must be read first: without them there is nothing to edit, so the screen closes
		// before any layout is set.
		if( !initBundleData() )
		{
			this.finish();
			return;
		}
		setContentView( LayoutId.map_obj_font_set );
		
		titleBar = new TitleBar( this );
		
		sizeLabel = (TextView)this.findViewById( ResId.text_font_size );
		colorLabel = (TextView)this.findViewById( ResId.text_font_color );
		levelLabel = (TextView)this.findViewById( ResId.text_show_level );
		posLabel = (TextView)this.findViewById( ResId.text_show_pos );

		sizeEdit = (EditText)this.findViewById( ResId.edit_font_size );
		levelButton = (Button)this.findViewById( ResId.btn_show_level );
		posButton = (Button)this.findViewById( ResId.btn_show_pos );
		geoButton = (Button)this.findViewById( ResId.btn_set_latlng );
		
		colorButton = (ImageButton)this.findViewById( ResId.btn_font_color );
		
		traceRow = (LinearLayout)this.findViewById( ResId.layout_shape_only );
		posRow = (LinearLayout)this.findViewById( ResId.layout_custom_pos );
		
		levelButton.setOnClickListener( this );
		posButton.setOnClickListener( this );
		colorButton.setOnClickListener( this );
		geoButton.setOnClickListener( this );
		
		titleBar.init( this, true );
		
		// Must precede applyLabels, which shows the titleText set here.
		refreshVisibility();
		applyLabels();
			
		// A size of 0 is shown as 0 with a default marker rather than as a bare zero.
		UiHelper.setText( sizeEdit, fontSize == 0 ? LangUtil.format( "0(%s)", LangUtil.translate("默认") ) : LangUtil.format( "%d", fontSize ) );
		UiHelper.setText( levelButton, JNIOCommon.GetMapObjShowLevelTxt( levelFrom, levelTo ) );
		setFontColor( fontColor, false, colorButton );

		// This is true only when a non-zero point came back from the map pick.
		if( hasSelPoint )
		{
			oFun.showTitledMessage( this, null, LangUtil.translate("设置成功") );
		}
	}
	
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.error( this, "InitBundleData bundle == null" );
			return false;
		}
		
		objType = bundle.getInt( "iObjType" );
		fontColor = bundle.getInt( "iObjFontClr" );
		fontSize = bundle.getInt( "iObjFontSize" );
		levelFrom = bundle.getInt( "iObjFontLevelFrom" );
		levelTo = bundle.getInt( "iObjFontLevelTo" );

		mapShape = DataUtils.castAs(bundle.getSerializable("oMapShape"), VcMapShape.class);
		
        if( objType == 13 ) {
        	showPosFlag = bundle.getInt( "iObjFontllFlag" );
        	latOffset = bundle.getDouble( "dObjFontLat" );
        	lngOffset = bundle.getDouble( "dObjFontLng" );
        	
        	groupId = bundle.getInt( "idGroup" );
    		groupId = bundle.getInt( "idGroup" );
    		objId = bundle.getInt( "idObj" );
		}
		
		// Arriving here ends any pending map pick.
		AppFlags.selPointPending = false;
		
 		hasSelPoint = bundle.getBoolean( "bSelPoint" );
		if(hasSelPoint)
		{
			double lat = bundle.getDouble( "lat" );
			double lng = bundle.getDouble( "lng" );
			// A point of exactly 0,0 counts as no selection: the pick flag is dropped and the
			// offsets read above are kept.
			if( lng==0 && lat==0 )
			{
				hasSelPoint =false;
				return true;
			}

			boolean isReal = bundle.getBoolean( "bReal" );
			// Points flagged bReal are converted in place with GoogleLlToRealL before the offsets
			// are computed.
			if( isReal )
			{
				VcLatLng g = new VcLatLng();
				g.lat = lat;
				g.lng = lng;
				JNIOCommon.GoogleLlToRealL(g );
				lat = g.lat;
				lng = g.lng;
			}
			
			// offset of the selected point from the shape's middle
			double[] clng = new double[1];
			double[] clat = new double[1];
			// The middle comes back through one-element arrays used as out parameters; for
			// example, a picked lat of 30.5 with a middle of 30.2 gives a latOffset of 0.3.
			JNIOMapSrvFunc.CalcMapShapeMiddleXy( objId, clng, clat );
			latOffset = lat - clat[0];
			lngOffset = lng - clng[0];
		}
		return true;
	}
	void applyLabels()
	{
		UiHelper.setText(titleBar.titleText, titleText);
		UiHelper.setText(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setText(sizeLabel, "字体大小");
		UiHelper.setText(colorLabel, "字体颜色");
		UiHelper.setText(levelLabel, "显示级别");
		UiHelper.setText(posLabel, "显示位置设置");
		UiHelper.setText(geoButton, "在地图上设置经纬度");
	}
	
	/**
	 * With isRGBA false the color is first passed through convertColor with true; fontColor keeps
	 * that form, and saveBundleData converts it back with false.
	 */
	public void setFontColor( int color , boolean isRGBA , ImageButton buttonColor)
	{
		if( !isRGBA )
			color = DataUtils.convertColor( color, true );
		fontColor = color;
		if( buttonColor != null )
		{
			buttonColor.setBackgroundColor( fontColor );
		}
	}
	/**
	 * Writes the keys that initBundleData reads, adding the shape-only keys only for objType 13;
	 * bSelPoint is always set, so the next creation reads a picked lat/lng.
	 */
	public void saveBundleData(Bundle bundle)
	{
		bundle.putInt( "iObjType", objType );
		
		bundle.putInt( "iObjFontClr", DataUtils.convertColor(fontColor, false) );
		bundle.putInt( "iObjFontSize", fontSize );
		bundle.putInt( "iObjFontLevelFrom", levelFrom );
		bundle.putInt( "iObjFontLevelTo", levelTo );
		
		if( objType == 13 )
		{
			bundle.putInt( "idObj", objId );
			bundle.putInt( "iObjFontllFlag", showPosFlag );
			bundle.putDouble( "dObjFontLat", latOffset );
			bundle.putDouble( "dObjFontLng", lngOffset );
			
			bundle.putSerializable( "oMapShape", mapShape );
			bundle.putInt( "idGroup", groupId );
		}
		
		bundle.putBoolean( "bSelPoint", true );
	}
}
