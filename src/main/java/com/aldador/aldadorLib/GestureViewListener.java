/*
 * Gesture events a view forwards to its listener. Every method receives the view; scroll and fling
 * also carry the start and current motion events.
 */
package com.aldador.aldadorLib;

import android.view.MotionEvent;
import android.view.View;

public interface GestureViewListener {
    void onGestureViewScroll(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    void onGestureViewFling(View v, MotionEvent e1, MotionEvent e2);
    void onGestureViewDoubleTap(View v);
    void onGestureViewSingleTapUp(View v);
	void onGestureViewDown(View v, MotionEvent e);
}
