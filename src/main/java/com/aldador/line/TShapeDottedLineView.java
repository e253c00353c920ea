/*
 * Draws a sideways T of dashed lines: a vertical dash over the full height at a quarter of the
 * width, with a horizontal dash from its midpoint to 90% of the width. onMeasure makes the height
 * twice the width, ignoring the parent's height limits.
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

public class TShapeDottedLineView extends View {

    private Paint paint = new Paint();

    public TShapeDottedLineView(Context context) {
        super(context);
        initPaint();
    }

    public TShapeDottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TShapeDottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Night mode is read once here, so the colour is fixed for the view's life.
        boolean isNightMode = oFun.isNightMode(getContext());
        paint.setColor(isNightMode ? 0xFFF2F3F5 : 0xFF979797);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        PathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        paint.setPathEffect(pathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 1. 绘制垂直虚线（左边第25%处，从上到下）
        float xVertical = (float) (width * 0.25);
        // A full-height vertical line, so the horizontal one meets it at its middle and forms the
        // T.
        canvas.drawLine(xVertical, 0, xVertical, height, paint);

        // 2. 绘制水平虚线（中间垂直位置，从垂直虚线到右边90%）
        float yHorizontal = height / 2;
        float xStart = xVertical;
        float xEnd = (float) (width * 0.90);
        canvas.drawLine(xStart, yHorizontal, xEnd, yHorizontal, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 确保高度为宽度的2倍
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always twice the width, whatever the height spec says; a width of 50 yields
        // 50×100.
        setMeasuredDimension(width, width * 2);
    }
}
