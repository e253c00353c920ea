/*
 * Manages a library of sign attachments, showing them either as a flat, filterable and sortable
 * list (viewMode 1) or as a tree of groups (viewMode 0). Both adapters render the same `items`
 * list of TreeNode rows, which reloadSearchList and reloadTree clear and refill from native
 * JNIOMapSrv/JNIOCommon calls. New attachments arrive from camera, media, recorder and file-picker
 * screens through onActivityResult. From there, importAttachData stores them in the library or,
 * when pendingImportGroup is set in tree mode, in that group. Multi-select mode reassigns the
 * bottom-bar buttons to cancel, invert, delete and share. Sharing files one at a time runs as a
 * small state machine over shareIds, shareIndex and shareState, which onResume advances after each
 * share screen returns.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity registers itself as every listener, so clicks, row taps, row buttons, text edits,
 * timer ticks and the realtime switch all land here and branch on viewMode, multiSelectMode and
 * selectMode.
 */
public class SignAttachMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, TextWatcher, Timer2.TimerListener, SlipButton.OnSlipChangedListener {
	TopBarViews toolbar;
	TrackSetViews bottomBar;
	ListView groupListView, treeListView;
	TextView keywordFilterLabel, realtimeFilterLabel;

	EditText searchEdit;
	SlipButton realtimeFilterSwitch;
	Button filterButton;
	RelativeLayout groupPanel;
	LinearLayout listPanel;

	/**
	 * Set from request 118 and used by exactly one reload: both reload methods reset it to null
	 * afterwards, so the no-match alert only follows a search.
	 */
	VcSignAttaSrhCond searchCond = null;
	/**
	 * selectMode comes from the bDoSelect extra: 1 makes a tap return that one attachment, and 2
	 * makes the right button return every selected row. filterType limits the list to image, audio
	 * or video extensions; 0 keeps every type.
	 */
	int selectMode = 0, viewMode = 1, filterType = 0;
	/**
	 * lastFilterText starts as "1" rather than null, so the first filter-button press calls equals
	 * on a non-null string; filterText null means no keyword.
	 */
	String filterText,lastFilterText = "1",filterExt;
	boolean companyMode = false, spxOnly = false;
	/**
	 * Both groupAdapter and treeAdapter wrap this same list, so reloads clear and refill it in
	 * place rather than replacing it.
	 */
	ArrayList items = new ArrayList();
	long treeId;
	OptionListAdapter groupAdapter = null;
	RouteTreeAdapter treeAdapter = null;
	/**
	 * Holds the chosen sort value; a value at or above descendingSortOffset means the same sort
	 * type in descending order.
	 */
	TreeNode sortItem = null;
	boolean deleting = false, multiSelectMode = false;
	/**
	 * Static so that the worker thread in importOvobjFile and the static
	 * showProgress/dismissProgress pair can reach it without an activity reference.
	 */
	static CommandProgressDialog progressDialog;
	/**
	 * A sort type t is stored as t for ascending and t + 10000 for descending; for example 10002
	 * decodes back to type 2, descending. sortRequestCode doubles as the sort TreeNode's id and as
	 * the result code onActivityResult checks.
	 */
	final int descendingSortOffset = 10000, sortRequestCode = 1001;
	/**
	 * scrollCount grows on every onScroll callback; lastScrollCount snapshots it when scrolling
	 * goes idle, so equal values in onTick mean no scroll has happened since.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0, lastScrollCount = 0, callCount = 0;
	/**
	 * Started with start(100, 100) in onCreate and stopped in onDestroy; its ticks only drive the
	 * fast-scroll cleanup in onTick.
	 */
	Timer2 refreshTimer = new Timer2(this);
	/**
	 * Filled by RouteTreeAdapter.addGroupNode and read when group icons are updated after
	 * toggling.
	 */
	LongSparseArray itemIndexMap = new LongSparseArray();
	/**
	 * Group id (a tree row's style) that the next import is added to; set by menu action 33 and
	 * reset to 0 after most import results.
	 */
	int pendingImportGroup = 0;
	/**
	 * Holds boxed Integer style ids; moveToGroup fills it, and the request-119 result reads it to
	 * build the move list.
	 */
	ArrayList selectedGroupIds = new ArrayList();
	/**
	 * True only for the duration of the reloadTree(false) call that follows a tree-mode search.
	 */
	static boolean searchRefreshing = false;
	/**
	 * Extension bytes captured by renameAttach in list mode and passed back unchanged when the new
	 * name is saved.
	 */
	byte[] extType = null;

