/*
 * Draws an L of dashed lines: a vertical dash at a quarter of the width running from the top to
 * mid-height, and a horizontal dash from there to 90% of the width.
 */
package com.aldador.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.aldador.aldadorMap.oFun;

public class LShapeDottedLineView extends View {

    private Paint paint = new Paint();

    public LShapeDottedLineView(Context context) {
        super(context);
        initPaint();
    }

    public LShapeDottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LShapeDottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Night mode is checked only here at construction, so a later theme switch keeps the old
        // colour.
        boolean isNightMode = oFun.isNightMode(getContext());
        paint.setColor(isNightMode ? 0xFFF2F3F5 : 0xFF979797);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Each dash and gap is 5 px, with a 2 px stroke.
        PathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 0); // 虚线样式
        paint.setPathEffect(pathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 1. 绘制垂直虚线（左边第25%处，从顶部到中间）
        float xVertical = (float) (width * 0.25);
        // For a 100×60 view: vertical line at x=25 from y=0 to 30, then horizontal line at y=30
        // from x=25 to 90.
        canvas.drawLine(xVertical, 0, xVertical, height / 2f, paint);

        // 2. 绘制水平虚线（中间垂直位置，从垂直虚线到右边90%）
        float yHorizontal = height / 2f;
        float xStart = xVertical;
        float xEnd = (float) (width * 0.90);
        canvas.drawLine(xStart, yHorizontal, xEnd, yHorizontal, paint);
    }
}
