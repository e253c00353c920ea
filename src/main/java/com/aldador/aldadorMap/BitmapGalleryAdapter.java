/*
 * Shows a list of bitmaps in a RecyclerView, one image per item, and scales up the image of the
 * selected item. onBindViewHolder casts each holder to ItemViewHolder and hands it to bindItem,
 * which sets the bitmap, attaches a click handler and applies the scale. Clicks go to an optional
 * OnItemClickListener. The clicked position becomes the selected one, and that selection shows at
 * the next bind.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BitmapGalleryAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied. A null list gives zero items, and bindItem then leaves the
     * holder untouched.
     */
    private List<Bitmap> bitmaps;
    private OnItemClickListener itemClickListener;
    /**
     * A value of -1 means that no item is selected.
     */
    int selectedPosition = -1;

    public BitmapGalleryAdapter(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Only stores the index. Views already bound keep their scale until they are bound again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.bitmapGalleryItem, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        if(bitmaps != null) {
            viewHolder.image.setImageBitmap(bitmaps.get(position));
            // The position is captured at bind time, so a click reports the index the item had
            // when it was last bound.
            viewHolder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                    // The selection is recorded only when a listener is set. Without one, clicks
                    // change nothing.
                    selectedPosition = position;
                }
            });
            // For example, with selectedPosition 2, item 2 is drawn at 1.3 times its size on both
            // axes and every other item at 1.0.
            viewHolder.image.setScaleX(selectedPosition == position ? 1.3f : 1.0f);
            viewHolder.image.setScaleY(selectedPosition == position ? 1.3f : 1.0f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return bitmaps == null ? 0 : bitmaps.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
