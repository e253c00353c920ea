/*
 * Shows local configuration kinds as a checkable list, either to export them into a file or to
 * import them from a decoded file. With a "strPath" extra, onCreate decodes that file into
 * userCfgs and builds one TreeNode per entry, then hides the export button. Without it, nine fixed
 * kind codes are listed and the bottom bar is hidden. refreshList copies configItems, between a
 * title row and an empty row, into items, which backs the adapter. A confirmed action either saves
 * each selected decoded entry through SaveUserCfgInfo or encodes the selected kinds into a chosen
 * file.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class LocalCfgSltActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	String cfgPath = null;
	LinearLayout bottomLayout;
	
	Button cancelButton;
	Button exportButton;
	Button overwriteButton;
	Button mergeButton;
	Button actionButton;
	
	ListView itemListView;
	public final int mode=1;
	TextView titleView;
	ItemListAdapter4 adapter=null;
	
	/**
	 * The adapter's rows: a title, then the same TreeNode objects held in configItems, then an
	 * empty row.
	 */
	ArrayList<TreeNode> items = new ArrayList<>();
	/**
	 * Kept in the same order as userCfgs during import, so index g in one matches index g in the
	 * other.
	 */
	ArrayList<TreeNode> configItems = new ArrayList<>();
	boolean needsMapRefresh = false;
	VcUserCfgExt[] userCfgs;
	/**
	 * Native handle of the decoded import file. Zero means none is held.
	 */
	long importMsg = 0;
	boolean languageChanged = false;
	int oldLanguage = 0;
	@Override
	public void onClick(View v) {
		if( v == cancelButton )
		{
			finish();
		}else if( v == exportButton
				|| v == overwriteButton
				|| v == mergeButton ) {
			// nGroupCount is captured here and passed through the confirm callback to the import
			// loop.
			if( configItems == null ) { return; }
			int nGroupCount = configItems.size();
			if( nGroupCount == 0 ) { return; }
			boolean isExport = v == exportButton;
			// Nothing happens until the user confirms, and at least one item must be checked.
			if( countChecked(configItems) == 0 ) {
				oFun.showMessageBox( this, null, LangUtil.translate(isExport ? "请选择要导出的本地配置项" : "请选择要导入的配置项") );
				return;
			}
			boolean overwrite = v == overwriteButton;
			String msg = LangUtil.translate(isExport ? "确定要导出选定的配置项吗？" : "确定要导入选定的配置项吗？");
			oFun.showConfirmBox(this, null, msg, (dialog, which) -> {
				if( isExport ) {
					exportToFile();
				} else {
					applySelectedConfigs( overwrite, nGroupCount );
				}
			} );
		}
	}
	int countChecked( ArrayList<TreeNode> nodes ) {
		int count = 0;
		for( TreeNode node : nodes ) {
			if( node.selected ) {
				count++;
			}
		}
		return count;
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(!readIntentExtras()){ finish();return; }//取消
		setContentView(LayoutIds.localCfgSlt);
		titleView = (TextView)findViewById(ViewIds.textTitle);
		cancelButton = (Button)findViewById(ViewIds.buttonBack);
		exportButton = (Button)findViewById(ViewIds.buttonExport);
		itemListView = (ListView)findViewById(ViewIds.listItems);
		bottomLayout = (LinearLayout)findViewById(ViewIds.layoutBottom);
		overwriteButton = (Button)findViewById(ViewIds.buttonOverwriteImport);
		mergeButton = (Button)findViewById(ViewIds.buttonMergeImport);
		actionButton = (Button)findViewById(ViewIds.buttonBottomMiddle);

		setLabelTexts();
		
		cancelButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		itemListView.setOnItemClickListener(this);

		UiHelper.setVisibilityIfChanged(mergeButton, android.view.View.VISIBLE);

		// 绑定按钮事件
		overwriteButton.setOnClickListener(this);
		mergeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		
		adapter = new ItemListAdapter4(this,items);
		itemListView.setAdapter( adapter );
		if(cfgPath!= null) {
			decodeImportedConfig();		
			UiHelper.setVisibilityIfChanged(exportButton, android.view.View.INVISIBLE);
		}else {
			loadDefaultItems();//读取默认项目
			bottomLayout.setVisibility(View.GONE);
			UiHelper.setVisibilityIfChanged(exportButton, android.view.View.VISIBLE);
		}
		refreshList();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Frees the decoded message only once and clears the field afterwards.
		if( importMsg != 0 ) {
			JNIOMapSrv.FreeSrvMsg( importMsg, 1 );
			importMsg = 0;
		}
		super.onDestroy();
	}
	
	//========================事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index,long lgParam) {
		if( arg0 != itemListView ) {
			return;
		}
		// index counts the title row, so row 1 maps to configItems[0]. Because the objects are
		// shared, toggling a row also changes the configItems entry.
		TreeNode treeNode = items.get(index);
		if( treeNode == null ) {
			return;
		}
		LangUtil.debugLog(treeNode.title);
		treeNode.selected = !treeNode.selected;
		adapter.notifyDataSetChanged();
	}
	boolean readIntentExtras()
	{
		Bundle bundle = this.getIntent().getExtras();
		// Always returns true. cfgPath stays null when there are no extras or no "strPath" key.
		if( bundle == null ) return true; 
		cfgPath = bundle.getString("strPath");
		return true;
	}
	
	void setLabelTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("本地配置"));
		UiHelper.setTextIfChanged(exportButton, LangUtil.translate("导出"));
		UiHelper.setTextIfChanged(overwriteButton, LangUtil.translate("覆盖导入"));
		UiHelper.setTextIfChanged(mergeButton, LangUtil.translate("合并导入"));
	}
	/**
	 * Relies on userCfgs being filled by decodeImportedConfig in the same order as configItems.
	 */
	public void applySelectedConfigs(boolean bReplace,int nGroupCount) {
		for( int g = 0; g < nGroupCount; g++ ) {				
			if( !configItems.get(g).selected ) continue;
			int rootKind = configItems.get(g).rootKind;
			// Kinds 56 and 57 need a map refresh. Kind 57 also records the language before saving,
			// so it can be compared afterwards.
			if( rootKind == 56 || rootKind == 57) {
				needsMapRefresh = true;
				if( rootKind == 57) {
					languageChanged = true;
					oldLanguage =  LangUtil.getSavedLanguage(this);
				}
			}
			JNIOCommon.SaveUserCfgInfo(userCfgs[g].lpsm, rootKind, bReplace);
		}
		// Only an overwrite import reloads the user configuration.
		if(bReplace)
			oFun.reloadUserCfg();
		if( !needsMapRefresh ) {
			oFun.showToast(this, LangUtil.translate("导入完成"));
		} else if( AppUtils.mainActivity != null ) {
			// If the refresh returns false and the language is unchanged, the screen stays open
			// after the toast.
			if( false == MapFunctions.refreshMapView()  && !languageChanged ) {
				oFun.showToast(this, LangUtil.translate("导入完成"));
				return;
			}
			if( languageChanged ) {
				// Reread after saving, so a value equal to oldLanguage skips the font reload and
				// redraw.
				int newLanguage = MapUtils.getCfgInt("Omap_Language", 0);
				if( newLanguage != oldLanguage) {
					LangUtil.setLanguage(this, newLanguage);
					JNIOMapSrv.initOmapFont(StoragePaths.getFilesPath(this),true);
					JNIOmClient.RedrawAllMap();
					aldadorMapActivity m = AppUtils.mainActivity;
					if(m != null)
						m.refreshTexts();
				}
			}
			
			oFun.showToast(this, LangUtil.translate("导入成功"));
			// Finishes with an OK result, which happens only when a main activity exists.
			UiHelper.finishWithOkExtras( this, null );	
		}
	}
	// 选择文件并导出
	public void exportToFile() {
		final LocalCfgSltActivity activity = LocalCfgSltActivity.this;
		DialogUtils.showSaveFileDialog( this, null, "ovluc", (filePath, fileName) -> {
			// 调用JNI导出逻辑
			long hMsg = buildListHandle(null);
			// The handle is freed right after encoding, whether the encoding succeeds or fails.
			if( hMsg == -1L ) {
				oFun.showToast( activity, LangUtil.translate("未知错误") );
				return;
			}
			boolean success = JNIOCommon.OvobjEncodeF(filePath, hMsg, null);
			JNIOMapSrv.FreeSrvMsg( hMsg, 1 );
			// 处理结果
			if( success ) {
				oFun.showToast( activity, LangUtil.translate("导出成功") );
			} else {
				oFun.showToast( activity, LangUtil.translate("保存文件失败") );
			}
		} );		
	}
	void decodeImportedConfig() {
		byte[] path8 = DataUtils.utf8Bytes(cfgPath);
		long hMsg = JNIOMapSrv.NewFndMsg();
		// A zero handle from NewFndMsg is treated as failure, and nothing is decoded.
		if( hMsg == 0 ) {
			oFun.showToast( this, LangUtil.translate("未知错误") );
			return;
		}
		int ret = JNIOCommon.OvobjDecodeF(hMsg, path8, null);
		// A non-zero decode code is freed at once and turned into message text for the toast.
		if( ret != 0 ) {
			JNIOMapSrv.FreeSrvMsg( hMsg, 1 );
			oFun.showToast( this, JNIOCommon.GetOvobjDecodeErrTxt(ret) );
			return;
		}
		userCfgs = JNIOCommon.GetMsgObjUserCfgExt(hMsg, 58);
		// The message stays alive while userCfgs is in use and is freed when the activity is destroyed.
		importMsg = hMsg;
		if( userCfgs == null ||  userCfgs.length == 0) {
			oFun.showToast( this, LangUtil.translate("没有可导入的对象") );
			finish();
			return;
		}
		for( int i =0; i < userCfgs.length;i++) {
			int cfgType = userCfgs[i].iType;
			String typeName = MapUtils.getSignObjTypeName(cfgType);
			TreeNode treeNode = new TreeNode(typeName,1);
			treeNode.index = 131072;
			treeNode.selected = true;
			// style records each item's position in the list.
			treeNode.style = i;
			treeNode.rootKind = cfgType;
			configItems.add(treeNode);
		}
	}
	void loadDefaultItems(){
		int configCodes[] = new int[] {
				43
				,37
				,36
				,42
				,35
				,44
				,45
				,56
				,57
		};
		for( int i = 0; i < configCodes.length; i++ ) {
			int configCode = configCodes[i];
			String typeName = MapUtils.getSignObjTypeName(configCode);
			TreeNode treeNode = new TreeNode(typeName,1);
			treeNode.index = 131072;
			treeNode.selected = true;
			treeNode.style = i;
			treeNode.rootKind = configCode;
			configItems.add(treeNode);
		}
	}
	
    /**
     * 构建要导出的用户配置列表（长整型句柄）
     * @param lstrErrMsg 接收JNI返回的字符串，可为null
     * @return 构建好的列表句柄（失败返回-1）
     */
	public long buildListHandle(String[] lstrErrMsg) {
	    int grouCount = configItems.size();
	    // When countShown returns 0, every kind is included regardless of selection.
	    boolean isAll = TreeNode.countShown(configItems) == 0;
	    ArrayList<Integer> lstSrvSvrUceKind = new ArrayList<>();
	    for( int i = 0; i < grouCount; i++ ) {
	        TreeNode itemNode = configItems.get(i);
	        if( isAll || itemNode.selected ) {
	            lstSrvSvrUceKind.add(itemNode.rootKind);
	        } 
	    }
	    // 转int数组
	    int[] kinds = oFun.toIntArray( lstSrvSvrUceKind.toArray(new Integer[0]) );
	     
	    // 调用JNI创建列表
	    long[] lgUceHandle = new long[1];
	    // Returns the handle filled by the JNI call only when that call reports a non-empty
	    // string. Otherwise it returns -1, which exportToFile treats as failure.
	    String sCallErr = JNIOCommon.LocalCfgSltMakeListFndMsg(lgUceHandle, kinds); 
	    if( sCallErr != null && !sCallErr.isEmpty() ) { 
	        if( lstrErrMsg != null )  
	            lstrErrMsg[0] = sCallErr; 
	        return lgUceHandle[0]; 
	    } 
	    return -1;
	}
	
	public void refreshList(){
		// items is rebuilt from scratch each time. Selection state survives because it lives on
		// the shared TreeNode objects.
		items.clear();
		
		TreeNode firstItem = new TreeNode(LangUtil.translate("本地配置"),  -1);
		items.add( firstItem );
		if (configItems != null) {		
			items.addAll(configItems);
		}
		firstItem = new TreeNode("",  -1);
        items.add( firstItem );
		adapter.notifyDataSetChanged();//需要调用否则无效
	}
	
}
