/*
 * Lists map sign attachments that a native scan reports as unreferenced, and lets the user filter,
 * select, preview and delete them. onCreate exits through a dialog if the attachment store is
 * empty; otherwise the scan button runs JNIOMapSrv.FilterSaNotInSet on a background thread that
 * stores the result in attachments and sets scanState to 1. scanTimer polls that flag through
 * onTick, and onScanFinished then rebuilds the rows with refreshList. Keyword edits rebuild the
 * rows from the same array, and deleting removes rows from items, the native store and
 * attachments. dataChanged makes exitActivity return a result instead of a plain finish.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is the listener for clicks, list clicks, row actions (refreshList sets each node's
 * holder to this), keyword edits and both timers.
 */
public class SignAttaCleanActivity extends ImmersiveBaseActivity implements View.OnClickListener
		, AdapterView.OnItemClickListener, ItemActionListener, TextWatcher, Timer2.TimerListener
{
	// node type of the attachment rows
	final int itemViewType = 12;
	ListView listView;
	TopBarViews topBar;
	TrackSetViews bottomBar;
	TextView filterLabel;
	TextView countText;
	LinearLayout tipLayout;
	RelativeLayout panelLayout;
	SlipButton scanUnloadSwitch;
	TextView scanHintText;
	EditText keywordEdit;
	/**
	 * Rows passed to the adapter in onCreate; every change is followed by notifyDataSetChanged.
	 */
	ArrayList<TreeNode> items = new ArrayList<>();
	OptionListAdapter adapter = null;
	VcCommentTemplate[] commentTemplates = null;

	/**
	 * When false, the switch panel stays hidden and every scan runs with scanUnloaded true.
	 */
	boolean showUnloadTip = false;
	boolean scanSwitchOn = false;
	/**
	 * Passed to FilterSaNotInSet, and also decides whether deleting first shows the
	 * unloaded-objects warning.
	 */
	boolean scanUnloaded = false;
	int attachmentCount = 0;
	boolean editMode = false;
	/**
	 * Scan result, written by the scan thread and read by refreshList only after scanState reaches
	 * 1; deleteSelected filters deleted ids out of it.
	 */
	VcMapSignAttachment[] attachments = null;
	/**
	 * Both timers call onTick, which tells them apart by identity.
	 */
	Timer2 scanTimer = new Timer2(this);
	Timer2 filterTimer = new Timer2(this);
	CommandProgressDialog progressDialog = null;
	// set to 1 by the scan thread once the scan has finished
	volatile int scanState = 0;
	/**
	 * onScroll bumps scrollCounter, and going idle copies it to lastScrollMark; if both are still
	 * equal on a later check, no scroll has happened since.
	 */
	boolean idleScrolling = false;
	int scrollCounter = 0;
	int lastScrollMark = 0;
	/**
	 * Counts only filterTimer ticks, so the fast-scroll check runs on every 10th one.
	 */
	int tickCount = 0;
	boolean dataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( ResourceIds3.signAttaCleanLayout );

		listView = findViewById( ViewIds.attachmentList );

		topBar = new TopBarViews(this);

		bottomBar = new TrackSetViews(this);
		filterLabel = findViewById( ViewIds.filterLabel );
		countText = findViewById( ViewIds.countText );
		tipLayout = findViewById( ViewIds.scanTipLayout );
		panelLayout = findViewById( ViewIds.panelLayout );
		scanUnloadSwitch = findViewById( ViewIds.scanUnloadSwitch );
		scanHintText = findViewById( ViewIds.scanUnloadLabel );
		keywordEdit = findViewById( ViewIds.keywordEdit );
		keywordEdit.addTextChangedListener(this);
		setupLabels();

		listView.setOnItemClickListener(this);
		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);

		// The bottom bar is shared with other screens; edit mode later shows layoutTrackInterval
		// and layoutSaveDay, and layoutTrackDay is shown whenever rows exist.
		UiHelper.setVisibility( bottomBar.layoutTrackDay, View.GONE );
		UiHelper.setVisibility( bottomBar.layoutTrackInterval, View.GONE );
		UiHelper.setVisibility( bottomBar.layoutSaveDay, View.GONE );
		UiHelper.setVisibility( bottomBar.layoutShareDevice, View.GONE );
		UiHelper.setVisibility( bottomBar.layoutExtra, View.GONE );

		adapter = new OptionListAdapter(this, items);
		adapter.defaultStyle = android.R.style.TextAppearance_Small;
		listView.setAdapter(adapter);
		// Fast scroll is switched on when the user drags or flings; onTick switches it off after
		// an idle spell.
		listView.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
				switch( scrollState ) {
					case SCROLL_STATE_IDLE:
						idleScrolling = true;
						lastScrollMark = scrollCounter;
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
					case SCROLL_STATE_FLING:
						idleScrolling = false;
						if (!listView.isFastScrollEnabled())
							listView.setFastScrollEnabled(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollCounter++;
			}
		});

		// With zero attachments the OK button finishes; the return skips everything below, so no
		// timer starts and no back callback is added.
		if (0 == (attachmentCount = JNIOMapSrv.DbGetMapSaList0())) {
			oFun.showOkDialog(this, null,
					LangUtil.translate("标签附件库为空，无需整理。")
					, (DialogInterface.OnClickListener) (dialogInterface, i) -> finish()
					, LangUtil.translate("确定"));
			return;
		}
		showUnloadTip = JNIOCommon.GetShowScanUnloadTip();
		if (showUnloadTip)
			scanUnloadSwitch.setCheck( true );


		UiHelper.setVisibility( tipLayout, showUnloadTip ? View.VISIBLE : View.GONE );
		UiHelper.setVisibility( panelLayout, View.GONE );

		// attachments is still null here, so this only empties the list and hides layoutTrackDay.
		refreshList();
		// Returning false leaves the IME's default Done handling in place.
		keywordEdit.setOnEditorActionListener((textView, i, keyEvent) -> {
			if (EditorInfo.IME_ACTION_DONE == i) {
				onFilterChanged();
			}
			return false;
		});
		// filterTimer's ticks only drive the fast-scroll check in onTick.
		filterTimer.start(100, 500);

		// Back goes through exitActivity so that a deletion is reported to the caller.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				exitActivity();
			}
		} );
	}

	@Override
	protected void onDestroy() {
		// scanTimer is otherwise stopped only when onScanFinished dismisses the progress dialog.
		scanTimer.stop();
		filterTimer.stop();
		super.onDestroy();
	}

	void setupLabels() {
		UiHelper.setText( topBar.titleText, LangUtil.translate("清理未关联的附件"));
		UiHelper.setText( topBar.rightButton, LangUtil.translate("扫描"));
		UiHelper.setText( bottomBar.buttonBack, LangUtil.translate("反选"));
		UiHelper.setText( bottomBar.buttonOk, LangUtil.translate("删除"));
		UiHelper.setText( bottomBar.buttonShareA, LangUtil.translate("编辑"));

		UiHelper.setText( scanHintText, LangUtil.translate("扫描未加载的对象"));
		UiHelper.setText( filterLabel, LangUtil.translate("关键字过滤"));
		UiHelper.setHint( keywordEdit, LangUtil.translate("您可以输入关键字进行过滤") );
	}

	@Override
	public void onClick(View view) {
		if (view == topBar.leftButton) {
			exitActivity();

		} else if (view == topBar.rightButton) {
			// scanState is cleared before the timer starts so that a 1 from an earlier scan cannot
			// end this one at once.
			scanState = 0;
			scanTimer.start(100, 500);
			// Example: with the tip shown and the switch unchecked, scanUnloaded becomes false and
			// the Yes/No dialog must be confirmed before startScan runs.
			scanUnloaded = true;
			if (showUnloadTip) {
				scanSwitchOn = scanUnloadSwitch.isChecked();
				scanUnloaded = scanSwitchOn;
				if (!scanSwitchOn) {
					oFun.showYesNoDialog(this, null,
									LangUtil.translate("未勾选[扫描未加载的对象]。\n" +
													"扫描结果可能包含仍被未加载对象使用的附件，\n" +
													"删除后这些对象可能无法正常显示附件。\n\n" +
													"是否继续？"),
									(dialogInterface, i) -> startScan()
									, LangUtil.translate("是")
									, (dialogInterface, i) -> {
									}, LangUtil.translate("否"));
					return;
				}
			}
			startScan();

		} else if (view == bottomBar.buttonBack) {
			// Inverts every row's selection, including rows preselected by refreshList.
			for (int i = 0; i < items.size(); i++) {
				TreeNode node = items.get(i);
				node.selected = !node.selected;
			}
			adapter.notifyDataSetChanged();

		} else if (view == bottomBar.buttonOk) {
			if (warnIfNoneSelected())
				return;

			// After a scan that skipped unloaded objects, confirming this warning deletes with no
			// second dialog; otherwise deleteSelected(true) asks for its own confirmation.
			if (!scanUnloaded) {
				oFun.showYesNoDialog(this, null,
								LangUtil.translate("所选附件可能仍被未加载对象使用。\n" +
												"继续删除可能导致这些对象丢失附件。\n\n" +
												"是否继续？"),
								(dialogInterface, i) -> deleteSelected(false)
								, LangUtil.translate("是")
								, null, LangUtil.translate("否"));
				return;
			}
			deleteSelected(true);

		} else if (view == bottomBar.buttonShareA) {
			// Editing toggles the row layout index and two bottom rows; in edit mode a row action
			// toggles selection instead of opening the menu.
			editMode = !editMode;
			UiHelper.setText( bottomBar.buttonShareA, LangUtil.translate(editMode ? "取消" : "编辑") );
			UiHelper.setVisibility( bottomBar.layoutTrackInterval, editMode ? View.VISIBLE : View.GONE );
			UiHelper.setVisibility( bottomBar.layoutSaveDay, editMode ? View.VISIBLE : View.GONE );
			// row layout: 3 in edit mode, 4 otherwise
			for (TreeNode node : items)
				node.index = editMode ? 3 : 4;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemAction(ArrayAdapter parent, int position, View view, TreeNode node, Object param) {
		if (node == null) return;
		if (editMode) {
			node.selected = !node.selected;
			adapter.notifyDataSetChanged();
			return;
		}
		// hidden carries bExtError from refreshList, so a row whose file is missing only shows a
		// toast.
		if (node.hidden) {
			oFun.showToast(this, LangUtil.translate("文件不存在"));
			return;
		}
		showAttachmentMenu(node);
	}

	@Override
	public void onTick(Timer2 timer) {
		// Any tick that is not from scanTimer comes from filterTimer.
		if (timer == scanTimer) {
			onScanFinished();
			return;
		}
		tickCount++;
		// Example: the list goes idle with scrollCounter at 57, so lastScrollMark is 57; if the
		// counter is still 57 at tick 20, fast scroll is turned off.
		if (idleScrolling && tickCount % 10 == 0) {
			if (scrollCounter == lastScrollMark && listView.isFastScrollEnabled())
				listView.setFastScrollEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		onFilterChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (adapterView == listView) {
			TreeNode node = items.get(i);
			if (node == null) return;
			LangUtil.touch(node.code);
			// Only rows of type 12 toggle, and refreshList builds every row with that code.
			if (itemViewType != node.code) return;
			node.selected = !node.selected;
			adapter.notifyDataSetChanged();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative status means the helper handled the result; only a negative one reaches
		// processResult.
		int status = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (status >= 0) {
			return;
		}
		UiHelper.processResult(resultCode, data);
	}

	void startScan() {
		showProgress(LangUtil.translate("正在扫描"));
		// The scan result is not passed back directly; completion is signalled only through
		// scanState, which scanTimer polls.
		new Thread() {
			public void run() {
				scanState = 0;
				scanAttachments();
				scanState = 1;
			}
		}.start();
	}

	void showProgress(String text) {
		// Only one progress dialog exists at a time; a second call keeps the one already showing.
		if (progressDialog != null) return;
		progressDialog = oFun.showProgressDialog(this, LangUtil.format("%s, %s ...", text, LangUtil.translate("请稍候")), null);
	}

	boolean warnIfNoneSelected() {
		int selectedCount = TreeNode.countShown( items );
		if (selectedCount<=0) {
			oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
			return true;
		}
		return false;
	}

	void showAttachmentMenu(TreeNode node) {
		// refreshList stores the attachment id in lastTime.
		final long attaId = node.lastTime;
		final VcMapSignAttachment attachment = JNIOMapSrv.DbGetMapSaInfo(attaId, true);
		// If the info lookup fails, extension is "" and typeBytes is null.
		final String extension = (attachment != null) ? DataUtils.bytesToString( attachment.strExtTypeName ) : "";
		final byte[] typeBytes = (attachment != null) ? attachment.strExtTypeName : null;
		// A listed extension makes the last menu entry an import through KmlExportActivity instead
		// of opening with an external program.
		boolean isKnownFormat = Arrays.asList(("ovobj/ovjsn/ovkml/ovkmz/ovmod/ovctp/ovmkt/ovtyp/ovgld/ovimg/ovmap/ovgfa/"
				+ "ovsfc/ovsfp/ovdtb/ovocj/ovocp/ovcad/ovluc/dxf/dwg").split("/"))
				.contains(extension);

		final ArrayList<String> labels = new ArrayList<>();
		final ArrayList<Integer> ids = new ArrayList<>();
		// The type checks run in order and only the first match adds entries; manualAction is
		// always appended last. Example: an image gives three entries, namely view, save and the
		// open/import entry.
		if (JNIOCommon.IsImageExt(typeBytes, true)) {
			labels.add(LangUtil.translate("查看图片")); ids.add(eAttachMenuId.previewImage);
			labels.add(LangUtil.translate("保存到相册")); ids.add(eAttachMenuId.saveImage);
		} else if (JNIOCommon.IsAudioExt(typeBytes)) {
			labels.add(LangUtil.translate("播放声音"));
			ids.add("ovsml".equals(DataUtils.bytesToString(typeBytes)) ? eAttachMenuId.audioVideo : eAttachMenuId.previewAudio);
		} else if (JNIOCommon.IsSpeexExt(typeBytes)) {
			labels.add(LangUtil.translate("播放声音"));
			ids.add(eAttachMenuId.previewSpx);
		} else if (JNIOCommon.IsTxtExt(typeBytes)) {
			labels.add(LangUtil.translate("文本预览")); ids.add(eAttachMenuId.previewTxt);
		} else if (JNIOCommon.IsHtmlExt(typeBytes)) {
			labels.add(LangUtil.translate("网页预览")); ids.add(eAttachMenuId.previewHtml);
		} else if (JNIOCommon.IsOfficeExt(typeBytes) || JNIOCommon.IsPdfExt(typeBytes)) {
			labels.add(LangUtil.translate("预览"));
			ids.add(eAttachMenuId.previewDocument);
		} else if (oFun.isVideoExt(DataUtils.bytesToString(typeBytes))) {
			labels.add(LangUtil.translate("查看录像")); ids.add(eAttachMenuId.previewMedia);
		}

		labels.add(LangUtil.translate(isKnownFormat ? "导入" : "使用外部程序打开"));
		ids.add(eAttachMenuId.manualAction);

		final String[] labelArray = labels.toArray(new String[0]);
		final Integer[] idArray = ids.toArray(new Integer[0]);
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("标签附件"), labelArray,
				(dialogInterface, which) -> {
					// idArray runs parallel to labelArray, so which picks the matching action;
					// out-of-range values are ignored.
					if (which < 0 || which >= idArray.length) return;
					int actionId = idArray[which];
					switch (actionId) {
						case eAttachMenuId.previewImage:
							SignAttachMgrActivity.showImageAttach(this, attaId, null, 0, 0);
							return;
						case eAttachMenuId.saveImage: {
							byte[] imgData = JNIOMapSrv.GetMapSaDataBuf(attaId);
							// From SDK 33 the image is saved without a storage check; below that,
							// checkPermission (request code 23003) must return true first.
							if (Build.VERSION.SDK_INT >= 33
									|| oFun.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003)) {
								if (oFun.saveImageToAlbum(this, imgData))
									oFun.showToast(this, LangUtil.translate("保存成功"));
								else
									oFun.showToast(this, LangUtil.translate("未知错误"));
							}
							return;
						}
						case eAttachMenuId.audioVideo:
						case eAttachMenuId.previewAudio:
						case eAttachMenuId.previewSpx: {
							Bundle bundle = new Bundle();
							bundle.putLong("lLongData", attaId);
							UiHelper.startActivityForDefaultResult(this, AudioPlayActivity.class, bundle);
							return;
						}
						case eAttachMenuId.previewTxt:
							SignAttachMgrActivity.previewTextAttach(this, attaId);
							return;
						case eAttachMenuId.previewHtml:
							SignAttachMgrActivity.previewHtmlAttach(this, attaId);
							return;
						case eAttachMenuId.previewDocument:
							SignAttachMgrActivity.openDocumentAttach(this, attaId, extension);
							return;
						case eAttachMenuId.previewMedia:
						case eAttachMenuId.manualAction: {
							String[] attachFile = new String[1];
							boolean openMedia = (actionId == eAttachMenuId.previewMedia);
							// attachFile[0] receives the extracted path; a failed extraction ends
							// the action here.
							if (!oFun.extractAttachmentFile(this, attaId, attachFile, true))
								return;

							// Known map formats go to import before any attempt to open them.
							if (isKnownFormat) {
								Bundle bundle = new Bundle();
								bundle.putString("strFilePath", attachFile[0]);
								UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, bundle);
								return;
							}

							// Speex data is saved to a temp file and decoded to a temp .wav; the
							// raw file is always deleted, and the .wav is deleted as well if
							// decoding fails.
							if (extension.equals("spx")) {
								String wavFile = oFun.getTempFilePath(null);
								byte[] wavBytes = DataUtils.utf8Bytes(wavFile);
								if (!JNIOMapSrv.SaveMapSaDataToFile(attaId, wavBytes)) {
									String msg = LangUtil.translate("释放文件失败");
									oFun.showToast(this, msg);
									return;
								}
								attachFile[0] = oFun.getTempFilePath("wav");
								boolean success = JNIOCommon.SpeexDecodeFile(wavBytes, DataUtils.utf8Bytes(attachFile[0]));
								MapFunctions.deleteFileIfExists(wavFile);
								if (!success) {
									MapFunctions.deleteFileIfExists(attachFile[0]);
									String msg = LangUtil.translate("转换文件失败");
									oFun.showToast(this, msg);
									return;
								}
							}
							// openMedia is true only for previewMedia.
							FileOpener.open(this, attachFile[0], extension, openMedia);
						}
					}
				});
	}

	void deleteSelected(boolean warn) {
		final String confirmMessage = LangUtil.translate("您确定要删除所选定的附件吗？");
		ArrayList<Long> ids = new ArrayList<>();
		ArrayList<TreeNode> removeItems = new ArrayList<>();
		// Selection is read when the action runs, so it reflects the rows at confirmation time,
		// not when the dialog opened.
		final Runnable action = () -> {
			for (TreeNode node : items) {
				if (!node.selected)
					continue;
				ids.add(node.lastTime);
				removeItems.add(node);
			}
			if (!ids.isEmpty()) {
				// Rows are removed after the loop over items has ended, since removing during that
				// loop would break the iteration.
				for (TreeNode node : removeItems)
					items.remove(node);
			}
			if (!ids.isEmpty()) {
				// All selected ids go to the native store in one call.
				JNIOMapSrv.DelMapSaList(oFun.toLongArray(ids.toArray(new Long[0])));
				dataChanged = true;
				// Example: attachments with ids 5, 7 and 9 and row 7 selected leave [5, 9], so a
				// later keyword change cannot bring 7 back.
				if (attachments != null) {
					ArrayList<VcMapSignAttachment> kept = new ArrayList<>();
					for (VcMapSignAttachment attachment : attachments)
						if (!ids.contains(attachment.idAtta))
							kept.add(attachment);
					attachments = kept.toArray(new VcMapSignAttachment[0]);
				}
			}
			adapter.notifyDataSetChanged();

			UiHelper.setVisibility(bottomBar.layoutTrackDay, items.isEmpty() ? View.GONE : View.VISIBLE);
			// This shows the number of rows still listed, which can be fewer than the scan total
			// when a keyword filter is active.
			UiHelper.setText(countText, LangUtil.fillPlaceholders(LangUtil.translate("共[%1]个附件"), items.size()));
		};

		DialogInterface.OnClickListener onYes = (dialogInterface, i) -> action.run();
		// warn true shows a confirmation; false deletes at once.
		if (warn)
			oFun.showConfirmDialog(this, null, confirmMessage, onYes);
		else
			action.run();
	}

	void refreshList() {
		// Matching is a case-insensitive substring test on the name; for example, keyword "Pic"
		// becomes "pic" and matches "MyPicture.jpg".
		String keyword = UiHelper.getText(keywordEdit).toLowerCase();
		items.clear();
		if (attachments != null) {
			for (VcMapSignAttachment attachment : attachments) {
				// Attachments with bTmp equal to 2 are never listed.
				if (attachment.bTmp == 2)
					continue;
				String name = DataUtils.bytesToString(attachment.strName);
				if (!keyword.isEmpty() && !name.toLowerCase().contains(keyword))
					continue;
				String title = LangUtil.translate("附件ID") + ": " + attachment.idAtta + "\n"
						+ LangUtil.translate("名称") + ": " + DataUtils.bytesToString(attachment.strName) + "\n"
						+ LangUtil.translate("类型") + ": " + DataUtils.bytesToString(attachment.strExtTypeName) + "\n"
						+ LangUtil.translate("大小") + "(" + LangUtil.translate("字节") + "): " + JNIOCommon.hfmtnum(attachment.nDataLen) + "\n"
						+ LangUtil.translate("修改时间") + ": " + DateUtil.formatDateTime(attachment.tModify, "yyyy/mm/dd hh:mi:ss") + "\n"
						+ LangUtil.translate("创建时间") + ": " + DateUtil.formatDateTime(attachment.tCreate, "yyyy/mm/dd hh:mi:ss");

				TreeNode node = new TreeNode(title, itemViewType);
				// row layout: 3 in edit mode, 4 otherwise
				node.index = editMode ? 3 : 4;

				node.tag = ResourceIds2.attachmentIcon;
				node.lastTime = attachment.idAtta;
				node.pinned = (attachment.bExtSave != 0);
				node.hidden = (attachment.bExtError != 0);
				// Any other non-zero bTmp makes the row editable and preselects it for deletion.
				node.editable = (attachment.bTmp != 0);
				node.selected = (attachment.bTmp != 0);
				node.data = attachment.strExtTypeName;
				node.holder = this;

				// Rows that fail the keyword test were skipped above, so with a keyword every
				// remaining row is marked and drawn in red.
				if (!keyword.isEmpty() && name.toLowerCase().contains(keyword)) {
					node.matched = true;
					node.query = keyword;
					node.matchLevel = Color.RED;
				}

				items.add(node);
			}
		}

		// Shown only when there are rows to act on.
		UiHelper.setVisibility(bottomBar.layoutTrackDay, items.isEmpty() ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	void onFilterChanged() {
		// Runs on every text change and again on IME Done, so each call rebuilds the whole list.
		refreshList();
	}

	void exitActivity() {
		// After any deletion, the caller gets a result with an empty bundle instead of a plain
		// finish.
		if (dataChanged) {
			Bundle bundle = new Bundle();
			UiHelper.finishWithResult(this, bundle);
		} else
			finish();
	}

	public void onScanFinished() {
		// Ticks before the scan thread sets scanState to 1 do nothing.
		if (scanState != 1)
			return;
		// The dialog is dismissed and the timer stopped together, so the later steps run once per
		// scan.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			scanTimer.stop();
		}
		if (attachments == null) {
			oFun.showMessage(this, null, LangUtil.translate("未扫描到数据"));
		}
		refreshList();
		// The count is the full scan size, regardless of the keyword filter.
		UiHelper.setText(countText, LangUtil.fillPlaceholders(LangUtil.translate("共[%1]个附件"),
				attachments == null ? 0 : attachments.length));
	}

	void scanAttachments() {
		// Runs on the scan thread; scanState is set to 1 only after this assignment.
		attachments = JNIOMapSrv.FilterSaNotInSet(scanUnloaded);
	}

	/**
	 * Action ids held in idArray alongside the menu labels; each value is distinct, so the switch
	 * maps each one to a single action.
	 */
	static class eAttachMenuId {
		static final int previewImage = 21;
		static final int audioVideo = 23;
		static final int previewAudio = 22;
		static final int previewSpx = 24;
		static final int previewTxt = 25;
		static final int previewHtml = 26;
		static final int previewDocument = 27;
		static final int previewMedia = 28;
		static final int saveImage = 29;
		static final int manualAction = 30;
	}
}
