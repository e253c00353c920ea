/*
 * Lets the user choose one master sign and a list of signs to merge into it, then runs the native
 * sign attachment merge. Ids come in from the launching intent, from a selection activity, from a
 * distance search or from a map pick that relaunches this activity. They all pass through
 * addMergedIds, which drops duplicates and the master and appends list rows. The items list backs
 * the adapter and is the source of truth: syncMergedIds rebuilds mergedIds from it after each
 * change. Merging is done twice, first as a test that yields a summary, then for real after
 * confirmation.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SignAttaMergeActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Filled in by each native merge call; a negative iRet means the merge failed and the returned
	 * text is shown as the error.
	 */
	VcSignAttaMergeDetail mergeDetail;

	TextView titleView;
	Button backButton;
	TrackSetViews actionBar;
	ListView listView;
	TextView masterLabel;
	TextView masterHint;
	TextView setMasterLabel;
	TextView masterNameView;
	TextView mergedLabel;
	TextView mergedHint;
	TextView deleteMergedLabel;
	SlipButton deleteSwitch;
	Button selectButton;
	Button mergeButton;
	/**
	 * Request codes that onActivityResult uses to tell a master pick from a merged-list pick.
	 */
	final int requestSelectMaster = 10001;
	final int requestSelectMerged = 100002;

	CommandProgressDialog progressDialog = null;
	/**
	 * Id of the master sign; 0 means none is set, which blocks merging and distance picking.
	 */
	int masterId;
	/**
	 * Mirror of the sortOrder ids in items, in list order, or null when the list is empty.
	 */
	int[] mergedIds = null;
	/**
	 * Written on the worker thread in addMergedIds and read by the main-thread callback it posts.
	 */
	int addedCount = 0;
	/**
	 * Holds TreeNode rows: sortOrder is the object id, description its name, and selected the
	 * checkbox state.
	 */
	ArrayList items = new ArrayList();
	OptionListAdapter adapter = null;

	/**
	 * Intent arguments read by readIntentArgs; onCreate uses them to restore state after a map
	 * pick or to seed the lists.
	 */
	int objId = 0;
	int[] initialIds = null;
	boolean deleteAtta = false;

	int mergeFlags = 0;

	final int itemType = 101;

	/**
	 * Can run on a worker thread: it only computes new rows there and posts the list mutation to
	 * the main thread. Example with mergedIds {5,7}, newIds {7,9,3} and master 3: the difference
	 * gives {9,3}, the concatenation {5,7,9,3}, and the filter {5,7,9}. The loop skips 3 and adds
	 * 9, so the result reports 1 added and 2 ignored.
	 */
	private void addMergedIds(int[] newIds, boolean notify) {
		int[] mergedOld = null;

		// An empty input adds nothing; with notify set the user is told that zero signs were
		// added.
		if (newIds == null || newIds.length == 0) {
			syncMergedIds();
			if (notify) {
				ThreadUtil.runOnMain(() -> showAddResult(0, 0));
			}

			return;
		}

		if (mergedIds == null) {
			mergedIds = newIds;
			mergedOld = newIds;
		} else {
			// Only ids not yet in the merge list are added
			Integer[] dstIds = oFun.difference(oFun.toBoxedArray(newIds),
					oFun.toBoxedArray(mergedIds));
			mergedOld = oFun.toPrimitiveArray(dstIds);
			// Every new id is already listed, so nothing is added and all of them are reported as
			// ignored.
			if (mergedOld == null || mergedOld.length == 0) {
				syncMergedIds();
				if (notify) {
					ThreadUtil.runOnMain(() -> showAddResult(0, newIds.length));
				}

				return;
			}

			mergedIds = oFun.toPrimitiveArray(oFun.concatArrays(oFun.toBoxedArray(mergedIds),
					oFun.toBoxedArray(mergedOld)));
		}

		if (mergedIds == null) {
			syncMergedIds();
			return;
		}

		// The master sign never stays in the merge list
		if (this.masterId != 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mergedIds = Arrays.stream(mergedIds)
						.filter(el -> el != SignAttaMergeActivity.this.masterId)
						.toArray();
			} else {
				mergedIds = oFun.removeValue(mergedIds, this.masterId);
			}
		}

		this.addedCount = 0;
		final ArrayList newItems = new ArrayList();
		// Only the ids not yet listed get rows, and the master is skipped even if it was among
		// them.
		for (final int cur_id : mergedOld) {
			if (cur_id == this.masterId) {
				continue;
			}

			String strName = MapFunctions.getObjItemName(cur_id, null);
			TreeNode item = new TreeNode("", this.itemType);
			item.index = 1;
			item.description = strName;
			item.sortOrder = cur_id;

			addedCount++;
			newItems.add(item);
		}

		// Items is touched only on the main thread because the adapter reads it. syncMergedIds
		// then replaces the array built above with the ids actually in the list.
		ThreadUtil.runOnMain(() -> {
			SignAttaMergeActivity.this.items.addAll(newItems);
			SignAttaMergeActivity.this.syncMergedIds();
			SignAttaMergeActivity.this.refreshItems();

			if (notify) {
				showAddResult(addedCount, newIds.length);
			}
		});
	}

	/**
	 * The short message is used only when every requested id was added. Any other case reports the
	 * added count and total minus count as ignored, including 0 and 0.
	 */
	private void showAddResult(int count, int total) {
		if (count > 0 && count == total) {
			oFun.showMessage(this, null,
					LangUtil.fillPlaceholders(LangUtil.translate("新加%1个标签"), count));
		} else {
			oFun.showMessage(this, null,
					LangUtil.fillPlaceholders(LangUtil.translate("新加%1个标签,忽略%2个标签"), count, total - count));
		}
	}

	/**
	 * Renumbers every row from 1 in list order, so call it after each add or remove to keep the
	 * numbers consecutive.
	 */
	public void refreshItems() {
		if (!items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				final TreeNode item = (TreeNode) items.get(i);
				item.title = LangUtil.translate("序号") + ": " + (i + 1) + "\n"
						+ LangUtil.translate("标签名称") + ": " + item.description;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Call it after every change to items; replaceItem indexes mergedIds by list position and
	 * expects the two to line up.
	 */
	public void syncMergedIds() {
		if (items.isEmpty()) {
			mergedIds = null;
			return;
		}

		mergedIds = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			TreeNode item = (TreeNode) items.get(i);
			mergedIds[i] = item.sortOrder;
		}
	}

	/**
	 * Returns -1 for an index outside the list, -2 when the object fails the native type check,
	 * and 1 otherwise. A 0 or unknown id removes the row instead of replacing it. Every path that
	 * takes the native object lock releases it before returning.
	 */
	int replaceItem(int itemIndex, int newItemId) {
		if (itemIndex < 0 || itemIndex >= items.size()) {
			return -1;
		}
		VcObjItem item;

		JNIOMapSrv.LockObj(true);

		item = JNIOMapSrv.GetObjItemFromTree(newItemId, false);
		if (newItemId == 0 || item == null) {
			JNIOMapSrv.UnLockObj(true);
			items.remove(itemIndex);
			syncMergedIds();
			refreshItems();
			return 1;
		}

		if (!JNIOCommon.IsObjItemBufTypeOk(item.lpThis, 7)) {
			JNIOMapSrv.UnLockObj(true);
			return -2;
		}

		// mergedIds is written in place, which relies on it matching items position by position.
		mergedIds[itemIndex] = newItemId;
		TreeNode node = (TreeNode) items.get(itemIndex);
		node.sortOrder = newItemId;
		node.description = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(item.lpThis, 0));

		JNIOMapSrv.UnLockObj(true);
		refreshItems();

		return 1;
	}

	/**
	 * Shows at most one dialog; later calls do nothing until dismissProgress clears the field.
	 */
	void showProgress(String strTitle) {
		if (progressDialog != null) {
			return;
		}
		progressDialog = oFun.showProgressDialog(this,
				LangUtil.format("%s, %s ...", strTitle, LangUtil.translate("请稍候")), null);
	}

	void pickByDistance() {
		InputDialogHelper.showSimpleInputDialog(this,
				txt -> {
					// Input is in meters
					final double maxDist = JNIOCommon.atof(txt) / 1000.0;
					// Rejects zero, negative and near-zero distances before any search runs.
					if (maxDist < 0.000001) {
						oFun.showMessage(SignAttaMergeActivity.this, null,
								LangUtil.translate("距离无效"));
						return;
					}

					int[] ptId = JNIOCommon.GetSign2Dist(SignAttaMergeActivity.this.masterId, maxDist);
					if (ptId != null) {
						showProgress(LangUtil.translate("正在加载数据"));

						// Adding can be slow, so it runs off the main thread; addMergedIds posts
						// its own UI updates and dismissProgress posts the dismissal.
						ThreadUtil.runOnThread(() -> {
							addMergedIds(ptId, true);
							dismissProgress();
						});
					} else {
						oFun.showMessage(SignAttaMergeActivity.this, null, LangUtil.translate("没有任何标签对象"));
					}
				},
				LangUtil.translate("距离"),
				LangUtil.format("%s", LangUtil.translate("自动获取主标签指定距离的标签，单位为米")), "",
				null, null, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of zero or more means the helper already handled this request.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}

		if (requestCode == requestSelectMaster) {
			// The do/while(false) block lets each failed check break out and leave masterId
			// unchanged.
			do {int[] ptId = MapObjSelActivity.resultIds;
				// A master pick must return exactly one id.
				if (ptId == null || ptId.length != 1) {
					break;
				}
				int itemId = ptId[0];
				if (mergedIds != null && JNIOCommon.IsDwordInList(itemId, mergedIds, mergedIds.length)) {
					oFun.showMessage(this, null,
							LangUtil.translate("操作已被忽略。标签已存在于被合并的列表中。"));
					break;
				}
				// When this call returns true, the master id is not taken.
				if (MapFunctions.setObjItemNameToView(masterNameView, itemId)) {
					break;
				}

				this.masterId = itemId;
			} while (false);
		} else if (requestCode == requestSelectMerged) {
			showProgress(LangUtil.translate("正在加载数据"));

			ThreadUtil.runOnThread(() -> {
				addMergedIds(MapObjSelActivity.resultIds, true);
				dismissProgress();
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == mergeButton) {
			if (!oFun.showVipRequired(this,
					LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("标签附件合并")))) {
				return;
			}

			// Checked in order, so a missing master is reported before an empty merge list.
			if (this.masterId == 0 || this.mergedIds == null || mergedIds.length == 0) {
				String strMsg = LangUtil.translate(this.masterId == 0 ? "请设置主标签" : "请设置被合并标签");
				oFun.showMessage(this, null, strMsg);
				return;
			}

			// Read once here, so the real merge uses the switch state from the test run even if it
			// changes while the dialog is open.
			boolean delSign = deleteSwitch.isChecked();
			// Test run first, the real merge happens after confirmation
			mergeFlags = JNIODef.SA_MERGE_FLAG_TEST;
			if (delSign) {
				mergeFlags |= JNIODef.SA_MERGE_FLAG_DEL_SIGN;
			}

			mergeDetail = new VcSignAttaMergeDetail();
			// The test run returns the summary that the user confirms; a failure stops here with
			// its message.
			String strMsg = DataUtils.bytesToString(JNIOMapSrv.MergeObjMapSignAtta(mergeDetail, this.masterId,
					this.mergedIds, this.mergeFlags, true));
			if (mergeDetail.iRet < 0) {
				oFun.showMessage(this, null, strMsg);
				return;
			}
			strMsg += "\n\n";

			strMsg += LangUtil.translate("确定要继续吗？");

			oFun.showConfirmDialog(this, null, strMsg, (dlg, btn) -> {
				mergeDetail = new VcSignAttaMergeDetail();
				// Flags are rebuilt without the test flag, so this call performs the actual merge.
				mergeFlags = 0;
				if (delSign) {
					mergeFlags |= JNIODef.SA_MERGE_FLAG_DEL_SIGN;
				}

				String msg = DataUtils.bytesToString(JNIOMapSrv.MergeObjMapSignAtta(
						mergeDetail, SignAttaMergeActivity.this.masterId,
						mergedIds, mergeFlags, true));
				if (mergeDetail.iRet < 0) {
					oFun.showMessage(SignAttaMergeActivity.this, null, msg);
					return;
				}

				oFun.showActionDialog(SignAttaMergeActivity.this, null,
						LangUtil.translate("操作成功"), (d, w) -> {
							// After success every field, the switch, the master name and the list
							// are reset, and the map is redrawn.
							SignAttaMergeActivity.this.masterId = 0;
							SignAttaMergeActivity.this.mergedIds = null;
							SignAttaMergeActivity.this.deleteAtta = false;
							deleteSwitch.setCheck(false);
							UiHelper.setTextIfChanged(masterNameView, "");
							SignAttaMergeActivity.this.items.clear();
							adapter.notifyDataSetChanged();
							JNIOmClient.RedrawAllMap();
						}, LangUtil.translate("确定"));
			});
		} else if (v == actionBar.buttonBack) {
			String[] options = new String[]
					{
							LangUtil.translate("从收藏夹选取"),
							LangUtil.translate("指定距离选取"),
							LangUtil.translate("在地图上选取")
					};

			InputDialogHelper.showItemsDialog(this, LangUtil.translate("添加"), options,
					(dlg, which) -> {
						if (which == 0) {
							Bundle atta = new Bundle();
							atta.putInt("idObjType", 7);
							atta.putBoolean("bSignOnGroup", true);
							atta.putBoolean("bSelMore", true);
							atta.putBoolean("bGetSignId", true);
							atta.putInt("iCompFav", 2);
							UiHelper.startActivityForResultWithExtras(SignAttaMergeActivity.this,
									MapObjSelActivity.class, requestSelectMerged, atta);
						} else if (which == 1) {
							if (SignAttaMergeActivity.this.masterId == 0) {
								oFun.showMessage(this, null,
										LangUtil.translate("请设置主标签"));
								return;
							}

							pickByDistance();
						} else if (which == 2) {
							// Pick on the map, then come back to this activity with the current state
							AppSettings.mapPickMode = true;
							Bundle atta = new Bundle();
							atta.putInt("idMaster", SignAttaMergeActivity.this.masterId);
							atta.putIntArray("idList", SignAttaMergeActivity.this.mergedIds);
							atta.putBoolean("bDelAttaMerge", deleteSwitch.isChecked());
							ActivityHolder.mainActivity.setPendingTarget(SignAttaMergeActivity.this.getClass(), atta, null);
							UiHelper.finishWithResult(SignAttaMergeActivity.this, 20001, null);
							oFun.showToast(ActivityHolder.mainActivity,
									LangUtil.translate("点击标签对象完成选取操作"));
						}
					});
		} else if (v == actionBar.buttonOk) {
			// Selects every row for the bulk actions below.
			for (int i = items.size() - 1; i >= 0; i--) {
				TreeNode node = (TreeNode) items.get(i);
				node.selected = true;
			}
			adapter.notifyDataSetChanged();
		} else if (v == actionBar.buttonShareA) {
			for (int i = items.size() - 1; i >= 0; i--) {
				TreeNode node = (TreeNode) items.get(i);
				// Inverts the selection of every row.
				node.selected = !node.selected;
			}
			adapter.notifyDataSetChanged();
		} else if (v == actionBar.buttonShareB) {
			int selectedCount = countChecked();
			if (selectedCount < 1) {
				oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}

			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// Walks backwards so removing a row does not shift the indices still to be
				// visited.
				for (int i = items.size() - 1; i >= 0; i--) {
					TreeNode node = (TreeNode) items.get(i);
					if (node.selected) {
						items.remove(i);
					}
				}
				syncMergedIds();
				refreshItems();
			};

			oFun.showConfirmDialog(this, null,
					LangUtil.translate("确定要删除选中的条目吗？"), listener);
		} else if (v == actionBar.buttonShareC) {
			int length = items.size();
			if (length == 0) {
				oFun.showToast(this, LangUtil.translate("请先添加标签"));
				return;
			}

			int selectedCount = countChecked();
			// The swap needs exactly one selected row, so the loop below always finds an index.
			if (selectedCount != 1) {
				oFun.showToast(this, LangUtil.translate("请选择单个条目"));
				return;
			}

			int index = -1;
			for (int i = items.size() - 1; i >= 0; i--) {
				TreeNode node = (TreeNode) items.get(i);
				if (node.selected) {
					index = i;
				}
			}
			if (index == -1) {
				return;
			}

			// Swap the selected item with the current master
			TreeNode item = (TreeNode) items.get(index);
			int newItemId = item.sortOrder;
			// Stops before changing the list or master when the name update returns true.
			if (MapFunctions.setObjItemNameToView(masterNameView, newItemId)) {
				return;
			}
			int itemId = this.masterId;
			// The old master takes the row's place; with no master (0) the row is simply removed.
			// masterId changes only when replaceItem succeeds.
			if (replaceItem(index, itemId) > 0) {
				this.masterId = newItemId;
			}
		} else if (v == selectButton || v == masterNameView) {
			Bundle atta = new Bundle();
			atta.putInt("idObjType", 7);
			atta.putBoolean("bGetSignId", true);
			atta.putInt("iCompFav", 2);
			UiHelper.startActivityForResultWithExtras(this,
					MapObjSelActivity.class, requestSelectMaster, atta);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intent arguments must be read before the views are set up from them below.
		readIntentArgs();
		setContentView(LayoutIds.sign_atta_merge);
		listView = (ListView) findViewById(ViewIds.list_main);
		titleView = (TextView) findViewById(ViewIds.text_title);
		backButton = (Button) findViewById(ViewIds.btn_back);
		mergeButton = (Button) findViewById(ViewIds.btn_ok);
		actionBar = new TrackSetViews(this);

		masterLabel = (TextView) findViewById(ViewIds.text_master);
		masterHint = (TextView) findViewById(ViewIds.text_master_hint);
		setMasterLabel = (TextView) findViewById(ViewIds.text_set_master);
		masterNameView = (TextView) findViewById(ViewIds.text_master_name);
		mergedLabel = (TextView) findViewById(ViewIds.text_merged);
		mergedHint = (TextView) findViewById(ViewIds.text_merged_hint);
		deleteMergedLabel = (TextView) findViewById(ViewIds.text_delete_merged);
		deleteSwitch = (SlipButton) findViewById(ViewIds.slip_delete_merged);
		selectButton = (Button) findViewById(ViewIds.btn_select_master);

		setupLabels();

		listView.setOnItemClickListener(this);

		UiHelper.setVisibilityIfChanged(mergeButton, View.VISIBLE);
		mergeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		actionBar.setClickListener(this);
		selectButton.setOnClickListener(this);
		masterNameView.setOnClickListener(this);

		// The adapter wraps this same items list, so every mutation followed by
		// notifyDataSetChanged shows up in the ListView.
		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);

		refreshItems();

		// Returning from a map pick: restore the master, the switch and the earlier list silently,
		// then add the picked object with a result message.
		if (objId != 0) {
			MapFunctions.setObjItemNameToView(masterNameView, masterId);
			deleteSwitch.setCheck(deleteAtta);
			if (initialIds != null) {
				addMergedIds(initialIds, false);
			}
			addMergedIds(new int[] { objId }, true);
		} else if (initialIds != null && initialIds.length > 0) {
			// The first id of the list is the master
			masterId = initialIds[0];
			MapFunctions.setObjItemNameToView(masterNameView, masterId);
			// The whole list is passed, but addMergedIds drops the master again, so only the later
			// ids become rows.
			if (initialIds.length > 1) {
				addMergedIds(initialIds, false);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if (l == listView) {
			// Tapping a row only toggles its selection, and only once the app reports it is ready.
			TreeNode item = (TreeNode) items.get(position);
			if (item == null) {
				return;
			}

			LangUtil.discard(item.code);

			if (!ActivityHolder.checkAppReady(this)) {
				return;
			}
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
		}
	}

	void readIntentArgs() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return;
		}

		// Missing keys default to 0, null and false, which onCreate treats as nothing to restore.
		masterId = bundle.getInt("idMaster", 0);
        objId = bundle.getInt("idObj", 0);
        initialIds = bundle.getIntArray("idList");
        deleteAtta = bundle.getBoolean("bDelAttaMerge", false);
	}

	void setupLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("标签附件合并"));
		UiHelper.setTextIfChanged(mergeButton, LangUtil.translate("合并"));
		UiHelper.setTextIfChanged(actionBar.buttonBack, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(actionBar.buttonOk, LangUtil.translate("全选"));
		UiHelper.setTextIfChanged(actionBar.buttonShareA, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(actionBar.buttonShareB, LangUtil.translate("删除标签"));
		UiHelper.setTextIfChanged(actionBar.buttonShareC, LangUtil.translate("设为主标签"));
		UiHelper.setTextIfChanged(masterLabel, LangUtil.translate("主标签"));
		UiHelper.setTextIfChanged(masterHint, LangUtil.translate("主标签会被修改但不会被删除"));
		UiHelper.setTextIfChanged(setMasterLabel, LangUtil.translate("设置主标签"));
		UiHelper.setTextIfChanged(mergedLabel, LangUtil.translate("被合并标签"));
		UiHelper.setTextIfChanged(mergedHint, LangUtil.translate("被合并标签是修改还是删除跟下列选项有关"));
		UiHelper.setTextIfChanged(deleteMergedLabel, LangUtil.translate("删除被合并标签"));
	}

	/**
	 * Counts the selected rows; the delete and swap actions use it to require at least one or
	 * exactly one row.
	 */
	public int countChecked() {
		int selectedCount = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			TreeNode node = (TreeNode) items.get(i);
			if (node.selected) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	/**
	 * Safe to call from the worker threads above, since the dismissal and the field reset are
	 * posted to the main thread.
	 */
	public void dismissProgress() {
		ThreadUtil.runOnMain(() -> {
			if (SignAttaMergeActivity.this.progressDialog != null) {
				SignAttaMergeActivity.this.progressDialog.dismiss();
				SignAttaMergeActivity.this.progressDialog = null;
			}
		});
	}

}
