/*
 * Renders a list of TreeNode rows into one shared row layout, showing a title row or an item row,
 * choosing an indicator icon from entry.index, and colouring text by selection, visibility and
 * night mode. Icon clicks are passed to the entry's holder, and isEnabled turns off rows that
 * TreeNode.isVisibleAt reports as not visible.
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

class LocationListAdapter extends ArrayAdapter {
	private final List items;
	public int textStyle = 0; // text appearance style, 0 for TextAppearance_Medium
	/**
	 * These values 0 to 4 match the entry.index cases handled in getView.
	 */
	public final int typeTitle = 0;
	public final int typeItem = 1;
	public final int typeSub = 2;
	public final int typeCheck = 3;
	public final int typeIcon = 4;
	public final int typeMisc = 5;
	private final int layoutRes;
	private final LayoutInflater inflater;
	
	/**
	 * Every row uses the single ResourceIds3.listItem layout, and the list reference is kept for
	 * position lookups.
	 */
	public LocationListAdapter(Context context, List items ) {
		super(context, ResourceIds3.listItem, items);
		layoutRes = ResourceIds3.listItem;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View retval;
		// Recycled views keep their previous state, so several steps below run only for freshly
		// inflated rows.
		boolean create = (view == null);
		if (create) {
			retval = inflater.inflate(layoutRes, null);
		}else{
			retval = view;
		}	
		LinearLayout rowTitle =(LinearLayout)retval.findViewById(ViewIds.rowTitle);
		LinearLayout rowItem =(LinearLayout)retval.findViewById(ViewIds.rowItem);
		ImageView ivFolder=(ImageView)retval.findViewById(ViewIds.ivFolder);
		TextView tvTitle =(TextView)retval.findViewById(ViewIds.tvTitle);
		TextView tvText =(TextView)retval.findViewById(ViewIds.tvText); 
		ImageView ivCheck =(ImageView)retval.findViewById(ViewIds.ivCheck); 
		ImageView ivIcon =(ImageView)retval.findViewById(ViewIds.ivIcon); 
		
		int defStyleId = 0;
		// The default text style is applied only when a row is inflated; on recycled rows
		// defStyleId stays 0 and only entry.styleDefault is applied.
		if(create){
			defStyleId=textStyle;
			if(defStyleId==0)defStyleId=android.R.style.TextAppearance_Medium;
			
			UiHelper.setVisibilityIfChanged(ivCheck, View.GONE);
		}
		
		// For a position outside the list the view is returned without being bound.
		if (items != null && !items.isEmpty() && position < items.size()) {
			TreeNode entry = (TreeNode) items.get(position);	
			int iCode=entry.code;
			int textColor = entry.getColorRes(1);
			String szTitle = entry.getTitle();
			UiHelper.setTextIfChanged(tvTitle, szTitle);
			int iStyle = entry.styleDefault !=0 ? entry.styleDefault : defStyleId;
			if(iStyle != 0){
				UiHelper.setTextAppearance(tvTitle, getContext(), iStyle);
			}

			int iVisTitle=View.VISIBLE;
			int iVisFolder=View.INVISIBLE;
			int iVisText=View.GONE;
			int iCheck=0;
			
			// Codes of -1 or less are styled as headers: colour 4, no folder icon, and the title
			// is hidden when empty.
			if(iCode<=-1){
				textColor = entry.getColorRes(4);
				iCheck =0;
				iVisTitle=szTitle.isEmpty()?View.GONE:View.VISIBLE;
				iVisFolder=View.GONE;
			} else if (entry.index == 0) {
				iCheck = entry.selected ? ResourceIds2.selectOn : ResourceIds2.selectOff;
			}else if(entry.index == 1) {
				if (entry.selected) {
					if(entry.styleOverride==0)textColor = AppSettings.altColors?  ResourceIds2.textSelectedAlt : ResourceIds2.textSelected;
					iCheck = ResourceIds2.checkOn;
				}
			}else if(entry.index == 2) {
				iCheck = ResourceIds2.itemMore;
				if (entry.selected) {
					if(entry.styleOverride==0)textColor = AppSettings.altColors? ResourceIds2.textSelectedAlt : ResourceIds2.textSelected;
				}
				iVisText = (entry.value != null) ? View.VISIBLE : View.GONE;
			}else if (entry.index == 3) {
				iCheck = entry.selected ?ResourceIds2.checkOn:ResourceIds2.checkOff;
			} else if (entry.index == 4) {
				iCheck = entry.tag;
			}
			// When a value is shown, the state colour goes to the value text and the title keeps
			// colour 1; rows that are not visible get a fixed grey title.
			if(entry.visible){
				TextView tvColor = (entry.value == null) ? tvTitle : tvText;
				UiHelper.setTextColorFromRes(getContext(), tvColor,textColor);
				if(entry.value != null)UiHelper.setTextColorFromRes(getContext(), tvTitle,entry.getColorRes(1));
			}else{
				tvTitle.setTextColor(0xff808080);
			}
			
			UiHelper.setVisibilityIfChanged(tvTitle, iVisTitle);
			UiHelper.setVisibilityIfChanged(ivFolder,iVisFolder);
			UiHelper.setVisibilityIfChanged(tvText, iVisText);
			UiHelper.setVisibilityIfChanged(ivIcon, iCheck!= 0 ?View.VISIBLE : View.INVISIBLE);
			
			if(iCheck != 0){
				ivIcon.setBackgroundResource(iCheck);
			}
			if(iVisText == View.VISIBLE){
				UiHelper.setTextIfChanged(tvText, entry.value);
			}
			
			// Setting a null listener clears one left from a recycled row, so icons of entries
			// without a holder do not react.
			View.OnClickListener clickListener = (entry.holder != null) ? new View.OnClickListener(){
				public void onClick(View v){
					entry.holder.onItemAction(LocationListAdapter.this, position, retval, entry,null);
				}
			} : null;
			ivIcon.setOnClickListener(clickListener);
			ivIcon.setClickable(clickListener != null);
			
			// Codes above -1 show rowTitle with a day or night background; other codes show
			// rowItem and reset rowTitle to transparent.
			if(((TreeNode) items.get(position)).code>-1){
				UiHelper.setVisibilityIfChanged(rowTitle,View.VISIBLE);UiHelper.setVisibilityIfChanged(rowItem, View.GONE);
				rowTitle.setBackgroundResource(oFun.isNightMode(getContext())?ResourceIds2.rowBackgroundNight:ResourceIds2.rowBackground);
			}else{
				UiHelper.setVisibilityIfChanged(rowTitle , View.GONE);UiHelper.setVisibilityIfChanged(rowItem, View.VISIBLE);
				rowTitle.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return retval;
	}
	
	/**
	 * Rows that TreeNode.isVisibleAt reports as not visible cannot be selected, whatever the base
	 * adapter says.
	 */
	@Override 
	public boolean isEnabled(int i)
	{ 
		if(!TreeNode.isVisibleAt(items, i)) return false;
		return super.isEnabled(i); 
	} 
}
