/*
 * Shows the shape display schemes (VcShapeShowProj) from the configuration database as a
 * selectable list, and lets the user add, modify, delete, apply, import, export and share them.
 * The projs array is the working copy. Each list item carries one scheme as userData and that
 * scheme's array position as sortOrder. Each change that succeeds replaces projs, rebuilds the
 * list through refreshList and sets modified, which enables the save button. Saving writes projs
 * back with DbCfgSetShapeShowProj, and leaving through back or the left button goes through
 * confirmExit.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;

/**
 * Implements its own click and item-click listeners, so onClick dispatches by comparing the
 * clicked view with the title-bar and toolbar buttons.
 */
public class ShapeShowProjMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	TopBarViews titleBar;
	ListView listView;
	TrackSetViews toolbar;

	/**
	 * Loaded lazily by refreshList. Indices into this array are what item sortOrder and editIndex
	 * refer to.
	 */
	VcShapeShowProj[] projs;
	/**
	 * Request code for ShapeShowProjSetActivity. Its result is merged in onActivityResult.
	 */
	public final int REQUEST_SHAPE_SHOW_PROJ = 1001;
	/**
	 * Only the initializer assigns this in the shown code. A value above 0 hides layoutTrackDay
	 * and relabels the right title button.
	 */
	int mode = 0;
	int lastClickPos = 0;
	ArrayList<TreeNode> items = new ArrayList<>();
	ItemListAdapter4 adapter = null;
	/**
	 * Enables the save button. It is cleared when the user saves.
	 */
	boolean modified = false;
	/**
	 * Once true, exiting returns bHasSave=true so the caller can see that the list was written
	 * during this session.
	 */
	boolean hasSaved = false;
	/**
	 * Path from the launching intent's "strPath" extra. When it is non-empty, onCreate imports
	 * that file.
	 */
	String importPath = "";
	/**
	 * Schemes passed in directly for import. They are read only when no import path was given.
	 */
	VcShapeShowProj[] importedProjs = null;
	/**
	 * Stays -1 until the editor is opened with one item selected. It then keeps the last selected
	 * sortOrder, and that value is sent to SetShapeShowProjChange.
	 */
	int editIndex = -1;

	/**
	 * Code set on every scheme item. onItemClick toggles selection only for items with this code.
	 */
	final int ITEM_VIEW_TYPE = 12;
	int itemCount = 0;

	/**
	 * 颜色的文字描述；需要时追加 0xRRGGBB 形式的颜色值。
	 */
	private String formatColorText(int clrCfg) {
		// Single-slot out parameter filled by GetComboColorTxt. A non-zero value makes the raw
		// colour be appended, for example clrCfg 0x12AB34 gives the text plus "0x12ab34".
		int nAlpha[] = new int[1];
		String colorTxt = JNIOCommon.GetComboColorTxt(clrCfg, nAlpha);
		if (nAlpha[0] != 0)
			colorTxt = colorTxt + LangUtil.format("0x%06x", clrCfg & 0x00FFFFFF);
		return colorTxt;
	}

	/**
	 * 拼接方案的多行描述文本。
	 */
	private String buildProjDesc(VcShapeShowProj proj, String lineClrText, String areaPreview) {
		// Seven labelled lines joined by "\n", with no trailing newline. The name and both alpha
		// texts come back from native code as bytes and are converted first.
		return LangUtil.translate("方案名称") + ":  " + DataUtils.bytesToString(proj.strName) + "\n"
				+ LangUtil.translate("线条宽度") + ": " + proj.iLineWidth + "\n"
				+ LangUtil.translate("线条透明度") + ": "
				+ DataUtils.bytesToString(JNIOCommon.GetAlpha100ExtTxt(proj.iLineAlpha, true)) + "\n"
				+ LangUtil.translate("线条颜色") + ": " + lineClrText + "\n"
				+ LangUtil.translate("填充透明度") + ": "
				+ DataUtils.bytesToString(JNIOCommon.GetAlpha100ExtTxt(proj.iAreaAlpha, true)) + "\n"
				+ LangUtil.translate("填充类型") + ": " + JNIOCommon.GetShapeFillTypeTxt(proj.iFillType) + "\n"
				+ LangUtil.translate("填充预览") + ": " + areaPreview;
	}

	/**
	 * Builds the list row for projs[sortOrder]. The colour text goes through formatColorText and
	 * the fill preview through getFillDesc.
	 */
	private TreeNode createListItem(VcShapeShowProj proj, int sortOrder) {
		String text = buildProjDesc(proj, formatColorText(proj.dwLineClr), getFillDesc(proj));
		TreeNode item = new TreeNode(text, ITEM_VIEW_TYPE);
		item.index = 4096;
		// Delete, apply and edit read sortOrder to map a row back into projs, so it must equal the
		// array index.
		item.sortOrder = sortOrder;
		item.userData = proj;
		return item;
	}

	private void confirmExit() {
		if (modified) {
			String strMsg = LangUtil.translate("当前项目有改动未存盘, 是否保存");
			// Offers three choices: save and exit, return to the list (the empty handler only
			// closes the dialog), or exit without saving.
			oFun.showThreeButtonDialog(this, LangUtil.translate("温馨提示"), strMsg,
					(dialog, which) -> {
						// Saving through the right-button branch of onClick sets hasSaved, so this
						// branch returns bHasSave.
						onClick(titleBar.rightButton);
						if (hasSaved) {
							Bundle data = new Bundle();
							data.putBoolean("bHasSave", true);
							UiHelper.finishOkWithExtras(this, data);
						} else {
							finish();
						}
					},
					LangUtil.translate("保存并退出"),
					(dialog, which) -> {
					},
					LangUtil.translate("返回"),
					(dialog, which) -> finish(),
					LangUtil.translate("不保存并退出"));
		} else {
			// No unsaved changes remain, but an earlier save in this session is still reported to
			// the caller.
			if (hasSaved) {
				Bundle data = new Bundle();
				data.putBoolean("bHasSave", true);
				UiHelper.finishOkWithExtras(this, data);
			} else {
				finish();
			}
		}
	}

	private void updateSaveButton() {
		UiHelper.setButtonEnabled(titleBar.rightButton, modified);
	}

	/**
	 * 按填充类型返回填充预览文字。
	 */
	private String getFillDesc(VcShapeShowProj proj) {
		// Fill type 0 shows the area colour, type 2 the fill pattern name and type 3 the CAD
		// pattern name. Any other type, or a pattern id that is not found, yields "".
		switch (proj.iFillType) {
		case 0:
			return formatColorText(proj.dwAreaClr);
		case 2: {
			VcShapeFillInfo f = JNIOMapSrv.FindShapeFillPatternInfo(proj.dwFillPattern);
			if (f != null)
				return DataUtils.bytesToString(f.strName);
			break;
		}
		case 3: {
			VcShapeFillCadPattern cf = JNIOMapSrvFunc.FindShapeFillCadPatternById(
					proj.dwFillPattern,
					null);
			if (cf != null)
				return DataUtils.bytesToString(cf.strName);
			break;
		}
		}
		return "";
	}

	void startExport() {
		// Runs after the user picks a file. The message holds all schemes, or only the selected
		// ones, and is freed whether encoding succeeds or fails.
		StringPairCallback expCallback = (filePath, path) -> {
			long hMsg = buildExportMsg(null);
			boolean bSuc = JNIOCommon.OvobjEncodeF(filePath, hMsg, null);
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			if (bSuc) {
				oFun.showTip(this,
						LangUtil.translate("操作成功"));
			} else {
				oFun.showTip(this,
						LangUtil.translate("保存文件失败"));
			}
		};
		String strFilter = JNIOCommon.GetOvFileExt(IntConstants.FILE_TYPE_SHAPE_SHOW_PROJ);
		DialogUtils.showExportFileDialog(this,
				LangUtil.translate("图形显示方案"), strFilter, expCallback);
	}

	void importFromFile(String strFile) {
		byte[] pStrPathUtf8 = DataUtils.utf8Bytes(strFile);
		long hMsg = JNIOMapSrv.NewFndMsg();
		// A non-zero result is an error code. It is shown as text after the message handle is
		// freed.
		int nErr = JNIOCommon.OvobjDecodeF(hMsg, pStrPathUtf8, null);
		if (nErr != 0) {
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			oFun.showTip(this,
					JNIOCommon.GetOvobjDecodeErrTxt(nErr));
			return;
		}
		// Reads object type 60, the same type buildExportMsg writes, and casts the list to a
		// VcShapeShowProj array.
		VcShapeShowProj[] projs = (VcShapeShowProj[]) DataUtils.castArray(JNIOmShare.GetFndMsgObjList(hMsg, 60), VcShapeShowProj.class);
		JNIOMapSrv.FreeSrvMsg(hMsg, 1);

		confirmImport(projs);
	}

	public void confirmImport(VcShapeShowProj[] importProjs) {
		// arrayLength lets an empty or missing array end with the "nothing to import" tip.
		int numNew = DataUtils.arrayLength(importProjs);
		if (numNew <= 0) {
			oFun.showTip(this,
					LangUtil.translate("没有可导入的对象"));
			return;
		}
		String strTitle = LangUtil.translate("图形显示方案");
		StringBuilder sbMsg = new StringBuilder();
		for (int i = 0; i < numNew; i++) {
			sbMsg.append(LangUtil.format("%d. %s", i + 1, DataUtils.bytesToString(importProjs[i].strName)));
			// A scheme whose name already exists in projs is marked "[overwrite]" in the numbered
			// confirmation list.
			int nIdx = JNIOMapSrvFunc.FindShapeShowProjByName(projs, importProjs[i].strName);
			if (nIdx >= 0) {
				sbMsg.append(LangUtil.format("[%s]",
						LangUtil.translate("覆盖")));
			}
			sbMsg.append("\n");
		}
		sbMsg.append(LangUtil.format("\n%s",
				LangUtil
						.translate("确定要导入吗？")));
		oFun.showConfirmDialog(this, strTitle, sbMsg.toString(),
				(dialogNc, wNc) -> {
					// Merges the imported schemes into the working copy. A null result leaves
					// projs, modified and the list unchanged.
					VcShapeShowProj[] projsNew = JNIOMapSrvFunc.SetShapeShowProj(
							projs, importProjs);
					if (projsNew != null) {
						projs = projsNew;
						modified = true;
						updateSaveButton();
						refreshList();
					}
				});
	}

	void shareSelected() {
		// Receives the text summary from buildExportMsg. The message handle itself goes to
		// FndSelectActivity.
		String[] pChsMsg = new String[1];
		long hMsg = buildExportMsg(pChsMsg);
		FndSelectActivity.startWithMsg(this, hMsg, pChsMsg[0]);
	}

	/**
	 * Returns a new message handle that the caller must free or hand on. When ppChsMsg has a slot,
	 * it also fills a numbered text summary.
	 */
	public long buildExportMsg(String[] ppChsMsg) {
		int count = items.size();
		int numSel = TreeNode.countShown(items);
		StringBuilder sbMsg = new StringBuilder();
		long hMsg = JNIOMapSrv.NewFndMsg();
		int iCount = 0;
		for (int i = 0; i < count; i++) {
			TreeNode item = items.get(i);
			boolean bSel = false;
			// Breakable block: with no item counted by countShown every item is taken, otherwise
			// only items whose selected flag is set. For example, with 5 items and rows 1 and 3
			// selected, 2 objects are added and numbered 1 and 2.
			do {
				if (numSel == 0)
					bSel = true;
				if (bSel)
					break;
				bSel = item.selected;
			} while (false);
			if (!bSel)
				continue;
			VcShapeShowProj proj = DataUtils.castObject(item.userData, VcShapeShowProj.class);
			if (null == proj)
				continue;
			// Each scheme becomes a temporary native object that is added to the message,
			// summarised and then released with OmFree.
			long hObj = JNIOCommon.NewShapeShowProjP(proj);
			JNIOmShare.AddFndMsgSignObj(hMsg, hObj, 60);
			iCount++;
			sbMsg.append(JNIOCommon.FmtObjBufMsgTxt(hObj, 60, iCount));
			JNIOmShare.OmFree(hObj);
		}
		if (ppChsMsg != null && ppChsMsg.length > 0)
			ppChsMsg[0] = sbMsg.toString();
		return hMsg;
	}

	/**
	 * Rebuilds every row from projs. The adapter must already exist, so onCreate creates it before
	 * the first call.
	 */
	public void refreshList() {
		items.clear();
		itemCount = 0;
		if (projs == null) {
			// The database is read only while projs is still null. Later calls show the edited
			// working copy.
			projs = JNIOMapSrv.DbCfgGetShapeShowProj();
		}
		if (projs == null)
			return;
		itemCount = projs.length;
		for (int i = 0; i < itemCount; i++) {
			TreeNode item = createListItem(projs[i], i);
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	void showMoreMenu() {
		NamedCallbackList menu = new NamedCallbackList();
		// Import opens the file picker limited to the scheme file type. onActivityResult imports a
		// path returned under request code 21101.
		menu.addNamedCallback(LangUtil.translate("导入"), () -> FileSelectActivity.startWithExts(this, IntConstants.FILE_TYPE_SHAPE_SHOW_PROJ));
		menu.addNamedCallback(LangUtil.translate("导出"), () -> exportOrShare(true));
		menu.addNamedCallback(LangUtil.translate("分享"), () -> {
			// Share needs at least one row and oFun.canShare. Export has neither check.
			if (items.isEmpty()) {
				oFun.showTip(this,
						LangUtil.translate("没有任何条目"));
				return;
			}
			if (oFun.canShare(this, false)) {
				exportOrShare(false);
			}
		});
		DialogUtils.showMenuDialog(this,
				LangUtil.format("%s", LangUtil.translate("更多")), menu);
	}

	void exportOrShare(boolean bExport) {
		// Passes the total and shown counts so the scope dialog can choose between all and
		// selected items before running export or share.
		oFun.confirmExportScope(this, bExport, items.size(),
				TreeNode.countShown(items),
				() -> {
					if (bExport) {
						startExport();
					} else {
						shareSelected();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 or more means UiHelper already handled the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle pBundle = UiHelper.getResultExtras(resultCode, data);
		if (pBundle != null) {
			if (requestCode == 21101) {
				importFromFile(pBundle.getString("strPath"));
			} else if (requestCode == REQUEST_SHAPE_SHOW_PROJ) {
				VcShapeShowProj proj = DataUtils.castObject(pBundle.getSerializable("oShapeShowProj"), VcShapeShowProj.class);
				boolean bAdd = pBundle.getBoolean("bAdd");
				// Adding passes count 1 and editing passes 0, together with editIndex, to
				// SetShapeShowProjChange.
				int iCount = bAdd ? 1 : 0;
				VcShapeShowProj[] newProjs = JNIOMapSrvFunc.SetShapeShowProjChange(projs,
						proj, iCount, editIndex);
				if (newProjs == null) {
					oFun.showTip(this,
							LangUtil.translate("未知错误"));
					return;
				}
				projs = newProjs;
				refreshList();
				modified = true;
				updateSaveButton();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			confirmExit();
			return;
		} else if (v == titleBar.rightButton) {
			// Save: clears modified, disables the button, marks hasSaved and writes the working
			// copy to the database.
			modified = false;
			updateSaveButton();
			hasSaved = true;
			JNIOMapSrv.DbCfgSetShapeShowProj(
					projs);
			return;
		} else if (v == toolbar.buttonBack
				|| v == toolbar.buttonOk) {
			// Add and Modify both open the editor. Modify requires findSingleVisible to return an
			// item, while Add passes one along only if found.
			TreeNode selectedItem = TreeNode.findSingleVisible(items);
			if (v == toolbar.buttonOk && selectedItem == null) {
				oFun.showTip(this,
						LangUtil.translate("请选择单个条目"));
				return;
			}
			Bundle bundle = new Bundle();
			// Evaluates to true for the Add button and false for Modify.
			bundle.putBoolean("bAdd", !(v == toolbar.buttonBack) ? false : true);
			if (selectedItem != null) {
				bundle.putSerializable("oShapeShowProj", (VcShapeShowProj) selectedItem.userData);
				editIndex = selectedItem.sortOrder;
			}
			// The full list is sent so the editor receives every existing scheme.
			OvSerializableArray.putSerializableArray(bundle, "oShapeShowProjList", projs);
			UiHelper.startActivityForResultWithExtras(this, ShapeShowProjSetActivity.class, REQUEST_SHAPE_SHOW_PROJ,
					bundle);
			return;
		} else if (v == toolbar.buttonShareA) {
			if (items.isEmpty()) {
				oFun.showTip(this,
						LangUtil.translate("没有任何条目"));
				return;
			}
			// Delete collects the sortOrder of each selected row. These values are projs indices.
			ArrayList<Integer> ids = new ArrayList<>();
			for (TreeNode item : items) {
				if (!item.selected)
					continue;
				ids.add(item.sortOrder);
			}
			int numObj = ids.size();
			if (numObj == 0) {
				oFun.showTip(this,
						LangUtil.translate("请至少选择1个条目"));
				return;
			}
			oFun.showConfirmDialog(this,
					null,
					LangUtil.translate("确定要删除所有选择的条目吗？"),
					(dialog, which) -> {
						int[] pProjId = new int[numObj];
						for (int i = 0; i < numObj; i++)
							pProjId[i] = ids.get(i);
						VcShapeShowProj[] newProjs = JNIOMapSrvFunc.DelShapeShowProj(projs, pProjId);
						if (newProjs != null) {
							projs = newProjs;
							refreshList();
							modified = true;
							updateSaveButton();
						}
					});
			return;
		} else if (v == toolbar.buttonShareB) {
			ArrayList<TreeNode> items = TreeNode.listShown(this.items);
			int numObj = items.size();
			if (numObj < 1) {
				oFun.showTip(this,
						LangUtil.translate("请至少选择1个条目"));
				return;
			}
			final int[] pProjIndex = new int[numObj];
			for (int i = 0; i < numObj; i++)
				pProjIndex[i] = items.get(i).sortOrder;
			// IDs are recalculated before the shown rows are mapped to schemes by their sortOrder
			// index.
			projs = JNIOMapSrvFunc.RecalcShapeShowProjId(projs);
			VcShapeShowProj[] siProjUse = new VcShapeShowProj[numObj];
			for (int i = 0; i < numObj; i++) {
				VcShapeShowProj proj = projs[pProjIndex[i]];
				siProjUse[i] = proj;
			}
			int[] applyCount = new int[1];
			// Mode 0 only counts the affected shapes into applyCount. The confirmed call with mode
			// 1 applies them, and "%1" is replaced by that count, for example 3.
			JNIOMapSrv.ApplyShapeShowProjTree(siProjUse, 0, applyCount);
			if (applyCount[0] <= 0) {
				String strMsg = LangUtil
						.translate("你所选择的条目没有关联任何图形");
				oFun.showAlertDialog(this, null,
						strMsg);
				return;
			}
			String strMsg = LangUtil
					.fillPlaceholders(
							LangUtil
									.translate("确定要将你所选择的条目应用于%1个关联的图形吗？"),
							applyCount[0]);
			oFun.showConfirmDialog(this,
					null,
					strMsg,
					(dialog, which) -> {
						JNIOMapSrv.ApplyShapeShowProjTree(siProjUse, 1, null);
						oFun.showTip(this,
								LangUtil.translate("操作完成"));
					});
			return;
		} else if (v == toolbar.buttonShareC) {
			// The More button opens the import/export/share menu.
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
		// A non-empty "strPath" extra takes precedence. Only without it are serialized schemes
		// read from "oarrOvShapeShowProImport".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			importPath = extras.getString("strPath", "");
			if (importPath.isEmpty()) {
				VcShapeShowProj[] importProjs = DataUtils.castObject(OvSerializableArray.gettSerializableArray(extras, "oarrOvShapeShowProImport"), VcShapeShowProj[].class);
				importedProjs = importProjs;
			}
		}
		setContentView(ResourceIds3.list_title_toolbar);
		titleBar = new TopBarViews(this);
		listView = (ListView) findViewById(ViewIds.listView);
		toolbar = new TrackSetViews(this);

		setButtonTexts();
		if (mode > 0) {
			UiHelper.setVisibilityIfChanged(toolbar.layoutTrackDay,
					View.GONE);
		}
		titleBar.setClickListeners(this, true);
		listView.setOnItemClickListener(this);
		toolbar.setClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		// refreshList runs before any import, so the overwrite markers compare against the loaded
		// database list.
		refreshList();
		updateSaveButton();

		do {
			if (null != importedProjs)
				confirmImport(importedProjs);
		} while (false);

		do {
			if (mode == 0)
				break;
			// 选择模式
			UiHelper.setTextIfChanged(titleBar.rightButton,
					LangUtil.translate("选择"));
		} while (false);

		do {
			if (importPath.isEmpty())
				break;
			importFromFile(importPath);
		} while (false);
		// The system back action goes through the same unsaved-changes prompt as the left title
		// button.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				confirmExit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Runs DbCfgSetCustomMapCfg only while unsaved changes remain.
		if (modified)
			JNIOMapSrv.DbCfgSetCustomMapCfg();

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == listView) {
			TreeNode item = items.get(position);
			if (item == null) {
				return;
			}
			int code = item.code;
			LangUtil.touchInt(code);
			// Only scheme rows toggle selection. The adapter is notified so the row redraws.
			switch (code) {
				case ITEM_VIEW_TYPE:
					item.selected = !item.selected;
					lastClickPos = position;
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 * Maps toolbar buttons to their roles: buttonBack is Add, buttonOk is Modify, buttonShareA is
	 * Delete, buttonShareB is Apply and buttonShareC is More.
	 */
	void setButtonTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText,
				LangUtil.translate("图形显示方案管理"));
		UiHelper.setTextIfChanged(titleBar.rightButton,
				LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(toolbar.buttonBack,
				LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(toolbar.buttonOk,
				LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(toolbar.buttonShareA,
				LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(toolbar.buttonShareB,
				LangUtil.translate("应用"));
		UiHelper.setTextIfChanged(toolbar.buttonShareC,
				LangUtil.translate("更多"));
	}

}
