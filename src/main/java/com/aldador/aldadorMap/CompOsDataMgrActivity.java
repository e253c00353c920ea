/*
 * Lists the composite data records held in the native JNICompOsData store and lets the user load,
 * unload, collect, locate, delete or update them. reloadList rebuilds the TreeNode list from the
 * store, and each node's lastTime holds the record's object id, which later native calls use as
 * the key. doCommand asks for confirmation and then works on the records. Some record types are
 * not loaded but passed to import helpers, which queue results into pending lists;
 * openPendingImports hands over one list per call, first right after the command and then again
 * from onActivityResult. The update command starts a native download whose callbacks reach
 * onResult and onDownloadProgress until it succeeds, fails or is cancelled.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CompOsDataMgrActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	TopBarViews topBar;
    TrackSetViews bottomBar;
    ListView listView;
	
	/**
	 * Non-zero only while a download runs. startDownload refuses to start a second one, onResult
	 * ignores callbacks while it is 0, and cancelDownload sets it back to 0.
	 */
	long downloadHandle;
	/**
	 * Request codes for the two imports that openPendingImports starts for a result.
	 */
	final int requestCodeCusMap = 10001;
	final int requestCodeMerCoord = 10002;
	/**
	 * Command codes that onClick and showMoreMenu pass to doCommand, which stores the chosen one
	 * in currentCmd.
	 */
	public final int cmdDelete=201;
	public final int cmdLoad=202;
	public final int cmdUnload=203;
	public final int cmdCollect=204;
	public final int cmdUpdate=205;
	public final int cmdLocate=206;
	/**
	 * One node per record, rebuilt by reloadList. The adapter is bound to this list instance, so
	 * it is only cleared and refilled, never reassigned.
	 */
	ArrayList<TreeNode> items=new ArrayList<TreeNode>();
	ItemListAdapter adapter=null;
	LongSparseArray<Drawable>iconCache=new LongSparseArray<Drawable>();
	/**
	 * Passed to callback registration, GetNextItem, IsLoginExt and DealCmd. This class never
	 * reassigns it.
	 */
	boolean extFlag=true;
	final int requestCodeSelect=11;
	/**
	 * Set by doCommand before the confirmation dialog, so onActivityResult can tell that the last
	 * command was a load.
	 */
	int currentCmd=0;
	/**
	 * Set when any import helper succeeds during a run. For a load it makes each activity result
	 * open the next pending import.
	 */
	boolean needRefresh=false;
	DialogHelper progressDialog=null;
	/**
	 * Records whose attachments saveAttachments will write. Each load, collect or unload run
	 * starts it as a new list.
	 */
	ArrayList<VcCompOsData> attachList=new ArrayList<>();
	/**
	 * Pending import buffers. The load helpers append to them, and openPendingImports empties one
	 * per call.
	 */
	ArrayList<VcCommentTemplate>commentTemplates=new ArrayList<>();
	ArrayList<VcMercatorArgvExt> mercatorArgs=new ArrayList<>();
	ArrayList<VcCadCoordAdj> cadCoordAdjs=new ArrayList<>();
	ArrayList<VcOvRelateProj> relateProjs=new ArrayList<>();
	ArrayList<VcCustomMap> customMaps=new ArrayList<>();

	/**
	 * Follows the same pattern as the other loaders. It asks for the record's object list under
	 * the type code that doCommand dispatched on, returns false when there is none, and appends
	 * the converted array. It still returns true when the conversion gives null.
	 */
	boolean loadRelateProjs(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 42, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		VcOvRelateProj []pRelateProjs=JNIOMapSrv.GetOvRelateProjList(pMix.llData,pMix.iData);
		if(pRelateProjs!=null)
			relateProjs.addAll(Arrays.asList(pRelateProjs));
		return true;
	}
	boolean loadCadCoordAdjs(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 36, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		VcCadCoordAdj []pCoords=JNIOMapSrv.GetCadCoordAdjList(pMix.llData, pMix.iData);
		if(pCoords!=null)
			cadCoordAdjs.addAll(Arrays.asList(pCoords));
		return true;
	}
	/**
	 * Hands the native list pointer of a type-50 record to oFun.openItem. It returns false only
	 * when the record has no such list.
	 */
	boolean openCompOsItem(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 50, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		oFun.openItem(this, pMix.llData);
		return true;
	}
	public void addAttachment(VcCompOsData pData)
	{
		attachList.add(pData);
	}
	/**
	 * Clears the busy flag first, so calling it with no download running only resets the flag. A
	 * running download's native object is deleted, and the progress dialog is dismissed if one is
	 * shown.
	 */
	void cancelDownload()
	{
		oFun.setBusyFlag(AppSettings.downloadBusyFlag, false);
		if(downloadHandle!=0)
			{JNICompOsData.DelCompOsDownload(downloadHandle);downloadHandle=0;}
		if(progressDialog==null)
			return;
		progressDialog.dismissDialog(null);
		progressDialog=null;
	}
    void startDownload(ArrayList<TreeNode> lists)
    {
    	int num=lists.size();
    	// An empty list or a download that is already running is reported as an error and nothing
    	// starts.
    	if(num<=0||downloadHandle!=0)
    		{oFun.showMessage(this, LangUtil.translate("未知错误"));return;}
    	// The update is keyed by the nodes' object ids, held in lastTime.
    	long []ltList=new long[num];
    	for(int i=0;i<num;++i)
    		ltList[i]=lists.get(i).lastTime;
    	downloadHandle=JNICompOsData.NewCompOsDownload();
    	JNICompOsData.InitUpdateInfo(downloadHandle, ltList);
    	int eCurDownFlag=JNICompOsData.GetNextItem(downloadHandle, extFlag);
    	// onDownloadProgress returns false when the first step already succeeded. In that case it
    	// has already ended the download and reloaded the list, so no dialog is shown.
    	if(!onDownloadProgress(eCurDownFlag, -1))
    		return;
    	View.OnClickListener cancelDownloadHandle = v -> cancelDownload();
    	
		// The busy flag and the progress dialog are set up only once the download is running. The
		// dialog's cancel button calls cancelDownload.
		oFun.setBusyFlag(AppSettings.downloadBusyFlag, true);
		String strMsg=LangUtil.format(" \n%s\n ",LangUtil.translate("正在下载"));
		progressDialog=DialogUtils.showCustomDialog(this, cancelDownloadHandle, LangUtil.translate("正在下载"), strMsg);
    }
    void doCommand(int cmd)
    {
    	// An empty list stops every command before currentCmd changes.
    	if(items.isEmpty())
    		{oFun.showMessage(this, LangUtil.translate("没有任何条目"));return;}
    	currentCmd=cmd;
    	// If copyItems returns an empty list, the commands other than locate act on every item in
    	// items instead.
    	ArrayList<TreeNode> selItems=TreeNode.copyItems(items);
    	int num=selItems.size();
    	String strAction=null;
		String strConfirm=null;
    	if(cmd==cmdLocate)
    	{
    		// Locate needs exactly one record; an empty selection is rejected here rather than
    		// meaning all items.
    		if(num!=1)
    		{
    			oFun.showMessage(this, LangUtil.translate("请选择单个条目"));return;
    		}
    		long ltId=selItems.get(0).lastTime;
    		// Each early return inside this branch calls UnLockData before showing its message.
    		JNICompOsData.LockData();
    		long lpCompOs=JNICompOsData.GetCod(ltId, false);
    		VcCompOsData pCod=JNIOConvObj.MyGetCompOsData(lpCompOs, 0);
    		VcOsCloudObjHdr pHdr=JNIOConvObj.MyGetOsCloudObjHdr((pCod==null)?0:pCod.lpOcoh);
    		if(pHdr==null)
    		{
        		JNICompOsData.UnLockData();
    			oFun.showMessage(this, LangUtil.formatIndexed(LangUtil.translate("未知错误[%1]"), 1));return;
    		}
    		// Only the low 16 bits of iType are compared. For example, 0x2002B masks to 0x2B,
    		// which is 43 and is refused here.
    		int iType=pHdr.iType&0xFFFF;
    		if(iType==43||iType==28)
    		{
    			JNICompOsData.UnLockData();
    			oFun.showMessage(this, LangUtil.translate("不支持该类型"));return;
    		}
    		if(pCod!=null)
    		{
        		// A record that is not loaded yet is loaded with the same two calls the load
        		// command uses, then its position is read.
        		if(pCod.iLoadFlag==0)
        		{
        			JNICompOsData.AddOsDataToCompTree(pCod.lpThis);
            		JNICompOsData.SetCompOsDataLoadFlag(pCod.lpThis, 1);
        		}
        		VcLatLngLr pLatLngLr=new VcLatLngLr();
        		JNICompOsData.GetCodLatlngGo(pCod.lpThis, pLatLngLr);
        		JNICompOsData.UnLockData();
        		
        		// The map moves and the activity closes only when the returned level is positive.
        		// Otherwise nothing else happens.
        		if(pLatLngLr.iLevel>0)
        		{
        			oFun.moveToLatLng(pLatLngLr);
        			JNIOmClient.RedrawAllMap();
                	ActivityHolder.mainActivity.setPendingTarget(this.getClass(), null, null);
        			UiHelper.finishWithOkExtras(this, null);
        		}
    		}
    		return;
    	}else if(cmd==cmdDelete)
    		strAction=LangUtil.translate("删除");
    	else if(cmd==cmdLoad)
    		strAction=LangUtil.translate("加载");
    	else if(cmd==cmdUnload)
    		strAction=LangUtil.translate("卸载");
    	else if(cmd==cmdCollect)
    		strAction=LangUtil.translate("收藏");
    	else if(cmd==cmdUpdate)
    	{
    		// Update is refused unless IsLoginExt succeeds; the other commands need no login.
    		if(!JNIOmClient.IsLoginExt(extFlag))
    			{oFun.showAlert(this, null, LangUtil.translate("请先登录企业服务器后再执行此操作"));return;}
    		strAction=LangUtil.translate("更新");
    	}
    	if(strAction==null)
    		{oFun.showMessage(this, LangUtil.translate("未知错误"));return;}
    	// An empty selection makes the confirmation ask whether to act on all items. The lambda
    	// below captures this num, so 0 there also means all.
    	if(num==0)
    		strConfirm=LangUtil.formatIndexed(LangUtil.translate("您未选定任何条目，是否要对所有项目执行[%1]操作？"), strAction);
    	else
    		strConfirm=LangUtil.formatIndexed(LangUtil.translateCount("您一共选择了%1项，确定要执行[%2]操作吗？", num), num,strAction);
    	
    	oFun.showConfirm(this, null, strConfirm,(dialog, which) -> {
				if(cmd==cmdDelete)
				{
					// Deleting with no selection clears the whole store. Otherwise only the
					// selected ids are deleted, and the list is rebuilt right after.
					if(num==0)
						JNICompOsData.DelAllCod();
					else
					{
						long []ltList=new long[num];
						for(int i=0;i<num;++i)
							ltList[i]=selItems.get(i).lastTime;
						JNICompOsData.DelCod(ltList);
					}
					reloadList();
					return;
				}else
				{
					if(cmd==cmdLoad||cmd==cmdCollect||cmd==cmdUnload)
					{
						ArrayList<TreeNode> lists=(num<=0)?items:selItems;
						needRefresh=false;
						// A fresh list means saveAttachments only sees records queued during this
						// run.
						attachList=new ArrayList<VcCompOsData>();
						int nNoAuth=0;
						boolean bSaveAtta=false;
				    	// The store stays locked for the whole loop and for the queueing of
				    	// imports and attachment saving below.
				    	JNICompOsData.LockData();
				    	for(int i=0,j=lists.size();i<j;++i)
				    	{
				    		TreeNode pNode=lists.get(i);
				    		long lpCompOs=JNICompOsData.GetCod(pNode.lastTime, false);
				    		if(lpCompOs==0)
				    			continue;
				    		VcCompOsData pCod=JNIOConvObj.MyGetCompOsData(lpCompOs, 0);
				    		if(pCod==null)
				    			continue;
				    		VcOsCloudObjHdr pHdr=JNIOConvObj.MyGetOsCloudObjHdr(pCod.lpOcoh);
				    		if(pHdr==null)
    							continue;
				    		int iType=pHdr.iType&0xFFFF;
				    		
				    		if(cmd==cmdLoad)
				    		{
				    			// Load skips records that are already loaded. The types in this
				    			// list never get the load flag; they are only handed to the
				    			// helpers below.
				    			if(pCod.iLoadFlag==0)
				    			{
				            		if(iType!=43&&iType!=28
				            				&&iType!=48&&iType!=50&&iType!=34
				                    		&&iType!=37&&iType!=44&&iType!=45
				                    		&&iType!=35&&iType!=36&&iType!=42)
				            		{
				    					JNICompOsData.AddOsDataToCompTree(pCod.lpThis);
				    					JNICompOsData.SetCompOsDataLoadFlag(pCod.lpThis, 1);
				            		}
				            		else if(iType==43)
				            		{
				            			if(loadCommentTemplates(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==28)
				            		{	
				            			// When no viewer matched, handleSignAttachment has already
				            			// queued the record, and bSaveAtta makes the folder
				            			// chooser appear after the loop.
				            			if(handleSignAttachment(pCod))
				            				needRefresh=true;
				            			else
				            				bSaveAtta=true;
				            			continue;
				            		}else if(iType==48)
				            		{
				            			if(importGeeConfig(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==50)
				            		{
				            			if(openCompOsItem(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==44||iType==45)
				            		{
				            			if(openFillPat(pCod,iType==45))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==37)
				            		{
				            			if(loadCustomMaps(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==35)
				            		{
				            			if(loadMercatorArgs(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==36)
				            		{
				            			if(loadCadCoordAdjs(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else if(iType==42)
				            		{
				            			if(loadRelateProjs(pCod))
				            				needRefresh=true;
				            			continue;
				            		}else
				            		{
				            			if(openAdvAttr(pCod))
				            				needRefresh=true;
				            			continue;
				            		}
				    			}
				    		}else if(cmd==cmdUnload)
				    		{
				    			// Unload only touches records that are loaded, reversing the two
				    			// calls the load branch makes.
				    			if(pCod.iLoadFlag!=0)
				    			{
				    				JNICompOsData.DelOsDataFromCompTree(pCod.lpThis);
				    				JNICompOsData.SetCompOsDataLoadFlag(pCod.lpThis, 0);
				    			}
				    		}else
				    		{
				    			// Collect still imports type-43 templates instead of saving the
				    			// record.
				    			if(iType==43)
				    			{
				            		if(loadCommentTemplates(pCod))
				            			needRefresh=true;
				            		continue;
				            	}
				    			// Only records whose save flag has low bits 10 can be collected. A
				    			// flag of 6 passes because 6&3 is 2, while 3 or 1 are counted as
				    			// having no permission.
				    			if((pCod.iDataSaveFlag&3)==2)
				    			{
				    				// A positive count means the record has attachments, which are
				    				// queued for writing. -1 saves the record to the main tree.
				    				// Any other value counts toward the no-permission alert.
				    				int nCnt=JNIOCommon.SaveCompOsDataAtta(pCod.lpThis);
				    				if(nCnt>0)
				    				{
				    					addAttachment(pCod);
				    					bSaveAtta=true;
				    				}else if(nCnt==-1)
				    					JNICompOsData.SaveOsDataToMainTree(pCod.lpThis);
				    				else
				    					++nNoAuth;
				    			}else
				    				++nNoAuth;
				    		}
				    	}
				    	// Only the first non-empty pending list is opened here. After a load, the
				    	// rest follow one per activity result in onActivityResult.
				    	if(cmd==cmdLoad||cmd==cmdCollect)
				    	{
				    		if(needRefresh)
					    		openPendingImports();
				    	}
				    	if(bSaveAtta)
				    		saveAttachments();
				    	JNICompOsData.UnLockData();
				    	
						JNIOmClient.RedrawAllMap();
						reloadList();
				    	// A single alert reports how many records could not be collected, after
				    	// the list is rebuilt.
				    	if(nNoAuth>0)
				    		oFun.showAlert(this, null, LangUtil.formatIndexed(LangUtil.translateCount("您所选定的条目中有%1个没有收藏权限，不能保存到收藏夹。", nNoAuth), nNoAuth));
				    	return;
					}
				}
				// Only the update command gets here, because every other command returns earlier.
				ArrayList<TreeNode> lists=(num<=0)?items:selItems;
				startDownload(lists);
		});
    	
    }

    public void reloadList() {
    	items.clear();

		// The store is read as a base pointer plus an index from 0 to GetCodCount; entries without
		// data or header are skipped.
		long lpCompOs=JNICompOsData.GetCod(0, true);
		if(lpCompOs!=0)
		{
			TreeNode treeNode;
			int iCnt=JNICompOsData.GetCodCount();
			for(int i=0;i<iCnt;++i)
			{
				VcCompOsData pCod=JNIOConvObj.MyGetCompOsData(lpCompOs, i);
				if(pCod==null)
					continue;
				VcOsCloudObjHdr pHdr=JNIOConvObj.MyGetOsCloudObjHdr(pCod.lpOcoh);
				if(pHdr==null)
					continue;
				// The type's low 16 bits choose both the icon and the sort order. A type of 0 or
				// less gives 30, and a low part of 30 or 0 becomes 32. For example, 0x10025 gives
				// 37 and 0x10000 gives 32.
				int iType=pHdr.iType;
				int iColorIndex=30;
				if(iType>0)
				{
					iColorIndex=iType&0xFFFF;
					if(iColorIndex==30||iColorIndex==0)
						iColorIndex=32;
				}

				String strName=DataUtils.bytesToString(pCod.strPath);
				String strCatg=JNIOCommon.GetCompOsDataSaveFlagTxt(pCod.iDataSaveFlag);
				String strLoad=pCod.iLoadFlag==0?"":LangUtil.translate("已加载");
				String strSize=JNIOCommon.hfmtnum(pHdr.nDataLen);
				String strComment=DataUtils.bytesToString(pHdr.strComment);
				String strUpdate=MapUtils.formatDateTime(pCod.tmUpdate, "yyyy/mm/dd hh:mi");
				String strModify=MapUtils.formatDateTime(pHdr.tmModify, "yyyy/mm/dd hh:mi");
				String strMsg=LangUtil.translate("名称")+": "+strName+"\n"
					+LangUtil.translate("分类")+": "+strCatg+"\n"
					+LangUtil.translate("状态")+": "+strLoad+"\n"
					+LangUtil.translate("大小")+": "+strSize+"\n"
					+LangUtil.translate("备注")+": "+strComment+"\n"
					+LangUtil.translate("更新时间")+": "+strUpdate+"\n"
					+LangUtil.translate("修改时间")+": "+strModify;
				treeNode=new TreeNode();
				treeNode.index=1;
				treeNode.title=strMsg;
				treeNode.sortOrder=iColorIndex;
				// The object id is stored in lastTime. doCommand and startDownload read it back
				// from there as the record key.
				treeNode.lastTime = pHdr.idObj;
				treeNode.icon = oFun.buildIcon(iconCache, iColorIndex, 0, -1, -1);
				items.add(treeNode);
				
			}
			JNICompOsData.UnLockData();
		}
		// The adapter is notified even when no record was found, so an emptied list is shown.
		this.adapter.notifyDataSetChanged();
    }
    
    public void saveAttachments()
    {
    	if(attachList==null)
    		return;
    	// The folder chooser answers later. The lambda reads the attachList field at that time,
    	// not when saveAttachments was called.
    	DialogUtils.showFolderChooser(this, strFolder->{
			writeAttachments(strFolder, attachList);
		}, oFun.getAttachmentDir("data/attachment/"));
    }
    void writeAttachments(String strFolder,ArrayList<VcCompOsData> compOsDatas)
    {
    	int nCount=0;
    	for(int i=0,j=compOsDatas.size();i<j;++i)
    	{
    		VcCompOsData pCod=compOsDatas.get(i);
    		int []p=new int[1];
    		// p[0] receives the number of attachments, while pMix.iData is the count handed back
    		// to FreeMapSignAttachment.
    		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pCod.lpThis, 28, p);
    		int iCount=p[0];
    		// The loop stops at the first record without attachments, so the records queued after
    		// it are not written.
    		if(pMix==null||pMix.iData<=0)
    			break;
    		long llMapSignAttachment=pMix.llData;
    		VcMapSignAttachment []pAttas=(iCount>=1)?new VcMapSignAttachment[iCount]:null;
    		if(pAttas==null)
    			{JNIOmShare.FreeMapSignAttachment(llMapSignAttachment, pMix.iData, true);break;}
    		for(int k=0;k<iCount;++k)
    		{
    			pAttas[k]=JNIOConvObj.MyGetMapSignAttachment(llMapSignAttachment, k);
    			String strExtType=DataUtils.bytesToString(pAttas[k].strExtTypeName);
    			// Files are named folder, then the attachment id in brackets, then the extension.
    			// For example, folder "out", id 7 and extension "png" give "out(7).png".
    			String strPath=LangUtil.format("%s(%d).%s",strFolder ,pAttas[k].idAtta, strExtType);
    			JNIOCommon.hwritefile(strPath, pAttas[k].pData, pAttas[k].nDataLen);
    			++nCount;
    		}
    		// Each record's native list is freed right after its files are written.
    		JNIOmShare.FreeMapSignAttachment(llMapSignAttachment, pMix.iData, true);
    	}
    	if(nCount>0)
    		oFun.showMessage(this, LangUtil.formatIndexed(LangUtil.translateCount("成功保存%1个文件到指定路径", nCount), nCount));
    }

    void showMoreMenu()
    {
		// The order of this array fixes the which indices tested in the click handler below.
		String []sel={
				LangUtil.translate("更新"),
				LangUtil.translate("卸载"),
				LangUtil.translate("反选")
				};
		CompOsDataMgrActivity activity=this;
		DialogUtils.showItemsDialog(this, LangUtil.translate("更多"), sel, (dialog, which) -> {
			if(which==0)
				activity.doCommand(activity.cmdUpdate);
			else if(which==1)
				activity.doCommand(activity.cmdUnload);
			else if(which==2)
			{
				if(activity.items.isEmpty())
					{oFun.showMessage(activity, LangUtil.translate("没有任何条目"));return;}
		    	// Invert selection flips the checked flag of every item, the same flag onItemClick
		    	// toggles.
		    	for(TreeNode pItem:activity.items)
		    		pItem.checked=!pItem.checked;
		    	activity.adapter.notifyDataSetChanged();
			}
		});
    }

    boolean onDownloadProgress(int eCurDownFlag,int iPer)
    {
		//进度
    	long lResFlag=downloadHandle;
		// Returns false when no download runs, or when this step finished it. Only a true result
		// lets startDownload go on to show the dialog.
		if(lResFlag==0)
			return false;
		if(eCurDownFlag==DownloadFlags.CUR_DOWN_SUCCESS)
		{
			// On success the download is ended before the list is reloaded, so downloadHandle is 0
			// again.
			cancelDownload();
	    	oFun.showMessage(this, LangUtil.translate("更新成功"));
	    	reloadList();
			return false;
		}
		
		// While downloading, the dialog shows the path of the item now being fetched.
		String strPath=JNICompOsData.GetCurDownPath(lResFlag);
		if(progressDialog!=null)
			progressDialog.setMessage(strPath);
		return true;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Each returning activity opens the next pending import while the last command was a load
		// with an import that succeeded. For example, templates and custom maps pending together
		// are handed over on two separate calls.
		if(currentCmd==cmdLoad&&needRefresh)
			openPendingImports();
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0)
			return;
    	Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (null == extras) {
        	return;
        }
        switch (requestCode)
        {
        case requestCodeSelect:
        	{
        		// The choice comes back as nSelect and is applied to the node at index iData.
        		int kind=extras.getInt("nSelect");
        		int iData=extras.getInt("iData");
        		TreeNode pNode=items.get(iData);
        		if(pNode!=null)
        		{
        			pNode.valueIndex=kind;
        			pNode.syncValue();
                    adapter.notifyDataSetChanged();
        		}
        	}
        	break;
        }
    }      

    @Override
    public void onClick(View v) {
        // The bottom bar buttons are matched to commands by setButtonTexts' labels, not by their
        // field names.
        if (v == topBar.leftButton) {
        	finish();
        } else if (v == topBar.rightButton) {
        	showMoreMenu();
        } else if(v==bottomBar.buttonBack){
        	doCommand(cmdLoad);
    	}else if(v==bottomBar.buttonOk){
    	    doCommand(cmdCollect);
    	}else if(v==bottomBar.buttonShareB){
    		doCommand(cmdLocate);
    	}else if(v==bottomBar.buttonShareC){
    		doCommand(cmdDelete);
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.compOsDataMgr);
        listView = (ListView) findViewById(ViewIds.listViewCompOsData);
        topBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);
        this.setButtonTexts();
        listView.setOnItemClickListener(this);
    	
    	topBar.setClickListeners(this, true);
    	bottomBar.setClickListener(this);
    	// The share row of the bottom bar is hidden.
    	UiHelper.setVisibilityIfChanged(bottomBar.layoutShare, View.GONE);
        adapter = new ItemListAdapter(this,items);
        adapter.restrictEnabled=true;
        listView.setAdapter(adapter);
        // The two native command groups that onResult passes to DealCmd are registered here and
        // removed in onDestroy.
        OmCmdCallback.SetCmdCallbackExt(750, true, 0, this, extFlag);
        OmCmdCallback.SetCmdCallbackExt(758, true, 0, this, extFlag);
        reloadList();
    };

	@Override
	protected void onDestroy()
	{
        OmCmdCallback.SetCmdCallbackExt(750, false, 0, this, extFlag);
        OmCmdCallback.SetCmdCallbackExt(758, false, 0, this, extFlag);
		// A download still running when the activity is destroyed is cancelled, which deletes its
		// native object and closes the dialog.
		if(downloadHandle!=0)
			cancelDownload();
		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	if(parent==listView)
    	{
    		TreeNode pNode=items.get(position);
    		if(pNode==null)
    			return;
    		String strMsg=String.valueOf(pNode.code);
    		LangUtil.discard(strMsg);
        	// A tap only toggles the item's checked flag; the commands act on the items when a
        	// bottom button is pressed.
        	pNode.checked=!pNode.checked;
        	
        	adapter.notifyDataSetChanged();
        	
    		return;
    	}
    }

	@Override
	public void onResult(NativeHandle result) {
		int dwData0 = result.group;
		int dwData1 = result.kind;
		int iSubKind = result.subKind;
		int iResult = result.slotCount;
		long dwPara3 = result.nativePtr;
		LangUtil.discard(dwData0, dwData1, iSubKind, dwPara3, iResult);
		// Callbacks that arrive with no running download are ignored.
		if(downloadHandle==0)
			return;
		if(dwData0==750||dwData0==758)
		{
			// DealCmd advances the native download and returns its state. Downloading and success
			// refresh the progress, and an error ends the download with a message.
			int eCurDownFlag=JNICompOsData.DealCmd(downloadHandle, extFlag, iSubKind, dwData0, dwData1, iResult, dwPara3);
			if(eCurDownFlag==DownloadFlags.CUR_DOWN_DOWNLOADING||eCurDownFlag==DownloadFlags.CUR_DOWN_SUCCESS)
				onDownloadProgress(eCurDownFlag,0);
			else if(eCurDownFlag==DownloadFlags.CUR_DOWN_ERROR)
			{
				cancelDownload();
				oFun.showMessage(this, LangUtil.translate("未知错误"));
			}else if(dwData0!=750
					&&eCurDownFlag>0&&eCurDownFlag<=100)
			{
				onDownloadProgress(DownloadFlags.CUR_DOWN_DOWNLOADING,eCurDownFlag);
			}
		}
	}

    void setButtonTexts() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("查看已下载的企业云端共享数据"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("菜单"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack,LangUtil.translate( "加载"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("收藏"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("定位"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC,LangUtil.translate("删除"));
	}
	void openPendingImports()
	{
		// Only one pending list is handed over per call, tried in this order. The list is cleared
		// once handed over, so the next call moves on to the next one.
		if(!commentTemplates.isEmpty())
		{
			CommentTempMgrActivity.importTemplates(this,
					commentTemplates.toArray(new VcCommentTemplate[0]));
			commentTemplates.clear();
		}else if(!mercatorArgs.isEmpty())
		{
			// Mercator arguments and custom maps are passed in a Bundle to activities started for
			// a result with their request codes.
			Bundle extras = new Bundle();
			OvSerializableArray.putSerializableArray(extras, "merListImport",
					mercatorArgs.toArray(new VcMercatorArgvExt[0]));
			UiHelper.startActivityForResultWithExtras(this, MerCoordMgrActivity.class,
					requestCodeMerCoord, extras);
			mercatorArgs.clear();
		}else if(!cadCoordAdjs.isEmpty())
		{
			RelatePointMgrActivity.importAdjs(this,
					cadCoordAdjs.toArray(new VcCadCoordAdj[0]), true);
			cadCoordAdjs.clear();
		}else if(!relateProjs.isEmpty())
		{
			RelateProjMgrActivity.startImport(this,
					relateProjs.toArray(new VcOvRelateProj[0]), true);
			relateProjs.clear();
		}else if(!customMaps.isEmpty())
		{
			Bundle extras = new Bundle();
			OvSerializableArray.putSerializableArray(extras, "oarrOvCmImport",
					customMaps.toArray(new VcCustomMap[0]));
			UiHelper.startActivityForResultWithExtras(this, CusMapMgrActivity.class,
					requestCodeCusMap, extras);
			customMaps.clear();
		}
	}
	boolean handleSignAttachment(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 28, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		long llMapSignAttachment=pMix.llData;
		int nFreeCount=pMix.iData;
		// Only the first attachment decides how the record is opened. The checks below are tried
		// in order until one sets bRet.
		VcMapSignAttachment pAtt=JNIOConvObj.MyGetMapSignAttachment(llMapSignAttachment, 0);
		String strExtType=DataUtils.bytesToString(pAtt.strExtTypeName);

		boolean bRet=false;
		if(!bRet)//检查是否图片文件
		{
			if(JNIOCommon.IsImageExt(pAtt.strExtTypeName,true))
			{
				boolean bEdit=((pData.iDataSaveFlag&3)==2);
				Bundle extras = new Bundle();
				extras.putBoolean("bNoSave", !bEdit);
				extras.putBoolean("bCamera", true);
				OvSerializableObject.putSerializableData(extras, "oMixMemAtta", pMix);
				UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, extras);
				// the image viewer keeps the attachment data, so nothing is freed below
				llMapSignAttachment=0;
				nFreeCount=0;
				bRet=true;
			}
		}
		if(!bRet)//检查是否音频文件
		{
			if(JNIOCommon.IsAudioExt(pAtt.strExtTypeName)||JNIOCommon.IsSpeexExt(pAtt.strExtTypeName)){
				boolean isSpeex = JNIOCommon.IsSpeexExt(pAtt.strExtTypeName);
				String strPath = oFun.createTempFile(null);
				// bRet becomes true even if writing the temporary file fails, so a file that
				// cannot be written is reported but not queued for saving.
				if(!JNIOCommon.hwritefile(strPath, pAtt.pData, pAtt.nDataLen))
					oFun.showMessage(this, LangUtil.translate("释放文件失败"));
				else 
					SignAttachMgrActivity.previewAudioFile(this, strPath, isSpeex);
				bRet=true;
			}
		}
		if(!bRet)//检查是否文本文件
		{
			if(JNIOCommon.IsTxtExt(pAtt.strExtTypeName)){
				byte[] data = JNIOCommon.GetMemDataByteArray(pAtt.pData, pAtt.nDataLen);
				SignAttachMgrActivity.openTextBytes(this, data);
				bRet = true;
			}
		}
		if(!bRet)//检查是否HTML文件
		{
			if(JNIOCommon.IsHtmlExt(pAtt.strExtTypeName)){
				byte[] data = JNIOCommon.GetMemDataByteArray(pAtt.pData, pAtt.nDataLen);
				SignAttachMgrActivity.openHtmlBytes(this, data);
				bRet = true;
			}
		}
		if(!bRet)//检查是否office文件或PDF文件
		{
			if(JNIOCommon.IsOfficeExt(pAtt.strExtTypeName)||JNIOCommon.IsPdfExt(pAtt.strExtTypeName)){
				String openType = DataUtils.bytesToString(pAtt.strExtTypeName);
				String officePath = oFun.createTempFile(openType);
				if(!JNIOCommon.hwritefile(officePath, pAtt.pData, pAtt.nDataLen))
					oFun.showMessage(this, LangUtil.translate("释放文件失败"));
				else 
				{
					SignAttachMgrActivity.openWithExternalApp(this, officePath, openType);
				}
				bRet = true;
			}
		}
		if(!bRet)//检查是否视频文件
		{
			if(JNIOCommon.IsVideoExt(pAtt.strExtTypeName))
			{
				// Video and KML-style files are written to the temp path as id plus extension. For
				// example, id 12 with "kmz" becomes the temp path followed by "12.kmz".
				String strExt=LangUtil.format("%s%d.%s", JNIOSysDep.HGetTempPath(1),pAtt.idAtta,strExtType);
				JNIOCommon.hwritefile(strExt,pAtt.pData, pAtt.nDataLen);
				FileOpener.openFile(this,strExt, DataUtils.bytesToString(pAtt.strExtTypeName));
				bRet=true;
			}
		}
		if(!bRet)//检查是否打开KML文件
		{
			boolean bOpen=false;
			// The match is on the end of the extension name, so any extension ending in these
			// strings is opened through KmlExportActivity.
			if(strExtType.endsWith("kml")||strExtType.endsWith("kmz")||strExtType.endsWith("ovkml")||strExtType.endsWith("ovkmz"))
				bOpen=true;
			else if(strExtType.endsWith("ovobj")||strExtType.endsWith("csv")||strExtType.endsWith("dxf")||strExtType.endsWith("dwg"))
				bOpen=true;
			else if(strExtType.endsWith("ovjsn")||strExtType.endsWith("geojson")||strExtType.endsWith("plt")||strExtType.endsWith("gpx")||strExtType.endsWith("shp"))
				bOpen=true;
			if(bOpen)
			{
				String strExt=LangUtil.format("%s%d.%s", JNIOSysDep.HGetTempPath(1),pAtt.idAtta,strExtType);
				JNIOCommon.hwritefile(strExt,pAtt.pData, pAtt.nDataLen);
				Bundle extras = new Bundle();
				extras.putString("strFilePath", strExt);
				// bDeleteFile is set to true when this temporary file is handed to
				// KmlExportActivity.
				extras.putBoolean("bDeleteFile", true);
				UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, extras);
				bRet=true;
			}
		}
		// A record no viewer could open is queued for saving. The false result makes doCommand
		// offer the folder chooser.
		if(!bRet)
		{
			addAttachment(pData);
		}
		// Frees the native attachment list with the count that is left. After an image hand-off
		// that count is 0.
		JNIOmShare.FreeMapSignAttachment(llMapSignAttachment,nFreeCount, true);
		return bRet;
		
	}
	boolean loadCommentTemplates(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 43, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		long llCommentTemplate=pMix.llData;
		// The native template list is freed right after conversion, so only the returned array is
		// kept in commentTemplates.
		VcCommentTemplate []pTemplates=JNIOConvObj.GetCommentTemplateObjArr(llCommentTemplate, pMix.iData);
		if(pTemplates!=null)
			commentTemplates.addAll(Arrays.asList(pTemplates));
		JNIOmShare.FreeCommentTemplate(llCommentTemplate, pMix.iData, true);
		return true;
	}
	boolean openAdvAttr(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 34, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		long llAdvAtta=pMix.llData;
		Bundle extras = new Bundle();
		// The raw native pointer is passed to the attribute activity as a long.
		extras.putLong("lpAdvAttrImport", llAdvAtta);
		UiHelper.startActivityWithExtras(this, SetTrackAdvAttrActivity.class, extras);
		return true;
	}
	boolean importGeeConfig(VcCompOsData pData)
	{
		int []pI=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 48, pI);
		if(pMix==null||pMix.iData<=0)
			return false;
		// Returns true before the user answers. Confirming applies the configuration and closes
		// this activity.
		oFun.showConfirm(this, null, LangUtil.translate("确定要导入[GEE协议服务]配置吗？"),
				(dialog, which) -> {
					JNIOMapSrv.SetGeEnterpriseCfg2(pMix.llData, true);
					UiHelper.finishWithOkExtras(this, null);
				}
				);
		return true;
	}
    boolean loadCustomMaps(VcCompOsData pData)
    {
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 37, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		VcCustomMap []pDatas=JNIOMapSrv.GetCustomMapCfgTmpChildList(pMix.llData, pMix.iData);
		if(pDatas!=null)
			customMaps.addAll(Arrays.asList(pDatas));
		return true;
	}
	boolean openFillPat(VcCompOsData pData,boolean bSel)
	{
		int []p=new int[1];
		// bSel picks list type 45 over 44 and is passed on to the import activity.
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, bSel?45:44, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		FillPatMgrActivity.launchImport(this,pMix, bSel,true);
		return true;
	}
	boolean loadMercatorArgs(VcCompOsData pData)
	{
		int []p=new int[1];
		VcMyMixData pMix=JNIOCommon.GetCompOsDataObjList(pData.lpThis, 35, p);
		if(pMix==null||pMix.iData<=0)
			return false;
		// Converted arguments wait in mercatorArgs until openPendingImports hands them to
		// MerCoordMgrActivity.
		VcMercatorArgvExt []pArgs=JNIOMapSrv.GetMercatorArgvExtList(pMix.llData, pMix.iData);
		if(pArgs!=null)
			mercatorArgs.addAll(Arrays.asList(pArgs));
		return true;

	}
}
