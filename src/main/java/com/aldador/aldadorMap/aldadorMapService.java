/*
 * Runs the map engine as a background service. onCreate reads whether the privacy prompt is still
 * pending. Only when it is not does it set up the notification manager, the channels and the
 * optional foreground notification. It then registers itself for native commands 24 and 556 and
 * starts engine init on an AsyncTask. The background step of that task initialises the native
 * service once per process, and the main-thread step records the outcome in the static initStatus
 * and initDone fields. Command results post a server-message notification and are passed on to the
 * main activity.
 */
package com.aldador.aldadorMap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.aldador.aldadorLib.LangUtil;


public class aldadorMapService extends Service implements CmdCallback {
    /**
     * The partial wake lock held by this process, or null when none is held.
     */
    static PowerManager.WakeLock wakeLock;
    /**
     * Read in onCreate to decide whether to enter the foreground right away.
     */
    static boolean startForegroundOnCreate;
    /**
     * Read in onStartCommand on API 26 and above.
     */
    static boolean foregroundRequested;
    private static PowerManager powerManager;
    /**
     * Defaults to pending. While true, every notification method returns without acting, and
     * notificationManager stays null.
     */
    boolean privacyPending = true;
    public static int STATUS_READY = 1;
    public static int STATUS_NO_PATH = -1;
    public static int STATUS_STOPPED = -2;
    public static int STATUS_INIT_FAILED = -3;
    /**
     * Starts at 0. Init sets it to STATUS_NO_PATH, STATUS_INIT_FAILED or STATUS_READY, and
     * onDestroy turns STATUS_READY into STATUS_STOPPED.
     */
    public static int initStatus = 0;
    /**
     * Set to 1 only after a successful init and never reset in this class.
     */
    public static int initDone = 0;
    /**
     * Set at the end of onCreate and cleared in onDestroy only if it still points to this
     * instance.
     */
    public static aldadorMapService instance;
    public static int restartCount;

    static void keepCpuRunning() {
        acquireWakeLock();
    }

    private static void acquireWakeLock() {
        // Releasing first means repeated calls keep only one lock in the field.
        releaseWakeLock();
        // powerManager is set only in onCreate, so a call made before any service has been created
        // logs and takes no lock.
        if (powerManager == null) {
            AppLog.logErrorObject("aldadorMapService", "aldadorMapService acquireWakeLock mpm == null ...... ");
            return;
        }
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ovitalmap:CPUKeepRunning");
        wakeLock.acquire();
    }

    private NotificationManager notificationManager = null;

