/*
 * Lets the user pick a target folder from the object tree and hands it back to the caller,
 * optionally copying the attachments of the passed objects to local storage first. onCreate reads
 * the extras, builds the full tree into rootGroup through rebuildGroupTree and fillGroupNode, and
 * flattens the shown root (displayRoot) into displayList for the TreeItemAdapter. Selection,
 * expansion and keyword filtering all edit nodes and then refill displayList. OK, or a result from
 * the advanced search activity, runs the same folder checks and finishes with idGroupSel and
 * oBundleData. When attachment copying is chosen, a native handle (attaHandle) drives the download
 * and its command callbacks come back through onResult into dispatchCfaStatus.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapGroupSelActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, CompoundButton.OnCheckedChangeListener, TextWatcher  {
	
	TitleBarHelper selViews;
	EditText filterEdit;
	Button okButton,cancelButton;
	TextView titleView,filterLabel;
	LinearLayout filterLayout;
	CheckBox attaCheckBox;
	ListView groupListView;
	/**
	 * Bit mask read from "iItemfilter"; fillGroupNode tests bit 2 to stop descending into merged
	 * groups.
	 */
	int itemFilter;
	/**
	 * Holds a group id, with 0 meaning nothing is picked; OK and new-folder both refuse to act
	 * while it is 0.
	 */
	int selectedGroupId;//点选
	/**
	 * Children whose id matches skipGroupId or appears in skipGroupIds are left out of the tree
	 * together with their whole subtree.
	 */
	int skipGroupId;
	int[] skipGroupIds;
	int compFavType;//0文件夹,1企业云收藏夹,2文件夹和企业云收藏夹,3附件附录
	boolean attachmentOpt = false;//是否显示附件选项
	boolean allowMerge = true;
	boolean canCreateGroup = true;
	boolean showMerge = true;
	boolean checkCompFavRoot = false;
	boolean shareGroup = true;
	boolean attaMove = false;
	/**
	 * rootGroup is always the full tree from the last rebuild; displayRoot is either rootGroup or
	 * a filtered copy of it, and selection works on displayRoot.
	 */
	TreeNode rootGroup;
	TreeNode displayRoot;
	/**
	 * Flat list of the visible nodes in display order; onItemClick indexes into it by position, so
	 * it must be refilled and the adapter notified after every tree change.
	 */
	ArrayList displayList = new ArrayList();
	TreeItemAdapter groupAdapter = null;
	Bundle objBundle;
	int[] attaObjIds;
	/**
	 * Set only when updateAttachmentInfo finds something to download; otherwise it stays null and
	 * the attachment box is disabled.
	 */
	long[] pendingAttaIds;
	boolean attaChecked = false;
	DialogHelper progressHandle = null;
	/**
	 * Native download handle, with 0 meaning no download is running; onResult and
	 * dispatchCfaStatus ignore work while it is 0, and every release resets it to 0.
	 */
	long attaHandle;
	LongSparseArray selectionMap = new LongSparseArray();
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors the box into attaChecked, which onClick reads instead of querying the view.
		if( buttonView == attaCheckBox ) {
			attaChecked = isChecked;
		}
	}
    @Override
    public void onClick(View v) {
        if(v == cancelButton ) {
        	finish();
		}else if( v == okButton ) {
			if ( selectedGroupId == 0 ) {
				oFun.showTip(this, LangUtil.translateWithArg("奥维对象", "请选择一个文件夹"));
				return;
			}
			// A move of attachments skips all target checks below.
			if ( attaMove == false ) {
    			if ( checkCompFavRoot == true ) {
    				// Only temporary ids get the extra checks: id 209, the same id
    				// rebuildGroupTree loads as the second tree's top item, is refused, and a
    				// non-positive CheckCanAddToGroup result is reported as missing upload
    				// permission.
    				if ( JNIODef.IS_TMP_OBJID(selectedGroupId) ) {
    					if ( selectedGroupId == 209 ) {
    						oFun.showAlert(this, null, LangUtil.translate("不能选择企业云收藏夹根目录"));
    						return;
    					}else if( JNICompFavo.CheckCanAddToGroup(selectedGroupId) <= 0 ) {
    						oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("没有[%1]权限"), LangUtil.translate("上传")));
    						return;
    					}
					}
    				if ( oFun.checkGroupUsable(this, selectedGroupId, true, true) == false ) return;
				}else if( oFun.checkGroupUsable(this, selectedGroupId, true, false) == false ) return;
			}
			// With the attachment box checked, OK starts the download once the checks above pass.
			// The activity finishes later, from dispatchCfaStatus.
			if( attaChecked ) {
				startDownload(pendingAttaIds);
				return;
			}
			// The launching intent's own extras are sent back, so the caller receives its keys
			// along with idGroupSel and oBundleData.
			Bundle bd = this.getIntent().getExtras();
			if( bd == null ) {
				bd = new Bundle();
			}
			bd.putInt("idGroupSel", selectedGroupId);
			bd.putBundle("oBundleData", objBundle);
			UiHelper.finishOkWithExtras(this, bd);
		}else if( v == selViews.leftButton ) {//新建文件夹
			if ( selectedGroupId == 0 ) {
				oFun.showTip(this, LangUtil.translateWithArg("奥维对象", "请选择一个文件夹"));
				return;
			}
			// New folders are refused inside the tree tested here, then object and edit
			// permissions must pass before the name dialog opens.
			if ( JNIOMapSrv.IsObjItemFromCompFavoriteTree(selectedGroupId, true) ) {
				oFun.showAlert(this,null,LangUtil.translateWithArg("奥维对象", "无法在企业云收藏夹新建文件夹"));
				return;
			}
			if (oFun.checkObjOpAllowed(this, 0, selectedGroupId, false, true, 0) == false) return;		
			if ( oFun.checkGroupEditable(this, selectedGroupId) == false) return;


            // Runs after the name is entered; a 0 from NewGroupToTree leaves everything as it was,
            // while success clears the selection, rebuilds the tree from scratch and refreshes the
            // main object tree.
            StringCallback groupNameCallback = inputText -> {
                if (JNIOMapSrv.NewGroupToTree(selectedGroupId, 0, inputText) == 0) {
                    return;
                }
                selectedGroupId = 0;
                rebuildGroupTree();
                oFun.refreshObjTree(true, false);
            };

            DialogUtils.showSimpleInputDialog(
					this,
					groupNameCallback,
					LangUtil.translateWithArg("奥维对象", "新建文件夹"),
					LangUtil.format("%s:", LangUtil.translate("名称")),
					LangUtil.translate("新建文件夹"),
                    null, null, 0);
		}else if( v == selViews.rightButton ) {//高级搜索
			if ( !oFun.checkVipFunc(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("搜索文件夹")), 1) ) {
				return;
			}
			ObjSelAdapter.collectSelectedIds(new ArrayList<>(), displayList, 0);
			Bundle bd = new Bundle();
			// Single selection of type 30, the same item type fillGroupNode accepts; request code
			// 21115 is matched again in onActivityResult.
			bd.putBoolean("bSingle", true);
			bd.putInt("iObjType", 30);
			bd.putInt("iCompFav", compFavType);
			bd.putBoolean("bShrGroup", shareGroup);
			UiHelper.startActivityForResultWithExtras(this, SrhSelMapSignActivity.class, 21115, bd);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns false only when the intent has no extras, so the activity closes before any view
		// is looked up.
		if ( readIntentExtras() == false ) {
			finish();
			return;
		}
		setContentView(ResourceIds3.layout_map_group_sel);
		titleView = (TextView)findViewById(ViewIds.tv_title);
		filterLabel = (TextView)findViewById(ViewIds.tv_filter);
		filterEdit = (EditText)findViewById(ViewIds.edit_filter);
		cancelButton = (Button)findViewById(ViewIds.btn_cancel);
		okButton = (Button)findViewById(ViewIds.btn_ok);
		filterLayout  = (LinearLayout)findViewById(ViewIds.layout_atta);
		attaCheckBox = (CheckBox)findViewById(ViewIds.check_atta);
		selViews = new TitleBarHelper(this);
		groupListView = (ListView)findViewById(ViewIds.list_group);
        setupLabels();

		if ( attachmentOpt == false ) {//没有附件功能,隐藏
        	UiHelper.setVisibilityIfChanged(filterLayout, View.GONE);
        } else {
        	UiHelper.setVisibilityIfChanged(filterLayout, View.VISIBLE);
        }
        UiHelper.setVisibilityIfChanged(okButton, Button.VISIBLE);

		UiHelper.setVisibilityIfChanged(selViews.centerButton, View.GONE);
		// The advanced-search button is shown only when shareGroup is true.
		UiHelper.setVisibilityIfChanged(selViews.rightButton, !shareGroup ? View.GONE : View.VISIBLE);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		groupListView.setOnItemClickListener(this);
		attaCheckBox.setOnCheckedChangeListener(this);
		
		selViews.leftButton.setOnClickListener(this);
		selViews.rightButton.setOnClickListener(this);
		filterEdit.addTextChangedListener(this);
		
		int iSun = AppSettings.counterK;
		Bitmap bmpNodeClose = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(24, iSun), null);
		Bitmap bmpNodeOpen = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(22, iSun), null);
		// The adapter has to exist before rebuildGroupTree, which calls notifyDataSetChanged on
		// it.
		groupAdapter = new TreeItemAdapter(this, displayList, bmpNodeClose, bmpNodeOpen);
		groupListView.setAdapter(groupAdapter);

        rebuildGroupTree();

        // Called after the views are bound because it writes the checkbox label and enabled state.
        updateAttachmentInfo();
		
		// Passing true expands each ancestor of the starting group, so a preselected folder deep
		// in the tree is visible.
		selectGroup(selectedGroupId, true);

		// The title-bar row with new-folder and search is hidden for compFavType 1 or when
		// creation was disabled by the caller.
		if ( compFavType == 1 || canCreateGroup == false ) {
			UiHelper.setVisibilityIfChanged(selViews.root, View.GONE);
		}

		filterEdit.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // 6 equals EditorInfo.IME_ACTION_DONE; returning false lets the default action
                    // run. afterTextChanged already filters on each edit, so this reapplies the
                    // same keyword.
                    if (actionId == 6) {
                        applyKeywordFilter();
                    }
        
					return false;
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	if( parent == groupListView ) {
    		TreeNode sel = (TreeNode)displayList.get( position );
        	
        	if ( sel != null ) {
        		// sortOrder carries the group id, filled in by fillGroupNode.
        		selectedGroupId = sel.sortOrder;
        		// A tap both selects and toggles expansion; selectGroup is called with false so it
        		// doesn't force the node open again, then the list is reflattened.
        		sel.toggleExpanded();
        		selectGroup(sel.sortOrder,false);
        	}
    	}
    }

	/**
	 * Missing keys read as 0 or null, except canCreateGroup, checkCompFavRoot and shareGroup,
	 * which default to true, and showMerge and attaMove, which default to false.
	 */
	boolean readIntentExtras() {
		Bundle bd = this.getIntent().getExtras();
		if ( bd == null ) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		selectedGroupId = bd.getInt("idGroupSel");
		skipGroupId = bd.getInt("idGroupSkip");
		skipGroupIds = bd.getIntArray("idGroupSkipList");
		objBundle = bd.getBundle("oBundleData");
		// Attachment source ids come only from the nested bundle's "idList"; without it
		// updateAttachmentInfo does nothing.
		if ( objBundle != null ) attaObjIds = objBundle.getIntArray("idList");
		compFavType = bd.getInt("iCompFav");
		itemFilter = bd.getInt("iItemfilter");
		attachmentOpt = bd.getBoolean("bAttachmentOpt");//是否显示附件选项
		canCreateGroup = bd.getBoolean("bCanCreateGroup", true);
		showMerge = bd.getBoolean("bShowMerge", false);
		checkCompFavRoot = bd.getBoolean("bCheckSelCompFavRoot", true);
		shareGroup = bd.getBoolean("bShrGroup", true);
		attaMove = bd.getBoolean("bAttaMove", false);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper already dealt with this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if ( bd == null ) {
			return;
		}
		switch( requestCode ) {
		case 21115:
		{
			int[] idList = bd.getIntArray("idList");
			if ( idList == null || idList.length == 0 ) return;
			Bundle idGroup;
			idGroup = this.getIntent().getExtras();
            if ( idGroup == null ) idGroup = new Bundle();
            // With the attachment box ticked, the found id becomes the selection and a simulated
            // OK click reruns the onClick checks, which then start the download.
            if( attachmentOpt == true && attaCheckBox.isChecked()) {
            	if( attachmentOpt == true && attaCheckBox.isChecked()) {
					selectedGroupId = idList[0];
					okButton.performClick();
					return;
				}
            }
			// Same target checks as onClick, applied to the first returned id.
			if( attaMove == false ) {
				if ( checkCompFavRoot == true ) {
					if ( JNIODef.IS_TMP_OBJID(idList[0])) {
						if (idList[0] == 209) {
							oFun.showAlert(this, null, LangUtil.translate("不能选择企业云收藏夹根目录"));
							return;
						} else if (JNICompFavo.CheckCanAddToGroup(idList[0]) <= 0) {
							oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("没有[%1]权限"), LangUtil.translate("上传")));
							return;
						}
					}
					if (oFun.checkGroupUsable(this, idList[0], true, true) == false) return;
				} else if (oFun.checkGroupUsable(this, idList[0], true, false) == false) return;
			}

			idGroup.putInt("idGroupSel", idList[0]);
			idGroup.putBundle("oBundleData", objBundle);
			UiHelper.finishOkWithExtras(this, idGroup);
		}
			break;
		}
	}

	void setupLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translateWithArg("奥维对象", "选择文件夹"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(selViews.leftButton, LangUtil.translateWithArg("奥维对象", "新建文件夹"));
		UiHelper.setTextIfChanged(selViews.rightButton, LangUtil.translate("高级搜索"));
		UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("关键字过滤"));
		
		UiHelper.setHintIfChanged(filterEdit, LangUtil.translate("您可以输入关键字进行过滤"));
	}

	/**
	 * Clears the download flags every time; the native handle is released only when blStopDown is
	 * true and a handle exists, unregistering both command callbacks before deleting it. If a
	 * progress dialog is up, it is dismissed, the attachment refresh paused by startDownload is
	 * restarted and the main activity is sent message 707.
	 */
	void stopAttachmentDownload(boolean blStopDown) {
		oFun.setFlagState(AppSettings.attaDownloadFlag, false);
		aldadorMapActivity.attaDownloading = false;
		if( blStopDown == true && attaHandle != 0) {
			OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
			OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
			JNICompOsData.DelCompFavAtta(attaHandle);
			attaHandle = 0;
		}
		if ( progressHandle != null ) {
			progressHandle.dismissDialog(null);
			progressHandle = null;
			JNIOMapSrv.StartAttachmentRefresh();
			if ( ActivityHolder.mainActivity != null ) {
				ActivityHolder.mainActivity.postHandlerMessage(707);
			}
		}
	}

	void applyKeywordFilter() {
		String failMsg = LangUtil.translate("关键字过滤");
		if ( !oFun.checkVipFunc(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), failMsg), 1) ) {
			return;
		}

        String keyword = UiHelper.getEditTextText(filterEdit);
        TreeNode filteredRoot;
        try {
            // Rebuilding first makes the filter work on the full current tree; it also resets
            // displayRoot, which is replaced just below.
            rebuildGroupTree();
            filteredRoot = TreeNode.filteredCopy(rootGroup, keyword, -64 * 1024);
        } catch (CloneNotSupportedException e) {
            // The checked clone exception is rethrown unchecked, so a failure here ends the
            // activity's work with a crash rather than a silent empty list.
            throw new RuntimeException(e);
        }

        // The whole filtered subtree is expanded so every match is visible, and it becomes
        // displayRoot so later selection marks nodes in this copy.
        TreeNode.expandSubtree(filteredRoot);
        displayRoot = filteredRoot;
		TreeNode.flattenChildren(displayList, filteredRoot);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
    public void onResult(NativeHandle nativeHandle) {
		int msg = nativeHandle.group;
		int arg1 = nativeHandle.kind;
		int arg2 = nativeHandle.subKind;
		int pData2Size = nativeHandle.slotCount;
		long nPointer = nativeHandle.nativePtr;
		LangUtil.discard(msg, arg1, arg2, nPointer, pData2Size);
		// Callbacks are ignored unless a download is running and the message is one of the two
		// registered in startDownload.
		if( attaHandle == 0 ) return;
		if( msg != 360 && msg != 798 ) return;
		// The native side turns the raw callback into a status, which decides whether the download
		// goes on.
		dispatchCfaStatus(JNICompOsData.DealCfaCmd(attaHandle, arg2, msg, arg1, pData2Size, nPointer), 0);
    }


	/**
     * 处理企业云附件下载状态
     * @return false 下载已结束
     */
    boolean dispatchCfaStatus(int iStatus, int iProgerss) {
    	// Returns true while the download should go on and false once it has ended or no handle
    	// exists.
    	if( attaHandle == 0 ) return false;
    	if ( iStatus == CompanyFavoriteDef.COMP_FAVORITE_ATTACHMENT_DOWNLOAD_ACCOUNT_EXPIRED 
    		|| iStatus == CompanyFavoriteDef.COMP_FAVORITE_ATTACHMENT_DOWNLOAD_CREDIT_INSUFFICIENT ) {
    		OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
			OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
    		// Passing false keeps the handle alive so GetCfaShowText can still read the message;
    		// the handle is deleted further down.
    		stopAttachmentDownload(false);
			if( iStatus == CompanyFavoriteDef.COMP_FAVORITE_ATTACHMENT_DOWNLOAD_CREDIT_INSUFFICIENT ) {
				String s = JNICompOsData.GetCfaShowText(attaHandle, iStatus);
				aldadorMapActivity.attaDownloading = false;
				
				// For insufficient credit the result is returned only after the user dismisses the
				// alert; an expired account finishes at once with the current selection.
				oFun.showAlertWithListener(this, null, s, (dialog, which) -> {
					OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this, true);
					OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this, true);
					Bundle bd = MapGroupSelActivity.this.getIntent().getExtras();
					if ( bd == null ) bd = new Bundle();
					bd.putInt("idGroupSel", selectedGroupId);
					bd.putBundle("oBundleData", objBundle);
					UiHelper.finishOkWithExtras(MapGroupSelActivity.this, bd);
				});
			}else {
		    	OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
				OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
				Bundle bd = this.getIntent().getExtras();
				if ( bd == null ) bd = new Bundle();
				bd.putInt("idGroupSel", selectedGroupId);
				bd.putBundle("oBundleData", objBundle);
				UiHelper.finishOkWithExtras(MapGroupSelActivity.this, bd);
			}
			JNIOMapSrv.UnLockObj(true);
			if( attaHandle != 0 ) {
				JNICompOsData.DelCompFavAtta(attaHandle);
				attaHandle = 0;
			}
			return false;
		}
		// Only the info status produces text; any other status passes null to the progress dialog.
		String s = null;
		if( iStatus == CompanyFavoriteDef.COMP_FAVORITE_ATTACHMENT_INFO )
		{
			s = JNICompOsData.GetCfaShowText(attaHandle, iStatus);
		}
		if( progressHandle != null ) progressHandle.setMessage(s);
		return true;
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit reruns the filter, including its VIP check and a full tree rebuild.
		applyKeywordFilter();
	}

	/**
	 * Recursively copies a native group into treeNode and returns false when the item is not of
	 * type 30 or has no group data, so the caller can drop the node. The item with id 1 gets a
	 * fixed translated title and all others use their native name. With allowMerge true, bit 2 of
	 * itemFilter set and bSaveMerge non-zero, the node is kept but its children are not added.
	 */
	public boolean fillGroupNode(TreeNode treeNode, VcObjItem objItem, boolean expandNode) {
		VcObjGroup sign;
		if ( !JNIOCommon.IsObjItemBufTypeOk(objItem.lpThis, 30) ) return false;
		String groupName = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(objItem.lpThis,0));
		treeNode.title = objItem.idObj == 1 ? LangUtil.translate("收藏夹") : groupName;
		treeNode.sortOrder = objItem.idObj;
		treeNode.icon = oFun.getObjItemIcon(objItem, selectionMap, 0);
		if (expandNode) {
			treeNode.expanded = true;
		}

		if ((sign = (VcObjGroup) JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 30)) == null) return false;

		if (allowMerge == true
				&& (itemFilter & 2) != 0
				&& sign.bSaveMerge != 0) {
			return true;
		}

		for (int index = 0; index < sign.nChild; ++index) {
			VcObjItem childItem = JNIOMapSrv.GetObjItemObjItem(sign.lpChild, index);
			if (childItem == null || childItem.iType != 30) continue;
			if (skipGroupId != 0 && childItem.idObj == skipGroupId) continue;
			if (skipGroupIds != null && DataUtils.contains(childItem.idObj, skipGroupIds)) continue;

			// The child is attached before it is filled and detached again if filling fails, so
			// failed items leave no empty rows.
			TreeNode childNode = new TreeNode("", 0);
			treeNode.addChild(childNode);
			if (!fillGroupNode(childNode, childItem, expandNode)) {
				childNode.detachFromParent();
			}
		}
		return  true;
	}


	/**
	 * Counts the attachments linked to attaObjIds against the local attachment list. Example: four
	 * ids, A found with bExtSave 1, B with 3, C with 2, D not found; A counts as local and is
	 * skipped, B is enterprise, C and D are pending. That gives pending 2, enterprise 1, three to
	 * download and local 4 - 3 = 1.
	 */
	public void updateAttachmentInfo() {
		if(attaObjIds == null || attaObjIds.length == 0) {
			return;
		}
		ArrayList<Long> toDownloadIds = new ArrayList<>();
		long[] attachIds = JNIOMapSrv.GetCompanyAttachInfo(attaObjIds);
		int totalAttachNum = 0;
		int pendingCount = 0;
		int inEnterpriseCount = 0;

		if(attachIds != null && attachIds.length > 0) {
			totalAttachNum = attachIds.length;
			VcMapSignAttachment[] attachments = JNIOMapSrv.DbGetMapSaList1();
			for(int i = 0; i < totalAttachNum; i++) {
				long attachId = attachIds[i];
				boolean inDirectory = false;
				boolean inEnterprise = false;
				for(VcMapSignAttachment attachment : attachments) {
					if(attachment.idAtta == attachId) {
						// Any matching record whose bExtSave is neither 2 nor 3 marks the
						// attachment as local, and that wins over an enterprise match.
						if(attachment.bExtSave == 3 || attachment.bExtSave == 2) {
							if(attachment.bExtSave == 3) {
								inEnterprise = true;
							}
						}else {
							inDirectory = true;
						}
					}
				}
				if(!inDirectory) {
					if(inEnterprise) {
						inEnterpriseCount++;
					}else {
						pendingCount++;
					}
					toDownloadIds.add(attachId);
				}
			}
		}

		if(toDownloadIds.size() > 0) {
			String numInfo = LangUtil.fillPlaceholders(LangUtil.translate("总关联数[%1], 待下载[%2], 本地库[%3], 企业库[%4]"), totalAttachNum, pendingCount, totalAttachNum - toDownloadIds.size(), inEnterpriseCount);
			numInfo = LangUtil.format("%s( %s )",LangUtil.translate("将关联附件转存至本地"), numInfo);
			UiHelper.setTextIfChanged(attaCheckBox, numInfo);
			pendingAttaIds = DataUtils.toLongArray(toDownloadIds);
		}else {
			String numInfo = LangUtil.fillPlaceholders(LangUtil.translate("总关联数[%1], 待下载[%2], 本地库[%3], 企业库[%4]"), 0, 0, 0, 0);
			numInfo = LangUtil.format("%s( %s )",LangUtil.translate("将关联附件转存至本地"), numInfo);
			// Nothing to download: the label shows all zeros and the box is disabled, so OK never
			// starts a download.
			attaCheckBox.setEnabled(false);
			UiHelper.setTextIfChanged(attaCheckBox, numInfo);
		}
	}

    /**
     * Builds a new tree on every call, so earlier nodes, expansion and selected flags are
     * discarded. compFavType 0 or 2 adds the tree under item 1, 1 or 2 adds the tree under item
     * 209 only when it has a buffer and at least one child, and 3 adds the attachment tree. With
     * compFavType 2 both top nodes appear, each expanded.
     */
    public void rebuildGroupTree() {
		rootGroup = new TreeNode();
		rootGroup.level = -1;
		TreeNode favRoot = null;
		TreeNode myFavRoot = null;
		VcObjItem item = null;

		if (compFavType == 0 || compFavType == 2) {
			favRoot = new TreeNode("", 0);
			rootGroup.addChild(favRoot);
			item = JNIOMapSrv.GetObjItemFromTree(1, true);
			fillGroupNode(favRoot, item, false);
		}
		if (compFavType == 1 || compFavType == 2) {
            if ((item = JNIOMapSrv.GetObjItemFromTree(209, false)) != null) {
                if (item.lpObjBuf != 0) {
                    VcObjGroup group = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(item.lpThis, 0, 30), VcObjGroup.class);
					if (group != null && group.nChild > 0) {
						myFavRoot = new TreeNode("", 0);
						rootGroup.addChild(myFavRoot);
						fillGroupNode(myFavRoot, item, false);
                    }
                }
            }
        }
        // Releases the lock on native objects once the first two trees have been read.
        JNIOMapSrv.UnLockObj(true);
		if (compFavType == 3) { //附件附录单独展开强制展开
			myFavRoot = new TreeNode("", 0);
			rootGroup.addChild(myFavRoot);
			item = JNIOMapSrv.GetObjItemObjItemByAttachTree();
			fillGroupNode(myFavRoot, item, false);
		}
        if (favRoot != null) {
            favRoot.setExpanded(true);
		}
		if (myFavRoot != null) {
            myFavRoot.setExpanded(true);
        }
        displayRoot = rootGroup;
        TreeNode.flattenChildren(displayList, rootGroup);
        groupAdapter.notifyDataSetChanged();
    }

    void selectGroup(int groupId, boolean blScroll) {
       // Only marks and reflattens; the tree is not rebuilt, so filtered views keep their copy.
       markSelected(displayRoot.children, groupId, blScroll);
       TreeNode.flattenChildren(this.displayList, displayRoot);
       groupAdapter.notifyDataSetChanged();
    }

    /**
     * Sets selected on every node, true only where sortOrder equals groupId, so any earlier mark
     * is cleared; returns whether the id occurs in nodeList or below it. With expand true, each
     * ancestor of a match is opened. Duplicate ids all get marked.
     */
    boolean markSelected(ArrayList nodeList, int groupId, boolean expand) {
       if ( nodeList == null ) return false;
       boolean marked = false;
       for ( Object n : nodeList ) {
          TreeNode node = (TreeNode)n;
          boolean isTarget = node.sortOrder == groupId;
          node.selected = isTarget;
          marked |= isTarget;
          if ( node.hasChildren() == true ) {
             boolean childMarked = markSelected(node.children, groupId, expand);
             if ( expand && childMarked ) {
                node.setExpanded(true);
             }
             marked |= childMarked;
          }
       }
       return marked;
    }
	
	/**
	 * Does nothing while a handle exists, so repeated OK clicks cannot start a second download.
	 * Callbacks are registered before the handle is created, and the first item's status is passed
	 * with progress -1: true shows a progress dialog whose button stops the download, while false
	 * unregisters the callbacks again. Message 707 is posted either way.
	 */
	void startDownload(long[] attaDataIds) {
		aldadorMapActivity.attaDownloading = true;
		if( attaHandle == 0 ) {
			JNIOMapSrv.StopAttachmentRefresh();
	    	OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, true);
			OmCmdCallback.SetCmdCallbackExt(798, true, 0, this, true);
			
			attaHandle = JNICompOsData.NewCompFavAtta();
			JNICompOsData.InitCfaAttaInfo(attaHandle, attaDataIds);
			if( dispatchCfaStatus(JNICompOsData.GetCfaNextItem(attaHandle), -1) ) {
				View.OnClickListener onClickListener = v -> stopAttachmentDownload(true);
				oFun.setFlagState(AppSettings.attaDownloadFlag, true);
				String msg = LangUtil.format(" \n%s\n ", LangUtil.translate("正在下载"));
				progressHandle = DialogUtils.showCustomDialog(this, onClickListener, LangUtil.translate("正在下载"), msg);
			}else {
				OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
				OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
			}
			if( ActivityHolder.mainActivity != null ) {
				ActivityHolder.mainActivity.postHandlerMessage(707);
			}
		}
	}
	
}
