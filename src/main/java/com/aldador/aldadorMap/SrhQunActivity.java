/*
 * Searches for groups by numeric ID or by name keyword through the native client and lists the
 * groups it gets back. onCreate registers this activity as the handler for command results 540 and
 * 548, and onDestroy unregisters both, so onResult runs only while the screen exists. doSearch
 * sends command 539 and disables the search button until a 540 result re-enables it and fills
 * qunInfos. rebuildItems regenerates every row from searchMode, searchText and qunInfos. The item
 * action on a group row asks for verification text and sends a join request.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SrhQunActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, ItemActionListener {
	boolean useNetwork = false;
	/**
	 * Group id read from the intent extra "iQrSrhQunId"; getLong yields 0 when the key is absent,
	 * and only a nonzero value triggers a search at startup.
	 */
	long qrQunId = 0;

	/**
	 * 0 searches by ID and 1 by name; doSearch ignores any other value.
	 */
	int searchMode = 0;
	/**
	 * Stays null until the user enters text or a startup id is given, and doSearch refuses to run
	 * while it is null.
	 */
	String searchText;

	long userId;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;

	ListView listView;
	ArrayList<VcUserQunInfo> qunInfos = new ArrayList<VcUserQunInfo>();
	/**
	 * rebuildItems loops over this count rather than qunInfos.size(), so resetting it to 0 hides
	 * old results without clearing the list.
	 */
	int qunCount;
	String searchKeyLabel;

	/**
	 * These codes tag rows and also serve as the requestCode matched in onActivityResult.
	 */
	final int itemTypeSearchMode = 12; // 查找方式
	final int itemTypeSearchText = 13; // 关键词
	final int itemTypeQun = 14; // 查询到群信息

	TopBarViews views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.srh_qun);

		Bundle intentBundle = this.getIntent().getExtras();
		if (intentBundle != null) {
			qrQunId = intentBundle.getLong("iQrSrhQunId");
		}

		listView = (ListView) findViewById(ViewIds.qunListView);

		views = new TopBarViews(this);// 标题栏
		setSearchButtonTexts();

		listView.setOnItemClickListener(this);
		views.setClickListeners(this, true);// 按钮点击的相关设置

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		userId = JNIOmClient.GetLoginUserId();

		// Registration comes before the startup search below, so a reply to that search already
		// has a handler.
		OmCmdCallback.SetCmdCallbackExt(540, true, 0, this, useNetwork);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, useNetwork);

		if (qrQunId != 0) {

			// searchMode is still 0 here, so the id is searched by ID in decimal form, e.g. 10086
			// becomes "10086".
			searchText = "" + qrQunId;
			doSearch();
		}
		// Runs after doSearch, so at this point only the mode and text rows exist; group rows come
		// later from onResult.
		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		// 反注册OmCmdCallback
		OmCmdCallback.SetCmdCallbackExt(540, false, 0, this, useNetwork);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, useNetwork);

		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {
		if (v == views.leftButton) {// 返回按钮

			this.finish();

		} else if (v == views.rightButton) {// 查找按钮
			doSearch();
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == listView) {
			// Spacer rows carry code -1 and match neither branch below, so tapping them does
			// nothing.
			TreeNode item = items.get(position);
			if (item == null) {
				return;
			}
			int code = item.code;
			LangUtil.discard(code);
			if (!AppUtils.checkAppReady(this)) {
				return;
			}
			if (code == itemTypeSearchMode)// 查找方式
			{
				SingleCheckActivity.launchFromItem(this, position, item);
			} else if (code == itemTypeSearchText) {// 关键字、关键词
				editSearchText(item);
			}
		}
	}

	@Override
	public void onItemAction(ArrayAdapter adapter2, int nIdx,
			View view, TreeNode item, Object objData) {
		// rebuildItems stores the group id in lastTime and the share flag in sortOrder.
		long idQun = item.lastTime;
		if (0 == idQun) {
			return;
		}
		// A flag of 1 gives 1 & 0x1 = 1, so the request is refused with a toast.
		if ((item.sortOrder & 0x1) != 0)// bit0:群分享属性,表示只允许管理员添加
		{
			JNIOmClient.UnLockFndList(true, useNetwork);
			oFun.showToast(this, LangUtil.localize("\u53ea\u5141\u8bb8\u7ba1\u7406\u5458\u6dfb\u52a0"));
			return;
		}
		// A non-null detail means the user already belongs to this group, so a dialog is shown
		// instead of a request.
		VcUserQunDetail pQunDetail = JNIOmClient.GetQunDetail(useNetwork, true, idQun);
		if (null != pQunDetail) {
			JNIOmClient.UnLockFndList(true, useNetwork);
			oFun.showDialog(this, null, LangUtil.localize("\u60a8\u5df2\u52a0\u5165\u8be5\u7fa4\uff0c\u4e0d\u9700\u8981\u91cd\u590d\u6dfb\u52a0\uff01"));
			return;
		}

		DialogUtils.showSimpleInputDialog(this,(s)->{

			// Only the logged-in user is added, and the dialog text is sent as the verification
			// message; the 548 reply shows a toast.
			long[] aIdUser={userId};
			JNIOmClient.SendAddQunMember(useNetwork, 1, idQun, aIdUser, s);
		}, LangUtil.localize("\u9a8c\u8bc1\u4fe1\u606f"), LangUtil.format("%s:", LangUtil.localize("\u8bf7\u8f93\u5165")),"",null,null,0);
	}

	void setSearchButtonTexts() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.localize("\u67e5\u627e\u7fa4"));

		UiHelper.setTextIfChanged(views.rightButton, LangUtil.localize("\u67e5\u627e"));
	}

	public void rebuildItems() {
		items.clear();
		// Row layout is spacer, mode picker, search text, spacer, then one row per group;
		// onActivityResult depends on these positions.
		TreeNode item = new TreeNode("", -1);
		items.add(item);

		NameList plist = new NameList();
		plist.addNamedValue(LangUtil.localize("\u6309ID\u67e5\u627e"), 0);
		plist.addNamedValue(LangUtil.localize("\u6309\u540d\u79f0\u67e5\u627e"), 1);
		item = new TreeNode(LangUtil.localize("\u67e5\u627e\u65b9\u5f0f"), itemTypeSearchMode);
		item.index = 32768;
		item.bindIntNameData(plist);
		item.selectIntValue(searchMode, 0);
		item.syncValue();
		items.add(item);

		// Mode 0 labels the text row "ID"; any other mode uses the localized name label.
		searchKeyLabel = (searchMode == 0 ? "ID" : LangUtil
				.localize("\u540d\u79f0"));
		// syncValue is overridden so the row always shows the current searchText field;
		// editSearchText relies on this after assigning it.
		item = new TreeNode(searchKeyLabel, itemTypeSearchText) {
			@Override
			public void syncValue() {
				value = searchText;
			}
		};
		item.index = 32768;
		item.syncValue();
		items.add(item);

		item = new TreeNode("", -1);
		items.add(item);

		String strShareName = null;
		for (int i = 0; i < qunCount; ++i) {
			VcUserQunInfo pQunInfo = qunInfos.get(i);
			int iShareFlag = pQunInfo.iShareFlag;

			switch (iShareFlag) {
			case 0:
				strShareName = LangUtil.localize("\u5141\u8bb8\u4efb\u4f55\u4eba\u7533\u8bf7");
				break;
			case 1:
				strShareName = LangUtil.localize("\u53ea\u5141\u8bb8\u7ba1\u7406\u5458\u6dfb\u52a0");
				break;
			}
			// Each group row title lists a 1-based serial number, the id, the owner, the name
			// decoded from bytes and the join mode.
			String strInfo = LangUtil.localize("\u5e8f\u53f7") + ": " + (i + 1) + "\nID: " + pQunInfo.idQun + "\n"
					+ LangUtil.localize("\u62e5\u6709\u8005") + ": " + pQunInfo.idOwner + "\n"
					+ LangUtil.localize("\u540d\u79f0") + ": " + DataUtils.bytesToString(pQunInfo.strName) + "\n"
					+ LangUtil.localize("\u52a0\u7fa4\u65b9\u5f0f") + ": " + strShareName;

			item = new TreeNode(itemTypeQun);
			item.index = 512;
			item.position = DrawableRes.qunItemIcon;
			item.holder = this;
			item.title = strInfo;
			item.lastTime = pQunInfo.idQun;
			item.sortOrder = pQunInfo.iShareFlag;
			item.syncValue();
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	void editSearchText(TreeNode item)
	{
		String oldText = item.value;
		DialogUtils.showSimpleInputDialog(this,(s)->{
			// Empty input keeps the previous text; otherwise the text is stored, the row refreshed
			// and a search started at once.
			if (s.isEmpty())
				return;
			searchText = s;
			item.syncValue();
			adapter.notifyDataSetChanged();
			doSearch();
		}, item.title, LangUtil.format("%s:", LangUtil.localize("\u8bf7\u8f93\u5165")),oldText,null,null,(searchMode==0?1:0));
	}

	void doSearch() {
		if (this.searchText == null) {
			oFun.showToast(this, LangUtil.localize("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"));
			return;
		}
		byte[] searchText = DataUtils.utf8Bytes(this.searchText);

		switch (this.searchMode) {
		case 0:// 根据ID查找
		{
			// 判断是否是数字
			byte[] title = searchText;
			// ID mode accepts only digits, which hatoi64 then parses into the 64-bit id sent as a
			// long; name mode sends the raw UTF-8 bytes.
			if (!JNIOMapLib.IsAllNumber(title)) {
				String snText = LangUtil.localize("\u5fc5\u987b\u5168\u4e3a\u6570\u5b57");
				snText = LangUtil.format("ID%s", snText);
				oFun.showToast(this, snText);
				return;
			}
			long id64 = JNIOCommon.hatoi64(title);
			JNIOmClient.SendCmdLong(539, 0, id64);
		}
			break;
		case 1:// 根据关键字查找
		{

			JNIOmClient.SendCmdByte(539, 1, searchText);
		}
			break;
		default:
			return;
		}
		// Reached only after a command was sent; an unknown mode returns earlier and leaves the
		// button enabled.
		UiHelper.setEnabledIfChanged(views.rightButton, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UiHelper handles the result first, and a nonnegative return means it was consumed.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;
		switch (requestCode) {
		case itemTypeSearchMode: {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			// iData is used as the row index, and the chosen value becomes searchMode before the
			// rows are rebuilt with the new label.
			TreeNode item = items.get(iData);
			if (item != null) {
				item.valueIndex = nSelect;
				searchMode = item.getSelectedIntValue();
				rebuildItems();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(NativeHandle result) {
		int iCmd=result.group;
		int arg0=result.kind;
		int arg1=result.subKind;
		int pt1=result.slotCount;
		long pt=result.nativePtr;
		LangUtil.discard(iCmd,arg0,arg1,pt,pt1);
		if (iCmd == 540) {//返回查找到的群
			UiHelper.setEnabledIfChanged(views.rightButton, true);
			VcUserQunInfo pQunInfo = null;
			qunCount = 0;
			// kind holds the result count: 3 reads three entries from the native pointer, 0 shows
			// a toast, and a negative count only empties the list.
			if (0 < arg0) {
				int nQunCnt = arg0;
				qunCount = nQunCnt;
				qunInfos.clear();
				for (int i = 0; i < nQunCnt; ++i) {
					pQunInfo = JNIOConvObj.MyGetQunInfo(pt, i);
					qunInfos.add(pQunInfo);
				}
			} else if (0 == arg0) {// 没有找到用户群
				oFun.showToast(this, LangUtil.localize("\u6ca1\u6709\u627e\u5230\u7528\u6237\u7fa4"));
			}
			rebuildItems();
		} else if (iCmd == 548) {
			oFun.showToast(this, LangUtil.localize("\u8bf7\u6c42\u5df2\u53d1\u9001"));
		}
	}
}
