/*
 * Lets the user view and edit a service UUID and a characteristic UUID passed as ints in the
 * launching intent. Native helpers render both values into two rows. Each tap opens a text input
 * dialog whose entry is parsed back to an int, and the list is then rebuilt. The confirm button
 * returns both current values under the same keys they arrived with; the back button finishes
 * without returning them.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ExtDevUuidActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	TopBarViews dialogViews;
	
	ListView uuidListView;
	
	ArrayList items = new ArrayList();
    ToggleListAdapter adapter = null;
	
    final int serviceItemType = 12;            // 服务uuid
    final int characteristicItemType = 13;     // 特征uuid
    
    int serviceUuid;
    int characteristicUuid;
    
    /**
     * Returns false when the intent has no extras, and onCreate then finishes before inflating a
     * layout. A missing key reads as 0.
     */
    boolean loadIntentArgs() {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        serviceUuid = bundle.getInt("dwSrvUuid");
        characteristicUuid = bundle.getInt("dwCharUuid");
        return true;
    }
    
	void updateTexts(){
		String title = LangUtil.format("UUID%s", LangUtil.translate("设置"));
		UiHelper.setTextIfChanged(dialogViews.titleText, title);
		UiHelper.setTextIfChanged(dialogViews.rightButton, LangUtil.translate("确定"));
	}
	
	@Override
	public void onClick(View v) {
		if (v == dialogViews.leftButton) {
			finish();
		} else if (v == dialogViews.rightButton) { // 确定
		    Bundle bundle = new Bundle();
		    bundle.putInt("dwSrvUuid", serviceUuid);
		    bundle.putInt("dwCharUuid", characteristicUuid);
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}
	@Override
	public  void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!loadIntentArgs()) {
		    finish();
		    return;
		}
		
		setContentView(ResourceIds3.extDevUuidLayout);

		uuidListView = (ListView)findViewById(ViewIds.mainListView);
	
		dialogViews = new TopBarViews(this);
		
		updateTexts();
		uuidListView.setOnItemClickListener(this);
		dialogViews.setClickListeners(this, true);
		// rebuildList needs the adapter, so it is created first.
		adapter = new ToggleListAdapter(this, items);
        uuidListView.setAdapter(adapter);
        rebuildList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    int itemType;
		
		if(parent == uuidListView){
			// 【用户点击了列表】
		    TreeNode selNode = (TreeNode)items.get(position);
		    if (null == selNode) return;
		    itemType = selNode.code;
		    LangUtil.unused(itemType);
		    editUuid(selNode);
		}
	}
	
	/**
	 * Always produces exactly two rows, service first and characteristic second, formatted by
	 * GetExtDevUuidTxt with a second argument of 1 or 2 respectively.
	 */
	public void rebuildList() {
		int nIndex;
		String title, value;
		
		items.clear();
		title = LangUtil.translate("服务UUID");
		value = JNIOCommon.GetExtDevUuidTxt(serviceUuid, 1);
		TreeNode node = new TreeNode(title, serviceItemType);
        nIndex = 112;
        node.index = nIndex;
        node.value = value;
		items.add(node);
		
		title = LangUtil.translate("特征UUID");
        value = JNIOCommon.GetExtDevUuidTxt(characteristicUuid, 2);
        node = new TreeNode(title, characteristicItemType);
        nIndex = 112;
        node.index = nIndex;
        node.value = value;
        items.add(node);
		
		adapter.notifyDataSetChanged();
	}
	
	void editUuid(TreeNode node) {
	    // Captured as final so the input callback knows which field to update.
	    final int itemType = node.code;
	    String curValue = node.value;
	    InputDialogHelper.showSimpleInputDialog(this, (String sValue) -> {
		    // Empty input leaves the stored value untouched.
		    if (sValue.isEmpty()) {
		        return;
		    }
		    if (itemType == serviceItemType) {
		        this.serviceUuid = JNIOCommon.GetExtDevUuidValue(sValue);
		    } else if (itemType == characteristicItemType) {
		        this.characteristicUuid = JNIOCommon.GetExtDevUuidValue(sValue);
		    }
		    // The rebuild reformats the parsed int, so the row shows GetExtDevUuidTxt's rendering
		    // rather than the raw input.
		    rebuildList();
		}, node.title, LangUtil.format("%s:", LangUtil.translate("请输入")),
		    curValue, null, null, 0);
	}
}
