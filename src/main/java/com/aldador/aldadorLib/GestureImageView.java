/*
 * An ImageView that turns touch gestures into GestureViewListener calls through a GestureDetector
 * created in every constructor. The first onScroll of a gesture stores its start event and reports
 * a down, then each scroll step is reported. A scroll ends with one onGestureViewFling carrying
 * that start event, sent on ACTION_UP or from the detector's fling, after which the start is
 * cleared; a cancel clears it without a report. Double taps and single-tap-ups are passed on as
 * well.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{//imageview的监听器

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestureDetector();
	}

	/**
	 * Every constructor creates the detector, since onTouchEvent uses it unguarded.
	 */
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}

	public GestureImageView(Context context) {
		super(context);
		initGestureDetector();
	}

	GestureDetector gestureDetector = null;
	/**
	 * Non-null from the first scroll step until the scroll ends; shared by onScroll, onFling and
	 * onTouchEvent.
	 */
	public MotionEvent scrollStartEvent = null;
	public GestureViewListener gestureListener = null;

	public void initGestureDetector()
	{
		gestureDetector = new GestureDetector(this);
		// Needed for double taps to reach onDoubleTap.
		gestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {//双击事件
		if(gestureListener != null) gestureListener.onGestureViewDoubleTap(this);
	    return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {//单击事件
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {//按下事件
		// True keeps the detector's result true, so the view goes on getting the events that make
		// up scrolls and flings.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		if(scrollStartEvent != null)//已开始滑动
		{
			if(gestureListener != null) 
			{
				gestureListener.onGestureViewFling(this, e1, e2);
				scrollStartEvent = null;
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(scrollStartEvent == null)//记录下按下和移动的相关信息传给监听器
		{
			scrollStartEvent = e1;
			if(gestureListener != null) gestureListener.onGestureViewDown(this, e1);
		}
		if(gestureListener != null) gestureListener.onGestureViewScroll(this, e1, e2, distanceX, distanceY);
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {//手指点击后抬起
		if(gestureListener != null) gestureListener.onGestureViewSingleTapUp(this);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {//手指抬起时结束滑动，再把事件交给手势检测器
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Handled before the detector sees the up, so a fling on the same up finds the start
			// cleared and the listener gets one end report.
			if (scrollStartEvent != null) {
				if (gestureListener != null) {
					gestureListener.onGestureViewFling(this, scrollStartEvent, event);
					scrollStartEvent = null;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture drops its start with no report.
			scrollStartEvent = null;
		}
		return gestureDetector.onTouchEvent(event);
	}

}
