/*
 * Lets the user bind or unbind one third-party sign-in account through native calls. onCreate
 * requests the bound-account list, and a 686 reply decodes it, sets bound and rebuilds the single
 * row. Acting on the row either launches the sign-in intent, whose token onActivityResult sends to
 * Bind3rdAccountAuth and whose 688 reply is reported, or confirms and calls UnBind3rdAccountAuth.
 * A 684 reply and a successful bind both re-request the list.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.WaitDialog;

import java.util.ArrayList;

/**
 * Shows one third-party account row and binds or unbinds it through the native client. Replies for
 * the registered command ids come back in onResult.
 */
public class SetBind3rdAccountActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DialogHandler,
		ItemActionListener, ResultCallback {
	/**
	 * Passed to the row's TreeNode constructor in refreshList.
	 */
	int sourceType = 1;
	byte[] authData = null;
	/**
	 * Account type searched for in each 686 reply; a list without it leaves bound false.
	 */
	int accountType = 4;
	private IntentSource bindHelper;

	// UI
	TitleBar titleBar;
	ListView listView;
	TitleBarHelper listHeader;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	/**
	 * Starts false, so acting on the row before the first list reply starts a bind rather than an
	 * unbind.
	 */
	boolean bound = false;
	/**
	 * Non-null only while the bind progress dialog is tracked; cleared by handleDialog, by
	 * onResult when closeIfCmd succeeds, or in the exception path.
	 */
	WaitDialog progressDialog = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View v,
			TreeNode item, Object context) {
		if (!bound) {
			startBind();
			return;
		}
		// 解绑确认对话框
		oFun.showConfirm(
				this,
				null,
				LangUtil.get(
						"解绑后您将无法使用该google账号登录量子地图。确定要解绑吗？"),
				(DialogInterface.OnClickListener) (dialog, which) -> {
					// 执行解绑
					JNIOmClient.UnBind3rdAccountAuth(item.tag);
				});
	}

	private void startBind() {
		Intent intent = bindHelper.createSignInIntent();
		// A null sign-in intent makes the action do nothing: no progress dialog is shown and no
		// activity is started.
		if (intent != null) {
			progressDialog = oFun.showProgress(this,
					LangUtil.get("正在绑定，请稍候 ..."),
					688, null,
					false);
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		Object n = DataUtils.getObject(dialog, WaitDialog.class);
		WaitDialog progress = (WaitDialog) n;
		
		// Identity check, so only the tracked progress dialog clears the field; every path returns
		// false.
		if (progress == progressDialog) {
			progressDialog = null;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode,
				data) >= 0) {
			return;
		}
		try {
			// Matches the request code used in startBind; any other code does nothing here.
			if (requestCode == 1001) {
				if (!JNIOmClient.IsLogin()) {
					JNIOmClient.ReLogin();
				}
				// If fetching the token throws, the bind call and the 688 registration are skipped
				// and the catch branch reports the error.
				authData = DataUtils.toBytes(bindHelper.getIdToken2(data));
				JNIOmClient.Bind3rdAccountAuth(authData);
				
				OmCmdCallback.SetCmdCallback(688,
						true, 15, this);
				
			}
		} catch (Exception e) {
			if (progressDialog != null) {
				WaitDialog progress = progressDialog;
				// Drops the reference only when closeIfCmd reports that it closed the dialog tied
				// to 688.
				if (progress.closeIfCmd(688,
						null)) {
					progressDialog = null;
				}
			}
			String msg = e.toString();
			// Codes are matched as substrings of the exception text and the first match wins, so
			// text holding both 12501 and 400 gets the cancel message; text matching none gets the
			// unknown-error message.
			if (msg.contains("12500")) {
				msg = LangUtil.get("绑定失败");
			} else if (msg.contains("12501")) {
				msg = LangUtil.get("用户取消绑定");
			} else if (msg.contains("12502")) {
				msg = LangUtil.get("上一次绑定请求未结束");
			} else if (msg.contains("-10")) {
				msg = LangUtil.get("工程配置错误");
			} else if (msg.contains("400")) {
				msg = LangUtil.get("请求错误");
			} else if (msg.contains("403")) {
				msg = LangUtil.get("请求被拒绝");
			} else if (msg.contains("429")) {
				msg = LangUtil.get("请求过多");
			} else {
				msg = LangUtil.get("未知错误");
			}
			oFun.showMessage(this, msg);
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			closeActivity();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutId.BIND_3RD_ACCOUNT);
		listView = (ListView) findViewById(ResId.BIND_LIST);
		titleBar = new TitleBar(this);
		listHeader = new TitleBarHelper(this);
		setupTitle();
		listView.setOnItemClickListener(this);
		titleBar.init(this,true);
		UiHelper.setVisibility(listHeader.root, View.GONE);
		
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		//谷歌账号
		bindHelper = new GoogleSignInHelper(this);
		
		// Requests the bound-account list. Replies for 684 and 686 reach onResult until
		// onDestroy unregisters them.
		JNIOmClient.GetBind3rdAccountList();
		OmCmdCallback.SetCmdCallback(684, true,
				15, this);
		OmCmdCallback.SetCmdCallback(686,
				true, 15, this);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(684, false,
				0, this);
		OmCmdCallback.SetCmdCallback(688, false, 0, this);
		OmCmdCallback.SetCmdCallback(686, false,
				0, this);
		super.onDestroy();
	}
	void closeActivity() {
		finish();
	}

	void setupTitle() {
		UiHelper.setText(titleBar.titleText, LangUtil.get("第三方账号绑定"));
	}

	@Override
	public void onResult(NativeHandle CmdPond) {
		// Unpacks the native reply: group is the command id, subKind the result type, kind the
		// result code, and slotCount and nativePtr the payload length and address.
		int cmdID = CmdPond.group;
		int nResultType = CmdPond.subKind;
		int result = CmdPond.kind;
		int len = CmdPond.slotCount;
		long pData = CmdPond.nativePtr;
		
		String msg;
		// 关闭进度对话框
		WaitDialog progress = progressDialog;
		if (progress != null && progress.closeIfCmd(cmdID, this)) {
			progressDialog = null;
		}
		if (cmdID == 688) {
			// A non-zero result type is reported as a timeout and returns before result is read.
			if (nResultType != 0) {
				msg = LangUtil.get("绑定超时");
				oFun.showMessage(this, msg);
				return;
			}
			// Example: result 0 shows success, and its button re-requests the list; -1 and -2 get
			// their own errors; -3 or lower falls to the already-bound-elsewhere message.
			if (result >= 0) {
				msg = LangUtil.get("绑定成功");
				oFun.showPositiveDialog(this, null, msg,
						(DialogInterface.OnClickListener) (dialog, which) -> {
							JNIOmClient.GetBind3rdAccountList();
						}, LangUtil.get("确定"));
			} else if (result == -1) {
				msg = LangUtil.get("未知错误");
				oFun.showErrorDialog(this, null, msg);
			} else if (result == -2) {
				msg = LangUtil.get("第三方服务器认证失败");
				oFun.showErrorDialog(this, null, msg);
			} else {
				msg = LangUtil.get("此账号已绑定其他量子地图账号");
				oFun.showErrorDialog(this, null, msg);
			}

		} else if (cmdID == 684) {
			JNIOmClient.GetBind3rdAccountList();
		} else if (cmdID == 686) {
			// Reset before decoding, so a null decode leaves bound false but skips refreshList,
			// and the previous row stays on screen.
			bound = false;
			VcBind3rdAuthList pBind3rdAuthList = JNIODeco
					.decodeBind3rdAuthList(pData, len);
			if (pBind3rdAuthList != null) {
				// Reads bindCount entries of item and stops at the first one equal to accountType.
				for (int i = 0; i < pBind3rdAuthList.bindCount; i++) {
					int type = pBind3rdAuthList.item[i];
					if (type == accountType) {
						bound = true;
						break;
					}
				}
				// 刷新列表
				refreshList();
			}
		}
	}

	/**
	 * Rebuilds the single row from the current flag. tag carries accountType, which the unbind
	 * confirmation passes to the native call.
	 */
	public void refreshList() {
		items.clear();
		String n = LangUtil.get("谷歌账号");
		TreeNode it = new TreeNode(n, sourceType);
		it.tip = LangUtil.get(bound ? "解绑" : "绑定");
		it.value = LangUtil.get(bound ? "已绑定" : "未绑定");
		
		it.index = 4128;
		it.holder = this;
		it.tag = accountType;
		items.add(it);

		// Needed because items is changed in place; without it the list view keeps showing the old
		// row.
		adapter.notifyDataSetChanged();
	}
}
