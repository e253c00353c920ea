/*
 * Shows and edits the app's list of coordinate-adjustment relate points. The list is held in a
 * static list of VcCadCoordAdj and filled from the native service in onCreate. Adds and edits
 * return through RelatePointSetActivity, and deletes, file imports and intent imports change the
 * list in place. After each change refreshList rebuilds the parallel TreeNode rows. The changed
 * flag decides whether saveToNative writes the list back, which happens on destroy and before the
 * activity finishes with a selection. Checked rows can be shared as a native message or exported
 * to a file through buildSelectedMsg.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Behaviour depends on selType. Mode 1 returns a tapped row at once, mode 2 keeps the extra bottom
 * layout and uses the apply button, and mode 3 turns the right top button into a return-checked
 * action.
 */
public class RelatePointMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener{

	TopBarViews topBar;
	TrackSetViews bottomBar;
	ListView listView;
	
	/**
	 * This one request code serves both add and edit launches; onActivityResult tells them apart
	 * by the returned nIndex, which is -1 for a new point.
	 */
	final int requestEdit = 1;
	
	int selType = 0;
	boolean isCompany=false;
	ItemListAdapter4 adapter;
	/**
	 * After refreshList, row a of items always wraps entry a of relatePoints, and onItemClick and
	 * onItemAction rely on that one-to-one order.
	 */
	ArrayList items=new ArrayList<TreeNode>();
	/**
	 * Set by every edit, delete or import; saveToNative writes nothing while it is false.
	 */
	boolean changed=false;
	String pendingPath = "";
	/**
	 * Static, so the static helpers such as containsName see the same list. onDestroy replaces it
	 * with an empty list so the next onCreate does not add the native entries a second time.
	 */
	static ArrayList relatePoints=new ArrayList<VcCadCoordAdj>();
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		// Filled only when no "strPath" extra is present, from the array that importAdjs passes in
		// multi-item mode.
		VcCadCoordAdj[] importList=null;
		super.onCreate(savedInstanceState);
		// readIntentExtras always returns true, so onCreate always continues past this check.
		if (!readIntentExtras())
			return;
		
		Bundle b=getIntent().getExtras();
		if(b!=null){
			pendingPath=b.getString("strPath", "");
			if(pendingPath.isEmpty()){
				importList=DataUtils.castObject(OvSerializableArray.gettSerializableArray(b,
						"oarrOvRelImport"), VcCadCoordAdj[].class);
			}
		}

		setContentView(ResourceIds3.listWithToolbar);
		
		listView=(ListView) findViewById(ViewIds.listViewMain);
		topBar=new TopBarViews(this);
		bottomBar=new TrackSetViews(this);
		
		setupButtons();
		
