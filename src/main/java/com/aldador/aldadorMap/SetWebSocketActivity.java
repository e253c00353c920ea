/*
 * Edits and applies two settings kept by native code: the WebSocket service configuration (mode,
 * port, allowed IP, pre-shared key) and a plugin configuration (enable flag and HTML file path).
 * onCreate reads both through JNI calls, fills the form and then attaches listeners. onClick opens
 * the mode dialog or a file picker, whose chosen path comes back through onActivityResult under
 * request code 21101. saveSettings validates the form, writes both configurations, restarts or
 * stops the service and updates the main activity's web view. The allowed IP moves between dotted
 * text and a packed 32-bit value through the static helpers, and nothing is stored until
 * saveSettings gets past its checks.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetWebSocketActivity extends ImmersiveBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	/**
	 * Indexed by serviceMode: entry 0 greys out the key, IP and port fields, and entry 1 enables
	 * them.
	 */
	final String[] serviceOptions = new String[] { LangUtil.translate("不启用"), LangUtil.translate("启用WebSocket协议") };
	int serviceMode = 0;
	int port = 0;
	int userLimitIp=0;
	String psk="";
	String pluginPath="";
	StatusBarToolbar toolbar;
	TextView titleLabel;
	TextView saveButtonLabel;
	TextView serviceOptionLabel;
	TextView pskLabel;
	TextView authIpLabel;
	TextView portLabel;
	TextView pluginPathLabel;
	TextView serverCertPathLabel;
	TextView serverKeyPathLabel;
	TextView caCertPathLabel;
	EditText pskEdit;
	EditText authIpEdit;
	EditText portEdit;
	Button pluginPathButton;
	Button serviceOptionButton;
	Button serverKeyButton;
	Button caCertButton;
	Button serverCertButton;
	RelativeLayout pluginLayout;
	/**
	 * Replaced in onCreate by the native configuration when one exists, and saveSettings changes
	 * only mode, port, IP and key in it, so any other loaded fields are written back as they were.
	 */
	VcWebSocketConf wsConf=new VcWebSocketConf();
	CheckBox enableCheckBox;
	/**
	 * Packs four octets with bytes[0] highest, e.g. {192,168,1,10} gives 3232235786 (0xC0A8010A);
	 * saveSettings then casts this to int, giving -1062731510.
	 */
	public static long packIpBytes(long[] bytes) {
		return (bytes[3] | (bytes[2] << 8) | (bytes[1] << 16) | (bytes[0] << 24));
	}
	/**
	 * Shifts without masking, so result[0..2] still carry the higher bytes (0xC0A8010A gives
	 * result[1] = 0xC0A8), and callers must mask each entry with 0xFF.
	 */
	public static long[] splitIpBytes(long value) {
		long[] result = new long[4];
		result[0] = value >> 24;
		result[1] = value >> 16;
		result[2] = value >> 8;
		result[3] = value;
		return result;
	}
	/**
	 * Grey text for disabled and white or black by night mode for enabled; an EditText also loses
	 * its cursor and focus, so a disabled field cannot be typed into.
	 */
	public static void setInputEnabled(TextView tv, Boolean bEnable)
	{
		if (!bEnable)
			tv.setTextColor(Color.rgb(128, 128, 128));
		else
		{
			int iColor = AppSettings.nightMode ? 255 : 0;
			tv.setTextColor(Color.rgb(iColor, iColor, iColor));
		}
		if( tv instanceof EditText ){
			tv.setCursorVisible(bEnable);
			tv.setFocusable(bEnable);
			tv.setFocusableInTouchMode(bEnable);
		}
	}
	/**
	 * Same colour rule as setInputEnabled, used for labels, which need no focus change.
	 */
	public static void setTextEnabled(TextView tv, Boolean bEnable)
	{
		if (!bEnable)
			tv.setTextColor(Color.rgb(128, 128, 128));
		else
		{
			int iColor = AppSettings.nightMode ? 255 : 0;
			tv.setTextColor(Color.rgb(iColor, iColor, iColor));
		}
	}
	/**
	 * Precondition: at most four dot-separated decimal parts, or the array index overflows;
	 * saveSettings calls it only after its regex accepts exactly four octets.
	 */
	private static long[] parseIpString(String ipString) {
		String[] parts = ipString.split("\\.");
		long[] bytes = new long[4];
		for (int i = 0; i < parts.length; i++)
		{
			bytes[i] = Long.parseLong(parts[i]);
		}
		return bytes;
	}
	public static String formatIpString(long ip) {
		String[] segs = new String[4];
		long[] parts = splitIpBytes(ip);
		StringBuilder str = null;
		for (int i = 0; i < parts.length; i++)
		{
			// The mask keeps only the low octet of each unmasked shift result.
			segs[i] = Long.toString(parts[i] & 0xFF);
			if (str != null)
			{
				str.append(LangUtil.format(".%s", segs[i]));
			}
			else
			{
				str = new StringBuilder();
				str.append(segs[i]);
			}
		}
		if (str == null)
			return "";
		else
			return str.toString();
	}
	/**
	 * UiHelper.handleActivityResult gets the first chance, and a non-negative return means it
	 * consumed the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >=0 )
			return;
		
		BaseBundle extraBundle;
	 	if( (extraBundle = UiHelper.getResultExtras(resultCode, data)) == null )
	 		return;
	 	switch (requestCode) {
	 	case 21101:
	 	{
 			final String strCertPath = extraBundle.getString("strPath");
 			Button buttonShow;
		 	// The type sent with the request picks the button: 0, 1 and 2 are the certificate
		 	// buttons, and any other value, such as the 3 sent for the plugin, goes to the plugin
		 	// path button.
		 	int iCerType = extraBundle.getInt("strCertType", 0);
	 		if( iCerType==0 ){
	 			buttonShow = serverCertButton;
	 		}else if( iCerType==1 ){
	 			buttonShow = serverKeyButton;
	 		}else if( iCerType==2 ){
	 			buttonShow = caCertButton;
	 		}else{
	 			buttonShow = pluginPathButton;
	 		}
			UiHelper.setTextIfChanged(buttonShow, strCertPath);
	 	}break;
	 	}
	}
	/**
	 * Checking shows the plugin row at once for VIP users; others must confirm first. Unchecking
	 * hides the row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if(!JNIOMapSrv.IsVip()){
				oFun.showConfirmDialog(this, null, LangUtil.translate("非VIP用户无法正常使用网页插件,您确定要开启吗？"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UiHelper.setVisibilityIfChanged(pluginLayout, View.VISIBLE);
					}
				}, LangUtil.translate("确定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling unchecks the box, which calls this listener again with false
						// and hides the row.
						enableCheckBox.setChecked(false);
					}
				}, LangUtil.translate("取消"));
			}else
				UiHelper.setVisibilityIfChanged(pluginLayout, View.VISIBLE);
		} else {
			UiHelper.setVisibilityIfChanged(pluginLayout, View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == saveButtonLabel)
		{
			saveSettings();
		}
		else if(v == serviceOptionButton)
		{
			DialogInterface.OnClickListener PopServiceListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int item)
				{
					// The choice is kept only in memory; it is stored only when saveSettings
					// succeeds.
					serviceMode = item;
					updateServiceOption(item);
					dlg.dismiss();
				}
			};
			oFun.showSingleChoiceDialog(this, serviceOptions,LangUtil.translate("服务选项"), Gravity.CENTER, serviceMode, PopServiceListener, null);
		}
		else if(v == serverCertButton||v==serverKeyButton||v==caCertButton){
			Bundle extras = new Bundle();
			if(v ==serverCertButton) 
				extras.putInt("strCertType", 0);
			if(v ==serverKeyButton) 
				extras.putInt("strCertType", 1);
			if(v ==caCertButton) 
				extras.putInt("strCertType", 2);

			// Every picker shares request code 21101, so the strCertType extra is what tells
			// onActivityResult which button to update.
			String[] arrPatten = { "pem" };
			extras.putStringArray("strPatten", arrPatten);
	 		UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class,
					21101,
					extras);
		}else if(v ==pluginPathButton){
			Bundle extras = new Bundle();
			String[] arrPatten = { "html"};
			extras.putInt("strCertType", 3);
			extras.putStringArray("strPatten", arrPatten);
	 		UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class,
					21101,
					extras);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Views are looked up and labelled before the native settings are loaded, and listeners are
	 * attached last, so filling the form does not trigger them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.setWebSocket);
		
		UiHelper.setVisibilityIfChanged(this.saveButtonLabel, View.VISIBLE);

		toolbar = (StatusBarToolbar)findViewById(ViewIds.toolbar);
		titleLabel = (TextView)findViewById(ViewIds.titleText);
    	saveButtonLabel = (TextView)findViewById(ViewIds.saveText);
    	pluginLayout = (RelativeLayout)findViewById(ViewIds.pluginLayout);
		serviceOptionLabel = (TextView)findViewById(ViewIds.serviceOptionText);
		caCertPathLabel = (TextView)findViewById(ViewIds.caCertPathText);
		pskLabel = (TextView)findViewById(ViewIds.pskText);
		portLabel = (TextView)findViewById(ViewIds.portText);
		serverCertPathLabel = (TextView)findViewById(ViewIds.serverCertPathText);
		authIpLabel = (TextView)findViewById(ViewIds.authIpText);
		serverKeyPathLabel = (TextView)findViewById(ViewIds.serverKeyPathText);
		pluginPathLabel = (TextView)findViewById(ViewIds.pluginPathText);
		pskEdit = (EditText)findViewById(ViewIds.pskEdit);
		authIpEdit = (EditText)findViewById(ViewIds.authIpEdit);
		portEdit = (EditText)findViewById(ViewIds.portEdit);
		enableCheckBox = (CheckBox)findViewById(ViewIds.pluginCheckBox);
		pluginPathButton = (Button)findViewById(ViewIds.pluginPathButton);
		serverKeyButton = (Button)findViewById(ViewIds.serverKeyButton);
		caCertButton = (Button)findViewById(ViewIds.caCertButton);
		serverCertButton = (Button)findViewById(ViewIds.serverCertButton);
		serviceOptionButton = (Button)findViewById(ViewIds.serviceOptionButton);
		

    	
    	initLabels();
		//GetWebSocketConf
		wsConf=JNIOmClient.GetWebSocketConf();
		// Without a stored configuration the edit fields stay as the layout left them and a fresh
		// object is used for saving.
		if(wsConf!=null){
			port=wsConf.wPort;
			userLimitIp=wsConf.dwWssUserLimitIP;
			psk=DataUtils.bytesToString(wsConf.strPsk);
			serviceMode	=wsConf.iWssFlag;
			// Flag values 2 and 3 are folded onto 0 and 1 so serviceMode can index the two-entry
			// serviceOptions array.
			if(serviceMode==2) serviceMode=0;
			if(serviceMode==3) serviceMode=1;
			UiHelper.setTextIfChanged(authIpEdit, formatIpString(userLimitIp));
			UiHelper.setTextIfChanged(portEdit, LangUtil.format("%d", port));
			UiHelper.setTextIfChanged(pskEdit, psk);
		}else
			wsConf=new VcWebSocketConf();
		
		//GetHidePluginCfg
		VcHidePlugin hidePlugin=JNIOMapSrv.GetHidePluginCfg();
		if(hidePlugin!=null){
			pluginPath=DataUtils.bytesToString(hidePlugin.strPath);
			// The checkbox listener is not attached yet, so the row is hidden here directly and
			// setChecked below shows no VIP dialog.
			if(hidePlugin.bEnable != 1){
				UiHelper.setVisibilityIfChanged(pluginLayout, View.GONE);
			}
			enableCheckBox.setChecked(hidePlugin.bEnable == 1 ? true : false);
		}
		// Shows an empty path when no plugin configuration was returned.
		UiHelper.setTextIfChanged(pluginPathButton, pluginPath);
		
    	UiHelper.setTextIfChanged(serviceOptionButton, serviceOptions[serviceMode]);
    	updateServiceOption(serviceMode);
    	
        toolbar.setNavigationOnClickListener(v -> SetWebSocketActivity.this.finish());
        saveButtonLabel.setOnClickListener(this);
        serviceOptionButton.setOnClickListener(this);
        serverCertButton.setOnClickListener(this);
		caCertButton.setOnClickListener(this);
		serverKeyButton.setOnClickListener(this);
		pluginPathButton.setOnClickListener(this);
		enableCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Sets the translated captions; the certificate path labels and buttons are hidden.
	 */
	void initLabels(){
		UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("Web第三方接口设置"));
		UiHelper.setTextIfChanged(saveButtonLabel, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(serviceOptionLabel, LangUtil.translate("服务选项"));
		UiHelper.setTextIfChanged(pskLabel, LangUtil.translate("预共享密钥"));
		UiHelper.setTextIfChanged(authIpLabel, LangUtil.translate("认证IP"));
		UiHelper.setTextIfChanged(portLabel, LangUtil.translate("服务端口号"));
		UiHelper.setTextIfChanged(serverCertPathLabel, LangUtil.translate("服务器证书路径"));
		UiHelper.setTextIfChanged(serverKeyPathLabel, LangUtil.translate("服务器私钥路径"));
		UiHelper.setTextIfChanged(caCertPathLabel, LangUtil.translate("CA证书路径"));
		UiHelper.setTextIfChanged(pluginPathLabel, LangUtil.translate("插件路径"));
		UiHelper.setTextIfChanged(enableCheckBox, LangUtil.translate("是否加载启动插件"));
		
		UiHelper.setVisibilityIfChanged(caCertPathLabel, View.GONE);
		UiHelper.setVisibilityIfChanged(serverKeyPathLabel, View.GONE);
		UiHelper.setVisibilityIfChanged(serverCertPathLabel, View.GONE);
		UiHelper.setVisibilityIfChanged(serverCertButton, View.GONE);
		UiHelper.setVisibilityIfChanged(caCertButton, View.GONE);
		UiHelper.setVisibilityIfChanged(serverKeyButton, View.GONE);
	}
	/**
	 * Values other than 0 and 1 leave the fields' enabled state unchanged.
	 */
	public void updateServiceOption(int itemIndex)
	{
		if(itemIndex==0)
			setFieldsEnabled(false);
		else if(itemIndex==1)
		{
			setFieldsEnabled(true);
		}
		UiHelper.setTextIfChanged(serviceOptionButton, serviceOptions[itemIndex]);
	}
	/**
	 * Checks the plugin path location, the IP format and the port before anything is written; each
	 * failure shows a message and returns with both stored configurations untouched.
	 */
	public void saveSettings()
	{
		port= JNIOCommon.atoi( UiHelper.getEditTextText(portEdit) );
		this.psk= UiHelper.getEditTextText(pskEdit);
		this.pluginPath = UiHelper.getButtonText(pluginPathButton);
		// No plugin path is no outside one; an enabled plugin's empty path is refused below.
		if(!this.pluginPath.isEmpty() && !this.pluginPath.startsWith(aldadorMapActivity.appRootPath)){
			oFun.showAlertDialog(this, null, LangUtil.translate("不支持外部路径插件"));
			return;
		}
		int hidePluginFlag=enableCheckBox.isChecked()?1:0;
		String ipString = UiHelper.getEditTextText(authIpEdit);
		if(ipString.isEmpty())
			ipString="0.0.0.0";
		String pattern = "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(ipString);
		if(m.matches()){	
			long[] ipBytes = parseIpString(ipString);
			userLimitIp = (int)packIpBytes(ipBytes);
		}else{
			oFun.showMessage(this, LangUtil.translate("无效的IP地址"));
			return;
		}
		// The port is checked only when the service is enabled; with the service off, whatever
		// number the field gives is saved as it is.
		if(serviceMode==1&&(port==0||port>=65535)){
			oFun.showAlertDialog(this, null, LangUtil.translate("服务端口号必须在1-65535之间，建议设置2000以上的值避免与系统或其他应用冲突"));
			return;
		}
		//SetHidePluginCfg
		VcHidePlugin hidePlugin=JNIOMapSrv.GetHidePluginCfg();
		if(hidePlugin==null)
			hidePlugin=new VcHidePlugin();
		hidePlugin.bEnable=(byte)hidePluginFlag;
		hidePlugin.strPath=DataUtils.utf8Bytes(pluginPath);
		// The file must exist only when the plugin is enabled; a disabled plugin may keep any
		// path.
		if(hidePlugin.bEnable == 1){
			int exitFlag = JNIOCommon.hIsFileExist(pluginPath) == 1 ? 1 : 0;
			if ( pluginPath.isEmpty() ||exitFlag == 0){
				oFun.showMessage(this, LangUtil.translate("插件路径无效"));
				return;
			}
		}
		// Reached only after every check, so the plugin and WebSocket settings are written
		// together.
		JNIOMapSrv.SetHidePluginCfg(hidePlugin);
		
		//SetWebSocketConf
		wsConf.iWssFlag=serviceMode;
		wsConf.wPort=port;
		wsConf.dwWssUserLimitIP=userLimitIp;
	
			
		// Only a hash of the key is stored. An empty field, or the stored hash shown unchanged,
		// keeps the previously stored value.
		if(!psk.isEmpty() && !psk.equals(DataUtils.bytesToString(wsConf.strPsk)))
			wsConf.strPsk=JNIOmShare.GetHashPwd(DataUtils.utf8Bytes(psk));
		JNIOmClient.SetWebSocketConf(wsConf);
		JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("MAINFRM_THREE_INTERF_TYPE"),serviceMode );
		
		// Stopping before starting makes a running service start again after the configuration
		// above has been stored.
		if(serviceMode==1){
			JNIOmClient.StopService();
			JNIOmClient.StartService();
		}else
			JNIOmClient.StopService();
		
		// Web service activity follows serviceMode, the plugin is refreshed unless both features
		// are off, and SaveDataToApp runs in the web view unless both are on.
		if(serviceMode==1 && hidePlugin.bEnable == 1){
			oFun.refreshWebPlugin();
			oFun.setWebServiceActive(true);
			aldadorMapActivity.webSocketStarted=true;
		}else if(serviceMode==1){
			aldadorMapActivity.webSocketStarted=true;
			ActivityHolder.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			oFun.refreshWebPlugin();
			oFun.setWebServiceActive(true);
		}else if(hidePlugin.bEnable == 1){
			ActivityHolder.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			oFun.refreshWebPlugin();
		}else{
			ActivityHolder.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			oFun.setWebServiceActive(false);

		}
		// Closes with an OK result, only after both configurations are stored.
		UiHelper.finishWithOkExtras(this, null);
	}
	/**
	 * Switches only the key, IP and port labels and inputs; the mode button and plugin controls
	 * are unaffected.
	 */
	public void setFieldsEnabled(Boolean bEnable)
	{
		setTextEnabled(pskLabel, bEnable);
		setTextEnabled(authIpLabel, bEnable);
		setTextEnabled(portLabel, bEnable);
		setInputEnabled(pskEdit, bEnable);
		setInputEnabled(authIpEdit, bEnable);
		setInputEnabled(portEdit, bEnable);
	}
}
