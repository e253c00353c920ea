/*
 * Lists backup files from the config path's auto-backup folder, its "sys_backup" folder and, when
 * the native call reports one, a custom folder, and restores the one the user taps. onCreate
 * gathers files with collectBackupFiles, turns each list into an array sorted newest first, and
 * refreshBackupList turns them into header and file TreeNodes in items for the adapter.
 * onItemClick reads the tapped file's path from the node's description. An "ovobj" file is handed
 * back to the caller at once; other files either overwrite oobj.odb under the given cfgPath, when
 * both paths were passed in, or go through a warning, optional backup and confirm flow that ends
 * in closeActivity.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.util.ArrayList;

// 导入备份界面
public class ImportBackupActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews titleBar;
	ListView listView;
	// 界面对象项数据列表
	ArrayList items = new ArrayList();
	
	ItemListAdapter4 adapter = null;
	/**
	 * File rows are built with this value as the TreeNode code and headers with -1, so onItemClick
	 * acts only on file rows.
	 */
	final int fileItemType = 12;
	// 每个节点的本地文件对象
	ArrayList autoBackupList = null;
	ArrayList sysBackupList = null;
	ArrayList customExportList = null;
	/*下面三个列表排序后与树上的项目对应*/
	File[] autoBackupFiles = null;
	File[] sysBackupFiles = null;
	File[] customExportFiles = null;
	/**
	 * True only when both extras are non-null; it hides the auto and custom sections and sends
	 * restores through FixRepairObjDb.
	 */
	boolean hasCfgAndMap = false;
	
	String cfgPath;
	String mapPath;
	
	/**
	 * Only a value of 1 makes onCreate scan the folder the native call wrote into bufPath.
	 */
	int autoBackupFavResult = 0;
	protected void onCreate(Bundle savedInstanceState)
			
	{
		super.onCreate(savedInstanceState);
		// 获取传进来的参数
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			cfgPath = extras.getString("strCfgPath");
			mapPath = extras.getString("strMapPath");
			hasCfgAndMap = ( cfgPath != null && mapPath != null );
		}
		
		setContentView(ResourceIds3.importBackupLayout);
		listView = (ListView)findViewById(ViewIds.backupListView);
		
		titleBar = new TopBarViews(this);
		initTitles();
		// 设置点击事件监听对象
		listView.setOnItemClickListener(this);
		// 点击事件
		titleBar.setClickListeners(this, false);
		// 绑定到适配器
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		String autoDirName = JNIOCommon.GetAutoBakDirName();
		// Without a cfgPath extra, the native config path is used for both scanned folders.
		String cfgPath_ = ( cfgPath != null ? cfgPath : JNIOMapSrv.GetCfgPath() );
		String tmpPath1 = LangUtil.format("%s/%s", cfgPath_, autoDirName);
		String tmpPath2 = LangUtil.format("%s/%s", cfgPath_, "sys_backup");
		byte[] bufPath = new byte[1024];
		
		autoBackupFavResult = JNIOMapSrv.GetAutoBackupFavDir(bufPath);
		
		autoBackupList = new ArrayList();
		sysBackupList = new ArrayList();
		customExportList = new ArrayList();
		collectBackupFiles(tmpPath1, autoBackupList, true);
		collectBackupFiles(tmpPath2, sysBackupList, false);
		// 收藏夹固定的自定义路径
		if ( autoBackupFavResult == 1 ) {
			collectBackupFiles(DataUtils.bytesToString(bufPath), customExportList, true);
		}
		// Returning here leaves the three arrays null and skips refreshBackupList, whose .length
		// reads would throw on null arrays.
		if ( autoBackupList.isEmpty() && sysBackupList.isEmpty() && customExportList.isEmpty() ) {
			oFun.showMessage(this, LangUtil.translate("未找到备份数据文件"));
			return;
		}
		
		// Passing new File[0] makes toArray allocate an array of exactly the list's size.
		autoBackupFiles = (File[]) autoBackupList.toArray(new File[0]);
		sysBackupFiles = (File[]) sysBackupList.toArray(new File[0]);
		customExportFiles  = (File[]) customExportList.toArray(new File[0]);
		sortByModifiedTime(autoBackupFiles);
		sortByModifiedTime(sysBackupFiles);
		sortByModifiedTime(customExportFiles);
		
		// 刷新备份列表
		refreshBackupList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	void initTitles() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("导入备份")); 
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定")); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onClick(View v) {
		if( v == titleBar.leftButton ) {
			// 返回
			finish();
			return;
		}

	}
	/**
	 * With cfg and map paths the caller gets OK plus bClose=true; otherwise it gets result code
	 * 20012 and no extras.
	 */
	private void closeActivity()
	{
		if ( hasCfgAndMap ) {
			Bundle pParam1 = new Bundle();
			pParam1.putBoolean("bClose", true);
			UiHelper.finishOkWithExtras(this, pParam1);
		}
		else {
			UiHelper.finishWithResult(this, 20012, null);
		}
	}
	// 处理列表项目被点击事件
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if ( parent != listView ) {
			return;
		}
		TreeNode nd = (TreeNode) items.get(position); 
		if (nd == null)
			return;
		int itemType = nd.code; 
		LangUtil.discard(itemType);
		// When opened without cfg and map paths, nothing happens unless the app-ready check
		// passes.
		if ( !hasCfgAndMap && !AppUtils.checkAppReady(this) )
			return;
		// 导入备份
		if ( itemType == fileItemType ) {
			String stPath = nd.description;
			String pathExt = JNIOCommon.GetPathNameExt(stPath);
			// 直接导入了事
			if ( pathExt.equals("ovobj") ) {
				Bundle pParam = new Bundle();
				pParam.putString("strFilePath", stPath);
				UiHelper.finishOkWithExtras(this, pParam);
				return;
			}
			else if ( hasCfgAndMap ) {
				if ( JNIOCommon.hIsFileExist(stPath) != 1 ) {
					oFun.showMessageWithTitle(this, null, LangUtil.translate("未知错误")); 
				}
				else {
					oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("该操作将覆盖数据路径下的整个对象文件[%1], 如果您的数据没有备份，一旦覆盖将无法恢复。确定要继续吗？"), "oobj.odb"),
							(d, which) -> { 
								// The temp name appends htime() in hex, e.g. 255 gives
								// "oobj.odb.tmp.ff"; the user is told the result and closeActivity
								// runs after they dismiss the message.
								boolean bOK = JNIOMapSrv.FixRepairObjDb(stPath, LangUtil.format("%s/%s", cfgPath, "oobj.odb"), LangUtil.format("%s/%s.tmp.%x", cfgPath, "oobj.odb", JNIOCommon.htime()));
								oFun.showMessageWithListener(ImportBackupActivity.this, null, LangUtil.translate(bOK ? "操作成功" : "操作失败"), (dd, ww) -> { closeActivity(); }); 
							}); 
				}
				return;
			}

			// Unsaved config or changed backup state triggers the three-way choice; otherwise the
			// restore confirm is shown directly.
			if ( JNIOMapSrv.IsNeedSaveCfg() || JNIOMapSrv.IsDbBackupChange() )
			{
				String warningMsg = LangUtil.translate("该操作会导致当前收藏夹的数据丢失, 建议您将当前的收藏夹做一个新的备份后再恢复.\n注意: 备份整个收藏夹可能需要较长的等待时间\n在恢复操作成功之后需要重启应用程序. \n请选择操作:");
				oFun.showChoiceDialog(this, LangUtil.translate("警告"), warningMsg, (d, w) -> {
					JNIOMapSrv.SetAutoBakObjTm();
					JNIOMapSrv.DoAutoBakFavorite();
					int iFuncRet = JNIOMapSrv.GetAutoBakObj().iFuncRet;
					// A non-positive result aborts the restore, except ERR_BAK_NO_OBJ, which is
					// allowed to continue to confirmRestore.
					if( iFuncRet <= 0 && iFuncRet != JNIODef.ERR_BAK_NO_OBJ ) {
						oFun.showMessageWithTitle(ImportBackupActivity.this, null, LangUtil.translate("备份收藏夹失败, 建议您手动备份后, 然后再选择不备份直接恢复")); 
						return; 
					}
					confirmRestore(stPath);
					return;
	
				}, LangUtil.translate("先备份后恢复"), null, LangUtil.translate("取消"), (d, w) -> { confirmRestore(stPath); return; },
						LangUtil.translate("不备份直接恢复"));
			}
			else {
				confirmRestore(stPath);
				return;
			}
		}			
	}
	/**
	 * Walks subfolders recursively; a missing folder gives a null listFiles and adds nothing.
	 * Names are matched with contains, so "a.ovobj.bak" also counts. bAutoBak keeps names
	 * containing ".ovobj", otherwise names containing "oobj.odb".
	 */
	public void collectBackupFiles(String strFolderPath, ArrayList selectedFiles, boolean bAutoBak) 
	{
		File appPathFile = new File(strFolderPath);
		// 初次导入, 自动备份文件夹不存在
		File[] filelist = appPathFile.listFiles();
		if ( filelist != null) {
			for ( File file : filelist ) {
				if ( file.isDirectory() ) {
					String strSubFolder = file.getAbsolutePath();
					collectBackupFiles(strSubFolder, selectedFiles, bAutoBak);
				} 
				else {
					String strCfgPathName = file.getName();
					boolean bFileChosen = false;
					//检测文件名中是否包含".ovobj"或"oobj.odb"
					if ( strCfgPathName.contains(".ovobj") || strCfgPathName.contains("oobj.odb") ) {
						if ( bAutoBak ) {
							bFileChosen = strCfgPathName.contains(".ovobj");
						}
						else {
							bFileChosen = strCfgPathName.contains("oobj.odb");
						}
						if ( bFileChosen ) {
							selectedFiles.add(file);
						}
					}
				}
			}
		}
	}
	/**
	 * Bubble sort in place, newest first, over length-1 full passes; the parameter shadows the
	 * field. Example: times [1,3,2] become [3,1,2] and then [3,2,1] in the first pass.
	 */
	void sortByModifiedTime(File[] autoBackupFiles)
	{
		// 按文件的修改时间排序
		for ( int i = 1; i < autoBackupFiles.length; ++i ) {
			for ( int j = 0; j < autoBackupFiles.length - 1 ; ++j ) {
				if ( autoBackupFiles[j].lastModified() < autoBackupFiles[j+1].lastModified()) {
					File temp = autoBackupFiles[j];
					autoBackupFiles[j] = autoBackupFiles[j+1];
					autoBackupFiles[j+1] = temp;
				}
			}
		}
	}
	public void confirmRestore(String stPath)
	{
		oFun.showConfirmDialog(this, null, LangUtil.translate("该操作会导致当前收藏夹的数据丢失，操作成功之后需要重启应用程序，确定要继续吗？"), (dd, ww)-> {
			// The path is passed as UTF-8 bytes, and closeActivity runs without checking whether
			// the repair succeeded.
			JNIOMapSrv.RepairObjDb(DataUtils.utf8Bytes(stPath));
			closeActivity();
		});
	}
	// 刷新备份列表
	public void refreshBackupList()
	{
		// Cleared first so a rebuild doesn't duplicate rows.
		items.clear();
		// 刷新界面列表项
		TreeNode nd = new TreeNode(LangUtil.translate("系统备份"), -1); 
		items.add(nd);
		for ( int i = 0; i < sysBackupFiles.length; ++i ) {
			String apath = sysBackupFiles[i].getAbsolutePath();
			String strFileName = JNIOCommon.GetPathFileName(apath);
			nd = new TreeNode(LangUtil.translate("文件名") + ": " + strFileName + "\n"
					+ LangUtil.translate("备份时间") + ": "
					+ MapUtils.formatDateTime(sysBackupFiles[i].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n"
					+ LangUtil.translate("文件大小") + ": "
					+ JNIOCommon.hfmtbytes(sysBackupFiles[i].length()) + "\n" + LangUtil.translate("文件描述") + ": "
					+ LangUtil.translate("系统自动备份的对象数据库文件"), fileItemType);
			nd.index = 4096;
			// rootKind is the row's position within its own sorted array, not within items.
			nd.rootKind = i;
			nd.description = apath;
			items.add(nd);
		}
		// Custom-folder files are listed under the same "自动备份" header as the auto-backup files,
		// with only their description text differing.
		if ( !hasCfgAndMap ) {
			nd = new TreeNode(LangUtil.translate("自动备份"), -1); 
			items.add(nd);
			for ( int i = 0; i < autoBackupFiles.length; ++i ) {
				String apath = autoBackupFiles[i].getAbsolutePath();
				String strFileName = JNIOCommon.GetPathFileName(apath);
				nd = new TreeNode(LangUtil.translate("文件名") + ": " + strFileName + "\n"
						+ LangUtil.translate("备份时间") + ": "
						+ MapUtils.formatDateTime(autoBackupFiles[i].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n"
						+ LangUtil.translate("文件大小") + ": "
						+ JNIOCommon.hfmtbytes(autoBackupFiles[i].length()) + "\n" + LangUtil.translate("文件描述") + ": "
						+ LangUtil.translate("奥维导出的对象文件[默认路径]"), fileItemType);
				nd.index = 4096;
				nd.rootKind = i;
				nd.description = apath;
				items.add(nd);
			}
			for ( int i = 0; i < customExportFiles.length; ++i ) {
				String apath = customExportFiles[i].getAbsolutePath();
				String strFileName = JNIOCommon.GetPathFileName(apath);
				nd = new TreeNode(LangUtil.translate("文件名") + ": " + strFileName + "\n"
						+ LangUtil.translate("备份时间") + ": "
						+ MapUtils.formatDateTime(customExportFiles[i].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n"
						+ LangUtil.translate("文件大小") + ": "
						+ JNIOCommon.hfmtbytes(customExportFiles[i].length()) + "\n" + LangUtil.translate("文件描述") + ": "
						+ LangUtil.translate("奥维导出的对象文件[自定义路径]"), fileItemType);
				nd.index = 4096;
				nd.rootKind = i;
				nd.description = apath;
				items.add(nd);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
