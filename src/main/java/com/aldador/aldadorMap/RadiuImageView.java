/*
 * Image view that clips its drawing to a rounded rectangle whose four corners can have different
 * radii. readAttributes sets the corner radii from XML attributes with a fallback to a uniform
 * radius. onLayout caches the view size. onDraw builds a path from the radii and that size and
 * clips to it, or draws unclipped when the corners would not fit.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RadiuImageView extends AppCompatImageView {

    //统一所有圆角,会被单独的属性值覆盖
    private int radius;
    //左上圆角
    private int radiusTopLeft;
    //右上圆角
    private int radiusTopRight;
    //右下圆角
    private int radiusBottomRight;
    //左下圆角
    private int radiusBottomLeft;
    /**
     * Set in onLayout and read by onDraw; both are zero before the first layout, so any non-zero
     * radius then skips clipping.
     */
    private float viewWidth;
    private float viewHeight;
    //默认圆角
    private int defaultRadius;

    public RadiuImageView(Context context) {
        this(context,null);
        readAttributes(context,null);
    }

    public RadiuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
    }
    
    public RadiuImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // 8 dp converted to pixels is the fallback for every radius attribute.
        defaultRadius = oFun.dp2px(context,8.0F);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.attrsRadiuImageView);
        radius = typedArray.getDimensionPixelOffset(ResourceAttrs.attrsRadius,defaultRadius);
        radiusTopLeft = typedArray.getDimensionPixelOffset(ResourceAttrs.attrsRadiusTopLeft,defaultRadius);
        radiusTopRight = typedArray.getDimensionPixelOffset(ResourceAttrs.attrsRadiusTopRight,defaultRadius);
        radiusBottomRight = typedArray.getDimensionPixelOffset(ResourceAttrs.attrsRadiusBottomRight,defaultRadius);
        radiusBottomLeft = typedArray.getDimensionPixelOffset(ResourceAttrs.attrsRadiusBottomLeft,defaultRadius);

        //使用单独属性
        if (defaultRadius == radiusTopLeft){
            // A corner equal to the default counts as unset and takes the uniform radius, e.g.
            // radius 4 dp turns an unset 8 dp corner into 4 dp; a corner set explicitly to 8 dp is
            // replaced too.
            radiusTopLeft = radius;
        }
        if (defaultRadius == radiusTopRight){
            radiusTopRight = radius;
        }
        if (defaultRadius == radiusBottomRight){
            radiusBottomRight = radius;
        }
        if (defaultRadius == radiusBottomLeft){
            radiusBottomLeft = radius;
        }
        // Recycled only after all five values are read.
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The larger radius on each side decides the space needed, e.g. all corners 8 px on a 12
        // px wide view need 16 px, so the image draws unclipped.
        int topPaddingMaximum = Math.max(this.radiusTopLeft,this.radiusTopRight);
        int bottomPaddingMaximum = Math.max(this.radiusBottomLeft,this.radiusBottomRight);
        int leftPaddingMaximum = Math.max(this.radiusTopLeft,this.radiusBottomLeft);
        int rightPaddingMaximum = Math.max(this.radiusTopRight,this.radiusBottomRight);
        int PaddingWidthMaximum = leftPaddingMaximum + rightPaddingMaximum;
        int PaddingHeightMaximum = topPaddingMaximum + bottomPaddingMaximum;
        //圆角所需宽高超出View宽高时,不裁剪圆角
        if (viewWidth < PaddingWidthMaximum || viewHeight < PaddingHeightMaximum){
            super.onDraw(canvas);
            return;
        }
        // Traced clockwise from the top edge; each corner is a quadratic curve whose control point
        // is the corner itself.
        Path path = new Path();
        path.moveTo(radiusTopLeft, 0);
        path.lineTo(viewWidth-radiusTopRight, 0);
        path.quadTo(viewWidth, 0, viewWidth, radiusTopRight);

        path.lineTo(viewWidth, viewHeight-radiusBottomRight);
        path.quadTo(viewWidth, viewHeight, viewWidth-radiusBottomRight, viewHeight);

        path.lineTo(radiusBottomLeft, viewHeight);
        path.quadTo(0, viewHeight, 0, viewHeight-radiusBottomLeft);

        path.lineTo(0, radiusTopLeft);
        path.quadTo(0, 0, radiusTopLeft, 0);

        // Clipping must happen before super.onDraw so the image is drawn inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
