/*
 * Lists devices found through a native search handle and lets the user ask one of them for a
 * point-to-point sync or transfer, or answer such a request from another device. onCreate creates
 * the handle, registers this activity for command callbacks, starts the search and starts a timer
 * whose ticks call refreshDevices, which rebuilds the list when the device count changes or
 * MemcmpOdi reports a difference. The two bottom buttons send a request for the selected device;
 * answers and incoming requests arrive in onStateChanged as state 7 with a sub-command code, which
 * can open PtpObjSyncActivity or FndDirectSendActivity and finish this one. The static exiting
 * flag, set only by back and the left header button, decides whether onDestroy frees the handle.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

public class FindSyncDeviceActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, StateListener, Timer2.TimerListener {
	/**
	 * Static, so it is shared by every instance; onCreate resets it and onDestroy reads it to
	 * decide whether the native handle is freed.
	 */
	public static boolean exiting = false;
	TopBarViews header;
	TitleBarHelper buttons;
	ListView listView;
	/**
	 * Native handle from NewFindSynDeviceOst, passed to every JNIOMapLib call here and handed to
	 * the next activity under "idDev".
	 */
	long findHandle;
	/**
	 * Snapshot from GetOdi taken together with deviceCount; rebuildList reads only the first
	 * deviceCount entries.
	 */
	VcOstDevInfo[] ostDevices;
	int deviceCount;
	/**
	 * True for the sync codes 11111 and 11112, false for the transfer codes; selects
	 * PtpObjSyncActivity or FndDirectSendActivity and is passed to ReplyToDev.
	 */
	boolean directTransfer;
	boolean p2pStarted;
	final int cmdType = 1;
	/**
	 * Sub-command codes that arrive in pResult.state with state 7: request, accept and refuse for
	 * sync.
	 */
	final int reqSyncCmd = 11111; //申请同步
	final int ackSyncCmd = 11112; //同意同步
	final int refuseSyncCmd = 11113; //拒绝同步

	/**
	 * The same request, accept and refuse triple for transfer; onClick's ReqToDev flag picks which
	 * triple the peer uses.
	 */
	final int reqTransCmd = 11114; //申请点对点传输
	final int ackTransCmd = 11115; //同意传输
	final int refuseTransCmd = 11116; //拒绝传输

	/**
	 * Draws the TreeNode rows in items: row 0 is the hint or status line, every later row is one
	 * device.
	 */
	class SyncDeviceAdapter extends ArrayAdapter{
		private final List items;
		private final LayoutInflater inflater;
		private final int layoutRes;
		public int mode = 0;

		/**
		 * Stored in TreeNode.index; getView hides the title and item layout of rows whose index is
		 * 0.
		 */
		public final int typeTitle = 0;
		public final int typeItem = 1;
		
		@Override
		public boolean isEnabled(int position) {
			// Rows for which TreeNode.isVisibleAt returns false cannot be clicked.
			if(!TreeNode.isVisibleAt(items, position)) return false;
			return super.isEnabled(position);
		}

		public SyncDeviceAdapter(Context context, List items) {
			super(context, LayoutIds.itemSyncDevice, items);
			layoutRes = LayoutIds.itemSyncDevice;
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = inflater.inflate(layoutRes, null);
			}
			TextView tv_title = (TextView)view.findViewById(ViewIds.textTitle); //标题
			TextView tv_content = (TextView)view.findViewById(ViewIds.textContent); //内容
			TextView tv_title2 = (TextView)view.findViewById(ViewIds.textTitle2); //标题
			TextView tv_content2 = (TextView)view.findViewById(ViewIds.textContent2); //内容
			
			LinearLayout ll = (LinearLayout)view.findViewById(ViewIds.layoutItem);
			// Out-of-range positions return the view with its controls unbound.
			if(items == null || items.isEmpty() || position >= items.size()) return view;
			TreeNode node = (TreeNode)items.get(position);
			
			// 搜集新值
			String titleText = node.subtitle;
			String contentText = node.url;
			String title2Text = node.imagePath;
			String content2Text = node.hint;
			
			UiHelper.setTextIfChanged(tv_title, titleText);
			UiHelper.setTextIfChanged(tv_content, contentText);
			UiHelper.setTextIfChanged(tv_title2, title2Text);
			UiHelper.setTextIfChanged(tv_content2, content2Text);

			// Default colour from getColorRes(1), replaced by the day or night selected colour for
			// selected rows whose styleOverride is 0.
			int fontColor = node.getColorRes(1);

			//决定 `visibility`
			int visibility;
			if (node.index == 0) {
				visibility = View.GONE;
			} else {
				visibility = View.VISIBLE;
				if(node.selected && node.styleOverride == 0){
					if(!AppSettings.isNightMode){
						fontColor = DrawableRes.selectedTextDay;
					}else{
						fontColor = DrawableRes.selectedTextNight;
					}
				}
			}
			
			//文字色，不可用时置灰
			if (node.visible) {
				UiHelper.setTextColorFromRes(getContext(), tv_title, fontColor);
				UiHelper.setTextColorFromRes(getContext(), tv_content, fontColor);
				UiHelper.setTextColorFromRes(getContext(), tv_title2, fontColor);
				UiHelper.setTextColorFromRes(getContext(), tv_content2, fontColor);
			} else {
				// Opaque grey for rows whose visible flag is false.
				tv_title.setTextColor(0xFF808080);
				tv_content.setTextColor(0xFF808080);
				tv_title2.setTextColor(0xFF808080);
				tv_content2.setTextColor(0xFF808080);
			}
			UiHelper.setVisibilityIfChanged(ll, visibility);
			UiHelper.setVisibilityIfChanged(tv_title, visibility);
			return view;
		}

	}
	/**
	 * Shared with the adapter; rebuildList clears and refills this same list so the adapter keeps
	 * seeing it.
	 */
	ArrayList items = new ArrayList();
	SyncDeviceAdapter adapter = null;
	Timer2 poller = new Timer2();
	VcOmSocketTwo omSocket;
	
	/**
	 * When non-null it replaces the hint text in row 0; set when a request is sent or refused and
	 * never cleared here.
	 */
	String statusMessage = null;
	
	private void markExitAndFinish() {
		exiting = true;
		finish();
	}
	
	@Override
	public void onStateChanged(int state, NativeHandle pResult) {
        switch (state) {
            case 7:
            	// For state 7, pResult.state carries the sub-command and timeStamp carries the
            	// device id.
            	int nSubCmd = pResult.state;
            	long idDevice = pResult.timeStamp;
            	if(nSubCmd == reqSyncCmd
            			|| nSubCmd == reqTransCmd){ //有人请求同步传输
            		// One-element array used as an out parameter; if no name is found the request
            		// gets no reply and no dialog.
            		boolean[] pbFindName = new boolean[1];
            		String strDevName = JNIOMapLib.GetDeviceName(idDevice, pbFindName);
            		boolean bFindName = pbFindName[0];
            		// Example: code 11111 gives true and later opens PtpObjSyncActivity; 11114
            		// gives false and opens FndDirectSendActivity.
            		this.directTransfer = nSubCmd == reqSyncCmd ? true : false;
        			if(!bFindName) break;
        			
        			String str = LangUtil.format("%s%s", strDevName,
        				LangUtil.translate(directTransfer ? "请求点对点同步" : "请求点对点传输"));
        			
        			// "Yes" replies with acceptance, starts P2P, opens the next activity with
        			// findHandle and a new VcReqDirectConnFnd, then finishes with an OK result;
        			// exiting stays false, so onDestroy leaves the handle unfreed.
        			DialogInterface.OnClickListener onClickListener = (dialog, which) ->  {
            			JNIOMapLib.ReplyToDev(idDevice, directTransfer, true, findHandle);
            			this.p2pStarted = false;
            			JNIOMapLib.StartDeviceP2p(idDevice,	findHandle);
            			
            	    	if(directTransfer){
            	    		Bundle bundle = new Bundle();
            	    		bundle.putLong("idDev", findHandle);
            	    		bundle.putSerializable("KEY_DIRECT_CONN_FND", new VcReqDirectConnFnd());
            	    		UiHelper.startActivityForDefaultResult(this, PtpObjSyncActivity.class, bundle);
            	    	}else{
            	    		Bundle bundle = new Bundle();
            	    		bundle.putLong("idDev", findHandle);
    		    			bundle.putSerializable("KEY_DIRECT_CONN_FND", new VcReqDirectConnFnd());
            	    		UiHelper.startActivityForDefaultResult(this, FndDirectSendActivity.class, bundle);
            	    	}
            	    	UiHelper.finishWithOkExtras(this, null);
                    };
                    
                    // "No" only sends the refusal; this activity stays open.
                    DialogInterface.OnClickListener onClickListener2 = (dialog, which) ->  {
            			JNIOMapLib.ReplyToDev(idDevice, directTransfer, false, findHandle);
                    };
                    
                    oFun.showConfirmDialog(this, null, str,
                    onClickListener, LangUtil.translate("是"), onClickListener2, LangUtil.translate("否"));
            	}
            	// The peer accepted a request sent from onClick, so P2P starts and the same target
            	// opens, this time without the VcReqDirectConnFnd extra.
            	if(nSubCmd == ackSyncCmd
            			|| nSubCmd == ackTransCmd){ //同意同步
            		this.directTransfer = nSubCmd == ackSyncCmd ? true : false;
            		this.p2pStarted = true;
            		JNIOMapLib.StartDeviceP2p(idDevice,	findHandle);
            		
            	    if(directTransfer){
            	    	Bundle bundle = new Bundle();
            	    	bundle.putLong("idDev", findHandle);
            	    	UiHelper.startActivityForDefaultResult(this, PtpObjSyncActivity.class, bundle);
            		}else{
            			Bundle bundle = new Bundle();
		    			bundle.putLong("idDev", findHandle);
            			UiHelper.startActivityForDefaultResult(this, FndDirectSendActivity.class, bundle);
            		}
            	    UiHelper.finishWithOkExtras(this, null);
            	}
            	// Re-enables the buttons that onClick disabled and shows the refusal both as a
            	// message and in row 0 through rebuildList.
            	if(nSubCmd == refuseSyncCmd  //拒绝同步
            			|| nSubCmd == refuseTransCmd){
        	    	statusMessage = LangUtil.translate("对方拒绝接收");
        			setButtonsEnabled(true);
        			oFun.showMessage(this, statusMessage);
        	    	rebuildList();
            	    break;
            	}
            	break;
        }
	}

	@Override
	public void onTick(Timer2 timer) {
		refreshDevices();
	}

	void setLabels() {
		UiHelper.setTextIfChanged(header.titleText, LangUtil.translate("当前要同步的设备列表"));
		UiHelper.setTextIfChanged(header.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(buttons.leftButton, LangUtil.translate("点对点传输"));
		UiHelper.setTextIfChanged(buttons.rightButton, LangUtil.translate("点对点同步"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 or more means UiHelper consumed the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// The left header button behaves like back, so the handle gets freed in onDestroy.
		if(view == header.leftButton) {
			markExitAndFinish();
			return;
		}
		if(view == buttons.leftButton){ //点对点传输
			long idDev = getSelectedDeviceId();
			// -1 means no device rows, 0 means several devices and none selected.
			if(idDev == -1){
				oFun.showMessage(this, LangUtil.translate("没有任何条目"));
				return;
			}
			if(idDev == 0){
				oFun.showMessage(this, LangUtil.translate("请选择一个条目"));
				return;
			}
			// Buttons stay disabled until a refusal arrives; the waiting text shows only at the
			// next rebuildList.
			setButtonsEnabled(false);
	    	statusMessage = LangUtil.translate("正在等待对方应答...");
			// false asks for transfer; the sync button below passes true.
			JNIOMapLib.ReqToDev(idDev, false,  findHandle);
			return;
		}
		if(view == buttons.rightButton){ //点对点同步
			long idDev = getSelectedDeviceId();
			if(idDev == -1){
				oFun.showMessage(this, LangUtil.translate("没有任何条目"));
				return;
			}
			if(idDev == 0){
				oFun.showMessage(this, LangUtil.translate("请选择一个条目"));
				return;
			}
			setButtonsEnabled(false);
	    	statusMessage = LangUtil.translate("正在等待对方应答...");
	    	JNIOMapLib.ReqToDev(idDev, true,  findHandle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared because an earlier instance may have left the static flag true.
		exiting = false;
		// Created first because every later JNIOMapLib call takes this handle.
		findHandle = JNIOMapLib.NewFindSynDeviceOst(); 
		this.ostDevices = null;
		this.deviceCount = 0;
		this.p2pStarted = false;
		this.directTransfer = false;
		this.setContentView(LayoutIds.activityFindSyncDevice);
		listView = (ListView) findViewById(ViewIds.listDevices);
		header = new TopBarViews(this);
		buttons = new TitleBarHelper(this);
		setLabels();

		listView.setOnItemClickListener(this);
		header.setClickListeners(this, false);
		buttons.bindListeners(this, true);

		// The adapter must exist before rebuildList, which reads adapter.typeTitle.
		this.adapter = new SyncDeviceAdapter(this, items);
		listView.setAdapter(adapter);
		rebuildList();
		// Registers this activity for callbacks under 20; onDestroy makes the same call with
		// false.
		OmCmdCallback.SetNoCmdCallback(20, true, this);
		
		JNIOMapLib.StartFindDevice(findHandle);
		
		poller.setListener(this);
		// Each tick calls refreshDevices.
		poller.start(500, 500);

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				markExitAndFinish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters callbacks, ends the search, frees the handle only when exiting, then stops
		// the poller.
		OmCmdCallback.SetNoCmdCallback(20, false, this);
		
		JNIOMapLib.EndFindDevice(findHandle);	
		// When the activity finished after opening a sync or transfer screen, exiting is false and
		// the handle, passed on as "idDev", is not freed here.
		if(this.findHandle != 0 && FindSyncDeviceActivity.exiting){
			JNIOMapLib.FreeOst(this.findHandle);
		}

		poller.stop();

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent != listView) return;
		TreeNode node = (TreeNode)this.items.get(position);
		if(node == null) return;	
		int nSubItem = node.code;
		LangUtil.discard(nSubItem);
		
		if (!AppUtils.checkAppReady(this)) return;
		boolean isChecked;
		
		//全部取消掉
		isChecked = false;
		// Clears every selection, then sets only the clicked row when its code is 1; clicking an
		// already selected row leaves it selected, since it was cleared and then toggled back.
		for (Object v : items) {
			TreeNode item = (TreeNode)v;
			if (item.selected != isChecked) item.selected = isChecked;
		}
		
		adapter.notifyDataSetChanged();
		
		if(nSubItem == 1){ //把checkBox勾上
			node.selected ^= true;
			adapter.notifyDataSetChanged();
		}
	 }
	
	public long getSelectedDeviceId() { //没有条目返回-1，没有选中任何条目返回0
		// More than two rows means row 0 plus at least two devices; returns the key of the last
		// selected row, or 0 if none is selected.
		if(this.items.size() > 2){
			long idDev = 0;
			for(Object  v : items){
				TreeNode node = (TreeNode)v;
				if(node.selected){
					idDev = node.key;
				}
			}
			return idDev;
		}
		// Exactly one device (row 1) is returned without needing a selection; only row 0 gives -1.
		if(this.items.size() == 2){ //只有一个设备，要选中的就是它
			TreeNode node = (TreeNode)this.items.get(1);
			return node.key;
		}
		return -1;
	}
	
	public void rebuildList() {
		// Row 0, the hint or status line, is always added first.
		this.items.clear();
		TreeNode node;
		if (statusMessage == null) {

			node = new TreeNode();
			node.url = LangUtil.translate("提示：要同步的设备都必须打开本窗口，且都在同一个网段下才能在列表中显示");
			node.index = adapter.typeTitle;
		} else {
			node = new TreeNode(statusMessage, -1);
		}
		this.items.add(node);
		// Before the first device snapshot only row 0 is added.
		if (this.ostDevices == null) return;
		
		for(int deviceIndex = 0; deviceIndex < deviceCount; ++deviceIndex) {
			node = new TreeNode("", 1);
			String deviceName = JNIOMapLib.GetOstDeviceName(ostDevices[deviceIndex]);
			node.subtitle = LangUtil.translate("设备名称");
			node.url = deviceName;
			node.imagePath = LangUtil.translate("设备类型");
			// The device type text comes from GetMacTypeStr's bytes for iDevType.
			node.hint = DataUtils.bytesToString(JNIOMapSrv.GetMacTypeStr(ostDevices[deviceIndex].iDevType));
			node.index = adapter.typeItem;
			node.key = ostDevices[deviceIndex].idDev;
			this.items.add(node);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void setButtonsEnabled(boolean enabled) {
		UiHelper.setButtonEnabled(buttons.leftButton, enabled);
		UiHelper.setButtonEnabled(buttons.rightButton, enabled);
	}

	public void refreshDevices(){
		//是否需要重绘ListView
		boolean needRebuildList = false;

		// Re-read on every tick so m_nOdi reflects the native search state.
		this.omSocket = JNIOMapLib.GetOmSocketValue(findHandle);
		// Example: 2 known devices and m_nOdi 3 rebuilds; equal counts rebuild only if nonzero and
		// MemcmpOdi returns true, so 0 and 0 never rebuild.
		if(deviceCount != omSocket.m_nOdi) needRebuildList = true;
		else if(deviceCount > 0 && JNIOMapLib.MemcmpOdi(this.ostDevices, findHandle, deviceCount)) needRebuildList = true;
		if(needRebuildList){
			this.deviceCount = this.omSocket.m_nOdi;
			this.ostDevices = JNIOMapLib.GetOdi(findHandle);
			rebuildList();
		}
	}
}
