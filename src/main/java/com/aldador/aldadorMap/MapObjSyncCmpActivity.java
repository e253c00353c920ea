/*
 * Runs a sync analysis for one map-object group and lists what the sync would change, locally and
 * in the cloud. onCreate reads the group, sync type and company flag from the extras, registers
 * for command callbacks, starts the native sync thread and shows a cancellable progress dialog.
 * The thread then reports through onStateChanged. Each report adds a row to the local or cloud
 * change list through addChangeItem, and rebuildItems turns both lists into the ListView rows.
 * Analysis ends when a report has a nonzero state, when the dialog is cancelled or when the
 * activity is destroyed; each of these undoes the callback registration.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MapObjSyncCmpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, StateListener {
	/**
	 * Set from the extras "idGroup", "iSyncType" and "bCompany"; InitBundleData rejects a group or
	 * type of zero.
	 */
	public int groupId = 0;
	public int syncType = 0;
	boolean isCompany = false;
	TextView titleView;
	Button backButton, syncButton;
	ListView listView;
	/**
	 * The adapter holds this same list, so rebuildItems clears and refills it in place and then
	 * notifies the adapter rather than replacing it.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ToggleListAdapter adapter = null;
	@Override
	public void onStateChanged(int cmdID, NativeHandle data) {
		// Only command 4 is handled. A nonzero kind means the analysis is over: the list is
		// rebuilt once more so the last entries show, the callback is unregistered, and the dialog
		// switches to a finished message with a close button.
		if(cmdID == 4) {
			int iState = data.kind;
			rebuildItems();
			if (0 != iState) {
				OmCmdCallback.RegCtxCmdCallback(false, this);
				if (progressDialog != null) {
					progressDialog.setMessage(LangUtil.translate("分析完毕"));
					progressDialog.setPositiveText(LangUtil.translate("关闭")); 
					progressDialog.refresh();
				}
				return;
			}
			VcSyncThreadParam pParam = JNIOmClient.GetSyncThreadParam(isCompany);
			// An iRunFlag of 0 means the thread is not running, so nothing is recorded or shown.
			if (0 == pParam.iRunFlag)
				return;
			// Rebuilding the whole list is costly, so it happens only when addChangeItem's 500 ms
			// throttle allows it.
			if (addChangeItem(pParam))
				rebuildItems();
			if (null != progressDialog) {
				String strPart2 = LangUtil.format("%s/%s", DataUtils.asText(pParam.strCurrentPath), DataUtils.asText(pParam.strCurrentName));
				String strkey;
				// Running types 1 to 3 show the local-analysis hint; every other value, including
				// 4 and 5, shows the cloud-analysis hint.
				switch (pParam.iRunningType) {
				case 1:
				case 2:
				case 3:
					strkey = LangUtil.translate("正在分析本地改动");
					break;
				default:
					strkey = LangUtil.translate("正在分析云端更改");
					break;
				}
				String strHint = LangUtil.format("%s: %s", strkey, strPart2);
				progressDialog.setMessage(strHint);
				progressDialog.refresh();
			}
		}
	}
	/**
	 * Returns false if there are no extras or if the group or type is zero; onCreate then finishes
	 * before any layout is set.
	 */
	boolean InitBundleData() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		if(null == b) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		groupId = b.getInt("idGroup");
		syncType = b.getInt("iSyncType");
		isCompany = b.getBoolean("bCompany");
		if(0 == groupId || 0 == syncType) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		
		return true;
	}
	void refreshTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("同步分析"));
		UiHelper.setTextIfChanged(syncButton, LangUtil.translate("开始同步"));
	}
	@Override 
	public void onClick(View v) {
		if(v == backButton) this.finish();
		else if(v == syncButton) {
			// The title-bar button stops the sync thread and closes this screen with a cancelled
			// result.
			JNIOmClient.StopSyncThread(isCompany);
			UiHelper.finishCancelled(this);
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(false == InitBundleData()) { finish(); return; }
		setContentView(LayoutIds.titleBarList);

		titleView = (TextView)this.findViewById(ViewIds.tv_title);
		backButton = (Button)this.findViewById(ViewIds.btn_titleLeft);
		syncButton = (Button)this.findViewById(ViewIds.btn_titleRight);
		listView = (ListView)this.findViewById(ViewIds.listView_content);
		refreshTexts();
		UiHelper.setVisibilityIfChanged(syncButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		// Picks the hint for sync types 1 to 6; type 6 combines the texts of types 3 and 4. Any
		// other type leaves hintTxt null, and rebuildItems uses it as a row title unchanged.
		syncTypeTxt = JNIOMultiLang.GetMapObjSyncTxt(syncType);
		if(syncType == 2)
		{
			hintTxt = LangUtil.translate("从云端下载对象合并入本地：下载云端多出来的对象，如果有相同对象则保留最新的。");
		}
		else if(syncType == 1)
		{
			hintTxt = LangUtil.translate("从云端下载对象覆盖本地：执行覆盖操作后，本地数据将与云端完全一样。");
		}
		else if(syncType == 5)
		{
			hintTxt = LangUtil.translate("将本地对象上传合并入云端：上传本地多出来的对象，如果有相同对象则保留最新的");
		}
		else if(syncType == 4)
		{
			hintTxt = LangUtil.translate("将本地对象上传覆盖云端：执行覆盖操作后，云端数据将与本地完全一样。");
		}
		else if(syncType == 3)
		{
			hintTxt = LangUtil.translate("将云端变化更新到本地：如果云端上的数据自上一次更新操作后发生了变化，则将变化部份更新到本地。");
		}
		else if(syncType == 6)
		{
			hintTxt = LangUtil.format("%s = %s + %s\n\n%s\n%s",
					LangUtil.translate("一键智能同步"),
					JNIOMultiLang.GetMapObjSyncTxt(3),
					JNIOMultiLang.GetMapObjSyncTxt(4),
					LangUtil.translate("将云端变化更新到本地：如果云端上的数据自上一次更新操作后发生了变化，则将变化部份更新到本地。"),
					LangUtil.translate("将本地对象上传覆盖云端：执行覆盖操作后，云端数据将与本地完全一样。"));
		}

		// Shows the option, hint and empty change sections before the thread reports anything.
		rebuildItems();

		// The handle returned by registration is passed to the thread so its reports reach
		// onStateChanged. Registration must come before StartSyncThread.
		long c = OmCmdCallback.RegCtxCmdCallback(true, this);
		JNIOmClient.StartSyncThread(groupId, c, syncType, true, isCompany);
		showProgress(LangUtil.translate("同步分析"), LangUtil.translate("正在同步分析"));
	}
	CustomAlertDialog progressDialog = null;
	/**
	 * Does nothing if a dialog is already open. Cancel stops the thread, unregisters and dismisses
	 * the dialog, but keeps this screen open so rows gathered so far stay visible.
	 */
	void showProgress(String strTitle, String strMsg) {
		if(null != progressDialog) return;
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				JNIOmClient.StopSyncThread(isCompany);
				OmCmdCallback.RegCtxCmdCallback(false, MapObjSyncCmpActivity.this);
				dismissProgress();
			}
		};

		// The global progress flag is set here and cleared in dismissProgress.
		oFun.setFlagValue(AppSettings.progressFlag, true);
		{
			progressDialog = oFun.showProgressDialog(this, strTitle, strMsg, buttonListener, LangUtil.translate("取消"));
		}
	}
	void dismissProgress() {
		if(null == progressDialog) return;

		oFun.setFlagValue(AppSettings.progressFlag, false);
		progressDialog.dismiss();
		progressDialog = null;
	}
	/**
	 * Both lists only grow for the life of the activity; each recorded report adds one entry,
	 * whose title is the row text and whose selected flag marks a deletion.
	 */
	ArrayList<TreeNode> m_aLocalChangeList = new ArrayList<TreeNode>();
	ArrayList<TreeNode> m_aCloudChangeList = new ArrayList<TreeNode>();

	public final int SyncModeOne = 1;
	public final int SyncModeTwo = 2;

	public final int SyncModeThree = 3;
	/**
	 * Time of the last allowed refresh. It starts at 0, so the first call always refreshes.
	 */
	long m_tPreUpdateTime = 0;
	String syncTypeTxt, hintTxt;
	/**
	 * Running types 1 to 3 go to the local list and 4 or 5 to the cloud list. Other types add
	 * nothing but still pass through the throttle. Op flags 1, 2 and 3 give add, overwrite and
	 * delete; any other flag shows "none".
	 */
	synchronized boolean addChangeItem(VcSyncThreadParam pParam) {
		long tNew = System.currentTimeMillis();
		boolean isRefresh = false;
		ArrayList<TreeNode> alChangList = null;
		switch (pParam.iRunningType) {
		case 1:
		case 2:
		case 3:
			alChangList = m_aLocalChangeList;
			break;
		case 4:
		case 5:
			alChangList = m_aCloudChangeList;
			break;
		}
		if(null != alChangList) {
			String strState = LangUtil.translate("无");
			switch (pParam.iOpFlag) {
			case 1: strState = LangUtil.translate("添加"); break;
			case 2: strState = LangUtil.translate("覆盖"); break;
			case 3: strState = LangUtil.translate("删除"); break;
			}
			String strName = DateUtil.getSignObjTypeName(pParam.iObjType);

			String strPart2 = LangUtil.format("%s/%s", DataUtils.asText(pParam.strCurrentPath), DataUtils.asText(pParam.strCurrentName));

			String strHint = LangUtil.format("%s: %s\n%s: %s\n%s: %s",
				LangUtil.translateWithArg("同步分析提示","操作"), strState
				, LangUtil.translate("类型"), strName
				, LangUtil.translate("路径"), strPart2
			);
			TreeNode node = new TreeNode();
			node.title = strHint;
			node.selected = pParam.iOpFlag==3;

			alChangList.add(node);
		}

		// refresh at most once every 500 ms
		long tOld = tNew - m_tPreUpdateTime;
		// For example, a call at t=1000 refreshes and stores 1000. A call at t=1300 adds its row
		// but returns false. A call at t=1500 refreshes again.
		if(tOld >= 500) {
			m_tPreUpdateTime = tNew;
			isRefresh = true;
		}
		return isRefresh;
	}
	public void rebuildItems() {
		// Locks the same monitor as addChangeItem, so the change lists are not appended to while
		// they are copied into rows.
		synchronized (this) {
		String strTxt;
		items.clear();

		// Row order: sync option, hint, blank, local header, local entries, local count, blank,
		// cloud header, cloud entries, cloud count. Code -1 marks rows that are text only.
		TreeNode node = new TreeNode(LangUtil.translate("同步选项"), 1);
		node.value = syncTypeTxt;
		items.add(node);
		node = new TreeNode(hintTxt, -1);
		items.add(node);
		node = new TreeNode("", -1);
		items.add(node);

			node = new TreeNode(LangUtil.translate("此次同步本地将会修改的内容"), -1);
			items.add(node);
			for(Iterator iterator = m_aLocalChangeList.iterator(); iterator.hasNext();) {
				TreeNode n = (TreeNode)iterator.next();
				node = new TreeNode(n.title, 2);
				// Deletion entries, which were marked selected in addChangeItem, get style
				// override 11; all others get 0.
				node.styleOverride = n.selected ? 11 : 0;
				items.add(node);
			}
			// The translated template is filled with the list size, so three local entries give a
			// count row naming 3.
			strTxt = LangUtil.translateWithInt("本地改动共%1项", m_aLocalChangeList.size());
			strTxt = LangUtil.formatArg(strTxt, m_aLocalChangeList.size());
			node = new TreeNode(strTxt, -1);
			items.add(node);

			node = new TreeNode("", -1);
			items.add(node);
			node = new TreeNode(LangUtil.translate("此次同步云端将会修改的内容"), -1);
			items.add(node);
			for(Iterator iterator = m_aCloudChangeList.iterator(); iterator.hasNext();) {
				TreeNode n = (TreeNode)iterator.next();
				node = new TreeNode(n.title, 3);
				node.styleOverride = n.selected ? 11 : 0;
				items.add(node);
			}
		strTxt = LangUtil.translateWithInt("云端改动共%1项", m_aCloudChangeList.size());
		strTxt = LangUtil.formatArg(strTxt, m_aCloudChangeList.size());
		node = new TreeNode(strTxt, -1);
		items.add(node);

		adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters and closes the dialog before the base teardown so the thread's handle no
		// longer points at this screen.
		OmCmdCallback.RegCtxCmdCallback(false, this);
		dismissProgress();
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
		TreeNode node;
		if(aView == listView) {
			node = items.get(pos);
			if(null == node) return;
			// Tapping a row only reads its code; nothing else happens.
			LangUtil.discard(node.code);
			return;
		}
	}
}
