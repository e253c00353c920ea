/*
 * Shows a single-choice list of automatic favorites-backup modes, reading and writing the current
 * mode through the native service, and adds extra rows once a non-zero mode is active. onCreate
 * reads the mode into selectedType and calls loadItems, which rebuilds the shared items list that
 * the adapter displays. Tapping a mode row stores it through SetAutoBackupFavCfg and rebuilds the
 * list. Tapping an extra row opens either the path screen or a two-choice picker, and the picker's
 * answer comes back through onActivityResult.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelAutoBakFavActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ItemListAdapter4 adapter;

	/**
	 * Rows shown by the adapter. loadItems clears and refills this same list, so the adapter
	 * created in onCreate keeps pointing at it.
	 */
	ArrayList items = new ArrayList();

	int selectedType;
	/**
	 * Row codes compared against TreeNode.code in onItemClick. unloadItemType is also matched
	 * against the request code in onActivityResult.
	 */
	public final int favItemType = 26;
	public final int unloadItemType = 27;
	public final int pathItemType = 28;

	public SelAutoBakFavActivity() {
		this.adapter = null;
		this.selectedType = 0;
	}

	void setLabels() {
		UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("自动备份收藏夹"));
		UiHelper.setTextIfChanged(this.confirmButton, LangUtil.translate("确定"));
	}

	/**
	 * Builds five mode rows for indexes 0 to 4 and checks the one equal to selectedType. A
	 * non-zero mode also appends a blank separator, the path row and the unload-folder row. So
	 * mode 2 gives eight rows with the third checked, while mode 0 gives five. This must run after
	 * onCreate has created the adapter.
	 */
	public void loadItems() {
		TreeNode item;

		this.items.clear();

		for(int i=0; i<=4; i++) {
			String autoBakTxt = JNIOMultiLang.GetAutoBakTxt(i);

			item = new TreeNode(autoBakTxt, this.favItemType);
			item.index = 4096;
			item.dataIndex = i;
			item.checked = i == this.selectedType;

			items.add(item);
		}

		if (this.selectedType != 0) {
			item = new TreeNode("", -1);

			items.add(item);

			item = new TreeNode(LangUtil.translate("备份路径"), pathItemType);
			item.index = 32768;
			items.add(item);

			item = new TreeNode(LangUtil.translateWithArg("奥维对象", "备份未加载的文件夹"), unloadItemType);
			// Maps the native boolean to an index into the names below: false picks entry 0 and
			// true picks entry 1.
			item.valueIndex = (JNIOMapSrv.IsCfgAutoBakUnloadGroup()?1:0);
			item.index = 32768;
			item.names = new ArrayList();
			item.names.add(LangUtil.translate("不自动备份"));
			item.names.add(LangUtil.translate("自动备份"));
			item.refreshDetail();
			items.add(item);
		}

		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means the shared helper has already handled this result, so
		// nothing more happens here.
		int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (result >= 0) {
			return;
		}
		Bundle b = UiHelper.getResultExtras(resultCode, data);
		if (null == b) return;

		int nSel = b.getInt("nSelect");
		int iData = b.getInt("iData");

		// iData is read back as an index into items, so it addresses the row by its current
		// position in the list.
		TreeNode item = (TreeNode)this.items.get(iData);
		if (item == null) return;

		// Only the unload picker stores its choice natively. The row's valueIndex and detail text
		// are updated for any result that reaches this point.
		if (requestCode == this.unloadItemType) {
			JNIOMapSrv.SetCfgAutoBakUnloadGroup(nSel != 0);
		}

		item.valueIndex = nSel;

		item.refreshDetail();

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

		this.selectedType = JNIOMapSrv.GetAutoBackupFavCfg();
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
			if (itemType==this.unloadItemType) {
				SingleCheckActivity.launchFromItem(this, position, item);
			}
			else if (itemType==this.favItemType) {
				// Any mode other than 0 needs VIP status or a passing checkVipFeature prompt.
				// Otherwise the tap is ignored and the stored mode stays unchanged.
				if (item.dataIndex != 0
					&& !JNIOMapSrv.IsVip()
					&& !oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"),
						LangUtil.translate("自动备份收藏夹")))) {
						return;
				}

				this.selectedType = item.dataIndex;
				JNIOMapSrv.SetAutoBackupFavCfg(this.selectedType);
				loadItems();
			}
			else if (itemType==this.pathItemType) {
				UiHelper.startActivityForDefaultResult(this, BakPathSetActivity.class, null);
			}
		}
	}
}