	/**
	 * Marks "no sequential share in progress"; shareNextAttach returns at once while shareIndex is
	 * at or below it.
	 */
	final int noSelection = -100;
	/**
	 * shareFilesSequentially replaces this array with one sized exactly to the rows being shared.
	 */
	long[] shareIds = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1];
	/**
	 * shareState is 1 after shareCurrentFile launches a share and 2 once onResume has moved on to
	 * the next file.
	 */
	int shareIndex = noSelection, shareTotal = 0, shareState = 0;

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Only reacts while realtime filtering is on and the edited text is the search box's own;
	 * trimmed text that ends up empty becomes null, which shows every attachment.
	 */
	public void afterTextChanged(Editable s) {
		if (!realtimeFilterSwitch.isChecked() || s != searchEdit.getText())
			return;
		filterText = s.toString().trim();
		if (filterText.isEmpty())
			filterText = null;
		reloadSearchList();
	}

	/**
	 * The text watcher is attached only while realtime filtering is on, so each edit reloads the
	 * list; with the switch off, the visible filter button performs the reload instead.
	 */
	public void onSlipChanged(View view, boolean checkState) {
		if (realtimeFilterSwitch.isChecked()) {
			UiHelper.setVisibilityIfChanged(filterButton, View.GONE);
			searchEdit.addTextChangedListener(this);
		} else {
			UiHelper.setVisibilityIfChanged(filterButton, View.VISIBLE);
			searchEdit.removeTextChangedListener(this);
		}
	}

	/**
	 * Rebuilds the flat list: it decodes the sort choice, asks the native layer for all
	 * attachments (optionally under searchCond plus the keyword), drops rows that fail the type
	 * filters, and turns each remaining one into a TreeNode.
	 */
	public void reloadSearchList() {
		items.clear();
		byte[] keyword = DataUtils.utf8Bytes(filterText);
		// Example: with sort value 10005 this yields sortType 5 and descending true; a value of 5
		// stays ascending.
		int sortType = sortItem.getCurrentIntValue();
		boolean descending = false;
		if (sortType >= descendingSortOffset) {
			sortType -= descendingSortOffset;
			descending = true;
		}
		VcMapSignAttachment[] attachItems;
		// With a search condition its pdwList travels alongside it; without one both arguments are
		// null and only the keyword filters.
		if (searchCond != null)
			attachItems = JNIOMapSrv.DbGetMapSaList(0, 0, true, sortType, descending, searchCond, searchCond.pdwList, keyword);
		else
			attachItems = JNIOMapSrv.DbGetMapSaList(0, 0, true, sortType, descending, null, null, keyword);
		boolean hasItems = false;
		// An image filter keeps image extensions only; an audio filter keeps audio extensions,
		// plus speex ones when spxOnly is set; a video filter keeps video extensions only.
		for (VcMapSignAttachment item : attachItems) {
			if (filterType == IntConstants.FILTER_IMAGE && !JNIOCommon.IsImageExt(item.strExtTypeName, true))
				continue;
			if (filterType == IntConstants.FILTER_AUDIO &&
                    !((JNIOCommon.IsSpeexExt(item.strExtTypeName) && spxOnly) || JNIOCommon.IsAudioExt(item.strExtTypeName)))
				continue;
			if (filterType == IntConstants.FILTER_VIDEO && !JNIOCommon.IsVideoExt(item.strExtTypeName))
				continue;
			// filterExt must match the extension exactly, as a string, in addition to any type
			// filter.
			if (filterExt != null && !filterExt.equals(DataUtils.bytesToString(item.strExtTypeName)))
				continue;
			// Entries whose bTmp is 2 never appear in the list.
			if (item.bTmp == 2)
				continue;
			int refCount = item.nReference;
			// The row text is a multi-line summary of id, name, extension, size, linked sign path,
			// reference count, and modify and create times.
			String info = LangUtil.translate("\u9644\u4ef6ID") + ": " + item.idAtta + "\n" + LangUtil.translate("\u540d\u79f0") + ": " + DataUtils.bytesToString(item.strName) + "\n" +
					LangUtil.translate("\u7c7b\u578b") + ": " + DataUtils.bytesToString(item.strExtTypeName) + "\n" +
					LangUtil.translate("\u5927\u5c0f") + "(" + LangUtil.translate("\u5b57\u8282") + "): " + JNIOCommon.hfmtnum(item.nDataLen) + "\n" +
					LangUtil.translate("\u5173\u8054\u6807\u7b7e\u8def\u5f84") + ": " + DataUtils.bytesToString(item.strSignPath) + "\n" +
					LangUtil.translate("\u5173\u8054\u6807\u7b7e") + ": " + refCount + "\n" +
					LangUtil.translate("\u4fee\u6539\u65f6\u95f4") + ": " + DateUtil.formatDateTime(item.tModify, "yyyy/mm/dd hh:mi:ss") + "\n" +
					LangUtil.translate("\u521b\u5efa\u65f6\u95f4") + ": " + DateUtil.formatDateTime(item.tCreate, "yyyy/mm/dd hh:mi:ss");
			TreeNode node = new TreeNode(info, 0);
			// Index 3 is used whenever rows are selectable (multi-select or selectMode 2) and 4
			// otherwise, which is why setSelectMode reloads this list.
			node.index = multiSelectMode || selectMode == 2 ? 3 : 4;
			node.tag = ResourceIds2.signAttachIcon;
			// lastTime carries the attachment id; every handler that acts on a list row reads the
			// id from lastTime.
			node.lastTime = item.idAtta;
			// These flags are reused for list rows. pinned mirrors bExtSave, and hidden mirrors
			// bExtError; onItemAction refuses to open the menu for a hidden row.
			node.pinned = item.bExtSave != 0;
			node.hidden = item.bExtError != 0;
			node.editable = item.bTmp != 0;
			// A non-empty linked sign path marks the row as in use; the bulk delete reads this
			// flag to choose its warning text.
			node.removable = item.strSignPath != null && item.strSignPath.length > 0;
			node.selected = item.bTmp != 0;
			node.data = item.strExtTypeName;
			node.holder = this;
			// The search alert below depends on rows with nonzero bTmp, not on the row count, so a
			// search can list rows and still show the alert.
			if (node.editable)
				hasItems = true;
			items.add(node);
		}
		if (searchCond != null && !hasItems)
			oFun.showAlert(this, null, LangUtil.translate("\u6ca1\u6709\u641c\u7d22\u5230\u7b26\u5408\u6761\u4ef6\u7684\u6761\u76ee"));
		searchCond = null;
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tree view. With refresh, the native attach tree is rebuilt first; the tree is
	 * then walked into items, each row is toggled with mode 1, and group icons are updated from
	 * itemIndexMap.
	 */
	public void reloadTree(boolean refresh) {
		if (refresh)
			JNIOCommon.RefreshAttachTree(0);
		items.clear();
		// treeId is refreshed on every reload; the native tree's unset ids are refreshed before
		// the tree object is fetched.
		treeId = JNIOCommon.GetSignAttachMgrTree();
		JNIOMapSrv.RefreshObjItemTreeUnsetID(treeId);
		VcObjItem tree = JNIOMapSrv.GetObjItemObjItemByAttachTree();
		RouteTreeAdapter.addGroupNode(items, tree, this, itemIndexMap, true);
		// The loop runs from the last row to the first, calling toggleAt with mode 1 on each
		// index.
		for (int index = items.size() - 1; index >= 0; index--) {
			TreeNode node = (TreeNode) items.get(index);
			TreeNode.toggleAt(items, index, 1);
			ObjSelAdapter.updateGroupIcon(node, itemIndexMap);
		}
		treeAdapter.notifyDataSetChanged();
		// In tree mode an empty shown-row list after a search raises the same no-match alert as
		// list mode.
		if (searchCond != null && TreeNode.listShown(items).size() == 0)
			oFun.showAlert(this, null, LangUtil.translate("\u6ca1\u6709\u641c\u7d22\u5230\u7b26\u5408\u6761\u4ef6\u7684\u6761\u76ee"));
		searchCond = null;
	}

	/**
	 * Builds a menu whose labels and action codes stay in step through two parallel lists, so the
	 * tapped position maps back to a code rather than to a fixed index.
	 */
	public void showAddMenu() {
		ArrayList nameList = new ArrayList();
		ArrayList actionList = new ArrayList();
		// On a pad only the recording and add-file entries exist; the camera and album entries are
		// added for other devices.
		if (!AppSettings.isPad) {
			nameList.add(LangUtil.translate("\u62cd\u7167"));
			actionList.add(1);
			nameList.add(LangUtil.translate("\u5f55\u50cf"));
			actionList.add(2);
			nameList.add(LangUtil.translate("\u76f8\u518c"));
			actionList.add(3);
		}
		nameList.add(LangUtil.translate("\u5f55\u97f3"));
		actionList.add(4);
		nameList.add(LangUtil.translate("\u6dfb\u52a0\u6587\u4ef6"));
		actionList.add(6);
		String[] names = (String[]) nameList.toArray(new String[0]);
		Integer[] actions = (Integer[]) actionList.toArray(new Integer[0]);
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("\u6dfb\u52a0"), names, (dialog, which) -> {
			// Out-of-range positions are ignored.
			if (which < 0 || which >= actions.length)
				return;
			// Actions 1 and 2 start the same camera capture and differ only in the captureSource
			// value (1 or 3) left in AppSettings. Action 4 opens the recorder under request 114,
			// and action 6 opens the file picker under request 112.
			int action = actions[which];
			if (action == 1) {
				// deviceType 2 blocks camera and album actions with a message before any
				// AppSettings value is changed.
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this, LangUtil.translate("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u673a\u529f\u80fd"));
					return;
				}
				AppSettings.captureSource = 1;
				AppSettings.lastActionTime = 1;
				AppSettings.captureUri = oFun.startCameraCapture(this, 0, true, 2, false, false);
			} else if (action == 2) {
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this, LangUtil.translate("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u673a\u529f\u80fd"));
					return;
				}
				AppSettings.captureSource = 3;
				AppSettings.lastActionTime = 1;
				AppSettings.captureUri = oFun.startCameraCapture(this, 0, true, 2, false, false);
			} else if (action == 3) {
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this, LangUtil.translate("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u518c\u529f\u80fd"));
					return;
				}
				AppSettings.lastActionTime = 1;
				oFun.openMediaPicker(this, 0, true, true, true, null, "image/* video/*");
			} else if (action == 4)
				UiHelper.startActivityForResultWithExtras(this, RecordAudioActivity.class, 114, null);
			else if (action == 5)
				oFun.startFilePicker(this, 114);
			else if (action == 6)
				UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 112, null);
		});
	}

	/**
	 * Collects the style ids to move and opens the group picker under request 119. A null item
	 * means the multi-select rows; otherwise only that row is moved.
	 */
	private void moveToGroup(TreeNode item) {
		selectedGroupIds = new ArrayList();
		ArrayList skipIds = new ArrayList();
		// With no item the selected rows are used; if the first row, the library root, is
		// selected, the move is refused.
		if (item == null) {
			if (TreeNode.countShown(items) == 0) {
				oFun.showMessage(this, LangUtil.translate("\u8bf7\u81f3\u5c11\u9009\u62e91\u4e2a\u6761\u76ee"));
				return;
			}
			if (((TreeNode) items.get(0)).selected) {
				oFun.showMessage(this, LangUtil.translate("\u4e0d\u80fd\u79fb\u52a8\u9644\u4ef6\u5e93\u6839\u5206\u7ec4"));
				return;
			}
			ArrayList list = items;
			int count = list.size();
			for (int index = 0; index < count; index++) {
				TreeNode node = (TreeNode) list.get(index);
				if (!node.selected)
					continue;
				// Group rows (hidden) are also added to the skip list, so the picker does not
				// offer a moved group as a target.
				if (node.hidden)
					skipIds.add(node.style);
				selectedGroupIds.add(node.style);
			}
		} else {
			if (item.hidden)
				skipIds.add(item.style);
			selectedGroupIds.add(item.style);
		}
		// The skip list is converted from boxed Integer style ids to an int array for the picker.
		int[] skipArr = DataUtils.toIntArray(skipIds);
		Bundle args = new Bundle();
		args.putIntArray("idGroupSkipList", skipArr);
		// For a single item its parent group is passed as the picker's initial selection.
		if (item != null)
			args.putInt("idGroupSel", item.parentId);
		args.putInt("iCompFav", 3);
		args.putBoolean("bExtState", false);
		args.putBoolean("bCanCreateGroup", false);
		args.putBoolean("bAttaMove", true);
		UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, 119, args);
	}

	/**
	 * Plays an audio file through RecordAudioActivity. A speex file is first decoded into a new
	 * temp wav, and the speex file is deleted afterwards whether or not decoding succeeded.
	 */
	public static void previewAudioFile(Activity activity, String filePath, boolean isSpeex) {
		String playPath = filePath;
		if (isSpeex) {
			String wavPath = oFun.createTempFilePath("wav");
			byte[] wavPathBytes = DataUtils.utf8Bytes(wavPath);
			boolean decoded = JNIOCommon.SpeexDecodeFile(DataUtils.utf8Bytes(filePath),
					wavPathBytes);
			// The temp wav is removed only on failure; on success it becomes the file handed to
			// the player.
			MapFunctions.deleteFileIfExists(filePath);
			if (!decoded) {
				MapFunctions.deleteFileIfExists(wavPath);
				oFun.showMessage(activity, LangUtil.translate("转换文件失败"));
				return;
			}
			playPath = wavPath;
		}
		Bundle args = new Bundle();
		args.putString("strPlayFile", playPath);
		UiHelper.startActivityWithExtras(activity, RecordAudioActivity.class,
				args);
	}

	/**
	 * Reads the attachment's stored bytes and hands them to openHtmlBytes.
	 */
	public static void previewHtmlAttach(Activity activity, long attachId) {
		byte[] htmlData = JNIOMapSrv.GetMapSaDataBuf(attachId);
		openHtmlBytes(activity, htmlData);
	}

	/**
	 * Reads the attachment's stored bytes and hands them to openTextBytes, which chooses the
	 * decoding.
	 */
	public static void previewTextAttach(Activity activity, long attachId) {
		byte[] rawData = JNIOMapSrv.GetMapSaDataBuf(attachId);
		openTextBytes(activity, rawData);
	}

	/**
	 * Creates the wait dialog at most once: it does nothing while a dialog already exists or while
	 * no SignAttachMgrActivity is registered in ActivityHolder. It also marks the app busy, which
	 * dismissProgress undoes.
	 */
	static void showProgress(String action) {
		if (progressDialog == null
				&& ActivityHolder.signAttachMgrActivity != null) {
			oFun.setBusyState(AppSettings.busyOwner, true);
			String waitMessage = LangUtil.format("%s, %s ...", action,
					LangUtil.translate("请稍候"));
			progressDialog = oFun.createWaitDialog(
					ActivityHolder.signAttachMgrActivity, waitMessage, null);
		}
	}

	/**
	 * With no extras every mode field keeps its default: list view, no selection mode, no type or
	 * extension filter.
	 */
	void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		selectMode = extras.getInt("bDoSelect");
		companyMode = extras.getBoolean("bCompany");
		filterType = extras.getInt("filterType", 0);
		filterExt = extras.getString("sFilterExt");
		spxOnly = extras.getBoolean("bSpx");
	}

	void setupLabels() {
		UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("\u6807\u7b7e\u9644\u4ef6\u5e93\u7ba1\u7406"));
		UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("\u5206\u7ec4\u6a21\u5f0f"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("\u76f8\u673a"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("\u76f8\u518c"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("\u5f55\u97f3"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("\u64cd\u4f5c"));
		UiHelper.setTextIfChanged(keywordFilterLabel, LangUtil.translate("\u5173\u952e\u5b57\u8fc7\u6ee4"));
		UiHelper.setTextIfChanged(realtimeFilterLabel, LangUtil.translate("\u5b9e\u65f6\u8fc7\u6ee4"));
		UiHelper.setTextIfChanged(filterButton, LangUtil.translate("\u8fc7\u6ee4"));
	}

	/**
	 * Called from onResume; it only advances when a share was launched (state 1), so resuming for
	 * any other reason does not step the sequence.
	 */
	void continueShareIfReady() {
		if (shareState != 1)
			return;
		shareState = 2;
		shareNextAttach();
	}

	/**
	 * Exports one attachment to a file and opens the share sheet for it. The state is set to 1
	 * even when the export fails, so the next resume still offers the following file.
	 */
	void shareCurrentFile() {
		if (!oFun.checkStorageReady(this)) {
			return;
		}
		long attachId = shareIds[shareIndex];
		// A zero id in the middle of a run is reported as an error and does not advance the index.
		if (attachId == 0) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return;
		}
		String[] outPath = new String[1];
		boolean ok = oFun.getAttachFilePath(this, attachId,
				outPath, true);
		if (ok)
			oFun.shareFilePaths(this, outPath, false);
		shareState = 1;
	}

	/**
	 * Steps to the next file. The first file (index 0) is shared directly; each later one is
	 * offered in a share/skip dialog, and skip recurses to the file after it. Example with 3 ids:
	 * -1 to 0 shares at once; after resume, 1 prompts for the 2nd file; once the index reaches 3
	 * the run ends with a completion message.
	 */
	void shareNextAttach() {
		// Nothing happens outside a run, or when there are no ids.
		if (shareIndex <= noSelection || shareTotal == 0)
			return;
		shareIndex++;
		// The loop body always returns on its first pass.
		while (true) {
			if (shareIndex >= shareTotal
					|| shareIds[shareIndex] == 0) {
				shareIndex = noSelection;
				shareTotal = 0;
				oFun.showMessage(this, LangUtil.format("%s, %s", LangUtil.translate("没有更多附件"),
						LangUtil.translate("发送完成")));
				return;
			}
			// Only reached as index 0 when a run has just started at -1.
			if (shareIndex == 0) {
				shareCurrentFile();
				return;
			}
			// shareIndex + 1 turns the 0-based index into the 1-based position shown to the user.
			String message = LangUtil.fillPlaceholders(
					LangUtil.translate("要继续分享第%1个附件吗？"), shareIndex + 1);
			DialogInterface.OnClickListener shareHandler = (d, w) -> shareCurrentFile();
			DialogInterface.OnClickListener skipHandler = (d, w) -> shareNextAttach();
			oFun.showThreeButtons(this, null, message, shareHandler, LangUtil.translate("分享"), skipHandler, LangUtil.translate("跳过"), null, null);
			return;
		}
	}

	/**
	 * Used by selectMode 2: it returns the attachment ids of the rows from TreeNode.listShown as
	 * idDataList, with the company flag, and finishes the activity.
	 */
	void shareSelectedAttachs() {
		ArrayList list = TreeNode.listShown(items);
		int memberCount = list.size();
		if (memberCount == 0) {
			oFun.showMessage(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		// Ids come from lastTime, the field list rows use for the attachment id.
		long[] idData = new long[memberCount];
		for (int index = 0; index < memberCount; index++) {
			TreeNode item = (TreeNode) list.get(index);
			idData[index] = item.lastTime;
		}
		Bundle args = new Bundle();
		args.putBoolean("bCompany", companyMode);
		args.putLongArray("idDataList", idData);
		UiHelper.finishOkWithExtras(this, args);
	}

	/**
	 * Builds the per-row menu from two parallel lists of labels and action codes. The entries
	 * depend on view mode, on whether the row is a group, on pinned, and on the attachment's
	 * extension; the handler then dispatches on the code.
	 */
	void showItemMenu(TreeNode item) {
		long attachId = item.lastTime;
		VcMapSignAttachment attachInfo = JNIOMapSrv.DbGetMapSaInfo(attachId, true);
		String extName = attachInfo != null ? DataUtils.bytesToString(attachInfo.strExtTypeName) : "";
		byte[] extType = attachInfo != null ? attachInfo.strExtTypeName : null;
		// Each extension is matched only as a whole entry of the slash-separated list.
		boolean importablePrg = ("/" + "ovobj/ovjsn/ovkml/ovkmz/ovmod/ovctp/ovmkt/ovtyp/ovgld/ovimg/ovmap/ovgfa/ovsfc/ovsfp/ovdtb/ovocj/ovocp/ovcad/ovluc/dxf/dwg" + "/").contains("/" + extName + "/");
		ArrayList nameList = new ArrayList();
		ArrayList codeList = new ArrayList();
		// List rows get rename, delete, save-as and share, plus a choose entry when the activity
		// was opened with selectMode 1.
		if (viewMode == 1) {
			nameList.add(LangUtil.translate("\u4fee\u6539\u540d\u79f0"));
			codeList.add(1);
			nameList.add(LangUtil.translate("\u5220\u9664"));
			codeList.add(2);
			nameList.add(LangUtil.translate("\u53e6\u5b58\u4e3a"));
			codeList.add(3);
			nameList.add(LangUtil.translate("\u6587\u4ef6\u5206\u4eab"));
			codeList.add(4);
			if (selectMode == 1) {
				nameList.add(LangUtil.translate("\u9009\u62e9\u8be5\u9644\u4ef6"));
				codeList.add(11);
			}
		} else {
			// Tree group rows (hidden) get new-group and add-attachment entries; any row that is
			// not pinned gets rename, move and delete.
			if (item.hidden) {
				nameList.add(LangUtil.translate("\u65b0\u5efa\u5206\u7ec4"));
				codeList.add(31);
			}
			if (!item.pinned) {
				nameList.add(LangUtil.translate("\u4fee\u6539\u540d\u79f0"));
				codeList.add(1);
			}
			if (item.hidden) {
				nameList.add(LangUtil.translate("\u6dfb\u52a0\u9644\u4ef6"));
				codeList.add(33);
			}
			if (!item.pinned) {
				nameList.add(LangUtil.translate("\u79fb\u52a8"));
				codeList.add(32);
			}
			if (!item.pinned) {
				nameList.add(LangUtil.translate("\u5220\u9664"));
				codeList.add(2);
			}
		}
		// Non-group rows get at most one viewer entry, chosen by the first matching extension test
		// in this order. They always end with code 30, labelled as an import for the listed
		// formats and as open-externally otherwise.
		if (viewMode == 1 || (viewMode == 0 && !item.hidden)) {
			if (JNIOCommon.IsImageExt(extType, true)) {
				nameList.add(LangUtil.translate("\u67e5\u770b\u56fe\u7247"));
				codeList.add(21);
				nameList.add(LangUtil.translate("\u4fdd\u5b58\u5230\u76f8\u518c"));
				codeList.add(29);
			} else if (JNIOCommon.IsAudioExt(extType)) {
				nameList.add(LangUtil.translate("\u64ad\u653e\u58f0\u97f3"));
				// ovsml gets code 23 and other audio gets 22, but the handler treats 22, 23 and 24
				// the same.
				if ("ovsml".equals(DataUtils.bytesToString(extType)))
					codeList.add(23);
				else
					codeList.add(22);
			} else if (JNIOCommon.IsSpeexExt(extType)) {
				nameList.add(LangUtil.translate("\u64ad\u653e\u58f0\u97f3"));
				codeList.add(24);
			} else if (JNIOCommon.IsTxtExt(extType)) {
				nameList.add(LangUtil.translate("\u6587\u672c\u9884\u89c8"));
				codeList.add(25);
			} else if (JNIOCommon.IsHtmlExt(extType)) {
				nameList.add(LangUtil.translate("\u7f51\u9875\u9884\u89c8"));
				codeList.add(26);
			} else if (JNIOCommon.IsOfficeExt(extType)
					|| JNIOCommon.IsPdfExt(extType)) {
				nameList.add(LangUtil.translate("\u9884\u89c8"));
				codeList.add(27);
			} else if (oFun.isVideoFileExt(DataUtils
					.bytesToString(extType))) {
				nameList.add(LangUtil.translate("\u67e5\u770b\u5f55\u50cf"));
				codeList.add(28);
			}
			nameList.add(LangUtil.translate(importablePrg ? "\u5bfc\u5165" : "\u4f7f\u7528\u5916\u90e8\u7a0b\u5e8f\u6253\u5f00"));
			codeList.add(30);
		}
		String[] names = (String[]) nameList.toArray(new String[0]);
		Integer[] actions = (Integer[]) codeList.toArray(new Integer[0]);
		// The lambda keeps attachId, extName and importablePrg from when the menu was built, so
		// the action uses the row's state at that time.
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("\u6807\u7b7e\u9644\u4ef6"), names, (dialog, which) -> {
			if (which < 0 || which >= actions.length)
				return;
			int action = actions[which];
			if (action == 1) {
				renameAttach(item);
			} else if (action == 2) {
				deleteItem(item);
			} else if (action == 3) {
				saveAsAttach(attachId);
			} else if (action == 4) {
				String[] outPath = new String[1];
				boolean ok = oFun.getAttachFilePath(this, attachId, outPath, true);
				if (ok)
					oFun.shareFilePaths(this, outPath, false);
			} else if (action == 11) {
				chooseAttach(attachId);
			} else if (action == 21) {
				showImageAttach(this, attachId, null, 0, 0);
			} else if (action == 29) {
				byte[] attachData = JNIOMapSrv.GetMapSaDataBuf(attachId);
				boolean canSave;
				// Below API 33 writing to media needs WRITE_EXTERNAL_STORAGE; nothing is saved
				// unless requestPermission returns true, and its answer arrives under request
				// 23003.
				if (Build.VERSION.SDK_INT < 33)
					canSave = oFun.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 23003);
				else
					canSave = true;
				if (canSave) {
					boolean ok = oFun.saveBytesToMedia(this, attachData);
					if (ok)
						oFun.showMessage(this, LangUtil.translate("\u4fdd\u5b58\u6210\u529f"));
					else
						oFun.showMessage(this, LangUtil.translate("未知错误"));
				}
			} else if (action == 23 || action == 22 || action == 24) {
				// In tree mode the row title is also passed as the file name for the player.
				Bundle args = new Bundle();
				args.putLong("lLongData", attachId);
				if (viewMode == 0)
					args.putString("sFileName", item.title);
				UiHelper.startActivityForDefaultResult(this, AudioPlayActivity.class, args);
			} else if (action == 25) {
				previewTextAttach(this, attachId);
			} else if (action == 26) {
				previewHtmlAttach(this, attachId);
			} else if (action == 27) {
				openDocumentAttach(this, attachId, extName);
			} else if (action == 30 || action == 28) {
				String[] outPath = new String[1];
				boolean ok = oFun.getAttachFilePath(this, attachId, outPath, true);
				if (ok) {
					if (importablePrg) {
						Bundle args = new Bundle();
						args.putString("strFilePath", outPath[0]);
						UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, args);
					} else {
						// An spx attachment is written out again to its own temp file and decoded
						// to a temp wav, and the spx temp is deleted. The wav path then replaces
						// the exported path for opening.
						if (extName.equals("spx")) {
							String spxPath = oFun.createTempFilePath(null);
							byte[] spxPathBytes = DataUtils.utf8Bytes(spxPath);
							boolean ok2 = JNIOMapSrv.SaveMapSaDataToFile(attachId,
									spxPathBytes);
							if (!ok2) {
								oFun.showMessage(this, LangUtil.translate("\u91ca\u653e\u6587\u4ef6\u5931\u8d25"));
								return;
							}
							String wavPath = oFun.createTempFilePath("wav");
							byte[] wavPathBytes = DataUtils.utf8Bytes(wavPath);
							boolean decoded = JNIOCommon.SpeexDecodeFile(spxPathBytes, wavPathBytes);
							MapFunctions.deleteFileIfExists(spxPath);
							if (!decoded) {
								MapFunctions.deleteFileIfExists(wavPath);
								oFun.showMessage(this, LangUtil.translate("转换文件失败"));
								return;
							}
							outPath[0] = wavPath;
						}
						// The last argument is true only for the video entry (code 28).
						FileOpener.openFileInApp(this, outPath[0], extName, action == 28);
					}
				}
			} else if (action == 31) {
				createGroup(item.style);
			} else if (action == 32) {
				moveToGroup(item);
			} else if (action == 33) {
				// The group is remembered before the add menu opens, so the import that follows
				// lands in this group.
				pendingImportGroup = item.style;
				showAddMenu();
			}
		});
	}

	/**
	 * Writes the stored attachment bytes to the chosen path and reports success or a write
	 * failure.
	 */
	void saveAttachToFile(String filePath, long attachId) {
		byte[] pathBytes = DataUtils.utf8Bytes(filePath);
		boolean ok = JNIOMapSrv.SaveMapSaDataToFile(attachId, pathBytes);
		oFun.showMessage(this, ok ? LangUtil.translate("\u4fdd\u5b58\u6210\u529f") : LangUtil.translate("\u5199\u5165\u6587\u4ef6\u5931\u8d25"));
	}

	/**
	 * Request 113 limits the picker to ovobj files and passes the company flag; other codes, such
	 * as 112, open it without arguments.
	 */
	void pickFile(int requestCode) {
		Bundle args = null;
		if (requestCode == 113) {
			args = new Bundle();
			String[] ext = {"ovobj"};
			args.putBoolean("bCompany", companyMode);
			args.putStringArray("strPatten", ext);
		}
		UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, requestCode, args);
	}

	/**
	 * The suggested file name is built natively from the stored name plus its extension.
	 */
	void saveAsAttach(long attachId) {
		VcMapSignAttachment attach = JNIOMapSrv.DbGetMapSaInfo(attachId, true);
		byte[] namePart = attach.strName;
		byte[] extPart = attach.strExtTypeName;
		String defaultName = DataUtils.bytesToString(JNIOCommon.GetFullExtName(namePart, extPart));
		String fileExt = DataUtils.bytesToString(attach.strExtTypeName);
		InputDialogHelper.showSaveFileDialog(this, defaultName, fileExt, (path, filter) -> saveAttachToFile(path, attachId));
	}

	/**
	 * Finishes with RESULT_OK-style extras carrying the single chosen attachment id in idData.
	 */
	void chooseAttach(long attachId) {
		Bundle args = new Bundle();
		args.putBoolean("bCompany", companyMode);
		args.putLong("idData", attachId);
		UiHelper.finishOkWithExtras(this, args);
	}

	/**
	 * Exports each row's attachment and shares all resulting paths at once. Tree group rows and
	 * zero ids are skipped, and failed exports are dropped silently.
	 */
	void shareFiles(ArrayList items, int count, boolean uniformType) {
		if (!oFun.checkStorageReady(this)) {
			return;
		}
		ArrayList paths = new ArrayList();
		for (int index = 0; index < count; index++) {
			TreeNode item = (TreeNode) items.get(index);
			// In tree mode a hidden row is a group, not an attachment, so it has no file to share.
			if (viewMode == 0 && item.hidden)
				continue;
			long attachId = item.lastTime;
			if (attachId != 0) {
				String[] outPath = new String[1];
				boolean ok = oFun.getAttachFilePath(this, attachId,
						outPath, true);
				if (ok)
					paths.add(outPath[0]);
			}
		}
		// uniformType is passed through to shareFilePaths; when no path was produced, no share is
		// started.
		if (!paths.isEmpty())
			oFun.shareFilePaths(this, (String[]) paths.toArray(new String[0]),
					uniformType);
	}

	/**
	 * Starts a one-at-a-time share run over the given rows, skipping tree group rows.
	 */
	void shareFilesSequentially(ArrayList items, int count) {
		if (count <= 0) {
			oFun.showMessage(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		shareTotal = 0;
		ArrayList idList = new ArrayList();
		for (int index = 0; index < count; index++) {
			TreeNode item = (TreeNode) items.get(index);
			if (viewMode == 0 && item.hidden)
				continue;
			idList.add(item.lastTime);
		}
		if (!idList.isEmpty()) {
			long[] allIds = oFun.unboxLongs((Long[]) idList.toArray(new Long[0]));
			shareIds = allIds;
			shareTotal = shareIds.length;
			// The index starts at -1 because shareNextAttach increments before use, so the first
			// file shared is index 0.
			shareIndex = -1;
			shareNextAttach();
		}
	}

	/**
	 * Writes the attachments into prefix + ".ovobj" through a native message handle, exporting
	 * every row or only selected ones.
	 */
	public void exportOvobjFile(String prefix, String fileName, boolean promptOverwrite, boolean selectedOnly) {
		String fullPath = prefix + ".ovobj";
		// hIsFileExist returning 1 means a regular file exists, which triggers an overwrite
		// confirm that re-enters with promptOverwrite false. Another non-negative value is
		// reported as a wrong-type file, and a negative value lets the export proceed.
		if (promptOverwrite) {
			int existState = JNIOCommon.hIsFileExist(fullPath);
			if (existState >= 0 && existState != 1) {
				oFun.showMessage(this, LangUtil.translate("\u5df2\u5b58\u5728\u9519\u8bef\u7c7b\u578b\u7684\u6587\u4ef6"));
				return;
			}
			if (existState == 1) {
				DialogInterface.OnClickListener handler = (d, w) -> exportOvobjFile(prefix, fileName, false, selectedOnly);
				oFun.showConfirm(this, null, LangUtil.fillPlaceholders(LangUtil.translate("文件[%1]已存在, 确定要覆盖吗？"), fileName), handler);
				return;
			}
		}
		// A zero handle means allocation failed; nothing else is done.
		long hMsg = JNIOMapSrv.NewFndMsg();
		if (hMsg == 0) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return;
		}
		ArrayList list = items;
		int count = list.size();
		// The attachment id of every row (or every selected row) is added; the native count
		// afterwards decides whether anything is exported.
		for (int index = 0; index < count; index++) {
			TreeNode item = (TreeNode) list.get(index);
			if (selectedOnly && !item.selected)
				continue;
			JNIOMapSrv.AddFndMsgSignAttachExt(hMsg, item.lastTime, true);
		}
		// The handle is freed with FreeSrvMsg on both the empty path and the success path.
		int totalCount = JNIOMapSrv.GetFndMsgCnt(hMsg);
		if (totalCount == 0) {
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u53ef\u5bfc\u51fa\u7684\u5bf9\u8c61"));
			return;
		}
		// The native encode's result is not checked; the message reports totalCount from the
		// handle.
		JNIOCommon.OvobjEncodeF(fullPath, hMsg, null);
		JNIOMapSrv.FreeSrvMsg(hMsg, 1);
		oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u60a8\u5df2\u6210\u529f\u5bfc\u51fa%1\u6761\u6807\u7b7e\u9644\u4ef6", totalCount), totalCount));
	}

	/**
	 * Asks for a save name, then exports through exportOvobjFile with overwrite checking on.
	 */
	void exportAttaches(boolean selectedOnly) {
		StringPairCallback handler = (name, ext) -> exportOvobjFile(name, ext, true, selectedOnly);
		InputDialogHelper.showSaveFileDialog(this, LangUtil.translate("标签附件"), null, handler);
	}

	/**
	 * The operations menu: sort appears only in list view; import (113), add file (112),
	 * multi-select, export all and cleanup appear in both views.
	 */
	void showOperationMenu() {
		ArrayList nameList = new ArrayList();
		ArrayList codeList = new ArrayList();
		if (viewMode == 1) {
			nameList.add(LangUtil.translate("\u6392\u5e8f"));
			codeList.add(1);
		}
		nameList.add(LangUtil.translate("\u5bfc\u5165"));
		codeList.add(2);
		nameList.add(LangUtil.translate("\u5bfc\u51fa"));
		codeList.add(3);
		nameList.add(LangUtil.translate("\u6dfb\u52a0\u6587\u4ef6"));
		codeList.add(4);
		nameList.add(LangUtil.format("%s[%s]", LangUtil.translate("\u64cd\u4f5c"), LangUtil.translate("\u591a\u9009")));
		codeList.add(5);
		nameList.add(LangUtil.translate("清理未关联的附件"));
		codeList.add(6);
		String[] names = (String[]) nameList.toArray(new String[0]);
		Integer[] actions = (Integer[]) codeList.toArray(new Integer[0]);
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("操作"), names, (dialog, which) -> {
			if (which < 0 || which >= actions.length)
				return;
			int action = actions[which];
			// The sort picker gets the sortItem node; onActivityResult applies the returned
			// nSelect under sortRequestCode and reloads.
			if (action == 1) {
				SingleCheckActivity.launchFromItem(this, 0, sortItem);
			} else if (action == 2) {
				pickFile(113);
			} else if (action == 3) {
				exportAttaches(false);
			} else if (action == 4) {
				pickFile(112);
			} else if (action == 5) {
				setSelectMode(true);
			} else if (action == 6) {
				startCleanActivity();
			}
		});
	}

	/**
	 * Confirms and deletes one row: list rows by attachment id, tree rows by tree item id. The
	 * deleting flag is set so that a back press in selectMode 1 reports bNeedReset.
	 */
	void deleteItem(TreeNode item) {
		boolean isGroup = item.hidden;
		// A positive native reference count switches to the in-use warning.
		String confirmText = JNIOMapSrv.GetMapSaRef(item.lastTime) > 0 ? LangUtil.translate("\u60a8\u6240\u9009\u5b9a\u7684\u9644\u4ef6\u6b63\u5728\u4f7f\u7528\u4e2d\uff0c\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f") : LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684\u6807\u7b7e\u9644\u4ef6\u5417\uff1f");
		// For a tree group, the text is replaced with a confirm that also says the group is
		// removed only when its folder is empty.
		if (isGroup && viewMode == 0)
			confirmText = LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f") + "\n" + LangUtil.translate("\u5206\u7ec4\u53ea\u6709\u5bf9\u5e94\u7684\u6587\u4ef6\u5939\u4e3a\u7a7a\u65f6\u624d\u4f1a\u5220\u9664");
		oFun.showConfirm(this, null, confirmText, (dialog, which) -> {
			deleting = true;
			if (viewMode == 1) {
				JNIOMapSrv.DelMapSa(item.lastTime, true, false);
				reloadSearchList();
			} else {
				// Tree rows are identified by style, not by the attachment id in lastTime.
				long[] ids = new long[]{item.style};
				JNIOCommon.DeleteTreeItem(ids);
				reloadTree(true);
			}
		});
	}

	/**
	 * Opens the cleanup screen under request 120, whose result reloads the current view.
	 */
	void startCleanActivity() {
		UiHelper.startActivityForResultWithExtras(this, SignAttaCleanActivity.class, 120, null);
	}

	/**
	 * Setup order matters: extras are read first because selectMode and filterType decide which
	 * bars are hidden. Both adapters and sortItem must exist before the first reloadSearchList,
	 * which reads sortItem and notifies groupAdapter.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		readIntentExtras();
		// Registering here lets the static showProgress find the activity; onDestroy clears it.
		ActivityHolder.signAttachMgrActivity = this;
		setContentView(ResourceIds3.signAttachMgr);
		groupListView = (ListView) findViewById(ViewIds.listSignAtta);
		treeListView = (ListView) findViewById(ViewIds.listSignAttaTree);
		keywordFilterLabel = (TextView) findViewById(ViewIds.textKeywordFilter);
		searchEdit = (EditText) findViewById(ViewIds.editKeyword);
		realtimeFilterLabel = (TextView) findViewById(ViewIds.textRealtimeFilter);
		realtimeFilterSwitch = (SlipButton) findViewById(ViewIds.slipRealtimeFilter);
		filterButton = (Button) findViewById(ViewIds.btnFilter);
		groupPanel = (RelativeLayout) findViewById(ViewIds.layoutGroupPanel);
		listPanel = (LinearLayout) findViewById(ViewIds.layoutListPanel);

		toolbar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		setupLabels();
		toolbar.setClickListeners(this, true);
		// The save-day layout is always hidden on this screen.
		UiHelper.setVisibilityIfChanged(bottomBar.layoutSaveDay, View.GONE);
		// On deviceType 2 these three bottom layouts start hidden; setSelectMode shows them only
		// while multi-select is on.
		if (AppSettings.deviceType == 2) {
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackInterval, View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.layoutShare, View.GONE);
		}
		// In selectMode 2 the right button becomes a select button, which returns the selected
		// rows through shareSelectedAttachs.
		if (selectMode == 2) {
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
			UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("\u9009\u62e9"));
			UiHelper.setVisibilityIfChanged(toolbar.rightButton, View.VISIBLE);
		}
		// Any type filter hides the extra layout and the group-mode toggle, keeping the screen in
		// list view, and then trims the bottom bar per type.
		if (filterType >= IntConstants.FILTER_IMAGE) {
			if (filterType == IntConstants.FILTER_AUDIO) {
				UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
				UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackInterval, View.GONE);
			} else if (filterType == IntConstants.FILTER_IMAGE)
				UiHelper.setVisibilityIfChanged(bottomBar.layoutShare, View.GONE);
			else if (filterType == IntConstants.FILTER_VIDEO) {
				UiHelper.setVisibilityIfChanged(bottomBar.layoutShare, View.GONE);
				UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackInterval, View.GONE);
			}
			UiHelper.setVisibilityIfChanged(bottomBar.layoutExtra, View.GONE);
			UiHelper.setVisibilityIfChanged(toolbar.rightButton, View.GONE);
		}
		groupListView.setOnItemClickListener(this);
		// Both lists switch on fast scrolling as soon as the user scrolls; onTick switches it off
		// again once scrolling has been idle.
		groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if (!groupListView.isFastScrollEnabled())
						groupListView.setFastScrollEnabled(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counted on every callback, including those not caused by the user, which onTick
				// compares against lastScrollCount.
				scrollCount += 1;
			}
		});
		treeListView.setOnItemClickListener(this);
		treeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if (!treeListView.isFastScrollEnabled())
						treeListView.setFastScrollEnabled(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCount += 1;
			}
		});
		bottomBar.setClickListener(this);
		realtimeFilterSwitch.setOnSlipChangedListener(this);
		filterButton.setOnClickListener(this);
		// Realtime filtering starts on; if the switch reads unchecked afterwards, the manual
		// filter button is shown instead.
		realtimeFilterSwitch.setCheck(true);
		if (realtimeFilterSwitch.isChecked())
			searchEdit.addTextChangedListener(this);
		else
			UiHelper.setVisibilityIfChanged(filterButton, View.VISIBLE);

		// Each sort type is offered twice, once ascending as its own value and once descending as
		// value + descendingSortOffset.
		int[] sortTypes = {IntConstants.SIGN_ATTA_SORT_ID, IntConstants.SIGN_ATTA_SORT_NAME, IntConstants.SIGN_ATTA_SORT_TYPE,
				IntConstants.SIGN_ATTA_SORT_SIZE, IntConstants.SIGN_ATTA_SORT_REFERENCE, IntConstants.SIGN_ATTA_SORT_MODIFY_TIME,
				IntConstants.SIGN_ATTA_SORT_CREATE_TIME};
		NameList choices = new NameList();
		for (int index = 0; index < sortTypes.length; ++index) {
			int value = sortTypes[index];
			choices.addNamedValue(JNIOCommon.GetSignAttaSortTypeName(value, false), value);
			choices.addNamedValue(JNIOCommon.GetSignAttaSortTypeName(value, true), value + descendingSortOffset);
		}
		TreeNode sort = new TreeNode(LangUtil.translate("排序"), sortRequestCode);
		sort.bindIntNameData(choices);
		this.sortItem = sort;
		// Both adapters wrap the same items list; updateViewVisibility decides which list is
		// visible.
		this.groupAdapter = new OptionListAdapter(this, items);
		groupAdapter.defaultStyle = android.R.style.TextAppearance_Small;
		groupListView.setAdapter(groupAdapter);
		this.treeAdapter = new RouteTreeAdapter(this, items);
		treeListView.setAdapter(treeAdapter);
		searchEdit.setHint(LangUtil.translate("您可以输入关键字进行过滤"));
		treeId = 0;
		// The screen opens in list view (viewMode 1), so the first load is the flat list.
		reloadSearchList();
		refreshTreeSelection();
		// The tick only exists to turn off fast scrolling after idle periods.
		refreshTimer.start(100, 100);
	}

	/**
	 * Results are processed here only when UiHelper.handleActivityResult returns a negative value.
	 * Codes that need no extras are handled first; the rest require result extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int outcome = UiHelper.handleActivityResult(this, requestCode,
				resultCode, data);
		if (outcome < 0) {
			// 115 just reloads the list; 22021, used by openWithExternalApp, needs nothing.
			if (requestCode == 115) {
				reloadSearchList();
				return;
			} else if (requestCode == 22021)
				return;
			else if (requestCode == 120) {
				// For request 120, result extras mean something changed, so the current view is
				// reloaded.
				Bundle extras = UiHelper.getResultExtras(resultCode, data);
				if (extras != null)
					if (viewMode == 0)
						reloadTree(true);
					else
						reloadSearchList();
			}
			// 21004 supplies an image path in sImagePath, which is imported as category 1.
			if (requestCode == 21004) {
				Bundle extras = UiHelper.getResultExtras(resultCode, data);
				if (extras != null) {
					String path = extras.getString("sImagePath");
					importAttachData(DataUtils.utf8Bytes(path), 1);
					pendingImportGroup = 0;
					return;
				}
			} else if (requestCode == 21003) {
				// 21003 carries one Uri in getData or several in ClipData, and each path is
				// resolved with resolvePickedPath before import.
				if (data == null)
					return;
				AppSettings.lastActionTime = System.currentTimeMillis();
				ClipData clip = data.getClipData();
				// The single-item path imports without a count message; only the multi-item path
				// reports successes.
				if (clip == null) {
					Uri uri = data.getData();
					if (uri != null) {
						String path = DataUtils.getUriPath(this, uri);
						String resolvedPath = oFun.resolvePickedPath(this, path);
						String ext = LangUtil.toLower(JNIOCommon
								.GetPathNameExt(resolvedPath));
						// A resolved HEIC path is not used; the unresolved Uri path is imported
						// instead.
						boolean skipHeic = "heic".equals(ext);
						importAttachData(DataUtils.utf8Bytes(resolvedPath != null && !skipHeic ? resolvedPath : path), 1);
					}
					pendingImportGroup = 0;
					return;
				}
				// Failures are counted down from the total. Example: 5 items with one failed
				// import report (4/5).
				int totalCount = clip.getItemCount();
				int successCount = totalCount;
				for (int index = 0; index < totalCount; index++) {
					Uri uri = clip.getItemAt(index).getUri();
					String path = DataUtils.getUriPath(this, uri);
					String resolvedPath = oFun.resolvePickedPath(this, path);
					String ext = LangUtil.toLower(JNIOCommon.GetPathNameExt(resolvedPath));
					boolean skipHeic = "heic".equals(ext);
					if (resolvedPath != null && !skipHeic)
						path = resolvedPath;
					if (!importAttachData(DataUtils.utf8Bytes(path), 1))
						successCount--;
				}
				oFun.showMessage(this, LangUtil.format("%s(%d/%d)", LangUtil.translate("导入成功"), successCount, totalCount));
				pendingImportGroup = 0;
			} else if (requestCode == 21006) {
				// 21006 expects the recorded video at a fixed temp path, which is imported and
				// then deleted.
				AppSettings.lastActionTime = System.currentTimeMillis();
				String tempPath = oFun.getAppTempDir(this, "/omap/otmp/video.mp4");
				// Unless RomUtil's device check passes, a missing result Uri is treated as
				// cancelled and the temp file is removed; otherwise the file's existence alone
				// decides.
				if (!RomUtil.isSamsung() && (data == null || data.getData() == null)) {
					MapFunctions.deleteFileIfExists(tempPath);
					return;
				}
				File tempFile = new File(tempPath);
				if (!tempFile.exists())
					return;
				importAttachData(DataUtils.utf8Bytes(tempPath), 1);
				MapFunctions.deleteFileIfExists(tempPath);
				pendingImportGroup = 0;
				return;
			}
			// Every code below needs result extras.
			Bundle extras = UiHelper.getResultExtras(resultCode, data);
			if (extras == null) {
				return;
			}
			// valueIndex is set directly from the picker's nSelect before the reload decodes it.
			if (requestCode == sortRequestCode) {
				sortItem.valueIndex = extras.getInt("nSelect");
				reloadSearchList();
			} else if (requestCode == 117) {
				// The separator replacement is passed only when bUsePath is set; otherwise null
				// goes to the native rename.
				String sepRep = null;
				if (extras.getBoolean("bUsePath"))
					sepRep = extras.getString("sSepRep", "");
				ArrayList items = this.items;
				int count = items.size();
				for (int index = 0; index < count; index++) {
					TreeNode node = (TreeNode) items.get(index);
					// Group rows (rootKind 30) are skipped; every other selected row is renamed
					// after its linked sign.
					if (node.selected && node.rootKind != 30)
						JNIOCommon.ChangeAttaNameBySign(node.lastTime, sepRep);
				}
				if (viewMode == 1)
					reloadSearchList();
				else
					reloadTree(true);
			} else if (requestCode == 116) {
				// 116 offers an image source: 1 starts the camera and 2 opens the image picker.
				int selectedIndex = extras.getInt("iImgData");
				if (selectedIndex == 1) {
					AppSettings.captureSource = 1;
					AppSettings.lastActionTime = 1;
					AppSettings.captureFlag = 0;
					AppSettings.captureUri = oFun.startCameraCapture(this, 0, true, 2, false, false);
				} else if (selectedIndex == 2) {
					AppSettings.lastActionTime = 1;
					oFun.openImagePicker(this, 0, true);
				}
			}
			else if (requestCode == 114) {
				// A TTS result is turned into an encoded audio buffer and stored as
				// tts_<timestamp>.ovsml; otherwise the recorded wav is converted to spx.
				if (extras.getBoolean("m_make_tts_file", false)) {
					byte[] content = DataUtils.utf8Bytes(extras.getString("strPopText"));
					byte[] ttsData = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(content);
					if (ttsData != null) {
						long[] idSa = new long[1];
						String fileName = LangUtil.format("tts_%s.ovsml",
								DataUtils.bytesToString(JNIOCommon.hfmtdatetime(JNIOCommon.htime(), DataUtils.utf8Bytes("yyyymmdd_hhmiss"))));
						// In tree view with a target group, the buffer is added straight into that
						// group.
						if (pendingImportGroup != 0 && viewMode != 1) {
							JNIOCommon.AddTreeAttaBuf(pendingImportGroup, DataUtils.utf8Bytes(fileName), ttsData, ttsData.length);
							reloadTree(true);
						} else {
							// ret below 0 is an error (-1 is a read failure), ret 0 means
							// identical content already exists under the name shown, and a
							// positive ret means a new attachment was stored.
							int ret = JNIOCommon.NamedSaveMapSaBuf2(ttsData, ttsData.length,
									DataUtils.utf8Bytes(fileName), idSa);
							// These early returns leave pendingImportGroup unchanged.
							if (ret < 0) {
								String message = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), ret);
								oFun.showMessage(this, ret == -1 ? LangUtil.translate("读取文件失败") : message);
								return;
							}
							VcMapSignAttachment signAtt = JNIOMapSrv.GetMapSaData(idSa[0], true, false);
							if (signAtt == null) {
								oFun.showMessage(this, LangUtil.translate("未知错误"));
								return;
							}
							if (ret == 0) {
								String attachName = DataUtils.bytesToString(signAtt.strName);
								oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u60a8\u6240\u5bfc\u5165\u7684\u6807\u7b7e\u9644\u4ef6\u5df2\u5b58\u5728\u76f8\u540c\u5185\u5bb9\uff0c\u5176\u540d\u79f0\u4e3a[%1]"), attachName));
								return;
							}
							if (viewMode == 1)
								reloadSearchList();
							else
								reloadTree(true);
							return;
						}
					}
				} else {
					// The wav is converted to a temp spx, the spx is imported as category 3, and
					// then both the spx and the original wav are deleted.
					String path = extras.getString("strPath");
					byte[][] szName = new byte[1][];
					// convertWavToSpx fills szName[0] only on success, so a failure skips the
					// import.
					if (convertWavToSpx(this, path, szName) != null) {
						importAttachData(szName[0], 3);
						MapFunctions.deleteFileIfExists(DataUtils.bytesToString(szName[0]));
					}
					MapFunctions.deleteFileIfExists(path);
				}
				pendingImportGroup = 0;
			} else if (requestCode == 112 || requestCode == 113) {
				// 112 imports any picked file as category 0; 113 decodes an ovobj file.
				byte[] fileData = DataUtils.utf8Bytes(extras.getString("strPath"));
				if (requestCode == 112) {
					importAttachData(fileData, 0);
					pendingImportGroup = 0;
				} else {
					long hMsg = JNIOMapSrv.NewFndMsg();
					if (hMsg == 0) {
						oFun.showMessage(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
						return;
					}
					showProgress(LangUtil.translate("\u6b63\u5728\u89e3\u6790\u6587\u4ef6"));
					// Decoding runs on a worker thread under a progress dialog; importOvobjFile
					// posts its UI work back to the main thread and frees the handle.
					ThreadUtil.runOnThread(() -> importOvobjFile(hMsg, fileData));
				}
			}
			// 118 returns a search condition. In tree view the native tree is refreshed before
			// matching rows are selected, so the reload that follows runs with refresh false.
			if (requestCode == 118) {
				searchCond = (VcSignAttaSrhCond) extras
						.getSerializable("oSignAttaSrhCond");
				if (viewMode == 1) {
					reloadSearchList();
				} else {
					JNIOCommon.RefreshAttachTree(0);
					JNIOMapSrv.SelSignAttaItemByCond(searchCond);
					searchRefreshing = true;
					reloadTree(false);
					searchRefreshing = false;
				}
			} else if (requestCode == 119) {
				// A zero target or a missing id list means nothing is moved.
				int targetGroupId = extras.getInt("idGroupSel");
				if (targetGroupId != 0 && selectedGroupIds != null) {
					int count = selectedGroupIds.size();
					long[] groupIdArray = new long[count];
					for (int index = 0; index < count; index++) {
						int id = (Integer) selectedGroupIds.get(index);
						groupIdArray[index] = id;
					}
					// A negative result is an error code, a positive one means a group of the same
					// name exists and the move merges after confirmation, and zero moves directly.
					int checkResult = JNIOCommon.CheckMoveItemToGroup(groupIdArray,
							targetGroupId);
					if (checkResult < 0) {
						oFun.showMessage(this, LangUtil.fillPlaceholders(
								LangUtil.translate("未知错误[%1]"), checkResult));
						return;
					}
					if (checkResult > 0) {
						DialogInterface.OnClickListener handler = (dlg, btn) -> {
							boolean ok = JNIOCommon.MoveItemToGroup(groupIdArray,
									targetGroupId);
							if (ok)
								reloadTree(true);
						};
						oFun.showOkCancel(this, null, LangUtil.translate("\u68c0\u6d4b\u5230\u76ee\u6807\u5b58\u5728\u76f8\u540c\u540d\u79f0\u7684\u5206\u7ec4, \u5c06\u8fdb\u884c\u5408\u5e76\u64cd\u4f5c\n\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"), handler, LangUtil.translate("确定"));
						return;
					}
					boolean ok = JNIOCommon.MoveItemToGroup(groupIdArray, targetGroupId);
					if (ok)
						reloadTree(true);
				}
			}
		}
	}

	/**
	 * Each bottom button has two roles: the camera, album, record and operations actions normally,
	 * and cancel, invert, delete and share while multi-select is on.
	 */
	@Override
	public void onClick(View view) {
		if (view == toolbar.leftButton) {
			// In selectMode 1, a deletion during this session makes back finish with bNeedReset;
			// otherwise back just closes.
			if (selectMode == 1 && deleting) {
				Bundle extras = new Bundle();
				extras.putBoolean("bNeedReset", true);
				UiHelper.finishOkWithExtras(this, extras);
			} else
				finish();
		} else if (view == toolbar.rightButton) {
			// The right button returns the selection in selectMode 2, opens the more menu in
			// multi-select, and otherwise swaps between list and tree view.
			if (selectMode == 2)
				shareSelectedAttachs();
			else if (multiSelectMode)
				showMoreMenu();
			else {
				// The toggle is mirrored in aldadorMapActivity.signAttachTreeMode. onDestroy resets
				// it to false.
				if (viewMode == 1) {
					UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("列表模式"));
					viewMode = 0;
					reloadTree(true);
					aldadorMapActivity.signAttachTreeMode = true;
				} else {
					UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("分组模式"));
					viewMode = 1;
					reloadSearchList();
					aldadorMapActivity.signAttachTreeMode = false;
				}
				updateViewVisibility();
			}
		} else if (view == bottomBar.buttonBack) {
			if (multiSelectMode) {
				setSelectMode(false);
			} else {
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this,
							LangUtil.translate("此设备不支持相机功能"));
				} else {
					// captureMode 3 is used under an image filter, 4 under a video filter, and 2
					// otherwise.
					AppSettings.captureSource = 0;
					AppSettings.lastActionTime = 1;
					AppSettings.captureFlag = 0;
					int captureMode = 2;
					if (filterType == IntConstants.FILTER_IMAGE)
						captureMode = 3;
					else if (filterType == IntConstants.FILTER_VIDEO)
						captureMode = 4;
					AppSettings.captureUri = oFun
							.startCameraCapture(this, 0, true,
									captureMode, false, false);
				}
			}
		} else if (view == bottomBar.buttonOk) {
			if (multiSelectMode) {
				// Mode 2 inverts every row's selection.
				setAllSelected(2);
			} else {
				AppSettings.lastActionTime = 1;
				oFun.openMediaPicker(this, 0, true, true, true,
						null, "image/* video/*");
			}
		} else if (view == bottomBar.buttonShareA) {
			// Outside multi-select this button records audio, under request 114.
			if (!multiSelectMode) {
				UiHelper.startActivityForResultWithExtras(this, RecordAudioActivity.class, 114, null);
				return;
			}
			if (checkNoSelection())
				return;
			// List delete: if any selected row is marked removable, the in-use warning is shown.
			// Confirming deletes every selected attachment id in one native call.
			if (viewMode == 1) {
				String confirmText = LangUtil.translate("确定要删除选中的标签附件吗？");
				boolean memberInUse = false;
				ArrayList items = this.items;
				int count = items.size();
				for (int index = 0; index < count; index++) {
					TreeNode node = (TreeNode) items.get(index);
					if (!node.selected)
						continue;
					// The loop stops at the first selected removable row, since one is enough to
					// pick the warning.
					memberInUse = node.removable;
					if (memberInUse)
						break;
				}
				String message = memberInUse ? LangUtil.translate("您所选定的附件正在使用中，确定要删除吗？") : confirmText;
				ArrayList selIds = new ArrayList();
				// deleting ends true only when ids were actually deleted, and only then is the
				// list reloaded.
				DialogInterface.OnClickListener handler = (dlg, btn) -> {
					deleting = false;
					ArrayList items1 = this.items;
					int limit = items1.size();
					for (int index = 0; index < limit; index++) {
						TreeNode node = (TreeNode) items1.get(index);
						if (!node.selected)
							continue;
						selIds.add(node.lastTime);
					}
					if (!selIds.isEmpty()) {
						Long[] boxedIds = (Long[]) selIds.toArray(new Long[0]);
						JNIOMapSrv.DelMapSaList(oFun.unboxLongs(boxedIds));
						deleting = true;
					}
					if (deleting)
						reloadSearchList();
				};
				oFun.showConfirm(this, null, message, handler);
			} else {
				// Tree delete: the highest reference count among selected attachment rows chooses
				// the warning. The ids sent for deletion are the style ids of every selected row
				// that is not pinned, groups included.
				int selectedCount = TreeNode.countShown(items);
				String confirmText = LangUtil.translate("确定要删除选中的条目吗？");
				int refCount = 0;
				ArrayList list = this.items;
				int count = list.size();
				for (int index = 0; index < count; index++) {
					TreeNode node = (TreeNode) list.get(index);
					// Group rows and pinned rows are left out of the reference check.
					if (!node.selected || node.rootKind == 30 || node.pinned)
						continue;
					refCount = Math.max(refCount, JNIOMapSrv.GetMapSaRef(node.lastTime));
				}
				if (refCount > 0)
					confirmText = LangUtil.translate("您所选定的附件正在使用中，确定要删除吗？");
				long[] itemIds = new long[selectedCount];
				boolean dirModified = false, refValid = false, hasItems = false;
				int itemCount = 0;
				for (int index = 0; index < count; index++) {
					TreeNode node = (TreeNode) list.get(index);
					if (!node.selected)
						continue;
					// A group row adds the empty-folder note to the confirm text. When it is the
					// only selection, its colorIndex decides whether a second alert follows the
					// delete.
					if (node.rootKind == 30) {
						if (selectedCount == 1)
							refValid = node.colorIndex == 0;
						dirModified = true;
					}
					if (node.pinned)
						continue;
					itemIds[itemCount] = node.style;
					itemCount++;
					hasItems = true;
				}
				String message = dirModified ? confirmText + "\n" + LangUtil.translate("分组只有对应的文件夹为空时才会删除") : confirmText;
				if (hasItems || dirModified) {
					boolean groupSelected = dirModified;
					boolean groupExpanded = refValid;
					DialogInterface.OnClickListener handler = (dlg, btn) -> {
						deleting = true;
						JNIOCommon.DeleteTreeItem(itemIds);
						reloadTree(true);
						// Fires only when exactly one group was selected and its colorIndex was
						// nonzero.
						if (selectedCount == 1 && groupSelected && !groupExpanded)
							oFun.showAlert(this, null, LangUtil.translate("\u6298\u53e0\u72b6\u6001\u4e0b\u7684\u6587\u4ef6\u5939\u5185\u7684\u9644\u4ef6\u65e0\u6cd5\u88ab\u5220\u9664"));
					};
					oFun.showConfirm(this, null, message, handler);
				}
			}
		} else if (view == bottomBar.buttonShareB) {
			if (multiSelectMode) {
				ArrayList list = TreeNode.listShown(items);
				int count = list.size();
				if (count == 0) {
					oFun.showMessage(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
					return;
				}
				// uniformType stays true only when every row is an image or a group row.
				boolean uniformType = true;
				for (int index = 0; index < count; index++) {
					if (JNIOCommon.IsImageExt(((TreeNode) list.get(index)).data, true)
							|| ((TreeNode) list.get(index)).hidden)
						continue;
					uniformType = false;
					break;
				}
				// Several rows of mixed type ask whether to share them one at a time (yes) or all
				// at once (no).
				if (count > 1 && !uniformType) {
					DialogInterface.OnClickListener handler = (dlg, btn) -> shareFilesSequentially(list, count);
					DialogInterface.OnClickListener handler2 = (dlg, btn) -> shareFiles(list, count, false);
					oFun.showYesNo(this, null, LangUtil.translate("\u82e5\u5c06\u591a\u6587\u4ef6\u5206\u4eab\u81f3\u5fae\u4fe1\u65f6\uff0c\u53ea\u652f\u6301\u7167\u7247\u683c\u5f0f\uff0c\u662f\u5426\u9010\u4e2a\u5206\u4eab\uff1f"), handler, LangUtil.translate("\u662f"), handler2, LangUtil.translate("\u5426"));
				} else if (count == 1 && ((TreeNode) list.get(0)).hidden) {
					if (((TreeNode) list.get(0)).colorIndex != 0)
						oFun.showMessage(this, LangUtil.translate("\u6298\u53e0\u72b6\u6001\u4e0b\u7684\u6587\u4ef6\u5939\u5185\u7684\u9644\u4ef6\u65e0\u6cd5\u88ab\u5206\u4eab"));
					else
						oFun.showMessage(this, LangUtil
								.translate("\u6587\u4ef6\u5939\u4e3a\u7a7a"));
				} else
					shareFiles(list, count, uniformType);
			} else
				showOperationMenu();
		} else if (view == filterButton) {
			// Unlike afterTextChanged, the text is lowercased and an empty box stays an empty
			// string rather than null.
			filterText = UiHelper.getEditText(searchEdit).toLowerCase();
			// Reloads only when the text differs from the previous press.
			if (!lastFilterText.equals(filterText)) {
				reloadSearchList();
			}
			lastFilterText = filterText;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On every 10th tick, if the lists are idle and no scroll callback arrived since they went
	 * idle, fast scrolling is turned off on both lists.
	 */
	@Override
	public void onTick(Timer2 timer) {
		callCount += 1;
		if (scrollIdle && callCount % 10 == 0
				&& scrollCount == lastScrollCount) {
			if (groupListView.isFastScrollEnabled())
				groupListView.setFastScrollEnabled(false);
			if (treeListView.isFastScrollEnabled())
				treeListView.setFastScrollEnabled(false);
		}
	}

	/**
	 * Imports a file from pathBytes and returns true only when a new attachment was stored.
	 * category is passed to the native store: 1 for picked or captured media, 3 for converted
	 * recordings, 0 for plain files.
	 */
	boolean importAttachData(byte[] pathBytes, int category) {
		// A pending group only takes effect in tree view; in list view the file goes into the
		// library even if a group was set.
		if (pendingImportGroup != 0 && viewMode == 0) {
			byte[] targetPath;
			boolean saveFile = true;
			// Captured media is first copied into the app temp folder under a generated name. For
			// example, an image becomes pic_<timestamp>.<ext>, and a wav becomes
			// spx_<timestamp>.spx; other types use their extension as the prefix.
			if (category == 1 || category == 3) {
				String filePath = DataUtils.bytesToString(pathBytes);
				String srcExt = JNIOCommon.GetPathNameExt(filePath);
				String timestamp = DateUtil.formatDateTime(JNIOCommon.htime(), "yyyymmdd_hhmiss");
				String path = oFun.getAppTempDir(this, "/omap/otmp/");
				File fp = new File(path);
				// mkdir creates only the last folder level, so a missing parent also leads to the
				// open-failure message.
				if (!fp.exists() && !fp.mkdir()) {
					oFun.showMessage(this, LangUtil.translate("打开文件失败"));
					return false;
				}
				// A wav source gets "spx" both as prefix and as extension; images keep their
				// extension but get the "pic" prefix.
				String namePrefix = srcExt;
				String destExt = srcExt;
				if (srcExt.equals("wav")) {
					namePrefix = "spx";
					destExt = namePrefix;
				} else if (JNIOCommon.IsImageExt(DataUtils.utf8Bytes(srcExt), true)) {
					namePrefix = "pic";
				}
				targetPath = DataUtils.utf8Bytes(LangUtil.format("%s%s_%s.%s", path, namePrefix, timestamp, destExt));
			} else {
				// Plain files are added to the group from their own path, without a copy.
				targetPath = pathBytes;
				saveFile = false;
			}
			if (saveFile) {
				String filePath = DataUtils.bytesToString(targetPath);
				// The copy fails when the source cannot be read (null) or the write fails, and
				// either case also clears the pending group.
				byte[] fileBytes = JNIOCommon.hreadfile(pathBytes);
				boolean saved = fileBytes != null && JNIOCommon.hwritefile2(filePath, fileBytes);
				if (!saved) {
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					pendingImportGroup = 0;
					return false;
				}
			}
			return importBytesToTree(targetPath);
		} else {
			long[] idSa = new long[1];
			int ret = JNIOCommon.NamedSaveMapSaBuf(pathBytes, idSa, category, 0);
			if (ret < 0) {
				String message = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), ret);
				oFun.showMessage(this, ret == -1 ? LangUtil.translate("读取文件失败") : message);
				return false;
			}
			VcMapSignAttachment att = JNIOMapSrv.GetMapSaData(idSa[0], true, false);
			if (att == null) {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return false;
			} else if (ret == 0) {
				String attachName = DataUtils.bytesToString(att.strName);
				oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("\u60a8\u6240\u5bfc\u5165\u7684\u6807\u7b7e\u9644\u4ef6\u5df2\u5b58\u5728\u76f8\u540c\u5185\u5bb9\uff0c\u5176\u540d\u79f0\u4e3a[%1]"), attachName));
				return false;
			} else if (viewMode == 1)
				reloadSearchList();
			else
				reloadTree(true);
		}
		return true;
	}

	/**
	 * Adds the file to pendingImportGroup. A result of 0 or less is a failure: 0 means a
	 * duplicate, whose name is looked up through the returned id, and a negative value is shown as
	 * an error code.
	 */
	private boolean importBytesToTree(byte[] pathBytes) {
		long[] idSa = new long[1];
		int ret = JNIOCommon.AddTreeAttaFile(pendingImportGroup, pathBytes, idSa);
		if (ret <= 0) {
			String message = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), ret);
			if (ret == 0) {
				VcMapSignAttachment att = JNIOMapSrv.GetMapSaData(idSa[0], true, false);
				if (att == null) {
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return false;
				}
				String attachName = DataUtils.bytesToString(att.strName);
				message = LangUtil.fillPlaceholders(LangUtil.translate("\u60a8\u6240\u5bfc\u5165\u7684\u6807\u7b7e\u9644\u4ef6\u5df2\u5b58\u5728\u76f8\u540c\u5185\u5bb9\uff0c\u5176\u540d\u79f0\u4e3a[%1]"), attachName);
			}
			oFun.showAlert(this, null, message);
			return false;
		}
		reloadTree(true);
		return true;
	}

	/**
	 * Asks for a name and creates a group under parentId. A positive result reloads the tree, -100
	 * and other negatives are errors, and 0 means the name already exists.
	 */
	private void createGroup(long parentId) {
		String message = LangUtil.format("%s:", LangUtil.translate("请输入名称"));
		InputDialogHelper.showSimpleInputDialog(this, name -> {
			if (name == null || name.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("分组名称不能为空"));
				return;
			}
			if (!checkGroupName(name))
				return;
			byte[] nameBytes = DataUtils.utf8Bytes(name);
			// checkGroupName has already rejected empty names, spaces at either end, over-long
			// names and reserved characters before this native call.
			int res = JNIOMapSrv.CreateNewTreeGroup(parentId, nameBytes);
			if (res > 0)
				reloadTree(true);
			else {
				String errorText = LangUtil.translate("已存在相同名称的分组");
				if (res == -100)
					errorText = LangUtil.translate("未知错误");
				else if (res < 0)
					errorText = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), res);
				if (errorText != null)
					oFun.showMessage(this, errorText);
			}
		}, LangUtil.translate("新建分组"), message, null, null, null, 0);
	}

	/**
	 * Returns false after showing a message for the first rule broken, and true when the name
	 * passes every check.
	 */
	boolean checkGroupName(String groupName) {
		if (groupName == null || groupName.isEmpty()) {
			oFun.showMessage(this, LangUtil.translate("分组名称不能为空"));
			return false;
		}
		// Only the plain space character is checked, at the first and last position; other
		// whitespace passes.
		if (groupName.charAt(0) == 0x20
				|| groupName.charAt(groupName.length() - 1) == 0x20) {
			oFun.showAlert(this, null, LangUtil.translate("分组名称首尾不能为空格字符"));
			return false;
		}
		// A name whose length equals MAX_NAME_LEN is already rejected, so the longest accepted
		// name is one character shorter. overCount is length minus the limit.
		if (groupName.length() >= JNIODef.MAX_NAME_LEN()) {
			int overCount = groupName.length() - JNIODef.MAX_NAME_LEN();
			oFun.showMessage(this, LangUtil.format("%s,%s[%s]",
					LangUtil.fillPlaceholders(
							LangUtil.translateWithLong("分组名称不能超过%1个字符", JNIODef.MAX_NAME_LEN()),
							JNIODef.MAX_NAME_LEN()),
					LangUtil.fillPlaceholders(
							LangUtil.translateWithLong("您已经超出了%1个字符", overCount),
							overCount),
					LangUtil.translate("1\u4e2a\u6c49\u5b57\u53603\u4e2a\u5b57\u7b26")));
			return false;
		}
		// Each listed character is rejected anywhere in the name.
		if (JNIOCommon.hstrhcharset(groupName, "\\/:*?\"<>|")) {
			oFun.showMessage(this, LangUtil
					.fillPlaceholders(
							LangUtil.translate("分组名称不能包含下列任何字符\n%1"),
							"\\/:*?\"<>|"));
			return false;
		}
		return true;
	}

	/**
	 * Renames a list attachment through the library, or a tree row through the native tree. An
	 * empty or unchanged name does nothing.
	 */
	void renameAttach(TreeNode item) {
		long attachId = item.lastTime;
		String originalName;
		// In tree view the current name comes from the row title, which is passed through
		// resolveLocalPath for attachment rows but not for groups.
		if (viewMode == 0) {
			originalName = item.title;
			if (!item.hidden)
				originalName = oFun.resolveLocalPath(originalName);
		} else {
			VcMapSignAttachment attach = JNIOMapSrv.DbGetMapSaInfo(attachId, true);
			if (attach == null)
				return;
			originalName = DataUtils.bytesToString(attach.strName);
			// Stored in the field so the dialog callback can save the name with its original
			// extension.
			extType = attach.strExtTypeName;
		}
		String baseName = originalName;
		String prompt = LangUtil.format("%s:", LangUtil.translate("请输入名称"));
		InputDialogHelper.showSimpleInputDialog(this, newName -> {
			if (newName == null || newName.isEmpty())
				return;
			if (newName.equals(baseName))
				return;
			if (viewMode == 1) {
				// The new name is sanitized, then saved with the current time and flag 2.
				String safeName = oFun.sanitizeFileName(newName);
				JNIOMapSrv.SetMapSaNameAndExtSave(attachId, safeName, DataUtils.bytesToString(extType), JNIOCommon.htime(), 2);
				reloadSearchList();
			} else {
				byte[] newNameBytes = DataUtils.utf8Bytes(newName);
				// Renaming a group to a name FindObjItemByName already finds under its style asks
				// for a merge first; confirming performs the same rename call.
				if (item.hidden && JNIOCommon.FindObjItemByName(item.style, newNameBytes) != null) {
					DialogInterface.OnClickListener merge = (dlg, btn) -> {
						int status = JNIOCommon.SetTreeAttaNameExt(item.style, newNameBytes,
								null);
						if (status > 0)
							reloadTree(true);
					};
					oFun.showOkCancel(this, null, LangUtil.translate("\u68c0\u6d4b\u5230\u76ee\u6807\u5b58\u5728\u76f8\u540c\u540d\u79f0\u7684\u5206\u7ec4, \u5c06\u8fdb\u884c\u5408\u5e76\u64cd\u4f5c\n\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"), merge, LangUtil.translate("确定"));
					return;
				}
				int result = JNIOCommon.SetTreeAttaNameExt(item.style, newNameBytes, null);
				if (result > 0)
					reloadTree(true);
			}
		}, LangUtil.translate("修改名称"), prompt, baseName, null, null, 0);
	}

	/**
	 * Menu shown by the right button during multi-select: rename after sign (117), search (118),
	 * export selected, and, in tree view, move.
	 */
	public void showMoreMenu() {
		ArrayList nameList = new ArrayList();
		ArrayList codeList = new ArrayList();
		nameList.add(LangUtil.translate("将名称修改成关联标签名称"));
		codeList.add(1);
		nameList.add(LangUtil.translate("搜索"));
		codeList.add(2);
		nameList.add(LangUtil.translate("导出"));
		codeList.add(3);
		if (viewMode == 0) {
			nameList.add(LangUtil.translate("移动"));
			codeList.add(4);
		}
		String[] names = (String[]) nameList.toArray(new String[0]);
		Integer[] actions = (Integer[]) codeList.toArray(new Integer[0]);
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("更多"), names, (dialog, which) -> {
			if (which < 0 || which >= actions.length)
				return;
			int action = actions[which];
			if (action == 1) {
				if (!checkNoSelection())
					UiHelper.startActivityForResultWithExtras(this, SignAttaNameBySignActivity.class, 117, null);
			} else if (action == 2) {
				UiHelper.startActivityForResultWithExtras(this, SearchSignAttaActivity.class, 118, null);
			} else if (action == 3) {
				if (!checkNoSelection()) {
					exportAttaches(true);
				}
			} else if (action == 4) {
				moveToGroup(null);
			}
		});
	}

	/**
	 * mode 0 clears every row, 1 selects every row, and any other value inverts each row; only the
	 * visible view's adapter is notified.
	 */
	public void setAllSelected(int mode) {
		ArrayList list = items;
		int count = list.size();
		for (int index = 0; index < count; index++) {
			TreeNode node = (TreeNode) list.get(index);
			if (mode == 0)
				node.selected = false;
			else if (mode == 1)
				node.selected = true;
			else
				node.selected = !node.selected;
		}
		if (viewMode == 1)
			groupAdapter.notifyDataSetChanged();
		else
			treeAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true, after showing a message, when countShown reports no rows; callers go ahead
	 * only on false.
	 */
	boolean checkNoSelection() {
		if (TreeNode.countShown(items) <= 0) {
			oFun.showMessage(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return true;
		}
		return false;
	}

	/**
	 * Switches multi-select on or off and relabels the right button and the four bottom buttons to
	 * match.
	 */
	public void setSelectMode(boolean enable) {
		multiSelectMode = enable;
		refreshTreeSelection();
		String buttonLabel;
		// List view reloads because each row's index depends on multiSelectMode; tree view only
		// needs the adapter mode set in refreshTreeSelection.
		if (viewMode == 1) {
			if (enable)
				buttonLabel = LangUtil.translate("\u66f4\u591a");
			else {
				if (selectMode == 2)
					buttonLabel = LangUtil.translate("\u9009\u62e9");
				else
					buttonLabel = LangUtil.translate("\u5206\u7ec4\u6a21\u5f0f");
			}
			UiHelper.setVisibilityIfChanged(toolbar.rightButton, View.VISIBLE);
			UiHelper.setTextIfChanged(toolbar.rightButton, buttonLabel);
			reloadSearchList();
		} else {
			if (enable)
				buttonLabel = LangUtil.translate("\u66f4\u591a");
			else
				buttonLabel = LangUtil.translate("\u5217\u8868\u6a21\u5f0f");
			UiHelper.setTextIfChanged(toolbar.rightButton, buttonLabel);
		}
		// deviceType 2 hides these layouts from onCreate on, so they appear only while
		// multi-select is on.
		if (AppSettings.deviceType == 2) {
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, enable ? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackInterval, enable ? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.layoutShare, enable ? View.VISIBLE : View.GONE);
		}
		UiHelper.setTextIfChanged(bottomBar.buttonBack, enable ? LangUtil.translate("\u53d6\u6d88") : LangUtil.translate("\u76f8\u673a"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, enable ? LangUtil.translate("\u53cd\u9009") : LangUtil.translate("\u76f8\u518c"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, enable ? LangUtil.translate("\u5220\u9664") : LangUtil.translate("\u5f55\u97f3"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, enable ? LangUtil.translate("\u6587\u4ef6\u5206\u4eab") : LangUtil.translate("\u64cd\u4f5c"));
	}

	/**
	 * Shows only the panels of the current view; the filter button is visible only in list view
	 * with realtime filtering off.
	 */
	private void updateViewVisibility() {
		listPanel.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
		treeListView.setVisibility(viewMode == 0 ? View.VISIBLE : View.GONE);
		groupListView.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
		groupPanel.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
		// Tree view never shows the filter button, whatever the switch says.
		filterButton.setVisibility((viewMode == 1 && realtimeFilterSwitch.isChecked()) || viewMode == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Safe to call from any thread because the body is posted to the main thread. It clears busy
	 * state even when no dialog exists.
	 */
	public static void dismissProgress() {
		ThreadUtil.runOnMain(() -> {
			Dialog dialog = progressDialog;
			if (dialog != null) {
				dialog.dismiss();
				progressDialog = null;
			}
			oFun.setBusyState(AppSettings.busyOwner, false);
		});
	}

	/**
	 * Runs on the worker thread started for request 113. It decodes the file into hMsg, stores its
	 * attachments, frees hMsg on every path, and posts all UI work to the main thread.
	 */
	private void importOvobjFile(long hMsg, byte[] fileData) {
		// A nonzero result is a decode error whose text comes from GetOvobjDecodeErrTxt.
		int result = JNIOCommon.OvobjDecodeF(hMsg, fileData, null);
		if (result != 0) {
			dismissProgress();
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			ThreadUtil.runOnMain(() -> oFun.showAlert(this, null, JNIOCommon.GetOvobjDecodeErrTxt(result)));
			return;
		}
		int shown;
		// Attachment refresh is stopped only around the native save and restarted right after,
		// before the handle is freed.
		JNIOMapSrv.StopAttachmentRefresh();
		shown = JNIOCommon.CheckSaveMapSignAttach2(hMsg, 0);
		JNIOMapSrv.StartAttachmentRefresh();
		JNIOMapSrv.FreeSrvMsg(hMsg, 1);
		// shown is the stored count; zero reports nothing to import, and otherwise the current
		// view reloads before the count is shown.
		ThreadUtil.runOnMain(() -> {
			if (shown == 0) {
				dismissProgress();
				oFun.showMessage(this, LangUtil.translate("没有可导入的对象"));
			} else {
				if (viewMode == 1)
					reloadSearchList();
				else
					reloadTree(true);
				dismissProgress();
				oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u60a8\u5df2\u6210\u529f\u5bfc\u5165%1\u6761\u6807\u7b7e\u9644\u4ef6", shown), shown));
			}
		});
	}

	/**
	 * Tapping a row: in list view selectMode 1 returns the attachment and the selecting modes
	 * toggle it. In tree view group rows expand or collapse and other rows are chosen or toggled.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (viewMode == 1) {
			if (parent == groupListView) {
				TreeNode node = (TreeNode) items.get(position);
				if (node == null) {
					return;
				}
				// In plain list view with selectMode 0, tapping a row does nothing; the row's
				// action button opens its menu instead.
				if (!multiSelectMode && selectMode != 2) {
					if (selectMode == 1) {
						chooseAttach(node.lastTime);
					}
				} else {
					node.selected = !node.selected;
					groupAdapter.notifyDataSetChanged();
				}
			}
		} else if (parent == treeListView) {
			TreeNode node = (TreeNode) items.get(position);
			if (node != null) {
				LangUtil.discard(node.title);
				// Mode 3 toggles the group open or closed, after which its icon is refreshed from
				// itemIndexMap.
				if (node.rootKind == 30) {
					TreeNode.toggleAt(items, position, 3);
					RouteTreeAdapter.refreshGroupIcon(node, itemIndexMap);
				} else if (selectMode == 1) {
					chooseAttach(node.lastTime);
				} else {
					node.selected = !node.selected;
					RouteTreeAdapter.refreshNode(node);
				}
				treeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles only the results oFun.handlePermissionResult accepts, after closing any permission
	 * dialog owned by the main activity.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Returning false here means the result is not handled by this activity.
		if (!oFun.handlePermissionResult(requestCode, permissions,
				grantResults))
			return;
		Dialog dlg = ActivityHolder.mainActivity.permissionDialog;
		if (dlg != null)
			dlg.dismiss();
		// 23001 is the camera permission: a grant starts the capture again, and a denial shows the
		// rationale.
		if (requestCode == 23001) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.lastActionTime = 1;
				AppSettings.captureFlag = 0;
				AppSettings.captureUri = oFun.startCameraCapture(this, 0, false, 2, false, false);
			} else
				oFun.showPermissionRationale(
						this,
						LangUtil.fillPlaceholders(
								LangUtil.translate("需要[%1]权限"),
								LangUtil.translate("相机")),
						LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
		} else if (requestCode == 23003) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// When the platform says no rationale is needed after a denial, either the
				// rationale dialog is shown (if neverUseReadWrite) or the request is recorded as
				// asked.
				boolean denied = ActivityCompat
						.shouldShowRequestPermissionRationale(
								this,
								"android.permission.WRITE_EXTERNAL_STORAGE");
				if (!denied) {
					if (AppSettings.neverUseReadWrite)
						oFun.showPermissionRationale(
								this,
								LangUtil.fillPlaceholders(
										LangUtil.translate("需要[%1]权限"),
										LangUtil.translate("手机存储")),
								LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
					else
						AppSettings.markStoragePermissionAsked(true);
				}
			}
		} else if (requestCode == 23012) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				boolean denied = ActivityCompat
						.shouldShowRequestPermissionRationale(
								this,
								"android.permission.ACCESS_MEDIA_LOCATION");
				if (!denied) {
					if (AppSettings.neverUseReadMediaImages)
						oFun
								.showPermissionRationale(
										this,
										LangUtil.fillPlaceholders(
												LangUtil.translate("需要[%1]权限"),
												LangUtil.translate("手机图片媒体")),
										LangUtil.translate("用于提供添加附件服务"));
					else
						AppSettings.markMediaPermissionAsked(true);
				}
			}
		}
	}

	/**
	 * Returning from a share screen resumes a one-at-a-time share run, if one is waiting.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		continueShareIfReady();
	}

	/**
	 * The tree adapter uses mode 2 in multi-select and 0 otherwise; entering multi-select also
	 * clears the rows' flags through clearFlags.
	 */
	public void refreshTreeSelection() {
		RouteTreeAdapter adapter = treeAdapter;
		int selectionMode = multiSelectMode ? 2 : 0;
		adapter.mode = selectionMode;
		if (multiSelectMode)
			RouteTreeAdapter.clearFlags(items);
		treeAdapter.notifyDataSetChanged();
	}

	/**
	 * Exports the attachment to a file and opens it in an external app; if the export fails
	 * nothing is opened.
	 */
	public static void openDocumentAttach(Activity activity, long idAtta,
			String extName) {
		String[] pathHolder = new String[1];
		if (oFun.getAttachFilePath(activity, idAtta, pathHolder, true))
			openWithExternalApp(activity, pathHolder[0], extName);
	}

	/**
	 * The MIME type is chosen from the extension, and the launch uses request 22021, which
	 * onActivityResult ignores. If no app can open the file, a message suggests installing one.
	 */
	public static void openWithExternalApp(Activity activity, String filePath,
			String extName) {
		String mime = FileOpener.MimeTypes.getMimeType(extName);
		boolean opened = UiHelper.openFileWithIntent(activity, 22021,
				filePath, mime);
		if (!opened) {
			String msg = LangUtil
					.fillPlaceholders(
							LangUtil.translate("无法预览[%1]文件, 系统缺少可查看该类型文件的应用"),
							extName)
					+ LangUtil.format("\n%s: %s", LangUtil.translate("提示"),
							LangUtil.translate("您需要事先安装相关的应用才能进行该操作"));
			oFun.showMessage(activity, msg);
		}
	}

	public static void showImageAttach(Activity activity, long idAtta,
			long[] idAttaList, int originType, int pathType) {
		if (idAtta == 0)
			return;
		// Without a list, the viewer gets a one-element list holding idAtta; originType and
		// pathType are passed as idObj and index.
		long[] array = idAttaList == null ? new long[]{idAtta} : idAttaList;
		Bundle bundle = new Bundle();
		bundle.putLongArray("laIdAtta", array);
		bundle.putInt("idObj", originType);
		bundle.putInt("index", pathType);
		UiHelper.startActivityForResultWithExtras(activity,
				ShowImgExtActivity.class, 5, bundle);
	}

	/**
	 * Encodes wav to a temporary spx file. On success it returns the spx bytes and puts its path
	 * in outputPaths[0], and the caller then owns that file; without outputPaths the file is
	 * deleted. On failure it returns null and leaves outputPaths unchanged.
	 */
	public static byte[] convertWavToSpx(Context context, String wavPath,
			byte[][] outputPaths) {
		// A new temp spx path is created on each call, so repeated conversions do not overwrite
		// each other.
		byte[] wavPathBytes = DataUtils.utf8Bytes(wavPath);
		String spxPath = oFun.createTempFilePath("spx");
		byte[] spxPathBytes = DataUtils.utf8Bytes(spxPath);
		boolean encoded = JNIOCommon.SpeexEncodeFile(wavPathBytes, spxPathBytes);
		if (!encoded) {
			MapFunctions.deleteFileIfExists(spxPath);
			oFun.showMessage(context, LangUtil.translate("转换wav为spx失败"));
			return null;
		}
		byte[] spxData = JNIOCommon.hreadfile(spxPathBytes);
		if (spxData == null || spxData.length == 0) {
			oFun.showMessage(context, LangUtil.translate("读取文件失败"));
			return null;
		}
		if (outputPaths != null && outputPaths.length > 0)
			outputPaths[0] = spxPathBytes;
		else
			MapFunctions.deleteFileIfExists(spxPath);
		return spxData;
	}

	/**
	 * Null or empty bytes, or text that decodes to empty, show an error instead of opening the web
	 * preview.
	 */
	public static void openHtmlBytes(Activity activity, byte[] htmlData) {
		String htmlContent = DataUtils.bytesToString(htmlData);
		if (htmlData == null || htmlData.length == 0 || htmlContent == null
				|| htmlContent.isEmpty()) {
			oFun.showMessage(activity, LangUtil.translate("未知错误"));
			return;
		}
		String title = LangUtil.translate("网页预览");
		Bundle args = new Bundle();
		args.putString(WebActivity.KEY_CONTENT, htmlContent);
		args.putString(WebActivity.KEY_TITLE, title);
		UiHelper.startActivityWithExtras(activity, WebActivity.class, args);
	}

	/**
	 * Picks GBK or the default decoding from the native check, then shows the text, unless it is
	 * null or empty.
	 */
	public static void openTextBytes(Activity activity, byte[] textData) {
		String content;
		boolean isGbk2 = JNIOSysDep.IsAllGbkStr2(textData, true);
		if (isGbk2) {
			content = DataUtils.bytesToGbk(textData);
		} else {
			content = DataUtils.bytesToString(textData);
		}
		if (textData == null || textData.length == 0 || content == null
				|| content.isEmpty()) {
			oFun.showMessage(activity, LangUtil.translate("未知错误"));
			return;
		}
		Bundle args = new Bundle();
		args.putString("strTxtInfo", content);
		UiHelper.startActivityWithExtras(activity, TextInfoActivity.class, args);
	}

	/**
	 * Opens an attachment by type for any activity. It first requires the VIP feature and counts
	 * the use of function 118, then dispatches by extension much like showItemMenu.
	 */
	public static void openAttachment(Activity activity, long idAtta,
			long[] attachIds, int imgIdObj, int index) {
		String privilege = LangUtil.translate("查看附件内容");
		boolean hasPrivilege = oFun.checkVipFeature(activity,
				LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), privilege));
		if (!hasPrivilege) {
			return;
		}
		// The use is counted before the id check, so a zero id still counts.
		JNIOMapSrv.AddFuncUseCount(118);
		if (idAtta == 0) {
			oFun.showMessage(activity, LangUtil.translate("附件不存在"));
			return;
		}
		VcMapSignAttachment attach = JNIOMapSrv.GetMapSaData(idAtta, true, false);
		if (attach == null) {
			oFun.showMessage(activity, LangUtil.fillPlaceholders(
					LangUtil.translate("未知错误[%1]"),
					LangUtil.translate("找不到附件")));
			return;
		}
		String strExt = DataUtils.bytesToString(attach.strExtTypeName);
		byte[] byExt = attach.strExtTypeName;
		// When called from the exact activity class compared here, every attachment goes to the
		// image viewer regardless of its extension.
		if (activity.getClass().equals(aldadorMapActivity.class)) {
			showImageAttach(activity, idAtta, attachIds, imgIdObj, index);
		} else if (JNIOCommon.IsImageExt(byExt, true)) {
			showImageAttach(activity, idAtta, attachIds, imgIdObj, index);
		} else if (JNIOCommon.IsAudioExt(byExt) || JNIOCommon.IsSpeexExt(byExt)) {
			Bundle args = new Bundle();
			args.putLong("lLongData", idAtta);
			UiHelper.startActivityForDefaultResult(activity, AudioPlayActivity.class, args);
		} else if (JNIOCommon.IsTxtExt(byExt)) {
			previewTextAttach(activity, idAtta);
		} else if (JNIOCommon.IsHtmlExt(byExt)) {
			previewHtmlAttach(activity, idAtta);
		} else if (JNIOCommon.IsOfficeExt(byExt) || JNIOCommon.IsPdfExt(byExt)) {
			openDocumentAttach(activity, idAtta, strExt);
		} else {
			String[] outPath = new String[1];
			boolean ok = oFun.getAttachFilePath(activity, idAtta, outPath, true);
			if (ok) {
				// Listed formats open in KmlExportActivity for import; any other extension goes to
				// FileOpener.openFile.
				if ("/ovobj/ovjsn/ovkml/ovkmz/ovmod/ovctp/ovmkt/ovtyp/ovgld/ovimg/ovmap/ovgfa/ovsfc/ovsfp/ovdtb/ovocj/ovocp/ovcad/ovluc/dxf/dwg/".contains("/" + DataUtils.bytesToString(byExt) + "/")) {
					Bundle args = new Bundle();
					args.putString("strFilePath", outPath[0]);
					UiHelper.startActivityForDefaultResult(activity, KmlExportActivity.class,
							args);
				} else {
					FileOpener.openFile(activity, outPath[0], DataUtils.bytesToString(attach.strExtTypeName));
				}
			}
		}
	}

	/**
	 * The tree-mode flag is reset and the ActivityHolder entry cleared, so showProgress stops
	 * creating dialogs for a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		refreshTimer.stop();
		aldadorMapActivity.signAttachTreeMode = false;
		ActivityHolder.signAttachMgrActivity = null;
		super.onDestroy();
	}

	/**
	 * Handles a row's action button: in the selecting modes it toggles the row, otherwise it opens
	 * the row menu. List rows flagged hidden get a file-missing message instead of the menu.
	 */
	@Override
	public void onItemAction(ArrayAdapter adapter, int itemIndex, View sender, TreeNode item,
			Object button) {
		if (item == null)
			return;
		if (viewMode == 1) {
			if (!multiSelectMode && selectMode != 2) {
				if (item.hidden) {
					oFun.showMessage(this, LangUtil.translate("\u6587\u4ef6\u4e0d\u5b58\u5728"));
					return;
				}
				showItemMenu(item);
			} else {
				item.selected = !item.selected;
				groupAdapter.notifyDataSetChanged();
			}
		} else {
			if (multiSelectMode) {
				item.selected = !item.selected;
				RouteTreeAdapter.refreshNode(item);
				treeAdapter.notifyDataSetChanged();
			} else {
				showItemMenu(item);
			}
		}
	}
}
