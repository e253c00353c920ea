/*
 * Lists the server system messages in two groups, unread first and then read, each led by a header
 * row. loadMessages fetches the messages through a native JNIOMapSrv handle and fills their title,
 * content and data strings via JNIOCommon. It splits them by iReadFlag into the shared messages
 * list, frees the handle and notifies the adapter. MessageAdapter draws header rows (negative
 * idFrom) as section labels and blocks clicks on them. The clear button and the read-all menu item
 * change the native store and then call AppUtils.refreshAllActivities. The activity is published
 * in AppUtils.systemMsgListActivity from onCreate until onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	TextView titleView;
	TextView clearButton;
	StatusBarToolbar toolbar;
	ListView listView;
	/**
	 * The adapter is built on this same list instance, so header rows and message rows live here
	 * together and positions match list rows one to one.
	 */
	ArrayList messages = new ArrayList();
	MessageAdapter adapter = null;
	/**
	 * Holds the row last clicked; it is set just before the detail activity is started.
	 */
	VcSrvMessage selectedMessage;
	
	void initTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("系统消息"));
		UiHelper.setTextIfChanged(clearButton, LangUtil.translate("清空系统消息"));
	}
	
	public void loadMessages(){
		// Cleared first so that a reload replaces the rows instead of appending duplicates.
		messages.clear();
		long id;
		String title;
		String content;
		String text;
		// Section header rows: idFrom -1 marks the unread group, -2 the read group
		VcSrvMessage msg0 = new VcSrvMessage();
		ArrayList unreadMsg = new ArrayList();
		msg0.idFrom = -1;
		unreadMsg.add(msg0);
		
		msg0 = new VcSrvMessage();
		ArrayList readMsg = new ArrayList();
		msg0.idFrom = -2;
		readMsg.add(msg0);
		
		int[] pnOutUserCount = new int[1];
		AppLog.logInfo(this, "ResetSystemMsgList JNIOMapLib.DbGetSrvMsg2");

		// Returns a native handle and writes the message count into pnOutUserCount[0]; the handle
		// stays in use for GetSubSrvMsg below and is released by FreeSrvMsg at the end.
		long msgs = JNIOMapSrv.DbGetSrvMsg(-1, 0, 0, 0, (short) -1, 1000, 0, pnOutUserCount, false);
		VcSrvMessage[] pMsgs = JNIOMapSrv.GetSrvMessages(msgs, pnOutUserCount[0]);

		if ( pMsgs != null )
		{
			// Walks from last to first, so each group lists messages in reverse of the returned
			// order: returned A, B, C gives C, B, A.
			for ( int i = pMsgs.length - 1; i >= 0; i-- )
			{
				if ( pMsgs[i] == null )
					continue;

				// The index i is used on the same handle to get the id that the JNIOCommon
				// formatters take.
				id = JNIOMapSrv.GetSubSrvMsg(msgs, i);
				title = JNIOCommon.FmtSrvMsgTitle(id, 0);

				content = JNIOCommon.FmtSrvMsgInfo(id, null);
				text = JNIOCommon.FmtSrvMsgSysReq(id);
				pMsgs[i].sTitle = title;
				pMsgs[i].sContent = content;
				pMsgs[i].sData = text;
				if( pMsgs[i].iReadFlag == 0)
				{
					unreadMsg.add(pMsgs[i]);
				}
				else
				{
					readMsg.add(pMsgs[i]);
				}
			}
			// A size above 1 means at least one real message besides the header. A group with no
			// messages is left out entirely, header included. If pMsgs is null, the list stays
			// empty.
			if(unreadMsg.size() > 1)
			{
				messages.addAll(unreadMsg);
			}
			if(readMsg.size() > 1)
			{
				messages.addAll(readMsg);
			}
		}
		// Runs whether or not pMsgs was null, and only after every GetSubSrvMsg call, since those
		// calls read from this handle.
		JNIOMapSrv.FreeSrvMsg(msgs, pnOutUserCount[0]);
		// Needs a non-null adapter; onCreate builds the adapter before its first loadMessages
		// call.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UiHelper.handleActivityResult(this, requestCode, resultCode, data);
	}
	
	public void onClick(View view) {
		if (view == clearButton)
		{
			if ( messages != null )
			{
				// Passes every row's idLog to the native call, header rows included.
				for ( int i = 0; i < messages.size(); i++ ){
					JNIOMapSrv.DbSetSrvMsgUnread(((VcSrvMessage)messages.get(i)).idLog);
				}
				JNIOMapSrv.DbDelLog(0, -1, false);
				// The list is not reloaded here directly; that is left to the global refresh.
				AppUtils.refreshAllActivities();				
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(ResourceIds3.layoutSystemMsgList);
		clearButton = (TextView) findViewById(ViewIds.clearButton);
		titleView = (TextView) findViewById(ViewIds.titleText);		
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		toolbar.setNavigationOnClickListener(v -> finish());
		listView = (ListView)findViewById(ViewIds.listView);

		UiHelper.setVisibilityIfChanged(clearButton, View.VISIBLE);
		
		initTexts();
		clearButton.setOnClickListener(this);

		// Must come before loadMessages, which calls notifyDataSetChanged on this adapter.
		adapter = new MessageAdapter(SystemMsgListActivity.this, ResourceIds3.layoutSystemMsgItem , messages);
		listView.setAdapter(adapter);
		loadMessages();
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		AppUtils.systemMsgListActivity = SystemMsgListActivity.this;
	}

	/**
	 * Binds each row to either a section-header layout or a message layout, chosen by the sign of
	 * idFrom.
	 */
	private class MessageAdapter extends ArrayAdapter {

		List messages;
		LayoutInflater inflater;
		int itemLayoutRes;

		public MessageAdapter(Context context, int itemLayoutRes, List data) {
			super(context, itemLayoutRes,data);
			inflater = LayoutInflater.from(context);
			messages = data;
			this.itemLayoutRes = itemLayoutRes;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			// Recycled rows keep their earlier state. For this reason every branch below sets both
			// visibility and text, so no stale values show.
			if(rowView == null)
			{
				rowView = inflater.inflate(itemLayoutRes, null);
			}
			
			TextView titleTextView = (TextView)rowView.findViewById(ViewIds.itemTitle);
			TextView infoTextView = (TextView)rowView.findViewById(ViewIds.itemTime);
			TextView contentTextView = (TextView)rowView.findViewById(ViewIds.itemContent);
			BadgeView badgeView = (BadgeView)rowView.findViewById(ViewIds.badge);
			badgeView.setMinWidth(oFun.d2(SystemMsgListActivity.this, 9.0F));
			badgeView.setHeight(oFun.d2(SystemMsgListActivity.this, 9.0F));
			TextView readStatoTextView = (TextView)rowView.findViewById(ViewIds.itemReadState);
			LinearLayout systemMsgLayout = (LinearLayout)rowView.findViewById(ViewIds.layoutSection);
			LinearLayout chatMsgLayout = (LinearLayout)rowView.findViewById(ViewIds.layoutMessage);
			
			VcSrvMessage vSrvMsg = (VcSrvMessage)messages.get(position);
			// Formatted for every row, but it is only shown for system-message types.
			String time = MapUtils.formatDateTime(vSrvMsg.iLogTm, "yyyy-mm-dd hh:mi");
			if (vSrvMsg.iReadFlag == 0)
			{
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setVisibility(View.GONE);
			}
			// Negative idFrom marks a header: -2 is labelled read and -1 unread. The message
			// layout is hidden for these rows, and the header layout is hidden for real messages.
			if ( vSrvMsg.idFrom < 0 )
			{
				if ( vSrvMsg.idFrom == -2)
				{
					UiHelper.setTextIfChanged(readStatoTextView, LangUtil.translate("已读"));
				}
				else if ( vSrvMsg.idFrom == -1 )
				{
					UiHelper.setTextIfChanged(readStatoTextView, LangUtil.translate("未读"));
				}
				UiHelper.setVisibilityIfChanged(systemMsgLayout, View.VISIBLE);
				UiHelper.setVisibilityIfChanged(chatMsgLayout, View.GONE);
			}
			else{
				UiHelper.setVisibilityIfChanged(chatMsgLayout, View.VISIBLE);
				UiHelper.setVisibilityIfChanged(systemMsgLayout, View.GONE);
			}
			// For other types the texts are set to empty, so a reused row does not show the last
			// message's text.
			if ( JNIODef.IS_SYSTEM_MSG_TYPE(vSrvMsg.type) )
			{
				UiHelper.setTextIfChanged(titleTextView, vSrvMsg.sTitle);
				UiHelper.setTextIfChanged(infoTextView, time);
				UiHelper.setTextIfChanged(contentTextView, vSrvMsg.sContent);
			}
			else
			{
				UiHelper.setTextIfChanged(titleTextView, "");
				UiHelper.setTextIfChanged(infoTextView, "");
				UiHelper.setTextIfChanged(contentTextView, "");
			}
			return rowView;
		}
		@Override
		public boolean isEnabled(int position) {
			// Section header rows are not clickable
			if(((VcSrvMessage)messages.get(position)).idFrom < 0)
			{
				return false;
			}
			return super.isEnabled(position);
		}
	};

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if( parent == listView)
		{
			// The position indexes messages directly, since the adapter shares this list.
			selectedMessage = (VcSrvMessage)(messages.get(position));
			UiHelper.startActivityForDefaultResult(this, SystemMsgActivity.class, null);
		}
	}
	
	public final int MENU_ID_READ_ALL = 51;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 创建菜单
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ID_READ_ALL, 0, LangUtil.translate("全部设置为已读"));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == MENU_ID_READ_ALL)
		{
			int[] iCount = new int[1];
			// The menu action is carried out solely by this DbGetSrvMsg call with these arguments.
			// The handle is freed straight away and no messages are read from it.
			long msgs = JNIOMapSrv.DbGetSrvMsg(-1, 0, 0, 2, (short)0, 0, 1, iCount, false);
			JNIOMapSrv.FreeSrvMsg(msgs, iCount[0]);
			AppUtils.refreshAllActivities();
			return true;
		}
		// Returning false lets other items fall through to default handling.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the global reference never points at a destroyed
		// activity.
		AppUtils.systemMsgListActivity = null;
		super.onDestroy();
	}

	
}
