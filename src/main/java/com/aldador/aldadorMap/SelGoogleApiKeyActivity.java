/*
 * Lets the user pick how the Google API key is supplied from three modes and, in manual mode, edit
 * the key text itself. onCreate reads the stored mode into selectedType and calls loadItems, which
 * rebuilds the shared items list that ItemAdapter2 displays. Tapping a mode row saves that mode at
 * once and rebuilds the list. Tapping the edit row opens TextInfoActivity, and onActivityResult
 * stores the returned text and rebuilds so the key row shows it. The adapter must exist before
 * loadItems runs, since loadItems notifies it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelGoogleApiKeyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Both codes are final with constant initializers, so they can be case labels.
	 * keyTypeRequestCode tags the three mode rows, and keyEditRequestCode tags the edit row and is
	 * also the request code for TextInfoActivity.
	 */
	final public int keyTypeRequestCode = 51;
	final public int keyEditRequestCode = 54;
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ArrayList<TreeNode> items = new ArrayList<>();
	ItemAdapter2 adapter = null;

	/**
	 * Mode index 0..2 in the row order built by loadItems; 2 is manual entry and adds the extra
	 * rows.
	 */
	int selectedType = 0;

	void setTexts() {

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("谷歌API密钥"));

		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
	}

	public void loadItems() {
		// The list is cleared and refilled in place because the adapter holds this same list
		// object.
		items.clear();

		ArrayList<String> keyTypeArr = new ArrayList<>();
		keyTypeArr.add(LangUtil.translate("默认"));
		keyTypeArr.add(LangUtil.translate("自动获取"));
		keyTypeArr.add(LangUtil.translate("手动配置"));

		for (int i = 0; i < keyTypeArr.size(); i++) {
			String keyTypeTxt = keyTypeArr.get(i);
			TreeNode node = new TreeNode(keyTypeTxt, keyTypeRequestCode);
			node.index = 4096;
			node.sortOrder = i;
			// Exactly one mode row is marked, the one whose position equals selectedType; for
			// example, selectedType 1 marks the second row.
			node.selected = i==selectedType;

			items.add(node);
		}

		// Manual mode appends a blank spacer (code -1, which no case in onItemClick handles), the
		// edit row, and a row showing the current key text.
		if (selectedType == 2) {
			TreeNode gapNode = new TreeNode("", -1);
			items.add(gapNode);

			TreeNode keyEditNode = new TreeNode(LangUtil.translate("谷歌API密钥"), keyEditRequestCode);
			keyEditNode.index = 32768;
			keyEditNode.value = LangUtil.translate("点击设置");
			items.add(keyEditNode);

			String googleKey = JNIOMapSrv.DbCfgGetGoogleApiKeyTxt();
			TreeNode googleKeyNode = new TreeNode(googleKey, -1);
			items.add(googleKeyNode);
		}

		adapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (ret >= 0) return;
		
		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null) return;

		// Only the key editor's result is processed. The text comes back under the same
		// "strTxtInfo" key it was sent with, is stored, and the rebuild refreshes the key row.
		if (requestCode == keyEditRequestCode) {
			JNIOMapSrv.DbCfgSetGoogleApiKeyTxt(extras.getString("strTxtInfo"));
			loadItems();
		}

	}

	// 继承自 OnClickListener 的控件监听事件
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		}

	}

	// 配置改变时调用
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// 创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.listTitleLayout);

		// 通过id找到各个控件
        titleView = (TextView)findViewById(ViewIds.titleText);
        backButton = (Button)findViewById(ViewIds.leftButton);
        confirmButton = (Button)findViewById(ViewIds.rightButton);
        listView = (ListView)findViewById(ViewIds.contentList);

        // 设置各个控件的文本显示
        setTexts();

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        //设置ListView适配器
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);

		// The mode is read before loadItems so the right row is marked and the manual rows appear
		// on first display.
		selectedType =  JNIOMapSrv.DbCfgGetGoogleApiKeyType();
		loadItems();
	}

	// 销毁时调用
	protected void onDestroy() {
		super.onDestroy();
	}

	// 继承 OnItemClickListener 接口，实现 ListView项目点击事件响应
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode titem = items.get(position);
			if (titem==null) return;

			int code = titem.code;
			LangUtil.discard(code);
			switch (code) {
				case keyEditRequestCode:
				{
					Bundle args = new Bundle();
					args.putString("sTitle", titem.title);
					args.putString("strTxtInfo", JNIOMapSrv.DbCfgGetGoogleApiKeyTxt());
					args.putBoolean("bEditable", true);
					UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, keyEditRequestCode, args);
				}
				break;
				case keyTypeRequestCode:
				{
					// sortOrder holds the row's position, which is the mode value itself. It is
					// saved immediately, with no confirm step, and the rebuild adds or removes the
					// manual rows.
					selectedType = titem.sortOrder;
					JNIOMapSrv.DbCfgSetGoogleApiKeyType(selectedType);
					loadItems();
				}
			}

		}

	}
}
