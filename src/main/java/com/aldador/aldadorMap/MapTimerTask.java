/*
 * Runs periodic map work on the timer's background thread, using the activity's shared timerTicks
 * counter to run each job at its own multiple of ticks. It reads and writes flags on the owner
 * activity and static AppSettings fields that other code also changes. UI changes are posted to
 * the main thread through ThreadUtil.runOnMain or runOnUiThread, and other work is handed to the
 * activity as numbered handler messages. The counter advances once at the end of each tick, or
 * just before the early return in the pressure check.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.Date;
import java.util.TimerTask;

/**
 * 子类：定时器
 * 在一个后台线程中每隔一段时间执行一次 run()方法
 */
class MapTimerTask extends TimerTask {
    /**
     * Every cadence below is a multiple of timerTicks, which advances once per tick.
     */
    final aldadorMapActivity owner;

    MapTimerTask(aldadorMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // While paused, the tick returns before timerTicks advances, so every cadence freezes and
        // resumes from the same count.
        if (owner.pauseFlag != 0) return;
        // At 0 the reset changes nothing. 6000000 divides evenly by 2, 3, 5, 10, 50 and 100, so
        // those cadences keep their phase across the wrap, while the 19-tick one does not.
        if (owner.timerTicks % 6000000 == 0) owner.timerTicks = 0;
        int iFrequent = AppSettings.timerPeriod;
        if (owner.timerTicks % 2 == 0) {
            //load isMapValid
            boolean bMapValid = (AppSettings.mapValidTime != 0);
            // 0 means invalid and 1 means valid with no expiry. A larger value is treated as a
            // millisecond timestamp that expires after 10 s: set at time T, it is cleared at the
            // first even tick after T+10000. The map is then redrawn on every even tick while
            // invalid.
            if (AppSettings.mapValidTime > 1)
            {
                if (System.currentTimeMillis() - AppSettings.mapValidTime > 10 * 1000) {
                    AppSettings.mapValidTime = 0;
                    bMapValid = false;
                }
            }
            if (!bMapValid) {
                owner.refreshMapView();
            }
        }
        if (owner.timerTicks % 5 == 0) {
            JNIOMapSrv.DecCurrentObjItemFlushCnt();
        }

        if (owner.timerTicks % 2 == 0)//位置更新
        {
            // Map types other than 0 refresh the eye view title on every even tick; history maps
            // also get a subtitle with the comparison date.
            if (AppSettings.curMapInfo.iType != 0)
            {
                ActivityHolder.mapEyeView.titleText = JNIOMapSrv.GetMapUtf8NameByID(AppSettings.curMapId, false);
                if (JNIOMapSrv.IsHistoryMap(AppSettings.curMapId)) {
                    long lSec;
                    int iHisIdx;
                    lSec = JNIOCommon.MyGetGeHistoryDateFilterSec(true, AppSettings.curMapId);
                    iHisIdx = JNIOCommon.GetHisTypeByMapType(AppSettings.curMapId);
                    ActivityHolder.mapEyeView.subtitleText = LangUtil.fillPlaceholders("%1 %2",
                            LangUtil.translate("对比时间"),
                            JNIOCommon.GetHistoryVersionDateText(lSec, iHisIdx, 0, true));
                }
            }
            // While recording is on and not paused, the screen-center pixel is converted to
            // longitude/latitude at the current level and appended to the record.
            if (JNIOCommon.GetRecord() && !AppSettings.recordPaused) {
                VcOmapTmLatlng latlng = new VcOmapTmLatlng();

                long lMapXPix, lMapYPix;
                int iLevel;
                lMapXPix = owner.getMapX();
                lMapYPix = owner.getMapY();
                iLevel = owner.getMapLevel();
                VcLatLngExt coord = JNIOMapSrv.MapPixelToCoordTypeLngLat(lMapXPix,
                        lMapYPix, iLevel, owner.getMapType());
                latlng.fLat = coord.lat;
                latlng.fLng = coord.lng;
                latlng.bReal = coord.bRealLl;
                latlng.iLevel = iLevel;
                if (JNIOMapSrv.Is3DFullMode()) {
                    latlng.fRotatex = JNIOm3d.GetRotateAngleX();
                    latlng.fRotatez = JNIOm3d.GetRotateAngleZ();
                    // Without an accurate 3D view, the 2D-derived position is kept, along with the
                    // two rotation angles read above.
                    VcMapObj3DViewDouble vmodvd = JNIOm3d.GetScreenMid3DViewAccurate();
                    if (vmodvd != null) {
                        latlng.fLng = vmodvd.dViewLng;
                        latlng.fLat = vmodvd.dViewLat;
                        latlng.fRotatez = vmodvd.dRotateZ;
                        latlng.fEye = vmodvd.dEyeToView;
                        latlng.bReal = vmodvd.bRealLl;
                    }
                }
                JNIOCommon.Add(latlng);
            }
        }

        if (owner.timerTicks % 19 == 0) {
            JNIOmClient.SetDevTimeChange();
        }
        if (owner.timerTicks % 3 == 0) {
            // show the tile time of the map center
            ThreadUtil.runOnMain(() -> {
                int iMapType = owner.getMapType();
                if ((JNIODef.IS_MAP_TIME_GET_ASNYC(iMapType))) {
                    if (AppSettings.timeEditing || AppSettings.mapSwitching) {
                        UiHelper.setVisibilityIfChanged(owner.tileTimeView, View.GONE);
                    } else if (AppSettings.showTileTime) {
                        UiHelper.setVisibilityIfChanged(owner.tileTimeView, View.VISIBLE);
                    }
                    // This test can override the visibility chosen just above and hide the view.
                    if (!AppSettings.showTileTime
                            || JNIOMapSrv.IsBeelineNaviMode()
                            || (ActivityHolder.areBothFlagsSet())) {
                        UiHelper.setVisibilityIfChanged(owner.tileTimeView, View.GONE);
                    } else {
                        long lCurMapPixX, lCurMapPixY;
                        double fLastX, fLastY;
                        lCurMapPixX = owner.getMapX();
                        lCurMapPixY = owner.getMapY();
                        int iLevel = owner.getMapLevel();
                        // Pixels are divided by 256 to get tile units. With last X 2560 (tile
                        // 10.0) and current X 2900 (11.33), the difference 1.33 exceeds 1, so the
                        // position is recorded and the view hidden. The time is fetched on a later
                        // tick only once the center stays within one tile.
                        fLastX = aldadorMapActivity.lastTilePixX / 256.0;
                        fLastY = aldadorMapActivity.lastTilePixY / 256.0;
                        if ((iLevel != aldadorMapActivity.lastTileLevel)
                                || !(Math.abs(lCurMapPixX / 256.0 - fLastX) <= 1)
                                || !(Math.abs(lCurMapPixY / 256.0 - fLastY) <= 1)
                        ) {
                            aldadorMapActivity.lastTileLevel = iLevel;
                            aldadorMapActivity.lastTilePixX = lCurMapPixX;
                            aldadorMapActivity.lastTilePixY = lCurMapPixY;

                            UiHelper.setVisibilityIfChanged(owner.tileTimeView, View.GONE);
                        } else {
                            // lastTileLevel equals iLevel here, because this branch runs only when
                            // the levels match. A null result is shown as empty text.
                            owner.tileTimeStr = JNIOMapSrv.GetMapTileTimeStrAsync(
                                    (int) (lCurMapPixX / 256L), (int) (lCurMapPixY / 256L),
                                    aldadorMapActivity.lastTileLevel, iMapType, false);
                            if (owner.tileTimeStr == null) {
                                owner.tileTimeStr = "";
                            }
                            UiHelper.setTextIfChanged(owner.tileTimeView, owner.tileTimeStr);

                            if (!AppSettings.timeEditing && !AppSettings.mapSwitching) {
                                UiHelper.setVisibilityIfChanged(owner.tileTimeView, View.VISIBLE);
                            }
                        }
                    }
                }

            });
        }

        // Rotation is applied every tick, so the spin speed follows both autoRotateStep and the
        // timer period.
        if (AppSettings.autoRotate && JNIOMapSrv.Is3DFullMode()) {
            oGlSurfaceView vglv = owner.glSurfaceView;
            if (vglv != null) vglv.rotateMapZ(AppSettings.autoRotateStep, true);
        }

        if (AppSettings.statusRefreshEnabled)
        {
            if (owner.timerTicks % 50 == 0) owner.runOnUiThread(new StatusRefreshTask(this));
        }
        if (owner.historyPointer)
        {
            if (owner.timerTicks % 5 == 0)//load history from time line
                JNIOMapSrv.GetHistoryMapTimeList(owner.getMapType(), owner.getMapX(), owner.getMapY(),
                        owner.getMapLevel());
        }
        if (owner.timerTicks % 100 == 0) {//Update Display Objects
            owner.refreshMapView();
            JNIOMapSrv.UpdateExtDeviceShow(true);
        }
        if (owner.timerTicks % 50 == 0)//is show exceed map obj
        {
            if (owner.isActive && AppSettings.checkObjCntExceed)
                if (JNIOMapSrv.ShowOviObjCntExceed(true)) {
                    ThreadUtil.runOnMain(()
                            -> oFun.showObjCntExceedDialog(owner, null, null, false));
                }
        }
        if (AppSettings.locationEnabled || AppSettings.avatarEnabled)
        {
            // showCurrentLocation runs every 10th tick while gpsValidChanged stays set; this
            // method does not clear it.
            if (owner.timerTicks % 10 == 0)
                if (aldadorMapActivity.gpsValidChanged)
                {
                    owner.showCurrentLocation();
                }

            // A countdown: a value of 3 posts message 228 on the third tick after it is set. Both
            // counters post the same message.
            if (owner.locUpCnt > 0)
            {
                owner.locUpCnt--;
                if (owner.locUpCnt <= 0) {
                    owner.postHandlerMessage(228);
                }
            }

            if (owner.markUpCnt > 0)
            {
                owner.markUpCnt--;
                if (owner.markUpCnt <= 0) {
                    owner.postHandlerMessage(228);
                }
            }
            // Posts message 703 on any tick at least 1000 ms after lastMobileTime, as long as that
            // time is nonzero.
            if (AppSettings.canSuperSet)
                if (owner.lastMobileTime != 0)
                {
                    long lTime = new Date().getTime();
                    if (lTime - owner.lastMobileTime >= 1000) {
                        owner.postHandlerMessage(703);
                    }
                }
            // Above 65535, message 442 is posted every tick and 441 every 10th tick.
            if (ActivityHolder.featureFlags > 65535)
            {
                if (owner.timerTicks % 10 == 0)
                    owner.postHandlerMessage(441);
                owner.postHandlerMessage(442);
            }
            if (owner.timerTicks % 10 == 0)//check last sync file to company server end
            {
                long lTime = JNIOmCompany.GetLastSyncToCompanyEnd();
                // The view changes only when the last-sync time differs from the stored one. It
                // shows a spinning icon when logged in with a positive time, and otherwise is
                // hidden with its animation cleared.
                if (owner.lastCompanySyncEnd != lTime) {
                    owner.lastCompanySyncEnd = lTime;
                    boolean bShow;
                    bShow = JNIOmCompany.IsLogin() && (lTime > 0);
                    ThreadUtil.runOnMain(() -> {
                        UiHelper.setVisibilityIfChanged(owner.companySyncView,
                                bShow ? View.VISIBLE : View.GONE);
                        if (bShow) {
                            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            spin.setDuration(1000);
                            spin.setRepeatCount(Animation.INFINITE);
                            owner.companySyncView.startAnimation(spin);
                        } else {
                            owner.companySyncView.clearAnimation();
                        }
                    });

                }
            }
            if (MotionSensorManager.pressureSensor != null) {
                if (owner.timerTicks % 50 == 0) {
                    if (oFun.isPressureViewShown(owner)) {
                        long currentTime = System.currentTimeMillis();
                        // 检查是否满足刷新间隔
                        if (currentTime - MotionSensorManager.pressureUpdateTime < MotionSensorManager.pressureRefreshInterval) {
                            owner.timerTicks++;
                            return;
                        }
                        MotionSensorManager.executor.submit(MotionSensorManager::fetchOnlinePressure);
                    }
                }
            }
        }
        owner.timerTicks++;
    }
}
