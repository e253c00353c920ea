/*
 * Lets the user view and edit who an object's cloud path is shared with, and with which
 * permissions. onCreate reads the object ID and path from the launching intent, builds the friend
 * picker, registers native command callbacks and sends requests for the server path and the
 * current share list. User actions call the native client to add or delete shares, and replies
 * come back through onResult to refresh shareList and re-enable buttons. The three permission
 * flags, subTree and shareList together define the list; rebuildItems turns them into itemList.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.Iterator;

// 云端设置活动
public class CloudObjShareSetActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, SlipButton.OnSlipChangedListener {
	TextView titleView; // 标题区
	Button backButton, okButton; // 标题区
	ListView listView; // 项目列表
	LinearLayout contentLayout; // 内容区
	Button addButton, deleteButton;
	/**
	 * Holds the picker's current long value; 0 is the first choice, the "all friends" entry built
	 * in onCreate.
	 */
	long selFndID; // 选中的好友ID
	long ID; // 对象ID
	String curPath;
	boolean bCompany = false; 	//是否为公司云
	
	ArrayList itemList = new ArrayList();
	ItemListAdapter4 listAdapter = null;
	ArrayList shareList = new ArrayList();
	TreeNode subTree = null;
	boolean downloadFlg = false; // 下载标志
	boolean uploadFlg = false; // 上传标志
	boolean deleteFlg = false; // 删除标志
	
	/**
	 * Row codes kept in TreeNode.code; onSlipChanged and onItemClick switch on them.
	 */
	final int typeSubTree = 1; // 子树
	final int typeDownloadFlg = 2; // 下载标志
	final int typeUploadFlg = 4; // 上传标志
    public final int typeDeleteFlg = 5; // 删除标志
	final int typeSplit = 3; // 分隔栏
	final int typeShareItem = 11; // 分享列表一项

	@Override
	public void onSlipChanged(View view, boolean bChanged) {
		// Switches the row's selected state first so the node agrees with the toggle before the
		// flags are rebuilt.
		TreeNode treeNode = TreeNode.fromSwitchView(view);
		if (null == treeNode)
			return;
		int nType = treeNode.code;
		treeNode.selected = bChanged;
		LangUtil.discard(nType);
		switch (nType) {
		// Turning download off also clears upload and delete, so those two never stay on without
		// download.
		case typeDownloadFlg:
			downloadFlg = bChanged;
			if (!bChanged) {
				uploadFlg = false;
				deleteFlg = false;
			}
			break;
		// Upload has no break, so it falls into the next case and, when turned on, also turns
		// download on.
		case typeUploadFlg:
			uploadFlg = bChanged;
		// Delete falls through the same way, so enabling upload or delete always forces
		// downloadFlg to true.
		case typeDeleteFlg:
			if (nType == typeDeleteFlg) {
				deleteFlg = bChanged;
			}			
		case typeSplit:
			if (bChanged) {
				downloadFlg = true;
			}
			break;
		}
		// Switch rows are recreated from the flags, so a forced change such as download turning on
		// shows at once.
		rebuildItems();
	}

	/**
	 * Returns false, and onCreate then finishes, when there are no extras, idObj is 0 or strPath
	 * is missing; bCompany defaults to false.
	 */
	boolean loadBundleData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		ID = bundle.getLong("idObj");
		curPath = bundle.getString("strPath");
		bCompany = bundle.getBoolean("bCompany", false);
		if (ID == 0 || curPath == null) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("对象分享设置"));
		UiHelper.setTextIfChanged(this.okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(this.addButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(this.deleteButton, LangUtil.translate("删除"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A non-negative result means the helper handled the result, so nothing more is done here.
		int handled = UiHelper.handleActivityResult(this, requestCode, resultCode, intent);
		if (handled >= 0) {
			return;
		}
		Bundle bundle = UiHelper.getResultExtras(resultCode, intent);
		if (bundle != null) {
			switch (requestCode) {
			case 1:
				// iData is the itemList position passed when the picker opened; nSelect is the
				// chosen index into subTree.names.
				int nSelect = bundle.getInt("nSelect");
				int iData = bundle.getInt("iData");
				TreeNode curRc = (TreeNode) itemList.get(iData);
				if (curRc != null) {
					curRc.valueIndex = nSelect;
					curRc.syncValue();
					// Only subTree opens this picker, so the selected friend is always read back
					// from subTree.
					selFndID =  subTree.getCurrentLongValue();
					listAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		} else if (view == addButton) {
			// Packs the switches into a bit mask: download 0x1, upload 0x4, delete 0x8; download
			// plus upload gives 5.
			long flg = 0;
			if (downloadFlg) {
				flg |= 0x00000001;
			}
			if (uploadFlg) {
				flg |= 0x00000004;
			}
			if (deleteFlg) {
				flg |= 0x00000008;
			}
			// The old share list is cleared and the button disabled until the 394 reply re-enables
			// it and requests the list again.
			shareList.clear();
			rebuildItems();
			UiHelper.setEnabledIfChanged(view,false);
			JNIOmClient.SendSetObjShare(this.ID, selFndID, (int)flg, bCompany);
		} else if (view == this.deleteButton) {
			if(shareList.isEmpty()){
				return;
			}
			// Gathers the friend IDs of the checked share rows; onResult stores each friend ID in
			// lastTime.
			ArrayList idList = new ArrayList();
			Iterator iter = shareList.iterator();
			while (iter.hasNext()) {
				TreeNode curRc = (TreeNode) iter.next();
				if (!curRc.selected) {
					continue;
				}
				idList.add(curRc.lastTime);
			}
			if (idList.isEmpty()) {
				oFun.showMessage(CloudObjShareSetActivity.this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			final long[] ids = DataUtils.toLongArray(idList);
			DialogInterface.OnClickListener onCheckPass = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The button is disabled only after confirmation; the 396 reply in onResult
					// re-enables it.
					UiHelper.setEnabledIfChanged(view,false);
					JNIOmClient.SendDelObjShare(ID, ids, bCompany);
				}
			};
			oFun.showConfirm(this, null, LangUtil.translate("确定要删除所有选择的条目吗？"),onCheckPass);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_cloud_obj_share);

		titleView = (TextView) findViewById(R.id.text_title);
		backButton = (Button) findViewById(R.id.btn_title_left);
		okButton = (Button) findViewById(R.id.btn_title_right);
		listView = (ListView) findViewById(R.id.list_content);
		contentLayout = (LinearLayout) findViewById(R.id.layout_objattr_content);
		addButton = (Button) findViewById(R.id.btn_add);
		deleteButton = (Button) findViewById(R.id.btn_delete);

		applyLabels();

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		UiHelper.setVisibilityIfChanged(this.deleteButton,View.VISIBLE);
		addButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		listAdapter = new ItemListAdapter4(this, itemList);
		listView.setAdapter(listAdapter);

		// Picker choices run in parallel: names[i] is shown and longValues[i] is sent, with index
		// 0 meaning all friends (ID 0).
		ArrayList namesList = new ArrayList();
		ArrayList valueList = new ArrayList();
		namesList.add(LangUtil.translate("所有好友"));
		valueList.add(Long.valueOf(0));

		FndList friends[] = JNIOmClient.GetFndList(true, bCompany);
		// A null friend list is treated as empty, so the picker then holds only the "all friends"
		// entry.
		if (friends == null)
			friends = new FndList[0];
		for (FndList friend : friends) {
			namesList.add(LangUtil.format("%d[%s]", friend.idFnd,DataUtils.bytesToString(friend.strNick)));
			valueList.add(Long.valueOf(friend.idFnd));
		}

		subTree = new TreeNode(LangUtil.translate("好友"),typeSubTree);
		subTree.index = 32768;
		subTree.names = namesList;
		subTree.longValues = valueList;
		subTree.valueIndex = 0;
		subTree.syncValue();
		selFndID = 0;
		// Registers for the four commands that onResult handles; onDestroy unregisters the same
		// four with the same bCompany.
		OmCmdCallback.SetCmdCallbackExt(406, true, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(392, true, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(394, true, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(396, true, 0, this, bCompany);
		// The list is built once before any reply arrives, so it starts with the permission rows
		// and an empty share section.
		rebuildItems();
		JNIOmClient.GetSrvPathByGroupID(0, this.ID, bCompany);
		JNIOmClient.SendGetObjShare(this.ID, bCompany);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(406, false, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(392, false, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(394, false, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(396, false, 0, this, bCompany);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View itemView, int position, long id) {
		if (parent == listView) {
			TreeNode curRc = (TreeNode) itemList.get(position);
			if (null == curRc)
				return;

			int type = curRc.code;
			LangUtil.discard(type);
			// Index 2 marks a switch row; tapping anywhere on it acts like flipping its switch.
			if (curRc.index == 2) {
				// That call rebuilds itemList, so the type switch below works with the node
				// fetched before the rebuild.
				curRc.slipListener.onSlipChanged(curRc.switchButton, !curRc.selected);
			}
			switch (type) {
			case typeSubTree: {
				SingleCheckActivity.launchFromItem(this, position, curRc);
				break;
			}
			case typeShareItem:
				// Only flips the check mark used by the delete button; nothing is sent until
				// delete is pressed.
				curRc.selected = curRc.selected ? false : true;
				listAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the whole list in a fixed order: path header, blank, title, subTree at position 3,
	 * the three switch rows, blank, title, then shareList from position 9.
	 */
	public void rebuildItems() {
		itemList.clear();
		// Reads curPath each time, so a path updated by command 406 appears on the next rebuild.
		String pathTxt = LangUtil.format("%s:\n%s", LangUtil.translate("云端路径"),curPath);
		TreeNode titleDir = new TreeNode(pathTxt, -1);
		itemList.add(titleDir);
		TreeNode emptyRow = new TreeNode("", -1);
		itemList.add(emptyRow);
		{
			TreeNode titleRow = new TreeNode(LangUtil.translate("权限设置"), -1);
			itemList.add(titleRow);
		}
		
		// subTree is reused rather than recreated, so the chosen friend survives rebuilds.
		itemList.add(subTree);
		TreeNode downloadRow = new TreeNode(LangUtil.translate("下载权限"),typeDownloadFlg);
		downloadRow.index = 2;
		downloadRow.slipListener = this;
		// Switch rows are new nodes each time, and their state comes only from the three flags.
		downloadRow.selected = downloadFlg;
		itemList.add(downloadRow);
		TreeNode uploadRow = new TreeNode(LangUtil.translate("上传权限"),typeUploadFlg);
		uploadRow.index = 2;
		uploadRow.slipListener = this;
		uploadRow.selected = uploadFlg;
		itemList.add(uploadRow);
		TreeNode deleteRow = new TreeNode(LangUtil.translate("删除权限"),typeDeleteFlg);
		deleteRow.index = 2;
		deleteRow.slipListener = this;
		deleteRow.selected = deleteFlg;
		itemList.add(deleteRow);

		TreeNode emptyRow2 = new TreeNode("", -1);
		itemList.add(emptyRow2);
		{
			TreeNode titleRow = new TreeNode(LangUtil.translate("已设置的权限列表"), -1);
			itemList.add(titleRow);
		}
		itemList.addAll(shareList);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResult(NativeHandle n) {
		final int cmd = n.group;
		final int p2 = n.kind;
		final int p3 = n.subKind;
		final int dwParamAux = n.slotCount;
		final long pParamExtra = n.nativePtr;
		LangUtil.discard(cmd, p2, p3, pParamExtra, dwParamAux);

		switch (cmd) {
		case 392: {
			shareList.clear();
			// p2 and dwParamAux go with the native pointer to decode the share entries; a null
			// result is treated as empty.
			VcUserObjShare pUser[] = JNIODeco.decodeUserObjShareArray(pParamExtra, dwParamAux, p2);
			FndList friends[] = JNIOmClient.GetFndList(true, bCompany);
			if (friends == null)
				friends = new FndList[0];
			if (pUser == null)
				pUser = new VcUserObjShare[0];

			for (VcUserObjShare user : pUser) {
				String txt = String.valueOf(user.idFnd);
				// Appends the nickname of the first friend with a matching ID; if none matches,
				// only the numeric ID is shown.
				for (FndList friend : friends) {
					if (user.idFnd == friend.idFnd) {
						txt += LangUtil.format("[%s]",DataUtils.bytesToString(friend.strNick));
						break;
					}
				}
				// ID 0 is the "all friends" share and is labelled as such whatever the friend
				// lookup found.
				if (user.idFnd == 0) {
					txt = LangUtil.format("%d[%s]",user.idFnd,LangUtil.translate("所有好友"));
				}

				txt = LangUtil.format("%s: %s\n%s: %s",LangUtil.translate("ID号"),txt, LangUtil.translate("权限"),JNIOCommon.GetAttaSharePrivilegeTxt(user.iShareFlag));

				TreeNode node = new TreeNode(txt, typeShareItem);
				node.index = 131072;
				// lastTime carries the friend ID and sortOrder the share flag, so the delete
				// button can read back the IDs.
				node.lastTime = user.idFnd;
				node.sortOrder = user.iShareFlag;
				shareList.add(node);
			}
			rebuildItems();
		}
			break;
		case 394:
		case 396:
			// After an add (394) or delete (396) reply, the share list is requested again and the
			// button disabled in onClick is enabled.
			JNIOmClient.SendGetObjShare(ID , bCompany);
			if (cmd == 394) {
				UiHelper.setEnabledIfChanged(addButton,  true);
			} else {
				UiHelper.setEnabledIfChanged(deleteButton,  true);
			}
			break;
		case 406:
			// Only stores the new path; the screen shows it after the next rebuildItems call.
			curPath = DataUtils.bytesToString(JNIOmClient.GetSyncThreadParam(bCompany).strCurrentPath);
			break;
		}
	}
}
