/*
 * A base activity whose subclasses get a shared window setup and shared behaviour. In onCreate it
 * calls oFun.applyActivityConfig, sets up edge-to-edge system bars on API 28 and later, and
 * registers a P2pReceiver that onDestroy unregisters. Only after that does it call super.onCreate
 * and, in floating-window mode, lay the window out as a panel for ObjItemMgrActivity or as a
 * floating window for every other activity. onConfigurationChanged repeats that layout step after
 * a delay. The overrides of findViewById and startActivityForResult reveal tagged views on first
 * lookup and drop launches of the activity already on top.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.aldador.aldadorLib.LangUtil;

import java.util.List;

/**
 * 沉浸式页面基类
 */
public abstract class ImmersiveBaseActivity extends AppCompatActivity {

    // 点对点传输广播
    private P2pReceiver receiver;

    /**
     * 应用沉浸式窗口模式
     */
    public void applyImmersiveMode() {
        // The runtime subclass name, so the substring checks below match the concrete page and not
        // this base class.
        String activityName = getClass().getName();
        Window window = getWindow();
        View decorView = window.getDecorView();

        // On API 35 and later, content draws under the system bars and insets are applied as
        // padding. Older versions use the system UI visibility flags instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // True in day mode. A light bar appearance gives dark icons, so they stay readable
            // over a light background.
            boolean isWhiteStatus = !AppSettings.nightMode;

            // 让内容延伸到系统栏区域
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // 调整状态栏/导航栏文字颜色
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(isWhiteStatus);
            controller.setAppearanceLightNavigationBars(isWhiteStatus);

            // 根据系统栏 insets 设置 ContentView 的底部 padding
            ViewGroup contentView = findViewById(android.R.id.content);
            ImmersiveBaseActivity activity = this;
            // This runs on every insets dispatch, so the padding follows nav bar changes. For
            // example, a 48px bottom inset gives 48px of bottom padding, while floating windows
            // and the names in isSpecialActivity get 0 and draw under the nav bar.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                int navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                v.setPadding(
                        0,
                        0,
                        0,
                        (oFun.isFloatingWindowMode(activity) || isSpecialActivity(activityName)) ? 0 : navBarHeight
                );
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });

            if(AppSettings.nightMode) {
                window.getDecorView().setBackgroundColor(0xff2b2b2b);
            }
            // The platform call repeats the compat call above directly on the window.
            window.setDecorFitsSystemWindows(false);
        } else {
            // 布局延伸到状态栏，设置沉浸式效果
            decorView.setSystemUiVisibility(
                    AppSettings.nightMode ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            );

            // 设置底部导航栏颜色
            window.setNavigationBarColor(AppSettings.nightMode ? Color.argb(255, 51, 51, 51) : Color.argb(255, 255, 255, 255));

            // From onCreate this branch is reached only on API 28 and later, so this check is true
            // there. SHORT_EDGES lets the layout extend into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 设置炫海异形屏使用沉浸模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                // The padding is cleared first. The post below then sets the top padding once the
                // view is laid out, so a repeat call does not stack padding.
                View view = decorView.findViewById(android.R.id.content);
                view.setPadding(0, 0, 0, 0);
                // The top padding is the status bar height, except in floating-window mode and for
                // VideoPlayActivity, which fill the top.
                view.post(() -> {
                    // 为状态栏留出顶部间距
                    int top = (oFun.isFloatingWindowMode(this) || activityName.contains(".VideoPlayActivity")) ? 0 : getStatusBarHeight();
                    view.setPadding(0, top, 0, 0);
                });

                // 默认状态栏颜色
                int statusBarColor = Color.WHITE;
                int statusDarkColor = 0xff2a2a2a;
                // 注册/登录界面的顶部颜色与界面一致
                if (activityName.contains(".RegisterActivity") || activityName.contains(".LoginActivity")) {
                    statusBarColor = 0xfffafafc;
                    statusDarkColor = 0xff1e1e1e;
                }
                window.setStatusBarColor(AppSettings.nightMode ? statusDarkColor : statusBarColor);
            }
        }
    }

    /**
     * The framework dimen is looked up by name. getIdentifier returns 0 when it is absent, and
     * this method then returns 0 so no top padding is added.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Matching is by bare substring, so an entry such as "LoginActivity" also matches any class
     * name that contains it, "CompLoginActivity" included.
     */
    private boolean isSpecialActivity(String activityName) {
        return activityName.contains("ChatActivity")
                || activityName.contains("DesignTrackSetActivity")
                || activityName.contains("DesignShapeSetActivity")
                || activityName.contains("FgPwdResetActivity")
                || activityName.contains("SetWatermarkPositionActivity")
                || activityName.contains("AnsSecQuestActivity")
                || activityName.contains("CompLoginActivity")
                || activityName.contains("SetPhotoMarkAttributeActivity")
                || activityName.contains("SpeakTTSMakerActivity")
                || activityName.contains("MapScriptCmdActivity")
                || activityName.contains("DevAddReqActivity")
                || activityName.contains("ElevDrawSetActivity")
                || activityName.contains("RegisterActivity")
                || activityName.contains("RelatePointSetActivity")
                || activityName.contains("LoginActivity")
                || activityName.contains("Set3dTrackTourActivity")
                || activityName.contains("SetGpsWndActivity")
                || activityName.contains("Set3dViewActivity")
                || activityName.contains("Set3dModelActivity")
                || activityName.contains("SetQuickFavActivity")
                || activityName.contains("ScanQrCodeActivity")
                || activityName.contains("MapTrackStationSetActivity");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only acts in floating-window mode. It reuses the choice from onCreate: the panel
        // layout with isFull false for ObjItemMgrActivity, and the floating layout with isFull
        // true for all others.
        Runnable myRunnable = () -> {
            if (oFun.isFloatingWindowMode(this)) {
                boolean isObjItem = this.getClass().getName().contains(".ObjItemMgrActivity");
                boolean isFull = !isObjItem;
                if (isObjItem) {
                    oFun.applyPanelWindowLayout(this, isFull);
                } else {
                    oFun.applyFloatingWindowLayout(this, isFull);
                }
            }
        };
        // The no-argument Handler uses the calling thread's looper, which is the main thread here.
        // The layout step runs 250 ms after the change instead of inline.
        new Handler().postDelayed(myRunnable, 250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything up to super.onCreate runs before the subclass's own code that follows its
        // super call, including setContentView.
        oFun.applyActivityConfig(this, 1);

        // 隐藏导航栏，自定义显示
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            applyImmersiveMode();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.aldador.aldadorMap");
        receiver = new P2pReceiver();
        // API 33 added the flag argument. RECEIVER_NOT_EXPORTED accepts broadcasts from this app
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        super.onCreate(savedInstanceState);
        if (oFun.isFloatingWindowMode(this)) {
            boolean isObjItem = this.getClass().getName().contains(".ObjItemMgrActivity");
            if(isObjItem) {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
                // WATCH_OUTSIDE_TOUCH still reports those touches to this window as
                // ACTION_OUTSIDE.
                lp.flags |= (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window.setAttributes(lp);
            }
            boolean isFull = !isObjItem;
            if(isObjItem) {
                oFun.applyPanelWindowLayout(this, isFull);
            } else {
                oFun.applyFloatingWindowLayout(this, isFull);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so each live instance holds exactly one
        // registration.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 共用布局中仅部分页面使用的控件默认隐藏，页面首次查找时显示（之后由页面自己控制）
    @Override
    public <T extends View> T findViewById(int id) {
        // A null result or a view without the exact "shownOnLookup" tag is returned unchanged.
        // Clearing the tag makes later lookups leave visibility alone.
        T view = super.findViewById(id);
        if (view != null && "shownOnLookup".equals(view.getTag())) {
            view.setTag(null);
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    // 避免重复打开同一个页面
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this overload with requestCode -1, so plain starts
        // are filtered too. A dropped launch starts nothing and delivers no result.
        if (!isSameTopActivity(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    private boolean isSameTopActivity(Intent intent) {
        String targetClassName;

        // An explicit component gives the class name. Otherwise the action string stands in for
        // it, and an intent with neither is never filtered.
        if(intent.getComponent() != null) {
            targetClassName = intent.getComponent().getClassName();
        } else {
            if(intent.getAction() == null) {
                return false;
            }
            targetClassName = intent.getAction();
        }

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the most recent task is compared.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity == null) {
                return false;
            }
            String topClassName = topActivity.getClassName();

            // An exact class-name match returns true, so the launch is skipped. ChatActivity is
            // exempt and can open over itself.
            if(topClassName.equals(targetClassName) && !topClassName.contains(".ChatActivity")) {
                return true;
            }
        }
        return false;
    }


    /**
     * The context is cast to Activity, which relies on the receiver being registered through the
     * activity in onCreate. Every registered instance handles each broadcast, so "finish" closes
     * all of them.
     */
    private class P2pReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 提示点对点传输请求
            if ("p2p".equals(intent.getStringExtra("key"))) {
                // The dialog appears only while oFun reports the activity as active, which avoids
                // showing dialogs on pages in the background.
                if (oFun.isActivityActive((Activity) context)) {
                    // The sender name goes in brackets before the translated text; for example,
                    // fndName "A" gives "[A]" followed by the request text.
                    String msg = LangUtil.format("[%s]%s", intent.getStringExtra("fndName"), LangUtil.translate("请求点对点传输"));
                    oFun.showMessageDialog(context,
                            LangUtil.translate("温馨提示"),
                            LangUtil.format("%s,%s", msg, LangUtil.translate("需要返回主页接收"))
                    );
                }
            } else if ("p2p2".equals(intent.getStringExtra("key"))) {        // 提示点对点同步请求
                if (oFun.isActivityActive((Activity) context)) {
                    String msg = LangUtil.format("[%s]%s", intent.getStringExtra("fndName"), LangUtil.translate("请求点对点同步"));
                    oFun.showMessageDialog(context,
                            LangUtil.translate("温馨提示"),
                            LangUtil.format("%s,%s", msg, LangUtil.translate("需要返回主页接收"))
                    );
                }
            } else if ("finish".equals(intent.getStringExtra("key"))) { // 结束当前Activity
                ((Activity) context).finish();
            }
        }
    }
}
