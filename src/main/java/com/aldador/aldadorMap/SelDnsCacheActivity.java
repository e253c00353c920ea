/*
 * Offers three DNS cache modes from the native service as a single-choice list, and adds a
 * settings action when mode 1 is chosen. onCreate reads GetDnsCacheFlag into selectedMode, and
 * loadItems fills the items list the adapter shows. Tapping a mode row stores it with
 * SetDnsCacheFlag and rebuilds the list. The settings row is handled through onItemAction, because
 * that row holds this activity as its holder.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelDnsCacheActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ItemListAdapter4 adapter;

	ArrayList items = new ArrayList();

	int selectedMode;

	final int dnsItemType = 1;
	final int settingItemType = 2;

	public SelDnsCacheActivity() {
		this.adapter = null;
	}

	@Override
	public void onItemAction(ArrayAdapter itemArr, int position, View view, TreeNode item, Object oTag) {
		if (item.code == this.settingItemType) {
			UiHelper.startActivityForDefaultResult(this, SetDnsCacheActivity.class, null);
		}
	}

	void setLabels() {
		UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("DNS缓冲"));
		UiHelper.setTextIfChanged(this.confirmButton, LangUtil.translate("确定"));
	}

	/**
	 * Adds mode rows 0 to 2 with selectedMode checked. Mode 1 also appends a separator and the
	 * settings row, giving five rows instead of three.
	 */
	public void loadItems() {
		TreeNode item;

		this.items.clear();

		for(int i=0; i<3; i++) {
			String name = JNIOMultiLang.GetDnsCacheTypeTxt(i);

			item = new TreeNode(name, this.dnsItemType);
			item.index = 4096;
			item.dataIndex = i;
			item.checked = i == this.selectedMode;

			items.add(item);
		}

		if (this.selectedMode==1) {
			
			items.add(new TreeNode("", -1));

			item = new TreeNode("", this.settingItemType);
			item.holder = this;
			item.tip = LangUtil.translate("设置");
			item.index = 64;

			items.add(item);
		}

		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.title_list);

		this.titleView = (TextView)this.findViewById(ViewIds.title_text);
		this.backButton = (Button)this.findViewById(ViewIds.btn_back);
		this.confirmButton = (Button)this.findViewById(ViewIds.btn_ok);
		this.listView = (ListView)this.findViewById(ViewIds.list_view);

		this.setLabels();

		this.backButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		this.adapter = new ItemListAdapter4(this, this.items);
		this.listView.setAdapter(this.adapter);

		this.selectedMode = JNIOMapSrv.GetDnsCacheFlag();
		this.loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode item;
		if (parent == this.listView) {
			item = (TreeNode)this.items.get(position);
			if (item == null) return;

			int itemType = item.code;
			LangUtil.discard(itemType);
			// Only mode rows react to a plain tap. The separator and the settings row fall
			// through.
			if (itemType==this.dnsItemType) {
				this.selectedMode = item.dataIndex;
				JNIOMapSrv.SetDnsCacheFlag(this.selectedMode);
				loadItems();
			}
		}
	}
}
