/*
 * Implements a scrolling picker that maps one float, position, to the item nearest the middle.
 * Touch moves position directly. A release starts a Scroller fling snapped to an item, and
 * computeScroll feeds each fling step back through setPosition, while setCurrentItem jumps
 * straight to an item. All paths end in moveTo, the one place currentItem changes, which calls
 * onItemChanged with a flag telling touch and fling apart from code. onDraw renders only the items
 * near the middle, working from position alone.
 */
package com.aldador.wheelWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import wheel.WheelAdapter;

/**
 * Vertical picker wheel: the current item sits in the middle between two lines, its neighbours
 * above and below shrink and fade as on a turning drum. Dragging or flinging turns it, and it
 * always comes to rest on an item. Every change of the current item, by hand or by
 * setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {
    public interface OnWheelChangedListener {
        void onWheelChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * The default height is five rows: 40 dp rows give a 200 dp wheel unless the layout fixes the
     * height.
     */
    static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int itemHeight;
    // Position of the wheel in pixels: item i is centred when it is i * itemHeight.
    private float position = 0;
    /**
     * Changed only in moveTo, so listeners hear about each change exactly once.
     */
    private int currentItem = 0;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = Math.round(40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFF9D9D9D);
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the current item to the new adapter's count. With 3 items, an index of 7
        // becomes 2, and that change is reported as not by the user.
        setCurrentItem(currentItem);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item (kept inside the items) and reports the change.
     */
    public void setCurrentItem(int index) {
        // Stops any running fling first; otherwise computeScroll would keep moving position away
        // from the chosen item.
        scroller.forceFinished(true);
        int count = getItemCount();
        int target = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        position = target * itemHeight;
        moveTo(target, false);
        invalidate();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public CharSequence getItemText(int index) {
        return adapter == null ? "" : adapter.getItem(index);
    }

    /**
     * Called for each change of the current item; byUser tells a drag or fling from a call.
     */
    protected void onItemChanged(int oldIndex, int newIndex, boolean byUser) {
        // Iterates over a copy, so a listener may add listeners without causing a
        // ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onWheelChanged(this, oldIndex, newIndex);
        }
    }

    private void moveTo(int index, boolean byUser) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            onItemChanged(old, index, byUser);
        }
    }

    private void setPosition(float p) {
        int count = getItemCount();
        float max = Math.max(0, count - 1) * itemHeight;
        // Clamped to the range from the first to the last item. With itemHeight 100, a position of
        // 149 rounds to item 1 and 150 rounds to item 2.
        position = Math.max(0, Math.min(max, p));
        if (count > 0) {
            moveTo(Math.round(position / itemHeight), true);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        int width = resolveSize(Math.round(80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Half the height plus one row, so rows cut off at the edges are still drawn. With height
        // 500, itemHeight 100 and position 300: half is 350, rows -1 to 7 are in range, clipped to
        // 0 and count-1.
        float half = getHeight() / 2f + itemHeight;
        int first = (int) Math.floor((position - half) / itemHeight);
        int last = (int) Math.ceil((position + half) / itemHeight);
        for (int i = Math.max(0, first); i <= Math.min(count - 1, last); i++) {
            float y = centerY + i * itemHeight - position;
            // The further from the middle, the smaller and paler, as if seen on a drum.
            float t = Math.min(1f, Math.abs(y - centerY) / half);
            // Scale is 1 in the middle and falls along a cosine to 0.6 at t = 1, while alpha falls
            // from 255 to roughly 30 percent of it.
            float scale = (float) Math.cos(t * Math.PI / 2) * 0.4f + 0.6f;
            canvas.save();
            canvas.scale(1f, scale, centerX, y);
            textPaint.setColor(i == currentItem ? 0xFF222222 : 0xFF888888);
            textPaint.setAlpha(Math.round(255 * (1f - 0.7f * t)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting by the mean of ascent and descent centres the glyphs vertically on y
            // instead of putting the baseline there.
            canvas.drawText(String.valueOf(getItemText(i)), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
            canvas.restore();
        }
        // The two lines frame the slot of the current item, one row high around the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemCount() == 0) {
            // Returning false when the wheel is disabled or empty lets the touch go to other
            // views.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up lowers Y and raises position, turning the wheel to later items.
                setPosition(position + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = Math.round(velocityTracker.getYVelocity());
                // Recycled and cleared, so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                // Velocity is negated because an upward swipe, which is negative in Y, moves
                // toward higher positions. The fling stays between the first and the last item.
                scroller.fling(0, Math.round(position), 0, -velocity, 0, 0, 0,
                        (getItemCount() - 1) * itemHeight);
                // The fling ends on the nearest item.
                scroller.setFinalY(Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // setPosition redraws, which calls computeScroll again until the scroller finishes.
            // Changes made along the fling count as by the user.
            setPosition(scroller.getCurrY());
        }
    }
}
