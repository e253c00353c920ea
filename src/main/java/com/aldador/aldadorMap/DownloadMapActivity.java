/*
 * Screen for choosing a map type, a set of areas and a level range, then either estimating the
 * download size or downloading map tiles through native calls. onCreate wires the views, seeds the
 * native area selection from an optional intent extra, builds the map-type menu and starts a 500
 * ms timer. While a download thread runs or a status is pending, the timer polls the native
 * download status and posts it to handleMessage through the handler. The download button passes
 * map option checks, then validateAndConfirm and showDownloadConfirm, and ends in either a size
 * calculation or checkNetworkAndDownload, startDownload and startDownloadThread. The
 * progressDialog field is shared: showProgressDialog creates it, handleMessage updates it and
 * resetDownloadState dismisses it and sets the native download step to 0.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.MessageHandler;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.Timer;
import java.util.TimerTask;

// 下载地图
public class DownloadMapActivity extends ImmersiveBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MessageHandler.Callback
{
	/**
	 * Assigned at the end of onCreate and cleared in onDestroy; if onCreate returns early because
	 * the app is not ready, it is never assigned.
	 */
	public static DownloadMapActivity activeInstance = null;
	
	Button	mapSelectButton		= null;	//-地图选择
	/**
	 * Menu built by MapFunctions.buildMapTypeMenu; its current int value is copied into mapId
	 * whenever the selection changes.
	 */
	TreeNode mapTypeTree		= null;
	public int mapId			= 0;	//-地图ID
	
	Button areaSelectButton		= null;	//-区域选择
	EditText areaText 			= null;
	
	TextView mapTypeLabel		= null;
	TextView areaLabel			= null;
	
	TextView endLevelLabel		= null;
	TextView endLevelValue		= null;
	SeekBar endLevelSeek		= null;
	/**
	 * Levels are 1-based while seek bar progress is 0-based, so level = progress + 1.
	 */
	public int endLevel			= 0;
	
	TextView startLevelLabel	= null;
	TextView startLevelValue	= null;
	SeekBar startLevelSeek		= null;
	public int startLevel		= 0;
	
	TextView hintView			= null;
	
	TextView systemAreaLabel	= null;
	Button systemAreaButton		= null;
	/**
	 * systemAreaType starts at MODE_ONE (1), which indexes systemNames as its second entry; the
	 * choice dialog later stores the picked index 0 or 1.
	 */
	public final int	MODE_ONE  = 1;
	public final int 	MODE_TWO  = 2;
	public final int 	MODE_FOUR = 4;
	
	StatusBarToolbar toolbar	= null;
	TextView titleView			= null;
	TextView downloadView		= null;
	
	/**
	 * True for a real download, false for a size calculation; handleMessage uses it to pick which
	 * completion text and buttons to show.
	 */
	boolean isDownloadMode = false;

	public int systemAreaType = MODE_ONE;
	
	public Thread downloadThread = null;
	Timer downloadTimer = null;
	/**
	 * Written by the download thread and read by the timer thread; the timer polls only while
	 * either flag is true.
	 */
	boolean isDownloading = false;
	/**
	 * Set true when the thread starts and cleared only when the native status reports nSetup 0, so
	 * polling continues after the thread ends until the native step returns to 0.
	 */
	boolean hasPendingStatus = false;
	
	/**
	 * Counts progress messages in the downloading step so the disk check runs only on every 10th
	 * one, about every 5 seconds at the 500 ms poll period.
	 */
	int tickCounter = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		// On failure nothing below runs: no views, timer or listeners are set up.
		if (!ActivityHolder.checkAppReady(this)) {
			return;
		}
    	
    	setContentView(R.layout.download_map);
    	
    	// A zeroed 100-slot array; only slot 0 is filled, and only when the "idObjInit" extra is
    	// non-zero, so otherwise the native selection is set from an all-zero array.
    	int[] idObjInit = new int[100];
    	Bundle extras = getIntent().getExtras();
		if(null != extras)
		{
			int idObj = extras.getInt("idObjInit");
			if (idObj != 0)
			{
				idObjInit[0] = idObj;
			}
		}
		JNIOMapLib.SetSelectedAreaInfo(idObjInit);
    	
    	AppLog.logInfo(this, "init on onCreate ... ");
    	
    	mapSelectButton = (Button)findViewById(R.id.btn_map_type);
    	areaSelectButton = (Button)findViewById(R.id.btn_area_select);
    	areaText = (EditText)findViewById(R.id.edit_area);
    	mapTypeLabel = (TextView)findViewById(R.id.text_map_type);
    	areaLabel = (TextView)findViewById(R.id.text_area);
    	endLevelLabel = (TextView)findViewById(R.id.text_end_level);
    	endLevelValue = (TextView)findViewById(R.id.text_end_level_value);
    	endLevelSeek = (SeekBar)findViewById(R.id.seek_end_level);
    	startLevelSeek = (SeekBar)findViewById(R.id.seek_start_level);
    	startLevelLabel = (TextView)findViewById(R.id.text_start_level);
    	startLevelValue = (TextView)findViewById(R.id.text_start_level_value);
    	hintView = (TextView)findViewById(R.id.text_hint);
    	
    	systemAreaLabel = (TextView)findViewById(R.id.text_system_area);
    	systemAreaButton = (Button)findViewById(R.id.btn_system_area);
    	
    	toolbar = (StatusBarToolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		downloadView = (TextView) findViewById(R.id.toolbar_right);
    	
    	initLabels();
		//-返回按钮
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		downloadView.setOnClickListener(this);
    	areaSelectButton.setOnClickListener(this);
    	
    	systemAreaButton.setOnClickListener(this);
    	
    	// Big or small font label; when the saved language value is above 2 only the font word is
    	// shown, otherwise "download map(font)".
    	String title = JNIOMapSrv.IsBigFont() ?(LangUtil.getSavedLanguage(this) > 2 ? LangUtil.translate("大字体"):
    		LangUtil.format("%s(%s)", LangUtil.translate("下载地图"), LangUtil.translate("大字体")) ):(LangUtil.getSavedLanguage(this) > 2 ? LangUtil.translate("小字体") :
        	    LangUtil.format("%s(%s)", LangUtil.translate("下载地图"), LangUtil.translate("小字体")));
    	UiHelper.setTextIfChanged(titleView, title);
    	
    	// Reads back the native selection that was set just above, so it must run after
    	// SetSelectedAreaInfo.
    	refreshSelectedAreas();
		// The parameter means busy, so false enables the download and area buttons.
		setButtonsEnabled(false);
		
		UiHelper.setEditTextReadOnly(areaText, true);
    	
		// The download-manager map type is derived from the main activity's current map and
		// preselected in the menu; an empty menu only shows a toast and continues.
		int downloadMapType = JNIOCommon.GetDownMgrMapType(ActivityHolder.mainActivity.getMapType());
		mapTypeTree = MapFunctions.buildMapTypeMenu(false, true);
    	mapSelectButton.setOnClickListener(this);
    	if (mapTypeTree.intValues.isEmpty()) oFun.showToast(this, LangUtil.translate("没有可下载地图"));
    	mapTypeTree.selectIntValue(downloadMapType, 0);
    	
    	UiHelper.setTextOrEmpty(mapSelectButton, mapTypeTree.getCurrentName());
    	mapId = mapTypeTree.getCurrentIntValue();
    	UiHelper.setTextIfChanged(systemAreaButton, systemNames[systemAreaType]);
    	
		AppUtil.setAdjustResize(this);
	
   	 	// The timer runs on its own thread and touches no views; message 2 (native step 0)
   	 	// re-enables buttons and message 1 carries the status object for display.
   	 	downloadTimer = new Timer();
    	downloadTimer.schedule(new TimerTask()
    	{
    		@Override
    	    public void run() 
    	    {
    			if (!hasPendingStatus && !isDownloading) {
    				return;
    			}
    			MapDownStatus status = new MapDownStatus();
        		JNIOVar.GetDownloadStatu(status);
        		if(0 == status.nSetup){
        			hasPendingStatus = false;
        			Message msg = Message.obtain();
        			msg.what = 2;
        			handler.sendMessage(msg);
        		} else {
        			Message msg = Message.obtain();
        			msg.what = 1;
        			msg.obj = status;
        			handler.sendMessage(msg);
        		}
        	}	
		},
		500,	//-delay
		500		//-period
		);
    	
    	// Set true here and false in onDestroy.
    	oFun.setRuntimeFlag(AppSettings.KEY_DOWNLOAD_MAP_ACTIVE, true);

    	// Defaults 1 to 16, clamped by refreshLevelSeekBars to the selected map's maximum;
    	// listeners are attached afterwards.
    	startLevel = 1;
    	endLevel = 16;
    	refreshLevelSeekBars();
    	endLevelSeek.setOnSeekBarChangeListener(this);
    	startLevelSeek.setOnSeekBarChangeListener(this);
    	
    	activeInstance = this;
    }
    
    @Override
    protected void onDestroy()
    {
        AppLog.logInfo(this, "call downloadTimer.cancel()");
        // Resets the native download step only if a progress dialog is open; the download thread
        // itself is not stopped here.
        dismissProgressDialog();
        if(null != downloadTimer) downloadTimer.cancel();
        oFun.setRuntimeFlag(AppSettings.KEY_DOWNLOAD_MAP_ACTIVE, false);
        
        activeInstance = null;
    	super.onDestroy();
    }
    
    //-刷新选择区域
    public void refreshSelectedAreas()
    {
    	// The native selection is queried twice: with a 100-slot int array and flag 1, then with
    	// null and flag 0, which returns the area names as byte arrays.
    	int[] testCount = new int[100];
    	JNIOMapLib.GetSelectedAreaInfo(testCount, 1);
    	byte[][] list = JNIOMapLib.GetSelectedAreaInfo(null, 0);
    	if (list == null) 
    	{
    		UiHelper.setTextIfChanged(areaText, LangUtil.translate("没有选择区域"));
    		return;
    	}
    	StringBuilder areaName = new StringBuilder();
    	// Each name is decoded and followed by "; ", so two areas A and B show as "A; B; ".
    	for (byte[] item : list) 
    	{
    		String temp = DataUtils.bytesToString(item);
    		areaName.append(temp + "; ");
    	}
    	UiHelper.setTextIfChanged(areaText, areaName.toString());
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
	}
    
    void refreshLevelSeekBars()
    {
    	VcCustomMap  vcCustomMap = JNIOMapSrv.GetCustomMapCfg(mapId);
    	// A custom map's iMaxLevel wins; otherwise the lower of the global download limit and the
    	// map's own maximum, e.g. min(18, 16) = 16.
    	int maxDownloadLevel = (null != vcCustomMap) ? vcCustomMap.iMaxLevel:Math.min(JNIOMapSrv.GetMaxDownloadLv(), JNIOMapSrv.GetMaxLevel(mapId));
    	if(startLevel > maxDownloadLevel)startLevel = maxDownloadLevel;
    	if(endLevel > maxDownloadLevel)endLevel = maxDownloadLevel;
    	// setProgress triggers onProgressChanged, which overwrites startLevel and endLevel once
    	// listeners are attached, so the levels are saved first and restored afterwards.
    	int tempEndLevel = endLevel;
    	int tempStartLevel = startLevel;
    	startLevelSeek.setProgress(0);
    	// With max level 16 the bar range is 0..15, and start level 3 becomes progress 2.
    	startLevelSeek.setMax(maxDownloadLevel - 1);
    	startLevelSeek.setProgress(tempStartLevel - 1);
    	startLevel = tempStartLevel;
    	
    	endLevelSeek.setProgress(0);
    	endLevelSeek.setMax(maxDownloadLevel - 1);
    	endLevelSeek.setProgress(tempEndLevel - 1);
    	endLevel = tempEndLevel;
    	
    	// 更新数字显示
        UiHelper.setTextIfChanged(endLevelValue, endLevel + "");
        UiHelper.setTextIfChanged(startLevelValue, startLevel + "");
    }
    
    public String checkSelectionError()
    {
    	// The empty area list is checked before the level order; null means the selection can be
    	// downloaded.
    	if(JNIOMapSrv.IsMapAreaListZero())
    		return LangUtil.translate("请选择下载区域");
    	else if(startLevel > endLevel)
    		return LangUtil.translate("开始级别不能大于结束级别");
    	return null;
    }
    
    /**
     * Index 0 limits suburbs to level 15, index 1 treats suburbs like the city; systemAreaType
     * indexes this array and is passed to DownloadMap.
     */
    String[] systemNames = new String[] {LangUtil.translate("郊区只下载15级"),
    									LangUtil.translate("郊区同市区一样处理")};
	
	void showProgressDialog(String text)
	{
    	// Only one dialog is created; a second call while one is open keeps the existing dialog
    	// and its text.
    	if(null == progressDialog)
    	{
    		progressDialog = oFun.showConfirmDialog(this,
    				text,
    				null,
    				new DialogInterface.OnClickListener() {
    					// Positive button: clears state, then starts a real download through the
    					// network check.
    					public void onClick(DialogInterface dialog, int which) {
    						DownloadMapActivity.this.resetDownloadState();
    						DownloadMapActivity.this.checkNetworkAndDownload();
    					}
    				},
    				null,
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						DownloadMapActivity.this.resetDownloadState();
    					}
    				},
    				LangUtil.translate("取消"));
    		
    		// The positive button is cleared until a finished size calculation finds tiles still
    		// missing and handleMessage sets its text.
    		progressDialog.setPositiveText(null);
    		progressDialog.refresh();
    		
    		aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
    		if(null != mainActivity)
			{
    			// The same message 707 is posted to the main activity when the dialog closes in
    			// resetDownloadState.
    			mainActivity.postHandlerMessage(707);
			}
    	}
	}
	
	void showDownloadConfirm()
	{
		// Checked again here because the CRESDA confirmation path calls this method without
		// validateAndConfirm.
		String err = checkSelectionError();
		if (null != err)
		{
			oFun.showAlert(this, null, err);
			return;
		}
		
		boolean hasCities = false;
		int[] selArea = new int[100];
		JNIOMapLib.GetSelectedAreaInfo(selArea, 1);
		
		// Zero slots and group ids are skipped; a single city with a suburb area is enough to set
		// hasCities.
		for(int idObjTmp: selArea)
		{
			if (idObjTmp == 0)
			{
				continue;
			}
			
			if(!JNIODef.IS_GROUP_OBJID(idObjTmp))
			{
				int cityId = JNIODef.OBJID_TO_BAIDU_CODE(idObjTmp);
				
				if(JNIOMapSrv.HasSuburbsBaiduCityArea(cityId))
				{
					hasCities = true;
					break;
				}
			}
		}
		
		String mapName = JNIOMapSrv.GetMapUtf8NameByID(mapId, false);
		String message = LangUtil.fillPlaceholders(LangUtil.translate("您选择下载的是%1-%2级的%3"), startLevel, endLevel, mapName);
		// 0: 郊区只下载15级
		if(hasCities && (endLevel > 15) && (systemAreaType == 0)) 
		{
			String messageSuburb = LangUtil.format(". %s", LangUtil.translate("需要注意：系统区域中内置了市中心区域与郊区区域，郊区区域仅下载到15级。"));
			message += messageSuburb;
		}
		
		// "Calculate size" opens the progress dialog and runs the thread without a disk or network
		// check; "download directly" goes through checkNetworkAndDownload.
		oFun.showThreeButtonDialog(this,
				null,
				message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadMapActivity.this.showProgressDialog(LangUtil.translate("计算大小"));
						DownloadMapActivity.this.startDownloadThread(false);
					}
				},
				LangUtil.translate("计算大小"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadMapActivity.this.checkNetworkAndDownload();
					}
				},
				LangUtil.translate("直接下载"),
				null,
				null);
	}
	
	public boolean checkDiskSpace()
	{
		// 100 MiB, i.e. 104857600 bytes.
		final long szMinCacheRes = 100 * 1024 * 1024;
		long szFree = StoragePaths.getStorageSize();
		// A negative size is treated as unknown and allows the download.
		if( szFree < 0 )
			return true;

		// Free space must be strictly above the minimum; otherwise the alert shows the minimum
		// followed by the free size in parentheses, and false is returned.
		if( szFree >  szMinCacheRes)
			return true;
		
		{
			String string2 = LangUtil.format("%s(%s)", 
					ActivityHolder.formatFileSize(szMinCacheRes), 
					ActivityHolder.formatFileSize(szFree));
			String message = LangUtil.fillPlaceholders(LangUtil.translate("磁盘空间不足%1"), string2);
			message += LangUtil.format(", %s", LangUtil.translate("无法下载地图"));
			oFun.showAlert(this, null, message);

			return false;
		}
	}
	
    public void checkNetworkAndDownload()
    {
    	if(!oFun.isNetworkAvailable(this)){ 
    		oFun.showToast(this, LangUtil.translate("无网络"));
    		return;
    	}
    	
    	// Either Wi-Fi or an unmetered network starts at once; otherwise the warning dialog must
    	// be confirmed first.
    	boolean wifi = oFun.isWifiConnected(this);
    	boolean mobile = oFun.isUnmeteredNetwork(this);
    	
    	if(!wifi && !mobile)
    	{
    		showWifiWarning();
    	}
    	else
    	{
    		startDownload(); 
    	}
    }
    
    void startDownload()
    {
    	// tickCounter is reset so periodic disk checks count from the start of this download.
    	if (checkDiskSpace() == false) return;
    	
    	tickCounter = 0;
    	showProgressDialog(LangUtil.translate("下载地图"));
    	startDownloadThread(true);
    }
    
	void validateAndConfirm()
	{
		String err = checkSelectionError();
		if (null != err)
		{
			oFun.showAlert(this, null, err);
			return;
		}
		showDownloadConfirm();
	}

	public String getHistoryMapWarning()
	{
		// Warns only for a history map that differs from the map currently shown in the main
		// activity.
		if(JNIOMapSrv.IsHistoryMap(mapId) && (mapId != ActivityHolder.mainActivity.getMapType())) 
		{
			String mapName = JNIOMapSrv.GetMapUtf8NameByID(mapId, false);
			return LangUtil.fillPlaceholders(LangUtil.translate("计算或下载[%1]时需要先切换到相应地图上"), mapName);
		}
		return null;
	}
    @Override
    public void onClick(View v)
    {
    	if (v == areaSelectButton)	//-区域选择
    	{
    		String historyWarning = getHistoryMapWarning();
    		if (historyWarning != null)
    		{
    			oFun.showAlert(this, null, historyWarning);
    			return ;
    		}
    		Bundle bu = new Bundle();
    		// Request code 4 matches the check in onActivityResult, which refreshes the area list
    		// on success.
    		bu.putInt("nAreaSelType", 1);
			Class<?> cls = AreaSelectActivity.class;
			UiHelper.startActivityForResultWithExtras(this, cls, 4, bu);
    	}
    	else if (downloadView == v)						//-下载
    	{
    		String historyWarning = getHistoryMapWarning();
    		if (historyWarning != null)
    		{
    			oFun.showAlert(this, null, historyWarning);
    			return ;
    		}
    		
    		if(JNIODef.IS_CRESDA_HISTORY_MAP(mapId))
    		{
    			// The confirm button goes straight to showDownloadConfirm, which repeats the
    			// selection check itself.
    			String msg = LangUtil.fillPlaceholders(LangUtil.translate("日新图只能下载所购买的区域，最大只能下载到%1级"), 17);
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	DownloadMapActivity.this.showDownloadConfirm();
                    }
                };
                
    			oFun.showConfirmDialog(this, 
    					LangUtil.translate("提示"),
    					msg,
    					listener,
    					LangUtil.translate("确定"),
    					null,
    					LangUtil.translate("取消"));
                
    			return;
    		}
    		else
    		{
    			if(mapId == 67){
    				String mapNmae = JNIOMapSrv.GetMapUtf8NameByID(mapId, false);
    				String optName = LangUtil.format("%s%s", LangUtil.translate("离线下载"), mapNmae);
    				String msg = LangUtil.fillPlaceholders(LangUtil.translate("目前不支持'%1'功能"), optName);
    				oFun.showAlert(this, null, msg);
    				return;
    			}
    			
    			// A negative flag ends the click with no message; 0 goes straight to
    			// validateAndConfirm; any other value is refined by the second flag.
    			int optFlagMap = JNIOCommon.GetMapTypeOptFlag(mapId, 1);
    			if(optFlagMap >=0) 
    			{
    				if(optFlagMap != 0) 
    				{
    	    			String mapNmae = JNIOMapSrv.GetMapUtf8NameByID(mapId, false);
    	    			String optName = LangUtil.format("%s%s", LangUtil.translate("离线下载"), mapNmae);
    	    			String msg = null;
    	    			// Second flag: negative returns silently, 0 is unsupported, 1 needs
    	    			// IsVip5, 2 needs IsVip, 3 passes, anything else reports its value; any
    	    			// message blocks the download.
    	    			int optFlag = JNIOCommon.GetMapTypeOptFlag(mapId, 2);
    	    			if(optFlag < 0) return ;
    	    			else if(optFlag == 0) {
    	    				msg = LangUtil.fillPlaceholders(LangUtil.translate("目前不支持'%1'功能"), optName);
    	    			}
    	    			else if(optFlag == 1 || optFlag == 2) {
    	    				
    	    				if(optFlag == 1) {
    	    					if(!JNIOMapSrv.IsVip5())
    	    						msg = LangUtil.fillPlaceholders(LangUtil.translate("需要SVIP用户才能支持'%1'功能"), optName);
    	    				}
    	    				else {
    	    					if(!JNIOMapSrv.IsVip())
    	    						msg = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), optName);
    	    				}    			
    	    			}
    	    			else if(optFlag == 3) {
    	    				// 无需提示
    	    			}
    	    			else {
    	    				msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), optFlag);
    	    			}
    	    			
    	    			if(msg != null) {
    	    				oFun.showAlert(this, null, msg);
    	    				return;
    	    			}
    				}
    				
    				validateAndConfirm();
    			}

    		}
    		return ;
    	}
    	else if (v == mapSelectButton)
    	{
    		String[] items = (String[]) mapTypeTree.names.toArray(new String[0]);
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		    @Override
                public void onClick(DialogInterface dialog, int which) 
    		    {
    		    	// Picking a map updates the button, mapId and the level bounds, since maximum
    		    	// levels differ per map.
    		    	mapTypeTree.valueIndex = which;
    		    	
    		    	UiHelper.setTextOrEmpty(mapSelectButton, mapTypeTree.getCurrentName());
    		    	mapId = mapTypeTree.getCurrentIntValue();
    		    	refreshLevelSeekBars();
    		    	dialog.dismiss();
    		    }}; 
    		
	        oFun.showSingleChoiceDialog(this, items, mapTypeTree.title, mapTypeTree.valueIndex, listener);
	        	
    	}
    	else if(v == systemAreaButton)
    	{
    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			    
    			public void onClick(DialogInterface dialog, int which) {
    				
					// The picked index becomes systemAreaType, which is used by the next download
					// thread.
					systemAreaType = which;
					UiHelper.setTextIfChanged(systemAreaButton, systemNames[which]);
					
					dialog.dismiss();
				}
    		};
    		oFun.showChoiceDialog(this, systemNames, LangUtil.translate("系统区域"),
    				17, systemAreaType, listener, null);
    	}
    }
    
    void dismissProgressDialog()
    {
    	if(null != progressDialog)
    	{
    		resetDownloadState();
    	}
    }
    
    void closeActivity()
    {
		dismissProgressDialog();
		oFun.closeActivity(this);
    }
    
    void resetDownloadState()
    {
    	// State is reset even without a dialog, so the native step is always set to 0.
    	if(null != progressDialog)
    	{
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	
    	JNIOVar.SetDownloadStep(0);
    	
    	aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
		if(null != mainActivity)
		{
			mainActivity.postHandlerMessage(707);
		}
    }
    
    void initLabels()
    {
    	UiHelper.setTextIfChanged(downloadView, LangUtil.translate("下载"));
    	UiHelper.setTextIfChanged(mapTypeLabel, LangUtil.translate("地图类型"));
    	UiHelper.setTextIfChanged(areaSelectButton, LangUtil.translate("选择"));
    	UiHelper.setTextIfChanged(areaLabel, LangUtil.translate("区域"));
    	UiHelper.setTextIfChanged(endLevelLabel, LangUtil.translate("结束级别"));
    	UiHelper.setTextIfChanged(startLevelLabel, LangUtil.translate("开始级别"));
    	UiHelper.setTextIfChanged(hintView, LangUtil.translate("提示: 如果在系统区域中没有找到您要下载的区域，您可以自己建立区域然后再下载。在程序第一个页面中点下方的“编辑”按钮，然后再点上方的“图形”按钮，就可以在地图上自行建立区域。"));
    	
    	UiHelper.setTextIfChanged(systemAreaLabel, LangUtil.translate("系统区域"));
    }
    
    String getStepText(int iDownloadStep, int iLoopsTotal)
    {
    	// Step 0 is preparing, 1 downloading, and any other value is a re-check pass, e.g. 3 gives
    	// pass 3; the caller passes status.iCurrentDealLoop.
    	if(iDownloadStep == 0)
    		return LangUtil.translate("正在准备下载");
    	else if(iDownloadStep == 1)
    		return LangUtil.translate("正在下载地图");
    	else
    		return LangUtil.fillPlaceholders(LangUtil.translate("正在复查下载(第%1遍)"), iDownloadStep);
    }
    
    public void setButtonsEnabled(boolean isBusy)
    {
    	// Only the download and area buttons are affected; map type and system area stay usable.
    	downloadView.setEnabled(!isBusy);
    	areaSelectButton.setEnabled(!isBusy);
    }
    
    //-启动下载线程
    public boolean startDownloadThread(final boolean isRealDown)
    {
    	// These fields are set before the running check, so they change even when the call is
    	// refused.
    	isDownloadMode = isRealDown;
    	JNIOVar.SetDownloadStep(1);
    	this.mapIdAtStart = this.mapId;	// 记录开始下载时的地图ID
    	// Only a thread in the RUNNABLE state counts as running; a blocked or waiting thread does
    	// not stop a new one from starting.
    	if(null != downloadThread && downloadThread.getState() == Thread.State.RUNNABLE) {
    		AppLog.logInfo(this, "thread running ... ");
    		return false;
    	}
    	
    	setButtonsEnabled(true);
    	
    	downloadThread = new Thread(){
    		@Override
    		public void run(){
    			// Setting both flags lets the timer start polling; mapId, levels and
    			// systemAreaType are read from the fields when the thread runs.
    			hasPendingStatus = true;
    			isDownloading = true;
    			AppLog.logInfo(this, "DownloadThread begin ... ");
    			if(DownloadMapActivity.this.isDownloadMode) JNIOVar.SetDownloadStep(2);
    			JNIOMapSrv.DownloadMap(
    					DownloadMapActivity.this.mapId, 
    					DownloadMapActivity.this.startLevel, 
    					DownloadMapActivity.this.endLevel, 
    					JNIOMapSrv.GetMapVersionCheck(),
    					systemAreaType);
    			AppLog.logInfo(this, "DownloadThread end ... "); 
    			// hasPendingStatus stays true so the timer keeps delivering the final status.
    			isDownloading = false;
    		}
    	};
    	downloadThread.start();
    	return true;
    }
    
    CustomAlertDialog progressDialog = null;
	/**
	 * Receives the timer's messages and delivers them to handleMessage.
	 */
	MessageHandler handler = new MessageHandler(this);
	@Override
	public void handleMessage (Message msg)
	{
		AppLog.logInfo(this, "handleMessage, msg.what:" + msg.what);
		switch(msg.what){
			
		case 1:
			MapDownStatus status = (MapDownStatus)msg.obj;
			String text = "";
			// Positive steps update the dialog; zero or negative steps end the operation.
			if(status.nSetup > 0){
			
				if(!JNIOMapSrv.IsDbRunning())
				{
					text = LangUtil.translate("数据库读写异常，请到\"地图管理\"中运行\"数据整理\"以解决该问题");
				}
				else
				{
					if (status.nSetup == 1)
					{
						//-下载计算
						text = LangUtil.fillPlaceholders(LangUtil.translateWithLong("正在计算下载量：已下载[%2/%1]张图片,进度：%3%%", status.iDownTotalPics), status.iDownTotalPics
								,status.iDownCachePics,(status.iCurrentDealPic * 100 / Math.max(status.iDownTotalPics,1)));
					}
					else if(status.nSetup == 2)
					{
						tickCounter = (tickCounter+1) % 10; //-以较大的间隔计算剩余空间
						
						if (0 == tickCounter)
						{
							// When space runs out, the native step is set to 0 and the dialog is
							// not updated for this message.
							if (checkDiskSpace() ==false)
							{
								JNIOVar.SetDownloadStep(0);
								return;
							}
						}
						String stepText = getStepText(status.iCurrentDealLoop, this.mapIdAtStart);
						text = LangUtil.fillPlaceholders(LangUtil.translate("%1: 已下载[%2/%3]张图片,进度：%4%%"), stepText,
								(status.iDownCachePics + status.iCurrentDownPics), status.iDownTotalPics, (status.iCurrentDealPic * 100 / Math.max(status.iDownTotalPics,1)));
					}
					else{
						final String szCacheData = ActivityHolder.formatFileSize(status.iDownCacheBytes);
						if(this.isDownloadMode)
						{
							final String szRealDownData = ActivityHolder.formatFileSize(status.iRealDownBytes);
							//-下载任务完成
							text = LangUtil.fillPlaceholders(LangUtil.translateWithLong("下载完成：已下载[%2/%1]张图片, 约%3数据, 本次新增%4数据", status.iDownTotalPics),  status.iDownTotalPics
									,(status.iDownCachePics + status.iCurrentDownPics),szCacheData, szRealDownData);
							
							if(null != progressDialog) 
							{
								progressDialog.setNegativeText(LangUtil.translate("完成"));
								progressDialog.refresh();
							}
					    }
					    else
					    {
					    	// Remaining size is the estimate minus bytes already cached.
					    	final String szNeedDown = ActivityHolder.formatFileSize(status.iDownEstimateBytes - status.iDownCacheBytes);
					    	//-下载计算完毕
	    					text = LangUtil.fillPlaceholders(LangUtil.translateWithLong("计算完成：已下载[%2/%1]张图片, %3数据, 还需下载约%4数据", status.iDownTotalPics), status.iDownTotalPics
	    							,status.iDownCachePics,szCacheData,szNeedDown);
						    if(null != progressDialog)
				    		{
							    // A download button is offered only when some tiles are not
							    // cached; otherwise the dialog offers just "done".
							    if(status.iDownCachePics < status.iDownTotalPics)
							        progressDialog.setPositiveText(LangUtil.translate("下载"));
							    else
							        progressDialog.setNegativeText(LangUtil.translate("完成"));
							    progressDialog.refresh();
					    	}
				    	}
					}
				}
				if(null != progressDialog) 
				{
    				progressDialog.setMessage(text);
    				progressDialog.refresh();
    			}
					
				}
				else{
					JNIOVar.SetDownloadStep(0);
					// Only -100 has its own text; other non-positive steps set an empty message.
					if(status.nSetup == -100) text = LangUtil.translate("一次性下载的地图太多，请分成多块区域下载或降低下载级别");
					if(null != progressDialog) 
					{
						progressDialog.setMessage(text);
						progressDialog.refresh();
					}
				}
			
			break;
		
		case 2:
			// Sent when the native step is 0, so the controls become usable again.
			setButtonsEnabled(false);
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	if(seekBar == endLevelSeek)
    	{
    		// Also fires for setProgress calls made in code, not only for user drags.
    		endLevel = progress + 1;
    		UiHelper.setTextIfChanged(endLevelValue, "" + endLevel);
    	}
    	else if(seekBar == startLevelSeek)
    	{
    		startLevel = progress + 1;
    		UiHelper.setTextIfChanged(startLevelValue, "" + startLevel);
    	}
    }
	
	@Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
	
	@Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result from the area screen (request 4) reloads the area names.
		if ((requestCode == 4) && (resultCode == RESULT_OK))
    	{
			refreshSelectedAreas();
    	}
	}
	
	public void showWifiWarning()
	{
		oFun.showQuestionDialog(this, LangUtil.translate("下载地图"), LangUtil.translate("检测到当前可能不是使用wifi连接, 可能需要消耗手机流量\n确定继续吗？"),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Confirming goes through startDownload, so the disk check still applies.
						DownloadMapActivity.this.startDownload();
					}
				}, LangUtil.translate("确定"));
	}

	/**
	 * Set when a download thread starts and passed to getStepText as its second argument.
	 */
	int mapIdAtStart = 0;
	

}
