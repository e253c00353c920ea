/*
 * Draws three filled dots side by side, centred vertically in the view. The paint colour is chosen
 * once, at construction, from the night-mode state.
 */
package com.aldador.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldador.aldadorMap.oFun;

public class MoreView extends View {
    private Paint paint;

    public MoreView(Context context) {
        super(context);
        this.initPaint();
    }

    public MoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public MoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // Alpha 0x80 makes either colour about half transparent: a light tint in night mode, black
        // otherwise.
        paint.setColor(oFun.isNightMode(getContext())?0x80F2F3F5:0x80000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Get the available width and height
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Calculate the radius and spacing
        int radius = Math.min(viewWidth, viewHeight) / 10;
        int leftCircleX = viewWidth * 2 / 10;
        int middleCircleX = viewWidth / 2;
        int rightCircleX = viewWidth * 8 / 10;
        int circleY = viewHeight / 2;
        // Draw circles
        canvas.drawCircle(leftCircleX, circleY, radius, paint);
        canvas.drawCircle(middleCircleX, circleY, radius, paint);
        canvas.drawCircle(rightCircleX, circleY, radius, paint);
    }
}
