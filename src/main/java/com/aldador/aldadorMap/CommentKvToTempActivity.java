/*
 * Collects map objects in a list and converts their comments through
 * JNIOMapSrv.ConvCommentKvToTemp. Objects are added by starting MapObjSelActivity and reading its
 * static resultIds on a worker thread, and each new id becomes a TreeNode in items whose sortOrder
 * holds the object id. rebuildDisplayList mirrors items one-for-one into displayItems, which
 * CommentItemAdapter draws. Row taps toggle selection on the display nodes. Delete reads that
 * selection by index to remove entries from items, then refreshes selectedIds through
 * syncSelectedIds and rebuilds the rows.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, row-click and timer listener; both timers report to the same onTick,
 * which tells them apart by reference.
 */
public class CommentKvToTempActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Timer2.TimerListener
{
	TopBarViews headerBar;
	TitleBarHelper footerBar;
	ListView listView;
	TextView hintText;
	/**
	 * Request code passed to MapObjSelActivity and matched again in onActivityResult.
	 */
	final int requestSelect = 1001;
	/**
	 * Object ids handed to the conversion, or null when nothing is listed; either rebuilt from
	 * items by syncSelectedIds or extended by the merge in onActivityResult.
	 */
	int[] selectedIds = null;
	long lastTime = 0;

	/**
	 * Source nodes, one per object: title holds the name, subtitle the type name, sortOrder the
	 * object id.
	 */
	ArrayList items = new ArrayList<>();
	/**
	 * Rows built from items in the same order, so an index in one list names the same object in
	 * the other; countChecked and delete depend on this.
	 */
	ArrayList displayItems = new ArrayList<>();
	CommentItemAdapter listAdapter = null;

	boolean modified = false;

	boolean readOnly = false;

	/**
	 * Scroll bookkeeping for onTick: onScroll bumps scrollCount, and going idle snapshots it so a
	 * later tick can tell whether any scroll happened since.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int scrollCountAtIdle = 0;
	int tickCount = 0;

	Timer2 refreshTimer = new Timer2(this);

	/**
	 * Type code given to every display node built in rebuildDisplayList.
	 */
	final int itemType = 11;

	Timer2 dataTimer = new Timer2(this);
	CommandProgressDialog progressHandle = null;

