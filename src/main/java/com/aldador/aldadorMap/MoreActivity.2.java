package com.aldador.aldadorMap;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.MoreView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	ListView menuList;
	ListView bottomList;
	Button backButton;
	Button rightButton;
	TextView titleView;
	StatusBarToolbar searchBar;
	StatusBarToolbar bottomToolbar;
	EditText searchInput;
	ArrayList menuItems = new ArrayList();
	ItemListAdapter2 menuAdapter = null;
	ArrayList clickedItems = new ArrayList();
	MoreItemAdapter itemAdapter = null;
	
	Map allEntries = new LinkedHashMap();
	/**
	 * Keyed by entry title. Each value is an Object[]: [0] target activity class or null, [1] path
	 * text, [2] Integer kind, [3] page name shown in the confirm text, [4] introduction text.
	 */
	Map entryTargets = new LinkedHashMap();
	Boolean gFlagOn = true;
	
	public final int heightLimit;
	public final int actionAbout;
	public final int actionHome;
	public final int actionInvoice;
	public final int actionKnown;
	public final int actionGuide;
	public final int actionJoin;
	public final int actionUpgrade;
	public final int actionDownload;
	boolean showCalendar;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    // The search-result list reads clickedItems, and its targets are looked up by title, not
	    // by position. A title with no entry in entryTargets does nothing.
	    if (arg0 == bottomList) {
	    	TreeNode qb=(TreeNode)clickedItems.get(arg2);
	    	Object[] target = (Object[])entryTargets.get(qb.title);
	    	if(target != null) {
	    		// Kind 0 asks the user before navigating. Any other kind opens target[0] at once.
	    		if((Integer)target[2]==0) {
	    			// With no class there is nowhere to go, so only the path is shown.
	    			if(target[0] == null) {
	    				oFun.showMessage(this, null, LangUtil.format("%s:", LangUtil.translate("路径"))+target[1], new  DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    				}   
		    			});
	    			}else{
		    			oFun.showConfirm(this, null, LangUtil.format("%s:%s\n%s", LangUtil.translate("路径"), target[1], LangUtil.fillPlaceholders(LangUtil.translate("打开方式：系统将为您打开到[%1]页面，是否前往？"), target[3])), new  DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					UiHelper.startActivityForDefaultResult(MoreActivity.this, (Class)target[0], null);
		    				}   
		    			});
	    			}
	    		}else{
	    			UiHelper.startActivityForDefaultResult(this, (Class)target[0], null);
	    		}
	    	}
	    }else if (arg0 == menuList){
	    	TreeNode qb = (TreeNode)menuItems.get(arg2);
	    	// A null row is ignored, not dispatched.
	    	if (qb == null) {
	    		return;
	    	}
	    	int code = qb.code;
	    	if (code == 11)
	    	{
		    	// In restricted mode the purchase entry does nothing.
		    	if (!oFun.isRestrictedMode(this))
		    	{
		    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
		    	    	// The menu code doubles as the request code, so the login result can be
		    	    	// matched to the entry that asked for it. The same applies to 108, 119 and
		    	    	// 121.
		    	    	UiHelper.startActivityForResultWithExtras(this,
		    	        		LoginActivity.class, 11, new Bundle());
		    	    	return;
		    		}
		    		Bundle extras =new Bundle();
			    	extras.putInt("iBuyType", 1);
			    	UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, extras);
		    	}
		    	return;
	    	}
	    	
	    	// Branches that start their own screen leave this null, so the shared launch at the
	    	// end skips them.
	    	Class<?> nextActivityClass = null;
	    	Bundle extras = null;
	    	if (code == 102) {
	    		nextActivityClass = ChooseMapActivity.class;
	    	} else if (code == 103) {
	    		nextActivityClass = SystemSettingsActivity.class;
	    	} else if (code == 104) {
	    		nextActivityClass = ChangeCityActivity.class;
	    	} else if (code == 105) {
	    		nextActivityClass = DownloadMapActivity.class;
	    	} else if (code == 124) {
	    		nextActivityClass = FindSyncDeviceActivity.class;
	    	} else if (code == 106) {
	    		nextActivityClass = DataManageActivity.class;
	    	} else if (code == 123) {
	    		nextActivityClass = DataTransferActivity.class;
	    	} else if (code == 107) {
	    		D0();
	    	} else if (code == 108) {
	    		if(oFun.isRestrictedMode(this))return;
	    		// The link is read before the login check, so it is fetched even when login is
	    		// needed first.
	    		byte[] link = JNIOmClient.GetPageWebLink(oFun.PageId.BBS.ordinal());
	    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    			UiHelper.startActivityForResultWithExtras(this,
	    					LoginActivity.class, 108, new Bundle());
	    			return;
	    		}
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(link));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 109) {
	    		shareApp();
	    	} else if (code == 110) {
	    		nextActivityClass = UpgradeAppActivity.class;
	    	} else if (code == 111) {
	    		nextActivityClass = ProManageActivity.class;
	    	} else if (code == 112) {
	    		nextActivityClass = CustomInterfaceActivity.class;
	    	} else if (code == 114) {
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Contactus.ordinal())));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 121) {
	    		if(oFun.isRestrictedMode(this))return;
	    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    			UiHelper.startActivityForResultWithExtras(this,
	    					LoginActivity.class, 121, new Bundle());
	    			return;
	    		}
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.RequestInvoice.ordinal())));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 116) {
	    		oFun.openUrl(MoreActivity.this, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Home.ordinal())));
	    	} else if (code == 117) {
	    		UiHelper.startActivityForDefaultResult(this, DbgEvnInfoActivity.class, null);
	    	} else if (code == 118) {
	    		nextActivityClass = PermPrivacyActivity.class;
	    	} else if (code == 119 || code == 120) {
	    		Bundle webExtras = new Bundle();
	    		if(oFun.isRestrictedMode(this))return;
	    		if (code == 119) {
	    			if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    				UiHelper.startActivityForResultWithExtras(this,
	    						LoginActivity.class, 119, new Bundle());
	    				return;
	    			}
	    			webExtras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoList.ordinal())));
	    		} else {
	    			webExtras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoShareList.ordinal())));
	    		}
	    		webExtras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, webExtras);
	    		// Returns here because these extras are not meant for the shared launch below.
	    		return;
	    	} else if (code == 122) {
	    		extras = new Bundle();
	    		extras.putBoolean("bConvert", true);
	    		nextActivityClass = AboutTabActivity.class;
	    	} else if (code == 115) {
	    		// The calendar flag is only put into the extras when it is set. Otherwise
	    		// AboutTabActivity gets null extras.
	    		if (showCalendar) {
	    			extras = new Bundle();
	    			extras.putBoolean("bShowCalendar", showCalendar);
	    		}
	    		nextActivityClass = AboutTabActivity.class;
	    	} else if (code == 113) {
	    		// When login is not confirmed, nothing is opened.
	    		if (!oFun.ensureLogin(this, null, null)) return;
	    		nextActivityClass = MyPropertyActivity.class;
	    	} else if (code == 221) {
	    		// Finishes this screen before asking the main activity to exit the app.
	    		UiHelper.finishActivity(this);
	    		AppUtils.mainActivity.exitApp();
	    		return;
	    	} else if (code == 222) {
	    		showSystemInfo();
	    		return;
	    	} else if (code == 224) {
	    		runJniTest();
	    		return;
	    	} else if (code == 225) {
	    		runSuperUserTest();
	    		return;
	    	} else if (code == 326) {
	    		runReservedTest();
	    		return;
	    	} else if (code == 327) {
	    		nextActivityClass = zTestActivity.class;
	    	} else if (code == 328) {
	    		nextActivityClass = zHzzTestActivity.class;
	    	} else if (code == 329) {
	    	} else if (code == 330) {
	    		nextActivityClass = zTestTesterActivity.class;
	    	} else if (code == 331) {
	    		// Open this app's page in the vendor's app store
	    		String packageName = getPackageName();
	    		// Each vendor store has its own URI scheme and package. No intent is sent on other
	    		// ROMs. Any failure is swallowed, for example when the store is not installed.
	    		try {
	    			if (RomUtil.isHuawei()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("appmarket://details?id=" + packageName));
	    				intent.setPackage("com.huawei.appmarket");
	    				startActivity(intent);
	    			} else if (RomUtil.isXiaomi()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
	    				intent.setPackage("com.xiaomi.market");
	    				startActivity(intent);
	    			} else if (RomUtil.isOppo()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("oppomarket://details?packagename=" + packageName));
	    				// From API 29 the OPPO store is installed under a different package.
	    				intent.setPackage(Build.VERSION.SDK_INT >= 29 ? "com.heytap.market" : "com.oppo.market");
	    				startActivity(intent);
	    			} else if (RomUtil.isVivo()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vivomarket://details?id=" + packageName));
	    				intent.setPackage("com.bbk.appstore");
	    				startActivity(intent);
	    			} else if (RomUtil.isHonor()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("appmarket://details?id=" + packageName));
	    				intent.setPackage("com.hihonor.appmarket");
	    				startActivity(intent);
	    			} else if (RomUtil.isSamsung()) {
	    				startActivity(new Intent("android.intent.action.VIEW")
	    						.setData(Uri.parse("samsungapps://ProductDetail/" + packageName))
	    						.setPackage("com.sec.android.app.samsungapps"));
	    			}
	    		} catch (Exception e) {}
	    	} else {
	    		// Unknown codes are only printed. nextActivityClass stays null, so nothing opens.
	    		System.out.println(code);
	    	}
	    	// Launch next activity
	    	if (nextActivityClass != null){
	    		UiHelper.startActivityForDefaultResult(this, nextActivityClass, extras);
	    	}
		}
	}
	
	void updateTitle() {	
		String s=LangUtil.translate("更多");
		int uMode=JNIOCommon.GetAllInChinaFlag();
		// Only modes 1 and 2 add a bracketed mode label to the title.
		if(uMode==1 || uMode==2)
			s=s+LangUtil.format("[%s]",JNIOMultiLang.GetCgj02ModeTxt(uMode));
		
		UiHelper.setTextIfChanged(titleView, s);
		searchInput.setHint(LangUtil.translate("功能搜索"));
	}

	void showSystemInfo() {
		String s = ">>>>>\n系统信息";
		s += LangUtil.format("\n手机厂商[android.os.Build.BRAND]=%s", android.os.Build.BRAND);
		s += LangUtil.format("\n手机型号[android.os.Build.MODEL]=%s", android.os.Build.MODEL);
		s += LangUtil.format("\n系统版本[android.os.Build.VERSION.RELEASE]=%s", android.os.Build.VERSION.RELEASE);
		s += LangUtil.format("\n开发商[android.os.Build.MANUFACTURER]=%s", android.os.Build.MANUFACTURER);
		s += LangUtil.format("\n设备[android.os.Build.DEVICE ]=%s", android.os.Build.DEVICE );
		String n = "";
		// Android 12+ requires BLUETOOTH_CONNECT permission to call getName()
		if (Build.VERSION.SDK_INT < 31 || PermissionUtil.Checker.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				n = adapter.getName();
			}
		}

		s+=LangUtil.format("\n手机名称[BluetoothAdapter name]=%s", n);
		s+=LangUtil.format("\n手机名称1[device_name]=%s", Settings.System.getString(getContentResolver(), "device_name"));
		s+=LangUtil.format("\n手机名称2[device_name]=%s", DeviceNameHelper.Impl.getDeviceName());
		
		// The full report goes only to the log file. The dialog shows just the log file path.
		AppLog.logDetail(this, "%s", s);
		oFun.showInfo(this, null, LangUtil.format("设备信息已经写到日志文件[%s]", oFun.getLogFilePath(this)));	
	}
	
	void shareApp() {
		String strDown = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.OMapDownload.ordinal()));
		String strTitle = LangUtil.translate("我正在使用奥维互动地图，它支持卫星图的离线下载、语音导航、好友间传递位置与指路等诸多功能，你也装个试试");
		final String[] items = {LangUtil.translate("微信分享"),LangUtil.translate("发送短信")};
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 0 is the WeChat item and 1 is SMS, matching the order of items.
				if (which == 0){
					IWXAPI api = WXAPIFactory.createWXAPI(MoreActivity.this, "WECHAT_APP_ID_PLACEHOLDER");
					// Checked before registering, so nothing is sent when WeChat is missing.
					if (!api.isWXAppInstalled()) {//未安装微信
						oFun.showToast(MoreActivity.this, LangUtil.translate("微信应用程序未安装"));
						return;
					}
					api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
					String url = LangUtil.format("%s\n%s", strTitle, strDown);
					WXTextObject textObj = new WXTextObject();
				    textObj.text = url;
				    WXMediaMessage msg = new WXMediaMessage();
				    msg.mediaObject = textObj;
				    msg.description = url;
				    // The thumbnail is optional, and the message is still sent without it.
				    Bitmap thumb = MapFunctions.decodeResourceOrNull(MoreActivity.this, DrawableIds.shareThumbnail);
				    if (thumb != null) {
				        msg.setThumbImage(thumb);
				    }
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    // The timestamp-based transaction lets each request be told apart.
				    req.transaction = PayActivity.appendTimestamp("text");
				    req.message = msg;
				    req.scene = SendMessageToWX.Req.WXSceneSession;
				    api.sendReq(req);
				}else if (which == 1){
					// Empty recipient: the user picks the contact.
					oFun.sendSms(MoreActivity.this, "", LangUtil.format("%s\n%s", strTitle, strDown));
				}
				
			}
		};
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("推荐给朋友"), items, listener);	
	}
	
	void runJniTest() {
    	// This check passes true, while the other debug entries pass false.
    	if (!oFun.isDebugUser(true)){
    		oFun.showToast(this, LangUtil.translate("未实现"));
    		return;
    	}
    	byte[] byList = null;
    	JNIOMapLib.JNITest(byList);
	}
	
	public void runReservedTest() {
		// Non-debug users get a toast. For debug users nothing else happens here.
		if (!oFun.isDebugUser(false)){
			oFun.showToast(this, LangUtil.translate("未实现"));
		}
	}
	
	public void runSuperUserTest() {
    	if (!oFun.isDebugUser(false)){
    		oFun.showToast(this, LangUtil.translate("未实现"));
    		return;
    	}
    	JNIOMapLib.DoSupperUserTest();
    	oFun.showInfo(this, null, "已经调用超级用户调试函数");
	}
	
	public String buildVersionText(boolean includeArchHint) {
		String s="";
		if(includeArchHint)
			s+=LangUtil.format("(%d Bits)",Integer.valueOf(JNIOCommon.IsDef64()?64:32));
		
		String strVer=LangUtil.format("%s: V%s%s",LangUtil.translate("当前版本"),AppUtils.versionName,s );
		// The carrier edition labels are exclusive, so at most one is appended.
		if(MapModes.isMode11())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国移动专版"));
		else if(MapModes.isMode12())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国联通专版"));
		else if (MapModes.isMode13())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国电信专版"));
		boolean isDebug=AppUtil.isDebuggable(this) || AppUtil.hasSignatureWithSerial(this, 382779353L);	
		if(isDebug)
			strVer +="[Java调试版]";
		if(DeviceInfo.isPad)
			strVer +="车机版";
		if(JNIOCommon.IsDebugCompile()) 
			strVer +="\n注意: 当前底层代码库是调试版本, 不适用于正式发布";
		// The VIP name is appended last, after any debug notes.
		if(JNIOMapSrv.IsVip())
			strVer +=LangUtil.format(" %s",JNIOCommon.GetVipTypeName(1, JNIOMapSrv.GetMiVipLevel(),false));
			
		return strVer;
	}
	
	// List adapter: title, description and buttons that show an entry's introduction
		class MoreItemAdapter extends ArrayAdapter{
			LayoutInflater inflater;
			int layoutId;
			List items = null;
			public MoreItemAdapter(Context context, List objects) {
				super(context, LayoutIds.moreListItem, objects);
				inflater = LayoutInflater.from(context);
				layoutId = LayoutIds.moreListItem;
				
				items = objects;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. Every field below must be reset on each bind, or an old row's
				// content shows through.
				View minVlist = convertView;
				if (minVlist == null) {
					minVlist = inflater.inflate(layoutId, null);
				}
				TextView name = (TextView)minVlist.findViewById(ViewIds.titleText);
				TextView descriptionView = (TextView)minVlist.findViewById(ViewIds.descriptionText);
				LinearLayout ll_bt = (LinearLayout)minVlist.findViewById(ViewIds.infoButtonLayout);
				MoreView morePoint = (MoreView)minVlist.findViewById(ViewIds.moreView);
				// The info button is only hidden here when gFlagOn is false. It is never made
				// visible again in this method.
				if (!gFlagOn) {
					UiHelper.setVisibilityIfChanged((View)ll_bt, View.GONE);
				}
				// Out-of-range positions return the inflated or recycled row unchanged.
				if(items == null || items.isEmpty() || position >= items.size()){
					return minVlist;
				}
				final TreeNode item = (TreeNode)items.get(position);
				
				
				// The title is captured at bind time, so the listeners look up the entry of the
				// row as it is currently bound.
				final String title = item.getTitle();
		        // The info button and the more view show the same introduction, target[4].
		        ll_bt.setOnClickListener(new View.OnClickListener()
		         {
		              @Override
		             public void onClick(View arg0) {
		            	Object[] target = (Object[])entryTargets.get(title);
		  		        if (target != null) {
		  			    	String info = (String)target[4];
				  			oFun.showMessage(MoreActivity.this, LangUtil.translate("介绍"), info, new  DialogInterface.OnClickListener() {     
									public void onClick(DialogInterface arg0, int arg1) {
									}   
								});
		  		        }
		              }
		         });
		        morePoint.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View arg0) {
					  	Object[] target = (Object[])entryTargets.get(title);
					  	if (target != null) {
					    	String info = (String)target[4];
					  		oFun.showMessage(MoreActivity.this, LangUtil.translate("介绍"), info, new  DialogInterface.OnClickListener() {     
								public void onClick(DialogInterface arg0, int arg1) {
								}   
							});
					  	}
		            }
		        });
				// Highlights the matching subtitle text inside the title.
				name.setText(oFun.highlightText(-16745729, title, item.subtitle));
				UiHelper.setTextIfChanged(descriptionView,item.description);

				return minVlist;

			}
		}
	
	static class FeatureEntry {
		String[] labels;
		String key;
		String key2;
		Class targetClass;
		int kind;
		String extra;
		FeatureEntry (String[] labels, String key, String key2, Class targetClass, int kind, String extra) {
			this.labels=labels;
			this.key=key;
			this.key2=key2;
			this.targetClass=targetClass;
			this.kind=kind;
			this.extra=extra;
		}
	}
}
