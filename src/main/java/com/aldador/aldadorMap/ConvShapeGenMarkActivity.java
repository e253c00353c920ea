/*
 * Keeps a list of map shapes chosen in MapObjSelActivity, lets the user mark and delete rows, and
 * runs tag generation for the listed shapes in native code. Picked ids arrive through the static
 * MapObjSelActivity.resultIds field after request 6, are merged on a worker thread into
 * shapeItems, and are shown through rowItems. shapeItems, rowItems and objIds are kept in index
 * order with one another: objIds holds each shape's sortOrder, and rowItems is rebuilt from
 * shapeItems by refreshRows. Worker threads change UI only through ThreadUtil.runOnMain, and a
 * single progress dialog covers each background job.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class ConvShapeGenMarkActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Timer2.TimerListener
{
	TopBarViews topBar;
	TitleBarHelper bottomBar;
	TextView tagNameLabel;
	TextView noteView;
	Button tagNameButton;
	CheckBox noteCheckBox;
	ListView listView;
	int []objIds = null;
	ArrayList shapeItems = new ArrayList();
	ArrayList rowItems = new ArrayList();
	/**
	 * Index into nameModes and the mode value passed to ConvShapeGenMark, from 0 to 3; it starts
	 * at 2.
	 */
	int nameMode = 2;
	String []nameModes = new String[]
	{
		LangUtil.translate("不显示属性"),
		LangUtil.translate("显示图形名称"),
		LangUtil.translate("显示图形面积"),
		LangUtil.translate("显示图形名字与面积"),
	};
	OptionListAdapter adapter = null;
	/**
	 * scrollCount, lastScrollCount and scrollIdle let onTick see whether the list has moved since
	 * it last went idle.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int lastScrollCount = 0;
	int tickCount = 0;
	/**
	 * Fires every 100 ms once onCreate starts it, and onDestroy stops it.
	 */
	Timer2 ticker = new Timer2(this);
	final int rowType = 11;
	CommandProgressDialog progressDialog = null;

	@Override
	public void onClick(View button)
	{
		if(button == topBar.leftButton)
		{
			finish();
			return;
		}
		if(button == topBar.rightButton)
		{
			UiHelper.finishWithOkExtras(this, null);
			return;
		}
		// The extras and request code 6 match the case handled in onActivityResult.
		if(button == bottomBar.leftButton)
		{
			Bundle b = new Bundle();
			b.putInt("idObjType", 13);
			b.putBoolean("bSelMore", true);
			b.putBoolean("bGetShapeId", true);
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 6, b);
			return;
		}
		if(button == bottomBar.centerButton)
		{
			String sNote = LangUtil.replaceArgs(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("图形生成标签"));
			if(!oFun.checkVipFeature(this, sNote, 1)) return;
			// The count is taken on the main thread before the worker starts, so the finish
			// message shows the size at the time of the click.
			final int nCount = shapeItems.size();
			if(nCount == 0)
			{
				oFun.showMessage(this, LangUtil.translate("请先添加图形"));
				return;
			}
			showProgress(LangUtil.translate("正在生成标签"));
			ThreadUtil.runOnThread(() -> generateShapeTags(nCount));
			return;
		}
		if(button == bottomBar.rightButton)
		{
			int nCount = countSelected();
			if(nCount < 1)
			{
				oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}

			// Walks backwards so that removing an entry from shapeItems does not shift the indices
			// still to be visited; rowItems[i] and shapeItems[i] describe the same shape.
			for(int i = rowItems.size() - 1; i >= 0; i--)
			{
				TreeNode item = (TreeNode)rowItems.get(i);
				if(!item.selected) continue;
				shapeItems.remove(i);
			}
			// objIds must be rebuilt before the next load or generate, because both read it
			// instead of shapeItems.
			syncSelectedIds();
			refreshRows();
			
			return;
		}
		if(button == tagNameButton)
		{
			DialogInterface.OnClickListener listener = (dialog, which) ->
			{
				nameMode = which;
				UiHelper.setTextIfChanged(tagNameButton, nameModes[nameMode]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, nameModes, LangUtil.translate("标签名称"), 17, nameMode, listener, null);
			return;
		}
		return;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(ResourceIds3.conv_shape_gen_mark);

		topBar = new TopBarViews(this);
		bottomBar = new TitleBarHelper(this);
		listView = (ListView)findViewById(ViewIds.listView_shapes);
		tagNameLabel = (TextView)findViewById(ViewIds.textView_tagName);
		tagNameButton = (Button)findViewById(ViewIds.btn_tagName);
		noteCheckBox = (CheckBox)findViewById(ViewIds.checkBox_note);
		noteView = (TextView)findViewById(ViewIds.textView_note);
		noteView.setTextColor(0xffff0000);
	
		bottomBar.bindListeners(this, true);
		bottomBar.centerButton.setVisibility(View.VISIBLE);
		bindTexts();
		topBar.setClickListeners(this, true);
		tagNameButton.setOnClickListener(this);

		UiHelper.setTextIfChanged(tagNameButton, nameModes[nameMode]);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch(scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;
					// Fast scroll is turned on only while the user drags or flings; onTick turns
					// it off again.
					if(!listView.isFastScrollEnabled()) listView.setFastScrollEnabled(true);
					break;
				default:
					break;
				}
			}
		});
		topBar.setClickListeners(this, true);
		adapter = new OptionListAdapter(this, rowItems);
		listView.setAdapter(adapter);
		refreshRows();
		ticker.start(100L, 100L);
	}
	
	@Override
	protected void onDestroy()
	{
		ticker.stop();
		if(MapObjSelActivity.resultIds != null)
			MapObjSelActivity.resultIds = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View child, int position, long id)
	{
		if(parent == listView)
		{
			TreeNode item = (TreeNode)rowItems.get(position);
			if(item == null) return;
			int nID = item.code;
			LangUtil.discard(nID);
			// The flag is flipped on the row item only; refreshRows copies selection from the
			// shape nodes, so a toggle lasts until the next rebuild.
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 0 or more from handleActivityResult means the result has already been
		// handled; only other results reach the request-code switch.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {}
		else
		{
			Bundle extra = UiHelper.getResultExtras(resultCode, data);
			if(extra != null)
			{
				switch(requestCode)
				{
				case 6:
					showProgress(LangUtil.translate("正在加载数据"));
					// Loading runs off the main thread because it reads each shape through
					// JNIOMapSrv.
					ThreadUtil.runOnThread(() -> loadSelectedShapes());
					break;
				}
			}
		}
	}
	
	public void dismissProgress()
	{
		// Posted to the main thread because the worker methods call this method directly.
		ThreadUtil.runOnMain(() ->
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}

	void bindTexts()
	{
		String sNote = LangUtil.replaceArgs(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("图形生成标签"));
		sNote = LangUtil.format("%s:\n%s", LangUtil.translate("注意事项"), sNote);
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("图形生成标签"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(tagNameLabel, LangUtil.translate("标签名称"));
		UiHelper.setTextIfChanged(noteView, sNote);
		UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("选择图形"));
		UiHelper.setTextIfChanged(bottomBar.centerButton, LangUtil.translate("生成标签"));
		UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("删除图形"));
		UiHelper.setTextIfChanged(noteCheckBox, LangUtil.translate("将图形备注写入标签中"));

	}

	public void refreshRows()
	{
		// Rows are rebuilt from scratch, so row numbers always run 1 to n in shapeItems order.
		rowItems.clear();
		int nShapeCount = shapeItems.size();
		for(int i = 0; i < nShapeCount; i++)
		{
			TreeNode node = (TreeNode)shapeItems.get(i);
			String info = LangUtil.translate("序号") + ": " + (i + 1) + "\n" + LangUtil.translate("名称") + ": " + node.title;
			TreeNode item = new TreeNode(info, rowType);
			item.index = 1;
			item.selected = node.selected;
			item.sortOrder = node.sortOrder;
			rowItems.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public int countSelected()
	{
		int nCount = 0;
		int nSize = shapeItems.size();
		// Bounds come from shapeItems but entries are read from rowItems, so both lists must have
		// the same length.
		for(int i = nSize - 1; i >= 0; i--)
		{
			TreeNode item = (TreeNode)rowItems.get(i);
			if(item.selected) nCount++;
		}
		return nCount;
	}

	public void syncSelectedIds()
	{
		if(shapeItems.isEmpty()) 
		{
			objIds = null;
			return;
		}

		// objIds is null, never an empty array, when no shapes are listed; loadSelectedShapes
		// relies on that null to tell a first load from a merge.
		objIds = new int[shapeItems.size()];
		for(int i = 0; i < shapeItems.size(); i++)
		{
			TreeNode n = (TreeNode)shapeItems.get(i);
			objIds[i] = n.sortOrder;
		}
	}

	void showProgress(String msg)
	{
		// A second request while a dialog is showing keeps the first dialog and its message.
		if(progressDialog != null) return;
		String text = LangUtil.format("%s, %s ...", msg, LangUtil.translate("请稍候"));
		progressDialog = oFun.showProgressDialog(this, text, null);
	}

	// Turns fast scroll off again once the list has stayed idle
	@Override
	public void onTick(Timer2 timer)
	{
		if(timer == ticker)
		{
			tickCount++;
			if(!scrollIdle) return;
			// Checks about once a second: with 100 ms ticks, tickCount 10, 20, 30 pass; fast
			// scroll is turned off only if no onScroll call came since the idle state.
			if(tickCount % 10 != 0) return;
			if((scrollCount != lastScrollCount) || !listView.isFastScrollEnabled()) return;
			listView.setFastScrollEnabled(false);
			return;
		}
	}

	private void loadSelectedShapes()
	{
		int []tempIds;

		// On the first load every returned id is new and becomes objIds directly.
		if(objIds == null)
		{
			tempIds = MapObjSelActivity.resultIds;
			objIds = tempIds;
		}
		else
		{
			if(MapObjSelActivity.resultIds == null)
			{
				dismissProgress();
				return;
			}
			// Only ids left by excludeArray, given the returned ids and the current objIds, are
			// loaded; when none remain, nothing is added.
			Integer []tempArr = oFun.excludeArray(oFun.toIntegerArray(MapObjSelActivity.resultIds), oFun.toIntegerArray(objIds));
			tempIds = oFun.toIntArray(tempArr);
			if(tempIds == null || tempIds.length == 0)
			{
				dismissProgress();
				return;
			}
			objIds = oFun.toIntArray(oFun.concatArrays(oFun.toIntegerArray(objIds), oFun.toIntegerArray(tempIds)));
		}

		if(tempIds == null || objIds == null)
		{
			dismissProgress();
			return;
		}

		int nCount = tempIds.length;

		if(nCount > 0)
		{
			// Object reads are wrapped in LockObj/UnLockObj.
			JNIOMapSrv.LockObj(true);
			TreeNode []newItems = new TreeNode[nCount];

			for(int i = 0; i < nCount; i++)
			{
				VcMapShape shape = JNIOMapSrv.GetObjMapShape(tempIds[i], false, null, true);
				// A shape that cannot be read leaves a null slot, which addNonNull is given along
				// with the rest.
				if(shape == null) continue;
				String shapename = DataUtils.bytesToString(shape.strName);
				TreeNode item = new TreeNode("", -1);
				item.sortOrder = tempIds[i];
				item.title = shapename;
				newItems[i] = item;
			}
			JNIOMapSrv.UnLockObj(true);
			DataUtils.addNonNull(shapeItems, newItems);
			// objIds is rebuilt from shapeItems here, so ids whose shapes could not be read do not
			// stay in it.
			syncSelectedIds();
			// shapeItems changes on this worker thread, but the rows and adapter are refreshed on
			// the main thread.
			ThreadUtil.runOnMain(this::refreshRows);
		}

		dismissProgress();
	}

	private void generateShapeTags(int nTotal)
	{
		// Runs on a worker thread; nDone, the count returned by the native call, is shown against
		// nTotal, for example "(3/5)".
		int nDone = JNIOCommon.ConvShapeGenMark(objIds, nameMode, noteCheckBox.isChecked());
		dismissProgress();

		ThreadUtil.runOnMain(() ->
		{
			DialogInterface.OnClickListener listener = (dialog, which) ->
			{
				// Confirming the dialog empties the list, so the next run starts from an empty
				// selection.
				shapeItems.clear();
				syncSelectedIds();
				refreshRows();
				dialog.dismiss();
			};
			oFun.showAlertDialog(ConvShapeGenMarkActivity.this, null, LangUtil.format("%s(%d/%d)", LangUtil.translate("操作完成"), nDone, nTotal), 
				listener, LangUtil.translate("确定"));
		});
	}
}
