package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;

import java.io.File;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener,
        ResultCallback, StateListener, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener,
        GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    public static VcObjItem selectedObjItem;
    public static boolean historyMode;
    public static boolean bPortrait = true;
    public static boolean bLocked;
    /**
     * This is set once at class load, to 180 htime units after that moment.
     */
    public static long nextCheckTime = JNIOCommon.htime() + 180;
    public static boolean bRecording = false;
    public static int pendingCount = 0;
    static boolean bFirstLoad = true;
    static int bubbleIndex = 0;
    public static boolean isTrackRecording = false;
    public static boolean bPendingDialog = false;
    public static boolean bNavHidden = false;
    FrameLayout mapContainer;
    LinearLayout toolbarLayout;
    LinearLayout zoomPanel;
    GestureImageView gestureView;
    SeekBar scaleSeekBar;
    Button settingsButton;
    public volatile double compassBearing;
    TextView distanceTextView;
    LinearLayout toolbarLayout2;
    Button actionButton;
    WebView webView;
    ImageView compassImage;
    boolean bUpdateWithoutDate;
    double currentSpeed;
    TextView statusText;
    final int dirLeft;
    final int actionTrackEdit;
    final int actionDesignEdit;
    final int actionObjEdit;
    final int actionMapEdit;
    boolean isInitialized;
    int pendingAction;
    public long lLastTime2;
    public boolean bIsRunning;
    public int currentLevel;
    public boolean isSunShown;
    public final int editResolution;
    public final int actionShapeEdit;
    public final int actionDesignSave;
    public final int defaultPixelSize;
    public final int colCount;
    public final int rowCount;
    String extraPath;
    String basePath2;
    boolean bSyncing;
    public final int defaultMargin;
    public boolean isPaused;
    boolean isVisibleToUser;
    LinearLayout headerLayout;
    MapView mapView;
    MapEyeView mapEyeView;
    LinearLayout leftPanel;
    RelativeLayout compassLayout2;
    BadgeView badgeBottomView;
    GestureImageView leftGestureView;
    GestureImageView rightGestureView;
    ImageView compassIcon2;
    ImageView compassIconView;
    ImageView beelineIconView;
    Bundle savedState;
    RelativeLayout compassLayout;
    ImageView gpsIcon2;
    RotationView rotationView;
    ImageView auxToolIcon;
    ImageView editIcon;
    ImageView closeImage;
    StrokeTextView strokeLabel;
    LinearLayout downloadPanel;
    LinearLayout dateRangePanel;
    GestureLinearLayout historyHandleLayout;
    GestureLinearLayout historySliderLayout;
    TextView dateText;
    TextView coordText;
    ImageView historyIcon;
    GeHisToolView geHisToolView;
    long mapLoadTime;
    long lastTapTime;
    TextView gpsInfoText;
    TextView latText;
    TextView altitudeInfoText;
    ImageView arrowImage4;
    public int iNetState;
    public GraphToolMenu graphToolMenu;
    public DesignButtonBar bottomBarHelper;
    public ObjectInfoPanel mapController;
    boolean isShiftingObj;
    long lastUpdateTime;
    boolean isSunShowOpen;
    public oGlSurfaceView glSurfaceView;
    View.OnClickListener clickListener;
    double lastRawX;
    double lastRawY;
    double remainderX;
    double remainderY;

    @Override
    public void onGestureViewScroll(View v, MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        float down_x = downEvent.getRawX();
        float move_x = currentEvent.getRawX();
        float move_y = currentEvent.getRawY();
        float delta_x = (move_x - down_x);

        // remainderX/Y add up the raw movement since the previous event and keep only the
        // fractional part. The cast truncates toward zero, so the sign survives: 0.3 + 2.9 = 3.2
        // keeps 0.2, and -1.7 keeps -0.7.
        remainderX += (move_x - lastRawX);
        remainderY += (move_y - lastRawY);
        lastRawX = move_x;
        lastRawY = move_y;
        remainderX = (remainderX - (int) remainderX);
        remainderY = (remainderY - (int) remainderY);

        if (v == historySliderLayout) {
            updateHistoryDateSlider(false, move_y);
            return;
        }

        if (v == gestureView) {
            int[] loc = new int[2];
            DataUtils.offsetLocation(gestureView, toolbarLayout, loc);
            int[] loc2 = new int[2];
            mapContainer.getLocationOnScreen(loc2);
            int a = toolbarLayout.getWidth();
            int b = toolbarLayout.getHeight();
            // The offset places the toolbar so the point touched inside gestureView stays under
            // the finger. With the finger at 500, the container at 0, gestureView 20 into the
            // toolbar and the touch 10 into gestureView, the margin is 500 - 0 - 30 = 470.
            int x = (int) (move_x - loc2[0] - (loc[0] + downEvent.getX()));
            int y = (int) (move_y - loc2[1] - (loc[1] + downEvent.getY()));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)toolbarLayout.getLayoutParams();
            // The right and bottom margins are set to minus the toolbar size minus 100, so the
            // layout does not shrink the toolbar when it is dragged toward the far edges.
            layoutParams.setMargins(x, y, -a-100, -b-100);
            toolbarLayout.setLayoutParams(layoutParams);
            int aa[] = new int[2];
            gestureView.getLocationOnScreen(aa);
            int h = settingsButton.getHeight();
            // The object is moved to the toolbar's centre, lowered by half the settings button's
            // height.
            shiftObject(x + a/2, y + b/2 + h/2, false);
            return;
        }

        int width = getMapOffsetY();
        int margin = AppUtil.dpToPx(this, 10.0F);
        float maxMoveWidth = width - margin;		//可移动的最大距离
        // The right handle is mirrored: dragging left increases its right margin.
        float move_xx = v==rightGestureView? -delta_x: delta_x;
        int moveMargin = (int) (margin+move_xx);
        if (moveMargin < margin) {
            moveMargin = margin;
        }
        int viewWidth = v.getWidth();
        // The upper bound is applied after the lower one. If the view is wider than the allowed
        // range, the upper bound wins and the result can fall below margin.
        if (moveMargin > maxMoveWidth - viewWidth) {
            moveMargin = (int) (maxMoveWidth - viewWidth);
        }
        // The left handle is positioned with setX, while the right handle is positioned through
        // its layout rightMargin.
        if (v == leftGestureView) {
            leftGestureView.setX(moveMargin);
        } else if (v == rightGestureView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightGestureView.getLayoutParams();
            layoutParams.rightMargin = moveMargin;
            rightGestureView.setLayoutParams(layoutParams);
        }

    }

    void shiftMapAfterDelay(double cent_x, double cent_y) {
        JNIOMapSrv.ResetSltShapePoint(true);

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The map centre, level and type are read when the runnable fires (after 1000 ms in
        // 2D, 300 ms in 3D), not when this method is called.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            long mapX = getMapX();
            long mapY = getMapY();
            int level = getMapZoomLevel();
            int mapType = getMapType();
            placeBubbleAt(mapX, mapY);
            JNIOMapSrv.BeginShiftObjMapObj(240, mapX, mapY, level, mapType);
            isShiftingObj = true;
        }, !JNIOMapSrv.Is3DMode() ? 1000 : 300);
    }

    /**
     * This method only ever hides editIcon or auxToolIcon. It never makes either one visible.
     * Locked and read-only modes hide both icons. Tracks of type 8 shown as arrow, pipe or wall,
     * designs of type 13 with a text or image subtype, and mark, line, area and circle tools hide
     * editIcon only.
     */
    private void updateToolVisibility(int actionIndex) {
        if (actionIndex == IntConstants.TOOL_TYPE_LOCKED) {
            UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
            UiHelper.setVisibilityIfChanged(auxToolIcon, View.GONE);
        } else {
            if (actionIndex == IntConstants.TOOL_TYPE_READ_ONLY) {
                UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                UiHelper.setVisibilityIfChanged(auxToolIcon, View.GONE);
                return;
            }
            if (actionIndex == IntConstants.TOOL_TYPE_TRACK) {
                VcObjItem parent = selectedObjItem;
                if (parent != null && parent.iType == 8) {
                    VcMapTrack trackNode = JNIOMapSrv.GetObjMapBufDesign(8);
                    if (trackNode != null && (trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_ARROW || trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_PIPE || trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_WALL)) {
                        UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                        return;
                    }
                }
            } else if (actionIndex == IntConstants.TOOL_TYPE_DESIGN) {
                VcObjItem parent = selectedObjItem;
                if (parent != null && parent.iType == 13) {
                    int subType = JNIODef.GET_DESIGN_ATTR_SUBTYPE(parent.idSrv);
                    if (subType == IntConstants.DESIGN_SUB_TEXT || subType == IntConstants.DESIGN_SUB_IMAGE) {
                        UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                        return;
                    }
                }
            } else {
                if (actionIndex == IntConstants.TOOL_TYPE_MARK || actionIndex == IntConstants.TOOL_TYPE_LINE || actionIndex == IntConstants.TOOL_TYPE_AREA || actionIndex == IntConstants.TOOL_TYPE_CIRCLE) {
                    UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                    return;
                }
                return;
            }
        }
    }

    private void restoreDataPath() {
        basePath2 = AppSettings.getString(this, "listPreference_dataPath", extraPath);

        // The saved path is realigned only while bSyncing is set and on SDK 19 or later. A path
        // equal to one of the external dirs is kept as is.
        if (bSyncing && AppUtils.getSdkVersion() >= 19) {
            String def_path = StoragePaths.getExternalFilesPath(this);
            String[] arr_dir = StoragePaths.getExternalDirs(this);
            if (basePath2 != null && arr_dir != null) {
                for (String dir : arr_dir) {
                    if (dir == null) {
                        continue;
                    }
                    if (basePath2.equals(dir)) {
                        break;
                    }
                    // The saved path's omap folder is moved to the default external path only if
                    // no omap exists there yet. If the rename fails (for example across
                    // filesystems), the failure is only logged and basePath2 still switches to
                    // dir.
                    if (DateUtil.isDirInclusion(basePath2, dir) && def_path != null && def_path.equals(dir)) {
                        String path = LangUtil.format("%s%s", basePath2, "/omap");
                        String def_omap_path = LangUtil.format("%s%s", def_path, "/omap");

                        File f = new File(path);
                        File def_f = new File(def_omap_path);
                        if (f.exists() && !def_f.exists()) {
                            if (!f.renameTo(def_f)) {
                                AppLog.logErrorObject(this, "Ck move failed (%s ==> %s)", path, def_omap_path);
                            }
                        }
                        basePath2 = dir;
                        break;
                    }
                }
            }
        }
        // The path is always written back, even when it is unchanged.
        AppSettings.putString(this, "listPreference_dataPath", basePath2);
    }

    private void onBeelineEndSet(final VcLatLng trgLatLng, byte[] trgBytes) {
            String add_str = "";
            // pendingFlag is cleared first. It is set back to true only by the dialog's first
            // button, and the second button has no listener.
            AppSettings.pendingFlag = false;
            // pendingIndex -1 is the single route and -2 adds a multi-route end. Values of 0 and
            // above modify that index. Any other negative value returns with no message.
            if (AppSettings.pendingIndex == -1) {
                // 单航线
                JNIOMapSrv.SetSingleBeelineEnd(trgLatLng.lat, trgLatLng.lng, trgBytes);

                add_str = LangUtil.translate("\u5b8c\u6210\u8bbe\u7f6e\u5355\u76ee\u7684\u5730");
            } else if (AppSettings.pendingIndex == -2) {
                // 多航线,添加最后一个路径
                JNIOMapSrv.AddMultiBeelineEnd(trgLatLng.lat, trgLatLng.lng, trgBytes);
                add_str = LangUtil.translate("\u5b8c\u6210\u6dfb\u52a0\u76ee\u7684\u5730");

                if (!JNIOMapSrv.IsBeeLineMax()) {
                    showCurrentLocation();
                    checkBeelineNavi();

                    // 弹出对话框询问是否继续添加
                    String str = LangUtil.format("%s, %s?", add_str, LangUtil.translate("\u662f\u5426\u7ee7\u7eed\u6dfb\u52a0\u76ee\u7684\u5730"));
                    DialogInterface.OnClickListener listener1 = (dialog, which2) -> AppSettings.pendingFlag = true;
                    String yes_btn_str = LangUtil.translate("\u7ed3\u675f\u6dfb\u52a0");
                    String no_btn_str = LangUtil.translate("\u7ee7\u7eed\u6dfb\u52a0");
                    oFun.showConfirmDialog(this, null, str, null, yes_btn_str, listener1, no_btn_str);
                    // The dialog carries the message here, so the toast and the refresh below are
                    // skipped. Once IsBeeLineMax holds, the flow falls through to them instead.
                    return;
                }
            } else if (AppSettings.pendingIndex >= 0) {
                // 多航线,修改某个路径
                JNIOMapSrv.SetMultiBeelineEnd(AppSettings.pendingIndex, trgLatLng.lat, trgLatLng.lng, trgBytes);
                add_str = LangUtil.translate("\u5b8c\u6210\u4fee\u6539\u76ee\u7684\u5730");
            } else {
                return;
            }

            oFun.showMessage(this, add_str);

            showCurrentLocation();
            checkBeelineNavi();
    }

    public void refreshOverlays() {
        // Bit 0x20 of navFlagsA suppresses the location refresh, and bit 0x20 of navFlagsB
        // suppresses the compass update. The scale bar is always updated.
        boolean needsRefresh = AppSettings.showGpsInfoWindow && (AppSettings.navFlagsA & 0x20) == 0;
        if (needsRefresh) {
            showCurrentLocation();
        }

        if ((AppSettings.navFlagsB & 0x20) == 0) {
            updateCompass();
        }
        updateScaleBar();
    }

    public boolean isHistoryPanelShown(){
        return UiHelper.isVisible(compassLayout);
    }

    public void updateSunTimeView() {
        if (!UiHelper.isVisible(zoomPanel)) {
            return;
        }

        VcOm3dSunShowSet sun = JNIOMapSrv.GetOm3dSunShowSet(false);
        long current = JNIOm3d.GetSunTime();
        long startTime = sun.tmStart;
        long endTime = sun.tmEnd;

        String current_date = DateUtil.formatDateTime(current, "yyyy-mm-dd");
        String current_time = DateUtil.formatDateTime(current, "hh:mi:ss");

        UiHelper.setTextIfChanged(gpsInfoText, LangUtil.format("%s\n%s", current_date, current_time));
        UiHelper.setTextIfChanged(altitudeInfoText, LangUtil.format("%s\n", DateUtil.formatDateTime(startTime, "yyyy-mm-dd")));
        String end_date = DateUtil.formatDateTime(endTime, "yyyy-mm-dd");
        UiHelper.setTextIfChanged(latText, LangUtil.format("%s\n%s", end_date, LangUtil.translate("\u5173\u95ed")));

        // The fraction is scaled by 10000 before the division so the long division keeps four
        // digits. With start 0, end 3600 and current 900, progress is 2500.
        int scale_fraction = (int) ((current - startTime) * 10000L / (endTime - startTime));
        scaleSeekBar.setProgress(scale_fraction);

        // Once sun playback has stopped, the wake flag is reset and the button shows the play icon
        // again.
        if (AppSettings.wakeLockFlag && !JNIOMapSrv.GetIsSunPlaying()) {
            AppSettings.wakeLockFlag = false;
            arrowImage4.setImageResource(DrawableIds.sunPlayIcon);
        }
    }

    public void ensureGlSurface() {
        // The GL view is created only once. Tiles are cleared before it is added.
        if (glSurfaceView == null) {

            mapView.clearTiles();
            if (AppSettings.splitViewSet.iType != 0) {
                if (UiHelper.isVisible(mapEyeView)) {
                    mapEyeView.clearTiles();
                }
            }

            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lay.setMargins(0, 0, 0, 0);

            // The GL view is inserted right after headerLayout, so it draws above it and below
            // later siblings. If headerLayout is not a child, indexOfChild returns -1 and the view
            // goes in at index 0.
            int b2 = compassLayout2.indexOfChild(headerLayout);
            glSurfaceView = new oGlSurfaceView(this);
            compassLayout2.addView(glSurfaceView, b2 + 1, lay);
            updateScaleBar();

            // refreshBeelineNavi runs with navi mode switched off. The mode is switched back on
            // only if it was on to begin with.
            if (JNIOMapSrv.IsBeelineNaviMode()) {
                JNIOMapSrv.SetBeelineNaviMode(false);
                refreshBeelineNavi();
                JNIOMapSrv.SetBeelineNaviMode(true);
            }
        }
    }

    void updateHistoryDateSlider(boolean isFinal, double moveY) {
        int[] loc = new int[2];
        DataUtils.offsetLocation(geHisToolView, downloadPanel, loc);
        int[] loc2 = new int[2];
        DataUtils.offsetLocation(dateRangePanel, downloadPanel, loc2);
        int[] loc4 = new int[2];
        DataUtils.offsetLocation(geHisToolView, leftPanel, loc4);

        int gestureHeight = historyHandleLayout.getHeight();
        int geHisToolHeight = geHisToolView.getHeight();
        int[] dateRange = new int[2];
        dateRangePanel.getLocationOnScreen(dateRange);
        // y1 is the finger's Y relative to dateRangePanel. The top and bottom bounds below are
        // geHisToolView's edges in the same frame, since both offsets are taken within
        // downloadPanel.
        double y1 = moveY - dateRange[1];

        double topMargin = loc[1] - loc2[1];
        double bottomMargin = (loc[1] - loc2[1]) + geHisToolHeight;
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) historyHandleLayout.getLayoutParams();
        double moveTo = y1 < topMargin ? topMargin : y1 > bottomMargin ? bottomMargin : y1;
        int margin = (int) (moveTo - gestureHeight / 2.0);
        lp2.topMargin = margin;

        double percent;
        // Dragging more than 20dp below the bar gives the sentinel value 2, which selects
        // MAX_HISTORY_VERSION_DATE with pIsLast 0 instead of a date from the scale.
        if (y1 > bottomMargin + AppUtil.dpToPx(this, 20.0F)) {
            percent = 2;
        } else if (geHisToolHeight > 0) {
            // Example: top 40, height 200 and y1 140 give a percent of 0.5. A zero height gives 0.
            percent = (moveTo - topMargin) / geHisToolHeight;
        } else {
            percent = 0;
        }

        if (percent < 0) {
            percent = 0;
        }
        int iMapType = getMapType();
        int iHisType = JNIOCommon.GetHisTypeByMapType(iMapType);

        int[] pIsLast = new int[1];
        long date_sec = JNIOCommon.GetDateFromHvdeByScale(0, -1, percent, pIsLast);
        if (percent == 2) {
            pIsLast[0] = 0;
            date_sec = JNIODef.MAX_HISTORY_VERSION_DATE;
        }

        // While dragging, the handle, the date label and the filter all update. The final call
        // only reapplies the filter and refreshes the history bar.
        if (!isFinal) {
            historyHandleLayout.setLayoutParams(lp2);
            String date_text = JNIOCommon.GetHistoryVersionDateText(date_sec, iHisType, pIsLast[0], false);
            UiHelper.setTextIfChanged(dateText, date_text);
            JNIOCommon.MySetGeHistoryDateFilterSec(false, date_sec, -1);
            return;
        }

        JNIOCommon.MySetGeHistoryDateFilterSec(false, date_sec, -1);
        updateHistoryBar();
    }

    public boolean onMapPositionChanged(long x, long y, int level, int mapType, int xx, int yy) {
        // The object panel is hidden on every position change. Navi mode is switched off only when
        // handleHotDoubleTap consumes the event.
        mapController.hide();
        if (handleHotDoubleTap(x, y, level, mapType, xx, yy)) {
            setNaviMode(false);
            return true;
        }
        return false;
    }

    /**
     * 传入NotificationChannel.id，判断该渠道下是否有活动通知
     */
    public boolean hasActiveNotificationChannel(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android O this always returns false. channelId must be non-null because equals is
        // called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications != null) {
                for (StatusBarNotification notification1 : notifications) {
                    Notification notification = notification1.getNotification();
                    String nId = notification.getChannelId();
                    if (channelId.equals(nId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void updateUnreadBadge() {
        long gid = oFun.getCurrentGroupId(this);
        int mscCount = 0;
        // With no current group, the count stays 0, so the badge is hidden and its text is left
        // untouched.
        if (gid != 0) {
            mscCount = JNIOmClient.GetFndUnreadMscCount(false, true, gid, null);
            UiHelper.setTextIfChanged(badgeBottomView, LangUtil.format("%d", mscCount));
        }
        int visibility = mscCount > 0 ? View.VISIBLE : View.GONE;
        UiHelper.setVisibilityIfChanged(badgeBottomView, visibility);
    }


    void showDebugMenu() {
        // The menu opens if any one of the four checks passes. Otherwise the user sees a message
        // and the map is refreshed.
        if (!AppUtil.isDebuggerConnected() && !AppLog.isDebugEnabled() && !JNIOCommon.IsLoginWithDbgUser(false)
                && !JNIOmClient.IsTestManagerLogin()) {
            oFun.showMessage(this, "正式版本执行测试函数");
            onMapRefresh();
            return;
        }
        String[] items =
            {"设置调试", "显示图片边缘", "导航设点测试", "模拟位置", "调用测试函数",
                "导入对象容差模式", "显示webview", "星图地球企业认证测试"};

        // The indexes in checked match the item positions. Entries 0, 4 and 7 are never set.
        int[] checked = new int[8];
        // Called with false, this only reads the state for the check mark. Item 1 calls it with
        // true.
        if (JNIOMapLib.ChgDebugMode(false)) {
            checked[1] = 1;
        }
        if (AppUtils.alertEnabled) {
            checked[2] = 1;
        }
        if (AppUtils.isMapReady) {
            checked[3] = 1;
        }
        if (JNIOCommon.GetIImportObj() != 0) {
            checked[5] = 1;
        }
        if (historyMode) {
            checked[6] = 1;
        }
        IconDialogAdapter adapter = new IconDialogAdapter(this, items, checked);

        new AlertDialog.Builder(this, AppSettings.alertType).setTitle("调试").setAdapter(adapter, (dlg, which) -> {
            if (which == 0) {
                UiHelper.startActivityForDefaultResult(this, AdminAreaActivity.class, null);
            } else if (which == 1) {
                JNIOMapLib.ChgDebugMode(true);
                mapView.invalidateAllTiles();
                if (AppSettings.splitViewSet.iType != 0) {
                    if (UiHelper.isVisible(mapEyeView)) {
                        mapEyeView.resetTileStates();
                    }
                }
            } else if (which == 2) {
                AppUtils.alertEnabled = !AppUtils.alertEnabled;
            } else if (which == 3) {
                AppUtils.isMapReady = !AppUtils.isMapReady;
            } else if (which == 5) {
                JNIOCommon.SetIImportObj(JNIOCommon.GetIImportObj() == 0 ? 1 : 0);
            } else if (which == 6) {
                // Item 6 toggles webView visibility together with historyMode, which is also what
                // check mark 6 shows.
                if (historyMode) {
                    UiHelper.setVisibilityIfChanged(webView, View.GONE);
                    historyMode = false;
                } else {
                    UiHelper.setVisibilityIfChanged(webView, View.VISIBLE);
                    historyMode = true;
                }
            } else if (which == 7) {
                String title = LangUtil.translate("使用手机号注册");
                String str0 = LangUtil.translate("请输入");
                InputDialogHelper.showFullInputDialog(this, (input, extra) -> {
                    // The number is checked before AuthTokenTask starts on its own thread, and an
                    // invalid number only shows a message.
                    if (!JNIOMapLib.IsTelNumber(DataUtils.utf8Bytes(input))) {

                        String str = LangUtil.translate("手机号非法或者长度不对");
                        oFun.showMessage(aldadorMapActivity.this, str);
                        return;
                    }
                    new Thread(new AuthTokenTask(aldadorMapActivity.this, input)).start();
                }, null,
                        title, str0, "", null, null, null, 1, 0, null, "",
                        null, 0, 0, false);
            }
        }).setNegativeButton(LangUtil.translate("返回"), oFun.getCancelListener()).show();
    }
}
