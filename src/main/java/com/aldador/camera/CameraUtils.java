package com.aldador.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout and image helpers of the camera screen.
 */
public class CameraUtils {
    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /**
     * The view's top left corner on the screen.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Gives the preview the screen's width and the 3:4 height of a photo taken upright.
     */
    public static void setPreviewLayout(View preview, int[] screenSize) {
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = screenSize[0];
        params.height = screenSize[0] * 4 / 3;
        preview.setLayoutParams(params);
    }

    /**
     * Makes the view's height ratioH / ratioW of its width, once its width is known.
     */
    public static void setViewRatio(View view, float ratioW, float ratioH) {
        if (ratioW <= 0 || ratioH <= 0) {
            return;
        }
        view.post(() -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = Math.round(view.getWidth() * ratioH / ratioW);
            view.setLayoutParams(params);
        });
    }

    /**
     * Decodes the photo file; with fitScreen it is read at the smallest power-of-two scale still
     * covering the screen. Null when the file can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path, boolean fitScreen) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fitScreen) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int max = Math.max(dm.widthPixels, dm.heightPixels);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
