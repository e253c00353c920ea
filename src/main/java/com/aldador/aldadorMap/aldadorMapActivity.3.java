package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.Timer2;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the seven strings for the pending notice shown after the next personal login, read
     * together with bPendingDialog.
     */
    public static ArrayList activityStack;
    public static boolean bPortrait;
    public static String geocodeName = "";
    public static boolean bNavHidden = true;
    public static boolean isDemoMode;
    public static double dMapScale;
    public static int attachmentIndex = 0;
    public static boolean bPendingDialog = false;
    static boolean isFirstLaunch = true;
    static boolean isCompassOn = false;
    public static boolean isCompanyLogin = false;
    public static boolean exitFlag = false;
    public static boolean isLoginPending = false;
    LinearLayout topBarLayout;
    LinearLayout bottomBarLayout;
    Button actionButton;
    LinearLayout scaleLayout;
    TextView statusText;
    TextView companyStatusText;
    TextView infoText;
    LinearLayout toolbarLayout2;
    Button closeButton;
    WebView webView;
    double currentSpeed;
    TextView titleText;
    long lastClickTime;
    final int rulerAnimFrom;
    final int rulerAnimTo;
    final int defaultPixelSize;
    final int defaultHeight;
    final int baseDpi;
    int touchMode;
    public long lStartTime;
    public int currentLevel;
    public boolean bIsRunning;
    public final int msgWhatMap;
    public final int msgWhatGps;
    public final int msgWhatTrack;
    public final int msgWhatNavi;
    public final int msgWhatCompass;
    public final int msgWhatStatus;
    String basePath;
    String extraPath;
    boolean bSyncing;
    MapView mapView;
    LinearLayout menuLayout;
    BadgeView badgeMessage;
    BadgeView badgeBottomView;
    ImageView arrowImageView;
    ImageView crossImageView;
    BadgeView alertBadge;
    ImageView naviStateIcon;
    TextView speedText;
    RelativeLayout mapContainer;
    TextView levelText;
    ImageView zoomInIcon;
    ImageView zoomOutIcon;
    ImageView locateIcon;
    ImageView layerIcon;
    ImageView measureIcon;
    ImageView userIconSecondary;
    ImageView companyIconSecondary;
    TextView coordText;
    Class activityClass;
    Bundle targetBundle;
    RotationView rotationView;
    boolean isCompassVisible;
    ImageView compassIcon;
    ImageView overlayIcon;
    ImageView backIcon;
    LinearLayout sidePanel;
    LinearLayout vipAnchorPanel;
    LinearLayout vipPanel;
    ImageView trackIcon;
    LinearLayout toolPanel;
    GestureLinearLayout gestureLayout;
    ImageView recordIcon;
    long historyEndTime;
    long[] historyTimestamps;
    ImageView searchIcon;
    public int iNetState;
    MessageDialog permissionDialog;
    public ObjectInfoPanel mapController;
    public ImagePreviewHolder sideMenuHelper;
    public volatile double dLatitude;
    int pendingAction;
    boolean isMeasureActive;
    ProgressDialog progressDialog;
    ArrayList blockDialogQueue;
    int lastSatelliteMode;
    int mapMode;
    LinearLayout bottomToolLayout;
    ImageView videoIcon;
    ToolbarHelper toolbarHelper;


    /**
     * Native callback dispatcher. For changeType 1 the event code is in state and its argument in
     * kind. For changeType 6 the code is in state, and its data sits in a native buffer of
     * slotCount bytes decoded at fixed offsets.
     */
    @Override
    public void onStateChanged(int changeType, NativeHandle handle) {
        Object obj = handle.extra;
        switch (changeType) {
            case 1:
                int param1 = handle.kind;
                int param2 = handle.state;
                // State 1 refreshes the personal login; state 12 refreshes the company login. Both
                // post message 707 when company auto-connect is on.
                if (param2 == 1) {
                    refreshLoginStatus(false);

                    FndListTabActivity act = ActivityHolder.fndListTabActivity;
                    if (act != null) {
                        act.refreshFriendTree(true);
                    }
                    if (AppSettings.autoConnectCompany) {
                        postHandlerMessage(707);
                    }
                    return;
                }
                if (param2 == 3) {
                    //地图数据库出错
                    AppLog.logDetail(this, "CB_FUNC_MAP_DB_DISK_ERR");

                    // When the download screen is on top, it is closed instead of queuing the disk
                    // error dialog.
                    if (ActivityHolder.isActivityTop(DownloadMapActivity.activeInstance)) {
                        DownloadMapActivity.activeInstance.closeActivity();
                        return;
                    }
                    queueBlockDialog(() -> {
                        oFun.showDbDiskErrDialog(aldadorMapActivity.this);
                    });
                    return;
                }
                if (param2 == 8) {
                    oFun.showAlert(aldadorMapActivity.this, null, LangUtil.translate("地图数据库锁定，可能是之前运行的程序还没有完全退出，请关闭程序重新打开"));
                    return;
                }
                if (param2 == 9) {
                    showDbRepairDialog(false);
                    return;
                }
                if (param2 == 13) {
                    showDbRepairDialog(true);
                    return;
                }
                if (param2 == 14) {
                    String changeMacName = oFun.getNewMacName(aldadorMapActivity.this);
                    // An empty name is never sent.
                    if (!changeMacName.isEmpty()) {
                        JNIOmClient.SendChangeMacName(changeMacName);
                    }
                    return;
                }
                if (param2 == 15) {
                    checkGeeHistory();
                    return;
                }
                if (param2 == 10) {
                    updateUnreadBadge2();
                    ActivityHolder.alertWithVibrationOrAudio(0);
                    return;
                }
                if (param2 == 11) {
                    // A nonzero kind labels the toast as a modify operation; zero labels it as a
                    // query.
                    boolean modifyFlag = (param1 != 0);
                    int cgj02Flag = JNIOCommon.GetAllInChinaFlag();
                    oFun.showToast(this,
                            LangUtil.format("'%s'%s%s", LangUtil.translate("启用"), LangUtil.getSpacer(), JNIOMultiLang.GetCgj02ModeTxt(cgj02Flag))+
                            LangUtil.format("[%s]", LangUtil.translate(modifyFlag ? "修改操作" : "查询操作")));
                    return;
                }
                if (param2 == 4) {
                    JNIOMapSrv.InvalidMapCache();
                    JNIOMapSrv.CallMainGroupChange(true);
                    MapView mapView = this.mapView;
                    if (mapView != null) {
                        mapView.invalidateAllTiles();
                    }
                    return;
                }
                if (param2 == 5) {
                    FndListTabActivity act = ActivityHolder.fndListTabActivity;
                    if (act != null) {
                        act.refreshFriendTree(true);
                    }
                    boolean loginFlag = JNIOmClient.IsLogin();
                    oFun.updateLoginState(loginFlag);
                    if (loginFlag) {
                        JNIOCommon.SaveCachedFndUserTreeData(AppSettings.fndTreeCachePath);
                    }
                    return;
                }
                if (param2 == 7) {
                    // Type 1 jumps to the search class location only when the returned level is
                    // within 1..MAX_LEVEL. A 0,0 coordinate is logged but still jumped to. Any
                    // other type first closes the progress dialog. Type 0 then opens the results
                    // screen, or reloads it when it already exists.
                    int type = param1;

                    if (type == 1 && this.mapView != null) {
                        VcLatLngLv latlng = JNIOMapLib.GetSrhClassLatlng(getMapX(), getMapY(), getSearchZoom(), getMapType());
                        int level = latlng.iLevel;
                        if (level >= 1 && level <= JNIODef.MAX_LEVEL) {
                            if (latlng.lng == 0 && latlng.lat == 0) {
                                AppLog.logNative(1, LangUtil.format("OmTypeCallback GetSrhClassLatlng iLevel:%d lng:%f lat:%f", level, latlng.lng, latlng.lat));
                            }
                            oFun.jumpToLngLat(latlng.lng, latlng.lat, level, false);
                            return;
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (type == 0) {
                            SearchClassResultActivity act = ActivityHolder.searchClassResultActivity;
                            if (act == null) {
                                UiUtil.startActivity(this, SearchClassResultActivity.class, null);
                            } else {
                                act.reloadResults();
                            }
                        }
                    }
                    return;
                }
                if (param2 == 12) {
                    refreshLoginStatus(true);
                    if (AppSettings.autoConnectCompany) {
                        postHandlerMessage(707);
                    }
                    return;
                }
                if (param2 == 17) {
                    ActivityHolder.alertWithVibrationOrAudio(200);
                    return;
                }
                return;
            case 5:

                return;
            case 6:
                param2 = handle.state;
                long ptr = handle.nativePtr;
                int size = handle.slotCount;
                if (param2 == 16) {
                    // The buffer must hold exactly two ints, at offsets 0 and 4. Any other size
                    // ignores the event. The first int is kept in currentLevel and used as the key
                    // into the object tree.
                    if (size == 8) {
                        currentLevel = JNIODeco.decodeInt(ptr, size, 0);
                        int param3 = JNIODeco.decodeInt(ptr, size, 4);
                        VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(currentLevel, false);
                        if (objItem != null) {
                            String objName = JniUtil.bytesToStr(JNIOMapSrv.GetObjItemNameFromTree(currentLevel));
                            long objPtr = objItem.lpThis;
                            VcMapSignEvent mapSignEvent = null;
                            // Only sign (type 7) and shape (type 13) items carry an event record.
                            // Other item types, or a zero object pointer, produce no alert.
                            if (objPtr != 0 && objItem.iType == 7) {
                                mapSignEvent = ((VcMapSign) JniUtil.castObject(JNIOMapSrv.GetObjItemObjSign(objPtr, 0, 7), VcMapSign.class)).mse;

                            } else if (objPtr != 0 && objItem.iType == 13) {
                                mapSignEvent = ((VcMapShape) JniUtil.castObject(JNIOMapSrv.GetObjItemObjSign(objPtr, 0, 13), VcMapShape.class)).mse;
                            }
                            if (mapSignEvent != null) {
                                long lFndId = mapSignEvent.idFnd;
                                int lPopFlag = mapSignEvent.bWndAlert;
                                byte[] soundBuf = null;
                                // The alert id is rebuilt from a low and a high part. A zero high
                                // part means a plain sound alert id, looked up by its low part;
                                // otherwise the id names an attachment.
                                long lAttaId = JNIODef.MAKEUINT64(mapSignEvent.idSoundAlert, mapSignEvent.idAttaSoundAlertHigh);
                                int lAttaIdLow = JNIODef.LOUINT64(lAttaId);
                                long lAttaIdHigh = JNIODef.HIUINT64(lAttaId);
                                String warningMsg = null;
                                // A second int of 1 means entering the event range. Any other
                                // value reports leaving it.
                                warningMsg = LangUtil.translate(param3 == 1 ? "我已进入[%1]设定的GPS事件范围" : "我已离开[%1]设定的GPS事件范围");
                                warningMsg = LangUtil.fillPlaceholders(warningMsg, objName);
                                // The text is sent to the friend only when the id is positive, the
                                // client is logged in and the id is one of our friends. The local
                                // popup and sound below do not depend on this.
                                if (lFndId > 0
                                        && JNIOmClient.IsLogin()
                                        && JNIOmClient.IsMyFnd(lFndId, false)
                                ) {
                                    JNIOmClient.SendFndMsg(lFndId, 0, JniUtil.strToBytes(warningMsg), false);
                                }
                                if (lPopFlag > 0) {

                                    String timestamp = DateUtil.formatDateTime(JNIOCommon.htime(), "yyyy/mm/dd hh:mi:ss");
                                    // The popup flag is shifted down by one before it is passed
                                    // on, so a flag of 1 passes 0; a flag of 0 or less adds no
                                    // message at all.
                                    appendMessage(LangUtil.format("%s: %s", timestamp, warningMsg), lPopFlag-1);

                                }
                                // No sound is attached, so this leaves the switch and skips the
                                // sound, vibration and toolbar steps below; the friend message and
                                // popup above have already been sent.
                                if(lAttaId==0) break;

                                if (lAttaIdHigh == 0) {
                                    soundBuf = JNIOMapSrv.GetSoundAlertBuf(lAttaIdLow);
                                } else {
                                    VcMapSignAttachment sa = JNIOMapSrv.GetMapSaData(lAttaId, true, false);
                                    if (sa != null) {
                                        // An attachment with the "ovsml" extension loads media and
                                        // shows the toolbar instead of producing a sound buffer,
                                        // so no vibration or playback follows for it.
                                        if ("ovsml".equals(JniUtil.bytesToStr(sa.strExtTypeName))) {
                                            isCompassVisible = JNIOMapSrv.LoadMediaForAttachment(lAttaId);
                                            UiUtil.setVisibility(toolbarLayout2, View.VISIBLE);
                                        } else
                                            soundBuf = JNIOMapSrv.GetSoundAlertBufForAttachment(lAttaId);
                                    }
                                }
                                if (soundBuf != null && ActivityHolder.audioOutput != null) {
                                    ActivityHolder.vibrate(this, 500);
                                    // Plays bLoopCnt + 1 times, so a loop count of 0 still plays
                                    // once and a count of 2 plays three times.
                                    for (int i = 0; i < mapSignEvent.bLoopCnt + 1; i++) {
                                        ActivityHolder.audioOutput.play(ByteBuffer.wrap(soundBuf), -1);
                                    }
                                    UiUtil.setVisibility(toolbarLayout2, View.VISIBLE);
                                }
                            }
                        }
                    }
                    return;
                }
                // The buffer must hold two ints. The first is a map type id, switched to only when
                // it is nonzero, differs from the current type and has a non-empty name. The
                // second is a 3D request: 3 enters full 3D unless already there, 2 leaves 3D (mode
                // 0) only if 3D is on, and other values are ignored.
                if (param2 == 21) {
                    if (size == 8) {
                        int param3 = JNIODeco.decodeInt(ptr, size, 0);
                        int param4 = JNIODeco.decodeInt(ptr, size, 4);
                        if (param3 != 0 && param3 != getMapType()) {
                            String mapName = JNIOMapSrv.GetMapUtf8NameByID(param3, false);
                            if (mapName != null && !mapName.isEmpty()) {
                                switchMapById(param3);
                            }
                        }
                        if (param4 != 0) {
                            if ((param4 == 3 && !JNIOMapSrv.Is3DFullMode())
                                    || (param4 == 2 && JNIOMapSrv.Is3DMode())) {
                                oFun.set3DMode(aldadorMapActivity.this, (param4 == 3) ? 3 : 0);
                            }
                        }
                    }
                    return;
                }
                // The buffer must hold three ints: level, then map x, then map y. These mark the
                // matching tiles for redraw.
                if (param2 == 101) {
                    if (size == 12) {
                        int level = JNIODeco.decodeInt(ptr, size, 0);
                        int iMapX = JNIODeco.decodeInt(ptr, size, 4);
                        int iMapY = JNIODeco.decodeInt(ptr, size, 8);
                        this.mapView.markTilesDirty(level, iMapX, iMapY);
                    }
                    return;
                }
                // SOS from an external device. The track point's diff field carries the device id,
                // and the confirm button jumps to the reported point.
                if (param2 == 18) {
                    VcMapTrackPoint mapTrackPoint = JNIODeco.decodeMapTrackPoint(ptr, size);
                    if (mapTrackPoint != null) {
                        int extDevId = mapTrackPoint.diff;
                        String extDevName = JNIOmExtDev.GetExtDevNameById(extDevId, true);
                        String devStr = LangUtil.format("%d[%s]", extDevId, extDevName);

                        String confirmText = LangUtil.translate("接收到来自%1的SOS消息");
                        confirmText = LangUtil.fillPlaceholders(confirmText, devStr);
                        oFun.showConfirm(aldadorMapActivity.this, null, confirmText, (dlg1, which1) -> {
                            VcMapPoint mapPoint = mapTrackPoint.mp;
                            oFun.jumpToLngLat(mapPoint.lng, mapPoint.lat, 0, true);
                        }, LangUtil.translate("定位"));
                    }

                }
                return;
            default:

                return;
        }
    }

    /**
     * The view center is set first, because getMapX/getMapY read it back when the screen center is
     * passed to the native side.
     */
    public void restoreLastMapState() {
        VcMapPoint mapPoint = JNIOMapSrv.DbGetLastMapSta();
        if (mapPoint != null && mapView != null) {
            mapView.setCenter(mapPoint.mapx, mapPoint.mapy);
            AppSettings.mapLevel = mapPoint.iLevel;
            AppSettings.mapType = mapPoint.iMapType;
            JNIOMapSrv.SetMapTypeAndLevel(AppSettings.mapType, AppSettings.mapLevel);
            JNIOMapSrv.SetScreenCenter(getMapX(), getMapY());
        }
    }

    public void checkNaviState() {
        // With beeline-only follow set, nothing here runs unless beeline navigation is active;
        // that includes the final stop calls.
        if (AppSettings.beelineOnlyFollow && !JNIOMapSrv.IsBeelineNaviMode()) {
            return;
        }
        if ((!AppSettings.naviStarted && (ActivityHolder.audioEnabled || ActivityHolder.areBothFlagsSet() ||
                JNIOMapSrv.IsBeelineNaviMode())) || AppSettings.forceNaviStart) {
            showScaleIcon();
            AppSettings.resetNaviState();
        }
        if((!AppSettings.naviStarted && AppSettings.autoNaviEnabled) || AppSettings.forceNaviStart) {
            AppSettings.naviStarted = true;
            pendingAction = AppSettings.naviAction;
            UiUtil.setVisibility(naviStateIcon, View.VISIBLE);
        }

        // Every call that gets past the first check ends navigation mode and stops any jump in
        // progress.
        setNaviMode(false);
        JNIOMapSrv.StopJump();
    }

    boolean checkVersionUpdate() {
        boolean isUpdate = false, changeFlag = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int status3g = JNIOMapSrv.Get3gStatus();
        if (status3g != 0) { // 0:不改变
            JNIOMapSrv.Set3gStatus(oFun.isNetworkConnected(this) ? 2 : 1);
            JNIOMapSrv.SetOffLine(false);
            updateNetworkIcon();
        }
        updateNetworkIcon();

        // Big font is chosen once, from a screen density of 240 dpi or more, and only while the
        // native side reports it unset.
        if (!JNIOMapSrv.HasSetBigFont()) {
            JNIOMapSrv.SetBigFont(AppSettings.screenDpi >= 240);
        }

        SharedPreferences.Editor edit = prefs.edit();
        // displayMode holds a three-digit version: 123 formats as "1.2.3".
        String verString = LangUtil.format("%d.%d.%d",
                ActivityHolder.displayMode / 100, ActivityHolder.displayMode / 10 % 10, ActivityHolder.displayMode % 10);
        // A missing key reads as 0. The update prompt below shows only for a negative stored
        // value, so a first run shows no prompt.
        int nOldMainVer = prefs.getInt("OmapVersionKey", 0);
        if (ActivityHolder.displayMode != nOldMainVer) {
            edit.putInt("OmapVersionKey", ActivityHolder.displayMode);

            if (nOldMainVer < 0) {
                String promptTxt = LangUtil.translate("版本[%1]更新提示");
                promptTxt = LangUtil.fillPlaceholders(promptTxt, verString);

                String msgString = LangUtil.translate("添加了高程数据下载与显示模块，可直接在卫星图上输出等高线。(在'选择地图'中勾选'高程叠加'进行打开)");

                if (!msgString.isEmpty()) {
                    oFun.showAlert(this, promptTxt, msgString);
                }
            }
            if (JNIOMapSrv.DoMainVersionChangeLight(nOldMainVer, ActivityHolder.displayMode)) {
                JNIOMapSrv.CkDirectSaveCfg(true);
            }

            isUpdate = true;
            changeFlag = true;
        }

        // Writes to preferences synchronously, and only when the stored version changed.
        if (changeFlag) {
            edit.commit();
        }

        return isUpdate;
    }

    public void refreshLoginStatus(boolean isCompany) {
        int ulCount = 0;
        boolean isSatMap = oFun.toBool(JNIOMapSrv.IsSatelliteMap(getMapType()));
        // isCompany selects the company or the personal set of icons and badge; everything below
        // updates that set only.
        ImageView icon = (isCompany ? crossImageView : arrowImageView);
        ImageView icon2 = (isCompany ? companyIconSecondary : userIconSecondary);
        BadgeView myView = (isCompany ? alertBadge : badgeMessage);

        if (icon == null) {
            return;
        }
        boolean isOnline = JNIOmClient.IsLoginExt(isCompany);
        boolean isLinked = false;
        if (isCompany) {
            isCompanyLogin = isOnline;
            // Connected to the company server but not logged in gets the separate offline icon
            // below.
            isLinked = JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin();
            if (!isCompanyLogin) {
                UiUtil.setVisibility(companyStatusText, View.GONE);
            }
        } else {
            // activityStack must hold at least seven strings, indices 0..6, for the pending
            // notice. The notice is shown once after login and then the list is dropped.
            if (bPendingDialog && isOnline && activityStack != null) {
                oFun.showPendingNotice(this, (String) activityStack.get(0), (String) activityStack.get(1), (String) activityStack.get(2),
                        (String) activityStack.get(3), (String) activityStack.get(4), (String) activityStack.get(5), (String) activityStack.get(6));
                bPendingDialog = false;
                aldadorMapActivity.activityStack = null;
            }
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // The company offline icon depends on whether the current map is a satellite map.
        int bid = (isCompany) ? (isSatMap ? resId.ic_microsoft_v2 : resId.ic_apple) : oFun.getLoginIconRes(false);
        if (isOnline) {
            bid = isCompany ? resId.ic_confirm_v2 : oFun.getLoginIconRes(true);
            if (isCompany) {
                ulCount = JNIOmClient.GetFndUnreadMscCount(true, true, 0, null);
            } else {
                String strUsr = LangUtil.format("%s(%d)", JniUtil.bytesToStr(JNIOMapSrv.GetLoginUserName()), JNIOmClient.GetLoginUserId());
                AppSettings.setLoginUserText(strUsr);
                // The personal unread count is unread friend messages plus server messages.
                // unreadChanged is true only when the total differs from the last stored value.
                ulCount = JNIOmClient.GetFndUnreadMscCount(false, true, 0, null) + JNIOMapSrv.DbGetSrvMsgCount(100, false);
                if (ulCount != AppSettings.unreadMsgCount) {
                    AppSettings.unreadMsgCount = ulCount;
                    AppSettings.unreadChanged = true;
                } else {
                    AppSettings.unreadChanged = false;
                }

                updateCompassImage();
                UiUtil.setVisibility(vipPanel, (AppSettings.showVipPanel && JNIOMapSrv.IsVip() && UiUtil.isVisible(vipAnchorPanel)) ? View.VISIBLE : View.INVISIBLE);
                LayoutPositions.applyLayoutForElement(105);
            }

            updateMapTypeState(getMapType());
            AppSettings.setLoginUserId(JNIOmClient.GetLoginUserId());
            AppSettings.setLoginUserName(JniUtil.bytesToStr(JNIOMapSrv.GetLoginUserName()));
        } else if (isLinked) {
            bid = resId.iv_offline;
        }
        if (!isCompany) {
            oFun.updateLoginState(isOnline);
        }
        int vis = View.INVISIBLE;
        // The badge is shown only for a positive count; zero or a negative count hides it.
        if (ulCount > 0) {
            UiUtil.setText(myView, LangUtil.format("%d", ulCount));
            vis = View.VISIBLE;
        }
        icon.setImageResource(bid);
        icon2.setImageResource(bid);
        UiUtil.setVisibility(myView, vis);
    }

    public void updateMapButtons() {
        layoutMapButtons();

        // Full 3D mode shows only the back icon and skips the overlay icon update.
        if (JNIOMapSrv.Is3DFullMode()) {
            UiUtil.setVisibility(backIcon, View.VISIBLE);
            return;
        }

        updateOverlayIcon();

        UiUtil.setVisibility(backIcon, View.VISIBLE);
        UiUtil.setVisibility(overlayIcon, View.VISIBLE);

    }

    /**
     * Maps a ratio onto [low, high) and clamps the top end. Example: ratio 0.5 with low 10 and
     * high 20 gives 15, and ratio 1.0 gives 20, which is clamped to 19. When high <= low the range
     * is 0 and the result is low - 1.
     */
    long scaleLongInRange(double ratio, long low, long high) {
        long range = high > low ? high - low : 0;
        if (range < 0) {
            range = 1;
        }
        long scaled = (int)(range * ratio) + low;
        if(scaled >= low + range) {
            return low + range - 1;
        }
        return scaled;
    }

    public void onMapPixelClick(long mapX, long mapY, int sx, int sy, int w, int h) {
        // While the privacy preference is still true (its default), every map click opens the
        // privacy screen instead.
        if(AppSettings.getPrefBool(this, "bShowPrivacy", true))  {
            Bundle bd = new Bundle();
            bd.putBoolean("bPermFirstShow", true);
            UiUtil.startActivity(this, PermPrivacyActivity.class, bd);
            return;
        }
        setNaviMode(false);
        // Pick modes are served in this order: follow center, beeline end, home sign, CAD relate
        // point. Each one consumes the click.
        if (AppSettings.pickFollowCenter || AppSettings.pickBeelineEnd || AppSettings.pickCadRelatePoint || AppSettings.pickHomeSign) {
            VcLatLng latLng = JNIOMapSrv.MapPixelToLngLat(mapX, mapY, sx, sy);
            if (AppSettings.pickFollowCenter) {
                AppSettings.pickFollowCenter = false;
                JNIOMapSrv.SetFndFollowSta(1, 0, -1, latLng.lat, latLng.lng);

                oFun.showToast(this, LangUtil.translate("完成设置跟随中心点"));
                ActivityHolder.audioEnabled = true;

            } else if (AppSettings.pickBeelineEnd)
                onBeelineEndSet(latLng, null);
            else if (AppSettings.pickHomeSign) {
                VcLatLngExt latlng = new VcLatLngExt();
                latlng.lng = latLng.lng;
                latlng.lat = latLng.lat;
                latlng.bRealLl = 0;
                JNIOMapSrv.SetHomeSign(latlng);

                if(activityClass!=null) {
                    if (targetBundle == null)
                        targetBundle = new Bundle();
                    targetBundle.putDouble("lng", latLng.lng);
                    targetBundle.putDouble("lat", latLng.lat);
                    targetBundle.putBoolean("bReal", false);
                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                }
                return;
            } else if (AppSettings.pickCadRelatePoint) {

                // The picked point, converted to real coordinates, fills the last entry of the
                // adjustment list. With an empty list, the coordinates are handed back to the
                // waiting screen instead.
                int size = AppSettings.cadCoordAdjList.size();
                if(size>0) {
                    JNIOCommon.GoogleLlToRealL(latLng);

                    ((VcCadCoordAdj) AppSettings.cadCoordAdjList.get(size -1)).latAldador = latLng.lat;
                    ((VcCadCoordAdj) AppSettings.cadCoordAdjList.get(size-1)).lngAldador = latLng.lng;
                    ((VcCadCoordAdj) AppSettings.cadCoordAdjList.get(size-1)).strName = JniUtil.strToBytes("RelatePoint_"+(size-1));
                    AppSettings.pickCadRelatePoint = false;
                    AppSettings.cadCoordAdjDone = true;

                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                    return;
                }
                AppSettings.pickCadRelatePoint=false;

                if(activityClass!=null) {
                    if (targetBundle == null)
                        targetBundle = new Bundle();
                    targetBundle.putDouble("lng", latLng.lng);
                    targetBundle.putDouble("lat", latLng.lat);
                    targetBundle.putBoolean("bReal", false);
                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                }
            }

            return;
        } else {
            // A normal click queries the map only when no edit is pending, click query is enabled
            // and no map mode is active.
            if (finishMapEdit(false) != 0 || !AppSettings.clickQueryEnabled || mapMode != ErrorCodes.NONE) {
                return;
            }
        }
        handleMapClick(mapX, mapY, sx, sy, w, h);
    }

    // Locks the requested orientation to the current one
    public void toggleOrientation() {
        // Any orientation other than landscape, including undefined, locks to portrait.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
