/*
 * Lists the members of one group (its id and company flag come from the launching intent) and lets
 * the user invite, edit, delete or leave, depending on the role reported by
 * JNIOmClient.IsQunOwner. onCreate validates the extras, builds the views, fills memberItems
 * through loadMembers, registers for four native command groups and asks for a fresh member list.
 * Invite and edit open other activities, and their results come back through onActivityResult,
 * which sends the native requests. onResult reloads or re-requests the list when those groups
 * report back. Every read of the group detail is wrapped in a LockFndList/UnLockFndList pair.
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

public class TeamMemMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	TopBarViews titleBar;
	TrackSetViews buttonBar;
	ListView memberList;

	long idQun;
	long[] userIds;
	/**
	 * Request codes that onActivityResult uses to tell the friend picker's result from the member
	 * editor's result.
	 */
	final int requestInvite = 1002, requestEditInfo = 1003;
	boolean isCompany = false;

	/**
	 * Shared with the adapter built in onCreate; loadMembers clears and refills this same list, so
	 * notifyDataSetChanged must follow each reload.
	 */
	ArrayList memberItems = new ArrayList();
	ItemListAdapter4 adapter = null;

	@Override
	protected void onActivityResult(int iReqId, int resultCode, Intent data) {
		super.onActivityResult(iReqId, resultCode, data);
		// A non-negative return from the helper means the result is treated as handled and nothing
		// below runs.
		if (UiHelper.handleActivityResult(this, iReqId, resultCode, data) >= 0)
			return;
		Bundle bundle = UiHelper.getResultExtras(resultCode,  data);
		if (bundle == null)
			return;
		if (iReqId == requestInvite) {
			userIds = bundle.getLongArray("idUsers");
			if (userIds == null || userIds.length == 0)
				return;
			int nMember = userIds.length;
			do {
				JNIOmClient.LockFndList(true, false);
				VcUserQunDetail qun = JNIOmClient.GetQunDetail(isCompany, false, idQun);
				// The lock is already held here, so this early exit must unlock before returning.
				if (qun == null) {
					JNIOmClient.UnLockFndList(true, false);
					oFun.showTip(this, LangUtil.translate("未知错误"));
					return;
				}

				int i, j;
				int nNewMember = 0;
				int nOldMember = 0;
				ArrayList newUserIds = new ArrayList();
				// For each chosen id, scan the current members; if the inner loop ends without a
				// break, i equals nQmi and the id is new. Example: chosen {5,7}, members {5,9}: 5
				// matches (nOldMember 1), 7 does not (newUserIds [7], nNewMember 1). Null entries
				// are skipped, and an id of 0 never counts as an existing member.
				for (j = 0; j < nMember; j++) {
					for (i = 0; i < qun.nQmi; i++) {
						VcQunMemberInfo memberInfo = JNIOConvObj.MyGetQunMemberInfo(qun.lpQmi, i);
						if (memberInfo == null)
							continue;
						if (memberInfo.idUser != 0 && memberInfo.idUser == userIds[j]) {
							nOldMember++;
							break;
						}
					}
					if (i >= qun.nQmi) {
						newUserIds.add(userIds[j]);
						nNewMember++;
					}
				}

				JNIOmClient.UnLockFndList(true, false);
				if (nNewMember <= 0) {
					oFun.showAlert(this, null, LangUtil.translate("你所选择的成员都已经在队伍中, 没有需要邀请的新成员"));
					return;
				}
				// The Long[] of the new ids is turned into a primitive array, so the send calls
				// below never re-invite existing members.
				userIds = oFun.toLongArray((Long[])newUserIds.toArray(new Long[0]));
				int iRet = JNIOmClient.CanAddQunMember(isCompany, true, idQun, nNewMember);
				// Zero shows the member-limit message; a negative value shows the generic error
				// text with the code filled in.
				if (iRet <= 0) {
					String strInfo = LangUtil.format("%s, %s", LangUtil.translate("无法邀请成员"), LangUtil.translate("将超出人数限制"));
					if (iRet != 0)
						strInfo = LangUtil.formatIndexed(LangUtil.translate("未知错误[%1]"), iRet);
					oFun.showTip(this, strInfo);
					return;
				}
				// When some picks were already members, the send waits for the user's
				// confirmation; otherwise it runs at once below.
				if (nOldMember > 0) {
					String strInfo1 = LangUtil.formatIndexed(LangUtil.translatePlural("你选择了%1个成员", nMember), nMember);
					String strInfo2 = LangUtil.formatIndexed(LangUtil.translatePlural("其中%1个已经在队伍中将自动忽略", nOldMember), nOldMember);
					String strInfo4 = LangUtil.translate("确定要继续吗？");
					String strInfo3 = LangUtil.format("%s, %s", strInfo2, strInfo4);
					oFun.showConfirm(this, null, LangUtil.formatIndexed("%1,%2", strInfo1, strInfo3), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							JNIOmClient.SendAddQunMember(isCompany, 0, idQun, userIds, null);
						}
					});
					return;
				}

				JNIOmClient.SendAddQunMember(isCompany, 0, idQun, userIds, null);
			} while (false);
		}
		else if (iReqId == requestEditInfo) {
			// The key must match the one put into the bundle when the editor was started from
			// onClick.
			VcQunMemberInfo memberInfo = (VcQunMemberInfo)bundle.getSerializable("oQunMemerInfo");
			if (memberInfo == null)
				return;
			JNIOmClient.SendChangeTeamMemberInfo(memberInfo.idQun, memberInfo.idUser, memberInfo);
		}
	}

	public void onClick(View v) {
		final TeamMemMgrActivity activity = TeamMemMgrActivity.this;
		if (v == titleBar.leftButton) {
			finish();
		} 
		else if (v == titleBar.rightButton) {

		}
		else {
			do {
				// Queried on every click: above zero is the owner, zero is an ordinary member (see
				// the labels in onCreate), and below zero blocks most actions.
				int iOwner = JNIOmClient.IsQunOwner(isCompany, true, idQun);
				if (v == buttonBar.buttonBack) {
					if (iOwner <= 0)
						break;
					Bundle bundle = new Bundle();
					// The picker is expected to return the chosen ids under "idUsers", which
					// onActivityResult reads.
					bundle.putInt("nFriendListUse", 4);
					bundle.putBoolean("bCompany", isCompany);
					bundle.putBoolean("bGoneMyComputer", true);
					UiHelper.startActivityForResultWithExtras(this, FndSelectActivity.class, requestInvite, bundle);
				} 
				else if (v == buttonBar.buttonOk || v == buttonBar.buttonShareA) {
					// The nodes returned here are treated as the current selection for both edit
					// and delete.
					ArrayList checkedNodes = TreeNode.listShown(memberItems);
					final int nCount = checkedNodes.size();
					if (v == buttonBar.buttonOk) {
						if (iOwner < 0)
							break;
						if (iOwner == 0) {
							oFun.showAlert(this, null, LangUtil.translate("仅允许队长修改成员信息"));
							break;
						}
						// Editing works on exactly one member; zero or several selections only
						// show a tip.
						if (nCount != 1) {
							oFun.showTip(activity, LangUtil.translate("请选择单个条目"));
							break;
						}
						VcQunMemberInfo oMemberInfo = DataUtils.castObject(
								((TreeNode)checkedNodes.get(0)).userData, VcQunMemberInfo.class);
						if (oMemberInfo == null)
							break;
						if (iOwner == 0 && oMemberInfo.idUser != JNIOmClient.GetLoginUserIdExt(isCompany)) {
							oFun.showTip(this, LangUtil.formatIndexed(LangUtil.translate("只能修改自己的%1"), LangUtil.translate("信息")));
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("oQunMemerInfo", oMemberInfo);
						UiHelper.startActivityForResultWithExtras(this, TeamMemberSetActivity.class, requestEditInfo, bundle);
					} else {
						if (iOwner <= 0)
							break;
						long idUserMe = JNIOmClient.GetLoginUserIdExt(isCompany);
						if (idUserMe == 0)
							break;
						if (nCount <= 0) {
							oFun.showTip(activity, LangUtil.translate("请至少选择1个条目"));
							break;
						}
						long[] idUsers = new long[nCount];
						for (int i = 0; i < nCount; i++) {
							TreeNode node = (TreeNode)checkedNodes.get(i);
							// lastTime holds the member's user id (set in loadMembers). If the
							// current user is among the selection, the whole deletion is dropped,
							// not just that entry.
							if (node.lastTime == idUserMe) {
								oFun.showTip(activity, LangUtil.translate("队长不能删除自己"));
								return;
							}
							idUsers[i] = node.lastTime;
						}
						// The ids are captured by the listener and sent only if the user confirms.
						oFun.showConfirm(this, null, LangUtil.formatIndexed(LangUtil.translatePlural("确定要删除选中的%1个成员吗？", nCount), nCount), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								JNIOmClient.SendDelQunMember(isCompany, idQun, idUsers);
							}
						});
					}
				} 
				else if (v == buttonBar.buttonShareB) {
					// Only an ordinary member (iOwner 0) can leave; owners and unknown roles do
					// nothing.
					if (iOwner != 0)
						break;
					oFun.showConfirm(this, null, LangUtil.translate("您确定要退出该队伍吗？"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							long[] idUserRemoves = new long[1];
							idUserRemoves[0] = JNIOmClient.GetLoginUserIdExt(isCompany);
							JNIOmClient.SendDelQunMember(isCompany, idQun, idUserRemoves);
						}
					});
				}
			} while (false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a valid group id the activity closes before any layout or callback is set up.
		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds3.layoutTeamMemMgr);
		memberList = (ListView) findViewById(ViewIds.listViewMembers);
		titleBar = new TopBarViews(this);
		buttonBar = new TrackSetViews(this);
		setButtonTexts();
		memberList.setOnItemClickListener(this);
		titleBar.setClickListeners(this, false);
		buttonBar.setClickListener(this);
		UiHelper.setVisibilityIfChanged(buttonBar.layoutExtra, View.GONE);
		adapter = new ItemListAdapter4(this, memberItems);
		memberList.setAdapter(adapter);

		// The locally cached list is shown first. Callbacks are registered before the request so
		// that no reply is missed.
		refreshMembers();
		// These four groups must match the four unregistered in onDestroy, or this activity would
		// keep receiving callbacks after it is gone.
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);

		do {
			// Only when the request call returns false is the list reloaded again right away.
			if (JNIOmClient.SendGetQunMember(isCompany, true, idQun, false))
				break;
			refreshMembers();
		} while (false);

		// Button layouts are hidden per role: the owner loses device sharing, members lose
		// interval and share (and device sharing in company mode), and any other value hides the
		// day layout.
		int iOwner = JNIOmClient.IsQunOwner(isCompany, true, idQun);
		if (iOwner > 0) {//队长
			UiHelper.setVisibilityIfChanged(buttonBar.layoutShareDevice, View.GONE);
		}
		else if (iOwner == 0) {//队员
			if (isCompany) {
				UiHelper.setVisibilityIfChanged(buttonBar.layoutShareDevice, View.GONE);
			}
			UiHelper.setVisibilityIfChanged(buttonBar.layoutTrackInterval, View.GONE);
			UiHelper.setVisibilityIfChanged(buttonBar.layoutShare, View.GONE);
		} else {
			UiHelper.setVisibilityIfChanged(buttonBar.layoutTrackDay, View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent == memberList) {
			// A tap toggles the node's selected flag, but only once AppUtils.checkAppReady allows
			// it; the adapter is then redrawn.
			TreeNode node = (TreeNode)memberItems.get(position);
			if (node == null)
				return;
			LangUtil.discard(node.code);
			if (!AppUtils.checkAppReady(this))
				return;
			node.selected = !node.selected;
			adapter.notifyDataSetChanged();
		}
	}

	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// An id of 0 is treated as missing data and fails the launch.
		idQun = bundle.getLong("lValud_idQun");
		isCompany = bundle.getBoolean("bCompany");
		if (idQun == 0) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void setButtonTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("成员管理"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(buttonBar.buttonBack, LangUtil.translate("邀请"));
		UiHelper.setTextIfChanged(buttonBar.buttonOk, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(buttonBar.buttonShareA, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(buttonBar.buttonShareB, LangUtil.translate("退出队伍"));
	}

	@Override
	public void onResult(NativeHandle handle) {
		int group = handle.group, kind = handle.kind, subKind = handle.subKind, slotCount = handle.slotCount;
		long lMyData = handle.nativePtr;
		LangUtil.discard(group, kind, subKind, lMyData, slotCount);
		// Group 546 rebuilds the list from local data. The other three re-request the members from
		// the server, and for 550 a non-owner closes the screen, returning "bClose" set to true.
		if (group == 546) {
			refreshMembers();
		}
		else if (group == 548 || group == 550 || group == 552) {
			JNIOmClient.SendGetQunMember(isCompany, true, idQun, true);
			int iOwner = JNIOmClient.IsQunOwner(isCompany, true, idQun);
			if (group == 550 && iOwner <= 0) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("bClose", true);
				UiHelper.finishOkWithExtras(this, bundle);
			}
		}
	}
	//获取队伍成员列表, 跳过idSelf
	public static void loadMembers(ArrayList members, int section, 
			boolean gone, long idQun, long idSelf) {
		// The list is cleared first, so on a missing group detail the caller gets an empty list.
		// The loop exits with break rather than return so that the unlock after it always runs.
		// Each node stores section in index, the user id in lastTime and the member object in
		// userData. Its title is multi-line text, with the owner tagged, and a status flag of 0
		// shown as a fixed paused label instead of the native text.
		members.clear();
		JNIOmClient.LockFndList(true, gone);
		do {
			VcUserQunDetail qun = JNIOmClient.GetQunDetail(gone, false, idQun);
			if (qun == null)
				break;
			int i;
			for (i = 0; i < qun.nQmi; i++) {
				VcQunMemberInfo memberInfo = JNIOConvObj.MyGetQunMemberInfo(qun.lpQmi, i);
				String strInfo;
				if (memberInfo == null)
					continue;
				long idUser = memberInfo.idUser;
				if (idUser == idSelf)
					continue;
				if (qun.uqi.idOwner == idUser) {
					strInfo = LangUtil.translate("成员") + ": " + memberInfo.idUser + "(" + LangUtil.translate("队长") + ")" + "\n";
				}
				else {
					strInfo = LangUtil.translate("成员") + ": " + memberInfo.idUser + "\n";
				}
				strInfo += LangUtil.translate("群昵称") + ": " + DataUtils.bytesToString(memberInfo.strName) + "\n";
				strInfo += LangUtil.translate("位置分享") + ": ";
				if (memberInfo.iStaFlag == 0)
					strInfo += LangUtil.translate("暂停分享");
				else
					strInfo += JNIOMultiLang.GetQunStaFlagTxt(memberInfo.iStaFlag);
				TreeNode item = new TreeNode();
				item.index = section;
				item.title = strInfo;
				item.lastTime = memberInfo.idUser;
				item.userData = memberInfo;
				members.add(item);
			}
		} while (false);
		JNIOmClient.UnLockFndList(true, gone);
	}

	
	public void refreshMembers() {
		// Passing 0 as idSelf skips only entries whose user id is 0, so every real member is
		// listed; 4096 becomes each node's index.
		loadMembers(memberItems, 4096, isCompany, idQun, 0);
		adapter.notifyDataSetChanged();
	}
}
