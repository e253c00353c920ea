/*
 * Shows a single image, decoded from bytes or loaded from a file path, inside the custom-button
 * layout found under an anchor view, and passes taps on it to the native map service. init must
 * run before showImage, because showImage clears the container that init looks up. init itself
 * calls showImage with no source, so the layout starts empty.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImagePreviewHolder implements View.OnClickListener {
    Activity activity = null;
    View anchorView = null;
    LinearLayout container = null;

    public void init(Activity act, View v) {
        activity = act;
        anchorView = v;
        container = (LinearLayout) v.findViewById(ViewIds.customBtnLayout);
        showImage(null, null);
    }

    public void showImage(String path, byte[] data) {
        container.removeAllViews();
        // Nothing is shown when both sources are null, or when the path is empty and there are no
        // bytes. The container was already cleared, so this also hides an earlier image.
        if (path == null && data == null || path != null && path.isEmpty() && data == null) {
            return;
        }
        Drawable bitmap = null;
        // When both are given, the bytes are used and the path is ignored.
        if (data != null) {
            Bitmap pBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Resources resources = ActivityHolder.mainActivity.getResources();
            bitmap = new BitmapDrawable(resources, pBitmap);
        } else {
            bitmap = Drawable.createFromPath(path);
        }
        ImageView imageBtn = new ImageView(activity);
        imageBtn.setImageDrawable(bitmap);
        // The minimum size is read from the main layout's current size. Before that layout has
        // been measured, both values are 0.
        imageBtn.setMinimumWidth(ActivityHolder.mainActivity.mainLayout.getWidth());
        imageBtn.setMinimumHeight(ActivityHolder.mainActivity.mainLayout.getHeight());
        // onClick matches id 0 to send the custom-button click to the native side.
        imageBtn.setId(0);
        imageBtn.setOnClickListener(this);
        container.addView(imageBtn);
        ActivityHolder.mainActivity.updateCustomBtn(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 0:
                JNIOMapSrv.ClickCustomBtn();
                break;
            case 1:
                oFun.showMessage(ActivityHolder.mainActivity, "test");
                break;
            default:
                break;
        }
    }
}
