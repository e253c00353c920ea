/*
 * Finds a title and two buttons in a row view and wires one click listener to both buttons,
 * optionally making the cancel button visible first.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ButtonRowHolder {
    public TextView titleText;
    public Button okButton;
    public Button cancelButton;

    public ButtonRowHolder(View itemView) {
        bindViews(itemView);
    }

    public void bindViews(View itemView) {
        titleText = itemView.findViewById(ViewIds.titleText);
        okButton = itemView.findViewById(ViewIds.okButton);
        cancelButton = itemView.findViewById(ViewIds.cancelButton);
    }

    /**
     * This only ever shows the cancel button, never hides it. The shared listener has to tell the
     * buttons apart by the clicked view.
     */
    public void setClickListeners(View.OnClickListener clickListener, boolean bAddCancel) {
        if (bAddCancel) {
        	UiHelper.setVisibilityIfChanged(cancelButton, View.VISIBLE);
        }
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }
    
}
