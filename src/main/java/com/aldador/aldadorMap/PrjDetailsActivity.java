/*
 * Lists the parameters of a coordinate reference system as key/value rows, with a switch that
 * hides empty parameters and a button that opens the system's WKT text. onCreate reads the system
 * name from the extras and finishes when there are none. It then binds the views and attaches the
 * adapter to items before reloadProjectList fills that list from JNIOMapLib.ReadCrs. Each switch
 * change refills the same list.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class PrjDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,SlipButton.OnSlipChangedListener{

	TitleBar titleBar;
	Button wktButton;
	
	TextView hintLabel;
	SlipButton hideEmptySwitch;
	/**
	 * Starts as true and is pushed into the switch in onCreate.
	 */
	boolean hideEmpty=true;
	
	/**
	 * Shared with the adapter, so reloadProjectList changes it in place rather than replacing it.
	 */
	ArrayList items = new ArrayList();
	ListView projList;
	ItemListAdapter4 adapter = null;

	final int itemKind = 11;
	
	
	String	projSysName = "";
	//----------------------------------------------------------------------------
	@Override
	public void onSlipChanged(View v, boolean isChecked)
	{
		// Every toggle rebuilds the whole list with the new hide setting.
		hideEmpty = isChecked;
		reloadProjectList();	
	}

	//----------------------------------------------------------------------------
	boolean readExtras()
	{
		Bundle bundle = this.getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.error( this, "InitBundleData bundle == null" );
			return false;
		}
		// Bundle.getString gives null when the key is absent, and that null is passed on to the
		// WKT screen.
		projSysName = bundle.getString("mProjSysName");
		
		return true;
	}
	

	@Override
	//----------------------------------------------------------------------------
	/**
	 * 当启动的Activity调用finish()时，这里的requestCode是启动时的识别代码，resultCode是结束时的识别代码
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//Intent之间传递的数据通过data
		super.onActivityResult(requestCode, resultCode, data);
		if( UiHelper.handleActivityResult( this,requestCode, resultCode, data ) >= 0 )return;
		else	UiHelper.forwardActivityResult( resultCode, data );
	}
	
	@Override
	public void onClick( View v )
	{
		if( v == titleBar.leftButton )
		{
			this.finish();
		}
		else if(v == wktButton)
		{
			Bundle bundle = new Bundle();
			// The WKT is read from the library at each click, not cached, and sent along with the
			// system name.
			String wktString = DataUtils.toText(JNIOMapLib.GetCrsWkt());
			bundle.putString("mProjSysName", projSysName);
			bundle.putString("mProjWkt", wktString);
			UiHelper.startActivityWithBundle(this, PrjShowWktActivity.class, bundle);
		}
		
	}

	@Override
	//----------------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);//看是否需要写
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( !readExtras() )
		{
			this.finish();
			return;
		}
		setContentView( LayoutId.prj_details );
		projList = (ListView)this.findViewById( ResId.list_prj_details );
		hideEmptySwitch = (SlipButton)this.findViewById(ResId.slip_hide_empty);
		hintLabel = (TextView)this.findViewById( ResId.text_hide_empty );
		wktButton = (Button)this.findViewById( ResId.btn_show_wkt );
		
		titleBar = new TitleBar( this );

		applyLabels();
				
		projList.setOnItemClickListener( this );
		
		titleBar.init( this, false );
		wktButton.setOnClickListener(this);
		hideEmptySwitch.setOnSlipChangedListener(this);
		
		// The adapter must exist before reloadProjectList runs, because that method calls
		// notifyDataSetChanged on it.
		adapter = new ItemListAdapter4( this, items );
		hideEmptySwitch.setCheck(hideEmpty);
		projList.setAdapter( adapter );
		
		reloadProjectList();
	}
	
	@Override
	public void onItemClick( AdapterView l, View v, int position, long id )
	{
		if( l == projList )
		{
			TreeNode bItem = (TreeNode)this.items.get( position );
		}
	}
	void applyLabels()
	{
		UiHelper.setText(titleBar.titleText,LangUtil.translate("坐标系详细信息"));
		UiHelper.setText(hintLabel,LangUtil.translate("隐藏部分空值参数"));
		UiHelper.setText(wktButton,LangUtil.translate("显示WKT文本"));
	}
	public void reloadProjectList()
	{
		// Cleared first, so a null result from ReadCrs leaves an empty list instead of stale rows.
		items.clear();		
		VcCrsKVPair[] pListPair = JNIOMapLib.ReadCrs(hideEmpty);
		if( pListPair != null )
		{
			for( VcCrsKVPair pPair : pListPair )
			{
				// Each pair becomes one row, with the key as the node text and the value in the
				// value field.
				TreeNode bItem = new TreeNode( pPair.strKey, itemKind );
				bItem.value = pPair.strVal;
				bItem.index = 32768;
				items.add(bItem);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
