/*
 * Checks for a newer app version and downloads it. onCreate registers callbacks for commands 52
 * and 54 and then sends command 51; onResult sends 52 to showVersionInfo and 54 to
 * setUpgradeStopped. The upgrade button calls startUpgrade, which may first ask for confirmation,
 * then saves the database and prepares the apk file. beginUpgrade then starts a worker thread that
 * polls the received length, requests more data and posts progress. When the loop stops,
 * endUpgrade verifies the file and posts msgEnd. The worker reaches the UI only through handler
 * messages, and the volatile upgradeState, set by cancel, back, destroy or command 54, ends its
 * loop.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

//升级App提示对话框
public class UpgradeAppActivity extends DebounceActivity implements View.OnClickListener, ResultCallback
{
	TextView versionText = null;
	Button upgradeButton, cancelButton, reupgradeButton, newFeaturesButton;	
	ProgressBar progressBar = null;
	
	VersionInfo versionInfo = null;
	/**
	 * Byte offset of data requested so far; MyPrepareUpgrade sets it and each
	 * SendGetNewVersionDateCmd return advances it.
	 */
	long sentLen;
	String apkPath;

	/**
	 * Last percentage shown; the worker posts progress only when its value differs from this.
	 */
	int progress = 0;
	

	/* msgEnd 消息的 arg 状态以下列常量为准
	 */
	public final int msgProgress = 1;
	/**
	 * For msgEnd, arg1 holds one of the result constants below.
	 */
	public final int msgEnd = 2;
	public final int resultRunning = 1;
	public final int resultCanceled = 2;
	public final int resultError = 3;
	public final int resultOk = 4;
	public final int resultBadChecksum = 5;

	/**
	 * volatile because the UI thread writes it while the worker loop reads it on every pass.
	 */
	volatile int upgradeState;
	
	Handler handler = null;
	


    /**
     * After this the loop exits, endUpgrade keeps resultError, and the handler shows the
     * download-error message.
     */
    public void setUpgradeStopped() { upgradeState = resultError; }
	
    void initTexts()
    {
        UiHelper.setTextIfChanged(versionText,LangUtil.format("\n%s\n",LangUtil.translate("当前版本")));
        UiHelper.setTextIfChanged(newFeaturesButton,LangUtil.translate("新特性"));
        UiHelper.setTextIfChanged(upgradeButton,LangUtil.translate("升级"));
        UiHelper.setTextIfChanged(cancelButton,LangUtil.translate("取消"));
    }
	
	/**
	 * The busy flag and the disabled buttons stay that way until the msgEnd handler resets them.
	 */
	public void beginUpgrade()
	{
		oFun.setFlag(AppSettings.busyFlag, true);

		upgradeButton.setEnabled(false);
		reupgradeButton.setEnabled(false);

		// Must be set before the thread starts, or a state left at canceled or error would skip
		// the loop.
		upgradeState = resultRunning;

		new Thread() {		//开始升级
			public void run() {
				boolean isCompleted = false;
				long newVerLen;
				AppLog.logInfo(this, "MyBeginUpgrade thread Begin , stop:"+upgradeState );
				
				for(;upgradeState==resultRunning;) {
					JNIOCommon.USLEEP(50);
					newVerLen = JNIOVar.GetUpgradeLen();
					// The percentage uses integer math: 512000 of 1024000 bytes gives 50.
					int progress = (int)(newVerLen*100/versionInfo.iVersionLen);
					if (progress != UpgradeAppActivity.this.progress)
						sendUpgradeMessage(msgProgress, progress );
					// The download counts as complete only when the received length equals the
					// expected size exactly.
					if (newVerLen == versionInfo.iVersionLen) {
						isCompleted = true;
						break;
					}
					// Requests more only while the requested bytes stay under 10240 ahead of the
					// received bytes: with 20000 received, 30000 sent requests more, but 30300
					// sent waits.
					if (sentLen < versionInfo.iVersionLen && sentLen < newVerLen + 10240)
						sentLen += JNIOMapLib.SendGetNewVersionDateCmd(versionInfo.iVersion, versionInfo.iVersionLen, (int)sentLen);
				}

				// If the loop broke on completion the state is still resultRunning, and endUpgrade
				// replaces it with the check result.
				endUpgrade( upgradeState, isCompleted);		//结束升级
				
				AppLog.logInfo(this, "MyBeginUpgrade thread End , stop :" + upgradeState);
			}
		}.start();
	}
	
	
	/**
	 * Runs on the worker thread. MyEndUpgrade gets the completion flag, the apk path as GBK bytes
	 * and the expected MD5. Its result replaces only resultRunning, so a canceled or error state
	 * is kept; a completed download that fails the check reports resultBadChecksum.
	 */
	public void endUpgrade(int result, boolean isCompleted )
	{
		int s;
		boolean b = JNIOMapLib.MyEndUpgrade( isCompleted, DataUtils.gbkBytes(apkPath), versionInfo.iMd5Value );		
		
		if ( b)
			s = resultOk;
		else
			s = resultBadChecksum;	//校验数据失败

		
		if (result == resultRunning)
			result = s;

		sendUpgradeMessage( msgEnd, result );
	}
	
	//升级提示对话框发送升级消息
	public void sendUpgradeMessage( int what, int arg )
	{
		// The handler from initHandler must exist before the worker posts, which onCreate ensures.
		Message msg = Message.obtain(); 
		msg.what = what;				//升级消息类别: 1 = progress, 2 = end
		msg.arg1 = arg;				//进度或升级状态
		this.handler.sendMessage( msg );
	}

	public UpgradeAppActivity()
	{
		upgradeState = resultRunning;
		handler = null;
	}
	
	/**
	 * Called from the handler, so it runs on the UI thread that owns progressBar.
	 */
	public void setUpgradeProgress(int newValue) {
		progress = newValue;
		progressBar.setProgress(newValue);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches neither finish the activity here nor reach the normal handling, since
		// onTouchEvent consumes them.
		CompatHelper.setFinishOnTouchOutsideCompat(this, false);
		
		oFun.applyWindowMode(this, 3);
		setContentView(ResourceIds3.layoutUpgradeApp);
		setTitle(LangUtil.translate("检查更新"));		
		
		versionText = (TextView) this.findViewById(ViewIds.textVersion);
		progressBar = (ProgressBar)this.findViewById(ViewIds.progressUpgrade);
		
		upgradeButton = (Button) this.findViewById(ViewIds.btnUpgrade);
		cancelButton = (Button) this.findViewById(ViewIds.btnCancel);
		reupgradeButton = (Button) this.findViewById(ViewIds.btnReupgrade);
		newFeaturesButton = (Button) this.findViewById(ViewIds.btnNewFeatures);

		initTexts();	
		
		upgradeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		reupgradeButton.setOnClickListener(this);
		newFeaturesButton.setOnClickListener(this);

		upgradeButton.setEnabled(false); 
		newFeaturesButton.setEnabled(false);
		
		
		boolean isFullScreen = oFun.hideStatusBarWhenFullScreen();
        // The reupgrade button appears only when hideStatusBarWhenFullScreen returns true.
        UiHelper.setVisibilityIfChanged(reupgradeButton,isFullScreen ? View.VISIBLE:   View.GONE);

        initHandler();
		
		// The callbacks for 52 and 54 are registered before command 51 is sent.
		OmCmdCallback.SetNoCmdCallback(2, false, null );
		OmCmdCallback.SetCmdCallback(52, true, 15, this);
		OmCmdCallback.SetCmdCallback(54, true, 0, this);

		JNIOmClient.SendCmdByte(51, 2, null );
	}
	protected void onDestroy() {
		// Setting resultCanceled stops a running worker loop; the calls with false unregister the
		// callbacks added in onCreate.
		oFun.setFlag(AppSettings.busyFlag, false);
		if (upgradeState != resultCanceled)
			upgradeState = resultCanceled;

		OmCmdCallback.SetCmdCallback(52, false, 15, this);
		OmCmdCallback.SetCmdCallback(54, false, 0, this);	
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			upgradeState = resultCanceled;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);    	
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(MapFunctions.isOutsideTouchDown(this, event)) return true;
		return super.onTouchEvent(event);
	}
	
    void initHandler()
    {
    	// Created on the UI thread in onCreate, so messages from the worker are handled there.
    	// msgEnd re-enables the buttons; resultCanceled shows no message.
    	handler = new Handler() {
			public void handleMessage(Message msg) {
				int state;
				int progress;
				
				switch (msg.what) {    
				case msgEnd:        
					oFun.setFlag(AppSettings.busyFlag, false);
					upgradeButton.setEnabled(true);
					reupgradeButton.setEnabled(true);
					state = msg.arg1;							
					AppLog.logInfo(this, LangUtil.format("MSG_SET_UPGRADE_END :%s arg:%s",AppUtils.formatApkName(versionInfo.iVersion),state));
					if ( state == resultOk) {
						promptInstall();			
					} else if ( state == resultBadChecksum) {
						oFun.showMessage(UpgradeAppActivity.this, LangUtil.translate("文件下载完成, 但数据校验出错, 请重新下载"));
					} else if ( state == resultError){	//升级中途被打断
						oFun.showMessage(UpgradeAppActivity.this, LangUtil.translate("下载过程中出现错误, 请重新下载"));
					}					
					break;
				case msgProgress: 
					progress = msg.arg1;
					setUpgradeProgress(progress);
					break;    
				default:            
					break;          
				}        
			}    
		};
	}
   
    public void showVersionInfo(VersionInfo vi) {
       	String info;

 		if (vi == null) {
   			oFun.showMessage(this, LangUtil.translate("检测新版本失败, 请检测网络是否可用"));
			return;
		}

    	versionInfo = vi;
    	
		// Versions are three decimal digits: 523 is shown as 5.2.3 (523/100 = 5, (523%100)/10 = 2,
		// 523%10 = 3). A server version of 0 is treated as up to date.
		if ( vi.iVersion == 0 || AppSettings.versionCode >= vi.iVersion) {
			info = LangUtil.format("%s\n",LangUtil.translate("当前版本已是最新版本,不需要更新"));
		} else {
			info = LangUtil.fillPlaceholders(LangUtil.translate("当前版本为: %1.%2.%3, 服务器最新版本为: %4.%5.%6\n最新版本大小: %7 字节"), 
												AppSettings.versionCode / 100, (AppSettings.versionCode /10 ) % 10, AppSettings.versionCode % 10, 
												vi.iVersion / 100, (vi.iVersion % 100) / 10 , vi.iVersion % 10, vi.iVersionLen );
			upgradeButton.setEnabled(true); 
			
			// New features can be viewed only when the server sent their text.
			if (vi.strVersionInfo != null) {
				newFeaturesButton.setEnabled(true);
			}
		}
		
		UiHelper.setTextIfChanged(versionText,info);	
    }
  
    void promptInstall()
    {
    	DialogInterface.OnClickListener btListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	AppUtils.mainActivity.installApk(AppUtils.formatApkName(versionInfo.iVersion));
            }
        };
       
    	oFun.showConfirmDialog(this, LangUtil.translate("奥维互动地图"),LangUtil.translate("下载完成, 是否要现在安装"),
    			btListener,LangUtil.translate("确定"));

    }
    
	public void onClick(View v) {
		if (v == upgradeButton ) {
			if (versionInfo == null) {
    			oFun.showMessage(this, LangUtil.translate("没有检测到版本信息 ..."));
				return;
			}
			if (versionInfo.iVersion == 0 || AppSettings.versionCode >= versionInfo.iVersion) {	//当前版本已是最新版本
    			oFun.showMessage(this, LangUtil.translate("当前版本已是最新版本,不需要更新"));
			} else {
				startUpgrade(true);
			}
		} else if ( v == reupgradeButton ) {
			if (versionInfo == null) {
    			oFun.showMessage(this, LangUtil.translate("没有检测到版本信息 ..."));
				return;
			}
			// Unlike the upgrade button, this skips the comparison with the installed version, so
			// any nonzero version can be downloaded again.
			if (versionInfo.iVersion == 0) {	//当前版本已是最新版本
    			oFun.showMessage(this, LangUtil.translate("当前版本已是最新版本,不需要更新"));
			} else {			
				startUpgrade(true);
			}

		} else if ( v == cancelButton ) {			// cancelButton, active same as back key
			upgradeState = resultCanceled;
			finish();
		} else if ( v == newFeaturesButton ) {
			
			// The text is decoded and CRLF line ends are turned into LF for display.
			if (versionInfo != null && versionInfo.strVersionInfo != null) {
				String verInfo = DataUtils.bytesToString(versionInfo.strVersionInfo);				
		        if ( verInfo != null)
		        	oFun.showMessage(this, verInfo.replace("\r\n", "\n"));
			}
		}			
		
	}
	
	@Override
	public void onResult(NativeHandle nativeHandle) {
		// group carries the command number the callback was registered for.
		int cmd = nativeHandle.group;
		if(cmd == 52) showVersionInfo((VersionInfo) nativeHandle.extra);
		else if(cmd == 54) setUpgradeStopped();
	}
	
	public void startUpgrade(boolean isCheckUpgradePermission)
	{
		// If installs from unknown sources are not allowed, a confirmation is shown first; its
		// continue button calls this again with false to skip the check.
		if ( isCheckUpgradePermission && !oFun.canInstallPackages(this)) {
			DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startUpgrade( false );
				}
			};
			oFun.showConfirmDialog(this, null,
					LangUtil.translate("检测到您的设备不允许安装来自未知来源的应用, 建议您使用设备自带的应用商店进行升级!\n若继续安装将需要您手动允许\"未知来源\"选项"),
					agreeListener, LangUtil.translate("继续"));
			return;
		}		
		
		// Configuration is saved and committed before the download begins.
		JNIOMapSrv.DbSaveCfg( true, false);				//用内存覆盖到数据文件保存
		JNIOMapSrv.DbMapCommit();
						
        // Deletes the apk of the installed version from appDir before preparing the new file.
        AppUtils.deleteFileOrDir(LangUtil.format("%s/%s",AppUtils.mainActivity.appDir,AppUtils.formatApkName(AppSettings.versionCode)), true);
		apkPath = LangUtil.format("%s/%s",AppUtils.mainActivity.appDir,AppUtils.formatApkName(versionInfo.iVersion));
		sentLen = JNIOMapLib.MyPrepareUpgrade(DataUtils.gbkBytes(apkPath), versionInfo.iVersionLen );
		
		// A negative result from MyPrepareUpgrade starts nothing and shows no message.
		if ( sentLen >= 0)
			beginUpgrade();
	}
}
