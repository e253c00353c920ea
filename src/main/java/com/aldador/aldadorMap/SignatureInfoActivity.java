/*
 * Shows who signed a map sign or track. It loads the object by "idObj" from the map tree, shows
 * its time, and when another device made it, asks the server about that device. The activity
 * registers for command 202 in onCreate and unregisters in onDestroy. onResult for 202 then
 * replaces the text with the device number, device type and linked user.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SignatureInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener
, ResultCallback
{
	TextView titleView;
	Button closeButton;
	Button publishButton;
	TextView infoView;

	int objId		= 0;
	int objType;
	MacUinfo		macUinfo;
	String			signInfoText;
	long macId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !InitBundleData() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.signatureInfo);
		
		titleView = (TextView)findViewById(ViewIds.titleText);
		closeButton = (Button)findViewById(ViewIds.backButton);
		infoView = (TextView)findViewById(ViewIds.contentText);
		publishButton = (Button)findViewById(ViewIds.publishButton);
		
		ApplyLabels();

		closeButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(publishButton, View.GONE);		

		// Registered before the request below is sent, so the reply reaches onResult.
		OmCmdCallback.SetCmdCallback(202, true, 0, this);

		VcObjItem pItem	= JNIOMapSrv.GetObjItemFromTree( objId, true );
		if( null == pItem )
		{
			finish();
			return;
		}
		objType			= pItem.iType;
		Object obj	= JNIOMapSrv.GetObjItemObjSign( pItem.lpThis, 0, objType );
		// Unlocks right after the sign object is read and before its null check, so the unlock
		// happens whether or not an object came back.
		JNIOMapSrv.UnLockObj(true);
		if( null == obj )
		{
			finish();
			return;
		}
		String str			= "";
		// 7: map sign, 8: track
		if( objType == 7 )
		{
			VcMapSign sign	= (VcMapSign) obj;			
			macId			= sign.idMac;
			str			= LangUtil.format("%s: %s",
					LangUtil.translate("签名时间"),
					MapUtils.formatDateTime( sign.tmCreate, "yyyy-mm-dd hh:mi:ss" )
					);
		} else if( objType == 8 )
		{
			VcMapTrack track	= (VcMapTrack) obj;			
			macId				= track.idMac;
			str					= LangUtil.format("%s: %s",
					LangUtil.translate("轨迹时间"),
					LangUtil.format("[%s ~ %s]",
					MapUtils.formatDateTime( track.iTime0, "yyyy-mm-dd hh:mi:ss" ),
					MapUtils.formatDateTime( track.iTimeN, "yyyy-mm-dd hh:mi:ss" ) )
					);
			
		} else
		{
			// Types other than sign and track cannot be shown, so the activity closes.
			finish();
			return;
		}
		// Kept so onResult can rebuild the text once device info arrives.
		signInfoText = str;

		// Signs made on this device need no server request.
		if( macId == JNIOmClient.GetMyMacID() )
		{
			str				= LangUtil.format("%s\n%s",
					LangUtil.translate("此签名由本机生成"),
					signInfoText );
		} else
		{
			str				= LangUtil.format("%s\n%s",
					signInfoText,
					LangUtil.translate("正在获取签名设备的相关信息 ...") );
			JNIOmClient.GetMapSignSignatureInfo( macId );
			
		}
		UiHelper.setTextIfChanged(infoView, str);

	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(202, false, 0, this);
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View arg0) {
		if( arg0==closeButton )
		{
			finish();
		} 
	}
	/**
	 * A missing bundle or an idObj of 0 returns false, and onCreate then finishes.
	 */
	boolean InitBundleData()
	{
		Bundle bd	= getIntent().getExtras();
		if( null == bd )
		{
			AppLog.logDetail( this, "InitBundleData bundle == null" );
			finish();
			return false;
		}	
		
		objId		= bd.getInt("idObj");
		if( 0 == objId )
		{
			AppLog.logDetail( this, "InitBundleData Err idObj == 0" );
			return false;
		}
		return true;
	}
	void ApplyLabels()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("签名信息"));
		UiHelper.setTextIfChanged(publishButton, LangUtil.translate("发布"));
		UiHelper.setVisibilityIfChanged(publishButton, View.GONE);		

	}

	/**
	 * group carries the command and kind its result. A negative kind or missing extra shows a
	 * failure alert and leaves the waiting text in place. Otherwise the text is rebuilt from the
	 * device serial, type name, saved time text and user name with id.
	 */
	@Override
	public void onResult( NativeHandle oHandle )
	{			
		int iCmd		= oHandle.group;
		int wParam		= oHandle.kind;
		
		if( iCmd == 202  )
		{
			if( wParam < 0 || null == oHandle.extra )
			{
				String strErr	= LangUtil.translate("从服务器获取信息失败");

				oFun.showAlert( this,	null, strErr );	
				return;
			}
			macUinfo	= (MacUinfo)oHandle.extra;
			String str		= LangUtil.fillPlaceholders(
					LangUtil.translate("此签名由编号为%1的%2设备生成"),
					macUinfo.idMacSn,
					JNIOCommon.GetDeviceTypeName(macUinfo.iType)
					);
			String strUser	= DataUtils.bytesToString( macUinfo.strUser );
			
			str				+= LangUtil.format("\n%s\n%s: %s(%d)",
					signInfoText,
					LangUtil.translate("该设备关联的用户"),
					strUser,
					macUinfo.idUser
					);
			UiHelper.setTextIfChanged(infoView, str);
		}
	}
}
