/*
 * Prepares process-wide state before any activity runs and tracks which activities are visible.
 * onCreate runs native and library setup, installs a crash handler, registers the lifecycle
 * tracker and enables swipe-back for every activity not in the exclusion set. The tracker keeps
 * ActivityHolder.currentActivity pointing at the resumed activity and counts started activities.
 * When that count moves between zero and one, the foreground and background handling for the main
 * map activity runs.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.billy.android.swipe.SmartSwipeBack;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.aldador.aldadorLib.CrashHandler;
import com.aldador.aldadorLib.LangUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class aldadorMapApp extends Application {
    /* 存放被排除的类或接口 */
    Set excludedActivities = new HashSet();
    Map cache = new HashMap();

    /**
     * Set in onCreate, so getAppContext returns null until then.
     */
    private static Context appContext;
    private static int activityCount = 0;// 当前运行的非后台activity数目

    public aldadorMapApp() {
        super();
    }

    /**
     * Filter handed to SmartSwipeBack.activitySlidingBack. It returns false only for activities whose exact runtime class is in
     * excludedActivities. Subclasses of a listed class still pass, since Class objects compare by
     * identity.
     */
    private SmartSwipeBack.ActivitySwipeBackFilter swipeFilter =
            activity -> !excludedActivities.contains(activity.getClass());

    /**
     * The lambda above reads this set on every call, so a class added after activitySlidingBack has run still
     * takes effect. Duplicates are ignored by the HashSet.
     */
    private void initExcludedActivities() {
        excludedActivities.add(ScanKitActivity.class);
        excludedActivities.add(aldadorMapActivity.class);
        excludedActivities.add(ImportBackupActivity.class);
        excludedActivities.add(MapObjSelActivity.class);
        excludedActivities.add(QrLoginActivity.class);
        excludedActivities.add(CadToolActivity.class);
        excludedActivities.add(CompassPngSelActivity.class);
        excludedActivities.add(CompassPngSelCmpActivity.class);
        excludedActivities.add(CusMapSelChildActivity.class);
        excludedActivities.add(CusMapSetActivity.class);
        excludedActivities.add(DownloadMapActivity.class);
        excludedActivities.add(ExtDevMgrActivity.class);
        excludedActivities.add(FileSelectActivity.class);
        excludedActivities.add(FillPatMgrActivity.class);
        excludedActivities.add(FindSyncDeviceActivity.class);
        excludedActivities.add(FndDirectSendActivity.class);
        excludedActivities.add(SignAttachSetActivity.class);
        excludedActivities.add(MapScriptTrackSetActivity.class);
        excludedActivities.add(FndSelectActivity.class);
        excludedActivities.add(KmlExportActivity.class);
        excludedActivities.add(MapManagerActivity.class);
        excludedActivities.add(ObjConvPluginMgrActivity.class);
        excludedActivities.add(ObjItemMgrActivity.class);
        excludedActivities.add(PhotoShowActivity.class);
        excludedActivities.add(PtpObjSyncActivity.class);
        excludedActivities.add(PtpObjSyncCmpActivity.class);
        excludedActivities.add(SetMaxMemActivity.class);
        excludedActivities.add(ShowImgExtActivity.class);
        excludedActivities.add(SrhMapSignActivity.class);
        excludedActivities.add(SrhSelMapSignActivity.class);
        excludedActivities.add(SrhSrvGpsTrackActivity.class);
        excludedActivities.add(WebActivity.class);
        excludedActivities.add(PermPrivacyActivity.class);
        excludedActivities.add(MyCameraActivity.class);
        excludedActivities.add(PanoramaActivity.class);
        excludedActivities.add(CompShareCloudMgrActivity.class);
        excludedActivities.add(QunObjMgrActivity.class);
        excludedActivities.add(MapTrackProfileActivity.class);
        excludedActivities.add(MoreActivity.class);
        excludedActivities.add(ChooseMapActivity.class);
        excludedActivities.add(DragBtnPositionActivity.class);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        oFun.initOnAppCreate();
        // Must be set before the next call, which passes it to StoragePaths.
        appContext = getApplicationContext();
        // Uses the saved "listPreference_dataPath" when present. Otherwise it uses the app's
        // external files path with "/omap" appended, so ".../files" becomes ".../files/omap".
        JNIOMapSrv.initDbgPath(AppSettings.getPrefString(this, "listPreference_dataPath",
                LangUtil.format("%s%s", StoragePaths.getExternalFilesPath(appContext), "/omap")));
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.install(appContext);
        // Registered before any activity starts, so the tracker sees the first onActivityStarted
        // and its count begins at zero.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        initExcludedActivities();
        SmartSwipeBack.activitySlidingBack(this, swipeFilter, 300);
    }

    @Override
    public void onLowMemory() {
        AppLog.logInfoObject(this, "aldadorMapApp onLowMemory ...... ");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        AppLog.logInfoObject(this, "aldadorMapApp onTerminate ...... ");
        super.onTerminate();
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only when the paused activity is still the current one, so a later activity
            // that has already resumed is not wiped.
            if (ActivityHolder.currentActivity == activity) {
                ActivityHolder.currentActivity = null;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityHolder.currentActivity = activity;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts activities that are started but not yet stopped. A step from 0 to 1 means the
            // app has just come back to the foreground.
            activityCount++;
            aldadorMapActivity.isAppForeground = true;

            // The return-to-foreground work runs only on that first start, and only while the main
            // map activity exists.
            if (activityCount == 1 && ActivityHolder.mainActivity != null) {
                if (AppSettings.hideMode) oFun.setHideModeForeground(true);
                // The deferred resume runs only when the main activity roots its task and has
                // needResumeInit set. It runs prepare, resume and finish in that order, then
                // clears the flag so it runs once per request.
                if (ActivityHolder.mainActivity.isTaskRoot()) {
                    if (ActivityHolder.mainActivity.needResumeInit) {
                        oFun.prepareMainResume();
                        oFun.resumeMainActivity(ActivityHolder.mainActivity, null, null, false);
                        oFun.finishMainResume();
                        ActivityHolder.mainActivity.needResumeInit = false;
                    }
                }
                // Posted on every return to the foreground, whether or not the resume branch above
                // ran.
                ActivityHolder.mainActivity.postHandlerMessage(707);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // With no main activity, the counter is left unchanged.
            if (ActivityHolder.mainActivity == null) return;
            activityCount--;
            //判断当前是否处于前台运行
            if (!ActivityHolder.isAppRunForeground(activity) && activityCount != 0) {
                activityCount = 0;
            }
            if (activityCount == 0) {
                aldadorMapActivity.isAppForeground = false;
            }
            //处于后台
            if (activityCount == 0 && AppSettings.runMode != 1) {
                if (ActivityHolder.mainActivity == null) return;
                // In full 3D mode, the current mid-screen 3D view is stored through
                // DbSetLast3DView.
                if (JNIOMapSrv.Is3DFullMode()) {
                    JNIOMapSrv.DbSetLast3DView(JNIOm3d.GetScreenMid3DView());
                }
                if (AppSettings.hideMode) {
                    VcHidePlugin plugin = JNIOMapSrv.GetHidePluginCfg();
                    ActivityHolder.mainActivity.hidePluginView.setVisibility(View.GONE);
                    // In hide mode the plugin view is hidden either way. The plugin web page is
                    // asked to save its data only when the plugin is enabled and has a non-empty
                    // path.
                    if (!DataUtils.bytesToString(plugin.strPath).isEmpty() && plugin.bEnable != 0) {
                        ActivityHolder.mainActivity.hidePluginWebView.loadUrl("javascript:SaveDataToApp()");
                    }
                }
            }
        }
    }

}
