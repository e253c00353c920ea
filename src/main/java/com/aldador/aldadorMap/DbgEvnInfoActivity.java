/*
 * Shows a list of debug actions and runs the one that is tapped. loadEnvItems builds the list: an
 * export entry whose label shows the count from JNIOCommon.DoGetBakMacInfo, a token-copy entry,
 * and an entry that opens ImportConfigTestActivity. Each TreeNode stores one of the action
 * constants as its code, and onItemClick dispatches on that code. Results from started activities
 * pass through UiHelper.handleActivityResult first, and only unconsumed results reach the switch
 * on the request code.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;

public class DbgEvnInfoActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	TopBarViews titleBar;
	ListView listView;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	/**
	 * These constants double as item codes for dispatch in onItemClick. actionSingleCheck is also
	 * the request code that onActivityResult matches.
	 */
	final int actionSingleCheck = 11;
	final int actionSaveMac = 12;
	final int actionCopyToken = 13;
	final int actionImportConfig = 14;

	void initLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("调试环境信息"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.dbgEvnInfo);

		listView = (ListView) findViewById(ViewIds.listView);
		this.titleBar = new TopBarViews(this);

		initLabels();

		listView.setOnItemClickListener(this);

		titleBar.setClickListeners(this, true);

		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		loadEnvItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void loadEnvItems() {
		items.clear();

		int nCount = JNIOCommon.DoGetBakMacInfo();
		String strText = LangUtil.translate("导出机器码列表");

		// The count is appended only when it exceeds one. For example, 3 adds "(3)" to the label,
		// while 0 or 1 leaves the plain label.
		if (nCount > 1) {
			strText += LangUtil.format("(%d)", nCount);
		}

		TreeNode item = new TreeNode(strText, actionSaveMac);
		item.index = 112;
		items.add(item);

		// The token entry is added only when RomUtil.isAnyRom and JNIOmClient.IsTestManagerLogin
		// are both true. Otherwise the list has just the export and import entries.
		if (RomUtil.isAnyRom()) {
			if (JNIOmClient.IsTestManagerLogin()) {
				strText = LangUtil.format("%s Token", LangUtil.translate("复制"));

				item = new TreeNode(strText, actionCopyToken);
				item.index = 112;
				items.add(item);
			}
		}

		strText = "导入对象容差模式";

		item = new TreeNode(strText, actionImportConfig);
		item.index = 112;
		items.add(item);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		BaseBundle b = UiHelper.getResultExtras(resultCode, data);
		if (b == null) {
			return;
		}
		switch (requestCode) {
		case actionSingleCheck: {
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
			// Finishes with an OK result and no extras, while the left button finishes without
			// setting a result here.
			UiHelper.finishWithOkExtras(this, null);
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

			if (code == actionSingleCheck) {
				SingleCheckActivity.launchFromItem(this, position, item);
			} else if (code == actionSaveMac) {
				// The callback ignores the file name and passes only the chosen path to
				// DoSaveBackMacInfoFile. Its boolean result decides which message is shown.
				StringPairCallback callback = (path, name) -> {
					oFun.showMessage(this,
							LangUtil.translate(JNIOCommon.DoSaveBackMacInfoFile(path) ? "操作成功" : "保存文件失败"));
				};
				DialogUtils.showSaveFileDialog(this, LangUtil.translate("机器码"), "ovdmi", callback);
			} else if (code == actionCopyToken) {
				// Reads the stored "strPushToken" config blob as text. When that text is empty, a
				// message is shown and nothing is copied.
				String strText = DataUtils.bytesToString(JNIOMapSrv.DbGetCfgBlob("strPushToken"));

				if (strText.isEmpty()) {
					oFun.showMessage(this, "Token为空");
					return;
				}

				oFun.copyText(this, strText, strText);
			} else if (code == actionImportConfig) {
				// Opens the import screen with no extras. Its result comes back through
				// onActivityResult, where the default branch leaves the list unchanged.
				UiHelper.startActivityForDefaultResult(this, ImportConfigTestActivity.class, null);
			}
		}
	}
}
