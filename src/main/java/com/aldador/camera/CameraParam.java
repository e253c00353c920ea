/*
 * Carries the options of one camera screen start from the caller to the camera activity.
 * CameraParamBuilder fills one fresh instance. Its start method puts that instance into the Intent
 * under KEY and opens the given activity for a result with REQUEST_CODE, and the camera side
 * rebuilds it through CREATOR. Only the save path and the three flags travel in the parcel; the
 * other getters return fixed values. The write order in writeToParcel and the read order in
 * createFromParcel must stay identical.
 */
package com.aldador.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;

/**
 * The settings of one start of the camera screen, handed to it under "camera_param_key". A size,
 * margin, ratio or image id of -1 keeps the screen layout's default, as all starts in this app
 * do.
 */
public class CameraParam implements Parcelable {
    /**
     * Intent extra name under which start stores the parcelled settings; the camera activity has
     * to read the extra with this same key.
     */
    public static final String KEY = "camera_param_key";
    /**
     * Request code passed to startActivityForResult; the calling activity gets it back in
     * onActivityResult and can tell this screen's result by it.
     */
    public static final int REQUEST_CODE = 5310;

    private String picturePath = "";
    private boolean showGallery = true;
    private boolean autoFocus = true;
    private boolean watermark = false;

    /**
     * Package-private, so code outside this package gets instances only through the builder or the
     * parcel creator.
     */
    CameraParam() {
    }

    /**
     * Builds the settings and opens the camera screen for a result.
     */
    public static class CameraParamBuilder {
        /**
         * Each builder owns a single instance, so setter calls accumulate on it and a second start
         * sends the same settings again.
         */
        private final CameraParam param = new CameraParam();
        private Activity activity;

        public CameraParamBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public CameraParamBuilder setSavePath(String path) {
            param.picturePath = path;
            return this;
        }

        public CameraParamBuilder setShowGallery(boolean show) {
            param.showGallery = show;
            return this;
        }

        public CameraParamBuilder setAutoFocus(boolean autoFocus) {
            param.autoFocus = autoFocus;
            return this;
        }

        public CameraParamBuilder setWatermark(boolean watermark) {
            param.watermark = watermark;
            return this;
        }

        /**
         * Call setActivity first: the activity is both the Intent's context and the receiver of
         * the result, and a null activity ends in a NullPointerException.
         */
        public void start(Class<? extends Activity> cameraActivity) {
            Intent intent = new Intent(activity, cameraActivity);
            intent.putExtra(KEY, param);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * The folder the photos are taken into.
     */
    public String getPicturePath() {
        return picturePath;
    }

    /**
     * A new file in the picture folder for the next photo.
     */
    public String getPictureTempPath() {
        // Each file is named after the current time in milliseconds: folder "pics" at time 1234
        // gives "pics/1234.jpg". Two calls within the same millisecond return the same path.
        return new File(picturePath, System.currentTimeMillis() + ".jpg").getPath();
    }

    public boolean isFront() {
        return false;
    }

    public boolean isbOnePhoto() {
        return false;
    }

    public boolean isShowSwitch() {
        return true;
    }

    public boolean isShowMask() {
        return false;
    }

    public boolean isShowFocusTips() {
        return false;
    }

    public String getFocusSuccessTips(Context context) {
        return LangUtil.translate("对焦成功");
    }

    public String getFocusFailTips(Context context) {
        return LangUtil.translate("对焦失败");
    }

    public int getSwitchSize() {
        return -1;
    }

    public int getSwitchLeft() {
        return -1;
    }

    public int getSwitchTop() {
        return -1;
    }

    public int getSwitchImgId() {
        return -1;
    }

    public int getMaskMarginLeftAndRight() {
        return -1;
    }

    public int getMaskMarginTop() {
        return -1;
    }

    public float getMaskRatioW() {
        return -1;
    }

    public float getMaskRatioH() {
        return -1;
    }

    public int getMaskImgId() {
        return -1;
    }

    public int getTakePhotoSize() {
        return -1;
    }

    public int getTakePhotoImgId() {
        return -1;
    }

    public int getCancelImgId() {
        return -1;
    }

    public int getSaveImgId() {
        return -1;
    }

    public int getResultBottom() {
        return -1;
    }

    public int getResultLeftAndRight() {
        return -1;
    }

    public int getFocusViewSize() {
        return -1;
    }

    public int getFocusViewColor() {
        // Opaque ARGB green, the same value FocusView starts with.
        return 0xFF4CAF50;
    }

    /**
     * Seconds the focus frame stays shown, and the focus lock holds.
     */
    public int getFocusViewTime() {
        // FocusView.setParams turns this into 3000 ms, which equals its own default.
        return 3;
    }

    public int getFocusViewStrokeSize() {
        return -1;
    }

    public int getCornerViewSize() {
        return -1;
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the path first, then the three flags as one array; createFromParcel must read
        // them back in this order.
        out.writeString(picturePath);
        out.writeBooleanArray(new boolean[] {showGallery, autoFocus, watermark});
    }

    public static final Creator<CameraParam> CREATOR = new Creator<CameraParam>() {
        @Override
        public CameraParam createFromParcel(Parcel in) {
            CameraParam p = new CameraParam();
            p.picturePath = in.readString();
            // The array must have the length that was written, three, for readBooleanArray to
            // accept it. Its indices map back to showGallery, autoFocus and watermark in the order
            // they were written.
            boolean[] b = new boolean[3];
            in.readBooleanArray(b);
            p.showGallery = b[0];
            p.autoFocus = b[1];
            p.watermark = b[2];
            return p;
        }

        @Override
        public CameraParam[] newArray(int size) {
            return new CameraParam[size];
        }
    };
}
