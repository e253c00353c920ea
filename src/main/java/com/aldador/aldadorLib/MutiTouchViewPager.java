package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages take multi-touch gestures (pinch zoom): a touch stream the pager can't
 * follow, when a pointer goes up or down inside a page, is dropped instead of crashing.
 */
public class MutiTouchViewPager extends ViewPager {
    public MutiTouchViewPager(Context context) {
        super(context);
    }

    public MutiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
