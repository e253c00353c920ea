package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.Timer2;
import java.util.ArrayList;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    public static boolean isCompassLocked;
    public static long lastSyncTime;
    public static int currentPanelIndex = -1;
    public static String pendingMessage = "";
    public static boolean autoLocate = true;
    public static boolean historyMode;
    public static boolean initDone;
    public static double compassOffset;
    public static boolean is3DActive;
    public static boolean is3DFullActive;
    public static long nextCheckTime = JNIOCommon.htime() + 180;
    public static int attachmentIndex = 0;
    public static boolean bPendingDialog = false;
    static boolean bFirstLoad = true;
    static int bubbleIndex = 0;
    static boolean isCompassOn = false;
    static boolean isCompassHidden = true;
    public static boolean bRecording = false;
    static long lastClickTime = 0L;
    static long lastTouchTime = 0L;
    static long lastLocateTime = 0L;
    public static boolean bMapReady = false;
    FrameLayout mapContainer;
    GestureImageView gestureView;
    Button btnLocate;
    Button settingsButton;
    TextView enterpriseStatusText;
    TextView hintText;
    LinearLayout statusLayout;
    RelativeLayout topBarLayout;
    LinearLayout infoLayout;
    private float touchStartX;
    boolean showVersionHint;
    LinearLayout sideToolLayout;
    private float compassScale;
    final int defaultWidth;
    final int defaultHeight;
    final int defaultPixelSize;
    int actionMode;
    public long lastEventTime;
    public double[] coordBuffer;
    public boolean dualTouch;
    public final int colCount;
    public final int rowCount;
    String extraPath;
    boolean bPaused;
    LinearLayout groupTopLayout;
    LinearLayout groupMiddleLayout;
    LinearLayout layerLayout;
    LinearLayout layoutToolF;
    LinearLayout toolbarLayout2;
    ImageView btnMapLayer;
    ImageView compassView;
    ImageView compassDial;
    TextView angleText;
    TextView historyTipText;
    ImageView beelineIcon;
    TextView districtTextView;
    TextView bottomLabel;
    ImageView compassBtn;
    ImageView compassIcon;
    ImageView quickButtonIcon;
    ImageView extMsgBadge;
    ImageView markerIcon;
    ImageView compassIcon2;
    ImageView toolIcon;
    ImageView compassImage2;
    ImageView cresdaIcon;
    ImageView helpIcon;
    TextView distanceValueText;
    LinearLayout layoutSideBar;
    MyBoxTextButton boxButtonLeft;
    MyBoxTextButton boxButtonRight;
    Class activityClass;
    Bundle targetBundle;
    TreeNode mapTypeAdapter;
    RelativeLayout searchLayout;
    public RotationImageView rotationImg;
    ImageView closeImage;
    TextView addressText;
    ImageView backImage;
    LinearLayout bottomLayout;
    LinearLayout toolbarLayout;
    LinearLayout promoPanel;
    LinearLayout accountPanel;
    TextView titleText;
    ImageView historyIcon;
    LinearLayout downloadPanel;
    LinearLayout noticePanel;
    LinearLayout dateRangePanel;
    GestureLinearLayout leftGestureLayout;
    GestureLinearLayout rightGestureLayout;
    public boolean bIsRunning;
    public int iNetState;
    private PopupWindow popupWindow;
    public Handler uiHandler;
    Timer refreshTimer;
    private float touchStartY;
    public SvSearchRoute routeSearch;
    public NaviInfoPanel naviInfoPanel;
    public RoutePanel routePanel;
    public TrackPlayerPanel trackPlayerPanel;
    public BottomBar bottomBar;
    public GraphToolMenu graphToolMenu;
    public PlaybackPanel playbackPanel;
    public AudioRecordPanel audioRecordPanel;
    public MeasurePanel measurePanel;
    public volatile double dLongitude;
    public volatile double dLatitude;
    Timer2 downloadDialog;
    CustomAlertDialog autoBakDialog;
    boolean isBlocked;
    ProgressDialog progressDialog;
    ProgressDialog downloadProgressDialog;
    boolean[] flagArray;
    ArrayList pendingList;
    int lastSatelliteMode;
    int cacheVersion;
    long lLastUpdate;
    VcMapPoint lastTapPoint;
    ImageView routeIcon;
    public PtpObjSyncActivity ptpSyncActivity;
    CustomAlertDialog tipDialog;
    double lastScale;

    /**
     * Switches the map between 3D and 2D according to the map service. The GL surface is created
     * only in 3D mode and released otherwise. A tip is shown only when full 3D is active on a map
     * that is not a satellite map.
     */
    public void refresh3DMode() {
        boolean bFullMode = JNIOMapSrv.Is3DMode();
        boolean is3DFull = JNIOMapSrv.Is3DFullMode();
        if (bFullMode) {
            ensureGlSurface();
            applyDisplayModes();
        } else {
            releaseGlSurface();
            updateZoomButtons();
            hideCompassAndZoomButton(false);
            setZoomButtonsVisible(false);
        }
        int iMapType = getMapType();
        String sTip = null;
        if (is3DFull && JNIOMapSrv.IsSatelliteMap(iMapType) == false)
            sTip = LangUtil.GetText("\u5f53\u524d\u5730\u56fe\u4e0d\u662f\u536b\u661f\u56fe\uff0c3D\u6548\u679c\u5c06\u96be\u4ee5\u4f53\u73b0\uff0c\u60a8\u53ef\u5728\u9009\u62e9\u5730\u56fe\u83dc\u5355\u4e2d\u9009\u62e9\u536b\u661f\u56fe");

        if (sTip != null)
            oFun.showAlertMessage(this, null, sTip);
    }

    public void resetMapState() {
        // Sensor rate is lowered before the listener is cleared, so no callback is left running at
        // the high rate.
        MotionSensorManager.setHighRate(false, true);
        MotionSensorManager.sensorListener = null;
        hideTopViews();
        hideSearchPanel();
    }

    public void updateSatelliteIcon3() {
        // When backImage is hidden, the icon is left unchanged and updateCompass is also skipped.
        if (!UiHelper.isVisible(backImage)) return;
        if (JNIOMapSrv.IsSatelliteMap(getMapType())) {
            backImage.setImageResource(ResourceIds2.satelliteOnIcon);
        } else {
            backImage.setImageResource(ResourceIds2.satelliteOffIcon);
        }
        updateCompass();
    }

    public void toggleFullScreen() {
        boolean z = false;
        // The three-state cycle changes fullScreenMode only on 1 -> 2 and 2 -> 0. A state outside
        // 0..2 leaves both settings unchanged.
        if (AppSettings.fullSwitchGoneTopToolbar) {
            // cycle through the three states: 0 -> 1 -> 2 (full screen) -> 0
            if (AppSettings.fullSwitchState == 0)
                AppSettings.fullSwitchState = 1;
            else if (AppSettings.fullSwitchState == 1) {
                AppSettings.fullSwitchState = 2;
                AppSettings.fullScreenMode = true;
            } else if (AppSettings.fullSwitchState == 2) {
                AppSettings.fullSwitchState = 0;
                AppSettings.fullScreenMode = false;
            }
        } else {
            // The two-state toggle keeps fullSwitchState at 2 or 0, so it stays consistent with
            // fullScreenMode if the three-state cycle is used later.
            z = !AppSettings.fullScreenMode;
            AppSettings.fullScreenMode = z;
            AppSettings.fullSwitchState = z ? 2 : 0;
        }
        // The mask is FLAG_FULLSCREEN, so passing 0 clears the flag. The status bar is hidden only
        // when full screen and hideStatusBarWhenFullScreen are both on.
        int value = AppSettings.fullScreenMode && AppSettings.hideStatusBarWhenFullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        this.getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isVisible = AppSettings.showMainToolbar;
        if (AppSettings.fullScreenMode) {
            isVisible = false;
        }
        resetCompassOffset();
        UiHelper.setVisibilityIfChanged(toolbarLayout, isVisible ? View.VISIBLE : View.GONE);
        if (AppSettings.modelMode || AppSettings.simpleModeEnabled) {
            UiHelper.setVisibilityIfChanged(compassBtn, View.INVISIBLE);
        } else {
            UiHelper.setVisibilityIfChanged(compassBtn, isVisible && !AppSettings.noShowToolLocationButton ? View.GONE : View.VISIBLE);
        }
        updateViewVisibility();
        boolean isNotSatellite = !JNIOMapSrv.IsSatelliteMap(getMapType());
        applyStatusBarLayout(this, isNotSatellite);
        aldadorMapActivity _this = this;
        Handler handler = new Handler();
        // Runs 150 ms later and reads the settings at that moment. Two quick toggles queue two
        // runs, and each run sees the latest state.
        handler.postDelayed(() -> {
            if (AppSettings.mapTrackEnabled == false || JNIOMapSrv.IsBeelineNaviMode() || AppUtils.areBothFlagsSet()) {
                _this.hideDirectionIcons();
                _this.layoutMapButtons();
            } else {
                _this.updateMapButtons();
            }
        }, 150L);
        LayoutPositions.applyAllLayouts();
        updateMallAdvert(getMapType());
    }

    public void updateCompass2() {
        if (!UiHelper.isVisible(compassView)) return;

        // Adding 0.5 before the cast rounds positive angles (12.6 -> 13). Negative angles truncate
        // toward zero (-12.6 -> -12). rx is truncated, not rounded.
        int angle = (int) (JNIOm3d.GetRotateAngleZ() + 0.5);
        int rx = (int) JNIOm3d.GetRotateAngleX();
        boolean is3DFull = JNIOMapSrv.Is3DFullMode();
        boolean is3D = JNIOMapSrv.Is3DMode();

        Matrix matrix = new Matrix();

        // The view size is the fallback pivot base when there is no drawable or the drawable
        // reports no intrinsic size (a value of 0 or less).
        int width = compassDial.getWidth();
        int height = compassDial.getHeight();

        Drawable drawable = compassDial.getDrawable();
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            // The image matrix works in drawable coordinates, so half the intrinsic size is the
            // dial's own centre. For example, a 96x96 drawable pivots at (48, 48).
            if (drawableWidth > 0 && drawableHeight > 0) {
                width = drawableWidth;
                height = drawableHeight;
            }
        }

        // 3D mode turns the dial by the negated X angle. 2D uses the fixed defaultRotation.
        matrix.postRotate(is3D ? -rx : AppSettings.defaultRotation, width / 2f, height / 2f);

        compassDial.setImageMatrix(matrix);

        if (is3DFull) {
            // A locked Z axis shows "e-". Otherwise the rounded angle follows the e, as in "e13".
            String zrstr = "e-";
            if (JNIOMapSrv.IsLockZ() == false)
                zrstr = LangUtil.format("e%d", angle);

            UiHelper.setTextIfChanged(angleText, zrstr);
        } else if (JNIOMapSrv.Is3DTo2DMode()) {
            rotateCompassIcon(-rx);
        }

        if (AppSettings.vipModeEnabled && bRecording && bubbleIndex == 0) {
            rotationImg.rotateTo(is3D ? -rx : AppSettings.defaultRotation);
        }
    }

    public void showAutoBakDialog() {
        // Nothing is shown unless the auto-backup thread flag is set. An existing dialog stops a
        // second one from opening.
        if (JNIOMapSrv.GetAutoBakThreadFlag() == 0) return;
        if (autoBakDialog != null) return;

        VcAutoBakObj pABO = JNIOMapSrv.GetAutoBakObj();
        final String s = LangUtil.GetText("\u81ea\u52a8\u5907\u4efd\u6536\u85cf\u5939");

        if (pABO == null) {
            oFun.showErrorMessage(this, LangUtil.fillPlaceholders(LangUtil.GetText("\u672a\u77e5\u9519\u8bef[%1]"), s));
            return;
        }
        final aldadorMapActivity _this = this;
        // Confirming closes the map dialogs.
        autoBakDialog = oFun.showConfirmDialog(this, s, LangUtil.fillPlaceholders(LangUtil.GetText("\u89e6\u53d1[%1]\u81ea\u52a8\u5907\u4efd\u8bbe\u7f6e"), JNIOMultiLang.GetAutoBakTxt(pABO.iBakType)), (dialog, which) -> _this.closeMapDialogs(true), LangUtil.GetText("\u53d6\u6d88"));
        downloadDialog.start(500L, 500L);
    }

    public void hideSearchPanel() {
        updateSearchBar(false, true);
        UiHelper.setVisibilityIfChanged(searchLayout, View.GONE);
        LayoutPositions.applyLayoutForElement(24);
        // Only compass type 2 has its station/angle lock released when the search panel closes.
        if (AppSettings.compassType == 2 && JNIOm3d.GetLockStaAndAngle(false)) {
            JNIOm3d.SetLockStaAndAngle(false);
        }
        UiHelper.setVisibilityIfChanged(btnMapLayer, View.GONE);
    }

    void updateToolbar(boolean bNewMode) {
        if (bNewMode) {
            refreshCacheVersion();
            updateSatelliteIcon2();
            updateSatelliteIcon3();
            updateCompassImage();
            updateTextColors();
            updateScaleBar();
            applyTheme();
            updateSatelliteTextColor();
        }

        int iMapType = getMapType();
        setLastSatelliteMode(iMapType);

        // 更新历史影像标签
        boolean bHisMap = JNIOMapSrv.IsHistoryMap(iMapType);
        // Simple mode hides the icon only when it is both enabled and active. Model mode always
        // hides it.
        UiHelper.setVisibilityIfChanged(historyIcon, (bHisMap && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
        if (showVersionHint) {
            UiHelper.setTextIfChanged(historyTipText, LangUtil.GetText("\u5728\u6b64\u5904\u53ef\u5207\u6362\u536b\u661f\u5f71\u50cf\u7248\u672c"));
            UiHelper.setVisibilityIfChanged(historyTipText, (UiHelper.isVisible(historyIcon) && !AppSettings.showDbUnreadBadge && bHisMap && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
        } else {
            UiHelper.setVisibilityIfChanged(historyTipText, (bHisMap && !AppSettings.clickHisExt && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
            UiHelper.setTextIfChanged(historyTipText, LangUtil.GetText("\u5728\u6b64\u5904\u53ef\u5207\u6362\u5386\u53f2\u5f71\u50cf\u65e5\u671f"));
        }

        // Notice and promo panels are reset to INVISIBLE on every call. Only map type 67 brings
        // the promo panel back further down.
        UiHelper.setVisibilityIfChanged(noticePanel, View.INVISIBLE);
        UiHelper.setVisibilityIfChanged(promoPanel, View.INVISIBLE);
        UiHelper.setVisibilityIfChanged(accountPanel, (AppSettings.vipModeEnabled && (JNIOMapSrv.IsVip() && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode)) ? View.VISIBLE : View.INVISIBLE);
        // The layout for element 24 is reapplied when the account panel ends up hidden, so the
        // positions follow the new visibility.
        if (UiHelper.isVisible(accountPanel) == false) {
            LayoutPositions.applyLayoutForElement(24);
        }

        LayoutPositions.applyLayoutForElement(105);

        if (iMapType == 67) {
            UiHelper.setVisibilityIfChanged(promoPanel, !AppSettings.isPad && !oFun.isNoAdsMode() ? View.VISIBLE : View.GONE);
            // For map type 67 in VIP mode, the account and promo panels are shown one at a time,
            // never both.
            if (AppSettings.vipModeEnabled) {
                accountPanel.setVisibility(UiHelper.isVisible(promoPanel) ? View.GONE : View.VISIBLE);
            }
            LayoutPositions.applyLayoutForElement(24);

            if (UiHelper.isVisible(promoPanel)) {
                UiHelper.setVisibilityIfChanged(cresdaIcon, View.GONE);
                UiHelper.setVisibilityIfChanged(helpIcon, View.GONE);
            }
        }
    }

    /**
     * Records the own position through SetMeSta, truncating x and y to int, and returns the
     * lng/lat pair. Notification happens only when triggerNotify or alwaysNotify is set.
     */
    public double[] setMePosition(double lng, double lat, double x, double y, int i, double h, boolean fromInit, boolean triggerNotify) {
        int iMapLev = getMapLevel();
        int iMapType = getMapType();
        double[] lnglat = new double[]{lng, lat};
        JNIOMapLib.SetMeSta(lnglat, (int) x, (int) y, iMapLev, iMapType, i, h, fromInit);

        if (triggerNotify || AppSettings.alwaysNotify) {
            // In full-map mode, or when tracking in full 3D, the position goes into coordBuffer,
            // with the third slot zeroed. This branch returns before checkBeelineNavi. coordBuffer
            // must hold at least three values.
            if (AppSettings.fullMapMode || (AppSettings.mapTrackEnabled && JNIOMapSrv.Is3DFullMode())) {
                if (!isCompassLocked || (AppSettings.mapTrackEnabled && !AppSettings.fullMapMode)) {
                    coordBuffer[0] = lnglat[0];
                    coordBuffer[1] = lnglat[1];
                    coordBuffer[2] = 0;
                    if (AppUtils.areBothFlagsSet()) {
                        // fromInit is inverted for the report, so initial positions are reported
                        // with that flag cleared.
                        oFun.reportMePosition(lng, lat, iMapLev, !fromInit);
                    }
                }
                return lnglat;
            } else {
                oFun.reportMePosition(lng, lat, iMapLev, !fromInit);
            }
        }

        checkBeelineNavi();
        return lnglat;
    }

    void postRefreshMessage2() {
        Message msg = Message.obtain();
        // Message code 701 is delivered through uiHandler, which must already exist.
        msg.what = 701;
        uiHandler.sendMessage(msg);
    }

    /**
     * The conversion prompt appears only when the configured engine type is 0 and the current
     * engine is BDB.
     */
    public void showDbConvertDialog() {
        if (JNIOMapSrv.GetMapDbEngineCfgType() != 0)
            return;
        if (JNIOMapSrv.GetMapDbEngineType() != JNIODef.DB_ENGINE_TYPE_BDB())
            return;

        String s = LangUtil.GetText("\u6570\u636e\u5e93\u683c\u5f0f\u8f6c\u6362");
        final String msg = LangUtil.GetText("\u68c0\u6d4b\u5230\u60a8\u7684\u673a\u5668\u4e0a\u5b58\u57286.0\u7248\u672c\u4e4b\u524d\u7684\u5730\u56fe\u6570\u636e\uff0c\u662f\u5426\u8981\u5c06\u5176\u8f6c\u6362\u62106.0\u7248\u672c\u7684\u65b0\u6570\u636e\u683c\u5f0f\uff1f\uff08\u65b0\u7248\u6570\u636e\u5e93\u683c\u5f0f\u5c06\u66f4\u7a33\u5b9a\uff0c\u4e0d\u4f1a\u53d1\u751f\u6570\u636e\u635f\u574f\u7684\u60c5\u51b5\uff09");
        final aldadorMapActivity _this = this;

        DialogInterface.OnClickListener listener1 = (dialog, which) -> {
            long memLen = StoragePaths.getStorageSize();

            // A negative size means the storage query failed, and conversion stops before any
            // check against the database length.
            if (memLen < 0) {
                oFun.showErrorMessage(_this, LangUtil.GetText("\u68c0\u6d4b\u78c1\u76d8\u7a7a\u95f4\u5931\u8d25"));
                return;
            }
            // keep a 200 KB margin above the current database size
            long dataLen = JNIOMapSrv.DbGetFileLen(100, 0);
            // Example: a 10485760-byte database needs more than 10690560 bytes free. Equal space
            // is refused.
            if (memLen <= dataLen + 204800L) {
                oFun.showErrorMessage(_this, LangUtil.format("%s: %s", LangUtil.GetText("\u78c1\u76d8\u7a7a\u95f4\u4e0d\u8db3"), LangUtil.GetText("\u65e0\u6cd5\u8f6c\u6362")));
                return;
            }
            // 切换数据库
            JNIOMapSrv.SetMapDbEngineType(JNIODef.DB_ENGINE_TYPE_SQLITE());
            Bundle bundle = new Bundle();
            bundle.putBoolean("bGuide", true);
            UiHelper.startActivityForDefaultResult(_this, DbCfgSqActivity.class, bundle);
        };
        DialogInterface.OnClickListener listener2 = (dialog, which) -> {
            JNIOMapSrv.SetMapDbEngineType(JNIODef.DB_ENGINE_TYPE_BDB());
            oFun.showErrorMessage(_this, LangUtil.GetText("\u7cfb\u7edf\u5c06\u7ee7\u7eed\u4f7f\u7528\u8001\u7248\u672c\u7684\u5730\u56fe\u6570\u636e\u5e93\u3002\n\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u9ad8\u7ea7\u4e2d\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u66f4\u6362\u5730\u56fe\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u65b0\u7248\u672c\u5e76\u8fdb\u884c\u6570\u636e\u8f6c\u6362\u3002"));
        };
        DialogInterface.OnClickListener listener3 = (dialog, which) -> {
            oFun.showErrorMessage(_this, LangUtil.GetText("\u7cfb\u7edf\u5c06\u7ee7\u7eed\u4f7f\u7528\u8001\u7248\u672c\u7684\u5730\u56fe\u6570\u636e\u5e93\u3002\n\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u9ad8\u7ea7\u4e2d\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u66f4\u6362\u5730\u56fe\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u65b0\u7248\u672c\u5e76\u8fdb\u884c\u6570\u636e\u8f6c\u6362\u3002"));
        };

        // Button order: the first converts, the second only shows a message, and the third writes
        // BDB as the engine type. The second leaves the engine setting untouched.
        oFun.showThreeButtonDialog(this, s, msg, listener1, LangUtil.GetText("\u8f6c\u6362"), listener3, LangUtil.GetText("\u4e0d\u8f6c\u6362"), listener2, LangUtil.GetText("\u4e0d\u518d\u63d0\u793a"));
    }

    public void hideTopIcon() {
        UiHelper.setVisibilityIfChanged(closeImage, View.INVISIBLE);
    }

    void applyTheme() {
        boolean bDark = oFun.useDarkStyle(JNIOMapSrv.IsSatelliteMap(getMapType()));
        // Theme index 1 is dark and 0 is light. The same bDark value is passed to every panel so
        // they stay consistent.
        boxButtonLeft.setTheme(bDark ? 1 : 0);
        boxButtonRight.setTheme(bDark ? 1 : 0);

        bottomLabel.setTextColor(bDark ? 0xFFDDDDDD : 0xFF9D9D9D);

        groupTopLayout.setBackgroundResource(bDark ? ResourceIds2.groupTopDarkBg : ResourceIds2.groupTopBg);
        groupMiddleLayout.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);
        layerLayout.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);
        layoutToolF.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);

        toolbarLayout2.setBackgroundResource(bDark ? ResourceIds2.groupBottomDarkBg : ResourceIds2.groupBottomBg);

        routeSearch.applyTheme(bDark);
        graphToolMenu.applyTheme(bDark);
        naviInfoPanel.applyTheme(bDark);
        routePanel.applyTheme(bDark);
        trackPlayerPanel.applyTheme(bDark);
        playbackPanel.applyTheme(bDark);
        audioRecordPanel.applyTheme(bDark);
        measurePanel.applyTheme(bDark);
        bottomBar.applyTheme(bDark);
        routePanel.applyTheme(bDark);
    }

    public void setQuickButtonVisible(boolean z) {
        // showQuickPrickButton forces the button visible whatever the argument is.
        z = z | AppSettings.showQuickPrickButton;
        UiHelper.setVisibilityIfChanged(quickButtonIcon, z ? View.VISIBLE : View.GONE);
    }

    public void updateEnterpriseLabel() {
        String sSt = JNICompFavo.GetRunStatusChar();
        boolean bVip = JNIOMapSrv.IsVip5();
        // equals is called on sSt first, so it must not be null. Empty text, "..", "...", or a
        // non-VIP5 user hides the label.
        if (sSt.equals("..") || sSt.equals("...") || sSt.isEmpty() || !bVip) {
            if (UiHelper.isVisible(enterpriseStatusText)) {
                UiHelper.setVisibilityIfChanged(enterpriseStatusText, View.GONE);
            }
            return;
        }
        if (!UiHelper.isVisible(enterpriseStatusText)) {
            UiHelper.setVisibilityIfChanged(enterpriseStatusText, View.VISIBLE);
        }
        UiHelper.setTextIfChanged(enterpriseStatusText, (LangUtil.format("%s%s", LangUtil.GetText("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u7ba1\u7406"), sSt)));
    }

    public void showAbortDialog() {
        VcOvAbort pAO = JNIOMapSrv.GetOvAbort();

        if (pAO == null) return;

        String s = MapUtils.formatDateTime(pAO.iTime, null);
        String s1 = null;
        String s2 = null;
        if (pAO.iCode == 1) {
            s1 = LangUtil.GetText("\u5185\u5b58\u5206\u914d\u5931\u8d25");
            s2 = LangUtil.format("1. %s\n2. %s", LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u5220\u9664\u90e8\u5206\u6807\u7b7e\u6216\u8005\u8bbe\u5b9a\u90e8\u4efd\u6587\u4ef6\u5939\u7684\u5c5e\u6027\u4e3a\u4e0d\u81ea\u52a8\u52a0\u8f7d"), LangUtil.GetText("\u51cf\u5c11\u770b\u56fe\u7684\u6700\u5927\u5185\u5b58\u7f13\u51b2"));
        } else {
            s1 = LangUtil.fillPlaceholders(LangUtil.GetText("\u672a\u77e5\u9519\u8bef[%1]"), pAO.iCode);
        }

        String sMsg = LangUtil.fillPlaceholders(LangUtil.GetText("\u68c0\u6d4b\u5230\u7a0b\u5e8f\u5728[%1]\u56e0\u4e3a[%2]\u539f\u56e0\u800c\u9000\u51fa"), s, s1);
        if (s2 != null) {
            sMsg += LangUtil.format("\n%s:\n%s", LangUtil.GetText("\u5efa\u8bae"), s2);
        }

        oFun.showAlertMessage(this, null, sMsg);
    }

    public void hideTopViews() {
        UiHelper.setVisibilityIfChanged(addressText, View.GONE);
        UiHelper.setVisibilityIfChanged(infoLayout, View.GONE);
    }

    public void updateUnreadBadge2() {
        int iUnCnt = JNIOMapSrv.DbGetExtDeviceMsgUnreadCnt();

        if (iUnCnt == 0 || !AppSettings.showExtDeviceBadge) {
            UiHelper.setVisibilityIfChanged(extMsgBadge, View.GONE);
            return;
        }
        UiHelper.setVisibilityIfChanged(extMsgBadge, View.VISIBLE);

        // The minimum text size for the badge image is 18 dp converted to pixels for this screen.
        int minTextSize = AppUtil.dpToPx(this, 18.0F);
        byte[] bData = JNIOMapLib.CreateNumberImg(iUnCnt, minTextSize, 0);
        AppUtils.setBackgroundFromBytes(extMsgBadge, bData, 0, 0, new int[2]);
    }

    /**
     * Stores a class, bundle and adapter and shows the side bar with both box buttons. The counts
     * 1 and 3 are set on every call.
     */
    void setPendingTarget(Class cls, Bundle bundle, TreeNode mapAdapter) {
        boxButtonLeft.setCount(1);
        boxButtonRight.setCount(3);

        UiHelper.setVisibilityIfChanged(boxButtonRight, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(boxButtonLeft, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(layoutSideBar, View.VISIBLE);
        if (AppSettings.isPad) {
            // The cast requires layoutSideBar's parent to be a PercentRelativeLayout. The 32 dp
            // top margin applies only on pads.
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) layoutSideBar.getLayoutParams();
            layoutParams.topMargin = oFun.dipToPx(this, 32.0F);
            layoutSideBar.setLayoutParams(layoutParams);
        }

        activityClass = cls;
        targetBundle = bundle;
        mapTypeAdapter = mapAdapter;
    }

    @Override
    public void onPointChanged(double lng, double lat) {
        // NaN coordinates are replaced with 0 so the compass update never receives NaN.
        if (Double.isNaN(lng)) lng = 0;
        if (Double.isNaN(lat)) lat = 0;
        dLongitude = lng;
        dLatitude = lat;
        updateCompass();
    }

    /**
     * keepSideBar leaves the side bar visible even though the target is cleared. mapTypeAdapter
     * survives when clearAdapter is false.
     */
    void clearPendingTarget(boolean clearAdapter) {
        if (!AppSettings.keepSideBar) {
            UiHelper.setVisibilityIfChanged(layoutSideBar, View.GONE);
        }
        activityClass = null;
        targetBundle = null;
        if (clearAdapter) mapTypeAdapter = null;
    }

    void resetIdObjState() {
        int iShift = JNIOMapSrv.GetIdObjShift();
        AppSettings.idObjShowing = false;

        // Shift state and the map container are cleared only when there was an update or a nonzero
        // shift. Otherwise the counter is kept.
        if (lLastUpdate != 0 || iShift != 0) {
            clearShiftState();
            UiHelper.setVisibilityIfChanged(mapContainer, View.GONE);
            AppSettings.idObjCounter = 0;
        }
        btnLocate.setVisibility(View.GONE);
        // settingsButton is hidden only if it was marked shown, and the flag is cleared with it.
        if (AppSettings.settingsButtonShown) {
            settingsButton.setVisibility(View.INVISIBLE);
            AppSettings.settingsButtonShown = false;
        }
        gestureView.setBackgroundResource(ResourceIds2.gestureViewBg);
        lastSatelliteMode = 0;
        cacheVersion = 0;
        // The zoom buttons stay only when their setting is on and the matching 3D mode is active.
        hideCompassAndZoomButton(AppSettings.show3dZoomButtons && JNIOMapSrv.Is3DFullMode());
        setZoomButtonsVisible(AppSettings.show3dPanelElev && JNIOMapSrv.Is3DMode());
    }
}
