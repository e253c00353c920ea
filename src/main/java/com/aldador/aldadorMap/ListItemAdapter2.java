/*
 * Renders a list of TreeNode items as rows, reusing recycled row views, and picks one of three
 * looks per row from the node's code and title. Rows with a non-negative code show as item rows
 * with a day or night background. Negative-code rows become header text or, when the title is
 * empty, a spacer sub-layout. An optional action button forwards clicks to the node's holder
 * through onItemAction. Whether a row can be selected is decided by TreeNode.isVisibleAt, checked
 * before the default rule.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ListItemAdapter2 extends ArrayAdapter {
	LayoutInflater inflater;
	int iconRes = 0;
	int backgroundRes = 0;
	int layoutRes = ResourceIds3.listItemLayout;
	List items;

	public ListItemAdapter2(Context context, List items) {
		super(context, ResourceIds3.listItemLayout,items);
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Giving a non-zero iconRes also sets the button background, and it makes the action button
	 * visible on every item row even when the node has no holder.
	 */
	public ListItemAdapter2(Context context, List items,int iconRes) {
		super(context, ResourceIds3.listItemLayout,items);
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.iconRes = iconRes;
		this.backgroundRes = ResourceIds2.iconButtonBackground;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean newMode = false;
		if (convertView == null) {
			newMode = true;
			convertView = inflater.inflate(layoutRes, null);
		}
		View tView = convertView;
		LinearLayout rowLayout = (LinearLayout)convertView.findViewById(ViewIds.rowLayoutId);
		LinearLayout subLayout = (LinearLayout)convertView.findViewById(ViewIds.subLayoutId);
		ImageView leftIcon = (ImageView)convertView.findViewById(ViewIds.leftIconId);
		ImageView rightIcon = (ImageView)convertView.findViewById(ViewIds.rightIconId);
		TextView label = (TextView)convertView.findViewById(ViewIds.labelId);
		ImageView btnIcon = (ImageView)convertView.findViewById(ViewIds.actionButtonId);
		// Hiding the side icons and setting the button images only on a fresh inflate is enough,
		// because nothing later in getView changes them, so recycled rows keep them.
		if (newMode) {
			UiHelper.setVisibilityIfChanged(leftIcon, View.GONE);
			UiHelper.setVisibilityIfChanged(rightIcon, View.GONE);
			if(iconRes != 0) {
				btnIcon.setBackgroundResource(backgroundRes);
				btnIcon.setImageResource(iconRes);
			}

		}

		final TreeNode node = (TreeNode)items.get(position);

		// The button is hidden first so header rows never show it; item rows decide its visibility
		// again below.
		UiHelper.setVisibilityIfChanged(btnIcon, View.GONE);
		UiHelper.setTextIfChanged(label, node.getTitle());
		// A code of -1 or lower marks a header; its listener is cleared so a view recycled from an
		// item row does not keep the old node's action.
		if (node.code <= -1){
			UiHelper.setTextColorFromRes(getContext(), label, AppSettings.useAltResources ? ResourceIds2.headerTextColorAlt : ResourceIds2.headerTextColor);
			btnIcon.setOnClickListener(null);
		} else {
			UiHelper.setTextColorFromRes(getContext(), label, AppSettings.useAltResources ? ResourceIds2.itemTextColorAlt : ResourceIds2.itemTextColor);
			UiHelper.setVisibilityIfChanged(btnIcon, (node.holder !=null || iconRes != 0)?View.VISIBLE:View.GONE);
			// The lambda captures this bind's position, row view and node, so each recycled view
			// always acts on the node it currently shows.
			View.OnClickListener clickListener = node.holder == null ? null: (View_) -> {
				node.holder.onItemAction(ListItemAdapter2.this,position,tView,node,null);
			};
			btnIcon.setOnClickListener(clickListener);
			// setOnClickListener with a listener makes the view clickable, but passing null does
			// not undo that, so clickability is set here to match.
			btnIcon.setClickable(clickListener == null? false:true);
		}

		// Example: code 3 gives an item row, code -1 with title "Maps" gives a transparent header,
		// and code -1 with an empty title hides the row and shows subLayout.
		if (((TreeNode) items.get(position)).code > -1){
			UiHelper.setVisibilityIfChanged(rowLayout, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(subLayout,View.GONE);
			rowLayout.setBackgroundResource(oFun.isNightMode(this.getContext()) ? ResourceIds2.rowBackgroundNight : ResourceIds2.rowBackground);
		} else if (!"".equals(node.getTitle())){
			UiHelper.setVisibilityIfChanged(subLayout,View.GONE);
			UiHelper.setVisibilityIfChanged(rowLayout, View.VISIBLE);
			rowLayout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			UiHelper.setVisibilityIfChanged(rowLayout, View.GONE);
			UiHelper.setVisibilityIfChanged(subLayout, View.VISIBLE);
			rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	};

	@Override
	public boolean isEnabled(int position) {
		// A hidden node is never selectable, whatever the base adapter would allow.
		if (TreeNode.isVisibleAt(items,position) == false) return false;
		return super.isEnabled(position);
	}
};
