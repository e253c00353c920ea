/*
 * Renders a flat list of TreeNode items as an indented tree. getView reuses rows, indents each one
 * by its node level, and chooses per row between a plain text view with an expand/collapse icon
 * and a checked text view. Callers steer that choice through the public maxLevel and checkable
 * fields before the list draws. checkIcons supplies the collapsed image at index 0 and the
 * expanded image at index 1.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class CheckableListAdapter extends ArrayAdapter
{
    /**
     * Rows whose level is at or below this value, or that have children, are drawn as plain text
     * rather than as checkable rows.
     */
    public int maxLevel = 0;
    public boolean checkable = false;

    int itemLayoutRes = ResourceIds3.layoutCheckableListItem;
    LayoutInflater inflater;
    List items;
    Bitmap[] checkIcons;

    public CheckableListAdapter(Context context, List itemList, Bitmap[] checkIcons)
    {
        super(context, ResourceIds3.layoutCheckableListItem, itemList);
        inflater = LayoutInflater.from(context);
        items = itemList;
        this.checkIcons = checkIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        boolean showIcon = true;
        boolean newView = false;
        // Text colour follows night mode only when a row is first inflated, so recycled rows keep
        // the colour they were given then.
        if (convertView == null)
        {
            newView = true;
            convertView = inflater.inflate(itemLayoutRes, null);
        }
        LinearLayout layout = convertView.findViewById(ViewIds.layoutListItem);
        TextView textView = convertView.findViewById(ViewIds.textListItem);
        ImageView imageView = convertView.findViewById(ViewIds.imageListItem);
        CheckedTextView checkedTextView = convertView.findViewById(ViewIds.checkedTextListItem);

        if (newView)
        {
            if (AppSettings.nightMode)
            {
                textView.setTextColor(Color.WHITE);
                checkedTextView.setTextColor(Color.WHITE);
            }
            else
            {
                textView.setTextColor(Color.BLACK);
                checkedTextView.setTextColor(Color.BLACK);
            }
        }

        // Each list element must be a TreeNode, or this cast throws.
        TreeNode item = (TreeNode)items.get(position);
        int level = item.getLevel();

        ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The indent grows 30 pixels per level, so a level-2 node starts 60 pixels in.
        marginParams.setMargins(level * 30, 0, 0, 0);
        layout.setLayoutParams(marginParams);

        UiHelper.setTextIfChanged(textView, item.getTitle());
        UiHelper.setTextIfChanged(checkedTextView, item.getTitle());
        boolean hasChildren = item.hasChildren();
        boolean isLeaf = item.level <= maxLevel;

        if (isLeaf || hasChildren)
        {
            // Nodes with children get the icon that matches their expanded state. Childless
            // shallow nodes hide the icon with INVISIBLE, not GONE, so the slot keeps its space
            // and titles stay aligned with siblings.
            if (hasChildren)
            {
                UiHelper.setVisibilityIfChanged(imageView, View.VISIBLE);
                if (item.isExpanded())
                    imageView.setImageBitmap(checkIcons[1]);
                else
                    imageView.setImageBitmap(checkIcons[0]);
            }
            else
                UiHelper.setVisibilityIfChanged(imageView, View.INVISIBLE);

            showIcon = false;
        }
        else
        {
            imageView.setImageBitmap(checkIcons[0]);
            UiHelper.setVisibilityIfChanged(imageView, View.INVISIBLE);
            // Deeper leaf rows show the checked text view unless checkable is on and the node is
            // unchecked, in which case the plain title is shown.
            if (!checkable || item.checked)
                showIcon = true;
            else
                showIcon = false;

            checkedTextView.setChecked(item.checked);
        }
        // Exactly one of the two text views is visible for each row.
        UiHelper.setVisibilityIfChanged(checkedTextView, showIcon ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(textView, showIcon ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
