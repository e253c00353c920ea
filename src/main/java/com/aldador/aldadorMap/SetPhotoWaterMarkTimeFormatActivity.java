/*
 * Lets the user choose which parts of the watermark timestamp appear (date, clock and weekday) as
 * three switch rows backed by AppSettings. Each flip saves that part, then sets the overall time
 * flag to the OR of the three. Switching all three off therefore turns the timestamp off, and the
 * main watermark screen shows this when it rebuilds its list.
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

public class SetPhotoWaterMarkTimeFormatActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, SlipButton.OnSlipChangedListener {
	TextView titleView;
	Button dismissButton, finishButton;
	ListView listView;

	/**
	 * Row codes; onSlipChanged reads them back from the switch's status field.
	 */
	public final int dateType = 0;
	public final int clockType = 1;
	public final int weekdayType = 2;

	ToggleListAdapter adapter = null;
	ArrayList items = new ArrayList();

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// The row and its code come from the switch's tag and status fields, not from a list
		// position.
		SlipButton sb = (SlipButton) v;
		int type = sb.status;
		TreeNode node = (TreeNode) sb.tag;
		node.selected = checkState;

		if (type == dateType) {
			AppSettings.setDateOn(checkState);
		} else if (type == clockType) {
			AppSettings.setTimeOn(checkState);
		} else if (type == weekdayType) {
			AppSettings.setWeekdayOn(checkState);
		}

		// Keeps timeEnabled in line with the parts. For example, date off, clock off and weekday
		// on gives true, and all three off gives false.
		AppSettings.setTimeEnabled(AppSettings.dateOn || AppSettings.timeOn || AppSettings.weekdayOn);

		// The three rows never change, so a redraw is enough and no rebuild is needed.
		adapter.notifyDataSetChanged();
	}

	void refreshTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("时间格式设置"));
		UiHelper.setTextIfChanged(dismissButton, LangUtil.translate("关闭"));
	}

	public void rebuildItems() {
		items.clear();

		TreeNode node = new TreeNode(LangUtil.translate("日期"), dateType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.dateOn;
		items.add(node);

		node = new TreeNode(LangUtil.translate("时间"), clockType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.timeOn;
		items.add(node);

		node = new TreeNode(LangUtil.translate("星期"), weekdayType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.weekdayOn;
		items.add(node);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == finishButton) {
			finish();
		} else if (view == dismissButton) {
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.settingsListLayout);

		titleView = (TextView) findViewById(ViewIds.titleView);
		finishButton = (Button) findViewById(ViewIds.finishButton);
		dismissButton = (Button) findViewById(ViewIds.dismissButton);
		listView = (ListView) findViewById(ViewIds.listView);

		refreshTexts();

		UiHelper.setVisibilityIfChanged(dismissButton, View.VISIBLE);
		dismissButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// Must be created before rebuildItems, which reads its TYPE_SWITCH constant and notifies
		// it.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
