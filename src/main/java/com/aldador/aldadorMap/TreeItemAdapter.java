/*
 * Renders tree nodes as indented single-line rows in a list, recycling row views. Each row is
 * indented by level, fixed at 25 dp high, shows the node's own icon or one of two supplied
 * bitmaps, and colours its title by selection state and the theme flag in AppSettings. Titles of
 * sortOrder 1 nodes are written by MapFunctions; other titles may carry a search-match highlight.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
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
class TreeItemAdapter extends ArrayAdapter 
{
    LayoutInflater inflater;
    List items;
    /**
     * Fallback icons for nodes without their own icon: expandedIcon for nodes with children,
     * collapsedIcon otherwise.
     */
    public Bitmap expandedIcon, collapsedIcon;
    int itemLayout;

    public TreeItemAdapter(Context context, List items,
            Bitmap expandedIcon, Bitmap collapsedIcon)
    {
        super(context, ResourceIds3.treeItemLayout, items);
        itemLayout = ResourceIds3.treeItemLayout;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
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
        
        LinearLayout iL = (LinearLayout)v.findViewById(ViewIds.itemContent);
        TextView title = (TextView) v.findViewById(ViewIds.itemTitle);
        ImageView icon = (ImageView) v.findViewById(ViewIds.itemIcon);
        ImageView expandCollapse = (ImageView) v.findViewById(ViewIds.itemStatus);
        // Applied on every bind, not only to new views, so recycled rows also stay on one line
        // with a trailing ellipsis.
        title.setSingleLine();
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Text appearance and status background are set only once, when the view is inflated.
        if (newView) {
            UiHelper.setTextAppearance(title, getContext(), android.R.style.TextAppearance_Medium);
            expandCollapse.setBackgroundResource(ResourceIds2.treeStatusBg);
        }

        //取得此位置的树结点
        TreeNode node = (TreeNode)items.get(position);

        int iLevel = node.getLevel();
        
        // Set indent according to level
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin grows by 30 px per level, e.g. level 2 gives 60; new params built on
        // each bind replace whatever the recycled row had.
        params.setMargins(iLevel*30, 0, 0, 0);

        iL.setLayoutParams(params);
        
        {
            // The height on those same params is then replaced by 25 dp, which oFun.dpToPx
            // converts to pixels for this device.
            ViewGroup.LayoutParams pLL = iL.getLayoutParams();
            pLL.height = oFun.dpToPx(getContext(), 25.0F);
            iL.setLayoutParams(pLL);
        }
        // For rows whose sortOrder is not 1, the text set here is overwritten below, so only
        // sortOrder 1 rows keep the MapFunctions text.
        if( 1 == node.sortOrder )
        {
            MapFunctions.setObjItemNameToView(title, node.sortOrder);
        }
        else
        {
            UiHelper.setTextIfChanged(title, node.getTitle());
        }
        // Bitmaps
        if (node.icon != null) {
            icon.setImageBitmap(node.icon);
        } else {
            icon.setImageBitmap(node.hasChildren() ? expandedIcon : collapsedIcon);
        }

        iL.setBackgroundColor(Color.TRANSPARENT);
        boolean altTheme = AppSettings.altTheme;
        // Starts with the normal text colour for the current theme; selection switches it to the
        // selected colour.
        int resCol = altTheme ? ResourceIds2.textColorAlt : ResourceIds2.textColor;
        // 只有选中项显示状态图标
        int statusVisibility = View.VISIBLE;
        if (node.selected) {
            resCol = altTheme ? ResourceIds2.selectedTextColorAlt : ResourceIds2.selectedTextColor;
        } else {
            statusVisibility = View.INVISIBLE;
        }
        UiHelper.setTextColorFromRes(getContext(), title, resCol);

        // Except on sortOrder 1 rows, the search match is highlighted only on unselected rows;
        // selected rows show the plain title.
        if( node.matched && !node.selected && 1 != node.sortOrder ){
            title.setText(oFun.highlightMatch(node.matchLevel, node.title, node.query));
        }else if( 1 != node.sortOrder ){
            title.setText(node.title);
        }
        // INVISIBLE rather than GONE keeps the image's space in the layout for unselected rows.
        UiHelper.setVisibilityIfChanged(expandCollapse, statusVisibility);

        return v;
    }
}
