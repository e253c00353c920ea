/*
 * Shows a group tree built on the native side and returns the chosen group's key. readExtras reads
 * the selected id, a skip id, a data id and a flag, and the activity finishes at once if there are
 * no extras. loadGroups builds a temporary native tree, converts it into rootGroup, frees the
 * native tree and flattens rootGroup into items for TreeItemAdapter. selectGroup marks one node
 * and rebuilds the rows. The right button returns selectedId with the unchanged data id and flag.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelUserGroupActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews topBar;
	ListView groupList;
	ArrayList items = new ArrayList();
	TreeItemAdapter adapter = null;

	TreeNode rootGroup = new TreeNode();
	/**
	 * selectedId follows each tap; skipId is passed to the native tree builder; dataId is returned
	 * as received.
	 */
	long selectedId, skipId, dataId;
	boolean changeGroup;

	boolean readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// Missing long or boolean keys read as 0 or false.
		selectedId = bundle.getLong("lVaue_idSelect");
		skipId = bundle.getLong("lVaue_idSkip");
		dataId = bundle.getLong("lVaue_data1");
		changeGroup = bundle.getBoolean("bChgGroup");
		return true;
	}

	void initLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("分组"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
	}

	/**
	 * 从C层加载分组列表。
	 */
	public void loadGroups() {
		// This native tree handle must be freed once it has been converted. FreeCompUserTree runs
		// only after buildUserTree has copied the data into rootGroup.
		long idGroup = JNIOCommon.NewLocalGroupTree(true, skipId, true);
		VcCompUserItemData stGrpData = JNIOConvObj.MyGetCompUserItemData(idGroup, 0);
		if (stGrpData != null)
			CompUserListTabActivity.buildUserTree(rootGroup, stGrpData, null);
		JNIOCommon.FreeCompUserTree(idGroup);

		TreeNode.flattenChildren(items, rootGroup);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.leftButton) {
			finish();
		} else if (v == topBar.rightButton) {
			Bundle resultBundle = new Bundle();
			resultBundle.putLong("lVaue_idSelect", selectedId);
			resultBundle.putLong("lVaue_data1", dataId);
			resultBundle.putBoolean("bChgGroup", changeGroup);
			UiHelper.finishOkWithExtras(this, resultBundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readExtras()) {
			finish();
			return;
		}
		setContentView(ResourceIds3.layoutListTitleBar);
		groupList = (ListView) findViewById(ViewIds.listViewMain);
		topBar = new TopBarViews(this);

		initLabels();

		groupList.setOnItemClickListener(this);
		topBar.setClickListeners(this, true);

		int idFolderMap = AppSettings.counterK;

		// Bitmaps for the expand and collapse markers, decoded from native image buffers and given
		// to the adapter.
		Bitmap expandBmp = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(24, idFolderMap), null);
		Bitmap collapseBmp = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(22, idFolderMap), null);

		adapter = new TreeItemAdapter(this, items, expandBmp, collapseBmp);
		groupList.setAdapter(adapter);

		// 从C层加载分组列表
		rootGroup.level = -1;
		loadGroups();
		// Every node is expanded first, then the passed-in selection is marked, and its ancestors
		// are expanded too.
		TreeNode.setExpandedRecursive(rootGroup, true);
		selectGroup(selectedId, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ListView 项点击回调。
	 * 点击分组节点时展开/折叠，并切换选中状态。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != groupList) return;

		TreeNode node = (TreeNode) items.get(position);
		if (node == null) return;

		LangUtil.discard(node.code);
		// The key is taken even when the tap only expands or collapses a parent, so OK returns the
		// last tapped node.
		selectedId = node.key;

		// 切换展开/折叠
		node.toggleExpanded();

		// 更新选中状态并刷新列表
		selectGroup(node.key, false);
	}

	// ---------- 选中状态管理 ----------

	/**
	 * 选中指定 key 的分组，清除其他选中状态并重建列表。
	 */
	void selectGroup(long groupKey, boolean expandIfSelected) {
		// Only the children of rootGroup are marked; rootGroup itself never becomes selected.
		markSelected(rootGroup.children, groupKey, expandIfSelected);
		TreeNode.flattenChildren(items, rootGroup);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 递归标记选中状态。
	 * @param expandIfSelected 若为 true，选中的节点自动展开（用于初始加载恢复用户之前的选择）
	 */
	boolean markSelected(ArrayList children, long groupKey, boolean expandIfSelected) {
		if (children == null) return false;
		boolean found = false;
		for (Object o : children) {
			TreeNode n = (TreeNode) o;
			// Every node is reset here, which clears any earlier selection. If several nodes share
			// the key, all of them become selected.
			n.selected = (n.key == groupKey);
			found |= n.selected;
			if (n.hasChildren()) {
				boolean childFound = markSelected(n.children, groupKey, expandIfSelected);
				// Returning found up the recursion expands each ancestor of the match. A match at
				// depth 2 expands its parent and grandparent; with false, no expansion state
				// changes.
				if (expandIfSelected && childFound)
					n.setExpanded(true);
				found |= childFound;
			}
		}
		return found;
	}

}
