/*
 * Binds tree nodes to reorderable list rows that have a title, a drag handle and an action button.
 * getView reuses or inflates the row, shows the node's title, then lets the public flags decide
 * which controls appear. showActionButton controls whether the button is bound, locked decides
 * whether it is shown, and showDragHandle and locked decide how the handle looks and behaves.
 * Clicks on the handle and button go to the DragListView's listener as drag-start and drag-end
 * calls for that position.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;

import java.util.List;

/**
 * ListView适配器
 */
public class DragListAdapter extends ArrayAdapter 
{
    LayoutInflater inflater;
    List items;
    DragListView dragList;
    public boolean showDragHandle = true;
    public boolean showActionButton = true;
    public boolean locked = false;

    int itemLayout;
    /**
     * The list is kept both here and in the superclass, so getView reads the same objects that
     * ArrayAdapter counts.
     */
    public DragListAdapter(Context context, List items, DragListView dragList)
    {
        super(context, ResourceIds3.listItemLayout, items);
        itemLayout = ResourceIds3.listItemLayout;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.dragList = dragList;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        boolean newView = false;
        
        if (v == null)
        {
            v = inflater.inflate(itemLayout, null);
            newView = true;
        }
        
        ImageView action = (ImageView) v.findViewById(ViewIds.itemAction);
        ImageView button = (ImageView) v.findViewById(ViewIds.itemButton);
        ImageView icon = (ImageView) v.findViewById(ViewIds.itemIcon);
        TextView title = (TextView) v.findViewById(ViewIds.itemTitle);
        ImageView expandCollapse = (ImageView) v.findViewById(ViewIds.itemStatus);

        
        // Only freshly inflated rows get these defaults; recycled rows keep whatever visibility
        // they had before.
        if (newView) {
            UiHelper.setVisibilityIfChanged(icon, View.GONE);
            UiHelper.setVisibilityIfChanged(action, View.INVISIBLE);
        }

        //取得此位置的树结点
        TreeNode node = (TreeNode)items.get(position);

        {
            UiHelper.setTextIfChanged(title, node.getTitle());
        }
        
        // The listener is read from the DragListView on every bind, so the click lambdas below
        // call whichever listener is current at bind time.
        DragListView.DragListener listener = dragList.getDraglvListener();
        
        // The button appears only while locked, and clicking it reports onDragEnd for this row's
        // position.
        if (showActionButton) {
            UiHelper.setVisibilityIfChanged(button, locked ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v1 -> listener.onDragEnd(dragList, DragListAdapter.this, position));
        }
        // With the handle turned off, the row is returned before the handle's background and click
        // state are touched, so a recycled row keeps its old handle state.
        if (!showDragHandle) {
            return v;
        }
        // Unlocked rows get a clickable handle that reports onDragStart; locked rows swap to the
        // locked background and drop the click listener so taps do nothing.
        if (!locked) {
            expandCollapse.setBackgroundResource(ResourceIds2.dragHandleBg);
            expandCollapse.setOnClickListener(v12 -> listener.onDragStart(dragList, DragListAdapter.this, position));
            expandCollapse.setClickable(true);
        } else {
            expandCollapse.setBackgroundResource(ResourceIds2.dragHandleLockedBg);
            expandCollapse.setOnClickListener(null);
            expandCollapse.setClickable(false);
        }
        
        return v;
    }
    
}
