package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;

/**
 * A screen's top bar (TopBarViews) under the name some screens use, with their names for
 * setting the buttons' listener.
 */
public class TitleBar extends TopBarViews {
	public TitleBar(Activity activity) {
		super(activity);
	}

	public void init(View.OnClickListener listener, boolean yes) {
		setClickListeners(listener, yes);
	}

	public void setListener(View.OnClickListener listener, boolean yes) {
		setClickListeners(listener, yes);
	}

	public void bindListener(View.OnClickListener listener, boolean yes) {
		setClickListeners(listener, yes);
	}

	public void bindClick(View.OnClickListener listener, boolean yes) {
		setClickListeners(listener, yes);
	}
}
