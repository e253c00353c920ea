/*
 * Lists TreeNode entries as rows with an icon, a description and a secondary line, coloured light
 * or dark from AppSettings.darkMode. getView inflates a row only when no recycled view is given
 * and fills it from the item at that position. It also sets the icon's click to the
 * OnClickListener held in the item's userData.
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

class ItemAdapter extends ArrayAdapter {
    List items;
    LayoutInflater inflater;
    int layoutRes = ResourceIds3.layoutIconTextItem;

    public ItemAdapter(Context context, List items) {
        super(context, ResourceIds3.layoutIconTextItem, items);
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Inflated with no parent, so layout params from the XML root are not applied to the
            // row.
            view = inflater.inflate(layoutRes, null);
            LangUtil.discard(true);
        } else {
            view = convertView;
        }
        LinearLayout layBg = (LinearLayout) view.findViewById(ViewIds.layoutItem);
        TextView textDescription = (TextView) view.findViewById(ViewIds.textDescription);
        TextView textData = (TextView) view.findViewById(ViewIds.textData);
        ImageView imgLeft = (ImageView) view.findViewById(ViewIds.imgLeft);


        // A null or empty list, or a position past its end, returns the row unfilled, so a
        // recycled view keeps whatever it last showed.
        if (items != null && !items.isEmpty()) {
            if (position < items.size()) {
                TreeNode item = (TreeNode) items.get(position);
                UiHelper.setTextIfChanged(textDescription, item.description);
                UiHelper.setTextIfChanged(textData, item.subtitle);

                imgLeft.setImageBitmap(item.icon);
                // userData must be a View.OnClickListener or null; any other object throws
                // ClassCastException here.
                imgLeft.setOnClickListener((View.OnClickListener) item.userData);
                // Colours are set on every bind, so a recycled row takes the current theme.
                if (AppSettings.darkMode) {
                    layBg.setBackgroundColor(0xFF2A2A2A);
                    textDescription.setTextColor(0xFFF2F3F5);
                    textData.setTextColor(0xFF8B8C8D);
                } else {
                    layBg.setBackgroundColor(0xFFFFFFFF);
                    textDescription.setTextColor(0xFF323233);
                    textData.setTextColor(0xFF969799);
                }
            }
        }
        return view;
    }
}
