/*
 * Shows a read-only screen with a title bar and a list of text rows passed in through intent
 * extras. A caller uses startTextList to pack a title, an optional header and a string list into a
 * Bundle. onCreate unpacks them, wires the title-bar buttons and builds the adapter over the
 * shared items list, then refreshItems turns the header and each non-null string into TreeNode
 * rows. The back key and either title button finish the activity.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class TextListActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	Button btnBack;
	Button btnClose;
	ListView listView;
	TextView titleView;
	/**
	 * The adapter holds this list, and refreshItems refills it in place, so it must not be
	 * reassigned after onCreate.
	 */
	ArrayList items=new ArrayList();
	ListItemAdapter2 adapter=null;
	String title=null;
	String header=null;
	ArrayList contentList=null;

	/**
	 * The Bundle keys here must match the ones onCreate reads back.
	 */
	public static void startTextList(Activity ownerAt,String strTitle, String strHeader, ArrayList strContentList)
	{
		Intent it=new Intent(ownerAt,TextListActivity.class);
		Bundle bd=new Bundle();
		bd.putString("strTitle", strTitle);
		bd.putString("strHeader", strHeader);
		bd.putStringArrayList("strContentList", strContentList);

		it.putExtras(bd);
		ownerAt.startActivity(it);
	}
	
	void setCloseButtonText()
	{	
		UiHelper.setTextIfChanged(btnClose, LangUtil.translate("关闭"));
	}
	
	public void closeActivity()
	{	
		finish();
	}
	public void refreshItems()
	{
		// With no content list the rows stay untouched, even if a header was passed.
		if(contentList==null)return;
		items.clear();
		
		if(header!=null)
		{
			// The header row gets -1 as TreeNode's second argument and content rows get 0.
			TreeNode qb=new TreeNode(header,-1);
			items.add(qb);
		}
		for(int i=0;i<contentList.size();i++)
		{
			// Null entries are skipped, so three strings with one null give two rows, or three
			// with a header.
			if(contentList.get(i)==null)continue;
			TreeNode qb=new TreeNode((String) contentList.get(i),0);
			items.add(qb);
		}
		
		// The adapter must exist before this runs; onCreate creates it before calling
		// refreshItems.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		if (v==btnBack||v==btnClose)
		{
			closeActivity();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			title = bundle.getString("strTitle");
			header = bundle.getString("strHeader");
			contentList = bundle.getStringArrayList("strContentList");
		}
		
		setContentView(LayoutIds.list_title);
		titleView = (TextView) findViewById(ViewIds.textView_title);		
		btnBack=(Button)findViewById(ViewIds.btn_titleLeft);
		btnClose=(Button)findViewById(ViewIds.btn_titleRight);
		listView=(ListView)findViewById(ViewIds.listView_l);
		setCloseButtonText();
		
		if (title == null)
		{
			// A missing title becomes an empty string, so the title view gets text instead of
			// null.
			title = "";
		}		
		UiHelper.setTextIfChanged(titleView, title);
	
		btnClose.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);				
		adapter=new ListItemAdapter2(this, items);
		listView.setAdapter(adapter);
		
		refreshItems();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	{
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Returning true stops the default back handling from also running.
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
