package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;
import com.aldador.aldadorLib.Wheel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    FrameLayout mapContainer;
    LinearLayout toolbarLayout;
    GestureImageView gestureView;
    Button btnCompass;
    Button btnLocate;
    Button settingsButton;
    TextView scaleTextView;
    TextView coordinateTextView;
    TextView bottomLabel;
    public boolean bNavigating;
    RelativeLayout bottomBar;
    TextView statusText;
    TextView coordTextB;
    Button closeButton;
    LinearLayout toolbarLayout2;
    Button btnRouteEnd;
    Button actionButton;
    WebView webView;
    RelativeLayout overlayLayout;
    Wheel wheelView;

    public static boolean historyMode;
    public static boolean exitFlag;
    public static boolean isLoggedInFlag;
    public static String lastMessage2 = "";
    public static boolean isCompassLocked;
    public static boolean bTrafficShown;
    public static boolean isDrawingRoute;
    public static boolean isCompassOn2;
    public static boolean isMapLoaded;
    public static boolean is3DFullActive;
    public static boolean is3DActive;
    public static int attachmentIndex = 0;
    public static boolean isOfflineMode = false;
    public static int editMode = 0;
    static boolean bFirstLoad = true;
    static boolean isFirstLaunch = true;
    static int bubbleIndex = 0;
    static boolean isCompassOn = false;
    static boolean isCompassHidden = true;
    static boolean debugEnabled = MapGlobals.bNorthUp;
    public static boolean bRecording = false;
    public static int mapLayerType = 0;
    static boolean isLayoutDirty = true;
    final int baseDpi;
    final int mapMinY;
    final int finalFieldF;
    final int finalFieldG;
    final int defaultPixelSize;
    final int defaultHeight;
    final int dirLeft;
    public final int actionPointAdd;
    public final int actionPointDelete;
    public final int contentHeight;
    public final int finalFieldA;
    public final int actionDesignSave;
    public final int colCount;
    MapView mapView;
    MapEyeView mapEyeView;
    LinearLayout leftPanel;
    RelativeLayout compassLayout2;
    Button bottomButton;
    StrokeTextView strokeLabel;
    ImageView btnMapLayer;
    RelativeLayout gestureLayout;
    TextView infoText;
    ImageView bluetoothIcon;
    ImageView compassIconView;
    ImageView imageView3;
    ImageView centerImage;
    ImageView imageView6;
    ImageView imageView1;
    ImageView imageView7;
    ImageView compassImage2;
    ImageView clearImage;
    ImageView cresdaIconC;
    RelativeLayout exitOverlay;
    TextView markerTitleText;
    TextView markerSubtitleText;
    MyBoxTextButton boxButtonLeft;
    MyBoxTextButton boxButtonRight;
    public RotationImageView rotationImage;
    ImageView closeImage;
    RotationView rotationViewA;
    ImageView backImage;
    ImageView backIcon;
    LinearLayout bottomLayout;
    LinearLayout layoutItemJ;
    ImageView historyIcon;
    LinearLayout dateRangePanel;
    GestureLinearLayout gestureLayout2;
    GeHisToolView geHisToolView;
    ImageView arrowImage1;
    ImageView arrowImage2;
    ImageView arrowImage3;
    ImageView arrowImage4;
    ImageView arrowImage5;
    Timer refreshTimer;
    public int iNetState;
    private PopupWindow popupWindow;
    public Handler uiHandler;
    private float touchStartX;
    private float compassScale;
    public CompassConfig compassConfig;
    int compassWidth;
    double compassRatio;
    int dragMode;
    public int compassIndex;
    boolean flagL;
    double compassOrientation;
    String gpsSourceName;
    int eventCountdown;
    ArrayList blockDialogQueue;
    int pendingAction;
    public boolean bAutoLogin;
    public FndDirectSendActivity directSendActivity;
    public PtpObjSyncActivity ptpSyncActivity;
    NaviInfoPanel busSearchHelper;
    public int currentLevel;
    HashMap extraMap;
    String historyTimeText;
    boolean backgroundPermNeeded;

    void placeBubbleAt(long x, long y) {
        int screenPosX;
        int screenPosY;
        if (JNIOMapSrv.Is3DMode()) {
            showZoomControls(false);
            setZoomButtonsVisible(false);
            int zoomLevel = getMapZoomLevel();
            int mapType = getMapType();
            int[] screenX = new int[1];
            int[] screenY = new int[1];
            // If the 3D engine cannot project the coordinate, the bubble is left where it was and
            // no visibility changes are made.
            if (!JNIOm3d.GetScreenXyFromCoord(x, y, zoomLevel, mapType, screenX, screenY)) {
                return;
            }
            screenPosX = screenX[0];
            screenPosY = screenY[0];
        } else {
            long mapLeft = getMapX() - getMapWidth() / 2;
            long mapTop = getMapY() - getMapHeight() / 2;
            double dTotalScale = getTotalScale();
            // The offset from the map's left and top edge is narrowed to int before scaling to
            // screen pixels. For example, mapX 1000 with width 400 gives mapLeft 800, so x = 900
            // at scale 2.0 lands at screen x 200.
            screenPosX = (int) (dTotalScale * (int) (x - mapLeft));
            screenPosY = (int) (dTotalScale * (int) (y - mapTop));
            if ((!MapGlobals.bNorthUp || MapGlobals.mapTrackEnabled) && MapGlobals.fMapRotation != 0.0f) {
                PointF center = new PointF(mapView.viewWidth / 2.0f, mapView.viewHeight / 2.0f);
                VcPoint vcPoint = new VcPoint();
                vcPoint.x = (int) center.x;
                vcPoint.y = -((int) center.y);
                int[] offsetX = new int[1];
                int[] offsetY = new int[1];
                JNIOMapSrvFunc.GetMapXyOffsetIn2D(screenPosX, -screenPosY, 1.0d, -MapGlobals.fMapRotation, vcPoint, offsetX, offsetY);
                offsetY[0] = -offsetY[0];
                screenPosX = vcPoint.x + offsetX[0];
                screenPosY = offsetY[0] + (-vcPoint.y);
            }
        }

        // Visibility codes are the Android constants 0 = VISIBLE, 4 = INVISIBLE and 8 = GONE.
        UiHelper.setVisibilityIfChanged(btnLocate, MapGlobals.bBubbleCompact ? 4 : 0);
        UiHelper.setVisibilityIfChanged(settingsButton, MapGlobals.bBubbleSettingBtn ? 0 : 4);
        UiHelper.setVisibilityIfChanged(mapContainer, 0);

        aldadorMapActivity activity = this;
        int bubbleX = screenPosX;
        int bubbleY = screenPosY;
        // This is posted so the toolbar and settings button are measured first. With bubbleX 500
        // and width 200, the left margin is 400. With bubbleY 300, height 120 and settings height
        // 40, the top margin is 300 - 60 - 20 = 220.
        btnLocate.post(() -> {
            int toolbarWidth = activity.toolbarLayout.getWidth();
            int totalHeight = activity.toolbarLayout.getHeight();
            int settingsHeight = activity.settingsButton.getHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.toolbarLayout.getLayoutParams();
            params.setMargins(bubbleX - toolbarWidth / 2,
                    (bubbleY - totalHeight / 2) - settingsHeight / 2,
                    -toolbarWidth - 100, -totalHeight - 100);
            activity.toolbarLayout.setLayoutParams(params);
        });
        gestureView.setBackgroundResource(MapGlobals.bBubbleCompact ? ResourceIds2.bubbleBgCompact : ResourceIds2.bubbleBg);
    }

    public boolean refreshForegroundState() {
        // This returns the state from before the refresh, not the newly detected one.
        boolean wasRunning = MapGlobals.bRunForeground;
        boolean isRunning = AppUtils.isAppRunForeground(this);
        if (MapGlobals.bRunForeground != isRunning) {
            setRunForegroundMode(isRunning);
        }
        return wasRunning;
    }

    /**
     * Each call shows only the oldest queued dialog; an empty queue does nothing.
     */
    public void showNextBlockDialog() {
        int count = blockDialogQueue.size();
        if (count <= 0) return;
        AppLog.logInfoObject(this, "aldadorMapActivity doShowBlockDlg, iCnt=%d", count);
        VoidCallback next = (VoidCallback) blockDialogQueue.remove(0);
        next.invoke();
    }

    void checkPrivacy() {
        // The preference defaults to true, so the privacy screen opens (request code 11) until it
        // is turned off. Only the other branch continues startup from here.
        if (MapGlobals.getBoolPref(this, "bShowPrivacy", true)) {
            Bundle extras = new Bundle();
            extras.putBoolean("bPermFirstShow", true);
            extras.putBoolean("bNeedRestart", false);
            UiHelper.startActivityForResultWithExtras(this, PermPrivacyActivity.class,
                    11, extras);
        } else {
            continueAfterPrivacy();
        }
    }

    public void resetScaleRotationLock() {
        // No prompt appears unless bubbleIndex is 2 or bFirstLoad is set; otherwise everything is
        // reset directly.
        if (bubbleIndex == 2 || bFirstLoad) {
            boolean bothLocked = bubbleIndex == 2 && !bFirstLoad;
            boolean partialLock = bFirstLoad && bubbleIndex != 2;
            aldadorMapActivity activity = this;

            // This case is bFirstLoad without bubbleIndex 2, and the prompt is about the
            // pinch-scale lock. Both answers still call resetCompass; they differ only in the
            // first argument.
            if (partialLock) {
                DialogInterface.OnClickListener onResetAll = (dialog, which) -> {
                    activity.resetCompass(true, true, true);
                };
                DialogInterface.OnClickListener onResetScaleOnly = (dialog, which) -> {
                    activity.resetCompass(false, true, true);
                };
                oFun.showTwoButtonDialog(this, null,
                        LangUtil.translate("罗盘双指缩放已锁定，是否重置罗盘大小"),
                        onResetAll, LangUtil.translate("是"),
                        onResetScaleOnly, LangUtil.translate("否"));
                return;
            }

            // This case is bubbleIndex 2 without bFirstLoad, and the prompt is about the rotation
            // lock. The answers differ only in the second argument.
            if (bothLocked) {
                DialogInterface.OnClickListener onResetAllWithRotation = (dialog, which) ->
                        activity.resetCompass(true, true, true);
                DialogInterface.OnClickListener onResetRotationOnly = (dialog, which) ->
                        activity.resetCompass(true, false, true);
                oFun.showTwoButtonDialog(this, null,
                        LangUtil.translate("罗盘双指旋转已锁定，是否重置罗盘旋转角"),
                        onResetAllWithRotation, LangUtil.translate("是"),
                        onResetRotationOnly, LangUtil.translate("否"));
                return;
            }

            // Only reached when both bubbleIndex is 2 and bFirstLoad is set, so both locks are
            // reported together.
            DialogInterface.OnClickListener onResetScale = (dialog, which) ->
                    activity.resetCompass(true, false, true);
            DialogInterface.OnClickListener onResetAll = (dialog, which) ->
                    activity.resetCompass(true, true, true);
            DialogInterface.OnClickListener onResetRotation = (dialog, which) ->
                    activity.resetCompass(false, true, true);
            oFun.showThreeButtonDialog(this, null,
                    LangUtil.format("%s、%s",
                            LangUtil.translate("罗盘双指旋转已锁定"),
                            LangUtil.translate("罗盘双指缩放已锁定")),
                    onResetScale, LangUtil.translate("重置缩放比例"),
                    onResetRotation, LangUtil.translate("重置旋转角度"),
                    onResetAll, LangUtil.translate("全部重置"));
            return;
        }
        resetCompass(true, true, true);
    }

    void appendMessage(String message, int countdown) {
        // gpsSourceName serves as the running message buffer here, so a null value is treated as
        // empty.
        if (gpsSourceName == null) {
            gpsSourceName = "";
        }
        eventCountdown = countdown;

        // New text is prepended, so the newest message is shown first and the text grows with
        // every call. The first call leaves a trailing newline: "A" gives "A\n", then "B" gives
        // "B\nA\n".
        String combined = LangUtil.format("%s\n%s", message, gpsSourceName);
        gpsSourceName = combined;

        UiHelper.setTextIfChanged(coordTextB, combined);

        UiHelper.setVisibilityIfChanged(bottomBar, 0);

        updateEventTimerText();
    }

    /**
     * This requires uiHandler to be set. postHandlerMessage is the variant that checks for null.
     */
    void sendMessageToHandler(int what, Object obj, int arg1, int arg2) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;

        this.uiHandler.sendMessage(message);
    }

    /**
     * The callback runs at once when this activity is on top. Otherwise it waits in the queue
     * until showNextBlockDialog takes it.
     */
    public void queueBlockDialog(VoidCallback callback) {
        if (AppUtils.isActivityTop(this)) {
            callback.invoke();
        } else {
            blockDialogQueue.add(callback);
        }
    }

    void continueAfterPrivacy() {
        checkPathAndCreate();
    }

    public void setCompassLockState(boolean lockState, boolean keepRotation) {
        boolean isSatelliteMode = oFun.toBool(JNIOMapSrv.IsSatelliteMap(getMapType()));

        if (lockState) {
            // A lock request is ignored entirely when the compass is not lockable.
            if (!MapGlobals.bCompassLockable) return;
            LayoutPositions.applyLayoutForElement(24);
            bubbleIndex = 2;
            bFirstLoad = true;
            // isFirstLaunch is set to true on both lock and unlock.
            isFirstLaunch = true;
            imageView1.setImageResource(isSatelliteMode ? ResourceIds2.scaleIconLockedSat : ResourceIds2.scaleIconLocked);
            imageView6.setImageResource(isSatelliteMode ? ResourceIds2.rotateIconLockedSat : ResourceIds2.rotateIconLocked);
            imageView7.setImageResource(isSatelliteMode ? ResourceIds2.moveIconSat : ResourceIds2.moveIcon);
            rotationImage.setScaleX(1.0f);
            rotationImage.setScaleY(1.0f);
            compassImage2.setImageResource(isSatelliteMode ? ResourceIds2.lockIconOnSat : ResourceIds2.lockIconOn);
            isCompassHidden = false;

            if (bRecording && keepRotation) {
                bRecording = false;
                compassOrientation = 0.0;
            }

            // With keepRotation the compass rotation goes back to 0; without it only the compass
            // scale field goes back to 1.
            if (keepRotation) {
                rotationImage.rotateTo(0.0f);
            } else {
                compassScale = 1.0f;
            }
        } else {
            bFirstLoad = false;
            isFirstLaunch = true;
            bubbleIndex = 0;
            isCompassHidden = false;
            bRecording = false;
            isCompassOn = false;
            imageView1.setImageResource(isSatelliteMode ? ResourceIds2.scaleIconSat : ResourceIds2.scaleIcon);
            imageView6.setImageResource(isSatelliteMode ? ResourceIds2.rotateIconSat : ResourceIds2.rotateIcon);
            imageView7.setImageResource(isSatelliteMode ? ResourceIds2.moveIconSat : ResourceIds2.moveIcon);
            compassImage2.setImageResource(isSatelliteMode ? ResourceIds2.lockIconOffSat : ResourceIds2.lockIconOff);
            clearImage.setImageResource(isSatelliteMode ? ResourceIds2.clearIconSat : ResourceIds2.clearIcon);

            // debugEnabled is a static copy of bNorthUp taken when the class loads, so later
            // changes to bNorthUp do not affect it.
            if (debugEnabled) {
                MapGlobals.bNorthUp = true;
                oFun.setNorthUp(true);
            }
        }
    }

    void onDelayedCreate() {

        setJ1Visible(true);

        if (!MapGlobals.bHideBottomBar) {
            // The hide state must be set before toggleFullScreen, which runs afterwards.
            if (MapGlobals.bAutoHideTools) {
                MapGlobals.iToolsHideState = 1;
            }
            toggleFullScreen();
        }

        if (MapGlobals.bShowOptionLayout) {
            UiHelper.setVisibilityIfChanged(layoutItemJ, 0);
            LayoutPositions.applyLayoutForElement(30);
        }
    }

    boolean postHandlerMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        // Without a handler the message is dropped and the caller gets false.
        if (this.uiHandler != null) {
            this.uiHandler.sendMessage(message);
            return true;
        }
        return false;
    }

    public void enterMapMode(boolean z) {
        if (!z) {
            MapGlobals.bSimpleCompassLayout = false;
            layoutMapButtons();
        }
        // Everything below runs only on the first entry into track mode; a second call while
        // tracking is a no-op.
        if (!MapGlobals.mapTrackEnabled) {
            if (!JNIOMapSrv.Is3DMode() && !MapGlobals.bNorthUp && MapGlobals.fMapRotation != 0.0f) {
                // The layer button is clicked while mapTrackEnabled is still false. This happens
                // only for a rotated 2D map that is not north-up.
                this.btnMapLayer.performClick();
            }
            MapGlobals.mapTrackEnabled = true;
            MotionSensorManager.startRotationSensor();
            resetIdObjState();
            if (MapGlobals.bCloseBoxPending) {
                showCloseBox();
            }
            if (!JNIOMapSrv.Is3DMode()) {
                this.mapView.refreshMapView();
            }
            MapGlobals.bMapModeOn = true;
            if (!z) {
                resetMapState();
            }
            updateMapButtons();
            if (JNIOMapSrv.Is3DFullMode()) {
                UiHelper.setVisibilityIfChanged(this.backImage, 8);
            } else {
                UiHelper.setVisibilityIfChanged(this.backImage, 0);
            }
            JNIOMapLib.SetCompass(-6.0d);
            if (AppUtils.areBothFlagsSet() && compassConfig.compassHidden) {
                // When both flags are set and the compass is hidden, this second call overrides
                // the -6 set just above.
                JNIOMapLib.SetCompass(-7.0d);
                UiHelper.setVisibilityIfChanged(this.backIcon, 8);
            }
        }
    }

    void showDeleteDataButton() {
        AppLog.logInfoObject(this, "aldadorMapActivity myCreateWithDataDelay");
        Button btnDeleteData = (Button) findViewById(ViewIds.deleteDataButton);
        UiHelper.setTextIfChanged(btnDeleteData, LangUtil.translate("删除数据"));
        UiHelper.setVisibilityIfChanged(btnDeleteData, 0);
        Handler delayHandler = new Handler();
        aldadorMapActivity activity = this;
        Runnable startServiceRunnable = () -> {
            UiHelper.setVisibilityIfChanged(btnDeleteData, 8);
            activity.startServiceAndWait();
        };
        // The user has 3 seconds to tap the delete button. After that the button hides and the
        // service starts.
        delayHandler.postDelayed(startServiceRunnable, 3000L);
        btnDeleteData.setOnClickListener((v) -> {
            // Tapping cancels the pending service start, so startServiceAndWait does not run on
            // this path; DataDelActivity opens with request code 8.
            delayHandler.removeCallbacks(startServiceRunnable);
            UiHelper.setVisibilityIfChanged(btnDeleteData, 8);
            UiHelper.startActivityForResultWithExtras(activity, DataDelActivity.class, 8, null);
        });
    }

    public void layoutMapButtons() {
        // Save original layout params of buttons
        ViewGroup.LayoutParams backImageLayoutParams = backImage.getLayoutParams();
        ViewGroup.LayoutParams backIconLayoutParams = backIcon.getLayoutParams();
        ViewGroup.LayoutParams imageView3LayoutParams = imageView3.getLayoutParams();
        ViewGroup.LayoutParams rotationImageLayoutParams = rotationImage.getLayoutParams();
        ViewGroup.LayoutParams closeImageLayoutParams = closeImage.getLayoutParams();
        ViewGroup.LayoutParams rotationViewLayoutParams = rotationViewA.getLayoutParams();

        // Create new layout params for positioning
        PercentRelativeLayout.LayoutParams backImageParams = new PercentRelativeLayout.LayoutParams(-2, -2);
        PercentRelativeLayout.LayoutParams backIconParams = new PercentRelativeLayout.LayoutParams(-2, -2);
        PercentRelativeLayout.LayoutParams imageView3Params = new PercentRelativeLayout.LayoutParams(-2, -2);
        PercentRelativeLayout.LayoutParams rotationImageParams = new PercentRelativeLayout.LayoutParams(-2, -2);
        PercentRelativeLayout.LayoutParams closeImageParams = new PercentRelativeLayout.LayoutParams(-2, -2);
        PercentRelativeLayout.LayoutParams rotationViewParams = new PercentRelativeLayout.LayoutParams(-2, -2);

        // Center horizontally
        backImageParams.addRule(14);
        backIconParams.addRule(14);
        imageView3Params.addRule(14);
        rotationImageParams.addRule(14);
        closeImageParams.addRule(14);
        rotationViewParams.addRule(14);

        // Get drawable dimensions (half height used for vertical offset)
        BitmapDrawable backImageDrawable = (BitmapDrawable) backImage.getDrawable();
        BitmapDrawable backIconDrawable = (BitmapDrawable) backIcon.getDrawable();
        BitmapDrawable imageView3Drawable = (BitmapDrawable) imageView3.getDrawable();
        BitmapDrawable rotationImageDrawable = (BitmapDrawable) rotationImage.getDrawable();
        BitmapDrawable closeImageDrawable = (BitmapDrawable) closeImage.getDrawable();

        float halfBackImageHeight = (float) backImageDrawable.getIntrinsicHeight() / 2.0f;
        float halfBackIconHeight = (float) backIconDrawable.getIntrinsicHeight() / 2.0f;
        float halfImageView3Height = (float) imageView3Drawable.getIntrinsicHeight() / 2.0f;
        float halfRotationImageHeight = (float) rotationImageDrawable.getIntrinsicHeight() / 2.0f;
        float halfCloseImageHeight = (float) closeImageDrawable.getIntrinsicHeight() / 2.0f;
        // This reads rotationViewA's measured height directly rather than a drawable size, so it
        // is 0 if the view has not been laid out yet.
        float halfRotationViewHeight = (float) rotationViewA.getHeight() / 2.0f;

        // Align to bottom of parent
        backImageParams.addRule(12);
        backIconParams.addRule(12);
        imageView3Params.addRule(12);
        rotationImageParams.addRule(12);
        closeImageParams.addRule(12);
        rotationViewParams.addRule(12);

        // Determine layout proportions based on MapGlobals.iCompassPosMode
        int proportionDivisor;
        // Modes 0 and 1 centre the compass at half the map height, mode 3 at a quarter, and mode 2
        // and any unknown mode at a third, measured up from the bottom.
        switch (MapGlobals.iCompassPosMode) {
            case 0:
            case 1:
                proportionDivisor = 2;
                break;
            case 2:
            default:
                proportionDivisor = 3;
                break;
            case 3:
                proportionDivisor = 4;
                break;
        }

        // Simplify proportions in certain states
        if ((JNIOMapSrv.IsBeelineNaviMode() && MapGlobals.bBeelineCompassCenter) ||
                (!MapGlobals.mapTrackEnabled && !JNIOMapSrv.IsBeelineNaviMode() && !AppUtils.areBothFlagsSet()) ||
                MapGlobals.bSimpleCompassLayout) {
            proportionDivisor = 2;
        }

        // Calculate position based on view height
        float anchorY = JNIOMapSrv.Is3DMode() ?
                ((float) getMapHeight() / proportionDivisor) :
                (mapView.viewHeight / (float) proportionDivisor);

        // The bottom margin puts the view's centre anchorY above the parent bottom, rounded to the
        // nearest pixel. For example, a map height of 1200 with divisor 3 gives anchorY 400, and
        // an 80px drawable gives (400 - 40) + 0.5 = 360.5, so the margin is 360.
        int backImageBottomMargin = (int) ((anchorY - halfBackImageHeight) + 0.5f);
        int backIconBottomMargin = (int) ((anchorY - halfBackIconHeight) + 0.5f);
        int rotationImageBottomMargin = (int) ((anchorY - halfRotationImageHeight) + 0.5f);
        int closeImageBottomMargin = (int) ((anchorY - halfCloseImageHeight) + 0.5f);
        int rotationViewBottomMargin = (int) ((anchorY - halfRotationViewHeight) + 0.5f);
        // Outside map mode this button stays at the vertical center
        int imageView3BottomMargin = (int) (((!MapGlobals.mapTrackEnabled
                ? (JNIOMapSrv.Is3DMode() ? getMapHeight() : mapView.viewHeight) / 2.0f
                : anchorY) - halfImageView3Height) + 0.5f);
        int divisor = proportionDivisor;

        // Post after layout is complete to get accurate heights
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                int bottomLayoutHeight = aldadorMapActivity.this.bottomLayout.getHeight();
                boolean hideBottomBar = MapGlobals.bHideBottomBar;

                // Only these three views are lifted by the bottom bar's height, and only when the
                // bar is shown. The rotation image, close image and rotation view keep their raw
                // margins.
                backImageParams.bottomMargin = backImageBottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);
                backIconParams.bottomMargin = backIconBottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);
                imageView3Params.bottomMargin = imageView3BottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);

                rotationImageParams.bottomMargin = rotationImageBottomMargin;
                closeImageParams.bottomMargin = closeImageBottomMargin;
                rotationViewParams.bottomMargin = rotationViewBottomMargin;

                // When UI is not in the simplest mode, update component layout params
                if (divisor != 2) {
                    // The new params replace the old rules but copy the old width and height, so
                    // the view keeps its size.
                    if (imageView3LayoutParams != null) {
                        imageView3Params.width = imageView3LayoutParams.width;
                        imageView3Params.height = imageView3LayoutParams.height;
                    }
                    aldadorMapActivity.this.imageView3.setLayoutParams(imageView3Params);

                    if (backImageLayoutParams != null) {
                        backImageParams.width = backImageLayoutParams.width;
                        backImageParams.height = backImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.backImage.setLayoutParams(backImageParams);

                    if (backIconLayoutParams != null) {
                        backIconParams.width = backIconLayoutParams.width;
                        backIconParams.height = backIconLayoutParams.height;
                    }
                    aldadorMapActivity.this.backIcon.setLayoutParams(backIconParams);

                    if (rotationImageLayoutParams != null) {
                        rotationImageParams.width = rotationImageLayoutParams.width;
                        rotationImageParams.height = rotationImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.rotationImage.setLayoutParams(rotationImageParams);

                    if (closeImageLayoutParams != null) {
                        closeImageParams.width = closeImageLayoutParams.width;
                        closeImageParams.height = closeImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.closeImage.setLayoutParams(closeImageParams);
                } else {
                    // In the simplest mode, apply predefined layouts from presets
                    LayoutPositions.applyLayoutForElement(101);
                    LayoutPositions.applyLayoutForElement(104);
                    LayoutPositions.applyLayoutForElement(105);
                    LayoutPositions.applyLayoutForElement(102);
                    LayoutPositions.applyLayoutForElement(103);
                }

                if (rotationViewLayoutParams != null) {
                    rotationViewParams.width = rotationViewLayoutParams.width;
                    rotationViewParams.height = rotationViewLayoutParams.height;
                }
                aldadorMapActivity.this.rotationViewA.setLayoutParams(rotationViewParams);
            }
        });
    }

    void showContinueShootDialog(int i) {
        NameList nameList = new NameList();
        if (i > 0) {
            String format = LangUtil.translate("继续拍摄第%1张照片");
            if (MapGlobals.iShootType == 3) {
                format = LangUtil.translate("继续拍摄第%1个附件");
            }
            nameList.addNamedValue(LangUtil.fillPlaceholders(format, i), 1);
        }
        nameList.addNamedValue(LangUtil.translate("完成"), 0);
        nameList.addNamedValue(LangUtil.translate("取消"), 2);

        aldadorMapActivity activity = this;
        // The chosen row is mapped through nameList.values, not by position, because the
        // "continue" row exists only when i > 0 and the positions shift.
        DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
            int intValue = (Integer) nameList.values.get(which);
            if (intValue == 0) {
                activity.saveCameraSignInfo();
                isOfflineMode = false;
                attachmentIndex = 0;
            } else if (intValue == 1) {
                // The current count is stored as the start count before the camera reopens.
                MapGlobals.iShootStartCount = MapGlobals.iShootCount;
                MapGlobals.lCameraFlag = 1L;
                MapGlobals.cameraResult = oFun.startCamera(activity, 1, true, 1, false, true);
            } else if (intValue == 2) {
                MapGlobals.iShootCount = 0;
                JNIOMapSrv.DelObjMapSignAndSa(mapLayerType);
                mapLayerType = 0;
                isOfflineMode = false;
                attachmentIndex = 0;
            }
        };
        String[] names = (String[]) DataUtils.toArray(nameList.names, String.class);

        String str = LangUtil.translate("照相标签");
        if (MapGlobals.iShootType == 3) {
            str = LangUtil.translate("录像标签");
        }

        // 8388629 is Gravity.END | CENTER_VERTICAL and 8388627 is Gravity.START | CENTER_VERTICAL.
        new ChoiceDialog.Builder(this).setTitle2(str).setDismissOnClick(Boolean.TRUE).setItems(names).setOnItemClickListener(onClickListener).setCancelable2(false).setHideCancel(true).setCanceledOnTouchOutside2(false).setTitle2(str).setGravity(MapGlobals.bAlignRight ? 8388629 : 8388627).build().show();
    }

    public void setRunForegroundMode(boolean z) {
        AppLog.logInfoObject(this, "SetRunForegroundMode ...... fore: %b", z);
        // Repeated calls with the same state do nothing, so the native resume and background calls
        // run only once per transition.
        if (MapGlobals.bRunForeground != z) {
            MapGlobals.bRunForeground = z;
            if (z) {
                AppLog.logInfoObject(this, "back to fore ...");
                JNIOMapSrv.ExitBackground();
                JNIOMapSrv.Resume();
                this.mapView.postInvalidate();
                if (MapGlobals.mapEyeCfg.iType != 0 && UiHelper.isVisible(this.mapEyeView)) {
                    this.mapEyeView.postInvalidate();
                    return;
                }
                return;
            }
            AppLog.logInfoObject(this, "fore to back ...");
            oFun.saveRunState(true, false);
            JNIOMapSrv.StartBackground(false);
            // The native service is only put on hold when there is no login to keep online, no
            // download task, and none of the traffic, background-task, map-loaded, 3D, compass or
            // route flags is set.
            if ((!MapGlobals.bStayOnline || (!JNIOmClient.IsLogin() && !JNICompFavo.IsLogin())) && JNIOMapSrv.GetDownloadTaskCount() <= 0 && !bTrafficShown && !MapGlobals.bBgTaskActive && !isMapLoaded && !is3DActive && !is3DFullActive && !isCompassOn2 && !isDrawingRoute) {
                JNIOMapSrv.Handup();
            }
            // Cached tiles are dropped on every move to the background, whether or not the service
            // was put on hold.
            this.mapView.clearTiles();
            if (MapGlobals.mapEyeCfg.iType != 0 && UiHelper.isVisible(this.mapEyeView)) {
                this.mapEyeView.clearTiles();
            }
        }
    }

    public void showCloseBox() {
        // Clearing the pending flag first stops enterMapMode from showing the box a second time.
        MapGlobals.bCloseBoxPending = false;
        UiHelper.setVisibilityIfChanged(boxButtonLeft, 0);
        UiHelper.setTextIfChanged(boxButtonRight, LangUtil.translate("关闭"));
        boxButtonRight.setBoxStyle(3);
        clearPendingTarget(true);
    }
}
