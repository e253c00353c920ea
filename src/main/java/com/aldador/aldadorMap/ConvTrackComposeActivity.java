/*
 * Lets the user build an ordered list of map tracks, check rows to remove, pick a target group and
 * then combine the listed tracks through native calls. selectedTracks is the model: each TreeNode
 * holds a track id in sortOrder and a name in title. Whenever it changes, syncSelectedIds must
 * rebuild selObjIds, the id array passed to the native combine calls, and refreshList must rebuild
 * rowItems, the rows the adapter shows, in that order. Index i in selectedTracks and rowItems
 * always refers to the same track, so any move or removal is applied to both lists. A 100 ms timer
 * turns fast scroll off again after the list has stayed idle.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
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

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

public class ConvTrackComposeActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener
    , DragListView.DragListener, Timer2.TimerListener,View.OnClickListener
{

	TopBarViews topBarViews;
	TitleBarHelper actionViews;
	SlipButton slipSwitch;
	TextView noticeText;
	TextView deleteLabel;
	TextView savePathText;
	TextView groupText;
	DragListView trackListView;

	/**
	 * Request codes that onActivityResult uses to tell an object-selection result from a
	 * group-selection result.
	 */
	final int reqObjSel = 1001;
	final int reqGroupSel = 1002;
	/**
	 * Track ids in current list order, rebuilt by syncSelectedIds and null when the list is empty.
	 */
	int[] selObjIds = null;
	/**
	 * Once the user picks a group explicitly, later track selections no longer overwrite groupId
	 * with the first track's parent.
	 */
	boolean groupSelected = false;
	/**
	 * Model list of chosen tracks; the id is in sortOrder and the name is in title.
	 */
	ArrayList selectedTracks = new ArrayList();
	/**
	 * Display rows rebuilt from selectedTracks; the adapter holds this same list object, so
	 * refilling it and notifying updates the screen.
	 */
	ArrayList rowItems = new ArrayList();
	TrackListAdapter listAdapter = null;
	boolean deleted = false;
	/**
	 * Returned by canStartDrag and read by getView to decide whether rows show the drag grip.
	 */
	boolean canDrag = true;

	int conbineResult = 0;
	int conbineType = 0;
	int conbineMode = 0;
	/**
	 * Single-element arrays used as out-parameters of the native combine calls; element 0 becomes
	 * conbineType and conbineMode.
	 */
	int[] conbineStatus = {0};
	int[] conbineParam = {0};

	/**
	 * Group the combined track is placed in, passed to MapTrackConbine; it starts at 1.
	 */
	int groupId = 1;
	/**
	 * Scroll bookkeeping for onTick: onScroll bumps scrollCount, and going idle records it in
	 * scrollCountAtIdle.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int scrollCountAtIdle = 0;
	int tickCount = 0;
	/**
	 * Ticks every 100 ms between onCreate and onDestroy and calls onTick.
	 */
	Timer2 timer = new Timer2(this);
	/**
	 * Non-negative code, so getView styles every list row as a normal track row, not as a code <=
	 * -1 header row.
	 */
	final int itemType = 11;

	void initViews()
	{
		UiHelper.setTextIfChanged(topBarViews.titleText,LangUtil.translate("轨迹组合"));
		UiHelper.setTextIfChanged(topBarViews.rightButton,LangUtil.translate("关闭"));
		String s0 = LangUtil.translate("只读轨迹将会被忽略");
		String s1 = LangUtil.translate("若签名不一致或部分缺失，签名信息将被清除");
		// The notice lists the read-only, VIP and signature points in the order s0, s2, s1.
		String s2 = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("轨迹组合"));
		String s3 = LangUtil.format("%s:\n 1. %s\n 2. %s\n 3. %s"
				, LangUtil.translate("注意事项")
				, s0
				, s2
				, s1);
		UiHelper.setTextIfChanged(noticeText,s3);
		UiHelper.setTextIfChanged(deleteLabel,LangUtil.translate("删除旧轨迹"));
		UiHelper.setTextIfChanged(actionViews.leftButton,LangUtil.translate("选择"));
		UiHelper.setTextIfChanged(actionViews.centerButton,LangUtil.translate("组合"));
		UiHelper.setTextIfChanged(actionViews.rightButton,LangUtil.translate("删除轨迹"));
		UiHelper.setTextIfChanged(savePathText,LangUtil.translate("轨迹保存位置："));

	}

	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		// A non-negative return means UiHelper already consumed this result.
		if (UiHelper.handleActivityResult(this, reqCode, resultCode, data) >= 0)
			return;
		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null)
			return;
			switch (reqCode)
			{
			case reqObjSel:
				{
					int[] idArry;
					// The first selection takes the picker's ids as they are; idArry can be null
					// here and is caught by the null check below.
					if (null == selObjIds)
					{
						idArry = MapObjSelActivity.resultIds;
						selObjIds = idArry;
					}
					else
					{
						if (null == MapObjSelActivity.resultIds)
							break;
						Integer[] selObjIds2 = oFun.toIntegerArray(MapObjSelActivity.resultIds);
						Integer[] selObjIds3 = oFun.toIntegerArray(selObjIds);
						// Keeps only ids not already listed and appends them; with {5,7} listed
						// and {5,7,9} returned, idArry is {9} and selObjIds becomes {5,7,9}.
						idArry = oFun.toIntArray(oFun.subtractArray(selObjIds2, selObjIds3));//求出最新选择的新项id
						if (null == idArry || 0 == idArry.length)
							break;
						selObjIds2 = oFun.toIntegerArray(selObjIds);
						Integer[] selObjIds4 = oFun.toIntegerArray(idArry);//选中项加上最新选出的集合元素
						selObjIds = oFun.toIntArray(oFun.concatArrays(selObjIds2, selObjIds4));
					}
					if (idArry == null || selObjIds == null)
						break;
					// Unless a group was chosen by hand, the default group becomes the parent of
					// the first selected track; UnLockObj is called only when the lookup returned
					// an item.
					if (!groupSelected && selObjIds.length > 0)
					{
						VcObjItem pObjItem = new VcObjItem();
						pObjItem = JNIOMapSrv.GetObjItemFromTree1(selObjIds[0],true, pObjItem);
						if (pObjItem != null)
						{
							JNIOMapSrv.UnLockObj(true);
							groupId = pObjItem.idParent;
							MapFunctions.setGroupNameText(groupText,groupId);
						}
					}
					if (idArry.length > 0)
					{
						int selected_count = idArry.length;
						// Reads track names under the object lock; an id that yields no track
						// leaves a null slot in the array handed to addNonNull.
						JNIOMapSrv.LockObj(true);
						TreeNode[] selected_tracks =new TreeNode[selected_count];
						for (int i = 0; i < selected_count; i++)
						{
							VcMapTrack objMapTrack = JNIOMapSrv.GetObjMapTrack(idArry[i],false);
							if (objMapTrack != null)
							{
								String objName = DataUtils.bytesToString(objMapTrack.strName);
								// The track id travels in sortOrder, which syncSelectedIds reads
								// back into selObjIds.
								TreeNode one = new TreeNode("",-1);
								one.sortOrder = idArry[i];
								one.title = objName;
								selected_tracks[i] = one;
							}
						}
						JNIOMapSrv.UnLockObj(true);
						DataUtils.addNonNull(selectedTracks,selected_tracks);
						// Rebuilds selObjIds from the model, replacing the merged array built
						// above with one that matches selectedTracks exactly.
						syncSelectedIds();
						refreshList();
					}

				}
				break;
			case reqGroupSel:
				int idSelGroup = extras.getInt("idGroupSel");
				// A returned group id of 0 is ignored and keeps the current group.
				if (0 != idSelGroup)
				{
					groupId = idSelGroup;
					MapFunctions.setGroupNameText(groupText,groupId);
					groupSelected = true;
				}
				break;
			default:
				break;
			}

	}

	@Override
	public void onClick(View v)
	{
		if(v==topBarViews.leftButton)
		{
			finish();
		}else if(v==topBarViews.rightButton)
		{
			UiHelper.finishWithOkExtras(this,null);
		}else if(v==actionViews.leftButton)
		{
			Bundle extras = new Bundle();
			// Multi-select picker that returns track ids; its result arrives under reqObjSel.
			extras.putInt("idObjType", 8);
			extras.putBoolean("bSelMore", true);
			extras.putBoolean("bGetTrackId", true);
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class,reqObjSel, extras);

		}else if(v==actionViews.rightButton)
		{
			int nSel = countChecked();
			if (nSel < 1)
			{
				oFun.showToast(this,LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// Walks backwards so removing index i does not shift the lower indices still to be
			// checked; with rows 1 and 3 checked, 3 is removed before 1.
			for (int i = rowItems.size() - 1; i >= 0; i--)
			{
				TreeNode one = (TreeNode)rowItems.get(i);
				if (one.selected)
				{
					//一定要 从大到小
					selectedTracks.remove(i);
				}
			}
			deleted = true;
			syncSelectedIds();
			refreshList();
		}else if(v==actionViews.centerButton)
		{
			// Fresh out-parameter arrays so values from an earlier attempt do not reach the native
			// calls.
			conbineParam = new int[]{0};
			conbineStatus = new int[]{0};
			if (!oFun.checkVipPermission(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能")
					, LangUtil.translate("轨迹组合")), 1))
			{
				return;
			}
			if (selectedTracks.size() < 2)
			{
				oFun.showMessageBox(this,null,LangUtil.fillPlaceholders(LangUtil.translateWithLong("请至少选择%1条轨迹", 2), 2));
				return;
			}
			// The native call sets the combine mode in conbineParam[0] and the type in
			// conbineStatus[0]; a negative result shows its message and stops.
			conbineResult = JNIOCommon.GetMapTrackConbineType(selObjIds, conbineParam, conbineStatus);
			conbineType = conbineStatus[0];
			String msg = DataUtils.bytesToString(JNIOCommon.GetMapTrackConbineInfo(conbineResult, conbineMode = conbineParam[0], conbineType));
			if (conbineResult < 0)
			{
				oFun.showMessageBox(this, null, msg);
				return;
			}
			int sel = -1;
			String[] si = null;
			// Mode 3 offers three choices including connect-by-time; other modes offer two.
			if (conbineMode == 3)
			{
				si = new String[3];
				si[0] = LangUtil.translate("组合");
				si[1] = LangUtil.translate("按时间连接");
				si[2] = LangUtil.translate("就近连接");
			}
			else
			{
				si = new String[2];
				si[0] = LangUtil.translate("组合");
				si[1] =  LangUtil.translate("就近连接");
			}
			oFun.showSingleChoiceDialog(this, si, LangUtil.translate("轨迹组合"), sel, (dialog, which) -> {
				// 只有两个选项时第二项为就近连接
				if (which == 1 && conbineMode != 3)
					which = 2;

				// Only types 1 and 2 show the native info text in a confirmation dialog before
				// combining; other types combine at once.
				if (conbineType != 1 && conbineType != 2)
				{
					combineTracks(which);
					dialog.dismiss();
					return;
				}
				// Copy of the reassigned which, since the inner lambda needs an effectively final
				// value.
				int finalWhich = which;
				//提示警告 需要再次确认
				oFun.showConfirmDialog(this, null, DataUtils.bytesToString(JNIOCommon.GetMapTrackConbineInfo(conbineResult, conbineMode, conbineType)), (dialog1, which1) -> {
					combineTracks(finalWhich);
					dialog.dismiss();
				}, LangUtil.translate("确定"), null, LangUtil.translate("取消"));
			});

		}else if(v==groupText)
		{
			Bundle extras = new Bundle();
			// Opens the group picker with the current group; its result arrives under reqGroupSel.
			extras.putInt("idGroupSel", groupId);
			extras.putInt("iCompFav", 0);
			UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class,reqGroupSel, extras);

		}
	}

	private void combineTracks(int type)
	{
		// The switch under the delete-old-tracks label is passed to the native combine as
		// moveToFile.
		boolean moveToFile = slipSwitch.isChecked();
		conbineResult = JNIOCommon.MapTrackConbine(selObjIds, type, conbineParam, conbineStatus, moveToFile, groupId);
		// On success the map is redrawn and the list is emptied; -1 gets the point-limit message
		// and every other non-positive result gets the generic failure toast.
		if (conbineResult > 0)
		{
			JNIOmClient.RedrawAllMap();
			selectedTracks.clear();
			syncSelectedIds();
			refreshList();
			oFun.showToast(this, LangUtil.translate("操作成功"));
		}
		else if (conbineResult == -1)
		{
			oFun.showToast(this, LangUtil.translate("点的数量超出限制"));
		}
		else
		{
			oFun.showToast(this, LangUtil.translate("操作失败"));
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.convTrackCompose);
		trackListView = this.findViewById(ViewIds.trackList);
		topBarViews = new TopBarViews(this);
		actionViews = new TitleBarHelper(this);
		deleteLabel = this.findViewById(ViewIds.deleteOldLabel);
		slipSwitch = this.findViewById(ViewIds.deleteOldSwitch);
		noticeText = this.findViewById(ViewIds.noticeText);
		noticeText.setTextColor(Color.RED);
		savePathText = this.findViewById(ViewIds.savePathText);
		groupText = this.findViewById(ViewIds.groupText);
		groupText.setOnClickListener(this);
		// Runs after the views it labels have been looked up.
		initViews();
		trackListView.setOnItemClickListener(this);
		trackListView.setDraglvListener(this);
		// Fast scroll is switched on while scrolling; when scrolling stops, the current scroll
		// count is recorded for onTick.
		trackListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:    // 滚动快停止滚动前
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:    // 滚动时
					scrollIdle = false;
					if (!trackListView.isFastScrollEnabled())
						trackListView.setFastScrollEnabled(true);
					return;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止
				{
					scrollIdle = true;
					scrollCountAtIdle = scrollCount;
					return;
				}
				}
			}
		});
		topBarViews.setClickListeners(this, true);
		actionViews.bindListeners(this, true);
		actionViews.centerButton.setVisibility(View.VISIBLE);

		// The adapter must exist before refreshList, which reads listAdapter.itemFlag and notifies
		// it.
		listAdapter = new TrackListAdapter(this, rowItems);
		trackListView.setAdapter(listAdapter);

		slipSwitch.setCheck(true);
		MapFunctions.setGroupNameText(groupText,groupId);

		refreshList();

		// Starts the 100 ms ticks that drive onTick.
		timer.start(100, 100);
	}

	@Override
	protected void onDestroy()
	{
		timer.stop();
		// Clears the static picker result so a later instance's first selection does not pick up
		// these ids.
		if (MapObjSelActivity.resultIds != null)
		{
			MapObjSelActivity.resultIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDragStart(DragListView listView, ListAdapter adapter, int selectedIndex)
	{

	}

	@Override
	public void onItemMoved(DragListView listView, ListAdapter adapter, int fromPosition, int toPosition)
	{
		if (fromPosition != toPosition)
		{
			TreeNode fromItem = (TreeNode)rowItems.get(fromPosition);
			TreeNode toItem = (TreeNode)rowItems.get(toPosition);
			// Moves only when both rows exist and, for an upward move past position 0, the row
			// just above the target exists too.
			if (null != fromItem && null != toItem && (fromPosition < toPosition || toPosition <= 0 || null != (TreeNode)rowItems.get(toPosition - 1)))
			{
				// Both lists are moved together to keep their indices aligned; selObjIds then
				// follows the new order.
				DataUtils.moveItem(rowItems, fromPosition, toPosition);
				DataUtils.moveItem(selectedTracks, fromPosition, toPosition);
				syncSelectedIds();
				refreshList();
			}
		}
	}

	@Override
	public void onDragMoved(DragListView listView, ListAdapter adapter, int fromPosition, int toPosition, boolean itemSelected)
	{

	}

	@Override
	public boolean canStartDrag(DragListView listView)
	{
		return canDrag;
	}

	@Override
	public int getHandleViewId(DragListView listView)
	{
		// Must match the handle view id that getView shows in each row.
		return ViewIds.dragHandle;
	}

	@Override
	public int getTargetViewId(DragListView listView)
	{
		return 0;
	}

	@Override
	public boolean canDrag(DragListView listView, ListAdapter adapter, int selectedIndex)
	{
		return false;
	}

	@Override
	public void onDragStopped()
	{

	}

	@Override
	public void onDragEnd(DragListView listView, ListAdapter adapter, int selectedIndex)
	{

	}

	@Override
	public void onDragPrepare()
	{

	}

	@Override
	public void onDragSelectionChanged(DragListView listView, ListAdapter adapter, int fromPosition, boolean itemSelected)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		if (parent == trackListView)
		{
			// Toggles the row and mirrors the flag into the same index of selectedTracks so the
			// next refreshList keeps it.
			TreeNode one = (TreeNode) (rowItems.get(index));
			if (one == null)
				return;
			LangUtil.discard(one.code);
			one.selected = !one.selected;
			((TreeNode) selectedTracks.get(index)).selected = one.selected;
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTick(Timer2 timer)
	{
		if (timer == this.timer)
		{
			tickCount++;
			// Checked every 10 ticks (about 1 s); fast scroll is turned off only if no onScroll
			// came since the list went idle.
			if (scrollIdle && tickCount % 10 == 0 && scrollCount == scrollCountAtIdle && trackListView.isFastScrollEnabled())
			{
				trackListView.setFastScrollEnabled(false);
			}
		}
	}

	public int countChecked()
	{
		int result = 0;
		// Loops over selectedTracks.size() but reads rowItems, relying on both lists having the
		// same length.
		for (int i = selectedTracks.size() - 1; i >= 0; i--)
		{
			if (((TreeNode)rowItems.get(i)).selected)
			{
				result++;
			}
		}
		return result;
	}

	public void refreshList()
	{
		rowItems.clear();
		int index = 1;
		// Rows are numbered from 1; the itemFlag bit in index marks them as track rows for
		// getView's handle and selection styling.
		for (int i = 0,count=selectedTracks.size(); i < count; i++,index++)
		{
			TreeNode one = (TreeNode)selectedTracks.get(i);
			String desp = LangUtil.translate("序号") + ": " + index + "\n"
					+ LangUtil.translate("名称") + ": " + one.title;
			TreeNode item = new TreeNode(desp, itemType);
			item.index = listAdapter.itemFlag;
			item.selected = one.selected;
			item.sortOrder = one.sortOrder;
			rowItems.add(item);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * selObjIds follows list order, so dragging rows changes the order of ids the combine calls
	 * receive.
	 */
	public void syncSelectedIds()
	{
		if (selectedTracks.isEmpty())
		{
			selObjIds = null;
			return;
		}
		selObjIds = new int[selectedTracks.size()];
		for(int i=0;i<selectedTracks.size();i++){
			TreeNode node = (TreeNode)selectedTracks.get(i);
			selObjIds[i]=node.sortOrder;
		}
	}

	class TrackListAdapter extends ArrayAdapter
	{
		private final LayoutInflater inflater;
		private final int rowLayout;
		private final List items;
		/**
		 * Bit 4096, set in TreeNode.index by refreshList; getView shows the handle and selection
		 * look only for rows carrying it.
		 */
		public final int itemFlag = 1 << 12;
		/**
		 * Text appearance for freshly inflated rows when non-zero; a row's own styleDefault takes
		 * precedence.
		 */
		public int textColor = 0;

		public TrackListAdapter(Context context, List items)
		{
			super(context, LayoutIds.listRowItem, items);
			rowLayout = LayoutIds.listRowItem;
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			View vv = null;
			boolean newView;
			// Reuses a recycled row view when one is offered, so every widget's state is reset
			// below.
			if (convertView == null)
			{
				newView = true;
				vv = inflater.inflate(rowLayout, null);
			}
			else
			{
				newView = false;
				vv = convertView;
			}
			LinearLayout listRow = (LinearLayout) vv.findViewById(ViewIds.listRow);
			ImageView mainImage = (ImageView) vv.findViewById(ViewIds.mainImage);
			TextView mainText = (TextView) vv.findViewById(ViewIds.mainText);
			TextView subText = (TextView) vv.findViewById(ViewIds.subText);
			SlipButton slipButton = (SlipButton) vv.findViewById(ViewIds.rowSlipButton);
			Button segmentButton = (Button) vv.findViewById(ViewIds.segmentButton);
			ImageButton detailButton = (ImageButton) vv.findViewById(ViewIds.detailButton);
			ImageView handle = (ImageView) vv.findViewById(ViewIds.dragHandle);
			ImageView arrow = (ImageView) vv.findViewById(ViewIds.arrowImage);

			// Skips binding for an index outside the list, returning the view unchanged.
			if ((items != null) && (!items.isEmpty())
					&& (index < items.size()))
			{
				TreeNode treeNode = (TreeNode) items.get(index);
				int code = treeNode.code;
				String main = treeNode.getTitle();
				String sub = treeNode.value;
				sub = sub == null ? "" : sub;
				UiHelper.setTextIfChanged(mainText,main);
				UiHelper.setTextIfChanged(subText,sub);
				// 条目自身的样式优先于新建视图的默认样式
				int appearance = 0;
				if (newView)
				{
					appearance = textColor;
				}
				if (treeNode.styleDefault != 0)
				{
					appearance = treeNode.styleDefault;
				}
				if (appearance != 0)
				{
					UiHelper.setTextAppearance(mainText, getContext(), appearance);
				}

				int selStyle = 0;
				int mainTextColor;
				int mainVisibility;
				int subTextVisibility;
				int imageViewVisibility;
				int handleVisibility;

				// Rows with code <= -1 show no subtext, arrow or handle, and an empty title hides
				// the row's text entirely.
				if (code <= -1)
				{
					mainTextColor = treeNode.getColorRes(1);
					mainVisibility = View.VISIBLE;
					if (main == null || main.isEmpty())
					{
						mainVisibility = View.GONE;
						subTextVisibility = View.GONE;
					}
					else
					{
						mainTextColor = treeNode.getColorRes(4);
						subTextVisibility = View.GONE;
					}
					imageViewVisibility = View.GONE;
					handleVisibility = View.GONE;
				}
				else
				{
					mainTextColor = treeNode.getColorRes(1);
					mainVisibility = View.VISIBLE;
					subTextVisibility = View.VISIBLE;
					// INVISIBLE keeps the arrow's space so rows stay aligned.
					imageViewVisibility = View.INVISIBLE;
					handleVisibility = View.GONE;
					if ((treeNode.index & itemFlag) != 0)
					{
						handleVisibility = View.INVISIBLE;
						if ((treeNode.index & itemFlag) != 0 && treeNode.selected)
						{
							mainTextColor = treeNode.getColorRes(2);
							selStyle = DrawableIds.listItemSel;
						}
						if (canDrag)
						{
							handle.setBackgroundResource(DrawableIds.dragGrip);
							handle.setOnClickListener(null);
							handle.setClickable(false);
							handleVisibility = View.VISIBLE;
						}
						else if (0 != selStyle)
						{
							handle.setBackgroundResource(selStyle);
							handleVisibility = View.VISIBLE;
						}
					}
				}

				// Hidden nodes are drawn in fixed grey instead of the resource colours.
				if (treeNode.visible)
				{
					UiHelper.setTextColorFromRes(getContext(), mainText, mainTextColor);
					UiHelper.setTextColorFromRes(getContext(), subText, DrawableIds.subTextColor);
				}
				else
				{
					mainText.setTextColor(0xff808080);
					subText.setTextColor(0xff808080);
				}


				// Widgets this screen never uses are hidden in every row.
				UiHelper.setVisibilityIfChanged(mainImage, View.GONE);
				UiHelper.setVisibilityIfChanged(mainText, mainVisibility);
				UiHelper.setVisibilityIfChanged(subText, subTextVisibility);
				UiHelper.setVisibilityIfChanged(arrow, imageViewVisibility);
				UiHelper.setVisibilityIfChanged(slipButton, View.GONE);
				UiHelper.setVisibilityIfChanged(segmentButton, View.GONE);
				UiHelper.setEnabledIfChanged(segmentButton, treeNode.visible);
				UiHelper.setVisibilityIfChanged(detailButton, View.GONE);
				UiHelper.setVisibilityIfChanged(handle, handleVisibility);
			}
			return vv;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Rows that TreeNode.isVisibleAt reports as hidden cannot be clicked.
			if(!TreeNode.isVisibleAt(items,position)){
				return false;
			}
			return super.isEnabled(position);
		}
	}

}
