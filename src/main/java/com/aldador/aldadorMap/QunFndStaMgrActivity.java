/*
 * Lists the group friends whose positions are followed and lets the user add, modify, locate or
 * delete them. onCreate requests the list from the native client, and both a one-second Timer2 and
 * the command 582 callback call reloadItems, which copies the native entries into list rows while
 * reusing rows that still match. Clicking a row toggles its selection, and the title and footer
 * buttons act on the rows returned by TreeNode.listShown. Command 584 makes the screen request the
 * list again and redraw the map. onDestroy stops the timer and drops both callbacks.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class QunFndStaMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
	, ResultCallback{
	
	TopBarViews titleBar;
	ListView listView;
	TitleBarHelper footerBar;
	final int requestInfoCode = 1002;
	final int requestAddCode = 1003;
	boolean company = false;
	
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	/**
	 * Built in the constructor so onCreate can start it and onDestroy can stop it; each tick calls
	 * reloadItems.
	 */
	Timer2.TimerListener refreshCallback = null;
    Timer2 refreshTimer = null;
    final int requestCheckCode = 11;
    
    public QunFndStaMgrActivity() {
        this.refreshCallback = new Timer2.TimerListener() {
			@Override
			public void onTick(Timer2 timer) {reloadItems();}
		};
		this.refreshTimer = new Timer2(this.refreshCallback);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Always returns true; without extras company stays false.
	 */
	boolean loadIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			return true;
		}
		company = bundle.getBoolean("bCompany");
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(!loadIntentData())
		{
			finish();return;
		}
		setContentView(LayoutIds.qunFndStaMgr);
		
		listView = (ListView)findViewById(ViewIds.listView);
		titleBar = new TopBarViews(this);
		footerBar = new TitleBarHelper(this);
		setupButtons();
		
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		footerBar.bindListeners(this, true);
		UiHelper.setVisibilityIfChanged(footerBar.centerButton, View.VISIBLE);

		adapter = new ItemListAdapter4(this, items);
		
		listView.setAdapter(adapter);
		
		// Both command callbacks are removed in onDestroy with the same arguments.
		OmCmdCallback.SetCmdCallbackExt(582, true, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(584, true, 0, this, company);
		
		JNIOmClient.SendGetQunStaFnd(company);
		// First tick after one second, then every second; reloadItems also runs now with whatever
		// the native list already holds.
		refreshTimer.start(1* 1000L, 1 * 1000L);
		reloadItems();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        // An OK result from the info screen only triggers a reload.
        if (resultCode == RESULT_OK && requestCode == requestInfoCode) {
        	reloadItems();
        	return;
        }
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if(bundle == null)return;
		// Only requestCheckCode results change a row's selected value; iData is that row's
		// position in items.
		if(requestCode != requestCheckCode)return;
		
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		TreeNode item = (TreeNode) items.get(iData);
		if(item == null)return;
		item.valueIndex = nSelect;
		item.syncValue();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) 
	{
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == footerBar.leftButton)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("bCompany", company);
			UiHelper.startActivityForResultWithExtras(this, QunFndStaAddActivity.class, requestAddCode, bundle);
		}
		else if(v == titleBar.rightButton || v == footerBar.centerButton || v == footerBar.rightButton)
		{
			ArrayList selectedItems = TreeNode.listShown(items);
			int cItemSel = selectedItems.size();
			if(v == titleBar.rightButton || v == footerBar.centerButton)
			{
				// Locate and modify both require exactly one selected row.
				if(cItemSel != 1)
				{
					oFun.showTip(this, LangUtil.translate("请选择单个条目"));
					return;
				}
				TreeNode item = (TreeNode)selectedItems.get(0);
				VcQunStaShow staShow = DataUtils.castObject(item.userData, VcQunStaShow.class);
				if(staShow == null)return;

				if(v == titleBar.rightButton)
				{
					// Locating centers the map on the friend's last position, passes this class
					// and the company flag to the main activity's pending target, and closes with
					// OK.
					VcLatLngDfAlt lastSta = JNIOmClient.GetQunFndLastSta(company, false, staShow.idQun, staShow.idFnd);
					if(lastSta == null || lastSta.ll == null)
					{
						oFun.showTip(this, LangUtil.translate("无位置信息"));
						return;
					}
					oFun.setMapCenter(lastSta.ll.lng, lastSta.ll.lat, 0, true);
					Bundle bundle = new Bundle();
					bundle.putBoolean("bCompany", company);
					AppUtils.mainActivity.setPendingTarget(getClass(), bundle, null);
					UiHelper.finishWithOkExtras(this, null);
					
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("bCompany", company);
					// The modify screen reads the entry from "oQunStaShow" and fails to open
					// without it.
					bundle.putSerializable("oQunStaShow", staShow);
					UiHelper.startActivityForResultWithExtras(this, QunFndStaInfoActivity.class, requestInfoCode, bundle);
				}
			}
			else if(v == footerBar.rightButton)
			{
				if(cItemSel <= 0)
				{
					oFun.showTip(this, LangUtil.translate("请选择可用条目"));
					return;
				}
				int i = 0;
				TreeNode item = null;
				// Parallel arrays for the delete request: fillItem stores the group id in lastTime
				// and the friend id in key, so index i holds one id pair.
				long[] tmLastArr = new long[cItemSel];
				long[] userData = new long[cItemSel];
				for(i = 0; i < cItemSel; ++i)
				{
					item = (TreeNode)selectedItems.get(i);
					tmLastArr[i] = item.lastTime;
					userData[i] = item.key;
				}
				DialogInterface.OnClickListener onClickConfirm = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// The delete request is sent only after the user confirms.
							JNIOmClient.SendDelQunStaFnd(company, tmLastArr, userData);
						}
					};
				
				oFun.showConfirm(this, null, LangUtil.translate("确定要删除选中的对象吗？"), onClickConfirm);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the repeating reload before the command callbacks are removed.
		refreshTimer.stop();
		OmCmdCallback.SetCmdCallbackExt(582, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(584, false, 0, this, company);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) 
	{
		if(l == listView)
		{
			TreeNode item = (TreeNode) items.get(position);
			if (item == null) return;
			final int typeCode = item.code;
			LangUtil.discard(typeCode);
			if (!AppUtils.checkAppReady(this)) {
                return;
            }
			// Toggles selection; reused rows keep it across reloads.
			item.selected = !(item.selected);
			adapter.notifyDataSetChanged();
		}
	}
	
	void setupButtons()
	{
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("查看已关注位置的群友"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("定位"));
		UiHelper.setTextIfChanged(footerBar.leftButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(footerBar.centerButton, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(footerBar.rightButton, LangUtil.translate("删除"));	
	}
	
	/**
	 * Fills one row with a multi-line title (name, nick, show setting, last fix time, coordinates)
	 * plus the ids and the entry that the button handlers read.
	 */
	public void fillItem(TreeNode item, VcQunStaShow staShow)
	{
		String text = "";
		text += LangUtil.format("%s: %s\n", LangUtil.translate("群友名称"), JNIOmClient.GetQunFndName(company, false, staShow.idQun, staShow.idFnd));
		text += LangUtil.format("%s: %s\n", LangUtil.translate("昵称"), DataUtils.bytesToString(staShow.strNick));
		text += LangUtil.format("%s: %s\n", LangUtil.translate("显示设置"), JNIOMultiLang.QunStaShowFlagTxt(staShow.iShowFlag));
		VcLatLngDfAlt lastSta = JNIOmClient.GetQunFndLastSta(company, false, staShow.idQun, staShow.idFnd);
		String sTm = "";
		String strLnglat = "";
		// Without a last position the time and coordinates stay empty.
		if(lastSta != null)
		{
			sTm = DateUtil.formatDateTime(lastSta.tmLocate, "yyyy/mm/dd hh:mi:ss");
			if(lastSta.ll != null)
			{
				strLnglat = LangUtil.format("%f,%f", lastSta.ll.lng, lastSta.ll.lat);
			}
		}
		text += LangUtil.format("%s: %s\n", LangUtil.translate("最后定位时间"), sTm);
		text += LangUtil.format("%s: %s", LangUtil.translate("经纬度"), strLnglat);
		item.title = text;
		// lastTime and key hold the group and friend ids; reloadItems matching and the delete
		// request both depend on this.
		item.lastTime = staShow.idQun;
		item.key = staShow.idFnd;
		item.userData = staShow;
	}
	
	@Override
	public void onResult(NativeHandle result) {
		final int msgType = result.group;
		final int iParamC = result.kind;
		final int iParamD = result.subKind;
		final int userData = result.slotCount;
		final long userData2 = result.nativePtr;
		LangUtil.discard(msgType, iParamC, iParamD, userData2, userData);
		if(msgType == 582)
		{
			reloadItems();
		}
		else if(msgType == 584)
		{
        	// Command 584 leads to a fresh list request and a redraw of all maps.
        	JNIOmClient.SendGetQunStaFnd(company);
        	JNIOmClient.RedrawAllMap();
		}
	}
	
	/**
	 * Merges the native list into items in place so existing rows keep their selection. Example:
	 * rows [A,B,C] and native [A,C]: A is reused at 0; at 1 B does not match C, so a new C is
	 * inserted, giving [A,C,B,C]; the tail from index 2 is removed, leaving [A,C].
	 */
	public void reloadItems()
	{
		// The native list stays locked while it is counted and read, and is unlocked right after
		// the loop.
		JNIOmClient.LockFndList(true, company);
		int cQunFndObj = JNIOmClient.GetQunStaShowCnt(company);
		VcQunStaShow qunFnd;
		int cItemsOld = items.size();
		int iShowItem = 0;
		for(int i = 0; i < cQunFndObj; ++i)
		{
			qunFnd = JNIOmClient.GetQunStaShowByIndex(company, false, i);
			if(qunFnd == null)continue;

			// Reuse the row at the same position when it shows the same entry
			TreeNode item = null;
			if(iShowItem < cItemsOld)
			{
				TreeNode itemTemp = (TreeNode) items.get(iShowItem);
				if(itemTemp.lastTime == qunFnd.idQun && itemTemp.key == qunFnd.idFnd)
				{
					item = itemTemp;
				}
			}
			if(item == null)
			{
				item = new TreeNode();
				item.index = 4096;
				items.add(iShowItem, item);
				// Counting the inserted row keeps cItemsOld equal to items.size(), so the tail
				// removal below reaches rows that were pushed down.
				++cItemsOld;
			}
			fillItem(item, qunFnd);
			iShowItem++;
		}

		JNIOmClient.UnLockFndList(true, company);
		int iShowTail = iShowItem;
		int i = cItemsOld - 1;
		// Removes from the end backwards so each remaining index stays valid.
		while(i >= iShowTail)
		{
			items.remove(i);
			i--;
		}
		adapter.notifyDataSetChanged();
	}
}
