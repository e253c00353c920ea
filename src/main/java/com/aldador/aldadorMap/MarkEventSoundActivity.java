/*
 * Lists the sound alerts held by the native map service and lets the user add one from an mp3 file
 * or a recording, then play, rename or delete each. refreshList rebuilds the shared items list
 * from native indices and notifies the adapter, and every change (add, rename, delete) ends by
 * calling it again. Picker and recorder results return through onActivityResult, where recordings
 * are first saved natively before being added. The playing flag links the play action to
 * onDestroy, which stops the shared player only when this screen started playback.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.AudioQueuePlayer;
import com.aldador.aldadorLib.NamedCallbackList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MarkEventSoundActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
	TopBarViews topBarViews;
	ListView listView;
	
	/**
	 * Holds TreeNode rows; the adapter is built over this same instance, so refreshList clears and
	 * refills it in place rather than replacing it.
	 */
	ArrayList items = new ArrayList();
	
	OptionListAdapter adapter = null;
	boolean playing = false;
	/**
	 * Distinguishes the file picker's result from the recorder's in onActivityResult.
	 */
	final int fileRequestCode = 1001;
	final int recordRequestCode = 1002;

	@Override
	public void onItemAction(ArrayAdapter adapter, int which, View view, TreeNode item, Object extra) {
		VcSoundAlertInfo info = DataUtils.castObject(item.userData, VcSoundAlertInfo.class);
		// A row whose userData does not cast to a sound alert gets no menu.
		if(info == null) return;
		showItemMenu(which, info);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shared result handling goes first; a non-negative return means it consumed the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if(bundle == null) return;

		if(requestCode != fileRequestCode && requestCode != recordRequestCode) {
			return;
		}

		String strAlertSrcPath = bundle.getString("strPath");

		if (requestCode == recordRequestCode) {
			long[] dwFileTranId = new long[1];
			int dwTNow = JNIOmClient.GetSrvTime();
			// Saves the recording natively; on a positive transfer id whose saved path resolves,
			// that path replaces the recorded one, otherwise the recorder's path is added as is.
			int nRet = JNIOCommon.NamedSaveMapSaBuf(DataUtils.utf8Bytes(strAlertSrcPath), dwFileTranId, 3, dwTNow);
			if(nRet < 0) {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			String[] p_strSavePath = new String[1];
			if(dwFileTranId[0] > 0 && oFun.getSavedFilePath(this, dwFileTranId[0], p_strSavePath, true)) {
				strAlertSrcPath = p_strSavePath[0];
			}
		}

		int nRet = JNIOMapSrv.AddSoundAlertBuf(strAlertSrcPath);
		if(nRet != 0) {
			// Zero means added; -2 or lower reports empty content, -1 a read failure, and any
			// positive value is replaced below by the already-exists message naming the file, e.g.
			// 3 gives "[name] already exists".
			String strMsg = nRet < -1 ? LangUtil.translate("文件内容为空") : LangUtil.translate("读取文件失败");
			if(nRet > 0) {
				String strName = JNIOCommon.GetPathFileName(strAlertSrcPath);
				strMsg = LangUtil.fillPlaceholders(LangUtil.translate("文件[%1]已存在"), strName);
			}
			oFun.showMessage(this, strMsg);
			return;
		}
		// Refresh only after a successful add so the new alert appears.
		refreshList();

		return;
	}

	@Override
	public void onClick(View v) {
		if(v == topBarViews.leftButton) {	//返回
			UiHelper.finishOkWithExtras(this, null);
		}
		else if (v == topBarViews.rightButton) {
			String[] nameArray = new String[]{LangUtil.translate("文件"), LangUtil.translate("录音")};
			oFun.showListDialog(this, nameArray, LangUtil.translate("添加"), Gravity.CENTER, -1, (dialog, which) -> {
				// Choice 0 opens the picker filtered to mp3 files, any other the recorder; both
				// answers come back through onActivityResult.
				if (which == 0) {
					//选择MP3文件
					Bundle args = new Bundle();
					args.putStringArray("strPatten", new String[]{"mp3"});
					UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, fileRequestCode, args);
				} else {
					//录音
					UiHelper.startActivityForResultWithExtras(this, RecordAudioActivity.class, recordRequestCode, null);
				}
				dialog.dismiss();
			}, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.listWithTitle);

		listView = (ListView)findViewById(ViewIds.listView);
		topBarViews = new TopBarViews(this);
		setLabels();
		listView.setOnItemClickListener(this);
		topBarViews.setClickListeners(this, true);

		adapter = new OptionListAdapter(this, items);
		adapter.defaultStyle = android.R.style.TextAppearance_Small;

		listView.setAdapter(adapter);

		// Fills the list once the adapter is attached.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		AudioQueuePlayer audioPlayer = ActivityHolder.audioOutput;
		// Stops the shared player only if this screen enqueued audio, leaving playback started
		// elsewhere alone.
		if(audioPlayer != null && playing) {
			playing = false;
			audioPlayer.stop(true);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode) items.get(position);
			if(item == null) return;

			LangUtil.debugPrint(item.title);
			// A plain tap only logs the title; the alert menu is reached through onItemAction.
			ActivityHolder.checkAppReady(this);
		}
	}
	
	void setLabels() {
		UiHelper.setTextIfChanged(topBarViews.titleText, LangUtil.translate("GPS事件声音管理"));
		UiHelper.setTextIfChanged(topBarViews.rightButton, LangUtil.translate("添加"));
	}

	public void refreshList()
	{
		items.clear();

		int dwStartIdx = JNIOMapSrv.GetSoundAlertCount(true);
		int dwEndIdx = JNIOMapSrv.GetSoundAlertCount(false);
		// Start comes from the count with true and end from the count with false; with 2 and 5,
		// indices 2, 3, 4 are shown as numbers 1, 2, 3.
		for(int i = dwStartIdx;i < dwEndIdx; i++) {
			VcSoundAlertInfo info = JNIOMapSrv.GetSoundAlertByIdx(i);

			String label = "";
			label += LangUtil.format("%s: %d",LangUtil.translate("序号"), i - dwStartIdx + 1);
			label += LangUtil.format("\n%s: %s", LangUtil.translate("名称"), DataUtils.bytesToString(info.strName));
			label += LangUtil.format("\n%s: %s", LangUtil.translate("大小"), JNIOCommon.hfmtbytes(info.nDataLen));

			TreeNode node = new TreeNode(label, 0);
			node.index = 4;
			node.tag = DrawableRes.listItemIcon;
			// The alert id goes into lastTime, and the whole info into userData for onItemAction.
			node.lastTime = info.id;
			node.userData = info;
			node.holder = this;

			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}

	void showItemMenu(int idx, VcSoundAlertInfo info) {
		NamedCallbackList menuCallbacks = new NamedCallbackList();

		menuCallbacks.addNamedCallback(LangUtil.translate("播放"), () -> {
			byte[] data = JNIOMapSrv.GetSoundAlertBuf(info.id);
			AudioQueuePlayer audioPlayer = ActivityHolder.audioOutput;
			if(audioPlayer != null) {
				playing = true;
				// ByteBuffer.wrap shares the native buffer without copying; with no player nothing
				// plays and playing stays unchanged.
				audioPlayer.enqueue(ByteBuffer.wrap(data), 0);
			}
		});
		menuCallbacks.addNamedCallback(LangUtil.translate("修改名称"), () -> {
			renameItem(info);
		});
		menuCallbacks.addNamedCallback(LangUtil.translate("删除"), () -> {
			// Deleting renumbers the remaining rows, so the list is rebuilt at once.
			JNIOMapSrv.DelSoundAlert(info.id);
			refreshList();
		});

		String fmt = LangUtil.translate("菜单");
		// idx is the row position from onItemAction, shown one-based beside the alert name.
		String strTitle = LangUtil.format("%s(%d. %s)", fmt, idx + 1, DataUtils.bytesToString(info.strName));
		DialogUtils.showSingleChoiceDialog(this, strTitle, menuCallbacks);
	}

	void renameItem(VcSoundAlertInfo info) {
		String title = LangUtil.translate("修改名称");
		String prompt = LangUtil.format("%s:", LangUtil.translate("请输入名称"));
		String defText = DataUtils.bytesToString(info.strName);
		DialogUtils.showSimpleInputDialog(this, (name) -> {
			// Applies the entered name to the alert by id, then reloads so the row label shows it.
			JNIOMapSrv.SetSoundAlertName(info.id, name);
			refreshList();
		}, title, prompt, defText, null, null, 0);
	}
}
