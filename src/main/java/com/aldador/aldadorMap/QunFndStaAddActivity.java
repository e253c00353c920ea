/*
 * Lets the user pick a group (teams excluded) and choose either the whole group or selected
 * members, with an option to leave out the group-name prefix, then submits that choice through
 * SendSetQunStaFndId. onCreate builds the group picker from the client's group details, read while
 * the friend list is locked. Choosing a group in onActivityResult requests its members, and either
 * the 546 callback or an immediate fallback fills members through applyMembers. The confirm
 * button's enabled state also serves refreshItems as a loading marker. The 580 callback after
 * submission refreshes the client's list and closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class QunFndStaAddActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,SlipButton.OnSlipChangedListener, ResultCallback{
	/**
	 * idQunOption is also the request code accepted in onActivityResult.
	 */
	final int idQunOption = 12;
	final int idWholeGroup = 13;
	final int idNoPrefix = 14;

	
	/**
	 * refreshItems assigns this code to every member node.
	 */
	final int idMember = 21;
	
	
	TreeNode qunOption = null;
	boolean wholeGroup;
	boolean noPrefix;
	boolean isCompany = false;
	
	TopBarViews toolbar;
	ArrayList items = new ArrayList();
	ArrayList members = new ArrayList();
	ItemListAdapter4 adapter = null;
	ListView listView;
	
	@Override
	public void onSlipChanged(View v, boolean checked) {
		TreeNode node = TreeNode.fromSwitchView(v);
		if( node == null )
			return;
		int resid = node.code;
		LangUtil.discard(resid);
		if( resid == idWholeGroup )
		{
			wholeGroup = checked;
			refreshItems();
		}
		else if( resid == idNoPrefix )
		{
			noPrefix = checked;
			refreshItems();
		}
	}
	/**
	 * Missing extras leave isCompany false, and both paths return true.
	 */
	boolean readIntentFlags()
	{
		Bundle bundle = this.getIntent().getExtras();
        if( bundle == null )
        	return true;
        isCompany = bundle.getBoolean("bCompany");
        return true;
	}
	void refreshTitles()
	{
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("群友"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("确定"));
	}
	/**
	 * Shows only the picker until a group is chosen (valueIndex -1). After that it adds the two
	 * toggles, then either a waiting row while confirm is disabled or a count header followed by
	 * the members.
	 */
	public void refreshItems()
	{
		items.clear();
		items.add(qunOption);
		if(qunOption.valueIndex<0)
		{
			adapter.notifyDataSetChanged();
			return;
		}
		TreeNode node = new TreeNode(LangUtil.translate("整个群"),idWholeGroup);
		node.index = 2;
		node.slipListener = this;
		node.selected = wholeGroup;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("不使用群名前缀"),idNoPrefix);
		node.index = 2;
		node.slipListener = this;
		node.selected = noPrefix;
		items.add(node);
		
		
		if( !toolbar.rightButton.isEnabled())
		{
			node = new TreeNode(LangUtil.translate("正在从服务器获取信息,请稍候 ..."),-1);
			items.add(node);
			adapter.notifyDataSetChanged();
			return;
		}

		int nc = members.size();
		if( nc == 0 )
		{
			adapter.notifyDataSetChanged();
			return;
		}
		String s = LangUtil.fillPlaceholders( LangUtil.translateWithLong( "%1个成员", nc ),nc);
		
		node = new TreeNode( s, -1 );
		items.add(node);
		
		// Member nodes are reused across rebuilds: their visibility follows wholeGroup, and their
		// code is reset so onItemClick treats them as members.
		for(Object o:members)
		{
			node = (TreeNode)o;
			node.visible = !wholeGroup;
			node.code = idMember;
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        final Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if( bundle == null )
        	return;
        
        if( requestCode == idQunOption )
        {
        	int nSelect = bundle.getInt("nSelect");
    		int iData = bundle.getInt("iData");
    		
    		TreeNode node = (TreeNode)items.get(iData);
    		if(node==null)
    			return;
    		node.valueIndex = nSelect;
    		qunOption.syncValue();
    		// When SendGetQunMember returns false, the members are filled at once and confirm is
    		// enabled. Otherwise the old members are cleared and confirm stays disabled until the
    		// 546 callback.
    		long idQun = qunOption.getCurrentLongValue();
    		if( !JNIOmClient.SendGetQunMember(isCompany,true, idQun, false) )
    		{
    			UiHelper.setEnabledIfChanged(toolbar.rightButton, true);
    			applyMembers();
    		}
    		else
    		{
    			UiHelper.setEnabledIfChanged(toolbar.rightButton, false);
    			members.clear();
    		}
    		refreshItems();
        }
	}
    @Override
    public void onClick(View v) {
        TopBarViews tb = toolbar;
        if( v == tb.leftButton )
        {
        	finish();
        }
        else if( v == tb.rightButton )
        {
        	if( members.isEmpty())
        	{
        		oFun.showMessage(this, LangUtil.translate("没有任何条目"));
        		return;
        	}
        	long idQun = qunOption.getCurrentLongValue();
        	// A group id of 0 returns without a message.
        	if( idQun == 0 )
        		return;
        	
        	// A null id array stands for the whole group; noPrefix is sent as 1 or 0.
        	if( wholeGroup )
        	{
        		JNIOmClient.SendSetQunStaFndId(isCompany, idQun, null, noPrefix?1:0, true );
        		
        	}else
        	{
	        	// The lastTime field of each node returned by TreeNode.listShown goes into the id
	        	// array.
	        	ArrayList al = TreeNode.listShown(members);
	        	int nSize = al.size();
	        	if( nSize <= 0 )
	        	{
	        		oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
	        		return;
	        	}
	        	long[] sta_fnd_id_ary = new long[nSize];
	        	
	        	for( int i = 0; i < nSize; i++ )
	        	{
	        		TreeNode node = (TreeNode)al.get(i);
	        		sta_fnd_id_ary[i] = node.lastTime;
	        	}
	        	JNIOmClient.SendSetQunStaFndId(isCompany, idQun, sta_fnd_id_ary, noPrefix?1:0, true );
        	}
        	// Confirm stays disabled until the 580 callback finishes the screen, so it cannot be
        	// submitted twice.
        	UiHelper.setEnabledIfChanged(toolbar.rightButton, false);
        }
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( !readIntentFlags() )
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
        
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        
        StringLongList lvl = new StringLongList();
        
        // Group details are read by index between LockFndList and UnLockFndList. Entries with
        // missing details are skipped, and each label reads id/name.
        JNIOmClient.LockFndList(true, isCompany);
		int nc = JNIOmClient.GetUserQunDetialCnt(isCompany);
		int i = 0;
		for(i=0;i<nc;i++)
		{
			VcUserQunDetail uqd = JNIOmClient.GetUserQunDetialByIndex(isCompany,false,i);
			if(uqd==null)
				continue;
			if(uqd.uqi==null)
				continue;
			if(!JNIODef.IS_TEAM_ID(uqd.uqi.idQun))//不允许队伍
				lvl.add(LangUtil.format("%d/%s",uqd.uqi.idQun,DataUtils.bytesToString(uqd.uqi.strName)), uqd.uqi.idQun);
		}
		JNIOmClient.UnLockFndList(true, isCompany);
		
		qunOption = new TreeNode(LangUtil.translate("群"),idQunOption);
		qunOption.index = 32768;
        qunOption.bindLongValueData(lvl);
        // -1 means no group is chosen, which limits the list to the picker.
        qunOption.valueIndex = -1;
        qunOption.syncValue();
        
        // Confirm starts disabled, which refreshItems also reads as still waiting for members.
        UiHelper.setEnabledIfChanged(toolbar.rightButton, false);  
        
        refreshItems();
        OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(580, true, 0, this, isCompany);
	}
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(580, false, 0, this, isCompany);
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
        
        // Toggle rows (index 2) flip through their listener before the app-ready check, so they
        // still respond when checkAppReady fails.
        if( node.index == 2 )
		{
        	node.slipListener.onSlipChanged(node.switchButton, !node.selected);
		}
        
        int resid = node.code;
        LangUtil.discard(resid);
        
        if(!AppUtils.checkAppReady(this))
        	return;
        
        if( resid == idQunOption )
	    {
	    	SingleCheckActivity.launchFromItem(this, position, node);
	    }else if( resid == idMember )
	    {
	    	// Tapping a member flips its selection and only redraws the list; no rebuild is
	    	// needed.
	    	node.selected = !node.selected;
        	adapter.notifyDataSetChanged();
	    }
	}
	/**
	 * Reloads the members of the chosen group into members, passing the login user id to the
	 * QunMemMgrActivity helper.
	 */
	void applyMembers()
	{	
		long idQun = qunOption.getCurrentLongValue();
		long idLoginUser = JNIOmClient.GetLoginUserIdExt(isCompany);
		QunMemMgrActivity.fillMemberList(members, 4096, isCompany, idQun, idLoginUser);
	}
	
	@Override
	public void onResult(NativeHandle nh) {
		int nId = nh.group, nKind = nh.kind, nSub = nh.subKind, iExtra = nh.slotCount;
		long idObj = nh.nativePtr;
		LangUtil.discard(nId,nKind,nSub,idObj,iExtra);
		if( nId == 546 )
		{
			// Members arrived: enable confirm and rebuild the list with them.
			UiHelper.setEnabledIfChanged(toolbar.rightButton, true);
			applyMembers();
			refreshItems();
		}else if(nId==580)
		{
			// The submission was answered: refresh the client's list and close the screen.
			JNIOmClient.SendGetQunStaFnd(isCompany);
			UiHelper.finishCancelled(this);
		}
	}
}
