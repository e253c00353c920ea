/*
 * Option screen for renaming attachments after their linked sign, where a switch chooses whether
 * the sign's path is used. buildItems rebuilds the rows each time the switch changes, and it adds
 * a row for the string that replaces the path character / only while usePath is set. The right
 * button returns bUsePath to the caller, plus sSepRep when usePath is on.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class SignAttaNameBySignActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {

	TopBarViews views;
	ListView listView;
	/**
	 * Row codes that the switch and item click handlers act on.
	 */
	final int pathOptionType = 12;
	final int replaceCharType = 13;
	boolean usePath;
	/**
	 * Starts empty. Only input that passes the length and character check in editReplacement
	 * replaces it.
	 */
	String separator = "";
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	@Override
	public void onSlipChanged(View soureView, boolean checkState) {
		TreeNode item = TreeNode.fromSwitchView(soureView);
		if (item == null) {
			return;
		}
		switch (item.code) {
			case pathOptionType:
				this.usePath = checkState;
				buildItems();
				break;
		}
	}

	void setLabels() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("将名称修改成关联标签名称"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
	}

	void buildItems() {
		items.clear();

		TreeNode header = new TreeNode(
				LangUtil.translate("将选定附件的名称修改为附件所关联的标签名称或路径"), -1);
		items.add(header);

		// Switch row
		final TreeNode opt = new TreeNode(
				LangUtil.translate("使用关联标签路径替换名称"), pathOptionType);
		// onItemClick uses index 111 to find the switch row and flip it when the row is tapped.
		opt.index = 111;
		opt.selected = this.usePath;
		opt.slipListener = this;
		items.add(opt);

		if (this.usePath) {
			TreeNode itemR = new TreeNode(
					LangUtil.translate("将路径字符/替换为"), replaceCharType) {
				@Override
				public void syncValue() {
					value = separator;
				}
			};
			// Row with a value text
			itemR.index = 112;
			itemR.syncValue();
			items.add(itemR);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == views.leftButton) {
			finish();
		} else if (v == views.rightButton) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("bUsePath", this.usePath);
			// The separator is returned only in path mode.
			if (this.usePath) {
				bundle.putString("sSepRep", this.separator);
			}
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.list_with_title);

		listView = (ListView) findViewById(ViewIds.list_main);
		views = new TopBarViews(this);

		setLabels();

		listView.setOnItemClickListener(this);

		views.setClickListeners(this, true);

		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		buildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if (l == listView) {
			TreeNode itemData = (TreeNode) items.get(position);
			if (itemData == null) {
				return;
			}

			// Tapping the switch row flips it through the same listener that handles sliding the
			// switch.
			if (itemData.index == 111) {
				itemData.slipListener
						.onSlipChanged(itemData.switchButton, !itemData.selected);
			}

			final int type;
			type = itemData.code;
			LangUtil.discard(type);

			switch (type) {
				case replaceCharType:
					editReplacement(itemData);
					break;
			}
		}
	}

	/**
	 * Empty input is ignored and keeps the old value. For the replacement row the text must fit in
	 * 3 UTF-8 bytes, so "abc" or a single CJK character passes while "abcd" does not. The text
	 * must also contain none of the listed file name characters. Valid input updates separator and
	 * then the row value.
	 */
	void editReplacement(TreeNode item) {
		final int type = item.code;
		String valueText = item.value;
		InputDialogHelper.showSimpleInputDialog(this,
				input -> {
					if (input.isEmpty()) {
						return;
					}

					byte[] utf8 = DataUtils.utf8Bytes(input);
					if (type == replaceCharType) {
						// At most 3 bytes and no characters forbidden in file names
						String disallowedChars = JNIODef.WIN_NOT_ALLOW_FILE_NAME_CHAR();
						if (utf8.length > 3 || JNIOCommon.hstrhcharset(input, disallowedChars)) {
							oFun.showToast(SignAttaNameBySignActivity.this,
									LangUtil.fillPlaceholders(
											LangUtil.translate("替换字符不能超过3个字符且不能含有%1特殊字符"),
											disallowedChars));
							return;
						}

						separator = input;
					}

					item.syncValue();
					adapter.notifyDataSetChanged();
				},
				item.title,
				LangUtil.format("%s:", LangUtil.translate("请输入")),
				valueText, null, null, 0);
	}

}
