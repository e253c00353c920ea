/*
 * An Android screen for viewing and managing the members of one group, whose id and company flag
 * come from the launching intent. Members are read from the native client's group detail while its
 * friend list is locked, turned into TreeNode rows, and shown through an adapter over the shared
 * memberItems list. Tapping a row toggles its selection. The buttons invite friends (through a
 * picker activity whose result is filtered against current members), edit a nickname, delete
 * selected members, or leave the group. Native callbacks for four command groups are registered in
 * onCreate and removed in onDestroy, and each one either reloads the list or requests a fresh
 * member fetch.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class QunMemMgrActivity extends ImmersiveBaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,CmdCallback
{
	ListView memberList;
	TopBarViews titleBar;
	TrackSetViews actionButtons;

	/**
	 * Group id read in initBundleData; 0 is treated as missing, so the screen finishes before any
	 * other use.
	 */
	long qunId;
	final int requestSelectFriend = 1002;

	/**
	 * First holds the picker's ids, then is replaced by only the ids not yet in the group; the
	 * confirm lambda reads this field when the dialog is accepted, not when it is built.
	 */
	long[] userIds;
	boolean isCompany = false;
	/**
	 * Backing list of the adapter; fillMemberList clears and refills this same instance, so the
	 * adapter only needs notifyDataSetChanged.
	 */
	ArrayList memberItems = new ArrayList();
	ItemListAdapter4 memberAdapter=null;

	/**
	 * Returns false when there are no extras or the id is 0; onCreate then finishes the activity
	 * without inflating the layout.
	 */
	boolean initBundleData() {
		Bundle b = this.getIntent().getExtras();// 通过该方法获取Bundle对象
		if (b == null) {// 防止没有数据传递发生的异常
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
		qunId = b.getLong("lValud_idQun");
		isCompany = b.getBoolean("bCompany");
		if (qunId == 0 ) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

    /**
    * group members in input list
    * @param triList  list to fill, cleared first
    * @param iLevel  level set on each item
    * @param bCompany  company group or not
    * @param idQun  group id
    * @param idLoginUserFilter  member with this user id is skipped
    */
	static public void fillMemberList(ArrayList triList, int iLevel,boolean bCompany,long idQun,long idLoginUserFilter) {
		String strInfo;
		triList.clear();
		// The lock is held across GetQunDetail and the whole member loop, and every exit unlocks,
		// including the early return when the detail is null.
		JNIOmClient.LockFndList(true, bCompany);
		VcUserQunDetail pUqdTmp = JNIOmClient.GetQunDetail(bCompany,false, idQun);
		if( null == pUqdTmp){
			JNIOmClient.UnLockFndList(true, bCompany);
			return;
		}
		
		for (int i = 0; i < pUqdTmp.nQmi; i++) {
			VcQunMemberInfo pQmi = JNIOConvObj
					.MyGetQunMemberInfo(pUqdTmp.lpQmi, i);
			if (null == pQmi)
				continue;
			
			// reloadMembers passes 0 here, so any member entry whose user id is 0 is dropped from
			// the list.
			if( pQmi.idUser == idLoginUserFilter )
				continue;	//ignore self
			
			
			
			if (pUqdTmp.uqi.idOwner == pQmi.idUser) {
				strInfo = LangUtil.translate("成员") + ": " + pQmi.idUser + "(" +
						LangUtil.translate("群主") + ")\n";
			} else {
				strInfo = LangUtil.translate("成员") + ": " + pQmi.idUser + "\n";
			}
			strInfo += LangUtil.translate("群昵称") + ": " + DataUtils.bytesToString(pQmi.strName) + "\n";
			strInfo += LangUtil.translate("位置分享") + ": " +
					JNIOMultiLang.GetQunStaFlagTxt(pQmi.iStaFlag);

			TreeNode triTmp = new TreeNode();
			triTmp.index = iLevel; 
			triTmp.title = strInfo;
			// The user id is kept in lastTime; the delete handler reads it back from the selected
			// rows.
			triTmp.lastTime = pQmi.idUser;
			triTmp.userData = pQmi;
			triList.add(triTmp);

		}
		JNIOmClient.UnLockFndList(true, bCompany);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper already handled this result, so no further
		// processing is done.
		int retVal =	UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if( retVal >= 0 )
			return;
		
		BaseBundle b = UiHelper.getResultExtras(resultCode, data);
		if (b == null) {
			return;
		}

		if (requestCode == requestSelectFriend) {
			userIds = b.getLongArray("idUsers");
			if (userIds == null || userIds.length == 0)
				return;

			// Total count of picked ids, kept for the confirm text even after userIds is narrowed.
			int nNumId=userIds.length;

	    	JNIOmClient.LockFndList(true, isCompany);
	    	VcUserQunDetail pUqdTmp = JNIOmClient.GetQunDetail(isCompany, false,qunId);
	    	if( null == pUqdTmp){
	    		JNIOmClient.UnLockFndList(true, isCompany);
	    		oFun.showMessage(this, LangUtil.translate("未知错误"));
	    		return;
	    	}

	    	
	    	int nInList=0,nNotInList=0;
	    	ArrayList lisTmp = new ArrayList();	    	
	    	// Each picked id is compared against every non-null, non-zero member. Example: 5
	    	// picked, 2 already members gives nInList 2 and three ids in lisTmp.
	    	for (int i = 0; i < nNumId; i++) {
	    		boolean bFound=false;
	    		for (int i2 = 0; i2 < pUqdTmp.nQmi; i2++) {
	    			VcQunMemberInfo pQmi = JNIOConvObj
							.MyGetQunMemberInfo(pUqdTmp.lpQmi, i2);
					if (null == pQmi)
						continue;
					if( 0 == pQmi.idUser )
						continue;
					if( pQmi.idUser == userIds[i] ){
						bFound=true;
						break;
					}
				}
	    		if( bFound )
	    			++nInList;
	    		else{
	    			lisTmp.add(userIds[i]);
	    		}
	    			
	    		
			}
	    	nNotInList = lisTmp.size();
	    	// Unlocked before any dialog is shown or any request is sent.
	    	JNIOmClient.UnLockFndList(true, isCompany);
	    	if( nNotInList <= 0 ){
	    		oFun.showAlert(this, null, LangUtil.translate("你所选择的成员都已经在群里, 没有需要邀请的新成员"));
	    		return;
	    	}
	    	
	    	// lisTmp holds boxed Long values from autoboxing, so the Long[] cast matches its
	    	// contents.
	    	userIds = oFun.toLongArray((Long[])lisTmp.toArray(new Long[0]));	    	
	    	// A result of 0 shows the member-limit message; a negative result shows the
	    	// unknown-error text with that code filled in.
	    	int nLimit= JNIOmClient.CanAddQunMember(isCompany, true, qunId, nNotInList);
	    	if( nLimit <= 0 ){

	    		String strMsg = LangUtil.format("%s, %s", 
	    				LangUtil.translate("无法邀请成员"),
	    				LangUtil.translate("将超出人数限制"));	    		
	    		if( nLimit != 0)
	    			strMsg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), nLimit );
	    		oFun.showMessage(this, strMsg);
	    		
	    		return;
	    	}
	    	

	    	// When some picks were skipped the send waits for confirmation; otherwise it goes out
	    	// at once.
	    	if( nInList > 0 ){
	    		oFun.showConfirm( 
	    				this, null, 
						LangUtil.fillPlaceholders("%1,%2,%3", 
								LangUtil.fillPlaceholders(LangUtil.translateWithLong("你选择了%1个成员", nNumId), nNumId),
								LangUtil.fillPlaceholders(LangUtil.translateWithLong("其中%1个已经在群里将自动忽略", nInList), nInList),
								LangUtil.translate("确定要继续吗？")
								),
						(dialog, which) -> JNIOmClient.SendAddQunMember(isCompany, 0, qunId, userIds, null));

	
	    		return;
	    	}
	    	JNIOmClient.SendAddQunMember(isCompany, 0, qunId, userIds, null);

			
		}
	}

	@Override
	public	void	onClick(View view){		
		
		
		if( view == titleBar.leftButton ){
			finish();
			return;
		}
		if( view == titleBar.rightButton ){
			return;
		}
		// Callers branch on this as positive for owner, 0 for ordinary member, and negative for
		// neither.
		int iAdmin = JNIOmClient.IsQunOwner(isCompany,true, qunId);
		if( view == actionButtons.buttonBack ){
			if( iAdmin > 0 ){
				// The count is over displayed rows, so it excludes the logged-in user only when
				// that user was filtered out; entries with id 0 are already excluded.
				if( memberItems.size() >= 100){
					oFun.showAlert(this, null, LangUtil.translate("已超过人员上限100，无法邀请"));
					return;
				}				
				
				Bundle bundle = new Bundle();
				bundle.putInt("nFriendListUse", 4);
				bundle.putBoolean("bCompany", isCompany);
				bundle.putBoolean("bGoneMyComputer", true);
				
				UiHelper.startActivityForResultWithExtras(this,FndSelectActivity.class,requestSelectFriend,bundle);
			}

			return;
		}		

		
		if( view == actionButtons.buttonOk || view == actionButtons.buttonShareA){
			ArrayList<TreeNode> triShown = TreeNode.listShown(memberItems);
			//get shown and selected
			int nSelCnt = triShown.size();


			if( view == actionButtons.buttonOk ){
				if( iAdmin < 0 )
					return;
				// Nickname editing works on exactly one selected row.
				if( nSelCnt != 1 ){
					oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
					return;					
				}
				VcQunMemberInfo pQmi= DataUtils.castObject(triShown.get(0).userData, VcQunMemberInfo.class);
				if( pQmi == null )
					return;

				// A non-owner may only rename their own entry.
				if( iAdmin == 0 && pQmi.idUser != JNIOmClient.GetLoginUserIdExt(isCompany) ){
					oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("只能修改自己的%1"), LangUtil.translate("昵称")));	
					return;
				}
				String title = LangUtil.translate("修改昵称");
				String hint = LangUtil.translate("请输入昵称");
				String strOld= DataUtils.bytesToString(pQmi.strName);

				InputDialogHelper.showSimpleInputDialog(this,
						strNew -> JNIOmClient.SendChangeQunMemberNick(isCompany, true,
								pQmi.idQun, pQmi.idUser, strNew),
						title, hint, strOld, null, null, 0);
				return;
			}

			// Deletion is open only to the owner; for others this branch does nothing.
			if ( iAdmin >0 ) {
				long idLoginUser = JNIOmClient.GetLoginUserIdExt(isCompany);
				if( 0 == idLoginUser )				
					return;
				
				if( nSelCnt <= 0 ){
					oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
				
				long userIds[] = new long[nSelCnt];
				boolean bSelf=false;
				// Stops at the first selected row belonging to the logged-in user, and the whole
				// request is then refused.
				for( int i = 0; i < nSelCnt; i++ ){			
					long userLast = triShown.get(i).lastTime;
					
					if( idLoginUser == userLast ){				
						bSelf=true;
						break;
					}
					userIds[i] = userLast;
				}
				if(bSelf){
					oFun.showMessage(this, LangUtil.translate("群主不能删除自己"));
					return;
				}
				
				oFun.showConfirm(this, null, LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("确定要删除选中的%1个成员吗？", nSelCnt), nSelCnt
						),
						(dialog, which) -> JNIOmClient.SendDelQunMember(isCompany, qunId, userIds));
			}
			return;
		}		
		
		// Leaving the group is offered only to an ordinary member; the request deletes just the
		// logged-in user's id.
		if ( iAdmin == 0 && view == actionButtons.buttonShareB) {
			oFun.showConfirm(this, null, LangUtil.translate("您确定要退群吗？"),
					(dialog, which) -> {
						long userIds[] = {JNIOmClient.GetLoginUserIdExt(isCompany)};
						JNIOmClient.SendDelQunMember(isCompany, qunId, userIds);
					});
			return;
		}	
		
	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// initBundleData must run first, since qunId and isCompany feed every later call.
		if (!initBundleData())
		{
			this.finish();
			return;			
		}
		this.setContentView(LayoutIds.qunMemMgr);
		memberList = (ListView) this.findViewById(ViewIds.listViewMember);


		this.titleBar = new TopBarViews(this);
		this.actionButtons = new TrackSetViews(this);

		setButtonTexts();

		memberList.setOnItemClickListener(this);
		
		this.titleBar.setClickListeners(this, false);
		actionButtons.setClickListener(this);

		

		UiHelper.setVisibilityIfChanged(this.actionButtons.layoutExtra,
				View.GONE);

		// The adapter must exist before reloadMembers, which calls notifyDataSetChanged on it.
		memberAdapter = new ItemListAdapter4(this, memberItems);
		this.memberList.setAdapter(memberAdapter);

		reloadMembers();
		// Callbacks are registered before the fetch is sent so its reply reaches onResult.
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);
		// If the fetch cannot be sent, the list is rebuilt from the cached detail.
		if( !JNIOmClient.SendGetQunMember(isCompany, true, qunId, false)){
			reloadMembers();
		}
		
		int iAdmin = JNIOmClient.IsQunOwner(isCompany,true, qunId);
		
		// Owners lose the share-device row; ordinary members lose track interval and share, plus
		// share device in company mode; any other value hides only track day.
		if( iAdmin > 0 ){
			UiHelper.setVisibilityIfChanged(this.actionButtons.layoutShareDevice,
					View.GONE);

			return;
		}
		
		if ( iAdmin == 0 ) {
			if( isCompany )
				UiHelper.setVisibilityIfChanged(this.actionButtons.layoutShareDevice,
					View.GONE);	
			
			UiHelper.setVisibilityIfChanged(this.actionButtons.layoutTrackInterval,
					View.GONE);	
			
			UiHelper.setVisibilityIfChanged(this.actionButtons.layoutShare,
					View.GONE);	
						
			return;
		}
		
		UiHelper.setVisibilityIfChanged(this.actionButtons.layoutTrackDay,
					View.GONE);		
		
	}

	void setButtonTexts()
	{
		UiHelper.setTextIfChanged(this.titleBar.titleText, LangUtil.translate("成员管理"));
		UiHelper.setTextIfChanged(this.titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(this.actionButtons.buttonBack, LangUtil.translate("邀请"));
		UiHelper.setTextIfChanged(this.actionButtons.buttonOk, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(this.actionButtons.buttonShareA, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(this.actionButtons.buttonShareB, LangUtil.translate("退群"));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Row clicks from other lists are ignored.
		if( parent != this.memberList )
			return;
		
		TreeNode triTmp = (TreeNode) this.memberItems.get(position);
		if( null == triTmp)
			return;
		
		LangUtil.discard(triTmp.tag);
		
		if(!ActivityHolder.checkAppReady(this))
			return;
		
		// Only the selected flag changes; the adapter redraws the row to show it.
		triTmp.selected = !triTmp.selected;
		memberAdapter.notifyDataSetChanged();		
	}


	@Override
	protected void onDestroy()
	{
		// Unregisters the same four groups registered in onCreate, so no callback reaches this
		// activity after it is gone.
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
		super.onDestroy();
	}

	@Override
	public	void	onResult(NativeHandle rs){
		LangUtil.discard(rs.group,rs.kind, rs.subKind,rs.nativePtr,rs.slotCount);

		// Group 546 rebuilds the list from cached data, while 548, 550 and 552 request a fresh
		// member fetch whose reply later arrives as 546.
		switch( rs.group ){
		case 546:
			reloadMembers();
			
			return;
		case 548:
		case 552:
		case 550:
			JNIOmClient.SendGetQunMember(isCompany, true, qunId, true);	

			int iAdmin = JNIOmClient.IsQunOwner(isCompany,true, qunId);
			// After a 550 result, a user who is no longer owner returns an OK result with bClose
			// set so the caller can close as well.
			if( rs.group==550 ){
				if( iAdmin <= 0 ){
					Bundle b = new Bundle();
					b.putBoolean("bClose", true);
					UiHelper.finishOkWithExtras(this, b);
				}
			}
			
			return;
		}
	}

	public void reloadMembers()
	{
		// Level 4096 is written into each row's index field, and no user is filtered except id 0.
		fillMemberList(memberItems, 4096,
				isCompany, qunId, 0);
		memberAdapter.notifyDataSetChanged();
	}



}
