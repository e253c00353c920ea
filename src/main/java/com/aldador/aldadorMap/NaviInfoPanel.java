/*
 * Drives the on-map navigation panel. bindViews wires the widgets and must run before anything
 * else touches them. startNavigation asks the native library to start a route, resets the display
 * and sets running. tickNavigation then feeds either a real GPS fix or a simulated position
 * advanced by speedMps into updateNavStep, which refreshes the turn icon, road name, distances and
 * remaining time from native step info. When the native step info reports the vehicle off route,
 * updateNavStep either re-plans directly or opens the three-button reroute dialog. Each step
 * drains queued voice prompts into the shared audio player, and stopNavigation hides the panel,
 * clears running and stops audio.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldador.aldadorLib.AudioQueuePlayer;
import com.aldador.aldadorLib.LangUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Navigation info panel: owns UI widgets, starts/stops navigation,
 * processes navigation step updates, and manages the re-route dialog.
 */
public class NaviInfoPanel implements View.OnClickListener {
    Context context = null;

    ConstraintLayout mainLayout;
    LinearLayout infoLayout;
    TextView exitView;
    TextView speedText;
    ImageView turnIconTop;
    ImageView turnIconBottom;
    ImageView viewModeIconA;
    ImageView viewModeIconB;
    TextView stepDistText;
    TextView stepDistTextSmall;
    TextView totalDistText;
    TextView totalTimeText;
    TextView routeNameText;
    MyLinearLayout slidePanel;

    /**
     * Set while a re-plan is pending or after the user chose to continue off route; while true, an
     * off-route step result does not start another reroute or prompt.
     */
    boolean offRoute = false;
    /**
     * Mirrors the last argument given to updateCompassMode; updateNavStep calls it with true only
     * while this is false, so the switch happens once per on-route stretch.
     */
    boolean compassHidden = false;

    /**
     * Set when StartNavi's result has any bit of 0x24; it selects the 10 km/h simulation start
     * speed instead of 50 km/h, and the speed menu multiplier 1 instead of 10.
     */
    boolean fastMode = false;
    boolean running = false;
    int routeId = -1;
    /**
     * Simulated speed in m/s; zero means paused, and tickNavigation adds it to the travelled
     * distance on each tick.
     */
    double speedMps = 0.0;
    boolean rerouting = false;
    /**
     * Route length from GetDirDistance, used to cap the simulated distance so the last tick lands
     * exactly on the end.
     */
    int totalDistance = -1;
    /**
     * In simulation, the distance along the route reached so far; -1 means no tick has run since
     * startNavigation.
     */
    int stepIndex = -1;
    /**
     * The reroute dialog currently shown, or null; while it is set, an off-route step opens no
     * second prompt.
     */
    ThreeButtonDialog dialog = null;
    /** Set when a route search is started in order to navigate home (the shake action). */
    boolean autoStart = false;
    ToolbarColor toolbarColor;

    /**
     * Every widget field and the context start out null, so this must run before any other method;
     * it also sets the exit label and makes this object the click handler for the exit and speed
     * views.
     */
    public void bindViews(Context ctx, View root) {
        context = ctx;
        slidePanel = (MyLinearLayout)root.findViewById(ViewIds.naviSlidePanel);
        mainLayout = (ConstraintLayout)root.findViewById(ViewIds.naviMainLayout);
        toolbarColor = new ToolbarColor(slidePanel);
        infoLayout = (LinearLayout)root.findViewById(ViewIds.naviInfoLayout);
        exitView = (TextView)root.findViewById(ViewIds.naviExit);
        speedText = (TextView)root.findViewById(ViewIds.naviSpeed);
        turnIconTop = (ImageView)root.findViewById(ViewIds.naviTurnIconTop);
        turnIconBottom = (ImageView)root.findViewById(ViewIds.naviTurnIconBottom);
        viewModeIconA = (ImageView)root.findViewById(ViewIds.naviViewModeA);
        viewModeIconB = (ImageView)root.findViewById(ViewIds.naviViewModeB);
        stepDistText = (TextView)root.findViewById(ViewIds.naviStepDist);
        stepDistTextSmall = (TextView)root.findViewById(ViewIds.naviStepDistSmall);
        totalDistText = (TextView)root.findViewById(ViewIds.naviTotalDist);
        totalTimeText = (TextView)root.findViewById(ViewIds.naviTotalTime);
        routeNameText = (TextView)root.findViewById(ViewIds.naviRouteName);

        updateExitLabel();
        exitView.setOnClickListener(this);
        speedText.setOnClickListener(this);
    }

