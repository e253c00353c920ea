/*
 * Activity for one on/off setting that arrives and leaves as the boolean extra "ReverseProxy".
 * onCreate reads the extra and shows a two-row list through ToggleListAdapter: a switch row and a
 * tip row. The confirm button returns the current flag through UiHelper.finishOkWithExtras, and
 * cancel finishes without it. Toggling the switch updates both the row's node and
 * reverseProxyEnabled.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class ReverseProxySetActivity extends ImmersiveBaseActivity implements View.OnClickListener, SlipButton.OnSlipChangedListener
{
	/**
	 * Row type of the switch row; onSlipChanged compares each button's status against it.
	 */
	final public int switchType = 1;
	
	
	TextView titleText;
	Button cancelButton;
	Button confirmButton;
	ListView proxyList;
	
	boolean reverseProxyEnabled=false;
	
	/**
	 * The adapter shares this list, so populateItems edits it in place and only needs
	 * notifyDataSetChanged.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ToggleListAdapter adapter=null;
	
	@Override
	public void onSlipChanged(View view, boolean bChecked)
	{
		
		SlipButton btn = (SlipButton)view;
		int old_status = btn.status;
		TreeNode node = (TreeNode)btn.tag;
		
		node.selected = bChecked;
		// Only a button whose status equals switchType changes the flag returned on confirm; the
		// node's selected state changes for any row.
		if( old_status == switchType ) reverseProxyEnabled = bChecked;
		
		adapter.notifyDataSetChanged();
	}
	
	boolean loadExtras()
	{ 
		Bundle bundle = getIntent().getExtras();
		// With no extras the flag keeps its default of false.
		if( bundle == null ) return true;
		
		reverseProxyEnabled = bundle.getBoolean("ReverseProxy", false);
		return true;
	}
	
	void setLabels()
	{
		UiHelper.setTextIfChanged( titleText,LangUtil.translate("设置HTTPS反向代理服务器"));
		UiHelper.setTextIfChanged(confirmButton,LangUtil.translate("确定"));
	}
	
	public void populateItems()
	{
		items.clear();
		
		final String reversProxyTips2 = LangUtil.translate("提示：当从外网连接企业服务器时，如果网关配置了HTTPS反向代理，则需要开启此选项");
		
		TreeNode node = new TreeNode(LangUtil.translate("使用反向代理"),switchType);
		// row shown with a slip switch
		node.index = 111;
		node.slipListener = this;
		node.selected = reverseProxyEnabled;
		items.add(node);
		
		// The tip row uses type -1 and gets no slip listener.
		node = new TreeNode(reversProxyTips2,-1);
		items.add(node);
				
		adapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	public void onClick(View view) 
	{
		
		if( view == cancelButton )
		{
			finish();
		}
		else if( view == confirmButton )
		{
			Bundle bundle = new Bundle();
	    	bundle.putBoolean("ReverseProxy", reverseProxyEnabled);
			
			UiHelper.finishOkWithExtras(this, bundle);
		}

	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if( !loadExtras() )
		{
			finish();
			return;
		}
		
		setContentView(ResourceIds3.titleListLayout);
		titleText = (TextView)this.findViewById(ViewIds.titleText);
		cancelButton = (Button)this.findViewById(ViewIds.titleLeftButton);
		confirmButton = (Button)this.findViewById(ViewIds.titleRightButton);
		
		
		proxyList=(ListView)this.findViewById(ViewIds.contentList);
		
		setLabels();
		
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		
		// The adapter must exist before populateItems runs, because populateItems calls
		// notifyDataSetChanged on it.
		adapter = new ToggleListAdapter(this,items);
		proxyList.setAdapter(adapter);
		
		populateItems();
		
		
	}

	@Override
	protected void onDestroy() 
	{
		
		super.onDestroy();
	}
	
	

}
