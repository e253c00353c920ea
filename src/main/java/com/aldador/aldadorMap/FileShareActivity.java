/*
 * Offers a file-sharing list with two rows: a multi-file share row coded 21100 and a send-by-mail
 * row coded 13. Tapping a row opens FileSelectActivity and uses the row's code as the request
 * code. onActivityResult then dispatches on that code. Codes 12 and 13 read a single "strPath" and
 * share it to WeChat or mail, while 21100 reads a path list plus an all-images flag and passes
 * them to oFun.shareFiles.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class FileShareActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
    /**
     * These request codes double as the row codes set in loadItems and tested in onItemClick.
     */
    final int requestWeChatCode = 12, requestMailCode = 13;

    TopBarViews shareViews;
	ListView listView; // ListView01
	ArrayList items = new ArrayList<>();
	ToggleListAdapter listAdapter = null;

	void applyLabels() {
		UiHelper.setTextIfChanged(shareViews.titleText, LangUtil.translate("文件分享"));
		UiHelper.setTextIfChanged(shareViews.rightButton, LangUtil.translate("关闭"));
	}

	public void loadItems() {
        items.clear();
        // 21100 serves as both the row code and the request code for the multi-file picker.
        TreeNode item = new TreeNode(LangUtil.translate("文件分享"), 21100);
        item.index = 112;
        items.add(item);

        item = new TreeNode(LangUtil.translate("发送邮件"), requestMailCode);
        item.index = 112;
        items.add(item);

        listAdapter.notifyDataSetChanged();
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

		if (requestCode == requestWeChatCode || requestCode == requestMailCode) {
			String strPath = bd.getString("strPath");
			// Returns early if the path is missing or its UTF-8 bytes are null.
			byte[] _strPath = DataUtils.utf8Bytes(strPath);
			if (strPath == null || _strPath == null) {
				return;
			}
			long nFileLen = JNIOCommon.hgetfilelen64(_strPath);
			// The limit is 10*1024*1024 = 10485760 bytes. A WeChat file (request 12) of that size
			// or larger is refused, while mail has no size check.
			if (requestCode == 12 && nFileLen >= 10*1024*1024) {
				oFun.showMessage(this, LangUtil.fillPlaceholders(
						LangUtil.translate("文件大小不能超出%1"),
						JNIOCommon.hfmtbytes(10*1024*1024)));
				return;
			}
			if (requestCode == 12) {
				oFun.shareFileToWeChat(this, strPath);
			} else {
				// The mail subject is the file-name part of the selected path.
				String szTitle = JNIOCommon.GetPathFileName(strPath);
				oFun.sendFileByMail(this, strPath, szTitle);
			}
		} else if (requestCode == 21100){
			// The list is read under the key exactly as spelled here. A missing or empty list ends
			// handling without a message.
			ArrayList<String> saPathList = bd.getStringArrayList("saPathLiat");
			boolean bAllImage = bd.getBoolean("bAllImage", false);
            if (saPathList == null || saPathList.isEmpty()) return;
			String[] sArr = saPathList.toArray(new String[0]);
			oFun.shareFiles(this, sArr, bAllImage);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shareViews.leftButton) {
			finish();
		} else if (v == shareViews.rightButton) {
			// The right button closes the activity with an OK result and no extras. The left
			// button closes it without setting a result.
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_file_share);
		listView = (ListView) findViewById(R.id.ListView01);
		shareViews = new TopBarViews(this);
		applyLabels();

		listView.setOnItemClickListener(this);
		
		shareViews.setClickListeners(this, true);

		listAdapter = new ToggleListAdapter(this, items);
		listView.setAdapter(listAdapter);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (arg0 == listView) {
			TreeNode node = (TreeNode) items.get(position);
			if (node == null) {
				return;
			}
			int nCommandID = node.code;
			LangUtil.trace(nCommandID);
			if (nCommandID == requestWeChatCode || nCommandID == requestMailCode) {
				// Only code 12 needs WeChat, so the install check runs before the file picker
				// opens.
				if (nCommandID == 12) {
					IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
					if (wxApi.isWXAppInstalled() == false) {
						oFun.showMessage(this,
								LangUtil.translate("微信应用程序未安装"));
						return;
					}
				}

				UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, nCommandID, null);
			} else if (nCommandID == 21100){
				// The multi-file path needs file permission. If checkFilePermission returns false,
				// nothing is launched.
				if (!oFun.checkFilePermission(this)) {
					return;
				}

				Bundle bd = new Bundle();
				// Asks FileSelectActivity for multiple selection, and the paths come back under
				// "saPathLiat".
				bd.putBoolean("bMultiFile", true);
				UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, nCommandID, bd);
			}
		}
	}
}
