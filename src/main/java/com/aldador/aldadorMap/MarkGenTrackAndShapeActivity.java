/*
 * Lets the user build an ordered list of map marks and turn it into a sequential track, a measure
 * track or a shape. Marks are picked in MapObjSelActivity, whose static resultIds are read on a
 * worker thread by loadSelectedMarks, and the new nodes are appended to markItems on the main
 * thread. markItems is the model and displayItems holds the rows MarkItemAdapter shows;
 * rebuildDisplayList regenerates the rows after every add, delete or move, so both lists keep the
 * same length and order. The generate methods read coordinates from markItems in list order and
 * hand them to the native map service.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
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
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item, drag and timer listener, so each callback below compares its
 * source against this activity's views or timer before acting.
 */
public class MarkGenTrackAndShapeActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DragListView.DragListener, Timer2.TimerListener {
	TopBarViews topBar;
	TrackSetViews bottomBar;
	DragListView listView;
	/**
	 * Request code for the mark picker, matched in onActivityResult.
	 */
	final int REQ_SELECT_MAP_OBJ = 1001;
	/**
	 * Ids of the marks currently in the list; null means nothing has been added yet, which makes
	 * the next load take the resultIds as they are.
	 */
	int[] selectedIds = null;
	/**
	 * The order matters: index 0 and index 1 are the cases handled by the type dialog in onClick.
	 */
	String[] menuItems=new String[] {
			LangUtil.translate("生成按顺序连接的轨迹"),
			LangUtil.translate("生成到第1个标签的测距轨迹"),
	};
	VcMapSign[] signs = null;
	/**
	 * Model nodes, one per mark: sortOrder holds the mark id, plus coordinates, the pinned flag
	 * and the altitude in rootKind.
	 */
	ArrayList markItems = new ArrayList();
	/**
	 * Row nodes rebuilt from markItems; index i here always describes markItems index i.
	 */
	ArrayList displayItems = new ArrayList();
	MarkItemAdapter adapter = null;
	boolean dirty = false;
	boolean dragEnabled = true;
	/**
	 * Scroll bookkeeping for onTick: idle and idleScrollCount are set when scrolling stops, and
	 * scrollCount grows on every onScroll callback.
	 */
	boolean idle = false;
	int scrollCount = 0;
	int idleScrollCount = 0;
	int timerTicks = 0;
	Timer2 timer = new Timer2(this);
	/**
	 * Non-negative row code, so MarkItemAdapter takes its full-row branch rather than the header
	 * branch.
	 */
	final int itemType = 11;
	CommandProgressDialog progressDialog = null;

	/**
	 * Runs on a worker thread after the picker returns. It merges the new ids into selectedIds,
	 * loads only the newly returned marks, turns each into a model node and posts the append to
	 * the main thread so the lists are changed only there. Every exit path calls dismissProgress.
	 */
	private void loadSelectedMarks() {
		if (selectedIds == null) {
			selectedIds = MapObjSelActivity.resultIds;
		} else if (MapObjSelActivity.resultIds == null) {
			dismissProgress();
			return;
		} else {
			// The arrays are boxed for the merge and unboxed back into int[] afterwards.
			selectedIds = oFun.unboxArray(oFun.mergeArrays(
					oFun.boxArray(selectedIds), oFun.boxArray(MapObjSelActivity.resultIds)));
		}
		if (selectedIds == null) {
			dismissProgress();
			return;
		}
		// Queries only the ids returned by this pick, not the merged set, so marks already in the
		// list are not loaded again.
		signs = JNIOMapSrv.GetMarksByIds(MapObjSelActivity.resultIds);
		if (signs == null || signs.length <= 0) {
			dismissProgress();
			return;
		}
		// Mark fields are copied into the node: the id goes to sortOrder, a non-zero bRealLl
		// becomes pinned, and iAltitude goes to rootKind, which generateTrackOrShape later uses as
		// altitude.
		TreeNode[] nodes = new TreeNode[signs.length];
		for (int i = 0; i < signs.length; i++) {
			String markName = DataUtils.bytesToString(signs[i].strName);
			TreeNode node = new TreeNode("", -1);
			node.sortOrder = signs[i].idObj;
			node.title = markName;
			node.latitude = signs[i].mp.lat;
			node.longitude = signs[i].mp.lng;
			node.pinned = signs[i].bRealLl != 0;
			node.rootKind = signs[i].iAltitude;
			nodes[i] = node;
		}
		ThreadUtil.runOnMain(() -> {
			DataUtils.addNonNull(markItems, nodes);
			rebuildDisplayList();
		});
		dismissProgress();
	}