		listView.setOnItemClickListener(this);
		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);

		// The extra bottom layout is kept only in mode 2.
		if(selType!=2){
			UiHelper.setVisibilityIfChanged(bottomBar.layoutExtra, View.GONE);
		}
		if(selType==3){
			UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("选择"));
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
		}
		adapter=new ItemListAdapter4(
				this,items);
		listView.setAdapter(adapter);
		
		VcCadCoordAdj[]arrOvRelatedPt=JNIOMapSrv.GetOvRelatePtListInfo();
		int manageAdjCnt=DataUtils.arrayLength(arrOvRelatedPt);
		// The list is appended to only when the count is positive, so an empty native result
		// leaves it as it was.
		if(manageAdjCnt>0)
			relatePoints.addAll(Arrays.asList(arrOvRelatedPt).subList(0, manageAdjCnt));
		// The list is built before any import so the overwrite marks in confirmImport compare
		// against the loaded native entries.
		refreshList();
		if(importList!=null){
			UiHelper.setVisibilityIfChanged(bottomBar.layoutExtra, View.GONE);
			confirmImport(importList);
		}
		if(!pendingPath.isEmpty()){
			loadFromFile(pendingPath);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that UiHelper.handleActivityResult consumes (returns 0 or more) is not
		// processed further here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0)return;
		
		final Bundle b=UiHelper.getResultExtras(resultCode, data);
		if(b==null)return;
		
		switch(requestCode){
			case requestEdit:{
				final int nIndex=b.getInt("nIndex");
				VcCadCoordAdj retTrkSet=DataUtils.castObject(b.getSerializable("ovRelatePt"),VcCadCoordAdj.class);
				if(retTrkSet==null){
					if(nIndex<0)break;  //若原先是新增的则不做操作, 若是编辑的则删除条目
					relatePoints.remove(nIndex);
				}else{
					// A returned point is appended when it was a new point (nIndex -1), otherwise
					// it replaces the entry at nIndex.
					if(nIndex<0)
						relatePoints.add(retTrkSet);
					else
						relatePoints.set(nIndex, retTrkSet);
				}
				// Reached only after the list changed; the no-op case above breaks out first.
				changed=true;
				refreshList();
			}break;
				
			// This result carries a file path in "strPath", which is decoded and offered for
			// import.
			case 21101:{
				loadFromFile(b.getString("strPath"));
			}break;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		// Must run before the reset below, which drops the in-memory list.
		saveToNative();
		relatePoints=new ArrayList<VcCadCoordAdj>();
		super.onDestroy();
	}
	/**
	 * Without extras, selType stays 0 and isCompany stays false.
	 */
	boolean readIntentExtras() { 
		Bundle b=getIntent().getExtras();
		if(b == null) return true;
		selType=b.getInt("iSltType");
		isCompany=b.getBoolean("bCompany");
		return true;
	}
	void setupButtons(){
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("关联点管理"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk,LangUtil.translate("分享"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("导入"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("导出"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("应用"));
	}
	void close(){
		finish();
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// While the left top button is disabled, the back key is swallowed and nothing
			// happens.
			if(!topBar.leftButton.isEnabled())
				return true;

			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
		
	void saveToNative(){
		if(!changed)
			return;
		int NumOfAdjs = relatePoints.size();
		// An empty list is sent to native as null rather than as a zero-length array.
		if(NumOfAdjs<=0){
			JNIOMapSrv.SetOvRelatePtListInfo(null);
			return;
		}
		VcCadCoordAdj[] srv=new VcCadCoordAdj[NumOfAdjs]; 
		// The raw ArrayList is copied element by element into a typed array for the native call.
		for(int i = 0; i<NumOfAdjs; ++i)
			srv[i] = (VcCadCoordAdj) relatePoints.get(i);
		JNIOMapSrv.SetOvRelatePtListInfo(srv);
	}
	@Override public void onClick(View v) {
		if(v==topBar.leftButton){
			close();
		}else if(v==topBar.rightButton){
			if(selType!=3){
				Bundle b=new Bundle();
				// nIndex -1 marks an add, so the result is appended rather than set.
				b.putInt("nIndex", -1);
				b.putBoolean("bCompany", isCompany);
				UiHelper.startActivityForResultWithExtras(this, RelatePointSetActivity.class, requestEdit, b);
			}else{
				// Needs at least one checked entry. Pending edits are saved first, then the
				// checked points are returned under "oarrOvRelSel".
				ArrayList checkedList=getCheckedItems();
				if(checkedList.isEmpty()){
					oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
				saveToNative();
				VcCadCoordAdj[] relArr=(VcCadCoordAdj[])checkedList.toArray(new VcCadCoordAdj[0]);
				Bundle b=new Bundle();
				OvSerializableArray.putSerializableArray(b, "oarrOvRelSel", relArr);
				b.putBoolean("bCompany", isCompany);
				UiHelper.finishOkWithExtras(this, b);
			}
		}else if(v==bottomBar.buttonBack){
			if(getCheckedItems().isEmpty()){
				oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			// Pre-check pass: if any checked point has bSysUse set, a tip names it and nothing is
			// deleted.
			for(int a=relatePoints.size()-1;a>=0;--a){
				VcCadCoordAdj adj=(VcCadCoordAdj)relatePoints.get(a);
				if(adj.bTmpCheck!=0 && adj.bSysUse!=0){
					oFun.showTip(this, LangUtil.replaceArgs(LangUtil.translate("关联点[%1]已用于系统坐标, 不能删除"), DataUtils.bytesToString(adj.strName)));
					return;
				}
			}

			oFun.showYesNoDialog(this, null, LangUtil.translate("您确定要删除所有选择的条目吗？"),
					(arg0, arg1)->{
					// Walking backwards keeps the remaining indices valid while removing. For
					// example, with checked entries at 1 and 3, index 3 goes first and entry 1
					// stays where it was.
					for(int a=relatePoints.size()-1;a>=0;--a){
						VcCadCoordAdj adj=(VcCadCoordAdj)relatePoints.get(a);
						if(adj.bTmpCheck!=0 && adj.bSysUse==0)
							relatePoints.remove(a);
					}
					changed=true;
					refreshList();
				});
		}else if (v==bottomBar.buttonOk) {
			// Sharing must pass checkShareReady first; export skips this check.
			if(!oFun.checkShareReady(this, false))
				return ;
			exportOrShare(false);
		} else if (v==bottomBar.buttonShareA) {
			FileSelectActivity.startWithExts(this, IntConstants.relatePtFileType);
		} else if (v==bottomBar.buttonShareB) {
			exportOrShare(true);
		}else if (v==bottomBar.buttonShareC) {
			// Apply acts only in mode 2; after that it returns the checked points the same way as
			// mode 3.
			if(selType!=2)return;
			ArrayList checkedList=getCheckedItems();
			if(checkedList.isEmpty()){
				oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			saveToNative();
			VcCadCoordAdj[] relArr=(VcCadCoordAdj[])checkedList.toArray(new VcCadCoordAdj[0]);
			Bundle b=new Bundle();
			OvSerializableArray.putSerializableArray(b, "oarrOvRelSel", relArr);
			b.putBoolean("bCompany", isCompany);
			UiHelper.finishOkWithExtras(this, b);		
		}
	}
	@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(arg0 == listView) {
			int nIndex=arg2;
			TreeNode ti=(TreeNode )items.get(nIndex);

		    if(ti!=null)
		    {
		    	// The click position indexes relatePoints directly, which relies on the row order
		    	// built by refreshList.
		    	VcCadCoordAdj adj=(VcCadCoordAdj)relatePoints.get(nIndex);
		    	if(adj!=null){
			    	// In mode 1 a tap returns the single tapped point instead of toggling its
			    	// check.
			    	if(selType==1){
						VcCadCoordAdj[] adjArray=new VcCadCoordAdj[]{adj};
						Bundle b=new Bundle();
						OvSerializableArray.putSerializableArray(b, "oarrOvRelSel", adjArray);
						b.putBoolean("bCompany", isCompany);
						saveToNative();
						UiHelper.finishOkWithExtras(this, b);
						return;
					}
			        // Both flags are toggled: TreeNode.selected drives the row display, and
			        // bTmpCheck is what getCheckedItems and delete read.
			        if (ti.selected)
		        	{
			        	ti.selected=false;
		        		adj.bTmpCheck=0;
		        	}else{
			        	ti.selected=true;
		        		adj.bTmpCheck=1;
		        	}
			        adapter.notifyDataSetChanged();
		    	}
		    }

		}
	}
	
	
	/**
	 * Each imported point first removes every existing entry with the same UTF-8 name, then is
	 * appended. So [A,B] merged with [A'] becomes [B,A'], and a later duplicate inside the import
	 * replaces an earlier one.
	 */
	public void mergeAdjs(VcCadCoordAdj[] importArr){
		if(importArr!=null){
			for(VcCadCoordAdj adj:importArr){
				for(int a=relatePoints.size()-1;a>=0;--a){
					if(DataUtils.utf8Equals(((VcCadCoordAdj)relatePoints.get(a)).strName, adj.strName))
						relatePoints.remove(a);
				}
				relatePoints.add(adj);
			}
		}
	}
	
	/**
	 * Checks only the in-memory static list, not the native store.
	 */
	public static boolean containsName(byte[] name){
		if(relatePoints.size()>0){
			ArrayList relatePoint=relatePoints;
			for(Object o:relatePoint){
				if(DataUtils.utf8Equals(((VcCadCoordAdj)o).strName, name))
					return true;
			}
		}
		return false;
	}
	/**
	 * Resets both the temporary check and the system-use flag on every element of the array.
	 */
	public static void clearCheckFlags(VcCadCoordAdj[] arr){
		int cnt=DataUtils.arrayLength(arr);
		for(int a=0;a<cnt;++a){
			VcCadCoordAdj adj=arr[a];
			adj.bTmpCheck=0;
			adj.bSysUse=0;
		}
	}
	/**
	 * Returns the first entry whose UTF-8 name matches, or null when there is none.
	 */
	public static VcCadCoordAdj findByName(VcCadCoordAdj[] arr,byte[] name){
		int cnt=DataUtils.arrayLength(arr);
		for(int a=0;a<cnt;++a){
			VcCadCoordAdj adj=arr[a];
			if(DataUtils.utf8Equals(adj.strName, name)){
				return adj;
			}
		}
		return null;
	}
	/**
	 * An empty array only shows a tip. In multi-item mode this activity is opened with the array
	 * so it can be merged item by item. Otherwise a confirm dialog lists each name, marking those
	 * already in the native list, and on confirm the whole array goes to native
	 * ImportRelatePtListInfo. The static list is not touched.
	 */
	public static void importAdjs(Activity act,VcCadCoordAdj[]importArr,boolean bMultProc){
		int cnt=DataUtils.arrayLength(importArr);
		if(cnt<=0){
			oFun.showTip(act, LangUtil.translate("没有可导入的对象"));
			return;
		}
		if(bMultProc){
			Bundle b=new Bundle();
			OvSerializableArray.putSerializableArray(b, "oarrOvRelImport", importArr);
			UiHelper.startActivityForDefaultResult(act, RelatePointMgrActivity.class, b);
			return;
		}
		VcCadCoordAdj[] oldRelAdjs=JNIOMapSrv.GetOvRelatePtListInfo();
		String strTitle=LangUtil.translate("关联点转换坐标");
		StringBuilder sb=new StringBuilder();
		for(int a=0;a<cnt;++a){
			sb.append(LangUtil.format("%d. %s",a+1,DataUtils.bytesToString(importArr[a].strName)));
			if(findByName(oldRelAdjs,importArr[a].strName)!=null){
				sb.append(LangUtil.format("[%s]",LangUtil.translate("覆盖")));
			}
			sb.append("\n");
		}			
		String strMsg=sb.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？"))).toString();
		oFun.showConfirmDialog(act, strTitle, strMsg, 
				(arg0, arg1)->{
				String strTip=LangUtil.translate(JNIOMapSrv.ImportRelatePtListInfo(importArr)?"导入成功":"导入失败");
				oFun.showTip(act,strTip);
			}
			,LangUtil.translate("导入"));
}

	/**
	 * Returns a new list in relatePoints order, empty when nothing is checked.
	 */
	ArrayList getCheckedItems(){
		  ArrayList checkedItems=null;
	      int cnt=relatePoints.size();
	      checkedItems = new ArrayList();
	      for(int a=0;a<cnt;++a){
	    	  VcCadCoordAdj adj=(VcCadCoordAdj) relatePoints.get(a);
	          if(adj.bTmpCheck!=0)
	        	  checkedItems.add(adj);
	      }
		  return checkedItems;
	}
		
	/**
	 * Each chosen point becomes a temporary native object that is added to the message, formatted
	 * into the stats text, then freed. The caller owns the returned message id: saveToFile frees
	 * it, and openSelect hands it to FndSelectActivity.
	 */
	public long buildSelectedMsg(String[] statsText){
		long fndMsgId=0;
		int sharePointCnt=0;

	  	int count=items.size();
	  	int selCount=TreeNode.countShown(items);
	  	StringBuilder sb=new StringBuilder();
		fndMsgId=JNIOMapSrv.NewFndMsg();
		for (int a=0;a<count;a++) {
			TreeNode ti=(TreeNode)items.get(a);
			// When TreeNode.countShown gives 0, every row is included. For example, with 3 rows
			// and nothing selected all three are sent; with only row 2 selected, just row 2 is
			// sent.
			boolean bSelect=selCount==0?true:false;
			if(!bSelect)bSelect=ti.selected;
			if(!bSelect)continue;
			VcCadCoordAdj adj=DataUtils.castObject(ti.userData,VcCadCoordAdj.class);
			if(adj==null)continue;
			long objId=JNIOCommon.NewOvRelatePtP(adj);
			// 36: object type of a relate point
			JNIOmShare.AddFndMsgSignObj(fndMsgId, objId, 36);
			sharePointCnt++;
			sb.append(JNIOCommon.FmtObjBufMsgTxt(objId, 36, sharePointCnt));
			JNIOmShare.FreeMapObjItem(objId, 36, 1);
		}
		if(statsText!=null&&statsText.length>0){
			statsText[0]=sb.toString();
		}
		return fndMsgId;
	}
	
	void exportOrShare(boolean bExport){
		// confirmSelectedCount receives the total and the selected counts, and its callback runs
		// either the export or the share.
		oFun.confirmSelectedCount(this, bExport, items.size(), 
				TreeNode.countShown(items), ()->{
				if(bExport)
					saveToFile();
				else
					openSelect();
				});
	}

	
	void openSelect(){
		String[] strCnt=new String[1];
		final long fnMsg = buildSelectedMsg(strCnt);
		FndSelectActivity.startWithMsg(this, fnMsg,strCnt[0]);
	}
	
	void saveToFile()
	{
		final RelatePointMgrActivity act=this;
		
		// The message is built from the selection at save time, encoded to the chosen path, and
		// freed whatever the result.
		StringPairCallback callback = (path, title) -> {
			long fndMsgId=buildSelectedMsg(null);
		
		  boolean bOk=JNIOCommon.OvobjEncodeF(path, fndMsgId, null);
			JNIOMapSrv.FreeSrvMsg(fndMsgId, 1);
		    String strTip=bOk?"操作成功":"保存文件失败";
			oFun.showTip(act,LangUtil.translate(strTip));
		};	
		
		DialogUtils.showSaveFileDialog(this, 
				LangUtil.translate("关联点"), 
				JNIOCommon.GetOvFileExt(IntConstants.relatePtFileType), 
				callback);
	}
	void loadFromFile(final String path)
	{
		int dwLen;
		byte[] tmpPath=DataUtils.utf8Bytes(path);
		
		long fndMsgId=JNIOMapSrv.NewFndMsg();

		// A nonzero decode result is an error code turned into tip text; the message is freed on
		// both the error path and the success path.
		if((dwLen=JNIOCommon.OvobjDecodeF(fndMsgId, tmpPath, null))!=0)
		{
			JNIOMapSrv.FreeSrvMsg(fndMsgId, 1);
			oFun.showTip(this, JNIOCommon.GetOvobjDecodeErrTxt(dwLen) );
			return; 
		}
		// The relate-point objects are pulled out of the decoded message and cast into a typed
		// array.
		VcCadCoordAdj[] arrVcAdj = (VcCadCoordAdj[])DataUtils.castArray(JNIOmShare.GetFndMsgObjList(fndMsgId,36), VcCadCoordAdj.class);
		JNIOMapSrv.FreeSrvMsg(fndMsgId, 1);
		confirmImport(arrVcAdj);
	}
	/**
	 * Unlike importAdjs, this compares against the in-memory list and on confirm merges into it,
	 * leaving the native write to saveToNative.
	 */
	void confirmImport(final VcCadCoordAdj[] importArr){		
		int cnt=DataUtils.arrayLength(importArr);
		if(cnt<=0){
			oFun.showTip(this, LangUtil.translate("没有可导入的对象"));
			return;
		}
		// A snapshot of the current list used only to mark which imported names would overwrite
		// existing ones.
		final VcCadCoordAdj[] oldRelAdjs=(VcCadCoordAdj[])DataUtils.toArray(relatePoints,VcCadCoordAdj.class);
		String strTitle=LangUtil.translate("关联点转换坐标");
		StringBuilder sb=new StringBuilder();
		for(int a=0;a<cnt;++a){
			sb.append(LangUtil.format("%d. %s",a+1,DataUtils.bytesToString(importArr[a].strName)));
			if(findByName(oldRelAdjs,importArr[a].strName)!=null){
				sb.append(LangUtil.format("[%s]",LangUtil.translate("覆盖")));
			}
			sb.append("\n");
		}
		final String strMsg=sb.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？"))).toString();
		oFun.showConfirmDialog(this, strTitle, strMsg, 
			(arg0, arg1)->{
				mergeAdjs(importArr);
				changed=true;
				refreshList();
			}
			,LangUtil.translate("导入"));
	}
	/**
	 * Rebuilds every row from relatePoints with the name, longitude/latitude, altitude and CAD XY
	 * lines. Selection is restored from bTmpCheck, so checks survive a rebuild.
	 */
	public void refreshList(){
		items.clear();
		int cnt=relatePoints.size();
		for(int a=0;a<cnt;++a){
			VcCadCoordAdj adj=(VcCadCoordAdj) relatePoints.get(a);
			String tip="";
			String strText="";
			strText+=LangUtil.format("%s: %s", LangUtil.translate("名称"), DataUtils.bytesToString(adj.strName));
			// The coordinates get the "g" prefix only when bOffset is set and the point passes
			// MapUtils.isWithinBounds.
			String colorTip=adj.bOffset!=0&&MapUtils.isWithinBounds(adj.lngAldador, adj.latAldador)?"g":"";
			strText+=LangUtil.format("\n%s: %s%.7f,%.7f", LangUtil.translate("经纬度"), colorTip, adj.lngAldador, adj.latAldador);
			strText+=LangUtil.format("\n%s(m): %s", LangUtil.translate("海拔"), JNIOMapSrv.GetAltiValueString(adj.altiAldador));			
			strText+=LangUtil.format("\nCAD_XY: %.7f,%.7f", adj.dxCad, adj.dyCad);
			TreeNode ti=new TreeNode(tip+strText,a);
			ti.tip=LangUtil.translate("编辑");
			ti.index=4128;
			ti.holder=this;
			ti.selected=adj.bTmpCheck!=0;
			ti.userData=adj;
			items.add(ti);
		}
		adapter.notifyDataSetChanged();
	}
	@Override public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object target) {
		Bundle b=new Bundle();
		// The stored point and its position are sent so the edit result can set or remove that
		// exact index.
		b.putSerializable("ovRelatePt", (VcCadCoordAdj)relatePoints.get(position));
		b.putInt("nIndex", position);
		b.putBoolean("bchange", true);
		b.putBoolean("bCompany", isCompany);
		UiHelper.startActivityForResultWithExtras(this, RelatePointSetActivity.class, requestEdit, b);
	}
}
