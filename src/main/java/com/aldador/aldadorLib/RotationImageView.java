/*
 * Shows an image held at a set angle. rotateTo stores the angle and starts an animation whose
 * start and end angles are equal, pivoting on the view centre and kept after it ends.
 * onSizeChanged repeats this so the pivot follows the new size.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotationImageView extends ImageView {
	private float rotationAngle = 0;
	public RotationImageView(Context context) {
		super(context);
	}
	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void rotateTo(float valueTo)
	{
		rotationAngle = valueTo;
		// Equal angles make the view jump straight to valueTo.
		Animation rotateAnimation = new RotateAnimation(valueTo, valueTo, getWidth() / 2f, getHeight() / 2f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(100);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setInterpolator(new AnticipateInterpolator());
		startAnimation(rotateAnimation);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipped when isInEditMode reports a layout-editor preview.
		if (isInEditMode()) {
			return;
		}
		rotateTo(rotationAngle);
	}
}
