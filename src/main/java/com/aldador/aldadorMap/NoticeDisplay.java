package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short notice drawn over the current screen, in place of a toast (from API 30 a toast can no
 * longer be placed). One notice at a time: a new one replaces the old, it goes away after its
 * time, and a touch on the map dismisses it at once. The alternative notice sits near the top of
 * the screen instead of its middle.
 */
public class NoticeDisplay {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static TextView noticeView;
	private static final Runnable hideTask = NoticeDisplay::dismiss;

	public static void show(Context context, String text, int durationMs, boolean alt) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(() -> show(context, text, durationMs, alt));
			return;
		}
		dismiss();
		Activity activity = context instanceof Activity ? (Activity) context : ActivityHolder.currentActivity;
		ViewGroup content = activity == null || activity.isFinishing() ? null
				: (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			return;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		int pad = (int) (12 * density);
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC333333);
		bg.setCornerRadius(8 * density);
		tv.setBackground(bg);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, alt ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
		if (alt)
			lp.topMargin = (int) (64 * density);
		content.addView(tv, lp);
		noticeView = tv;
		handler.postDelayed(hideTask, durationMs > 0 ? durationMs : 2000);
	}

	public static void dismiss() {
		handler.removeCallbacks(hideTask);
		TextView tv = noticeView;
		noticeView = null;
		if (tv != null && tv.getParent() instanceof ViewGroup)
			((ViewGroup) tv.getParent()).removeView(tv);
	}
}
