package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button drawn as a round-cornered box like MyBoxTextButton, light by day and dark in
 * night mode.
 */
public class MyBoxImageButton extends ImageButton {
    private boolean nightMode = false;

    public MyBoxImageButton(Context context) {
        super(context);
        applyBox();
    }

    public MyBoxImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBox();
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        applyBox();
    }

    private void applyBox() {
        float density = getResources().getDisplayMetrics().density;
        float r = 6 * density;
        setBackground(MyBoxTextButton.boxBackground(new float[] {r, r, r, r, r, r, r, r},
                nightMode ? MyBoxTextButton.FILL_DARK : MyBoxTextButton.FILL_LIGHT, density));
    }
}
