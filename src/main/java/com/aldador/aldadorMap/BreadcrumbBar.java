/*
 * Builds a horizontal trail of clickable text labels inside the breadcrumbContainer layout. It
 * keeps the labels' ListItemHolder records and the separator images in two lists that mirror the
 * layout's children. A separator goes before every label except the first, so separator k sits
 * between item k and item k+1, and there is always one fewer separator than items. Each label
 * takes the click listener when it is added, so setItemClickListener must be called first; callers
 * map a clicked view back to its position with indexOfView and trim the trail with removeAfter.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;

import java.util.ArrayList;

class BreadcrumbBar {
	Activity										activity;
	LinearLayout									container;
	/**
	 * Each label captures this when it is created; changing it later does not affect existing
	 * labels.
	 */
	private View.OnClickListener					itemClickListener = null;
	private final ArrayList<ListItemHolder>			items = new ArrayList<>();
	private final ArrayList<View> 					separators = new ArrayList<>();//分隔符
	public BreadcrumbBar(Activity activity){
		this.activity = activity;
		this.bindContainer(activity);
	}
	/** 追加一个面包屑项，自动在项之间插入分隔符 */
	public boolean addItem(ListItemHolder item) {
		// The label width is fixed at 100 dp despite WRAP_CONTENT, and long text is cut with an
		// ellipsis. The new TextView is stored back into the holder so indexOfView can find it.
		// Always returns true.
		String label = item.text;
		// 若已存在项目，先添加分隔符
		if (!items.isEmpty()) {
			ImageView sep = new ImageView(activity);
			sep.setBackgroundResource(ResourceIds2.breadcrumbSeparator);
			container.addView(sep);
			separators.add(sep);
		}
		// 创建文本项
		TextView tv = new TextView(activity);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.width =  AppUtil.dpToPx(activity, 100.0F);
		tv.setLayoutParams(lp);
		tv.setPadding(2,0,2,0);
		UiHelper.setTextColorFromRes(activity, tv, ResourceIds2.breadcrumbTextColor);
		UiHelper.setTextIfChanged(tv, label);
		tv.setOnClickListener(itemClickListener);
		container.addView(tv);
        item.textView = tv;
		items.add(item);
		return true;
	}
	/** 若传入 TextView 属于面包屑项，返回其下标；否则返回 -1 */
	public int indexOfView(TextView tv) {
		// Matches by reference, so only the exact TextView created by addItem is found.
		final int cnt = items.size();
		for (int i = 0; i < cnt; i++) {
			if (items.get(i).textView == tv)
				return i;
		}
		return -1;
	}
	public void bindContainer(Activity activity){
		container = (LinearLayout) activity.findViewById(ViewIds.breadcrumbContainer);
    }
	/**
	 * Returns the tag of the last item, or null when the trail is empty.
	 */
	public Object lastData(){
		int itemCnt = items.size();
		if (itemCnt <= 0)
			return null;
		ListItemHolder item = items.get(itemCnt - 1);
		if (item == null)
			return null;
		return item.tag;
	}
	public ListItemHolder getItem(int dwItemNo){
		int itemCnt = items.size();
		if(dwItemNo<0||dwItemNo>=itemCnt){
			return null;
		}
		ListItemHolder item = items.get(dwItemNo);
		return item;
	}
	public int size(){
		return items.size();
	}

	/**
	 * Removes every item after dwItemNo together with the separator before it. Each pass removes
	 * the item at dwItemNo+1 and the separator at dwItemNo, because later entries shift down.
	 * Example: with five items and dwItemNo 1, items 2, 3 and 4 and separators 1, 2 and 3 are
	 * removed, which keeps items 0 and 1 with separator 0.
	 */
	public void removeAfter(int dwItemNo) {
		int itemCnt = items.size();
		for (int i = dwItemNo + 1; i < itemCnt; itemCnt--) {
			ListItemHolder is = items.remove(i);
			container.removeView(is.textView);

			View v = separators.remove(dwItemNo);
			container.removeView(v);
		}
	}

	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}
}
