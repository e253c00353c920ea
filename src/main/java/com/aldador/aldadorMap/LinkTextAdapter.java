/*
 * Binds a list of RichTextBuilder entries to rows that hold two text views, one for plain text and
 * one for links. Each entry's clickable flag decides which of the two is filled and shown, and the
 * other is hidden. Link text is built by the entry itself, which is handed the listener given to
 * the constructor.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class LinkTextAdapter extends ArrayAdapter {
    int layoutRes;
    LayoutInflater inflater;
    List items;
    ItemActionListener2 listener;

    public LinkTextAdapter(Context context, List items, ItemActionListener2 listener) {
        super(context, LayoutIds.link_text_item, items);
        inflater = LayoutInflater.from(context);
        layoutRes = LayoutIds.link_text_item;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Recycled rows keep their padding and movement method, so those are set only when this call
     * inflates a new row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean justCreated = false;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            justCreated = true;
        }

        LinearLayout laInfo = convertView.findViewById(ViewIds.layout_item);
        TextView tvText = convertView.findViewById(ViewIds.text_plain);
        TextView tvLink = convertView.findViewById(ViewIds.text_link);

        if (justCreated) {
            laInfo.setPadding(6, 6, 6, 6);
            tvLink.setMovementMethod(LinkMovementMethod.getInstance());// 使链接可点击， 必须
        }

        // The list is raw, so each element is cast and must be a RichTextBuilder, or this throws
        // ClassCastException.
        RichTextBuilder info = (RichTextBuilder) items.get(position);

        // A clickable entry shows only its title as plain text; any other entry gets the text
        // built with the listener, shown in the link view.
        if (info.clickable) {
            UiHelper.setTextOrEmpty(tvText, info.title);
        } else {
            tvLink.setText(info.buildText(listener));
        }


        // The two visibilities are complementary, so exactly one of the two text views is shown
        // for each row.
        UiHelper.setVisibilityIfChanged(tvText, info.clickable ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(tvLink, info.clickable ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
