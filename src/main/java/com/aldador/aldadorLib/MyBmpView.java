package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * PhotoView (drag and pinch zoom) under the name the image screens use.
 */
public class MyBmpView extends PhotoView {
    public MyBmpView(Context context) {
        super(context, null);
    }

    public MyBmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBmp(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
