/*
 * Loads a tree of selectable map areas on a background thread, then shows it in a ListView through
 * ObjSelAdapter. The tree has a custom-area branch, filled from the native object tree, and a
 * system-area branch, built from city records. The system branch is listed only when selectType is
 * not 2. Chosen ids live in selectedAreas, a 100-slot int array ended by the first 0, which starts
 * from the native selection unless selectType is 2. Toggling a row adds or removes ids and mirrors
 * the checked flag onto other nodes with the same id. In type 2 a single toggle returns the array
 * as the result; otherwise only confirm writes it back through SetSelectedAreaInfo.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;

public class AreaSelectActivity extends ImmersiveBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ItemActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// Without extras selectType stays 0 and the screen behaves as a multi-select.
			selectType = bd.getInt("nAreaSelType");
		}

		this.setContentView(ResourceIds3.activityAreaSelect);
		titleView = (TextView) findViewById(ViewIds.textViewTitle);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		confirmButton = (Button) findViewById(ViewIds.buttonRight);
		listView = (ListView) findViewById(ViewIds.listViewTree);
		clearButton = (Button) findViewById(ViewIds.buttonClear);

		applyLabels();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		clearButton.setOnClickListener(this);

		// The dialog must exist before loading starts, because dismissLoadingAndBuildTree builds
		// the adapter only while loadingDialog is non-null.
		this.showLoading(LangUtil.translate("正在加载数据"));
		ThreadUtil.runInBackground(() -> this.loadAreaTree());
	}

	TextView titleView;
	Button backButton, confirmButton, clearButton;

	/**
	 * Slots after the first 0 are ignored by every helper, so an id of 0 can never be stored.
	 */
	int[] selectedAreas = null;
	int selectType = 0;

	ObjSelAdapter treeAdapter = null;
	ListView listView = null;
	TreeNode customArea = null, systemArea = null;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();

	LongSparseArray itemColors = new LongSparseArray();
	CommandProgressDialog loadingDialog = null;

	void showLoading(String msg) {
		// Keeps a second call from opening a second dialog that could never be dismissed.
		if (loadingDialog != null) {
			return;
		}
		String text = LangUtil
				.format("%s, %s ...", msg, LangUtil.translate("请稍候"));
		loadingDialog = oFun.showProgressDialog(this, text, null);
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("区域选取"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(clearButton, LangUtil.translate("清空"));
	}

	private void loadAreaTree() {
		// The 100 slots match the limit in the notice text. In type 2 the array stays all zeros,
		// so the pick starts empty.
		selectedAreas = new int[100];
		if (selectType != 2) {
			JNIOMapLib.GetSelectedAreaInfo(selectedAreas, 1);
		}

		customArea = new TreeNode(LangUtil.translate("自定义区域"));
		systemArea = new TreeNode(LangUtil.translate("系统区域"));
		items.add(customArea);
		// In type 2, systemArea is still filled below but never added to items, so it is not
		// shown.
		if (selectType != 2) {
			items.add(systemArea);
			systemArea.rootKind = 30;
			systemArea.icon = oFun.getObjIcon(itemColors, systemArea.rootKind, 0, -1, -1);
		}

		VcObjItem rootItem = JNIOMapSrv.GetObjItemFromTree(1, true);
		ObjSelAdapter.fillNode(customArea,
				rootItem, this, itemColors, 13, false, 0, false, false);
		JNIOMapSrv.UnLockObj(true);

		BaiduCity[] cityInfo = JNIOMapLib.GetBaiduCityInfo();
		if (cityInfo != null) {
			// First pass: each record with a non-zero iHotFlag becomes a leaf directly under
			// systemArea, checked if its id is already in selectedAreas.
			for (int i = 0; i < cityInfo.length; i++) {
				if (cityInfo[i].iHotFlag == 0) {
					continue;
				}
				int baiduObjId = JNIODef.BAIDU_CODE_TO_OBJID(cityInfo[i].iBaiduCode);
				String name = DataUtils.bytesToString(cityInfo[i].strName);
				// Record code 1 gets a different translated name only in type 1, and only when
				// GetGIntL returns 1 or 2.
				if (cityInfo[i].iBaiduCode == 1 && selectType == 1) {
					int isDomestic = JNIOCommon.GetGIntL();
					if (isDomestic == 1 || isDomestic == 2) {
						name = LangUtil.translate("中国概略");
					}
				}
				TreeNode parentAreaNode = new TreeNode(name, -1);
				parentAreaNode.style = baiduObjId;
				parentAreaNode.rootKind = 13;
				parentAreaNode.icon = oFun.getObjIcon(itemColors, parentAreaNode.rootKind, 0, -1, -1);
				parentAreaNode.holder = this;
				systemArea.addChild(parentAreaNode);
				if (isAreaSelected(baiduObjId)) {
					parentAreaNode.checked = true;
				}
			}

			// 创建系统省份
			for (int i = 0; i < cityInfo.length; i++) {
				// Second pass: each non-hot record of iType 1 becomes a group under systemArea,
				// plus a leaf copy with the same id as the group's first child. toggleArea treats
				// that first child as the group's overview entry.
				BaiduCity city = cityInfo[i];
				if (city.iType != 1 || city.iHotFlag != 0) {
					continue;
				}
				String cityName = DataUtils.bytesToString(city.strName);
				int cityObjId = JNIODef.BAIDU_CODE_TO_OBJID(cityInfo[i].iBaiduCode);
				TreeNode groupNode = new TreeNode(cityName, -1);
				groupNode.style = cityObjId;
				groupNode.rootKind = 30;
				groupNode.icon = oFun.getObjIcon(itemColors, groupNode.rootKind, 0, -1, -1);

				systemArea.addChild(groupNode);

				TreeNode treeNode = new TreeNode(cityName, -1);
				treeNode.style = cityObjId;
				treeNode.rootKind = 13;
				treeNode.icon = oFun.getObjIcon(itemColors, treeNode.rootKind, 0, -1, -1);
				treeNode.holder = this;
				groupNode.addChild(treeNode);

			}

			// 创建系统城市
			for (BaiduCity c : cityInfo) {
				// Third pass: records of iType 0 go under the node whose id matches their parent
				// code. findAreaById searches only systemArea's direct children, so a record whose
				// parent is not found there is dropped.
				if (c.iType != 0) {
					continue;
				}
				int baiduObjId = JNIODef.BAIDU_CODE_TO_OBJID(c.iBaiduCode);
				String name = DataUtils.bytesToString(c.strName);
				TreeNode node = new TreeNode(name, -1);
				node.style = baiduObjId;
				node.rootKind = 13;
				node.holder = this;
				node.icon = oFun.getObjIcon(itemColors, node.rootKind, 0, -1, -1);
				TreeNode parentNode = findAreaById(JNIODef.BAIDU_CODE_TO_OBJID(c.iParentCode));
				if (parentNode != null) {
					parentNode.addChild(node);
				}
			}

			if (selectType != 2) {
				// Overwrites the flags from the native map area list. Nodes with rootKind 30, such
				// as systemArea and the groups, are not looked up themselves; instead their
				// children are.
				for (TreeNode node : items) {
					refreshSelectionState(node);
				}
			}
		}
		// Runs even when no city records came back, so the dialog still closes and the tree still
		// appears.
		dismissLoadingAndBuildTree();
	}

	@Override
	public void onItemAction(ArrayAdapter ad, int pos, View itemView,
			TreeNode node, Object item) {
		toggleArea(node);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppLog.logInfo(this, "TreeView onItemClick position:" + position);
		// items is the flat list of visible rows that toggleAt expands and collapses, so positions
		// match the adapter's rows.
		TreeNode node = items.get(position);
		if (node.hasChildren()) {
			TreeNode.toggleAt(items, position, 3);
			treeAdapter.notifyDataSetChanged();
			return;
		}
		toggleArea(node);
	}

	/**
	 * Shifts every entry after the match one slot left. For example, removing 7 from [5,7,9,0]
	 * gives [5,9,0,0]. An id that is not present changes nothing.
	 */
	void removeSelectedArea(int areaId) {
		boolean found = false;

		for (int i = 0; i < selectedAreas.length; i++) {
			if (selectedAreas[i] == 0) {
				break;
			}

			if (selectedAreas[i] == areaId) {
				found = true;
			}

			if (found) {
				if (i + 1 < selectedAreas.length) {
					selectedAreas[i] = selectedAreas[i + 1];
				} else {
					selectedAreas[i] = 0;
					break;
				}
			}
		}
	}

	boolean isAreaSelected(int areaId) {
		for (int i = 0; i < selectedAreas.length; i++) {
			if (selectedAreas[i] == 0) {
				break;
			}

			if (selectedAreas[i] == areaId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes at the first 0 and zeroes the next slot to keep the end marker. For example, adding 7
	 * to [5,0,…] gives [5,7,0,…]. Returns true if the id is already present, and false only when
	 * all 100 slots are non-zero.
	 */
	boolean addSelectedArea(int areaId) {
		for (int i = 0; i < selectedAreas.length; i++) {
			if (selectedAreas[i] == 0) {
				selectedAreas[i] = areaId;
				if (i + 1 < selectedAreas.length) {
					selectedAreas[i + 1] = 0;
				}
				return true;
			} else if (selectedAreas[i] == areaId) {
				return true;
			}
		}
		return false;
	}

	public TreeNode findAreaById(int styleId) {
		ArrayList subList = systemArea.getChildren();

		for (int i = 0; i < subList.size(); i++) {
			TreeNode node = (TreeNode) subList.get(i);
			if (node.style == styleId) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Unchecks this node and every descendant that is checked and has a non-zero id, removing each
	 * id from selectedAreas.
	 */
	public void clearSelectionRecursive(TreeNode node) {
		int styleId = node.style;
		if (styleId != 0) {
			if (node.checked) {
				removeSelectedArea(styleId);
				node.style = styleId;
				node.checked = false;
			}
		}

		ArrayList subList = node.getChildren();

		for (int i = 0; i < subList.size(); i++) {
			clearSelectionRecursive((TreeNode) subList.get(i));
		}
	}

	public void refreshSelectionState(TreeNode node) {
		if (node.rootKind != 30) {
			node.checked = JNIOMapSrv.IsIdObjInMapAreaList(node.style);
		} else {
			for (Object child : node.children) {
				refreshSelectionState((TreeNode) child);
			}
		}
	}

	public void toggleArea(TreeNode node) {

		// A childless top-level row has nothing to select.
		if (node.getLevel() == 0 && !node.hasChildren()) {
			return;
		}

		int styleId = node.style;
		if (!JNIODef.IS_GROUP_OBJID(styleId)) {
			TreeNode pNode = node.parent;
			int index = pNode.children.indexOf(node);
			// 如果为主结点跳过
			if (pNode != systemArea) {
				// 点击结点是否为城市概述(第一个子结点)
				if (index == 0) {
					// Toggling a group's first child sets every sibling to the same state and adds
					// or removes the siblings' ids, but not its own. If the array fills up, the
					// overview reverts and the loop stops, keeping the siblings added before that.
					node.checked = !node.checked;
					for (Object child : pNode.children) {
						TreeNode c = (TreeNode) child;
						if (c == node)
							continue;
						int childId = c.style;
						if (node.checked) {
							if (!addSelectedArea(childId)) {
								node.checked = false;
								setChildrenChecked(node, styleId, systemArea,
										false);
								oFun
										.showNotice(this, LangUtil
												.translate("最多只能设置100个下载区域"));
								break;
							}
						} else {
							removeSelectedArea(childId);
						}
						c.checked = node.checked;
						setChildrenChecked(c, c.style, systemArea, c.checked);
					}
					treeAdapter.notifyDataSetChanged();
					return;
				} else {
					// 如果当前点的不是城市概述，城市概述处于选中状态
					if (node.checked) {
						// Unchecking any other child also clears the overview, because the group
						// is no longer fully selected.
						TreeNode pChild = pNode.getChildAt(0);
						if (pChild.checked) {
							pChild.checked = false;
						}
					}
				}

			}
		}

		boolean checkFlag = !node.checked;
		if (checkFlag) {
			if (!addSelectedArea(styleId)) {
				oFun.showNotice(this, LangUtil.translate("最多只能设置100个下载区域"));
				return;
			}
		} else {
			removeSelectedArea(styleId);
		}

		node.checked = checkFlag;
		// Ids repeat in the tree, for example a group and its first child, or a hot entry and a
		// group. setChildrenChecked copies the flag to each copy under systemArea.
		if (!JNIODef.IS_GROUP_OBJID(styleId)) {
			setChildrenChecked(node, styleId, systemArea, checkFlag);
		}

		if (selectType == 2) {
			// A single pick ends type 2, returning the array under "MapAreaList" with result code
			// -1, which is Activity.RESULT_OK.
			Intent in = getIntent();
			Bundle bd = new Bundle();
			bd.putIntArray("MapAreaList", selectedAreas);
			in.putExtras(bd);
			setResult(-1, in);
			finish();
		} else {
			treeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			// The selection reaches native code only here; back and clear leave the stored list
			// unchanged.
			JNIOMapLib.SetSelectedAreaInfo(selectedAreas);
			setResult(-1, getIntent());
			finish();
		} else if (v == backButton) {
			finish();
		} else if (v == clearButton) {
			clearSelectionRecursive(customArea);
			clearSelectionRecursive(systemArea);
			treeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Walks the subtree of node, setting checked on every node whose style equals styleId. If
	 * copyNode is the first child of a group, the walk changes nothing; under systemArea it always
	 * applies.
	 */
	void setChildrenChecked(TreeNode copyNode, int styleId, TreeNode node,
			boolean flag) {
		boolean checkFlag = flag;
		for (int i = 0; i < node.children.size(); i++) {
			TreeNode c = node.children.get(i);
			TreeNode pNode = copyNode.parent;
			int index = pNode.children.indexOf(copyNode);

			if (pNode != systemArea) {
				if (index != 0) {
					ArrayList subList = c.children;
					if (subList != null && !subList.isEmpty()) {
						setChildrenChecked(copyNode, styleId, c, checkFlag);
					}

					if (node.children.get(i).style == styleId) {
						node.children.get(i).checked = checkFlag;
					}
				}
			} else {
				ArrayList subList = c.children;
				if (subList != null && !subList.isEmpty()) {
					setChildrenChecked(copyNode, styleId, c, checkFlag);
				}

				if (node.children.get(i).style == styleId) {
					node.children.get(i).checked = checkFlag;
				}
			}
		}
	}

	public void dismissLoadingAndBuildTree() {
		ThreadUtil.runOnMain(() -> {
			// A null dialog means the tree was already built, so a repeated call does nothing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
				treeAdapter = new ObjSelAdapter(this, items);
				listView.setAdapter(treeAdapter);
				if (selectType == 2) {
					treeAdapter.selectMode = 1;
				} else {
					treeAdapter.selectMode = 3;
				}

				if (selectType != 2) {
					// Row 1 is systemArea whenever it is listed. It is expanded before row 0 so
					// that expanding customArea cannot shift its position.
					int position = 1;
					TreeNode.toggleAt(items, position, 1);
				}

				if (customArea.hasChildren()) {
					int position = 0;

					TreeNode.toggleAt(items, position, 1);
				}
			}
		});
	}

}
