/*
 * Edits the size and colour of the GPS position arrow through three rows: size, colour and a reset
 * row. onCreate loads both values from JNIOMapSrv into arrowSize and arrowColor. Every edit
 * changes only these fields and rebuilds the rows from them, and nothing is written back until the
 * confirm button. Size is picked in SingleCheckActivity, whose reply comes back under request code
 * itemSize. Colour comes from a colour-picker callback. The reset row's action, delivered through
 * onItemAction, sets both fields to 0.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetGpsArrowIconActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
	TopBarViews widgets;
	ListView listView;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	/**
	 * A value of 0 in arrowSize or arrowColor is shown as the default entry.
	 */
	int arrowSize = 0;
	int arrowColor = 0;

	/**
	 * Row codes. itemSize also serves as the request code for the size picker reply.
	 */
	final int itemSize = 12;
	final int itemColor = 13;
	final int itemDefault = 14;

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View v, TreeNode item, Object tag) {
		StringRes.consume(item.code);
		switch (item.code) {
		case itemColor:
			pickColor();
			break;
		case itemDefault:
			arrowColor = 0;
			arrowSize = 0;
			rebuildItems();
			break;
		default:
			break;
		}
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(widgets.titleText, StringRes.translate("我的位置箭头图标"));
		UiHelper.setTextIfChanged(widgets.rightButton, StringRes.translate("确定"));
	}

	public void rebuildItems() {
		items.clear();

		/*大小*/
		{
			NameList children = new NameList();
			children.addNamedValue(StringRes.translate("默认"), 0);
			// Adds six pixel sizes after the default entry: 24, 48, 72, 96, 120 and 144.
			for (int i = 24; i <= 144; i += 24)
				children.addNamedValue(StringRes.format("%d%s", i, StringRes.translate("像素")), i);
			TreeNode item = new TreeNode(StringRes.translate("大小"), itemSize);
			item.index = 32768;
			item.bindIntNameData(children);
			// The row is bound to the size list and given arrowSize as its current value before
			// syncValue sets its shown text.
			item.selectIntValue(arrowSize, 0);
			item.syncValue();
			items.add(item);
		}

		/*颜色*/
		{
			TreeNode item = new TreeNode(StringRes.translate("颜色"), itemColor);
			// A colour of 0, or one whose low 24 bits are all set (for example 0xFFFFFFFF), is
			// shown as the default text. Any other colour is shown as a swatch built with
			// ByteUtil.withAlpha.
			if (0 == arrowColor || 0xFFFFFF == (arrowColor & 0xFFFFFF)) {
				item.value = StringRes.translate("默认");
				item.index = 32768;
			} else {
				item.index = 32784;
				item.kind = ByteUtil.withAlpha(arrowColor, true);
				// The colour and reset rows set holder to this, and the reset row's action reaches
				// onItemAction.
				item.holder = this;
			}
			items.add(item);
		}

		/*默认*/
		{
			TreeNode item = new TreeNode(StringRes.translate("默认"), itemDefault);
			item.tip = item.title;
			item.index = 64;
			item.holder = this;
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		BaseBundle dstBdl = UiHelper.getResultExtras(resultCode, data);
		if (dstBdl == null)
			return;
		switch (requestCode) {
		case itemSize: {
			int iSelect = dstBdl.getInt("nSelect");
			// iData is used as the row's position in items, and nSelect as the chosen entry in
			// that row's list.
			int itemIndex = dstBdl.getInt("iData");
			TreeNode item = (TreeNode) items.get(itemIndex);
			if (null == item) break;
			item.valueIndex = iSelect;
			// With the list from rebuildItems, nSelect 0 gives 0 (default) and nSelect 2 gives 48.
			arrowSize = item.getCurrentIntValue();
			item.syncValue();
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	public void onClick(View v) {
		if (v == widgets.leftButton) {
			finish();
		} else if (v == widgets.rightButton) {
			// Size is written before colour, each with its own flag, and only when confirm is
			// pressed.
			JNIOMapSrv.SetGpsArrowSize(arrowSize, false);
			JNIOMapSrv.SetGpsArrowColor(arrowColor, true);
			UiHelper.finishCancelled(this);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.titleList);
		listView = (ListView)findViewById(ViewIds.listView);

		widgets = new TopBarViews(this);
		applyLabels();
		listView.setOnItemClickListener(this);
		widgets.setClickListeners(this, true);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		arrowSize = JNIOMapSrv.GetGpsArrowSize();
		arrowColor = JNIOMapSrv.GetGpsArrowColor();

		rebuildItems();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if (arg0 == listView) {
			TreeNode item = (TreeNode)items.get(arg2);
			if (null == item) return;
			StringRes.consume(item.code);
			switch (item.code) {
			case itemSize:
				SingleCheckActivity.launchFromItem(this, arg2, item);
				break;
			case itemColor:
				pickColor();
				break;
			default:
				break;
			}
		}
	}

	void pickColor() {
		ObjectCallback callback = dstObj->{
			int code = itemColor;
			// If the colour row is no longer in the list, the picked colour is dropped.
			TreeNode item = TreeNode.findByCode(items, code);
			if (null == item) return;
			arrowColor = (Integer)dstObj;
			// A picked 0 or 0xFFFFFF would be displayed as the default, so it is nudged to
			// 0x010000 or 0xFFFFFE and stays a real colour.
			if (0 == arrowColor) arrowColor = 0x010000;
			else if (0xFFFFFF == arrowColor) arrowColor = 0xFFFFFE;
			rebuildItems();
		};
		oFun.showColorPicker(this, arrowColor, callback);
	}
}
