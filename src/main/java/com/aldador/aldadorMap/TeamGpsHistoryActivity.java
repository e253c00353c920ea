/*
 * Lets the user pick a team, a member and a time range, sends a native history query for command
 * 576, and lists each returned position as a checkable row under the condition rows. The adapter
 * shows `items`, which `reloadItems` rebuilds from `teamId`, `userId`, `startTime`, `endTime` and
 * the result rows kept in `selectedPoints`. `onResult` replaces those result rows and then
 * rebuilds the list. Locate saves the search into the main activity before finishing, so a later
 * `onCreate` can restore it through `restorePendingState`. Export turns the selected rows, or
 * every row when none is counted as selected, into map tracks.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeamGpsHistoryActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener, OnItemClickListener, ResultCallback, Timer2.TimerListener {
	/**
	 * Row type codes stored in `TreeNode.code`; the team and user codes also serve as request
	 * codes for the picker, so `onActivityResult` can tell which row was edited.
	 */
	final int typeTeam = 12;
	final int typeUser = 13;
	final int typeStart = 14;
	final int typeEnd = 15;
	final int typeCheck = 21;
	TopBarViews views;
	ListView listView;
	Button locateButton, reverseButton,exportButton;	
	long teamId, userId;
	int startTime, endTime;
	/**
	 * Rows shown by the adapter; a list position is used directly as an index here by
	 * `onItemClick` and `onActivityResult`.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * Holds every result row (code `typeCheck`, with a `VcQunHisStaGet` in `userData`), selected
	 * or not; selection lives in each node's `selected` flag.
	 */
	ArrayList selectedPoints = new ArrayList();
	boolean scrollIdle = false;
	/**
	 * `scrollCount` grows on each `onScroll` call, `scrollMark` snapshots it when scrolling goes
	 * idle, and `tickCount` counts timer ticks.
	 */
	int scrollCount = 0, scrollMark = 0, tickCount = 0;
	Timer2 refreshTimer = new Timer2(this);
	
	@Override
	public void onTick(Timer2 timer2) {
		tickCount++;
		// Turn fast scroll off again once the list has stayed idle
		if (scrollIdle && tickCount % 10 == 0) {
			if (scrollCount == scrollMark && listView.isFastScrollEnabled())
				listView.setFastScrollEnabled(false);
		}
	}

	boolean InitBundleData(){
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		if( null == bl ){
			AppLog.logDetail( this,"InitBundleData bundle == null");
			return false;
		}
		// Defaults to 0 when absent, which `queryHistory` rejects as no valid team.
		teamId = bl.getLong("lValud_idQun", 0);
		return true;
	}
	
	void setButtonTexts() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("查看历史位置"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("查询"));
		UiHelper.setTextIfChanged(locateButton, LangUtil.translate("定位"));
		UiHelper.setTextIfChanged(reverseButton, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(exportButton, LangUtil.translate("导出轨迹"));
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// A return of 0 or more ends handling here.
		if (UiHelper.handleActivityResult(this,reqCode, resCode, data) >= 0)
			return;
		BaseBundle bd = UiHelper.getResultExtras(resCode, data);
		if(bd == null)
			return;
		switch (reqCode) {
		case typeTeam:
		case typeUser:
			int nSelect = bd.getInt("nSelect");
			int iData = bd.getInt("iData");
			// `iData` is the list position passed to `launchFromItem` in `onItemClick`, so it
			// indexes `items` directly.
			TreeNode nd = (TreeNode) items.get(iData);
			if (nd != null) {
				nd.valueIndex = nSelect;
				// A team change rebuilds every row because the user choices depend on the team; a
				// user change only refreshes that row's text.
				if (reqCode == typeTeam) {
					teamId = nd.getCurrentLongValue();
					reloadItems();
					return;
				}
				else {
					userId = nd.getCurrentLongValue();
					nd.syncValue();
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == views.leftButton)
			finish();
		else if (v == views.rightButton)
			queryHistory();		
		else if (v == locateButton) {
			// Locating needs a single result row from `findSingleVisible`; null shows a tip
			// instead.
			TreeNode nd = TreeNode.findSingleVisible(selectedPoints);
			if (nd == null) {
				oFun.showTip(this, LangUtil.translate("请选择单个条目"));
				return;
			}
			VcQunHisStaGet hisSta = DataUtils.castObject(nd.userData, VcQunHisStaGet.class);
			if (hisSta == null) {
				oFun.showTip(this, LangUtil.translate("未知错误"));
				return;
			}
			// Saved before finishing so that reopening this screen restores the query, the results
			// and the scroll position.
			saveSearchState();
			if (AppSettings.mapTrackEnabled)
				AppUtils.mainActivity.cancelMapTrack();
			oFun.moveMapTo(hisSta.fLng, hisSta.fLat, 0, true, true);
			UiHelper.finishWithOkExtras(this, null);			
		}
		else if (v == reverseButton) {
			// Flips the flag on every result row, so selected and unselected rows swap.
			for (Object object : selectedPoints) {
				TreeNode nd = (TreeNode) object;
				nd.selected = !nd.selected;
			}
			adapter.notifyDataSetChanged();
		}
		else if (v == exportButton) {
			ArrayList list = selectedPoints;
			int iSelCount = list.size();
			if (iSelCount == 0) {
				oFun.showTip(this, LangUtil.translate("没有任何条目"));
				return;
			}
			int iShowCount = TreeNode.countShown(list);
			// Export needs two or more points: one row in total with none counted, or exactly one
			// counted, is refused; for example, 5 rows with 0 counted passes and `exportTracks`
			// exports all 5.
			if (iShowCount == 0 && iSelCount == 1 || iShowCount == 1) {
				oFun.showTip(this,LangUtil.translate("轨迹至少需要2个点"));
				return;
			}
			VoidCallback callback = this::exportTracks;
			oFun.showConfirm(this,LangUtil.translate(iShowCount == 0 ? "您确定要导出所有条目吗？" : "您确定要导出选定的条目吗？"), iSelCount, callback);
		}
		
	}	

	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);		
		if( !InitBundleData() ){
			finish();
			return;
		}
		setContentView(ResourceIds3.teamGpsHistoryLayout);		
		listView = (ListView) findViewById(ViewIds.historyList);
		locateButton = (Button) findViewById(ViewIds.locateButton);
		reverseButton = (Button) findViewById(ViewIds.reverseButton);
		exportButton = (Button) findViewById(ViewIds.exportButton);
		UiHelper.setVisibilityIfChanged(exportButton, 0);
		UiHelper.setVisibilityIfChanged(reverseButton, 0);
		views = new TopBarViews(this);
		setButtonTexts();
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					scrollMark = scrollCount;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
					break;
				}
			}

		});
		views.setClickListeners(this,true);
		exportButton.setOnClickListener(this);
		reverseButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		// Default range runs from the start of the server's current day to the current server
		// time.
		int nTime = JNIOmClient.GetSrvTime();
		endTime = nTime;
		startTime = JNIOCommon.GetDayBeginTime(nTime);

		// Must run before `reloadItems`, because it replaces the ids, times and result rows that
		// `reloadItems` reads.
		final TreeNode item = restorePendingState();
		
		reloadItems();
		// Registers for command 576 replies, which arrive in `onResult`; `onDestroy` unregisters
		// with `false`.
		OmCmdCallback.SetCmdCallback(576, true, 0, this);
		// A restore brings its results back, so buttons are enabled and the list returns to the
		// saved first visible row, bounded by the current row count.
		if( null != item ){
			setButtonsEnabled(true);
			if (item.sortOrder >= 0 && item.sortOrder < listView.getCount())
				listView.setSelection(item.sortOrder);
		}
		refreshTimer.start(100, 100);
	}

	@Override
	protected void onDestroy() {
		refreshTimer.stop();
		OmCmdCallback.SetCmdCallback(576, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent != listView) {
			return;
		}
		TreeNode item = (TreeNode) items.get(position);
		if (item == null) {
			return;
		}
		int itemType = item.code;
		LangUtil.discard(itemType);
		switch (itemType) {
		case typeTeam:
		case typeUser:
			SingleCheckActivity.launchFromItem(this, position, item);
			break;

		case typeStart:
		case typeEnd:
			// The dialog callback writes the chosen time to the field for this row type;
			// `syncValue` then reformats it through the overrides defined in `reloadItems`.
			int startTm = itemType == typeStart ? startTime : endTime;
			String title = itemType == typeStart ? LangUtil.translate("起始时间") : LangUtil.translate("终止时间");;
			DialogUtils.showTimedDialog(this, startTm, data -> {
				if (itemType == typeStart)
					startTime = data;
				else
					endTime = data;	
				item.syncValue();
				adapter.notifyDataSetChanged();
			}, title, true);
			break;
		case typeCheck:
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
			break;
		}
	}

	void queryHistory() {
		// Equal times are refused as well, so the range is never empty.
		if (startTime >= endTime) {
			oFun.showMessageBox(this, null, LangUtil.translate("起始时间不能大于终止时间"));
			return;
		}
		// Both condition rows must exist; the user id comes from the row's current choice, where 0
		// is the entry added first in `reloadItems`.
		TreeNode node = TreeNode.findByCode(items,typeUser);
		TreeNode node2 = TreeNode.findByCode(items,typeTeam);
		if (node == null || node2 == null)
			return;
		userId = node.getCurrentLongValue();
		if (teamId == 0) {
			oFun.showTip(this, LangUtil.translate("请选择一个有效的队伍"));
			return;
		}
		JNIOmClient.SendCmdSrhQunHisSta(teamId, 1000, startTime, endTime, userId);
		// Buttons stay disabled until `onResult` re-enables them, which blocks repeat queries
		// while one is pending.
		setButtonsEnabled(false);		
	}
	
	void saveSearchState() {
		Map map = new HashMap<String,Object>();
		map.put("m_idUser", Long.valueOf(userId));
		map.put("m_idTeam", Long.valueOf(teamId));
		map.put("m_arrPoint", selectedPoints);
		map.put("m_tmStart", startTime);
		map.put("m_tmEnd", endTime);
		TreeNode item = new TreeNode(); 
		item.description = "SrhSrvGpsTrackActivity";
		item.userData = map;
		item.sortOrder = listView.getFirstVisiblePosition();
		Bundle bundle = getIntent().getExtras();
		AppUtils.mainActivity.setPendingTarget(this.getClass(),bundle,item);
	}
	
	@Override
	public void onResult(NativeHandle result) {
		int cmdType = result.group;
		int dataId = result.kind;
		int dwValue = result.subKind;
		int nCmdParam = result.slotCount;
		long pDataGet = result.nativePtr;		
		LangUtil.discard(cmdType,dataId,dwValue,pDataGet,nCmdParam);
		// Replies for other commands are ignored.
		if(cmdType != 576)
			return;
		// Each reply replaces the previous results.
		selectedPoints.clear();
		int nCount = JNIOMapSrv.GetQunHisStaGetCnt(nCmdParam);
		if (nCount > 0) {
			// The user row serves as a name lookup: selecting each record's user id moves the row,
			// and `getCurrentName` reads that name. The `reloadItems` call at the end rebuilds the
			// row from `userId`, so this selection does not persist.
			TreeNode node = TreeNode.findByCode(this.items,typeUser);
			for (int i = 0; i < nCount; i++) {
				String name = "";
				VcQunHisStaGet hisSta = JNIOConvObj.MyGetQunHisSta(pDataGet, i);
				if (hisSta == null)
					continue;
				if (node != null) {
					node.selectLongValue(hisSta.idUser,0);
					node.syncValue();
					name = node.getCurrentName();
				}
				// Each row text has four lines: user id with name, locate time, longitude and
				// latitude to 6 decimals, and altitude in metres.
				String msg1 = LangUtil.translate("用户") + ":" + hisSta.idUser + "(" + name + ")" + '\n';
				msg1 += LangUtil.translate("时间") + ":" + MapUtils.formatDateTime(hisSta.tmLocate, "yyyy-mm-dd hh:mi:ss") + '\n';
				msg1 += LangUtil.translate("经纬度") + ": " + LangUtil.format("%.6f", hisSta.fLng) + "," + LangUtil.format("%.6f", hisSta.fLat) + '\n';
				msg1 += LangUtil.translate("海拔") + "(m): " + hisSta.fAlt;
				TreeNode nd = new  TreeNode(msg1,typeCheck);
				nd.index = 4096;
				nd.styleDefault = android.R.style.TextAppearance_Small;
				nd.userData = hisSta;
				selectedPoints.add(nd);
			}
		}
		setButtonsEnabled(true);
		reloadItems();
	}
	
	void exportTracks() {
		// A count of zero exports every result row; otherwise only rows with `selected` set are
		// exported.
		int iShowCount = TreeNode.countShown(selectedPoints);
		ArrayList list = new ArrayList();
		for (Object object : selectedPoints) {
			TreeNode nd = (TreeNode) object;
			if(iShowCount == 0 || nd.selected ) {
				VcQunHisStaGet hisSta = DataUtils.castObject(nd.userData, VcQunHisStaGet.class);
				if (hisSta != null)
					list.add(hisSta);
			}
		}
		VcQunHisStaGet[] objs = (VcQunHisStaGet[]) list.toArray(new VcQunHisStaGet[0]);
		if (objs.length > 0) {
			// The returned count is reported; a value below 1 shows the failure tip.
			int count = JNIOMapSrv.CreateTeamObjMapTrack(objs,true,true);
			if(count >= 1)
				oFun.showMessageBox(this, null, LangUtil.fillPlaceholders(LangUtil.translateWithLong("已导出%1条轨迹", count),count));
			else
				oFun.showTip(this, LangUtil.translate("导出失败"));
		}
		else
			oFun.showTip(this, LangUtil.translate("导出失败"));
	}

	TreeNode restorePendingState() {
		aldadorMapActivity mapActivityRef = AppUtils.mainActivity;
		if (mapActivityRef == null) {
			return null;
		}

		TreeNode pendingState = mapActivityRef.pendingRestoreNode;
		// Cleared before any check, so a pending state is consumed once even when it is rejected.
		mapActivityRef.pendingRestoreNode = null;
		if (pendingState == null) {
			return null;
		}
		// Only a state tagged by `saveSearchState` is accepted.
		if (pendingState.description == null
				|| !pendingState.description.equals("SrhSrvGpsTrackActivity")) {
			return null;
		}
		// Any exception here, such as a missing map, falls through to return null; -1 marks a
		// missing or mistyped entry.
		try {
			Map mdata = DataUtils.castObject(pendingState.userData, Map.class);
			Long idTeamValue = DataUtils.castObject(mdata.get("m_idTeam"), Long.class);
			long nTeam = DataUtils.longOrDefault(idTeamValue, -1L);
			Long idUserValue = DataUtils.castObject(mdata.get("m_idUser"), Long.class);
			long nUser = DataUtils.longOrDefault(idUserValue, -1L);
			Integer startValue = DataUtils.castObject(mdata.get("m_tmStart"), Integer.class);
			int nStart = DataUtils.intOrDefault(startValue, -1);
			Integer endValue = DataUtils.castObject(mdata.get("m_tmEnd"), Integer.class);
			int nEnd = DataUtils.intOrDefault(endValue, -1);
			ArrayList arrList = DataUtils.castObject(mdata.get("m_arrPoint"), ArrayList.class);
			// Fields are assigned only when all five entries are present, so a partial state is
			// never applied.
			if (nTeam == -1 || nUser == -1 || nStart == -1 || nEnd == -1 || arrList == null) {
				return null;
			}
			teamId = nTeam;
			userId = nUser;
			selectedPoints = arrList;
			startTime = nStart;
			endTime = nEnd;
			return pendingState;
		} catch (Exception ex) {
		}

		return null;
	}

	void setButtonsEnabled(boolean bEnable) {
		UiHelper.setEnabledIfChanged(views.rightButton, bEnable);
		UiHelper.setEnabledIfChanged(locateButton, bEnable);
		UiHelper.setEnabledIfChanged(reverseButton, bEnable);
		UiHelper.setEnabledIfChanged(exportButton, bEnable);
	}
	
	public void reloadItems() {
		// Rebuilds from scratch in fixed order: header, team, user, start time, end time, then
		// result rows.
		items.clear();
		TreeNode node = new TreeNode(LangUtil.translate("条件"), -1);
		node.styleDefault = android.R.style.TextAppearance_Medium;
		items.add(node);
		StringLongList listTeams = new StringLongList();
		// Native reads happen between the lock and unlock calls; only entries with a nonzero
		// `bTeam` become team choices.
		JNIOmClient.LockFndList(true, false);
		int count = JNIOmClient.GetUserQunDetialCnt(false);
		for (int i = 0; i < count; i++) {
			VcUserQunDetail qd = JNIOmClient.GetUserQunDetialByIndex(false, false, i);
			if (qd == null) {
				continue;
			}
			if (qd.uqi == null) {
				continue;
			}
			if (qd.uqi.bTeam != (byte)0) {
				listTeams.add(LangUtil.format("%s", DataUtils.bytesToString(qd.uqi.strName)), qd.uqi.idQun);
			}
		}
		JNIOmClient.UnLockFndList(true, false);
		TreeNode node1 = new TreeNode(LangUtil.translate("队伍"), typeTeam);
		node1.index = 32768;
		node1.styleDefault = android.R.style.TextAppearance_Medium;
		node1.bindLongValueData(listTeams);
		node1.selectLongValue(teamId, 0);
		node1.syncValue();
		items.add(node1);
		// `teamId` is read back from the row so it matches the shown choice, which may differ from
		// the saved id when that id is not among the teams.
		teamId = node1.getCurrentLongValue();
		StringLongList listUser = new StringLongList();
		// The first user choice has id 0; it is the value `queryHistory` sends when no single
		// member is chosen.
		listUser.add(LangUtil.translate("所有"), 0L);
		JNIOmClient.LockFndList(true, false);
		VcUserQunDetail qd = JNIOmClient.GetQunDetail(false, false, node1.getCurrentLongValue());
		if (qd != null) {
			for (int i = 0; i < qd.nQmi; i++) {
				VcQunMemberInfo qmi = JNIOConvObj.MyGetQunMemberInfo(qd.lpQmi, i);
				if (qmi == null)
					continue;
				listUser.add(DataUtils.bytesToString(qmi.strName), qmi.idUser);
			}
		}
		JNIOmClient.UnLockFndList(true, false);
		TreeNode node2 = new TreeNode(LangUtil.translate("用户"), typeUser);
		node2.index = 32768;
		node2.styleDefault = android.R.style.TextAppearance_Medium;
		node2.bindLongValueData(listUser);
		node2.selectLongValue(userId, 0);
		node2.syncValue();
		items.add(node2);
		// Anonymous overrides make `syncValue` format the current `startTime` or `endTime` field,
		// which the time dialog callback relies on after changing them.
		TreeNode nodeStart = new TreeNode(LangUtil.translate("起始时间"), typeStart) {
			@Override
			public void syncValue() {
				value = MapUtils.formatDateTime(startTime, "yyyy-mm-dd hh:mi:ss");
			}
		};
		nodeStart.index = 32768;
		nodeStart.styleDefault = android.R.style.TextAppearance_Medium;
		nodeStart.syncValue();
		items.add(nodeStart);
		TreeNode nodeEnd = new TreeNode(LangUtil.translate("终止时间"), typeEnd) {
			@Override
			public void syncValue() {
				value = MapUtils.formatDateTime(endTime, "yyyy-mm-dd hh:mi:ss");
			};
		};
		nodeEnd.index = 32768;
		nodeEnd.styleDefault = android.R.style.TextAppearance_Medium;
		nodeEnd.syncValue();
		items.add(nodeEnd);

		// Result rows follow the five condition rows, so their list positions start at 5.
		if (selectedPoints.size() > 0)
			items.addAll(selectedPoints);
		adapter.notifyDataSetChanged();
	}

}