	@Override
	public void onTick(Timer2 timer)
	{
		if( timer == refreshTimer )
		{
			tickCount++;

			// On every tenth tick, fast scroll is switched off only if the list is idle and no
			// onScroll arrived after it went idle; a scroll at tick 13 after idling at tick 8
			// keeps it on at tick 20.
			if( scrollIdle && (tickCount % 10 == 0 ) && scrollCount == scrollCountAtIdle )
			{
				if( listView.isFastScrollEnabled() ) listView.setFastScrollEnabled(false);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means UiHelper handled this result, so nothing else applies.
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
		{
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if( bundle == null )
		{
			return;
		}

		if( requestCode == requestSelect )
		{
			showProgress( StringRes.translate("正在加载数据") );

			// Object lookups run off the main thread behind the progress dialog; each return path
			// calls dismissProgress so the dialog is closed.
			ThreadUtil.runOnThread(() ->
			{
				int[] prevSelect = selectedIds;
				int[] newSelect;

				// First add: the whole result becomes both the selection and the set of new ids.
				if( prevSelect == null ) selectedIds = newSelect = MapObjSelActivity.resultIds;
				else
				{
					int[] selectList = MapObjSelActivity.resultIds;
					if( selectList == null )
					{
						dismissProgress();
						return;
					}

					Integer[] setSelect = oFun.toIntegerArray(selectList);
					Integer[] setPrev = oFun.toIntegerArray(prevSelect);

					// Keeps only ids not yet listed, so picking an object again adds no duplicate
					// row; previous {5,7} with result {5,7,9} gives newSelect {9} and selectedIds
					// {5,7,9}.
					Integer[] setA = oFun.arraySubtract(setSelect, setPrev);
					newSelect = oFun.toIntArray(setA);

					if( newSelect == null || newSelect.length == 0 )
					{
						dismissProgress();
						return; // 未添加任何新元件
					}

					setA = oFun.arrayMerge(oFun.toIntegerArray(selectedIds), oFun.toIntegerArray(newSelect));
					selectedIds = oFun.toIntArray(setA);
				}

				if( newSelect == null || selectedIds == null )
				{
					dismissProgress();
					return;
				}

				// One node per new id, built from the object's name and type name, with sortOrder
				// keeping the id for syncSelectedIds.
				TreeNode[] newList = new TreeNode[newSelect.length];
				for (int i = 0; i < newSelect.length; i++)
				{
					int idObj = newSelect[i];
					VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree( idObj, false );

					TreeNode node = new TreeNode( "", -1 );
					node.title = JNIOMapSrv.GetObjItemName(objItem);
					node.sortOrder = objItem.idObj;
					node.subtitle = DateUtil.getSignObjTypeName(objItem.iType);

					newList[i] = node;
				}

				DataUtils.addNonNull( items, newList );

				// The rebuild is posted to the main thread because the adapter's list must change
				// there.
				ThreadUtil.runOnMain(() ->
						rebuildDisplayList());

				dismissProgress();
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == headerBar.leftButton)
			finish();
		else if (v == headerBar.rightButton)
		{
			// Closes with an OK result and no extras.
			UiHelper.finishWithOkExtras(this, null);
		}
		else if( v == footerBar.leftButton )
		{
			// These extras configure MapObjSelActivity; the picked ids come back through its
			// static resultIds, not through the result bundle.
			Bundle bundle = new Bundle();
			bundle.putInt("idObjType", 101);
			bundle.putBoolean("bSelMore", true);
			bundle.putBoolean("bGetNoGroupId", true);
			bundle.putInt("iCompFav", 2 );

			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, requestSelect, bundle );
		}
		else if (v == footerBar.rightButton)
		{
			if (countChecked() < 1)
			{
				oFun.showTip( this, StringRes.translate("您没有选择任何条目") );
				return;
			}

			// Walks backwards so a removal does not shift entries still to be checked; selection
			// is read from displayItems but removal applied to items, valid because both lists
			// line up by index.
			for (int index = displayItems.size() - 1; index >= 0; index--)
			{
				TreeNode node = (TreeNode)displayItems.get(index);
				if (node.selected)
					items.remove(index);
			}

			modified = true;

			// Drops the removed ids from selectedIds before the rows are rebuilt.
			syncSelectedIds();

			rebuildDisplayList();
		}
		else if( v == footerBar.centerButton )
		{
			// Refreshes the id array from items so the conversion sees exactly the listed objects.
			syncSelectedIds();

			if( items.size() == 0 )
			{
				oFun.showTip( this, StringRes.translate("请先添加对象") );
				return;
			}

			String translate = StringRes.translate("对象备注格式转换");
			if (oFun.checkVipPermission(this, StringRes.fillPlaceholders(StringRes.translate("只有VIP用户才支持'%1'功能"), translate)) == false)
				return;

			// pAbort is an out parameter the native call fills. The first call, with second
			// argument true, yields text: if the abort flag is set that text is shown and nothing
			// else happens, otherwise it goes into a confirm dialog with a question added.
			boolean[] pAbort = new boolean[1];
			byte[] result = JNIOMapSrv.ConvCommentKvToTemp( selectedIds, true, true, pAbort );
			String info = DataUtils.bytesToString( result );
			if (pAbort[0])
			{
				oFun.showMessage(this, null, info);
				return;
			}

			info += "\n\n";

			info += StringRes.translate("确定要继续吗？");
			oFun.showConfirm( this, null, info, (dialog, w) ->
			{
				boolean[] pAbort1 = new boolean[1];
				// Once confirmed, the same ids go through again with the second argument false.
				byte[] result1 = JNIOMapSrv.ConvCommentKvToTemp( selectedIds, false, true, pAbort1 );
				String info1 = DataUtils.bytesToString( result1 );
				if (pAbort1[0])
					oFun.showMessage(this, null, info1);
				else
				{
					oFun.showMessageWithButton(this, null, StringRes.translate("操作完成") + "\r\n" + info1, (dialog1, which) ->
					{
						// items and displayItems are cleared together, so the index match holds
						// without a rebuild.
						selectedIds = null;
						items.clear();
						displayItems.clear();

						listAdapter.notifyDataSetChanged();

					}, StringRes.translate("关闭") );
				}
			} );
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

		setContentView(LayoutIds.commentKvToTemp);

		listView = findViewById(ViewIds.listContent);
		hintText = findViewById(ViewIds.textHint);

		headerBar = new TopBarViews(this);
		footerBar = new TitleBarHelper(this);

		applyTexts();

		listView.setOnItemClickListener(this);
		// Scrolling turns fast scroll on at once; going idle records scrollCount for onTick to
		// compare later.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case SCROLL_STATE_FLING:	// As the user starts scrolling
					case SCROLL_STATE_TOUCH_SCROLL:
						scrollIdle = false;

						if( !listView.isFastScrollEnabled() ) listView.setFastScrollEnabled(true);
						break;

					case SCROLL_STATE_IDLE: // When scrolling stops

						scrollIdle = true;
						scrollCountAtIdle = scrollCount;

						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				scrollCount++;
			}
		});

		headerBar.setClickListeners(this, true);
		footerBar.bindListeners(this, true);

		footerBar.centerButton.setVisibility(View.VISIBLE);

		// The adapter holds displayItems itself, so rebuildDisplayList changes its content in
		// place and only needs notifyDataSetChanged.
		listAdapter = new CommentItemAdapter(this, displayItems);
		listView.setAdapter(listAdapter);

		rebuildDisplayList();

		dataTimer.start( 500, 500);
		refreshTimer.start( 100, 100 );
	}

	@Override
	protected void onDestroy()
	{
		refreshTimer.stop();
		dataTimer.stop();

		// Clears the static result shared with MapObjSelActivity so its ids are not read again by
		// a later add.
		if( MapObjSelActivity.resultIds != null ) MapObjSelActivity.resultIds = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id)
	{
		if (av == listView)
		{
			// Selection toggles on the display node only; countChecked and delete read it from
			// there.
			TreeNode node = (TreeNode) displayItems.get(position);
			if (node == null)
				return;

			StringRes.discard(node.code);

			node.selected = !node.selected;

			listAdapter.notifyDataSetChanged();
		}
	}

	void applyTexts()
	{
		UiHelper.setTextIfChanged(headerBar.titleText, StringRes.translate("对象备注格式转换"));
		UiHelper.setTextIfChanged(headerBar.rightButton, StringRes.translate("关闭"));

		UiHelper.setTextIfChanged(hintText, StringRes.translate("将对象备注从键值格式转成表格模板格式"));

		UiHelper.setTextIfChanged(footerBar.leftButton, StringRes.translate("添加"));
		UiHelper.setTextIfChanged(footerBar.centerButton, StringRes.translate("转换"));
		UiHelper.setTextIfChanged(footerBar.rightButton, StringRes.translate("删除"));
	}

	public int countChecked()
	{
		int nCount = 0;

		// Loops over the size of items but reads displayItems, relying on both lists having the
		// same length.
		for (int index = items.size() - 1; index >= 0; index--)
		{
			if (((TreeNode)displayItems.get(index)).selected)
				nCount++;
		}

		return nCount;
	}

	public void dismissProgress()
	{
		// Posts to the main thread, so the worker in onActivityResult can call it; clearing the
		// handle lets showProgress open a new dialog later.
		ThreadUtil.runOnMain(() ->
		{
			if (progressHandle != null)
			{
				progressHandle.dismiss();
				progressHandle = null;
			}
		});
	}

	class CommentItemAdapter extends ArrayAdapter
	{
		/**
		 * Bit tested in getView; it equals the 0x1000 bit also tested there, and
		 * rebuildDisplayList sets it on every row.
		 */
		public final int itemFlag = 4096;
		public int defaultTextColor = 0;
		private final int layoutRes;
		private final LayoutInflater inflater;
		private final List items;

		public CommentItemAdapter(
			Context context,
			List items)
		{
			super(context, LayoutIds.checkListItem, items);

			layoutRes = LayoutIds.checkListItem;
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Rows rejected by TreeNode.isVisibleAt cannot be clicked.
			if( TreeNode.isVisibleAt( items, position ) == false )
			{
				return false;
			}

			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView;
			boolean isNewView;

			// Recycled rows keep old state, so every text, color and visibility below is set again
			// on each call.
			if (convertView == null)
			{
				itemView = inflater.inflate(layoutRes, null);
				isNewView = true;
			}
			else
			{
				itemView = convertView;
				isNewView = false;
			}

			LinearLayout itemLayout = itemView.findViewById(ViewIds.layoutListItem);
			ImageView iconImage = itemView.findViewById(ViewIds.imgFront);
			TextView titleText = itemView.findViewById(ViewIds.textItemTitle);
			TextView detailText = itemView.findViewById(ViewIds.textItemDetail);
			SlipButton switchView = itemView.findViewById(ViewIds.slipItemSwitch);
			Button actionButton = itemView.findViewById(ViewIds.btnItemAction);
			ImageButton favoriteButton = itemView.findViewById(ViewIds.imgBtnItem);
			ImageView checkIcon = itemView.findViewById(ViewIds.imgItemCheck);
			ImageView arrowIcon = itemView.findViewById(ViewIds.imgItemArrow);

			if (items == null || items.isEmpty() || position >= items.size())
				return itemView;

			TreeNode node = (TreeNode) items.get(position);
			int index = node.code;
			String title = node.getTitle();
			String detailValue = node.value;
			String detail = detailValue == null ? "" : detailValue;
			UiHelper.setTextIfChanged(titleText, title);
			UiHelper.setTextIfChanged(detailText, detail);

			// only a newly inflated view takes the adapter's default text appearance
			int textAppearance = isNewView ? defaultTextColor : 0;
			if( node.styleDefault != 0 )
			{
				textAppearance = node.styleDefault;
			}

			if( textAppearance != 0 )
			{
				UiHelper.setTextAppearance(titleText, getContext(), textAppearance);
			}

			int colorRes = node.getColorRes(1);
			int titleVisibility = View.VISIBLE;
			int detailVisibility = View.VISIBLE;
			int arrowVisibility = View.INVISIBLE;
			int checkVisibility = View.GONE;

			// Rows whose code is above -1 are object rows: a selected one with the flag bit gets
			// the checked icon, the alternate title color and the check mark; an unselected one
			// keeps the mark INVISIBLE so its space stays.
			if (index > -1)
			{
				if ((node.index & itemFlag) != 0)
				{
					int checkRes = 0;
					if ((node.index & 0x1000) != 0)
					{
						if( node.selected )
						{
							colorRes = node.getColorRes(2);
							checkRes = DrawableRes.checkOn;
							iconImage.setBackgroundResource(DrawableRes.frontChecked);
						}
						else {
							iconImage.setBackgroundResource(DrawableRes.frontUnchecked);
						}
					}

					if( readOnly )
					{
						checkIcon.setBackgroundResource( DrawableRes.checkReadOnly );
						checkIcon.setOnClickListener(null);
						checkIcon.setClickable(false);
						checkVisibility = View.VISIBLE;
					}
					else if( checkRes != 0 )
					{
						checkIcon.setBackgroundResource( checkRes );
						checkVisibility = View.VISIBLE;
					}
					else checkVisibility = View.INVISIBLE;

				}
			}
			else
			{
				// Other rows act as plain labels, with no detail or arrow, and the title hides
				// when empty.
				detailVisibility = View.GONE;
				arrowVisibility = View.GONE;
				if (title == null || title.isEmpty())
				{
					titleVisibility = View.GONE;
				}
				else
				{
					colorRes = node.getColorRes(4);
				}
			}

			// Nodes not marked visible are drawn in a fixed color and get a disabled action
			// button.
			if (node.visible)
			{
				UiHelper.setTextColorFromRes(getContext(), titleText, colorRes);
				UiHelper.setTextColorFromRes(getContext(), detailText, DrawableRes.detailTextColor);
			}
			else
			{
				titleText.setTextColor(-0x7F7F80);
				detailText.setTextColor(-0x7F7F80);
			}

			UiHelper.setVisibilityIfChanged(iconImage, 0);
			UiHelper.setVisibilityIfChanged(titleText, titleVisibility);
			UiHelper.setVisibilityIfChanged(detailText, detailVisibility);
			UiHelper.setVisibilityIfChanged(arrowIcon, arrowVisibility);
			UiHelper.setVisibilityIfChanged(switchView, View.GONE);
			UiHelper.setVisibilityIfChanged(actionButton, View.GONE);
			UiHelper.setEnabledIfChanged(actionButton, node.visible);
			UiHelper.setVisibilityIfChanged(favoriteButton, View.GONE);
			UiHelper.setVisibilityIfChanged(checkIcon, checkVisibility);

			return itemView;
		}
	}

	/**
	 * Builds one row per item with a label of position (counting from 1), name and type, so the
	 * third item shows 3; selection and sortOrder are copied from the source node.
	 */
	public void rebuildDisplayList()
	{
		displayItems.clear();

		for (int i = 0, count = items.size(); i < count; i++)
		{
			TreeNode source = (TreeNode) items.get(i);
			TreeNode item = new TreeNode(StringRes.translate("序号") + ": " + (i + 1) + "\n" + StringRes.translate("名称")
				+ ": " + source.title + "\n" + StringRes.translate("类型") + ": " + source.subtitle, itemType);

			// Sets the flag bit getView needs before it draws the check mark.
			item.index = listAdapter.itemFlag;
			item.selected = source.selected;
			item.sortOrder = source.sortOrder;
			displayItems.add(item);


		}

		listAdapter.notifyDataSetChanged();
	}

	public void syncSelectedIds()
	{
		// An empty list yields null rather than an empty array, and onActivityResult then treats
		// the next add as a first add.
		if (items.isEmpty())
		{
			selectedIds = null;
			return;
		}

		selectedIds = new int[items.size()];
		for (int i = 0; i < items.size(); i++)
			selectedIds[i] = ((TreeNode)items.get(i)).sortOrder;
	}

	void showProgress( String text )
	{
		// Returns without a new dialog if one is already up, so repeated adds share one dialog.
		if( progressHandle != null )
		{
			return;
		}

		progressHandle = oFun.showWaitDialog( this, StringRes.format("%s, %s ...", text, StringRes.translate("请稍候")), null );
	}
}
