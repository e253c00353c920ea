/*
 * Generates map-sheet grid graphics for the visible map area at a scale the user picks. onCreate
 * labels each entry of scaleValues through the native layer and preselects the entry equal to the
 * current grid scale. The right toolbar button turns the main activity's center, zoom level and
 * the screen size into a map-pixel rectangle, converts its corners to longitude and latitude, and
 * asks the native map service to build the grid objects. On success it redraws the map and
 * finishes; on a negative return it shows how many objects the view would hold instead.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MakeTgSegGridObjActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	
	TopBarViews toolbarViews;
	TextView hintView;
	TextView typeLabel;
	Button typeButton;
	
	String[] typeNames;
	int typeIndex = 0;
	/**
	 * Scales offered in the type picker; typeNames and typeIndex use the same indexes as this
	 * array.
	 */
	int[] scaleValues = {1000000, 500000, 250000, 200000, 100000, 50000, 25000, 10000, 5000};
	
	final int pickRequest = 1;
	
	void initTexts() {
		UiUtil.setText(toolbarViews.titleText, LangUtil.translate("生成分幅网格图形"));
		UiUtil.setText(toolbarViews.rightButton, LangUtil.translate("确定"));
		
		UiUtil.setText(hintView, LangUtil.fillPlaceholders(LangUtil.translateWithLong("生成当前视野范围的分幅网格图形.\n一次最多只能生成%1个图形", JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT)
				,JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT));
		UiUtil.setText(typeLabel, LangUtil.translate("类型"));
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.makeTgSegGridObj);
		
		toolbarViews=new TopBarViews(this);
		hintView = (TextView)findViewById(ViewIds.gridHintView);
		typeLabel = (TextView)findViewById(ViewIds.typeLabel);
		typeButton = (Button)findViewById(ViewIds.typeButton);
		initTexts();
				
		int scale = JNIOMapSrv.GetTopographicSegGridScale();
		typeNames = new String[scaleValues.length];
		
		for(int i = 0 ; i < scaleValues.length ; i ++) {
			typeNames[i] = DataUtils.utf8String(JNIOCommon.GetTopographicSegGridTxt(scaleValues[i]));
			// If no entry matches the current scale, typeIndex stays 0 and the first scale is
			// preselected.
			if(scale == scaleValues[i]) typeIndex = i;
		}
		
		UiUtil.setText(typeButton, typeNames[typeIndex]);
		
		toolbarViews.setClickListeners(this,true);
		typeButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	super.onActivityResult(requestCode, resultCode, data); 
    	
    	if(UiUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)return;

    	BaseBundle bundle=UiUtil.getResultBundle(resultCode, data);
    	if(bundle == null) return;
    	
		if(requestCode == pickRequest) {
			bundle.getInt("nSelect");
			bundle.getIntArray("iValueList");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == toolbarViews.leftButton) {
			this.finish();
			return;
		}
		
		if(v == toolbarViews.rightButton) {
			int scale = scaleValues[typeIndex];
			int mapz = ActivityHolder.mainActivity.getMapLevel();
			int pmap = ActivityHolder.mainActivity.getMapType();
			long x = ActivityHolder.mainActivity.getMapX();
			long y = ActivityHolder.mainActivity.getMapY();
			
			int[] widthHeight = oFun.getScreenSize(this);
			// Dividing the screen size in pixels by the 2D display scale, then rounding, gives the
			// visible extent in map pixels.
			int width = JNIODef.RoundH(widthHeight[0] / JNIOMapSrv.Get2dScale());
			int height = JNIODef.RoundH(widthHeight[1] / JNIOMapSrv.Get2dScale());
			
			// World size in map pixels at this level is 256 times 2 to the level; for example,
			// level 3 gives 2048, so the corners are clamped to the range 1 to 2047.
			int dPt = (1<<mapz)*256;
			VcPoint64 tpmapLT = new VcPoint64(x - width / 2, y - height / 2);
			VcPoint64 tpmapRB = new VcPoint64(x + width / 2, y + height / 2);
			if(tpmapLT.x < 1) tpmapLT.x = 1;
			if(tpmapLT.y < 1) tpmapLT.y = 1;
			if(tpmapRB.x >= dPt) tpmapRB.x = (long)(dPt - 1);
			if(tpmapRB.y >= dPt) tpmapRB.y = (long)(dPt - 1);
			
			VcLatLng latlngLT = JNIOMapSrv.MapPixelToLngLat(tpmapLT.x, tpmapLT.y, mapz, pmap);
			VcLatLng latlngRB = JNIOMapSrv.MapPixelToLngLat(tpmapRB.x, tpmapRB.y, mapz, pmap);
			
			// Min and max are taken per axis so the bounds stay ordered whatever the
			// pixel-to-coordinate orientation. A negative return is the negated object count,
			// which is shown to the user as -ret.
			int ret = JNIOMapSrv.MakeTopographicSegGridObj(scale, Math.min(latlngLT.lng, latlngRB.lng), Math.max(latlngLT.lng, latlngRB.lng), Math.min(latlngLT.lat, latlngRB.lat), Math.max(latlngLT.lat, latlngRB.lat));
			if(ret < 0) {
				String tips = LangUtil.fillPlaceholders(LangUtil.translateWithLong("一次最多只能生成%1个图形", JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT), JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT);
				String msg = LangUtil.fillPlaceholders(LangUtil.translateWithLong("当前视野范围内所选类型共有%1个图形.请放大地图级别或者修改类型", -ret), -ret);
				msg = LangUtil.fillPlaceholders("%1,%2", tips, msg);
				oFun.showMessageDialog(this, null, msg);
				return;
			}
			
			JNIOmClient.RedrawAllMap();
			UiUtil.finishOk(this, null);
			return;
		}
		
		if(v == typeButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
						
						// The chosen list position becomes the index into scaleValues that is used
						// on confirm.
						typeIndex =which;
						UiUtil.setText(typeButton, typeNames[which]);
						dialog.dismiss();
					};
			oFun.showSingleChoiceDialog(this, typeNames, LangUtil.translate("类型"), Gravity.CENTER, typeIndex, listener, null);
		}
		
	}
}
