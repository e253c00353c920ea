package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Text button drawn as a box. The box mode sets its shape: 0 draws no box and keeps the
 * background the caller sets, 1 is the left end of a row of boxes (left corners round), 2 a
 * middle box (square), 3 the right end (right corners round), any other value a box with all
 * corners round. Theme 0 is light and 1 dark; an active (selected) box is filled blue.
 */
public class MyBoxTextButton extends Button {
    static final int FILL_ACTIVE = 0xFF2F80ED;
    static final int FILL_LIGHT = 0xFFFFFFFF;
    static final int FILL_DARK = 0xFF3A3A3A;
    static final int TEXT_LIGHT = 0xFF333333;
    static final int TEXT_DARK = 0xFFEEEEEE;

    private int boxMode = -1;
    private int theme = 0;
    private boolean active = false;

    public MyBoxTextButton(Context context) {
        super(context);
        applyBox();
    }

    public MyBoxTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBox();
    }

    public void setBoxMode(int mode) {
        boxMode = mode;
        applyBox();
    }

    public void setBoxStyle(int mode) {
        setBoxMode(mode);
    }

    public void setCount(int mode) {
        setBoxMode(mode);
    }

    public void setTheme(int theme) {
        this.theme = theme;
        applyBox();
    }

    public void setActive(boolean active) {
        this.active = active;
        setSelected(active);
        applyBox();
    }

    public void setSelectState(boolean selected) {
        setActive(selected);
    }

    private void applyBox() {
        setTextColor(active ? 0xFFFFFFFF : theme == 1 ? TEXT_DARK : TEXT_LIGHT);
        if (boxMode == 0) {
            return;
        }
        float r = 6 * getResources().getDisplayMetrics().density;
        float[] radii;
        if (boxMode == 1) {
            radii = new float[] {r, r, 0, 0, 0, 0, r, r};
        } else if (boxMode == 2) {
            radii = new float[8];
        } else if (boxMode == 3) {
            radii = new float[] {0, 0, r, r, r, r, 0, 0};
        } else {
            radii = new float[] {r, r, r, r, r, r, r, r};
        }
        setBackground(boxBackground(radii, active ? FILL_ACTIVE : theme == 1 ? FILL_DARK : FILL_LIGHT,
                getResources().getDisplayMetrics().density));
    }

    /**
     * A box with a grey border in the given fill, a shade darker while pressed.
     */
    static Drawable boxBackground(float[] radii, int fill, float density) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, box(radii, darker(fill), density));
        states.addState(new int[0], box(radii, fill, density));
        return states;
    }

    private static Drawable box(float[] radii, int fill, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(fill);
        d.setStroke(Math.max(1, Math.round(density)), 0xFF9D9D9D);
        return d;
    }

    private static int darker(int color) {
        int r = ((color >> 16) & 0xFF) * 4 / 5;
        int g = ((color >> 8) & 0xFF) * 4 / 5;
        int b = (color & 0xFF) * 4 / 5;
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