    /**
     * Builds a notification that opens LaunchActivity as a new task. On API 26 and above it uses
     * the platform builder with channelId and ignores ticker. Below that it uses
     * NotificationCompat without a channel. A null title or text is left unset.
     */
    private Notification buildNotification(String ticker, String title, String text, boolean finishOngoing,
                                           boolean autoCancel, String channelId) {
        Bitmap LargeBMP = BitmapFactory.decodeResource(getResources(), ResourceIds2.notifyLargeIcon);
        Intent intent = new Intent(aldadorMapService.this, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pi;
        // From API 31 a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares
            // one PendingIntent, which is refreshed on each build.
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification nf;
        if (ActivityHolder.isSdkAtLeast(26)) {
            NotificationApiHelper.prepare();
            Notification.Builder builder = NotificationBuilders.newNotificationBuilder(this.getApplicationContext(), channelId);
            builder.setSmallIcon(ResourceIds2.notifySmallIcon);
            builder.setLargeIcon(LargeBMP);
            builder.setOngoing(finishOngoing);
            builder.setWhen(System.currentTimeMillis());

            if (title != null)
                builder.setContentTitle(title);
            if (text != null)
                builder.setContentText(text);
            builder.setAutoCancel(autoCancel);
            builder.setContentIntent(pi);

            nf = builder.build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(ResourceIds2.notifySmallIcon);
            mBuilder.setLargeIcon(LargeBMP);
            mBuilder.setOngoing(finishOngoing);
            mBuilder.setWhen(System.currentTimeMillis());
            if (title != null)
                mBuilder.setContentTitle(title);
            if (text != null)
                mBuilder.setContentText(text);
            if (ticker != null)
                mBuilder.setTicker(ticker);
            mBuilder.setAutoCancel(autoCancel);
            mBuilder.setContentIntent(pi);

            nf = mBuilder.build();
        }
        return nf;
    }


    private static void releaseWakeLock() {
        if (wakeLock == null)
            return;
        wakeLock.release();
        wakeLock = null;
    }

    public boolean hasNotificationChannel(String channelId) {
        // Channels do not exist below API 26, so the answer there is always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(channelId) == null) return false;
        return true;
    }

    /**
     * Used both by startForeground and by notify. Server messages use id 2 instead.
     */
    private final int foregroundId = 1;
    private final String iconChannelId = "channel_id_app_icon";
    private final String msgChannelId = "channel_id_qubi_msg";
    boolean isForeground = false;

    public void stopForegroundNotify() {
        // Does nothing while privacy is pending or when not in the foreground. The flag is cleared
        // before the notification is removed.
        if (privacyPending) return;
        if (false == isForeground) {
            return;
        }
        isForeground = false;
        stopForeground(true);
        notificationManager.cancel(foregroundId);
    }

    public void startForegroundNotify() {
        // The guard makes repeated calls do nothing once the foreground state is set.
        if (privacyPending || isForeground) return;
        try {
            isForeground = true;
            Notification n = buildNotification(null,
                    LangUtil.translate("奥维互动地图"),
                    LangUtil.translate("正在运行, 点击此处进入程序"), true, false, iconChannelId);
            startForeground(foregroundId, n);
/* 重新notify一次 */
            notificationManager.notify(foregroundId, n);
        } catch (Exception e) {
            // Any exception is only logged, and the caller is not told.
            AppLog.logErrorObject("aldadorMapService", "后台启动前台服务失败：" + e.getMessage());
        }
    }

    public void showServerMessage() {
        if (privacyPending) return;
        // One-element out-parameter that the native call fills with the message type. Only type 1
        // is shown.
        int[] nType = new int[1];
        long szTitleHand = JNIOMapSrv.DbGetSrvMsg(0, 0, 0, 0, -1, 1, 0, nType, false);
        if (nType[0] != 1) return;
        String title = JNIOCommon.FmtSrvMsgTitle(szTitleHand, 0);
        String info = JNIOCommon.FmtSrvMsgInfo(szTitleHand, null);
        // The native handle is freed once title and info have been formatted from it.
        JNIOMapSrv.FreeSrvMsg(szTitleHand, nType[0]);
        String appName = LangUtil.translate("奥维互动地图");
        String msg = LangUtil.format("%s: %s", title, info);
        // The combined "title: info" text serves as both ticker and body.
        Notification n = buildNotification(msg,
                appName,
                msg, false, true, msgChannelId);
        // Id 2 means a new message replaces the previous one but never the foreground
        // notification.
        notificationManager.notify(2, n);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfoObject(this, "aldadorMapService onBind ...... ");
        // Binding is not supported, so the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfoObject(this, "aldadorMapService onCreate ...... ");

        if (powerManager == null)
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Without a stored value, privacy is treated as still pending.
        privacyPending = AppSettings.getPrefBoolean(this, "bShowPrivacy", true);
        if (!privacyPending) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (ActivityHolder.isSdkAtLeast(26)) {
                NotificationChannel channel = new NotificationChannel(iconChannelId, "QuBiMap Icon",
                        NotificationManager.IMPORTANCE_HIGH);
                // On these ROMs the icon channel is made silent and vibration-free.
                if (RomUtil.isVivo() || RomUtil.isEmui()) {
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                }
                notificationManager.createNotificationChannel(channel);
                NotificationChannel channelQbi = new NotificationChannel(msgChannelId,
                        LangUtil.translate("即时消息"), NotificationManager.IMPORTANCE_HIGH);
                channelQbi.setDescription(LangUtil.translate("聊天类消息"));
                notificationManager.createNotificationChannel(channelQbi);
                // Channels stored under older ids are deleted if they still exist.
                if (hasNotificationChannel("change_id_aldador_msg")) {
                    notificationManager.deleteNotificationChannel("change_id_aldador_msg");
                }
                if (hasNotificationChannel("change_id_app_icon")) {
                    notificationManager.deleteNotificationChannel("change_id_app_icon");
                }
            }

            registerComponentCallbacks(this);
            // The foreground notification is attempted here only after the channels above exist.
            if (startForegroundOnCreate) {
                startForegroundNotify();
            }
        }
        // Registration happens even while privacy is pending. onResult still works then, and
        // showServerMessage returns early.
        OmCmdCallback.SetCmdCallback(24, true, 0, this);
        OmCmdCallback.SetCmdCallback(556, true, 0, this);

        // If no data path is stored, this calls stopSelf synchronously. instance is still assigned
        // afterwards.
        initOmapService();
        instance = this;
    }

