package com.aldador.aldadorMap;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AnimationImageView;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.Wheel;

/**
 * Deprecation warnings are silenced because AbsoluteLayout, a deprecated widget, is used for two
 * overlay fields.
 */
@SuppressWarnings("deprecation")
public class aldadorMapActivity extends DebounceActivity
        implements
        View.OnClickListener,
        View.OnTouchListener,
        ResultCallback,
        StateListener,
        DialogHandler,
        IntentReceiver,
        ZoomListener,
        ShakeCallback,
        PointListener,
        GestureViewListener,
        Timer2.TimerListener,
        SeekBar.OnSeekBarChangeListener {

    static public boolean bNavHidden;
    // Wheel offsets written by the wheel move listener
    static public int cmdFlagsA;
    static public int cmdFlagsB;
    /**
     * Holds the root folder path that the WebView request filter joins with "/data/webplugin".
     */
    public static String appRootPath = "";

    LinearLayout bottomBarLayout;
    FrameLayout mapContainer;
    LinearLayout toolbarLayout;
    Button locateButton;
    Button backButton;
    LinearLayout zoomPanel;
    GestureImageView gestureView;
    LinearLayout bottomPanel;
    Button btnMapMode;
    SeekBar scaleSeekBar;
    Button btnBottomLeft;
    Button btnCompass;
    Button btnLocate;
    Button settingsButton;
    TextView scaleTextView;
    TextView coordinateTextView;
    TextView bottomLabel;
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
    ImageButton btnCenter;
    ImageButton menuButton;
    ImageButton btnSettings;
    ImageButton btnGps;
    ImageView compassImage;
    LinearLayout infoLayout;
    LinearLayout altitudeLayout;
    TextView coordTextView;
    LinearLayout dateLayout;
    TextView altitudeTextView;
    LinearLayout dateRangeLayout;
    TextView altitudeText;
    LinearLayout compassInfoLayout;
    TextView distanceTextView;
    TextView mapCoordText;
    long lStartTime;
    TextView nameTextView;
    final int dirLeft;
    final int dirRight;
    int pendingAction;
    public long lLastTime2;
    public boolean bAutoLogin;
    public int currentLevel;
    public boolean isDirty;
    public int[] colorLevels;
    public int currentMode;
    public boolean bIsRunning;
    public final int colCount;
    public final int actionPointMove;
    LinearLayout headerLayout;
    MapView mapView;
    MapEyeView mapEyeView;
    RelativeLayout layoutMapRoot;
    LinearLayout leftPanel;
    SizeLinearLayout layoutSizeContainer;
    LinearLayout rightPanel;
    RelativeLayout compassLayout2;
    RelativeLayout bottomLayout2;
    LinearLayout bottomLayout3;
    LinearLayout badgeContainer;
    LinearLayout layerLayout;
    LinearLayout layoutToolF;
    LinearLayout bottomPanel2;
    LinearLayout layoutRight;
    BadgeView badgeMessage;
    BadgeView badgeBottomView;
    ImageView arrowImageView;
    ImageView crossImageView;
    BadgeView alertBadge;
    AnimationImageView aivLoading;
    Button bottomButton;
    StrokeTextView strokeLabel;
    ImageView gpsImage;
    ImageView imgToolB;
    ImageView chooseMapIcon;
    ImageView compassIcon;
    ImageView imgToolE;
    ImageView downIcon;
    ImageView btnMapLayer;
    ImageView compassDial;
    TextView angleText;
    ImageView batteryIcon;
    ImageView gpsIcon;
    ImageView audioIcon;
    TextView cityTextView;
    TextView dateTextView;
    TextView hintText;
    TextView infoText4;
    TextView humidityTextView;
    TextView infoText6;
    ImageView imgToolK;
    TextView addressTextView;
    TextView districtTextView;
    GestureImageView leftGestureView;
    GestureImageView rightGestureView;
    RelativeLayout gestureLayout;
    TextView labelH;
    TextView infoText;
    ImageView compassBtn;
    ImageView bookmarkImage;
    ImageView compassIcon2;
    ImageView imgIconD;
    ImageView imgIconE;
    ImageView gpsIcon2;
    ImageView imageView1;
    ImageView beelineIcon;
    ImageView bluetoothIcon;
    ImageView choose3dIcon;
    ImageView imageView3;
    ImageView imgIconL;
    ImageView compassIconView;
    ImageView clearIcon;
    ImageView altitudeIcon;
    ImageView imgIconP;
    ImageView centerImage;
    ImageView imageView6;
    ImageView imageView7;
    ImageView compassImage2;
    ImageView imgIconU;
    ImageView imgIconV;
    ImageView clearImage;
    ImageView cresdaIconA;
    ImageView cresdaIconB;
    ImageView cresdaIconC;
    ImageView compassIconB;
    ImageView copyImage;
    ImageView helpIcon;
    ImageView buyIcon;
    ImageView imgIconAe;
    ImageView imgIconAf;
    ImageView distanceImage;
    ImageView areaImage;
    ImageView clearIconB;
    ImageView angleImage;
    ImageView directionImage;
    ImageView gridImage;
    ImageView imgIconAm;
    TextView speedValueText;
    TextView distanceValueText;
    TextView durationValueText;
    TextView bearingValueText;
    RelativeLayout exitOverlay;
    TextView markerTitleText;
    TextView markerSubtitleText;
    LinearLayout layoutSideBar;
    MyBoxTextButton boxButtonLeft;
    MyBoxTextButton boxButtonRight;
    Class<?> activityClass;
    RelativeLayout compassLayout;
    public RotationImageView rotationImage;
    ImageView closeImage;
    TextView addressTextView2;
    RotationView rotationViewA;
    RotationView rotationView;
    LinearLayout bottomPanel3;
    ImageView toolIconLeft;
    ImageView compassIcon3;
    ImageView deleteIcon;
    ImageView editIcon;
    ImageView toolIconRight;
    ImageView backImage;
    ImageView backIcon;
    LinearLayout layoutItemA;
    LinearLayout layoutItemB;
    LinearLayout filterLayout;
    LinearLayout bottomBar2;
    LinearLayout historyLayout;
    LinearLayout busLayout;
    LinearLayout downloadLayout;
    LinearLayout bottomLayout;
    LinearLayout bottomSheetLayout;
    LinearLayout layoutItemJ;
    LinearLayout optionPanel;
    LinearLayout actionPanel;
    LinearLayout feedbackLayout;
    AbsoluteLayout overlayLayout2;
    AbsoluteLayout absoluteOverlayLayout;
    TextView eventTimeText;
    TextView fileSizeText;
    StrokeTextView strokeLabel2;
    ImageView historyIcon;
    LinearLayout timelinePanel;
    LinearLayout downloadPanel;
    LinearLayout dateRangePanel;
    GestureLinearLayout gestureLayoutA;
    GestureLinearLayout gestureLayout2;
    TextView dateText;
    TextView startDateText;
    TextView coordText;
    ImageView beelineIconView;
    ImageView historyNextIcon;
    ImageView historyNextIconB;
    ImageView iconViewE;
    ImageView historyToggleIcon;
    GeHisToolView geHisToolView;
    TextView gpsInfoText;
    TextView latText;
    TextView altitudeInfoText;
    ImageView gridToggleImage;
    ImageView arrowImage1;
    long lastUpdateTime2;

    /**
     * This must run after the content view is set and before any field below is used. Several
     * lookups are dereferenced right away to attach listeners, so a null result throws here.
     */
    void findViews() {
        layoutMapRoot = findViewById(R.id.layoutMapRoot);
        leftPanel = findViewById(R.id.leftPanel);
        rightPanel = findViewById(R.id.rightPanel);
        compassLayout2 = findViewById(R.id.compassLayout2);
        bottomLayout2 = findViewById(R.id.bottomLayout2);
        bottomLayout3 = findViewById(R.id.bottomLayout3);
        badgeContainer = findViewById(R.id.badgeContainer);
        layerLayout = findViewById(R.id.layerLayout);
        layoutToolF = findViewById(R.id.layoutToolF);
        bottomPanel2 = findViewById(R.id.bottomPanel2);
        layoutRight = findViewById(R.id.layoutRight);
        nameTextView = findViewById(R.id.nameTextView);
        headerLayout = findViewById(R.id.headerLayout);
        mapView = findViewById(R.id.mapView);
        mapEyeView = findViewById(R.id.mapEyeView);
        badgeMessage = findViewById(R.id.badgeMessage);
        badgeBottomView = findViewById(R.id.badgeBottomView);
        arrowImageView = findViewById(R.id.arrowImageView);
        crossImageView = findViewById(R.id.crossImageView);
        bottomBarLayout = findViewById(R.id.bottomBarLayout);
        alertBadge = findViewById(R.id.alertBadge);
        aivLoading = findViewById(R.id.aivLoading);
        bottomButton = findViewById(R.id.bottomButton);
        strokeLabel = findViewById(R.id.strokeLabel);
        gpsImage = findViewById(R.id.gpsImage);
        imgToolB = findViewById(R.id.imgToolB);
        chooseMapIcon = findViewById(R.id.chooseMapIcon);
        compassIcon = findViewById(R.id.compassIcon);
        imgToolE = findViewById(R.id.imgToolE);
        btnMapLayer = findViewById(R.id.btnMapLayer);
        compassDial = findViewById(R.id.compassDial);
        angleText = findViewById(R.id.angleText);
        batteryIcon = findViewById(R.id.batteryIcon);
        gpsIcon = findViewById(R.id.gpsIcon);
        audioIcon = findViewById(R.id.audioIcon);
        imgToolK = findViewById(R.id.imgToolK);
        cityTextView = findViewById(R.id.cityTextView);
        dateTextView = findViewById(R.id.dateTextView);
        hintText = findViewById(R.id.hintText);
        infoText4 = findViewById(R.id.infoText4);
        humidityTextView = findViewById(R.id.humidityTextView);
        infoText6 = findViewById(R.id.infoText6);
        addressTextView = findViewById(R.id.addressTextView);
        districtTextView = findViewById(R.id.districtTextView);
        leftGestureView = findViewById(R.id.leftGestureView);
        btnCompass = findViewById(R.id.btnCompass);
        rightGestureView = findViewById(R.id.rightGestureView);
        gestureLayout = findViewById(R.id.gestureLayout);
        labelH = findViewById(R.id.labelH);
        infoText = findViewById(R.id.infoText);
        compassBtn = findViewById(R.id.compassBtn);
        compassIcon2 = findViewById(R.id.compassIcon2);
        bookmarkImage = findViewById(R.id.bookmarkImage);
        imgIconD = findViewById(R.id.imgIconD);
        altitudeIcon = findViewById(R.id.altitudeIcon);
        imgIconL = findViewById(R.id.imgIconL);
        compassIconView = findViewById(R.id.compassIconView);
        clearIcon = findViewById(R.id.clearIcon);
        imgIconP = findViewById(R.id.imgIconP);
        centerImage = findViewById(R.id.centerImage);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        imgIconU = findViewById(R.id.imgIconU);
        compassImage2 = findViewById(R.id.compassImage2);
        imgIconV = findViewById(R.id.imgIconV);
        clearImage = findViewById(R.id.clearImage);
        cresdaIconA = findViewById(R.id.cresdaIconA);
        cresdaIconB = findViewById(R.id.cresdaIconB);
        cresdaIconC = findViewById(R.id.cresdaIconC);
        compassIconB = findViewById(R.id.compassIconB);
        copyImage = findViewById(R.id.copyImage);
        helpIcon = findViewById(R.id.helpIcon);
        buyIcon = findViewById(R.id.buyIcon);
        imgIconAe = findViewById(R.id.imgIconAe);
        imgIconAf = findViewById(R.id.imgIconAf);
        distanceImage = findViewById(R.id.distanceImage);
        areaImage = findViewById(R.id.areaImage);
        clearIconB = findViewById(R.id.clearIconB);
        angleImage = findViewById(R.id.angleImage);
        directionImage = findViewById(R.id.directionImage);
        gridImage = findViewById(R.id.gridImage);
        imgIconAm = findViewById(R.id.imgIconAm);
        imgIconE = findViewById(R.id.imgIconE);
        gpsIcon2 = findViewById(R.id.gpsIcon2);
        imageView1 = findViewById(R.id.imageView1);
        bluetoothIcon = findViewById(R.id.bluetoothIcon);
        beelineIcon = findViewById(R.id.beelineIcon);
        choose3dIcon = findViewById(R.id.choose3dIcon);
        imageView3 = findViewById(R.id.imageView3);
        speedValueText = findViewById(R.id.speedValueText);
        distanceValueText = findViewById(R.id.distanceValueText);
        durationValueText = findViewById(R.id.durationValueText);
        bearingValueText = findViewById(R.id.bearingValueText);
        exitOverlay = findViewById(R.id.exitOverlay);
        markerTitleText = findViewById(R.id.markerTitleText);
        markerSubtitleText = findViewById(R.id.markerSubtitleText);
        layoutSideBar = findViewById(R.id.layoutSideBar);
        boxButtonLeft = findViewById(R.id.boxButtonLeft);
        boxButtonRight = findViewById(R.id.boxButtonRight);
        compassLayout = findViewById(R.id.compassLayout);
        rotationImage = findViewById(R.id.rotationImage);
        // The rotation views report touches to this activity through its View.OnTouchListener
        // implementation.
        rotationImage.setOnTouchListener(this);
        closeImage = findViewById(R.id.closeImage);
        addressTextView2 = findViewById(R.id.addressTextView2);
        rotationViewA = findViewById(R.id.rotationViewA);
        rotationView = findViewById(R.id.rotationView);
        rotationViewA.setOnTouchListener(this);
        rotationView.setOnTouchListener(this);
        infoLayout = findViewById(R.id.infoLayout);
        altitudeLayout = findViewById(R.id.altitudeLayout);
        coordTextView = findViewById(R.id.coordTextView);
        altitudeTextView = findViewById(R.id.altitudeTextView);
        altitudeText = findViewById(R.id.altitudeText);
        compassInfoLayout = findViewById(R.id.compassInfoLayout);
        distanceTextView = findViewById(R.id.distanceTextView);
        mapCoordText = findViewById(R.id.mapCoordText);
        bottomPanel3 = findViewById(R.id.bottomPanel3);
        toolIconLeft = findViewById(R.id.toolIconLeft);
        compassIcon3 = findViewById(R.id.compassIcon3);
        deleteIcon = findViewById(R.id.deleteIcon);
        editIcon = findViewById(R.id.editIcon);
        toolIconRight = findViewById(R.id.toolIconRight);
        mapContainer = findViewById(R.id.mapContainer);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        locateButton = findViewById(R.id.locateButton);
        btnLocate = findViewById(R.id.btnLocate);
        settingsButton = findViewById(R.id.settingsButton);
        backButton = findViewById(R.id.backButton);
        gestureView = findViewById(R.id.gestureView);
        btnMapMode = findViewById(R.id.btnMapMode);
        btnBottomLeft = findViewById(R.id.btnBottomLeft);
        scaleTextView = findViewById(R.id.scaleTextView);
        coordinateTextView = findViewById(R.id.coordinateTextView);
        bottomLabel = findViewById(R.id.bottomLabel);
        imgAdvertBadge = findViewById(R.id.imgAdvertBadge);
        arrowImage5 = findViewById(R.id.arrowImage5);
        backImage = findViewById(R.id.backImage);
        backIcon = findViewById(R.id.backIcon);
        layoutItemA = findViewById(R.id.layoutItemA);
        layoutItemB = findViewById(R.id.layoutItemB);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        filterLayout = findViewById(R.id.filterLayout);
        bottomBar2 = findViewById(R.id.bottomBar2);
        historyLayout = findViewById(R.id.historyLayout);
        busLayout = findViewById(R.id.busLayout);
        downloadLayout = findViewById(R.id.downloadLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        layoutItemJ = findViewById(R.id.layoutItemJ);
        optionPanel = findViewById(R.id.optionPanel);
        actionPanel = findViewById(R.id.actionPanel);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        overlayLayout2 = findViewById(R.id.overlayLayout2);
        absoluteOverlayLayout = findViewById(R.id.absoluteOverlayLayout);
        // These two lookups are scoped to absoluteOverlayLayout, so only views inside that overlay
        // are found. If the overlay is missing from the layout, this line throws.
        layoutSizeContainer = absoluteOverlayLayout.findViewById(R.id.layoutSizeContainer);
        downIcon = absoluteOverlayLayout.findViewById(R.id.downIcon);
        eventTimeText = findViewById(R.id.eventTimeText);
        fileSizeText = findViewById(R.id.fileSizeText);
        strokeLabel2 = findViewById(R.id.strokeLabel2);
        historyIcon = findViewById(R.id.historyIcon);
        timelinePanel = findViewById(R.id.timelinePanel);
        downloadPanel = findViewById(R.id.downloadPanel);
        dateLayout = findViewById(R.id.dateLayout);
        dateRangeLayout = findViewById(R.id.dateRangeLayout);
        beelineIconView = findViewById(R.id.beelineIconView);
        historyNextIcon = findViewById(R.id.historyNextIcon);
        historyNextIconB = findViewById(R.id.historyNextIconB);
        iconViewE = findViewById(R.id.iconViewE);
        historyToggleIcon = findViewById(R.id.historyToggleIcon);
        dateRangePanel = findViewById(R.id.dateRangePanel);
        gestureLayoutA = findViewById(R.id.gestureLayoutA);
        gestureLayout2 = findViewById(R.id.gestureLayout2);
        dateText = findViewById(R.id.dateText);
        startDateText = findViewById(R.id.startDateText);
        coordText = findViewById(R.id.coordText);
        geHisToolView = findViewById(R.id.geHisToolView);
        arrowImage4 = findViewById(R.id.arrowImage4);
        latText = findViewById(R.id.latText);
        gridToggleImage = findViewById(R.id.gridToggleImage);
        arrowImage1 = findViewById(R.id.arrowImage1);
        zoomPanel = findViewById(R.id.zoomPanel);
        bottomPanel = findViewById(R.id.bottomPanel);
        scaleSeekBar = findViewById(R.id.scaleSeekBar);
        // Progress is reset before the listener is attached. This way the reset does not fire
        // onProgressChanged on this activity.
        scaleSeekBar.setProgress(0);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        arrowImage2 = findViewById(R.id.arrowImage2);
        arrowImage3 = findViewById(R.id.arrowImage3);
        gpsInfoText = findViewById(R.id.gpsInfoText);
        latText = findViewById(R.id.latText);
        altitudeInfoText = findViewById(R.id.altitudeInfoText);
        bottomBar = findViewById(R.id.bottomBar);
        statusText = findViewById(R.id.statusText);
        coordTextB = findViewById(R.id.coordTextB);
        closeButton = findViewById(R.id.closeButton);
        toolbarLayout2 = findViewById(R.id.toolbarLayout2);
        btnRouteEnd = findViewById(R.id.btnRouteEnd);
        actionButton = findViewById(R.id.actionButton);
        webView = findViewById(R.id.webView);
        // Page script reaches JsBridge under the name "interactiveForAndroid". This only works
        // because JavaScript is enabled a few lines below, before anything is loaded.
        webView.addJavascriptInterface(new JsBridge(), "interactiveForAndroid");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages loaded from file URLs may not read other files or other origins through script.
        // File access itself stays on, so the plugin pages can still be loaded.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Only local files under the web plugin folder may be loaded
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                String szPath = request.getUrl().toString();
                if (!szPath.startsWith("file://")) {
                    // A response with null MIME type, encoding and data is returned instead of
                    // calling super. This stops the WebView from fetching any non-file URL on its
                    // own.
                    return new WebResourceResponse(null, null, null);
                }
                // replace removes every occurrence of the scheme text, not just the leading one.
                // What remains is compared as a plain filesystem path string.
                String szFilePath = szPath.replace("file://", "");
                // The allowed prefix is rebuilt from appRootPath on every request. appRootPath
                // must already hold the app's root folder before any page loads, or the check
                // compares against the wrong prefix.
                if (szFilePath.startsWith(appRootPath + "/data/webplugin")) {
                    return super.shouldInterceptRequest(view, request);
                }
                return new WebResourceResponse(null, null, null);
            }
        });
        overlayLayout = findViewById(R.id.overlayLayout);
        wheelView = findViewById(R.id.wheelView);
        // The overlay with the wheel starts out hidden. Only a change of visibility is applied.
        UiHelper.setVisibilityIfChanged(overlayLayout, View.GONE);
        btnCenter = findViewById(R.id.btnCenter);
        compassImage = findViewById(R.id.compassImage);
        menuButton = findViewById(R.id.menuButton);
        btnSettings = findViewById(R.id.btnSettings);
        btnGps = findViewById(R.id.btnGps);
        wheelView.setOnMyWheelMoveListener((id, type, degree, strength) -> {
            // Both offsets are cleared first because every branch adds to them with +=. Without
            // the reset, values would pile up across wheel events.
            cmdFlagsB = 0;
            cmdFlagsA = 0;
            // The strength goes to the native side before the offsets are recomputed. The map
            // refresh at the end then sees both the new speed and the new offsets.
            JNIOm3d.SetModelShowModeSpeed(strength);
            // Split the wheel angle into two offsets, one quadrant at a time
            if (degree <= 90) {
                // Worked example: degree 45 gives A += 50 * 0.5 = 25 and B += 25, and B later
                // becomes -25. Degree 0 gives A = 50 and B = 0. Both fields are ints, so each
                // compound assignment truncates the float result toward zero.
                cmdFlagsA += 50 * (1 - degree / 90f);
                cmdFlagsB += 50 * (degree / 90f);
            } else if (90 < degree && degree <= 180) {
                // The angle is rebased into 0..90 within this quadrant. At degree 180 it becomes
                // 90, so B += 0 and A += -50.
                degree -= 90;
                cmdFlagsB += 50 * (1 - degree / 90f);
                cmdFlagsA += 50 * (-degree / 90f);
            } else if (180 < degree && degree <= 270) {
                // At degree 270 it becomes 90, so A += 0 and B += -50. After the negation below, B
                // ends up as 50.
                degree -= 180;
                cmdFlagsA += 50 * (-(1 - degree / 90f));
                cmdFlagsB += 50 * (-degree / 90f);
            } else if (270 < degree && degree <= 360) {
                // At degree 360 it becomes 90, so B += 0 and A += 50, which matches degree 0 apart
                // from A.
                degree -= 270;
                cmdFlagsB += 50 * (-(1 - degree / 90f));
                cmdFlagsA += 50 * (degree / 90f);
            }
            // B is negated only after the quadrant math, so every branch's sign for B is flipped
            // here. Degree 90 ends with B = -50.
            cmdFlagsB = -cmdFlagsB;
            // The refresh runs after both offsets are final, so the redraw never reads
            // half-updated values.
            oFun.refreshMapView();
        });
    }

    public void onMapRefresh() {
    }

    /**
     * Does nothing unless the native side returns a follow state with a positive zoom level. A
     * level of 0 or below never moves the map.
     */
    public void moveToFollowPosition() {
        VcLatLngLv stLv = JNIOCommon.CheckSetFollowSta();
        if (stLv == null) {
            return;
        }
        if (stLv.iLevel <= 0) {
            return;
        }
        oFun.moveToLatLng(stLv.lng, stLv.lat, stLv.iLevel, false, false);
    }

    public void showFollowBar() {
        UiHelper.setVisibilityIfChanged(addressTextView2, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(infoLayout, View.VISIBLE);
    }

    /**
     * Returns false only when the native check reports 0. Every other code, including the two
     * error codes and any unknown value, returns true, meaning the input was dealt with here.
     */
    boolean handleLatLngResult(byte[] pszPoint) {
        VcLatLngLr stLr = new VcLatLngLr();
        int iRet = JNIOCommon.JudgeGetLatlgnNumber(pszPoint, stLr);
        switch (iRet) {
            case 0:
                return false;
            case 1:
                // Action code 2 stores the point as route point 1 and code 3 as route point 2.
                // Other codes only show the point.
                if (AppUtils.pendingActionCode == 2 || AppUtils.pendingActionCode == 3) {
                    int routeIdx = (AppUtils.pendingActionCode == 3) ? 2 : 1;
                    if (stLr.bRealLl) {
                        // Real coordinates are converted into the map's system before they are
                        // stored. The flag is then cleared, so the dialog and map sign below treat
                        // the point as already converted.
                        MapUtils.realToGoogleLatLng(stLr);
                        stLr.bRealLl = false;
                    }
                    routeSearch.setPointCoords(routeIdx, stLr.lng, stLr.lat, DataUtils.bytesToString(pszPoint));
                }
                oFun.showLatLngDialog(stLr.lng, stLr.lat, 0, getMapType(), stLr.bRealLl, false);
                JNIOMapSrv.SetTmpMapSignAndShowLL2(stLr.lat, stLr.lng, stLr.bRealLl, 0, -1, -1, DataUtils.bytesToString(pszPoint), 1, "", true);
                // The pending action is cleared only after a successful parse. After an error
                // message it stays set, so a later input can still fill the route point.
                AppUtils.pendingActionCode = 0;
                break;
            case -1:
                oFun.showMessage(this, null, LangUtil.translate("大陆地区不支持解析WGS84坐标"));
                break;
            case -2:
                oFun.showMessage(this, null, LangUtil.translate("大陆地区不支持解析经纬度"));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * naviStopped is set and the track is hidden even when navigation was not active. The rest
     * runs only once per active session, because naviActive is cleared right after the check.
     */
    public void resetNaviState() {
        AppSettings.naviStopped = true;
        if (AppSettings.mapTrackEnabled) {
            mapController.hide();
        }
        if (!AppSettings.naviActive) return;
        AppSettings.naviActive = false;
        currentGeo = 0;
        gpsFixQuality = 0;
        lLastTime2 = 0;
        UiHelper.setVisibilityIfChanged(imgToolK, View.GONE);
        // When the track is shown and the two flags are not both set, the map always returns to
        // the last position, even if keepMapPosition is set. The method stops after the navigation
        // view is reset.
        if (AppSettings.mapTrackEnabled && !AppUtils.areBothFlagsSet()) {
            AppSettings.followPending = true;
            AppUtils.gotoLastStaPosition(0L);
            resetNavigationView();
            return;
        }
        if (AppUtils.areBothFlagsSet() || AppSettings.followPending || JNIOMapSrv.IsBeelineNaviMode() || AppSettings.routeNaviMode) {
            if (!AppSettings.keepMapPosition) {
                AppUtils.gotoLastStaPosition(0L);
            }
        } else {
            // With no route, beeline or follow state, the map zooms to the follow target only
            // while audio is enabled and the map position is not kept.
            if (!AppUtils.audioEnabled) return;
            if (!AppSettings.keepMapPosition) {
                zoomToFollowTarget();
            }
        }
    }
}
