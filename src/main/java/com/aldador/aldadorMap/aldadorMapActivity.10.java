package com.aldador.aldadorMap;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.GestureViewListener;

/**
 * Main map screen. It lays out the side panels for phone, tablet, wide and right-aligned modes,
 * and routes location, compass and map edit events to the map views.
 */
public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    public static boolean exitFlag;
    public static boolean isCompassLocked;
    public static boolean isLoggedInFlag;
    static int lastZoomLevel;
    public static boolean bPortrait = true;
    public static boolean bNavHidden;
    public static int cmdFlagsB;
    public static boolean bTrafficShown;
    public static boolean isCompassOn2;
    public static boolean isMapLoaded;
    public static boolean is3DFullActive;
    public static boolean is3DActive;
    static int cutoutInset = 0;
    static int bottomInset = 0;
    static int compassRotateState = 0;
    public static boolean dataLoaded = false;
    public static boolean bRecording = false;

    FrameLayout mapContainer;
    SeekBar scaleSeekBar;
    Button btnCompass;
    RelativeLayout bottomBar;
    public volatile double compassBearing;
    TextView altitudeText;
    TextView statusText;
    TextView coordTextB;
    /**
     * Despite its name, this holds the time in milliseconds of the last 3D view update.
     */
    double currentSpeed;
    int pendingAction;
    public boolean bAutoLogin;
    /**
     * Entries 0 and 1 feed move3DViewTo; entry 2 nonzero is passed as its flag.
     */
    public double[] coordBuffer;
    /**
     * Index 0 is the landscape top inset, index 1 the one for other orientations.
     */
    int[] topInsets;
    MapView mapView;
    Button bottomButton;
    StrokeTextView strokeLabel;
    GestureImageView leftGestureView;
    TextView infoText;
    ImageView imgIconL;
    ImageView imageView3;
    ImageView imageView1;
    ImageView historyIcon;
    ImageView choose3dIcon;
    ImageView bluetoothIcon;
    TextView speedValueText;
    Class activityClass;
    TreeNode mapTypeAdapter;
    RelativeLayout compassLayout;
    ImageView compassIcon2;
    LinearLayout layoutItemA;
    LinearLayout layoutItemB;
    LinearLayout filterLayout;
    LinearLayout bottomBar2;
    LinearLayout busLayout;
    LinearLayout bottomLayout;
    LinearLayout downloadLayout;
    LinearLayout bottomBar1;
    LinearLayout bottomSheetLayout;
    ImageView closeImage;
    public int iNetState;
    public SvSearchRoute routeSearch;
    public NaviInfoPanel busSearchHelper;
    public RoutePanel routePanel;
    public TrackPlayerPanel mapStateController;
    public BottomBar mapDownloader;
    public DesignButtonBar bottomBarHelper;
    public ObjectInfoPanel mapController;
    public TrackReplayPanel cameraController;
    public PlaybackPanel playbackPanel;
    public AudioRecordPanel audioRecorder;
    NetworkChangeReceiver mapState;
    GeoPoint locationInfo;
    double compassOrientation;
    int currentGeo;
    final Timer2.TimerListener locationCallback;
    int mapMode;
    public oGlSurfaceView glSurfaceView;
    CommandProgressDialog gpsListener;
    double dLastScale;
    double dPrevScale;

    public void updateLayoutParams() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // cutoutInset is static and read by other layout code. It is set before the null check
            // so it stays current by orientation even when the views are absent: topInsets[0] in
            // landscape, topInsets[1] otherwise.
            cutoutInset = topInsets[0];
        } else {
            cutoutInset = topInsets[1];
        }

        // Everything below dereferences the panel views, so nothing is laid out until layoutItemA
        // is set.
        if (layoutItemA == null) return;
        boolean isFullScreen = oFun.isWideLayout(this);

        int height;
        int margin;
        int gravity;
        // 일반 항목 레이아웃 크기
        RelativeLayout.LayoutParams lpThisLayout = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpThisLayout.setMargins(oFun.dip2px(this, 9), AppSettings.topBarOffset + cutoutInset, oFun.dip2px(this, 9), 0);
        if (isFullScreen) {
            lpThisLayout.width = oFun.getPanelWidth(this);
        }
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        lpThisLayout.addRule(gravity);

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            // Tablet large layout takes 6% (portrait) or 10% (landscape) of
            // getScreenSize(this)[1], but only when that beats 44dp. With 2000px it gives 120px,
            // above 88px at density 2, so 120 is used.
            int anHeight = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (anHeight > oFun.dip2px(this, 44)) {
                lpThisLayout.height = anHeight;
            }
        }
        lpThisLayout.leftMargin = oFun.dip2px(this, 9);
        lpThisLayout.rightMargin = oFun.dip2px(this, 9);
        layoutItemA.setLayoutParams(lpThisLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            int anHeight = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (anHeight > oFun.dip2px(this, 44)) {
                lp.height = anHeight;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9);
            }
            lp.leftMargin = oFun.dip2px(this, 9);
            lp.rightMargin = oFun.dip2px(this, 9);
            bottomBar2.setLayoutParams(lp);
        }

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .04f) : (int) (oFun.getScreenSize(this)[1] * .06f);
            if (height > oFun.dip2px(this, 19.5f)) {
                lp.height = height;
            }
            if (isFullScreen) {
                // Width is panel width plus 9dp minus 19.5dp. With panel 600px at density 2 that
                // is 600 + 18 - 39 = 579px.
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) - oFun.dip2px(this, 19.5f);
            }
            lp.leftMargin = oFun.dip2px(this, 21.5f);
            routeSearch.optionLayout.setLayoutParams(lp);

        }
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .04f) : (int) (oFun.getScreenSize(this)[1] * .06f);
            if (height > oFun.dip2px(this, 19.5f)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) - oFun.dip2px(this, 19.5f);
            }
            lp.leftMargin = oFun.dip2px(this, 21.5f);
            routeSearch.infoLayout.setLayoutParams(lp);

        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .10f) : (int) (oFun.getScreenSize(this)[1] * .15f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {


                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;

            }

            lp.leftMargin = oFun.dip2px(this, 9);
            lp.rightMargin = oFun.dip2px(this, 9);
            routeSearch.startRowLayout.setLayoutParams(lp);

        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .10f) : (int) (oFun.getScreenSize(this)[1] * .15f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            }

            lp.leftMargin = oFun.dip2px(this, 9);
            routeSearch.endRowLayout.setLayoutParams(lp);
        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            if (AppSettings.bAlignRight) {
                // LinearLayout params have no align-right rule, so right alignment is done with a
                // left margin. Screen 2560px minus width 636px gives 1924px.
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        filterLayout.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {

            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this);
            }


            lp.leftMargin = oFun.dip2px(this, 9);
            busSearchHelper.slidePanel.setLayoutParams(lp);
        }

        // 公交搜索按钮父布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        busLayout.setLayoutParams(lp);

        // 底部弹出布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        bottomLayout.setLayoutParams(lp);
        // 底部下载按钮
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        downloadLayout.setLayoutParams(lp);
        // 轨迹回放父布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        cameraController.panel.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        playbackPanel.panelView.setLayoutParams(lp);
        // 录音布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        audioRecorder.contentLayout.setLayoutParams(lp);

        // This row narrows to the panel only when wide and landscape; wide portrait keeps
        // MATCH_PARENT.
        lp = new LinearLayout.LayoutParams(isFullScreen && !bPortrait ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen && !bPortrait) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }

            // nudge the progress so the seek bar redraws at its new width
            int seekValue = scaleSeekBar.getProgress();
            scaleSeekBar.setProgress(seekValue + 1);
            scaleSeekBar.setProgress(seekValue - 1);
        }
        layoutItemB.setLayoutParams(lp);
        int count = 5;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            // lastZoomLevel is overwritten with the system bar height, which is then added to the
            // tab height below.
            lastZoomLevel = oFun.getSystemBarHeight(this);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .08f) : (int) (oFun.getScreenSize(this)[1] * .12f);
            height = height + lastZoomLevel;
            if (isFullScreen) {

                // lp.height is still WRAP_CONTENT (-2) here, so any positive computed height
                // passes this test.
                if (height > lp.height) {
                    lp.height = height;

                    count = AppSettings.layerType == 2 ? 4 : 5;
                    if (AppSettings.bHideLayerTab) {
                        count--;
                    }
                    // Tabs share the row equally. Count starts at 5, drops to 4 for layerType 2
                    // and loses one more when the layer tab is hidden. Example: panel width 600px
                    // plus 9dp at density 2 (18px) is 618, over 4 tabs gives 154px each.
                    lp.width = (bPortrait ? oFun.getScreenSize(this)[0] : oFun.getPanelWidth(this) + oFun.dip2px(this, 9)) / count;
                }
                if (AppSettings.layerType == 2) {
                    mapDownloader.tabLayouts[3].setVisibility(View.GONE);
                } else {
                    mapDownloader.tabLayouts[3].setVisibility(View.VISIBLE);
                }
            } else {
                lp.weight = 1;
            }
            // The same params object goes to all five tabs, so tabLayouts must hold at least five
            // entries.
            mapDownloader.tabLayouts[0].setLayoutParams(lp);
            mapDownloader.tabLayouts[1].setLayoutParams(lp);
            mapDownloader.tabLayouts[2].setLayoutParams(lp);
            mapDownloader.tabLayouts[3].setLayoutParams(lp);
            mapDownloader.tabLayouts[4].setLayoutParams(lp);

        } else {
            if (AppSettings.layerType == 2) {
                mapDownloader.tabLayouts[3].setVisibility(View.GONE);
            } else {
                mapDownloader.tabLayouts[3].setVisibility(View.VISIBLE);
            }

        }

        // 比例尺布局
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(isFullScreen && !bPortrait ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen && !bPortrait) {
            rlp.width = oFun.getPanelWidth(this);
        }
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        rlp.addRule(gravity);
        margin = oFun.dip2px(this, 93);
        rlp.setMargins(0, 0, 0, margin);
        scaleSeekBar.setLayoutParams(rlp);

        //底部地图下方显示速度的动画布局
        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            rlp.width = oFun.getPanelWidth(this);
        }

        rlp.addRule(RelativeLayout.BELOW, ViewIds.speedTextAnchor);

        rlp.leftMargin = oFun.dip2px(this, 9);
        rlp.rightMargin = oFun.dip2px(this, 9);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        rlp.addRule(gravity);
        speedValueText.setLayoutParams(rlp);

        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(oFun.dip2px(this, 9), AppSettings.topBarOffset + cutoutInset, oFun.dip2px(this, 9), 0);

        if (isFullScreen) {
            rlp.width = oFun.getPanelWidth(this);
        }
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;

        rlp.addRule(gravity);

        bottomSheetLayout.setLayoutParams(rlp);
        // The 46dp height replaces the WRAP_CONTENT height just applied.
        ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();
        layoutParams.height = oFun.dip2px(this, 46);
        bottomSheetLayout.setLayoutParams(layoutParams);
        // 底部弹出面版布局
        isFullScreen = isFullScreen && !bPortrait;
        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            rlp.width = bPortrait ? oFun.getScreenSize(this)[0] / 5 * 3 : oFun.getScreenSize(this)[0] / 18 * 8;
        }
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;

        rlp.addRule(gravity);
        bottomBar1.setLayoutParams(rlp);

    }




    public boolean checkLocationService(boolean bRefreshOnly, final int timeout) {
        aldadorMapActivity pac = this;
        boolean skipRefresh = true;
        // When the prompt is disabled this always returns true and shows nothing.
        if (AppSettings.skipLocationPrompt) return skipRefresh;

        DialogInterface.OnClickListener cancel = (DialogInterface arg0, int arg1) -> {
            AppSettings.setLocationEnabled(true);
            pac.updateTrackButtons(false);
            if (bRefreshOnly) {
                // Runs only when the user confirms. With bRefreshOnly it also sets the state flag,
                // turns navigation on if mode 0 left it off, and starts navigation with the given
                // timeout.
                pac.setStateFlags(0x10000);
                if(!AppSettings.navigationActive && AppSettings.navigationMode == 0) AppSettings.navigationActive = true;
                pac.busSearchHelper.startNavigation(timeout);
            }
        };

        oFun.showConfirmDialog(this, null, LangUtil.translate("您在定位设置页面关闭了定位服务，是否立即开启？"), cancel);
        skipRefresh = false;
        // The dialog does not block, so false means the prompt was shown, not that the user
        // declined.
        return skipRefresh;
    }

    void startLocation() {
        if (AppSettings.locationClient == null) {
            aldadorMapService.ensureStarted(getApplicationContext());
            boolean needsUpdate = AppSettings.locationClient.options.highAccuracy != AppSettings.highAccuracyLocation;
            if (needsUpdate) {
                LocationConfig.LocationOption newOption = new LocationConfig.LocationOption(true, AppSettings.highAccuracyLocation);
                AppSettings.locationClient.setOptions(newOption);
            }
            AppSettings.saveSettings();
        }
        // If starting the service left no client, log and stop; nothing after this handles a null
        // client.
        if (AppSettings.locationClient == null) {
            AppLog.logErrorObject(this, "getBtnLocation oCfg.ol == null");
            return;
        }
        if (!AppSettings.locationClient.useCached) {
            boolean flag1 = checkLocationService(false, 0);
            // The Wi-Fi tip appears only when no prompt was shown and the client reports active
            // options.
            if (flag1 && AppSettings.locationClient.hasActiveOptions()) {
                showWifiTip();
            }
        }
        setNaviMode(true);
        if(AppSettings.skipLocationCheck) {
            AppSettings.locationRequested = true;
            return;
        }
        // With skipLocationCheck the request is flagged without checking status. In GPS mode it is
        // flagged only for status 0; other modes always flag it.
        int status = getLocationStatus();
        boolean isGps = AppSettings.locationClient.isGpsMode();
        if (isGps ) {
            if(status ==0) {
                AppSettings.locationRequested = true;
            }
            return;
        }
        AppSettings.locationRequested = true;
    }

    GeoPoint getCurrentLocation() {
        GeoPoint gzinfo = null;
        if (AppSettings.locationClient != null) {
            gzinfo = AppSettings.locationClient.getLastLocation();
        }

        // With no last location from the client, fall back to the native position. Either
        // coordinate exactly 0 counts as no fix, and the result is null.
        if (gzinfo == null) {
            double ad[] = new double[2];
            int ai[] = new int[1];
            if (JNIOMapLib.GetMeSta(ad, ai) && ad[0] != 0.0D && ad[1] != 0.0D) {
                gzinfo = new GeoPoint();
                gzinfo.provider = "network";
                VcLatLng latlng = new VcLatLng();
                // ad[0] is longitude and ad[1] latitude. They are converted with GoogleLlToRealL
                // before being stored, and the point is marked "network".
                latlng.lng = ad[0];
                latlng.lat = ad[1];
                JNIOCommon.GoogleLlToRealL(latlng);
                gzinfo.accuracy = ai[0];
                gzinfo.latitude = latlng.lat;
                gzinfo.longitude = latlng.lng;
            }

        }
        return gzinfo;
    }


    public void updateServiceForeground() {
        // Does nothing until the service reports initDone == 1.
        if (aldadorMapService.initDone != 1) {
            return;
        }
        aldadorMapService ovitalmapservice = aldadorMapService.instance;

        // && binds tighter than ||, so bKeepOnlineService only keeps the service foreground while
        // one of the logins holds; each other condition keeps it on its own.
        if (AppSettings.navigationActive || AppSettings.bKeepOnlineService && (JNIOmClient.IsLogin() || JNICompFavo.IsLogin())
                || JNIOMapSrv.GetDownloadTaskCount() > 0 || bTrafficShown || isMapLoaded
                || is3DActive || is3DFullActive || isCompassOn2) {
            // On Android O and later, a disabled "channel_id_app_icon" notification clears
            // isForeground, so the next check requests foreground again through startMapService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isNotificationEnabled(this, "channel_id_app_icon") && ovitalmapservice != null && ovitalmapservice.isForeground) {
                ovitalmapservice.isForeground = false;
            }
            if (ovitalmapservice != null && !ovitalmapservice.isForeground) {
                // From Android O the service is asked via foregroundRequested and a restart; older
                // versions call startForegroundNotify directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    aldadorMapService.foregroundRequested = true;
                    startMapService();
                } else {
                    ovitalmapservice.startForegroundNotify();
                }
            }
        } else if (ovitalmapservice != null && ovitalmapservice.isForeground) {
            ovitalmapservice.stopForegroundNotify();
        }
    }





    public void onCompassRotate(double d) {

        // Rotation is ignored when turned off or while mapController.rootView or mapContainer is
        // visible.
        if (!AppSettings.bRotationOff && !UiHelper.isVisible(mapController.rootView) && !UiHelper.isVisible(mapContainer)) {
            if (!JNIOMapSrv.Is3DMode()) {
                // North-up while recording with the compass layout shown pins the 2D map to 0;
                // otherwise it follows the heading.
                mapView.setRotationTarget((float)(AppSettings.bCompassNorthUp && bRecording && UiHelper.isVisible(compassLayout) ? 0: d));
            }

            if (JNIOMapSrv.Is3DMode() && (!AppUtils.areBothFlagsSet() || !busSearchHelper.compassHidden) && glSurfaceView != null) {
                // currentSpeed holds the time in milliseconds of the last 3D update. Full 3D moves
                // are throttled to one per 200ms, other 3D rotation to one per 20ms.
                long millis = System.currentTimeMillis();
                long time = millis;

                if (JNIOMapSrv.Is3DFullMode()) {

                    int mapL = getMapLevel();

                    // Both entries 0 means coordBuffer was never filled, so it is loaded from the
                    // map center once.
                    if (coordBuffer[0] == 0 && coordBuffer[1] == 0) {
                        coordBuffer = MapHelper.getCenterLatLng(this);
                    }

                    if (!exitFlag && time-currentSpeed>200 && UiHelper.isVisible(compassLayout)) {
                        // isLoggedInFlag is consumed here: with the compass locked it refreshes
                        // the center once, then is cleared.
                        if (isCompassLocked && isLoggedInFlag) {
                            coordBuffer = MapHelper.getCenterLatLng(this);
                            isLoggedInFlag = false;
                        }
                        oFun.move3DViewTo(coordBuffer[0], coordBuffer[1], mapL, coordBuffer[2] != 0);
                        currentSpeed = time;
                    } else {
                        if (time-currentSpeed>200 && AppSettings.b3DFollow && !AppSettings.b3DFollowPaused) {

                            oFun.move3DViewTo(coordBuffer[0], coordBuffer[1], mapL, coordBuffer[2] != 0);
                            currentSpeed = time;

                        }
                    }

                } else {
                    if (time - currentSpeed > 20) {
                        // The GL view rotates the opposite way to the heading, hence -d.
                        glSurfaceView.rotateToAngleX(AppSettings.bCompassNorthUp && bRecording && UiHelper.isVisible(compassLayout) ? 0 : -d);
                        currentSpeed = time;
                    }
                }

            }
        }
    }

    public void addTempMapSign(long x, long y, int zoom, int level, int dialogId, int dialogId2) {
        AppLog.logInfo(this, LangUtil.format("%d %d %d %d", x, y, zoom, level));

        // in full 3D mode, pin the sign to the hit point on the model
        double dAlt = 0;
        boolean reset = false;
        // In full 3D mode, a model hit replaces the screen position with the hit's pixel at zoom
        // 28 and uses its altitude. Without a hit, x, y and zoom are kept and the altitude stays
        // 0.
        if(JNIOMapSrv.Is3DFullMode()) {
            VcLatLngAlt latLngAlt = new VcLatLngAlt();
            // dialogId and dialogId2 are passed unchanged to GetModelHitSta.
            reset = JNIOMapSrv.GetModelHitSta(dialogId,dialogId2,latLngAlt);
            if(reset) {
                dAlt = latLngAlt.alt;
                boolean bRealLL = !(latLngAlt.bRealLl == 0);
                VcPoint64 xy = JNIOMapSrv.LngLatToMapPixel(latLngAlt.lng, latLngAlt.lat, 28, level, bRealLL);
                x = xy.x;
                y = xy.y;
                zoom = 28;
            }
        }

        // Called before SetTmpMapSign so it runs against the state before the new sign.
        JNIOMapSrv.BakTmpObjMapSignAttr(true);

        JNIOMapLib.SetTmpMapSign(x, y, zoom, level, dAlt, -1, -1, -1, true);

        oFun.showObjectDialog(this, 7, 211);
    }

    public int getMapLevel() {
        // The GL view takes precedence over mapView; with neither present the level is 0.
        if(glSurfaceView != null) {
            return glSurfaceView.getLevel();
        }
        if (mapView == null) {
            return 0;
        }
        return mapView.getLevel();
    }

    GeoPoint getClientLocation() {
        if (AppSettings.locationClient != null) {
            return AppSettings.locationClient.getLocation();
        }
        return null;
    }

    public void resizeBottomButton() {
        ViewGroup.LayoutParams btnParams = bottomButton.getLayoutParams();
        btnParams.width = ScreenUtil.dpToPx(this, 150.0F);
        ViewGroup.LayoutParams strokeParams = strokeLabel.getLayoutParams();
        // The stroke label is kept the same 150dp width as the button.
        strokeParams.width = btnParams.width;
        strokeLabel.setLayoutParams(strokeParams);
        bottomButton.setLayoutParams(btnParams);
    }

    void deleteLastEditPoint() {
        int mode = mapMode;
        if (mode == IntConstants.MODE_NONE) {
            return;
        }
        // Shape edit modes are checked before track modes. Tracks delete with 213 and -2, shapes
        // with their own id and -1.
        if (JNIODef.IS_MAP_EDIT_SHAPE(mode)) {
            JNIOMapSrv.DelObjMapShapePoint(216, -1);
            return;
        }
        if (JNIODef.IS_MAP_EDIT_TRACK(mapMode) || mode == IntConstants.MODE_TRACK) {
            JNIOMapSrv.DelObjMapTrackPoint(213, -2);
            return;
        }
        if (mode == IntConstants.MODE_SHAPE_246 || mode == IntConstants.MODE_SHAPE_246_EX) {
            JNIOMapSrv.DelObjMapShapePoint(246, -1);
        } else if (mode == IntConstants.MODE_SHAPE_248 || mode == IntConstants.MODE_SHAPE_248_EX) {
            JNIOMapSrv.DelObjMapShapePoint(248, -1);
        } else if (mode == IntConstants.MODE_SHAPE_TYPED) {
            JNIOMapSrv.DelObjMapShapePoint(IntConstants.MODE_SHAPE_TYPED, -1);
        }
    }

    public void selectBusRoute(int tpTabid) {
        Bundle b= new Bundle();
        b.putInt("strSrhRouteType", tpTabid);
        b.putInt("idObjType", 7);
        // Request code 6 identifies this selection when the result comes back.
        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 6, b);
    }

    public int getMapHeight() {
        // Same precedence as getMapLevel: GL view height first, then mapView, else 0.
        if(glSurfaceView != null) {
            return glSurfaceView.viewHeight;
        }
        if (mapView == null) {
            return 0;
        }
        return mapView.getMapHeight();
    }

    GeoPoint getLocationInfo() {
        if (locationInfo != null) {
            return locationInfo;
        } else {
            return null;
        }
    }

    void releaseNetworkReceiver() {
        if (mapState == null) {
            return;
        } else {
            // The listener is cleared before unregistering so no further callbacks reach the
            // activity. Nulling mapState makes repeated calls no-ops.
            mapState.listener = null;
            mapState.unregister(this);
            mapState = null;
            return;
        }
    }


}