    @Override
    public void onDestroy() {
        AppLog.logInfoObject(this, "aldadorMapService onDestroy ...... ");
        if (instance == this) {
            instance = null;
        }
        // Only a ready status becomes STATUS_STOPPED, so failure codes remain visible after the
        // service stops.
        if (initStatus == STATUS_READY) {
            initStatus = STATUS_STOPPED;
        }
        OmCmdCallback.SetCmdCallback(24, false, 0, this);
        OmCmdCallback.SetCmdCallback(556, false, 0, this);
        stopForegroundNotify();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppLog.logInfoObject(this, "aldadorMapService onStart ...... ");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foregroundRequested) {
            startForegroundNotify();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Native resources are dropped only when the app is in the background, track recording is
        // on, they have not been released already, and memory is running low or critical. The flag
        // is set only when the release succeeds, so a failed release is retried on a later trim.
        if (!aldadorMapActivity.isAppForeground && JNIOMapSrv.GetRecordTrackFlag() == 1 && !aldadorMapActivity.isResReleased &&
                (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL)) {
            if (JNIOMapSrv.ReleaseAllRes()) {
                aldadorMapActivity.isResReleased = true;
            }
        }
    }

    public static void startOmapEngine(Context context) {
        // Creates and starts at most one LocationProvider (start needs fine location permission).
        // stopOmapEngine does not clear the field, so after a stop this returns early.
        if (AppSettings.locationSource != null) return;
        LocationProvider.LocationCallback cb = new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(LocationProvider src, LocationProvider.LocationCallback callback,
                                   GeoPoint mvcLastLocation, int oLastScreenPtAcc) {
                aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
                if (mapActivity != null) {
                    mapActivity.handleLocationResult(src, callback, mvcLastLocation, oLastScreenPtAcc);
                }
            }
        };
        AppSettings.locationSource = new LocationProvider(context);
        AppSettings.locationSource.setCallback(cb);
        AppSettings.locationSource.start();
    }

    /**
     * Detaches the callback before stopping, so no further fixes reach the activity. Exceptions
     * are printed and swallowed.
     */
    public static void stopOmapEngine() {
        if (AppSettings.locationSource == null) return;
        try {
            AppSettings.locationSource.setCallback(null);
            AppSettings.locationSource.stop();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void initOmapService() {
        String dataPath = AppSettings.getPrefString(this, "listPreference_dataPath", null);
        if (dataPath == null) {
            AppLog.logErrorObject(this, "myInitOmapSrv stopSelf " + "(Get omap path failed)...... ");
            initStatus = STATUS_NO_PATH;
            stopSelf();
            return;
        }
        // For example, a stored path "/sdcard/data" gives "/sdcard/data/omap".
        final String omapPath = LangUtil.format("%s%s", dataPath, "/omap");
        // doInBackground runs on a worker thread, and onPostExecute then runs finishInit on the
        // main thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Every branch returns "", so the result carries no information and finishInit
                // does not use it.
                return doInit((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                finishInit((String) o);
            }

            protected String doInit(String... params) {
                AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService myInitOmapSrv initOmapSrv begin ...");
/* 初始化 ovitalmap */
                if (oFun.omapSrvInited) {
                    AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService initOmapSrv skip ...");
                } else {
                    if (!oFun.initOmapSrv(aldadorMapService.this, omapPath)) {
                        // Written on the worker thread and read by finishInit on the main thread
                        // after this step returns.
                        initStatus = STATUS_INIT_FAILED;
                        return "";
                    }
                    if (AppSettings.checkLoginOnInit)
                        JNIOMapSrv.CheckServiceLogin();
                }
                AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService myInitOmapSrv initOmapSrv ok ...");
                return "";
            }

            protected void finishInit(String result) {
                AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService myInitOmapSrv onPostExecute begin ...");
                // While track recording is on, the CPU is kept awake even when the screen is off.
                if (JNIOMapSrv.GetRecordTrackFlag() == 1) {
                    keepCpuRunning();
                }

                // This check only logs and blocks nothing.
                if (!AppSettings.canStartOnline()) {
                    AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService myInitOmapSrv Asyn...... " + "no start ol");
                }
/* 初始化完毕, 标记状态 */
                if (initStatus != STATUS_INIT_FAILED) {
                    initStatus = STATUS_READY;
                    initDone = 1;
                }
                AppLog.logInfoObject(aldadorMapService.this, "aldadorMapService myInitOmapSrv onPostExecute ok ...");
                super.onPostExecute(result);
            }
        }.execute(new String[]{""});
    }

    @Override
    public void onResult(NativeHandle result) {
        int group = result.group;
        // Only the two registered command ids are handled, and others are ignored.
        if (group != 24 && group != 556) return;
        // skipMsgNotify suppresses only the notification. The result is still forwarded.
        if (!AppSettings.skipMsgNotify) {
            showServerMessage();
        }
        aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
        if (mapActivity != null) {
            // Forwarded only while a main activity exists. Otherwise the result is dropped here.
            mapActivity.onResult(result);
        }
    }
}
