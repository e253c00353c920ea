/*
 * A small centered text view drawn as a rounded badge: a state-dependent filled background plus an
 * optional rounded outline. The constructor reads styled attributes and fixed size defaults in
 * initAttributes, then applyStyle configures the outline paint and installs the background, so the
 * two must run in that order. onDraw paints the outline over the text on every draw, sized from
 * the measured width and height.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class BadgeView extends AppCompatTextView {
   // bg shape color
   private int enabledColor;
   private int pressedColor;
   private int normalColor;

   // stroke attr
   private int strokeWidth;
   private int strokeColor;
   private Paint strokePaint = new Paint();

   private int cornerRadius;
   private RectF bounds = new RectF();
   private boolean autoTextColor;

   public BadgeView(Context context) {
      this(context, null);
   }

   public BadgeView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);

      initAttributes(context, attrs);
      applyStyle();
   }

   private void initAttributes(Context context, AttributeSet attrs) {
      // A freshly constructed view has no layout params yet, so it gets wrap-content FrameLayout
      // params centered in the parent.
      if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
         FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
         setLayoutParams(flp);
      }

      TypedArray ta = context.obtainStyledAttributes(attrs, ResourceAttrs.badgeView);

      // Read first because pressedColor and strokeColor fall back to it when their attributes are
      // absent.
      enabledColor = ta.getColor(ResourceAttrs.badgeView_enabledFillColor, Color.TRANSPARENT);
      pressedColor = ta.getColor(ResourceAttrs.badgeView_pressedFillColor, enabledColor);
      normalColor = ta.getColor(ResourceAttrs.badgeView_normalFillColor, Color.TRANSPARENT);

      strokeWidth = ta.getDimensionPixelSize(ResourceAttrs.badgeView_strokeWidth, dpToPx(1));
      strokeColor = ta.getColor(ResourceAttrs.badgeView_strokeColor, enabledColor);
      cornerRadius = ta.getDimensionPixelSize(ResourceAttrs.badgeView_cornerRadius, dpToPx(10));
      autoTextColor = ta.getBoolean(ResourceAttrs.badgeView_autoTextColor, false);

      // Set before applyStyle so that, with autoTextColor on, the outline takes this white.
      setTextColor(Color.WHITE);

      // setWidth and setHeight fix the size at 16dp, e.g. 32px at density 2.0 (32.5 truncated by
      // dpToPx).
      setWidth(dpToPx(16));
      setHeight(dpToPx(16));
      setGravity(Gravity.CENTER);
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
      setPadding(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
      ta.recycle();
   }

   private void applyStyle() {
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setAntiAlias(true);
      strokePaint.setStrokeWidth(strokeWidth);

      // When autoTextColor is set, the outline color follows the current text color instead of the
      // stroke attribute.
      if (autoTextColor) {
         if (strokeColor != getCurrentTextColor()) {
            strokeColor = getCurrentTextColor();
         }
      }

      setBackground(createBackground(normalColor, enabledColor, pressedColor, cornerRadius));
   }

   private Drawable createBackground(int normalColor, int enabledColor, int pressedColor, int cornerRadius) {
      GradientDrawable normal = createShape(normalColor, cornerRadius);
      GradientDrawable pressed = createShape(pressedColor, cornerRadius);
      GradientDrawable enabled = createShape(enabledColor, cornerRadius);

      StateListDrawable backgroundDrawable = new StateListDrawable();
      // The first matching state wins: pressed is tested before enabled, and the empty state set
      // added last matches anything else, such as a disabled view.
      backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
      backgroundDrawable.addState(new int[]{android.R.attr.state_enabled}, enabled);
      backgroundDrawable.addState(new int[0], normal);
      return backgroundDrawable;
   }

   private GradientDrawable createShape(int color, int radius) {
      GradientDrawable gd = new GradientDrawable();
      gd.setCornerRadius(radius);
      gd.setColor(color);
      return gd;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      strokePaint.setColor(strokeColor);

      // The outline is inset by half the stroke width because the stroke is centered on the path;
      // with width 2 and a 32px view, bounds run from 1 to 31. A zero width draws nothing.
      if (strokeWidth > 0) {
         bounds.left = bounds.top = strokeWidth * 0.5f;
         bounds.right = getMeasuredWidth() - strokeWidth * 0.5f;
         bounds.bottom = getMeasuredHeight() - strokeWidth * 0.5f;
         canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
      }
   }

   private int dpToPx(float dp) {
      // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 2.75 is 2.75,
      // plus 0.5 is 3.25, giving 3.
      return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
   }
}
