/*
 * Sets who can see the user's location: nobody, all friends, or chosen friends. onCreate reads the
 * current mode from the low two bits of the user's status flag. loadItems shows three option rows,
 * plus a row for mode 2 whose action opens FndSelectActivity. Option taps change only the local
 * shareMode. Save disables itself, registers this activity for command group 36 and sends the
 * mode; onResult for group 36 unregisters and closes the screen, and onDestroy also unregisters.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelLocShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, ResultCallback {

	TextView titleView;
	Button backButton;
	Button saveButton;
	ListView listView;

	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;

	/**
	 * Mode 0..2 in option row order; 2 adds the friend-selection row.
	 */
	int shareMode;

	/**
	 * allFriendsType tags all three option rows, which are told apart by sortOrder;
	 * specificFriendsType tags the friend-selection row.
	 */
	final int allFriendsType = 1;
	final int specificFriendsType = 2;

	void setTexts() {

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("设置位置分享"));

		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
	}

	public void loadItems() {
		items.clear();

		ArrayList locShareTypeArr = new ArrayList();
		locShareTypeArr.add(LangUtil.translate("关闭位置分享"));
		locShareTypeArr.add(LangUtil.translate("分享给所有好友"));
		locShareTypeArr.add(LangUtil.translate("分享给指定好友"));

		for (int i = 0; i < locShareTypeArr.size(); i++) {
			String txt = (String)locShareTypeArr.get(i);
			TreeNode node = new TreeNode(txt, allFriendsType);
			node.index = 4096;
			node.sortOrder = i;
			node.selected = i==shareMode;

			items.add(node);
		}

		if (shareMode == 2) {
			TreeNode gapNode = new TreeNode("", -1);
			items.add(gapNode);

			TreeNode specificFriendsNode = new TreeNode("", specificFriendsType);
			specificFriendsNode.holder = this;
			specificFriendsNode.tip = LangUtil.translate("选择好友");
			specificFriendsNode.index = 64;
			items.add(specificFriendsNode);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter adt, int position, View v, TreeNode item, Object tag) {
		switch (item.code) {
			case specificFriendsType:
				Bundle args = new Bundle();
				// The friend picker is started with list use 2 and no result request, so nothing
				// is read back from it here.
				args.putInt("nFriendListUse", 2);
				UiHelper.startActivityWithExtras(this, FndSelectActivity.class, args);
				break;
		}
	}

	// 继承自 OnClickListener 的控件监听事件
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		} else if (v == saveButton) {
			// Save is disabled so it cannot be pressed again while the command is pending. The
			// callback is registered before the request is sent, so a reply has a listener.
			UiHelper.setEnabledIfChanged(saveButton, false);
			OmCmdCallback.SetCmdCallback(36, true, 0, this);

			JNIOmClient.SetUserStaCfg(shareMode);
		}
	}

	// 配置改变时调用
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// 创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.listTitleLayout);

		// 通过id找到各个控件
		titleView = (TextView)findViewById(ViewIds.titleText);
		backButton = (Button)findViewById(ViewIds.leftButton);
		saveButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.contentList);

		// 设置各个控件的文本显示
		setTexts();
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		//设置ListView适配器
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);

		// Masking with 3 gives 0..3; for example, iStaFlag 6 gives 2, the chosen-friends row. A
		// value of 3 matches none of the three rows, so none is marked.
		shareMode = JNIOmClient.GetUserInfo(false).iStaFlag & 3;

		loadItems();
	}

	// 销毁时调用
	protected void onDestroy() {

		// Unregistering here removes the callback if the screen closes before a reply arrives.
		OmCmdCallback.SetCmdCallback(36, false, 0, this);

		super.onDestroy();
	}

	// 继承 OnItemClickListener 接口，实现 ListView项目点击事件响应
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (parent == listView) {
			TreeNode titem = (TreeNode)items.get(position);
			if (titem==null) return;

			int code = titem.code;
			LangUtil.discard(code);
			switch (code) {
				case allFriendsType:
				{
					// Only the local mode changes; nothing is sent until Save is pressed.
					shareMode = titem.sortOrder;
					loadItems();
				}
			}

		}

	}

	@Override
	public void onResult(NativeHandle handle) {
		// Only group 36, the one registered in onClick, is handled. It unregisters and then
		// finishes through UiHelper.finishCancelled.
		if (handle.group == 36) {
			OmCmdCallback.SetCmdCallback(36, false, 0, this);
			UiHelper.finishCancelled(this);
		}
	}
}
