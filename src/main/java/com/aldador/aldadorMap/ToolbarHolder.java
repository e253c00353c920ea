/*
 * Holds six layouts, five buttons and a label found in one toolbar view, and attaches one click
 * listener to the five buttons. The constructor binds the views at once. bindViews can rebind the
 * holder to another view, after which setClickListeners must be called again for the new buttons.
 * The layouts and the label get no listener here.
 */
package com.aldador.aldadorMap;

import android.view.View;

public class ToolbarHolder {
    android.widget.LinearLayout layoutFirst;
    android.widget.LinearLayout layoutSecond;
    android.widget.LinearLayout layoutThird;
    android.widget.LinearLayout layoutFourth;
    android.widget.LinearLayout layoutFifth;
    android.widget.LinearLayout layoutSixth;

    android.widget.Button button1;
    android.widget.Button button2;
    android.widget.Button button3;
    android.widget.Button button4;
    android.widget.Button button5;
    android.widget.TextView label;

    ToolbarHolder(View itemView) {
        bindViews(itemView);
    }

    public void bindViews(View itemView) {
        layoutFirst = itemView.findViewById(ViewIds.layoutFirst);
        layoutSecond = itemView.findViewById(ViewIds.layoutSecond);
        layoutThird = itemView.findViewById(ViewIds.layoutThird);
        layoutFourth = itemView.findViewById(ViewIds.layoutFourth);
        layoutFifth = itemView.findViewById(ViewIds.layoutFifth);
        layoutSixth = itemView.findViewById(ViewIds.layoutSixth);

        button1 = itemView.findViewById(ViewIds.button1);
        button2 = itemView.findViewById(ViewIds.button2);
        button3 = itemView.findViewById(ViewIds.button3);
        button4 = itemView.findViewById(ViewIds.button4);
        button5 = itemView.findViewById(ViewIds.button5);
        label = itemView.findViewById(ViewIds.label);
    }

    /**
     * One listener serves all five buttons, so it must tell them apart by the clicked view.
     */
    public void setClickListeners(View.OnClickListener clickListener) {
    	button1.setOnClickListener(clickListener);
    	button2.setOnClickListener(clickListener);
    	button3.setOnClickListener(clickListener);
    	button4.setOnClickListener(clickListener);
    	button5.setOnClickListener(clickListener);
    }
}
