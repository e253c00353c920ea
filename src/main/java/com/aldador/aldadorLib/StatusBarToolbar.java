/*
 * Toolbar that, from API level 35, pads its top by the platform status-bar height so its content
 * sits below the status bar; on older levels the padding is left alone.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class StatusBarToolbar extends Toolbar {

	public StatusBarToolbar(Context context) {
		super(context);
		initStatusBarPadding();
	}

	public StatusBarToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStatusBarPadding();
	}

	public StatusBarToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initStatusBarPadding();
	}

	private void initStatusBarPadding() {
		if( Build.VERSION.SDK_INT < 35 )return;
		int statusBarHeight = getStatusBarHeight();
		// All four paddings are replaced, so left, right and bottom padding become 0.
		setPadding(0, statusBarHeight, 0, 0);
	}
	private int getStatusBarHeight() {
		int height = 0;
		// Looked up by name in the platform resources; an id of 0 means not found and gives no
		// padding.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
}
