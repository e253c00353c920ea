/*
 * Draws a focus indicator over the camera preview and hides it again after a delay. The camera
 * screen reports each focus result through onFocusSuccess or onFocusFail. Both go through show,
 * which marks the view as shown, restarts the hide timer and redraws. onDraw paints the brackets
 * only while shown is true.
 */
package com.aldador.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the camera preview showing where it focused: four corner brackets around the focus
 * point, in the focus colour on success and red on failure, for the focus time.
 */
public class FocusView extends View {
    private static final int FAIL_COLOR = 0xFFE53935;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameSize;
    private int cornerSize;
    private int color = 0xFF4CAF50;
    private long showMillis = 3000;
    private float focusX = -1;
    private float focusY = -1;
    private boolean shown = false;
    private boolean failed = false;
    /**
     * Posted by show to end the display. It only clears the flag and redraws, so the last focus
     * point is kept.
     */
    private final Runnable hide = () -> {
        shown = false;
        invalidate();
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // These defaults are converted from dp to pixels: at a density of 2, the frame is 140 px
        // and each corner line is 28 px.
        frameSize = Math.round(70 * density);
        cornerSize = Math.round(14 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    /**
     * Frame size, colour, seconds shown, line width and corner length; a size of -1 keeps the
     * view's own.
     */
    public void setParams(int size, int color, int seconds, int strokeSize, int cornerViewSize) {
        if (size > 0) {
            frameSize = size;
        }
        // The colour is taken as given, with no check like the ones for the sizes. strokeSize and
        // cornerViewSize are raw pixels, not dp.
        this.color = color;
        if (seconds > 0) {
            showMillis = seconds * 1000L;
        }
        if (strokeSize > 0) {
            paint.setStrokeWidth(strokeSize);
        }
        if (cornerViewSize > 0) {
            cornerSize = cornerViewSize;
        }
    }

    public void onFocusSuccess(float x, float y) {
        focusX = x;
        focusY = y;
        show(false);
    }

    /**
     * Shown where the last focus was, or in the middle.
     */
    public void onFocusFail() {
        show(true);
    }

    private void show(boolean fail) {
        failed = fail;
        shown = true;
        // Removing the pending hide first restarts the timer. A new focus result then stays
        // visible for the full time instead of vanishing when an earlier hide fires.
        removeCallbacks(hide);
        postDelayed(hide, showMillis);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        // While no focus point has been set (it is still -1), the frame is centred in the view.
        float cx = focusX >= 0 ? focusX : getWidth() / 2f;
        float cy = focusY >= 0 ? focusY : getHeight() / 2f;
        float h = frameSize / 2f;
        // For frameSize 140 at (300, 500), the edges are left 230, top 430, right 370 and bottom
        // 570. Each corner then gets two cornerSize lines pointing inward.
        float l = cx - h, t = cy - h, r = cx + h, b = cy + h;
        paint.setColor(failed ? FAIL_COLOR : color);
        canvas.drawLine(l, t, l + cornerSize, t, paint);
        canvas.drawLine(l, t, l, t + cornerSize, paint);
        canvas.drawLine(r, t, r - cornerSize, t, paint);
        canvas.drawLine(r, t, r, t + cornerSize, paint);
        canvas.drawLine(l, b, l + cornerSize, b, paint);
        canvas.drawLine(l, b, l, b - cornerSize, paint);
        canvas.drawLine(r, b, r - cornerSize, b, paint);
        canvas.drawLine(r, b, r, b - cornerSize, paint);
    }
}
