/*
 * Holds a title bar's title text and left and right buttons, looked up from an activity, and wires
 * both buttons to one click listener.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TopBarViews {
    public TextView titleText;
    public Button leftButton;
    public Button rightButton;

    public TopBarViews(Activity activity) {
        findViews(activity);
    }

    /**
     * Needs the activity's content view to be set already, or the lookups find nothing.
     */
    public void findViews(Activity activity) {
        this.titleText = (TextView) activity.findViewById(ViewIds.titleText);
        this.leftButton = (Button) activity.findViewById(ViewIds.leftButton);
        this.rightButton = (Button) activity.findViewById(ViewIds.rightButton);
    }

    /**
     * Passing yes shows the right button; passing false leaves its visibility as it was.
     */
    public void setClickListeners(View.OnClickListener listener, boolean yes) {

        if (yes)
            UiHelper.setVisibilityIfChanged(this.rightButton, View.VISIBLE);

        this.leftButton.setOnClickListener(listener);
        this.rightButton.setOnClickListener(listener);
    }
}
