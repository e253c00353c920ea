/*
 * Draws one dashed vertical line from top to bottom at a quarter of the view's width, in a colour
 * picked by night mode once at construction.
 */
package com.aldador.customView.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.aldador.aldadorMap.oFun;

//垂直虚线
public class VerticalDashedLineView extends View {

    private Paint paint;

    public VerticalDashedLineView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalDashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VerticalDashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // The Paint is created here rather than at the field, so every constructor must call
        // initPaint before the first draw.
        paint = new Paint();
        boolean isNightMode = oFun.isNightMode(getContext());
        paint.setColor(isNightMode ? 0xFFF2F3F5 : 0xFF979797);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        // 设置虚线样式
        PathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        paint.setPathEffect(pathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // A width of 80 puts the line at x=20; the 2 px stroke is centred on that x.
        float x = (float)(width * 0.25); // 宽度的25%处

        // 绘制垂直虚线（从顶部到底部）
        canvas.drawLine(x, 0, x, height, paint);
    }
}
