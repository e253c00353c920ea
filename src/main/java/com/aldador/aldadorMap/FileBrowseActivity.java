/*
 * Browses device directories, starting from the path in the "strTextTitle" extra or "/" when none
 * is given. loadFiles rebuilds the shared items list with a header row and one TreeNode per entry,
 * storing the plain name in subtitle and the byte length in key. The buttons change currentPath
 * and reload the list. Tapping a directory row enters it. Tapping a file row reads the file
 * natively and reports whether the bytes read match the stored length. A write-test button writes
 * a probe file in the current directory.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.util.ArrayList;

public class FileBrowseActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * requestOpenCode tags every file row in loadFiles. requestPickCode is checked only in
	 * onActivityResult.
	 */
	final int requestPickCode = 11, requestOpenCode = 12;

	TextView titleView;
	Button backButton; // btn_top_back
	Button refreshButton; // btn_top_ok
	ListView fileListView; // ListView01

	LinearLayout rootLayout;
	LinearLayout sdLayout;
	LinearLayout testLayout;
	LinearLayout dirLayout;
	LinearLayout upLayout;
	Button rootButton;
	Button sdCardButton;
	Button chooseDirButton;
	Button writeTestButton;
	Button parentButton;
	TextView pathTextView;

	String currentPath;

	/**
	 * A raw list of TreeNode objects shared with listAdapter. Index 0 is always the path header
	 * while the list is loaded.
	 */
	ArrayList items = new ArrayList<>();
	ItemListAdapter2 listAdapter = null;
	Bitmap fileIcon = null;
	Bitmap folderIcon = null;

	boolean initExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null) {
			// initExtras always returns true. A missing bundle leaves currentPath null, and
			// onCreate then falls back to "/".
			return true;
		}

		currentPath = bundle.getString("strTextTitle");
		return true;
	}
	
	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("文件浏览器"));
		UiHelper.setTextIfChanged(refreshButton, LangUtil.translate("刷新"));
		
		UiHelper.setTextIfChanged(rootButton, LangUtil.translate("根目录"));
		UiHelper.setTextIfChanged(sdCardButton, LangUtil.translate("SD卡"));
		// These two test labels are set as literal text without translation.
		UiHelper.setTextIfChanged(chooseDirButton, "目录测试");
		UiHelper.setTextIfChanged(writeTestButton, "写测试");
		UiHelper.setTextIfChanged(parentButton, LangUtil.translate("向上"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative return means UiHelper has already handled the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null) {
			return;
		}
		
        if (requestCode == requestPickCode) {
            // iData is used as an index into items, and the node's value is synced before the list
            // is redrawn.
            int nNewValue = bd.getInt("nSelect");
            int iData = bd.getInt("iData");
            TreeNode node = (TreeNode) items.get(iData);
            if(node != null) {
                node.valueIndex = nNewValue;
                node.syncValue();
                listAdapter.notifyDataSetChanged();
            }
        }
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == refreshButton) {
			loadFiles();
		} else if (v == rootButton) {
			currentPath = "/";
			loadFiles();
		} else if (v == sdCardButton) {
			currentPath = "/sdcard";
			loadFiles();
		} else if (v == chooseDirButton) {
            // The entered name is resolved relative to currentPath. Empty input or a non-directory
            // shows a message and leaves the path unchanged.
            InputDialogHelper.showSimpleInputDialog(this, (text) -> {
                if (text == null || text.isEmpty()) {
                    oFun.showMessage(this,
                            LangUtil.translate("不能为空"));
                    return;
                }
                File f = new File(currentPath, text);
                if (f.isDirectory()) {
                    currentPath = f.getAbsolutePath();
                    loadFiles();
                } else {
                    oFun.showMessage(this,
                            LangUtil.translate("不是目录"));
                }
            }, null, null, null, null, null, 0);
		} else if (v == writeTestButton) {
			// Writes "ovtest.txt" inside currentPath through the native doPathWrTest and shows the
			// string it returns.
			String szTest1 = LangUtil.format("%s/%s", currentPath,
					"ovtest.txt");
			String szRet = JNIOMapLib.doPathWrTest(szTest1);
			oFun.showMessage(this, LangUtil.format("%s", szRet));
		} else if (v == parentButton) {
			// getParent() returns null at "/", so the path stays the same there and the list
			// simply reloads.
			File f = new File(currentPath);
			String szParent = f.getParent();
			if (szParent != null) {
				currentPath = szParent;
			}
			loadFiles();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (initExtras() == false) {
			finish();
			return;
		}
		if (currentPath == null) {
			currentPath = "/";
		}

		setContentView(R.layout.layout_file_browse);
		titleView = (TextView) findViewById(R.id.rt_layout_title);
		backButton = (Button) findViewById(R.id.btn_top_back);
		refreshButton = (Button) findViewById(R.id.btn_top_ok);
		fileListView = (ListView) findViewById(R.id.ListView01);

		rootLayout = (LinearLayout) findViewById(R.id.linearLayout_root);
		sdLayout = (LinearLayout) findViewById(R.id.linearLayout_sd_card);
		testLayout = (LinearLayout) findViewById(R.id.linearLayout_test);
		dirLayout = (LinearLayout) findViewById(R.id.linearLayout_dir);
		upLayout = (LinearLayout) findViewById(R.id.linearLayout_up);

		rootButton = (Button) findViewById(R.id.button_root_dir);
		sdCardButton = (Button) findViewById(R.id.button_sd_card);
		chooseDirButton = (Button) findViewById(R.id.button_choose_dir);
		writeTestButton = (Button) findViewById(R.id.button_write_test);
		parentButton = (Button) findViewById(R.id.button_up);
		pathTextView = (TextView) findViewById(R.id.textView_pathname);
		applyLabels();
		UiHelper.setVisibilityIfChanged(refreshButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);

		rootButton.setOnClickListener(this);
		sdCardButton.setOnClickListener(this);
		chooseDirButton.setOnClickListener(this);
		writeTestButton.setOnClickListener(this);
		parentButton.setOnClickListener(this);

		// The adapter and the activity share the same items list, so loadFiles only needs
		// notifyDataSetChanged after refilling it.
		listAdapter = new ItemListAdapter2(this, items);
		listAdapter.headerMode = true;
		fileListView.setAdapter(listAdapter);

		// Aux image 4 is used as the file icon and image 3 as the folder icon in loadFiles.
		fileIcon = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(4,
                AppSettings.auxImageSize), null);
		
		folderIcon = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(3,
                AppSettings.auxImageSize), null);
		loadFiles();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (arg0 == fileListView) {
			// Position indexes items directly, header included. The header's code is -1, so
			// tapping it does nothing.
			TreeNode node = (TreeNode) items.get(position);
			if (node == null) {
				return;
			}
			int nCommandID = node.code;
			LangUtil.trace(nCommandID);
			String szDir = currentPath;
			if (nCommandID == requestOpenCode) {
				File f = new File(szDir, node.subtitle);
				if (f.isDirectory()) {
					currentPath = f.getAbsolutePath();
					loadFiles();
				} else {
					String szFileName = LangUtil.format("%s/%s", currentPath,
							node.subtitle);
					byte[] bFileName = DataUtils.utf8Bytes(szFileName);
                    byte[] bb = JNIOCommon.hreadfile(bFileName);
					if (bb == null) {
						oFun.showMessage(this, LangUtil.translate("失败"));
						return;
					}
					String szOK;
					// The read byte count is compared with f.length(), which loadFiles saved in
					// key. For example, a 2048-byte file read in full shows the same-length
					// message.
					if (bb.length == node.key) {
						szOK = "长度相同";
					} else {
						szOK = "长度不同";
					}
					oFun.showMessage(this, szOK);

				}
			}
		}
	}

	public void loadFiles() {
		items.clear();

		String szText = LangUtil.format("%s: %s", LangUtil.translate("本地路径"),
				currentPath);
		// Code -1 never equals requestOpenCode, which keeps the header row inert.
		TreeNode item = new TreeNode(szText, -1);
		items.add(item);

		File curFile = new File(currentPath);
		// Lists entries sorted by FileSelectActivity with an empty filter string, and the result
		// is iterated directly.
		File[] files = FileSelectActivity.listFilesSorted(curFile, "");

		for (File f : files) {
			String szName = f.getName();
			boolean bIsDir = f.isDirectory();
			// The length is both shown, formatted by hfmtbytes, and kept in key for the comparison
			// in onItemClick.
			long tm = f.length();

			szText = LangUtil.format("%s\n%s", szName, JNIOCommon.hfmtbytes(tm));

			item = new TreeNode(szText, requestOpenCode);
			// Directories are marked pinned and get the folder icon. Files get the file icon.
			item.index = 2;
			item.icon = bIsDir ? folderIcon : fileIcon;
			item.pinned = bIsDir;
			item.subtitle = szName;
			item.key = tm;

			items.add(item);
		}
		listAdapter.notifyDataSetChanged();
	}
}
