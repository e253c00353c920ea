/*
 * Shows company users and messages as two switchable tabs, and keeps the selected tab index in
 * AppUtils.viewStateFlags. The user tab is backed by userTree.children, a flat list of TreeNode
 * entries. reloadUserTree rebuilds that list from a native tree: it reuses existing nodes by
 * position and key through buildUserTree, then re-inserts the entries of expanded nodes. Refreshes
 * come from list taps, item actions and native command callbacks for groups 450, 722 and 732,
 * which onCreate registers and onDestroy removes. A timer keeps the friends tab title current, and
 * the menus open further activities through UiHelper, often with a bCompany extra.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;

public class  CompUserListTabActivity 
	extends 
	ImmersiveBaseActivity
	implements 
	AdapterView.OnItemClickListener, 
	View.OnClickListener,
	ResultCallback,
	ItemActionListener
{
	ListView userListView;
	ListView messageListView;
	RadioButton friendsRadio;
	RadioButton sessionRadio;
	Button logoutButton;
	BadgeView badgeView;
	StatusBarToolbar toolbar;
	Button secondaryButton;
	Button moreButton;
	LinearLayout userPanel;
	LinearLayout messagePanel;
	/**
	 * Adapter over userTree.children, so any change to that list needs notifyDataSetChanged before
	 * the list view shows it.
	 */
	ItemListAdapter3 userAdapter;
	TreeNode userTree = new TreeNode();
	/**
	 * Holds VcSrvMessage entries; onItemClick indexes it by list position, so it must stay in step
	 * with messageAdapter.
	 */
	ArrayList messageList = new ArrayList();
	MsgListAdapter messageAdapter = null;
	
	/**
	 * Runs on every timer tick, so the friends title follows login and sync state without a user
	 * action.
	 */
	Timer2.TimerListener timerCallback = t -> CompUserListTabActivity.this.updateFriendsTitle();
	Timer2 timer = new Timer2(timerCallback);
	
	// 从 C 树构建 TreeNode 树
	public static void buildUserTree(TreeNode parent, VcCompUserItemData compItem, ItemActionListener holder) {
	    VcCompUserItemData child = JNIOConvObj.MyGetCompUserItemData(compItem.lpChild, 0);
	    int index = 0;
	    while (child != null) {
	        int idx = index++;
	        TreeNode node = null;
	        // Guards getChildAt: an index past the current children always gets a new node.
	        if (idx + 1 <= parent.childCount()) {
	            TreeNode existing = parent.getChildAt(idx);
	            if (existing.key == child.idUser) {
	                node = existing;
	            }
	        }
	        if (node == null) {
	            node = new TreeNode();
	            node.holder = holder;
	            parent.addChildAt(idx, node);
	        }
	        node.title = DataUtils.bytesToString(child.strName);
	        node.key = child.idUser;
	        node.startTime = child.idParent;
	        node.style = child.iType;
	        node.rootKind = child.iFndType;
	        // The hidden and online flags go into rowHeight and colorIndex, and onItemAction reads
	        // rowHeight back as the hidden flag.
	        node.rowHeight = (child.bHidden);
	        node.colorIndex = (child.bOnline);
	        node.pinned = (child.bGroup != 0);
	        node.editable = (child.bExpired != 0);
	        // For device entries the live status from GetCompUserDevStatus replaces the stored one
	        // unless it is -1. Status 1 also marks the node editable, in addition to the expired
	        // flag.
	        if (child.iType == IntConstants.TYPE_DEVICE) {
	            int status = JNIOCommon.GetCompUserDevStatus(child.lpThis, 0L);
	            if (status != -1 && child.iDevStatus != status) {
	                child.iDevStatus = (status);
	            }
	            if (child.iDevStatus == 1) {
	                node.editable = true;
	            }
	        }
	        // Set for every type, so non-device nodes carry whatever iDevStatus the native item
	        // holds.
	        node.iconRes = child.iDevStatus;
	        node.payload = child;
	        // 递归构建子树
	        buildUserTree(node, child, holder);
	        child = JNIOConvObj.MyGetCompUserItemData(child.lpNext, 0);
	    }
	    // 删除多余的旧节点
	    while (index + 1 <= parent.childCount()) {
	        parent.getChildAt(index).detachFromParent();
	    }
	}
	
	// 递归收集分组下所有普通用户
	public void collectGroupUsers(TreeNode group, ArrayList list) {
	    int baseLevel = group.level;
	    ArrayList children = group.children;
	    int size = children.size();
	    for (int i = 0; i < size; i++) {
	        TreeNode node = (TreeNode) children.get(i);
	        if (node.level != baseLevel + 1) continue;
	        if (node.pinned) {
	            collectGroupUsers(node, list);
	        } else {
	            long id = node.key;
	            String name = node.title;
	            sDataObject item = new sDataObject();
	            item.lData = id;
	            item.sData = name;
	            list.add(item);
	        }
	    }
	}
	
	void setButtonLabels() {
		UiHelper.setTextIfChanged(logoutButton, LangUtil.translate("退出登录"));
		UiHelper.setTextIfChanged(friendsRadio, LangUtil.translate("好友"));
		UiHelper.setTextIfChanged(sessionRadio, LangUtil.translate("会话"));
	}
	
	public void refreshMessageList() {
	    // Connected but not logged in means an anonymous session. Messages are then not loaded and
	    // the badge is hidden.
	    if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
	        // 未登录：隐藏 BadgeView
	        badgeView.setVisibility(View.GONE);
	        return;
	    }
	    // messageAdapter is created in onCreate, so this must not run before that point.
	    MsgListAdapter.fillMessageList(this, messageList, badgeView, true);
	    messageAdapter.notifyDataSetChanged();
	}
	
	public void updateFriendsTitle() {
	    String label = LangUtil.translate("企业用户");
	    // 已登录且有过企业同步：追加自动同步提示
	    if (JNIOmCompany.IsLogin() && JNIOmCompany.GetLastSyncToCompanyEnd() > 0) {
	        String syncText = LangUtil.translate("自动同步");
	        label = label + LangUtil.format("[%s]", syncText);
	    }
	    UiHelper.setTextIfChanged(friendsRadio, label);
	}
	
	public void reloadUserTree() {
	    // 未登录时不刷新
	    if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) return;

	    ArrayList children = userTree.children;

	    // 反向删除 level > (userTree.level + 1) 的节点
	    int count = children.size();
	    int baseLevel = userTree.level;
	    for (int k = count - 1; k >= 0; k--) {
	        TreeNode node = (TreeNode) children.get(k);
	        if (node.level > baseLevel + 1) {
	            children.remove(k);
	        }
	    }

	    // 从 C 端重建用户树
	    long hTree = JNIOCommon.NewCompUserTree(true);
	    VcCompUserItemData root = JNIOConvObj.MyGetCompUserItemData(hTree, 0);
	    if (root != null) {
	        // This activity is passed as the holder, so item actions on nodes reach onItemAction.
	        buildUserTree(userTree, root, this);
	        // 刷新标题和编辑状态
	        oFun.refreshTreeTitles(userTree);
	        oFun.refreshTreeEditState(userTree);
	    }
	    JNIOCommon.FreeCompUserTree(hTree);
	    
	 	// 重新插入之前展开的节点（自底向上）
	 	for (int i = children.size() - 1; i >= 0; i--) {
	 	    TreeNode node = (TreeNode) children.get(i);
	 	    if (node.expanded) {
	 	        TreeNode.insertExpanded(children, i, node);
	 	    }
	 	}
	}
	
	/**
	 * tab 0 shows the user list and tab 1 the message list. Any other value, such as -1, keeps the
	 * stored index and only re-applies visibility.
	 */
	public void showTab(int tab) {
		View[] tabViews = { userListView, messageListView };
	    if (tab >= 0 && tab < 2)
	        AppUtils.viewStateFlags = tab;
	    for (int i = 0; i < 2; i++)
	    	UiHelper.setVisibilityIfChanged(tabViews[i],
	    			(AppUtils.viewStateFlags == i) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Opens ChatActivity for one recipient id, flagged as company chat. Item taps and the
	 * send-message menu entries share this.
	 */
	void openChat(long idTo) {
	    Bundle data = new Bundle();
	    data.putLong("lValud_idFnd", idTo);
	    data.putBoolean("bCompany", true);
	    UiHelper.startActivityForDefaultResult(this, ChatActivity.class, data);
	}
	
	/**
	 * Builds the "more" menu. Password change, server sync and shared-cloud management refuse
	 * anonymous sessions with a toast; the other entries open their activities directly.
	 */
	void showMoreMenu() {
	    NamedCallbackList menu = new NamedCallbackList();
	    CompUserListTabActivity act = this;
	    menu.addNamedCallback(LangUtil.translate("修改密码"), () -> {
	        // 已登录检查
	        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
	            oFun.showToast(act, LangUtil.translate("匿名用户不允许此操作"));
	            return;
	        }
	        UiHelper.startActivityForDefaultResult(act, CompChgPwdActivity.class, null);
	    });
	    menu.addNamedCallback(LangUtil.translate("查看服务器服务"), () -> UiHelper.startActivityForDefaultResult(act, CompSrvInfoActivity.class, null));
	    menu.addNamedCallback(LangUtil.translate("与企业服务器同步"), () -> {
	        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
	            oFun.showToast(act, LangUtil.translate("匿名用户不允许此操作"));
	            return;
	        }
	        Bundle data = new Bundle();
	        data.putBoolean("bCompany", true);
	        UiHelper.startActivityForDefaultResult(act, MapObjSyncActivity.class, data);
	    });
	    menu.addNamedCallback(LangUtil.translate("企业共享云端管理"), () -> {
	        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
	            oFun.showToast(act, LangUtil.translate("匿名用户不允许此操作"));
	            return;
	        }
	        Bundle data = new Bundle();
	        data.putBoolean("bCompany", true);
	        UiHelper.startActivityForDefaultResult(act, CompShareCloudMgrActivity.class, data);
	    });
	    menu.addNamedCallback(LangUtil.translate("查看已下载的数据"), () -> UiHelper.startActivityForDefaultResult(act, CompOsDataMgrActivity.class, null));
	    menu.addNamedCallback(LangUtil.translate("企业云收藏夹管理"), () -> {
	    	String hint = LangUtil.fillPlaceholders(
	    			LangUtil.translate("需要SVIP用户才能支持'%1'功能"), LangUtil.translate("企业云收藏夹管理"));
	    	// When checkSvipAccess returns false, the map mode is left unchanged and no activity
	    	// opens.
	    	if (!oFun.checkSvipAccess(act, hint, 5))
	        return;
	    	oFun.setMapModeEnabled(AppUtils.mainActivity, false);

	        Bundle data = new Bundle();
	        data.putInt("iFavType", 2);
	        UiHelper.startActivityForDefaultResult(act, ObjItemMgrActivity.class, data);
	    });
	    InputDialogHelper.showSingleChoiceDialog(this, LangUtil.translate("更多"), menu);
	}
	
	// 用户树节点的操作菜单
	public void showItemMenu(TreeNode node) {
	    VcCompUserItemData item = DataUtils.castObject(node.payload, VcCompUserItemData.class);
	    if (item == null) return;
	    boolean isGroup = node.pinned;
	    long idFnd = node.key;

	    String title = LangUtil.translate(isGroup ? "分组" : "用户");
	    NamedCallbackList menu = new NamedCallbackList();
	    CompUserListTabActivity act = this;

	    if (item.iType == IntConstants.TYPE_GROUP_BROADCAST) {
	        // Gathers every user under the tapped group and passes them to ChatActivity as a
	        // "saFndItem" array. If none are found, a toast is shown and no chat opens.
	        menu.addNamedCallback(LangUtil.translate("群发消息"), () -> {
	            ArrayList saUser = new ArrayList();
	            act.collectGroupUsers(node, saUser);
	            if (saUser.isEmpty()) {
	                oFun.showToast(act, LangUtil.translate("未发现有效用户"));
	                return;
	            }
	            sDataObject[] objs = (sDataObject[]) saUser.toArray(new sDataObject[0]);
	            Bundle data = new Bundle();
	            OvSerializableArray.putSerializableArray(data, "saFndItem", objs);
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, ChatActivity.class, data);
	        });
	    } else if (item.iType == IntConstants.TYPE_USER) {
	        menu.addNamedCallback(LangUtil.translate("发送消息"), () -> {
	            act.openChat(idFnd);
	        });
	        // The cloud-share entry is offered only for a real user id. Its action checks isGroup
	        // and ID_NONE again and shows an error toast if either holds.
	        if (idFnd != IntConstants.ID_NONE) {
	            menu.addNamedCallback(LangUtil.translate("查看好友云端分享"), () -> {
	                if (isGroup || idFnd == IntConstants.ID_NONE) {
	                    oFun.showToast(act, LangUtil.translate("未知错误"));
	                    return;
	                }
	                Bundle data = new Bundle();
	                data.putBoolean("bViewFnd", true);
	                data.putLong("idFndInit", idFnd);
	                data.putBoolean("bCompany", true);
	                UiHelper.startActivityForDefaultResult(act, CloudDataMgrActivity.class, data);
	            });
	        }
	    } else if (item.iType == IntConstants.TYPE_COMPANY_GROUP) {
	        title = LangUtil.translate("菜单");
	        menu.addNamedCallback(LangUtil.translate("查看已关注位置的群友"), () -> {
	            Bundle data = new Bundle();
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, QunFndStaMgrActivity.class, data);
	        });
	        menu.addNamedCallback(LangUtil.translate("查看已下载的群对象"), () -> UiHelper.startActivityForDefaultResult(act, QunShowDownloadActivity.class, null));
	    } else if (item.iType == IntConstants.TYPE_QUN) {
	        title = LangUtil.translate("菜单");
	        menu.addNamedCallback(LangUtil.translate("发送消息"), () -> act.openChat(item.idUser));
	        menu.addNamedCallback(LangUtil.translate("查看群资料"), () -> {
	            Bundle data = new Bundle();
	            data.putLong("lValud_idQun", item.idUser);
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, QunInfoActivity.class, data);
	        });
	        menu.addNamedCallback(LangUtil.translate("成员管理"), () -> {
	            Bundle data = new Bundle();
	            data.putLong("lValud_idQun", item.idUser);
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, QunMemMgrActivity.class, data);
	        });
	        menu.addNamedCallback(LangUtil.translate("群设置"), () -> {
	            Bundle data = new Bundle();
	            data.putLong("lValud_idQun", item.idUser);
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, QunCfgActivity.class, data);
	        });
	        menu.addNamedCallback(LangUtil.translate("群对象管理"), () -> {
	            Bundle data = new Bundle();
	            data.putLong("lValud_idQun", item.idUser);
	            data.putBoolean("bCompany", true);
	            UiHelper.startActivityForDefaultResult(act, QunObjMgrActivity.class, data);
	        });
	    } else {
	        return;
	    }

	    InputDialogHelper.showSingleChoiceDialog(this, title, menu);
	}
		
	// 显示指定的按钮
	public void MySetButtonImage(View v) {
		if (null != v) {
			
		
		View[] tabButtons = { friendsRadio, sessionRadio };
		for ( int i=0; i < tabButtons.length; ++i ) {
			if ( tabButtons[i] == v ) {
				AppUtils.viewStateFlags = i;
			}
		}
		}
		
		friendsRadio.setChecked( AppUtils.viewStateFlags == 0 );
		sessionRadio.setChecked( AppUtils.viewStateFlags == 1 );
		
		updateFriendsTitle();
		showTab(-1);
	}
	
	/**
	 * userData must be non-null. It is compared with boxed Integer 1 (toggle hidden) and 2 (item
	 * menu), and other values do nothing.
	 */
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object userData) {
	    if (userData.equals(1)) { // 切换隐藏状态
	        // rowHeight holds the hidden flag from buildUserTree, so a hidden node (1) is set
	        // visible and any other value becomes hidden. The tree is then rebuilt so rowHeight
	        // reflects the new state.
	        JNIOmClient.SetHideFnd(node.key, node.rootKind, node.rowHeight != 1, true);
	        JNIOmClient.IsHideFnd(node.key, node.rootKind, true);
	        reloadUserTree();
	        userAdapter.notifyDataSetChanged();
	    } else if (userData.equals(2)) { // 弹出用户菜单
	        showItemMenu(node);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A non-negative result means UiHelper consumed the result, so the extras are not read.
	    if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
	    UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View v) {
	    if (v == moreButton) {
	        showMoreMenu();
	    } else if (v == friendsRadio || v == sessionRadio) {
	        MySetButtonImage(v);
	    } else if (v == badgeView) {
	        MySetButtonImage(sessionRadio);
	    } else if (v == logoutButton) {
	        // 退出登录
	        JNIOmCompany.Logout();
	        // The activity closes before the main activity refreshes its login status and
	        // re-enables map mode. Message 707 is posted only when
	        // AppSettings.permissionDialogFlag is set.
	        finish();
	        aldadorMapActivity main = AppUtils.mainActivity;
	        if (main != null) {
	            main.refreshLoginStatus(true);
	            oFun.setMapModeEnabled(AppUtils.mainActivity, true);
	            if (AppSettings.permissionDialogFlag) {
	                AppUtils.mainActivity.postHandlerMessage(707);
	            }
	        }
	    }
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView( ResourceIds3.compUserListTabLayout);
	    

		logoutButton = (Button)findViewById(ViewIds.btnLogout );
		
		
		friendsRadio = (RadioButton) findViewById( ViewIds.radioFriends );
		sessionRadio = (RadioButton) findViewById( ViewIds.radioSession );
		badgeView = (BadgeView) findViewById( ViewIds.badgeSession );
		
		userListView = (ListView) findViewById( ViewIds.listUsers );
		messageListView = (ListView) findViewById( ViewIds.listMessages );
		
		userPanel = (LinearLayout)findViewById( ViewIds.layoutUserPanel );
		messagePanel = (LinearLayout)findViewById( ViewIds.layoutMessagePanel );
		
		toolbar = (StatusBarToolbar) findViewById( ViewIds.toolbar );
		secondaryButton = (Button)findViewById( ViewIds.btnSecondary );
		moreButton = (Button)findViewById( ViewIds.btnMore );
		
		UiHelper.setVisibilityIfChanged(secondaryButton, View.GONE);
		UiHelper.setVisibilityIfChanged(moreButton, View.VISIBLE);
		
		// Initial panel visibility; the actual tab shown is then set by MySetButtonImage(null)
		// below from the stored index.
		UiHelper.setVisibilityIfChanged(userPanel, View.GONE);
		UiHelper.setVisibilityIfChanged(messagePanel, View.VISIBLE);
		
		setButtonLabels();
		
		logoutButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		friendsRadio.setOnClickListener(this);
		sessionRadio.setOnClickListener(this);
		badgeView.setOnClickListener(this);
		userListView.setOnItemClickListener(this);
		messageListView.setOnItemClickListener(this);
		
		toolbar.setNavigationOnClickListener(v -> CompUserListTabActivity.this.finish());

		// 初始化 userTree
		userTree.level = -1;
		userAdapter = new ItemListAdapter3(this, userTree.children);
		userListView.setAdapter(userAdapter);
		
		// 初始化消息列表
		messageAdapter = new MsgListAdapter(this, messageList);
		messageListView.setAdapter(messageAdapter);
		
		// 注册回调
		OmCmdCallback.SetCompCmdCallback(450, true, 0, this);
		OmCmdCallback.SetCompCmdCallback(722, true, 0, this);
		OmCmdCallback.SetCompCmdCallback(732, true, 0, this);
		
		// 加载数据
		reloadUserTree();
		refreshMessageList();
		TreeNode.expandAllNodes(userTree.children);
		MySetButtonImage(null);
		
		timer.start(2000L, 2000L);
		
		// Global reference to this screen, cleared first in onDestroy.
		AppUtils.compUserListTabActivity = this;
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.compUserListTabActivity = null;
		
		OmCmdCallback.SetCompCmdCallback(450, false, 0, this);
		OmCmdCallback.SetCompCmdCallback(722, false, 0, this);
		OmCmdCallback.SetCompCmdCallback(732, false, 0, this);
		
		// Stops the title timer before the activity is torn down, so timerCallback stops updating
		// friendsRadio.
		timer.stop();
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    if (parent == userListView) {
	        // position indexes the flat userTree.children list directly, since that list is the
	        // adapter's data.
	        TreeNode node = userTree.getChildAt(position);
	        VcCompUserItemData item = DataUtils.castObject(node.payload, VcCompUserItemData.class);
	        if (item == null) return;
	        if (node.pinned) {
	            // 群分组
	        	TreeNode.toggleAt(userTree.children, position, 3);
	            userAdapter.notifyDataSetChanged();
	        } else if ((item.iType == IntConstants.TYPE_USER) || (item.iType == IntConstants.TYPE_QUN)) {
	        	// 启动聊天活动
	            openChat(node.key);
	        }
	    } else if (parent == messageListView) {
	        VcSrvMessage message = (VcSrvMessage) messageList.get(position);
	        // System message types have no chat partner, so only an error toast is shown.
	        if (JNIODef.IS_SYSTEM_MSG_TYPE(message.type)) {
	            oFun.showToast(this, LangUtil.translate("未知错误"));
	            return;
	        }
	        // 非系统消息，启动聊天活动
	        openChat(message.idFrom);
	    }
	}
		
	@Override
	public void onResult(NativeHandle result) {
	    int group = result.group;
	    if (group == 450
	            || group == 722
	            || group == 732) {
	        reloadUserTree();
	        userAdapter.notifyDataSetChanged();
	    }
	}

}
