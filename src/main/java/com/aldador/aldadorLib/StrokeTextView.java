/*
 * Text view that draws an outline behind its text using a second, unattached TextView built from
 * the same attributes, whose paint strokes the glyphs. Each measure copies the current text into
 * that twin and measures it with the same specs, and layout gives it the same bounds. onDraw draws
 * the twin first so the normal fill is painted over the outline. Stroke colour and width come from
 * custom styled attributes, defaulting to white and 2.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldador.aldadorMap.ResourceAttrs;

public class StrokeTextView extends TextView {
	private TextView strokeView=null;
	public StrokeTextView(Context context) {
		this(context, null);
	}
	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Built from the same attrs and style so font, size and padding match the visible text.
		strokeView = new TextView(context, attrs, defStyle);
		applyAttributes(attrs);
		
	}
	private void applyAttributes(AttributeSet attrs) {
    	TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceAttrs.strokeTextViewAttrs); // 自定义TextView属性
		int strokeColor = typedArray.getColor(ResourceAttrs.attrStrokeColor, Color.WHITE);
		float strokeWidth=typedArray.getDimension(ResourceAttrs.attrStrokeWidth, 2);
		TextPaint tp = this.strokeView.getPaint();
		tp.setStrokeWidth(strokeWidth);
        tp.setAntiAlias(true);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        // Gravity is copied once here; later gravity changes on this view do not reach the
        // outline.
        strokeView.setGravity(getGravity());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		this.strokeView.draw(canvas);
        super.onDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.strokeView.layout(left, top, right, bottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence curText = this.strokeView.getText();
		CharSequence newText = getText();
		// Text changes reach the outline only here, during measure; postInvalidate redraws with
		// the new outline.
		if ((curText == null) || (!curText.equals(newText))) {
			this.strokeView.setText(newText);
			postInvalidate();
		}
		this.strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public void setLayoutParams (ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		this.strokeView.setLayoutParams(params);
	}
	public void setStrokeColor(int color) {
		ColorStateList csl=ColorStateList.valueOf(color);
		// The twin is not attached to a window, so the new colour appears on this view's next
		// draw.
		strokeView.setTextColor(csl);
	}
	
}
