/*
 * Relays the launching intent to aldadorMapActivity by copying its categories, action, data Uri
 * and extras, then finishes. A content Uri without storage permission pauses the launch. On
 * Android R and above it opens the all-files-access settings screen (request 23010) and resumes in
 * onActivityResult. Below R it shows a tip dialog, requests WRITE_EXTERNAL_STORAGE (request 23003)
 * and resumes in onRequestPermissionsResult. The targetIntent, sourceIntent and dataUri fields
 * carry the half-built launch across these callbacks, so onCreate must fill them before either
 * resume path runs.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.LangUtil;

import java.util.Set;

/**
 * Forwards the action, categories, data and extras of the launching intent to aldadorMapActivity,
 * then finishes itself.
 */
public class LaunchActivity  extends Activity
{
	/**
	 * Set only on the pre-R permission path, so the permission callback can dismiss the dialog.
	 */
	PermissionTipDialog permissionTipDialog = null;
	Intent targetIntent;
	Intent sourceIntent;
	Uri dataUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value from UiHelper.handleActivityResult ends handling here; only request
		// 23010 goes on to finish the launch.
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 ) return;
		switch(requestCode)
		{
		case 23010:
			break;
		default: return;
		}
		{
			// The launch resumes whatever the user chose in settings. The data Uri is resolved to
			// a file path and rebuilt, passing AppUtils.isSdkAtLeast(N) as the last argument,
			// where onCreate passes false.
			dataUri = DataUtils.pathToUri(this, DataUtils.resolveFilePath(this, this.dataUri), AppUtils.isSdkAtLeast(Build.VERSION_CODES.N) );
			// A failed conversion yields an empty Uri, so the target still gets a data Uri set.
			if( dataUri == null ) dataUri = Uri.parse( "" );
			targetIntent.setData(dataUri);
			Bundle b = sourceIntent.getExtras();
			if( b != null ) targetIntent.putExtras(b);
			startActivity(targetIntent);
			finish();
		}
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Categories, action, data and extras are copied one by one into a fresh intent aimed at
		// aldadorMapActivity.
		targetIntent = new Intent(this, aldadorMapActivity.class);
		sourceIntent = getIntent();
		Set<String> lstrCategory = sourceIntent.getCategories();
		if( lstrCategory != null )
		{
			for(String s : lstrCategory) targetIntent.addCategory(s);
		}
		String sAction = sourceIntent.getAction();
		if( sAction != null ) targetIntent.setAction(sAction);
		
		String sDataString = sourceIntent.getDataString();
		if( sDataString != null )
		{
			dataUri = Uri.parse( sDataString );
			if( dataUri != null )
			{
				String scheme = dataUri.getScheme();
				//协议为file 或 content
				if( scheme != null && ( scheme.equals("file") || scheme.equals("content") ) )
				{
					if( scheme.equals("content") )
					{
						//访问权限管理检测，并请求
						if( !oFun.checkStoragePermission(this, null, true) )
						{
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
							{
								Intent i = new Intent( Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION );
								i.setData(Uri.parse("package:" + getPackageName()));
								// Returning here defers the data, extras and start to
								// onActivityResult.
								startActivityForResult(i, 23010 );
								return;
							}
							else
							{
								String[] lstrMsg = { 
										LangUtil.translate("手机存储权限使用说明"),
										LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"),
								};
								String[] permissions = {
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
								};
								permissionTipDialog = oFun.showPermissionTip(this, lstrMsg[0], lstrMsg[1]);	//提供权限说明对话框
								ActivityCompat.requestPermissions(this, permissions, 23003);
								return;
							}
						}
						// Reached only when permission is already held.
						dataUri = DataUtils.pathToUri(this, DataUtils.resolveFilePath(this, this.dataUri), false);
					}
					
				}
				
				if( dataUri == null ) dataUri = Uri.parse( "" );
				targetIntent.setData(dataUri);
			}
		}
		// Extras are copied after the data, on every path that reaches the start.
		Bundle b = sourceIntent.getExtras();
		if( b != null ) targetIntent.putExtras(b);
		startActivity(targetIntent);
		finish();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean bGranted = oFun.isPermissionGranted(requestCode, permissions, grantResults);
		switch( requestCode )
		{
		// Only a granted result continues the launch; a refusal closes this screen.
		case 23003:
			// The tip dialog is closed whether or not the permission was granted.
			if( permissionTipDialog != null ) permissionTipDialog.dismiss();
			if( !bGranted ) 
			{
				finish();
				break;
			}
		{
			// The same resolve-and-forward steps as the settings path, run only after a grant.
			dataUri = DataUtils.pathToUri(this, DataUtils.resolveFilePath(this, this.dataUri), AppUtils.isSdkAtLeast(Build.VERSION_CODES.N) );
			if( dataUri == null ) dataUri = Uri.parse( "" );
			targetIntent.setData(dataUri);
			Bundle b = sourceIntent.getExtras();
			if( b != null ) targetIntent.putExtras(b);
			startActivity(targetIntent);
			finish();
		}
		break;
		default: break;
		}
	}
}
