/*
 * Detects a display notch through vendor-specific hooks and exposes a safe inset for layout.
 * getInstance lazily builds one shared object from the application context. init stores that
 * context, then asks hasNotch, which tries Huawei, Oppo, MIUI and Vivo checks in turn. If any
 * check succeeds, the top of safeInset becomes the status bar height; the other edges stay 0. Each
 * vendor probe uses reflection or a system setting, and any failure counts as "no notch" rather
 * than an error.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;

import com.aldador.aldadorLib.LangUtil;

import java.lang.reflect.Method;

public class NotchInsets {
    private static NotchInsets instance;
    /**
     * Only the top edge is ever assigned, and only in init; an instance without a notch keeps all
     * four edges at 0.
     */
    private Rect safeInset = new Rect();
    private Context context = null;

    private NotchInsets() {
    }

    /**
     * Debug text. It queries the Huawei notch size and status setting on every device, so
     * elsewhere the size usually reads as 0, 0.
     */
    public String describe() {
        int[] size = readNotchSize(context); // 尝试读取 Huawei 刘海尺寸
        final boolean hideStatus = isNotchStatusEnabled(context);
        return LangUtil.format("mRectSafeInset: %s\nNotchSize: %d, %d\nHideStatus: %s", safeInset.toString(), size[0], size[1], hideStatus ? "yes" : "no");
    }

    public Rect getSafeInset() {
        return safeInset;
    }

    /**
     * The checks short-circuit in this order and run their reflection anew on each call, since
     * nothing is cached.
     */
    public boolean hasNotch() {
        return hasHuaweiNotch(context) || hasOppoNotch(context) || hasMiuiNotch(context) || hasVivoNotch(context);
    }

    /**
     * Only the Huawei and MIUI settings are consulted, and Huawei wins when both match; every
     * other device reports false.
     */
    public boolean isStatusBarHidden() {
        if (hasHuaweiNotch(context))
            return isNotchStatusEnabled(context);
        else if (hasMiuiNotch(context))
            return isForceBlack(context);
        return false;
    }

    /**
     * The context field must be set before hasNotch runs, because hasNotch reads that field and
     * not the parameter.
     */
    private void init(Context context) {
        this.context = context;
        if (hasNotch()) {
            Rect rect = safeInset;
            rect.top = getStatusBarHeight(context);
        }
    }

    /**
     * The method is synchronized, so concurrent first calls still build a single instance; the
     * application context must already be available.
     */
    public static synchronized NotchInsets getInstance() {
        if (instance == null) {
            Context context = aldadorMapApp.getAppContext();
            NotchInsets notchInsets = new NotchInsets();
            notchInsets.init(context);
            instance = notchInsets;
        }
        return instance;
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the resource is absent, which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the {0, 0} default whenever the Huawei class or method is missing or the invocation
     * throws.
     */
    private static int[] readNotchSize(Context context) { // android 原生没有刘海概念，这里是读取华为刘海
        int ret[] = {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            // nothing
        }
        return ret;
    }

    /**
     * The static method is invoked with the class object as receiver; any reflection failure falls
     * through to false.
     */
    private static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            // nothing
        }
        return false;
    }

    /**
     * Needs no reflection: it asks the package manager whether the named system feature is
     * declared.
     */
    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The feature code is passed exactly as given; the result is unboxed, and exceptions
            // leave ret false.
            ret = (boolean)method.invoke(ftFeature, 0x20);
        } catch (Exception e) {
            //
        }
        return ret;
    }

    /**
     * Reads the system property through reflection, with 0 as its default, so a notch is reported
     * only when the value is exactly 1.
     */
    static boolean hasMiuiNotch(Context context) {
        int ret = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
        } catch (Exception e) {
            // nothing
        }
        return ret == 1;
    }

    /**
     * A missing setting defaults to 0 and therefore reads as disabled.
     */
    private static boolean isNotchStatusEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) != 0;
    }

    /**
     * Reads a Global setting, unlike the Secure one above; missing means 0, which is false.
     */
    private static boolean isForceBlack(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) != 0;
    }
}
