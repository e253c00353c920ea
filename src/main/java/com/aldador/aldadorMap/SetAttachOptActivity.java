/*
 * Shows a titled list with a header row and one switch row bound to a flag kept by JNIOMapSrv,
 * read with IsExpectSendSignAttach and written with SetExpectSendSignAttach. Sliding the switch
 * and tapping its row both end in onSlipChanged. That method writes the flag, copies it into the
 * row's selected field and refreshes the adapter. onCreate wires the views and builds the adapter
 * before loadItems fills the rows.
 */
package com.aldador.aldadorMap;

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

public class SetAttachOptActivity extends ImmersiveBaseActivity
	implements View.OnClickListener,
	AdapterView.OnItemClickListener,
	SlipButton.OnSlipChangedListener
{
	TextView titleView;
	Button backButton;
	Button okButton;
	ListView listView;
	/**
	 * The adapter gets this same list, so changes made here show after notifyDataSetChanged.
	 */
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;
	final int mode = 1;

	@Override
	public void onSlipChanged(View v, boolean btnState) {
		SlipButton button = (SlipButton)v;
		// Only status 1 is handled; any other status goes straight to the refresh.
		switch(button.status) {
		case 1:
			JNIOMapSrv.SetExpectSendSignAttach(btnState);
			for (Object o : items) {
				TreeNode n = (TreeNode)o;
				// Index 111 marks the switch row set up in loadItems, so only that row copies the
				// new state.
				if (111 == n.index)
					n.selected = btnState;
			}
			break;
		}
		adapter.notifyDataSetChanged();
	}
	
	void initLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("附件选项"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
	}
	
	public void loadItems() {
		TreeNode item;
		// Clearing first keeps a repeated call from adding the rows twice.
		items.clear();

		String text = LangUtil.translate("发送标签附件");		
		item = new TreeNode(LangUtil.format("%s[%s]", text, LangUtil.translate("如果存在")), -1);
		this.items.add(item);
		
		item = new TreeNode(text, 1);
		item.index = 111;	// row with a slip button
		item.slipListener = this;
		// The starting state is read from the native side, so the switch shows the stored flag.
		item.selected = JNIOMapSrv.IsExpectSendSignAttach();
		items.add(item);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.titledListLayout);
        titleView = (TextView) findViewById(ViewIds.titleText);
		backButton = (Button) findViewById(ViewIds.leftButton);
		okButton = (Button) findViewById(ViewIds.rightButton);
		listView = (ListView) findViewById(ViewIds.itemList);
		
		initLabels();
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// The adapter must exist before loadItems, which calls notifyDataSetChanged on it.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		
		loadItems();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode)items.get(position);
			if (item == null)
				return;
			if( 111 == item.index )
			{
				// Tapping the row passes the inverse of its current state to the slide listener,
				// so the flag and the row stay in step.
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			LangUtil.consume(item.code);
		}
	}

}
