package com.aldador.aldadorMap;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;
import java.util.ArrayList;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity2 implements View.OnClickListener, View.OnTouchListener,
        ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener,
        GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    public static ArrayList activityList;
    public static boolean bPortrait = true;
    public static boolean bNavHidden;
    public static int commandFlags;
    public static int scrollStepY;
    public static double compassOffset;
    public static boolean bTrafficShown;
    public static Byte cachedFlag = (byte) 0;
    static int cutoutInset = 0;
    static int bottomPanelHeight = 0;
    static int bottomPanelWidth = 0;
    static boolean bFirstLoad = true;
    public static boolean bRecording = false;
    static long lastTime = 0L;
    static long lastUpdate = 0L;
    public static boolean bPendingDialog = false;
    Button actionButton;
    TextView eventTimeText;
    public boolean bZoomIn;
    RelativeLayout bottomLayout2;
    TextView fileSizeText;
    LinearLayout layoutItemA;
    Button bottomButton;
    boolean bSyncing;
    double dLastScale;
    private float fAlpha;
    long lRefresh;
    final int actionPointMove;
    final int actionTrackEdit;
    final int actionDesignSave;
    final int actionCresdaOrder;
    final int actionMeasure;
    final int actionSelect;
    int mapMode;
    public long lLastTime2;
    public boolean bNavigating;
    public int pendingAction;
    public boolean bSatellite;
    public int[] colorLevels;
    public boolean bAutoLogin;
    public final int contentHeight;
    public final int defaultPixelSize;
    public final int baseHeight;
    public final int baseDpi;
    public final int defaultHeight;
    public final int mapMinY;
    public final int mapMaxY;
    String gpsSourceName;
    boolean bLocked;
    public boolean bUploadPaused;
    MapView mapView;
    MapEyeView mapEyeView;
    RelativeLayout mapContainer;
    LinearLayout layoutMainUI;
    LinearLayout layoutRight;
    Button btnMapLayer;
    StrokeTextView strokeLabel;
    ImageView historyIcon;
    TextView statusText;
    TextView cityTextView;
    GestureImageView leftGestureView;
    ImageView mapTypeIcon;
    ImageView compassBtn;
    ImageView compassImage2;
    ImageView compassBtn2;
    ImageView gpsIcon2;
    RelativeLayout exitOverlay;
    Class activityClass;
    ImageView closeImage;
    RotationView rotationView;
    LinearLayout layoutItemB;
    LinearLayout bottomLayout;
    LinearLayout bottomPanel;
    TextView upperInfoText;
    TextView lowerInfoText;
    ImageView arrowImage3;
    LinearLayout layoutMainContent;
    ImageView arrowImage5;
    long lStartTime;
    TextView gpsInfoText;
    ImageView beelineIconView;
    public int currentLevel;
    public Handler uiHandler;
    Timer refreshTimer;
    private float compassScale;
    public SvSearchRoute routeSearch;
    public DirectionsPanel directionsPanel;
    public MeasureTool measureTool;
    public StatusPanel statusPanel;
    public ToolButtons toolButtons;
    public MapController mapController;
    public CameraController cameraController;
    public InfoPanel infoPanel;
    public AudioRecorder audioRecorder;
    public volatile double dLatitude;
    int retryCount;
    long lastClickTime;
    String extraPath;
    boolean bSearchBarShown;
    int mapLayerMode;
    boolean bLayerChanged;
    long cameraClickTime;
    int cameraButtonState;
    public oGlSurfaceView glSurfaceView;
    CommandProgressDialog progressDialog;
    LayerState layerState;
    double currentSpeed;

    public void layoutBottomPanel() {
        // Posted so the sizes are read after the next layout pass; before the panel is laid out,
        // getHeight and getWidth return 0 and every inset below would collapse.
        bottomPanel.post(new Runnable() {
            @Override
            public void run() {
                aldadorMapActivity.bottomPanelHeight = aldadorMapActivity.this.bottomPanel.getHeight();
                aldadorMapActivity.bottomPanelWidth = aldadorMapActivity.this.bottomPanel.getWidth();
                // In landscape with a navigation bar, the bar's height is subtracted from the
                // panel height. For example, a 300 px panel with a 120 px bar leaves a 180 px
                // inset, and in portrait the full 300 px is used.
                int bottomInset = aldadorMapActivity.bottomPanelHeight
                        - (!aldadorMapActivity.bPortrait && oFun.hasNavigationBar(aldadorMapActivity.this)
                        ? oFun.getNavigationBarHeight(aldadorMapActivity.this) : 0);
                // The side inset covers the cutout plus the configured extra inset, unless side
                // insets are switched off.
                int sideInset = aldadorMapActivity.cutoutInset + AppConfig.extraInset;
                if (AppConfig.bHideSideInset) {
                    sideInset = 0;
                }
                if (AppConfig.bCompactMode) {
                    aldadorMapActivity activity = aldadorMapActivity.this;
                    // In compact mode the top inset grows by 45 dp only while the search bar is
                    // shown. The map gets no bottom padding here, so the panel overlaps it.
                    int topInset = (!activity.bSearchBarShown ? aldadorMapActivity.cutoutInset
                            : oFun.dpToPx(activity, 45.0F) + aldadorMapActivity.cutoutInset) + AppConfig.extraInset;
                    if (aldadorMapActivity.bPortrait) {
                        aldadorMapActivity.this.mapContainer.setPadding(0, topInset, 0, 0);
                    } else {
                        aldadorMapActivity.this.mapContainer.setPadding(sideInset, topInset, sideInset, 0);
                    }
                    // Called only after the new padding is set, so that listeners see the final
                    // map area.
                    aldadorMapActivity.this.onMapPaddingChanged();
                } else {
                    // Outside compact mode the 45 dp top bar is always reserved, and the bottom
                    // padding keeps the map clear of the panel.
                    int topInset = oFun.dpToPx(aldadorMapActivity.this, 45.0F) + sideInset;
                    if (aldadorMapActivity.bPortrait) {
                        aldadorMapActivity.this.mapContainer.setPadding(0, topInset, 0, bottomInset);
                    } else {
                        aldadorMapActivity.this.mapContainer.setPadding(sideInset, topInset, sideInset, bottomInset);
                    }
                    aldadorMapActivity.this.onMapPaddingChanged();
                }
                // Gets the same side inset that was used for the map padding, so the side controls
                // line up with the map edge.
                oFun.applySideInset(aldadorMapActivity.this, sideInset, aldadorMapActivity.bPortrait);
                int[] margins = new int[4];
                // Both buttons share one margin set. It is loaded fresh on each call, so the
                // bottom inset added below never builds up over repeated layouts.
                ViewMargins.load(28, margins);
                if (!AppConfig.bCompactMode && (!oFun.isLargeScreen(aldadorMapActivity.this) || aldadorMapActivity.bPortrait
                        || AppConfig.bActivityInMultiWin)) {
                    // Margins are in dp, but the inset is in px, so it is converted first. The
                    // inset is added only where the panel sits under the map: not compact mode,
                    // and a small screen, portrait, or multi-window.
                    margins[3] += oFun.pxToDp(aldadorMapActivity.this, bottomInset);
                }
                ViewMargins.apply(aldadorMapActivity.this.strokeLabel, margins);
                ViewMargins.apply(aldadorMapActivity.this.btnMapLayer, margins);
                // The info texts use a fixed base margin set. Index 3 takes the same bottom-inset
                // adjustment as the buttons above.
                int[] infoMargins = {2, 50, 1, 33};
                if (!AppConfig.bCompactMode) {
                    if (!oFun.isLargeScreen(aldadorMapActivity.this) || aldadorMapActivity.bPortrait
                            || AppConfig.bActivityInMultiWin) {
                        infoMargins[3] += oFun.pxToDp(aldadorMapActivity.this, bottomInset);
                    }
                    if (oFun.isLargeScreen(aldadorMapActivity.this) && !aldadorMapActivity.bPortrait
                            && !AppConfig.bActivityInMultiWin) {
                        infoMargins[0] = 0;
                        // On a large screen in landscape outside multi-window, the panel sits
                        // beside the map, so the text is moved past it by 1.1 times the panel
                        // width. For example, a 400 px panel gives an offset of 440 px, then
                        // converted to dp.
                        infoMargins[1] = oFun.pxToDp(aldadorMapActivity.this,
                                (int) (aldadorMapActivity.bottomPanelWidth * 1.1));
                    }
                }
                ViewMargins.apply(aldadorMapActivity.this.lowerInfoText, infoMargins);
                // the upper text sits 12 above the lower one
                infoMargins[3] += 12;
                ViewMargins.apply(aldadorMapActivity.this.upperInfoText, infoMargins);
            }
        });
    }

    public void resetCompass() {
        // The compass is set before the mode check, so both branches and the posted action see the
        // new value.
        JNIOMapLib.SetCompass(-7.0);
        if (JNIOMapSrv.IsBeelineNaviMode()) {
            setNaviMode(true);
            refreshNaviInfo();
            // Runs 200 ms later on the looper of the calling thread. In 3D mode it only redraws,
            // skipping the layer restore, the button updates and entering the navigation view.
            new Handler().postDelayed(() -> {
                if (JNIOMapSrv.Is3DMode()) {
                    redrawMap();
                    return;
                }
                if (AppConfig.bRestoreLayers) {
                    restoreLayers(true);
                    refreshLayerButtons();
                }
                updateCompassButton();
                updateLocateButton();
                mapView.enterNaviView();
                redrawMap();
            }, 200L);
        } else {
            updateCompassButton();
            updateZoomButtons();
            updateScaleView();
            updateLocateButton();
            mapView.exitNaviView();
        }
        // Sent in both branches, so message 707 applies the navigation view through the UI handler
        // whether or not beeline mode is on.
        sendMsg(707);
    }

    void initHandler() {
        // The handler is bound to the looper of the thread that calls initHandler. Cases that
        // return early skip the super.handleMessage call at the end.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                switch (what) {
                    case 4: {
                        AppLog.debug(this, "MSG_NEW_ROUTE_INFO");
                        // The route toast is shown only when no route callback is registered.
                        if (MapGlobals.routeCallback == null) {
                            oFun.showToast(aldadorMapActivity.this, LangUtil.translate("\u641c\u7d22\u7ebf\u8def\u6210\u529f"));
                        }
                        aldadorMapActivity.this.mapView.reloadRoutes();
                        if (AppConfig.eagleEyeCfg.iType != 0 && UiHelper.isVisible(aldadorMapActivity.this.mapEyeView)) {
                            aldadorMapActivity.this.mapEyeView.refreshView();
                        }
                        break;
                    }
                    case 124:
                        // A visibility value of 8 is View.GONE.
                        UiHelper.setVisibility(aldadorMapActivity.this.exitOverlay, 8);
                        break;
                    case 226:
                        aldadorMapActivity.this.handleGpsUpdate();
                        break;
                    case 501:
                        aldadorMapActivity.this.handleMapUpdate();
                        break;
                    case 10001: {
                        Object obj = message.obj;
                        if (obj instanceof View) {
                            // arg1 is passed straight through as the visibility value. A message
                            // whose obj is not a View is ignored.
                            UiHelper.setVisibility((View) obj, message.arg1);
                        }
                        break;
                    }
                    case 229:
                        aldadorMapActivity.this.updateRecordState();
                        break;
                    case 333:
                        aldadorMapActivity.this.updateMapLayout();
                        break;
                    case 334: {
                        int arg1 = message.arg1;
                        aldadorMapActivity activity = aldadorMapActivity.this;
                        MapView mapView = activity.mapView;
                        // Acts only when the map view exists and no GL surface is active. An arg1
                        // of 0 means relayout, a positive value zooms in one step and a negative
                        // value zooms out. The status views are refreshed in every case.
                        if (mapView != null && activity.glSurfaceView == null) {
                            if (arg1 == 0) {
                                activity.updateMapLayout();
                                aldadorMapActivity.this.refreshMapUI();
                            } else {
                                mapView.zoomStep(arg1 > 0);
                            }
                        }
                        aldadorMapActivity.this.refreshStatusViews();
                        break;
                    }
                    case 336:
                        aldadorMapActivity.this.refreshStatusViews();
                        break;
                    case 441:
                        aldadorMapActivity.this.directionsPanel.refreshList();
                        aldadorMapActivity.this.statusPanel.refreshStatus();
                        aldadorMapActivity.this.cameraController.refreshCamera();
                        aldadorMapActivity.this.audioRecorder.refreshState();
                        break;
                    case 442:
                        aldadorMapActivity.this.infoPanel.refreshInfo();
                        break;
                    case 111: {
                        // obj holds longitude at index 0 and latitude at index 1.
                        double[] obj = (double[]) message.obj;
                        int arg1 = message.arg1;
                        String name = MapGlobals.searchName;
                        // An arg2 of 2 only shows the sign dialog. It returns early, so searchName
                        // is kept and super.handleMessage is skipped.
                        if (message.arg2 == 2) {
                            VcMapSign sign = new VcMapSign();
                            VcMapPoint point = new VcMapPoint();
                            point.lng = obj[0];
                            point.lat = obj[1];
                            sign.mp = point;
                            sign.bRealLl = 0;
                            oFun.showSignDialog(aldadorMapActivity.this, true, name, sign, Boolean.TRUE);
                            if (MapGlobals.searchTarget == 1) {
                                MapGlobals.searchTarget = 0;
                            }
                            return;
                        }
                        // The name was read above, before this clear, so it still reaches the
                        // route point and the sign below.
                        MapGlobals.searchName = null;
                        int target = MapGlobals.searchTarget;
                        // Search target 2 fills route point 1 and target 3 fills route point 2.
                        // Target 1 moves the map without a sign and is then reset to 0.
                        if (target == 2) {
                            aldadorMapActivity.this.routeSearch.setRoutePoint(1, obj[0], obj[1], name);
                        } else if (target == 3) {
                            aldadorMapActivity.this.routeSearch.setRoutePoint(2, obj[0], obj[1], name);
                        }
                        boolean bShowSign = MapGlobals.searchTarget != 1;
                        oFun.moveToPoint(obj[0], obj[1], arg1, false, bShowSign);
                        if (MapGlobals.searchTarget == 1) {
                            MapGlobals.searchTarget = 0;
                        }
                        break;
                    }
                    case 112: {
                        // An arg2 other than 0 selects the direct-directions branch. A positive
                        // arg1 means the search succeeded.
                        boolean bDirect = message.arg2 != 0;
                        int arg1 = message.arg1;
                        if (arg1 > 0) {
                            if (!bDirect && MapGlobals.routeFlags <= 65535) {
                                // With no temporary route, only the failure toast is shown. The
                                // early return leaves the panel mode unchanged.
                                if (JNIOMapLib.GetTmpRouteInfoNum() <= 0) {
                                    oFun.showToast(aldadorMapActivity.this,
                                            LangUtil.format("%s,%s",
                                            LangUtil.translate("\u641c\u7d22\u5931\u8d25"),
                                            LangUtil.translate("\u6ca1\u6709\u641c\u7d22\u5230\u8def\u7ebf")));
                                    return;
                                }
                                int dirIndex = JNIOMapLib.SetMapDirectionsTmpShow(0, null);
                                aldadorMapActivity.this.setPanelMode(4);
                                aldadorMapActivity.this.routeSearch.showResult(0, dirIndex);
                            } else {
                                if (!MapGlobals.isSilentSearch()) {
                                    aldadorMapActivity.this.setPanelMode(65536);
                                    if (!AppConfig.bRouteHintShown && AppConfig.routeHintMode == 0) {
                                        AppConfig.bRouteHintShown = true;
                                    }
                                }
                                int dirId = JNIOMapSrv.GetObjTmpDirId(0);
                                JNIOMapSrv.SetObjMapDirectionsHighLight(dirId, 0);
                                aldadorMapActivity.this.directionsPanel.showDirection(dirId);
                            }
                            MapGlobals.routeList.reload();
                            if (AppConfig.eagleEyeCfg.iType != 0) {
                                MapGlobals.eyeView.refreshView();
                            }
                            break;
                        }
                        // Only the codes -1, -2 and -3 show a toast. Any other non-positive result
                        // falls back to panel mode 2 silently.
                        if (arg1 != 0) {
                            if (arg1 == -1) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u8d85\u65f6"));
                            } else if (arg1 == -2) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u5931\u8d25"));
                            } else if (arg1 == -3) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u5931\u8d25[\u8def\u5f84\u89c4\u5212\u957f\u5ea6\u8d85\u51fa\u9650\u5236]"));
                            }
                        }
                        aldadorMapActivity.this.setPanelMode(2);
                        break;
                    }
                    case 113: {
                        String obj = (String) message.obj;
                        oFun.showToast(aldadorMapActivity.this, obj);
                        break;
                    }
                    case 337:
                        aldadorMapActivity.this.refreshTrackInfo();
                        break;
                    case 338:
                        aldadorMapActivity.this.refreshMapUI();
                        break;
                    case 339:
                        TaskQueue.runPending();
                        break;
                    case 601:
                        AppLog.info(this, "handle MSG_OMAP_CRASH_EXIT ... ");
                        // Ends the whole process at once, so nothing after it runs.
                        System.exit(0);
                        break;
                    case 228:
                        aldadorMapActivity.this.refreshGpsStatus();
                        // fall through: also show the message text
                    case 602:
                    case 603: {
                        // A null obj shows no toast and, for 603, does not call the sync error
                        // handling either. A non-String obj fails at the cast.
                        Object obj = message.obj;
                        if (obj != null) {
                            String text = (String) obj;
                            oFun.showToast(aldadorMapActivity.this, text);
                            if (what == 603) {
                                aldadorMapActivity.this.handleSyncError();
                            }
                        }
                        break;
                    }
                    case 604:
                        aldadorMapActivity.this.reloadMapConfig();
                        break;
                    case 701:
                        aldadorMapActivity.this.updateTimeDisplay();
                        break;
                    case 702:
                        oFun.refreshMap();
                        break;
                    case 703:
                        aldadorMapActivity.this.refreshGpsStatus();
                        break;
                    case 704:
                        aldadorMapActivity.scrollStepY = 0;
                        // A positive step scrolls one way by 50. Message 705 sets the opposite
                        // step before the same refresh.
                        aldadorMapActivity.scrollStepY = 50;
                        oFun.refreshMap();
                        break;
                    case 705:
                        aldadorMapActivity.scrollStepY = 0;
                        aldadorMapActivity.scrollStepY = 0 - 50;
                        oFun.refreshMap();
                        break;
                    case 706: {
                        // start the location service only when it is needed, not yet running and privacy was accepted
                        if (aldadorMapActivity.this.getMapLevel() < 7
                                && !JNIOMapSrv.IsBeelineNaviMode()
                                && !MapGlobals.isNavigating()
                                && !JNIOMapSrv.IsBeelineNaviMode()
                                && JNIOMapSrv.GetRecordTrackFlag() != 1
                                && !JNIOmClient.IsCollectionGpsTrack()
                                || AppConfig.serviceLink != null
                                || AppConfig.getBoolPref(aldadorMapActivity.this, "bShowPrivacy", true)) {
                            break;
                        }
                        aldadorMapService.start(aldadorMapActivity.this.getApplicationContext());
                        // Options are applied again only when the service's enabled flag differs
                        // from the background-location preference. The preferences are saved
                        // either way.
                        boolean bEnabled = AppConfig.serviceLink.options.bEnabled;
                        boolean bBackground = AppConfig.bBackgroundLocation;
                        if (bEnabled != bBackground) {
                            ServiceLink.Options options = new ServiceLink.Options(true, bBackground);
                            AppConfig.serviceLink.applyOptions(options);
                        }
                        AppConfig.savePrefs();
                        break;
                    }
                    case 707:
                        aldadorMapActivity.this.applyNaviView();
                        break;
                    case 708:
                        aldadorMapActivity.this.refreshBottomBar();
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        };
    }

    public void updateMapTypeIcons() {
        boolean isSatellite = JNIOMapSrv.IsSatelliteMap(getMapType());
        boolean bLightIcon = oFun.useLightIcon(isSatellite);
        boolean bLightTool = oFun.useLightToolIcon(isSatellite);
        int iconRes;
        int toolIconRes;
        // Night mode takes priority over navigation follow. Only the follow branch moves the map.
        if (AppConfig.bNightMode) {
            iconRes = bLightIcon ? DrawableIds.mapTypeNightLight : DrawableIds.mapTypeNight;
            toolIconRes = bLightTool ? DrawableIds.toolNightLight : DrawableIds.toolNight;
        } else if (AppConfig.bNaviFollow) {
            iconRes = bLightIcon ? DrawableIds.mapTypeNaviLight : DrawableIds.mapTypeNavi;
            toolIconRes = bLightTool ? DrawableIds.toolNaviLight : DrawableIds.toolNavi;
            prepareNaviView();
            // At level 6 or below, the zoom-in flag is set for the navigation view.
            if (getMapLevel() <= 6) {
                bZoomIn = true;
            }
            oFun.bMapCentered = true;
            GeoPoint point = getGpsPoint();
            if (point != null) {
                double lng = point.lng;
                // A zero longitude or latitude is treated as no fix, so the map is centered only
                // when both are nonzero.
                if (lng != 0.0) {
                    double lat = point.lat;
                    if (lat != 0.0) {
                        oFun.setMapCenter(lng, lat, getMapLevel(), true);
                    }
                }
            }
        } else {
            iconRes = bLightIcon ? DrawableIds.mapTypeLight : DrawableIds.mapType;
            toolIconRes = bLightTool ? DrawableIds.toolLight : DrawableIds.tool;
        }
        mapTypeIcon.setImageResource(iconRes);
        // The first tool button may be absent. In that case only the map type icon changes.
        ImageView view = toolButtons.buttons[0];
        if (view != null) {
            view.setImageResource(toolIconRes);
        }
    }
}
