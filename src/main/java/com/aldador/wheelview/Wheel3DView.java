package com.aldador.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel over a list of texts (items). Only a turn by hand is reported to its listener;
 * setting the index from code is not.
 */
public class Wheel3DView extends WheelView {
    public interface OnWheelSelectListener {
        void onWheelSelected(Wheel3DView wheel, int oldIndex, int newIndex);
    }

    public List<?> items = new ArrayList<>();
    private OnWheelSelectListener selectListener;

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < getItemCount() ? String.valueOf(items.get(index)) : "";
    }

    public void setOnWheelSelectListener(OnWheelSelectListener listener) {
        selectListener = listener;
    }

    public void setOnWheelChangedListener(OnWheelSelectListener listener) {
        setOnWheelSelectListener(listener);
    }

    @Override
    protected void onItemChanged(int oldIndex, int newIndex, boolean byUser) {
        if (byUser && selectListener != null) {
            selectListener.onWheelSelected(this, oldIndex, newIndex);
        }
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }

    public void setCurrentIndex(int index) {
        setCurrentItem(index);
    }

    public void selectIndex(int index) {
        setCurrentItem(index);
    }

    /**
     * The numbers from start to end, step apart, as items.
     */
    public void setNumberRange(int start, int end, int step) {
        List<String> numbers = new ArrayList<>();
        for (int i = start; i <= end; i += Math.max(1, step)) {
            numbers.add(String.valueOf(i));
        }
        items = numbers;
        setCurrentItem(getCurrentItem());
        invalidate();
    }

    /**
     * Moves to the item with this text, if there is one.
     */
    public void setDefaultValue(String value) {
        int index = items == null ? -1 : items.indexOf(value);
        if (index >= 0) {
            setCurrentItem(index);
        }
    }
}
