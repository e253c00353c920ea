/*
 * Shows and edits the HTTP proxy settings held by the native map service. onCreate loads the
 * current settings into proxyAgent with JNIOMapSrv.GetHttpAgent, and rebuildItems turns them into
 * list rows. Tapping a row opens a choice screen, the map-list screen or a text dialog, and each
 * result is written back into proxyAgent before the affected rows are refreshed. The OK button
 * checks the IP and port, then sends every field back through JNIOMapSrv.SetHttpAgent. proxyAgent
 * is the single shared state, and rows re-read it through their syncValue overrides, so an edit
 * must update proxyAgent before syncValue runs.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetHttpProxyActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView titleView;
	Button cancelButton;
	Button okButton;
	ListView listView;
	
	/**
	 * Request code for the map-list screen; onActivityResult uses it to tell that result apart
	 * from the choice screens.
	 */
	final int proxyRequestCode = 10;
	
	/**
	 * Working copy that the list edits in place; nothing reaches the native side until OK calls
	 * SetHttpAgent.
	 */
	VcHttpAgent proxyAgent = new VcHttpAgent();
	
	/**
	 * Holds the TreeNode rows shown by the adapter; rebuildItems clears and refills it, so row
	 * positions can change after a rebuild.
	 */
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	/**
	 * Row codes stored in TreeNode.code; onActivityResult also compares incoming request codes
	 * against proxyModeItemId and authTypeItemId.
	 */
	public final int proxyModeItemId = 1;
	public final int proxyIpItemId = 6;
	public final int proxyPortItemId = 7;
	public final int authTypeItemId = 8;
	public final int proxyUserItemId = 9;
	public final int proxyPwdItemId = 10;
	public final int mapTypeItemId = 11;
	
	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, StringRes.translate("配置HTTP代理"));
		UiHelper.setTextIfChanged(okButton, StringRes.translate("确定"));
	}

	/**
	 * The user and password rows are visible only when the auth type row's valueIndex is nonzero;
	 * for example, index 0 hides both and sets their index to 113. If there is no auth row, the
	 * method returns without notifying the adapter.
	 */
	void updateAuthItems()
	{
		TreeNode proxyType = TreeNode.findByCode(items, authTypeItemId);
		if(proxyType==null)return;
		
		boolean bProxyAuth;
		TreeNode node;
		node = TreeNode.findByCode(items, proxyUserItemId);
		if(node!=null)
		{
			bProxyAuth = proxyType.valueIndex!=0;
			node.visible = bProxyAuth;
			node.index = bProxyAuth? 112:113;
		}
		
		node = TreeNode.findByCode(items, proxyPwdItemId);
		if(node!=null)
		{
			bProxyAuth = proxyType.valueIndex!=0;
			node.visible = bProxyAuth;
			node.index = bProxyAuth? 112:113;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;
		
		// iData is the list position of the row that opened the picker, so it is only valid while
		// the list has not been rebuilt since.
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		TreeNode node = (TreeNode)items.get(iData);
		if(node==null)return;
		node.valueIndex = nSelect;
		// syncValue runs after valueIndex changes so the row text matches the new choice.
		node.syncValue();
		
		if(requestCode==proxyModeItemId){
			// A mode change can add or remove the map type row, so the whole list is rebuilt
			// rather than one row updated.
			proxyAgent.iAgentFlag = node.getCurrentIntValue();
			rebuildItems();
		}
		else if(requestCode==authTypeItemId){
			proxyAgent.iProxyAuthType = node.valueIndex;
			updateAuthItems();
		}
		else if(requestCode==proxyRequestCode){
			// The map-list result replaces both the array and its count, and the rebuild derives
			// the map type row from nHttpMap.
			proxyAgent.iHttpMap = bundle.getIntArray("mapList");
			proxyAgent.nHttpMap = bundle.getInt("mapSize");
			rebuildItems();
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if( v == cancelButton ) {
			finish();
		}
		else if( v== okButton ) {
			// The only checks are a non-empty IP and a nonzero port; the user and password are
			// sent unchecked.
			byte [] IP = proxyAgent.strIP;
			if( IP == null || IP.length == 0 ) {
				oFun.showMessage(this, StringRes.translate("IP地址不能为空"));
				return;
			}
			if( proxyAgent.wPort == 0 )
			{
				oFun.showMessage(this, StringRes.translate("服务端口号无效"));
				return;
			}
			
	        JNIOMapSrv.SetHttpAgent(proxyAgent.iAgentFlag,
	        		proxyAgent.strIP,proxyAgent.wPort,
	        		proxyAgent.iProxyAuthType,proxyAgent.strPorxyUser,proxyAgent.strPorxyPwd,
	        		proxyAgent.iHttpMap,proxyAgent.nHttpMap);
	        
	        UiHelper.finishCancelled(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.titleList);

		titleView = (TextView) findViewById(ViewIds.titleText);
		cancelButton = (Button) findViewById(ViewIds.backButton);
		okButton = (Button) findViewById(ViewIds.rightButton);
		listView = (ListView) findViewById(ViewIds.itemList);
		
		applyLabels();

		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		adapter = new ToggleListAdapter(this,items);
		listView.setAdapter(adapter);
		
		// Must run before rebuildItems, because every row reads its value from proxyAgent.
		JNIOMapSrv.GetHttpAgent(proxyAgent);
		
		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(parent==listView)
		{
			TreeNode node = (TreeNode)items.get(position);
			if(node==null)return;
			switch (node.code) {
			// The position is passed along so the result can find its row again through iData.
			case proxyModeItemId:
			case authTypeItemId:{
				SingleCheckActivity.launchFromItem(this, position, node);
				break;
			}
			case mapTypeItemId: {
				Bundle data = new Bundle();
				data.putIntArray("mapList", proxyAgent.iHttpMap);
				data.putInt("mapSize", proxyAgent.nHttpMap);
				UiHelper.startActivityForResultWithExtras(this, SelHttpMapListActivity.class, proxyRequestCode, data);
				break;
			}
			default:
				// Any other row (IP, port, user or password) is edited as text.
				showEditDialog(node);
				break;
			} 
		}
	}
	/**
	 * Row order is mode, the optional map type row, IP, port, auth type, user, then password.
	 */
	public void rebuildItems() {
		items.clear();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> valuesInt = new ArrayList<Integer>();
		names.add(StringRes.translate("全部代理(除企业服务器)"));
		names.add(StringRes.translate("仅地图下载"));
		names.add(StringRes.translate("仅奥维服务器"));
		names.add(StringRes.translate("仅企业服务器"));
		names.add(StringRes.translate("全部代理(含企业服务器)"));
		valuesInt.add(3);
		valuesInt.add(1);
		valuesInt.add(2);
		valuesInt.add(4);
		valuesInt.add(7);
		// A flag of 0 is treated as unset and replaced by 3, the first entry's value, so OK also
		// sends 3.
		if(proxyAgent.iAgentFlag==0){
			proxyAgent.iAgentFlag = 3;
		}
		
		TreeNode topNode = new TreeNode(StringRes.translate("代理范围"),proxyModeItemId);
		topNode.index = 112;
		topNode.names = names;
		topNode.intValues = valuesInt;
		topNode.selectIntValue(proxyAgent.iAgentFlag, 0);
		topNode.syncValue();
		items.add(topNode);
		// The map type row exists only when the flag equals 1.
		if(proxyAgent.iAgentFlag==1)
		{
			names = new ArrayList<String>();
			names.add(StringRes.translate("所有地图"));
			names.add(StringRes.translate("指定地图"));
			TreeNode node = new TreeNode(StringRes.translate("地图类型"),mapTypeItemId);
			node.index = 112;
			node.names = names;
			// Any count of zero or less picks the first entry; for example, nHttpMap 3 gives
			// valueIndex 1.
			node.valueIndex = (proxyAgent.nHttpMap<=0)?0:1;
			node.syncValue();
			items.add(node);
		}
		
		// The anonymous subclass makes syncValue read proxyAgent at call time, so the dialog
		// callback only has to call node.syncValue.
		TreeNode node = new TreeNode(StringRes.translate("IP地址"),proxyIpItemId)
		{
			@Override
			public void syncValue() {
				this.value = DataUtils.bytesToString(proxyAgent.strIP);
			}
		};
		node.index = 112;
		node.syncValue();
		items.add(node);
		
		node = new TreeNode(StringRes.translate("端口号"),proxyPortItemId)
		{
			@Override
			public void syncValue() {
				// wPort is a short, and masking shows it unsigned: a stored -25536 displays as
				// 40000.
				this.value = StringRes.format("%d", proxyAgent.wPort & 0xFFFF);
			}
		};
		node.index = 112;
		node.syncValue();
		items.add(node);
		
		names = new ArrayList<String>();
		names.add(StringRes.translate("不认证"));
		names.add(StringRes.translate("认证"));
		node = new TreeNode(StringRes.translate("认证类型"),authTypeItemId);
		node.index = 112;
		node.names = names;
		node.valueIndex = proxyAgent.iProxyAuthType;
		node.syncValue();
		items.add(node);
		
		node = new TreeNode(StringRes.translate("用户名"),proxyUserItemId)
		{
			@Override
			public void syncValue() {
				this.value = DataUtils.bytesToString(proxyAgent.strPorxyUser);
			}
		};
		node.index = 112;
		node.syncValue();
		items.add(node);
		
		node = new TreeNode(StringRes.translate("密码"),proxyPwdItemId)
		{
			@Override
			public void syncValue() {
				// The row shows a run of '*' as long as the password's byte length, never the
				// password itself.
				this.value = DataUtils.bytesToString(JNIOCommon.GetRepetitionTxt('*',DataUtils.byteLength(proxyAgent.strPorxyPwd)));
			}
		};
		node.index = 112;
		node.syncValue();
		items.add(node);
		
		updateAuthItems();
		
		adapter.notifyDataSetChanged();
	}
	void showEditDialog(TreeNode node)
	{
		final int itemCode = node.code;
		final String currentText = node.value;
		StringCallback callback = (String result) ->
		{
			// A whitespace-only entry passes this check and trims to empty bytes; for the IP row,
			// OK then rejects it.
			if(result.isEmpty())return;
			final byte [] bytes = DataUtils.utf8Bytes(result.trim());
			switch (itemCode) {
			case proxyIpItemId:
				proxyAgent.strIP = bytes;
				break;
			case proxyPortItemId:
				// The parsed number is narrowed to a short, so ports above 32767 are stored
				// negative and shown unsigned by the port row.
				proxyAgent.wPort = (short)JNIOCommon.hatou(bytes);
				break;
			case proxyUserItemId:
				proxyAgent.strPorxyUser = bytes;
				break;			
			case proxyPwdItemId:
				proxyAgent.strPorxyPwd = bytes;
				break;
			default:
				break;
			}
			node.syncValue();
			adapter.notifyDataSetChanged();
		};
		String hint = StringRes.format("%s:", StringRes.translate("请输入"));
		int inputType = InputType.TYPE_NULL;
		boolean isPasswordInput = (itemCode == proxyPwdItemId);
		// The password dialog is prefilled with the real password, not the asterisks held in
		// node.value.
		String inputText = isPasswordInput ? DataUtils.bytesToString(proxyAgent.strPorxyPwd) : currentText;
		if (isPasswordInput) {
			inputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		InputDialogHelper.showSimpleInputDialog(this, callback, node.title, hint, inputText, null, null, inputType);
	}
}
