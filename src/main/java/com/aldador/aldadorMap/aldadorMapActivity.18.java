package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import com.huawei.hms.hmsscankit.i_2;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

public class aldadorMapActivity extends DebounceActivity implements
        View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, DialogHandler,
        IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
    public static boolean exitFlag;
    public static long lastUpdateTime;
    // 根据 onConfigurationChanged 动态更新
    public static boolean bPortrait = true;
    public static boolean flagRunning;
    public static int gpsFixStatus;
    public static double accuracy;
    public static boolean isTrackRecording = false;
    public static int pendingAction = 0;
    /**
     * Bar height from getBarHeight, enlarged × 1.1 when the activity is created in landscape.
     */
    static int cutoutInset = 0;
    public static boolean bPendingDialog = false;
    FrameLayout mapFrameLayout;
    LinearLayout topLayout;
    Button actionButton;
    GestureImageView gestureView;
    LinearLayout bottomPanel;
    SeekBar scaleSeekBar;
    MediaPlayer mediaPlayer;
    RelativeLayout overlayLayout;
    private OnBackPressedCallback backPressCallback;
    private float touchScale;
    double scaleValue;
    final int fixedWidth;
    final int fixedHeight;
    boolean isLoaded;
    int mode;
    public boolean isShown;
    public boolean bIsRunning;
    boolean bPaused;
    boolean flagOO;
    private boolean firstResume;
    public int menuState;
    boolean extraFlagUnsupported;
    int[] colorRgb;
    boolean isLayoutReady;
    boolean backgroundPermNeeded;
    MapView mapView;
    MapEyeView mapEyeView;
    RelativeLayout layoutMapRoot;
    BadgeView badgeView;
    ImageView downIcon;
    ImageView statusIcon;
    GestureImageView gridToggleImage;
    RelativeLayout infoLayout;
    ImageView compassBtn;
    ImageView layersBtn;
    ImageView searchBtn;
    ImageView menuBtn;
    ImageView locateBtn;
    RelativeLayout compassLayout;
    ImageView compassImage;
    ImageView compassNeedle;
    LinearLayout bottomBar2;
    LinearLayout sideBar;
    LinearLayout bottomLayout;
    ImageView centerCross;
    GestureLinearLayout gestureLayout;
    VcGeHisSet geHisSet;
    long[] idArray;
    TextView gpsInfoText;
    TextView statusText;
    ImageView playImage;
    ImageView prevImage;
    ImageView nextImage;
    public boolean dualTouch;
    public int selectedIndex;
    TipDialog permissionDialog;
    public MapController mapController;
    public AudioRecorder audioRecorder;
    int zoomLevel;
    double lastScale;
    int lastMode;
    int viewMode;
    int dragMode;
    boolean sunShown;
    ImageView sunIcon;
    LocationHelper locationHelper;
    byte[][] cachedData;
    boolean isTrackingTouch;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A null bottomLayout means the view tree is not ready, for example after onCreate
        // returned early from checkIntent. Every later step dereferences views.
        if (bottomLayout == null) {
            return;
        }
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        bPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;

        updateScreenMode();

        AppLog.logInfo(this, "onConfigurationChanged");
        resetViewLayout();
        updateOrientationViews();

        // Runs 250 ms later rather than inline, after the rest of this method has reset the views.
        new Handler().postDelayed(this::adjustLayout, 250);

        if (!AppSettings.modelMode)
            refreshToolbar();
        mapController.hide();

        AppLog.logInfoObject(this, "onConfigurationChanged");

        ViewGroup.LayoutParams layoutParams = downIcon.getLayoutParams();
        // downIcon is resized to the full screen size for the new orientation.
        layoutParams.width = oFun.getScreenSize(this)[0];
        layoutParams.height = oFun.getScreenSize(this)[1];
        downIcon.setLayoutParams(layoutParams);

        Runnable downRunnable = () -> {
            refreshLayout(this, false);
            updateCompass();
            LayoutPositions.applyLayoutForElement(11);
        };
        // The same 250 ms delay as the adjustLayout post above. The refresh, compass update and
        // layout for element 11 run after it.
        new Handler().postDelayed(downRunnable, 250);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oFun.initActivity(this, 1);
        AppLog.logInfoObject(this, "aldadorMapActivity onCreate ... ");

        // Returning here skips setContentView and initMap, so no views or backPressCallback exist
        // for this instance.
        if (!checkIntent(this.getIntent(), true))
            return;
        try {
            // Called by reflection, and any exception is swallowed. On failure
            // extraFlagUnsupported keeps whatever value it had before.
            Window.class.getMethod("addExtraFlags", int.class).invoke(getWindow(), 768);
            extraFlagUnsupported = false;
        } catch (Exception e) {
        }
        int orientation = this.getResources().getConfiguration().orientation;

        {
            cutoutInset = oFun.getBarHeight(this);
            // colorRgb must have at least two elements here. Index 0 holds the raw bar height and
            // index 1 holds it × 1.1, so 80 px gives 80 and 88.
            colorRgb[0] = cutoutInset;
            colorRgb[1] = (int)(cutoutInset * 1.1);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                cutoutInset = (int)(cutoutInset * 1.1);
        }
        int iVersion = android.os.Build.VERSION.SDK_INT;

        if (iVersion >= Build.VERSION_CODES.P)
            applyDisplayCutout();

        // The requested orientation is locked to whatever orientation the activity was created in,
        // and bPortrait is set to match.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            bPortrait = false;
        } else { // == Configuration.ORIENTATION_PORTRAIT:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bPortrait = true;
        }
        // isLayoutReady mirrors the starting orientation.
        isLayoutReady = bPortrait;

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // From API 35 only the contrast enforcement is turned off. The bar colour setters run only
        // below that level.
        if (iVersion >= 35) {
            getWindow().setNavigationBarContrastEnforced(false);
        } else {

            getWindow().setNavigationBarColor(0x1000000);
            getWindow().setStatusBarColor(0x00000000);
        }
        if (!AppSettings.isPad) {
            int flagsT = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flagsT);

            // On P and later the call below replaces flagsT entirely, so LAYOUT_STABLE and any
            // earlier visibility bits are not kept.
            if (iVersion >= Build.VERSION_CODES.P) {
                int mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                i_2.a(lp, mode);
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        setContentView(ResourceIds3.mainLayout);

        ImageView frameView =  findViewById(ViewIds.mapFrame);
        boolean darkMode = oFun.isDarkMode(this);
        frameView.setImageResource(bPortrait ?
                (darkMode ? ResourceIds2.framePortraitDark : ResourceIds2.framePortrait) :
                (darkMode ? ResourceIds2.frameLandscapeDark : ResourceIds2.frameLandscape));

        AppSettings.previewHtmlFlag = true;

        // 0 means no saved language, so the system language is used instead.
        int iLang = LangUtil.getSavedLanguage(this);
        if (iLang == 0) iLang = LangUtil.getSystemLanguage();
        JNIOMapSrv.SetLanguage(iLang);

        byte[] tsText = oFun.readAsset(this, "qubi_map_big5.ovts");
        byte[] tsText1 = oFun.readAsset(this, "qubi_map_en.ovts");
        // Default resources are registered before LoadOMapI18NTsResource runs below. The big5 file
        // goes to slot 2 and the en file to slot 3, each only if non-empty. The cn file goes to
        // slot 1 whenever it is non-null.
        if (tsText != null && tsText.length > 0)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(2, tsText);
        if (tsText1 != null && tsText1.length > 0)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(3, tsText1);
        byte[] tsText2 = oFun.readAsset(this, "qubi_map_cn.ovts");
        if (tsText2 != null)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(1, tsText2);

        JNIOMapSrv.LoadOMapI18NTsResource(null, iLang);

        initMap();

        // The callback is enabled from the start, so every back press goes to onBackKey instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackKey();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        AppLog.logInfo(this, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // dualTouch is set every time the options menu is built.
        dualTouch = true;

        // These item ids must match the cases in onOptionsItemSelected and the lookups in
        // onPrepareOptionsMenu. Ids 4 and 9–12 are handled there but are not added in this method.
        menu.add(0, 5, 0, LangUtil.translate("定位")).setIcon(ResourceIds2.iconLocate);
        menu.add(0, 6, 0, LangUtil.translate("编辑")).setIcon(ResourceIds2.iconEdit);
        menu.add(0, 7, 0, LangUtil.translate("收藏夹")).setIcon(ResourceIds2.iconFavorites);
        menu.add(0, 2, 0, LangUtil.translate("我在这")).setIcon(ResourceIds2.iconMyPosition);
        menu.add(0, 3, 0, LangUtil.translate("更多")).setIcon(ResourceIds2.iconMore);
        SubMenu sub = menu.addSubMenu(0, 8, 0, LangUtil.translate("调试"));
        sub.setIcon(ResourceIds2.iconDebug);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onDestroy(exit=%s) ...... ", bPaused ? "yes" : "no");
        // The last 3D view is saved before releaseResources, while the 3D state can still be
        // queried.
        if (JNIOMapSrv.Is3DFullMode()) {
            JNIOMapSrv.DbSetLast3DView(JNIOm3d.GetScreenMid3DView());
        }

        releaseResources();

        super.onDestroy();

        // bPaused decides whether closing this activity ends the whole program. ProgramQuit and
        // System.exit(0) run only after releaseResources and super.onDestroy have finished.
        if (bPaused) {
            AppLog.logInfoObject(this, "aldadorMapActivity onDestroy exit program");
            JNIOMapSrv.ProgramQuit();
            System.exit(0);
        }
    }

    @Override
    public void onGestureViewDoubleTap(View v) {
        if (v == gridToggleImage && AppSettings.doubleTapRefresh) {
            if (JNIOMapSrv.Get3gStatus() == 1) {
                oFun.showAlert(this, LangUtil.translate("温馨提示"), LangUtil.translate("当前处于非WIFI下离线, 无法更新屏幕内地图"), null);
                return;
            }
            if (JNIOMapSrv.IsOffLine()) {
                oFun.showAlert(this, LangUtil.translate("温馨提示"), LangUtil.translate("当前处于离线浏览地图, 无法更新屏幕内地图"), null);
                return;
            }
            mapView.requestVisibleTiles();
            if (AppSettings.eyeMapConfig.iType != 0) {
                if (UiHelper.isVisible(mapEyeView)) {
                    mapEyeView.requestVisibleTiles();
                }
            }
            oFun.showToast(this, LangUtil.translate("正在更新屏幕内地图"));
        }
    }

    @Override
    public void onGestureViewSingleTapUp(View v) {
        if (v == gestureView) {
            onGestureImageTapped();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume and media keys are consumed only outside beeline navigation, when
        // AppUtils.areBothFlagsSet is false and key actions are enabled. Otherwise they fall
        // through to super, which keeps the system behaviour. The last argument, 1–5, tells the
        // handler which key fired.
        if (!JNIOMapSrv.IsBeelineNaviMode() && !AppUtils.areBothFlagsSet()
                && AppSettings.keyActionEnabled)
        {
            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                MapFunctions.handleDebouncedKey(this, AppSettings.volumeUpAction, null, 1);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
                MapFunctions.handleDebouncedKey(this, AppSettings.volumeDownAction, null, 2);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                MapFunctions.handleDebouncedKey(this, AppSettings.playPauseAction, null, 3);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT){
                MapFunctions.handleDebouncedKey(this, AppSettings.mediaNextAction, null, 4);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS){
                MapFunctions.handleDebouncedKey(this, AppSettings.bluetoothVolumePrevious, null, 5);
                return true;
            }
        }
        if (!AppLog.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_HOME) {
            AppLog.logInfo(this, "KEYCODE_HOME Down.......... ");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (AppLog.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_HOME) {
            AppLog.logInfo(this, "KEYCODE_HOME Up.......... ");
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // New intents pass through the same checkIntent gate as onCreate, with false as the second
        // argument.
        if (!checkIntent(intent, false)) return;
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case 3:
                UiHelper.startActivityForDefaultResult(this, MoreActivity.class, null);
                return true;
            case 4:
                UiHelper.startActivityForDefaultResult(this, AboutTabActivity.class, null);
                return true;
            case 5:
                onClick(compassBtn);
                return true;
            case 6:
                requestAction(1048576);
                return true;
            case 7:
                //收藏夹
                UiHelper.startActivityForDefaultResult(this, ObjItemMgrActivity.class, null);
                return true;
            case 8:
                showDebugMenu();
                return true;
            case 9:
                showDebugInfo();
                return true;
            case 10:
                JNIOMapLib.ChgDebugMode(true);
                mapView.invalidateAllTiles();
                return true;
            case 11:
                AppUtils.alertEnabled = !AppUtils.alertEnabled;
                return true;
            case 12:
                runMenuTest();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // flagOO stays false from onPause until the next onStart or onRestart sets it again.
        flagOO = false;
        AppLog.logInfoObject(this, "aldadorMapActivity onPause ...... ");

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Returning false keeps the menu from showing. The side effects below run only when it is
        // actually shown.
        if (AppSettings.flagR || menuState != 0) return false;

        hideInfoLabels(false);
        if (!AppSettings.keepPendingTarget)
            clearPendingTarget(true);

        updateMenuTitles(menu);

        // Opening the menu always leaves navigation mode.
        setNaviMode(false);

        MenuItem item;

        if ((item = menu.findItem(5)) != null) {
            if (AppSettings.bLocating) {
                item.setIcon(ResourceIds2.iconLocateOn);
            } else {
                item.setIcon(ResourceIds2.iconLocate);
            }
        }

        if ((item = menu.findItem(8)) != null) {
            item.setVisible(AppLog.isDebugEnabled());
        }
        AppUtils.setMenuItemCheckable(menu.findItem(10), JNIOMapLib.ChgDebugMode(false));
        // The alert toggle appears checked only when debug logging is also enabled.
        AppUtils.setMenuItemCheckable(menu.findItem(11), AppLog.isDebugEnabled() && AppUtils.alertEnabled);

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The sun time moves only while the user is dragging, because isTrackingTouch is set in
        // onStartTrackingTouch. Programmatic progress changes skip this block but still move the
        // panel below.
        if(seekBar == scaleSeekBar && isTrackingTouch)
        {
            VcOm3dSunShowSet stSet = JNIOMapSrv.GetOm3dSunShowSet(false);
            // The progress is divided by 10000 before being scaled into tmStart..tmEnd. Progress
            // 2500 passes 0.25.
            long tmCur = scaleLongInRange((float)progress / 10000, stSet.tmStart, stSet.tmEnd);
            JNIOm3d.SetSunTime(tmCur);
            String strText = "";
            strText += LangUtil.format("%s\n%s"
                    , MapUtils.formatDateTime(tmCur, "yyyy-mm-dd")
                    , MapUtils.formatDateTime(tmCur, "hh:mi:ss"));
            UiHelper.setTextIfChanged(gpsInfoText, strText);
            JNIOmClient.RedrawAllMap();
        }
        if(seekBar == scaleSeekBar)
        {
            // UNSPECIFIED specs make the panel report its natural width, whatever its current
            // layout params say.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomPanel.measure(widthSpec, widthSpec);
            int nWidthChild = bottomPanel.getMeasuredWidth();
            int widthSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomPanel.measure(widthSpec1, widthSpec1);
            int nWidthParent = scaleSeekBar.getMeasuredWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            double dProgress = progress;
            // Centres the panel on the thumb without leaving the track: fraction × (seekbar width
            // − panel width). For example, max 10000, progress 5000, seekbar 1000 px and panel 200
            // px give 0.5 × 1000 − 200 × 0.5 = 400. At progress 0 the margin is 0, and at max it
            // is the seekbar width minus the panel width.
            lp.leftMargin = (int) (dProgress / scaleSeekBar.getMax() * nWidthParent - nWidthChild * dProgress / scaleSeekBar.getMax());
            // In landscape with the side-bar layout, the margin is shifted by bottomBar2's left
            // edge so it counts from that bar rather than from the parent's edge.
            if (AppSettings.sideBarLayout && !bPortrait)
                lp.leftMargin += bottomBar2.getLeft();
            bottomPanel.setLayoutParams(lp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        int iVersion = android.os.Build.VERSION.SDK_INT;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that checkPermissionResult rejects are ignored, and the permission dialog stays
        // open.
        if (!oFun.checkPermissionResult(requestCode, permissions, grantResults)) return;
        if (permissionDialog != null)
            permissionDialog.dismiss();
        if(requestCode==23001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.scanType = 1L;
                AppSettings.scanResult = oFun.startScan(this, 1, false, 1, false, true);
            } else {
                oFun.showPermissionDialog(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("相机")),
                        LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
            }
        }else if(requestCode==23004) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Pitch measuring starts whether or not the permission was granted.
                startPitchMeasure();
            }else {
                startPitchMeasure();
            }
        }else if(requestCode == 23007)
        {
            oFun.handleLocationResult(this, grantResults, 11234, true);
        }else if(requestCode == 23008)
        {
            oFun.handleLocationResult(this, grantResults, 11234, false);
        }
        else if(requestCode == 23009) {
            Bundle bundle = null;
            // An empty result array leaves the bundle null, so the tip flag is set only on an
            // explicit denial.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                bundle = new Bundle();
                bundle.putBoolean("bShowTip",true);
            }
            UiHelper.startActivityForDefaultResult(aldadorMapActivity.this, PitchAndRollActivity.class, bundle);
        }else if(requestCode == 23005) {
            boolean isBackLocationPermission = Compat.PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isFineLocationPermission = Compat.PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", true);
                //请求后台定位权限
                if (iVersion >= Build.VERSION_CODES.R && !isBackLocationPermission && backgroundPermNeeded) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 23005);
                }
            } else {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", false);
                if (!isFineLocationPermission || !isBackLocationPermission) {
                    if (AppSettings.showLocationTip) {
                        oFun.showPermissionDialog(this,
                                LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate((isFineLocationPermission ? "后台定位" : "定位"))),
                                LangUtil.translate("用于提供精确的定位及导航类服务"));
                    } else {
                        AppSettings.showScreenCenterCross(true);
                    }
                }
            }
        }
        else if(requestCode == 23003)	//拿到存储权限
        {
            // The tip is shown only when the permission was denied and the system would no longer
            // show a rationale.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;
            if (AppSettings.showStorageTip) {
                oFun.showPermissionDialog(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储")),
                        LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
            }
            else {
                AppSettings.setStorageDenied(true);
            }
        }
        else if(requestCode == 23002)	//拿到录音权限
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                audioRecorder.toggleAnim(0);
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                    return;
                if (AppSettings.showAudioTip) {
                    oFun.showPermissionDialog(this,
                            LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("录音")),
                            LangUtil.translate("用于提供添加录音附件、发送语音消息服务"));
                }
                else {
                    AppSettings.setAudioDenied(true);
                }
            }
        }
        else if(requestCode == 1003)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.putBoolean(this, "ShowBlueToothScanRequestPer", true);
                // Only the first listed device whose address text equals lastBtAddress is
                // reconnected.
                if (AppSettings.lastBtAddress != null) {
                    VcExtDevice[] tmpExtDevs = JNIOmExtDev.GetExtDeviceList(true);
                    if (DataUtils.arrayLength(tmpExtDevs) > 0) {
                        for (VcExtDevice extDevice : tmpExtDevs) {
                            String strTmpAddr = JNIOCommon.GetBthAddrTxt(extDevice.btAddr);
                            if (AppSettings.lastBtAddress.equals(strTmpAddr)) {
                                TreeNode treeNode = new TreeNode();
                                treeNode.payload = extDevice;
                                treeNode.subtitle = DataUtils.bytesToString(extDevice.strName);
                                treeNode.url = strTmpAddr;
                                treeNode.key = extDevice.btAddr;
                                treeNode.style = extDevice.iType;
                                // pinned is true only for devices in BLE mode.
                                treeNode.pinned = extDevice.iBleMode == ErrorCodes.BLE_MODE;
                                oFun.connectDevice(this, 1, treeNode,
                                        (bRefresh) -> {
                                            // The refresh is routed through runOnMain, whichever
                                            // thread invokes the callback.
                                            ThreadUtil.runOnMain(ExtDevMgrActivity::refreshInstance);
                                        }, false);
                                break;
                            }
                        }
                    }
                }
            } else {
                AppSettings.putBoolean(this, "ShowBlueToothScanRequestPer", false);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN))
                    return;
                if (AppSettings.showBluetoothTip) {
                    oFun.showPermissionDialog(this,
                            LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("附近设备")),
                            LangUtil.translate("用于提供外围定位设备服务"));
                } else {
                    AppSettings.setBluetoothDenied(true);
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onRestart ...... ");
        flagOO = true;

        updateOrientationViews();

        Runnable downRunnable = () -> {
            refreshLayout(this, false);
        };
        new Handler().postDelayed(downRunnable, 250);
        // When bPendingDialog is set and ReloadRes succeeds, the repair panel is shown and
        // resReloaded is recorded.
        if (bPendingDialog) {
            if (JNIOMapSrv.ReloadRes()) {
                new RepairPanel().show(this, layoutMapRoot, null, 0);
                AppSettings.resReloaded = true;
            }
        }

        // super.onRestart is called last, after the view refresh has been scheduled.
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // While bShowPrivacy is true, which is the default when it is unset, resume stops here. No
        // state is restored and the activity is not marked active.
        if(AppSettings.getBoolean(this, "bShowPrivacy", true))
            return;
        AppLog.logInfoObject(this, "aldadorMapActivity onResume ...... ");

        restoreState();
        MotionSensorManager.setDisabled(false, true);

        showNextBlockDialog();
        // The first resume does the 3D and sun setup. Later resumes only refresh the layout.
        if (firstResume) {

            firstResume = false;
            if(JNIOMapSrv.Is3DFullMode()&&AppSettings.start3DView) {
                if (AppSettings.closeBoxEnabled)
                    showCloseBox();

                AppSettings.bLocating = true;
                // exitFlag is cleared only when the activity is running and the 3D option for this
                // is enabled.
                if (bIsRunning && AppSettings.clearExitFlag3D) {
                    exitFlag = false;
                }
            }
            if (JNIOMapSrv.IsShowSun()) {
                updateSunTimeView();
            }
        }
        else {
            refreshLayout(this, false);
        }
        // With the compass hidden, the sensor drops to the low rate and loses its listener.
        if (compassLayout != null && !UiHelper.isVisible(compassLayout)) {
            MotionSensorManager.setHighRate(false, true);
            MotionSensorManager.listener = null;
        }
        oFun.setActivityActive(this, true);

        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested()
    {
        UiHelper.startActivityWithExtras(this, SearchPosiActivity.class, null);
        return true;
    }

    @Override
    protected void onStart()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onStart ...... ");
        flagOO = true;

        super.onStart();

        return;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        isTrackingTouch = true;
    }

}
