// Stand-in for SmartSwipe's swipe-back (com.billy.android:smart-swipe), which no registry here
// serves: a swipe to the right that starts at the left edge of an activity's window closes it.
package com.billy.android.swipe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class SmartSwipeBack {
	/** Says whether an activity gets swipe-back; false leaves it alone. */
	public interface ActivitySwipeBackFilter {
		boolean onFilter(Activity activity);
	}

	/**
	 * Gives each activity created from now on, that the filter passes, swipe-back from the
	 * edgeSize pixels at the left of its window.
	 */
	public static void activitySlidingBack(Application application, ActivitySwipeBackFilter filter, int edgeSize) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (filter == null || filter.onFilter(activity)) {
					watch(activity, edgeSize);
				}
			}

			@Override public void onActivityStarted(Activity activity) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			@Override public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** Passes every call on to the window's callback, watching the touches on the way. */
	private static void watch(Activity activity, int edgeSize) {
		Window window = activity.getWindow();
		Window.Callback target = window.getCallback();
		float[] down = new float[2];
		boolean[] fromEdge = new boolean[1];
		window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
				new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
					if (method.getName().equals("dispatchTouchEvent")) {
						MotionEvent e = (MotionEvent) args[0];
						if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
							down[0] = e.getRawX();
							down[1] = e.getRawY();
							fromEdge[0] = down[0] < edgeSize;
						} else if (e.getActionMasked() == MotionEvent.ACTION_UP && fromEdge[0]) {
							fromEdge[0] = false;
							float dx = e.getRawX() - down[0];
							float dy = Math.abs(e.getRawY() - down[1]);
							// More than a third of the window's width, and more across than down.
							if (dx > window.getDecorView().getWidth() / 3f && dx > dy) {
								activity.finish();
							}
						}
					}
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				}));
	}
}
