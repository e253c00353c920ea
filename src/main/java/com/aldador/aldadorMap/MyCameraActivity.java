/*
 * Runs a CameraX capture screen that shows a preview, lets the user switch camera, pick a ratio
 * option and a zoom level, and takes a series of photos whose records collect in photoResults and
 * go back to the caller as the activity result. onCreate reads the CameraParam extra, empties the
 * picture directory, wires the views and applies layout parameters. initCameraProvider then gets
 * the provider asynchronously, and startCamera binds the preview and capture use cases and starts
 * a repeating autofocus timer. When watermarking is on and a location fix exists, a Timer2
 * refreshes the overlay text through onTick. Each capture is finished by PhotoCaptureCallback,
 * which calls writeExif, saveBitmapWithExif, rotateBitmap and processPhoto from a worker thread,
 * using the savedRotation taken from the orientation listener when the shutter was pressed.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.aldador.camera.CameraParam;
import com.aldador.camera.CameraUtils;
import com.aldador.camera.FocusView;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MyCameraActivity extends AppCompatActivity implements Timer2.TimerListener, SeekBar.OnSeekBarChangeListener{
    PreviewView previewView;
    private ImageView switchButton;
    private ImageView ratioButton;
    private ImageView zoomButton;
    private LinearLayout toolbarLayout;
    private ImageView flashView;
    private FocusView focusView;
    OrientationListener orientationListener;
    /**
     * Picks the physical lens in startCamera and turns on horizontal mirroring in rotateBitmap. It
     * starts from cameraParam.isFront() and is flipped by the switch button.
     */
    private boolean useFrontCamera;
    /**
     * A java.util.Timer, so its task runs on the timer's own thread. A cancelled Timer cannot be
     * scheduled again, so startFocusTimer replaces it each time.
     */
    Timer focusTimer;
    private View maskView;
    private RelativeLayout bottomBar;
    private ImageView cancelButton;
    ImageView saveButton;
    private RelativeLayout secondaryBar;
    private RelativeLayout tertiaryBar;
    private ImageView takePhotoButton;
    private ImageCapture imageCapture;
    private CameraControl cameraControl;
    private ProcessCameraProvider cameraProvider;
    CameraParam cameraParam;
    private LinearLayout infoPanel;
    private SeekBar zoomSeekBar;
    private TextView zoomText;
    private TextView watermarkText;
    private TextView infoText;
    TextView countText;
    final String logTag = "com.aldador.aldadorMap.MyCameraActivity";
    /**
     * Starts at 1 and is incremented by the shutter handler before each capture, so after n
     * captures it holds n+1. It is the number shown in countText and the value processPhoto
     * compares with the photo limit.
     */
    volatile int photoCount = 1;
    /**
     * Stays 0 until processPhoto has geocoded once. After that the cached address is reused for
     * every later photo in this activity.
     */
    private int geocodeDone = 0;
    /**
     * Holds one HashMap per saved photo, with keys lat, lng, alt, src and time, plus direction
     * when heading is on. PhotoCaptureCallback appends each entry, processPhoto reads it back by
     * index, and the save button returns the whole list under picture_path_key.
     */
    ArrayList photoResults = new ArrayList<HashMap<String, Object>>();
    /**
     * Rewritten by OrientationListener on every orientation event.
     */
    int sensorRotation = 0;
    /**
     * A copy of sensorRotation taken when the shutter is pressed. The rotation applied during
     * saving therefore matches the pose at capture, even if the device moves before the worker
     * thread runs.
     */
    int savedRotation = 0;

    /**
     * Holds the value passed to setTargetAspectRatio for both use cases in startCamera. switchLens
     * sets it from the ratio dialog choice. The local variable of the same name inside
     * startCamera, not this field, chooses the physical lens.
     */
    private int lensFacing =  AppConfig.cameraRatio==0?CameraSelector.LENS_FACING_BACK:CameraSelector.LENS_FACING_FRONT;
    final String[] ratioOptions = new String[]{"16:9","4:3"};
    /**
     * Null until startCamera builds the preset list for the bound camera. The switch button resets
     * it to null so the new lens's zoom range produces a fresh list.
     */
    String[] zoomLabels;
    float[] zoomLevels;
    /**
     * Index of the selected preset in zoomLabels and zoomLevels. It is set to -1 after a seek bar
     * drag, when the zoom no longer comes from a preset.
     */
    int zoomIndex = 0;
    private String address;
    float azimuth = 0;
    /**
     * Started in initViews only when the info panel became visible. Each tick calls onTick, which
     * rebuilds the overlay text.
     */
    Timer2 locationWatcher = new Timer2();

    /**
     * These three keep their 1.0 defaults until startCamera reads a non-null ZoomState from the
     * camera.
     */
    float currentZoom =  1.0f;
    float maxZoom = 1.0f;
    float minZoom = 1.0f;
    boolean ready = true;

    /**
     * Counts display quarter turns, 0 to 3, with 4 for an unrecognised value. OrientationListener
     * multiplies it by 90 and adds it to the sensor angle.
     */
    int displayRotation = 0;
    /**
     * Starts an autofocus-only metering action at (x, y) that auto-cancels after the CameraParam
     * focus time in seconds, then reports the result to focusView on the main executor. The
     * periodic timer passes true for bFocusSuccessTips, which suppresses the success toast; the
     * failure toast still appears whenever focus tips are enabled.
     */
    private void focusAtPoint(int x, int y, boolean bFocusSuccessTips) {
        // The factory is sized to the preview view, so x and y are normalised against its width
        // and height before the camera maps them to the sensor.
        MeteringPoint point = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight())
                .createPoint(x, y);
        FocusMeteringAction action = new FocusMeteringAction.Builder(point,FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(this.cameraParam.getFocusViewTime(),TimeUnit.SECONDS)
                .build();
        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
        future.addListener(()->{
            // 处理对焦成功或失败
            try {

                // The listener runs only after the future completes, so get() returns at once. It
                // throws if the action failed or was cancelled, for example by a newer focus
                // request, and the catch below then shows the failed state.
                FocusMeteringResult result = future.get();

                if(!result.isFocusSuccessful()){
                    if(cameraParam.isShowFocusTips()){
                        Toast toast = Toast.makeText(getApplicationContext(), this.cameraParam.getFocusFailTips(this), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    focusView.onFocusFail();
                }else{
                    focusView.onFocusSuccess(x,y);
                    if(!bFocusSuccessTips && cameraParam.isShowFocusTips()){
                        Toast toast = Toast.makeText(getApplicationContext(), this.cameraParam.getFocusSuccessTips(this), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                focusView.onFocusFail();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Stops future runs of the scheduled task. The field keeps the dead Timer, which is harmless
     * because startFocusTimer always creates a new one.
     */
    private void cancelFocusTimer(){
        if(focusTimer!=null){
            focusTimer.cancel();
        }
    }
    /**
     * The mask position is read once here, so the timer keeps focusing on the same spot even if
     * the mask moves later. For a mask at (100, 300) measuring 400 by 200, every tick focuses at
     * (300, 400). The first run comes 3000 ms after scheduling and then every 3000 ms, on the
     * timer thread rather than the main thread.
     */
    private void startFocusTimer(){
        int[] location = CameraUtils.getViewLocation(this.maskView);
        this.cancelFocusTimer();
        this.focusTimer = new Timer();
        TimerTask task= new TimerTask() {
            @Override
            public void run() {
            focusAtPoint(location[0] + maskView.getMeasuredWidth()/2, location[1]+ maskView.getMeasuredHeight()/2, true);
            }
        };
        this.focusTimer.schedule(task, 3000, 3000);
    }
    /**
     * Requires cameraProvider to be set, which initCameraProvider does before calling this. It
     * rebuilds both use cases, rebinds them and either builds the zoom presets or restores
     * currentZoom.
     */
    private void startCamera() {
        //--------------------------------------------------
        //获取屏幕旋转角度
        int rotationDegrees = getDisplay() == null ? 0 : getDisplay().getRotation();
        Preview preview = new Preview.Builder()
        .setTargetAspectRatio(lensFacing)
        .setTargetRotation(rotationDegrees)
        .build();
        imageCapture = new ImageCapture.Builder()
        .setTargetAspectRatio(lensFacing)
        .setTargetRotation(rotationDegrees)
        .build();
        //解绑后重新绑定预览和拍照用例
        cameraProvider.unbindAll();
        int lensFacing = !this.useFrontCamera ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        CameraSelector cameraSelector = new CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .build();
        // Binding to this activity's lifecycle lets CameraX open and close the camera as the
        // activity starts and stops.
        Camera  camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
        cameraControl = camera.getCameraControl();
        // getValue() can be null before the camera has published its zoom state. In that case the
        // fields keep their earlier values.
        ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();
        if(zoomState!=null){
            currentZoom = zoomState.getZoomRatio();
            maxZoom = zoomState.getMaxZoomRatio();
            minZoom = zoomState.getMinZoomRatio();
        }
        // Presets are built only for a freshly selected camera. On other rebinds, such as a ratio
        // change or a configuration change, the zoom read above is sent back to the new camera
        // control.
        if(zoomLabels==null){
            ArrayList labels = buildZoomLabels();
            if(!labels.isEmpty()){
                zoomLevels = new float[labels.size()];
                for(int i=0;i<labels.size();i++){
                    // Each label is parsed back into a float. The entry equal to the current zoom
                    // becomes the preselected index, so the zoom dialog opens on the active level.
                    zoomLevels[i] = (float)JNIOCommon.atof((String)labels.get(i));
                    if(currentZoom == zoomLevels[i]){
                        zoomIndex = i;
                    }
                }
                zoomLabels = (String[])labels.toArray(new String[0]);
            }
            zoomButton.setVisibility(!labels.isEmpty()?View.VISIBLE:View.GONE);

            // The seek bar works in tenths of a zoom step. With a minimum of 0.5 and a maximum of
            // 8.0 the range is 5 to 80, and 1.0x sits at 10.
            zoomSeekBar.setProgress((int)(currentZoom*10));
            zoomSeekBar.setMax((int)(maxZoom*10));
            zoomSeekBar.setMin((int)(minZoom*10));
            UiHelper.setTextIfChanged(zoomText, LangUtil.format("%.1fX", currentZoom));
        }else{
            cameraControl.setZoomRatio(currentZoom);
        }
        startFocusTimer();
    }

    /**
     * Lists the minimum and current ratio in ascending order, then every whole step from 2 up to
     * the integer part of the maximum, then the maximum itself if it has a fraction. With minimum
     * 0.5, current 1.0 and maximum 8.0 the list is 0.5X, 1.0X, 2.0X up to 8.0X. A maximum of 10.5
     * adds 10.0X and then 10.5X. When the minimum equals the current ratio it appears once.
     */
    private ArrayList buildZoomLabels(){
        ArrayList<String> items = new ArrayList<String>();
        if (this.minZoom < this.currentZoom) {
            items.add(this.minZoom+"X");
            items.add(this.currentZoom+"X");
        }else{
            items.add(this.currentZoom+"X");
            if(this.currentZoom!=this.minZoom)
                items.add(this.minZoom+"X");
        }
        for(int i=2;i<=(int)this.maxZoom;i++){
            items.add(i +".0X");
        }
        if(this.maxZoom>(int)this.maxZoom){
            items.add(this.maxZoom+"X");
        }
        return items;
    }
    /**
     * Rotates by savedRotation, mirroring for the front camera, encodes the bitmap as JPEG and
     * passes the bytes to writeExif, which overwrites the file at sSrcFilePath.
     */
    final void saveBitmapWithExif(Bitmap originalBitmap, String sSrcFilePath, double lat, double longi, int altitude){
        Bitmap resultBitmap = rotateBitmap(originalBitmap, this.savedRotation);
        byte[] bs = DataUtils.bitmapToJpeg(resultBitmap);
        this.writeExif(bs, sSrcFilePath, lat, longi, altitude);
    }
    /**
     * Needs setContentView to have run, since every view is looked up by id. It also binds the
     * button handlers, shows the watermark overlay when allowed, and schedules a delayed camera
     * start.
     */
    private void initViews() {
        //------------------
        previewView = (PreviewView) findViewById(ViewIds.camera_preview);
        switchButton = (ImageView) findViewById(ViewIds.camera_switch);
        ratioButton = (ImageView) findViewById(ViewIds.camera_ratio);
        zoomButton = (ImageView) findViewById(ViewIds.camera_zoom);
        toolbarLayout = (LinearLayout) findViewById(ViewIds.camera_toolbar);
        flashView = (ImageView) findViewById(ViewIds.camera_flash);

        focusView = (FocusView) findViewById(ViewIds.camera_focus);
        maskView = findViewById(ViewIds.camera_mask);
        bottomBar = (RelativeLayout) findViewById(ViewIds.camera_bottom_bar);
        cancelButton = (ImageView) findViewById(ViewIds.camera_cancel);
        saveButton = (ImageView) findViewById(ViewIds.camera_save);
        secondaryBar = (RelativeLayout) findViewById(ViewIds.camera_secondary_bar);
        tertiaryBar = (RelativeLayout) findViewById(ViewIds.camera_tertiary_bar);
        takePhotoButton = (ImageView) findViewById(ViewIds.camera_take_photo);
        countText = (TextView) findViewById(ViewIds.camera_count_text);
        LinearLayout watermarkLayout = (LinearLayout) findViewById(ViewIds.camera_watermark_layout);
        LinearLayout customTextLayout = (LinearLayout) findViewById(ViewIds.camera_title_layout);
        infoPanel = (LinearLayout) findViewById(ViewIds.camera_info_panel);
        watermarkText = (TextView) findViewById(ViewIds.camera_title_text);
        infoText = (TextView) findViewById(ViewIds.camera_info_text);
        zoomSeekBar = (SeekBar) findViewById(ViewIds.camera_zoom_bar);
        zoomText = (TextView) findViewById(ViewIds.camera_zoom_text);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        //--------------------------------------------------
        UiHelper.setTextIfChanged(countText,LangUtil.fillPlaceholders(LangUtil.translate("正在拍摄第%1张"), photoCount));
        // Clearing zoomLabels makes the next startCamera rebuild the presets from the new lens's
        // zoom range.
        switchButton.setOnClickListener((view)->{
            zoomLabels = null;
            toggleFrontCamera();
            startCamera();
        });
        ratioButton.setOnClickListener((view)->{
            // The dialog index goes straight to switchLens, so option 0 maps to the back facing
            // constant and option 1 to the front one. Passing true ignores a pick equal to the
            // stored ratio.
            DialogInterface.OnClickListener onClickListener1 = (dlg, which) -> {
                this.switchLens(which, true);
                dlg.dismiss();
            };
            int dlgLapModeSel = AppConfig.cameraRatio;
            oFun.showSingleChoiceDialog(this, this.ratioOptions,LangUtil.translate("比例"),
            Gravity.CENTER, dlgLapModeSel, onClickListener1, null);
        });
        zoomButton.setOnClickListener((view)->{
            // Choosing the preset already active only closes the dialog. Any other choice sets the
            // camera zoom and brings the label and seek bar into line with it.
            DialogInterface.OnClickListener onClickListener2 = (dlg, which) -> {
                if(which == this.zoomIndex){
                    dlg.dismiss();
                    return;
                }
                this.zoomIndex = which;
                this.cameraControl.setZoomRatio(this.zoomLevels[this.zoomIndex]);
                UiHelper.setTextIfChanged(this.zoomText, LangUtil.format("%.1fX", this.zoomLevels[this.zoomIndex]));
                // setProgress here reports fromUser as false, so onProgressChanged does not send
                // the zoom a second time.
                this.zoomSeekBar.setProgress((int)(this.zoomLevels[this.zoomIndex]*10));
                dlg.dismiss();
            };
            oFun.showSingleChoiceDialog(this, this.zoomLabels, LangUtil.translate("倍率"),Gravity.CENTER, this.zoomIndex, onClickListener2, null);
        });
        cancelButton.setOnClickListener((view)->{
            this.finish();
        });
        saveButton.setOnClickListener((view)->{
            // With no saved photo, pressing save does nothing and the activity stays open.
            if(this.photoResults.isEmpty())
                return;
            Intent intent = new Intent();
            intent.putExtra("picture_path_key", this.photoResults);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        });
        // The preview, shutter and bottom bar stay hidden until the capture finishes.
        // PhotoCaptureCallback shows the preview again, and processPhoto restores the shutter and
        // bar. The count and rotation are taken before takePicture, so the callback sees both.
        takePhotoButton.setOnClickListener((view)->{
            if(this.imageCapture==null)
                return;
            this.previewView.setVisibility(View.GONE);
            this.takePhotoButton.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            String sPhoPath = this.cameraParam.getPictureTempPath();
            this.photoCount++;
            this.savedRotation = sensorRotation;
            this.takePicture(sPhoPath);
        });
        double[] dPntSca = new double[2];
        // Fills dPntSca with the current fix, longitude first, and reports whether one exists. The
        // call is repeated below so the overlay needs both the fix and the watermark setting.
        boolean bRetSta = JNIOMapLib.GetMeSta(dPntSca,new int[1]);
        if(!bRetSta && JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0)!=0){
            oFun.showMessageDialog(this, null, LangUtil.translate("没有定位权限，水印将无法正常生成！"));
        }

        if (bRetSta && JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0)!=0 && AppSettings.cameraPreviewWaterInfo) {//打开水印
            int savedLlTime = AppConfig.watermarkTimeMode;

            // Geocodes once when the screen opens so the overlay can show an address straight
            // away. A null or empty reply is replaced by a translated failure text.
            address = JNIOCommon.HttpGeocode(dPntSca[0], dPntSca[1], 500, 0);
            if(this.address==null || this.address.isEmpty()){
                address = LangUtil.translate("解析失败");
            }
            UiHelper.setVisibilityIfChanged(watermarkLayout, View.VISIBLE);
            if(AppSettings.titleOn){
                if(!AppSettings.titleText.isEmpty()){
                    UiHelper.setVisibilityIfChanged(customTextLayout, View.VISIBLE);
                    UiHelper.setTextIfChanged(watermarkText, AppSettings.titleText);
                    int iColorFore = oFun.toColor(AppSettings.titleFontColor);
                    int iColorBack = oFun.toColor(AppSettings.titleBgColor);
                    int iTrans2 = JNIODef.VALUE_PERCENT_TO_BYTE(AppSettings.titleBgOpacity,0);
                    watermarkText.setTextColor(iColorFore);
                    // Keeps the RGB of the background colour and puts the opacity byte in the
                    // alpha channel. A colour of 0xFF336699 with an opacity byte of 0x80 becomes
                    // 0x80336699.
                    watermarkText.setBackgroundColor((iColorBack & 0xFFFFFF) | (iTrans2 << 24));

                }
            }
            updateInfoText();
            // The panel becomes visible only if updateInfoText found a fix and produced some text.
            // Only then are its colours set and the refresh timer started.
            if(UiHelper.isVisible(infoPanel)){
                int iColorFore = oFun.toColor(AppSettings.watermarkFontColor);
                int iColorBack = oFun.toColor(AppSettings.watermarkBgColor);
                int iTrans2 = JNIODef.VALUE_PERCENT_TO_BYTE(AppSettings.watermarkBgOpacity,0);
                infoText.setTextColor(iColorFore);
                infoText.setBackgroundColor((iColorBack & 0xFFFFFF) | (iTrans2 << 24));
                this.locationWatcher.setListener(this);
                this.locationWatcher.start(100, 100);

            }
        }
        // A Handler created with no argument uses the main thread's looper. Passing false skips
        // the same-value check, so the camera is initialised again 250 ms after onCreate, on top
        // of the call made there.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switchLens(AppConfig.cameraRatio, false);
            }
        };

        // 延迟250毫秒后执行
        handler.postDelayed(runnable, 250);
    }
    /**
     * Gets the process-wide provider asynchronously and calls startCamera on the main executor
     * once it is ready. A failure is only logged, and the camera then stays unbound. Repeated
     * calls are allowed because each startCamera unbinds before it binds.
     */
    private void initCameraProvider(){
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> {
            try {
                this.cameraProvider = future.get();
                startCamera();
            } catch (Exception e) {
                Log.d("________",e.toString());
            }
        }, ContextCompat.getMainExecutor(this));
    }
    /**
     * With bNeedCheck true, choosing the stored value does nothing. Otherwise it saves the choice
     * to AppConfig, stops the focus timer so no focus request reaches a camera that is being
     * rebound, and reinitialises the provider, which leads to a fresh startCamera.
     */
    private void switchLens(int iLensType, boolean bNeedCheck){
            if(iLensType == AppConfig.cameraRatio && bNeedCheck)
                return;
            if(iLensType==1){
                this.lensFacing = CameraSelector.LENS_FACING_FRONT;
            }else{
                this.lensFacing = CameraSelector.LENS_FACING_BACK;
            }
        AppConfig.setCameraRatio(iLensType);
        this.cancelFocusTimer();
        this.initCameraProvider();
    }
    /**
     * Loads the JPEG bytes into a native EXIF object, sets the GPS fields and a capture date taken
     * from server time, serialises the result and writes it to sSrcFilePath, replacing the file
     * CameraX wrote.
     */
    final void writeExif(byte[] bs, String sSrcFilePath, double lat, double longi, int altitude){
        long exif = JNIOConvObj.OExifNewObj();
        JNIOConvObj.OExifLoadFromByteArray(exif, bs);
        JNIOConvObj.OExifEditGps(exif, lat, longi, altitude);
        JNIOConvObj.OExifEditCaptureDate(exif, JNIOmClient.GetSrvTime());
        bs = JNIOConvObj.OExifSaveToByteArray(exif, bs);
        oFun.writeFile(sSrcFilePath, bs);
    }
    /**
     * For every CameraParam value, -1 means not set, so the layout default stays in place. The
     * casts assume the switch, mask and bars sit in a ConstraintLayout and the cancel and save
     * buttons sit in a RelativeLayout.
     */
    private void applyCameraParams(){
        if(this.cameraParam.isShowSwitch()){
            this.switchButton.setVisibility(View.VISIBLE);
            if(this.cameraParam.getSwitchSize()!=-1 || this.cameraParam.getSwitchLeft() != -1 || this.cameraParam.getSwitchTop()!= -1){
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.switchButton.getLayoutParams();
                if(this.cameraParam.getSwitchSize()!=-1)
                    params.height = params.width = this.cameraParam.getSwitchSize();
                if(this.cameraParam.getSwitchLeft()!=-1)
                    params.leftMargin = this.cameraParam.getSwitchLeft();
                if(this.cameraParam.getSwitchTop()!=-1)
                    params.topMargin = this.cameraParam.getSwitchTop();
                this.switchButton.setLayoutParams(params);
            }
            if(this.cameraParam.getSwitchImgId()!=-1){
                this.switchButton.setImageResource(this.cameraParam.getSwitchImgId());
            }
        }else{
            this.switchButton.setVisibility(View.GONE);
        }
        if(this.cameraParam.isbOnePhoto()){
            UiHelper.setVisibilityIfChanged(this.countText, View.GONE);
        }
        if(this.cameraParam.isShowMask()){
            this.maskView.setVisibility(View.VISIBLE);
            // The aspect ratio is applied only when the height part is set. The width part is then
            // read without its own check.
            if(this.cameraParam.getMaskMarginLeftAndRight()!=-1 || this.cameraParam.getMaskMarginTop() != -1 || this.cameraParam.getMaskRatioH() != -1){
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.maskView.getLayoutParams();
                if(this.cameraParam.getMaskMarginLeftAndRight()!=-1)
                    params.leftMargin=params.rightMargin = this.cameraParam.getMaskMarginLeftAndRight();
                if(this.cameraParam.getMaskMarginTop()!=-1)
                    params.topMargin = this.cameraParam.getMaskMarginTop();
                if(this.cameraParam.getMaskRatioH()!=-1)
                    CameraUtils.setViewRatio(this.maskView, this.cameraParam.getMaskRatioW(),this.cameraParam.getMaskRatioH());
                this.maskView.setLayoutParams(params);
            }
            if(this.cameraParam.getMaskImgId()!=-1){
                this.maskView.setBackgroundResource(this.cameraParam.getMaskImgId());
            }
        }else{
            this.maskView.setVisibility(View.GONE);
        }
        // A single size is applied to the cancel, save and shutter buttons, so the three stay the
        // same size.
        if(this.cameraParam.getTakePhotoSize() != -1){
            int iSize = this.cameraParam.getTakePhotoSize();
            ViewGroup.LayoutParams params = this.cancelButton.getLayoutParams();
            params.height = iSize;
            params.width = iSize;
            this.cancelButton.setLayoutParams(params);

            params = this.saveButton.getLayoutParams();
            params.height = iSize;
            params.width = iSize;
            this.saveButton.setLayoutParams(params);

            params = this.takePhotoButton.getLayoutParams();
            params.height = iSize;
            params.width = iSize;
            this.takePhotoButton.setLayoutParams(params);
        }
        this.focusView.setParams(
            this.cameraParam.getFocusViewSize(),
            this.cameraParam.getFocusViewColor(),
            this.cameraParam.getFocusViewTime(),
            this.cameraParam.getFocusViewStrokeSize(),
            this.cameraParam.getCornerViewSize()
        );

        if(this.cameraParam.getCancelImgId()!=-1){
            this.cancelButton.setImageResource(this.cameraParam.getCancelImgId());
        }
        if(this.cameraParam.getSaveImgId()!=-1){
            this.saveButton.setImageResource(this.cameraParam.getSaveImgId());
        }
        if(this.cameraParam.getTakePhotoImgId() != -1){
            this.takePhotoButton.setImageResource(this.cameraParam.getTakePhotoImgId());
        }
        // Both the main and the secondary bottom bar get the same bottom margin. onCreate later
        // adds the navigation bar height to it.
        if(this.cameraParam.getResultBottom() !=-1){
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.bottomBar.getLayoutParams();
            params.bottomMargin = this.cameraParam.getResultBottom();
            this.bottomBar.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams) this.secondaryBar.getLayoutParams();
            params.bottomMargin = this.cameraParam.getResultBottom();
            this.secondaryBar.setLayoutParams(params);
        }
        // The margin goes on the left of the cancel button and on the right of the save button, so
        // the two sit symmetrically.
        if(this.cameraParam.getResultLeftAndRight() != -1){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cancelButton.getLayoutParams();
            params.leftMargin = this.cameraParam.getResultLeftAndRight();
            this.cancelButton.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.saveButton.getLayoutParams();
            params.rightMargin = this.cameraParam.getResultLeftAndRight();
            this.saveButton.setLayoutParams(params);
        }

        CameraUtils.setPreviewLayout(this.previewView, CameraUtils.getScreenSize(this));
    }




    /**
     * Only flips the flag. The caller has to run startCamera to bind the other lens.
     */
    private void toggleFrontCamera() {
        this.useFrontCamera = !this.useFrontCamera;
    }

    /**
     * Writes the shot to sTargetPath and attaches the main map activity's current location as
     * metadata when one is available. The focus timer is stopped here; neither this method nor
     * PhotoCaptureCallback restarts it, only startCamera does.
     */
    private void takePicture(String sTargetPath){
        if(this.imageCapture==null)
            return;
        this.cancelFocusTimer();
        // 创建输出文件对象
        ImageCapture.Metadata signBuilder = new ImageCapture.Metadata();
        GeoPoint Gpy = null;
        aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
        if(mapActivity!=null){
            Gpy = mapActivity.getCurrentLocation();
        }
        if (Gpy != null) {
            Location locationNew = new Location(Gpy.provider);
            locationNew.setLatitude(Gpy.lat);
            locationNew.setLongitude(Gpy.lng);
            locationNew.setTime(Gpy.time);
            signBuilder.setLocation(locationNew);
        }
        // The callback runs on the main executor and receives the target path, because the file is
        // reopened and rewritten after saving.
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(new File(sTargetPath)).setMetadata(signBuilder).build();
        // 拍照并保存到文件
        this.imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new PhotoCaptureCallback(this, sTargetPath));
    }
    /**
     * Runs on the worker thread started by PhotoCaptureCallback. It reads the record at position,
     * builds the watermark Bundle, attaches the photo through oFun, and then adjusts the controls
     * on the main thread.
     */
    final void processPhoto(Intent intent, int iPhoPixel, int[] ArySelSize, int position){
        HashMap<String, Object> photoInfo = (HashMap)this.photoResults.get(position);
        if(photoInfo==null)
            return;
        String photoPath = (String)photoInfo.get("src");
        // The attachment uses the compass angle as it is now, while sDirection below is the
        // heading text stored when the shot was saved.
        float degree = ActivityHolder.mainActivity.compassAngle;
        int llTime = (Integer)photoInfo.get("time");
        String sAng = (String)photoInfo.get("direction");
        double lat = (Double)photoInfo.get("lat");
        double lng = (Double)photoInfo.get("lng");
        MotionSensorManager.altitude = (Integer)photoInfo.get("alt");
        Bundle data = new Bundle();
        boolean bWatermark = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0)!=0;
        data.putBoolean("bWatermark", bWatermark);
        if(AppSettings.addressOn || AppConfig.keepAddress){
            if(this.geocodeDone==0 ){
                // Longitude comes first, matching the order used in initViews. The geocodeDone
                // flag means only the first processed photo triggers a lookup.
                this.address = JNIOCommon.HttpGeocode(lng, lat, 500, 0);
                this.geocodeDone = 1;
                if(this.address==null || this.address.isEmpty()){
                    this.address = LangUtil.translate("解析失败");
                }
            }
            data.putString("sLlAddr", address);

            if(AppConfig.keepAddress){
                aldadorMapActivity.photoAddress = this.address;
            }
        }
        if (AppConfig.showLlTime) {
            data.putInt("iLlTime", llTime);
        }
        if (AppSettings.headingOn) {
            data.putString("sDirection", sAng);
        }
        // azimuth is the last value updateInfoText computed. It stays 0 if heading display is off.
        data.putFloat("dAngle", azimuth);
        intent.putExtras(data);
        AppConfig.photoPath = photoPath;
        boolean bOutSel = true;
        // The original is copied to the album only when both the stored configuration and the app
        // setting allow it. The attachment call is then told not to select output.
        if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) == 1 && AppConfig.saveSrcToAlbum){
            oFun.saveToAlbum(this, photoPath);
            bOutSel = false;
        }
        oFun.savePhotoAttach(oFun.createPhotoAttach(degree, lng, lat, this, 21004, -1, intent,null, new String[1], iPhoPixel, ArySelSize, bOutSel), photoPath);
        // Let L be MAX_SIGN_ATTAID_BAK_CNT + 1. When the L-th record has been processed, the save
        // button is clicked automatically on the main thread.
        if(JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1 == this.photoResults.size()){
            MyCameraActivity activity = this;
            ThreadUtil.runOnMain(()->{
                activity.saveButton.performClick();
            });
        }
        MyCameraActivity activity = this;
        ThreadUtil.runOnMain(()->{
            // After k captures photoCount is k+1, so the shutter reappears only while k is at most
            // L-1. It stays hidden once the L-th photo has triggered the automatic save.
            if(JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1 >=activity.photoCount){
                activity.takePhotoButton.setVisibility(View.VISIBLE);
            }
            activity.bottomBar.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Empties dir but keeps dir itself. Subfolders are cleared before they are deleted, because
     * File.delete fails on a non-empty directory. listFiles returns null for a non-directory or an
     * I/O error, and nothing happens then.
     */
    public void deleteRecursively(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursively(child); // 递归删除子文件夹
                }
                child.delete(); // 删除文件夹或文件
            }
        }
    }




    /**
     * Turns raw sensor angles into a capture rotation. Angles near 90, 180 and 270 snap to those
     * values, angles within 10 degrees of 0 reset to 0, and the display rotation is added before
     * the result is stored in sensorRotation.
     */
    class OrientationListener extends OrientationEventListener {

        private int snappedRotation = 0;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The sensor reports ORIENTATION_UNKNOWN when the device lies nearly flat. Returning
            // early keeps the last rotation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // 在 90/180/270 度附近吸附，接近 0 度时归零
            if (orientation <= 350 && orientation >= 10) {
                // Angles from 10 to 350 that fall outside the three 20-degree bands leave
                // the snapped value as it was before the offset below is added.
                if (orientation > 80 && orientation < 100) {
                    snappedRotation  = 90;
                } else if (orientation > 170 && orientation < 190) {
                    snappedRotation =180;
                } else if (orientation > 260 && orientation < 280) {
                    snappedRotation   = 270;
                }
            }else{
                snappedRotation  = 0;
            }
            // A device held at 95 degrees with displayRotation 1 gives 90 + 90 = 180. The sum can
            // go past 359, for example 270 + 270 = 540, and postRotate treats it as a full turn
            // plus the remainder.
            sensorRotation = snappedRotation + (displayRotation*90);
        }

    }
    /**
     * Rebuilds the multi-line overlay, adding each enabled field on its own line in a fixed order.
     * Without a fix it returns early and leaves the previous text on screen.
     */
    void updateInfoText(){
        double[] dPntGps = new double[2];
        String text = "";
        int[] iGpsSta = new int[1];

        if(!JNIOMapLib.GetMeSta(dPntGps, iGpsSta)){
            return;
        }
        // GetMeSta answers in the map's datum; the watermark shows the fix itself.
        VcLatLng realLl = new VcLatLng(dPntGps[1], dPntGps[0]);
        JNIOCommon.GoogleLlToRealL(realLl);
        dPntGps[0] = realLl.lng;
        dPntGps[1] = realLl.lat;
// 构建基础信息
        if (AppSettings.tagNameOn) { // 符号名称
            if (AppConfig.signId  != 0) {
                VcObjItem signItem = JNIOMapSrv.GetObjItemFromTree(AppConfig.signId , false);
                if (signItem != null) {
                    // 获取标签名称
                    VcMapSign sign = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(signItem.lpThis, 0, signItem.iType), VcMapSign.class);

                    String name = DataUtils.bytesToString(sign.strName);
                    if (!name.isEmpty()) {
                        text = text + LangUtil.format("%s: %s%s", LangUtil.translate("名称"), oFun.getSpaces(1), name);
                    }
                    JNIOMapSrv.UnLockObj(true);
                }
            }
        }

        if (AppSettings.userNameOn && AppSettings.userName != null && !AppSettings.userName.isEmpty()) { // 拍摄者
            if (!text.isEmpty()) text = text + "\n";
            text = text + LangUtil.format("%s: %s", LangUtil.translate("拍摄者"), AppSettings.userName);
        }

        if (AppSettings.machineCodeOn) { // 机器码
            String machineCode = JNIOCommon.GetMacCodeText();
            if (machineCode != null && !machineCode.isEmpty()) {
                if (!text.isEmpty()) text = text + "\n";
                text = text + LangUtil.format("%s: %s", LangUtil.translate("机器码"), machineCode);
            }
        }

        // The timestamp is in seconds for the date formatter, and it is multiplied back to
        // milliseconds for the weekday lookup.
        long timeStamp = System.currentTimeMillis() / 1000;// 获取当前时间戳（秒）
        if (timeStamp > 0) { // 时间处理
            String timeStr = "";

            if (AppSettings.dateOn) {
                if(AppSettings.timeOn){
                    timeStr = DateUtil.formatDateTime(timeStamp, "yyyy-mm-dd hh:mi:ss");
                }else{
                    timeStr = DateUtil.formatDateTime(timeStamp, "yyyy-mm-dd");
                }
            } else {
                // 时间格式处理
                if(AppSettings.timeOn) {
                    timeStr = DateUtil.formatDateTime(timeStamp, "hh:mi:ss");
                }else{
                    timeStr = "";
                }
            }
            // 添加星期
            if(AppSettings.weekdayOn){
                timeStr = LangUtil.format("%s %s", timeStr, oFun.getWeekText(timeStamp*1000));
            }
            if(!text.isEmpty())
                text =text+ "\n";
            text = text + LangUtil.format("%s: %s%s", LangUtil.translate("时间"), oFun.getSpaces(1), timeStr);
        }

        // The display format for latitude and longitude is read on every refresh, so a change in
        // the map's setting shows up on the next tick.
        int iFmt = JNIOMapSrv.GetShowLatlangFmt();
        if (AppSettings.latLonOn) { // 坐标格式化
            if(!text.isEmpty())
                text =text+ "\n";

            String latLng = LangUtil.format("%s, %s",
            DateUtil.formatLatLngNumber(dPntGps[0], iFmt), DateUtil.formatLatLngNumber(dPntGps[1], iFmt));
            text = text + LangUtil.format("%s: %s", LangUtil.translate("经纬度"), latLng);
        }

        if (AppSettings.planeCoordOn && JNIOMapSrv.GetMapCoordShowFlag()!=2) {
            if(!text.isEmpty())
                text =text+ "\n";
            // The converted fix is turned back into the map's datum before the plane coordinate
            // lookup, which is the reverse of the conversion at the top.
            VcLatLng googleLL = new VcLatLng(dPntGps[1], dPntGps[0]);
            JNIOCommon.RealLlToGoogleL(googleLL);
            String mapInfo = JNIOCommon.GetMapCoordCompassInfo(googleLL.lat, googleLL.lng);
            if (mapInfo == null) {
                mapInfo=LangUtil.translate("无");
            }
            text = text + LangUtil.format("%s: %s",LangUtil.translate("平面坐标"), mapInfo);
        }

        // The address is the one cached by initViews or processPhoto. This method never geocodes.
        if (this.address != null && !this.address.isEmpty()) { // 地址
            if(!text.isEmpty())
                text =text+ "\n";
            text = text + LangUtil.format("%s: %s%s", LangUtil.translate("地址"), oFun.getSpaces(1), this.address);
        }

        if (AppSettings.altitudeOn) { // 海拔
            if(!text.isEmpty())
                text =text+ "\n";
            // The altitude is the whole-number value GetMeSta put in iGpsSta[0], followed by the
            // translated metre unit.
            text = text + LangUtil.format("%s: %s%d%s", LangUtil.translate("海拔"), oFun.getSpaces(1), iGpsSta[0], LangUtil.translateWithArg("m", "米"));
        }

        if (AppSettings.headingOn) { // 方向信息
            String directionDes = null;
            // The assignment stores the compass angle in the azimuth field and tests it at the
            // same time. A NaN reading becomes 0, and processPhoto later sends the stored value as
            // dAngle.
            if(Float.isNaN(azimuth = ActivityHolder.mainActivity.compassAngle)){
                azimuth = 0;
            }

            if(AppSettings.headingOn){
                String[] DirectionArr = {LangUtil.translate("北"), LangUtil.translate("东北"), LangUtil.translate("东"), LangUtil.translate("东南"),
                LangUtil.translate("南"), LangUtil.translate("西南"), LangUtil.translate("西"), LangUtil.translate("西北")
                };
                // Each 45-degree sector is centred on its heading. For 350, 372.5/45 = 8.27, which
                // floors to 8, and 8 mod 8 is 0, so north. For 100 the index is 2, east. The
                // floor rounds down, so -100 gives -2, which wraps to 6, west.
                int index = (int)Math.floor((azimuth + 22.5) / 45) % 8;
                if(index<0){
                    index+=8;
                }
                directionDes = LangUtil.format("%s %.0f%s",DirectionArr[index],azimuth, "°");

            }

            if(directionDes!=null && !directionDes.isEmpty()){
                if(!text.isEmpty())
                    text =text+ "\n";
                text = text + LangUtil.format("%s: %s%s",LangUtil.translate("朝向"), oFun.getSpaces(1), directionDes);
            }
        }
        String customText = "";

        if (AppSettings.remarkOn && AppSettings.noteText != null && !AppSettings.noteText.isEmpty()) { // 备注
            customText = LangUtil.format("%s: %s%s", LangUtil.translate("备注"), oFun.getSpaces(1), AppSettings.noteText);
        }

        if (AppSettings.customItemOn) { // 自定义文本
            if (AppSettings.customItem1 != null && !AppSettings.customItem1.isEmpty()) {
                if(!customText.isEmpty())
                    customText =customText+ "\n";
                customText = customText + LangUtil.format("%s", AppSettings.customItem1);
            }
            if (AppSettings.customItem2 != null && !AppSettings.customItem2.isEmpty()) {
                if(!customText.isEmpty())
                    customText =customText+ "\n";
                customText += LangUtil.format("%s", AppSettings.customItem2);
            }
            if (AppSettings.customItem3 != null && !AppSettings.customItem3.isEmpty()) {
                if(!customText.isEmpty())
                    customText =customText+ "\n";
                customText = customText + LangUtil.format("%s", AppSettings.customItem3);
            }
            if (AppSettings.customItem4 != null && !AppSettings.customItem4.isEmpty()) {
                if(!customText.isEmpty())
                    customText =customText+ "\n";
                customText += LangUtil.format("%s", AppSettings.customItem4);
            }
            if (AppSettings.customItem5 != null && !AppSettings.customItem5.isEmpty()) {
                if(!customText.isEmpty())
                    customText =customText+ "\n";
                customText = customText + LangUtil.format("%s", AppSettings.customItem5);
            }
        }

        // 合并主信息和自定义文本
        if (!text.isEmpty() || !customText.isEmpty()) {
            UiHelper.setVisibilityIfChanged(infoPanel, View.VISIBLE);
            UiHelper.setTextIfChanged(infoText, LangUtil.format("%s\n%s", text, customText));
        }

    }
    /**
     * ROTATION_0 to ROTATION_270 equal 0 to 3, so every known value maps to itself. It is called
     * only from onConfigurationChanged, so displayRotation stays 0 until the first configuration
     * change.
     */
    void updateDisplayRotation(){
        int iDir = this.getWindowManager().getDefaultDisplay().getRotation();
        //displayRotation: 0:Surface.ROTATION_0、1:Surface.ROTATION_90、2:Surface.ROTATION_180、3:Surface.ROTATION_270、4:未知。
        if(iDir == Surface.ROTATION_0){
            this.displayRotation = 0;
        }else if(iDir == Surface.ROTATION_90){
            this.displayRotation = 1;
        }else if(iDir == Surface.ROTATION_180){
            this.displayRotation = 2;
        }else if(iDir == Surface.ROTATION_270){
            this.displayRotation = 3;
        }else{
            this.displayRotation = 4;
        }
    }
    /**
     * Called by the location watcher started in initViews, so the overlay follows position, time
     * and heading changes.
     */
    @Override
    public void onTick(Timer2 time)
    {
        updateInfoText();
    }

    /**
     * Android calls this in place of recreating the activity, but only for changes the activity
     * declares it handles. The camera is rebound so the use cases pick up the new display
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateDisplayRotation();
        this.cancelFocusTimer();
        this.initCameraProvider();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features cannot be requested once content has been set.
        oFun.setupActivity(this, 1);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_my_camera);
        Window window = this.getWindow();
        int iVer = Build.VERSION.SDK_INT;
        // On API 35 and above the system bars are also hidden through WindowInsetsController. They
        // can be brought back briefly with a swipe.
        if(iVer >=35){
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // 隐藏状态栏和导航栏
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // 设置行为：用户滑动屏幕时显示状态栏/导航栏
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        window.setFlags(	 WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN );//隐藏状态栏
        window.setFlags(	 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );//允许窗口超出屏幕边界布局

        // The capture settings are a required extra, and the activity fails at once without them.
        cameraParam = getIntent().getParcelableExtra("camera_param_key");
        if(this.cameraParam == null){
            throw new IllegalArgumentException("CameraParam is null");
        }
        // Leftover files in the picture directory are removed before any new photo is written
        // there.
        File storageDir = new File(cameraParam.getPicturePath());
        // 检查目录是否存在
        if (storageDir.exists()) {
            // 清空目录内容
            deleteRecursively(storageDir);
        }
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        // This must be set before initViews and initCameraProvider, because startCamera reads it
        // to choose the lens.
        this.useFrontCamera = this.cameraParam.isFront();
        // 初始化视图
        initViews();
        // 应用参数配置
        applyCameraParams();
        initCameraProvider();

        View decorView = getWindow().getDecorView();
        if(!AppConfig.keepSystemUi) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        boolean bPad = oFun.isPad(this);
        // On tablets and on API 35 and above the top controls are pushed down by the status bar
        // height, so they stay clear of the system bar area.
        if(bPad || iVer>=35){
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)switchButton.getLayoutParams();
            params.setMargins(oFun.dpToPx(this, 40.0f), aldadorMapActivity.statusBarHeight, 0,0);
            switchButton.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams)ratioButton.getLayoutParams();
            params.setMargins(oFun.dpToPx(this, 40.0f), aldadorMapActivity.statusBarHeight, 0,0);
            ratioButton.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams)zoomButton.getLayoutParams();
            params.setMargins(oFun.dpToPx(this, 40.0f), aldadorMapActivity.statusBarHeight, oFun.dpToPx(this, 80.0f),0);
            zoomButton.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams)countText.getLayoutParams();
            params.setMargins(0, aldadorMapActivity.statusBarHeight+oFun.dpToPx(this, 10.0f),0,0);
            countText.setLayoutParams(params);
        }

        // The margin changes are posted so they run after the first layout pass, after
        // applyCameraParams has set any result-bottom margin. The navigation bar height is added
        // on top of that margin for all three bars.
        int iNavH = oFun.getNavBarHeight(this);
        if(iNavH>=0){
            MyCameraActivity activity = this;
            bottomBar.post(new Runnable() {
                @Override
                public void run() {
                    // 底部边距加上导航栏高度
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.bottomBar.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin+iNavH);
                    // 应用新的LayoutParams
                    activity.bottomBar.setLayoutParams(layoutParams);
                }
            });
            secondaryBar.post(new Runnable() {
                @Override
                public void run() {
                    // 底部边距加上导航栏高度
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.secondaryBar.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin+iNavH);
                    // 应用新的LayoutParams
                    activity.secondaryBar.setLayoutParams(layoutParams);
                }
            });
            tertiaryBar.post(new Runnable() {
                @Override
                public void run() {
                    // 底部边距加上导航栏高度
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.tertiaryBar.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin+iNavH);
                    // 应用新的LayoutParams
                    activity.tertiaryBar.setLayoutParams(layoutParams);
                }
            });
        }

    }

    /**
     * Cleans up in reverse order of setup: stops the focus timer, releases the camera, stops
     * orientation events and stops the overlay refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cancelFocusTimer();
        // 释放相机资源
        if(this.cameraProvider!=null)
            this.cameraProvider.unbindAll();
        orientationListener.disable();
        this.locationWatcher.stop();
    }
    /**
     * Only user drags change the zoom. Progress is in tenths, so 25 sets 2.5x. zoomIndex becomes
     * -1 because a dragged value need not match any preset.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            this.cameraControl.setZoomRatio(progress/10.0f);
            UiHelper.setTextIfChanged(zoomText,LangUtil.format("%.1fX", progress/10.0f));
            this.zoomIndex = -1;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * The back camera at angle 0 gets the same bitmap back with no copy. Otherwise a new bitmap is
     * made: the front camera image is mirrored horizontally first, then rotated, so a front shot
     * at 90 is flipped and then turned 90 degrees. If no bitmap is created, the original is
     * returned.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int rotationAngle) {
        if(!this.useFrontCamera && rotationAngle == 0)
            return bitmap;
        // 创建一个Matrix对象，用于变换
        Matrix matrix = new Matrix();
        if (this.useFrontCamera) {
            // 对于前置摄像头，先水平翻转
           matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotationAngle);
        // 根据Matrix对象，创建旋转后的位图
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if(rotatedBitmap==null)
            return bitmap;
        else
            return rotatedBitmap;
    }
}
