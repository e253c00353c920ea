/*
 * Shows an object tree held behind a native handle as a checkable list, and imports the objects
 * into a map group. onCreate reads the handle from the intent extras, picks the destination group
 * and builds the rows. The import button opens MapObjImportOptActivity for a result.
 * onActivityResult then runs a duplicate-folder check and a GPS-event check before startImport.
 * startImport merges on a worker thread and reports back on the main thread through a callback.
 * Every method works on objItemHandle, which is freed in onDestroy, and a Timer2 tick turns fast
 * scroll off after the list stays idle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class MapObjImportActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, Timer2.TimerListener
{
	TextView titleView;
	Button backButton;
	Button importButton;
	/**
	 * Native handle owned by this activity; zero means none, and onDestroy resets it to zero after
	 * freeing so it is never freed twice.
	 */
	public long objItemHandle = 0;
	ListView listView;
	int groupId;
	boolean bImportAtta = true;
	public boolean bShowMergeTip = false;
	public boolean bDeleteFileAfter = false;
	/**
	 * Set in onCreate when the destination lookup leaves piDstIdGroup[0] at zero, and passed on to
	 * the options screen.
	 */
	boolean bDisableOpt = false;
	VcLatLngLv latLngList;
	boolean bParsetCad = false;
	public int iObjFlag = 0;
	public String strPn = null, strPwd = null;

	/**
	 * scrollCount grows on every onScroll callback, and lastScrollCount snapshots it when
	 * scrolling goes idle; onTick compares the two.
	 */
	boolean scrollIdle;
	int scrollCount;
	int lastScrollCount;
	int progressCount;
	Timer2 myTimer = new Timer2(this);
	LinearLayout llBottom;
	Button llDelete, llEdit;
	boolean editing;
	boolean allAtta = false;

	/**
	 * Edit mode puts the adapter in select mode 2 (0 otherwise), clears all checks so a delete
	 * starts from an empty selection, and disables import until editing ends; refresh is false in
	 * onCreate, before any rows exist.
	 */
	void setEditMode(boolean editing, boolean refresh)
	{
		this.editing = editing;
		adapter.selectMode = editing ? 2 : 0;
		if (editing)
		{
			ObjSelAdapter.clearChecked(items);
			UiHelper.setText(llEdit, LangUtil.tr("完成"));
		} else
			UiHelper.setText(llEdit, LangUtil.tr("编辑"));

		UiHelper.setEnabled(importButton, !editing);
		UiHelper.setVisibility(llDelete, editing ? View.VISIBLE : View.GONE);
		if (refresh)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemAction(ArrayAdapter a, int p, View v, TreeNode item, Object arg)
	{
		// Toggles the row, then refreshChecked propagates the new state through the tree before
		// the list redraws.
		item.checked = !item.checked;
		ObjSelAdapter.refreshChecked(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTick(Timer2 timer)
	{
		// Runs only every tenth tick, and only if no onScroll arrived since the list went idle, so
		// fast scroll stays on while the user keeps scrolling.
		int mod = 10;
		progressCount++;
		// turn fast scroll off again once the list has stayed idle
		if (scrollIdle && progressCount % mod == 0 && scrollCount == lastScrollCount && listView.isFastScrollEnabled() == true)
		{
			listView.setFastScrollEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// A result of zero or more means UiHelper already consumed this result, so nothing else
		// runs.
		if (UiHelper.handleResult(this, requestCode, resultCode, resultIntent) >= 0)
			return;
		Bundle bundle = UiHelper.getResultBundle(resultCode, resultIntent);
		if (bundle == null)
			return;
		switch (requestCode)
		{
		case importRequestCode:
		{
			final int idNewDstGroup = bundle.getInt("idGroup");
			final int iImportOpt = bundle.getInt("iImportOpt");
			final boolean bImportAtta = bundle.getBoolean("bImportAtta");
			// The duplicate-folder check runs only for option 0; a non-null return names the
			// clashing folder, and only the confirm button continues the import.
			if (iImportOpt == 0)
			{
				String strFolderRet = JNIOMapSrv.CheckImportObjIteTree(idNewDstGroup, objItemHandle);
				if(strFolderRet!=null)
				{
					oFun.showConfirmDialog(
						this, 
						null,
						LangUtil.fmtArg(LangUtil.trCtx("奥维对象", "检测到目标文件夹下已经存在相同名称[%1]的文件夹, 确定要继续导入吗？"), strFolderRet),
						(DialogInterface arg0, int arg1) -> 
						{
								importWithGpsCheck(idNewDstGroup, iImportOpt, bImportAtta);
                        },
						LangUtil.tr("确定"),
						null,
						LangUtil.tr("取消"));
					return;
				}
				
			}
			importWithGpsCheck(idNewDstGroup, iImportOpt, bImportAtta);
			break;
			
		}
		}
	}

	@Override
	public void onClick(View v)
	{
        if( v == backButton )
		{
			finish();
		}else if( v == importButton )
		{
			VcMapObjCntDetail objCntDetail = new VcMapObjCntDetail();
			// A count of zero or less means the loaded tree has nothing to import, so the options
			// screen is never opened.
			if (JNIOMapSrvFunc.GetLoadedObjItemTypeCnt(objItemHandle, 0, objCntDetail) <= 0)
			{
				oFun.showTip(this, LangUtil.tr("没有可导入的对象"));
				return;
			}
			boolean bDisableAttr = JNIOMapSrvFunc.IsObjItemHasAttaItem(objItemHandle);
			allAtta = JNIOCommon.IsGroupItemAllAtta(objItemHandle);
			// The options screen returns idGroup, iImportOpt and bImportAtta, which
			// onActivityResult reads back.
			Bundle bundle = new Bundle();
			bundle.putInt("idGroup", groupId);
			bundle.putSerializable("oVcMapObjCntDetail", objCntDetail);
			bundle.putBoolean("bDisableOpt", bDisableOpt);
			bundle.putBoolean("bImportAtta", bImportAtta);
			bundle.putBoolean("bDisableAttr", bDisableAttr);
			bundle.putBoolean("bAllAtta", allAtta);
			bundle.putInt("iObjFlag", iObjFlag);
			UiHelper.startForResult(this, MapObjImportOptActivity.class, importRequestCode, bundle);
		}else if(v == llDelete){
			if (editing)
			{
				ArrayList<Integer> idList = new ArrayList<>();
				// Gathers the checked ids across the whole tree, marks them selected in the native
				// tree, deletes the selected objects, then rebuilds the rows from the changed
				// tree.
				ObjSelAdapter.collectSelectedIds(idList, items, 0);
				int[] idArray = DataUtils.toIntArray(idList);
				if (idArray.length == 0)
				{
					oFun.showTip(this, LangUtil.tr("您没有选择任何对象"));
					return;
				}
				JNIOMapSrvFunc.SelectObjItemByID(objItemHandle, idArray);
				JNIOMapSrvFunc.DelSelectedObjItem(objItemHandle, false);
				reloadItems();
			}
		}else if(v==llEdit)
		{
			setEditMode(!editing, true);
		}
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The handle must be valid before any view or native call touches it; without extras or a
		// handle, the activity closes at once.
		if( !initBundleData() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.map_obj_import);

		titleView = (TextView)findViewById(ViewIds.tv_title);
		backButton = (Button)findViewById(ViewIds.btn_back);
		importButton = (Button)findViewById(ViewIds.btn_import);
		listView  = (ListView)findViewById(ViewIds.list_obj);
		llBottom=findViewById(ViewIds.ll_bottom);
		llDelete=findViewById(ViewIds.btn_delete);
		llEdit=findViewById(ViewIds.btn_edit);
		setTexts();

		UiHelper.setVisibility(importButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;
					if (listView.isFastScrollEnabled() == false) {
						listView.setFastScrollEnabled(true);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}
		});

		UiHelper.setVisibility(llEdit, View.VISIBLE);
		llDelete.setOnClickListener(this);
		llEdit.setOnClickListener(this);

		// The adapter must exist before setEditMode and reloadItems, because both use it.
		adapter = new ObjSelAdapter(this, items);
		listView.setAdapter(adapter);

		int[] piDstIdGroup = new int[1];
		// iObjFlag 1 imports into the read-only temporary group; CAD input uses the CAD-tool
		// lookup and turns attachment import off; otherwise the normal merge lookup picks the
		// group.
		if (iObjFlag == 1)
		{
			groupId = JNIODef.GROUP_OBJID_TMP_READONLY;
		} else if (bParsetCad)
		{
			groupId = JNIOMapSrv.GetMergeObjDstGroupByCadTool(objItemHandle, piDstIdGroup);
			bImportAtta = false;
		} else
			groupId = JNIOMapSrv.GetMergeObjDstGroup(objItemHandle, piDstIdGroup);

		if (piDstIdGroup[0] == 0)
		{
			bDisableOpt = true;
		}

		setEditMode(false, false);
		reloadItems();
		myTimer.start(100, 100);
		
		// Objects with coordinates that can't be shown are removed after the first load; a count
		// above zero triggers a rebuild and a message with that count.
		int iCount = JNIOMapSrv.DelObjItemTreeLlCannotShowObj(objItemHandle);
		if (iCount > 0)
		{
			reloadItems();
			oFun.showMsgDialog(this, null, LangUtil.fmtArg(LangUtil.tr("导入对象中的%1个对象因含有不可表示的坐标值已被自动剔除"), iCount), null,
				LangUtil.tr("确定"));
		}
	}

	@Override
	protected void onDestroy() 
	{
		if( objItemHandle != 0 )
		{
			JNIOmShare.CkFreeGroupItemTree( objItemHandle, true );
			objItemHandle = 0;
		}
		myTimer.stop();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		if( arg0 == listView )
		{
			TreeNode item = items.get(arg2);
			if(item==null)
				return;
			LangUtil.touch(item.userData);
			// Rows with rootKind 30 expand their children unless already selected, and their group
			// icon is then updated; every other row toggles its check like onItemAction.
			if( item.rootKind == 30 )
			{
				if(item.selected)
					return;
				TreeNode.expandAt(items, arg2, 3);
				ObjSelAdapter.updateGroupIcon(item, itemMap);
			}else {
				item.checked=!item.checked;
				ObjSelAdapter.refreshChecked(item);
			}
			adapter.notifyDataSetChanged();
			return;
		}
	};

	/**
	 * Flat list of visible rows backing the adapter; reloadItems rebuilds it from the native tree.
	 */
	ArrayList<TreeNode> items = new ArrayList<>();
	ObjSelAdapter adapter = null;
	LongSparseArray<Long> itemMap = new LongSparseArray<>();

	/**
	 * Used both to start the options screen and to match its result in onActivityResult.
	 */
	final int importRequestCode = 10002;
	final int decodeFlag = 4;

	/**
	 * Returns false, which makes onCreate finish, when extras are missing or lpObjItem is zero;
	 * every other key is optional.
	 */
	boolean initBundleData()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.warn(this, "InitBundleData bundle == null");
			return false;
		}
		
		objItemHandle = bundle.getLong("lpObjItem");
		if( objItemHandle == 0 )
		{
			AppLog.warn(this, "InitBundleData lpObjItem == 0");
			return false;
		}
		iObjFlag = bundle.getInt("iObjFlag", 0);
		this.bShowMergeTip = bundle.getBoolean("bShowMerTip");
		this.bDeleteFileAfter = bundle.getBoolean("bDeleteFile");
		this.strPn = bundle.getString("strPn");
		this.strPwd = bundle.getString("strPwd");

		bParsetCad = bundle.getBoolean("bParsetCad");
		return true;
	}
	
	void setTexts()
	{
		UiHelper.setText(titleView, LangUtil.tr("导入对象"));
		UiHelper.setText(importButton, LangUtil.tr("导入"));
		UiHelper.setText(llDelete, LangUtil.tr("删除"));
		UiHelper.setText(llEdit, LangUtil.tr("编辑"));
	}

	public void reloadItems()
	{
		items.clear();
		// The tree's ids are refreshed before the root at index 0 is read, so the rows are built
		// from current ids; the same map fills itemMap.
		JNIOMapSrv.RefreshObjItemTreeUnsetID(objItemHandle);
		VcObjItem pObjItem = JNIOMapSrv.GetObjItemObjItem(objItemHandle, 0);
		ObjSelAdapter.addGroupChildren(items, pObjItem, this, itemMap, true, false);
		adapter.notifyDataSetChanged();
	}

	void importWithGpsCheck(int idNewDstGroup, int iImportOpt, boolean bImportAtta)
	{
		int[] piDstIdGroup = new int[1];
		// When the type value stays zero, allAtta is recomputed here; otherwise the value from the
		// import button click is kept.
		JNIOMapSrvFunc.GetObjIteTreemTypeBitValue(objItemHandle, piDstIdGroup, true);
		if (piDstIdGroup[0] == 0)
		{
			allAtta = JNIOCommon.IsGroupItemAllAtta(objItemHandle);
		}
		
		// The result of the call with true decides whether to ask; the clear-then-import choice
		// calls it again with false before importing, and the other choice imports unchanged.
		if(JNIOMapSrvFunc.ClearObjItemGpsEvent(objItemHandle, true))
		{
			oFun.showChoiceDialog(
				this, 
				null, 
				LangUtil.tr("检测到您要导入的对象包含有标签GPS事件, 这可能会造成个人位置信息的泄漏, 建议您执行清空GPS事件再导入操作"), 
				(DialogInterface dialog, int which) -> 
				{
					JNIOMapSrvFunc.ClearObjItemGpsEvent(objItemHandle, false);
					startImport(idNewDstGroup, iImportOpt, bImportAtta, allAtta);
                },
				LangUtil.tr("清空再导入"),
				(DialogInterface dialog, int which) -> 
				{
					startImport(idNewDstGroup, iImportOpt, bImportAtta, allAtta);
                },
				LangUtil.tr("直接导入"),
				null,
				null);
			return;
		}
	
		startImport(idNewDstGroup, iImportOpt, bImportAtta, allAtta);
	}

	/**
	 * Runs off the main thread. The area of the objects is captured before the merge so the
	 * callback can show it afterwards.
	 */
	public void doMergeObjs(int idNewDstGroup, boolean bImportAtta, int iImportOpt, long lTimeBegin, long lTimeInterval, CommandProgressDialog progress, IntCallback callback)
	{
		latLngList=JNIOMapSrv.GetObjItemBufLlGo(objItemHandle, 0, null, true);
		final int iRet = JNIOMapSrv.MergeObjGroupTreeToMainGroup1(objItemHandle, idNewDstGroup, bImportAtta, true, iImportOpt);
		JNIOMapSrv.CkDirectSaveCfg(false);
		
		// Waits until lTimeInterval has passed since lTimeBegin. For example, if the merge ends
		// 900 of 1500 ms after the start, it sleeps in short steps for the rest. Math.abs also
		// ends the wait if the clock jumps back by the interval.
		while (true)
		{
			if (Math.abs(System.currentTimeMillis() - lTimeBegin) >= lTimeInterval)
				break;
			JNIOCommon.USLEEP(1);
		}
		
		// The callback and the dismiss both touch the UI, so they are posted to the main thread
		// with the merge result.
		ThreadUtil.runOnMain(() -> {
			callback.onInt(iRet);
			progress.dismiss();
		});
	}
	
	void startImport(int idNewDstGroup, int iImportOpt, boolean bImportAtta, boolean multiAtta)
	{
		// The importing flag and message 707 are set here and cleared or resent when the result
		// dialog is closed, or on cancel.
		aldadorMapActivity.bImporting = true;
		aldadorMapActivity mainAcyivity = ActivityHolder.mainActivity;
		if (mainAcyivity != null)mainAcyivity.postHandlerMessage(707);
		
		final CommandProgressDialog progress=oFun.showProgress(this,LangUtil.fmt("%s, %s ...", LangUtil.tr("正在导入"), LangUtil.tr("请稍候")), null);
		// Runs on the main thread once the merge ends; a code of zero or more counts as success
		// and adds tips for attachment-only imports and the merge hint.
		IntCallback callback = (code) -> {
			if (latLngList != null)
				oFun.showLatLngArea(latLngList);
			String strTip;
			int iRet = code;
			if (iRet >= 0)
			{
				// With a file name and attachment import on, attachment refresh is stopped around
				// MyOvobjFileDecode and restarted afterwards.
				if (strPn != null && bImportAtta)
				{
					JNIOMapSrv.StopAttachmentRefresh();
					byte[] name = DataUtils.toBytes(strPn);
					byte[] pwd = DataUtils.toBytes(strPwd);
					JNIOCommon.MyOvobjFileDecode(name, objItemHandle, pwd, decodeFlag, true, null);
					JNIOMapSrv.StartAttachmentRefresh();
				}
				strTip = LangUtil.tr("导入成功");
				if (multiAtta)
					strTip += LangUtil.fmt("\n%s", LangUtil.tr("导入对象均为附件,请到附件库中查看"));
				if (bShowMergeTip)
					strTip += LangUtil.fmt("\n%s", LangUtil.trCtx("奥维对象", "如果导入的对象在地图上偏移超过1公里，则说明转换参数配置有错误；如果导入后对象往某一方向偏移几百米，除了继续调整参数外，也可以在收藏夹中找到导入的文件夹，打开文件夹设置页面，点击在地图上整体移动，在地图上直接拖动对象解决偏移问题"));
			} else
				strTip = LangUtil.tr("导入过程发生错误");
			// Closing the result dialog hands a CAD import back to the caller, closes the screen
			// on success, and stays open on failure.
			DialogInterface.OnClickListener onClick = (DialogInterface dialog, int which) -> {
				aldadorMapActivity.bImporting = false;
				aldadorMapActivity mainAcyivity1 = ActivityHolder.mainActivity;
				if (mainAcyivity1 != null)mainAcyivity1.postHandlerMessage(707);
				if( bParsetCad )UiHelper.finishWithResult(this, null);
				else if (iRet >= 0)finish();
			};
			if (bDeleteFileAfter)
			{
				// The flag is cleared before deleting, so the file is deleted only once.
				bDeleteFileAfter = false;
				JNIOSysDep.HDeleteFile(strPn);
			}
			oFun.showResultDialog(this, strTip, onClick, true);
			oFun.refreshState(true, false);
		};
		ThreadUtil.runOnThread(() -> {
		// The start time is taken before the 500 sleep and the save, so doMergeObjs pads the whole
		// job to at least 1500.
		long lTimeBegin = System.currentTimeMillis();
		JNIOCommon.USLEEP(500);
		JNIOMapSrv.DbSaveCfg(false,false);

		if(bImportAtta)
		{
			// A non-empty result names the model files that would be overwritten, and the user
			// must confirm.
			String strTip = JNIOCommon.CheckSaveMapModelAtta(objItemHandle);
			if(strTip !=null && !strTip.isEmpty())
			{
				strTip = LangUtil.fmtArg(LangUtil.tr("检测到模型文件将被覆盖[%1]\n确定要继续吗？\n提示:您可以选择不导入附件或者删除多余附件"), strTip);
				// the confirmation dialog is shown from this worker thread, so it needs its own looper
				Looper.prepare();
				oFun.showConfirmDialog(
					this, 
					null, 
					strTip,
					(DialogInterface dialog, int which) -> 
					{
						doMergeObjs(idNewDstGroup, true, iImportOpt, lTimeBegin, 1500, progress, callback);
						Looper.myLooper().quit();
	                },
					LangUtil.tr("确定"),
					(DialogInterface dialog, int which) -> 
					{
						progress.dismiss();
						aldadorMapActivity.bImporting = false;
						aldadorMapActivity mainAcyivity2 = ActivityHolder.mainActivity;
						if (mainAcyivity2 != null)mainAcyivity2.postHandlerMessage(707);
						Looper.myLooper().quit();
	                },
					LangUtil.tr("取消"));
		        // Blocks until either button quits the looper; the return keeps the merge below
		        // from running a second time.
		        Looper.loop();
				return;
			}
		}
		doMergeObjs(idNewDstGroup, bImportAtta, iImportOpt, lTimeBegin, 1500, progress, callback);
	});
    }
}
