/*
 * Collects map marks picked in the object-selection screen, lists each with its position, name and
 * altitude, and fetches fresh altitudes for them through a native query. The add button opens the
 * selection screen, and its result makes loadSelectedMarks run on a worker thread, append new
 * marks to markSigns and rebuild displayItems on the main thread. The query button creates a
 * native handle from selectedIds and starts a worker thread, while elevTimer polls native progress
 * and copies finished altitudes into markSigns. The worker reports its result through msgHandler,
 * so onElevResult finishes on the handler. markSigns and displayItems are parallel lists sharing
 * indices, and selectedIds is rebuilt from markSigns before each query.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MsgHandler;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

public class MarkAltGetActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		DragListView.DragListener,
		Timer2.TimerListener,
		MsgHandler.MessageListener {
	TopBarViews topBar;
	TitleBarHelper bottomBar;
	DragListView listView;
	TextView statusText;
	/**
	 * Request code for the selection screen, matched in onActivityResult.
	 */
	final int selectRequestCode = 1001;
	/**
	 * Mark ids in list order, or null when the list is empty; passed to the native query and
	 * indexed by list position in updateAltitudes.
	 */
	int[] selectedIds = null;

	/**
	 * Fires every 100 ms and is used only to turn fast scroll off again once the list has stopped
	 * moving.
	 */
	Timer2 pollTimer = new Timer2(this);
	/**
	 * Native query handle from NewGetLlElevObj, handed to StartGetLlListElev on the worker thread.
	 */
	long getElevHandle = 0;
	/**
	 * Moves the worker thread's result to onMessage.
	 */
	MsgHandler msgHandler = new MsgHandler(this);
	/**
	 * Code given to every display row; being 0 or more, it makes the adapter draw the normal row
	 * layout instead of the header layout.
	 */
	final int signType = 11;
	/**
	 * Source marks as TreeNodes: sortOrder holds the mark id, title the name and rootKind the
	 * altitude or a status code.
	 */
	ArrayList markSigns = new ArrayList();
	/**
	 * Rows the adapter shows, rebuilt from markSigns so that index i in both lists is the same
	 * mark.
	 */
	ArrayList displayItems = new ArrayList();
	SignAdapter adapter = null;
	boolean dataChanged = false;
	boolean readOnly = false;
	/**
	 * Number of marks, from the start of the list, whose altitude has already been copied during
	 * the running query.
	 */
	int lastUpdatedIndex = 0;

	/**
	 * Together with scrollCount and idleScrollMark, tells pollTimer whether any scroll event
	 * arrived after the list went idle.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int idleScrollMark = 0;

	/**
	 * Counts pollTimer ticks so the idle check runs on every tenth tick, about once a second.
	 */
	int progressTick = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.markAltGetLayout);
		listView = (DragListView) findViewById(ViewIds.listView);
		statusText = (TextView) findViewById(ViewIds.statusText);
		topBar = new TopBarViews(this);
		bottomBar = new TitleBarHelper(this);
		applyLabels();
		listView.setOnItemClickListener(this);
		listView.setDraglvListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					// Snapshot of the scroll count at idle; a later onScroll makes them differ and
					// blocks the fast-scroll shutdown.
					idleScrollMark = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}
		});
		topBar.setClickListeners(this, true);
		bottomBar.bindListeners(this, true);
		bottomBar.centerButton.setVisibility(View.VISIBLE);
		adapter = new SignAdapter(this, displayItems);
		// The status line stays hidden until a query starts.
		UiHelper.setVisibilityIfChanged(statusText, View.GONE);
		listView.setAdapter(adapter);
		setButtonsEnabled(true);
		rebuildDisplayList();

		// The timer runs from the start, but onTick does nothing while the native control reports
		// no query in progress.
		elevTimer.start(500, 500);
		pollTimer.start(100, 100);
	}

	@Override
	protected void onDestroy() {
		// Stops timers and the native query before teardown, then clears the static selection
		// result so a later instance does not read stale ids.
		pollTimer.stop();
		freeObjCache();
		elevTimer.stop();
		JNIOmClient.StopGetLlListElev();
		JNIOmClient.ResetGetLlListElev(0);
		if (MapObjSelActivity.resultIds != null)
			MapObjSelActivity.resultIds = null;
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread. The first result is taken whole; later results fetch only the part
	 * of the new selection not already in selectedIds and append it there, and when nothing new
	 * remains it just closes the dialog.
	 */
	private void loadSelectedMarks() {
		int[] selectedResults;
		if (selectedIds == null) {
			selectedIds = MapObjSelActivity.resultIds;
			selectedResults = selectedIds;
		} else {
			int[] newSelection = MapObjSelActivity.resultIds;
			if (newSelection == null) {
				dismissLoading();
				return;
			}
			selectedResults = oFun
					.toPrimitiveArray(oFun.arrayDifference(
							oFun.toBoxedArray(newSelection), oFun.toBoxedArray(selectedIds)));
			if (selectedResults == null || selectedResults.length == 0) {
				dismissLoading();
				return;
			}
			selectedIds = oFun.toPrimitiveArray(oFun.arrayConcat(
					oFun.toBoxedArray(selectedIds),
					oFun.toBoxedArray(selectedResults)));
		}
		if (selectedResults == null || selectedIds == null) {
			dismissLoading();
			return;
		}

		// Each fetched mark becomes a node holding its id, name, coordinates, the bRealLl flag as
		// pinned and its stored altitude in rootKind.
		VcMapSign[] signs = JNIOMapSrv.GetMarksByIds(selectedResults);
		if (signs != null) {
			int count = signs.length;
			if (count > 0) {
				TreeNode[] nodes = new TreeNode[signs.length];
				for (int i = 0; i < count; i++) {
					String signName = DataUtils.bytesToString(signs[i].strName);
					TreeNode node = new TreeNode("", -1);
					node.sortOrder = signs[i].idObj;
					node.title = signName;
					node.latitude = signs[i].mp.lat;
					node.longitude = signs[i].mp.lng;
					node.pinned = signs[i].bRealLl != 0;
					node.rootKind = signs[i].iAltitude;
					nodes[i] = node;
				}
				// New nodes go on the end of markSigns, in the same order they were appended to
				// selectedIds.
				DataUtils.addNonNull(markSigns, nodes);
				// The rebuild touches the adapter, so it is posted to the main thread from this
				// worker.
				ThreadUtil.runOnMain(() -> {
					rebuildDisplayList();
					UiHelper.setVisibilityIfChanged(statusText, View.GONE);
				});
			}
		}
		// Reached on every path with a fetch, so the loading dialog always closes; dismissLoading
		// posts to the main thread itself.
		dismissLoading();
	}

	/**
	 * Rebuilds selectedIds from the current order of markSigns, keeping ids aligned with list
	 * positions after deletions.
	 */
	public void syncSelectedIds() {
		if (markSigns.isEmpty())
			selectedIds = null;
		else {
			selectedIds = new int[markSigns.size()];
			for (int i = 0; i < markSigns.size(); i++) {
				TreeNode node = (TreeNode) markSigns.get(i);
				selectedIds[i] = node.sortOrder;
			}
		}
	}

	/**
	 * Counts checked rows, looping over markSigns' size but reading displayItems, which relies on
	 * both lists being the same length.
	 */
	public int countChecked() {
		int count = 0;
		for (int i = markSigns.size() - 1; i >= 0; i--) {
			if (((TreeNode) displayItems.get(i)).selected)
				count++;
		}
		return count;
	}

	/**
	 * Replaces every display row with a fresh node built from its mark, so row numbers always
	 * match current positions.
	 */
	public void rebuildDisplayList() {
		displayItems.clear();
		for (int i = 0, size = markSigns.size(); i < size; i++) {
			TreeNode item = (TreeNode) markSigns.get(i);
			// -30582 marks a timed-out query, -30584 an invalid altitude
			String altiDesc = item.rootKind == -30582 ?
					LangUtil.translate("超时")
					: (item.rootKind == -30584 ?
					LangUtil.translate("无效")
					: ("" + JNIOMapSrv.GetAltiValueString(item.rootKind)));
			// For the second mark named A, the row reads the translated labels with 2, A and the
			// altitude text on three lines.
			String displayText = LangUtil.translate("序号") + ": " + (i + 1)
					+ "\n"
					+ LangUtil.translate("名称") + ": " + item.title
					+ "\n"
					+ LangUtil.translate("海拔") + "(m): " + altiDesc;
			TreeNode converted = new TreeNode(displayText, signType);
			// Setting the adapter's flag bit makes every row show a checkbox.
			converted.index = adapter.selectableFlag;
			// Selection is copied from the mark, so checked rows stay checked across rebuilds.
			converted.selected = item.selected;
			converted.sortOrder = item.sortOrder;
			displayItems.add(converted);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == this.topBar.leftButton) {
			finish();
		} else if (v == this.topBar.rightButton) {
			UiHelper.finishWithOkExtras(this, null);
		} else if (v == this.bottomBar.leftButton) {
			// Asks the selection screen for multiple marks and for their ids, which come back
			// through its static resultIds field.
			Bundle bundle = new Bundle();
			bundle.putInt("idObjType", 7);
			bundle.putBoolean("bSignOnGroup", true);
			bundle.putBoolean("bSelMore", true);
			bundle.putBoolean("bGetSignId", true);
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, selectRequestCode, bundle);
		} else if (v == this.bottomBar.rightButton) {
			int checked = countChecked();
			if (checked < 1) {
				oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// Removes from the end so each removal leaves lower, still unvisited indices in place;
			// the display index works on markSigns because the lists are parallel.
			for (int i = displayItems.size() - 1; i >= 0; i--) {
				if (((TreeNode) displayItems.get(i)).selected)
					markSigns.remove(i);
			}
			dataChanged = true;
			syncSelectedIds();
			rebuildDisplayList();
		} else if (v == this.bottomBar.centerButton) {
			// Synced first so signCount and selectedIds describe the same list.
			syncSelectedIds();
			final int signCount = markSigns.size();
			if (signCount <= 0) {
				oFun.showToast(this, LangUtil.translate("请先添加对象"));
				return;
			}
			String featureName = LangUtil.translate("获取标签海拔");
			if (!oFun.checkVipFeature(this,
					LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"),
							featureName)))
				return;
			// Runs only when the user confirms the dialog below.
			DialogInterface.OnClickListener runAction = (dialog, which) -> {
				freeObjCache();
				// The add, query and delete buttons stay disabled until onElevResult enables them
				// again.
				setButtonsEnabled(false);
				elevTimer.start(500, 500);
				UiHelper.setVisibilityIfChanged(statusText, View.VISIBLE);
				String progress = LangUtil.format("%s: %d/%d", LangUtil.translate("进度"), 0, signCount);
				UiHelper.setTextIfChanged(statusText, progress);
				getElevHandle = JNIOMapSrv.NewGetLlElevObj(signCount, selectedIds);
				// Progress starts from the first mark; onTick then advances this as native
				// progress grows.
				lastUpdatedIndex = 0;
				JNIOmClient.ResetGetLlListElev(2);
				startElevThread();
			};
			String msg = LangUtil.fillPlaceholders(
					LangUtil.translateWithLong("确定要获取这%1个标签的海拔值吗？", signCount),
					signCount);
			oFun.showConfirmDialog(this, null, msg, runAction);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return of 0 or more means the helper already handled this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;
		if (requestCode == selectRequestCode) {
			showLoading(LangUtil.translate("正在加载数据"));
			// The native mark lookup runs off the main thread behind the loading dialog.
			ThreadUtil.runOnThread(() -> {
				loadSelectedMarks();

			});
		}
	}

	@Override
	public int getHandleViewId(DragListView lv) {
		return ViewIds.handleView;
	}

	@Override
	public int getTargetViewId(DragListView lv) {
		return 0;
	}

	@Override
	public boolean canStartDrag(DragListView lv) {
		// Drag permission follows readOnly, while canDrag refuses every row.
		return readOnly;
	}

	@Override
	public boolean canDrag(DragListView lv, ListAdapter adapter, int position) {
		return false;
	}

	@Override
	public void onDragStart(DragListView lv, ListAdapter adapter, int position) {
	}

	@Override
	public void onDragPrepare() {
	}

	@Override
	public void onDragStopped() {
	}

	@Override
	public void onDragEnd(DragListView lv, ListAdapter adapter, int position) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode) displayItems.get(position);
			if (item != null) {
				LangUtil.discard(item.code);
				// The toggle is stored on the display copy and on its source mark, so a rebuild
				// keeps it.
				item.selected = !item.selected;
				((TreeNode) markSigns.get(position)).selected = item.selected;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDragSelectionChanged(DragListView lv, ListAdapter adapter, int position, boolean selected) {
	}

	@Override
	public void onDragMoved(DragListView lv, ListAdapter adapter, int oldPos, int newPos, boolean dragging) {
	}

	/**
	 * Applies a move to both parallel lists, then rebuilds so row numbers follow the new order.
	 */
	@Override
	public void onItemMoved(DragListView lv, ListAdapter adapter, int from, int to) {
		if (from == to)
			return;
		TreeNode fromItem = (TreeNode) displayItems.get(from);
		TreeNode toItem = (TreeNode) displayItems.get(to);
		if (fromItem == null || toItem == null)
			return;
		// When moving upward past the first row, the row above the target must exist.
		if (from > to && to > 0) {
			TreeNode prev = (TreeNode) displayItems.get(to - 1);
			if (prev == null)
				return;
		}
		DataUtils.moveItem(displayItems, from, to);
		DataUtils.moveItem(markSigns, from, to);
		rebuildDisplayList();
	}

	/**
	 * Binds TreeNode rows into recycled item views, choosing which sub-views show from the node's
	 * code, flags and selection.
	 */
	class SignAdapter extends ArrayAdapter {
		private final LayoutInflater inflater;
		private final List items;
		public int defaultStyle = 0;
		/**
		 * Bit tested in a node's index field to decide whether the row shows a checkbox.
		 */
		public final int selectableFlag = 0x1000;
		private final int itemLayout = ResourceIds3.signItemLayout;

		public SignAdapter(Context ctx, List items) {
			super(ctx, ResourceIds3.signItemLayout, items);
			this.inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows that TreeNode.isVisibleAt rejects cannot be clicked.
			if (!TreeNode.isVisibleAt(items, position))
				return false;
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// defaultStyle is applied only to freshly inflated views, while a node's own
			// styleDefault applies every time.
			boolean firstBinding = itemView == null;
			if (firstBinding) {
				itemView = inflater.inflate(this.itemLayout, null);
			}
			LinearLayout rowLayout = itemView.findViewById(ViewIds.rowLayout);
			ImageView checkIcon = itemView.findViewById(ViewIds.checkIcon);
			TextView titleLabel = itemView.findViewById(ViewIds.titleLabel);
			TextView detailLabel = itemView.findViewById(ViewIds.detailLabel);
			SlipButton slipSwitch = itemView.findViewById(ViewIds.slipSwitch);
			Button actionButton = itemView.findViewById(ViewIds.actionButton);
			ImageButton iconButton = itemView.findViewById(ViewIds.iconButton);
			ImageView handleView = itemView.findViewById(ViewIds.handleView);
			ImageView arrowIcon = itemView.findViewById(ViewIds.arrowIcon);
			// Out-of-range or empty data returns the view with its sub-views found but unbound.
			if (items == null || items.isEmpty() || position >= items.size()) {
				return itemView;
			}
			TreeNode node = (TreeNode) items.get(position);
			int nodeKind = node.code;
			String titleText = node.getTitle();
			String detailText = node.value != null ? node.value : "";
			UiHelper.setTextIfChanged(titleLabel, titleText);
			UiHelper.setTextIfChanged(detailLabel, detailText);
			int textStyle = firstBinding ? defaultStyle : 0;
			if (node.styleDefault != 0) {
				textStyle = node.styleDefault;
			}
			if (textStyle != 0) {
				UiHelper.setTextAppearance(titleLabel, getContext(), textStyle);
			}
			int colorResId = node.getColorRes(1);
			int nodeVisibility;
			int detailVisibility;
			int arrowVisibility;
			int iconVisibility;
			// A code below 0 marks a header row: only a non-empty title shows, with no detail,
			// arrow or handle.
			if (nodeKind <= -1) {
				if (titleText != null && !titleText.isEmpty()) {
					colorResId = node.getColorRes(4);
					nodeVisibility = View.VISIBLE;
					detailVisibility = View.GONE;
				} else {
					nodeVisibility = View.GONE;
					detailVisibility = View.GONE;
				}
				arrowVisibility = View.GONE;
				iconVisibility = View.GONE;
			} else {
				nodeVisibility = View.VISIBLE;
				detailVisibility = View.VISIBLE;
				arrowVisibility = View.INVISIBLE;
				// Checked rows get color 2, the selected handle and the checked box; unchecked
				// rows hide the handle but keep its space.
				if ((node.index & selectableFlag) != 0) {
					int handleRes = 0;
					if (node.selected) {
						colorResId = node.getColorRes(2);
						handleRes = ResourceIds2.handleSelected;
						checkIcon.setBackgroundResource(ResourceIds2.checkBoxOn);
					} else {
						checkIcon.setBackgroundResource(ResourceIds2.checkBoxOff);
					}
					// In readOnly mode the handle is shown in its disabled image and cannot be
					// clicked.
					if (MarkAltGetActivity.this.readOnly) {
						handleView.setBackgroundResource(ResourceIds2.handleDisabled);
						handleView.setOnClickListener(null);
						handleView.setClickable(false);
						iconVisibility = View.VISIBLE;
					} else if (handleRes == 0) {
						iconVisibility = View.INVISIBLE;
					} else {
						handleView.setBackgroundResource(handleRes);
						iconVisibility = View.VISIBLE;
					}
				} else {
					iconVisibility = View.GONE;
				}
			}
			boolean enabled = node.visible;
			if (enabled) {
				UiHelper.setTextColorFromRes(getContext(), titleLabel, colorResId);
				UiHelper.setTextColorFromRes(getContext(), detailLabel, ResourceIds2.detailTextColor);
			} else {
				// Nodes with visible false have both labels drawn in a fixed gray instead of their
				// color resources.
				titleLabel.setTextColor(-8355712);
				detailLabel.setTextColor(-8355712);
			}
			// The checkbox always shows, and the switch, action button and icon button are always
			// hidden in this screen.
			UiHelper.setVisibilityIfChanged(checkIcon, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(titleLabel, nodeVisibility);
			UiHelper.setVisibilityIfChanged(detailLabel, detailVisibility);
			UiHelper.setVisibilityIfChanged(arrowIcon, arrowVisibility);
			UiHelper.setVisibilityIfChanged(slipSwitch, View.GONE);
			UiHelper.setVisibilityIfChanged(actionButton, View.GONE);
			UiHelper.setEnabledIfChanged(actionButton, enabled);
			UiHelper.setVisibilityIfChanged(iconButton, View.GONE);
			UiHelper.setVisibilityIfChanged(handleView, iconVisibility);
			return itemView;
		}
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("获取标签海拔"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("添加标签"));
		UiHelper.setTextIfChanged(bottomBar.centerButton, LangUtil.translate("获取海拔"));
		UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("删除标签"));
	}

	void setButtonsEnabled(boolean enabled) {
		UiHelper.setButtonEnabled(bottomBar.leftButton, enabled);
		UiHelper.setButtonEnabled(bottomBar.centerButton, enabled);
		UiHelper.setButtonEnabled(bottomBar.rightButton, enabled);
	}

	void freeObjCache() {
		JNIOMapSrv.FreeObjCachInfo();
	}

	CommandProgressDialog loadingDialog = null;

	/**
	 * Only one loading dialog exists at a time; a second call while it is open does nothing.
	 */
	void showLoading(String message) {
		if (loadingDialog != null)
			return;
		String text = LangUtil.format("%s, %s ...", message, LangUtil.translate("请稍候"));
		loadingDialog = oFun.showProgressDialog(this, text, null);
	}

	/**
	 * Safe to call from a worker thread because the work is posted to the main thread.
	 */
	public void dismissLoading() {
		ThreadUtil.runOnMain(() -> {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		});
	}

	Timer2 elevTimer = new Timer2(this);

	/**
	 * Called twice per query: first from the worker with viaMessage true, which only posts the
	 * result, then from onMessage with false, which does the UI work on the handler.
	 */
	void onElevResult(int result, boolean viaMessage) {
		if (viaMessage) {
			msgHandler.post(result, 0);
			return;
		}
		elevTimer.stop();
		// A nonzero result counts as done, zero as failed.
		String resultText = LangUtil.translate(result != 0 ? "完成" : "失败");
		UiHelper.setTextIfChanged(statusText, resultText);
		setButtonsEnabled(true);
		// Copies the altitudes the timer had not reached yet, e.g. with 10 marks and 7 already
		// copied it updates positions 7 to 9.
		if (markSigns.size() > lastUpdatedIndex) {
			updateAltitudes(lastUpdatedIndex, markSigns.size() - 1);
			lastUpdatedIndex = 0;
		}
		rebuildDisplayList();
		freeObjCache();
	}

	@Override
	public void onTick(Timer2 timer) {
		// A zero iGetFlag means no query is running, so nothing is updated.
		if (timer == elevTimer) {
			VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
			if (ctrl == null || ctrl.iGetFlag == 0)
				return;
			// iPtIndex counts finished points: with 3 copied and iPtIndex 6, positions 3, 4 and 5
			// are read and lastUpdatedIndex becomes 6.
			int current = ctrl.iPtIndex;
			if (current > lastUpdatedIndex) {
				updateAltitudes(lastUpdatedIndex, current - 1);
				lastUpdatedIndex = current;
			}
			String progress = LangUtil.format("%s: %d/%d", LangUtil.translate("进度"),
					current, ctrl.iPtCnt);
			UiHelper.setTextIfChanged(statusText, progress);
		} else if (timer == pollTimer) {
			progressTick++;
			// Fast scroll is turned off only when the list is idle and no scroll event arrived
			// since it went idle.
			if (scrollIdle && progressTick % 10 == 0 && scrollCount == idleScrollMark) {
				if (listView.isFastScrollEnabled())
					listView.setFastScrollEnabled(false);
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		onElevResult(msg.arg1, false);
	}

	void startElevThread() {
		new Thread() {
			@Override
			public void run() {
				// Runs the native query on its own thread with the handle and id count prepared in
				// onClick.
				boolean ok = JNIOmClient.StartGetLlListElev(
						getElevHandle,
						selectedIds.length,
						true,
						false);
				int result = ok ? 1 : 0;
				VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
				// The result is reported only when the control exists and its iExitFlag is 0.
				if (ctrl != null && ctrl.iExitFlag == 0) {
					onElevResult(result, true);
				}
			}
		}.start();
	}

	/**
	 * Copies native altitudes for positions from to to into markSigns; negative bounds mean the
	 * whole list and an end past the list is clamped.
	 */
	void updateAltitudes(int from, int to) {
		int total = markSigns.size();
		if (from < 0 || to < 0) {
			from = 0;
			to = total - 1;
		}
		if (to >= total)
			to = total - 1;
		if (from > to)
			return;
		// Native objects are locked for reading around the loop and unlocked after it.
		JNIOMapSrv.LockObjReadonly(true);
		for (int i = from; i <= to; i++) {
			int[] altOut = new int[1];
			// A mark keeps its previous value in rootKind when the lookup returns null.
			if (JNIOMapSrv.GetMapSignAlitiude(selectedIds[i], i, altOut) != null) {
				TreeNode signNode = (TreeNode) markSigns.get(i);
				signNode.rootKind = altOut[0];
			}
		}
		JNIOMapSrv.UnLockObjReadonly(true);
		rebuildDisplayList();
	}
}
