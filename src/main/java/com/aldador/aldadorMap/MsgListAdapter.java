/*
 * Builds a date-grouped list of server messages and draws it. fillMessageList pulls a summary
 * through the native JNIOMapSrv calls and formats each message. It splits them into messages
 * logged on the server's current day and all others, then writes both groups into the caller's
 * list, each behind a header entry. Header entries are VcSrvMessage objects whose idFrom is -1 or
 * -2; getView draws them as date rows and isEnabled makes them unclickable. The summed per-message
 * counts drive a badge.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

class MsgListAdapter extends ArrayAdapter<VcSrvMessage> {
	
	/**
	 * Same list handed to the superclass, so positions here match the adapter's own getCount and
	 * getItem.
	 */
	List items;
	LayoutInflater inflater;
	int layoutRes = LayoutIds.msgListItem;

	public MsgListAdapter(Context context, List objs) {
		super(context, LayoutIds.msgListItem, objs);
		inflater = LayoutInflater.from(context);
		items = objs;
	}
	
	/**
	 * Clears and refills mArrayList in place; bAll is passed both to the summary query and to the
	 * title formatting below.
	 */
	public static void fillMessageList(Context context, ArrayList mArrayList, BadgeView badgeMsgNewCount, boolean bAll)
	{
		int srvTime = JNIOmClient.GetSrvTime();
		Calendar calTime = new GregorianCalendar();
		// Server time arrives in seconds; the long cast comes before the multiply, so a value like
		// 1,700,000,000 × 1000 does not overflow int.
		calTime.setTimeInMillis((long)srvTime * 1000);
		int curYear = calTime.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence +1; the log time below gets the same adjustment, so
		// the comparison stays consistent.
		int curMonth = calTime.get(Calendar.MONTH) + 1;
		int curDay = calTime.get(Calendar.DAY_OF_MONTH);
		
		mArrayList.clear();
		int nMsgCount = 0;
		// One-element out-parameter that receives the number of messages in the summary; the same
		// count is needed later to free it.
		int[] msgCount = new int[1];
		long idSummary = JNIOMapSrv.DbGetSrvMsgSummary(2, 0, msgCount, bAll);
		VcSrvMessage msgArray[] = JNIOMapSrv.GetSrvMessages(idSummary, msgCount[0]);
		int n = msgArray != null ? msgArray.length : 0;
		
		ArrayList mArrayListtoday = new ArrayList();
		ArrayList mArrayListElse = new ArrayList();
		
		for (int i = 0; i < n; i++) {
			VcSrvMessage msgInfo = msgArray[i];
			// Null entries are skipped but i still advances, so GetSubSrvMsg below stays aligned
			// with the summary's index.
			if (msgInfo == null) continue;
			
			long idSubSummary		= JNIOMapSrv.GetSubSrvMsg(idSummary, i);
			msgInfo.sTitle			= JNIOCommon.FmtSrvMsgTitle(idSubSummary, bAll ? 1 : 0);
			// Title kept as UTF-8 bytes; getView turns them back into a string for non-system
			// messages.
			msgInfo.strNickFrom		= DataUtils.utf8Bytes(msgInfo.sTitle);
			msgInfo.sContent		= JNIOCommon.FmtSrvMsgInfo(idSubSummary, null);
			
			Calendar calLogTm = new GregorianCalendar();
			calLogTm.setTimeInMillis((long)msgInfo.iLogTm * 1000);
			int YMD = calLogTm.get(Calendar.YEAR);
			int MMD = calLogTm.get(Calendar.MONTH) + 1;
			int DD = calLogTm.get(Calendar.DAY_OF_MONTH);
			
			// Both times are split into fields in the device's default time zone, so a message
			// logged at 23:59 on the previous day falls into the second group.
			if(YMD == curYear && MMD == curMonth && DD == curDay)
			{
				mArrayListtoday.add(msgInfo);
			}
			else
			{
				mArrayListElse.add(msgInfo);
			}
			nMsgCount += msgInfo.nMsgCount;
		}
		
		if(!mArrayListtoday.isEmpty())
		{
			VcSrvMessage todayInfo = new VcSrvMessage();
			// A negative idFrom marks a header row rather than a real message; -1 heads the
			// current-day group.
			todayInfo.idFrom = -1;
			
			mArrayList.add(todayInfo);
			mArrayList.addAll(mArrayListtoday);
		}
		
		if(!mArrayListElse.isEmpty())
		{
			VcSrvMessage elseInfo = new VcSrvMessage();
			elseInfo.idFrom = -2;
			
			mArrayList.add(elseInfo);
			mArrayList.addAll(mArrayListElse);
		}
		int nMsgSize = msgCount[0];
		// Frees the summary only after the loop, because every GetSubSrvMsg and format call above
		// reads through idSummary.
		JNIOMapSrv.FreeSrvMsg(idSummary, nMsgSize);
		
		// nMsgCount sums each message's own count, e.g. 3 + 2 shows a badge of 5; zero hides the
		// badge.
		if (nMsgCount > 0) {
			UiHelper.setVisibilityIfChanged(badgeMsgNewCount, View.VISIBLE);
			UiHelper.setTextIfChanged(badgeMsgNewCount, LangUtil.format("%s", nMsgCount));
		} else {
			UiHelper.setVisibilityIfChanged(badgeMsgNewCount, View.GONE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Recycled rows skip inflation, so every branch below must set the visibility of both
			// layouts explicitly.
			row = inflater.inflate(layoutRes, null);
		}
		
		TextView titleText = (TextView)row.findViewById(ViewIds.msgTitleText);
		TextView valueText = (TextView)row.findViewById(ViewIds.msgTimeText);
		TextView txtMsg = (TextView)row.findViewById(ViewIds.msgContentText);
		BadgeView badgeNewCount = (BadgeView)row.findViewById(ViewIds.msgCountBadge);
		LinearLayout llMsgDetail = (LinearLayout)row.findViewById(ViewIds.msgDetailLayout);
		LinearLayout lymsg = (LinearLayout)row.findViewById(ViewIds.msgLayout);
		LinearLayout lydate = (LinearLayout)row.findViewById(ViewIds.dateLayout);
		TextView txtDate = (TextView)row.findViewById(ViewIds.dateText);
		
		VcSrvMessage msgInfo = (VcSrvMessage)items.get(position);
		
		int visibility = View.GONE;
		// do/while(false) works as a breakable block: header rows break out early with visibility
		// left as GONE.
		do {
			if(msgInfo.idFrom < 0)
			{
				visibility = View.GONE;
				
				if(msgInfo.idFrom == -1) UiHelper.setTextIfChanged(txtDate, LangUtil.translate("今天"));
				if(msgInfo.idFrom == -2) UiHelper.setTextIfChanged(txtDate, LangUtil.translate("以前"));
				UiHelper.setVisibilityIfChanged(lydate, View.VISIBLE);
				UiHelper.setVisibilityIfChanged(lymsg, View.GONE);
				break;
			}
			UiHelper.setVisibilityIfChanged(lydate, View.GONE);
			UiHelper.setVisibilityIfChanged(lymsg, View.VISIBLE);
			
			visibility = View.VISIBLE;
			
			if (JNIODef.IS_SYSTEM_MSG_TYPE(msgInfo.type)) {
				UiHelper.setTextIfChanged(titleText, LangUtil.translate("系统消息"));
			} else {
				UiHelper.setTextIfChanged(titleText, DataUtils.bytesToString(msgInfo.strNickFrom));
			}
			UiHelper.setTextIfChanged(valueText, DateUtil.formatDateTime(msgInfo.iLogTm, "mm-dd hh:mi"));
			
			UiHelper.setTextIfChanged(txtMsg, msgInfo.sContent);
			
			if (msgInfo.nMsgCount > 0) {
				UiHelper.setVisibilityIfChanged(badgeNewCount, View.VISIBLE);
				UiHelper.setTextIfChanged(badgeNewCount, LangUtil.format("%s", msgInfo.nMsgCount));
			} else {
				UiHelper.setVisibilityIfChanged(badgeNewCount, View.GONE);
			}
		} while (false);

		// Applied after the block: GONE on header rows hides time, content and detail; VISIBLE on
		// message rows shows them.
		View views[] = { valueText, txtMsg, llMsgDetail };
		for (int i = 0; i < views.length; i++) {
			UiHelper.setVisibilityIfChanged(views[i], visibility);
		}
		
		return row;
	}
	
	@Override
	public boolean isEnabled(int position) {
		VcSrvMessage msgInfo = (VcSrvMessage)items.get(position);
		// Header rows report disabled so the list does not treat them as selectable or clickable.
		if(msgInfo.idFrom < 0) return false;
		return super.isEnabled(position);
	}
}
