/*
 * Lets the user view and edit the settings of one map object folder, identified by objId, and run
 * folder actions on it: load, unload, lock, set a password, delete, move as a whole and relate
 * subfolders. onCreate reads the launch extras, fetches the folder record into group through
 * JNIOMapSrv, fills the widgets from it, and routes every click to onClick. Actions that need
 * another screen or a password come back through onActivityResult, keyed by the REQ_ codes. The
 * fields group, objId, groupSelId and the three picker indexes carry the edited state until
 * checkAndSaveGroup writes it back. A static dialog reference and AppUtils.mapGroupSetActivity are
 * shared across instances for the busy overlay shown while deleting.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.ThreadUtil;

public class MapGroupSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning screens
	 * apart by these values, so each must stay distinct.
	 */
	public final int REQ_OBJ_EDIT	= 99;
	public final int REQ_GROUP_SEL	= 101;
	public final int REQ_SET_PWD	= 102;
	public final int REQ_CLEAR_PWD	= 103;
	public final int REQ_LOAD_PWD	= 104;
	public final int REQ_COLOR		= 105;
	
	/**
	 * Object type code passed both to the delete confirmation's type name and to DelObjItemInTree,
	 * so the two stay consistent.
	 */
	final int objTypeGroup	= 30;

	/**
	 * Static so the background delete task can dismiss it without holding the activity; at most
	 * one dialog exists at a time because showLoadingDialog returns early while this is non-null.
	 */
	static CommandProgressDialog loadingDialog = null;

	/**
	 * Posts to the main thread so it can be called from worker threads. It clears the busy flag
	 * even when no dialog was open, so a stray call still leaves the app unblocked.
	 */
	public static void dismissLoadingDialog() {
		ThreadUtil.runOnMain(() -> {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			oFun.setFlag(AppSettings.busyFlag, false);
		});
	}
	
	/**
	 * Asks before leaving. With returnOnSave, a save hands back objId and groupSelId and a discard
	 * ends with OK extras. Without it, a discard simply finishes.
	 */
	private void confirmLeave(boolean save) {
		// The two outcomes are the same whenever returnOnSave is false: save and discard both end
		// the screen, and only the save branch sets an OK result. With returnOnSave, a save hands
		// the saved and target ids back to the caller.
		oFun.showLeaveConfirm(this, null, (dialog, which) -> {
			if(returnOnSave) {
				if(save) {
					UiHelper.finishWithIds(MapGroupSetActivity.this, objId, groupSelId);
				} else {
					UiHelper.finishWithOkExtras(MapGroupSetActivity.this, null);
				}
			} else {
				if(save) {
					UiHelper.finishWithOkExtras(MapGroupSetActivity.this,null);
				} else {
					MapGroupSetActivity.this.finish();
				}
			}
		}, false);
	}

    static void showLoadingDialog(String title) {
    	// Needs a live instance registered in onCreate. Without one it returns before setting the
    	// busy flag, so a later dismiss has nothing to undo.
    	if(loadingDialog != null) return;
    	if(AppUtils.mapGroupSetActivity == null) 
    		return;
    	oFun.setFlag(AppSettings.busyFlag, true);
    	// The title gets a translated "please wait" suffix, e.g. "Deleting data, please wait ...".
    	title = LangUtil.format("%s, %s ...", title, LangUtil.translate("请稍候"));
    	loadingDialog = oFun.showProgressDialog(AppUtils.mapGroupSetActivity, title, null);
	}
	
	TextView labelShowLevel;
	Button btnShowLevel;
	TextView labelLineColor;
	TextView labelAlpha;
	TextView label3dMode;
	RelativeLayout layoutMain;
	Button btnAlpha;
	Button btnLineColor;
	Button btn3dMode;
	ImageButton colorSwatch;
	/**
	 * Resolved ARGB of the line colour, kept in step with the swatch button by setColorSwatch;
	 * checkAndSaveGroup writes this value, not group.ola.dwLineClr directly.
	 */
	int swatchColor;
	CheckBox cbAutoLoad;
	CheckBox cbSaveMerge;
	CheckBox cbNotHotId;
	CheckBox cbRelate;
	ImageView imgRelate;
	Button btnEditObj;
	Button btnLock;
	Button btnPassword;
	Button btnLoad;
	Button btnUnload;
	Button btnDetail;
	Button btnOptionalAction;
	Button btnDelete;
	Button btnMoveGroup;
	ImageView imgClearName;
	LinearLayout layoutExtra;
	TextView labelShare;
	TextView labelFavorite;
	TextView labelLock;
	TextView labelDelete;
	TextView labelPassword;
	TextView labelLoad;
	TextView labelUnload;
	TextView labelDetail;
	TextView labelMove;

	StatusBarToolbar toolbar;
	TextView labelTitle;
	TextView btnSaveTop;
	Button btnSaveBottom;
	TextView labelName;
	EditText editName;
	TextView labelFolder;
	TextView labelGroupSel;
	RelativeLayout layoutExtraRow;
	
	/**
	 * Id of the folder being edited. checkAndSaveGroup may replace it with the id the save
	 * actually used, and later actions then work on that id.
	 */
	int objId	= 0;

	/**
	 * Parent folder chosen as the save target; recomputed by loadGroupInfo and changed by the
	 * folder picker result.
	 */
	int groupSelId = 0;

	boolean isCompany = false;
	boolean isCurrentGroupOpen = false;
	/**
	 * Set from launch extras; they decide whether leaving or deleting returns the ids to the
	 * caller or simply finishes.
	 */
	boolean returnOnSave = false;
	boolean returnOnDelete = false;
	
	/** 是否是密码相关的请求, 否表示锁定相关 */
	boolean isPasswordAction = true;
	
	/**
	 * Folder record from the native layer. It is null until loadGroupInfo succeeds, and most
	 * handlers dereference it, so onCreate finishes early if loading fails.
	 */
	VcObjGroup group = null;
	
	/**
	 * Uses setTextIfChanged for every view so a repeated call does not redraw unchanged text; must
	 * run after the views are looked up in onCreate.
	 */
	void initLabels() {
		UiHelper.setTextIfChanged(btnSaveBottom, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(btnSaveTop, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(labelName, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(labelLineColor, LangUtil.translate("图层颜色"));
		UiHelper.setTextIfChanged(labelAlpha, LangUtil.translate("图层透明度"));
		UiHelper.setTextIfChanged(label3dMode, LangUtil.translate("图层3D渲染模式"));
		UiHelper.setTextIfChanged(labelFolder, LangUtil.translate("文件夹"));
		UiHelper.setTextIfChanged(labelShowLevel, LangUtil.translate("显示级别"));
		UiHelper.setTextIfChanged(cbAutoLoad, LangUtil.translate("自动加载"));
		UiHelper.setTextIfChanged(cbSaveMerge, LangUtil.translate("合并存储"));
		UiHelper.setTextIfChanged(cbNotHotId, LangUtil.translate("不响应点击事件"));
		UiHelper.setTextIfChanged(cbRelate, LangUtil.translate("对象关联"));
		UiHelper.setTextIfChanged(labelShare, LangUtil.translate("分享"));
		UiHelper.setTextIfChanged(labelLock, LangUtil.translateWithArg("奥维对象",
				"锁定文件夹"));
		UiHelper.setTextIfChanged(labelPassword, LangUtil.format("%s ... ", LangUtil.translateWithArg("奥维对象",
				"设置文件夹密码")));
		UiHelper.setTextIfChanged(labelLoad, LangUtil.translate("加载"));
		UiHelper.setTextIfChanged(labelUnload, LangUtil.translate("卸载"));
		UiHelper.setTextIfChanged(labelDetail, LangUtil.translate("详情"));
		UiHelper.setTextIfChanged(labelFavorite, LangUtil.translate("添加到收藏夹"));
		UiHelper.setTextIfChanged(labelDelete, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(labelMove, LangUtil.translate("在地图上整体移动"));
		editName.setHint(LangUtil.translate("请输入"));
	}
	
	//若checkOnly为false检测是否保存成功才能返回
	public boolean checkAndSaveGroup(boolean checkOnly){
		// Validation runs in a fixed order: name encoding, name byte length, show-level range,
		// then the lock state. Each failure shows its own message and returns false before
		// anything is written.
		String strName = UiHelper.getEditTextText(editName);

		byte[] btName = DataUtils.utf8Bytes(strName);
		if(btName == null){
				oFun.showToast(this, LangUtil.translate("未知错误"));	
			return false;
		}
		// The limit is on UTF-8 bytes, not characters, and reaching it is already rejected. For
		// example, ten 3-byte CJK characters count as 30 against the limit.
		if(btName.length >= JNIODef.MAX_NAME_LEN()){
			MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), btName.length);
			return false;
		}
		if(!JNIOMapSrvFunc.CheckObjShowLevel(group.iShowLevel, group.iShowLevelMax)){
			oFun.showAlert(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));	
			return false;
		}
		int bAutoLoad = (cbAutoLoad.isChecked()) ? 1 : 0;
		int bSaveMerge = (cbSaveMerge.isChecked()) ? 1 : 0;
		int bNotHotId = (cbNotHotId.isChecked())?1:0;
		int bRelate = (cbRelate.isChecked()) ? 1 : 0;
		
		VcMapObjCommonAttr moa = new VcMapObjCommonAttr();
		moa.strName = strName;
		moa.iShowLevel = group.iShowLevel;
		moa.iShowLevelMax = group.iShowLevelMax;

		VcMapGroupUniqueAttr ua = new VcMapGroupUniqueAttr();
		ua.bAutoLoad = bAutoLoad;
		ua.bSaveMerge = bSaveMerge;
		ua.bNotHotId = bNotHotId;
		ua.bRelate = bRelate;
		// Colour is composed from the swatch value and the selected palette index. Alpha is looked
		// up through alphaIndex, so that index must stay within alphaValues.
		ua.dwLineClr = MapFunctions.composeColorValue(swatchColor, colorIndex, false);
		ua.iLineAlpha = alphaValues[alphaIndex];
		ua.b3dDrawMode = mode3dIndex;

		// The attribute objects are built first, but a locked folder is rejected before any native
		// write.
		if(group.bReadOnly != 0){
			oFun.showToast(this,LangUtil.format("%s, %s", LangUtil.translateWithArg("奥维对象", "该文件夹是锁定的"), LangUtil.translate("不可修改")));
			return false;
		}
		
		if(bSaveMerge != 0){
			if(!oFun.checkSaveMergeGroup(this, objId)) return false;
		}

		// Targets inside the company cloud favourites are written through JNICompFavo and skip the
		// local save-id and link checks below. In checkOnly mode this branch reports success
		// without writing.
		if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupSelId, true)){
			if(checkOnly)
				return true;
			int iRet = JNICompFavo.SetObjMapGroupInfo(objId, groupSelId, moa, ua);
			if(iRet == 0){
				return true;
			}else{
				oFun.showErrorCode(this, iRet);
				return false;
			}
		}
		
		// A result of 0 means the helper refused or the user cancelled. Otherwise the returned id
		// replaces objId, so later calls in this method and in the activity use it.
		int saveObjId = oFun.checkGetSaveObjId(this, objId, groupSelId);
		if(saveObjId == 0) return false;
		objId = saveObjId;
		int realSaveGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupSelId, saveObjId, checkOnly);
		
		int iCKLinkWarn;
		
		// The warning mode passed to checkObjLinkWarn depends on whether any child folder is still
		// unloaded.
		if(JNIOMapSrv.IsObjMapGroupChildUnload(objId,true))
			iCKLinkWarn = 20;
		else
			iCKLinkWarn = 16;
							
		if(!oFun.checkObjLinkWarn(this, objId, realSaveGroup, checkOnly, true, iCKLinkWarn))
 			return false;
		
		if(!oFun.checkSaveMergeGroup(this, realSaveGroup))
			return false;
		
		// A non-zero return is the stored folder id and is adopted as objId; 0 means failure. The
		// save config is flushed in both cases.
		int retId = JNIOMapSrv.SetObjMapGroupInfo(objId, groupSelId, moa, ua);
		JNIOMapSrv.CkDirectSaveCfg(true);

		if(retId != 0)
			objId = retId;

		return (retId != 0);
	}

	/**
	 * Every caller in this class passes bUnLock false. An unlocked folder then opens the password
	 * page to choose lock options, and a locked one is unlocked directly (state 0 with the current
	 * password).
	 */
	void toggleLock(boolean bUnLock, String curPwd) {
		int iReadOld = group.bReadOnly;
		if(iReadOld == 0 && !bUnLock) {
    		openPasswordPage(curPwd, REQ_CLEAR_PWD);
    		return;
    	}
		setReadOnlyState( iReadOld == 0 ? 2 : 0, null, curPwd);
		ObjItemMgrActivity.refreshActivity();
	}

	void loadGroup() {
		// On failure only a toast is shown and the widgets are left as they were; on success the
		// folder is re-read so the load/unload buttons flip.
		if(!JNIOMapSrv.LoadObjGroupFromDb(objId, null)) {
			oFun.showToast(this, LangUtil.translate("加载失败"));
			return;
		}
		updateControlsEnabled(true);
		ObjItemMgrActivity.refreshActivity();
	}
	
	void relateSubGroups() {
		// The first call, with true, only supplies the counts for the message. The change is
		// applied by the second call, with false, after the user confirms.
		VcSubGroupRelate pRx = JNIOMapSrv.SetObjMapGroupChildRelate(objId, true);
		if(pRx == null) {
			oFun.showToast(this, LangUtil.translate("未知错误"));
			return;
		}
		String msg = LangUtil.fillPlaceholders("%1%2%3", LangUtil.fillPlaceholders(
				LangUtil.translateWithArgCount("奥维对象", "本文件夹当前共有%1个子文件夹，", pRx.iTotal), pRx.iTotal), LangUtil.fillPlaceholders(
				LangUtil.translateWithArgCount("奥维对象",
				"其中已设置为关联对象的文件夹有%1个，", pRx.iOldSet), pRx.iOldSet), LangUtil.fillPlaceholders(
				LangUtil.translateWithArgCount("奥维对象",
				"新设置的文件夹有%1个。", pRx.iNewSet), pRx.iNewSet));
		
		// Nothing to do when there are no subfolders or none would be newly related, e.g. total 5
		// with all 5 already set gives iNewSet 0 and an alert instead of a confirmation.
		if(pRx.iTotal == 0 || pRx.iNewSet == 0) {
			msg += LangUtil.format("\n%s!", LangUtil.translate("不需要该操作"));
			oFun.showAlert(this, null, msg);
			return;
		}
		
		msg += LangUtil.format("\n%s", LangUtil.translate("确定要继续吗？"));
		oFun.showConfirm(this, null, msg, (dialog, arg1) -> {
            VcSubGroupRelate pR = JNIOMapSrv.SetObjMapGroupChildRelate(objId, false);
            if(pR == null) {
                oFun.showToast(MapGroupSetActivity.this, LangUtil.translate("未知错误"));
                return;
            }
			oFun.showToast(MapGroupSetActivity.this, LangUtil.translate("操作成功"));
        });
	}

	/**
	 * The state values used here are 0 unlocked, 1 locked and 2 locked with a password
	 * (updateLockLabel adds the encrypted tag for values above 1). The local copy and label change
	 * only if the native call succeeds.
	 */
	boolean setReadOnlyState(int state, String newPwd, String curPwd) {
		if(!JNIOMapSrv.SetObjMapGroupReadOnly(objId, state, newPwd, curPwd)) {
			oFun.showToast(this, LangUtil.translate("未知错误"));
			return false;
		}
		group.bReadOnly = state;
		updateLockLabel();
		return true;
	}

	void unloadGroup(boolean withSave) {
		// Unloads and then re-reads the folder so the enabled state of the load and unload buttons
		// matches.
		JNIOMapSrv.UnLoadObjGroup(objId, withSave);
		updateControlsEnabled(true);
		ObjItemMgrActivity.refreshActivity();
	}
	
	boolean loadGroupInfo() {
		String title = LangUtil.translate("文件夹设置");
		String labelFavoriteTxt = LangUtil.translate("保存");
		
		// The title suffix marks company favourite, temporary or system folders. Only temporary
		// folders outside the company favourites relabel the favourite action to "add to
		// favourites".
		if(JNIODef.IS_TMP_OBJID(objId)){
			if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
				title = LangUtil.format("%s[%s]", title, LangUtil.translate("企业云收藏夹"));
			}else{
				title = LangUtil.format("%s[%s]", title, LangUtil.translate("临时"));
				labelFavoriteTxt = LangUtil.translate("添加到收藏夹");
			}
		}else if(JNIODef.IS_SYS_GROUP_OBJID(objId)){
			title = LangUtil.format("%s[%s]", title, LangUtil.translate("系统"));
		}
		
		UiHelper.setTextIfChanged(labelTitle, title);
		UiHelper.setTextIfChanged(labelFavorite, labelFavoriteTxt);
		
		VcObjItem pItem = new VcObjItem();
		// Releases the native object lock before reading the record. A null result leaves group
		// unchanged and makes onCreate finish.
		JNIOMapSrv.UnLockObj(true);
		VcObjGroup otGroup = JNIOMapSrv.GetObjMapGroup(objId, true, pItem);
		if(otGroup == null)
			return false;
		group = otGroup;
		
		// Re-derives the target parent from the fetched item, so a stale or zero groupSelId is
		// replaced.
		groupSelId = JNIOCommon.CheckGetObjGroupId(objId, groupSelId, pItem.lpThis, false);
		
		return true;
	}

	public boolean initBundleData() {
		Bundle data = getIntent().getExtras();
		if(data == null){
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// Missing keys read as 0 or false. An objId of 0 is replaced below by 209 for company mode
		// or 1 otherwise, so the screen always has a folder to open.
		objId = data.getInt("idObj");
		isCompany = data.getBoolean("bCompany");
		isCurrentGroupOpen = data.getBoolean("bCurrentGroupOpen");
		returnOnSave = data.getBoolean("bReturnSaveId");
		returnOnDelete = data.getBoolean("bReturnDelId");
		
		if(objId == 0){
			objId = isCompany ? 209 : 1;
		}
		return true;
	}

	/**
	 * Despite its name, nSelect receives a colour value (callers pass dwLineClr). The resolved
	 * colour is stored in swatchColor only when the target is the swatch button, and a null button
	 * only computes.
	 */
	public void setColorSwatch(int nSelect, boolean needAlpha, ImageButton btnColor) {
		int realColor = oFun.getMapColor(groupSelId, colorIndex, nSelect, false);
		if (!needAlpha)
			realColor = DataUtils.withAlpha(realColor, true);
		if (btnColor == colorSwatch)
			swatchColor = realColor;
		if(btnColor != null) {
			btnColor.setBackgroundColor(realColor);
		}
	}

	void updateControlsEnabled(boolean bUpdateFolder) {
		if(bUpdateFolder) loadGroupInfo();
		
		// Root (objId 1) and temporary folders cannot be loaded, locked, password-protected,
		// deleted or moved to another parent. Temporary folders also lose the hot-id and relate
		// options.
		boolean bRoot = (objId == 1);
		boolean bTmp = JNIODef.IS_TMP_OBJID(objId);
		boolean enableLoad = (!bRoot && !bTmp);
		boolean enableUnload = false;
		boolean enableMerge = false;
		cbAutoLoad.setEnabled(enableLoad);
		btnLock.setEnabled(enableLoad);
		btnPassword.setEnabled(enableLoad);
		btnDelete.setEnabled(enableLoad);
		labelFolder.setEnabled(enableLoad);
		labelGroupSel.setEnabled(enableLoad);
		cbNotHotId.setEnabled(!bTmp);
		cbRelate.setEnabled(!bTmp);
		String passwordTxt = LangUtil.format("%s ... ", LangUtil.translateWithArg("奥维对象", "设置文件夹密码"));
		// For other folders, load is offered only when not loaded, and unload and merge storage
		// only when loaded. A password-protected folder also disables auto load and shows the
		// "change password, set" label.
		if(enableLoad) {
			enableLoad = (group.bLoadOk == 0);
			enableUnload = (group.bLoadOk != 0);
			enableMerge = (group.bLoadOk != 0);
			if(group.bCrypt != 0){
				passwordTxt = LangUtil.format("%s[%s] ...", LangUtil.translate("修改文件夹密码"), LangUtil.translate("已设置"));
				cbAutoLoad.setEnabled(false);
			}
		}
		UiHelper.setTextIfChanged(labelPassword, passwordTxt);
		
		btnLoad.setEnabled(enableLoad);
		btnUnload.setEnabled(enableUnload);
		cbSaveMerge.setEnabled(enableMerge);
	}

	void updateLockLabel() {
		String value = LangUtil.translateWithArg("奥维对象", "锁定文件夹");
		// Any non-zero read-only state offers unlocking; states above 1 add the encrypted tag.
		if(group.bReadOnly != 0) {
			value = LangUtil.translateWithArg("奥维对象", "解锁文件夹");
			if(group.bReadOnly > 1)
				value += LangUtil.format("[%s]", LangUtil.translate("已加密"));
		}
		UiHelper.setTextIfChanged(labelLock, value);
	}
	
	void updateRelateIcon() {
		boolean bCheck = cbRelate.isChecked();
		// INVISIBLE rather than GONE keeps the row layout from shifting when the relate box
		// toggles.
		UiHelper.setVisibilityIfChanged(imgRelate, bCheck ? View.VISIBLE : View.INVISIBLE);
	}
	
	//bSkipOnNotPwd 为true表示没有密码则直接返回true
	boolean verifyPassword(final int req, final boolean bSkipOnNotPwd) {
		// A negative result is treated as an error. With bSkipOnNotPwd and no password it returns
		// true so the caller continues synchronously.
		int iCrypt = JNIOMapSrv.IsObjMapGroupCrypt(objId);
		if(iCrypt < 0) {
			oFun.showToast(this, LangUtil.translate("未知错误"));
			return false;
		}
		if( bSkipOnNotPwd && iCrypt == 0 ) return true;
		
		String msg = LangUtil.translate("请输入密码");
		String hint = LangUtil.format("%s:", LangUtil.translate("密码"));
		// When a password is needed the method returns false at once, and this callback carries
		// out the requested action itself after a correct entry. Callers must therefore not repeat
		// the action on a false return.
		DialogUtils.showSimpleInputDialog(this, password -> {
			if( !JNIOMapSrv.CheckObjMapGroupPwd(objId, password, false) ) {
				oFun.showToast(MapGroupSetActivity.this, LangUtil.translate("密码错误"));
				return;
			}
			if(req == REQ_LOAD_PWD) {
				loadGroup();
			} else if(req == REQ_SET_PWD) {
				openPasswordPage(password, req);
			} else if(req == REQ_CLEAR_PWD) {
				// For an unlock request the verified password is passed as the current password; a
				// locked folder moves to state 0.
				setReadOnlyState(group.bReadOnly == 0 ? 2 : 0, null, password);
			}
		}, msg, hint, null, null, null, 3);
		
		return false;
	}

	/**
	 * The current password, or null, travels to the password screen, which sends it back as
	 * strOldPwd with the new settings.
	 */
	void openPasswordPage(String curPwd, int action) {
		Bundle bd = new Bundle();	
		bd.putString("strOldPwd", curPwd);
		UiHelper.startActivityForResultWithExtras(this, MapGroupPwdActivity.class, action, bd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results the shared helper does not consume (negative return) are handled here. A
		// result without extras is ignored.
		int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (ret < 0) {
			Bundle bd = UiHelper.getResultExtras(resultCode, data);
			if (bd == null) {
				return;
			}
			if (requestCode == REQ_GROUP_SEL) {
				int idReturn = bd.getInt("idGroupSel");
				// Zero means no folder was chosen, so the current target is kept.
				if (idReturn == 0) {
					return;
				}
				groupSelId = idReturn;
				
				MapFunctions.setObjItemNameToView(labelGroupSel, groupSelId);
			} else if (requestCode == REQ_SET_PWD || requestCode == REQ_CLEAR_PWD || requestCode == REQ_LOAD_PWD) {
				String strOldPwd = bd.getString("strOldPwd");
				String strNewPwd = bd.getString("strNewPwd");
				int iCrypt = bd.getInt("iCrypt");
				if (requestCode == REQ_SET_PWD) {
					// iCrypt from the password screen selects the protection mode. The controls
					// are refreshed only on success, because the label depends on the new crypt
					// flag.
					if (!JNIOMapSrv.SetObjMapGroupPwd(objId, iCrypt, strNewPwd, strOldPwd)) {
						oFun.showToast(MapGroupSetActivity.this, LangUtil.translate("未知错误"));
						return;
					}
					updateControlsEnabled(true);
				} else if (requestCode == REQ_CLEAR_PWD) {
					// Locking with a password gives state 2, without one state 1.
					setReadOnlyState(iCrypt != 0 ? 2 : 1, strNewPwd, strOldPwd);
				}
				ObjItemMgrActivity.refreshActivity();
			} else if (requestCode == REQ_COLOR) {
				int nSelect = bd.getInt("nSelect", -1);
				if (nSelect != -1) {
					// The last palette entry is the custom colour: picking it opens the colour
					// picker, and any other entry takes its fixed value from lineColorValues.
					boolean bCustomColor = lineColorNames.length - 1 == nSelect;
					colorIndex = nSelect;
					UiHelper.setTextIfChanged(btnLineColor, lineColorNames[nSelect]);
					if (bCustomColor) {
						oFun.showColorPicker(this, group.ola.dwLineClr, (value) -> {
							group.ola.dwLineClr = (Integer)value;
							setColorSwatch(group.ola.dwLineClr, false, colorSwatch);
						});
					} else {
						group.ola.dwLineClr = lineColorValues[nSelect];
						setColorSwatch(group.ola.dwLineClr, false, colorSwatch);
					}
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	// Android回调-创建
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AppLog.logInfo(this, " function onCreate");

		// Extras are checked before registering the static instance, so a failed start never
		// leaves AppUtils.mapGroupSetActivity pointing at a finishing activity.
		if(!initBundleData()){
			MapGroupSetActivity.this.finish();
			return; 
		}
		
		AppUtils.mapGroupSetActivity = this;

		setContentView(ResourceIds3.layoutMapGroupSet);
		
		btnSaveTop = (TextView)findViewById(ViewIds.btnSaveTop);
		labelLineColor = findViewById(ViewIds.labelLineColor);
		labelAlpha = findViewById(ViewIds.labelAlpha);
		label3dMode = findViewById(ViewIds.label3dMode);
		toolbar = findViewById(ViewIds.toolbar);
		labelTitle = (TextView)findViewById(ViewIds.labelTitle);
		btnSaveBottom = (Button)findViewById(ViewIds.btnSaveBottom);
		labelName = (TextView)findViewById(ViewIds.labelName);
		editName = (EditText)findViewById(ViewIds.editName);
		labelFolder = (TextView)findViewById(ViewIds.labelFolder);
		labelGroupSel = (TextView)findViewById(ViewIds.labelGroupSel);
		layoutExtraRow = (RelativeLayout)findViewById(ViewIds.layoutExtraRow);
		labelShowLevel = (TextView)findViewById(ViewIds.labelShowLevel);
		btnShowLevel = (Button)findViewById(ViewIds.btnShowLevel);
		btnAlpha = findViewById(ViewIds.btnAlpha);
		btnLineColor = findViewById(ViewIds.btnLineColor);
		btn3dMode = findViewById(ViewIds.btn3dMode);
		colorSwatch = findViewById(ViewIds.colorSwatch);
		layoutMain = findViewById(ViewIds.layoutMain);
		cbAutoLoad = (CheckBox)findViewById(ViewIds.cbAutoLoad);
		cbSaveMerge = (CheckBox)findViewById(ViewIds.cbSaveMerge);
		cbNotHotId = (CheckBox)findViewById(ViewIds.cbNotHotId);
		cbRelate = (CheckBox)findViewById(ViewIds.cbRelate);
		imgRelate = (ImageView)findViewById(ViewIds.imgRelate);
		
		btnEditObj = (Button)findViewById(ViewIds.btnEditObj);
		btnLock = (Button)findViewById(ViewIds.btnLock);
		btnPassword = (Button)findViewById(ViewIds.btnPassword);
		btnLoad = (Button)findViewById(ViewIds.btnLoad);
		btnUnload = (Button)findViewById(ViewIds.btnUnload);
		btnDetail = (Button)findViewById(ViewIds.btnDetail);
		btnOptionalAction = findViewById(ViewIds.btnOptionalAction);
		btnDelete = (Button)findViewById(ViewIds.btnDelete);
		btnMoveGroup = (Button)findViewById(ViewIds.btnMoveGroup);

		imgClearName = (ImageView)findViewById(ViewIds.imgClearName);
		labelShare = (TextView)findViewById(ViewIds.labelShare);
		labelFavorite = (TextView)findViewById(ViewIds.labelFavorite);
		labelLock = (TextView)findViewById(ViewIds.labelLock);
		labelDelete = (TextView)findViewById(ViewIds.labelDelete);
		labelPassword = (TextView)findViewById(ViewIds.labelPassword);
		labelLoad = (TextView)findViewById(ViewIds.labelLoad);
		labelUnload = (TextView)findViewById(ViewIds.labelUnload);
		labelShare = (TextView)findViewById(ViewIds.labelShare);
		labelDetail = (TextView)findViewById(ViewIds.labelDetail);
		labelMove = (TextView)findViewById(ViewIds.labelMove);

		layoutExtra = (LinearLayout) findViewById(ViewIds.layoutExtra);

		// Toolbar back and the hardware back key both finish without saving and without the leave
		// confirmation.
		toolbar.setNavigationOnClickListener(v -> MapGroupSetActivity.this.finish());

		if(!loadGroupInfo()){
			MapGroupSetActivity.this.finish();
			return; 
		}

		// The byte name is converted once for the edit box and then dropped; the save path reads
		// the name from the edit box instead.
		String groupName = DataUtils.bytesToString(group.strName);
		group.strName = null;
		UiHelper.setTextIfChanged(editName, groupName);

		initLabels();
		
		btnSaveBottom.setOnClickListener(this);
		btnSaveTop.setOnClickListener(this);
		btnShowLevel.setOnClickListener(this);
		
		btnEditObj.setOnClickListener(this);
		btnLock.setOnClickListener(this);
		btnPassword.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		btnUnload.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnOptionalAction.setOnClickListener(this);
		labelGroupSel.setOnClickListener(this);
		btnMoveGroup.setOnClickListener(this);
		imgClearName.setOnClickListener(this);
		btnLineColor.setOnClickListener(this);
		btnAlpha.setOnClickListener(this);
		btn3dMode.setOnClickListener(this);
		colorSwatch.setOnClickListener(this);

		MapFunctions.setObjItemNameToView(labelGroupSel, groupSelId);
		
		// Listeners are attached before the boxes are set from the record, except for cbRelate,
		// whose listener is added after setChecked so the initial value does not trigger the VIP
		// check.
		UiHelper.setTextIfChanged(btnShowLevel, JNIOCommon.GetMapObjShowLevelTxt(group.iShowLevel, group.iShowLevelMax));
		cbAutoLoad.setChecked( (group.bAutoLoad != 0) );
		cbSaveMerge.setChecked( (group.bSaveMerge != 0) );
		cbNotHotId.setChecked( (group.bNotHotId != 0) );
		cbRelate.setChecked( (group.bRelate != 0) );
		imgRelate.setOnClickListener(this);
		cbRelate.setOnCheckedChangeListener(this);
		
		// false because loadGroupInfo has just run; refreshing again would fetch the record twice.
		updateControlsEnabled(false);
		updateLockLabel();
		updateRelateIcon();

		AppUtil.setAdjustResize(this);

		// A zero colour is replaced by the LINE_BY_GROUP code in the top byte before the palette
		// index is derived from it.
		if (group.ola.dwLineClr == 0)
			group.ola.dwLineClr = (JNIODef.LINE_BY_GROUP << 24);
		// An out-of-range transparency index falls back to entry 0, so alphaLabels and alphaValues
		// are not indexed past their end.
		alphaIndex = MapFunctions.getTransparencyIndex(group.ola.iLineAlpha, false);
		if (alphaIndex > alphaLabels.length - 1)
			alphaIndex = 0;
		UiHelper.setTextIfChanged(btnAlpha, alphaLabels[alphaIndex]);
		colorIndex = MapFunctions.colorToIndex(group.ola.dwLineClr, false);
		mode3dIndex = group.ola.b3dDrawMode;
		UiHelper.setTextIfChanged(btnLineColor, lineColorNames[colorIndex]);
		UiHelper.setTextIfChanged(btn3dMode, mode3dNames[mode3dIndex]);
		setColorSwatch(group.ola.dwLineClr, false, colorSwatch);
		layoutMain.setBackgroundColor(oFun.isDayMode(this) ? Color.WHITE : Color.BLACK);
  }

	@Override
	protected void onDestroy() {
		// Clears the static reference so showLoadingDialog stops using a destroyed activity.
		AppUtils.mapGroupSetActivity = null;
		AppLog.logInfo(this, " function onDestroy");
		super.onDestroy();
	}
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 MapGroupSetActivity.this.finish();
             return true;
         }
         return super.onKeyDown(keyCode, msg);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == cbRelate) {
			if (isChecked) {
				String strFeatureName = LangUtil.translate("关联对象");
				String strTipp = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFeatureName);
				// When the VIP check fails, the box is reverted. That setChecked call re-enters
				// this method with isChecked false, which hides the relate icon before the outer
				// call returns.
				if (!oFun.checkVipFunc(this, strTipp)) {
					cbRelate.setChecked(false);
					JNIOMapSrv.AddFuncUseCount(126);
					return;
				}
			}
			updateRelateIcon();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == btnSaveBottom || v == btnSaveTop){
			// A failed save stays on the screen. A company favourites target that contains
			// unloaded folders asks for an extra confirmation before the leave dialog.
			if(!checkAndSaveGroup(false)) return;
			
			if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupSelId, true) // 收藏在企业云收藏夹
					&& JNIOMapSrvFunc.IsSelectedObjItemUnload(new int[] { objId })) { // 有对象和未加载的文件夹
				oFun.showConfirm(this, null, LangUtil.translateWithArg("奥维对象", "检测到选中的对象包含有未加载的文件夹,确定要继续吗？"),
						(dialog, arg1) -> confirmLeave(true));
				return;
			}
				
			// Both save buttons pass save=true to confirmLeave.
			confirmLeave(true);
		} else if (v == colorSwatch) {
			// The picker starts from the colour currently resolved for the selection. A picked
			// colour switches the palette index to the custom (last) entry.
			oFun.showColorPicker(this, oFun.getMapColor(groupSelId, colorIndex, group.ola.dwLineClr, false), (value) -> {
				group.ola.dwLineClr = (Integer)value;
				colorIndex = lineColorNames.length - 1;
				UiHelper.setTextIfChanged(btnLineColor, lineColorNames[colorIndex]);
				setColorSwatch(group.ola.dwLineClr, false, colorSwatch);
			});
		} else if(v == btnEditObj){
			if(!oFun.checkObjEditable(this, objId, true)) return;
			// A temporary folder is validated in checkOnly mode before editing, so invalid input
			// blocks the editor.
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if( !checkAndSaveGroup(true) ) return;
			}
			oFun.startObjEdit(MapGroupSetActivity.this, objId, REQ_OBJ_EDIT, true, isCompany);
		} else if(v == btnDelete){
			// Ids 1 and 202 are never deleted from here.
			if(objId == 1 || objId == 202)
				return;
			
			if(group.bReadOnly != 0){
				oFun.showToast(this,
						LangUtil.format("%s, %s", LangUtil.translateWithArg("奥维对象", "该文件夹是锁定的"), LangUtil.translate("不可删除")));
				return;
			}
			if(!oFun.checkObjLinkWarn(this, objId, 0, false, true, 0)) return;
			
			oFun.showConfirm(this, null, LangUtil.format("%s\n%s: %s", 
					LangUtil.fillPlaceholders(LangUtil.translate("确定要删除此%1吗？"), MapUtils.getSignObjTypeName(objTypeGroup)), LangUtil.translate("注意"), LangUtil.translate("该操作会同时删除文件夹下的所有内容")),
					(dialog, arg1) -> {
                        if(!oFun.confirmDeleteObj(MapGroupSetActivity.this, objId)) return;

                        showLoadingDialog(LangUtil.translate("正在删除数据"));
                        // The native delete runs off the main thread behind the busy dialog. The
                        // tile refresh, tree refresh and finish run back on the main thread after
                        // the dialog is dismissed.
                        ThreadUtil.runOnThread(() -> {
                            JNIOMapSrv.DelObjItemInTree(objId, objTypeGroup);
                            JNIOMapSrv.CkDirectSaveCfg(true);
                            ThreadUtil.runOnMain(() -> {
                                dismissLoadingDialog();
                                if(AppUtils.mapView != null)
                                    AppUtils.mapView.invalidateAllTiles();
								oFun.refreshObjTree();
                                // Returns the ids to the caller when it asked for them or when
                                // this folder was open; otherwise it just finishes.
                                if(!returnOnDelete && !isCurrentGroupOpen){
                                    MapGroupSetActivity.this.finish();
                                }else{
                                    UiHelper.finishWithIds(MapGroupSetActivity.this, objId, groupSelId);
                                }
                            });
                        });
			});
		} else if(v == labelGroupSel) {
			Bundle bd = new Bundle();
			bd.putInt("idGroupSel", groupSelId);
			// The picker is told to exclude this folder and to disallow department groups, so a
			// folder cannot be moved under itself.
			bd.putInt("idGroupSkip", objId);	//不能在该分组下
			bd.putBoolean("bShrGroup", false);  //不能选择部门分组
			bd.putInt("iCompFav", 2);	//企业收藏
			UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, REQ_GROUP_SEL, bd);
		} else if(v == btnPassword) {
			isPasswordAction = true;
			if(group.bReadOnly != 0){
				oFun.showToast(this,LangUtil.format("%s, %s", LangUtil.translateWithArg("奥维对象", "该文件夹是锁定的"), LangUtil.translate("不支持该操作")));
				return;
			}
			if(!oFun.checkObjLinkWarn(this, objId, 0, false, true, 0)) return;
			// With no password this continues to the password page with no current password.
			// Otherwise the dialog callback opens it with the verified one.
			if(!verifyPassword(REQ_SET_PWD, true)) return;
			openPasswordPage(null, REQ_SET_PWD);
		} else if(v == btnDetail) {
			Bundle bd = new Bundle();
			bd.putInt("idObj", objId);
			bd.putBoolean("bCompany", isCompany);
            UiHelper.startActivityForDefaultResult(this, MapGroupDetailActivity.class, bd);
		} else if(v == btnLoad) {
			if(!verifyPassword(REQ_LOAD_PWD, true)) return;
			loadGroup();
		} else if(v == btnUnload) {
			if(!oFun.checkObjLinkWarn(this, objId, 0, false, true, 4)) return;
			// Changed content offers three choices: save then unload, unload without saving, or
			// cancel with no action.
			if(JNIOMapSrv.IsObjItemChange(objId, true)) {
				String msg = LangUtil.translateWithArg("奥维对象",
						"检测到当前文件夹内的对象已发生改动，是否保存变更后再卸载？\r\n注意：若直接卸载不保存，文件夹下修改内容将会丢失。");
				String btnTxt = LangUtil.translate("取消");
				String yes = LangUtil.translate("是");
				String no = LangUtil.translate("否");
				oFun.showThreeChoiceDialog(this, null, msg, (arg0, arg1) -> unloadGroup(true), yes, (arg0, arg1) -> unloadGroup(false), no, null, btnTxt);
				return;
			}
			unloadGroup(false);
		} else if(v == btnLock) {
			isPasswordAction = false;
			if(!oFun.checkVipFunc(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translateWithArg("奥维对象", "锁定文件夹(解锁文件夹)"))))
				return;
			if(!oFun.checkObjLinkWarn(this, objId, 0, false, true, 0)) return;
			// A password is asked for whenever the folder is in state 2, even if the crypt query
			// reports none. After a successful dialog the callback handles the lock, so toggleLock
			// runs only on the synchronous path.
			if(!verifyPassword(REQ_CLEAR_PWD, group.bReadOnly != 2)) return;
			toggleLock(false, null);
		} else if(v == btnShowLevel) {
            oFun.showLevelPicker(this, (levelIdx, iMaxLevel) -> {
                // The picker returns a level index and a maximum level. The index is converted to
                // a level before storing, and the range is checked only when saving.
                group.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(levelIdx);
                group.iShowLevelMax = iMaxLevel;
                UiHelper.setTextIfChanged(btnShowLevel, JNIOCommon.GetMapObjShowLevelTxt(group.iShowLevel, group.iShowLevelMax));
            }, group.iShowLevel, group.iShowLevelMax);
		} else if(v == imgRelate) {
			String menuTxts[] = {
				LangUtil.translateWithArg("奥维对象", "关联所有子文件夹"),
				LangUtil.translate("按距离关联标签")
			};
			DialogInterface.OnClickListener menuCallback = (menuDlg, which) -> {
                if(which == 0) {	//关联所有子文件夹
                    relateSubGroups();
                } else if(which == 1) {	// 按距离关联标签
                    Bundle bd = new Bundle();
                    bd.putInt("idObj", objId);
                    UiHelper.startActivityForDefaultResult(MapGroupSetActivity.this, MapGroupDistRelateActivity.class, bd);
                }
            };
            DialogUtils.showItemsDialog(this, LangUtil.translate("菜单"), menuTxts, menuCallback);
		} else if (v == btnMoveGroup) {
			if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
				oFun.showAlert(this, null, LangUtil.translate("企业云收藏夹对象无法执行此操作"));
				return;
			}
			// Selects this folder in the tree because the move checks and the signature and
			// read-only queries work on the current tree selection.
			JNIOMapSrv.SelectObjItemInTree(new int[] { objId }, false, 0);
            if (!oFun.checkSelectedMove(this, false, 0, 1))
                return;
			boolean bHaveSig = JNIOMapSrv.IsTreeSelectedObjItemHasSig(true, false);
			boolean bHaveReadOnly = (JNIOMapSrv.FindReadOnlySelectedObjItem(2, false) != null);
			DialogInterface.OnClickListener moveCallback = (dialog, which) -> {
                oFun.startGroupMove(MapGroupSetActivity.this, new int[] { objId }, isCompany);
            };
            // With no signed or locked items the move starts immediately, without a confirmation
            // dialog.
            if(!bHaveSig && !bHaveReadOnly) {
            	moveCallback.onClick(null, 0);
            	return;
            }
            // Line breaks go only between parts that are present. With both notes the message is
            // readonly note, break, signature note, break, question; with only the signature note
            // it is note, break, question.
            String strNote = "";
            String strNewLine1 = "";
            String msg;
            if(bHaveReadOnly) {
            	strNote += LangUtil.translate("整体移动时锁定的对象将被忽略。");
            	strNewLine1 = "\r\n";
            }
            String strNewLine2 = strNewLine1;
            if(bHaveSig) {
            	strNote += strNewLine1 + LangUtil.translate("整体移动时将会导致签名信息失效。");
            	strNewLine2 = "\r\n";
            }
            msg = strNote + strNewLine2 + LangUtil.translate( "确定要继续吗？");
            oFun.showConfirmWithButton(this, null, msg, moveCallback, LangUtil.translate("确定"));
		} else if(v == btnAlpha) {
			DialogInterface.OnClickListener onChange = (dialog, which) -> {
                // The dialog index becomes the stored index directly, so the lists and the saved
                // value arrays must stay in the same order.
                alphaIndex = which;
                UiHelper.setTextIfChanged(btnAlpha, alphaLabels[alphaIndex]);
                dialog.dismiss();
            };
			oFun.showSingleChoice(this, alphaLabels, LangUtil.translate("图层透明度"), alphaIndex, onChange);
		} else if(v == btn3dMode) {
			DialogInterface.OnClickListener onChange = (dialog, which) -> {
                mode3dIndex = which;
                UiHelper.setTextIfChanged(btn3dMode, mode3dNames[mode3dIndex]);
                dialog.dismiss();
            };
			oFun.showSingleChoice(this, mode3dNames, LangUtil.translate("图层3D渲染模式"), mode3dIndex, onChange);
		} else if(v == btnLineColor) {
			SingleColorCheckActivity.launchColor(this, REQ_COLOR, LangUtil.translate("图层颜色"), colorIndex, group.ola.dwLineClr, groupSelId, false);
		} else if(v == imgClearName) {
			oFun.clearEditText(this, editName);
		}
	}

	/**
	 * Built by field initializers, which run during construction, so the lists are ready before
	 * onCreate indexes them. The last colour entry is the custom one.
	 */
	String lineColorNames[] = MapFunctions.getColorNameList(false).toArray(new String[0]);
	int lineColorValues[] = oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));
	int colorIndex = 0;

	String alphaLabels[] = MapFunctions.getTransparencyList(false).toArray(new String[0]);
	int alphaValues[] = oFun.toIntArray(MapFunctions.getTransparencyValues(false));
	int alphaIndex = 0;
	/**
	 * Order must match the b3dDrawMode values, because onCreate uses the stored mode as an index
	 * into this array and the save writes the index back.
	 */
	String mode3dNames[] = new String[] {
			LangUtil.translateWithArg("奥维对象", "随文件夹"),
			LangUtil.translate("贴地对象2D渲染"),
			LangUtil.translate("3D渲染"),
			LangUtil.translate("3D渲染+防止遮挡")
	};
	int mode3dIndex = 0;

}
