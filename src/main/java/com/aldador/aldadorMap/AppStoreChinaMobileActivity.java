/*
 * Shows a screen that holds a fixed one-entry list saying the feature is no longer supported. Of
 * the two buttons wired to the listener, only back acts. onCreate stops early when the intent has
 * no extras. Otherwise it binds ItemListAdapter4 to items and fills the list with
 * showUnsupportedItem.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class AppStoreChinaMobileActivity extends ImmersiveBaseActivity implements
		android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// checkBundleData has already called finish, so returning here skips inflating the layout.
		if (!checkBundleData()) {
			return;
		}

		this.setContentView(ResourceIds3.activityAppStoreChinaMobile);
		titleView = (TextView) findViewById(ViewIds.textViewTitle);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		buyButton = (Button) findViewById(ViewIds.buttonRight);
		itemListView = (ListView) findViewById(ViewIds.listViewItems);

		applyLabels();
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		// The adapter shares the items list, so the edits in showUnsupportedItem appear once
		// notifyDataSetChanged runs.
		itemAdapter = new ItemListAdapter4(this, items);
		itemListView.setAdapter(itemAdapter);

		showUnsupportedItem();
	}

	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 itemAdapter = null;
	TextView titleView;
	Button backButton, buyButton;
	ListView itemListView;

	boolean checkBundleData() {
		Bundle bd = getIntent().getExtras();

		if (bd == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}

		return true;
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("应用内支付"));
		UiHelper.setTextIfChanged(buyButton, LangUtil.translate("购买"));
	}

	public void showUnsupportedItem() {
		// Clearing first means repeated calls still leave exactly one entry.
		items.clear();
		TreeNode node = new TreeNode(LangUtil.translate("该功能不再支持"), 0);
		node.index = 65536;
		items.add(node);
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (iRet >= 0) {
			return;
		}

		// A result UiHelper does not claim is only checked: iData must index an existing item, and
		// nSelect is read but passed to LangUtil.discard. The only effect is a list redraw.
		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null) {
			return;
		}
		int nSelect = bd.getInt("nSelect");
		int iData = bd.getInt("iData");
		if (DataUtils.getOrNull(items, iData) == null) {
			return;
		}
		LangUtil.discard(nSelect);
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// buyButton is also registered, but clicks on it fall through here with no effect.
		if (v == backButton) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
