/*
 * Shows a friends screen with two lists: a tree of friends, devices, groups, quns and teams built
 * from native user-tree data, and a list of messages. AppUtils.mapStateFlags is shared with the
 * rest of the app and records which list is visible; the two tab buttons and switchListView read
 * and write it. Taps open a chat or a device menu. Long taps and adapter item actions open context
 * menus whose entries either run callbacks or carry numeric codes that a dispatch callback
 * handles. Expand states are loaded from a config blob before the adapters are built, and saved
 * before the screen is left. Results come back through onActivityResult (request 1001 changes
 * groups) and through onResult for native replies.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StringRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for button clicks, list item clicks and long clicks, adapter item
 * actions and native results, so each handler first checks which view, adapter or result group it
 * was given.
 */
public class FndListTabActivity extends ImmersiveBaseActivity
	implements AdapterView.OnItemClickListener, View.OnClickListener, ResultCallback,
	AdapterView.OnItemLongClickListener, ItemActionListener {

	ListView friendListView; // ListView对象
	ListView msgListView;

	Button myInfoButton;
	RadioButton friendTab;
	RadioButton chatTab;
	Button logoutButton;

	BadgeView badgeView;

	StatusBarToolbar toolbar;
	Button addButton;
	/**
	 * Wraps menuTree.children directly, so any change to that list shows up only after
	 * notifyDataSetChanged.
	 */
	ItemListAdapter3 friendAdapter = null; // listView适配器
	FndList fndLists[] = null;
	VcUnitList unitLists[] = null;

	/**
	 * Filled in place by MsgListAdapter.fillMessageList; onItemClick reads its entries by position
	 * as VcSrvMessage.
	 */
	ArrayList msgList = new ArrayList();
	MsgListAdapter msgAdapter = null;
	/**
	 * A one-element array so the static showFriendMenu can set a flag that this instance reads
	 * later. Code 14 sets it, and onResult finishes the activity once a group 44 reply with kind 0
	 * or 1 arrives.
	 */
	boolean finishOnSelect[] = new boolean[1];

	public final int codeFirst;
	public final int codeSecond;
	public final int codeThird;
	public final int codeFourth;
	/**
	 * Root of the friend tree. Its children list is flat: top-level nodes, with expanded
	 * descendants inserted among them. initAdapters sets the root level to -1, so top-level nodes
	 * sit at level 0.
	 */
	TreeNode menuTree;

	public FndListTabActivity() {
		codeFirst = 51;
		codeSecond = 52;
		codeThird = 53;
		codeFourth = 54;
		menuTree = new TreeNode();
	}

	/**
	 * A non-null v is matched against the two tabs, and its index becomes the shared flag; null
	 * keeps the current flag. The radios are then re-checked, and switchListView(-1) applies
	 * visibility without changing the flag. Example: v == chatTab sets the flag to 1, checks
	 * chatTab and shows msgListView.
	 */
	public void MySetButtonImage(View v) {
		if (v != null) {
			View[] list = { friendTab, chatTab };
			for (int i = 0; i < list.length; ++i) {
				if (list[i] == v)
					AppUtils.mapStateFlags = i;
			}
		}

		friendTab.setChecked(0 == AppUtils.mapStateFlags);
		chatTab.setChecked(1 == AppUtils.mapStateFlags);

		String strOp = StringRes.translate("好友");
		if (1 == AppUtils.mapStateFlags)
			strOp = StringRes.translate("会话");
		switchListView(-1);
	}

	/**
	 * onCreate calls loadExpandFlags before this method. The adapters are attached first, then the
	 * tree is filled; reloadTree gets false because this method notifies the adapter itself after
	 * expandAllStored.
	 */
	public void initAdapters() {
		menuTree.level = -1;
		friendAdapter = new ItemListAdapter3(this, menuTree.children);
		friendListView.setAdapter(friendAdapter);

		msgAdapter = new MsgListAdapter(this, msgList);
		msgListView.setAdapter(msgAdapter);

		reloadTree(false);
		TreeNode.expandAllStored(menuTree.children);
		friendAdapter.notifyDataSetChanged();
		refreshMsgList();
	}

	void setButtonTexts() {
		UiHelper.setTextIfChanged(myInfoButton, StringRes.translate("我的"));
		UiHelper.setTextIfChanged(logoutButton, StringRes.translate("退出登录"));
		UiHelper.setTextIfChanged(friendTab, StringRes.translate("好友"));
		UiHelper.setTextIfChanged(chatTab, StringRes.translate("会话"));
	}

	/**
	 * Refills msgList and the badge count from MsgListAdapter, then redraws the list.
	 */
	public void refreshMsgList() {
		MsgListAdapter.fillMessageList(this, msgList, badgeView, false);
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the stored blob under "FndListExpandFlag" and deserializes it into a HashMap that
	 * replaces AppSettings.expandStates.
	 */
	@SuppressWarnings("unchecked")
	public void loadExpandFlags() {
		try {
			byte[] config = JNIOMapSrv.DbGetCfgBlob("FndListExpandFlag");
			// A missing or empty blob leaves AppSettings.expandStates as it was. A read failure is
			// only logged.
			if (null == config || config.length == 0)
				;
			else {
				AppSettings.expandStates = (HashMap) oFun.deserializeObject(config);
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the flat friend list in place: removes deeper nodes, reloads the top level from a
	 * native tree handle, then re-inserts the children of expanded nodes.
	 */
	public void reloadTree(boolean bRefresh) {
		ArrayList nodeList = menuTree.children;

		int count = nodeList.size();
		int fLevel = menuTree.level;
		// Walks backwards so each removal leaves the unvisited lower indices unchanged. With
		// fLevel -1 only level-0 nodes survive. Example: [A(0), a1(1), B(0)] becomes [A, B].
		for (int i = count - 1; i >= 0; i--) {
			if (((TreeNode) nodeList.get(i)).level > fLevel + 1)
				nodeList.remove(i);
		} // 删除多余的子列表

		long h = 0;
		long idUser = AppSettings.lastUserId;
		// Offline with a known last user, the cached tree of that user is read; in every other
		// case a new local tree is built.
		if (!JNIOmClient.IsConnect() && 0 != idUser)
			h = JNIOCommon.GetCachedFndUserTreeData(idUser); // 读取本地缓存
		else
			h = JNIOCommon.NewLocalUserTree(true, 1);

		VcCompUserItemData item = JNIOConvObj.MyGetCompUserItemData(h, 0);
		if (null != item) {
			CompUserListTabActivity.buildUserTree(menuTree, item, this);

			oFun.updateTreeNodes(menuTree);
			oFun.updateTreeStates(menuTree);
		}
		// The handle is freed after buildUserTree has used the item, and also when the item was
		// null.
		JNIOCommon.FreeCompUserTree(h);

		// Going from the end means that nodes insertExpanded adds after position i do not shift
		// the indices still to be visited.
		for (int i = nodeList.size() - 1; i >= 0; i--) {
			TreeNode qb = (TreeNode) nodeList.get(i);
			if (!qb.expanded)
				continue;
			TreeNode.insertExpanded(nodeList, i, qb);
		}

		if (bRefresh) {
			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty map is never written, so an empty state cannot overwrite a blob already stored.
	 */
	public void saveExpandFlags() {
		if (!AppSettings.expandStates.isEmpty())
			try {
				JNIOMapSrv.DbSetCfgBlob("FndListExpandFlag", oFun.serializeObject(AppSettings.expandStates));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * An idx outside 0..1 (for example -1) leaves the flag as it is. Then only the view whose
	 * index matches the flag is visible, and the other is GONE.
	 */
	public void switchListView(int idx)
	{
		final View[] viewList = {
				friendListView, msgListView,
		};
		
		if( idx >= 0 && idx < viewList.length )
			AppUtils.mapStateFlags = idx;

		for (int i = 0; i < viewList.length; i++) {
			int visibility = (AppUtils.mapStateFlags == i) ? View.VISIBLE : View.GONE;
			UiHelper.setVisibilityIfChanged(viewList[i], visibility);
		}
	}
	
	/**
	 * Only handles actions from friendAdapter. Payload 1 toggles hiding and rebuilds the tree. Any
	 * other payload is dispatched on qb.rootKind for friends, devices, groups and quns, and on
	 * item.iType for the location root, team root and team.
	 */
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode qb, Object payload) {
		if (adapter == friendAdapter) {
			if (payload.equals(Integer.valueOf(1))) {
				// rowHeight 1 passes false and any other value passes true, so the same action
				// flips between the two states.
				JNIOmClient.SetHideFnd(qb.key, qb.rootKind, (qb.rowHeight == 1) ? false : true, false);
				JNIOmClient.IsHideFnd(qb.key, qb.rootKind, false);

				reloadTree(true);
				return;
			}

			VcCompUserItemData item = DataUtils.castObject(qb.payload,
					VcCompUserItemData.class);
			if (null == item || oFun.checkUnavailable(this))
				return;
			int typeBak = qb.rootKind;
			long sel = qb.key;
			// A non-zero colorIndex is taken as online, which decides whether the peer-to-peer
			// entries are offered.
			boolean online = qb.colorIndex != 0;
			if (typeBak == IntConstants.TYPE_FND || typeBak == IntConstants.TYPE_FND_OTHER) {
				// The logged-in user's own entry gets a dialog with send message and, when online,
				// the two peer-to-peer entries. Any other friend opens the info screen with the
				// online flag.
				if (sel == JNIOmClient.GetLoginUserIdExt(false)) {
					NamedCallbackList menu = new NamedCallbackList();
					menu.addNamedCallback(StringRes.translate("发送消息"), () -> {
						openChat(item.idUser, DataUtils.bytesToString(item.strName));
					});

					if (online) {
						menu.addNamedCallback(StringRes.translate("点对点传输"), () -> {
							Bundle data1 = new Bundle();
							data1.putLong("lValud_idFnd", item.idUser);
							UiHelper.startActivityForDefaultResult(this, FndDirectSendActivity.class, data1);
						});

						menu.addNamedCallback(StringRes.translate("点对点同步"), () -> {
							Bundle data1 = new Bundle();
							data1.putLong("lValud_idFnd", item.idUser);
							data1.putBoolean("bDynamic", true);
							UiHelper.startActivityForDefaultResult(this, PtpObjSyncActivity.class, data1);
						});
					}
					DialogUtils.showSingleChoiceDialog(this, StringRes.translate("我的电脑"), menu);
				} else {
					Bundle data1 = new Bundle();
					data1.putLong("lValud_idFnd", sel);
					data1.putBoolean("bOnline", online);
					UiHelper.startActivityForDefaultResult(this, ViewFndInfoActivity.class, data1);
				}
			} else if (typeBak == IntConstants.TYPE_DEVICE) {
				Bundle data1 = new Bundle();
				data1.putLong("idDev", sel);
				UiHelper.startActivityForDefaultResult(this, SetUnitInfoActivity.class, data1);

			} else if (typeBak == IntConstants.TYPE_GROUP_DEFAULT || typeBak == IntConstants.TYPE_GROUP) {
				showGroupMenu(item);
			} else if (typeBak == IntConstants.TYPE_QUN_ROOT) {
				showQunEntryMenu();
			} else if (typeBak == IntConstants.TYPE_QUN) {
				showQunMenu(item);
			} else if (item.iType == IntConstants.TYPE_LOCATION_DEV_ROOT) {
				showLocationMenu();
			} else if (item.iType == IntConstants.TYPE_TEAM_ROOT) {
				showTeamEntryMenu();
			} else if (item.iType == IntConstants.TYPE_TEAM) {
				showTeamMenu(item);
			}
		}
	}

	/**
	 * One entry that opens the search screen with bAddLocationDevice set.
	 */
	public void showLocationMenu() {
		NamedCallbackList menu = new NamedCallbackList();
		menu.addNamedCallback(StringRes.translate("添加定位设备"), () -> {
			Bundle data = new Bundle();
			data.putBoolean("bAddLocationDevice", true);
			UiHelper.startActivityForDefaultResult(this, SrhFndActivity.class, data);
		});
		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	/**
	 * Also used for qun and team ids, which are passed under the same friend-id key.
	 */
	void openChat(long fndId, String userName)
	{
		Bundle data1 = new Bundle();
		data1.putLong("lValud_idFnd", fndId);
		data1.putString("strUserName", userName);
		UiHelper.startActivityForDefaultResult(this, ChatActivity.class, data1);
	}
	
	/**
	 * Create-group is always offered. For TYPE_GROUP only, rename, move and delete are added. The
	 * ChangeFndGroupInfo calls differ in the name and the two ids: create passes the item id
	 * second and 0 third, rename passes -1 and the item id, delete passes a null name. A non-empty
	 * error text is shown.
	 */
	void showGroupMenu(VcCompUserItemData item) {
		NamedCallbackList menu = new NamedCallbackList();

		// Needed inside the anonymous callbacks, where this refers to the callback object.
		FndListTabActivity self = this;
		menu.addNamedCallback(StringRes.translate("新建分组"), () -> {
			DialogUtils.showSimpleInputDialog(this,
					new StringCallback() {
						@Override
						public void onResult(String text) {
							String err = JNIOmClient.GetChangeFndGroupErr(
									JNIOmClient.ChangeFndGroupInfo(text, (int) item.idUser, 0, true));
							if (null != err && !err.isEmpty()) {
								oFun.showMessage(self, err);
							}
						}
					},
					StringRes.translate("新建分组"), StringRes.translate("组名"), "", null, null, 0);
		});

		if (item.iType == IntConstants.TYPE_GROUP) {
			menu.addNamedCallback(StringRes.translate("修改分组名称"), () -> {
				StringCallback tc1 = new StringCallback() {
					@Override
					public void onResult(String text) {
						String err = JNIOmClient.GetChangeFndGroupErr(
								JNIOmClient.ChangeFndGroupInfo(text, -1, (int) item.idUser, true));
						if (null != err && !err.isEmpty()) {
							oFun.showMessage(self, err);
						}
					}
				};
				// The rename dialog is pre-filled from strNameBak rather than strName.
				String strNameBak = DataUtils.bytesToString(item.strNameBak);
				DialogUtils.showSimpleInputDialog(self, tc1, StringRes.translate("修改分组名称"),
						StringRes.translate("组名"), strNameBak, null, null, 0);
			});

			menu.addNamedCallback(StringRes.translate("更改所在分组"), () -> {
				Bundle data = new Bundle();
				data.putLong("lVaue_idSelect", item.idParent);
				data.putLong("lVaue_idSkip", item.idUser);
				data.putLong("lVaue_data1", item.idUser);
				data.putBoolean("bChgGroup", true);
				// Request 1001 with bChgGroup true, so onActivityResult moves a group rather than
				// a friend.
				UiHelper.startActivityForResultWithExtras(self, SelUserGroupActivity.class, 1001, data);
			});

			menu.addNamedCallback(StringRes.translate("删除"), () -> {

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String err = JNIOmClient.GetChangeFndGroupErr(
								JNIOmClient.ChangeFndGroupInfo(null, -1, (int) item.idUser, true));
						if (null != err && !err.isEmpty()) {
							oFun.showMessage(self, err);
						}
					}
				};

				String msg = StringRes.translate("确定要删除选中的分组吗？");
				// Appends a second line of note text to the confirm message.
				msg += StringRes.format("\n%s: %s", StringRes.translate("提示"), StringRes.translate("不会删除分组的下一级数据"));
				oFun.showConfirmDialog(self, null, msg, listener);
			});
		}

		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	/**
	 * Four entries, each opening an activity with no extras.
	 */
	void showQunEntryMenu() {
		NamedCallbackList menu = new NamedCallbackList();

		menu.addNamedCallback(StringRes.translate("创建群"),
				() -> UiHelper.startActivityForDefaultResult(this, QunInfoActivity.class, null));

		menu.addNamedCallback(StringRes.translate("查找群"),
				() -> UiHelper.startActivityForDefaultResult(this, SrhQunActivity.class, null));

		menu.addNamedCallback(StringRes.translate("查看已关注位置的群友"),
				() -> UiHelper.startActivityForDefaultResult(this, QunFndStaMgrActivity.class, null));

		menu.addNamedCallback(StringRes.translate("查看已下载的群对象"),
				() -> UiHelper.startActivityForDefaultResult(this, QunShowDownloadActivity.class, null));

		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	/**
	 * Every entry except send message checks oFun.checkUnavailable before it starts anything. The
	 * object-management entry appears only when oFun.isQunObjMgrEnabled is true.
	 */
	void showQunMenu(VcCompUserItemData item) {
		NamedCallbackList menu = new NamedCallbackList();
		FndListTabActivity self = this;
		menu.addNamedCallback(StringRes.translate("发送消息"), () -> {
			openChat(item.idUser, DataUtils.bytesToString(item.strName));
		});

		menu.addNamedCallback(StringRes.translate("查看群资料"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data1 = new Bundle();
			data1.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, QunInfoActivity.class, data1);
		});

		menu.addNamedCallback(StringRes.translate("成员管理"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data1 = new Bundle();
			data1.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, QunMemMgrActivity.class, data1);
		});

		menu.addNamedCallback(StringRes.translate("群设置"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data = new Bundle();
			data.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, QunCfgActivity.class, data);
		});

		if (oFun.isQunObjMgrEnabled()) {
			menu.addNamedCallback(StringRes.translate("群对象管理"), () -> {
				if (oFun.checkUnavailable(self))
					return;
				Bundle data = new Bundle();
				data.putLong("lValud_idQun", item.idUser);
				UiHelper.startActivityForDefaultResult(self, QunObjMgrActivity.class, data);
			});
		}

		// Ownership is read once, when the menu is built, and picks the dissolve or quit label.
		boolean isMaster = 0 != JNIOmClient.IsQunOwner(false, true, item.idUser);
		menu.addNamedCallback(StringRes.translate(isMaster ? "解散该群" : "退出该群"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			// quitId is stored only when quitQun returns true; onResult uses it for group 158.
			if (oFun.quitQun(self, item.idUser, false))
				quitId = item.idUser;
		});

		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	void showTeamEntryMenu() {
		NamedCallbackList menu = new NamedCallbackList();

		menu.addNamedCallback(StringRes.translate("创建队伍"),
				() -> UiHelper.startActivityForDefaultResult(this, TeamSetActivity.class, null));

		menu.addNamedCallback(StringRes.translate("查找队伍"),
				() -> UiHelper.startActivityForDefaultResult(this, SrhTeamActivity.class, null));

		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	/**
	 * Ownership compares the detail's idOwner with GetUiId. A null detail or a null uqi counts as
	 * not owner.
	 */
	void showTeamMenu(VcCompUserItemData item) {
		NamedCallbackList menu = new NamedCallbackList();
		VcUserQunDetail pDetail = JNIOmClient.GetQunDetail(false, true, item.idUser);
		boolean isOwner = null != pDetail && null != pDetail.uqi
				&& (pDetail.uqi.idOwner == JNIOmClient.GetUiId(false));

		// The current-team setting is kept per login user. Example: login id 42 gives the key
		// "ID_L_NOW_TEAM42". The set-current entry appears only when the stored value differs from
		// this team.
		String keyNowTeam = "ID_L_NOW_TEAM" + JNIOmClient.GetLoginUserIdExt(false);
		if (AppSettings.getLong(this, keyNowTeam, 0L) != item.idUser) {
			FndListTabActivity self = this;
			menu.addNamedCallback(StringRes.translate("设为当前队伍"), () -> {
				if (!oFun.checkUnavailable(self)) {
					// After storing the team, the main map activity is told to refresh its team,
					// if it exists.
					AppSettings.putLong(self, keyNowTeam, item.idUser);
					aldadorMapActivity pAct = AppUtils.mainActivity;
					if (null != pAct) {
						pAct.refreshTeam();
					}
				}
			});
		}

		FndListTabActivity self = this;
		menu.addNamedCallback(StringRes.translate("查看队伍资料"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data = new Bundle();
			data.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, TeamSetActivity.class, data);
		});

		menu.addNamedCallback(StringRes.translate("成员管理"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data = new Bundle();
			data.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, TeamMemMgrActivity.class, data);
		});

		menu.addNamedCallback(StringRes.translate("队伍设置"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data = new Bundle();
			data.putLong("lValud_idQun", item.idUser);
			// Team settings reuse the qun settings screen with the team id under lValud_idQun.
			UiHelper.startActivityForDefaultResult(self, QunCfgActivity.class, data);
		});

		menu.addNamedCallback(StringRes.translate("查看历史位置"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			Bundle data = new Bundle();
			data.putLong("lValud_idQun", item.idUser);
			UiHelper.startActivityForDefaultResult(self, TeamGpsHistoryActivity.class, data);
		});

		menu.addNamedCallback(StringRes.translate("发送消息"), () -> {
			openChat(item.idUser, DataUtils.bytesToString(item.strName));
		});

		menu.addNamedCallback(StringRes.translate(isOwner ? "解散该队伍" : "退出该队伍"), () -> {
			if (oFun.checkUnavailable(self))
				return;
			if (oFun.quitTeam(self, item.idUser, false))
				quitId = item.idUser;
		});
		DialogUtils.showSingleChoiceDialog(this, StringRes.translate("菜单"), menu);
	}

	/**
	 * Static, so it takes the activity and the finish flag as arguments. Builds a list of TreeNode
	 * entries, each with a numeric code, and a dispatch callback that looks up the tapped entry by
	 * position and acts on its code. Shows "unknown error" and returns when either native record
	 * is missing.
	 */
	public static void showFriendMenu(Activity act, long sel, boolean[] finishOnSelect, boolean online)
	{
		FndList fnd = JNIOmClient.GetFndListItem(true, false, sel);
		FndExtData pFndExt = JNIOmClient.GetFndExtDataItem(true, sel);
		long selfId = JNIOmClient.GetLoginUserIdExt(false);
		if (null == fnd || null == pFndExt)
		{
			oFun.showMessage(act, StringRes.translate("未知错误"));
			return;
		}
		
		ArrayList alertList = new ArrayList();
		String strTitle = DataUtils.bytesToString(fnd.strNick);
		TreeNode no = null;
		// flag 1 or 3 is treated as a friend; every other value gets the stranger menu.
		if (fnd.flag == 1 || fnd.flag == 3)
		{
			strTitle = StringRes.format("%s(%s)", StringRes.translate("好友"), strTitle);
			no = new TreeNode(StringRes.translate("发送消息"), 10);
			no.style = 4;
			alertList.add(no);
			
			if( online )
			{
				no = new TreeNode(StringRes.translate("点对点传输"), 18);
				no.style = 4;
				alertList.add(no);

				no = new TreeNode(StringRes.translate("点对点同步"), 19);
				no.style = 4;
				alertList.add(no);
			}
			
			if( selfId != sel )
			{
				no = new TreeNode(StringRes.translate("查看好友信息"), 11);
				no.style = 4;
				alertList.add(no);

				no = new TreeNode(StringRes.translate("保存好友轨迹"), 17);
				no.style = 4;
				alertList.add(no);
				
				no = new TreeNode(StringRes.translate("删除好友"), 12);
				no.style = 4;
				alertList.add(no);

				alertList.add(new TreeNode(StringRes.translate("显示历史消息"), 23));
				alertList.add(new TreeNode(StringRes.translate("删除聊天记录"), 13));
				alertList.add(new TreeNode(StringRes.translate("获取好友位置"), 14));
				
				no = new TreeNode(StringRes.translate("记录轨迹"), 15);
				// style 1 marks a toggle that is on now; the same holds for follow below.
				if (pFndExt.bShowRealTrack)
					no.style = 1;
				alertList.add(no);
	
				no = new TreeNode(StringRes.translate("立刻跟随"), 16);
				if (pFndExt.bFollowFndSta)
					no.style = 1;
				alertList.add(no);
				
				alertList.add(new TreeNode(StringRes.translate("更改所在分组"), 24));
				
				// Created here but added after the branch, as in every branch, so each menu ends
				// with its last node. Example: for another friend the menu ends with code 25.
				no = new TreeNode(StringRes.translate("创建队伍"), 25);
			} else {
				alertList.add(new TreeNode(StringRes.translate("显示历史消息"), 23));
				no = new TreeNode(StringRes.translate("删除聊天记录"), 13);
			}
		} else {
			strTitle = StringRes.format("%s(%s)", StringRes.translate("陌生人"), strTitle);
			no = new TreeNode(StringRes.translate("删除陌生人"), 12);
			no.style = 4;
			alertList.add(no);

			no = new TreeNode(StringRes.translate("加为好友"), 21);
			no.style = 4;
			alertList.add(no);
			
			no = new TreeNode(StringRes.translate("删除聊天记录"), 13);
			no.style = 4;
		}
		alertList.add(no);
		
		// The dispatch lambda reads entries through this list by the position the dialog reports.
		ArrayList menuList = alertList;
		IconDialogAdapter.showAlertDialog(act, strTitle, alertList,
				(position) -> {
					TreeNode qb = (TreeNode) menuList.get(position);
					if (null == qb)
						return;

					int code = qb.code;
					// Code 10 (send message) still works when oFun.checkUnavailable reports the
					// app unavailable; every other code is blocked then.
					if (code != 10 && oFun.checkUnavailable(act))
						return;
					
					if (code == 10) {
						Bundle data = new Bundle();
						data.putLong("lValud_idFnd", sel);
						UiHelper.startActivityForDefaultResult(act, ChatActivity.class, data);
					}
					else if (code == 11) {
						Bundle data = new Bundle();
						data.putBoolean("bOnline", online);
						data.putLong("lValud_idFnd", sel);
						UiHelper.startActivityForDefaultResult(act, ViewFndInfoActivity.class, data);
						
					}
					else if (code == 18) {
						Bundle data = new Bundle();
						data.putLong("lValud_idFnd", sel);
						UiHelper.startActivityForDefaultResult(act, FndDirectSendActivity.class, data);
					}
					else if (code == 19) {
						Bundle data = new Bundle();
						data.putLong("lValud_idFnd", sel);
						data.putBoolean("bDynamic", true);
						UiHelper.startActivityForDefaultResult(act, PtpObjSyncActivity.class, data);
					}
					else if (code == 12) {
						oFun.deleteFnd(act, sel, false);
					}
					else if (code == 13) {
    					DialogInterface.OnClickListener l1 = new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							// Runs only after the user confirms in the dialog.
    							JNIOMapSrv.DbDelLog(0, sel, false);
    						}
    					};
    					
    					oFun.showConfirmDialog(act, StringRes.translate("温馨提示"),
    							StringRes.translate("确定要删除聊天记录吗？"),
    							l1);
					}
					else if (code == 23) {
						Bundle data = new Bundle();
						data.putLong("lValud_idFnd", sel);
						data.putBoolean("bHistory", true);
						data.putBoolean("bCompany", false);
    					UiHelper.startActivityForResultWithExtras(act, ChatActivity.class, ChatActivity.REQ_HISTORY, data);
					}
					else if (code == 14) {
						// Sets the shared flag only for a one-element array, so a null or
						// other-sized array is ignored.
						if( null != finishOnSelect && finishOnSelect.length == 1 )
							finishOnSelect[0] = true;
						JNIOMapLib.GetFndSta(sel);
					}
					else if (code == 15) {
						// Turning on the track needs auto position update (bAutoGetSta non-zero).
						// When the track is already on, the call goes through so it can be turned
						// off.
						if( !pFndExt.bShowRealTrack && 0 == fnd.bAutoGetSta )
						{
							oFun.showMessage(act, StringRes.translate("您需要先打开'自动更新好友位置'选项"));
							return;
						}
						else
						{
							JNIOMapLib.GetFndRealTrack(sel);
							AppUtils.gotoLastStaPosition(sel);
						}
					}
					else if (code == 16) {
						// Same rule as code 15, for following.
						if (0 == fnd.bAutoGetSta && !pFndExt.bFollowFndSta) {
							oFun.showMessage(act, StringRes.translate("您将好友定位设置为不自动更新，立刻跟随将不起作用"));
							return;
						}

						// The return value is kept in AppUtils.audioEnabled, which onResult checks
						// for kind 1 before recentring.
						AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(sel, 0);
						oFun.refreshMapView();

						AppUtils.mainActivity.resetMapState();
						// When following is being switched on from a screen other than the main
						// map, this screen finishes with OK so the map is shown.
						if (!pFndExt.bFollowFndSta && !(act instanceof aldadorMapActivity)) {
							UiHelper.finishWithOkExtras(act, null);
						}
					}
					else if (code == 17) {
						saveFndTrack(act, sel);
					}
					else if (code == 21) {
						JNIOMapLib.AddStrangerToFnd(sel);
					}
					else if (code == 25) {
						Bundle data = new Bundle();
						data.putLong("lValud_idFnd", sel);
						UiHelper.startActivityForDefaultResult(act, TeamSetActivity.class, data);
					}
					else if (code == 24) {
						// Reads the friend's current group to preselect it; bChgGroup false makes
						// onActivityResult call SetFndGroup.
						FndList fp = JNIOmClient.GetFndListItem(true, false, sel);
						if (null != fp) {
							Bundle data = new Bundle();
							data.putLong("lVaue_idSelect", fp.idGroup);
							data.putLong("lVaue_data1", sel);
							data.putBoolean("bChgGroup", false);
							UiHelper.startActivityForResultWithExtras(act, SelUserGroupActivity.class, 1001, data);
						}
					}
				});
	}

	/**
	 * Checks the friend before asking for a name: no live track gives error -2, and nMtp of 2 or
	 * less gives -3, each shown through GetSaveFndTrackErr. Example: a live track with nMtp 2
	 * shows the -3 text. If either native record is missing, nothing happens.
	 */
	public static void saveFndTrack(final Activity act, final long idFnd) {
		StringCallback tc1 = new StringCallback() {
			@Override
			public void onResult(String text) {
				int err = JNIOmClient.SaveFndTrack(idFnd, DataUtils.utf8Bytes(text));
				// A result of 0 or below counts as failure and is shown with its error text.
				if (err <= 0) {
					oFun.showMessage(act,
							StringRes.format("%s, %s", StringRes.translate("保存失败"), JNIOCommon.GetSaveFndTrackErr(err)));
				}
			}
		};

		FndList fp = JNIOmClient.GetFndListItem(true, false, idFnd);
		FndExtData pFndExt = JNIOmClient.GetFndExtDataItem(true, idFnd);
		if (null != fp && null != pFndExt) {
			int err = 0;
			if (!pFndExt.bShowRealTrack)
				err = -2;
			else if (pFndExt.nMtp <= 2)
				err = -3;

			if (err != 0) {
				oFun.showMessage(act, JNIOCommon.GetSaveFndTrackErr(err));
				return;
			}

			int llTime = JNIOmClient.GetSrvTime();
			// The default name is the nickname, an underscore and the server time formatted as a
			// date.
			String strDefName = StringRes.format("%s_%s",
					DataUtils.bytesToString(fp.strNick), MapUtils.formatDateTime(llTime, null));
			DialogUtils.showSimpleInputDialog(act, tc1, StringRes.translate("保存好友轨迹"),
					StringRes.format("%s:", StringRes.translate("名称")), strDefName, null, null, 0);
		}
	}

	/**
	 * Unlike saveFndTrack there are no checks beforehand. The track is saved under the qun id and
	 * the member id from sta, with the same default-name rule and the same error handling.
	 */
	public static void saveQunTrack(final Activity act, final VcQunStaData sta) {
		StringCallback tc1 = new StringCallback() {
			@Override
			public void onResult(String text) {
				byte[] name = DataUtils.utf8Bytes(text);
				int err = JNIOmClient.SaveQunTrack(sta.idQun, sta.idFnd, name);
				if (err <= 0) {
					oFun.showMessage(act,
							StringRes.format("%s, %s", StringRes.translate("保存失败"), JNIOCommon.GetSaveFndTrackErr(err)));
				}
			}
		};

		int llTime = JNIOmClient.GetSrvTime();
		String strDefName = StringRes.format("%s_%s",
				DataUtils.bytesToString(sta.strNick), MapUtils.formatDateTime(llTime, null));
		DialogUtils.showSimpleInputDialog(act, tc1, StringRes.translate("保存好友轨迹"),
				StringRes.format("%s:", StringRes.translate("名称")), strDefName, null, null, 0);
	}

	/**
	 * Same pattern as showFriendMenu, with device codes. style 1 marks follow or track as on. Code
	 * 31 (parameters) is added only when the device has no friend id and iType is 2 or more.
	 */
	public static void showDeviceMenu(Activity act, long sel) {
		VcUnitList unit = JNIOmClient.GetUnitListItem(true, sel);
		UnitExtData pExt = JNIOmClient.GetUnitExtDataItem(true, sel);

		if (null == unit || null == pExt) {
			oFun.showMessage(act, StringRes.translate("未知错误"));
			return;
		}

		ArrayList alertList = new ArrayList();

		alertList.add(new TreeNode(StringRes.translate("定位到当前设备"), 11));

		TreeNode no = new TreeNode(StringRes.translate("地图跟随"), 12);
		if (0 != pExt.bFollowUnitSta)
			no.style = 1;
		alertList.add(no);

		no = new TreeNode(StringRes.translate("显示实时轨迹"), 13);
		if (0 != pExt.bShowRealTrack)
			no.style = 1;
		alertList.add(no);

		no = new TreeNode(StringRes.translate("设备属性"), 21);
		no.style = 4;
		alertList.add(no);

		no = new TreeNode(StringRes.translate("设置电子围栏"), 22);
		no.style = 4;
		alertList.add(no);

		no = new TreeNode(StringRes.translate("设备分享"), 23);
		no.style = 4;
		alertList.add(no);
		
		no = new TreeNode(StringRes.translate("查看设备历史位置"), 24);
		no.style = 4;
		alertList.add(no);
		
		no = new TreeNode(StringRes.translate("查看设备事件"), 25);
		no.style = 4;
		alertList.add(no);
		
		no = new TreeNode(StringRes.translate("里程统计"), 26);
		no.style = 4;
		alertList.add(no);
		
		if (unit.idFnd == 0 && unit.iType >= 2) {
			no = new TreeNode(StringRes.translate("设备参数"), 31);
			no.style = 4;
			alertList.add(no);
		}

		ArrayList menuList = alertList;
		IntCallback callback = new IntCallback() {
			@Override
			public void onInt(int idx) {
				TreeNode qb = (TreeNode) menuList.get(idx);
				if (null == qb)
					return;

				int code = qb.code;
				// When no last position is known a message is shown. Otherwise, from a screen
				// other than the main map, this screen finishes with OK so the map shows the
				// device.
				if (code == 11) {
					boolean ret = AppUtils.gotoLastStaPosition(sel);
					if (!ret) {
						oFun.showMessage(act, StringRes.translate("获取不到设备位置"));
						return;
					}
					if (!(act instanceof aldadorMapActivity)) {
						UiHelper.finishWithOkExtras(act, null);
						return;
					}
				} else if (code == 12) {
					AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(sel, 0);
					oFun.refreshMapView();
					AppUtils.mainActivity.resetMapState();
					if (!(act instanceof aldadorMapActivity)) {
						UiHelper.finishWithOkExtras(act, null);
						return;
					}
				} else if (code == 13) {
					JNIOMapLib.ChgUnitTrackShow(sel);
				} else if (code == 21) {
					Bundle data = new Bundle();
					data.putLong("idDev", sel);
					UiHelper.startActivityForDefaultResult(act, SetUnitInfoActivity.class, data);
				} else if (code == 22) {
					// A non-zero GetUserDevBelong marks a friend's device, which blocks fences and
					// sharing.
					if (0 != JNIOmClient.GetUserDevBelong(sel)) {
						oFun.showAlert(act, null, StringRes.translate("这是好友的设备，不能设置。"));
						return;
					}

					Bundle data = new Bundle();
					data.putLong("idDev", sel);
					UiHelper.startActivityForDefaultResult(act, UnitRailMgrActivity.class, data);
				} else if (code == 23) {
					if (0 != JNIOmClient.GetUserDevBelong(sel)) {
						oFun.showAlert(act, null, StringRes.translate("这是好友的设备，不能设置。"));
						return;
					}

					// Sharing also needs a VIP check to pass.
					if (!oFun.checkVip(act, StringRes.translate("只有VIP用户才支持该操作")))
						return;

					Bundle data = new Bundle();
					data.putLong("idDev", sel);
					data.putInt("nFriendListUse", 6);
					UiHelper.startActivityForDefaultResult(act, FndSelectActivity.class, data);
				} else if (code == 24) {
					
					// ret becomes false only when the VIP check fails, and the history search
					// starts only while it stays true.
					boolean ret = true;
					if (!oFun.checkVip(act, StringRes.format("%s\n%s",
							StringRes.translate("查看设备历史位置"),
							StringRes.translate("只有VIP用户才支持该操作"))))
					{
						ret = false;
					}
					
					if (ret) {
						SrhSrvGpsTrackActivity.start(act, 0, sel);
					}
				} 
				else if (code == 25) {
					SrhSrvGpsDevEventActivity.openActivity(act, 0, sel);
				} 
				else if (code == 31) {
					Bundle data = new Bundle();
					data.putLong("idDev", sel);
					data.putInt("iDevType", unit.iType);
					UiHelper.startActivityForDefaultResult(act, UnitArgvInfoActivity.class, data);
				} 
				else if (code == 26) {
					Bundle data = new Bundle();
					data.putLong("idDev", sel);
					UiHelper.startActivityForDefaultResult(act, MileageStatisticsActivity.class, data);
				} 
			}
		};

		String strTitle = DataUtils.bytesToString(unit.strUname);
		strTitle = StringRes.format("%s(%s)", StringRes.translate("设备"), strTitle);

		IconDialogAdapter.showAlertDialog(act, strTitle, alertList, callback);
	}

	/**
	 * UiHelper.handleActivityResult goes first; a non-negative return means it handled the result.
	 * Null extras end the handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		BaseBundle ex = UiHelper.getResultExtras(resultCode, data);
		if (null == ex)
			return;

		// The menus put the moved item's id under lVaue_data1 (a group id when bChgGroup, a friend
		// id otherwise) and the target under lVaue_idSelect. A negative target or a zero item id
		// is ignored. Example: friend 77 to group 3 with bChgGroup false calls SetFndGroup(77, 3).
		if (requestCode == 1001) {
			long idGroup = ex.getLong("lVaue_data1");
			long idSelect = ex.getLong("lVaue_idSelect");
			boolean bChgGroup = ex.getBoolean("bChgGroup", false);

			if (idSelect < 0 || 0 == idGroup)
				return;

			if (bChgGroup) {
				String err = JNIOmClient.GetChangeFndGroupErr(
						JNIOmClient.ChangeFndGroupInfo(null, (int) idSelect, (int) idGroup, true));
				if (null != err && !err.isEmpty()) {
					oFun.showMessage(this, err);
				}
			} else {
				JNIOmClient.SetFndGroup(idGroup, (int) idSelect);
			}
		}
	}

	/**
	 * Written by the qun and team quit entries; read when a group 158 reply arrives.
	 */
	long quitId = 0;

	/**
	 * Group 44: kind -1 means the other side does not share its position with you. A non-positive
	 * llTime is ignored. Kind 0 resets the map and moves it to the position. Kind 1 refreshes the
	 * map, unless following is disabled, and recentres only when audioEnabled is set,
	 * areBothFlagsSet is false and centering is allowed.
	 */
	@Override
	public void onResult(NativeHandle result) {
		int group = result.group;
		int kind = result.kind;

		if (group == 44) {
			FndLatLngDf latLng = DataUtils.castObject(result.extra, FndLatLngDf.class);
			// The extra is cast before the kind is checked, so a reply without FndLatLngDf shows
			// nothing, even for kind -1.
			if (null == latLng)
				return;

			if (kind == -1) {
				oFun.showMessage(this, StringRes.translate("对方未设置将位置分享给您"));
				return;
			}

			if (latLng.llTime <= 0)
				return;

			if (kind == 0) {
				AppUtils.mainActivity.resetMapState();
				oFun.moveMapTo(latLng.lng, latLng.lat, 0, false);
			} else if (kind == 1) {
				if (AppSettings.followDisabled) {
					return;
				}
				oFun.refreshMapView();
				if (AppUtils.audioEnabled && !AppUtils.areBothFlagsSet() && !AppSettings.centerDisabled)
					AppUtils.mainActivity.moveToFollowPosition();
			} else
				return;
			// Reached only for kinds 0 and 1. The flag set by friend-menu code 14 closes this
			// screen.
			if (finishOnSelect[0]) {
				this.finish();
				return;
			}
			return;
		} else if (group == 48) {
			if (kind == -1) {
				oFun.showMessage(this, StringRes.translate("对方未设置将位置分享给您"));
				return;
			}
			return;
		} else if (group == 158) {
			if (kind != 0) {
				oFun.showMessage(this, StringRes.translate("密码错误"));
				return;
			}
			JNIOmClient.SendCmdLong(543, 0, quitId);
		}

	}

	/**
	 * Registers itself in AppUtils.fndListTabActivity, finds the views, wires the listeners, loads
	 * expand flags before initAdapters, then restores the visible tab from the shared flag. Back
	 * and the toolbar navigation both save expand flags before finishing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.logInfoObject(this, "FriendList onCreate ... ");
		AppUtils.fndListTabActivity = this;
		setContentView(ResourceIds3.fndListTab);

		myInfoButton = (Button) findViewById(ViewIds.btnMyInfo);
		logoutButton = (Button) findViewById(ViewIds.btnLogout);
		friendTab = (RadioButton) findViewById(ViewIds.radioFriend);
		chatTab = (RadioButton) findViewById(ViewIds.radioChat);
		badgeView = (BadgeView) findViewById(ViewIds.badgeView);
		friendListView = (ListView) findViewById(ViewIds.listFnd);
		msgListView = (ListView) findViewById(ViewIds.listMsg);
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		addButton = (Button) findViewById(ViewIds.btnAdd);
		UiHelper.setVisibilityIfChanged(addButton, View.VISIBLE);
		// The add button background depends on oFun.useAltTheme.
		addButton.setBackgroundResource(oFun.useAltTheme(this) ? ResourceIds2.addButtonBgAlt : ResourceIds2.addButtonBg);

		setButtonTexts();

		myInfoButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		friendTab.setOnClickListener(this);
		chatTab.setOnClickListener(this);
		badgeView.setOnClickListener(this);

		loadExpandFlags();
		initAdapters();
		friendListView.setOnItemClickListener(this);
		msgListView.setOnItemClickListener(this);
		friendListView.setOnItemLongClickListener(this);
		
		final FndListTabActivity self = this;
		toolbar.setNavigationOnClickListener((View v) -> {
			self.saveExpandFlags();
			self.finish();
		});

		MySetButtonImage(null);

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				saveExpandFlags();
				FndListTabActivity.this.finish();
			}
		});
	}

	/**
	 * Clears the global reference so nothing reaches this finished screen through it. Also calls
	 * SetCmdCallback for 158 with false and this activity, the group that onResult handles.
	 */
	@Override
	protected void onDestroy() {
		AppLog.logInfoObject(this, "FriendList onDestroy ... ");
		AppUtils.fndListTabActivity = null;

		OmCmdCallback.SetCmdCallback(158, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A tap in the friend list toggles pinned nodes open or shut. Otherwise friends, quns and
	 * teams open a chat, and devices open the device menu when the app is available. Other types
	 * do nothing on a tap. The decision uses item.iType, while onItemAction uses qb.rootKind.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == friendListView) {
			TreeNode compTree = menuTree.getChildAt(position);
			VcCompUserItemData item = DataUtils.castObject(compTree.payload,
					VcCompUserItemData.class);

			if (null == item)
				return;
			
			if (compTree.pinned) {
				// Toggles the node at this position in the flat list, then redraws it.
				TreeNode.toggleStoredAt(menuTree.children, position, 3);
				friendAdapter.notifyDataSetChanged();
				return;
			}
			
			if (item.iType == IntConstants.TYPE_FND || item.iType == IntConstants.TYPE_FND_OTHER) {
				openChat(item.idUser, DataUtils.bytesToString(item.strName));
				return;
			}

			if (item.iType == IntConstants.TYPE_DEVICE) {
				if (!oFun.checkUnavailable(this))
					showDeviceMenu(this, item.idUser);
			}
			else if(item.iType == IntConstants.TYPE_QUN || item.iType == IntConstants.TYPE_TEAM){
				openChat(item.idUser, DataUtils.bytesToString(item.strName));
			}
			
		} else if (parent == msgListView) {
			// System message types open the system list; any other message opens a chat with its
			// sender.
			VcSrvMessage pMsg = (VcSrvMessage) msgList.get(position);
			if (JNIODef.IS_SYSTEM_MSG_TYPE(pMsg.type)) {
				UiHelper.startActivityForDefaultResult(this, SystemMsgListActivity.class, null);
				return;
			}

			openChat(pMsg.idFrom, DataUtils.bytesToString(pMsg.strNickFrom));
			return;
		}
	}

	@Override
	public void onClick(View v) {

		// The add and my-info buttons are blocked while oFun.checkUnavailable reports unavailable;
		// tabs, badge and logout are not.
		if ((v == addButton || v == myInfoButton)
				&& oFun.checkUnavailable(this)) {
			return;
		}

		if (v == addButton)
		{
			// Expand states are saved before leaving for search, as on every other exit path.
			saveExpandFlags();
			UiHelper.startActivityForDefaultResult(this, SrhFndActivity.class, null);
			return;
		}
		else if (v == myInfoButton) {
			UiHelper.startActivityForDefaultResult(this, UserInfoSettingActivity.class, null);
			return;
		}

		if (v == friendTab || v == chatTab) {
			MySetButtonImage(v);
			return;
		} else if (v == badgeView) {
			// The badge acts as a shortcut to the chat tab.
			MySetButtonImage(chatTab);
			return;
		}

		// Saves flags, logs out through the main map activity when it exists, and closes this
		// screen.
		if (v == logoutButton) {
			saveExpandFlags();
			aldadorMapActivity mapAct = AppUtils.mainActivity;
			if (null != mapAct)
				mapAct.logout(true);
			this.finish();
		}
	}

	/**
	 * Always returns true, so the long click is consumed and no item click follows. Friends,
	 * devices, groups, the qun root, the location root and the team root are blocked while
	 * unavailable. Qun and team menus open regardless, and their own entries check availability.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode qb = menuTree.children.get(position);
		VcCompUserItemData item = DataUtils.castObject(qb.payload,
				VcCompUserItemData.class);
		
		boolean online = qb.colorIndex != 0;
		if (null == item)
			return true;
		
		if (item.iType == IntConstants.TYPE_FND || item.iType == IntConstants.TYPE_FND_OTHER) {
            if (oFun.checkUnavailable(this))
                return true;
			showFriendMenu(this, item.idUser, finishOnSelect, online);
		} else if (item.iType == IntConstants.TYPE_DEVICE) {
			if (oFun.checkUnavailable(this))
				return true;
			showDeviceMenu(this, item.idUser);
		} else if (item.iType == IntConstants.TYPE_GROUP_DEFAULT || item.iType == IntConstants.TYPE_GROUP) {
			if (oFun.checkUnavailable(this))
				return true;
			showGroupMenu(item);
		} else if (item.iType == IntConstants.TYPE_QUN_ROOT) {
			if (oFun.checkUnavailable(this))
				return true;
			showQunEntryMenu();
		} else if (item.iType == IntConstants.TYPE_QUN) {
			showQunMenu(item);
		} else if (item.iType == IntConstants.TYPE_LOCATION_DEV_ROOT) {
			if (oFun.checkUnavailable(this))
				return true;
			showLocationMenu();
		} else if (item.iType == IntConstants.TYPE_TEAM_ROOT) {
			if (oFun.checkUnavailable(this))
				return true;
			showTeamEntryMenu();
		} else if (item.iType == IntConstants.TYPE_TEAM) {
			showTeamMenu(item);
		}
		return true;
	}

}
