/*
 * Builds each list row by reusing or inflating a row view, reading the TreeNode at that position,
 * and setting its title, content, icons and visibility from the node's fields. The node's index
 * chooses which of the checkbox, next arrow, content text and two pictures are shown, and
 * showIcons swaps the arrow for a checkbox on index-0 rows. The node's code and title then choose
 * between the item layout and the title layout, and set the item background. Text and visibility
 * changes go through UiHelper's IfChanged helpers.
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

/**
 * Binds TreeNode rows; the list must hold only TreeNode, or getView throws ClassCastException.
 */
class ListItemAdapter extends ArrayAdapter<Object> {
	  LayoutInflater inflater;
	  /**
	   * Row layout that getView inflates when no recycled view is given.
	   */
	  int layoutRes = LayoutIds.listItem;
	  /**
	   * When true, index-0 rows show a checkbox reflecting item.checked instead of the next arrow.
	   */
	  boolean showIcons = false;
	  /**
	   * Same list reference handed to the superclass, read by position in getView.
	   */
	  List items;
	  public ListItemAdapter(Context context, List objects) {
	            super(context, LayoutIds.listItem, objects);
	            inflater = LayoutInflater.from(context);
	            items = objects;
	  }
	  @Override
	          public View getView(int position, View convertView, ViewGroup parent) {
	            View view;
	            boolean bNewView;
	            // A non-null convertView is a recycled row whose children are rebound below;
	            // otherwise a fresh row is inflated with no parent.
	            if (convertView == null) {
	                  view = inflater.inflate(layoutRes,null);
	                  bNewView = true;
	            } else {
	                  view = convertView;
	                  bNewView = false;
	            }
	      		LinearLayout ll = (LinearLayout)view.findViewById(ViewIds.layoutItem);
	      		LinearLayout layout_title = (LinearLayout)view.findViewById(ViewIds.layoutTitle);
		        ImageView ivCheck = (ImageView) view.findViewById(ViewIds.imageViewCheck);
		        TextView tvTitle = (TextView) view.findViewById(ViewIds.textViewTitle);
		        TextView tvContent = (TextView) view.findViewById(ViewIds.textViewContent);
		        ImageView ivClassIcon = (ImageView) view.findViewById(ViewIds.imageViewClassIcon);
		        ImageView ivCodeBitmap = (ImageView) view.findViewById(ViewIds.imageViewCodeBitmap);
		        ImageView ivNext = (ImageView) view.findViewById(ViewIds.imageViewNext);
		        // The arrow background is set only on a freshly inflated row, because a recycled
		        // row already carries it.
		        if (bNewView)
		        	ivNext.setBackgroundResource( DrawableRes.arrowNext );
	            TreeNode item = (TreeNode) items.get(position);
	            String sTitle = item.title;
	            String sContent = item.value;
	
	        	UiHelper.setTextIfChanged(tvTitle, sTitle);
	        	UiHelper.setTextIfChanged(tvContent, sContent);
	        	
	            // Every flag starts as GONE, so each case only switches on what it shows; index 2
	            // leaves all four hidden.
	            int iVisibleCheck = View.GONE;
	            int iVisibleNext = View.GONE;
	            int iVisibleContent = View.GONE;
	            int iVisiblePic = View.GONE;
	            switch( item.index ){
	            case 0:
	            	ivClassIcon.setImageBitmap(item.icon);
	            	ivCodeBitmap.setImageBitmap(item.thumbnail);
	            	iVisiblePic = View.VISIBLE;
	            	if( showIcons ){
	            		iVisibleCheck = View.VISIBLE;
	            		int idx = item.checked ? DrawableRes.checkboxChecked : DrawableRes.checkboxUnchecked;
		            	ivCheck.setBackgroundResource( idx );
	            	}else{
	            		iVisibleNext = View.VISIBLE;
	            	}
	            	break;
	            case 1:
	            	iVisibleNext = View.VISIBLE;
	            	iVisibleContent = View.VISIBLE;
	            	break;
	            case 2:
	            	break;
	            // Any index other than 0, 1 or 2, for example 5, shows both pictures and the arrow
	            // but hides the content text.
	            default:
	            	ivClassIcon.setImageBitmap(item.icon);
	            	ivCodeBitmap.setImageBitmap(item.thumbnail);
	            	iVisibleNext = View.VISIBLE;
	            	iVisiblePic = View.VISIBLE;
	            	break;
	            }
	            // Visibility is always set for all five views, so a recycled row cannot keep views
	            // left shown by its previous item.
	            UiHelper.setVisibilityIfChanged(ivCheck,iVisibleCheck);
	            UiHelper.setVisibilityIfChanged(ivNext,iVisibleNext);
	            UiHelper.setVisibilityIfChanged(tvContent,iVisibleContent);
	            UiHelper.setVisibilityIfChanged(ivClassIcon,iVisiblePic);
	            UiHelper.setVisibilityIfChanged(ivCodeBitmap,iVisiblePic);             
				
		        // For example, code 0 gives the item layout with a day or night background, code
		        // -1 with title "A" gives a transparent item layout, and code -1 with an empty
		        // title shows only the title layout.
		        int code = ((TreeNode) items.get(position)).code;
		        if ( code > -1 ) {
		        	UiHelper.setVisibilityIfChanged(ll, View.VISIBLE);
		        	UiHelper.setVisibilityIfChanged(layout_title, View.GONE);
			        // Night mode is checked on each bind, so the background resource follows the
			        // current mode.
			        boolean bNight = oFun.isNightMode(this.getContext());
		        	int resid = bNight ?  DrawableRes.itemBackgroundNight : DrawableRes.itemBackgroundDay; 
		            ll.setBackgroundResource( resid );
		        } else if ( !"".equals(sTitle) ) {	
		        	UiHelper.setVisibilityIfChanged(layout_title, View.GONE);
		        	UiHelper.setVisibilityIfChanged(ll, View.VISIBLE);
		        	ll.setBackgroundColor(Color.TRANSPARENT);
		        } else {
		        	UiHelper.setVisibilityIfChanged(ll, View.GONE);
		        	UiHelper.setVisibilityIfChanged(layout_title, View.VISIBLE);
		        	ll.setBackgroundColor(Color.TRANSPARENT);			
				}
	            return view;
	          }
	}
