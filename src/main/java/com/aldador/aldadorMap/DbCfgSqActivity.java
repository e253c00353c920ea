/*
 * Shows a settings screen for the online map and model caches: a list with the current cache file
 * sizes, two size pickers and two delete rows. Picking a size opens SingleCheckActivity, and its
 * result in onActivityResult stores the new size and calls startCacheChange. That method runs the
 * native job on a new thread while a Timer2 drives updateProgress, which reads the shared native
 * VcMapManagerArg and rewrites the progress dialog. The UI and the worker talk only through the
 * native thread-state flag: it is set busy before the thread starts, the worker sets it idle when
 * done, and waitForCacheThread writes a stop request and spins until idle. In guide mode the
 * screen starts the copy job (operation 3) at once and, on success, offers to delete the old map
 * data.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class DbCfgSqActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	TextView titleView;
	Button exitButton;
	Button actionButton;
	ListView listView;

	/**
	 * Code of the running job, set before the worker starts and read by updateProgress to choose
	 * its texts: 7 map resize, 13 model resize, 3 copy.
	 */
	int operation;
	boolean guideMode;
	String cacheInfo;
	int mapCacheSize;
	int modCacheSize;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter=null;
	/**
	 * These row codes are also the request codes matched in onActivityResult, and deleteModCacheId
	 * is passed to the free-space check.
	 */
	final int mapCacheItemId = 11;
	final int modCacheItemId = 12;
	final int deleteModCacheId = 13;
	final int deleteMapCacheId = 14;
	/**
	 * Each timer tick polls the worker; the timer starts in showProgressDialog and stops on
	 * completion, dismissal or destroy.
	 */
	Timer2.TimerListener pTUpdateProcess = sender -> updateProgress();
	Timer2 timer = new Timer2(pTUpdateProcess);
	/**
	 * Null means no dialog is shown; show and dismiss both test it, so repeated calls do nothing.
	 */
	CustomAlertDialog progressDialog = null;

	public DbCfgSqActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!readGuideFlag())
		{
			finish();
			return;
		}
		setContentView(R.layout.db_cfg_sq_activity);
		titleView = (TextView)this.findViewById(R.id.textViewTitle);
		exitButton = (Button)this.findViewById(R.id.buttonExit);
		actionButton=(Button)this.findViewById(R.id.buttonAction);
		listView = (ListView)this.findViewById(R.id.listViewAni);
		setupTitles();
		UiHelper.setVisibilityIfChanged(actionButton, View.VISIBLE);
		exitButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter must exist before refreshCacheInfo, because buildItems ends with
		// notifyDataSetChanged.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		JNIOVar.ZeroMmArg();
		// Read once here; these become the selected choices in buildItems and the sizes the resize
		// jobs apply.
		mapCacheSize = JNIOMapSrv.GetMapCacheSize();
		modCacheSize = JNIOMapSrv.GetModCacheSize();
		refreshCacheInfo(true);
		if(guideMode)
		{
			// Guide mode starts the copy job with no user step.
			startCacheChange(3);
		}
	}
	void setupTitles()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("临时数据缓存设置"));
		UiHelper.setTextIfChanged(actionButton, LangUtil.translate("关闭"));
	}
	boolean readGuideFlag()
	{
		Bundle bd = getIntent().getExtras();
		// With no extras, guideMode keeps its default false.
		if(bd == null) return true;
		guideMode = bd.getBoolean("bGuide");
		return true;
	}
	@Override
	public void onClick(View v)
	{
		if(v == exitButton)
		{
			finish();
		}
		else if(v == actionButton)
		{
			// The action button returns an OK result with no extras, while the exit button just
			// finishes.
			UiHelper.finishWithOkExtras(this, null);			
		}		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if(parent == listView)
		{
			// Row 0 is the info text with code -1; it matches no branch, l stays null and nothing
			// is shown.
			TreeNode item = (TreeNode)items.get(position);
			if(item == null)
			{
				return;
			}
			int iAction = item.code;
			LangUtil.discard(iAction);
		    if (iAction == mapCacheItemId || iAction == modCacheItemId)
		    {
		    	// The chosen size comes back through onActivityResult.
		    	SingleCheckActivity.launchFromItem(this, position, item);			
		    }
		    else
		    {
		    	DialogInterface.OnClickListener l = null;
		    	String message = "";
		    	if (iAction == deleteModCacheId)
				{
					message = LangUtil.translate("确定要删除在线浏览模型缓冲吗？");
					// On confirmation the cache is deleted on the UI thread, then the list is
					// rebuilt so the info row shows the new file sizes.
					l = (dialog, arg1) -> {
						JNIOMapSrv.DbDeleteModCache();
						refreshCacheInfo(true);
					};
				}
				else if(iAction == deleteMapCacheId)
				{
					message = LangUtil.translate("确定要删除在线浏览地图缓冲吗？");
					l = (dialog, arg1) -> {
						JNIOMapSrv.DbDeleteMapCache();
						refreshCacheInfo(true);
					};
				}
		    	if(l != null)
		    	{
		    		oFun.showConfirm(this, null, LangUtil.fillPlaceholders(message, item.title), l);
		    	}
		    }			
		}
	}
	@Override
	protected void onDestroy()
	{
		// The timer stops first so no tick touches the dialog during teardown; the wait then
		// blocks until the worker reports idle.
		timer.stop();
		oFun.setBusyFlag(AppSettings.busyFlag, false);
		waitForCacheThread();
	    super.onDestroy();
	}
	void dismissProgressDialog()
	{
		if(progressDialog == null) return;
		oFun.setBusyFlag(AppSettings.busyFlag, false);
		timer.stop();
		progressDialog.dismiss();
		progressDialog = null;
	}
	void showProgressDialog(String title,String message)
	{
		if(progressDialog != null) return;
		oFun.setBusyFlag(AppSettings.busyFlag, true);
		// The dialog button stops any running worker before dismissing.
		progressDialog = oFun.showProgressDialog(this, title, message, (dialog, which) -> {
			waitForCacheThread();
			dismissProgressDialog();
		}, null);
    	String startStr = LangUtil.translate("正在准备当中");
    	// The button text stays cleared and the dialog cannot be cancelled until updateProgress
    	// sets the close label when the job ends.
    	progressDialog.setPositiveText(null);
    	progressDialog.setMessage(LangUtil.format("%s ... ",startStr));
    	progressDialog.setCancelable(false);
    	progressDialog.refresh();	
    	timer.start(500, 500);
	}
	void updateProgress()
	{
		// A tick that arrives after dismissal does nothing.
		if(progressDialog == null) return;
		VcMapManagerArg MmArg = JNIOVar.GetMapManagerArg();
		String str;
		if (MmArg.bThreadRun == ThreadState.THREAD_IDLE)
		{
			if(MmArg.iErrCode < 0)
			{
				str = JNIOMultiLang.GetMapManagerErrTxt(MmArg.iErrCode);
			}
			else
			{
				if (operation == 7)
				{
					str = LangUtil.translate("更改地图缓冲大小完毕");		
				}
				else if (operation == 13)
				{
					str = LangUtil.translate("更改模型缓冲大小完毕");		
				}
				else if (operation == 3)
				{
					str = LangUtil.fillPlaceholders(LangUtil.translate("复制完毕，本次总共增量复制 %1 数据"),JNIOCommon.hfmtbytes(MmArg.nDealBytes));
					// In guide mode the progress dialog is swapped for a confirm about deleting
					// old data; the return skips the final update, since progressDialog is now
					// null.
					if(guideMode)
					{						
			    		String message = LangUtil.format("%s\n%s", str, LangUtil.translate("是否要删除老版地图数据？"));
			    		dismissProgressDialog();
				    	oFun.showConfirm(this, null, message, (dialog, arg1) -> {
				    		deleteOldBdbData();//删除老版地图数据
				    	});
			    		return;
					}			
				}
				else
				{
					str = "";
				}
			}
			// The finished path stops polling, clears the busy flag and leaves the result text
			// with a close button.
			oFun.setBusyFlag(AppSettings.busyFlag, false);
			timer.stop();
	    	progressDialog.setPositiveText(LangUtil.translate("关闭"));
	    	progressDialog.setMessage(str);
	    	progressDialog.refresh();	
			return;
		}
		double fProcess = 0;
		if(MmArg.nTotalRec != 0)
		{
			// Guarded against a zero total; for example 250 of 1000 records gives 25.0, shown as
			// "25.00".
			fProcess = 100.0*MmArg.nDealRec/MmArg.nTotalRec;
		}
    	String info = LangUtil.fillPlaceholders(LangUtil.translate("已处理记录数: %1/%2[%3%%]"),MmArg.nDealRec,MmArg.nTotalRec,LangUtil.format("%.2f", fProcess));
    	// Both counts zero means counting has not begun, so an analysing text replaces "0/0".
    	if(MmArg.nDealRec == 0 && MmArg.nTotalRec == 0)
    	{
    		info = LangUtil.translate("正在分析数据库");
    	}
    	String startStr="";
		if (operation == 7)
		{
			startStr = LangUtil.fillPlaceholders(LangUtil.translate("正在更改地图缓冲大小，已复制 %1 数据，%2"), JNIOCommon.hfmtbytes(MmArg.nDealBytes),info);		
		}
		else if (operation == 13)
		{
			startStr = LangUtil.fillPlaceholders(LangUtil.translate("正在更改模型缓冲大小，已复制 %1 数据，%2"), JNIOCommon.hfmtbytes(MmArg.nDealBytes),info);		
		}
		else if (operation == 3)
		{
			startStr = LangUtil.fillPlaceholders(LangUtil.translate("正在复制，已复制 %1 数据，%2"), JNIOCommon.hfmtbytes(MmArg.nDealBytes),info);		
		}
    	progressDialog.setMessage(startStr);
    	progressDialog.refresh();	
	}
	void deleteOldBdbData()
	{
		// The boolean from the native delete picks a success or failure toast.
		String resultString = LangUtil.translate(JNIOMapSrv.DeleteOldBdbMapData() ? "操作成功" : "操作失败");
		oFun.showToast(this, resultString);
	}


	/**
	 * Builds a two-line text with the current map and model cache file sizes; every caller here
	 * passes true, so the list is rebuilt each time.
	 */
	void refreshCacheInfo(boolean isRebuild)
	{
		String info;
		long filezSize = JNIOMapSrv.GetMapDbCacheFileSize();
    	info = LangUtil.format("%s: %s", LangUtil.translate("当前地图缓冲文件大小"), JNIOCommon.hfmtbytes(filezSize));
		filezSize = JNIOMapSrv.GetModDbCacheFileSize();
    	info += LangUtil.format("\r\n%s: %s",  LangUtil.translate("当前模型缓冲文件大小"), JNIOCommon.hfmtbytes(filezSize));
    	cacheInfo= info; 	
    	if(isRebuild)
    	{
    		buildItems();
    	}
	}

	public void buildItems()
	{
    	// Row order matters: info, map size, model size, delete map, delete model, since
    	// onActivityResult looks rows up by position.
    	items.clear();
    	TreeNode pt;
    	items.add(new TreeNode(cacheInfo,-1));

    	ArrayList names = new ArrayList();
    	ArrayList values = new ArrayList();
		// Choices are in MB and labels use value times 1 MB, computed as long.
		long mb = 1024 * 1024;
    	int defaultVal=JNIODef.MAX_SDB_CACHE_SIZE_MB();
    	int[] s = {64,128,256,512,1024,defaultVal};
    	for(int i=0;i<s.length;i+=1)
    	{
    		int value=s[i];
    		values.add(value);
    		String text="";
    		// The entry equal to MAX_SDB_CACHE_SIZE_MB is labelled as 2048 MB plus a default tag,
    		// not from its own value.
    		if(value==defaultVal)
    		{
    			text=LangUtil.format("%s (%s)", JNIOCommon.hfmtbytes(2048*mb),LangUtil.translate("默认" ));
    		}
    		else
    		{
    			text=JNIOCommon.hfmtbytes((long)value * mb);
    		}
    		names.add(text);
    	}
    	pt = new TreeNode(LangUtil.translate("在线浏览地图缓冲大小"),mapCacheItemId);
    	pt.index = 112;	// adapter item type
    	pt.names = names;
    	pt.intValues = values;
    	// The current size chooses which entry the row shows as selected.
    	pt.selectIntValue(mapCacheSize,-1);
    	pt.syncValue();
    	items.add(pt);
    	
    	names = new ArrayList();
    	values = new ArrayList();
    	// The model cache choices start at 256 MB.
    	int[] s2=new int[]{256,512,1024,defaultVal};    	
    	for(int i=0;i<s2.length;i+=1)
    	{		
    		int value=s2[i];
    		values.add(value);
    		String text="";
    		if(value==defaultVal)
    		{
    			text=LangUtil.format("%s (%s)", JNIOCommon.hfmtbytes(2048*mb),LangUtil.translate("默认" ));
    		}
    		else
    		{
    			text=JNIOCommon.hfmtbytes((long)value * mb);
    		}
    		names.add(text);
    	}
    	pt = new TreeNode(LangUtil.translate("在线浏览模型缓冲大小"),modCacheItemId);
    	pt.index = 112;
    	pt.names = names;
    	pt.intValues = values;
    	pt.selectIntValue(modCacheSize,-1);
    	pt.syncValue();
    	items.add(pt);

    	// Delete rows have no choices; onItemClick sends them to a confirmation.
    	pt = new TreeNode(LangUtil.translate("删除在线浏览地图缓冲"),deleteMapCacheId);
    	pt.index = 112;
    	items.add(pt);    	
    	pt = new TreeNode(LangUtil.translate("删除在线浏览模型缓冲"),deleteModCacheId);
    	pt.index = 112;
    	items.add(pt);    	

    	adapter.notifyDataSetChanged();	
	}
	void waitForCacheThread()
	{
	    int threadFun = JNIOVar.GetMmArgThreadFun();
		// Returns at once if no job was started or it already ended.
		if (threadFun == 0 || threadFun == ThreadState.THREAD_IDLE)
		{
			return;
		}
	    JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_STOP_REQUEST);
	    // Only the worker's final idle write ends this loop, so the calling thread blocks for as
	    // long as the native job takes to stop.
	    while (JNIOVar.GetMmArgThreadFun() != ThreadState.THREAD_IDLE)
		{
	        JNIOCommon.USLEEP(1);
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A non-negative value means UiHelper has already handled the result.
	    int handled = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if(handled >= 0)
		{
			return;
		}
		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null)
		{
			return;
		}
		if(requestCode == mapCacheItemId || requestCode == modCacheItemId)
		{
			int nSelect = bd.getInt("nSelect");
			int iData = bd.getInt("iData");
			// iData is the list position the picker was opened from.
			TreeNode pt = (TreeNode)items.get(iData);
			// Picking the already selected choice starts no job.
			if(pt == null  || pt.valueIndex == nSelect)return;
			pt.valueIndex = nSelect;
			pt.syncValue();
			if(requestCode == mapCacheItemId)
			{
				mapCacheSize = pt.getCurrentIntValue();	
				adapter.notifyDataSetChanged();	
			    startCacheChange(7);
			}
			else
			{
				modCacheSize = pt.getCurrentIntValue();	
				adapter.notifyDataSetChanged();	
				// A model resize first checks free space; if there is not enough, the size is
				// reloaded from native code and the list rebuilt, so the shown choice reverts.
				boolean isEnough = JNIOMapSrv.CheckModelDbCleanSpace(oFun.toFile(JNIOMapSrv.GetCfgPath()), deleteModCacheId, modCacheSize);
				if(!isEnough)
				{
					String message = LangUtil.translate("您在线浏览模型缓冲文件所在的分区剩余空间不足, 无法进行整理"); 
					oFun.showAlert(this, null, message);
					modCacheSize = JNIOMapSrv.GetModCacheSize();
					buildItems();
					return;
				}
				startCacheChange(13);
			}			
		}	
	}  
	void startCacheChange(int op)
	{
	    // Set before the thread starts, so the first progress tick already sees the right
	    // operation.
	    operation = op;
	    JNIOVar.ZeroMmArg();
	    // Busy is set on the UI thread before the worker starts, so a poll or stop request made
	    // before the worker runs sees a running job.
	    JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_BUSY);
		new Thread(){
			public void run()
			{
				if (op == 7)
				{
					JNIOMapSrv.ChangeMapCacheSize(mapCacheSize);
				}
				else if (op == 13)
				{
					JNIOMapSrv.ChangeModCacheSize(modCacheSize);
				}
				else if (op == 3)
				{
					String mapPath = JNIOMapSrv.GetMapPath();
					String srcPath = LangUtil.format("%s/%s",mapPath, JNIODef.OMAP_OV_FILE());
					JNIOMapSrv.MapManagerSdb(op, 0, srcPath, 100, 0, 1, JNIODef.MAX_LEVEL);
				}
			    // Runs after the job returns, including after a stop request, which releases
			    // waitForCacheThread.
			    JNIOVar.SetMmArgThreadFun(ThreadState.THREAD_IDLE);
			}
		}.start();		
		String startStr = LangUtil.translate("临时数据缓存设置");
		showProgressDialog(startStr,LangUtil.translate("正在临时数据缓存设置"));
	}
}
