/*
 * Identifies the device's vendor Android ROM by reading system properties through the getprop
 * shell command, falling back to Build fields. isRom runs the detection once and caches the
 * resulting name in a static field, and every later call from the is* predicates only compares
 * against that cached name. isCommonRom and isAnyRom combine those predicates into broader checks.
 */
package com.aldador.aldadorMap;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class RomUtil {
    /**
     * Set on the first isRom call and never reset, so the property reads happen only once per
     * process.
     */
    private static String romName;
    /**
     * Holds the value of the last property or Build field read during detection, or "unknown" in
     * the fallback case.
     */
    private static String romProp;

    public static boolean isCommonRom() {
        return isEmui() || isMiui() || isOppo() || isVivo() || isHonor();
    }

    /**
     * Adds REALME and ONEPLUS to the set accepted by isCommonRom.
     */
    public static boolean isAnyRom() {
        return isCommonRom() || isRealme() || isOnePlus();
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    // Device manufacturer reports HONOR
    private static boolean isHonorDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    private static boolean isHonorNotMagic() {
        return isHonorDevice() && !isMagicOs();
    }

    /**
     * MagicOS is recognised from the text of the EMUI version property, so a MagicOS Honor device
     * also has that property set.
     */
    private static boolean isMagicOs() {
        String version = getProp("ro.build.version.emui");
        return !TextUtils.isEmpty(version)
                && (version.contains("MagicUI") || version.contains("MagicOS"));
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isHonor() {
        return isRom("HONOR");
    }

    public static boolean isOnePlus() {
        return isRom("ONEPLUS");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isRealme() {
        return isRom("REALME");
    }

    public static boolean isSamsung() {
        return isRom("SAMSUNG");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    public static boolean isRom(String name) {
        String cached = RomUtil.romName;
        if (cached != null) {
            return cached.equals(name);
        }
        // Branch order decides the result when several markers exist, and the first non-empty
        // property wins. The HONOR check comes before the EMUI one, so a non-MagicOS Honor device
        // is reported as HONOR, while a MagicOS Honor device whose EMUI property is set falls
        // through to EMUI.
        if (!TextUtils.isEmpty(romProp = getProp("ro.miui.ui.version.name"))) {
            RomUtil.romName = "MIUI";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.build.version.opporom"))) {
            RomUtil.romName = "OPPO";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.realme.product.name"))
                || !TextUtils.isEmpty(romProp = getProp("ro.realmeui.version"))) {
            RomUtil.romName = "REALME";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.oplus.device.name"))
                || !TextUtils.isEmpty(romProp = getProp("ro.oplus.os.version"))) {
            RomUtil.romName = "ONEPLUS";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.vivo.os.version"))) {
            RomUtil.romName = "VIVO";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.smartisan.version"))) {
            RomUtil.romName = "SMARTISAN";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.gn.sv.version"))) {
            RomUtil.romName = "SAMSUNG";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.lenovo.lvp.version"))) {
            RomUtil.romName = "LENOVO";
        } else if (isHonorNotMagic()) {
            RomUtil.romName = "HONOR";
        } else if (!TextUtils.isEmpty(romProp = getProp("ro.build.version.emui"))) {
            RomUtil.romName = "EMUI";
        } else if ((romProp = Build.DISPLAY).toUpperCase().contains("FLYME")) {
            RomUtil.romName = "FLYME";
        } else {
            // Any other ROM is named by the upper-cased manufacturer, so isRom returns true for
            // that manufacturer name written in capitals.
            RomUtil.romName = Build.MANUFACTURER.toUpperCase();
            romProp = "unknown";
        }
        return RomUtil.romName.equals(name);
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Only the first line of the command's output is read. An IOException makes the method
            // return null, and the process is destroyed in finally in either case.
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtil", "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
