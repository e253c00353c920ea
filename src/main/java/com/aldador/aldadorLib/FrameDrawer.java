/*
 * Draws a button-like frame on a Canvas: a thin anti-aliased border with optionally rounded
 * corners, a background fill while checked or pressed, and a centred icon or text tinted to
 * contrast with that fill. The frame's state sits in fields changed through setters. Each setter
 * returns true only when the value actually changes, so the caller knows when to redraw;
 * handleTouch turns touch down, up and cancel into the pressed flag the same way. readAttributes
 * takes the corner mode from XML attributes, and the draw methods take the caller's width and
 * height.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldador.aldadorMap.ResourceAttrs;

public class FrameDrawer {

    /**
     * Shared border and fill paint, built with strokeWidth 1 at construction; changing strokeWidth
     * later does not reach it.
     */
    Paint paint;

    /**
     * Radius in pixels for the corner arcs, also used to inset the straight edges so they meet the
     * arcs.
     */
    float cornerRadius = 20;
    float strokeWidth = 1;
    
    private int cornerMode = 0;
    /**
     * 0 selects the light palette; any other value selects the dark one.
     */
    private int themeMode = 0;

    private boolean checked = false;
    
    private final int colorNormal = 0xFF3796FE;
    
    private final int colorNormalBg = 0xFFFFFFFF;
    private final int colorThemeBg = 0xFF121212;

    public FrameDrawer()
    {
        paint = createPaint();
    }

    /**
     * Foreground colour for the icon and text, chosen to contrast with the fill. In the light
     * theme it is blue, or white on the blue checked fill; in the dark theme it is white, or
     * near-black on the white checked fill.
     */
    private int resolveColor() {
        if (this.themeMode == 0) {
            return this.checked ? colorNormalBg : colorNormal;
        } else {
            return this.checked ? colorThemeBg : colorNormalBg;
        }
    }
    
    void drawBorder(Canvas canvas, int width, int height) {
        boolean drawLeft = true;
        boolean drawRight = true;
        boolean drawTop = true;
        boolean drawBottom = true;
        // 1: no right corners, 2: no left side and no rounded corners, 3: no left side
        switch (cornerMode) {
            case 1:
                drawRight = false;
                break;
            case 2:
                drawLeft = false;
                drawTop = false;
                drawBottom = false;
                break;
            case 3:
                drawLeft = false;
                break;
        }

        // A corner is rounded only when both its sides are drawn; for example, mode 1 rounds only
        // the two left corners and mode 2 rounds none.
        boolean drawTopLeftCorner = drawLeft && drawTop;
        boolean drawBottomLeftCorner = drawLeft && drawBottom;
        boolean drawTopRightCorner = drawRight && drawTop;
        boolean drawBottomRightCorner = drawRight && drawBottom;


        float roundTopLeft = drawTopLeftCorner?cornerRadius:0;
        float roundTopRight = drawTopRightCorner?cornerRadius:0;
        float roundBottomRight = drawBottomRightCorner?cornerRadius:0;
        float roundBottomLeft = drawBottomLeftCorner?cornerRadius:0;

        // Blue in the light theme and white otherwise; also the fill colour when checked.
        int borderColor = this.themeMode == 0 ? colorNormal : colorNormalBg;

        if (this.checked || this.pressed) {
            // Checked uses the border colour as fill; pressed alone uses the unchecked foreground.
            // Either is drawn at alpha 0x40 while pressed, about a quarter opacity, so it shows as
            // a tint.
            paint.setColor(!this.checked ? resolveColor() : borderColor);
            if (pressed) {
                paint.setAlpha(0x40);
            }

            // Eight radii, an x/y pair per corner going clockwise from top-left, as
            // Path.addRoundRect expects.
            float radius[] = {roundTopLeft,roundTopLeft,roundTopRight,roundTopRight,roundBottomRight,roundBottomRight,roundBottomLeft,roundBottomLeft};

            Path path = new Path();
            paint.setStyle(Paint.Style.FILL);
            addRoundRect(path, 0, 0, width, height, radius, Path.Direction.CCW);
            canvas.drawPath(path,paint);
        }

        // setColor also sets alpha back to 0xFF, undoing the 0x40 used for the pressed fill.
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        // top line
        canvas.drawLine(cornerRadius,0,width-cornerRadius,0,paint);
        // bottom line
        canvas.drawLine(cornerRadius,height,width-cornerRadius,height,paint);

        // left line
        if (drawLeft) {
            // Only the left edge depends on cornerMode; the top, bottom and right edges are drawn
            // in every mode.
            canvas.drawLine(0, cornerRadius, 0, height - cornerRadius, paint);
        }

        // right line
        canvas.drawLine(width,cornerRadius,width,height-cornerRadius,paint);

        // draw topLeft
        canvas.save();
        // The origin moves to this corner's arc centre, one radius in from both edges, so the same
        // oval (-r,-r,r,r) serves every corner; restore undoes the move.
        canvas.translate(cornerRadius, cornerRadius);
        if (drawTopLeftCorner) {
            // Start 180°, sweep 90° is the upper-left quarter of the oval.
            drawArc(canvas, -cornerRadius, -cornerRadius, cornerRadius, cornerRadius, 180,90, false, paint);
        } else {
            // A square corner is two short legs from the frame corner to where the straight edges
            // begin; the vertical leg is drawn only when the left side is.
            canvas.drawLine(-cornerRadius,-cornerRadius, 0,-cornerRadius, paint);
            if (drawLeft) {
                canvas.drawLine(-cornerRadius,-cornerRadius, -cornerRadius,0, paint);
            }
        }
        canvas.restore();

        // draw bottomLeft
        canvas.save();
        canvas.translate(cornerRadius, height-cornerRadius);
        if (drawBottomLeftCorner){
            drawArc(canvas, -cornerRadius, -cornerRadius, cornerRadius, cornerRadius, 90,90, false, paint);
        } else {
            canvas.drawLine(-cornerRadius,cornerRadius, 0,cornerRadius, paint);
            if (drawLeft) {
                canvas.drawLine(-cornerRadius,0, -cornerRadius,cornerRadius, paint);
            }
        }
        canvas.restore();

        // draw topRight
        canvas.save();
        canvas.translate(width-cornerRadius, cornerRadius);
        if (drawTopRightCorner) {
            drawArc(canvas, -cornerRadius, -cornerRadius, cornerRadius, cornerRadius, 270,90, false, paint);
        } else {
            // The right side is always drawn, so both legs of a square right corner always are.
            canvas.drawLine(0,-cornerRadius, cornerRadius,-cornerRadius, paint);
            canvas.drawLine(cornerRadius,-cornerRadius, cornerRadius,0, paint);
        }
        canvas.restore();

        // draw bottomRight
        canvas.save();
        canvas.translate(width-cornerRadius, height-cornerRadius);
        if (drawBottomRightCorner) {
            drawArc(canvas, -cornerRadius, -cornerRadius, cornerRadius, cornerRadius, 0,90, false, paint);
        } else {
            canvas.drawLine(0,cornerRadius, cornerRadius,cornerRadius, paint);
            canvas.drawLine(cornerRadius,cornerRadius, cornerRadius,0, paint);
        }
        canvas.restore();
    }

    /**
     * Tints every opaque pixel of the bitmap with resolveColor (SRC_ATOP keeps the bitmap's
     * alpha), shrinks the size to two-thirds until it fits, and centres the result.
     */
    void drawIcon(Canvas canvas, int width, int height, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        int drawable_color = resolveColor();

        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(drawable_color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        int drawable_width = bitmap.getWidth();
        int drawable_height = bitmap.getHeight();
        // The width may equal the view's width but the height must be strictly smaller. For
        // example, a 120×120 bitmap in a 100×60 view goes 80×80, then 53×53 and stops. A zero
        // width or height skips the loop and keeps the natural size.
        while (width>0 && height>0) {
            if (drawable_width<=width && drawable_height<height) {
                break;
            }
            drawable_width *= 2;
            drawable_width /= 3;
            drawable_height *= 2;
            drawable_height /= 3;
        }
        RectF rect = new RectF(0,0,drawable_width,drawable_height);
        // Offsets by half the spare space on each axis, so the icon is centred.
        rect.offset((width-drawable_width)/2f,(height-drawable_height)/2f);
        canvas.drawBitmap(bitmap,null,rect,paint);
    }

    void drawBorderWithIcon(Canvas canvas, int width, int height, Bitmap bitmap) {
        drawBorder(canvas, width, height);

        drawIcon(canvas, width, height, bitmap);
    }

    /**
     * Draws the text in resolveColor, centred horizontally, with the font's full top-to-bottom box
     * centred vertically.
     */
    void drawText(Canvas canvas, int width, int height, String text, float text_size) {
        if (text == null || text.isEmpty()) {
            return;
        }

        int drawable_color = resolveColor();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(drawable_color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(text_size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        // The baseline is height/2 minus the midpoint of top and bottom. For example, height 60,
        // top -30, bottom 8 gives 30 + 15 - 4 = 41. height/2 is integer division.
        int you = (int)(height/2-top/2-bottom/2);
        canvas.drawText(text, width/2, you, paint);
    }

    void drawBorderWithText(Canvas canvas, int width, int height, String text, float text_size) {
        drawBorder(canvas, width, height);

        drawText(canvas, width, height, text, text_size);
    }

    public void drawArc(Canvas canvas, float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        RectF oval = new RectF(left, top, right, bottom);
        canvas.drawArc(oval,startAngle,sweepAngle,useCenter,paint);
    }

    public void addRoundRect(Path path, float left, float top, float right, float bottom, float radii[], Path.Direction dir) {
        RectF oval = new RectF(left, top, right, bottom);
        path.addRoundRect(oval, radii, dir);
    }

    /**
     * Reads only the corner mode; an absent attribute keeps the current value. The TypedArray is
     * recycled after the read.
     */
    public void readAttributes(Context ctx, AttributeSet attrs) {
        if (ctx == null || attrs == null) {
            return;
        }

        TypedArray obtain = ctx.obtainStyledAttributes(attrs, ResourceAttrs.attrsGroupW);

        cornerMode = obtain.getInt(ResourceAttrs.cornerModeAttr, cornerMode);
        obtain.recycle();
    }

    Paint createPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(strokeWidth);
        return p;
    }

    /**
     * Like every setter here, it returns true only if the value changed, which tells the caller a
     * redraw is needed.
     */
    public boolean setThemeMode(int themeMode) {
        if (this.themeMode == themeMode) {
            return false;
        }
        this.themeMode = themeMode;
        return true;
    }

    public boolean setCornerMode(int cornerMode) {
        if (this.cornerMode == cornerMode) {
            return false;
        }
        this.cornerMode = cornerMode;
        return true;
    }

    boolean pressed = false;
    /**
     * Package-private; normally driven by handleTouch.
     */
    boolean setPressed(boolean pressed) {
        if (this.pressed == pressed) {
            return false;
        }
        this.pressed = pressed;
        return true;
    }

    /**
     * The int argument is compared with the float field, so for example 20 equals the default 20.0
     * and returns false.
     */
    public boolean setCornerRadius(int cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return false;
        }
        this.cornerRadius = cornerRadius;
        return true;
    }

    public boolean setChecked(boolean checked) {
        if (this.checked == checked) {
            return false;
        }
        this.checked = checked;
        return true;
    }

    /**
     * Other actions, such as MOVE, leave pressed unchanged and return false; the result is only
     * the redraw flag.
     */
    boolean handleTouch(MotionEvent event) {
        boolean redraw = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                redraw = this.setPressed(false);
                break;
            case MotionEvent.ACTION_DOWN:
                redraw = this.setPressed(true);
                break;
            default:
                break;
        }
        return redraw;
    }
}
