/*
 * Shows a paged history of account operations fetched from the native client. On create it asks
 * for the last 365 days and registers for group-170 callbacks, which onResult handles. Paging and
 * the time-range picker send new requests whose replies also arrive in onResult. onResult rebuilds
 * the shared items list and refreshes the adapter. queryOpts, taken from the latest reply, drives
 * the next paging request.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ObHistoryActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, ResultCallback {

	public final int requestCode = 1;
	Button backButton;
	Button queryButton;
	ListView listView;
	TextView titleView;
	Button prevButton;
	Button nextButton;
	TextView pageLabel;
	ArrayList items = new ArrayList();
	ListItemAdapter2 adapter = null;
	/**
	 * Range bounds in the server's seconds; the time picker replaces them through
	 * onActivityResult.
	 */
	int startTime = 0;
	int endTime = 0;
	/**
	 * Null until the first reply arrives, so paging clicks do nothing before then.
	 */
	GetObOpt queryOpts = null;

	void bindLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("账户明细"));
		UiHelper.setTextIfChanged(queryButton, LangUtil.translate("查询"));
		UiHelper.setTextIfChanged(prevButton, LangUtil.translate("前一页"));
		UiHelper.setTextIfChanged(nextButton, LangUtil.translate("后一页"));
		UiHelper.setTextIfChanged(pageLabel, "");
	}

	/**
	 * Moves by delta pages from the page in the last reply, reusing its time range and page size.
	 */
	void requestPage(int delta) {
		GetObOpt opt = queryOpts;
		if (opt == null || opt.nPageItem <= 0) {
			return;
		}

		int targetPage = opt.iPageNo;
		if (delta < 0 && targetPage == 0) {
			oFun.showInfo(this, LangUtil.translate("已经是第一页"));
			return;
		}
		// A page shorter than the page size is taken as the last one; for example, 7 items with
		// nPageItem 10 blocks moving forward.
		if (delta > 0 && items.size() < queryOpts.nPageItem) {
			oFun.showInfo(this, LangUtil.translate("已经是最后一页"));
			return;
		}

		JNIOmClient.GetObUseInfo(queryOpts.tStart, queryOpts.tEnd,
				targetPage + delta, queryOpts.nPageItem);
	}

	void setButtonsEnabled(boolean enabled) {
		UiHelper.setButtonEnabled(queryButton, enabled);
		UiHelper.setButtonEnabled(prevButton, enabled);
		UiHelper.setButtonEnabled(nextButton, enabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		// The picker returns its chosen range as the "t1" and "t2" ints; a new range restarts from
		// the first page.
		if (extras != null && requestCode == 1) {
			startTime = extras.getInt("t1");
			endTime = extras.getInt("t2");
			loadUsage();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		} else if (!oFun.checkServerReady(this, null, null)) {
			return;
		}

		if (view == queryButton) {
			// Launched for result with code 1, so the chosen range comes back through
			// onActivityResult.
			SelTimeActivity.launch(this, 1, startTime, endTime);
			return;
		}
		if (view == prevButton) {
			requestPage(-1);
			return;
		}
		if (view == nextButton) {
			requestPage(1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.obHistoryActivity);
		titleView = (TextView) findViewById(ViewIds.textViewTitle);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		queryButton = (Button) findViewById(ViewIds.buttonTitleRight);
		listView = (ListView) findViewById(ViewIds.listViewMain);
		pageLabel = (TextView) findViewById(ViewIds.textViewPage);
		prevButton = (Button) findViewById(ViewIds.buttonPrevPage);
		nextButton = (Button) findViewById(ViewIds.buttonNextPage);
		bindLabels();

		UiHelper.setVisibilityIfChanged(queryButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		adapter = new ListItemAdapter2(this, items);
		listView.setAdapter(adapter);
		UiHelper.setVisibilityIfChanged(nextButton, View.VISIBLE);
		UiHelper.setVisibilityIfChanged(pageLabel, View.VISIBLE);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Default range ends at server time rather than device time and starts 365 days earlier.
		endTime = JNIOmClient.GetSrvTime();
		int oneYearSeconds = 31536000;
		startTime = endTime - oneYearSeconds;
		// Must be matched by the unregister in onDestroy so callbacks stop reaching a destroyed
		// activity.
		OmCmdCallback.SetCmdCallback(170, true, 0, this);
		loadUsage();
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(170, false, 0, this);
		super.onDestroy();
	}

	void loadUsage() {
		int begin = JNIOCommon.GetDayBeginTime(startTime);
		int end = JNIOCommon.GetDayBeginTime(endTime);
		// Widens the range to whole days. An endTime mid-afternoon becomes that day's start plus
		// 86399, which is 23:59:59. Requests page 0 with 10 items.
		JNIOmClient.GetObUseInfo(begin, end + 24 * 3600 - 1, 0, 10);
		// Buttons stay disabled until onResult re-enables them, which blocks overlapping requests.
		setButtonsEnabled(false);
	}

	@Override
	public void onResult(NativeHandle result) {
		if (result.group == 170) {
			// Re-enabled before the null check, so a failed request still allows a retry.
			setButtonsEnabled(true);
			if (result.extra == null) {
				oFun.showErrorMessage(this, null,
						LangUtil.translate("从服务器获取信息失败"));
				return;
			}

			// The reply holds the echoed options first, then the array of usage records.
			Object extra[] = (Object[]) result.extra;
			queryOpts = (GetObOpt) extra[0];
			Object infos[] = (Object[]) extra[1];
			items.clear();

			for (int i = 0; i < infos.length; i++) {
				ObUseInfo info = (ObUseInfo) infos[i];
				// Numbering runs across pages: with iPageNo 2 and nPageItem 10, the first row is
				// 21.
				String content = LangUtil.format("%s: %d", LangUtil.translate("序号"),
						queryOpts.iPageNo * queryOpts.nPageItem + i + 1)
						+ LangUtil.format("\n%s: %s",
								LangUtil.translate("时间"),
								DateUtil.formatDateTime(info.iOpTime,
										"yyyy-mm-dd hh:mi"));
				String typeName = DateUtil.getObOptTypeName(info.iOpFlag);
				content += LangUtil.format("\n%s: %s", LangUtil.translate("类型"),
						typeName);
				// Falls back to iIob when iOb is zero. If both are zero the sign is dropped and
				// "0" is shown.
				int amount = info.iOb;
				if (amount == 0) {
					amount = info.iIob;
				}
				String sign = JNIOmShare.IS_EARN_OB_OPT_TYPE(info.iOpFlag) ? "+"
						: "-";
				if (amount == 0) {
					sign = "";
				}
				content += LangUtil.format("\n%s: %s%d",
						LangUtil.translate("奥维币数量"), sign, amount);
				String detail = LangUtil.translate("无");
				if (info.strDetail != null && info.strDetail.length > 0) {
					detail = LangUtil.format("[%s]",
							DataUtils.bytesToString(info.strDetail));
				}
				content += LangUtil.format("\n%s: %s",
						LangUtil.translate("详细信息"), detail);
				TreeNode node = new TreeNode(content, 0);
				items.add(node);
			}

			// Pages are zero-based in the request but shown one-based.
			UiHelper.setTextIfChanged(pageLabel,
					LangUtil.format("%d", queryOpts.iPageNo + 1));
			adapter.notifyDataSetChanged();
		}
	}
}