	@Override
	public int getTargetViewId(DragListView listView) {
		return 0;
	}

	@Override
	public int getHandleViewId(DragListView listView) {
		return ViewIds.dragHandle;
	}

	/**
	 * Dragging is gated by dragEnabled here, while canDrag below returns false for every position.
	 */
	@Override
	public boolean canStartDrag(DragListView listView)
	{
		return dragEnabled;
	}

	@Override
	public void onDragPrepare()
	{
	}

	@Override
	public void onDragStart(DragListView listView, ListAdapter adapter, int position) {
	}

	@Override
	public void onDragMoved(DragListView listView, ListAdapter adapter, int fromPosition, int currentPosition,
			boolean changedPosition) {
	}

	@Override
	public void onDragSelectionChanged(DragListView listView, ListAdapter adapter, int position, boolean selected) {
	}

	@Override
	public void onDragStopped() {
	}

	@Override
	public boolean canDrag(DragListView listView, ListAdapter adapter, int position) {
		return false;
	}

	@Override
	public void onDragEnd(DragListView listView, ListAdapter adapter, int position) {
	}

	/**
	 * UiHelper gets the first chance at the result; a non-negative return means it was handled.
	 * Otherwise only a result carrying extras for the mark picker starts a load.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle != null) {
		switch (requestCode) {
		case REQ_SELECT_MAP_OBJ: {
			// The dialog is shown on the main thread before the worker starts; loadSelectedMarks
			// dismisses it when it finishes.
			showProgress(LangUtil.translate("正在加载数据"));
			ThreadUtil.runOnThread(this::loadSelectedMarks);
			break;
		}
		default:
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.leftButton) {
			finish();
		} else if (v == topBar.rightButton) {
			UiHelper.finishWithOkExtras(this, null);
		} else if (v == bottomBar.buttonBack) {
			// Opens the mark picker with multi-select and id return turned on; the picked ids come
			// back through MapObjSelActivity.resultIds.
			Bundle bundle = new Bundle();
			bundle.putInt("idObjType", 7);
			bundle.putBoolean("bSignOnGroup", true);
			bundle.putBoolean("bSelMore", true);
			bundle.putBoolean("bGetSignId", true);
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, REQ_SELECT_MAP_OBJ, bundle);
		} else if (v == bottomBar.buttonShareB) {
			if(countChecked( ) < 1) {
				oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// display rows and mark items share the same order
			for (int i = displayItems.size() - 1; i >= 0; i--) {
				TreeNode node = (TreeNode) displayItems.get(i);
				if (node.selected) {
					markItems.remove(i);
				}
			}
			dirty = true;
			// Rebuilds selectedIds from what is left, so the next pick merges with the reduced
			// set.
			syncSelectedIds();
			rebuildDisplayList();
		} else if (v == bottomBar.buttonOk) {
			// which is the tapped menu index, so case 0 is a track joined in list order and case 1
			// is a measure track to the first mark.
			DialogInterface.OnClickListener okListener = (dialog, which) -> {
				switch (which) {
				case 0:
					generateTrackOrShape(false);
					break;
				case 1:
					generateMeasureTrack();
					break;
				default:
				{
					break;
				}
				}
				dialog.dismiss();
			};
			oFun.showListDialog(this, menuItems, LangUtil.translate("类型"), Gravity.CENTER, -1, okListener,
					null);
		}
		else if (v == bottomBar.buttonShareA) {
			generateTrackOrShape(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.dragListLayout);
		listView = (DragListView) findViewById(ViewIds.listView);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		setButtonTexts();
		listView.setOnItemClickListener(this);
		listView.setDraglvListener(this);
		// Fast scroll is turned on as soon as touch scrolling or a fling starts; onTick turns it
		// off again once the list has stayed still.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					idle = true;
					idleScrollCount = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					idle = false;
					if (!listView.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(true);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				scrollCount++;
			}
		});
		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);
		bottomBar.layoutExtra.setVisibility(View.GONE);
		adapter = new MarkItemAdapter(this, displayItems);
		listView.setAdapter(adapter);
		rebuildDisplayList();
		// Ticks every 100 ms, and onTick drives the fast-scroll hiding.
		timer.start(100, 100);
	}

	@Override
	protected void onDestroy() {
		timer.stop();
		// Clears the picker's static result so a later instance does not read stale ids.
		if (MapObjSelActivity.resultIds != null) {
			MapObjSelActivity.resultIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode node = (TreeNode) displayItems.get(position);
			if (node == null) {
				return;
			}
			// Toggles only the display row's selected flag, which the delete button and
			// countChecked read.
			LangUtil.discard(node.code);
			node.selected = !node.selected;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemMoved(DragListView listView, ListAdapter adapter, int sourcePosition, int targetPosition) {
		// Moving a row onto its own position needs no work.
		if (sourcePosition == targetPosition) {
			return;
		}
		TreeNode sourceNode = (TreeNode) displayItems.get(sourcePosition);
		TreeNode targetNode = (TreeNode) displayItems.get(targetPosition);
		if (sourceNode == null || targetNode == null) {
			return;
		}
		// moving upwards: the row above the target must exist as well
		if (sourcePosition > targetPosition && targetPosition > 0) {
			TreeNode previousNode = (TreeNode) displayItems.get(targetPosition - 1);
			if (previousNode == null) {
				return;
			}
		}
		// The same move is applied to both lists to keep them parallel, and the rebuild then
		// renumbers the row titles.
		DataUtils.moveItem(displayItems, sourcePosition, targetPosition);
		DataUtils.moveItem(markItems, sourcePosition, targetPosition);
		rebuildDisplayList();
	}

	void setButtonTexts() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("标签生成轨迹与图形"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("添加标签"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("生成轨迹"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("生成图形"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("删除标签"));
	}

	/**
	 * Needs at least two marks. With none, the user is asked to add marks; with one, the user is
	 * told a track needs two points. The ids are taken from markItems in list order, the marks are
	 * fetched again from the map service, and the native call gets them in that same order.
	 */
	void generateMeasureTrack() {
		int count = markItems.size();
		if (count < 2) {
			String message = count == 0 ? LangUtil.translate("请先添加标签") : LangUtil.translate("轨迹至少需要2个点");
			oFun.showMessage(this, null, message);
			return;
		}
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = ((TreeNode) markItems.get(i)).sortOrder;
		}
		VcMapSign[] found = JNIOMapSrv.GetMarksByIds(ids);
		if (found == null) {
			oFun.showToast(this, LangUtil.translate("操作失败"));
			return;
		}
		// Marks are passed in the list's current order.
		VcMapSign[] ordered = new VcMapSign[count];
		// The service result is not assumed to follow the request order, so each id is matched by
		// idObj. If any id is missing, the whole operation fails with a toast.
		for (int i = 0; i < count; i++) {
			for (VcMapSign sign : found) {
				if (sign != null && sign.idObj == ids[i]) {
					ordered[i] = sign;
					break;
				}
			}
			if (ordered[i] == null) {
				oFun.showToast(this, LangUtil.translate("操作失败"));
				return;
			}
		}
		// Single-element out parameter that the native call fills with the new object's id; a
		// non-null return string is an error message to show.
		int[] idObj = new int[1];
		String ret = JNIOCommon.doGenMeasureTrack(ordered, idObj);
		if (ret != null) {
			oFun.showMessage(this, null, ret);
			return;
		}
			String name = LangUtil.translate("轨迹设置");
			String message = LangUtil.format("%s\n%s", LangUtil.translate("操作成功"), LangUtil.fillPlaceholders(LangUtil.translate("是否跳转到%1窗口？"), name));
			oFun.showConfirmDialog(this, null, message, (dialog, which) -> {
				oFun.openWindow(this, 8, idObj[0]);
		});
	}

	/**
	 * Builds one track point per mark in list order and creates a shape when asShape is set,
	 * otherwise a track; a returned id of 0 means failure. With two marks, for example, points has
	 * length 2 and both are passed along with the current time formatted by the given pattern.
	 */
	void generateTrackOrShape(boolean asShape) {
		int count = markItems.size();
		if (count < 2) {
			String message = count == 0 ? LangUtil.translate("请先添加标签") : LangUtil.translate(asShape ? "图形至少需要2个点" : "轨迹至少需要2个点");
			oFun.showMessage(this, null, message);
			return;
		}
		VcMapTrackPoint[] points = new VcMapTrackPoint[count];
		for (int i = 0; i < count; i++) {
			points[i] = new VcMapTrackPoint();
			points[i].mp = new VcMapPoint();
			// Kept in longitude, latitude order because RealLlToGoogle converts this array in
			// place, and only marks flagged pinned are converted.
			double[] lonLat = new double[] { ((TreeNode) markItems.get(i)).longitude,
					((TreeNode) markItems.get(i)).latitude };
			if (((TreeNode) markItems.get(i)).pinned) {
				JNIOCommon.RealLlToGoogle(lonLat);
			}
			points[i].mp.lat = lonLat[1];
			points[i].mp.lng = lonLat[0];
			// rootKind carries the mark's altitude, copied in loadSelectedMarks.
			points[i].iAltitude = ((TreeNode) markItems.get(i)).rootKind;
		}
		byte[] datetime = JNIOCommon.hfmtdatetime(JNIOCommon.htime(),
				DataUtils.utf8Bytes("yyyy-mm-dd hh:mi:ss"));
		int idObj;
		if (asShape) {
			idObj = JNIOMapSrv.SetPointGenShape(points, points.length, datetime, null);
		} else {
			idObj = JNIOMapSrv.SetPointGenTrack(points, points.length, datetime, null);
		}
		if (idObj == 0) {
			oFun.showToast(this, LangUtil.translate("操作失败"));
			return;
		}
		String name = LangUtil.translate(asShape ? "图形设置" : "轨迹设置");
		String message = LangUtil.format("%s\n%s", LangUtil.translate("操作成功"), LangUtil.fillPlaceholders(LangUtil.translate("是否跳转到%1窗口？"), name));
		oFun.showConfirmDialog(this, null, message, (dialog, which) -> {
			// The confirmation opens the settings window for the new object, using code 13 for a
			// shape and 8 for a track.
			oFun.openWindow(this, asShape ? 13 : 8, idObj);
		});
	}

	@Override
	public void onTick(Timer2 timer2) {
		if (timer2 == timer) {
			timerTicks++;
			// hide the fast-scroll thumb once the list has stayed idle
			if (idle
					&& timerTicks % 10 == 0
					&& scrollCount == idleScrollCount
					&& listView.isFastScrollEnabled()) {
				listView.setFastScrollEnabled(false);
			}
		}
	}

	/**
	 * Regenerates every row from markItems, so row titles always show a position counting from 1
	 * and the mark's name. Each row carries SELECT_FLAG so the adapter shows its selection or drag
	 * handle, and copies the model's selected flag and id.
	 */
	public void rebuildDisplayList() {
		displayItems.clear();
		for (int i = 0; i < markItems.size(); i++) {
			TreeNode model = (TreeNode) markItems.get(i);
			String title = LangUtil.translate("序号") + ": " + (i + 1);
			title = title + "\n" + LangUtil.translate("名称") + ": " + model.title;
			TreeNode node = new TreeNode(title, itemType);
			node.index = adapter.SELECT_FLAG;
			node.selected = model.selected;
			node.sortOrder = model.sortOrder;
			displayItems.add(node);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loops over markItems indices but reads displayItems, which relies on both lists having the
	 * same length.
	 */
	public int countChecked( )
	{
		int count = 0;
		for (int i = markItems.size() - 1; i >= 0; i--)
		{
			TreeNode node = (TreeNode) displayItems.get(i);
			if(node.selected)
				count++;
		}
		return count;
	}

	/**
	 * An empty list resets selectedIds to null rather than to an empty array.
	 */
	public void syncSelectedIds() {
		if (markItems.isEmpty()) {
			selectedIds = null;
			return;
		}
		selectedIds = new int[markItems.size()];
		for (int i = 0; i < markItems.size(); i++) {
			selectedIds[i] = ((TreeNode) markItems.get(i)).sortOrder;
		}
	}

	/**
	 * Does nothing if a dialog is already open, so repeated loads share one dialog.
	 */
	void showProgress(String message) {
		if (progressDialog != null) {
			return;
		}
		progressDialog = oFun.showProgressDialog(this, LangUtil.format("%s, %s ...", message, LangUtil.translate("请稍候")), null);
	}

	/**
	 * Posts to the main thread because loadSelectedMarks calls this from its worker thread.
	 */
	public void dismissProgress() {
		ThreadUtil.runOnMain(() -> {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}

	class MarkItemAdapter extends ArrayAdapter {
		private final int itemLayoutId;
		private final LayoutInflater inflater;
		private final List items;
		public final int SELECT_FLAG = 4096;
		public int fallbackTextStyle = 0;

		public MarkItemAdapter(Context context, List items) {
			super(context, ResourceIds3.listItemLayout, items);
			itemLayoutId = ResourceIds3.listItemLayout;
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		/**
		 * Reuses convertView when one is given. A recycled view still gets every child's text,
		 * color and visibility set again, because a previous row may have changed them.
		 * Out-of-range indices return the view untouched.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View itemView;
			boolean initializeViews;
			if (convertView == null) {
				itemView = this.inflater.inflate(this.itemLayoutId, null);
				initializeViews = true;
			} else {
				itemView = convertView;
				initializeViews = false;
			}
			LinearLayout itemRoot = (LinearLayout) itemView.findViewById(ViewIds.itemRoot);
			ImageView iconView = (ImageView) itemView.findViewById(ViewIds.iconView);
			TextView titleView = (TextView) itemView.findViewById(ViewIds.titleView);
			TextView valueView = (TextView) itemView.findViewById(ViewIds.subtitleView);
			SlipButton slider = (SlipButton) itemView.findViewById(ViewIds.toggleSwitch);
			Button styleButton = (Button) itemView.findViewById(ViewIds.actionButton);
			ImageButton deleteButton = (ImageButton) itemView.findViewById(ViewIds.deleteButton);
			ImageView dragHandle = (ImageView) itemView.findViewById(ViewIds.dragHandle);
			ImageView expandIcon = (ImageView) itemView.findViewById(ViewIds.arrowView);
			if (this.items == null || this.items.isEmpty() || index >= this.items.size()) {
				return itemView;
			}
			TreeNode node = (TreeNode) this.items.get(index);
			int typeCode = node.code;
			String title = node.getTitle();
			String value = node.value;
			if (value == null) {
				value = "";
			}
			UiHelper.setTextIfChanged(titleView, title);
			UiHelper.setTextIfChanged(valueView, value);
			int textStyleId = 0;
			// fallbackTextStyle applies only to newly inflated views, and a node's own
			// styleDefault always overrides it.
			if (initializeViews && this.fallbackTextStyle != 0) {
				textStyleId = this.fallbackTextStyle;
			}
			if (node.styleDefault != 0) {
				textStyleId = node.styleDefault;
			}
			if (textStyleId != 0) {
				UiHelper.setTextAppearance(titleView, getContext(), textStyleId);
			}
			int titleVisibility = View.GONE;
			int valueVisibility = View.GONE;
			int dragHandleVisibility = View.GONE;
			int expandIconVisibility = View.GONE;
			int titleColorId = node.getColorRes(1);
			// A code of -1 or less is a header-style row, whose title is shown only when it is
			// non-empty.
			if (typeCode <= -1) {
				if (title != null && !title.isEmpty()) {
					titleVisibility = View.VISIBLE;
					titleColorId = node.getColorRes(4);
				}
			} else {
				titleVisibility = View.VISIBLE;
				valueVisibility = View.VISIBLE;
				expandIconVisibility = View.INVISIBLE;
				if ((node.index & this.SELECT_FLAG) != 0) {
					int selectIconResId = 0;
					if ((node.index & this.SELECT_FLAG) != 0 && node.selected) {
						selectIconResId = DrawableRes.checkedIcon;
						titleColorId = node.getColorRes(2);
					}
					// While dragging is enabled, selectable rows always show the drag handle, and
					// selection shows only through the title color; the check icon shows only when
					// dragging is off.
					if (dragEnabled) {
						dragHandle.setBackgroundResource(DrawableRes.dragHandleIcon);
						dragHandle.setOnClickListener(null);
						dragHandle.setClickable(false);
						dragHandleVisibility = View.VISIBLE;
					} else if (selectIconResId != 0) {
						dragHandle.setBackgroundResource(selectIconResId);
						dragHandleVisibility = View.VISIBLE;
					} else {
						// INVISIBLE rather than GONE keeps the handle's space, so titles stay
						// aligned across rows.
						dragHandleVisibility = View.INVISIBLE;
					}
				}
			}
			// Nodes marked not visible get both texts drawn in a fixed gray instead of their color
			// resources.
			if (node.visible) {
				UiHelper.setTextColorFromRes(getContext(), titleView, titleColorId);
				UiHelper.setTextColorFromRes(getContext(), valueView, DrawableRes.subtitleTextColor);
			} else {
				titleView.setTextColor(0xFF808080);
				valueView.setTextColor(0xFF808080);
			}
			UiHelper.setVisibilityIfChanged(iconView, View.GONE);
			UiHelper.setVisibilityIfChanged(titleView, titleVisibility);
			UiHelper.setVisibilityIfChanged(valueView, valueVisibility);
			UiHelper.setVisibilityIfChanged(expandIcon, expandIconVisibility);
			UiHelper.setVisibilityIfChanged(slider, View.GONE);
			UiHelper.setVisibilityIfChanged(styleButton, View.GONE);
			UiHelper.setEnabledIfChanged(styleButton, node.visible);
			UiHelper.setVisibilityIfChanged(deleteButton, View.GONE);
			UiHelper.setVisibilityIfChanged(dragHandle, dragHandleVisibility);
			return itemView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows that TreeNode.isVisibleAt reports as hidden cannot be clicked.
			if (!TreeNode.isVisibleAt(this.items, position)) {
				return false;
			}
			return super.isEnabled(position);
		}

	}

}
