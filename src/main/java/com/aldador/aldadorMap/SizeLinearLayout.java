/*
 * Reports each layout pass to an optional RegionListener through a Handler. onLayout calls
 * postSizeChange, which queues a message only while the listener exists and is enabled. The
 * handler later calls onRegionChanged with zeros, outside the layout pass.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeLinearLayout extends LinearLayout {
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the view. It checks the listener again because the listener may have been
     * cleared after the message was queued.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != sizeListener)
                sizeListener.onRegionChanged(0, 0, 0, 0);
        }
    };
    public RegionListener sizeListener = null;

    public SizeLinearLayout(Context context) {
        super(context);
    }
    public SizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    void postSizeChange() {
        if (null != sizeListener && sizeListener.isRegionEnabled()) {
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
        postSizeChange();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	

}
