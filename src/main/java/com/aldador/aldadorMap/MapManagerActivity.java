/*
 * Drives a screen that runs bulk map-database jobs: computing, deleting, importing, checking for
 * and applying updates, saving the browse cache and reorganising the data. Each job runs as native
 * calls on a background thread. A button or dialog choice calls startOperation, which validates
 * the inputs into fields, marks the screen busy and starts the thread; the caller then opens a
 * progress dialog, which starts the timer. The worker and onTick share state only through native
 * argument blocks: the thread sets a thread-function flag to started and then finished, and onTick
 * polls that flag and the counters to refresh the dialog and, once finished, re-enable the
 * buttons.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

public class MapManagerActivity extends ImmersiveBaseActivity implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener,CheckBox.OnCheckedChangeListener,Timer2.TimerListener
{
    /**
     * Request code for the area picker; its result only refreshes the area text.
     */
    public final int requestSelectArea=101;
    /**
     * Request code for picking a folder to import; a result with extras starts operation 12, while
     * file picks use the literal 21101.
     */
    public final int requestSelectDir=102;
	StatusBarToolbar toolbar;
	TextView textTitle;
	TextView textClose;
	TextView textMapTypeTitle;
	Button btnMapType;
	LinearLayout layoutMapMode;
	TextView textMapModeTitle;
	CheckBox checkBigFont;
	TextView textStartLevel;
	SeekBar seekStartLevel;
	TextView textEndLevel;
	SeekBar seekEndLevel;
	Button btnAreaRange;
	Button btnSelectArea;
	EditText editArea;
	ImageButton btnCompute;
	ImageButton btnDelete;
	ImageButton btnReduction;
	ImageButton btnSaveTmp;
	
	TextView textCompute;
	TextView textUpdate;
	TextView textCheckUpdate;
	TextView textImportMap;
	TextView textDeleteMap;
	TextView textReduction;
	TextView textSaveTmp;
	ImageButton btnImport;
	ImageButton btnCheckUpdate;
	ImageButton btnUpdate;
	/**
	 * Read from the launch extras; when true the screen opens the reduction confirmation at once,
	 * and the BDB finish message reports recovered images.
	 */
	boolean mapDbDiskErr;
	TextView textStartLevelTitle;
	TextView textEndLevelTitle;
	TextView textAreaRangeTitle;
	TextView textAreaTitle;
	TextView textDbSize;
	TextView textTip;
					
	/**
	 * Indexed by areaRange, so its order must match the 0/1/2 codes and the index returned by the
	 * range dialog.
	 */
	String[] areaRangeNames={LangUtil.translate("全部"),LangUtil.translate("选择区域"),LangUtil.translate("反向选定区域")};
	int areaRange=0;//0:All;1:SelectArea;2:InvertSelectArea; //区域范围
	TreeNode mapTypeMenu;
	int mapType;		//地图类型
	/**
	 * Code of the current job, read by the worker and by onTick: 0 compute, 2 delete, 3 import
	 * file, 12 import folder, 4 reduction, 5 check update, 6 update, 9 save temporary cache;
	 * onTick also treats 1 as a copy.
	 */
	int operation;		//操作类型
	int startLevel;	//开始级别
	int endLevel;	//结束级别
	/**
	 * Set from the picker result and consumed once: the worker copies it and resets it to null
	 * before calling the native manager.
	 */
	String importPath=null;	//导入路径
	CustomAlertDialog progressDialog=null; //弹出框
	/**
	 * Set while a reduction is being cancelled; while true, onTick stops overwriting the dialog
	 * message so the cancel notice stays visible.
	 */
	boolean cancelling=false;
	boolean exiting=false; //退出事件锁定

	/**
	 * Drives onTick; started by openProgressDialog and cancelled when the job finishes or the
	 * activity is destroyed.
	 */
	Timer2 timer=new Timer2(this);

	/**
	 * Passed to the reduction worker; reset to 0 on each space check and set to 1 only when the
	 * user accepts the low-space warning for a changed part count.
	 */
	int reductionMode=0;	//数据整理模式
	
	/**
	 * 1 when the big-font box is checked, else 0; refreshed by checkInput before each job.
	 */
	int bigFont=0; //大字体
	
	/**
	 * False from startOperation until onTick sees the finished flag; gates the action buttons, the
	 * back key and toolbar navigation.
	 */
	boolean idle; //空闲时才允许操作
	/**
	 * Last worker started; used only to refuse a new job while it is still in the RUNNABLE state.
	 */
	public Thread managerThread=null;

	/**
	 * Sets every fixed label through the translation helper; setTextIfChanged leaves a view alone
	 * when its text already matches.
	 */
	void initText()
	{
		UiHelper.setTextIfChanged(textClose,LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(textTitle,LangUtil.translate("地图管理"));
		UiHelper.setTextIfChanged(textMapTypeTitle,LangUtil.translate("地图类型"));
		UiHelper.setTextIfChanged(textStartLevelTitle,LangUtil.translate("开始级别"));
		UiHelper.setTextIfChanged(textEndLevelTitle,LangUtil.translate("结束级别"));
		UiHelper.setTextIfChanged(textAreaRangeTitle,LangUtil.translate("区域范围"));
		UiHelper.setTextIfChanged(textAreaTitle,LangUtil.translate("区域"));
		UiHelper.setTextIfChanged(textMapModeTitle,LangUtil.translate("地图模式"));
		UiHelper.setTextIfChanged(btnSelectArea,LangUtil.translate("选择"));
		UiHelper.setTextIfChanged(textCompute,LangUtil.translate("计算地图"));
		UiHelper.setTextIfChanged(textDeleteMap,LangUtil.translate("删除地图"));
		UiHelper.setTextIfChanged(textReduction,LangUtil.translate("数据整理"));
		UiHelper.setTextIfChanged(textSaveTmp,LangUtil.translate("临时缓冲入库"));
		UiHelper.setTextIfChanged(textImportMap,LangUtil.translate("导入地图"));
		UiHelper.setTextIfChanged(textCheckUpdate,LangUtil.translate("检查更新量"));
		UiHelper.setTextIfChanged(textUpdate,LangUtil.translate("更新地图"));
		UiHelper.setTextIfChanged(checkBigFont,LangUtil.translate("大字体"));
		UiHelper.setTextIfChanged(textTip,LangUtil.translate("提示: 删除地图不会马上释放地图库空间，整理地图后会真正释放空间"));
	}
	/**
	 * Validates input, refuses a new job while the previous worker is runnable, and refuses saving
	 * the cache (9) for map type 100, the all-types choice. On success it marks the screen busy,
	 * records the operation, starts the worker and returns true. The caller must then open the
	 * progress dialog, because that starts the timer whose onTick detects completion and restores
	 * idle.
	 */
	public boolean startOperation( int X0)
	{
		// Besides validating, this stores bigFont, startLevel and endLevel in fields that the
		// worker reads afterwards.
		String strError=checkInput(X0);
		if(strError!=null){
			oFun.showError(this,strError);
			return false;
		}
		if(managerThread!=null&&managerThread.getState()==Thread.State.RUNNABLE){
			AppLog.logInfo(this,"thread running ... ");
			return false;
		}
		if(X0==9&&mapType==100){
			oFun.showMessage(this,null,LangUtil.translate("临时缓冲入库不能选择所有地图"));
			return false;
		}

		// Set before the thread starts so the global running flag covers the whole job; onTick and
		// onDestroy turn it off.
		oFun.setThreadRunning( AppSettings.threadRunningKey, true);
		idle=false;
		updateButtons();
		operation = X0;
		
		 //开启线程执行操作
		managerThread = new Thread() {
            @Override
            public void run() {
            	AppLog.logInfo(this,"ManagerThread begin ... ");
        		// Reduction uses its own argument block and flag, and every other operation uses
        		// the map-manager block, so onTick must check the flag that matches the operation.
        		if(operation==4){
        			// Zeroing first clears the counters and any finished flag left by an earlier
        			// run, so onTick cannot see a stale completion.
        			JNIOVar.ZeroDdrArg();
        			JNIOVar.SetDdrArgThreadFun(IntConstants.THREAD_STARTED);
        			JNIOVar.SetDdrArgMapType(mapType);
        			JNIOVar.SetDdrArgMode(reductionMode);
            		// The second argument false performs the real reduction; checkReductionSpace
            		// calls the same function with true to only measure.
            		JNIOMapSrv.DbDataReduction(0!=bigFont, false);
        			JNIOVar.SetDdrArgThreadFun(IntConstants.THREAD_FINISHED);
        		}else{
        			String str=importPath;
        			importPath=null;
        			JNIOVar.ZeroMmArg();
        			JNIOVar.SetMmArgThreadFun(IntConstants.THREAD_STARTED);
        			// Blocks until the job ends, filling the counters that onTick reads meanwhile.
        			JNIOMapSrv.MapManager( operation,areaRange, str, mapType, bigFont,startLevel,endLevel);
        			// Setting finished is the only completion signal onTick watches for.
        			JNIOVar.SetMmArgThreadFun(IntConstants.THREAD_FINISHED);
        		}
            	AppLog.logInfo(this,"ManagerThread end ... ");
            }
        };       
        managerThread.start();		
		return true;
	}
	/**
	 * Enables every action only when idle; the area picker also needs a range other than All (0).
	 */
	public void updateButtons()
	{
		btnSelectArea.setEnabled(areaRange!=0&&idle);
    	UiHelper.setButtonEnabled(btnSelectArea,areaRange!=0&&idle);
    	btnAreaRange.setEnabled(idle);
    	btnCompute.setEnabled(idle);
    	btnDelete.setEnabled(idle);
    	btnReduction.setEnabled(idle);
    	btnImport.setEnabled(idle);
    	btnCheckUpdate.setEnabled(idle);
    	btnUpdate.setEnabled(idle);
    	btnSaveTmp.setEnabled(idle);
	}
	/**
	 * Asks any unfinished worker to stop before finishing; the back key and toolbar call it only
	 * when idle.
	 */
	public void exitActivity()
	{
    	exiting=true;
    	stopThreadFun();
    	finish();
	}
	/**
	 * Reads the selection summary for the current range; called after range changes and after area
	 * picker results.
	 */
	public void updateAreaText()
	{
		String strText=MapFunctions.getSelectedAreaText(areaRange);
		UiHelper.setTextIfChanged(editArea,strText);	
	}
	/**
	 * Returns an error message, or null when the input is usable. Reduction (4) skips the area
	 * check, and any exception from parsing the levels is returned as its text.
	 */
	public String checkInput( int X0)
	{
		bigFont=checkBigFont.isChecked()?1:0;
		
		// The native call fills up to 100 selected area ids; the loop counts the leading non-zero
		// entries, so ids {7,12,0,...} give i=2 and a first id of 0 gives i=0.
		int[] a=new int[100];
		JNIOMapLib.GetSelectedAreaInfo(a, 1);
		int i;
		for(i=0;i<100&&a[i]!=0;i++){}
		// A range of Select (1) or Invert (2) with no area selected is rejected.
		if(X0!=4&&areaRange>=1&&i==0){
			return LangUtil.translate("没有选择区域");
		}
		try {
			// The level labels are kept 1-based by onProgressChanged, so the parsed numbers are
			// ready to use.
			startLevel=JNIOCommon.atoi(UiHelper.getTextViewText(textStartLevel));
			endLevel=JNIOCommon.atoi(UiHelper.getTextViewText(textEndLevel));
		} catch (Exception e) {
			return e.toString();
		}
		// Equal levels pass, so 5 to 5 covers a single level.
		if(startLevel>endLevel){
			return LangUtil.translate("开始级别不能大于结束级别");
		}
		return null;
	}

    /**
     * Validates with the delete code 2 first, so the confirmation shows the same levels the job
     * will use; the delete starts only after the user accepts.
     */
    public void confirmDelete()
    {
		String strError=checkInput(2);
		if(strError!=null){
			oFun.showError(this,strError);
			return;
		}
    	// Empty for All (0); the phrase fills placeholder %4 of the confirmation text.
    	String strArea="";
    	if      (areaRange==1)strArea=LangUtil.translate("指定区域的");
    	else if (areaRange==2)strArea=LangUtil.translate("指定区域之外的");
		String strMapType=MapUtils.getMapNameById(mapType);
		
		String strConfirm=null;
		strConfirm=LangUtil.translate("您确定要删除%1%2-%3级别的%4地图吗？");
        strConfirm=LangUtil.fillPlaceholders(strConfirm, strMapType,startLevel,endLevel,strArea);
        final MapManagerActivity activity = this;
		oFun.showConfirm(this, LangUtil.translate("温馨提示"), strConfirm,
				(dialog, which) -> activity.startDelete());
    }
    /**
     * With bRestart the OK button finishes this screen with result code 20012; otherwise the alert
     * just closes.
     */
    public void showFinishMessage(String strMsg,boolean bRestart)
    {
		DialogInterface.OnClickListener listener = null;
		if (bRestart) {
			listener = (dialog, which) -> {UiHelper.finishWithResult(MapManagerActivity.this, 20012, null);};
		}
		oFun.showAlert(this, null, strMsg, listener);
    }
    /**
     * Chooses the SQLite or the generic warning by engine type, then runs checkReductionSpace once
     * the user confirms.
     */
    public void confirmReduction()
    {
    	int iEngineType=JNIOMapSrv.GetMapDbEngineType();
    	String strConfirm=LangUtil.translate("数据整理将对整个地图数据库的数据进行分析清理，以消除数据错误和减少磁盘空间的占用，此操作耗时较长，整理时尽量不要切换到后台以防止数据损坏，的确要继续吗？");
    	if(iEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE()){
    		strConfirm=LangUtil.translate("数据整理将对当前地图类型数据库的数据进行分析清理，释放删除地图时遗留的磁盘空间并清除损坏的文件。当数据库很大并且删除的数据较多时可能会需要较长时间，为防止数据丢失整理时尽量不要切换到后台。您确定要继续吗？");
    	}
        final MapManagerActivity activity = this;
        oFun.showConfirm(this,LangUtil.translate("温馨提示"), strConfirm,
				(dialog, which) -> activity.checkReductionSpace());
    }
	public void startDelete()
	{
		if(!startOperation(2)) return;
		openProgressDialog(LangUtil.translate("删除地图"),LangUtil.translate("正在删除地图"));
	}
	/**
	 * Opens the file picker with request code 21101; SQLite engines accept three extensions, other
	 * engines only ovtmp.
	 */
	public void selectImportFile()
	{
		String[] strPatten={"ovtmp"};
		if(JNIOMapSrv.GetMapDbEngineType()==JNIODef.DB_ENGINE_TYPE_SQLITE()){
			strPatten = new String[] { "ovtmp", "ov", "sdb" };
		}
        Bundle bundle=new Bundle();
        bundle.putStringArray( "strPatten", strPatten);
        UiHelper.startActivityForResultWithExtras(MapManagerActivity.this
				,FileSelectActivity.class, 21101, bundle);
	}
    /**
     * Uses the literal 102, equal to requestSelectDir, so onActivityResult starts the folder
     * import (12).
     */
    public void selectImportDir()
    {
        Bundle bundle=new Bundle();
        bundle.putBoolean("bDirPatten", true);
        UiHelper.startActivityForResultWithExtras(MapManagerActivity.this
				,FileSelectActivity.class, 102, bundle);
    }
	/**
	 * Does nothing when no dialog is open; otherwise it dismisses the dialog and asks any
	 * unfinished worker to stop.
	 */
	public void closeProgressDialog()
	{
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
			stopThreadFun();
		}
	}
    /**
     * With bMapType true the map type is re-read from the menu and the map-mode row hidden; with
     * false the current mapType is kept. The size read depends on the big-font box, and type 100
     * gets the all-types label.
     */
    void updateDbSize( boolean bMapType)
    {
    	if(bMapType){
			mapType =mapTypeMenu.getCurrentIntValue();
			UiHelper.setVisibilityIfChanged(layoutMapMode,View.GONE);
    	}
    	
    	int iMapType = mapType;
    	
    	int bConvert = checkBigFont.isChecked() ? 1 : 0;
    	
		long llSize=JNIOMapSrv.DbGetFileLen(iMapType, bConvert);
		String strMapType=LangUtil.translate(iMapType==100?"所有地图类型的数据库大小":"当前地图类型的数据库大小");
		
		String strSize=LangUtil.format("%s: %s", strMapType,AppUtils.formatFileSize(llSize));
		UiHelper.setTextIfChanged(textDbSize,strSize);
    }
    /**
     * Keeps an existing dialog and leaves the timer alone in that case. Otherwise it starts the
     * timer and resets cancelling so progress text shows again.
     */
    void openProgressDialog( String strTitle,String strMsg)
    {
    	if(progressDialog!=null) return;
		// onTick is the only code that restores idle, so every started job needs this timer
		// running.
		timer.schedule(500L,200L);
		cancelling=false;
    	final MapManagerActivity activity = this;
		progressDialog= oFun.showProgressDialog(this, strTitle, strMsg, (dialog, which) -> {
			// Cancelling a reduction keeps the dialog open with a waiting message and no button
			// until onTick sees the finished flag. Other jobs close at once and refresh the size.
			// After completion onTick relabels the button, and pressing it takes this else path.
			if(activity.operation==4){
				activity.progressDialog.setPositiveText(null);
				activity.cancelling=true;
				activity.stopThreadFun();
				activity.progressDialog.setMessage(LangUtil.translate("正在取消操作, 请稍候 ..."));
				activity.progressDialog.refresh();
			}else{
				activity.closeProgressDialog();
				activity.updateDbSize(false);
			}
		}, LangUtil.translate("取消"));
    }
    /**
     * Compares free storage with the space the reduction needs before anything starts. For SQLite
     * a measuring pass (DbDataReduction with true) fills the needed space and the counts; for
     * other engines the need is the current database size.
     */
    public void checkReductionSpace()
	{
    	String strError;

    	long llTotelGetLen=StoragePaths.getStorageSize();
    	// A negative size means the storage information could not be read.
    	if(llTotelGetLen<0L) {
    		strError=LangUtil.translate("获取空间信息失败");
    		oFun.showError(this,LangUtil.format("%s, %s",strError,LangUtil.translate("请检测存储路径是否存在")));
    		return;
    	}
    	long iTotelUseLen;
    	int bConvert = checkBigFont.isChecked() ? 1 : 0;
    	int iEngineType=JNIOMapSrv.GetMapDbEngineType();
    	if(iEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE()){
    		JNIOVar.ZeroDdrArg();
    		JNIOVar.SetDdrArgMapType(mapType);
			JNIOVar.SetDdrArgThreadFun(IntConstants.THREAD_STARTED);
    		// Measuring only; when it returns false no job starts.
    		if(!JNIOMapSrv.DbDataReduction(bConvert!=0,true)){
    			oFun.showError(this,LangUtil.translate("未知错误"));
    			return ;
    		}
    		VcDbDataReductionArg ddArg=JNIOVar.GetDbDataReductionArg();
    		iTotelUseLen=ddArg.nReductionNeedSpace;
    	}else{
    		iTotelUseLen=JNIOMapSrv.DbGetFileLen(mapType, bConvert);
    	}

    	reductionMode=0;
		final MapManagerActivity activity = this;
		// For SQLite it ends with a message when nothing needs reorganising and otherwise shows a
		// summary before confirming; other engines start at once. Released space is shown in whole
		// MiB by integer division, so 5767168 bytes / 1048576 = 5.
		VoidCallback runAlertFun =()->
		{
			if(iEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE()){
	    		VcDbDataReductionArg ddArg=JNIOVar.GetDbDataReductionArg();
	    		if(ddArg.nReductionLen<=0L&&ddArg.nErrFile<=0){
	    			oFun.showMessage(activity,null
		    				,LangUtil.translate("经过分析，您的当前地图类型的数据不需要整理"));
	    			return;
	    		}
				String strTotal = LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("共有%2空间(%1条记录)需要整理, 整理后约释放%3兆空间", ddArg.nReductionRec)
						, ddArg.nReductionRec,JNIOCommon.hfmtbytes(ddArg.nReductionLen),(int)(ddArg.nReductionReleaseLen/1048576L));
	    		if(ddArg.nErrFile>0){
					strTotal += LangUtil.format(", %s",
							LangUtil.fillPlaceholders(LangUtil.translateWithLong("本次整理将删除%1个损坏的文件", ddArg.nErrFile)
							, ddArg.nErrFile));
	    		}
				strTotal += LangUtil.format("\n%s", LangUtil.translate("确定要继续吗？"));
				oFun.showConfirm(activity, null, strTotal,(dialog, which) -> activity.startReduction());
			}else{
				activity.startReduction();
			}
		};
    	// Same path with reductionMode set to 1, used only after the user accepts the
    	// changed-part-count warning.
    	VoidCallback runAlertFunEx =()->
    	{
    		activity.reductionMode=1;
    		runAlertFun.invoke();
    	};
    	// Adds a 1 MiB margin. With 100 MiB free and a 99.5 MiB need, the sum of 100.5 MiB is at
    	// least the free space, so the low-space branch runs.
    	iTotelUseLen+=1048576L; //多加1兆
		String strError2=null;
		if(iTotelUseLen>=llTotelGetLen){
			boolean bNoSpace=true;
			// Non-SQLite engines get a second check: if the largest part file fits, the reduction
			// can still run, but with a changed part count the user must first accept that
			// interrupting it can lose all map data.
			if(iEngineType!=JNIODef.DB_ENGINE_TYPE_SQLITE()){
				boolean bPartNumberChange=JNIOMapSrv.IsMapPartNumberChange();
				iTotelUseLen=JNIOMapSrv.DbGetMaxPartFileLen();
				if(iTotelUseLen<llTotelGetLen){
					if(bPartNumberChange){
						String strMsg=LangUtil.translate("您地图数据所在的分区剩余空间太少, 若强行进行整理, 则整理过程当中不可中断, 否则会导致地图数据全部丢失, 是否要继续？");
						oFun.showConfirm(this, LangUtil.translate("温馨提示")
							, strMsg,(dialog, which) -> runAlertFunEx.invoke());
						return;
					}
					bNoSpace=false;
				}
			}
			// Placeholder %1 takes the needed size and %2 the free size, so strB is passed before
			// strA.
			if(bNoSpace){
				String strA = AppUtils.formatFileSize(llTotelGetLen);
				String strB = AppUtils.formatFileSize(iTotelUseLen);
				String strMsg = LangUtil.translate("至少需要%1空间, 当前只有%2");
				strMsg = LangUtil.fillPlaceholders(strMsg, strB, strA);
				strError2 = LangUtil.format("%s\n%s",
						LangUtil.translate("您地图数据所在的分区剩余空间不足, 无法进行整理"), strMsg);
				oFun.showError(this, strError2);
				return;
			}
		}

		// Reached when enough space is free, or on a non-SQLite engine whose largest part fits
		// with an unchanged part count.
		runAlertFun.invoke ();
	}
    /**
     * Resets each thread-function flag to 0 only when it is set and not yet finished, so a
     * completed job keeps its finished state for onTick.
     */
    void stopThreadFun()
    {
		int i=JNIOVar.GetMmArgThreadFun();
    	int iTd2=JNIOVar.GetDdrArgThreadFun();
		if(i!=0&&i!=IntConstants.THREAD_FINISHED){
			JNIOVar.SetMmArgThreadFun(0);
		}
		if(iTd2!=0&&iTd2!=IntConstants.THREAD_FINISHED){
			JNIOVar.SetDdrArgThreadFun(0);
		}
    }
	/**
	 * Runs on each timer tick. When the flag for the current operation reads finished, it restores
	 * idle, stops the timer and builds a completion text; otherwise it builds a progress text. The
	 * text reaches the dialog only while no cancel is under way.
	 */
	@Override
	public void onTick(Timer2 timer)
    {
    	MapDownStatus status=new MapDownStatus();
		int i=JNIOVar.GetMmArgThreadFun();
    	int iTd2=JNIOVar.GetDdrArgThreadFun();
		VcMapManagerArg mmArg=JNIOVar.GetMapManagerArg();
		VcDbDataReductionArg ddArg=JNIOVar.GetDbDataReductionArg();
		String strStat;
		// Reduction reports through the reduction block and all other codes through the
		// map-manager block.
		if((operation!=4&&i== IntConstants.THREAD_FINISHED)||(operation==4&&iTd2==IntConstants.THREAD_FINISHED)){
			oFun.setThreadRunning( AppSettings.threadRunningKey, false);
			idle=true;
			updateButtons();
			this.timer.cancel();
			long lln=0;
			// Reduction closes the dialog and shows a separate alert instead. A restart is asked
			// for on BDB only when disk errors were being handled and images were recovered, and
			// on other engines when space was freed or broken files were removed.
			if(operation==4){
				if(progressDialog!=null) closeProgressDialog();
				strStat=LangUtil.translate("数据库整理完毕");
				boolean bRestart=false;
				if(JNIOMapSrv.GetMapDbEngineType()==JNIODef.DB_ENGINE_TYPE_BDB()){
					if(mapDbDiskErr){
						strStat+=LangUtil.format(",%s\n%s",LangUtil.translate("数据异常已解决")
								,LangUtil.fillPlaceholders("%1(%2)",
										LangUtil.fillPlaceholders(LangUtil.translateWithLong("共恢复%1张图片", ddArg.nDealRec),ddArg.nDealRec),
										LangUtil.fillPlaceholders(LangUtil.translateWithLong("总共%1张", ddArg.nTotalRec), ddArg.nTotalRec)
								));
						if(ddArg.nDealRec!=0){
							bRestart=true;
						}
					}
				}else{
					strStat+=LangUtil.format(",%s",LangUtil.fillPlaceholders(LangUtil.translateWithLong("本次整理共释放出%2空间，删除了%1个损坏的文件。",ddArg.nErrFile)
							, ddArg.nErrFile,JNIOCommon.hfmtbytes(ddArg.nReductionLen)));
					if(ddArg.nReductionLen!=0L||ddArg.nErrFile!=0){
						bRestart=true;
					}
				}
				if(bRestart){
					strStat+=LangUtil.format("\n%s",LangUtil.translate("您需要重新启动程序"));
				}
				showFinishMessage(strStat,bRestart);
				return;
			}else if(operation==0){
				lln=mmArg.nDealRec;
				strStat=LangUtil.fillPlaceholders(LangUtil.translateWithLong("计算完毕, 图片:%1张(总共:%2)",lln),lln, AppUtils.formatFileSize(mmArg.nDealBytes));
			}else if(operation==1||operation==3||operation==12){
				// Folder import (12) reports nDealBytesExt, the other copies nDealBytes; imports
				// also refresh the database size.
				if(operation==12){
					lln=mmArg.nDealBytesExt;
				}else{
					lln=mmArg.nDealBytes;
				}
				strStat=LangUtil.fillPlaceholders(LangUtil.translate("复制完毕，本次总共增量复制 %1 数据"), AppUtils.formatFileSize(lln));	
				if(operation==3||operation==12){
					if(operation==12)
						strStat+=LangUtil.format(", %s %d/%d",LangUtil.translate("处理文件数"),mmArg.iSdbPos,mmArg.iSdbCnt);
					updateDbSize(false);
				}
			}else if(operation==2){
				lln=mmArg.nDealRec;
				strStat=LangUtil.fillPlaceholders(LangUtil.translateWithLong("地图删除完毕, 共删除 %2(%1张) 数据",lln),lln, AppUtils.formatFileSize(mmArg.nDealBytes));
			}else if(operation==5){
				lln=mmArg.nTotalRec;
				String strA=LangUtil.fillPlaceholders(LangUtil.translateWithLong("计算完毕, 共有 %2 数据(%1张)",lln),lln, AppUtils.formatFileSize(mmArg.nTotalBytes));
				// Records still to update are the total minus the ones present, so 1000 total with
				// 800 present gives 200.
				lln=mmArg.nTotalRec-mmArg.nDealRec;
				String strB=LangUtil.fillPlaceholders(LangUtil.translateWithLong("需要更新 %2(%1张)",lln),lln, AppUtils.formatFileSize(mmArg.nTotalBytes-mmArg.nDealBytes));
				strStat=LangUtil.fillPlaceholders("%1，%2",strA,strB);
			}else{
				lln=mmArg.nTotalRec-mmArg.nDealRec;
				// The count shown is nTotalRec minus nDealRec and the size is nDealBytes minus
				// nTotalBytes; the size label is refreshed afterwards.
				strStat=LangUtil.fillPlaceholders(LangUtil.translateWithLong("更新完毕, 一共更新了 %2 数据(%1张)",lln),lln, AppUtils.formatFileSize(mmArg.nDealBytes-mmArg.nTotalBytes));
				updateDbSize(false);
			}
			// The finished dialog stays open with a done button so the result can be read.
			if(progressDialog!=null&&!cancelling){
				progressDialog.setMessage(strStat);
				progressDialog.setPositiveText(LangUtil.translate("完成"));
				progressDialog.refresh();
			}
		}else{		
			JNIOVar.GetDownloadStatu(status);
			double lfProgress=0.0;
			// Guards the division, so a zero total leaves the percentage at 0; 250 of 1000 records
			// gives 25.00%.
			if(mmArg.nTotalRec!=0){
				lfProgress=((mmArg.nDealRec*100.0)/mmArg.nTotalRec);
			}
			strStat = LangUtil.fillPlaceholders(
					LangUtil.translate("已处理记录数: %1/%2[%3%%]")
					, mmArg.nDealRec,mmArg.nTotalRec,LangUtil.format("%.2f",lfProgress));	
			// Both counters at zero means nothing has been counted yet; equal non-zero counters
			// mean every record is handled but the commit is pending, which compute does not
			// report.
			if(mmArg.nDealRec==0&&mmArg.nTotalRec==0){
				//尚无记录时显示为正在分析数据库
				strStat=LangUtil.translate("正在分析数据库");
			}else if(mmArg.nDealRec==mmArg.nTotalRec&&operation!=0){
				strStat += LangUtil.format(", %s", LangUtil.translate("正在提交数据库, 请稍候 ..."));
			}
			if(operation==0){	//计算
				strStat = LangUtil.fillPlaceholders(LangUtil.translate("正在计算本地地图数据 ... 现有 %1 数据, %2")
						, AppUtils.formatFileSize(mmArg.nDealBytes),strStat);
			}else if(operation==2){	//删除数据
				strStat = LangUtil.fillPlaceholders(LangUtil.translate("正在删除数据 ... 已删除 %1 数据, %2")
						, AppUtils.formatFileSize(mmArg.nDealBytes),strStat);
			}else if(operation==1||operation==3	//拷贝数据
					||operation==12){
				strStat = LangUtil.fillPlaceholders(LangUtil.translate("正在复制，已复制 %1 数据，%2")
						, AppUtils.formatFileSize(mmArg.nDealBytes),strStat);
				if(operation==12)
					strStat+=LangUtil.format(", %s %d/%d",LangUtil.translate("处理文件数"),mmArg.iSdbPos,mmArg.iSdbCnt);
			}else if(operation==4){
				lfProgress=0.0;
				if(ddArg.nTotalRec!=0){
					lfProgress=((ddArg.nDealRec*100.0)/ddArg.nTotalRec);
				}
				// Capped so the text never reads 100% while the finished flag is still unset.
				if(lfProgress>99.99) lfProgress=99.99;
				strStat=LangUtil.fillPlaceholders(LangUtil.translate("已处理记录数: %1/%2[%3%%]")
						,ddArg.nDealRec,ddArg.nTotalRec,LangUtil.format("%.2f",lfProgress));
				strStat = LangUtil.format("%s, %s", LangUtil.translate("正在整理地图数据"),strStat);
			}else if(operation==9) //临时缓冲入库
			{
				strStat = LangUtil.format("%s...%s, %s",LangUtil.translate("正在保存缓存地图数据到本地数据库")
						,AppUtils.formatFileSize(mmArg.nDealBytes),strStat);
			}else{
				// A non-zero bMapManagerCall in the download status marks a running update rather
				// than a check. Math.max keeps the percentage defined when the total is 0, and 30
				// of 120 pictures gives 25.
				if(0!=status.bMapManagerCall){	//更新
					strStat = LangUtil.fillPlaceholders(
							LangUtil.translateWithLong("正在更新, 第%2遍:已下载[%3/%1]张图片, 进度:%4%%", status.iDownTotalPics)
							, status.iDownTotalPics,status.iCurrentDealLoop, status.iDownCachePics + status.iCurrentDownPics,
							status.iCurrentDealPic * 100 / Math.max(status.iDownTotalPics, 1));
				}else{	//检查更新
				strStat = LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("正在计算，现有 %2 数据，需要更新 %3 (%1张)", mmArg.nTotalRec - mmArg.nDealRec)
										, mmArg.nTotalRec - mmArg.nDealRec,
										AppUtils.formatFileSize(mmArg.nTotalBytes), AppUtils.formatFileSize(mmArg.nTotalBytes - mmArg.nDealBytes));
				}
			}
		}
		
		if(progressDialog!=null&&!cancelling){
			progressDialog.setMessage(strStat);
			progressDialog.refresh();
		}
    }

	/**
	 * UiHelper's shared handling takes precedence when it returns 0 or more. Otherwise an area
	 * pick refreshes the text, and a file (21101) or folder (102) pick with extras stores the path
	 * and starts import 3 or 12.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0) return;

		if(requestCode==requestSelectArea) updateAreaText();
		else{
			BaseBundle extras=UiHelper.getResultExtras(resultCode,data);
			if(extras!=null&&(requestCode==21101||requestCode==requestSelectDir)){
				importPath=extras.getString("strPath");
				if(!startOperation(requestCode==requestSelectDir? 12 : 3)) return;
				openProgressDialog(LangUtil.translate("导入地图"),LangUtil.translate("正在导入地图"));	//开启定时器
			}
		}
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	// The big-font choice changes which database size is read, so the size label is refreshed.
    	if(buttonView==checkBigFont){
    		updateDbSize(false);
    	}
    }
    //OnClickListener 接口实现
	@Override
	public void onClick(View v)
	{
		// Dispatches every button; most actions go through startOperation and open the progress
		// dialog only when it returns true.
		if(v==textClose){
			UiHelper.finishWithOkExtras(this,null);
		}else if(v==btnSelectArea){
			UiHelper.startActivityForResultWithExtras(MapManagerActivity.this
					,AreaSelectActivity.class, requestSelectArea,null);
		}else if(v==btnCompute){	//计算
			if(startOperation(0)){
				openProgressDialog(LangUtil.translate("计算地图"),LangUtil.translate("正在计算地图"));
			}
		}else if(v==btnDelete){	//删除
			confirmDelete();
		}else if(v==btnReduction){	//整理
			confirmReduction();
		}else if(v==btnImport){	//导入地图
			// Only SQLite offers a folder import; other engines go straight to the file picker.
			if(JNIOMapSrv.GetMapDbEngineType()!=JNIODef.DB_ENGINE_TYPE_SQLITE()){
				selectImportFile();
				return;
			}
			String[] items =
			{ 
					LangUtil.translate("导入文件"),
					LangUtil.translate("导入文件夹") 
			};
            final MapManagerActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, iWhich) -> {
				if (iWhich == 0) {
					activity.selectImportFile();
				} else if (iWhich == 1) {
					activity.selectImportDir();
				}
			};
			DialogUtils.showItemsDialog(this, LangUtil.translate("导入"),items,listener);
		}else if(v==btnCheckUpdate){	//检查更新量
			if(startOperation(5))
				openProgressDialog(LangUtil.translate("检查更新量"),LangUtil.translate("正在检查更新量"));
		}else if(v==btnUpdate){	//更新地图
			if(startOperation(6))
				openProgressDialog(LangUtil.translate("更新地图"),LangUtil.translate("正在更新地图"));
		}else if(v==btnMapType){	//地图类型
	    	// The chosen index becomes the menu's value index, then updateDbSize(true) copies the
	    	// new type into mapType.
	    	String[] strArray= (String[]) mapTypeMenu.names.toArray(new String[0]);
            final MapManagerActivity activity = this;
	    	DialogInterface.OnClickListener listener=(dialog, iWhich) -> {
    			activity.mapTypeMenu.valueIndex =iWhich;
    			UiHelper.setTextOrEmpty(activity.btnMapType, activity.mapTypeMenu.getCurrentName());
				activity.updateDbSize(true);
    			dialog.dismiss();			
    		};
	    	oFun.showTreeChoice(this, strArray, mapTypeMenu.title,  mapTypeMenu.valueIndex, listener);			
		}else if(v==btnSaveTmp){	//临时缓冲入库
			// Builds the confirmation from values read here, including mapType from the menu;
			// startOperation(9) validates again and rejects type 100.
			String strArea="";
	    	if      (areaRange==1)strArea=LangUtil.translate("指定区域的");
	    	else if (areaRange==2)strArea=LangUtil.translate("指定区域之外的");
			
			mapType= mapTypeMenu.getCurrentIntValue();
	    	String strMapType=MapUtils.getMapNameById(mapType);
	    	if(mapType==100) strMapType=LangUtil.translate("所有类型");
	    	
			startLevel=JNIOCommon.atoi(UiHelper.getTextViewText(textStartLevel));
			endLevel=JNIOCommon.atoi(UiHelper.getTextViewText(textEndLevel));
			String strConfirm=LangUtil.fillPlaceholders(LangUtil.translate("您确定要将浏览地图时缓存的[%1%2-%3级别的%4地图]的数据保存到本地数据库中？")
						,strMapType,startLevel,endLevel,strArea);
            final MapManagerActivity activity = this;
            oFun.showConfirm(this,LangUtil.translate("温馨提示"), strConfirm,
					(dialogInterface, i) -> {
					boolean bRet=activity.startOperation(9);
                    if(bRet)
                    {
                        activity.openProgressDialog(LangUtil.translate("临时缓冲入库"),LangUtil.translate("正在临时缓冲入库"));
                    }
				});
		}else if(v==btnAreaRange){
            final MapManagerActivity activity = this;
			// The dialog index is used directly as the areaRange code, so it must line up with
			// areaRangeNames.
			DialogInterface.OnClickListener listener =(dialog, iWhich) -> {
				activity.areaRange = iWhich;
				UiHelper.setButtonEnabled(activity.btnSelectArea, activity.areaRange != 0);
				activity.updateAreaText();
				UiHelper.setTextIfChanged(activity.btnAreaRange,activity.areaRangeNames[activity.areaRange]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, areaRangeNames, LangUtil.translate("区域范围"),  Gravity.CENTER, areaRange, listener, null);
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the screen only when AppUtils.checkAppReady passes. Launch extras can carry a
	 * disk-error flag and an initial area id, and that id preselects range 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		if(AppUtils.checkAppReady(this))
		{
	        setContentView(ResourceIds3.map_manager);
			AppLog.logInfo(this,"init on onCreate ... ");

	    	int tmpId;
			int[] areaInit=new int[100];
			Bundle extras= getIntent().getExtras();
			if(extras!=null){
				mapDbDiskErr=extras.getBoolean("bMapDbDiskErr");
				tmpId=extras.getInt("idObjInit");
				if(tmpId!=0){
					areaInit[0]=tmpId;
					areaRange=1;
				}
			}
	    	// Always written, so a launch without an area id resets the selection to all zeros.
	    	JNIOMapLib.SetSelectedAreaInfo(areaInit);
			
		    toolbar= (StatusBarToolbar)findViewById(ViewIds.toolbar);
		    textTitle=(TextView)findViewById(ViewIds.text_title);
		    textClose=(TextView)findViewById(ViewIds.text_close);
		    textMapTypeTitle=(TextView)findViewById(ViewIds.text_map_type_title);
		    btnMapType=(Button)findViewById(ViewIds.btn_map_type);
		    layoutMapMode=(LinearLayout)findViewById(ViewIds.layout_map_mode);
		    textMapModeTitle=(TextView)findViewById(ViewIds.text_map_mode_title);
		    checkBigFont=(CheckBox)findViewById(ViewIds.check_big_font);
		    textStartLevel=(TextView)findViewById(ViewIds.text_start_level);
		    seekStartLevel=(SeekBar)findViewById(ViewIds.seek_start_level);
		    textEndLevel=(TextView)findViewById(ViewIds.text_end_level);
		    seekEndLevel=(SeekBar)findViewById(ViewIds.seek_end_level);
		    btnAreaRange=(Button)findViewById(ViewIds.btn_area_range);
		    btnSelectArea=(Button)findViewById(ViewIds.btn_select_area);
		    editArea=(EditText)findViewById(ViewIds.edit_area);
		    btnCompute=(ImageButton)findViewById(ViewIds.btn_compute);
		    btnDelete=(ImageButton)findViewById(ViewIds.btn_delete);
		    btnReduction=(ImageButton)findViewById(ViewIds.btn_reduction);
		    btnSaveTmp=(ImageButton)findViewById(ViewIds.btn_save_tmp);
		    btnImport=(ImageButton)findViewById(ViewIds.btn_import);
		    btnCheckUpdate=(ImageButton)findViewById(ViewIds.btn_check_update);
		    btnUpdate=(ImageButton)findViewById(ViewIds.btn_update);

		    textCompute=(TextView)findViewById(ViewIds.text_compute);
		    textUpdate=(TextView)findViewById(ViewIds.text_update);
		    textCheckUpdate=(TextView)findViewById(ViewIds.text_check_update);
		    textImportMap=(TextView)findViewById(ViewIds.text_import_map);
		    textDeleteMap=(TextView)findViewById(ViewIds.text_delete_map);
		    textReduction=(TextView)findViewById(ViewIds.text_reduction);
		    textSaveTmp=(TextView)findViewById(ViewIds.text_save_tmp);
		    textStartLevelTitle=(TextView)findViewById(ViewIds.text_start_level_title);
		    textEndLevelTitle=(TextView)findViewById(ViewIds.text_end_level_title);
		    textAreaRangeTitle=(TextView)findViewById(ViewIds.text_area_range_title);
		    textAreaTitle=(TextView)findViewById(ViewIds.text_area_title);
		    textDbSize=(TextView)findViewById(ViewIds.text_db_size);
		    textTip=(TextView)findViewById(ViewIds.text_tip);
		    
	    	initText();
            final MapManagerActivity activity = this;
		    toolbar.setNavigationOnClickListener(v -> {
				if(activity.idle)
					activity.exitActivity();
			});
		    textClose.setOnClickListener(this);
		    btnAreaRange.setOnClickListener(this);
			btnSelectArea.setOnClickListener(this);
			btnCompute.setOnClickListener(this);
			btnDelete.setOnClickListener(this);
			btnReduction.setOnClickListener(this);
			btnSaveTmp.setOnClickListener(this);
			btnImport.setOnClickListener(this);
			btnCheckUpdate.setOnClickListener(this);
			btnUpdate.setOnClickListener(this);		    

		    // The initial state comes from the native service; the listener is attached after it,
		    // so setting the box here does not trigger a size refresh.
		    checkBigFont.setChecked(JNIOMapSrv.IsBigFont());
		    checkBigFont.setOnCheckedChangeListener(this);
			UiHelper.setTextIfChanged(btnAreaRange,areaRangeNames[areaRange]);
		    
		    // The menu starts at the download-manager type derived from the main activity's
		    // current map type.
		    int iMapTypeStore=JNIOCommon.GetDownMgrMapType(AppUtils.mainActivity.getMapType());
			btnMapType.setOnClickListener(this);
			mapTypeMenu=MapFunctions.buildMapTypeMenu(true, false);
			mapTypeMenu.selectIntValue(iMapTypeStore, 0);
			UiHelper.setTextOrEmpty(btnMapType,mapTypeMenu.getCurrentName());
			
			UiHelper.setEditTextReadOnly(editArea,true);
			
			// Seek bars run 0..MAX_LEVEL-1 and map to levels 1..MAX_LEVEL, so the defaults cover
			// every level.
			int iMax=JNIODef.MAX_LEVEL;
			seekStartLevel.setMax(iMax-1);
			seekStartLevel.setProgress(0);
			seekEndLevel.setMax(iMax-1);
			seekEndLevel.setProgress(iMax-1);
			UiHelper.setTextIfChanged(textEndLevel,LangUtil.format("%s",iMax));
			UiHelper.setTextIfChanged(textStartLevel,LangUtil.format("%s",1));
			seekStartLevel.setOnSeekBarChangeListener(this);
			seekEndLevel.setOnSeekBarChangeListener(this);
			// Clears both argument blocks so the first tick cannot read finished flags from an
			// earlier session.
			JNIOVar.ZeroMmArg();
			JNIOVar.ZeroDdrArg();

			updateAreaText();
			idle=true;
			updateButtons();
			// Reads the initial map type from the menu and shows its database size.
			updateDbSize(true);
			if(mapDbDiskErr) confirmReduction();
		}	
	}
	/**
	 * Turns off the global running flag, stops polling and asks any unfinished worker to stop.
	 */
	@Override
	protected void onDestroy()
	{
		AppLog.logInfo(this,"call downloadTimer.cancel()");
		oFun.setThreadRunning( AppSettings.threadRunningKey, false);
		timer.cancel();
		stopThreadFun();
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back is swallowed while a job runs; otherwise it exits through exitActivity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!idle) return true;
			exitActivity();
			return true;
	    
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Converts the 0-based progress into a 1-based level label, for example progress 0 shows level
	 * 1; checkInput later parses these labels.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser)
	{
		if(arg0==seekStartLevel){
			UiHelper.setTextIfChanged(textStartLevel,LangUtil.format("%d",progress+1));
		}else if(arg0==seekEndLevel){
			UiHelper.setTextIfChanged(textEndLevel,LangUtil.format("%d",progress+1));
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
	
    /**
     * Reached only after the space check and its confirmations; starts operation 4 and opens its
     * dialog.
     */
    void startReduction()
	{
		if(!startOperation(4)) return;
		openProgressDialog(LangUtil.translate("数据整理"),LangUtil.translate("正在数据整理"));
	}		    
}
