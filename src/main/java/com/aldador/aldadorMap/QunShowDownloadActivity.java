/*
 * Lists the group objects returned by JNIOMapSrv.DbGetQunObjList for qunId and runs one of four
 * bottom-bar actions on them (load, unload, favorite or delete) after a confirmation dialog.
 * reloadList rebuilds items as TreeNode rows whose key is the object id and whose userData is the
 * VcDbQunObjList; confirmAction and saveSelected read both back. Loading first offers each object
 * to importObject, which passes config objects to other management screens. Otherwise it opens or
 * stores attachments and puts the remaining objects in the temp tree, while favorite stores them
 * in the attachment library or main tree. savedToTag and addedToTemp carry state from the loops
 * into the summary message and are cleared after it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.OvSerializableObject;

import java.util.ArrayList;

public class QunShowDownloadActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews topBar;
	TrackSetViews trackViews;
	ListView listView;
	/**
	 * When 0, reloadList also prefixes each row name with its group's name, because rows can then
	 * come from different groups.
	 */
	long qunId;	//0:We show download list of current show qun; else we show downloaded list of the qun
	/**
	 * Set by the load and favorite loops when at least one attachment went to the tag attachment
	 * library; it picks the first line of the summary message.
	 */
	boolean savedToTag=false;
	/**
	 * Set by the loops once a non-attachment object is handled, even if it was already in the temp
	 * tree and skipped, so the message can then report zero.
	 */
	boolean addedToTemp=false;
	ArrayList items = new ArrayList<>();
	ItemListAdapter adapter = null;
	/**
	 * Passed to oFun.createIcon for every row so icons can be looked up by type across reloads.
	 */
	LongSparseArray iconCache = new LongSparseArray<>();
	/**
	 * Action codes passed from onClick to confirmAction; they pick the action name in the dialog
	 * and the branch run on confirm.
	 */
	public final int ACTION_DELETE=201;
	public final int ACTION_LOAD=202;
	public final int ACTION_UNLOAD=203;
	public final int ACTION_FAVORITE=204;
	/**
	 * Request code whose result carries an item index and a selected value index back to
	 * onActivityResult.
	 */
	final int REQUEST_CODE_SELECT=11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a negative return from the shared handler means the result is left to this
		// activity.
		int tRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (tRet < 0) {
			BaseBundle exts = UiHelper.getResultExtras(resultCode, data);
			if (exts != null) {
				switch (requestCode) {
					case REQUEST_CODE_SELECT: {
						int nSelect = exts.getInt("nSelect");
						// iData is read as an index into items, so it must still be a valid index
						// when the result arrives.
						int iData = exts.getInt("iData");
						TreeNode node = (TreeNode) items.get(iData);
						if (node != null) {
							// Stores the chosen index, lets the node update its value from it,
							// then refreshes the list.
							node.valueIndex = nSelect;
							node.syncValue();
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

	@Override

	public void onClick(View v) {
		// Button text is set in setupTexts: buttonBack is labelled load, buttonOk unload,
		// buttonShareA favorite and buttonShareB delete, matching the actions below.
		if (v== topBar.leftButton){
			finish();
		}else if (v == trackViews.buttonBack) {
			confirmAction(ACTION_LOAD);
		}else if (v == trackViews.buttonOk) {
			confirmAction(ACTION_UNLOAD);
		}else if (v == trackViews.buttonShareA) {
			confirmAction(ACTION_FAVORITE);
		}else if (v == trackViews.buttonShareB) {
			confirmAction(ACTION_DELETE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qunId = getIntent().getLongExtra("lValud_idQun", 0);
		setContentView(LayoutIds.listWithBars);
		listView=findViewById(ViewIds.listView);
		// 初始化顶部栏和底部按钮栏

		topBar =new TopBarViews(this);
		trackViews=new TrackSetViews(this);

		setupTexts();

		listView.setOnItemClickListener(this);

		topBar.setClickListeners(this,false);
		trackViews.setClickListener(this);


		// The extra layout of the bottom bar stays hidden here; only the four action buttons are
		// used.
		UiHelper.setVisibilityIfChanged(trackViews.layoutExtra, View.GONE);

		// 创建并设置适配器
		adapter = new ItemListAdapter(this, items);
		// The adapter must be set before reloadList, which ends with adapter.notifyDataSetChanged.
		listView.setAdapter(adapter);

		reloadList();
	}

	@Override
	protected void onDestroy() {
		// Both command callbacks are called with false before the activity is torn down.
		OmCmdCallback.SetCmdCallback(488, false, 0, this);
		OmCmdCallback.SetCmdCallbackExt(398, false,  0, this,true);
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode node= (TreeNode) items.get(position);
			if(node!=null){
				LangUtil.checkValue(node.key);
				// The checked flag toggles only when AppUtils.checkAppReady passes; otherwise the
				// tap leaves the row unchanged.
				if(AppUtils.checkAppReady(this)){
					node.checked=!node.checked;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns true when the object was handled as an attachment: opened (toOpen true) or stored
	 * through SaveMapSaBuf (toOpen false). Objects of any other type, and empty buffers, return
	 * false.
	 */
	boolean openAttachment(VcDbQunObjList obj,boolean toOpen){
		boolean result=false;
		// 去除高两字节，得到原数据类型
		int iType=obj.iType&0xffff;
		// Type 23 is handled exactly like 28.
		if(iType==23)
			iType=28;
		if(iType!=28)
			return result;
		// 获取群对象的数据缓冲区
		VcMyMixData oMixAtta = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, iType);

		if (oMixAtta != null && oMixAtta.iData > 0) {
			if(toOpen){
				// Only the first attachment in the buffer is opened; the type is chosen from its
				// extension.
				VcMapSignAttachment atta= JNIOConvObj.MyGetMapSignAttachment(oMixAtta.llData, 0);
				byte[] strExtTypeName=atta.strExtTypeName;
				// 判断是否为图片扩展名
				if(JNIOCommon.IsImageExt(strExtTypeName, true)){
					Bundle bundle =new Bundle();
					bundle.putBoolean("bCamera", true);
					OvSerializableObject.putSerializableData(bundle, "oMixMemAtta", oMixAtta);
					UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, bundle);
					// On this path the buffer belongs to the image screen, so the local reference
					// is cleared to skip the free at the end.
					result = true;
					// 数据已交给图片界面，此处不释放
					oMixAtta = null;
				}else if(JNIOCommon.IsAudioExt(strExtTypeName)	// 判断是否为音频或语音扩展名
					||JNIOCommon.IsSpeexExt(strExtTypeName)) {
					boolean isSpeex=JNIOCommon.IsSpeexExt(strExtTypeName);
					String path=oFun.getSavePath(null);
					boolean bRet = JNIOCommon.hwritefile(path, atta.pData, atta.nDataLen);
					if (!bRet) {
						oFun.showToast(this, LangUtil.translate("释放文件失败"));
					} else {
						SignAttachMgrActivity.previewAudioFile(this, path, isSpeex);
					}
					// Set even if writing the file failed; the toast above has already told the
					// user, so callers stop there.
					result=true;
				}
				else if(JNIOCommon.IsTxtExt(strExtTypeName)){
					SignAttachMgrActivity.openTextBytes(this,JNIOCommon.GetMemDataByteArray(atta.pData, atta.nDataLen));
					result=true;
				}
				else if(JNIOCommon.IsHtmlExt(strExtTypeName)){
					SignAttachMgrActivity.openHtmlBytes(this,JNIOCommon.GetMemDataByteArray(atta.pData, atta.nDataLen));
					result=true;
				}else if(JNIOCommon.IsOfficeExt(strExtTypeName)||JNIOCommon.IsPdfExt(strExtTypeName)){
					String extName= DataUtils.bytesToString(strExtTypeName);
					String path=oFun.getSavePath(extName);
					boolean bRet = JNIOCommon.hwritefile(path, atta.pData, atta.nDataLen);
					if (!bRet) {
						oFun.showToast(this, LangUtil.translate("释放文件失败"));
					} else {
						SignAttachMgrActivity.openWithExternalApp(this, path, extName);
					}
					result=true;
				}
			}else{
				int i=0;
				// Every attachment in the buffer is stored, not only the first.
				for(;i<oMixAtta.iData;i++){
					VcMapSignAttachment atta= JNIOConvObj.MyGetMapSignAttachment(oMixAtta.llData, i);
					if(atta!=null){
						JNIOMapSrv.SaveMapSaBuf(atta.lpThis);
					}
				}
				result=true;
			}
			// Every other path frees the native buffer here once its data has been used.
			if(oMixAtta!=null)
					JNIOmShare.FreeMapObjList(iType, oMixAtta.llData, oMixAtta.iData, 1);
		}
		return result;
	}

	/**
	 * Returns true when a config-type object was handed to another screen; callers then stop their
	 * whole loop.
	 */
	boolean importObject(VcDbQunObjList obj){
		int iType=obj.iType&0xffff;

		if(!JNIODef.IS_CFG_MSG_TYPE(iType)) {
			return false;
		}

		// 获取群对象的数据缓冲区
		VcMyMixData mixData = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, iType);
		if(mixData==null||mixData.iData<=0)
			return false;
		// Types 44 and 45 hand the raw buffer to FillPatMgrActivity, so it is not freed here; the
		// flag is true only for 45.
		if(iType==44||iType==45) {
			FillPatMgrActivity.launchImport(this, mixData, iType==45, true);
		}else{
			Object[] objArr= JNIOConvObj.GetMapObjListObjectArray(mixData.llData, mixData.iData, iType);
			// 释放内存
			JNIOmShare.FreeMapObjList(iType,mixData.llData, mixData.iData, 1);

			if (iType == 35) {
				// 将对象数组转换为VcMercatorArgvExt类型的数组
				VcMercatorArgvExt[] merExtList= (VcMercatorArgvExt[]) DataUtils.castArray(objArr,VcMercatorArgvExt.class);
				// 使用Bundle对象传递参数
				Bundle bundle=new Bundle();
				// 将数组放入Bundle中，键名为"merListImport"
				OvSerializableArray.putSerializableArray( bundle,"merListImport", merExtList);
				// 启动MerCoordMgrActivity活动，并传递Bundle参数
				UiHelper.startActivityWithExtras(this, MerCoordMgrActivity.class, bundle);
			} else if (iType == 36) {
				// 将对象数组转换为VcCadCoordAdj类型的数组
				VcCadCoordAdj[] adjArray= (VcCadCoordAdj[]) DataUtils.castArray(objArr,VcCadCoordAdj.class);
				// 将数组传给关联点管理界面
				RelatePointMgrActivity.importAdjs( this,adjArray, true);
			} else if (iType == 37) {
				// 将对象数组转换为VcCustomMap对象数组
				VcCustomMap[] customMapArray= (VcCustomMap[]) DataUtils.castArray(objArr,VcCustomMap.class);
				// 创建Bundle对象，用于传递数据
				Bundle bundle=new Bundle();
				// 将数组数据放入Bundle对象中，键名为"oarrOvCmImport"
				OvSerializableArray.putSerializableArray( bundle,"oarrOvCmImport", customMapArray);
				// 启动CusMapMgrActivity活动，并传递Bundle数据
				UiHelper.startActivityWithExtras(this, CusMapMgrActivity.class, bundle);
			} else if (iType == 42) {
				// 将对象数组转换为VcOvRelateProj类型的数组
				VcOvRelateProj[] projArray= (VcOvRelateProj[]) DataUtils.castArray(objArr,VcOvRelateProj.class);
				// 启动关联工程管理活动，传入对象列表和true参数
				RelateProjMgrActivity.startImport(this, projArray, true);
			} else if (iType == 43) {
				// 将对象数组转换为VcCommentTemplate数组
				VcCommentTemplate[] commentTemplates= (VcCommentTemplate[]) DataUtils.castArray(objArr,VcCommentTemplate.class);
				// 将评论模板数组传给评论模板管理界面
				CommentTempMgrActivity.importTemplates(this, commentTemplates);
			} else
				return false;
		}
		return true;
	}


	// 设置UI中文本的方法
	void setupTexts() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("查看已下载的群对象"));
		UiHelper.setTextIfChanged(trackViews.buttonBack, LangUtil.translate("加载"));
		UiHelper.setTextIfChanged(trackViews.buttonOk, LangUtil.translate("卸载"));
		UiHelper.setTextIfChanged(trackViews.buttonShareA, LangUtil.translate("收藏"));
		UiHelper.setTextIfChanged(trackViews.buttonShareB, LangUtil.translate("删除"));
	}




	/**
	 * Runs the load loop from confirmAction for the add-to-library choice, and stops at the first
	 * object that is imported, is a type 48 or 50 config, or opens as an attachment.
	 */
	public void saveSelected( int iAction,ArrayList items) {
		int tagSaveCount=0;
		int tempSaveCount=0;
		int iCount= items.size();
		for(int i=0;i<iCount;i++){
			VcDbQunObjList obj= DataUtils.castObject(((TreeNode)items.get(i)).userData, VcDbQunObjList.class);
			if(obj==null)
				continue;
			if(importObject(obj))
				return;
			int iType=obj.iType&0xffff;
			// Type 48 asks for confirmation, then applies the config with SetGeEnterpriseCfg2 and
			// closes this screen.
			if(iType==48) {
				// 获取群对象的数据缓冲区
				VcMyMixData mixData = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, 48);
				if (mixData == null || mixData.iData <= 0)
					return;
				oFun.showConfirmDialog(this,null, LangUtil.translate("确定要导入[GEE协议服务]配置吗？"), (dialog, which) -> {
					JNIOMapSrv.SetGeEnterpriseCfg2(mixData.llData,true);
					UiHelper.finishWithResult(this, null);
						});
				return;
			} else if (iType == 50) {
				// 获取群对象数据
				VcMyMixData groupConfig = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, 50);
				if (groupConfig == null || groupConfig.iData <= 0)
					return;
				oFun.showQunConfig(this, groupConfig.llData);
				return;
			} else {
				if(openAttachment(obj,true))//附件已直接打开
					return;
				else{
					if(iType==28){
						// The attachment could not be opened directly, so all its attachments are
						// stored in the tag library instead.
						openAttachment(obj,false);
						savedToTag=true;
						tagSaveCount++;
					}else {
						addedToTemp=true;
						// Objects already in the temp tree are skipped and not counted.
						if(JNIOMapSrvFunc.CheckQunObjInTmpTree(obj.idObj,null))
							continue;
						JNIOMapSrvFunc.LoadQunObjToTmpTree(obj,null);
						tempSaveCount++;
					}
				}
			}
		}
		JNIOmClient.RedrawAllMap();
		reloadList();
		// Example: 2 attachments and 3 temp objects give the tag line, a CRLF, then the temp line;
		// with only temp objects the temp line stands alone.
		String msg ="";
		if(savedToTag) {
			msg = LangUtil.fillPlaceholders(LangUtil.translateWithLong( "已保存选定的%1个条目到标签附件库",tagSaveCount), tagSaveCount);
		}
		if(addedToTemp&&savedToTag)
			msg += LangUtil.formatUtil("\r\n%s",LangUtil.fillPlaceholders(iAction==ACTION_LOAD?LangUtil.translateWithLong(
							"已将选定的%1个条目加载到临时收藏夹中",tempSaveCount):LangUtil.translateWithLong("已保存选定的%1个条目到收藏夹",tempSaveCount)
					, tempSaveCount));
		if(addedToTemp&&!savedToTag)
			msg+=LangUtil.fillPlaceholders(iAction==ACTION_LOAD?LangUtil.translateWithLong(
					"已将选定的%1个条目加载到临时收藏夹中",tempSaveCount):LangUtil.translateWithLong("已保存选定的%1个条目到收藏夹",tempSaveCount)
					, tempSaveCount);
		oFun.showResultMessage(this, null,  msg);
		savedToTag=false;
		addedToTemp=false;
	}

	void confirmAction(int iAction){
		// An empty list gets its own message before the copy is taken.
		if(items.isEmpty()) {
			oFun.showToast(this, LangUtil.translate("没有任何条目"));
			return;
		}
		// This local list shadows the field; the dialogs and loops below all act on it, and an
		// empty result gives a separate message.
		ArrayList items= TreeNode.copyList( this.items);
		int count= items.size();
		if(count==0) {
			oFun.showToast(this, LangUtil.translate("请选择可用条目"));
			return;
		}

		// 根据操作类型取操作名称
		String sExeAction = null;
		if (iAction == ACTION_DELETE) {
			sExeAction =LangUtil.translate("删除");
		} else if (iAction == ACTION_LOAD) {
			sExeAction = LangUtil.translate("加载");
		}else if (iAction == ACTION_UNLOAD) {
			sExeAction = LangUtil.translate("卸载");
		}else if (iAction == ACTION_FAVORITE) {
			sExeAction = LangUtil.translate("收藏");
		}

		// Only the four action codes above yield a name; any other code stops here.
		if (sExeAction == null) {
			oFun.showToast(this, LangUtil.translate("未知错误"));
			return;
		}
		oFun.showConfirmDialog(this, null,
				LangUtil.fillPlaceholders(LangUtil.translateWithLong("您一共选择了%1项，确定要执行[%2]操作吗？", count),count,sExeAction), (dialog, which) -> {
					// Delete and unload both act on the ids held in node.key, then redraw the
					// map and rebuild the list.
					if (iAction == ACTION_DELETE || iAction == ACTION_UNLOAD) {
						long[] idList = new long[count];
						for(int i=0;i<count;i++)
							idList[i]=((TreeNode)items.get(i)).key;
						if (iAction == ACTION_DELETE)
							JNIOMapSrv.DbDelQunObj(idList);
						else
							JNIOMapSrvFunc.DelQunObjInTmpTree(idList);
						JNIOmClient.RedrawAllMap();
						reloadList();
					} else {
						if (iAction == ACTION_LOAD) {
							boolean bRet = false;
							int iCount= items.size();
							//先检查
							for(int i=0;i<iCount;i++){
								VcDbQunObjList obj= DataUtils.castObject(((TreeNode)items.get(i)).userData, VcDbQunObjList.class);
								if(obj==null)
									continue;
								if(importObject(obj))
									return;
								int iType=obj.iType&0xffff;
									if (iType == 28){
										bRet = true;
										break;
									}
							}
							if(bRet) {
								DialogInterface.OnClickListener saveListener = (dialog1, which1) -> {
									saveSelected(iAction,items);
									return;
								};
								// Save-as opens a folder chooser, starting at
								// oFun.getDefaultPath(null), and writes the attachments there as
								// files.
								DialogInterface.OnClickListener filesListener = (dialog1, which1) ->
									DialogUtils.showFolderChooser(QunShowDownloadActivity.this,(String selectedPath) -> {
										// 保存文件
										saveAttachmentsToDir(items,selectedPath);
									}
											,oFun.getDefaultPath(null));

								String content = LangUtil.translate("无法加载附件，请选择其他操作");
								String negText = LangUtil.translate("另存为");
								String posText = LangUtil.translate("添加到附件库");
								// The two choices replace the normal load loop, which is why this
								// branch returns.
								oFun.showChoiceDialog(QunShowDownloadActivity.this, null,
										content, filesListener, negText, saveListener, posText, null, null);
								return;
							}
						}
						int tagSaveCount=0;
						int tempSaveCount=0;
						int iCount= items.size();
						for(int i=0;i<iCount;i++){
							VcDbQunObjList obj= DataUtils.castObject(((TreeNode)items.get(i)).userData, VcDbQunObjList.class);
							if(obj==null)
								continue;
							if(importObject(obj))
								return;
							if (iAction == ACTION_LOAD) {
								int iType=obj.iType&0xffff;
								if(iType==48) {
									VcMyMixData mixData = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, 48);
									if (mixData != null && mixData.iData > 0) {
										oFun.showConfirmDialog(this,null, LangUtil.translate("确定要导入[GEE协议服务]配置吗？"), (dialog1, which1) -> {
											JNIOMapSrv.SetGeEnterpriseCfg2(mixData.llData,true);
											UiHelper.finishWithResult(this, null);
										});
									}
									return;
								}
								// Type 34 passes the native buffer address as a long to
								// SetTrackAdvAttrActivity and ends the loop.
								if(iType==34) {
									VcMyMixData advData = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, 34);
									if (advData == null)
										return;
									long llData = advData.llData;
									Bundle bundle=new Bundle();
									bundle.putLong("lpAdvAttrImport", llData);
									UiHelper.startActivityWithExtras(this, SetTrackAdvAttrActivity.class, bundle);
									return;
								}
								if(iType==50) {
									VcMyMixData groupConfig = JNIOMapSrvFunc.GetQunObjDataObjListBuf(obj, 50);
									if (groupConfig != null && groupConfig.iData > 0)
										oFun.showQunConfig(this, groupConfig.llData);
									return;
								}
								if(openAttachment(obj,true))
									return;
								// Reached when opening directly did not handle the object.
								if(iType==28){
									openAttachment(obj,false);
									savedToTag=true;
									tagSaveCount++;
									continue;
								}
								addedToTemp=true;
								if(JNIOMapSrvFunc.CheckQunObjInTmpTree(obj.idObj,null))
									continue;
								JNIOMapSrvFunc.LoadQunObjToTmpTree(obj,null);
								tempSaveCount++;
							} else {
								// Favorite: attachments go to the tag library; every other object
								// is saved to the main tree and counted as a temp save.
								if(openAttachment(obj,false)){
									tagSaveCount++;
									savedToTag=true;
									continue;
								}
								tempSaveCount++;
								addedToTemp=true;
								JNIOMapSrvFunc.SaveQunObjToMainTree(obj);
							}
						}
						JNIOmClient.RedrawAllMap();
						reloadList();
						String msg ="";
						if(savedToTag) {
							msg = LangUtil.fillPlaceholders(LangUtil.translateWithLong( "已保存选定的%1个条目到标签附件库",tagSaveCount), tagSaveCount);
						}
						// Same message assembly as in saveSelected; with favorite the second line
						// uses the favorites text instead of the temp text.
						if(addedToTemp&&savedToTag)
							msg += LangUtil.formatUtil("\r\n%s",LangUtil.fillPlaceholders(iAction==ACTION_LOAD?LangUtil.translateWithLong(
											"已将选定的%1个条目加载到临时收藏夹中",tempSaveCount):LangUtil.translateWithLong("已保存选定的%1个条目到收藏夹",tempSaveCount)
									, tempSaveCount));
						if(addedToTemp&&!savedToTag)
							msg+=LangUtil.fillPlaceholders(iAction==ACTION_LOAD?LangUtil.translateWithLong(
									"已将选定的%1个条目加载到临时收藏夹中",tempSaveCount):LangUtil.translateWithLong("已保存选定的%1个条目到收藏夹",tempSaveCount)
									, tempSaveCount);
						oFun.showResultMessage(this, null,  msg);
						savedToTag=false;
						addedToTemp=false;
					}

				});
	}



	public void reloadList() {
		items.clear();
		// A null result is treated as an empty list, so the adapter is still refreshed.
		VcDbQunObjList[] objList= JNIOMapSrv.DbGetQunObjList(qunId);
		if(objList==null)
			objList=new VcDbQunObjList[0];
		int len=objList.length;
		for(int i=0;i<len;i++) {
			VcDbQunObjList obj=objList[i];
			String sName;
			if (qunId == 0) {//名称前加上群名
				// The group detail is first asked for with false, then with true; if neither has a
				// name the numeric id is used, e.g. idQun 12 with name "A" gives "12A".
				VcUserQunDetail	groupDetail=JNIOmClient.GetQunDetail(false, true,obj.idQun);
				if(groupDetail!=null&&groupDetail.uqi!=null) {
					sName = DataUtils.bytesToString(groupDetail.uqi.strName);
					sName= LangUtil.formatUtil("%s%s",sName,DataUtils.bytesToString(obj.strName));
				} else {
					groupDetail=JNIOmClient.GetQunDetail(true, true,obj.idQun);
					if(groupDetail!=null&&groupDetail.uqi!=null) {
						sName = DataUtils.bytesToString(groupDetail.uqi.strName);
						sName= LangUtil.formatUtil("%s%s",sName,DataUtils.bytesToString(obj.strName));
					}
					else
						sName=LangUtil.formatUtil("%d%s",obj.idQun,DataUtils.bytesToString(obj.strName));
				}
			} else {
				sName = DataUtils.bytesToString( obj.strName);
			}
			// The status line shows the loaded text only when the object is already in the temp
			// tree.
			final String sTmpAdd = JNIOMapSrvFunc.CheckQunObjInTmpTree(obj.idObj,null)?LangUtil.translate("已加载"):"";
			String sDesc = LangUtil.translate("名称")+": "+sName +"\n"+LangUtil.translate("大小")+": "+JNIOCommon.hfmtnum(obj.nDataLen) +"\n"+
					LangUtil.translate("状态")+": "+sTmpAdd+"\n"+LangUtil.translate("修改时间")+": "+MapUtils.formatDateTime(obj.tmModify,"yyyy/mm/dd hh:mi:ss");
			// The icon type defaults to 30 when obj.iType is not positive; a masked type of 0 or
			// 30 becomes 32. Example: 65566 masks to 30, then 32.
			int iType=30;
			if(obj.iType>0){
				iType=obj.iType&0xffff;
				if(iType==30||iType==0){
					iType=32;
				}
			}
			TreeNode node = new TreeNode();
			node.level = 1;
			node.title = sDesc;
			// sortOrder reuses the icon type, so rows sort by object type.
			node.sortOrder=iType;
			// key holds idObj, which delete and unload read back as the object id.
			node.key = obj.idObj;
			node.userData=obj;
			// 生成图标

			node.icon = oFun.createIcon(iconCache,iType, 0, -1, -1);
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}

	// 将选定的附件保存到指定目录
	public void saveAttachmentsToDir(ArrayList items, String path) {
		int successCount = 0;
		int count = items.size();
		for (int i = 0; i < count; ++i) {
			VcDbQunObjList qunObj = DataUtils.castObject(((TreeNode)items.get(i)).userData, VcDbQunObjList.class);
			int iType = qunObj.iType;
			// 去除高两字节，得到原数据类型
			iType &= 0x0000ffff;
			if (iType == 23)
				iType = 28;
			if (iType != 28) continue;

			VcMyMixData mixData = JNIOMapSrvFunc.GetQunObjDataObjListBuf(qunObj, iType);
			// An empty or missing buffer skips the item without freeing anything.
			if (mixData == null || mixData.iData <= 0) continue;
			VcMapSignAttachment obj = JNIOConvObj.MyGetMapSignAttachment(mixData.llData, 0);
			if (obj == null) {
				JNIOmShare.FreeMapObjList(iType, mixData.llData, mixData.iData, 1);
				continue;
			}

			String ext = DataUtils.bytesToString(obj.strExtTypeName);
			String fileName = LangUtil.formatUtil("%s.%s",DataUtils.bytesToString( obj.strName),
					ext);
			// Names with a ".." segment are skipped so files cannot land outside the chosen
			// folder; the buffer is still freed.
			if (!staysInsideDir(fileName)) {
				JNIOmShare.FreeMapObjList(iType, mixData.llData, mixData.iData, 1);
				continue;
			}
			String pathPlain = LangUtil.formatUtil("%s/%s", path, fileName);
			// The bytes are fetched before the buffer is freed, because obj was read from that
			// buffer.
			byte[] saveByteBuf = JNIOCommon.GetMemDataByteArray(obj.pData, obj.nDataLen);
			JNIOmShare.FreeMapObjList(iType, mixData.llData, mixData.iData, 1);
			if (oFun.saveFileBytes(pathPlain,saveByteBuf)) {
				successCount += 1;
			}
		}

		oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translateWithLong("成功保存%1个文件到指定路径", successCount)
				, successCount));
	}

	// 文件名中不允许出现上级目录引用
	private static boolean staysInsideDir(String fileName) {
		// Splits on both slash and backslash; e.g. "a/../b.txt" gives a segment "..", so it
		// returns false, while "a..b.txt" passes.
		for (String part : fileName.split("[/\\\\]")) {
			if (part.equals(".."))
				return false;
		}
		return true;
	}
}
