/*
 * Manages the electronic fences of one device: it loads them with a native request, lets the user
 * add, edit, delete and locate entries, and sends the whole list back. It needs a non-zero idDev
 * extra, or it finishes at once. Each rail is a TreeNode with code typeRail; its userData holds a
 * VcUserDevRailDetail and its title is the text from buildRailText. Add and Edit open
 * UnitRailSetActivity with nIndex (-1 means new) and the detail, and the returned result appends
 * or replaces a node. Locate stores the list and scroll position through saveState, and on the
 * next creation restoreState reuses them instead of requesting the list again.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class UnitRailMgrActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	ListView listView;
	TopBarViews titleBar;
	TrackSetViews buttonBar;

	long devId;
	/**
	 * This is the request code for UnitRailSetActivity. typeSingle serves both as a row code and
	 * as a request code in onActivityResult, while typeRail marks fence rows.
	 */
	final int editRequestCode = 1002;
	final int typeSingle = 11;
	final int typeRail = 12;
	/**
	 * This list is the adapter's data, and adding is capped at JNIODef.MAX_USER_DEV_RAIL.
	 */
	ArrayList<TreeNode> rails = new ArrayList<>();
	OptionListAdapter adapter = null;

	boolean initBundleData() {
		Bundle bd = getIntent().getExtras();
		if (null == bd) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		devId = bd.getLong("idDev");

		// Bundle.getLong returns 0 for a missing key, so 0 counts as absent.
		if (devId == 0) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void setTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("电子围栏管理"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(buttonBar.buttonBack, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(buttonBar.buttonOk, LangUtil.translate("编辑"));
		UiHelper.setTextIfChanged(buttonBar.buttonShareA, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(buttonBar.buttonShareB, LangUtil.translate("定位"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.dispatchActivityResult(this, requestCode, resultCode, data) >= 0) return;

		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (null == bd) return;

		if (requestCode == typeSingle) {
			int nSelect = bd.getInt("nSelect");
			int iData = bd.getInt("iData");

			TreeNode node = rails.get(iData);
			if (null == node) return;

			node.valueIndex = nSelect;
			node.syncValue();
			adapter.notifyDataSetChanged();
		} else if (requestCode == editRequestCode) {
			// The value -100 marks a missing extra and is kept separate from -1, which means a new
			// rail.
			int nIndex = bd.getInt("nIndex", -100);
			Object objUdrd = bd.getSerializable("oUdrd");
			VcUserDevRailDetail udrd = DataUtils.castObject(objUdrd, VcUserDevRailDetail.class);
			if (nIndex == -100 || udrd == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			TreeNode node = new TreeNode("", typeRail);
			node.userData = udrd;
			node.title = buildRailText(udrd);
			// The index follows the selection state, 1 when selected and 5 otherwise, in the same
			// way as onItemClick.
			node.index = node.selected ? 1 : 5;

			// A new rail is appended only below the cap, and otherwise it is dropped silently. An
			// index past the end is ignored.
			if (nIndex < 0) {
				if (rails.size() < JNIODef.MAX_USER_DEV_RAIL)
					rails.add(node);
				else return;
			} else if (nIndex < rails.size()) rails.set(nIndex, node);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
			return;
		}
		if (v == titleBar.rightButton) {
			// Sends every row's detail, not only the changed ones, and skips rows whose userData
			// is not a detail. The buttons stay disabled until a reply arrives.
			ArrayList<VcUserDevRailDetail> al = new ArrayList<>();
			for (TreeNode node : rails) {
				VcUserDevRailDetail rail = DataUtils.castObject(node.userData, VcUserDevRailDetail.class);
				if (rail == null) continue;
				al.add(rail);
			}
			VcUserDevRailDetail[] udrdArray = al.toArray(new VcUserDevRailDetail[0]);
			setButtonsEnabled(false);
			JNIOmClient.SendSetUserDevRail(devId, udrdArray);
			return;
		}
		if (v == buttonBar.buttonBack || v == buttonBar.buttonOk) {
			VcUserDevRailDetail udrd;
			int nIndex = -1;
			if (v == buttonBar.buttonBack) {
				int num = rails.size();
				if (num >= JNIODef.MAX_USER_DEV_RAIL) {
					oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translateWithLong("最多只能添加%1个电子围栏", JNIODef.MAX_USER_DEV_RAIL), JNIODef.MAX_USER_DEV_RAIL));
					return;
				}
				// With two rails, the default name gets the number 3. A new rail starts with a
				// radius of 200 and both the enter and exit alarm flags.
				String s = LangUtil.translate("围栏%1");
				s = LangUtil.fillPlaceholders(s, num + 1);
				udrd = new VcUserDevRailDetail();
				udrd.udr = new VcUserDevRail();
				udrd.strName = DataUtils.utf8Bytes(s);
				udrd.udr.iRadius = 200;
				udrd.udr.bFlag = ErrorCodes.RAIL_FLAG_ENTER_ALARM | ErrorCodes.RAIL_FLAG_EXIT_ALARM;
			} else {
				// Editing needs the single item that TreeNode.findSingleVisible returns; without
				// it nIndex stays -1 and a toast appears.
				TreeNode item = TreeNode.findSingleVisible(rails);
				if (null != item) nIndex = rails.indexOf(item);
				if (nIndex < 0) {
					oFun.showToast(this, LangUtil.translate("请选择单个条目"));
					return;
				}
				udrd = DataUtils.castObject(item.userData, VcUserDevRailDetail.class);
			}

			if (udrd == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}

			Bundle bd = new Bundle();
			bd.putInt("nIndex", nIndex);
			bd.putSerializable("oUdrd", udrd);
			UiHelper.startActivityForResultWithExtras(UnitRailMgrActivity.this, UnitRailSetActivity.class, editRequestCode, bd);
			return;
		}
		if (v == buttonBar.buttonShareA) {
			int num = rails.size();
			int iCount2 = 0;
			// Selected rows are counted first, so an empty selection never opens the dialog.
			for (int i = num - 1; i >= 0; i--) {
				TreeNode item = rails.get(i);
				if (null == item) continue;
				if (item.selected) iCount2++;
			}
			if (iCount2 == 0) {
				oFun.showToast(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// Removing from the end backwards keeps the indices still to be visited from
				// shifting.
				for (int i = num - 1; i >= 0; i--) {
					TreeNode item = rails.get(i);
					if (null == item) continue;
					if (item.selected) rails.remove(i);
				}
				adapter.notifyDataSetChanged();
			};
			oFun.showConfirmBox(this, null,
					LangUtil.translate("您确定要删除所有选择的条目吗？"), listener);
			return;
		}
		if (v == buttonBar.buttonShareB) {
			ArrayList<TreeNode> filtered = TreeNode.listShown(rails);
			// Locating needs exactly one entry from TreeNode.listShown.
			if (filtered.size() != 1) {
				oFun.showToast(this, LangUtil.translate("请选择单个条目"));
				return;
			}

			VcUserDevRailDetail udrd = DataUtils.castObject(filtered.get(0).userData, VcUserDevRailDetail.class);
			if (udrd == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}

			// The state is saved before finishing, so that reopening the screen restores this list
			// and scroll position rather than fetching again.
			saveState();
			JNIOMapSrv.SetTmpUserDevRailDetail(udrd);

			// Longitude comes before latitude.
			oFun.moveMapCenter(udrd.udr.dlng, udrd.udr.dlat, 0, false, false);

			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before the layout is set, so no views or callbacks exist for a screen without a
		// device.
		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_unit_rail_mgr1);

		listView = findViewById(R.id.listView1);
		titleBar = new TopBarViews(this);
		buttonBar = new TrackSetViews(this);

		setTexts();
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		buttonBar.setClickListener(this);
		UiHelper.setVisibilityIfChanged(buttonBar.layoutExtra, View.GONE);

		adapter = new OptionListAdapter(this, rails);
		listView.setAdapter(adapter);

		OmCmdCallback.SetCmdCallback(82, true, 0, this);
		OmCmdCallback.SetCmdCallback(84, true, 0, this);

		// With no saved state, the buttons stay disabled while command 81 asks for this device's
		// list, and they are enabled again in the group-82 branch. A restored scroll position is
		// applied only if it lies within the list.
		TreeNode tn = restoreState();
		if (null == tn) {
			setButtonsEnabled(false);
			JNIOmClient.SendCmdLong(81, 0, devId);
		} else {
			adapter.notifyDataSetChanged();
			if (tn.sortOrder >= 0 && tn.sortOrder < listView.getCount()) {
				listView.setSelection(tn.sortOrder);
			}
		}
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(82, false, 0, this);
		OmCmdCallback.SetCmdCallback(84, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		if (av == listView) {
			TreeNode node = rails.get(position);
			if (node == null) return;
			int code = node.code;
			LangUtil.discard(code);
			switch (code) {
				default:
					break;
				case typeSingle: {
					SingleCheckActivity.launchFromItem(this, position, node);
					break;
				}
				// Toggling a rail row flips its selection, which Delete and Edit read, and updates
				// its index to 1 or 5.
				case typeRail: {
					boolean tmp = node.selected;
					node.selected = !tmp;
					node.index = node.selected ? 1 : 5;
					adapter.notifyDataSetChanged();
					break;
				}

			}
		}
	}

	void saveState() {
		TreeNode tn = new TreeNode();
		// The tag lets restoreState reject state saved by another screen.
		tn.string0 = "UnitRailMgrActivity";

		// Stores a reference to the live rails list together with the first visible row.
		tn.userData = rails;
		tn.sortOrder = listView.getFirstVisiblePosition();

		Bundle bd = getIntent().getExtras();

		ActivityHolder.mainActivity.setPendingTarget(getClass(), bd, tn);
	}

	TreeNode restoreState() {
		if (null == ActivityHolder.mainActivity)
			return null;
		TreeNode tn = ActivityHolder.mainActivity.returnState;
		// returnState is cleared before any checks, so it is used at most once, even when the tag
		// does not match.
		ActivityHolder.mainActivity.returnState = null;
		if (null == tn) return null;
		if (null == tn.string0 || !tn.string0.equals("UnitRailMgrActivity"))
			return null;

		// Any failure of the cast drops the restored state, and onCreate then asks for the list
		// again.
		try {
			Object object = tn.userData;
			@SuppressWarnings("unchecked")
			ArrayList<TreeNode> aRail = (ArrayList<TreeNode>) DataUtils.castObject(object, ArrayList.class);
			if (aRail == null) return null;
			rails.addAll(aRail);
		} catch (Exception ignored) {
			return null;
		}
		return tn;
	}

	@Override
	public void onResult(NativeHandle result) {
		int group = result.group, kind = result.kind, subKind = result.subKind, size = result.slotCount;
		long ptr = result.nativePtr;
		LangUtil.discard(group, kind, subKind, ptr, size);

		if (result.group == 82) {
			// Group 82 replaces the list with the decoded details, and a count of 0 leaves the
			// list empty.
			rails.clear();

			VcUserDevRailDetail[] rdArray = JNIODeco.decodeUserDevRailDetailArray(result.nativePtr, result.slotCount);

			int count = DataUtils.arrayLength(rdArray);
			if (count > 0)
			{
				for (int i = 0; i < count; i++) {
					TreeNode node = new TreeNode("", typeRail);
					VcUserDevRailDetail udrd = rdArray[i];
					node.userData = udrd;
					node.title = buildRailText(udrd);
					node.index = node.selected ? 1 : 5;
					rails.add(node);
				}
			}

			adapter.notifyDataSetChanged();
			setButtonsEnabled(true);
		} else if (result.group == 84)
		{
			// Group 84 closes the screen as cancelled.
			UiHelper.finishCancelled(this);
		}
	}

	/**
	 * @param enabled 启用/禁用标志
	 */
	void setButtonsEnabled(boolean enabled) {
		// All five buttons switch together, so the list cannot be edited while a request is
		// pending.
		UiHelper.setEnabledIfChanged(titleBar.rightButton, enabled);
		UiHelper.setEnabledIfChanged(buttonBar.buttonBack, enabled);
		UiHelper.setEnabledIfChanged(buttonBar.buttonOk, enabled);
		UiHelper.setEnabledIfChanged(buttonBar.buttonShareA, enabled);
		UiHelper.setEnabledIfChanged(buttonBar.buttonShareB, enabled);
	}

	/**
	 * 构建电子围栏显示的文本信息
	 */
	public String buildRailText(VcUserDevRailDetail railDetail) {
		// 空值检查
		if (railDetail == null) {
			// A null detail returns error text instead of throwing.
			return LangUtil.translate("未知错误");
		}

		// 格式化经纬度
		String longitude = DateUtil.formatLatLngNumber(railDetail.udr.dlng, 0);
		String latitude = DateUtil.formatLatLngNumber(railDetail.udr.dlat, 0);

		// 获取名称字符串（从字节数组解码）
		String name = DataUtils.bytesToString(railDetail.strName);

		// 构建文本内容（使用LangUtil.format格式化）
		String infoText = LangUtil.format("%s: %s", LangUtil.translate("名称"), name);
		infoText += LangUtil.format("\n%s: %s,%s", LangUtil.translate("经纬度"), longitude, latitude);
		// The radius is printed as a whole number, for example 200, after the translated metre
		// unit.
		infoText += LangUtil.format("\n%s(%s): %d", LangUtil.translate("半径"), LangUtil.translateWithArg("m", "米"), railDetail.udr.iRadius);
		infoText += LangUtil.format("\n%s: %s", LangUtil.translate("进出告警"), JNIOCommon.GetgUserDevRailFlagText(railDetail.udr.bFlag));

		return infoText;
	}

}
