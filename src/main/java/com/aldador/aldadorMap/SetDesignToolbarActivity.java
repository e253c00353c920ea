/*
 * Shows a three-row list of settings for the design toolbar. loadItems builds the rows from
 * AppSettings as TreeNode objects, and each row's code decides what a click does. The mode row
 * opens SingleCheckActivity, and the result that comes back under idShowMode is saved to
 * AppSettings. The gap row asks for a number from 0 to 50 and rebuilds the list. The position row
 * opens CustomElementActivity.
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

public class SetDesignToolbarActivity extends ImmersiveBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	TopBarViews titleBar;
	ListView listView;
	ArrayList items = new ArrayList( );
	ItemListAdapter4 adapter = null;
	/**
	 * These ids are the row codes tested in onItemClick. idShowMode is also the request code that
	 * onActivityResult handles.
	 */
	final int idShowMode = 11;
	final int idButtonGap = 12;
	final int idShowPos = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( LayoutIds.setDesignToolbar );

		listView = (ListView) findViewById( ViewIds.listView );
		titleBar = new TopBarViews( this );
		initViewText( );

		listView.setOnItemClickListener( this );

		titleBar.setClickListeners( this, true );

		adapter = new ItemListAdapter4(this, items);

		listView.setAdapter( adapter );


		loadItems( );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		super.onActivityResult(arg0, arg1, arg2);
		if( UiHelper.handleActivityResult( this, arg0, arg1, arg2 ) >= 0 ) return;
		BaseBundle b = UiHelper.getResultExtras( arg1, arg2 );
		if( b == null )
			return;
		switch( arg0 )
		{
		case idShowMode:
		{
			int nSelect = b.getInt( "nSelect" );
			int iData = b.getInt( "iData" );

			// iData is used as the position in items, so the list must not be rebuilt between
			// launching the row and getting its result.
			TreeNode pNode = (TreeNode) items.get( iData );
			if( pNode == null )
				break;
			pNode.valueIndex = nSelect;
			// The value saved is the int bound to the chosen name in the NameList, not the list
			// position itself.
			AppSettings.setDesignToolbarMode( pNode.getCurrentIntValue( ) );

			pNode.syncValue( );
			adapter.notifyDataSetChanged( );

		}break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton )
		{
			finish();
		}
		else if(v == titleBar.rightButton )
		{	

			// Settings are saved as soon as they change, so closing returns OK with no extras.
			UiHelper.finishWithOkExtras( this, null );
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void initViewText() {
		
		UiHelper.setTextIfChanged( titleBar.titleText, LangUtil.translate("设置工具条") );			
		UiHelper.setTextIfChanged( titleBar.rightButton, LangUtil.translate("关闭") );			
		
	}

	public void loadItems( )
	{
		// The list is cleared and rebuilt every time, so calling this again after a change
		// refreshes each row's text from AppSettings.
		items.clear();
		TreeNode pNode = null;
		NameList pNameList = new NameList( );
		pNameList.addNamedValue( LangUtil.translate("垂直"), 0 );
		pNameList.addNamedValue( LangUtil.translate("水平"), 1 );

		pNode = new TreeNode(LangUtil.translate("显示模式"), idShowMode );
		pNode.index = adapter.valueLeftToRight;
		pNode.bindIntNameData( pNameList );
		// The stored mode is used as an index into the name list. This works because the bound
		// values 0 and 1 equal their positions.
		pNode.valueIndex = AppSettings.designToolbarMode;
		pNode.syncValue( );
		items.add( pNode );
		//
		pNode = new TreeNode(LangUtil.translate("按钮间距"), idButtonGap ){
			@Override
			public void syncValue( ) {
				value = LangUtil.format( "%d%s", AppSettings.designToolbarGap, LangUtil.translate("像素") );
			}};
		pNode.syncValue( );
		pNode.index = adapter.valueLeftToRight;
		items.add( pNode );
		//
		pNode = new TreeNode(LangUtil.translate("显示位置"), idShowPos );
		pNode.index = adapter.valueLeftToRight;
		items.add( pNode );
		//
		adapter.notifyDataSetChanged( );
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if( arg0 == listView )
		{
			TreeNode pNode = (TreeNode) items.get( arg2 );
			if( pNode == null )
				return;
			int menuIDN = pNode.code;
			LangUtil.decodeMenuId( menuIDN );
			// menuID is the row's code, unchanged.
			int menuID = menuIDN;
			if( !AppUtils.checkAppReady( this) )
				return;
			switch( menuID )
			{
			case idShowMode:
				SingleCheckActivity.launchFromItem( this, arg2, pNode );
				break;
			case idButtonGap:
			{
				String strDefaultValue = null;
				strDefaultValue = LangUtil.format("%d", AppSettings.designToolbarGap );
				if( strDefaultValue == null )
					strDefaultValue = "";

				InputDialogHelper.showSimpleInputDialog(this, text -> {
					int nButtonGap = JNIOCommon.atoi( text );

					// The allowed range is inclusive: 0 and 50 are accepted, while 51 or -1 shows
					// an alert and keeps the old gap.
					if( nButtonGap < 0 || nButtonGap > 50 )
					{
						oFun.showAlertDialog(this,
								null, LangUtil.fillPlaceholders(LangUtil.translate("间距范围必须在(%1 - %2)之间"), 0, 50));
						return;
					}

					AppSettings.setDesignToolbarGap( nButtonGap );

					loadItems( );
				}, pNode.title, LangUtil.translate("请输入"), strDefaultValue,
					null, null, 1);
			}break;
			case idShowPos:
			{
				Intent intent = new Intent(this, CustomElementActivity.class);

				Bundle b = new Bundle( );
				b.putString("strTitle", LangUtil.translate("设计工具条") );
				b.putInt("nBtnId", 30);
				intent.putExtras(b);

				startActivity(intent);
			}break;
			}
		}
	}
}
