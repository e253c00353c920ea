/*
 * Shows a dialog holding a custom view that draws a color ring around a centre swatch and lets the
 * user pick a color by touch. Touching anywhere outside the swatch samples the ring's gradient at
 * the touch angle. The swatch is then repainted with that color, and its border with the inverted
 * color. Pressing inside the swatch and releasing there reports the swatch color to the caller's
 * listener, along with a selection index and tag object, and the dialog then dismisses itself. The
 * view's size is fixed in density-scaled pixels, and its touch geometry mirrors its drawing
 * geometry.
 */
package com.aldador.aldadorLib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog
{
    
    /**
     * Receives the chosen color as ARGB, together with the index and object given to setSelection.
     */
    public interface OnColorPickListener
    {
        public void onColorPicked(int color,int tag, Object tagObj);
    }
    
    private OnColorPickListener listener;
    private int initialColor;
    /**
     * Index and tag handed to the wheel in onCreate and returned unchanged with the picked color.
     */
    private int selectedIndex;
    private Object selectedTag;
    
    public ColorPickerDialog(Context context, OnColorPickListener listener, int initialColor)
    {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that a pick also dismisses the dialog; the wheel view
        // only ever calls this wrapper.
        OnColorPickListener innerListener = new OnColorPickListener()
        {
            public void onColorPicked(int color, int tag, Object tagObj)
            {
                listener.onColorPicked(color, tag, tagObj);
                dismiss();
            }
        };
        View colorWheelView = new ColorWheelView(getContext(), innerListener, initialColor);
        ((ColorWheelView) (colorWheelView)).setSelection(selectedIndex, selectedTag);
        setContentView(colorWheelView);
        setTitle(StringRes.translate("选择颜色"));
    }
    
    /**
     * Draws a sweep-gradient ring around a filled centre circle and turns touches either into
     * color sampling or into confirming a pick; all geometry is in pixels derived from one density
     * factor.
     */
    private static class ColorWheelView extends View
    {
        
        ColorWheelView(Context context, OnColorPickListener listener, int initialColor)
        {
            super(context);
            // Pixels for one dp, clamped to at least 1 so the view never measures as zero; a
            // factor of 3 gives a 600x600 view with its centre at 300 and a swatch radius of 96.
            int tmpDensity = AppUtil.dpToPx(context, 1);
            tmpDensity = tmpDensity < 1?1:tmpDensity;
            density = tmpDensity;
            centerX = 100*density;
            centerY = 100*density;
            // Used both as the radius of the centre swatch and as the ring's stroke width.
            ringRadius = 32*density;
            ovalRect = new RectF();
            this.listener = listener;
            // Gradient stops; sampleGradient reads the same array, so the sampled color matches
            // what is drawn.
            colors = new int[] {
                    0xff000000, 0xffff0000, 0xffffff00, 
                    0xffffffff, 0xffff00ff, 0xff0000ff, 
                    0xff00ffff, 0xff00ff00, 0xff000000
            };
            // Null positions spread the stops evenly around the circle. The gradient is centred at
            // the origin, which onDraw moves to the view centre.
            Shader shader = new SweepGradient(0.0F, 0.0F, colors, null);
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            ringPaint = new Paint(1);
            ringPaint.setShader(shader);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringRadius);
            selectorPaint = new Paint(1);
            selectorPaint.setColor(initialColor);
            selectorPaint.setStrokeWidth(5F);
            borderPaint = new Paint(1);
            // The border starts as the RGB inverse of the initial color and is kept in step with
            // the swatch in onTouchEvent.
            borderPaint.setColor(invertColor(initialColor));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(5F);
        }
        // 在两个颜色之间线性插值
        private int lerpChannel(int c1, int c2, float t) {
            // Rounds instead of truncating; c1 0, c2 255 and t 0.4 give 0 + round(102.0) = 102.
            return c1 + Math.round(t * (c2 - c1));
        }

        // 精确插值获取gradientColors中的颜色值
        private int sampleGradient(int[] colors, float fraction) {
            // Fractions outside 0..1 clamp to the end stops; this also keeps index + 1 inside the
            // array, since a fraction of exactly 1 would otherwise index past the end.
            if (fraction <= 0) {
                return colors[0];
            }
            if (fraction >= 1) {
                return colors[colors.length - 1];
            }
            // With 9 stops, a fraction of 0.3 gives scaledIndex 2.4, so stops 2 and 3 are blended
            // with weight 0.4 toward stop 3.
            float scaledIndex = fraction * (colors.length - 1);
            int index = (int) scaledIndex;
            float localFraction = scaledIndex - index;

            int color1 = colors[index];
            int color2 = colors[index + 1];

            // Each ARGB channel, alpha included, is interpolated separately.
            int a = lerpChannel(Color.alpha(color1), Color.alpha(color2), localFraction);
            int r = lerpChannel(Color.red(color1), Color.red(color2), localFraction);
            int g = lerpChannel(Color.green(color1), Color.green(color2), localFraction);
            int b = lerpChannel(Color.blue(color1), Color.blue(color2), localFraction);

            return Color.argb(a, r, g, b);
        }
        //取反颜色
        private int invertColor(int color) {
            // Alpha is kept while each RGB channel becomes 255 minus itself; a red channel of 0x30
            // becomes 0xCF.
            int alpha = (color >> 24) & 0xFF;
            int red = 0xFF - ((color >> 16) & 0xFF);
            int green = 0xFF - ((color >> 8) & 0xFF);
            int blue = 0xFF - (color & 0xFF);
            int resultColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
            return resultColor;
        }
        
        public void setSelection(int tag, Object tagObj)
        {
            // Stored only to be passed back with a picked color; it does not affect drawing.
            tagIndex = tag;
            this.tag = tagObj;
        }
        
        protected void onDraw(Canvas canvas)
        {
            // Pulls the oval in by half the stroke width so the ring's outer edge meets the view
            // edge; with density 3, f = 300 - 48 = 252 and the stroke covers radii 204 to 300.
            float f = (float)centerX - ringPaint.getStrokeWidth() * 0.5F;
            // Moves the origin to the view centre, the same point from which onTouchEvent measures
            // touches.
            canvas.translate(centerX, centerX);
            ovalRect.set(-f, -f, f, f);
            canvas.drawOval(ovalRect, ringPaint);
            canvas.drawCircle(0.0F, 0.0F, ringRadius, selectorPaint);
            // While the swatch is held, a halo ring is drawn in the swatch color: fully opaque
            // while the finger stays inside, half transparent once it leaves.
            if(pressed)
            {
                // setAlpha alters the stored color, so the color is saved here and restored with
                // the FILL style afterwards, keeping the next frame's swatch fill intact.
                int color = selectorPaint.getColor();
                selectorPaint.setStyle(Paint.Style.STROKE);
                if(inRing)
                    selectorPaint.setAlpha(255);
                else
                    selectorPaint.setAlpha(128);
                canvas.drawCircle(0.0F, 0.0F, (float)ringRadius + selectorPaint.getStrokeWidth(), selectorPaint);
                selectorPaint.setStyle(Paint.Style.FILL);
                selectorPaint.setColor(color);
            }
            else
            {
                canvas.drawCircle(0.0F, 0.0F, (float)ringRadius + selectorPaint.getStrokeWidth(), borderPaint);
            }
        }
        
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Ignores the measure specs and always requests a square of twice the centre offset,
            // i.e. 200 dp per side.
            setMeasuredDimension(centerX * 2, centerY * 2);
        }
        
        public boolean onTouchEvent(MotionEvent event)
        {
            // Coordinates relative to the centre; inCenter tests whether the touch falls on the
            // swatch circle.
            float x = event.getX() - (float)centerX;
            
            float y = event.getY() - (float)centerY;
            boolean inCenter = Math.sqrt(x * x + y * y) <= (double)ringRadius;
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN: 
                // Only a press that starts on the swatch arms a pick, and returning true keeps the
                // rest of the gesture coming; any other press breaks out of the switch and samples
                // a color below.
                pressed = inCenter;
                if(pressed)
                {
                    inRing = true;
                    invalidate();
                    return true;
                }
                break;
            // MOVE goes to the shared handling after the switch.
            case MotionEvent.ACTION_MOVE: 
                break;

            case MotionEvent.ACTION_UP: 
                // A pick is reported only if the press began and ended inside the swatch; sliding
                // out before releasing cancels it.
                if(pressed)
                {
                    if(inCenter)
                        listener.onColorPicked(selectorPaint.getColor(),tagIndex,tag);
                    pressed = false;
                    invalidate();
                }
                // UP and all other actions return here and never reach the sampling code.
                return true;

            default: 
                return true;
            }
            // While pressed, only the halo's inside/outside state is tracked and no color is
            // resampled.
            if(pressed)
            {
                if(inRing != inCenter)
                {
                    inRing = inCenter;
                    invalidate();
                }
            }
            else
            {
                // atan2 gives -π..π; dividing by 2π and wrapping negatives yields 0..1 clockwise
                // from the positive x axis in screen coordinates, as the sweep gradient runs. A
                // touch straight below the centre gives 0.25.
                float f = (float)Math.atan2(y, x) / 6.283185F;
                if(f < 0.0F)
                    f += 1.0F;
                selectorPaint.setColor(sampleGradient(colors, f));
                borderPaint.setColor(invertColor(sampleGradient(colors, f)));
                invalidate();
            }
            return true;
        }
        

        
        private RectF ovalRect;
        private final int centerX;
        private final int centerY;
        private final int ringRadius;
        private final int density;
        private final int colors[];
        private Paint ringPaint;
        private Paint selectorPaint;
        private Paint borderPaint;
        private OnColorPickListener listener;
        /**
         * pressed is true from a DOWN on the swatch until the next UP; inRing records whether the
         * finger is still over the swatch during that time.
         */
        private boolean pressed;
        private boolean inRing;
        private int tagIndex;
        private Object tag;
    }
}
