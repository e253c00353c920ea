/*
 * Lets the user pick a font file and returns its path. onCreate reads the caller's current path,
 * sets the accepted suffixes, then scanFontDirs fills fontFiles and loadItems turns them into list
 * rows. Files come from the user font directory (if any) and the system font directory. They are
 * kept only if their lowercased name ends in one of the suffixes and, when filterText is set, the
 * native check says the font contains that text. Changing the filter repeats scan and load.
 * Tapping a font row finishes with its path under "strFontPath".
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.util.ArrayList;

public class SelFontFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ItemListAdapter4 adapter;

	ArrayList items = new ArrayList();
	/**
	 * Null means no filtering; an empty dialog entry is mapped back to null.
	 */
	String filterText = null;
	
	/**
	 * Path passed in by the caller, used only to check the matching row.
	 */
	String fontPath = null;


	public final int filterItemType = 26;
	public final int fontItemType = 27;

	public SelFontFileActivity() {
		this.adapter = null;
	}

	/**
	 * Scan results held as TreeNodes carrying name, path and size; loadItems copies them into
	 * fresh rows.
	 */
	ArrayList fontFiles = new ArrayList();
	ArrayList extensions = null;

	boolean readFontPathArg() {
		Bundle b = getIntent().getExtras();
		if (null == b)
			return true;

		this.fontPath = b.getString("strFontPath");
		// An empty string is turned into null so loadItems skips the native same-file comparison.
		if (this.fontPath != null && this.fontPath.isEmpty()) {
			this.fontPath = null;
		}
		return true;
	}

	void setLabels() {
		UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("字体"));
		UiHelper.setTextIfChanged(this.confirmButton, LangUtil.translate("确定"));
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!this.readFontPathArg()) {
			this.finish();
			return;
		}

		setContentView(LayoutIds.title_list);

		this.titleView = (TextView) this.findViewById(ViewIds.title_text);
		this.backButton = (Button) this.findViewById(ViewIds.btn_back);
		this.confirmButton = (Button) this.findViewById(ViewIds.btn_ok);
		this.listView = (ListView) this.findViewById(ViewIds.list_view);

		this.setLabels();

		this.backButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		this.adapter = new ItemListAdapter4(this, this.items);

		this.listView.setAdapter(this.adapter);
		
		// Must be filled before scanFontDirs, because scanFontDir iterates it for every file.
		this.extensions = new ArrayList();
		this.extensions.add("ttf");
		this.extensions.add("ttc");
		this.extensions.add("otf");

		this.scanFontDirs();

		this.loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode item;
		if (parent == this.listView) {
			item = (TreeNode) this.items.get(position);
			if (item == null)
				return;
			int itemType = item.code;
			LangUtil.discard(itemType);

			if (itemType == this.filterItemType) {
				// The current filter is pre-filled in the dialog.
				String value = item.value;

				final SelFontFileActivity me = this;

				InputDialogHelper.showSimpleInputDialog(this, input -> {
					me.filterText = input;
					if (input.isEmpty())
						me.filterText = null;

					// Rescans the directories rather than filtering fontFiles, since the filter is
					// applied during the scan.
					me.scanFontDirs();
					me.loadItems();
				}, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), value, null, null, 0);
			} else if (itemType == this.fontItemType) {
				String strFontPath = item.filePath;
				
				Bundle b = new Bundle();
				b.putString("strFontPath", strFontPath);
				UiHelper.finishOkWithExtras(this, b);
			}
		}
	}

	void scanFontDir(String path) {
		// listFiles returns null for a missing or unreadable directory; size 0 then adds nothing.
		File[] filearr = new File(path).listFiles();
		int size = (filearr != null) ? filearr.length : 0;
		for (int i = 0; i < size; i++) {
			File f = filearr[i];
			// Subdirectories are skipped, not descended into.
			if (f.isDirectory()) {
				continue;
			}
			// Lowercasing makes the suffix test case-insensitive, e.g. "Foo.TTF" becomes "foo.ttf"
			// and matches "ttf"; the row also shows this lowercased name.
			String name = LangUtil.toLower(f.getName());

			boolean isfont = false;
			for (Object o : this.extensions) {
				String str = (String) o;
				if (name.endsWith(str)) {
					isfont = true;
					break;
				}
			}

			if (!isfont) {
				continue;
			}

			String str = f.getPath();

			// A result of zero or less from the native text check excludes the font.
			if (this.filterText != null && JNIOCommon.IsFontHasTxt(this.filterText, str) <= 0) {
				continue;
			}

			long size2 = f.length();

			String info = LangUtil.format("%s\n%s", name, JNIOCommon.hfmtbytes(size2));

			TreeNode item = new TreeNode(info, 0);
			item.fileName = name;
			item.filePath = str;
			item.fileSize = size2;

			this.fontFiles.add(item);
		}
	}

	void scanFontDirs() {
		ArrayList fontdirs = new ArrayList();
		// The user directory is added first, so its fonts are listed before system fonts.
		String str = oFun.getUserFontDir(null);
		if (str != null && !str.isEmpty()) {
			fontdirs.add(str);
		}
		fontdirs.add(JNIOCommon.GetSysFontDir());

		// Cleared before scanning so repeated scans after filter changes do not duplicate entries.
		this.fontFiles.clear();
		int size = fontdirs.size();
		for (int i = 0; i < size; i++) {
			String dirpath = (String) fontdirs.get(i);
			this.scanFontDir(dirpath);
		}
	}

	public void loadItems() {
		this.items.clear();

		TreeNode item;

		String str;
		String str2;
		String info;

		str = LangUtil.translate("您可以输入一些文本以筛选出支持对应文本的字体文件");
		item = new TreeNode(str, -1);
		this.items.add(item);
		
		str = LangUtil.translate("自定义字体存放路径");
		str2 = oFun.getUserFontDir(null);
		info = LangUtil.format("%s:%s", str,str2);
		item = new TreeNode(info, -1);
		this.items.add(item);

		str = LangUtil.translate("过滤器");
		// Overrides refreshDetail so the row's value always mirrors the current filterText; it is
		// called once right away.
		item = new TreeNode(str, this.filterItemType) {
			@Override
			public void refreshDetail() {
				this.value = filterText;
			}
		};
		item.index = 32768;
		item.refreshDetail();
		this.items.add(item);

		item = new TreeNode("", -1);
		this.items.add(item);

		String itemnamefmt = LangUtil.translate("字体");
		String None = LangUtil.translate("无");
		int size = this.fontFiles.size();
		// Shows the number of fonts found, e.g. 12 files gives "12", or a translated placeholder
		// when none were found.
		String itemname = LangUtil.format("%s: %s", itemnamefmt, (size != 0) ? LangUtil.format("%d", size) : None);
		item = new TreeNode(itemname, -1);
		this.items.add(item);

		for (int i = 0; i < size; i++) {
			TreeNode fontFileInfo = (TreeNode) this.fontFiles.get(i);
			String label = fontFileInfo.title;

			item = new TreeNode(label, this.fontItemType);
			item.index = 4096;
			// dataIndex is the font's position in fontFiles, not in items, which also holds the
			// header rows above.
			item.dataIndex = i;
			item.fileName = fontFileInfo.fileName;
			item.filePath = fontFileInfo.filePath;
			item.fileSize = fontFileInfo.fileSize;
			
			// Every row whose file the native check reports as the same as the caller's path is
			// checked.
			if(this.fontPath!=null && JNIOCommon.IsSameFile(this.fontPath, item.filePath)) {
				item.checked = true;
			}

			this.items.add(item);
		}

		this.adapter.notifyDataSetChanged();
	}
}
