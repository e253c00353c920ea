/*
 * Custom view that draws a full-width horizontal line for each fraction passed to setGhvd. A value
 * p strictly between 0 and 1 is drawn at y = p * height, pulled 10 px inward near either edge;
 * other values are skipped. setGhvd stores the array and invalidates, so onDraw runs again.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GeHisToolView extends View {

	final Paint paint = createPaint();
	RectF rect = new RectF();
	private double[] values;

	public GeHisToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public GeHisToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GeHisToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeHisToolView(Context context) {
		super(context);
	}

	Paint createPaint() {
		Paint p = new Paint(0);
		p.setStrokeWidth(0.5f);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Editor previews draw nothing.
		if (isInEditMode())
			return;
		Paint p = paint;
		int w = this.getWidth(), h = this.getHeight();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(0xF0FFFFFF);
		if (this.values == null || this.values.length == 0)
			return;
		p.setStrokeWidth(2);
		// Four floats per value (x0, y0, x1, y1); skipped values leave their four slots at 0.
		float lines[] = new float[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			double fP = values[i];
			if (fP <= 0 || fP >= 1)
				continue;
			lines[i * 4] = 0;
			lines[i * 4 + 2] = w - 1;
			double fY = fP * h;
			// With a height of 200: 0.02 gives 4, moved to 14; 0.97 gives 194, moved to 184; 0.5
			// stays at 100.
			if (fY <= 10) {
				fY += 10;
			} else if (fY >= h - 10) {
				fY -= 10;
			}
			lines[i * 4 + 1] = (float) fY;
			lines[i * 4 + 3] = (float) fY;
		}
		canvas.drawLines(lines, p);
	}

	public void setGhvd(double[] ghvd) {
		this.values = ghvd;
		invalidate();
	}

}
