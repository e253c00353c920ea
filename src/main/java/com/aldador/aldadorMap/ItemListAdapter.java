/*
 * Fills list rows from a list of TreeNode objects, reusing recycled row views and setting each
 * row's title, icon and status image, and choosing one of three row modes. A click on the status
 * image is passed to the node's holder as an item action, together with this adapter, the
 * position, the row view and the node. When restrictEnabled is set, isEnabled first asks
 * TreeNode.isVisibleAt and only then defers to ArrayAdapter.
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
 * ListView适配器
 */
class ItemListAdapter extends ArrayAdapter 
{
    LayoutInflater inflater;
    /**
     * Same list that is handed to ArrayAdapter; getView reads nodes from it directly by position.
     */
    List items;
    
    int itemLayout;
    
    public final int typeItem = 0;
    public final int typeOther = 1;
    
    /**
     * Off by default; when true, rows that TreeNode.isVisibleAt rejects are reported as disabled.
     */
    boolean restrictEnabled = false;

    public ItemListAdapter(Context context, List obj)
    {
        super(context, ResourceIds3.listItemLayout, obj);
        inflater = LayoutInflater.from(context);
        itemLayout = ResourceIds3.listItemLayout;
        items = obj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Marks freshly inflated rows so that the one-time setup below runs once per view, not on
        // every rebind.
        boolean newView = false;
        
        if (v == null)
        {
            v = inflater.inflate(itemLayout, null);
            newView = true;
        }
        
        LinearLayout iL = (LinearLayout)v.findViewById(ViewIds.itemContent);
        LinearLayout tip = (LinearLayout)v.findViewById(ViewIds.itemTip);
        ImageView button = (ImageView) v.findViewById(ViewIds.itemButton);
        ImageView icon = (ImageView) v.findViewById(ViewIds.itemIcon);
        TextView title = (TextView) v.findViewById(ViewIds.itemTitle);
        ImageView expandCollapse = (ImageView) v.findViewById(ViewIds.itemStatus);
        View.OnClickListener listener = null;
        
        // Only a new view hides the button and sets the status background; recycled rows keep
        // their earlier state.
        if (newView) {
            UiHelper.setVisibilityIfChanged(button, View.GONE);
            
            expandCollapse.setBackgroundResource(ResourceIds2.checkStatusBg);
        }
        // With a null or empty list, or a position past its end, the row comes back untouched, so
        // a recycled view still shows its old content.
        if (null == items || items.isEmpty() || position >= items.size()) {
            return v;
        }

        //取得此位置的树结点
        TreeNode node = (TreeNode)items.get(position);

        {
            String s;
            s = node.getTitle();

            UiHelper.setTextIfChanged(title, s);
            icon.setImageBitmap(node.icon);
            if (node.holder != null) {
				View itemView = v;
				// The lambda reads node.holder again at click time, so a holder cleared after
				// binding turns the click into a no-op.
				listener = v1 -> {
					ItemActionListener action = node.holder;
					if (action == null) {
						return;
					}
					action.onItemAction(ItemListAdapter.this, position, itemView, node, null);
				};
			}            
            // A value of 0 means no status image: index 0 shows the checked or unchecked icon,
            // index 1 shows only the checked icon, and any other index shows none and leaves the
            // image invisible.
            int status = 0;
            {
                if (node.index == 0) {
                    status = node.checked ? ResourceIds2.checkedIcon : ResourceIds2.uncheckedIcon;
                }
                else if (node.index == 1 && node.checked) 
                    status = ResourceIds2.checkedIcon;

                expandCollapse.setImageResource(status);
                UiHelper.setVisibilityIfChanged(expandCollapse,
                        status != 0 ? View.VISIBLE:View.INVISIBLE);

                // A null listener also clears a handler left over from a recycled row, and
                // clickable follows it, so rows without a holder don't take clicks on the image.
                expandCollapse.setOnClickListener(listener);
                expandCollapse.setClickable(listener == null ? false:true);
            }
            // A code above -1 shows the content with a group background chosen by theme; otherwise
            // a non-empty title shows the content on a transparent background. A null title also
            // counts as non-empty here, since "".equals(null) is false; an empty title hides the
            // content and shows the tip.
            if (((TreeNode)items.get(position)).code > -1) {
                UiHelper.setVisibilityIfChanged(iL, View.VISIBLE);
                UiHelper.setVisibilityIfChanged(tip, View.GONE);
                iL.setBackgroundResource(oFun.isAltTheme(getContext()) ? ResourceIds2.groupBgAlt : ResourceIds2.groupBg);
                
            }else if (!"".equals(s)) {
                UiHelper.setVisibilityIfChanged(tip, View.GONE);
                UiHelper.setVisibilityIfChanged(iL, View.VISIBLE);
                iL.setBackgroundColor(Color.TRANSPARENT);
                         
            }else {
                UiHelper.setVisibilityIfChanged(iL, View.GONE);
                UiHelper.setVisibilityIfChanged(tip, View.VISIBLE);
                iL.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        
        return v;
    }
    
    @Override
    public boolean isEnabled(int position) {
		if (restrictEnabled && !TreeNode.isVisibleAt(items, position)) {
    		return false;
    	}
    	return super.isEnabled(position);
    }
    
}
