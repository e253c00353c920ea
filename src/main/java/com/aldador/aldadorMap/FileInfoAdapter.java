/*
 * Binds a list of FileInfo entries to rows that show a type icon, the entry's cached description
 * and a check-style action image. Tapping the action image reports the row through the optional
 * listener, which receives the adapter, position, row view and item. With no listener set, taps do
 * nothing.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileInfoAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    int layoutId;
    List items;
    AdapterCallback listener = null;
    /**
     * Shared by all rows and handed to oFun.getFileTypeIcon on each bind.
     */
    LongSparseArray iconCache = new LongSparseArray();


    public FileInfoAdapter(Context context, List objects) {
        super(context, ResourceIds3.fileListItem, objects);
        inflater = LayoutInflater.from(context);
        layoutId = ResourceIds3.fileListItem;
        items = objects;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        boolean wasNew = false;
        // Recycled rows keep their inflated layout. Only a freshly inflated row hides the check
        // image and gets the action background.
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            wasNew = true;
        }
        ImageView mCheck = (ImageView) view.findViewById(ViewIds.checkImage);
        ImageView mImage = (ImageView) view.findViewById(ViewIds.typeImage);
        TextView mText = (TextView) view.findViewById(ViewIds.infoText);
        ImageView mAction = (ImageView) view.findViewById(ViewIds.actionImage);
        // 新建的视图只需初始化一次
        if (wasNew) {
            UiHelper.setVisibilityIfChanged(mCheck, View.GONE);
            mAction.setBackgroundResource(ResourceIds2.itemActionBg);
        }
        FileInfo item = (FileInfo) items.get(position);
        UiHelper.setTextIfChanged(mText, item.describe(true));
        int type = item.type;
        // The read-only icon variant applies only to read-only entries of type 30; every other
        // entry passes 0.
        int readonly = (type == 30 && item.isReadOnly) ? 1 : 0;
        Bitmap bmp = oFun.getFileTypeIcon(iconCache, type, readonly, -1, -1);
        mImage.setImageBitmap(bmp);

        int startId = item.checked ? ResourceIds2.checkOn : ResourceIds2.checkOff;
        FileInfoAdapter adapter = this;
        View anchor = view;
        // A new listener replaces the old one on each bind, so a recycled row reports its current
        // position and item rather than those of an earlier binding.
        View.OnClickListener onClick = (v) -> {
            AdapterCallback callback = adapter.listener;
            if (callback == null) return;
            callback.onItemAction(adapter, position, anchor, item, null);
        };

        mAction.setImageResource(startId);
        UiHelper.setVisibilityIfChanged(mAction, View.VISIBLE);
        mAction.setOnClickListener(onClick);
        mAction.setClickable(true);
        return view;
    }

}