    public void updateExitLabel() {
        UiHelper.setTextIfChanged(exitView, LangUtil.translate("退出"));
    }

    /**
     * Reads the route's coordinates and flags from the native service, points the route search's
     * entry 2 at coords[2], coords[3], relabels entry 1 and starts a new search. offRoute is set
     * before doSearch so off-route steps arriving during the search do not prompt again. Nothing
     * happens if the service returns null.
     */
    public void startDirectionRoute(int routeId) {
        int[] routeFlags = new int[1];
        double[] coords = JNIOMapSrv.GetObjMapDirLlMode(routeId, routeFlags);
        if (coords != null) {
            SvSearchRoute rs = AppUtils.mainActivity.routeSearch;
            rs.setPointCoords(2, coords[2], coords[3], null);
            rs.setPointLabel(1, 1, null);
            rs.applyRouteFlags(routeFlags[0]);
            offRoute = true;
            rs.doSearch(true);
        }
    }

    /**
     * Normally the full slide panel is shown; in compact mode it is hidden and the bottom turn
     * icon and small distance text are shown in its place.
     */
    public void updateLayoutForOrientation() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
            context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int panelVisibility = View.VISIBLE;
            int compactVisibility = View.GONE;
            if (AppSettings.compactNaviMode) {
                compactVisibility = View.VISIBLE;
                panelVisibility = View.GONE;
            }
            UiHelper.setVisibilityIfChanged(slidePanel, panelVisibility);
            UiHelper.setVisibilityIfChanged(turnIconBottom, compactVisibility);
            UiHelper.setVisibilityIfChanged(stepDistTextSmall, compactVisibility);
        }
    }

    /**
     * Positive re-plans the same route; neutral clears the dialog and resets the main activity's
     * state flags; negative keeps driving and sets offRoute so updateNavStep stops prompting. The
     * dialog is kept so a later on-route step can dismiss it.
     */
    public void showRerouteDialog(int routeId) {
        DialogInterface.OnClickListener onPositive = (DialogInterface dlg, int which) -> {
            startDirectionRoute(routeId);
        };
        DialogInterface.OnClickListener onNeutral = (DialogInterface dlg, int which) -> {
            dialog = null;
            if (AppUtils.mainActivity != null) {
                AppUtils.mainActivity.setStateFlags(0xFFFF);
            }
        };
        DialogInterface.OnClickListener onNegative = (DialogInterface dlg, int which) -> {
            dialog = null;
            offRoute = true;
        };

        dialog = oFun.showThreeButtonDialog(context,
            LangUtil.translate("重新导航提示"),
            LangUtil.translate("您没有按照导航线路行驶"),
            onPositive,
            LangUtil.translate("重新导航"),
            onNeutral,
            LangUtil.translate("停止导航"),
            onNegative,
            LangUtil.translate("继续")
        );
    }

    /**
     * Lists a pause entry plus five speeds doubling from dirStyle times 5 km/h: dirStyle 10 gives
     * 50, 100, 200, 400, 800 and dirStyle 1 gives 5 to 80. The entry equal to the current speed in
     * km/h is preselected, otherwise pause.
     */
    void showSpeedDialog(final int dirStyle, double speedMps) {
        int scale = 5;
        String[] items = new String[6];
        double speed = speedMps * 3.6;
        int selected = 0;
        for (int i = 0; i < items.length; i++) {
            if (i == 0) {
                items[i] = LangUtil.translate("暂停");
            } else {
                double value = dirStyle * scale * Math.pow(2, i - 1);
                items[i] = LangUtil.format("%.0fkm/h", value);
                if (Math.abs(speed - value) < 1e-6) {
                    selected = i;
                }
            }
        }

        // The pick is converted back to m/s, e.g. entry 2 at dirStyle 10 is 100 km/h, about 27.8
        // m/s; setSpeedText(-2) then shows it.
        DialogInterface.OnClickListener onPick = (DialogInterface dlg, int which) -> {
            if (which == 0) {
                this.speedMps = 0.0;
            } else {
                double value = dirStyle * 5.0 * Math.pow(2, which - 1);
                this.speedMps = value / 3.6;
            }
            setSpeedText(-2);
            dlg.dismiss();
        };

        oFun.showSingleChoiceDialog(context, items, LangUtil.translate("模拟导航速度"),
            selected, onPick);
    }

    /**
     * The main UI is restored only when the panel was already hidden, as in compact mode, before
     * the panel is hidden. Auto tracking is switched off only under the auto-track-on-navigation
     * setting, background location type 0 and no native recording.
     */
    public void stopNavigation() {
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.setStateFlags(0xFFFF);
            if (!UiHelper.isVisible(slidePanel)) {
                AppUtils.mainActivity.restoreMainUi();
            }
            UiHelper.setVisibilityIfChanged(slidePanel, View.GONE);
            running = false;
            if (AppSettings.autoTrackOnNavi) {
                if ((AppSettings.bgLocationType == 0) && JNIOMapSrv.GetRecordTrackFlag() == 0) {
                    AppSettings.setAutoTrack(false);
                }
            }
            AppUtils.mainActivity.postHandlerMessage(707);
        }

        // Audio is stopped even when there is no main activity.
        if (AppUtils.audioOutput != null) {
            AppUtils.audioOutput.stop(true);
        }
    }

    /**
     * Pulls voice prompt buffers from the native engine until one is null or empty, enqueuing each
     * when playback is allowed. The speed hint passes through only in simulation; in other modes,
     * or when it is zero, -1 is passed. Returns true only when the loop ended on a null buffer; an
     * empty buffer returns false.
     */
    public boolean drainNavAudio(boolean include, double speedMpsOverride) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        byte[] audio;
        while (true) {
            double limit = -1.0;
            // Outside simulation the speed hint is not passed to the audio engine
            if (!AppUtils.isFlag17Set()) {
                speedMpsOverride = -1.0;
            }
            if (speedMpsOverride != 0.0) {
                limit = speedMpsOverride;
            }
            audio = JNIOMapSrv.GetNavAudioBufAll(include, limit);
            if (audio == null || audio.length == 0) {
                break;
            }
            if (oFun.canPlayNavAudio(true)) {
                if (AppUtils.audioOutput != null) {
                    AppUtils.audioOutput.enqueue(ByteBuffer.wrap(audio), 1);
                }
            } else {
                chunks.add(audio);
            }
        }
        return audio == null;
    }

    void applyDayNightTheme(boolean night) {
        int textColor = night ? ResourceIds2.naviTextNight : ResourceIds2.naviTextDay;
        // The slide panel takes state 2 at night and 1 by day, alongside the matching text colors
        // and view-mode icons.
        int slideState = night ? 2 : 1;
        slidePanel.setState(slideState);
        UiHelper.setTextColorFromRes(context, exitView, textColor);
        UiHelper.setTextColorFromRes(context, speedText, textColor);
        UiHelper.setTextColorFromRes(context, stepDistTextSmall, textColor);
        UiHelper.setTextColorFromRes(context, stepDistText, textColor);
        UiHelper.setTextColorFromRes(context, routeNameText, textColor);
        UiHelper.setTextColorFromRes(context, totalTimeText, textColor);
        UiHelper.setTextColorFromRes(context, totalDistText, textColor);
        viewModeIconB.setImageResource(night ? ResourceIds2.naviViewBNight : ResourceIds2.naviViewBDay);
        viewModeIconA.setImageResource(night ? ResourceIds2.naviViewANight : ResourceIds2.naviViewADay);
    }

    /**
     * Negative arguments are modes: -1 shows zero km/h, any other negative shows the simulated
     * speed or the pause label when it is zero; non-negative values are a measured km/h printed as
     * is.
     */
    public void setSpeedText(int speedKph) {
        String text;
        if (speedKph < 0) {
            if (speedKph == -1) {
                text = "0km/h";
            } else {
                text = LangUtil.translate("暂停");
                if (Math.abs(speedMps) > 1e-6) {
                    text = LangUtil.format("%.0fkm/h", speedMps * 3.6);
                }
            }
        } else {
            text = LangUtil.format("%dKm/h", speedKph);
        }
        if (text != null) {
            UiHelper.setTextIfChanged(speedText, text);
        }
    }

    /**
     * Step state is reset and any open reroute dialog dismissed before the native start, so a
     * stale prompt cannot act on the new route. On a non-negative result the simulation speed
     * becomes 50 km/h, or 10 km/h in fast mode, and the map is recentered, passing 15 when the map
     * level is below 15.
     */
    public void startNavigation(int routeId) {
        this.routeId = routeId;
        rerouting = false;
        stepIndex = -1;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        offRoute = false;

        int naviRet = JNIOMapLib.StartNavi(routeId);
        if (naviRet >= 0) {
            fastMode = false;
            speedMps = 50.0 / 3.6;
            if ((naviRet & 0x24) != 0) {
                fastMode = true;
                speedMps = 10.0 / 3.6;
            }
            if (AppUtils.isFlag16Set()) {
                int dirStyle = 0;
                if (AppUtils.mainActivity != null && AppUtils.mainActivity.getMapLevel() < 15) {
                    dirStyle = 15;
                }
                double[] coords = new double[2];
                // Centers on the native position when GetMeSta succeeds; the same branch is taken
                // when there is no main activity, since locateMe needs one.
                if (JNIOMapLib.GetMeSta(coords, null) ||
                    AppUtils.mainActivity == null) {
                    oFun.moveMapCenter(coords[0], coords[1], dirStyle, false);
                } else {
                    AppUtils.mainActivity.locateMe(dirStyle, true);
                }
                setSpeedText(-1);
            } else {
                int dirStyle = 0;
                if (AppUtils.mainActivity != null && AppUtils.mainActivity.getMapLevel() < 15) {
                    dirStyle = 15;
                }
                if (AppUtils.mainActivity != null) {
                    AppUtils.mainActivity.locateMe(dirStyle, true);
                }
                setSpeedText(-2);
            }
        }

        turnIconTop.setImageResource(ResourceIds2.naviTurnBlank);
        turnIconBottom.setImageResource(ResourceIds2.naviTurnBlank);
        UiHelper.setTextIfChanged(stepDistText, "");
        UiHelper.setTextIfChanged(stepDistTextSmall, "");
        // Placeholder time until the first step info replaces it.
        UiHelper.setTextIfChanged(totalTimeText, "99:99");
        UiHelper.setTextIfChanged(totalDistText, "");
        UiHelper.setTextIfChanged(routeNameText,
            LangUtil.format("%s ...", LangUtil.translate("正在前往导航路线")));

        // Read after StartNavi so it reflects the route just started.
        totalDistance = JNIOMapLib.GetDirDistance();
        updateCompassMode(false);
        updateLayoutForOrientation();
        running = true;
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.naviHintView.setVisibility(View.GONE);
            AppUtils.mainActivity.postHandlerMessage(707);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == exitView) {
            stopNavigation();
        } else if (v == speedText) {
            if (!AppUtils.isFlag16Set()) {
                showSpeedDialog(fastMode ? 1 : 10, speedMps);
            }
        }
    }

    /**
     * Snaps the fix through the main activity, then reads native step info for the snapped point:
     * index 0 is the step (-2 starts rerouting), 2 the distance to the next turn, 3 and 4 the
     * remaining metres and seconds, 5 an angle. Returns false when the audio drain ended on a null
     * buffer.
     */
    public boolean updateNavStep(double lng, double lat, double accuracy, double bearing,
                                  double speedMps, int speedKph, boolean forceRerouting) {
        double[] coords = AppUtils.mainActivity.setMePosition(
            lng, lat, accuracy, bearing, speedKph, speedMps, forceRerouting, !AppSettings.disableNaviSnap);

        int[] stepInfo = JNIOMapLib.GetDirStepInfo(coords[0], coords[1]);
        int stepIndex = stepInfo[0];
        double angle = stepInfo[5];
        // In GPS mode while moving, the speed in km/h replaces the angle; in GPS mode the speed
        // label at the end shows the speed in km/h.
        if (AppUtils.isFlag16Set() && speedMps > 0.0) {
            angle = speedMps * 3.6;
        }
        AppUtils.mainActivity.updateNaviLocation(lat, lng, bearing, angle);

        // Being on a step closes any reroute prompt and clears offRoute, so a later departure
        // prompts again.
        if (stepIndex >= 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            offRoute = false;
            if (!compassHidden) {
                updateCompassMode(true);
            }
            if (UiHelper.isVisible(AppUtils.mainActivity.naviTopBar)) {
                AppUtils.mainActivity.updateLayoutParams();
            }

            int darkIcon = oFun.isDarkMapStyle(JNIOMapSrv.IsSatelliteMap(AppUtils.mainActivity.getMapType())) ? 1 : 0;
            byte[] iconData = JNIOMapLib.GetNaviTypePng(stepInfo[0], true, darkIcon);
            int topH = turnIconTop.getHeight();
            int bottomH = turnIconBottom.getHeight();
            int topW = turnIconTop.getWidth();
            int bottomW = turnIconBottom.getWidth();
            // Both icons get the larger of the two sizes, so one decoded bitmap suits either
            // layout.
            int h = Math.max(topH, bottomH);
            int w = Math.max(topW, bottomW);
            AppUtils.setImageFromBytes(turnIconTop, iconData, w, h);
            AppUtils.setImageFromBytes(turnIconBottom, iconData, w, h);

            String roadName = "";
            // The title is read from the native directions object, and UnLockObj follows whenever
            // its pointer was non-zero.
            long pMapDir = JNIOMapSrv.GetNaviDirL();
            if (pMapDir != 0) {
                int[] engineType = new int[1];
                int tmp = stepIndex;
                byte[] title = JNIOMapLib.GetMapDirectionsTitleS(pMapDir, stepIndex, engineType);
                if (JNIOMapLib.GetMapDirectionsEngineType(pMapDir) == 0) {
                    tmp = stepIndex + 1;
                }
                // An engine type of -2 or below replaces the road name with the translated
                // near-destination label.
                if (engineType[0] <= -2) {
                    roadName = LangUtil.translate("接近目的地");
                } else if (tmp >= 0) {
                    roadName = DataUtils.bytesToString(title);
                }
                JNIOMapSrv.UnLockObj(true);
            }
            if (roadName != null) {
                UiHelper.setTextIfChanged(routeNameText, roadName);
            }

            int stepDist = stepInfo[2];
            String distStr;
            // Over 1000 m shows kilometres with one decimal, e.g. 1234 gives 1.2km; 1000 and below
            // shows whole metres.
            if (stepDist > 1000) {
                distStr = LangUtil.format("%.1fkm", stepDist / 1000.0);
            } else {
                distStr = LangUtil.format("%dm", stepDist);
            }
            UiHelper.setTextIfChanged(stepDistText, distStr);
            UiHelper.setTextIfChanged(stepDistTextSmall, distStr);
        } else if (stepInfo[0] == -2 && dialog == null && !offRoute) {
            updateCompassMode(false);
            if (AppSettings.autoSearchNavi) {
                startDirectionRoute(routeId);
            } else {
                showRerouteDialog(routeId);
            }
        }

        int remainDist = stepInfo[3];
        String totalDistStr;
        if (remainDist > 1000) {
            totalDistStr = LangUtil.format("%.1fkm", remainDist / 1000.0);
        } else {
            totalDistStr = LangUtil.format("%dm", remainDist);
        }
        UiHelper.setTextIfChanged(totalDistText, totalDistStr);

        int remainTime = stepInfo[4];
        String timeStr;
        // Zero seconds shows 00:00 within 30 m of the end and the placeholder otherwise. Other
        // values round up to whole minutes shown as hours:minutes, e.g. 3661 s gives 62 minutes,
        // shown as 01:02.
        if (remainTime == 0) {
            timeStr = (stepInfo[3] <= 30) ? "00:00" : "99:99";
        } else {
            int minutes = remainTime / 60 + (remainTime % 60 == 0 ? 0 : 1);
            timeStr = LangUtil.format("%02d:%02d", minutes / 60, minutes % 60);
        }
        UiHelper.setTextIfChanged(totalTimeText, timeStr);

        // GPS mode shows the measured speed in km/h.
        if (AppUtils.isFlag16Set()) {
            setSpeedText((int)(speedMps * 3.6));
        }

        return !drainNavAudio(true, speedMps);
    }

    /**
     * true hides the compass view and sets native compass -7, false shows it and sets -6. This
     * applies when the top bar is visible, and again in 3D full mode when fullScreenCompassMode is
     * 1; compassHidden is stored even without a main activity.
     */
    public void updateCompassMode(boolean enabled) {
        compassHidden = enabled;
        if (AppUtils.mainActivity == null) {
            return;
        }
        if (UiHelper.isVisible(AppUtils.mainActivity.naviTopBar)) {
            JNIOMapLib.SetCompass(enabled ? -7.0 : -6.0);
            UiHelper.setVisibilityIfChanged(AppUtils.mainActivity.compassView, enabled ? View.GONE : View.VISIBLE);
            AppUtils.mainActivity.updateLayoutParams();
        }
        if (JNIOMapSrv.Is3DFullMode()) {
            if (AppSettings.fullScreenCompassMode == 1) {
                UiHelper.setVisibilityIfChanged(AppUtils.mainActivity.compassView, enabled ? View.GONE : View.VISIBLE);
                JNIOMapLib.SetCompass(enabled ? -7.0 : -6.0);
            }
        }
    }

    public void tickNavigation() {
        // Nothing runs unless both mode flags are set and navigation is running, or while debug
        // logging and alerts are both on. done clears running at the end.
        if (!AppUtils.areBothFlagsSet() || !running) {
            return;
        }
        if (AppLog.isDebugEnabled() && AppUtils.alertEnabled) {
            return;
        }
        boolean done = false;
        if (AppUtils.isFlag16Set()) {
            GeoPoint loc = AppUtils.mainActivity.getCurrentLocation();
            LocationProvider provider = AppSettings.locationSource;
            int accuracy = (provider != null) ? provider.getStatus() : 100;
            if (loc == null || !loc.provider.equals("gps") || accuracy <= 0) {
                // rerouting is true after a tick that used a gps fix; the first tick without one
                // drains the remaining audio once and clears it.
                if (rerouting) {
                    rerouting = false;
                    done = drainNavAudio(false, -1.0);
                }
            } else {
                rerouting = true;
                double bearing = loc.hasBearing ? loc.bearing : 0.0;
                double speedMpsLoc = loc.hasSpeed ? loc.speed : 0.0;
                done = !updateNavStep(loc.lng, loc.lat, loc.accuracy, bearing, speedMpsLoc, (int)(loc.time / 1000L), false);
            }
        } else if (AppUtils.isFlag17Set()) {
            // Simulated navigation: advance along the route by the chosen speed
            double[] coords = new double[2];
            // The first tick starts at 1 m and later ticks add speedMps truncated to int, e.g. 5
            // plus 13.9 gives 18; a zero speed stays put while paused.
            if (stepIndex == -1) {
                stepIndex = 1;
            } else {
                stepIndex = (int)(stepIndex + speedMps);
            }
            if (stepIndex >= totalDistance) {
                stepIndex = totalDistance;
            }
            int ret = JNIOMapLib.GetDirStepInfoByDist(stepIndex, coords);
            if (ret >= 0 && !updateNavStep(coords[0], coords[1], 5.0, 0.0, speedMps, 0, true)) {
                done = true;
            }
            // Navigation ends when the distance lookup fails or the end of the route is reached.
            if (ret < 0 || stepIndex == totalDistance) {
                done = true;
            }
        }
        if (done) {
            running = false;
        }
    }
}
