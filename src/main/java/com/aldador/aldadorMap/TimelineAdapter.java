/*
 * Binds a RecyclerView of timeline entries, each a map whose "value" and "time" strings fill two
 * text views. onCreateViewHolder inflates the row, and TimelineViewHolder caches its four child
 * views once. onBindViewHolder delegates to bindItem. bindItem draws a node icon with a vertical
 * divider for every row except the last, which gets an end icon and a hidden divider.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {
    /**
     * Each element is read as a LinkedHashMap<String, Object> keyed by "value" and "time"; an
     * element of another type fails the cast inside bindItem.
     */
    private List items;
    private LayoutInflater inflater;
    private Context context;

    public TimelineAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @NonNull
    @Override
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated against the parent with attachToRoot false, so the layout's own
        // params apply while RecyclerView attaches the view itself.
        View view = inflater.inflate(LayoutIds.timelineItem, viewGroup, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        ImageView divider;
        ImageView icon;
        TextView valueText;
        TextView timeText;

        TimelineViewHolder(View itemView) {
            super(itemView);
            divider = (ImageView) itemView.findViewById(ViewIds.timelineLine);
            icon = (ImageView) itemView.findViewById(ViewIds.timelineIcon);
            valueText = (TextView) itemView.findViewById(ViewIds.timelineValue);
            timeText = (TextView) itemView.findViewById(ViewIds.timelineTime);
        }
    }

    public void bindItem(TimelineViewHolder holder, int position) {
        try {
            // A value that is not a String throws a ClassCastException, which is caught below and
            // leaves the rest of this row as it was last bound.
            UiHelper.setTextIfChanged(holder.valueText, (String) ((LinkedHashMap<String, Object>) items.get(position)).get("value"));
            UiHelper.setTextIfChanged(holder.timeText, (String) ((LinkedHashMap<String, Object>) items.get(position)).get("time"));
            // Only the final position gets the end marker, e.g. with 3 items only position 2.
            // Holders are recycled, so both branches set the icon, its params and the divider
            // visibility; otherwise a holder reused from the last row would keep its hidden
            // divider.
            if (position == items.size() - 1) {
                holder.icon.setImageResource(DrawableRes.timelineLast);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(oFun.dpToPx(context, 20.0F), oFun.dpToPx(context, 20.0F));
                lp.gravity = Gravity.CENTER;
                holder.icon.setLayoutParams(lp);
                // INVISIBLE rather than GONE keeps the divider's space, so the last row's layout
                // keeps the same spacing as the other rows.
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setImageResource(DrawableRes.timelineNode);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(oFun.dpToPx(context, 20.0F), oFun.dpToPx(context, 20.0F));
                lp.gravity = Gravity.CENTER;
                holder.icon.setLayoutParams(lp);
                // The divider is 1dp wide and as tall as its parent, centred like the icon.
                lp = new LinearLayout.LayoutParams(oFun.dpToPx(context, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                holder.divider.setLayoutParams(lp);
                holder.divider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
