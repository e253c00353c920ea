/*
 * Lets the user choose between two font options whose labels come from
 * JNIOMultiLang.GetFontOptTxt, and pick a font file when the second option is chosen. onCreate
 * reads the current path from JNIOMapSrv. A non-empty path starts the screen on option 1. Tapping
 * the file row opens SelFontFileActivity under request code itemFontFile, and onActivityResult
 * stores the returned "strFontPath" and rebuilds the rows. Nothing is saved until confirm. Confirm
 * passes the path, or null for option 0, to SetOfontPath, then redraws all maps and closes on
 * success.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetFontFileActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	/**
	 * Index of the chosen font option, 0 or 1. When it is 1, rebuildItems adds the separator and
	 * font-file rows.
	 */
	int selectedIndex = 0;
	/**
	 * Path of the chosen font file. It may be null or empty, which confirm rejects only while
	 * option 1 is selected.
	 */
	String fontPath = null;

	public final int itemFontOption = 26;
	/**
	 * Row code for the font-file row, also used as the request code for SelFontFileActivity so
	 * onActivityResult can match the reply.
	 */
	public final int itemFontFile = 27;

	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, StringRes.translate("字体选项"));
		UiHelper.setTextIfChanged(confirmButton, StringRes.translate("保存"));
	}

	/**
	 * Rebuilds the row list from selectedIndex and fontPath. It uses the adapter, so it must only
	 * run after onCreate has created it.
	 */
	public void rebuildItems() {
		items.clear();
		for (int i = 0; i < 2; i++) {
			String label = JNIOMultiLang.GetFontOptTxt(i);
			TreeNode item = new TreeNode(label, itemFontOption);
			item.index = 4096;
			item.sortOrder = i;
			// Marks the option whose position equals selectedIndex. With selectedIndex 1, the
			// second option is marked and three more rows follow.
			item.selected = i == selectedIndex;
			items.add(item);
		}
		if (selectedIndex == 1) {
			TreeNode sepItem = new TreeNode("", -1);
			items.add(sepItem);
			TreeNode fontFileItem = new TreeNode(StringRes.translate("字体文件"), itemFontFile);
			fontFileItem.index = 32768;
			// Only the file-name part of the path is shown as the row's value.
			fontFileItem.value = JNIOCommon.GetPathFileName(fontPath);
			items.add(fontFileItem);
		}
		adapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 or more means the helper already handled this result, so it is not
		// processed again here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		BaseBundle dstBdl = UiHelper.getResultExtras(resultCode, data);
		if (dstBdl == null)
			return;
		if (requestCode == itemFontFile) {
			fontPath = dstBdl.getString("strFontPath");
			rebuildItems();
		}
	}

	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == confirmButton) {
			String path = null;
			// Option 0 leaves path null, so the server gets no font file. Option 1 needs a
			// non-empty path first.
			if (0 != selectedIndex) {
				if (null == fontPath || fontPath.isEmpty()) {
					oFun.showMessage(this, StringRes.translate("字体文件为空"));
					return;
				}
				path = fontPath;
			}
			// The maps are redrawn and the screen closed only when the server accepts the path. On
			// failure the screen stays open with an error message.
			if (JNIOMapSrv.SetOfontPath(path)) {
				JNIOmClient.RedrawAllMap();
				UiHelper.finishCancelled(this);
			} else {
				oFun.showMessage(this, StringRes.translate("加载字体文件失败, 未保存字体选项的配置"));
			}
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
		confirmButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.listView);

		applyLabels();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		fontPath = JNIOMapSrv.GetOfontPath(true);
		if(null != fontPath && !fontPath.isEmpty()) selectedIndex = 1;

		// Must run after fontPath and selectedIndex are loaded so the first build shows the saved
		// choice.
		rebuildItems();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if (arg0 == listView) {
			Bundle bdl;
			TreeNode item = (TreeNode)items.get(arg2);
			if (null == item) return;
			StringRes.consume(item.code);
			switch (item.code) {
			case itemFontOption:
				// sortOrder holds the option's position i from rebuildItems, so it becomes the new
				// selectedIndex.
				selectedIndex = item.sortOrder;
				rebuildItems();
				break;
			case itemFontFile:
				bdl = new Bundle();
				bdl.putString("strFontPath", fontPath);
				UiHelper.startActivityForResultWithExtras(this, SelFontFileActivity.class, itemFontFile, bdl);
				break;
			default:
				break;
			}
		}
	}
}
