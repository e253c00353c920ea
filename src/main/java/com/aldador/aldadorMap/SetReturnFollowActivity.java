/*
 * Shows a list with two settings for following the user's position: a switch for following and a
 * picker for the automatic return time. refreshItems rebuilds the rows from AppSettings each time.
 * Both settings are saved to AppSettings as soon as they change, the switch through onSlipChanged
 * and the time through the result of SingleCheckActivity. The toolbar's right button closes with
 * an OK result and its left button just closes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public  class SetReturnFollowActivity extends ImmersiveBaseActivity
implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangedListener {
	ListView listView;
	TopBarViews toolbarViews;
	/**
	 * Row models in display order; list positions index straight into this list, including the
	 * blank first row.
	 */
	ArrayList<TreeNode> items = new ArrayList<>();
	ItemAdapter2 adapter = null;
	final int REQ_FOLLOW_POS = 11;
	final int REQ_RETURN_TIME = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.set_image_dl_layout);
		listView = (ListView) findViewById(ViewIds.listView1);
		toolbarViews = new TopBarViews(this);
		initToolbar();
		listView.setOnItemClickListener(this);
		toolbarViews.setClickListeners(this, true);
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);
		refreshItems();
	}
	
	void initToolbar() {
		UiHelper.setTextIfChanged(toolbarViews.titleText, LangUtil.translate("跟随我的位置"));
		UiHelper.setTextIfChanged(toolbarViews.rightButton, LangUtil.translate("关闭"));
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void refreshItems() {
		// Rebuilds every row in the same order, so positions stay fixed across rebuilds: 0 blank,
		// 1 switch, 2 return time.
		items.clear();
		TreeNode item;
		item = new TreeNode("", -1);
		items.add(item);
		item = new TreeNode(LangUtil.translate("跟随我的位置"), REQ_FOLLOW_POS);
		// switch row
		item.index = 2;
		item.slipListener = this;
		item.selected = AppSettings.followMyPos;
		items.add(item);

		{
			NameList nl = new NameList();
			// Values are ten times the seconds in the label, so "30s" is stored as 300.
			nl.addNamedValue("15s", 15 * 10);
			nl.addNamedValue("30s", 30 * 10);
			nl.addNamedValue("60s", 60 * 10);
			nl.addNamedValue("120s", 120 * 10);
		    item = new TreeNode(LangUtil.translate("自动返回时间"), REQ_RETURN_TIME);
			// row showing the selected name of a value list
			item.index = 32768;
			item.bindIntNameData(nl);
			// Selects the entry whose value equals the saved time before syncValue shows it.
			item.selectIntValue(AppSettings.autoReturnTime, 0);
			item.syncValue();
			items.add(item);
		 }

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = items.get(position);
			if (item == null) {
				return;
			}
			// Tapping anywhere on a switch row toggles it through the same listener as sliding,
			// which saves and rebuilds.
			if (item.index == 2) {
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
		    }
			int iReq = item.code;
			LangUtil.discard(iReq);
			if (ActivityHolder.checkAppReady(this) && iReq == REQ_RETURN_TIME) {
				// The row position is passed along and comes back as iData, which onActivityResult
				// uses to find the row.
				SingleCheckActivity.launchFromItem( this, position, item);
			} 
			return;
		}
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	

	@Override
	public void onClick(View v) {
        if (v == toolbarViews.leftButton) {
            finish();
        } else if (v == toolbarViews.rightButton) {
            UiHelper.finishWithOkExtras(this, null);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) {
            return;
        }
        if (requestCode == REQ_RETURN_TIME) {
            int nSelect = bundle.getInt("nSelect");
            int iItem = bundle.getInt("iData");
            TreeNode item = items.get(iItem);
            if (item != null) {
                item.valueIndex = nSelect;
                // The chosen index is mapped back through the row's value list, e.g. choosing
                // "60s" saves 600.
                AppSettings.setAutoReturnTime(item.getCurrentIntValue());
                item.syncValue();
                adapter.notifyDataSetChanged();
            }
        }
	}

	@Override
	public void onSlipChanged(View view, boolean sel) {
		AppSettings.setFollowMyPos(sel);
		// Rebuilding makes the switch show the value just saved.
		refreshItems();
	}	
}
