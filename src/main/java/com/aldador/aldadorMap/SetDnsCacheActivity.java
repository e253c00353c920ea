/*
 * Shows DNS host-to-IP cache entries in one list: read-only system entries and editable user
 * entries, both loaded from the native map service in onCreate. rebuildItems lays the list out in
 * a fixed order: system header (-1000), system entries, spacer (-1), user header (-1001), user
 * entries, then a tip row (-1002). New entries come back from AddDnsCacheActivity and are inserted
 * before the tip row, and delete actions remove user rows. Save writes userCaches back through the
 * native service. userCaches is what gets saved, while items is only what the adapter displays, so
 * every add or delete must update both.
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
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SetDnsCacheActivity extends ImmersiveBaseActivity implements
            View.OnClickListener,
			ItemActionListener,
			AdapterView.OnItemClickListener
{
   	
	TextView titleView;
	Button backButton;
	Button saveButton;
	ListView listView;
	LinearLayout containerLayout;
	Button nextPageButton;
	final int REQUEST_ADD = 1;
	Button addButton;
	
	
	/**
	 * Display list backing the adapter; besides the header, spacer and tip nodes, it holds the
	 * same TreeNode objects stored in systemCaches and userCaches.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	ArrayList<TreeNode> systemCaches = new ArrayList<TreeNode>();
	ArrayList<TreeNode> userCaches = new ArrayList<TreeNode>();
	
	void initTexts() {	

		UiHelper.setTextIfChanged( titleView, LangUtil.translate("配置DNS缓冲") );
		
		UiHelper.setTextIfChanged( saveButton, LangUtil.translate("保存") );

		UiHelper.setTextIfChanged( addButton, LangUtil.translate("添加") );

		UiHelper.setTextIfChanged( nextPageButton, LangUtil.translate("后一页") );

	}
	
	/**
	 * Turns each cache into a row whose label shows the host and the text form of the IP.
	 * description keeps the raw host and sortOrder keeps the integer IP, which is what save reads
	 * back. A null array adds nothing.
	 */
	void addCachesToList( ArrayList<TreeNode> tns, VcDnsCache[] as ) {
		if ( as == null ) {
			as = new VcDnsCache[0];
		}
		byte[] sTmp;
		for( VcDnsCache cache : as ) {
			sTmp = JNIOCommon.hiptos( cache.dwIP );
			TreeNode tn = new TreeNode( LangUtil.format("%s(Host): %s\n%s(IP): %s", LangUtil.translate("DNS域名"), DataUtils.bytesToString( cache.strHost )
            		, LangUtil.translate("DNS地址"), DataUtils.bytesToString( sTmp ) ) );
            tn.description = DataUtils.bytesToString( cache.strHost );
            tn.sortOrder = cache.dwIP;
            tns.add( tn );
		}
	}
	
	/**
	 * Fails with a message on a null or empty host, on IP 0, or when the tip row (-1002) is
	 * missing, which means rebuildItems must have run first. The caller is responsible for
	 * notifying the adapter.
	 */
	boolean addUserCache( String strHost, int dwIp ) {
		if ( strHost == null || strHost.isEmpty() || dwIp == 0 ) {
			oFun.showMessage( this, LangUtil.translate("未知错误") );
			return false;
		}
		byte[] sTmp;
		sTmp = JNIOCommon.hiptos( dwIp );
		TreeNode tn = new TreeNode( LangUtil.format("%s(Host): %s\n%s(IP): %s", LangUtil.translate("DNS域名"), strHost
        		, LangUtil.translate("DNS地址"), DataUtils.bytesToString( sTmp ) ) );
        tn.description = strHost;
        tn.sortOrder = dwIp;
		
        // new user entries go right before the tip item
        TreeNode niLast = TreeNode.findByCode( items, -1002 );
        if ( niLast == null ) {
        	oFun.showMessage( this, LangUtil.translate("未知错误") );
        	return false;
        }
        int iIdx = items.indexOf(niLast);
        if ( iIdx < 0 ) {
        	oFun.showMessage( this, LangUtil.translate("未知错误") );
        	return false;
        }
		
		// Lists are touched only after every check passes, so a failed add leaves both unchanged;
		// the row fields match those set in rebuildItems so added rows look like loaded ones.
		userCaches.add( tn );
        tn.code = 12;
        tn.index = 32;
        tn.tip = LangUtil.translate("删除");
        tn.holder = this;
		items.add( iIdx, tn );
	
		return true;
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );	
		if( UiHelper.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
		{
			return;
		}
		Bundle extras = UiHelper.getResultExtras( resultCode, data );
		if( null == extras )
		{
			return;	
		}

		switch( requestCode )
		{
		case REQUEST_ADD:
			// A missing "dwIpAddr" reads as 0, which addUserCache rejects.
			if( !addUserCache( extras.getString("strHostName"),extras.getInt("dwIpAddr") ) )
			{
				break;
			}
			adapter.notifyDataSetChanged();
			break;
		}

	}

	
	@Override
	public void onClick( View view )
	{
		if( view == backButton )
		{
			finish();
		}
		else if( view == saveButton ) 
		{
			int iCnt = userCaches.size();
			// The 100-entry limit is enforced only at save time; adding more is allowed until
			// then.
			if ( iCnt > 100 ) {
				oFun.showAlertDialog( this, null, LangUtil.fillPlaceholders( LangUtil.translateWithLong("用户DNS缓冲数量不能大于%1个", 100L), 100 ) );
				return;
			}
			VcDnsCache[] as = new VcDnsCache[iCnt];
			for( int i=0; i < iCnt; ++i ) {
				TreeNode tn = userCaches.get( i );
				as[i] =  new VcDnsCache();
				// Rebuilds each native record from the row: host as UTF-8 bytes, IP from
				// sortOrder.
				as[i].strHost = DataUtils.utf8Bytes( tn.description );
				as[i].dwIP = tn.sortOrder;
			}
			if ( !JNIOMapSrv.SetDnsCacheUser( as ) ) {
				oFun.showMessage( this, LangUtil.translate("未知错误") );
				return;
			}
			// Reached only after the native save succeeds; a failure keeps the screen open with
			// the edits intact.
			UiHelper.finishCancelled( this );
			return;
		}
		else if( view == addButton )
		{
			UiHelper.startActivityForResultWithExtras( this, AddDnsCacheActivity.class,REQUEST_ADD,null );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );		
	}

	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate( savedInstanceState );
		setContentView( ResourceIds3.layout_set_dns_cache ) ;				

		this.titleView = (TextView)findViewById( ViewIds.textView_title );
		backButton =(Button)findViewById( ViewIds.btn_back );
		saveButton =(Button)findViewById( ViewIds.btn_save );
		listView =(ListView)findViewById( ViewIds.listView );
		containerLayout = (LinearLayout)findViewById( ViewIds.linearLayout_container );
		addButton =(Button)findViewById( ViewIds.btn_add );
		nextPageButton = (Button)findViewById( ViewIds.btn_nextPage );

		initTexts();	

		UiHelper.setVisibilityIfChanged( saveButton, View.VISIBLE );
		
		backButton.setOnClickListener( this );
		saveButton.setOnClickListener( this );
		listView.setOnItemClickListener( this );
		addButton.setOnClickListener( this );
		nextPageButton.setOnClickListener( this );
		
		// The adapter must exist before rebuildItems, which notifies it at the end.
		adapter = new ItemListAdapter4( this, items );
		listView.setAdapter( adapter );
	

		VcDnsCache[] as = JNIOMapSrv.GetDnsCacheSys();
		addCachesToList( this.systemCaches, as );
		
		as = JNIOMapSrv.GetDnsCacheUser();	
		addCachesToList( this.userCaches, as );
		rebuildItems();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}

	/**
	 * Drops the node from both lists so a later save no longer includes it.
	 */
	@Override
	public void onItemAction( ArrayAdapter arrayAdapter, int position, View button, TreeNode ni, Object object)
    {
		userCaches.remove( ni );
		items.remove(ni);
		adapter.notifyDataSetChanged();
    }
	
	@Override
    public void onItemClick( AdapterView oAdapterView, View oView, int id, long lParam1 )
	{

		if ( oAdapterView == listView ) {
            final TreeNode dn = items.get( id );
            if ( null == dn )
                return;
            LangUtil.toUnsignedLong( dn.code );
        }
	}


	public void rebuildItems()
    {
		// Rebuilds from scratch each time; system rows get code 11 with index 0, user rows get
		// code 12 with index 32, a delete tip and this activity as holder.
		items.clear();

		String strTmp;

		TreeNode tn = new TreeNode( LangUtil.translate("系统DNS缓冲"), -1000 );
		items.add( tn );
		for( TreeNode n : systemCaches ) {
			n.code = 11;
            n.index = 0;
            items.add( n );
		}
		tn = new TreeNode("", -1);
		items.add( tn );
	
		tn = new TreeNode( LangUtil.translate("用户DNS缓冲"), -1001 );
		items.add( tn );
		for( TreeNode n : userCaches ) {
			n.code = 12;
            n.index = 32;
            n.tip = LangUtil.translate("删除");
            n.holder = this;
            items.add( n );
		}
		
		strTmp = LangUtil.format("%s: %s"
				, LangUtil.translate("提示")
				, LangUtil.translate("系统DNS缓冲由奥维软件设置, 不可修改. 只有当系统DNS不起作用时才需要配置用户DNS") );
		// The -1002 code marks the tip row that addUserCache looks up as its insertion point.
		tn = new TreeNode( strTmp, -1002 );
		items.add( tn );
		adapter.notifyDataSetChanged();
    }
}
