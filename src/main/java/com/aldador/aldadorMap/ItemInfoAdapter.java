/*
 * Fills the list rows that describe TreeNode items: the one-based position, the description as
 * name, the icon bitmap, the subtitle as type, and a check image for selected items. Each label is
 * translated through LangUtil and joined with its value by LangUtil.format.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.List;

class ItemInfoAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    List items;
    int layoutRes = LayoutIds.itemInfoItem;

    public ItemInfoAdapter(Context context, List objects){
        // The same list goes to the superclass and into items, so both see the caller's later
        // changes.
        super(context, LayoutIds.itemInfoItem, objects);
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(layoutRes, null);
            LangUtil.consume(Boolean.TRUE);
        }

        LinearLayout contentView = (LinearLayout) view.findViewById(ViewIds.itemPanel);
        TextView lblIndex = (TextView) view.findViewById(ViewIds.indexText);
        TextView lblName = (TextView) view.findViewById(ViewIds.nameText);
        TextView lblIconMsg = (TextView) view.findViewById(ViewIds.iconLabelText);
        ImageView imgIcon = (ImageView) view.findViewById(ViewIds.itemIconImage);
        TextView lblType = (TextView) view.findViewById(ViewIds.typeText);
        ImageView imgSelected = (ImageView) view.findViewById(ViewIds.selectedImage);

        // With a null or empty list, or a position past its end, the row is returned unfilled
        // rather than failing on get.
        if (items == null || items.isEmpty() || position >= items.size() ) {
            return view;
        }

        TreeNode item = (TreeNode) items.get(position);
        String title = LangUtil.translate("序号");
        // Positions are shown one-based: position 0 gives the text for number 1.
        String text = LangUtil.format("%s: %d", title, position + 1);
        UiHelper.setTextIfChanged(lblIndex, text);
        title = LangUtil.translate("名称");
        text = LangUtil.format("%s: %s", title, item.description);
        UiHelper.setTextIfChanged(lblName, text);

        imgIcon.setImageBitmap(item.icon);
        title = LangUtil.translate("图标");
        text = LangUtil.format("%s: ", title );
        UiHelper.setTextIfChanged(lblIconMsg, text);

        title = LangUtil.translate("类型");
        text = LangUtil.format("%s: %s", title, item.subtitle);
        UiHelper.setTextIfChanged(lblType, text);

        // Unselected rows use GONE, so the check image takes no space.
        int resid = item.selected ? View.VISIBLE: View.GONE;
        UiHelper.setVisibilityIfChanged(imgSelected, resid);

        return view;
    }
}
