package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that shows its frames (drawable ids) one after another, each for the animation
 * duration, over and over while it is shown.
 */
public class AnimationImageView extends ImageView {
    private final List<Integer> frames = new ArrayList<>();
    private long frameDuration = 100L;
    private int frameIndex = 0;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frames.isEmpty()) {
                return;
            }
            frameIndex = (frameIndex + 1) % frames.size();
            setImageResource(frames.get(frameIndex));
            postDelayed(this, frameDuration);
        }
    };

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationImages(List<Integer> images) {
        frames.clear();
        if (images != null) {
            frames.addAll(images);
        }
        frameIndex = 0;
        if (!frames.isEmpty()) {
            setImageResource(frames.get(0));
        }
        restart();
    }

    public void setAnimationDuration(long durationMs) {
        frameDuration = Math.max(1L, durationMs);
        restart();
    }

    private void restart() {
        if (frames == null) {
            // Called from the View constructor, before the fields are set.
            return;
        }
        removeCallbacks(nextFrame);
        if (!frames.isEmpty() && isAttachedToWindow() && isShown()) {
            postDelayed(nextFrame, frameDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }
}
