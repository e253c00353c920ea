/*
 * Renders one row of a tree list, with the row indented by node depth and an icon that shows
 * whether a parent node is expanded or collapsed. Each row is drawn from the TreeNode at the same
 * position in the list passed to the constructor. The caller supplies the icons array, with the
 * collapsed icon at index 0 and the expanded icon at index 1.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Items must be TreeNode instances, because getView casts each one without a check; icons needs at
 * least two entries.
 */
class LevelListAdapter extends ArrayAdapter {
	LayoutInflater inflater;
	List items;
    Bitmap icons[];
    int itemLayoutId = LayoutIds.levelListItem;
    
	public LevelListAdapter(Context c, List objects, Bitmap icons[])
	{
		super(c, LayoutIds.levelListItem, objects);
		inflater = LayoutInflater.from(c);
		items = objects;
        this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row;

		if (convertView == null) {
			// A row is inflated only when there is no recycled view, so every property set below
			// must be set on every call, or a reused row keeps the previous node's state.
			row = inflater.inflate(itemLayoutId, null);
		} else {
			row = convertView;
		}

		LinearLayout layoutTL = (LinearLayout) row.findViewById(R.id.layoutTL);
		TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
		ImageView imgLevel = (ImageView) row.findViewById(R.id.imgLevel);
		ImageView imgArrow = (ImageView) row.findViewById(R.id.imgArrow);
        
		TreeNode node = (TreeNode)items.get(position);
        int level = node.getLevel();
        // indent the row by its tree level
        ViewGroup.MarginLayoutParams mLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is 30 pixels per level, so a node at level 2 starts 60 pixels in, and a root
        // at level 0 has no indent.
        mLayout.setMargins(level * 30, 0, 0, 0);
        layoutTL.setLayoutParams(mLayout);

        String strTitle = node.getTitle();
        UiHelper.setTextIfChanged(txtTitle, (strTitle));

        // 显示：叶子不用特殊图标；父节点要区分是被折叠还是被展开
        if (node.hasChildren()) {// 有子节点
            if (node.isExpanded()) {// 展开状态
                imgLevel.setImageBitmap(icons[1]); // 展开图标 
            } else {// 折叠状态
            	imgLevel.setImageBitmap(icons[0]); // 折叠图标
            }
            UiHelper.setVisibilityIfChanged(imgLevel, View.VISIBLE);
        } else {// 叶子无需特殊标记，图标隐藏但保留位置，确保布局对齐
        	// Leaves still get a bitmap so that the invisible image keeps its measured size and
        	// the titles stay aligned with parent rows.
        	imgLevel.setImageBitmap(icons[0]); 
            UiHelper.setVisibilityIfChanged(imgLevel, View.INVISIBLE);
        }
		
        //折叠箭头
		UiHelper.setVisibilityIfChanged(imgArrow, View.GONE);

		return row;
	}
}
