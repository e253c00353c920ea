/*
 * Lists the built-in map overlay configurations held by the native map service and opens an editor
 * for the one the user picks. refreshList rebuilds the shared `items` list from JNIOMapSrv,
 * skipping entries that are null or not flagged for display, and turns each into a four-line text
 * row that carries its config as userData. A row click or row action sends that config as the
 * serializable extra "osCfgData" to SysmapLayerSetActivity under REQUEST_CODE_EDIT.
 * onActivityResult reads the edited config back, writes it to the native service, updates the main
 * activity's layer button and rebuilds the list.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SysmapLayerMgrActivity extends ImmersiveBaseActivity implements 
View.OnClickListener
, AdapterView.OnItemClickListener
, ItemActionListener
{
	TopBarViews titleBar;
	ListView layerList;
	final int REQUEST_CODE_EDIT = 1002;
	/**
	 * Raw list handed to the adapter by reference; refreshList clears and refills this same
	 * instance so the adapter sees the new rows after notifyDataSetChanged.
	 */
	ArrayList items = new ArrayList();
	ListItemAdapter2 adapter = null;
	final int itemType = 12;

	void setTitles() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.L2("\u8bbe\u7f6e\u5185\u7f6e\u5730\u56fe\u53e0\u52a0\u5c42"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.L2("\u5173\u95ed"));
	}

	public void refreshList() {
		items.clear();

		// Hidden or null configs are skipped, so row positions in `items` do not have to match
		// native config indices.
		for (int i = 0; i < JNIOMapSrv.GetnSlc(); ++i) {
			VcSysmapLayerCfg cfg = JNIOMapSrv.GetSysmapLayerCfgByIndex(i);
			if (cfg == null || !JNIOMapSrv.IsSysmapLayerCfgShow(i)) {
				continue;
			}

			String mapName = DateUtil.getMapNameById(cfg.iMapType);
			String layerName = "";
			String color = "";
			String trans = "";
			// With no layer chosen (iLayerID 0 or less) the name, colour and transparency fields
			// stay empty strings.
			if (cfg.iLayerID > 0) {
				layerName = JNIOCommon.GetSysmapLayerName(cfg.iLayerID);
				if (cfg.iMapType == 6 && cfg.bTxtLayerLast != 0) {
					layerName += "\u2191";
				}
				// The comparison uses the whole int, alpha byte included, so 0xFFFFFFFF passes
				// this test while exactly 0x00FFFFFF does not.
				if (cfg.dwClr != 0 && cfg.dwClr != 0xFFFFFF) {
					color = LangUtil.format("0X%06X", cfg.dwClr & 0xFFFFFF);
					// The top byte is alpha; the mask is needed because >> sign-extends. Example:
					// dwClr 0x80FF0000 gives alpha 0x80 = 128, so nTrans = 127 before it is turned
					// into a percentage.
					int nTrans = 255 - ((cfg.dwClr >> 24) & 0xFF);
					int nTran = JNIODef.VALUE_BYTE_TO_PERCENT(nTrans, 0);
					trans = LangUtil.format("%d%%", nTran);
					// A zero percentage is shown as a localized label instead of "0%".
					if (nTran == 0) {
						trans = LangUtil.L2("不透明");
					}
				}
			}
			String str = LangUtil.format("%s: %s\n%s: %s\n%s: %s\n%s: %s",
				LangUtil.L2("名称"), mapName,
				LangUtil.L2("叠加层"), layerName,
				LangUtil.L2("颜色"), color,
				LangUtil.L2("透明度"), trans);
			TreeNode item = new TreeNode(str, itemType);
			// The activity is stored as the row's holder; it implements ItemActionListener, whose
			// onItemAction opens the same editor as a row click.
			item.holder = this;
			item.userData = cfg;
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared handler dealt with the result; only negative
		// values fall through to this activity's own handling.
		int nRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (nRet >= 0) {
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_EDIT: {
			// The key must match the one used when launching the editor and the one
			// SysmapLayerSetActivity puts in its OK result.
			VcSysmapLayerCfg cfg = DataUtils.castObject(bundle.getSerializable("osCfgData"), VcSysmapLayerCfg.class);
			if (cfg != null) {
				// Written to the native service before refreshList, because refreshList reads the
				// values back from there.
				JNIOMapSrv.SetSysmapLayerCfg(cfg.iMapType, cfg.iLayerID, cfg.dwClr, cfg.bTxtLayerLast);
				AppUtils.mainActivity.updateLayerButton();
				refreshList();
			}
		} break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The left button closes with no result; the right one finishes with an OK result and no
		// extras.
		if (v == titleBar.leftButton) {
			finish();
		}
		else if (v == titleBar.rightButton) {
			UiHelper.finishWithOkExtras(SysmapLayerMgrActivity.this, null);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.listWithTitleBar);

		layerList = (ListView)findViewById(ViewIds.listView);

		titleBar = new TopBarViews(this);
		setTitles();

		layerList.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);

		// The adapter has to exist before refreshList runs, since refreshList ends with
		// notifyDataSetChanged on it.
		ListItemAdapter2 listAdapter = new ListItemAdapter2(this, items, DrawableRes.listItemIcon);
		adapter = listAdapter;
		layerList.setAdapter(listAdapter);

		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adView, View view, int nPosition, long id) {
		VcSysmapLayerCfg data;

		if (adView == layerList) {
			TreeNode item = (TreeNode)items.get(nPosition);
			if (item == null) {
				return;
			}

			LangUtil.markUsed(item.code);
			// Only a default branch exists, so every row code opens the editor.
			switch (item.code) {
			default:
				data = DataUtils.castObject(item.userData, VcSysmapLayerCfg.class);
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("osCfgData", data);
					UiHelper.startActivityForResultWithExtras(SysmapLayerMgrActivity.this, SysmapLayerSetActivity.class, REQUEST_CODE_EDIT, bundle);
				}
				break;
			}
		}
	}
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View rowView, TreeNode item, Object actionData) {
		VcSysmapLayerCfg data = DataUtils.castObject(item.userData, VcSysmapLayerCfg.class);
		if (data == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("osCfgData", data);
		UiHelper.startActivityForResultWithExtras(SysmapLayerMgrActivity.this, SysmapLayerSetActivity.class, REQUEST_CODE_EDIT, bundle);
	}
}
