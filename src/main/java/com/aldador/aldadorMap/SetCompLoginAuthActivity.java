/*
 * Lists the company server login authorisations passed in through the intent and lets the user
 * tick which ones to record. Each listed entry is marked in place through its iFlag and idUser
 * fields, and the same array is returned on confirm. Entries with iFlag other than 0 are skipped
 * and stay unchanged.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SetCompLoginAuthActivity extends ImmersiveBaseActivity implements View.OnClickListener,  AdapterView.OnItemClickListener {
	TopBarViews views;
	ListView listView;	

	TrackSetViews titleBar;
	
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	/**
	 * Holds the entries shown, in row order after the header row. Element k belongs to list
	 * position k + 1.
	 */
	ArrayList<VcCompLoginAuthUser> listedEntries = new ArrayList<VcCompLoginAuthUser>();
    VcCompLoginAuthUser[] oCompLoginAuth;
    LocalUser[] oluList;
    long   idMainUser=0;
    final int idEntry = 12;		/*活动状态*/

	void initTitles()
	{
		UiHelper.setText(views.titleText, LangUtil.translate("\u6dfb\u52a0\u4f01\u4e1a\u670d\u52a1\u5668\u5730\u5740"));
		UiHelper.setText(views.rightButton, LangUtil.translate("\u786e\u5b9a"));
		
	}
	/**
	 * Shows only entries with iFlag 0. Each one gets idMainUser, iFlag 1 and a ticked row. Since
	 * it sets iFlag to 1, a second call would list none of the same entries; it is called once,
	 * from onCreate.
	 */
	public void loadItems()
	{
		items.clear();
		listedEntries.clear();

		TreeNode item;
		
		item = new TreeNode(LangUtil.translate("\u4ee5\u4e0b\u4f01\u4e1a\u670d\u52a1\u5668\u5df2\u6388\u6743\u60a8\u767b\u5f55\uff0c\u8bf7\u52fe\u9009\u9700\u8981\u8bb0\u5f55\u7684\u6761\u76ee"), -1);
		items.add(item);
		for (VcCompLoginAuthUser f :oCompLoginAuth) {
			if(f.iFlag!=0)continue;
			String text;
			text = LangUtil.format( "%s: %s", LangUtil.translate("\u4f01\u4e1a\u540d\u79f0"), DataUtils.bytesToString( f.strCompany));
			text+=LangUtil.format( "\n%s: %s", LangUtil.translate("\u670d\u52a1\u5668\u5730\u5740"), DataUtils.bytesToString( f.strHost));
			text+= LangUtil.format( "\n%s: %d", LangUtil.translate("\u7aef\u53e3\u53f7"), f.iPort);
			f.idUser=idMainUser;
			item = new TreeNode( text, idEntry);
			item.index =4096;
			f.iFlag=1;item.selected=true;
			listedEntries.add(f);
			items.add(item);
			
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v == views.leftButton)
		{
			this.finish();
		}
		else if(v == views.rightButton)
		{
			// The array travels back with its entries' updated iFlag and idUser values, alongside
			// the unchanged oluList.
			Bundle bdRet=new Bundle();
			bdRet.putSerializable("oCompLoginAuth", oCompLoginAuth);
			bdRet.putSerializable("oluList", oluList);
			UiHelper.finishOkWithExtras(this, bdRet);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			Bundle bd=this.getIntent().getExtras();
			if(bd!=null)
			{
				   oCompLoginAuth=(VcCompLoginAuthUser[])bd.getSerializable("oCompLoginAuth");
				   idMainUser=bd.getLong("lVaue_idUser");
				   oluList=(LocalUser[])bd.getSerializable("oluList");
					// A missing array closes the screen at once. An empty array also calls finish,
					// but setup goes on without returning.
					if(oCompLoginAuth==null){
						finish();
						return;
					}				
					if(oCompLoginAuth.length==0){
						finish();
					}				
			}

		setContentView(ResourceIds3.activityListTitleToolbar);
		
		views = new TopBarViews(this);
		listView = (ListView)findViewById(ViewIds.listView);
		
		titleBar = new TrackSetViews(this);
		
		initTitles();
		// This screen hides the toolbar's back button and relies on the top bar's buttons instead.
		UiHelper.setVisibility(titleBar.buttonBack, View.GONE);

		views.setClickListeners(this, true);
		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)
		{
			TreeNode item = items.get(position);
			if(item == null)
				return;
			LangUtil.markUsed(item.code);
			switch(item.code)
			{
            case idEntry:
            	boolean f=item.selected;
                item.selected = !f?true:false;
                // Subtracts 1 to skip the header row. Example: unticking position 1 sets
                // listedEntries[0].iFlag to 2, and ticking it again sets it back to 1.
                listedEntries.get(position-1).iFlag=f?2:1;
    			adapter.notifyDataSetChanged();
            	break;
            default:
            	break;
			}
		}
	}

}
