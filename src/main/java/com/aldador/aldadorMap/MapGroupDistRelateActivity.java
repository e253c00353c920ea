/*
 * Shows a three-row list for object id `idObj`: a description row, a rule choice and a distance.
 * It then runs `JNIOMapSrv.DoObjMapGroupMarkAdsorb` in two steps. The rule is picked in
 * `SingleCheckActivity` and returned through `onActivityResult`, and the distance is typed into an
 * input dialog. Both are held in the `selectedOption` and `distance` fields, which `rebuildItems`,
 * `onClick` and the distance row's `syncValue` all read. The right button first calls with the
 * flag `true` to get counts for a summary, then calls with `false` after the user confirms.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapGroupDistRelateActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {

	TopBarViews titleBar;

	ListView listView;
	/**
	 * Positions match the rows built by `rebuildItems`: 0 is the description (code -1), 1 is the
	 * rule and 2 is the distance.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ToggleListAdapter adapter = null;

	int objectId;
	/**
	 * 0 means track points attach to labels and 1 the reverse; it is also the index into the rule
	 * row's option names.
	 */
	int selectedOption = 0;
	/**
	 * Metres, shown as the distance row's value; `onClick` rejects values of 0 or below.
	 */
	double distance = 5;

	/**
	 * These double as the `TreeNode` codes, so `onItemClick` dispatches by the tapped row's code.
	 */
	final int requestCodeSelect = 12;
	final int requestCodeDistance = 13;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper consumed the result, so nothing here runs.
		int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (iRet >= 0) {
			return;
		}
		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null) {
			return;
		}
		switch (requestCode) {
		case requestCodeSelect: {
			int nSelect = extras.getInt("nSelect");
			int iData = extras.getInt("iData");
			// `iData` is used as the position into `items` of the row that launched the selection.
			TreeNode currentNode = items.get(iData);
			if (currentNode == null) {
				return;
			}
			// Both the field and the row are updated, so a later `rebuildItems` and the next
			// `onClick` see the new rule.
			selectedOption = nSelect;
			currentNode.valueIndex = nSelect;
			currentNode.syncValue();
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			if (distance <= 0) {
				oFun.showToast(this, LangUtil.translate("距离必须大于0"));
				return;
			}

			// For example, `selectedOption` 1 gives `false`, so labels attach to track points.
			boolean trackPointToLabel = selectedOption == 0;
			// The counts from this first call, made with `true`, are used only to build the
			// summary and decide whether to ask for confirmation.
			VcSubGroupAdsorb stGroupAdsorb = JNIOMapSrv.DoObjMapGroupMarkAdsorb(objectId, distance, true,
					trackPointToLabel);
			if (stGroupAdsorb == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}

			// Joins four sentences in a fixed order: total, already attached, to attach now, and
			// left unattached.
			String strmsg = LangUtil.format("%s%s%s%s",
					LangUtil.fillPlaceholders(
							LangUtil.translateWithArgPlural("奥维对象", "本文件夹当前一共有%1个[%2]对象，",
									stGroupAdsorb.iTotalObj),
							stGroupAdsorb.iTotalObj,
							trackPointToLabel ? LangUtil.translate("轨迹") : LangUtil.translate("标签")),
					LangUtil.fillPlaceholders(LangUtil.translatePlural("其中已吸附对象有%1个，", stGroupAdsorb.iHasAdsorb),
							stGroupAdsorb.iHasAdsorb),
					LangUtil.fillPlaceholders(LangUtil.translatePlural("本次操作将吸附%1个对象，", stGroupAdsorb.iWillAdsorb),
							stGroupAdsorb.iWillAdsorb),
					LangUtil.fillPlaceholders(LangUtil.translatePlural("还有%1个对象未吸附。", stGroupAdsorb.iNotAdsorb),
							stGroupAdsorb.iNotAdsorb));
			if (stGroupAdsorb.iUnsetGroup > 0) {
				strmsg += LangUtil.format("\n%s",
						LangUtil.fillPlaceholders(
								LangUtil.translateWithArgPlural("奥维对象", "当前还有%1个子文件夹未设置为对象关联",
										stGroupAdsorb.iUnsetGroup),
								stGroupAdsorb.iUnsetGroup));
			}
			// With nothing to do, for example `iTotalObj` 10 and `iWillAdsorb` 0, only an alert is
			// shown and no confirm dialog appears.
			if (stGroupAdsorb.iTotalObj == 0 || stGroupAdsorb.iWillAdsorb == 0) {
				strmsg += LangUtil.format("\n%s!", LangUtil.translate("不需要该操作"));
				oFun.showAlert(this, null, strmsg);
				return;
			}
			strmsg += LangUtil.format("\n%s", LangUtil.translate("确定要继续吗？"));

			final MapGroupDistRelateActivity act = this;
			final boolean dowArg = trackPointToLabel;
			oFun.showConfirm(this, null, strmsg, (dialog, which) -> {
				// `objectId` and `distance` are read when the user confirms; `dowArg` carries the
				// rule chosen at click time.
				VcSubGroupAdsorb result = JNIOMapSrv.DoObjMapGroupMarkAdsorb(objectId, distance, false, dowArg);
				if (result == null) {
					oFun.showToast(act, LangUtil.translate("未知错误"));
					return;
				}
				DialogInterface.OnClickListener okListener =
						(d, w) -> act.finish();
				oFun.showAlertWithListener(act, null, LangUtil.translate("操作成功"), okListener);
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras or a zero id finish the activity before any layout is inflated.
		if (!loadIntentData()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.activityMapGroupDistRelate);

		listView = (ListView) findViewById(ViewIds.listViewItems);
		titleBar = new TopBarViews(this);
		setupButtonLabels();
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		// The adapter must exist before `rebuildItems`, which calls `notifyDataSetChanged` on it.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if (arg0 == this.listView) {
			TreeNode stAction = items.get(arg2);
			if (stAction == null) {
				return;
			}
			int iAction = stAction.code;

			LangUtil.discard(iAction);
			// The description row's code -1 matches no case, so tapping it does nothing.
			switch (iAction) {
			case requestCodeSelect:
				SingleCheckActivity.launchFromItem(this, arg2, stAction);
				break;
			case requestCodeDistance:
				showEditDialog(stAction);
				break;
			}
		}
	}

	boolean loadIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// `getInt` yields 0 when the key is absent, which the next check rejects.
		objectId = bundle.getInt("idObj");

		if (objectId == 0) {
			DebugLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}

	void setupButtonLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("按距离关联标签"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
	}

	/**
	 * Rebuilds all rows from the current fields, so the rule and distance survive a rebuild.
	 */
	public void rebuildItems() {
		items.clear();

		String strTop = LangUtil.translateWithArg("奥维对象",
				"自动查找本文件夹下所有标签与轨迹，将它们按指定距离内的轨迹点执行吸附操作");
		TreeNode topNode = new TreeNode(strTop, -1);
		items.add(topNode);

		ArrayList<String> alOptions = new ArrayList<String>();
		alOptions.add(LangUtil.translate("轨迹点吸附到标签上"));
		alOptions.add(LangUtil.translate("标签吸附到轨迹点上"));
		String strTitle = LangUtil.translate("吸附规则");
		TreeNode ruleNode = new TreeNode(strTitle, requestCodeSelect);
		ruleNode.index = 112;
		ruleNode.names = alOptions;
		// Seeded from `selectedOption` so the rebuilt row keeps the current choice.
		ruleNode.valueIndex = selectedOption;
		ruleNode.syncValue();
		items.add(ruleNode);

		String strDistTitle = LangUtil.format("%s[%s]", LangUtil.translate("距离"), LangUtil.translate("米"));
		// The override formats the live `distance` field, so calling `syncValue` after an edit
		// refreshes the shown text.
		TreeNode distNode = new TreeNode(strDistTitle, requestCodeDistance) {
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(distance);
			}
		};
		distNode.index = 112;
		distNode.syncValue();
		items.add(distNode);
		adapter.notifyDataSetChanged();
	}

	void showEditDialog(TreeNode node) {
		final int code = node.code;
		// The dialog is prefilled with the row's current formatted value.
		String strEditMsg = node.value;
		final TreeNode finalNode = node;

		String title = node.title;
		String message = LangUtil.format("%s:", LangUtil.translate("请输入"));
		InputDialogHelper.showSimpleInputDialog(this, strRet -> {
			// Empty input leaves `distance` and the row unchanged.
			if (strRet.isEmpty())
				return;
			// The text is converted with `ByteUtil.utf8z` and parsed by `JNIOCommon.batof`; any
			// resulting value is accepted here and only checked in `onClick`.
			double value = JNIOCommon.batof(ByteUtil.utf8z(strRet));
			if (code == requestCodeDistance)
				distance = value;
			finalNode.syncValue();
			MapGroupDistRelateActivity.this.adapter.notifyDataSetChanged();
		}, title, message, strEditMsg, null, null, 2);
	}

}
