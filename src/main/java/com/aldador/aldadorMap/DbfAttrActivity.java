/*
 * Lists every field of a shape set's table with a check mark, letting the user toggle single
 * fields or invert all of them, then returns the checked fields' raw byte arrays as the result.
 * The shape set and the initially selected fields come from intent extras. If either is missing,
 * the activity finishes before any layout is set. List position i always corresponds to
 * shapeSet.sTableFiled[i], and the confirm handler depends on that to map checked rows back to
 * field bytes. The details button turns field names and every row of sTableValue into strings and
 * opens ShowValueListActivity with them.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DbfAttrActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews titleBar;
	ListView listView;
	TitleBarHelper bottomBar;
	ArrayList items = new ArrayList();
	OptionListAdapter adapter = null;

	final int requestSingleCheck = 11;

	VcShpSet shapeSet;
	byte[][] selectedFields;

	/**
	 * Returns false when the extras, the shape set or the selected-field array is missing, so the
	 * code after a successful call in onCreate can use both fields without null checks.
	 */
	boolean readBundleData() {
		Bundle b = this.getIntent().getExtras();
		if (b == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		shapeSet = DataUtils.getSerializable(b, "oShpPrj", VcShpSet.class);
		selectedFields = OvSerializableObject.getSerializableData(b, "osByte2Arr", byte[][].class);

		if (shapeSet == null || selectedFields == null) {
			AppLog.logDetail(this, "InitBundleData data == null");
			return false;
		}
		return true;
	}

	void initLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("DBF属性"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));

		UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("详情"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!readBundleData()) {
			finish();
			return;
		}

		setContentView(LayoutIds.dbfAttr);

		listView = (ListView) findViewById(ViewIds.listView);
		this.titleBar = new TopBarViews(this);
		bottomBar = new TitleBarHelper(this);

		initLabels();

		listView.setOnItemClickListener(this);

		titleBar.setClickListeners(this, true);
		bottomBar.bindListeners(this, true);

		// The adapter must exist before loadAttrItems runs, because that method ends with
		// adapter.notifyDataSetChanged.
		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);

		loadAttrItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds items with one node per entry of sTableFiled, in the same order. A field starts
	 * checked when MapFunctions.indexOfBytes finds its bytes in selectedFields, so a field passed
	 * in by the caller comes back pre-checked.
	 */
	public void loadAttrItems() {
		items.clear();

		for (byte[] sField : shapeSet.sTableFiled) {
			String label = DataUtils.bytesToString(sField);

			TreeNode item = new TreeNode(label, 0);

			item.index = 1;

			if (MapFunctions.indexOfBytes(selectedFields, sField) >= 0) {
				item.selected = true;
			}

			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value from UiHelper.handleActivityResult means the result was already
		// consumed there, so the request-specific handling below is skipped.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		BaseBundle b = UiHelper.getResultExtras(resultCode, data);
		if (b == null) {
			return;
		}
		switch (requestCode) {
		case requestSingleCheck: {
			// For requestSingleCheck, iData is the list position to update and nSelect is the
			// chosen value index, which syncValueText turns into the node's displayed text.
			int nSelect = b.getInt("nSelect");

			int iData = b.getInt("iData");

			TreeNode item = (TreeNode) items.get(iData);

			if (item != null) {
				item.valueIndex = nSelect;
				item.syncValueText();
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		TopBarViews titleBar = this.titleBar;

		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			// Walks items by position and takes sTableFiled at the same index, so items must not
			// be reordered or filtered relative to sTableFiled.
			ArrayList listSel = new ArrayList();
			int i, nItems = items.size();
			for (i = 0; i < nItems; i++) {
				TreeNode item = (TreeNode) items.get(i);
				if (!item.selected) {
					continue;
				}
				listSel.add(shapeSet.sTableFiled[i]);
			}

			// An empty selection only shows a message, and the activity stays open.
			if (listSel.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("您没有选择任何属性"));
				return;
			}

			Bundle data = new Bundle();
			byte[][] sArr = (byte[][]) DataUtils.toArray(listSel, byte[].class);
			// The result goes under the same "osByte2Arr" key that readBundleData reads, so the
			// returned array has the same shape as the input selection.
			OvSerializableObject.putSerializableData(data, "osByte2Arr", sArr);
			UiHelper.finishOkWithExtras(this, data);
			return;
		} else if (v == bottomBar.leftButton) {
			int i, nItems = items.size();
			// Inverts every check mark. For example, with three fields where only the first is
			// checked, the second and third end up checked and the first unchecked.
			for (i = 0; i < nItems; i++) {
				TreeNode item = (TreeNode) items.get(i);
				item.selected = !item.selected;
			}
			adapter.notifyDataSetChanged();
		} else if (v == bottomBar.rightButton) {
			Bundle data = new Bundle();
			VcShpSet shpSet = shapeSet;
			int i, j, nTables = shpSet.sTableFiled.length, nRows = shpSet.sTableValue.length;

			String[] slistFiled = new String[nTables];
			String[][] slistValue = new String[nRows][];

			for (i = 0; i < nTables; i++) {
				slistFiled[i] = DataUtils.bytesToString(shapeSet.sTableFiled[i]);
			}

			for (i = 0; i < nRows; i++) {
				byte[][] sValue = shapeSet.sTableValue[i];
				// a row never shows more columns than there are fields
				int nCols = Math.min(sValue.length, nTables);

				// Rows can differ in length. With 3 fields, a row holding 5 values keeps 3 strings
				// and a row holding 2 values keeps 2.
				slistValue[i] = new String[nCols];

				for (j = 0; j < nCols; j++) {
					slistValue[i][j] = DataUtils.bytesToString(shapeSet.sTableValue[i][j]);
				}
			}
			OvSerializableObject.putSerializableData(data, "osSlistFiled", slistFiled);
			OvSerializableObject.putSerializableData(data, "osSlistValue", slistValue);

			UiHelper.startActivityForDefaultResult(this, ShowValueListActivity.class, data);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode) items.get(position);
			if (item == null) {
				return;
			}
			int code = item.code;

			LangUtil.discard(code);

			// A tap only flips the row's check mark. Nothing is returned until the title bar's
			// right button confirms.
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
		}
	}
}
