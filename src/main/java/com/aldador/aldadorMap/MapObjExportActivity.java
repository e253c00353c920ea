/*
 * Builds a native group of map objects for export and shows its contents in a list. Ids come
 * either from the launching intent, in which case onCreate may first ask about unloaded, encrypted
 * or related data, or from MapObjSelActivity through onActivityResult. exportObjects copies the
 * selection into the group held by groupItemHandle, and reloadObjList lists that group through
 * ObjSelAdapter. In edit mode, checked entries can be deleted from the group, and OK passes the
 * group handle to MapObjExportOptNewActivity. The native handles and the static result fields of
 * MapObjSelActivity are released in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class MapObjExportActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemActionListener, Timer2.TimerListener {
	TextView titleView;
	Button cancelButton;
	Button okButton;
	ListView listView;

	final int objType = 1;
	/**
	 * Ids from the intent; when non-null, onCreate exports them at once instead of opening the
	 * selection screen.
	 */
	public int[] idList = null;
	public int elementType = 0;
	public int idObj = 0;
	/**
	 * When idObj is 0, this picks tree scope 1 when true and 0 when false.
	 */
	public boolean bCompany =false;

	ArrayList<TreeNode> objItems = new ArrayList<TreeNode>();
	ObjSelAdapter adapter = null;

	/**
	 * Shared with the ObjSelAdapter helpers that build rows and group icons.
	 */
	LongSparseArray<ArrayList<TreeNode>> checkedItems = new LongSparseArray<ArrayList<TreeNode>>();

	LinearLayout bottomBar;
	Button actionButton;
	Button editOrNextButton;

	/**
	 * Native group owned by this activity: freed before it is replaced and in onDestroy, and
	 * zeroed once it is put in the bundle for the options screen.
	 */
	long groupItemHandle = 0;
	/**
	 * Fast-scroll state shared by the scroll listener (set) and onTick (checked).
	 */
	boolean fastScrollPending = false;
	int scrollCount = 0;
	int lastScrollCount = 0;
	int loadTickCount = 0;
	Timer2 timer = new Timer2(this);
	boolean editMode = false;

	/**
	 * One-element out buffers filled by LoadObjTreeRet1; errorCountBuf2 decides whether
	 * exportObjects shows a failure alert.
	 */
	int[] errorCountBuf = new int[1];
	int[] errorCountBuf2 = new int[1];
	/**
	 * Non-zero only while a password-loaded object tree is held; exportObjects and onDestroy
	 * unload it.
	 */
	long objTreeHandle = 0;

	/**
	 * Rebuilds the rows from child 0 of the current group, after the initial setup, each export
	 * and each deletion.
	 */
	public void reloadObjList() {
		objTreeHandle = 0;
		errorCountBuf2 = new int[1];
		errorCountBuf = new int[1];
		objItems.clear();
		VcObjItem vcSrc = JNIOMapSrv.GetObjItemObjItem(groupItemHandle, 0);
		ObjSelAdapter.addGroupChildren(objItems, vcSrc, this, checkedItems, false, false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Edit mode sets adapter select mode 2 and disables OK. Entering it clears old checks, so a
	 * delete only removes entries checked since then.
	 */
	public void setEditMode(boolean value, boolean refreshList) {
		editMode = value;
		adapter.selectMode = value ? 2 : 0;
		if (value) {
			ObjSelAdapter.clearChecked(objItems);
			UiHelper.setTextIfChanged(actionButton, LangUtil.translate("删除"));
			UiHelper.setTextIfChanged(editOrNextButton, LangUtil.translate("完成"));
		} else {
			UiHelper.setTextIfChanged(actionButton, LangUtil.translate("设置对象"));
			UiHelper.setTextIfChanged(editOrNextButton, LangUtil.translate("编辑"));
		}
		UiHelper.setEnabledIfChanged(okButton, !value);
		// onCreate passes false because reloadObjList notifies the adapter right after.
		if (refreshList)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object extra) {
		// Toggles the row's own check, then lets refreshChecked update related nodes before
		// redrawing.
		item.checked = !item.checked;
		ObjSelAdapter.refreshChecked(item);
		this.adapter.notifyDataSetChanged();
	}
	@Override
	public void onTick(Timer2 timer2) {
		loadTickCount++;
		// turn fast scroll off again once the list has been idle for a while
		if (!fastScrollPending || loadTickCount % 10 != 0 || scrollCount != lastScrollCount) {
			return;
		}
		if (listView.isFastScrollEnabled()) {
			listView.setFastScrollEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper already consumed this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bData = UiHelper.getResultExtras(resultCode, data);
		// Missing extras close the screen; this covers a cancelled selection as well as the
		// options screen.
		if (bData == null) {
			finish();
			return;
		}
		// Request 1 comes from openObjSelect; its ids are read from static fields of
		// MapObjSelActivity, which onDestroy clears.
		if (requestCode == 1) {
			boolean bGetRealObj = bData.getBoolean("bGetRealObj", false);
			exportObjects(MapObjSelActivity.selectedIds, MapObjSelActivity.resultIds, bData.getString("sPwd", null), bGetRealObj);
		}
	}

	@Override
	public void onClick(View v) {
		if (cancelButton == v) {
			this.finish();
		} else if (okButton == v) {
			if (groupItemHandle == 0) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			Bundle bData = new Bundle();
			bData.putLong("lpObjItem", groupItemHandle);
			bData.putInt("idObj", idObj);
			// Zeroed so that neither onDestroy nor exportObjects frees the group now placed in the
			// bundle.
			groupItemHandle = 0;
			UiHelper.startActivityForResultWithExtras(this, MapObjExportOptNewActivity.class, 0, bData);
		} else if (v == actionButton) {
			if (editMode) {
				// Deletion path: the checked ids are selected in the group, the selected items are
				// deleted, and the list is rebuilt from what remains.
				ArrayList<Integer> idList = new ArrayList<Integer>();
				ObjSelAdapter.collectSelectedIds(idList, objItems, 0);
				int[] selectedIds = DataUtils.toIntArray(idList);
				if (selectedIds.length == 0) {
                    oFun.showMessage(this, LangUtil.translate("您没有选择任何对象"));
					return;
				}
				JNIOMapSrvFunc.SelectObjItemByID(groupItemHandle, selectedIds);
				JNIOMapSrvFunc.DelSelectedObjItem(groupItemHandle, false);
				reloadObjList();
			} else
				openObjSelect();
		} else if (v == editOrNextButton) {
			setEditMode(!editMode, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the idList check below.
		readInitData();
		setContentView(LayoutIds.map_obj_export);

		titleView = (TextView) this.findViewById(ViewIds.text_title);
		cancelButton = (Button) this.findViewById(ViewIds.btn_title_left);
		this.okButton = (Button) this.findViewById(ViewIds.btn_title_right);
		this.listView = (ListView) this.findViewById(ViewIds.list_view);
		bottomBar = (LinearLayout) this.findViewById(ViewIds.layout_bottom);
		actionButton = (Button) this.findViewById(ViewIds.btn_bottom_left);
		editOrNextButton = (Button) this.findViewById(ViewIds.btn_bottom_right);
		updateButtonTexts();
		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		// Touch and fling turn fast scroll on; an idle state arms onTick to turn it off later.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							fastScrollPending = true;
							lastScrollCount = scrollCount;
						} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
								|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							fastScrollPending = false;
							if (!listView.isFastScrollEnabled()) {
								listView.setFastScrollEnabled(true);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						scrollCount++;
					}
				});
		UiHelper.setVisibilityIfChanged(editOrNextButton, View.VISIBLE);
		actionButton.setOnClickListener(this);
		editOrNextButton.setOnClickListener(this);

		adapter = new ObjSelAdapter(this, objItems);
		listView.setAdapter(adapter);

		// Sets the initial button labels; no refresh is needed because reloadObjList follows.
		setEditMode(false, false);
		objTreeHandle = 0;
		reloadObjList();
		timer.start(100, 100);
		// The unload type picks the prompt. For 1, loading passes "" as the password and skipping
		// passes null; 2 and 3 ask for a password, and 3 only changes the hint. Any non-null
		// password makes exportObjects load the object tree.
		if (idList != null) {
			JNIOMapSrv.LockObj(true);
			JNIOMapSrv.SelectObjItemInTree(idList, false, bCompany == true ? 1 : 0);
			int nRet = JNIOMapSrv.GetTreeSelectedObjItemUnloadType(false, 0);
			JNIOMapSrv.UnLockObj(true);
			if (nRet == 1) {
                oFun.showTwoChoiceDialog(this, null, LangUtil.translate("选择的对象包含未加载数据，是否要临时加载并继续操作？"),
                        (dialog, which) -> exportObjects(idList, null, "", true), LangUtil.translate("加载并继续"),
                        (dialog, which) -> exportObjects(idList, null, null, true), LangUtil.translate("不加载"));
				return;
			} else if (nRet == 2 || nRet == 3) {
                oFun.showTwoChoiceDialog(this, null,
                        LangUtil.translate("选择的对象包含未加载且加密的数据，是否要输入密码临时加载并继续操作？"),
                        (dialog, which) -> {
                            String sHint = LangUtil.translate("输入密码临时加载, 取消则不加载。");
                            if (nRet == 3) {
                                sHint = LangUtil
                                        .translate("含多个未加载且密码不同的文件夹，输入密码仅临时加载匹配的对象。取消则不加载。");
                            }
                            String sText = LangUtil.format("%s:", LangUtil.translate("请输入"));
                            InputDialogHelper.showFullInputDialog(this, (value, extra) -> {
                                // An empty entry starts no export.
                                if (value.isEmpty())
                                    return;
                                exportObjects(idList, null, value, true);
                            }, (dialog2, which2) -> exportObjects(idList, null, null, true), sHint, sText,
                                    "", null, null, null, 0, 0, null, "", null, 0, 0, true);
                        }, LangUtil.translate("加载并继续"),
                        (dialog, which) -> exportObjects(idList, null, null, true),
                        LangUtil.translate("不加载"));
				return;
			}
			// When the related-tag dialog is shown, its buttons run the export, so onCreate must
			// stop here.
			if (checkRelatedTags(idList, null))
				return;
			exportObjects(idList, null, null, false);
		} else {
			openObjSelect();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees a group that was never passed on to the options screen.
		if (groupItemHandle != 0) {
			JNIOmShare.CkFreeGroupItemTree(groupItemHandle, true);
			groupItemHandle = 0;
		}
		timer.stop();
		if (objTreeHandle != 0) {
			JNIOMapSrv.LockObj(true);
			JNIOMapSrv.UnLoadObjTreeRet1(objTreeHandle);
			JNIOMapSrv.UnLockObj(true);
			objTreeHandle = 0;
		}
		// Clears the static selection results so a later instance does not reuse them.
		if (MapObjSelActivity.resultIds != null)
			MapObjSelActivity.resultIds = null;
		if (MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
		if (arg0 == listView) {
			TreeNode item = objItems.get(position);
			if (item != null) {
				int code = item.code;
				LangUtil.discard(code);
				// Rows with rootKind 30 expand or collapse and refresh their icon instead of
				// toggling a check.
				if (item.rootKind == 30) {
					TreeNode.toggleAt(objItems, position, 3);
					ObjSelAdapter.updateGroupIcon(item, checkedItems);
				} else {
					item.checked = !item.checked;
					ObjSelAdapter.refreshChecked(item);
				}
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	void readInitData() {
		BaseBundle extras = getIntent().getExtras();
		if (extras != null) {
			idList = extras.getIntArray("idList");
			bCompany = extras.getBoolean("bCompany");
			idObj = extras.getInt("idObj");
		}
	}

	void updateButtonTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("导出对象"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(actionButton, LangUtil.translate("设置对象"));
		UiHelper.setTextIfChanged(editOrNextButton, LangUtil.translate("后一页"));
	}

	public void openObjSelect() {
		Bundle bData = new Bundle();
		bData.putBoolean("bRelateSign", true);
		bData.putBoolean("bcheckUnload", true);
		UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 1, bData);
	}

	/**
	 * Reads the relate-sign tags of the current tree selection into a native set, converts it to
	 * ints and frees the set. Returns true only when it shows the dialog; both answers call
	 * exportObjects with bCheckRelate false, so the check is not repeated.
	 */
	public boolean checkRelatedTags(final int[] ids, final String pwd) {
		JNIOMapSrv.LockObj(true);
		long tagList = JNIOConvObj.NewObjDwordSet();
		boolean result = JNIOMapSrv.GetSelectedObjItemRelateSign(tagList, false);
		JNIOMapSrv.UnLockObj(true);
		int[] selectedIds = JNIOConvObj.DwordSetToIntList(tagList);
		JNIOConvObj.FreeObjDwordSet(tagList);
		if (result && selectedIds != null && selectedIds.length > 0) {
            String sText = LangUtil.fillPlaceholders(LangUtil.translateWithLong("轨迹关联了%1个标签, 是否要一起导出？", selectedIds.length), selectedIds.length);
            oFun.showYesNoDialog(this, null, sText, (dialog, which) -> exportObjects(ids, selectedIds, pwd, false), LangUtil.translate("是"),
                    (dialog, which) -> exportObjects(ids, null, pwd, false), LangUtil.translate("否"));
			return true;
		}
		return false;
	}

	public void exportObjects(final int[] ids, final int[] relateIds, final String pwd, boolean bCheckRelate) {
		// Error counts start from zero on every call.
		errorCountBuf = new int[1];
		errorCountBuf2 = new int[1];
		if (ids == null || ids.length == 0)
			return;
		JNIOMapSrv.LockObj(true);
		// The tree is loaded at most once, and only when a password, even an empty one, is given.
		if (pwd != null && objTreeHandle == 0)
			objTreeHandle = JNIOMapSrv.LoadObjTreeRet1(errorCountBuf, errorCountBuf2, DataUtils.utf8Bytes(pwd));
		if (bCheckRelate) {
			// Unlocked first because checkRelatedTags takes the lock itself; it is taken again if
			// the export goes on.
			JNIOMapSrv.UnLockObj(true);
			if (checkRelatedTags(ids, pwd)) {
				return;
			}
			JNIOMapSrv.LockObj(true);
		}

		// Any earlier group is freed so each export starts from an empty group.
		if (groupItemHandle != 0) {
			JNIOmShare.CkFreeGroupItemTree(groupItemHandle, true);
			groupItemHandle = 0;
		}
		groupItemHandle = JNIOmShare.NewGroupItem(0);
		VcObjItem vcDst = JNIOMapSrv.GetObjItemObjItem(groupItemHandle, 0);
		// Scope is -1 when idObj is set; otherwise bCompany chooses it, e.g. idObj 0 with bCompany
		// true gives 1.
		JNIOMapSrv.SelectObjItemInTree(ids,false, idObj != 0 ? -1 : (bCompany ? 1 : 0));
		JNIOMapSrv.CopySelectedObjItemToGroup(groupItemHandle, null, false, idObj == 0 ? (bCompany ? 1 : 0) : -1);
		// Related tag ids are only added when the group's first item has iType 30.
		if (relateIds != null && relateIds.length != 0 && vcDst != null && vcDst.iType == 30) {
			long p = JNIOCommon.NewListGroupItem(relateIds, null, false);
			if (p != 0) {
				JNIOMapSrvFunc.AddObjItemToGroup(vcDst.lpObjBuf, -1, p, false);
			}
		}
		// The temporary tree is unloaded while still under the lock.
		if (objTreeHandle != 0) {
			JNIOMapSrv.UnLoadObjTreeRet1(objTreeHandle);
			objTreeHandle = 0;
		}
		JNIOMapSrv.UnLockObj(true);
		// Reports how many objects failed or were ignored, and rebuilds the list once the alert is
		// confirmed.
		if (errorCountBuf2[0] > 0) {
			String sText = LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象加载失败或被忽略。", errorCountBuf2[0]),
					errorCountBuf2[0]);
            oFun.showAlertWithCallback(this, null, sText, (dialog, which) -> reloadObjList(), LangUtil.translate("确定"));
			return;
		}
		reloadObjList();
	}
}
