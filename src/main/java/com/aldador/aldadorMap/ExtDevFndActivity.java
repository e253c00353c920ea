/*
 * Lets the user browse and edit the friends of one external device, named by the sDevName extra.
 * onCreate loads the friend list and an optional starting friend, then rebuildItems turns fndId,
 * selectedFriend and friends into a list of TreeNode rows. onItemClick dispatches on each row's
 * code: choosing a friend or a display mode, renaming, deleting, locating, picking an icon,
 * viewing or clearing messages, and sending one. Picker results return through onActivityResult,
 * which updates the shared state and calls rebuildItems again. Name, display mode and icon changes
 * stay on selectedFriend in memory until Save writes them through SetExtDeviceFndInfo.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

// 安卓外围设备好友界面
public class ExtDevFndActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code for the icon picker. The single-choice pickers are told apart by comparing the
	 * request code against typeFriend and typeShowAttr instead.
	 */
	final int requestCode = 1002;

	TextView titleView;

	Button cancelButton;
	Button saveButton;
	ListView listView;

	String devName = null;
	/**
	 * 0 means no particular friend is selected. The "all friends" row maps to 0, and message
	 * queries then cover every friend of the device.
	 */
	long fndId = 0;
	boolean showMsg = false;
	VcExtDeviceFnd[] friends = null;
	/**
	 * The editable copy of the chosen friend. Only the row for the currently selected friend is
	 * shown when this is null.
	 */
	VcExtDeviceFnd selectedFriend = null;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	/**
	 * Row codes stored in TreeNode.code. Rows built with -1 are headers or messages that do
	 * nothing when clicked.
	 */
	final int typeFriend = 12;
	final int typeName = 13;
	final int typeDelete = 14;
	final int typeInfo = 21;
	final int typeLocate = 22;
	final int typeShowAttr = 31;
	final int typeIcon = 32;
	final int typeHistory = 41;
	final int typeClearMsg = 42;
	final int typeSendMsg = 43;

	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
		super.onActivityResult(iRequestCode, iResultCode, data);
		// A non-negative return means UiHelper already handled the result, so nothing here may
		// process it again.
		int iMgr = UiHelper.handleActivityResult(this, iRequestCode, iResultCode, data);
		if (iMgr >= 0) {
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(iResultCode, data);
		if (iRequestCode == requestCode) {
			// An icon result with no friend selected is ignored.
			if (fndId == 0 || selectedFriend == null) {
				return;
			}
			// 图标选取成功,返回新的图标值
			if (bundle != null) {
				selectedFriend.iSignIdx = bundle
						.getInt("iPicSel");
			}
			// 如果是数据库图片，则预先加载
			if (JNIODef.IS_DB_SIGN_IMG(selectedFriend.iSignIdx)) {
				JNIOMapSrv.DbLoadMapSignImg(selectedFriend.iSignIdx, true);
			}
			// Loads the bitmap again for the new index, after preloading database images, so that
			// rebuildItems can show it as the icon row's thumbnail.
			getSignBitmap(selectedFriend.iSignIdx);
			rebuildItems();
		} else {
			if (bundle == null) {
				return;
			}
			do {
				if (iRequestCode != typeFriend && iRequestCode != typeShowAttr) {
					break;
				}

				// nSelect is the chosen option and iData is the row position passed to
				// launchFromItem, used here as an index back into items.
				int nSelect = bundle.getInt("nSelect");
				int iData = bundle.getInt("iData");
				TreeNode aNode = (TreeNode) items.get(iData);
				if (aNode == null) {
					break;
				}
				aNode.valueIndex = nSelect;
				// Picking a friend changes which friend is being edited and reloads it from native
				// storage, dropping any unsaved edits to the previous one.
				if (iRequestCode == typeFriend) {
					fndId = aNode.getCurrentLongValue();
					selectedFriend = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);
				} else { // 显示属性
					selectedFriend.iShowFlag = aNode.getCurrentIntValue();
				}
				rebuildItems();

			} while (false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			finish();
		} else if (v == saveButton) {
			// Save needs a selected friend. All pending edits to name, display flag and icon are
			// written in one call.
			if (fndId == 0 || selectedFriend == null) {
				return;
			}
			String strName = DataUtils.bytesToString(selectedFriend.strName);
			if (!JNIOmExtDev.SetExtDeviceFndInfo(devName, fndId, strName,
					selectedFriend.iShowFlag, selectedFriend.iSignIdx, true)) {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			UiHelper.finishCancelled(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		if (!readArgs()) {
			finish();
			return;
		}
		// The friend list is loaded only here and after a delete. Other changes do not refresh it.
		friends = JNIOmExtDev.GetExtDeviceFndList(devName);
		if (friends == null) {
			AppLog.logDetail(this,"onCreate m_oaFnd == null");
			finish();
			return;
		}
		if (fndId != 0) {
			selectedFriend = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);
		}

		setContentView(ResourceIds3.extDevFndLayout);

		titleView = (TextView) findViewById(ResourceIds.resTVTitle);
		cancelButton = findViewById(ResourceIds.resBtnBack);
		saveButton = findViewById(ResourceIds.resBtnSave);
		listView = findViewById(ResourceIds.resLvList);

		initViews();
		UiHelper.setVisibilityIfChanged(saveButton,View.VISIBLE);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// 为listView绑定适配器
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		rebuildItems();
		// Opens the message history straight away when the caller asked for it with bShowMsg.
		if (showMsg) {
			showMessages(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode aNode = (TreeNode) items.get(position);
			if (aNode == null) {
				return;
			}
			// Rows with other codes, including -1, fall through the chain with no action.
			int code = aNode.code;
			LangUtil.discard(code);
			do {
				if (code == typeFriend || code == typeShowAttr) {
					SingleCheckActivity.launchFromItem(this, position, aNode);
					break;
				} else if (code == typeName) {
					editItemText(aNode);
					break;
				} else if (code == typeDelete) {
					if (fndId == 0) {
						break;
					}
					// Chooses which friend to show after the delete. Given ids [5, 8, 9], deleting
					// 8 selects 9 and deleting 9 selects 8. With only [5], the loop leaves 0,
					// which means "all friends".
					long[] laIds = new long[1];
					laIds[0] = fndId;
					long lNextId = 0;
					int i, iCount = friends.length;
					for (i = 0; i < iCount; i++) {
						if (friends[i].id != fndId) {
							lNextId = friends[i].id;
							continue;
						}
						if (i < iCount - 1) {
							lNextId = friends[i + 1].id;
						}
						break;
					}
					// Copied into effectively final locals so the confirm lambda can capture them.
					// The deletion runs only when the dialog confirms.
					long nextId = lNextId;
					oFun.showConfirmDialog(
							this,
							null,
							LangUtil.translate("确定要删除此设备好友吗？"),
							(dialog, which) -> {
								JNIOmExtDev.DelExtDeviceFnd(devName, laIds, true);
								fndId = nextId;
								friends = JNIOmExtDev.GetExtDeviceFndList(devName);
								selectedFriend = null;
								if (fndId != 0) {
									selectedFriend = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);
								}
								rebuildItems();
							}
					);
					break;
				} else if (code == typeLocate) {
					if (fndId == 0) {
						break;
					}
					// A null location is reported to the user. Otherwise the map moves to it and
					// this screen closes with an OK result.
					VcLatLng ll = JNIOmExtDev.GetExtDeviceFndLl(devName, fndId);
					if (ll == null) {
						oFun.showMessage(this, LangUtil.translate("无位置信息"));
						break;
					}
					oFun.gotoLocation(ll.lng, ll.lat, 0, true,
							false);
					UiHelper.finishWithOkExtras(this, null);
					break;
				} else if (code == typeIcon) {
					if (fndId == 0 || selectedFriend == null) {
						break;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("iPicSel", selectedFriend.iSignIdx);
					UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestCode,
							bundle);
					break;
				} else if (code == typeHistory || code == typeClearMsg) {
					// One handler for both rows: the flag picks clearing over showing.
					showMessages(code == typeClearMsg);
					break;
				} else if (code == typeSendMsg) {
					sendMessage();
					break;
				}
			} while (false);
		}
	}

	boolean readArgs() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}
		devName = bundle.getString("sDevName");
		if (devName == null) {
			AppLog.logDetail(this,"InitBundleData m_sDevName == null");
			return false;
		}
		// Both are optional. A missing lFndId reads as 0, so the screen starts on "all friends".
		fndId = bundle.getLong("lFndId");
		showMsg = bundle.getBoolean("bShowMsg");

		return true;
	}

	void initViews() {
		UiHelper.setTextIfChanged(titleView,LangUtil.translate("设备好友"));
		UiHelper.setTextIfChanged(saveButton,LangUtil.translate("保存"));
	}

	public Bitmap getSignBitmap(int iSignIdx) {
		return oFun.loadSignBitmap(iSignIdx);
	}

	/**
	 * Rebuilds every row from current state, so it must run after any change to fndId,
	 * selectedFriend or friends. Friend rows appear only when a friend is selected; message rows
	 * always do.
	 */
	public void rebuildItems() {
		items.clear();

		int i, iCount;
		ArrayList names = new ArrayList();
		ArrayList longValues = new ArrayList();
		String name;
		// Entry 0 of the picker is "all friends" with value 0. Each friend then adds an "id[name]"
		// label paired with its id.
		names.add(LangUtil.translate("所有好友"));
		longValues.add((Long) 0L);
		iCount = friends.length;
		for (i = 0; i < iCount; i++) {
			name = LangUtil.format("%d[%s]", friends[i].id,
					DataUtils.bytesToString(friends[i].strName));
			names.add(name);
			longValues.add((Long) friends[i].id);
		}
		TreeNode aNode = new TreeNode(LangUtil.translate("好友"), typeFriend);
		aNode.index = 32768;
		aNode.names = names;
		aNode.longValues = longValues;
		// A stale fndId that no longer matches any friend is reset to 0. For example, 8 after
		// friend 8 was removed elsewhere falls back to "all friends".
		if (fndId != 0) {
			if (!aNode.selectLongValue(fndId, 0)) {
				fndId = 0;
			}
		}
		aNode.syncValue();
		items.add(aNode);
		do {
			if (fndId == 0) {
				break;
			}
			// fndId is set but the friend could not be loaded, so only an error row is shown in
			// place of the details.
			if (selectedFriend == null) {
				aNode = new TreeNode(LangUtil.translate("未知错误"), -1);
				items.add(aNode);
				break;
			}
			// Overrides syncValue so the row always shows the current bytes of
			// selectedFriend.strName, which editItemText changes in place.
			aNode = new TreeNode(LangUtil.translate("名称"), typeName) {
				@Override
				public void syncValue() {
					value = DataUtils.bytesToString(selectedFriend.strName);
				}
			};
			aNode.index = 32768;
			aNode.syncValue();
			items.add(aNode);

			aNode = new TreeNode(LangUtil.translate("删除好友"), typeDelete);
			aNode.index = 32768;
			items.add(aNode);

			aNode = new TreeNode(LangUtil.translate("位置"), -1);
			items.add(aNode);
			String sInfo = LangUtil.translate("无位置信息");
			VcMapTrackPoint mtp = selectedFriend.mtp;
			// A point at exactly 0,0 is treated as having no location.
			if (mtp != null && mtp.mp != null
					&& (mtp.mp.lat != 0 || mtp.mp.lng != 0)) {
				sInfo = LangUtil.format(
						"%s: %.7f\n%s: %.7f\n%s: %dm\n%s: %s",
						LangUtil.translate("经度"), mtp.mp.lng, LangUtil.translate("纬度"),
						mtp.mp.lat, LangUtil.translate("海拔"), selectedFriend.mtp.iAltitude,LangUtil.translate("时间"),
						DateUtil.formatDateTime(selectedFriend.mtp.time, "yyyy-mm-dd hh:mi:ss"));
			}
			aNode = new TreeNode(sInfo, typeInfo);
			items.add(aNode);
			aNode = new TreeNode(LangUtil.translate("定位好友"), typeLocate);
			aNode.index = 32768;
			items.add(aNode);

			sInfo = LangUtil.format("%s[%s]", LangUtil.translate("显示"), LangUtil.translate("需要VIP"));
			aNode = new TreeNode(sInfo, -1);
			items.add(aNode);

			ArrayList aShowFlagName = new ArrayList();
			ArrayList aShowFlagValue = new ArrayList();
			aShowFlagName
					.add(JNIOMultiLang.GetExtDevShowFlag(AppConst.EXT_DEV_SHOW_FLAG_HIDE));
			aShowFlagName
					.add(JNIOMultiLang.GetExtDevShowFlag(AppConst.EXT_DEV_SHOW_FLAG_SIGN));
			aShowFlagName
					.add(JNIOMultiLang.GetExtDevShowFlag(AppConst.EXT_DEV_SHOW_FLAG_SIGN_TEXT));
			aShowFlagValue.add((Integer) AppConst.EXT_DEV_SHOW_FLAG_HIDE);
			aShowFlagValue.add((Integer) AppConst.EXT_DEV_SHOW_FLAG_SIGN);
			aShowFlagValue.add((Integer) AppConst.EXT_DEV_SHOW_FLAG_SIGN_TEXT);

			aNode = new TreeNode(LangUtil.translate("显示属性"), typeShowAttr);
			aNode.index = 32768;
			aNode.names = aShowFlagName;
			aNode.intValues = aShowFlagValue;
			aNode.selectIntValue(selectedFriend.iShowFlag, 0);
			aNode.syncValue();
			items.add(aNode);

			// Hidden friends have no icon row, so changing the mode to hidden also removes the way
			// to pick an icon.
			if (selectedFriend.iShowFlag != AppConst.EXT_DEV_SHOW_FLAG_HIDE) {
				aNode = new TreeNode(LangUtil.translate("图标"), typeIcon);
				aNode.index = 262144;
				aNode.thumbnail = getSignBitmap(selectedFriend.iSignIdx);
				items.add(aNode);
			}
		} while (false);

		aNode = new TreeNode(LangUtil.translate("消息"), -1);
		items.add(aNode);

		aNode = new TreeNode(LangUtil.translate("历史消息"), typeHistory);
		aNode.index = 32768;
		items.add(aNode);

		aNode = new TreeNode(LangUtil.translate("清空消息"), typeClearMsg);
		aNode.index = 32768;
		items.add(aNode);

		// Sending needs a particular friend. History and clearing also work for "all friends".
		if(fndId!=0 && selectedFriend!=null) {
			aNode = new TreeNode(LangUtil.translate("发送消息"), typeSendMsg);
			aNode.index = 32768;
			items.add(aNode);
		}

		// 必须加上这行代码，否则不能刷新列表中value还有其他内容
		adapter.notifyDataSetChanged();
	}

	void editItemText(TreeNode aNode) {
		int code = aNode.code;
		String initText = aNode.value;
		// The edited text is stored as UTF-8 bytes on selectedFriend, which marks it as an unsaved
		// change until Save.
		InputDialogHelper.showSimpleInputDialog(this, (text) -> {
			byte[] buf = DataUtils.utf8Bytes(text);
			if (code == typeName) {
				selectedFriend.strName = buf;
			}
			aNode.syncValue();
			adapter.notifyDataSetChanged();
		}, aNode.title, LangUtil.format("%s:", LangUtil.translate("请输入")), initText, null, null, 0);
	}

	void showMessages(boolean bClear) {
		// The final argument is 1 when showing and 0 when clearing. A null or empty result ends
		// the method with a message.
		VcDbDevMsg[] msgs = JNIOMapSrv.DbGetExtDeviceMsg(0, devName, fndId, 0, 0, 0, (!bClear) ? 1 :0);
		int len = DataUtils.arrayLength(msgs);
		if (len <= 0) {
			oFun.showMessage(this, LangUtil.translate("没有任何消息"));
			return;
		}
		if (!bClear) { // 显示
			ActivityHolder.mainActivity.refreshMapView();
			String title = LangUtil.translate("历史消息");
			StringBuilder sb = new StringBuilder();
			// The device handle is used to look up the sender and receiver names.
			// JNIOmExtDev.UnLock is called only when the handle is non-zero, pairing with this
			// GetExtDeviceL call.
			long lDevPtr = JNIOmExtDev.GetExtDeviceL(devName,
					true);
			for (int i = 0; i < len; i++) {
				sb.append(LangUtil.format("%d[%s] --> %d[%s] (%s):\n%s\n\n",
						msgs[i].idSender,
						JNIOmExtDev.GetExtDevcieAndFndName(
								lDevPtr, msgs[i].idSender),
						msgs[i].idRecver,
						JNIOmExtDev.GetExtDevcieAndFndName(
								lDevPtr, msgs[i].idRecver),
						DateUtil.formatDateTime(msgs[i].tmRecv, null),
						DataUtils.bytesToString(msgs[i].strMsg)));
			}
			if (lDevPtr != 0) {
				JNIOmExtDev.UnLock();
			}
			Bundle bundle = new Bundle();
			bundle.putString("sTitle", title);
			bundle.putString("strTxtInfo", sb.toString());
			UiHelper.startActivityForDefaultResult(this, TextInfoActivity.class,
					bundle);
		} else { // 清空
			// The confirmation text depends on fndId: 0 means every friend's messages for the
			// device are deleted.
			String title = LangUtil.translate(fndId == 0 ? "确定要清空该设备所有好友的消息吗？"
					: "确定要清空该设备指定好友的消息吗？");
			oFun.showConfirmDialog(this, null, title,
					(dialog, which) -> {
						JNIOMapSrv.DbDelExtDeviceMsg(null, devName, fndId);
						ActivityHolder.mainActivity.refreshMapView();
					}
			);

		}
	}

	void sendMessage() {
		// Copied so the dialog callback sends to the friend that was selected when it opened, even
		// if fndId changes before the user answers.
		long lFndId = fndId;
		if (lFndId == 0) {
			return;
		}
		// The device must appear in BluetoothExtDevManager; otherwise no input dialog is opened.
		if (BluetoothExtDevManager.instance.findByKey(devName) == null) {
			oFun.showMessage(this, LangUtil.translate("设备未成功连接"));
			return;
		}

		String sInitTxt = "";
		InputDialogHelper.showSimpleInputDialog(this, (text) -> {
			if (text.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("内容不能为空"));
			} else {
				if (!JNIOmExtDev.SendExtDeviceFndMsg(devName,
						lFndId, text)) {
					String txt = LangUtil.translate("发送失败");
					// After a failed send, this check swaps the generic failure text for a notice
					// that the previous message is still waiting to be sent.
					if (JNIOmExtDev
							.IsDevMsgNeedWait(devName, true)) {
						txt = LangUtil.format(
								"%s, %s ...",
								LangUtil.translate("上一条消息正在等待发送"),
								LangUtil.translate("请稍候"));
					}
					oFun.showMessageDialog(this, null, txt);
				}
			}
		}, LangUtil.translate("发送消息"), LangUtil.format("%s:", LangUtil.translate("请输入")), sInitTxt, null, null, 0);

	}

}
