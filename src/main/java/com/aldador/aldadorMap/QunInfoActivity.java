/*
 * Shows a group's information and lets the user create a group or edit one they own. onCreate
 * reads the group id and company flag from the intent and builds the member-limit and space option
 * lists. For an existing group it loads the stored details, hides the right button for non-owners,
 * and registers callbacks for commands 542 and 538, which onDestroy removes. Tapping a list row
 * opens a picker, text editor or date picker; the result updates a field, and refreshItems
 * rebuilds the list. The right button sends the request through submitQunInfo. The button stays
 * disabled until onResult handles the reply, which may send a follow-up request.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class QunInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback
{
	TopBarViews views;
	ListView listView;
	TitleBarHelper bottomBar;
	// 31: create, 32: view as member, 33: edit as owner, 34: company group
	int mode;
	/**
	 * Request code whose returned extras are turned into a SendQunUpgrade call with action 1,
	 * separate from the item codes below.
	 */
	final int upgradeRequestCode = 1002;
	boolean isCompany;
	long qunId;
	long loginUserId,ownerId=0;
	/**
	 * Starts at the current time and is replaced by applyQunInfo, initCreateDefaults or the date
	 * picker.
	 */
	public long vipEndTime=JNIOCommon.htime();
	public  String name="",bulletin="";
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ToggleListAdapter adapter=null;
	/**
	 * Item codes also serve as request codes for child activities, so onActivityResult can route
	 * each result back to the row that launched it.
	 */
	final int itemIdCode=12, itemOwnerCode=13, itemNameCode=14, itemPlanCode=15, itemExpireCode=16, itemMemberLimitCode=17, itemSpaceCode=18, itemIntroCode=19, itemQrCode=20;
	/**
	 * Selects nLimitMb, or 100 when it is 0; if selectIntValue finds no matching option, a new
	 * option labelled by hfmtbytes is appended and selected. For example, 1024 matches the
	 * existing "1 G" option, while 100 is not in the 512..10240 list and gets appended.
	 */
	public static void fillSpaceMbOptions(TreeNode item,int nLimitMb)
	{
		int selectSpaceMb=nLimitMb!=0?nLimitMb:100;
		boolean bExist=item.selectIntValue(selectSpaceMb,-1);
		if(!bExist)
		{
			NameList options=new NameList();
			options.names=item.names;
			options.values=item.intValues;
			options.addNamedValue(JNIOCommon.hfmtbytes(selectSpaceMb), selectSpaceMb);
			item.bindIntNameData(options);
			item.selectIntValue(selectSpaceMb,-1);
		}		
	}
	/**
	 * Same scheme as fillSpaceMbOptions with a default of 10: the built-in options are 100..1000,
	 * so 10 or 150 is appended as a new option.
	 */
	public static void fillMemberLimitOptions(TreeNode item,int nLimitCnt)
	{
		int selectMemberLimit=nLimitCnt!=0?nLimitCnt:10;
		boolean bExist=item.selectIntValue(selectMemberLimit,-1);
		if(!bExist)
		{
			NameList options=new NameList();
			options.names=item.names;
			options.values=item.intValues;
			options.addNamedValue(LangUtil.format("%d", selectMemberLimit), selectMemberLimit);
			item.bindIntNameData(options);
			item.selectIntValue(selectMemberLimit,-1);
		}
	}
	TreeNode expireItem=new TreeNode(LangUtil.translate("服务期限"),itemExpireCode)
	{
		@Override
		public void syncValue(){ value=DateUtil.formatDateTime(vipEndTime, "yyyy-mm-dd"); }
	};
	TreeNode memberLimitItem=new TreeNode(LangUtil.translate("人数上限"),itemMemberLimitCode);
	TreeNode spaceItem=new TreeNode(LangUtil.translate("文件夹空间"),itemSpaceCode);
	/**
	 * Keep the option indices that create mode overwrites with 0.
	 */
	int savedMemberLimit=0,savedSpace=0;   
	/**
	 * editEnabled is false while a request is pending and also hides the QR row; detailMissing
	 * makes refreshItems show an empty list.
	 */
	boolean editEnabled=true,detailMissing=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper already consumed the result, so it must not be
		// handled again here.
		boolean bHandledResult=UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0;
		if(bHandledResult)return;
		BaseBundle b=UiHelper.getResultExtras(resultCode, data);
		if (b==null)return;
		// Picker results carry the chosen option index in nSelect and, in iData, the position the
		// row had in items when the picker was launched.
		if(requestCode==itemPlanCode||requestCode==itemMemberLimitCode||requestCode==itemSpaceCode)
		{
			int nSelAt=b.getInt("nSelect");
			int iData=b.getInt("iData");
			TreeNode v=items.get(iData);
			if (v!=null){v.valueIndex=nSelAt;refreshItems();}
		}
		else if(requestCode==itemNameCode||requestCode==itemIntroCode)
		{
			String strTxtInfo=b.getString("strTxtInfo");
			if(requestCode==itemNameCode)name=strTxtInfo;
			if(requestCode==itemIntroCode)bulletin=strTxtInfo;
			refreshItems();
		}else if(requestCode==upgradeRequestCode)
		{
			VcUserQunInfo uqi=new VcUserQunInfo();
			uqi.idQun=b.getLong("lValud_idQun");
			uqi.tmLimit=b.getInt("tmLimit");
			uqi.nLimitCnt=b.getInt("nLimitCnt");
			uqi.nLimitMb=b.getInt("nLimitMb");
			JNIOmClient.SendQunUpgrade(isCompany,1,uqi.idQun,null,null,uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag);
		}
	}
	/**
	 * Copies the owner, name and bulletin from the server record, and uses GetVipEndLongTime when
	 * tmLimit is 0. It makes sure the server's limit values exist as options before rebuilding the
	 * list.
	 */
	void applyQunInfo(VcUserQunInfo uqi){
		ownerId=uqi.idOwner;
		name=DataUtils.bytesToString(uqi.strName);
		bulletin=DataUtils.bytesToString(uqi.strBulletin);
		vipEndTime=uqi.tmLimit != 0 ? uqi.tmLimit : JNIOMapSrv.GetVipEndLongTime();
		fillMemberLimitOptions(memberLimitItem,uqi.nLimitCnt);
		fillSpaceMbOptions(spaceItem,uqi.nLimitMb);
		refreshItems();
	}
	@Override
	public void onClick(View v) {
		if (v==views.leftButton) finish();
		else if(v==views.rightButton)
		{
			if(mode==31){
				submitQunInfo(true);
			}else if(mode==33){
				submitQunInfo(false);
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
		if (!readIntentExtras()) { finish(); return; }
		setContentView(ResourceIds3.titleListLayout);
		listView=(android.widget.ListView)findViewById(ViewIds.itemList);
		views = new TopBarViews(this);
		bottomBar = new TitleBarHelper(this);
		bottomBar.root.setVisibility(View.GONE);
		setTitleButtons();
		listView.setOnItemClickListener(this);
		views.setClickListeners(this,true);
		adapter=new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		NameList typeOptions=new NameList();
		expireItem.index=112;
		NameList itmNL = new NameList();
		// Member-limit options run from 100 to 1000 in steps of 100.
		for(int i=1;i<=10;++i) {
			int limit=i*100;
			itmNL.addNamedValue(String.valueOf(limit), limit);
		}
		memberLimitItem.index=112;
		memberLimitItem.bindIntNameData(itmNL);
		itmNL = new NameList();
		// Space values are in MB: 512, then 1024*i for 1 G to 10 G.
		itmNL.addNamedValue(LangUtil.format("%d M",512), 512);
		for(int i=1;i<=10;++i) itmNL.addNamedValue(LangUtil.format("%d G",i), 1024*i);
		spaceItem.index=112;
		spaceItem.bindIntNameData(itmNL);
		// For an existing group, mode depends on whether the logged-in user owns it, and the
		// expiry and limit rows are hidden.
		if(qunId!=0)
		{
			UiHelper.setTextIfChanged(views.rightButton,LangUtil.translate("确定"));
			VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, qunId);
			if (detail != null)
			{
				VcUserQunInfo uqi = detail.uqi;
				applyQunInfo(uqi);
				loginUserId = JNIOmClient.GetLoginUserIdExt(isCompany);
				if (uqi.idOwner != loginUserId){
					mode = 32;
					UiHelper.setVisibilityIfChanged(views.rightButton, View.INVISIBLE);
				}else{
					mode = 33;
				}
				expireItem.visible = false;
				memberLimitItem.visible = false;
				spaceItem.visible = false;
			}else
			{
				// Without details nothing can be shown or saved, so the list is emptied and the
				// right button removed.
				detailMissing=true;
				UiHelper.setVisibilityIfChanged(views.rightButton, View.GONE);
			}
			refreshItems();
		}else{
			mode=31;
			initCreateDefaults();
		}
		// Runs after the mode is chosen, so company groups always end up in mode 34 whatever the
		// ownership check gave.
		if(isCompany)mode=34;
		// Both registrations must be undone in onDestroy with the same arguments.
		OmCmdCallback.SetCmdCallbackExt(542, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(538, true, 0, this, isCompany);
	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(542, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(538, false, 0, this, isCompany);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==listView){
			TreeNode node=items.get(position);
			if (node==null){return;}
			int code=node.code;
			LangUtil.discard(code);
			// Ignores the tap when the app is not ready.
			if(!AppUtils.checkAppReady(this))return;
			if(code==itemPlanCode||code==itemMemberLimitCode||code==itemSpaceCode)
			{
				// The result is expected in onActivityResult under this item's code, with this
				// position as iData.
				SingleCheckActivity.launchFromItem(this, position, node);
			}
			else if(code==itemNameCode||code==itemIntroCode)
			{
				Bundle b=new Bundle();
				b.putString("sTitle", node.title);
				String v=code==itemNameCode?name:bulletin;
				b.putString("strTxtInfo", v!=null?v:"");
				b.putBoolean("bEditable",true);
				if(code==itemNameCode)b.putBoolean("bSingleLine",true);
				// The item code is the request code, so onActivityResult knows whether to store
				// the text as name or bulletin.
				UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, code, b);
			}else if(code==itemExpireCode)
			{
				int[] iDateTimer = JNIOCommon.GetTimeDateInfo(vipEndTime);
				if (iDateTimer!=null)
				{
					oFun.showDatePicker(this, iDateTimer, checked->{
						DateEntity v=(DateEntity)checked;
						vipEndTime=JNIOCommon.MakeDateLongTime(v.getYear(), v.getMonth(), v.getDay(), 0, 0, 0);
						// last second of the selected day
						vipEndTime = JNIOCommon.GetDayBeginTime((int) vipEndTime) + 3600 * 24 - 1;
						refreshItems();
					}, System.currentTimeMillis()/1000, 0L);
				}
			}else if(code==itemQrCode)
			{
				oFun.showQunQrCode(this, qunId,isCompany, name);
			}
		}
	}
	boolean readIntentExtras(){
		Intent intent = getIntent();
		Bundle b=intent.getExtras();
		// Without extras, qunId stays 0, so onCreate takes the create path.
		if(b== null)return true;
		qunId=b.getLong("lValud_idQun");
		isCompany=b.getBoolean("bCompany");
		return true;
	}
	void setTitleButtons(){
		UiHelper.setTextIfChanged(views.titleText,LangUtil.translate("群信息"));
		UiHelper.setTextIfChanged(views.rightButton,LangUtil.translate("创建"));
	}

	@Override
	public void onResult(NativeHandle h) {
		// The native handle's fields carry the command number, reply subtype, extra data, result
		// length and pointer to the encoded reply.
		int reqCode=h.group,subtype=h.kind,iData=h.subKind,lRet=h.slotCount;
		long control_ptr=h.nativePtr;
		LangUtil.discard(reqCode,subtype,iData,control_ptr,lRet);
		if(reqCode==542)
		{
			VcUserQunInfo uqi = JNIODeco.decodeUserQunInfo(control_ptr, lRet);
			if(uqi!=null){
				// idStaDev carries a status code: known codes map to fixed messages and any other
				// negative value is shown as an unknown error.
				int lStaDevHand=(int)uqi.idStaDev,eret0=uqi.ret0,eret1=uqi.ret1;
				int registerInt=IntConstants.signatureKey;
				boolean upgrade=false;
				String msg = null;
				if(lStaDevHand==registerInt) msg=LangUtil.translate("您已经拥有免费群，只能创建收费群！");
				else if(lStaDevHand==IntConstants.operationFailedCode) msg=LangUtil.translate("操作失败");
				else if(lStaDevHand==IntConstants.notEnoughCoinsCode) msg=LangUtil.translate("奥维币不足，请先充值！");
				else if(lStaDevHand<0) msg=LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"),lStaDevHand);
				// Subtype 1 is a price quote: eret0 is the cost in coins and eret1 is the user's
				// balance.
				if(subtype==1){
					if(eret0==0){
						// Zero cost: a new group is offered as the one free group, while an
						// existing group only gets a message that no coins are needed.
						if(lStaDevHand==0&&uqi.idQun==0){msg= LangUtil.fillPlaceholders(LangUtil.translate("每个VIP只能拥有一个%1人%2空间的免费群，确定现在创建吗？"),100,"512M");upgrade=true;}
						else if(lStaDevHand==0&&uqi.idQun!=0){msg= LangUtil.translate("此次操作不需要消耗奥维币");}
					}
					else {
						msg= "";if(uqi.idQun==0) {
							msg+= LangUtil.fillPlaceholders(LangUtil.translate("创建%1人%2空间的收费群需要%3奥维币，"),uqi.nLimitCnt,JNIOCommon.GetQunSpaceTxt(uqi.nLimitMb),eret0);
						}else {
							msg+= LangUtil.fillPlaceholders(LangUtil.translate("升级到%1人%2空间到期时间为%3需要%4奥维币，"),uqi.nLimitCnt,JNIOCommon.GetQunSpaceTxt(uqi.nLimitMb),DateUtil.formatDateTime(uqi.tmLimit, "yyyy-mm-dd"),eret0);
						}
						// When cost exceeds balance, for example 50 against 30, a recharge dialog
						// is shown instead of proceeding, and msg is cleared so nothing else is
						// shown.
						if (eret0>eret1) {
							msg+= LangUtil.format("\n%s",LangUtil.fillPlaceholders(LangUtil.translate("您当前只有%1奥维币，请先充值！"),eret1));
							DialogInterface.OnClickListener listener=(dialog, which) ->{
								if(!oFun.checkCanRecharge(QunInfoActivity.this, null, null))return;
								Bundle b=new Bundle();
								b.putInt("iBuyType", 0);
								UiHelper.startActivityForDefaultResult(QunInfoActivity.this, AppBuyActivity.class, b);
							};
							oFun.showConfirmDialog(this,LangUtil.translate("充值"),msg,listener);
							msg=null;
						}else{upgrade=true;msg+= LangUtil.format("%s",LangUtil.translate("确定要继续吗？"));}
					}
				}else if(subtype==0||subtype==2)
				{
					// A subtype 2 reply for a group with id 0 means a group was just created, so
					// the creation text replaces the upgrade text.
					boolean bFinishSelf=subtype==2&&qunId==0;
					if(subtype==0)msg=LangUtil.translate("修改成功");
					else msg=LangUtil.translate("升级成功");
					if(bFinishSelf)msg=LangUtil.translate("创建成功");
					// Command 537 is sent before the dialog, and dismissing the dialog closes the
					// screen.
					JNIOmClient.SendCmdExt(isCompany, 537);
					oFun.showMessageDialog(this, null, msg, (dialog, which)->finish());
					return;
				}
				// Confirms the quote by resending the returned limits with action 2; in the other
				// branch the button is re-enabled and any message is shown.
				if(upgrade){
					String name=DataUtils.bytesToString(uqi.strName);
					String bulletin=DataUtils.bytesToString(uqi.strBulletin);
					JNIOmClient.SendQunUpgrade(isCompany,2,uqi.idQun,name,bulletin,uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag);
				}else{
					UiHelper.setEnabledIfChanged(views.rightButton, true);
					editEnabled=true;
					if(msg!=null)oFun.showMessage(this, msg);
				}
			}
		}else if(reqCode==538)
		{
			// Re-enables editing and reloads the stored details into the fields.
			UiHelper.setEnabledIfChanged(views.rightButton, true);
			editEnabled=true;
			VcUserQunDetail detail=JNIOmClient.GetQunDetail(isCompany, true,qunId);
			if(detail!=null)applyQunInfo(detail.uqi);
		}
	}
	/**
	 * Does nothing for existing groups. In create mode it saves the limit indices, hides those
	 * rows and resets them to the first option, then takes the expiry from GetVipEndTime.
	 */
	void initCreateDefaults()
	{
		if (qunId!=0)return;
		if(mode==31){
			savedMemberLimit=memberLimitItem.valueIndex;
			savedSpace=spaceItem.valueIndex;
			memberLimitItem.visible=false;
			memberLimitItem.valueIndex=0;
			spaceItem.visible=false;
			spaceItem.valueIndex=0;
		}
		vipEndTime=JNIOMapSrv.GetVipEndTime();
		refreshItems();
	}
	/**
	 * Limits are counted in UTF-8 bytes: the name must be under 64 bytes and the bulletin under
	 * 4032, so 22 three-byte characters (66 bytes) are rejected. Creation needs a VIP user and
	 * sends action 2, editing sends action 0. The button stays disabled until onResult re-enables
	 * it.
	 */
	void submitQunInfo(boolean bCreate){
		byte[] name=DataUtils.utf8Bytes(this.name);
		byte[] bulletin=DataUtils.utf8Bytes(this.bulletin);
		if(name.length>=64){MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"),64,name.length);return;}
		if(bulletin.length>=64*63){MapFunctions.showCharLimitToast(this, LangUtil.translate("介绍"),64*63,bulletin.length);return;}
		VcUserQunInfo uqi=new VcUserQunInfo();
		uqi.idQun=qunId;
		uqi.strName=name;
		uqi.strBulletin=DataUtils.utf8Bytes(this.bulletin);
		if(bCreate){
			if(!oFun.checkVipUser(this, LangUtil.translate("普通用户不能创建群"))){return;}
		}
		JNIOmClient.SendQunUpgrade(isCompany,bCreate?2:0,uqi.idQun,this.name,this.bulletin,uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag);
		UiHelper.setEnabledIfChanged(views.rightButton, false);
		editEnabled=false;
	}

	public void refreshItems() {
		items.clear();
		if(detailMissing){
			adapter.notifyDataSetChanged();
			return;
		}
		// Expiry is only editable in create mode.
		if(mode==33||mode==32||mode==34){expireItem.visible = false;}
		TreeNode item ;
		// Each row's syncValue reads the current fields; it is called right away so the row shows
		// its value before the adapter refreshes.
		item=new TreeNode("ID",itemIdCode){@Override public void syncValue(){value=qunId!=0?LangUtil.format("%d",qunId):"";}};
		item.visible=false;
		item.syncValue();
		items.add(item);
		item=new TreeNode(LangUtil.translate("群主"),itemOwnerCode){@Override public void syncValue(){value=ownerId!=0?LangUtil.format("%d",ownerId):"";}};
		item.visible=false;
		item.syncValue();
		items.add(item);
		item=new TreeNode(LangUtil.translate("名称"),itemNameCode){@Override public void syncValue(){value=name;}};
		item.index=112;
		item.syncValue();
		if(mode==32)item.visible=false;
		items.add(item);
		if(!detailMissing&&mode!=31&&!isCompany){
			item=new TreeNode(LangUtil.translate("二维码"),itemQrCode);
			item.index=112;
			// The QR row is hidden while a request is pending.
			item.visible=editEnabled;
			item.syncValue();
			items.add(item);
		}
		memberLimitItem.syncValue();
		items.add(memberLimitItem);
		item=new TreeNode(LangUtil.translate("介绍"),itemIntroCode);
		item.index=112;
		if(mode==32)item.visible=false;
		items.add(item);
		// The bulletin text is shown as its own row with code -1, which none of the onItemClick
		// branches match.
		item=new TreeNode(bulletin,-1);
		items.add(item);
		adapter.notifyDataSetChanged();
	}

}
