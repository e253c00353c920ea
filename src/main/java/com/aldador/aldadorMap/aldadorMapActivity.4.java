package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.Timer2;
import java.util.ArrayList;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener,  View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    public static ArrayList activityStack;
    public static boolean autoLocate = true;
    public static boolean pendingAction;
    public static boolean bNavHidden;
    public static boolean bTrafficShown;
    public static boolean isOfflineMode = false;
    public static Byte cachedFlag = 0;
    public static boolean isCompassOn = false;
    static boolean isDemoMode = false;
    public static boolean delayedInit = false;

    Button backButton;
    LinearLayout extraLayout;
    GestureImageView gestureView;
    LinearLayout zoomPanel;
    TextView statusText;
    Button closeButton;
    LinearLayout bottomPanel;
    private float touchStartX;
    TextView coordTextView;
    TextView distanceTextView;
    long hotMapX;
    long hotMapY;
    final int defaultHeight;
    int mapMode;
    public final int defaultWidth;
    boolean backgroundPermNeeded;
    MapView mapView;
    LinearLayout leftPanel, rightPanel;
    ImageView gpsImage, imgToolB, compassIcon, imgToolE;
    TextView cityTextView, dateTextView, hintText, infoText4, humidityTextView, infoText6;
    ImageView imgToolK;
    TextView addressTextView;
    TextView labelH;
    ImageView networkIcon, syncImage, backImage;
    TextView distanceValueText, durationValueText, bearingValueText;
    TextView markerTitleText, markerSubtitleText;
    MyBoxTextButton boxButtonLeft, boxButtonRight;
    RelativeLayout toolbarLayout2;
    ImageView closeImage;
    ImageView compassIconView;
    LinearLayout routePanel;
    ImageView historyIcon;
    TextView tipText;
    public boolean dualTouch;
    public int iNetState;
    MessageDialog permissionDialog;
    public NaviInfoPanel naviInfoPanel;
    public TrackReplayPanel trackReplayPanel;
    public DesignButtonBar bottomBarHelper;
    public MapToolbar mapToolbar;
    public InfoWindow infoWindow;
    int scaleIconTicks;
    LinearLayout slidePanel;
    ImageView slideImage;
    public PtpObjSyncActivity ptpObjSyncActivity;
    OverlayHelper overlayHelper;
    boolean viewsReady;

    public void updateZoomButtons(boolean bFirst)
    {
        // Nothing is refreshed or looked up until a map view exists.
        if(null==mapView)return;
        boolean isSatellite = JNIOMapSrv.IsSatelliteMap(getMapType());
        if(bFirst)mapView.refreshView();

        int curZoom = getCurrentZoom();
        int mapType = getMapType();
        int maxZoom = JNIOMapSrv.GetMaxZoomLevel();
        int minZoom = JNIOMapSrv.GetMinLevel(mapType);
        double scale = AppSettings.mapScale;

        boolean satelliteStyle = oFun.isSatelliteStyle(isSatellite);
        int zoomInRes = satelliteStyle ? ImageRes.zoomInSatellite : ImageRes.zoomIn;
        int zoomOutRes = satelliteStyle ? ImageRes.zoomOutSatellite : ImageRes.zoomOut;

        // Zoom in disabled if at max zoom and scale >= 1, unless in 3D mode
        int zoomBtnIn = curZoom >= maxZoom && scale >= 1.0 && !JNIOMapSrv.Is3DMode() ? ImageRes.zoomInDisabled : zoomInRes;

        // Zoom out disabled if at min zoom and scale <= 1
        int zoomBtnOut = curZoom <= minZoom && scale <= 1.0 ? ImageRes.zoomOutDisabled : zoomOutRes;

        // imgToolB shows the zoom-in image and gpsImage shows the zoom-out image.
        imgToolB.setImageResource(zoomBtnIn);
        gpsImage.setImageResource(zoomBtnOut);
    }

    public void initMap() {
        MotionSensors.setHighRate(true, true);
        MotionSensors.activityListener = this;

        // The sensor rate and listener are set before the first layout pass.
        refreshLayout(true);

        showFollowBar();

        resetRotation();

    }
    
    
    
    
    public void refreshTexts(){
        UiHelper.setTextIfChanged(labelH, LangUtil.translate("\u5411\u5de6\u6ed1\u52a8\u89e3\u9501"));
        UiHelper.setTextIfChanged(distanceValueText, LangUtil.translate("\u641c\u7d22"));
        UiHelper.setTextIfChanged(durationValueText, LangUtil.translate("\u8def\u7ebf"));
        UiHelper.setTextIfChanged(bearingValueText, LangUtil.translate("\u626b\u4e00\u626b"));
        UiHelper.setTextIfChanged(boxButtonLeft, LangUtil.translate("\u8fd4\u56de"));
        UiHelper.setTextIfChanged(boxButtonRight, LangUtil.translate("\u5173\u95ed"));


        if(null !=cityTextView) UiHelper.setTextIfChanged(cityTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5207\u6362\u5730\u56fe"));
        // Each hint label's visibility follows its setting, even when the label is null, so the
        // helper gets null views too.
        UiHelper.setVisibilityIfChanged(cityTextView, AppSettings.showChooseMapTypeButton ? View.VISIBLE : View.GONE);
        if(null !=dateTextView) UiHelper.setTextIfChanged(dateTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u8bbe\u7f6eGPS"));
        UiHelper.setVisibilityIfChanged(dateTextView, AppSettings.showGpsButton ? View.VISIBLE : View.GONE);
        if(null !=infoText4) UiHelper.setTextIfChanged(infoText4, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5f00\u5173\u53e0\u52a0\u5c42\u4e0e\u8def\u7f51"));
        // Mirrors imgToolE, so this must run after that icon's visibility is decided.
        UiHelper.setVisibilityIfChanged(infoText4, UiHelper.isVisible(imgToolE) ? View.VISIBLE : View.GONE);
        if(null !=humidityTextView) UiHelper.setTextIfChanged(humidityTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5feb\u901f\u5207\u6362\u5730\u56fe"));
        UiHelper.setVisibilityIfChanged(humidityTextView, AppSettings.showMapSwitchBtn ? View.VISIBLE : View.GONE);
        if(null !=infoText6) UiHelper.setTextIfChanged(infoText6, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u8bbe\u7f6e3D"));
        UiHelper.setVisibilityIfChanged(infoText6, AppSettings.show3dButton ? View.VISIBLE : View.GONE);
        if(null !=hintText) UiHelper.setTextIfChanged(hintText, LangUtil.translate("\u5728\u6b64\u5904\u53ef\u5207\u6362\u5386\u53f2\u5f71\u50cf\u65e5\u671f"));
        // Shown only while the history icon is visible and clickHisExt is off.
        UiHelper.setVisibilityIfChanged(hintText, UiHelper.isVisible(historyIcon) && !AppSettings.clickHisExt ? View.VISIBLE : View.GONE);

        UiHelper.setTextIfChanged(markerTitleText, LangUtil.translate("\u6b63\u5728\u4fdd\u5b58\u6570\u636e\uff0c\u8bf7\u7a0d\u5019 ..."));
        String subtitle = LangUtil.format("%s:\n%s",
                LangUtil.translate("\u6ce8\u610f\u4e8b\u9879"),
                LangUtil.translate("\u4fdd\u5b58\u6570\u636e\u65f6\u8bf7\u4e0d\u8981\u5c06\u5965\u7ef4\u7a0b\u5e8f\u5207\u6362\u5230\u540e\u53f0, \u5426\u5219\u7a0b\u5e8f\u53ef\u80fd\u88ab\u7cfb\u7edf\u7ed3\u675f, \u5bfc\u81f4\u6570\u636e\u4e22\u5931."));
        UiHelper.setTextIfChanged(markerSubtitleText, subtitle);
        UiHelper.setTextIfChanged(addressTextView, LangUtil.translate("\u5728\u6b64\u5904\u9009\u62e9\u5bf9\u8c61\u8fdb\u884c\u7ed8\u5236"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("\u5173\u95ed"));

        UiHelper.setTextIfChanged(coordTextView, LangUtil.format("%s:", LangUtil.translate("\u6211\u7684\u4f4d\u7f6e")));
        UiHelper.setTextIfChanged(distanceTextView, LangUtil.format("%s:", LangUtil.translate("\u5c4f\u5e55\u4e2d\u70b9")));
        // Bit 8 hides the my-location label, and bit 32 or coordinate flag 2 hides the
        // screen-center label. This method only hides these labels and never shows them again.
        if((AppSettings.customMyLocWnd&8)!=0)UiHelper.setVisibilityIfChanged(coordTextView, View.GONE);
        if((AppSettings.customMyLocWnd&32)!=0|| JNIOMapSrv.GetMapCoordShowFlag()==2)UiHelper.setVisibilityIfChanged(distanceTextView, View.GONE);
    }

    public void showScaleIcon(){
        // The setting flag is raised before the icon is shown, and the tick count restarts at 50
        // on every call.
        AppSettings.scaleIconShown = true;
        this.scaleIconTicks = 50;
        UiHelper.setVisibilityIfChanged(imgToolK, View.VISIBLE);
    }

    // Offers to merge the tapped track point with a nearby track
    void mergeHotTrackPoint() {
        // A route start/end hot object triggers a route search instead of a merge, and the hot
        // state is cleared.
        if (JNIODef.GET_HOTID_OBJECT_TYPE() == JNIODef.HOTID_DIR_START_END()) {
            searchRoute(false);
            resetIdObjState();
            return;
        }
        int objIndex = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
        int pointIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
        if (JNIOMapSrv.IsObjMapTrackPointCanMerge(objIndex, pointIndex)) {
            // One-element out-array that receives the point index on the merge target.
            int[] mergePoint = {0};
            int mergeObjIndex = JNIOMapSrv.GetObjMapTrackMergePoint(objIndex, pointIndex, hotMapX, hotMapY, getCurrentZoom(), getMapType(), mergePoint);
            // 0 means no track is close enough to merge with.
            if (mergeObjIndex != 0) {
                int delTimeFlag = JNIOMapSrv.IsObjMapTrackMergeDelTm(objIndex, pointIndex, mergeObjIndex, mergePoint[0]);
                // Negative means merging is not offered. Positive means the merge drops time data,
                // so a warning line is prefixed to the question.
                if (delTimeFlag >= 0) {
                    String warning = delTimeFlag > 0
                            ? "" + LangUtil.format("%s\n",
                            LangUtil.translate("\u8f68\u8ff9\u5408\u5e76\u540e\u5c06\u5220\u9664\u8f68\u8ff9\u5185\u7684\u65f6\u95f4\u4fe1\u606f"))
                            : "";
                    oFun.showConfirmDialog(this, null,
                            warning + LangUtil.translate("\u786e\u5b9a\u8981\u8fdb\u884c\u8f68\u8ff9\u5408\u5e76\u5417\uff1f"),
                            (dialog, which) -> {
                        resetIdObjState();
                        // Both tracks are selected so the history backup covers each of them.
                        JNIOMapSrv.SelectObjItemInTree(new int[]{objIndex, mergeObjIndex}, true, 0);
                        int bakCount = JNIOMapSrv.DoHisotryBakSelectedObjItem(true, true, 3);
                        // On a failed merge, bakCount is zeroed so the pending history is reset
                        // rather than recorded.
                        if (JNIOMapSrv.MergeObjMapTrackInfo(objIndex, pointIndex, hotMapX, hotMapY, getCurrentZoom(),
                                getMapType()) == 0) {
                            oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                            bakCount = 0;
                        }
                        if (bakCount > 0) {
                            // A successful merge is recorded as an undoable operation; the return
                            // skips the reset below.
                            JNIOMapSrv.DoHistoryAddOperate(8, 81, JNIOMapSrv.DoHisotryBakObjItem(objIndex, true, false, 3),
                                    true);
                            return;
                        }
                        JNIOMapSrv.DoHisotryOperateReset();
                    }, LangUtil.translate("\u786e\u5b9a"));
                }
            }
        }
    }
    
    /**
     * Applies margins only when the notch has a top inset. Without a fullscreen window, both
     * panels get zero margins. In fullscreen, the right panel gets the full notch inset. The left
     * panel gets it only if the status bar is hidden.
     */
    void applyWindowInsets(){
        // Check notch screen and set padding
        NotchInsets notchInsets = NotchInsets.getInstance();
        if(null != notchInsets){
            Rect notchRect = notchInsets.getSafeInset();
            if(notchRect.top!=0) {
                new Rect();
                Rect emptyRect = new Rect();
                new Rect();
                Rect topOnlyRect = new Rect();
                int flags = this.getWindow().getAttributes().flags;
                boolean notFullscreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;

                boolean isStatusBarHidden = notchInsets.isStatusBarHidden();
                NotchInsets.hasMiuiNotch(this);
                this.getWindowManager().getDefaultDisplay().getRotation();

                if(!notFullscreen) {
                    if(isStatusBarHidden) topOnlyRect = notchRect;
                } else {
                    notchRect = emptyRect;
                }
                
                // Margins are refreshed first so the notch rects set next are not overwritten.
                refreshLayoutMargins();
                UiHelper.setViewMarginsRect(leftPanel, topOnlyRect);
                UiHelper.setViewMarginsRect(rightPanel, notchRect);
            }
        }
    }

    public void refreshLayout(boolean bFirst){
        setCompassLockState(true, bFirst);

        // Only the first layout makes the toolbar visible and decides the compass button's
        // visibility.
        if(bFirst) {
            UiHelper.setVisibilityIfChanged(toolbarLayout2, View.VISIBLE);
            // The compass button is hidden if the locate button is hidden or the switch button is
            // turned off.
            UiHelper.setVisibilityIfChanged(compassIcon, (AppSettings.hideLocateBtn||!AppSettings.showSwitchBtn) ? View.GONE : View.VISIBLE);
        }
        refreshLayoutMargins();

        updateCompassImage();
        layoutMapButtons();
    }

    @Override
    public void onReceive(NetworkReceiver receiver, Context context, Intent intent) {
        // Check network connection state
        boolean isWifi = oFun.isWifiConnected(this);
        boolean isMobile = oFun.isMobileConnected(this);
        AppLog.logInfoObject(this, "onReceiveConnectChange is wifi:" + isWifi + ", mobile:" + isMobile);
        
        // Network state is pushed only while the 3G status is nonzero: 2 for Wi-Fi, otherwise 1.
        // The offline flag is cleared at the same time.
        if(JNIOMapSrv.Get3gStatus()!=0) {
            JNIOMapSrv.Set3gStatus(isWifi?2:1);
            JNIOMapSrv.SetOffLine(false);
            updateNetworkIcon();
        }
    }
    
    
    
    
    public void updateMenuTitles(Menu menu){
        // dualTouch works as a one-shot flag. It is cleared before the titles are set, so later
        // calls return at once until it is raised again.
        if (!dualTouch) return;

        dualTouch = false;
        UiHelper.setMenuTitle(menu.findItem(5), LangUtil.translate("\u5b9a\u4f4d"));
        UiHelper.setMenuTitle(menu.findItem(6), LangUtil.translate("\u7f16\u8f91"));
        UiHelper.setMenuTitle(menu.findItem(7), LangUtil.translate("\u6536\u85cf\u5939"));
        UiHelper.setMenuTitle(menu.findItem(2), LangUtil.translate("\u6211\u5728\u8fd9"));
        UiHelper.setMenuTitle(menu.findItem(3), LangUtil.translate("\u66f4\u591a"));
        UiHelper.setMenuTitle(menu.findItem(8), LangUtil.translate("\u8c03\u8bd5"));
    }




    
    
    /**
     * Returns true when the tap was consumed. pendingAction ends true only when nothing handled
     * the tap.
     */
    public boolean handleMapTap(long mapX, long mapY, int level, int mapType, int screenX, int screenY, boolean isLongPress, boolean isSingleTap) {
        bottomBarHelper.hide();
        if (AppLog.isDebugEnabled()) {
            VcLatLng loc = JNIOMapSrv.MapPixelToLngLat(mapX, mapY, level, mapType);
            if(AppUtils.alertEnabled){
                // Debug only: with alerts on and featureFlags above 0xffff, the tapped point is
                // fed in as a navigation step.
                if((AppUtils.featureFlags) > 0xffff) {
                    naviInfoPanel.updateNavStep(loc.lng, loc.lat, 100.0, 0.0, 0.0, 0, true);
                    pendingAction = false;
                    return true;
                }
            }
            
            // Debug only: the tapped point becomes the current position, with the current time.
            if (AppUtils.isMapReady) {
                JNIOCommon.GoogleLlToRealL(loc);
                int hotTime = JNIOCommon.htime();
                LangUtil.discard(hotTime);
                setMePosition(loc.lng, loc.lat, 5, 0, hotTime, 0, false, false);
                oFun.showToast(this, "\u6a21\u62dfGPS\u5df2\u53d6\u6d88");
                pendingAction = false;
                return true;
            }
        }
        
        if(checkObjectTap(mapX, mapY, level, mapType, screenX, screenY, isLongPress, isSingleTap, true)) {
            pendingAction = false;
            return true;
        }
        // Handling a map hot event also leaves navigation mode.
        if(checkMapHotEvent(mapX, mapY, level, mapType, screenX, screenY)) {
            setNaviMode(false);
            pendingAction = false;
            return true;
        }
        pendingAction = true;
        return false;
    }
    
    
    
    
    
    boolean checkLocationPermission(boolean checkBackground){
        // Stored before any early return, so the permission result handling can see whether
        // background access was wanted.
        backgroundPermNeeded = checkBackground;
        if(compat.PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            AppLog.logInfoObject(this, "myCreateWithCheckPermession, req permission[%s] ...", Manifest.permission.ACCESS_FINE_LOCATION);
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                AppSettings.setLocationWarned(false);
            }
            permissionDialog = oFun.showPermissionDialog(this, LangUtil.translate("\u4f4d\u7f6e\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
            // From Android 11 (API 30, R) background location cannot be requested in the same
            // prompt as fine location, so only fine location is asked for first. Older versions
            // ask for both at once. Both request paths use code 23005.
            ActivityCompat.requestPermissions(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION} :
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                , 23005);
            return false;
        }

        // This check is reached only once fine location is granted. A missing background
        // permission blocks only when the setting is on and the caller asked for it; otherwise the
        // method still returns true.
        if(compat.PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean bPermissionNeeded = false;
            if(AppSettings.bgLocationEnabled&&checkBackground)bPermissionNeeded = true;
            if (bPermissionNeeded) {
                java.lang.String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new java.lang.String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION
                        ,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    AppSettings.setLocationWarned(false);
                }
                permissionDialog = oFun.showPermissionDialog(this, LangUtil.translate("\u4f4d\u7f6e\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
                ActivityCompat.requestPermissions(this, perms, 23005);
                return false;
            }
        }
        return true;
    }

    public void showLocateIcon(){
        UiHelper.setVisibilityIfChanged(closeImage, View.VISIBLE);
    }



}
