/*
 * Button that passes every touch event to an optional listener before the normal Button handling,
 * so click and pressed-state behaviour stay unchanged.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TouchButton extends Button {
	private TouchButtonListener listener=null;
	public TouchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// The listener returns nothing; the result still comes from the Button.
		if(listener!=null)listener.onTouchButtonEvent(this, event);
		return super.onTouchEvent(event);
	}
	public void setTouchButtonListener(TouchButtonListener listener) {
		this.listener=listener;
	}
	public interface TouchButtonListener {
		public void onTouchButtonEvent(Button btn, MotionEvent event);
	}

}
