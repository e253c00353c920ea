/*
 * Full-screen code scanner built on HMS Scan Kit's RemoteView. onCreate sizes a centred scan box,
 * adds the view to the container and registers a callback that returns the first detected code to
 * the caller as the SCAN_RESULT extra with RESULT_OK. The top bar's right button pauses live
 * scanning and starts an image pick with request code 21003; onActivityResult decodes the chosen
 * picture and either returns its result or resumes live scanning. Each lifecycle callback is
 * forwarded to remoteView, which onDestroy releases and clears.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.aldador.aldadorLib.LangUtil;

import java.io.IOException;

public class ScanQrCodeActivity extends com.aldador.aldadorMap.ImmersiveBaseActivity implements View.OnClickListener {
    FrameLayout container;   // 自定义布局
    RemoteView remoteView;   // 扫码视图

    TextView hintView;
    ImageView lightButton;

    int screenWidth = 0;
    int screenHeight = 0;//屏幕显示的宽高

    TopBarViews ui;

    /**
     * Index 0 holds iconLightOn and index 1 iconLightOff, filled in onCreate.
     */
    int[] lightIcons;

    void setLabels() {
        UiHelper.setTextIfChanged(ui.titleText, LangUtil.translate("扫描二维码"));
        UiHelper.setTextIfChanged(hintView, LangUtil.translate("对准二维码，即可自动扫描"));
    }

    /**
     * Returns only the first code and ends the activity; both callers pass it an array already
     * checked to be non-empty.
     */
    void returnScanResult(HmsScan[] result) {
        HmsScan hmsScan = result[0];
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCAN_RESULT", hmsScan);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared handler means the result was handled there, so
        // processing stops.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        if (requestCode != 21003) return;

        // A result without data or without a URI resumes live scanning, which was paused when the
        // pick started.
        if (data == null) {
            remoteView.resumeContinuouslyScan();
            return;
        }
        // Overwrites the value 1 that onClick stored before starting the pick.
        AppSettings.scanStartTime = System.currentTimeMillis();
        Uri uri = data.getData();
        if (uri == null) {
            remoteView.resumeContinuouslyScan();
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (IOException e) {
            // A failed bitmap load resumes live scanning instead of decoding.
            remoteView.resumeContinuouslyScan();
            return;
        }
        // The picture decoder looks for PDF417 and QR codes, while the live view uses QR and
        // DataMatrix, so the accepted formats differ between the two paths.
        int type = HmsScanBase.PDF417_SCAN_TYPE | HmsScanBase.QRCODE_SCAN_TYPE;

        // Asks for a single, parsed result in photo mode.
        HmsScanFrameOptions.Creator rst = new HmsScanFrameOptions.Creator()
                .setHmsScanTypes(type).setMultiMode(false).setParseResult(true)
                .setPhotoMode(true);

        // 根据图片解析图片中二维码信息
        HmsScan[] hmsScans = ScanUtil.decode(this, new HmsScanFrame(bitmap), rst.create()).getHmsScans();

        // When nothing is found, the activity stays open and live scanning is resumed.
        if (hmsScans != null && hmsScans.length > 0) {
            returnScanResult(hmsScans);
        } else {
            remoteView.resumeContinuouslyScan();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ui.leftButton) {
            finish();
        } else if (v == ui.rightButton) {
            remoteView.pauseContinuouslyScan();
            AppSettings.scanStartTime = 1;
            oFun.startScan(this, 21003, false, false, true, null, null);
        } else if (v == lightButton) {
            // Both branches toggle the flash; they differ only in the icon, index 1 when
            // getLightStatus was true before the toggle and index 0 otherwise.
            if (remoteView.getLightStatus()) {
                remoteView.switchLight();
                lightButton.setImageResource(lightIcons[1]);
            } else {
                remoteView.switchLight();
                lightButton.setImageResource(lightIcons[0]);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityScanQrCode);
        ui = new TopBarViews(this);
        container = findViewById(ViewIds.frameScanContainer);
        hintView = findViewById(ViewIds.textScanHint);
        lightButton = findViewById(ViewIds.imgLight);

        setLabels();
        ui.setClickListeners(this, true);
        lightButton.setOnClickListener(this);

        // The scan box is 300 dp square, centred on the screen. Example: density 3.0 gives 900 px,
        // and a 1080x2340 screen gives left 90, right 990, top 720, bottom 1620.
        float scale = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect scanFrameRect = new Rect();
        int scanFrameSize = (int) (300 * scale);    //居中的扫描框大小 300dp;
        scanFrameRect.left = screenWidth / 2 - scanFrameSize / 2;
        scanFrameRect.right = screenWidth / 2 + scanFrameSize / 2;
        scanFrameRect.top = screenHeight / 2 - scanFrameSize / 2;
        scanFrameRect.bottom = screenHeight / 2 + scanFrameSize / 2;

        // Live scanning accepts QR and DataMatrix inside the bounding box; continuous scanning is
        // off.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(scanFrameRect)
                .setContinuouslyScan(false)
                .setFormat(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE)
                .build();
        // The view receives the saved state before it is added to the container, and every later
        // lifecycle callback is forwarded to it.
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(remoteView, params);
        lightIcons = new int[]{DrawableRes.iconLightOn, DrawableRes.iconLightOff};

        // Empty or null results are ignored, so the activity stays open until a code is found.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                if (result != null && result.length > 0) {
                    returnScanResult(result);
                }
            }
        });

        // The light button is only ever shown here, never hidden again.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    lightButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteView != null) {
            // Clearing the field makes the null checks in the other lifecycle callbacks skip the
            // released view.
            remoteView.onDestroy();
            remoteView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (remoteView != null) {
            remoteView.onPause();
        }
    }

    /**
     * After the shared handler accepts the result, any rationale dialog kept in bgKeepLive is
     * dismissed. Only a denial for request 23012 goes further: when no rationale should be shown
     * for media location, either a permission dialog is shown (if showPhotoPermissionHint is set)
     * or the request is recorded with setPhotoPermissionRequested(true).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!oFun.handlePermissionResult(requestCode, permissions, grantResults))
            return;

        if (ActivityHolder.mainActivity.bgKeepLive != null) {
            ActivityHolder.mainActivity.bgKeepLive.dismiss();
        }

        if (requestCode != 23012 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
            return;

        boolean noRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
        if (noRationale) {
            if (AppSettings.showPhotoPermissionHint) {
                String itemName = LangUtil.translate("手机图片媒体");
                oFun.showPermissionDialog(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), itemName),
                        LangUtil.translate("用于提供图片扫码功能"));
            } else {
                AppSettings.setPhotoPermissionRequested(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (remoteView != null) {
            remoteView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (remoteView != null) {
            remoteView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

}
