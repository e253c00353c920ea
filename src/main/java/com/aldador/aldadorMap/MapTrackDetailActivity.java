/*
 * Shows one track object, identified by the "idObj" extra: a text description from
 * MapTrackSetActivity.describeTrack and a curve image rendered by native code. A CheckListItem
 * picks one of three curve modes. Its selected index goes straight to
 * CreateObjMapTrackAltitudeCurve, and onActivityResult redraws when the picker returns a change.
 * Export writes the track's points to a CSV file after a VIP check and a file-name prompt.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

public class MapTrackDetailActivity extends ImmersiveBaseActivity 
	implements View.OnClickListener
{
	TextView titleText;
	Button closeButton;
	Button exportButton;
	TextView typeLabel;
	TextView typeValue;
	
	/**
	 * Given to typeSelector, so its handleActivityResult can recognise the picker's result.
	 */
	final int requestCode = 1;
	ImageView curveImage = null;
	
	int objId = 0;
	String objName = "";
	
	CheckListItem typeSelector = new CheckListItem();

	/**
	 * Fails, and onCreate finishes, when there are no extras or idObj is 0; a missing name becomes
	 * "".
	 */
	boolean readBundleData() {
		Bundle extras = getIntent().getExtras();
		if(null == extras) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
		objId = extras.getInt("idObj");
		objName = extras.getString("strObjName", "");
		
		if(objId == 0) {
			AppLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}
		
		return true;
	}
	
	void setupLabels() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("轨迹详情"));
		UiHelper.setTextIfChanged(exportButton, LangUtil.translate("输出CSV"));
		UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("类型"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent ittData)
	{
		super.onActivityResult(requestCode, resultCode, ittData);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, ittData) >= 0) {
			return;
		}
		Bundle ext = UiHelper.getResultExtras(resultCode, ittData);
		if(ext == null) return;
		
		if(typeSelector.handleActivityResult(ext, requestCode)) {
			drawAltitudeCurve();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		} else if(v == exportButton) {
			String sFunName = LangUtil.translate("导出为CSV");
			if(oFun.checkVipPermission(this
				, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), sFunName), 1)) {
				exportCsv();
			}
		} else if(v == typeSelector.layout) {
			typeSelector.showSingleCheckActivity(this);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Finishing before setContentView means no view is looked up for a rejected start.
		boolean isOK = readBundleData();
		if(isOK == false) {
			finish();
			return;
		}
		setContentView(ResourceIds3.map_track_detail);
		
		titleText = (TextView) findViewById(ViewIds.textView_title);
		closeButton = (Button) findViewById(ViewIds.btn_titleLeft);
		exportButton = (Button) findViewById(ViewIds.btn_titleRight);
		typeSelector.layout = (LinearLayout) findViewById(ViewIds.linearLayout_type);
		typeLabel = (TextView) findViewById(ViewIds.textView_typeName);
		typeSelector.text_view = (TextView) findViewById(ViewIds.textView_typeValue);
		curveImage = (ImageView) findViewById(ViewIds.imageView_curve);
		typeValue = (TextView) findViewById(ViewIds.textView_trackInfo);
		
		setupLabels();

		UiHelper.setVisibilityIfChanged(exportButton, View.VISIBLE);
		closeButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		typeSelector.layout.setOnClickListener(this);

		
		
		typeSelector.setTitle(LangUtil.translate("类型"));
		// Item order defines the index passed as iType: 0 both curves, 1 altitude only, 2 speed
		// only.
		typeSelector.addItem(LangUtil.translate("显示两者"));
		typeSelector.addItem(LangUtil.translate("只显示海拔"));
		typeSelector.addItem(LangUtil.translate("只显示速度"));
		typeSelector.refreshText();
		
		// Must be set before the picker can be opened from onClick.
		typeSelector.iRequestCode = requestCode;
		
		drawAltitudeCurve();

		showType();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	void exportCsv() {
		// Once GetObjItemFromTree returns an item, each exit calls UnLockObj(true). Only type 8
		// items with a non-zero buffer are encoded to the chosen path.
		StringPairCallback sc = (path, fileName) -> {
			VcObjItem tItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
			if(tItem == null) {
				oFun.showToast(this, LangUtil.translate("未知错误")); return;
			}
			long hObj = tItem.lpObjBuf;
			// type 8 is a track object
			if(hObj == 0 || tItem.iType != 8) {
				JNIOMapSrv.UnLockObj(true);
				oFun.showToast(this, LangUtil.translate("未知错误")); return;
			}
			boolean isOK = JNIOCommon.TrackPointCsvEncode(path, AppConfig.csvFlags, hObj);
			JNIOMapSrv.UnLockObj(true);
			
			if(isOK) {
				oFun.showToast(this, LangUtil.translate("操作成功"));
			} else {
				oFun.showToast(this, LangUtil.translate("保存文件失败"));
			}
		};
		
		// The suggested file name is the object name joined by "_" to the title text, with a csv
		// extension.
		InputDialogHelper.showSaveFileDialog(this
			, LangUtil.format("%s_%s", objName, LangUtil.translate("轨迹详情")), "csv", sc);
	}
	public void showType() {

		String str = MapTrackSetActivity.describeTrack(objId);
		
		UiHelper.setTextIfChanged(typeValue, str);
	}
	
	public void drawAltitudeCurve() {
		
		int iType = typeSelector.getSelected();
		
		// image
		int cx = AppUtil.dpToPx(this, 1.0F);
		if (cx < 1) cx = 1;
		int[] wh = oFun.getScreenSize(this);
		// cx held one dp in pixels, at least 1. Width becomes the screen width minus 8 dp, and
		// height two thirds of that; e.g. 3 px per dp on a 1080 px screen gives 1056 by 704.
		cx = wh[0] - 8*cx;
		int cy = (int)(cx/1.5);

		byte[] hBitmap = JNIOMapSrv.CreateObjMapTrackAltitudeCurve(objId, cx, cy, iType);
		Bitmap bm = DataUtils.decodeBitmap(hBitmap, null);
		// Undecodable bytes leave the previous image in place.
		if(bm == null) return;
		
		AppUtil.setBitmapDensity(this, bm);
		
		curveImage.setImageBitmap(bm);
	}
}
