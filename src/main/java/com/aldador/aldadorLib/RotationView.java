/*
 * Holds a plain view at a set angle. rotateTo records the angle and starts a rotation animation
 * with equal start and end angles around the centre, held after it ends. onSizeChanged reapplies
 * the stored angle so the pivot matches the new size.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;

public class RotationView extends View {
	private float rotationAngle = 0;
	public RotationView(Context context) {
		super(context);
	}
	public RotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void rotateTo(float valueTo)
	{
		rotationAngle = valueTo;
		// Start and end match, so the view is placed at valueTo at once.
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
		// No rotation is applied in the layout editor's preview.
		if (isInEditMode()) {
			return;
		}
		rotateTo(rotationAngle);
	}
}
