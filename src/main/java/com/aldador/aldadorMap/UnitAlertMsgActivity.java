/*
 * Shows a list of alert records passed in through static fields. A caller sets pendingAlerts
 * before starting the activity; onCreate copies the array, clears both statics, binds the toolbar
 * and list, and loads the alerts through setAlerts. Each row shows up to five "label : value"
 * lines and hides those that have no value.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class UnitAlertMsgActivity extends ImmersiveBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView alertList;
	TopBarViews toolbar;
	ArrayList<DbUnitRailAlert> alerts = new ArrayList<DbUnitRailAlert>();
	AlertListAdapter adapter = null;
	/**
	 * Static handoff fields; onCreate clears both of them.
	 */
	public static String pendingTitle;
	public static DbUnitRailAlert[] pendingAlerts;

	void initTitle() {
		UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("报警统计结果"));
	}

	/**
	 * Replaces the list contents and skips null entries. The adapter must already exist, which
	 * onCreate ensures by creating it first.
	 */
	public void setAlerts(final DbUnitRailAlert[] array) {
		alerts.clear();
		for (DbUnitRailAlert a : array) {
			if (a == null)
				continue;

			alerts.add(a);
		}

		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		if (v == toolbar.leftButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.unitAlertMsg);

		// Without pending alerts, onCreate returns after inflating the layout, leaving the list,
		// toolbar and adapter unset.
		if (pendingAlerts == null)
			return;

		// The statics are cleared after copying so that a later launch does not show this data
		// again.
		DbUnitRailAlert[] effectiveAlerts = pendingAlerts;
		pendingTitle = null;
		pendingAlerts = null;

		alertList = (ListView) findViewById(ViewIds.alertListView);
		toolbar = new TopBarViews(this);

		initTitle();
		toolbar.setClickListeners(this, false);

		// The adapter wraps the alerts list itself, so changes made by setAlerts appear after
		// notifyDataSetChanged.
		adapter = new AlertListAdapter(this, LayoutIds.unitAlertItem, alerts);
		alertList.setAdapter(adapter);
		alertList.setOnItemClickListener(this);

		setAlerts(effectiveAlerts);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class AlertListAdapter extends ArrayAdapter {
		LayoutInflater inflater;
		List items;
		int layoutRes;

		@SuppressWarnings("unchecked")
		public AlertListAdapter(Context context, int layoutId, List objects) {
			super(context, layoutId, objects);

			this.inflater = LayoutInflater.from(context);
			this.items = objects;
			this.layoutRes = layoutId;
		}

		public View getView(int position, View viewIn, ViewGroup parent) {
			View view = viewIn;
			// Reuses a recycled row and inflates a new one only when none is passed in.
			if (view == null)
				view = inflater.inflate(layoutRes, null);
			DbUnitRailAlert a = (DbUnitRailAlert) items.get(position);

			TextView value1 = (TextView) view.findViewById(ViewIds.itemText1);
			TextView value2 = (TextView) view.findViewById(ViewIds.itemText2);
			TextView value3 = (TextView) view.findViewById(ViewIds.itemText3);
			TextView value4 = (TextView) view.findViewById(ViewIds.itemText4);
			TextView value5 = (TextView) view.findViewById(ViewIds.itemText5);

			ImageView img = (ImageView) view.findViewById(ViewIds.itemImage);
			UiHelper.setVisibilityIfChanged(img, View.GONE);

			TextView[] arTxt = new TextView[] { value1, value2, value3, value4,
					value5 };

			UiHelper.setVisibilityIfChanged(img, View.GONE);

			String strTime = DateUtil.formatDateTime(a.iTime,
					"yyyy/mm/dd hh:mi:ss");
			// The unit name comes from the client's unit list; an unknown id leaves it null and
			// hides the device line.
			VcUnitList pItem = JNIOmClient.GetUnitListItem(true, a.idUnit);
			String strUname = null;
			if (pItem != null)
				strUname = DataUtils.bytesToString(pItem.strUname);
			// Indexed by iType: 1 enter, 2 leave, 3 move, 4 still. Type 0 maps to "", so its line
			// shows an empty value, and out-of-range types give null and hide the line.
			String[] strTypeArray = new String[] { "",
					LangUtil.translate("进入"), LangUtil.translate("离开"),
					LangUtil.translate("移动"), LangUtil.translate("静止") };
			String strType = null;
			if (a.iType >= 0 && a.iType < strTypeArray.length)
				strType = strTypeArray[a.iType];
			String strMsg = DataUtils.bytesToString(a.strMsg);
			// Types 3 and 4 replace the stored message with fixed state text.
			if (a.iType == 3)
				strMsg = LangUtil.translate("进入移动状态");
			else if (a.iType == 4)
				strMsg = LangUtil.translate("进入静止状态");
			String strRead = null;
			// A status line appears only for unread alerts (flag 0); other flags leave it null and
			// hidden.
			if (a.iReadFlag == 0)
				strRead = LangUtil.translate("未读");

			String[] strLblArray = new String[] { LangUtil.translate("时间"),
					LangUtil.translate("设备"), LangUtil.translate("动作"),
					LangUtil.translate("内容"), LangUtil.translate("状态") };
			String[] strVlArray = new String[] { strTime, strUname, strType,
					strMsg, strRead };

			// Labels and values are parallel arrays that pair by index. Visibility is reset on
			// every call because rows are recycled, and text is written only for visible lines.
			for (int i = 0; i < arTxt.length; i++) {
				int iVisibility = View.GONE;
				if (strVlArray[i] != null)
					iVisibility = View.VISIBLE;
				UiHelper.setVisibilityIfChanged(arTxt[i], iVisibility);

				String strTxt = strVlArray[i];
				if (strTxt != null) {
					UiHelper.setTextIfChanged(arTxt[i], LangUtil.format("%s : %s",
							strLblArray[i], strTxt));
				}
			}

			return view;
		}
	}
}
