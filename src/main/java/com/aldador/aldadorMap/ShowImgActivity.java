/*
 * Shows an image passed in the launch extras as a native memory block, with save and zoom
 * controls. loadImageFromIntent turns the block into bytes, frees the native memory, scales the
 * image with a 2048 maximum and decodes it as an RGB565 bitmap. onCreate hands that bitmap to the
 * view and enables save and zoom only when decoding produced one. Save writes the unscaled bytes
 * under the name from the "strName" extra.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBmpView;

public class ShowImgActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener 
{
	TextView titleText;
	Button closeButton;
	Button saveButton;
	Button zoomButton;
	MyBmpView imageView;
	
	/**
	 * Original image bytes; save writes these, not the scaled copy.
	 */
	byte[] bbData;
	Bitmap bmp;
	String sTitle = null;
	
	boolean loadImageFromIntent()
	{
		Bundle bundle = this.getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "InitBundleData bundle == null"));
			// Each failure path shows a message and still returns true, so the screen opens with
			// bmp null and with save and zoom disabled.
			return true;
		}
		sTitle = bundle.getString("strName");
		
		VcMemData omd = (VcMemData)bundle.getSerializable("oMemData");
		if( omd == null )
		{
			AppLog.logDetail(this, "InitBundleData omd == null");
			oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "InitBundleData omd == null"));
			return true;
		}

		bbData = JNIOCommon.MemToDataByteArray(omd);
		// Frees the native block right after conversion and before the null check, so it is
		// released on both outcomes.
		JNIOmShare.OmFree(omd.pData);
		if( bbData == null )
		{
			AppLog.logDetail(this, "InitBundleData bbData == null");
			oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "InitBundleData bbData == null"));
			return true;
		}
		int []piFmt = new int[3];
		byte [] bbZoom = JNIOMapSrv.ScaleImageWithMax(bbData,2048,piFmt,0);
		if( bbZoom == null )
		{
			// When scaling fails, a nonzero piFmt[2] means the data was not recognised as an
			// image, and zero is reported as out of memory.
			if( piFmt[2] != 0 )
				oFun.showMessage(this, LangUtil.translate("不是图片数据"));
			else
			{
				AppLog.logDetail(this, "InitBundleData bbZoom == null, OutOfMemoryError");
				oFun.showMessage(this, LangUtil.translate("内存不足"));
			}
			return true;
		}
		
		boolean []pbOutOfMemory = new boolean[1];
		// pbOutOfMemory tells an allocation failure apart from undecodable data when bmp comes
		// back null.
		bmp = ByteUtil.decodeBitmapRgb565(bbZoom, pbOutOfMemory);
		if( bmp == null )
		{
			if( pbOutOfMemory[0] )
			{
				AppLog.logDetail(this, "InitBundleData bmp == null, OutOfMemoryError");
				oFun.showMessage(this, LangUtil.translate("内存不足"));
			}
			else
			{
				oFun.showMessage(this, LangUtil.translate("不是图片数据"));
			}
		}
		
		return true;
	}
	
	void initTexts()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("查看图片"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("另存为"));
		UiHelper.setTextIfChanged(zoomButton, LangUtil.translate("缩放"));
	}

	@Override
	public void onClick(View v) 
	{
		if( v == closeButton )
		{
			finish();
		}
		else if( v == saveButton )
		{//另存为
			InputDialogHelper.saveBytesToFile(this, sTitle, bbData);
			
		}
		else if( v == zoomButton )
		{//缩放
			imageView.toggleZoom();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !loadImageFromIntent() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.show_img);

		titleText = (TextView)findViewById(ViewIds.title_text);
		closeButton = (Button)findViewById(ViewIds.close_button);
		saveButton = (Button)findViewById(ViewIds.save_button);
		imageView = (MyBmpView)findViewById(ViewIds.image_view);
		zoomButton = (Button)findViewById(ViewIds.zoom_button);
		
		initTexts();
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
		
		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		imageView.setBmp(bmp);
		UiHelper.setEnabledIfChanged(saveButton, bmp!=null);
		UiHelper.setEnabledIfChanged(zoomButton, bmp!=null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
