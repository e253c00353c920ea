/*
 * Edits a list of 64-bit machine IDs that it shares with MapObjExportOptNewActivity through that
 * class's static macIds field. onCreate takes the same list object, and every add, edit, delete or
 * CSV import changes it in place. refreshList then rebuilds the displayed rows from it. Typed IDs
 * pass isValidMacString and parseMacId, which also rejects duplicates, before they are stored. CSV
 * import and export go through native JNIOCommon calls, and the confirm button writes the list
 * back to the static field.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapObjExportMacSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews titleBar;
	TrackSetViews bottomBar;
	/**
	 * Rebuilt by refreshList: each node's lastTime holds the ID, sortOrder its list index and
	 * description its encoded text.
	 */
	ArrayList<TreeNode> items = new ArrayList<>();
	ItemListAdapter4 adapter = null;
	ListView listView;
	/**
	 * This empty list is replaced in onCreate by the shared one.
	 */
	ArrayList<Long> macIds = new ArrayList<>();
	/**
	 * Tags the rows refreshList creates, so onItemClick toggles selection only for them.
	 */
	final int itemType = 11;

	/**
	 * Exports the whole of macIds, not only the selected rows.
	 */
	private void exportMacListToCsv() {
		MapObjExportMacSetActivity activity = this;
		InputDialogHelper.showSaveFileDialog(this, "", "csv", (filePath, fileName) -> {
			// The boxed list is converted to a primitive long array, and the path is passed as
			// UTF-8 bytes.
			boolean success2 = JNIOCommon.ExportMacListToCSV(
					oFun.toLongArray(macIds.toArray(new Long[0])),
					DataUtils.utf8Bytes(filePath));
			if (success2) {
				oFun.showToast(activity, LangUtil.translate("操作成功"));
			} else {
				oFun.showToast(activity, LangUtil.translate("保存文件失败"));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int compatResult = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		// The extras are read here only when UiHelper returns a negative value.
		if (compatResult < 0) {
			Bundle bResult = UiHelper.getResultExtras(resultCode, data);
			// 21101 is the request code the import button uses when opening the file picker.
			if (bResult != null && requestCode == 21101) {	// 导入CSV
				String strFilePath = bResult.getString("strPath");
				long[] macid_ary = JNIOCommon.ImportMacListFromCSV(DataUtils.utf8Bytes(strFilePath));

				// A null result and an empty array get the same failure toast, so a file with no
				// IDs counts as unreadable.
				if (macid_ary == null || macid_ary.length == 0) {
					oFun.showToast(this, LangUtil.translate("读取或解析文件失败。"));
					return;
				}

				int addedCount = 0;
				int skippedCount = 0;
				final int maxItems = 10;
				boolean isLimitReached = false;

				// The cap is checked before each ID. Example: the list holds 8 and the file gives
				// A, B (already present), C, D. A is added (9), B is skipped, C is added (10), and
				// D trips the cap, so added=2, skipped=1 and the limit message is shown. Had the
				// file ended at C, the flag would stay false.
				for (long macId : macid_ary) {
					if (macIds.size() >= maxItems) {
						isLimitReached = true;
						break;
					}

					if (macIds.contains(macId)) {
						skippedCount++;
					} else {
						macIds.add(macId);
						addedCount++;
					}
				}

				String message;
				// The limit message takes precedence even when duplicates were also skipped.
				if (isLimitReached) {
					// 场景A：超出10个限制
					// %1: 导入成功数
					message = LangUtil.fillPlaceholders(
							LangUtil.translate("导入完成！\n成功导入：%1 个(最多只能添加10个机器码，超出部分被忽略)"),
							addedCount, skippedCount
					);
				} else if (skippedCount == 0) {
					// 场景B：无重复，全部成功
					message = LangUtil.fillPlaceholders(
							LangUtil.translate("导入完成！\n成功导入：%1 个"),
							addedCount
					);
				} else {
					// 场景C：有重复，部分成功
					// %1: 导入成功数, %2: 重复被忽略数
					message = LangUtil.fillPlaceholders(
							LangUtil.translate("导入完成！\n成功导入：%1 个\n过滤/忽略：%2 个"),
							addedCount, skippedCount
					);
				}
				// The list is redrawn only when the dialog's button is pressed.
				oFun.showMessageDialog(this, null, message, (dialog, id) -> refreshList(), LangUtil.translate("确定"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();		return;
		}
		if (v == titleBar.rightButton) {
			// Because onCreate took the same object, edits are already visible there; this
			// assignment just republishes it.
			MapObjExportOptNewActivity.macIds = macIds;
			UiHelper.finishCancelled(this);
			return;
		}
		if (v == bottomBar.buttonBack) { // 修改
			TreeNode node = TreeNode.findSingleVisible(items);
			if (node == null) {
				oFun.showToast(this, LangUtil.translate("请选择单个条目"));
				return;
			}
			// The node's encoded text prefills the dialog, and its sortOrder becomes both the
			// index to replace and the index parseMacId skips in its duplicate check.
			showMacInputDialog(node.description, false, node.sortOrder);
			return;
		}
		if (v == bottomBar.buttonOk) {// 添加
			// Import enforces the same cap of ten.
			if (macIds.size() >= 10) {
				oFun.showToast(this, LangUtil.translate("最多只支持添加10个机器码。"));
				return;
			}
			showMacInputDialog("", true, -1);
			return;
		}
		if (v == bottomBar.buttonShareA) { // 删除
			ArrayList<Long> longSelectedItems = new ArrayList<>();
			final int N = items.size();
			for (int i = 0; i < N; i++) {
				TreeNode node = items.get(i);
				if (node.selected) {
					// lastTime carries the machine ID, collected now so the confirm callback does
					// not depend on later selection changes.
					longSelectedItems.add(node.lastTime);
				}
			}
			
			if (longSelectedItems.isEmpty()) {
				oFun.showToast(this, LangUtil.translate("请先选择要删除的机器码。"));
				return;
			}
			MapObjExportMacSetActivity activity = this;
			oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除所有选择的条目吗？"), (dialog, which) -> {
				for (Long macId : longSelectedItems) {
					// remove receives a Long, so it removes the first equal value rather than
					// treating the ID as an index.
					activity.macIds.remove(macId);
				}
				activity.refreshList();
			});
			return;
		}
		if (v == bottomBar.buttonShareB) { // 导入
			String[] strPatten = {"csv"};
			Bundle data = new Bundle();
			data.putStringArray("strPatten", strPatten);
			UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, data);
			return;
		}
		if (v == bottomBar.buttonShareC) { // 导出
			// items mirrors macIds after every refreshList, so this is an emptiness check on the
			// ID list.
			if (items.isEmpty()) {
				oFun.showToast(this, LangUtil.translate("当前没有可导出的机器码"));
				return;
			}
			exportMacListToCsv();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.listToolbarLayout);

		listView = findViewById(ViewIds.listView);

		titleBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);

		setButtonLabels();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		// 从上一个界面接收数据
		macIds = MapObjExportOptNewActivity.macIds;
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		if (arg0 != listView) return;
		TreeNode node = items.get(position);
		if (node == null) return;
		int code = node.code;
		LangUtil.touchInt(code);
		switch (code) {
		case itemType:
			node.selected = !node.selected;
			adapter.notifyDataSetChanged();
			break;
		}
	}

	void setButtonLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("导出对象绑定机器码"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		// 底部栏
		UiHelper.setTextIfChanged(bottomBar .buttonBack, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("导入"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("导出"));
	}

	/**
	 * Returns 0 to mean rejected, for empty, malformed or duplicate input; each rejection except
	 * the empty one shows its own toast. nExclude lets an edited entry keep its own ID without
	 * counting as a duplicate.
	 */
	long parseMacId(String strMac, int nExclude)
	{
		if (strMac.isEmpty()) return 0;
		if (!isValidMacString(strMac)) return 0;

		long macId = JNIOmShare.DecodeMacIDString(DataUtils.utf8Bytes(strMac));
		boolean bExists = false;
		for (int i = 0; i < macIds.size(); i++) {
			if(nExclude >= 0 && i == nExclude) continue;
			if (macId == macIds.get(i)) bExists = true;
		}
		if (bExists)
		{
			oFun.showToast(this, LangUtil.translate("列表中已存在该机器码，请勿重复添加。"));
			macId = 0;
		}
		return macId;
	}

	public void refreshList() {
		items.clear();
		for (int i = 0; i < macIds.size(); i++) {
			Long macId = macIds.get(i);
			String strEncodeMacId = JNIOCommon.EncodeVipAuthString(macId);
			// The position shown is 1-based, while sortOrder keeps the 0-based index.
			String strNameText = LangUtil.translate("序号") + ": " + (i + 1) + "\n" +
					LangUtil.translate("名称") + ": " + strEncodeMacId;

			TreeNode node = new TreeNode(strNameText, itemType);
			node.index = 4096;
			node.lastTime = macId;
			node.sortOrder = i;
			node.description = strEncodeMacId;
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}

	void showMacInputDialog(String defaultText, final boolean isAddOperation, final int targetIndex) {
		final MapObjExportMacSetActivity activity = this;

		StringCallback callback = (inputText) -> {
			// Hyphens and spaces are dropped first, so "0123-4567 89ab-cdef" becomes a
			// 16-character string.
			String strMac = inputText.replace("-", "").replace(" ", "");
			long macId = activity.parseMacId(strMac, targetIndex);
			if (macId == 0) return;

			if (isAddOperation) {
				activity.macIds.add(macId);
			} else {
				// Edits replace the entry at its original position, keeping the order.
				activity.macIds.set(targetIndex, macId);
			}
			activity.refreshList();
		};

		String title = LangUtil.translate("添加机器码");
		String inputTitle = LangUtil.translate("请输入机器码");

		InputDialogHelper.showSimpleInputDialog(this, callback, title, inputTitle, defaultText, null, null, 0);
	}

	boolean isValidMacString(String strMac) {
		// Accepts exactly 16 hex digits in either case, showing the toast itself so callers only
		// need to return 0.
		if (strMac.length() != 16) {
			oFun.showToast(this, LangUtil.translate("请输入有效的机器码。"));
			return false;
		}
		for (char c : strMac.toCharArray()) {
			if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
				oFun.showToast(this, LangUtil.translate("请输入有效的机器码。"));
				return false;
			}
		}
		return true;
	}
}
