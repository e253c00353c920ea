/*
 * Looks up the toolbar root, title and three buttons in an activity's layout, and attaches one
 * click listener to all three buttons. The constructor binds the views at once, so the activity's
 * content view must already be set. bindListeners can make the right button visible but never
 * hides it; passing false leaves its visibility as it is.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarHelper {
	LinearLayout root;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	Button centerButton;
	
	TitleBarHelper(Activity activity)
	{
		bindViews(activity);
	}

	
	public void bindViews(Activity activity)
	{
		root=(LinearLayout) activity.findViewById(ViewIds.linearLayout_toolbar);
		titleView = (TextView) activity.findViewById(ViewIds.textView_toolbarTitle);
		leftButton=(Button)activity.findViewById( ViewIds.btn_toolbarLeft);
		rightButton=(Button)activity.findViewById( ViewIds.btn_toolbarRight);
		centerButton=(Button)activity.findViewById( ViewIds.btn_toolbarMiddle);
	}
	
	public void bindListeners(View.OnClickListener listener, boolean showRightButton)
	{
		if(showRightButton)
		{
			UiHelper.setVisibilityIfChanged(rightButton, View.VISIBLE);
		}
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
		centerButton.setOnClickListener(listener);
	}

}
