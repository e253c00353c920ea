/*
 * Manages a list of VcOvRelateProj records, shows them as TreeNode rows in a ListView, and lets
 * the user add, edit, delete, share, export, import and update them, or pick some and return them
 * to the caller. projs is the source of truth, and refreshList rebuilds items from it. Each row's
 * selected flag is mirrored into its record's bTmpCheck. Changing paths set modified and then call
 * saveProjs, which writes the whole list back. Imports arrive either as records in the intent or
 * as a file decoded through the native layer, and both pass through confirmImport before being
 * merged by name.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class RelateProjMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for RelateProjSetActivity; onActivityResult matches it to apply the returned
	 * record.
	 */
	final int editRequestCode = 1001;
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null before creation finishes
	 * and after destruction.
	 */
	public static RelateProjMgrActivity instance;

	ListView listView;

	TopBarViews topBar;
	TrackSetViews bottomBar;

	/**
	 * Records in stored order; its indices are the nIndex values sent to the editor and returned
	 * from it.
	 */
	ArrayList projs = new ArrayList();
	/**
	 * Rows rebuilt from projs by refreshList, one per record in the same order, each holding its
	 * record in userData.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * Dirty flag read by saveProjs; unless it is set first, saveProjs returns without writing.
	 */
	boolean modified = false;
	/**
	 * Read from the iSltType extra; 1 requires exactly one selected row when confirming, and any
	 * other value requires at least one.
	 */
	int selectType = 0;

	/**
	 * When the strPath extra is non-empty, that file is imported after the list loads, and the
	 * ovProjImport and iSltType extras are not read.
	 */
	String filePath = "";
	boolean isCompany = false;

	final int itemType = 11;

	/**
	 * Shows a message and returns when there are no records; with bTip set, it starts this
	 * activity carrying them under ovProjImport, and onCreate hands them to confirmImport.
	 */
	public static void startImport(Activity activity, VcOvRelateProj[] ovProjImport, boolean bTip){
		if (DataUtils.arrayLength(ovProjImport) <= 0) {
			oFun.showMessage(activity, LangUtil.translate("没有可导入的对象"));
			return;
		}
		if (bTip){
			Bundle data = new Bundle();
			OvSerializableArray.putSerializableArray(data, "ovProjImport", ovProjImport);
			UiHelper.startActivityForDefaultResult(activity, RelateProjMgrActivity.class, data);
		}
	}

	/**
	 * Builds a numbered list of the incoming names, tags names that already exist as overwrites,
	 * and merges nothing until the user confirms.
	 */
	void confirmImport(VcOvRelateProj[] ovProjImport){
		int size = DataUtils.arrayLength(ovProjImport);
		if (size <= 0){
			oFun.showMessage(this, LangUtil.translate("没有可导入的对象"));
			return;
		}

		String title = LangUtil.translateWithArg("单数", "关联点方案");
		StringBuilder bufferMsg = new StringBuilder();
		for( int i = 0; i < size; ++i ){
			int n = i + 1;
			bufferMsg.append(LangUtil.format("%d. %s",  n, DataUtils.bytesToString(ovProjImport[i].strName)));
			// nExceptId -1 skips no index, and flag 0 only reports a name match, leaving projs
			// untouched.
			boolean bOverwrite = checkDuplicate(this, ovProjImport[i], -1, 0);
			if (bOverwrite){
				bufferMsg.append(LangUtil.format("[%s]", LangUtil.translate("覆盖")));
			}
			bufferMsg.append("\n");
		}
		bufferMsg.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？")));

		// On confirm, same-named records are replaced by the imported ones and the list is stored
		// and redrawn.
		DialogInterface.OnClickListener okListeners = (dialog, which) -> {
			addProjs(ovProjImport);
			modified = true;
			saveProjs();
			adapter.notifyDataSetChanged();
		};
		oFun.showConfirmDialog(this, title, bufferMsg.toString(), okListeners, LangUtil.translate("导入"));
	}

	/**
	 * buildShareMsg fills strContent[0] with the text summary and returns the native message
	 * handle, and both go to FndSelectActivity.
	 */
	public void share() {
		String[] strContent = new String[1];
		long hSendMsg = buildShareMsg(strContent);
		FndSelectActivity.startWithMsg(this, hSendMsg, strContent[0]);
	}

	/**
	 * Calls CheckOvRelateProjUpdate with true on each selected row's record, or on every record
	 * when none is selected; only when some call returns true are the rows rebuilt and the list
	 * stored.
	 */
	public void updateSelected(){
		int itemCount = items.size();
		boolean bSharedAll;

		int nSel = TreeNode.countShown(items);
		boolean bSomeUpdated = false;
		for (int i = 0; i < itemCount; i++) {
			TreeNode node = (TreeNode)items.get(i);
			bSharedAll = nSel == 0; // 当没有选时为更新全部
			if (!bSharedAll && !node.selected) continue;

			VcOvRelateProj ovProj = DataUtils.castObject(node.userData, VcOvRelateProj.class);
			boolean bSome = JNIOMapSrv.CheckOvRelateProjUpdate(ovProj, true);
			if (bSome) bSomeUpdated = true;
		}
		if (!bSomeUpdated) return;

		refreshList();
		modified = true;
		saveProjs();
	}

	/**
	 * Reads bTmpCheck from projs rather than items, relying on onItemClick to keep the two flags
	 * in step.
	 */
	public int countChecked() {
		int nSum = 0;
		for (int i = projs.size() - 1; i >= 0; --i) {
			VcOvRelateProj ovProj = (VcOvRelateProj)projs.get(i);
			if (ovProj.bTmpCheck) ++nSum;
		}
		return nSum;
	}

	/**
	 * Uses the same all-or-selected rule as updateSelected and adds each chosen record to a new
	 * native message with code 42. The caller owns the returned handle: exportFile frees it and
	 * share passes it on.
	 */
	public long buildShareMsg(String[] strContent) {
		int n;
		long ovObj;
		int itemCount = items.size();
		boolean bSharedAll;
		int nSel = TreeNode.countShown(items);
		StringBuilder bufferMsg = new StringBuilder();
		long hSendMsg = JNIOMapSrv.NewFndMsg();
		for (int i = n = 0; i < itemCount; i++) {
			TreeNode node = (TreeNode)items.get(i);
			bSharedAll = nSel == 0; // 当没有选时为共享全部
			if (!bSharedAll && !node.selected) continue;

			VcOvRelateProj ovProj = DataUtils.castObject(node.userData, VcOvRelateProj.class);
			// Rows without a record are skipped and do not advance n, so the text numbering counts
			// only added records.
			if (ovProj == null) continue;
			// Each record gets a temporary native object that is added, formatted into a numbered
			// line and then released with FreeMapObjItem.
			ovObj = JNIOCommon.NewOvRelateProjP(ovProj);
			JNIOmShare.AddFndMsgSignObj(hSendMsg, ovObj, 42);
			++n;
			bufferMsg.append(JNIOCommon.FmtObjBufMsgTxt(ovObj, 42, n));
			JNIOmShare.FreeMapObjItem(ovObj, 42, 1);
		}
		// exportFile passes null here because it only needs the handle, not the text.
		if(strContent != null && strContent.length > 0){
			strContent[0] = bufferMsg.toString();
		}
		return hSendMsg;
	}

	/**
	 * Rebuilds every row from projs, so row positions match projs indices, and restores each row's
	 * selection from bTmpCheck. The CheckOvRelateProjUpdate call here passes false, and its result
	 * becomes the update line.
	 */
	public void refreshList() {
		items.clear();
		int itemCount = projs.size();
		for (int i = 0; i < itemCount; i++) {
			VcOvRelateProj proj = (VcOvRelateProj)projs.get(i);
			boolean bUpdate = JNIOMapSrv.CheckOvRelateProjUpdate(proj, false);
			StringBuilder sb = new StringBuilder();
			sb.append(LangUtil.translate("名称")).append(": ").append(DataUtils.bytesToString(proj.strName)).append("\n");
			sb.append(LangUtil.translate("坐标类型")).append(": ").append(JNIOCommon.GetMerCoordType(proj.iCoordType, true, false)).append("\n");
			sb.append(LangUtil.translate("中央经线")).append(": ").append(proj.fMeridianLng).append("\n");
			sb.append(LangUtil.translate("更新")).append(": ").append(LangUtil.translate(bUpdate ? "有更新" : "无更新"));

			StringBuilder bufferPoint = new StringBuilder();
			int pointCount = DataUtils.arrayLength(proj.pPoint);
			for (int j = 0; j < pointCount; ++j) {
				VcCadCoordAdj cadCoordAdj = proj.pPoint[j];
				// The separator goes only between names: points P1, P2, P3 give "P1 | P2 | P3",
				// and zero points leave the value empty.
				if( j != 0 )
					bufferPoint.append(" | ");
				bufferPoint.append(DataUtils.bytesToString(cadCoordAdj.strName));
			}
			sb.append("\n").append(LangUtil.translateWithArg("单数", "关联点")).append(": ").append(bufferPoint);

			TreeNode node = new TreeNode(sb.toString(), itemType);
			node.index = 4096;
			node.selected = proj.bTmpCheck;
			node.userData = proj;
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Menu positions 0 to 3 map to share, import, export and update. Share first requires
	 * checkPermission, import opens FileSelectActivity for the scheme file type, and the other
	 * three go through confirmAction.
	 */
	void showMoreMenu() {
		final String[] menu = {
				LangUtil.translate("分享"),
				LangUtil.translate("导入"),
				LangUtil.translate("导出"),
				LangUtil.translate("更新"),
		};
		DialogInterface.OnClickListener itemsListeners = (dialog, which) -> {
			final int itemShare = 0;
			final int itemImport = 1;
			final int itemExport = 2;
			final int itemUpdate = 3;
			if (which == itemShare) {
				if (!oFun.checkPermission(this, false)) return;
				confirmAction(0);
			} else if (which == itemImport) {
				final int fileType = JNIDefine.OKEXRELATE_PROJ_FILE;
				FileSelectActivity.startWithExts(this, fileType);
			} else if (which == itemExport) {
				confirmAction(1);
			} else if (which == itemUpdate) {
				confirmAction(2);
			}
		};
		DialogUtils.showItemsDialog(this, LangUtil.translate("更多"), menu, itemsListeners);
	}

	/**
	 * nAction 0 shares, 1 exports and 2 updates. The prompt depends on the action and on whether
	 * any row is selected, and the action runs only after the user confirms; the total row count
	 * is passed along with the prompt.
	 */
	void confirmAction(int nAction) {
		int nFileCount = items.size();
		int nSel = TreeNode.countShown(items);
		String msg =  LangUtil.translate("您确定要分享所有条目吗？");
		if (nAction == 1) { // 导出
			msg =  LangUtil.translate("您确定要导出所有条目吗？");
		}
		else if (nAction == 2) { // 更新
			msg =  LangUtil.translate("您确定要更新所有条目吗？");
		}
		// With a selection, the first translate picks export or share, and the update case then
		// overrides it.
		if (nSel != 0) {
			msg =  LangUtil.translate((nAction == 1) ? "您确定要导出选定的条目吗？" : "您确定要分享选定的条目吗？");
			if(nAction == 2 ){
				msg =  LangUtil.translate("您确定要更新选定的条目吗？");
			}
		}
		final int finalAction = nAction;
		VoidCallback action = () -> {
			if (finalAction == 0) {
				share();
			} else if (finalAction == 1) {
				exportFile();
			} else if (finalAction == 2) {
				updateSelected();
			}
		};
		oFun.showConfirmWithCount(this, msg, nFileCount, action);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UiHelper gets the first chance at the result, and a non-negative return means it
		// consumed it.
		if ((UiHelper.handleActivityResult(this, requestCode, resultCode, data)) >= 0) return;

		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null) return;
		if (requestCode == editRequestCode) {
			// nIndex is -1 for a new record; otherwise it is the projs index the editor was opened
			// for, which assumes projs has not changed since.
			int nIndex = extras.getInt("nIndex");
			VcOvRelateProj newProj = DataUtils.castObject(extras.getSerializable("ovRelateProj"), VcOvRelateProj.class);
			if (newProj == null) return;
			// Flag 1 shows a message and drops the edit at the first clash; excluding nIndex lets
			// an edited record keep its own name.
			if (!checkDuplicate(this, newProj, nIndex, 1)) {
				RelatePointMgrActivity.clearCheckFlags(newProj.pPoint);
				if (nIndex < 0) projs.add(newProj);
				else projs.set(nIndex, newProj);
				modified = true;
				saveProjs();
				refreshList();
			}
		}
		else if (requestCode == 21101) {
			String filePath = extras.getString("strPath");
			importFile(filePath);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.leftButton) {
			finish();
		}
		else if (v == topBar.rightButton) {
			// Collects the selected rows, checks their count against selectType, and returns the
			// records under ovProjSel with bCompany; a row without a record ends the click with no
			// result.
			ArrayList<TreeNode> itemsSel = TreeNode.listShown(items);
			int nSize = itemsSel.size();
			if (selectType == 1) {
				if (nSize != 1) {
					oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
					return;
				}
			}
			else {
				if (nSize <= 0) {
					oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
			}
			VcOvRelateProj[] ovSel = new VcOvRelateProj[nSize];
			for (int i = 0; i < nSize; i++) {
				VcOvRelateProj proj = DataUtils.castObject(itemsSel.get(i).userData, VcOvRelateProj.class);
				if (proj == null) return;
				ovSel[i] = proj;
			}
			Bundle data = new Bundle();
			data.putBoolean("bCompany", isCompany);
			OvSerializableArray.putSerializableArray(data, "ovProjSel", ovSel);
			UiHelper.finishOkWithExtras(this, data);
		}
		else if (v == bottomBar.buttonBack || v == bottomBar.buttonOk) { // 编辑(添加)
			// Add sends nIndex -1 and no record. Modify needs exactly one checked record and sends
			// its index and the record itself.
			int nItem = -1;
			boolean bFindSel = false;
			Bundle extras = new Bundle();
			extras.putBoolean("bCheckSame", true);
			extras.putBoolean("bCompany", isCompany);
			if (v == bottomBar.buttonBack) {
				extras.putInt("nIndex", -1);
				bFindSel = true;
			}
			else if (v == bottomBar.buttonOk) {
				int nCheckId = countChecked();
				if (nCheckId != 1) {
					oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
					return;
				}
				int nSize = projs.size();
				for (int i = 0; i < nSize; i++) {
					VcOvRelateProj proj = (VcOvRelateProj)projs.get(i);
					if (!proj.bTmpCheck) continue;
					extras.putInt("nIndex", i);
					extras.putBoolean("bCompany", isCompany);
					extras.putSerializable("ovRelateProj", proj);
					nItem = i;
					break;
				}
			}
			// The editor opens only for an add or when a checked record was found.
			if( bFindSel || nItem >= 0 )
				UiHelper.startActivityForResultWithExtras(this, RelateProjSetActivity.class, editRequestCode, extras);
		}
		else if (v == bottomBar.buttonShareA) { // 删除
			if (countChecked() < 1) {
				oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			DialogInterface.OnClickListener buttonListener = (dialog, which) -> {
				// Removing from the end keeps the indices still to be visited valid after each
				// removal.
				for (int i = projs.size() - 1; i >= 0; --i) {
					VcOvRelateProj ovProj = (VcOvRelateProj)projs.get(i);
					if (!ovProj.bTmpCheck) continue;
					projs.remove(i);
				}
				modified = true;
				saveProjs();
				refreshList();
			};
			DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
			};
			oFun.showYesNoDialog(this, null, LangUtil.translate("您确定要删除所有选择的条目吗？"), buttonListener, LangUtil.translate("是"), cancelListener, LangUtil.translate("否"));
		}
		else if (v == bottomBar.buttonShareB) { // 更多
			showMoreMenu();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.relateProjMgr);

		VcOvRelateProj[] ovProjImport = null;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			filePath = data.getString("strPath", "");
			isCompany = data.getBoolean("bCompany");
			if( filePath.isEmpty() ) {
				ovProjImport = DataUtils.castObject(OvSerializableArray.gettSerializableArray(data, "ovProjImport"), VcOvRelateProj[].class);
				selectType = data.getInt("iSltType", 0);
			}
		}
		listView = (ListView) findViewById(ViewIds.listView);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		setupButtons();
		// Selection mode hides layoutTrackDay.
		if(selectType > 0)
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);

		listView.setOnItemClickListener(this);
		topBar.setClickListeners(this, selectType != 0);
		bottomBar.setClickListener(this);
		UiHelper.setVisibilityIfChanged(bottomBar.layoutExtra, View.GONE);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		VcOvRelateProj[] ovProjList = JNIOMapSrv.GetOvRelateProjListInfo();
		DataUtils.addNonNull(projs, ovProjList);

		refreshList();

		if (ovProjImport != null) {
			confirmImport(ovProjImport);
		}
		if (!filePath.isEmpty()) {
			importFile(filePath);
		}
		instance = this;
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode node = (TreeNode)items.get(position);
			if (node == null) return;
			LangUtil.discard(node.code);
			node.selected = !node.selected;
			VcOvRelateProj ovProj = DataUtils.castObject(node.userData, VcOvRelateProj.class);
			ovProj.bTmpCheck = node.selected;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears modified before writing, so a second call with no further change does nothing.
	 */
	public void saveProjs() {
		if (!modified) return;
		modified = false;
		JNIOMapSrv.SetOvRelateProjListInfo((VcOvRelateProj[])DataUtils.toArray(projs, VcOvRelateProj.class));
	}

	/**
	 * Scans projs from last to first, compares names as UTF-8 and skips nExceptId. Flag 1 shows a
	 * message and returns true at the first match; flag 2 removes every match; any other flag only
	 * reports. Example: for projs [A, B, A], a new A and flag 2, index 2 is removed, then index 0,
	 * leaving [B], and the method returns true.
	 */
	public boolean checkDuplicate(Context context, VcOvRelateProj newProj, int nExceptId, int nFlag) {
		int i;
		boolean flag = false;
		for (i = projs.size() - 1; i >= 0; --i) {
			if (i == nExceptId) continue;
			VcOvRelateProj proj = (VcOvRelateProj)projs.get(i);
			boolean bSame = DataUtils.utf8Equals(proj.strName, newProj.strName);
			if (!bSame) continue;
			if (nFlag == 1) {
				oFun.showMessage(context, LangUtil.format("%s[%s]", LangUtil.translate("已存在相同的名称"), DataUtils.bytesToString(newProj.strName)));
				return true;
			}
			else if (nFlag == 2) {
				projs.remove(i);
			}
			flag = true;
		}
		return flag;
	}

	void setupButtons() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("关联点方案管理"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("选择"));

		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("更多"));
	}

	/**
	 * Replaces any same-named records by removing them and appending the new one at the end; it
	 * marks the list dirty but leaves storing to addProjs.
	 */
	void addProj(VcOvRelateProj newProj) {
		if (newProj == null) return;
		checkDuplicate(this, newProj, -1, 2);
		projs.add(newProj);
		modified = true;
	}

	/**
	 * Each add removes earlier matches, so a later record in the same batch replaces an earlier
	 * one with the same name; the list is then stored and the rows rebuilt once.
	 */
	void addProjs(VcOvRelateProj[] ovProjImport) {
		int size = DataUtils.arrayLength(ovProjImport);
		int i;
		for ( i = 0; i < size; ++i) {
			addProj(ovProjImport[i]);
		}
		modified = true;
		saveProjs();
		refreshList();
	}

	/**
	 * After a path is chosen, builds the same message share uses for the selected or all rows,
	 * encodes it to that file and frees the handle whether or not encoding succeeded, then reports
	 * the outcome.
	 */
	public void exportFile() {
		StringPairCallback okCallback = (path, obj) -> {
			long hSendMsg = buildShareMsg(null);
			boolean bRet = JNIOCommon.OvobjEncodeF(path, hSendMsg, null);
			JNIOMapSrv.FreeSrvMsg(hSendMsg, 1);
			if (!bRet) {
				oFun.showMessage(this, LangUtil.translate("保存文件失败"));
				return;
			}
			oFun.showMessage(this, LangUtil.translate("操作成功"));
		};
		String ext = JNIOCommon.GetOvFileExt(JNIDefine.OKEXRELATE_PROJ_FILE);
		String fileTitle = LangUtil.translateWithArg("单数", "关联点方案");
		DialogUtils.showSaveFileDialog(this, fileTitle, ext, okCallback);
	}

	/**
	 * Decodes the file into a new native message, where a non-zero return is an error code whose
	 * text is shown after the handle is freed. On success it takes the code-42 objects as records,
	 * frees the handle and hands them to confirmImport, which reports an empty result.
	 */
	void importFile(String strPath) {
		byte[] utf8Path = DataUtils.utf8Bytes(strPath);
		long hFndList = JNIOMapSrv.NewFndMsg();
		int nRet = JNIOCommon.OvobjDecodeF(hFndList, utf8Path, null);
		if (nRet != 0) {
			JNIOMapSrv.FreeSrvMsg(hFndList, 1);
			String strTip = JNIOCommon.GetOvobjDecodeErrTxt(nRet);
			oFun.showMessage(this, strTip);
			return;
		}

		VcOvRelateProj[] ovProjArray = (VcOvRelateProj[])DataUtils.castArray(JNIOmShare.GetFndMsgObjList(hFndList, 42), VcOvRelateProj.class);
		JNIOMapSrv.FreeSrvMsg(hFndList, 1);
		confirmImport(ovProjArray);
	}
}
