/*
 * Configures the GPS info windows. Rows open the element editor for each window, and switches
 * control window splitting and portrait display. When splitting is on, two rows set how many
 * entries each window shows. All state is read from and written to AppSettings, and rebuildItems
 * regenerates the rows from it whenever the layout changes. Tapping a switch row toggles it
 * through its slip listener. Tapping a window row opens CustomElementActivity with the row's title
 * and code. Tapping a count row opens an input dialog limited to 0 through 18.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetGpsInfoPositionActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangedListener {
	ListView listView;
	Button backButton;
	Button closeButton;
	TextView titleView;

	/**
	 * Row codes for the switches and count rows. The window rows use the literal codes 1 and 34,
	 * which are passed on as "nBtnId".
	 */
	final int itemSplitWindows = 10;
	final int itemPortraitSplit = 11;
	final int itemRange1 = 12;
	final int itemRange2 = 13;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// Finds the row node that owns the toggled switch view. Views with no node are ignored.
		TreeNode p = TreeNode.fromSwitchView(v);
		if (null == p) return;

		int code = p.code;
		p.selected = checkState;
		if (itemSplitWindows == code) {
			AppSettings.setGpsInfoSplit(checkState);
			// Only the split switch rebuilds the list, because it adds or removes the second
			// window row, the portrait switch and the count rows. The portrait switch only needs
			// its flag updated and a refresh.
			rebuildItems();
		} else if (itemPortraitSplit == code) {
			AppSettings.setGpsInfoSplitPortrait(checkState);
		}
		adapter.notifyDataSetChanged();
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, StringRes.translate("GPS信息窗口"));
		UiHelper.setTextIfChanged(closeButton, StringRes.translate("关闭"));
	}

	public void rebuildItems() {
		items.clear();

		{
			String text = StringRes.format("%s1", StringRes.translate("GPS信息窗口"));
			TreeNode item = new TreeNode(text, 1);
			item.index = 32768;
			items.add(item);
		}
		{
			// The second window row exists only while splitting is on.
			if (AppSettings.gpsInfoSplit) {
				String text = StringRes.format("%s2", StringRes.translate("GPS信息窗口"));
				TreeNode item = new TreeNode(text, 34);
				item.index = 32768;
				items.add(item);
			}
		}

		{
			TreeNode item = new TreeNode("", -1);
			items.add(item);
		}

		{
			String text = StringRes.translate("拆分窗口");
			TreeNode item = new TreeNode(text, itemSplitWindows);
			item.index = 2;
			item.selected = AppSettings.gpsInfoSplit;
			item.slipListener = this;
			items.add(item);
		}
		if (AppSettings.gpsInfoSplit) {
			{
				String text = StringRes.translate("竖屏显示拆分窗口");
				TreeNode item = new TreeNode(text, itemPortraitSplit);
				item.index = 2;
				item.selected = AppSettings.gpsInfoSplitPortrait;
				item.slipListener = this;
				items.add(item);
			}

			{
				TreeNode item = new TreeNode("", -1);
				items.add(item);
			}

			{
				String text = StringRes.translate("窗口1显示条目");
				// The anonymous subclass makes syncValue read the current count from AppSettings,
				// so a count of 5 is shown as "5" on each rebuild.
				TreeNode item = new TreeNode(text, itemRange1) {
					public void syncValue() {
						this.value = StringRes.format("%s", AppSettings.gpsInfoCount1);
					};
				};
				item.index = 32768;
				item.syncValue();
				items.add(item);
			}
			{
				String text = StringRes.translate("窗口2显示条目");
				TreeNode item = new TreeNode(text, itemRange2) {
					public void syncValue() {
						this.value = StringRes.format("%s", AppSettings.gpsInfoCount2);
					};
				};
				item.index = 32768;
				item.syncValue();
				items.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == closeButton) {
			UiHelper.finishCancelled(this);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.titleList);
		titleView = (TextView)findViewById(ViewIds.titleText);
		backButton = (Button)findViewById(ViewIds.backButton);
		closeButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.listView);

		applyLabels();
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		listView.setOnItemClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		rebuildItems();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if (arg0 == listView) {
			Bundle bdl;
			TreeNode item = (TreeNode)items.get(arg2);
			// Rows with index 2 are switches. Tapping anywhere on the row flips it the same way
			// sliding the switch does, passing the opposite of its current state.
			if (item.index == 2) {
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}

			// Separator rows have code -1 and fall through to default. Switch codes also reach
			// default here because they were already handled above.
			switch (item.code) {
			case 1:
			case 34:
				bdl = new Bundle();
				Intent intent = new Intent(this, CustomElementActivity.class);
				bdl.putString("strTitle", item.title);
				bdl.putInt("nBtnId", item.code);
				intent.putExtras(bdl);
				startActivity(intent);
				break;
			case itemRange1:
			case itemRange2: {
				final int menu_code = item.code;
				// One message serves both the dialog and the range check, with bounds 0 and 18
				// matching the test in the callback.
				final String strError = StringRes.formatNumbered(StringRes.translate("显示条目范围必须在(%1 - %2)之间"), 0, 18);
				StringCallback callback = inputText-> {
					// For example, input "25" gives 25, which is over 18, so the error is shown
					// and nothing is saved. Input "7" is saved and the list is rebuilt.
					int iValue = JNIOCommon.atoi(inputText);
					if (iValue < 0 || iValue > 18) {
						oFun.showMessage(this, strError);
						return;
					}
					// menu_code is copied into a final local so the callback can tell which
					// window's count to store.
					if (itemRange1 == menu_code)
						AppSettings.setGpsInfoCount1(iValue);
					else
						AppSettings.setGpsInfoCount2(iValue);
					rebuildItems();
				};
				String currentValue = item.value;
				String hint = StringRes.format("%s:", StringRes.translate("请输入"));
				DialogUtils.showInputDialog(this, callback, item.title, hint, currentValue, strError, null, null, 1);
				break;
			}
			default:
				break;
			}
		}
	}
}
