/*
 * Edits the current user's settings for one group (message handling and location sharing) and, for
 * a non-company group the user owns, the group's join and upload flags. onCreate reads the group
 * id from the intent, builds the option nodes and asks the client for the member list. Either the
 * 546 callback or an immediate fallback then runs loadQunState, which fills the nodes from client
 * data and sets infoLoaded so that refreshItems shows them. Tapping an option opens
 * SingleCheckActivity, and its result comes back through onActivityResult. Save in onClick
 * compares the edits with fresh copies and sends only what changed, and the 552 callback confirms
 * the save and closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class QunCfgActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback{
	/**
	 * onItemClick dispatches on these values, and onActivityResult accepts them as request codes.
	 */
	final int idMsgSetting = 12;
	final int idLocation = 13;
	final int idJoinQun = 14;
	final int idUpload = 15;
	
	TreeNode msgOption = new TreeNode(LangUtil.translate("消息设置"), idMsgSetting);
	TreeNode locOption = new TreeNode(LangUtil.translate("位置分享"), idLocation);
	/**
	 * Built while idQun is still 0; onCreate replaces this node once the group id from the intent
	 * is known.
	 */
	TreeNode joinOption = new TreeNode(LangUtil.translate(JNIODef.IS_TEAM_ID(this.idQun) ? "添加队伍" : "加群方式"), idJoinQun);
	TreeNode uploadOption = new TreeNode(LangUtil.translate("对象上传"), idUpload);
	
	/**
	 * Stays 0 until loadQunState reads the login user id, and the owner check in onClick compares
	 * against it.
	 */
	long idLoginUser;
	boolean isCompany = false;
	/**
	 * Set by loadQunState; until then refreshItems leaves the list empty.
	 */
	boolean infoLoaded = false;
	long idQun;
	
	TopBarViews toolbar;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;
	ListView listView;

	/**
	 * Returns false, which makes onCreate finish, when there are no extras or the group id is 0.
	 */
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
        if( bundle == null )
        {
        	AppLog.logDetail(this, "InitBundleData bundle == null");
        	return false;
        }
        idQun = bundle.getLong("lValud_idQun");
        isCompany = bundle.getBoolean("bCompany");
        if( idQun == 0 )
        {
        	AppLog.logDetail(this, "InitBundleData data error");
        	return false;
        }
        
        return true;
	}
	
	void refreshTitles()
	{
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate(JNIODef.IS_TEAM_ID(idQun) ? "队伍设置" : "群设置"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("保存"));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared helper consumed the result, so it is not
        // processed here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        final Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if( bundle == null )
        	return;
        
        // iData is the list position the picker was opened from and nSelect is the chosen value
        // index. The node is updated in place and the list rebuilt; nothing is sent until save.
        if( requestCode == idMsgSetting||requestCode == idLocation||requestCode == idUpload||requestCode == idJoinQun )
        {
        	int nSelect = bundle.getInt("nSelect");
    		int iData = bundle.getInt("iData");
    		
    		TreeNode node = (TreeNode)items.get(iData);
    		if(node==null)
    			return;

    		node.valueIndex = nSelect;
    		refreshItems();
        }
	}
	
    @Override
    public void onClick(View v) {   	
    	
        if( v == toolbar.leftButton )
        	finish();
        else if( v == toolbar.rightButton )
        {
        	// These records are the baseline: the deep copies below are edited and then compared
        	// against them to decide what changed.
        	VcQunMemberInfo uqmi = JNIOmClient.GetQunMemberInfo(isCompany, true, idQun, 0);
        	if(uqmi==null)
        	{
        		oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), 1));
        		return;
        	}	
        	VcUserQunDetail uqd = JNIOmClient.GetQunDetail(isCompany, true, idQun);
        	if(uqd==null||uqd.uqi==null)
        	{
        		oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), 2));
        		return;
        	}	
        	
        	boolean bQunInfoChanged = false;
        	
        	VcUserQunInfo qun = (VcUserQunInfo)AppUtil.deepCopy(uqd.uqi);
        	VcQunMemberInfo qmi = (VcQunMemberInfo)AppUtil.deepCopy(uqmi);
        	// Only the owner can change group flags, and for anyone else both nodes are null.
        	if(uqd.uqi.idOwner == idLoginUser)
        	{
        		if(joinOption!=null&&uploadOption!=null)
        		{//到这里的群主权限
            		// Bit 0x1 carries the join option and bit 0x10 the upload option; all other
            		// bits are kept. Example: flag 0x23 with join index 0 and upload index 1 gives
            		// (0x23 & ~0x11) | 16 = 0x32.
            		int nShare = (qun.iShareFlag & ~0x11);
            		int nFlag = (joinOption.valueIndex!=0?1:0)|(uploadOption.valueIndex!=0?16:0);
            		
            		qun.iShareFlag = nShare|nFlag;
            		if(qun.iShareFlag!=uqd.uqi.iShareFlag)
            			bQunInfoChanged = true;
        		}
        	}
    		qmi.iMsgFlag = msgOption.getCurrentIntValue();
    		
    		// Location index 0 means no sharing. Any other index turns sharing on with that
    		// entry's device id, which is 0 for the own-position entry at index 1.
    		int nStaFlag = locOption.valueIndex;
    		long idStaDev = qun.idStaDev;
    		if(nStaFlag >0)
    		{
    			qmi.iStaFlag = 1;
    			idStaDev = (long)locOption.longValues.get(nStaFlag);
    		}
    		else
    			qmi.iStaFlag = 0;
    		
    		boolean bCfgInQunChanged = false;
        	if(qmi.iMsgFlag != uqmi.iMsgFlag||qmi.iStaFlag != uqmi.iStaFlag||idStaDev!=qun.idStaDev)
        		bCfgInQunChanged = true;
        	
        	boolean bDisableStaChanged = false;
        	// A company member whose current state is 2 cannot switch sharing on, and this is
        	// answered with an alert instead of a send.
        	if(isCompany&&uqmi.iStaFlag==2&&qmi.iStaFlag!=0)
        	{
        		bDisableStaChanged = true;
        	}
        	
        	if(qmi.iMsgFlag<0)
        	{
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		return;
        	}				
        		
        	if(!bQunInfoChanged&&!bCfgInQunChanged)
        	{
        		oFun.showMessage(this, LangUtil.translate("无任何变化"));
        		return;
        	}
        	
        	if(bDisableStaChanged)
        	{
        		oFun.showAlert(this, null,LangUtil.translate("奥维定位设备已经与此用户绑定并分享到本群中, 不能更改位置分享"));
        		return;
        	}
        	
        	// The button stays disabled until the 552 callback re-enables it.
        	UiHelper.setEnabledIfChanged(toolbar.rightButton, false);
        	
        	// The group record is resent only when its share flags changed, reusing the copied
        	// name, bulletin and limits. The member settings are always sent once this point is
        	// reached.
        	if(bQunInfoChanged)
        	{
        		String qunName = DataUtils.bytesToString(qun.strName);
        		String strBulletin = DataUtils.bytesToString(qun.strBulletin);
            	
            	JNIOmClient.SendQunUpgrade(isCompany,0, idQun, qunName, strBulletin, qun.tmLimit, qun.nLimitCnt, qun.nLimitMb, qun.iShareFlag);
        	}
        	JNIOmClient.SendSetMyCfgInQun(isCompany,true, idQun, null, qmi.iStaFlag, qmi.iMsgFlag, idStaDev);
        	
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( !initBundleData() )
		{
			finish();
			return;
		}
		
	
		setContentView(ResourceIds3.layoutListWithTitle);
		listView = (ListView)findViewById(ViewIds.listViewItems);
		 		
		toolbar = new TopBarViews(this);
		refreshTitles();
        listView.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);
        
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        
        // Value indexes 0, 1 and 2 map to stored message flags 2, 1 and 0, so the list order runs
        // opposite to the flag values.
        NameList nmListOpt = new NameList();
        nmListOpt.addNamedValue(LangUtil.translate("不接收"),2);
        nmListOpt.addNamedValue(LangUtil.translate("接收不提醒"),1);
        nmListOpt.addNamedValue(LangUtil.translate("接收并提醒"),0);
        msgOption.index = 112;
        msgOption.bindIntNameData(nmListOpt);
        
        // Index 0 is no sharing and index 1 is the user's own position, both with value 0; onClick
        // and loadQunState rely on these two leading entries.
        StringLongList lvl = new StringLongList();
        
        lvl.add( LangUtil.translate("不分享"), 0);
        lvl.add( LangUtil.translate("我的位置"), 0);

		if( !isCompany&&JNIODef.IS_QUN_ID(idQun)&&!JNIODef.IS_TEAM_ID(idQun)) {//只有普通群发定位设备才显示出来
			VcUnitList ula[] = null;
			ula = JNIOmClient.GetUnitList(true);
			if( ula == null )
				ula = new VcUnitList[0] ;
			
			int 	iu,nc = ula.length;
			for( iu = 0; iu < nc; iu++ )
			{
				VcUnitList ul = ula[iu];
				// Units with a non-zero idFnd are skipped; the rest are listed under their unit
				// id.
				if( ul.idFnd != 0 )
					continue;
				String strUname = DataUtils.bytesToString(ul.strUname);
				lvl.add( LangUtil.format( "%s[%s]", strUname, LangUtil.translate("定位设备")), ul.idUnit );
			}
		}
        locOption.index = 112;
        locOption.bindLongValueData(lvl);
        
        joinOption = new TreeNode(LangUtil.translate(JNIODef.IS_TEAM_ID(idQun) ? "添加队伍" : "加群方式"), idJoinQun);
        NameList nmListOpt2 = new NameList();
        nmListOpt2.addNamedValue(LangUtil.translate("允许任何人申请"),0);
        nmListOpt2.addNamedValue(LangUtil.translate("只允许管理员添加"),1);
        joinOption.index = 112;
        joinOption.bindIntNameData(nmListOpt2);
        
        NameList nmListOpt3 = new NameList();
        nmListOpt3.addNamedValue(LangUtil.translate("所有人都可以上传"),0);
        nmListOpt3.addNamedValue(LangUtil.translate("只能群主上传"),1);
        uploadOption.index = 112;
        uploadOption.bindIntNameData(nmListOpt3);
        // infoLoaded is still false here, so this call only clears the list.
        refreshItems();
        
        // When the member list arrives, the 546 callback triggers loadQunState; if
        // SendGetQunMember returns false, the state is loaded right away instead.
        OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
        if(JNIOmClient.SendGetQunMember(isCompany,true, idQun, false))//将群内成员刷出来
        {
        	return;
        }			
        loadQunState();
	}
	@Override
	protected void onDestroy()
	{
		// Unregisters all three callbacks, including 552 and 538, which only loadQunState
		// registers.
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(538, false, 0, this, isCompany);
		
		super.onDestroy();
		return;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
        if( parent != listView )
            return;
        TreeNode node = (TreeNode)items.get(position);
        if( node == null )
            return;
        
        // Header and separator nodes carry code -1, so clicks on them fall through the switch.
        int resid = node.code;
        LangUtil.discard(resid);
        
        switch( resid )
        {
        case 12:
        case 13:
        case 14:
        case 15:
        {
        	SingleCheckActivity.launchFromItem(this,position,node);
        }break;
        }
    }
	/**
	 * Fills the option nodes from the client's records. If a record is missing it shows an error
	 * and returns, leaving infoLoaded true and the remaining options unset.
	 */
	void loadQunState()
	{
		infoLoaded = true;
		VcQunMemberInfo qmi = JNIOmClient.GetQunMemberInfo(isCompany, true, idQun, idLoginUser);
		if( qmi == null )
		{
			oFun.showMessage(this, LangUtil.fillPlaceholders( LangUtil.translate("未知错误[%1]"), 3));
			return;
		}		
		msgOption.selectIntValue(qmi.iMsgFlag, 0);
		VcUserQunDetail uqd = JNIOmClient.GetQunDetail(isCompany, true, idQun);
		if( uqd == null||uqd.uqi==null )
		{
			oFun.showMessage(this, LangUtil.fillPlaceholders( LangUtil.translate("未知错误[%1]"), 4));
			return;
		}
		
		// States 0 and 2 show as no sharing. Otherwise the group's idStaDev is matched against
		// entries from index 1 onward, so a device id of 0 selects own position and an unmatched
		// id leaves the index unchanged.
		if(qmi.iStaFlag==0||qmi.iStaFlag==2)
			locOption.valueIndex = 0;
		else
		{
			long lid = uqd.uqi.idStaDev;
			int i,nc = locOption.longValues.size();
			for(i=1;i<nc;i++)
			{
				long id_s = (long)locOption.longValues.get(i);
				if(id_s==lid)
				{
					locOption.valueIndex = i;
					break;
				}
			}
		}
		
		// Registered here; onResult later answers the save through it.
		OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);
		idLoginUser = JNIOmClient.GetLoginUserIdExt(isCompany);
		if(uqd.uqi.idOwner == idLoginUser&&!isCompany)//群主且非企业群时显示加群和上传选项
		{
			// The 538 handler in onResult dereferences joinOption, so it is registered only in
			// this branch, where the node is kept.
			OmCmdCallback.SetCmdCallbackExt( 538, true, 0, this, false);
			int f = (uqd.uqi.iShareFlag);
			joinOption.valueIndex = (f&1)!=0?1:0;
			uploadOption.valueIndex = (f&0x10)!=0?1:0;
			
		}else
		{
			// Null nodes hide the group section in refreshItems and skip the flag update in
			// onClick.
			joinOption = null;
			uploadOption = null;
		}
		refreshItems();
	}
	
	/**
	 * Rebuilds the list from scratch. It adds a header and the two personal options, then, for the
	 * owner, a blank separator, a group header and the join option. The upload option is added
	 * only when enabled and the id is not a team.
	 */
	public void refreshItems()
	{
		items.clear();
		
		if(!infoLoaded)
		{
			return;
		}
		
		TreeNode node = new TreeNode(LangUtil.translate("个人选项"),-1);
		node.syncValue();
		items.add(node);
		
		msgOption.syncValue();
		items.add(msgOption);
		
		locOption.syncValue();
		items.add(locOption);
		if(joinOption!=null&&uploadOption!=null)
		{
			node = new TreeNode("",-1);
			items.add(node);
			
			node = new TreeNode(LangUtil.translate(JNIODef.IS_TEAM_ID(idQun) ? "队伍" : "群选项"),-1);
			node.syncValue();
			items.add(node);
			
			joinOption.syncValue();
			items.add(joinOption);
			
			if( oFun.isUploadOptionEnabled()&&!JNIODef.IS_TEAM_ID(idQun))
			{
				uploadOption.syncValue();
				items.add(uploadOption);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onResult(NativeHandle nh) {
		int nId = nh.group, nKind = nh.kind, nSub = nh.subKind, iExtra = nh.slotCount;
		long idObj = nh.nativePtr;
		LangUtil.discard(nId,nKind,nSub,idObj,iExtra);
		// After a save, re-enables the button and shows a confirmation whose button finishes the
		// screen; 537 is sent whether or not the record was found.
		if(nId==552)
		{
			VcQunMemberInfo qmi = JNIOmClient.GetQunMemberInfo(isCompany, true, idQun, 0);
			if( qmi != null )
			{
	        	UiHelper.setEnabledIfChanged(toolbar.rightButton, true);
	        	oFun.showAlertWithButton(this, null, LangUtil.translate("修改成功"), (dialog, which) -> {
	            UiHelper.finishCancelled(this);
	        }, LangUtil.translate("确定"));
			}
        	
			JNIOmClient.SendCmdExt(isCompany,537);	
		}
		else if(nId==538)
		{
			// Share flags are reloaded after a group update, and only the join bit is reapplied.
			VcUserQunDetail uqd = JNIOmClient.GetQunDetail(isCompany, true, idQun);
			if( uqd == null||uqd.uqi==null )
			{
				return;
			}
			joinOption.valueIndex = (uqd.uqi.iShareFlag&1)!=0?1:0;
			refreshItems();
		}else if(nId==546)
		{
			// Loads the state once, on the first member-list result.
			if(!infoLoaded)
				loadQunState();
		}
	}
}
