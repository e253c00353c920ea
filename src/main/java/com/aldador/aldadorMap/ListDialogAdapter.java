/*
 * Shows a titled list dialog of TreeNode rows and binds each row's view. showChoiceDialog stores
 * the icon and expand callbacks and the open dialog in static fields, and getView's click
 * listeners read them later. A row tap reports its index to that call's own callback and clears
 * the stored dialog. A tap on a row's icon or expand arrow reports the index to the stored
 * callback and dismisses the stored dialog. The dialog is resized afterwards when the context
 * requires it.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;
import java.util.List;

class ListDialogAdapter extends ArrayAdapter { 
	Context context;
	LayoutInflater inflater;
	List items;
	int itemLayout = LayoutIds.listDialogItem;
	/**
	 * Static so the per-row listeners can reach them; each showChoiceDialog call replaces them, so
	 * only the latest dialog's callbacks are live.
	 */
	public static IntCallback sItemCallback, sExtraCallback;
	/**
	 * Cleared after a row tap; the icon and expand listeners dismiss whatever dialog is held here
	 * at click time.
	 */
	public static AlertDialog currentDialog;
	
    public ListDialogAdapter(Context context, List items) {
        super(context, LayoutIds.listDialogItem, items);
        this.context = context;
        // The theme is set on the passed context before the inflater is taken from it, so rows
        // inflate with the chosen list style.
        context.setTheme(AppSettings.useAltListTheme ? StyleRes.listThemeAlt : StyleRes.listTheme);
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    public static void showChoiceDialog(Context context, String strTitle, ArrayList  listData, 
    		IntCallback callBack, IntCallback itemCallback, IntCallback extraCallback){
    	sItemCallback = itemCallback;
    	sExtraCallback = extraCallback;
    	ListDialogAdapter mListAdapter = new ListDialogAdapter(context, listData);
		currentDialog = new AlertDialog.Builder(context, AppSettings.alertDialogTheme)
		.setTitle(strTitle)
		.setAdapter(mListAdapter, (dialog, which)->{
			if(callBack != null) callBack.onInt(which);
			currentDialog = null;
		}).show();
		if(oFun.isDialogResizeNeeded(context)){
			oFun.resizeAlertDialog(context, currentDialog);
		}
    }

    @Override
    public TreeNode getItem(int position) {
    	// Every element of the list must be a TreeNode, or this cast and the one in getView throw
    	// ClassCastException.
    	return (TreeNode) this.items.get(position);
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Fixed at 0, so the switch below always runs its default branch.
    	int t_state = 0;
        boolean init = convertView == null;
        if (init) {
        	convertView = inflater.inflate(itemLayout, null);
        }
        
        ImageView thumb = (ImageView) convertView.findViewById(ViewIds.thumbImage);
        TextView title = (TextView)convertView.findViewById(ViewIds.itemTitle);
        ImageView selectedView = (ImageView) convertView.findViewById(ViewIds.iconImage);
        ImageView expandView = (ImageView) convertView.findViewById(ViewIds.expandImage);
        
        switch(t_state){
        default:
        	{
        		// Hiding the thumbnail and setting the text size happen only on a freshly inflated
        		// row; recycled rows already carry them.
        		if(init){
        			UiHelper.setVisibilityIfChanged(thumb, View.INVISIBLE);
        			title.setTextSize(16);
        		}
        		TreeNode temp = (TreeNode) this.items.get(position);
                String strTitle  = temp.title;
                Bitmap iconBitmap = temp.icon;
                
                UiHelper.setTextIfChanged(title, null != strTitle ? strTitle : "");
                
                // Listeners are not removed from recycled rows, but an INVISIBLE icon or expand
                // view receives no clicks, so a stale listener cannot fire for a row without an
                // icon or that is not expandable.
                if (iconBitmap == null) {
                	UiHelper.setVisibilityIfChanged(selectedView, View.INVISIBLE);
                }else{
                	UiHelper.setVisibilityIfChanged(selectedView, View.VISIBLE);
                	selectedView.setImageBitmap(iconBitmap);
                	selectedView.setOnClickListener((view)->{
                		// With no stored callback nothing happens and the dialog stays open.
                		if(sItemCallback != null){
                			sItemCallback.onInt(position);
                			Dialog dialog = currentDialog;
                			if(dialog != null) dialog.dismiss();
                		}
            		});
                }
                expandView.setBackgroundResource(DrawableRes.expandIcon);
                if(temp.expandable){
                	expandView.setOnClickListener((view)->{
                		if(sExtraCallback != null){
                			sExtraCallback.onInt(position);
                			Dialog dialog = currentDialog;
                			if(dialog != null) dialog.dismiss();
                		}
            		});
                }
        		// Set on every bind, so a recycled row that was expandable is hidden again when
        		// this node is not.
        		UiHelper.setVisibilityIfChanged(expandView, temp.expandable ? View.VISIBLE : View.INVISIBLE);
        	}
        	break;
        }
        return convertView;
    }
};
