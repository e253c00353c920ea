/*
 * Static text helpers. They translate through the native JNIOCommon lookups, falling back to the
 * input, and fill numbered placeholders through PlaceholderFormatter. They also save the chosen
 * language index in SharedPreferences and the MapUtils config and pass it to JNIOMapSrv, and map
 * the system Locale to such an index. Many public names are aliases that forward to one
 * implementation. The rest are no-op "discard" methods and null-tolerant case helpers.
 */
package com.aldador.aldadorLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aldador.aldadorMap.DataUtils;
import com.aldador.aldadorMap.JNIOCommon;
import com.aldador.aldadorMap.JNIOMapSrv;
import com.aldador.aldadorMap.MapUtils;

import java.util.Locale;

public abstract class StringRes {
    public static String getSpacer() {
        // Gives "" when the native value is 1 or 2, the numbers getSystemLanguage gives Chinese
        // locales, and a single space otherwise.
        int iGLAll = JNIOCommon.GetGIntL();
        if (iGLAll == 1 || iGLAll == 2) {
            return "";
        }
        return " ";
    }

    /**
     * Null input gives "". When the native layer has no text for it, the input comes back
     * unchanged.
     */
    public static String translate(String s) {
        if (s == null) {
            return "";
        }
        // The key goes to the native layer as UTF-8 bytes; a null reply or a null decoded string
        // falls back to s.
        byte[] bytes = JNIOCommon.GetMlEx(DataUtils.utf8Bytes(s));
        String out = bytes != null ? DataUtils.bytesToString(bytes) : null;
        return out != null ? out : s;
    }

    /**
     * text, translateString and get are plain aliases of translate.
     */
    public static String text(String s) {
        return translate(s);
    }

    public static String translateString(String s) {
        return translate(s);
    }

    public static String get(String s) {
        return translate(s);
    }

    /**
     * n picks the singular or plural form of the translation; the placeholders stay for the
     * caller to fill.
     */
    public static String translateWithLong(String s, long n) {
        if (s == null) {
            return "";
        }
        // Same fallback as translate, with n passed to the native lookup.
        byte[] bytes = JNIOCommon.GetMlExN(DataUtils.utf8Bytes(s), n);
        String out = bytes != null ? DataUtils.bytesToString(bytes) : null;
        return out != null ? out : s;
    }

    public static String translateWithNumber(String s, long n) {
        return translateWithLong(s, n);
    }

    /**
     * A null arg gives "". s is sent as the context, and with no translation the fallback is arg,
     * not s.
     */
    public static String translateWithArg(String s, String arg) {
        if (arg == null) {
            return "";
        }
        byte[] argBytes = DataUtils.utf8Bytes(arg);
        byte[] bytes = JNIOCommon.GetMlExP(DataUtils.utf8Bytes(s), argBytes);
        String out = bytes != null ? DataUtils.bytesToString(bytes) : null;
        return out != null ? out : arg;
    }

    /**
     * The text arg translated in the context s, as translateWithArg.
     */
    public static String textPair(String s, String arg) {
        return translateWithArg(s, arg);
    }

    /**
     * Same as translateWithArg, with count also passed to the native lookup.
     */
    public static String translateWithArgCount(String s, String arg, int count) {
        if (arg == null) {
            return "";
        }
        byte[] argBytes = DataUtils.utf8Bytes(arg);
        byte[] bytes = JNIOCommon.GetMlExPN(DataUtils.utf8Bytes(s), argBytes, count);
        String out = bytes != null ? DataUtils.bytesToString(bytes) : null;
        return out != null ? out : arg;
    }

    /**
     * The two-argument form has no context: it is translateWithLong.
     */
    public static String translateWithArgCount(String s, long count) {
        return translateWithLong(s, count);
    }

    public static String getUnknownErrorText() {
        // Looks up this fixed key through translate, so without a translation the key itself comes
        // back.
        return translate("未知错误");
    }

    public static void invokeApiCallback() {
        JNIOMapSrv.OMapSrvApiCallback();
    }

    /**
     * The index is written under "Omap_Language" to the default preferences, committed
     * synchronously, and to the MapUtils config. 0 is stored as 0, but the native layer receives
     * the system index instead; on a Japanese-locale device, 0 is saved and 8 is applied.
     */
    public static void setLanguage(Context ctx, int index) {
        if (ctx == null) {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Omap_Language", index);
        MapUtils.setCfgInt("Omap_Language", index);
        editor.commit();
        if (index == 0) {
            index = getSystemLanguage();
        }
        JNIOMapSrv.SetLanguage(index);
        JNIOMapSrv.LoadExtLang(index);
    }

    @SuppressLint("DefaultLocale")
    public static String fillPlaceholders(String template, Object... input) {
        if (template == null) {
            return "";
        }
        PlaceholderFormatter formatter = new PlaceholderFormatter(template, true);
        if (input != null) {
            return formatter.fillArgs(input);
        }
        return template;
    }

    /**
     * fillArg and formatNumbered are aliases of fillPlaceholders.
     */
    public static String fillArg(String template, Object... input) {
        return fillPlaceholders(template, input);
    }

    public static String formatNumbered(String template, Object... input) {
        return fillPlaceholders(template, input);
    }

    @SuppressLint("DefaultLocale")
    public static String format(String formatString, Object... args) {
        // Uses the default locale, so numbers follow the device's format conventions.
        return String.format(formatString, args);
    }

    public static void discard(Object... args) {}

    // Other names the code uses to read a value and drop it; like discard they do nothing.
    public static void markUsed(Object... args) {
        discard(args);
    }

    public static void consume(Object... args) {
        discard(args);
    }

    public static void touch(Object... args) {
        discard(args);
    }

    public static void noteCode(Object... args) {
        discard(args);
    }

    /**
     * Returns nothing and produces no string; like the others it only forwards to discard.
     */
    public static void intToString(Object... args) {
        discard(args);
    }

    /**
     * Returns 0 when nothing is saved or ctx is null. Reading also copies the value into the
     * MapUtils config.
     */
    public static int getSavedLanguage(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        int index = settings.getInt("Omap_Language", 0);
        MapUtils.setCfgInt("Omap_Language", index);
        return index;
    }

    /**
     * Exact language-and-country constants are checked first. The language-only constants have an
     * empty country, so they match only locales without one. Script is checked last, and only for
     * Chinese; everything else gives 3. For example, fr_FR gives 11, while fr_BE matches neither
     * FRANCE nor FRENCH and gives 3.
     */
    public static int getSystemLanguage() {
        Locale lo = Locale.getDefault();
        Log.i("aldadorMap IL", "getSystemLanguage:" + lo.getLanguage());
        // Both Canadian locales, English and French, give 3.
        if (isSameLocale(lo, Locale.CANADA) || isSameLocale(lo, Locale.CANADA) || isSameLocale(lo, Locale.CANADA_FRENCH)) {
            return 3;
        }
        if (isSameLocale(lo, Locale.CHINA)) {
            return 1;
        }
        if (isSameLocale(lo, Locale.CHINESE)) {
            return 1;
        }
        if (isSameLocale(lo, Locale.ENGLISH)) {
            return 3;
        }
        if (isSameLocale(lo, Locale.FRANCE)) {
            return 11;
        }
        if (isSameLocale(lo, Locale.FRENCH)) {
            return 11;
        }
        if (isSameLocale(lo, Locale.GERMAN)) {
            return 13;
        }
        if (isSameLocale(lo, Locale.GERMANY)) {
            return 13;
        }
        if (isSameLocale(lo, Locale.ITALIAN)) {
            return 15;
        }
        if (isSameLocale(lo, Locale.ITALY)) {
            return 15;
        }
        if (isSameLocale(lo, Locale.JAPAN)) {
            return 8;
        }
        if (isSameLocale(lo, Locale.JAPANESE)) {
            return 8;
        }
        if (isSameLocale(lo, Locale.PRC)) {
            return 1;
        }
        if (isSameLocale(lo, Locale.SIMPLIFIED_CHINESE)) {
            return 1;
        }
        if (isSameLocale(lo, Locale.TAIWAN)) {
            return 2;
        }
        if (isSameLocale(lo, Locale.TRADITIONAL_CHINESE)) {
            return 2;
        }
        if (isSameLocale(lo, Locale.UK)) {
            return 3;
        }
        if (isSameLocale(lo, Locale.US)) {
            return 3;
        }
        // The script is consulted only after the country checks, so zh-Hant-CN still gives 1
        // through CHINA, and zh_HK with no script gives 3.
        if (lo.getLanguage().equals("zh")) {
            if (lo.getScript().equals("Hans")) {
                return 1;
            }
            if (lo.getScript().equals("Hant")) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Compares language and country only, ignoring script and variant; a null on either side gives
     * false.
     */
    public static boolean isSameLocale(Locale loA, Locale loB) {
        String strCountryA;
        String strLanguageA;
        String strCountryB;
        String strLanguageB;
        if (loA == null || loB == null) {
            return false;
        }
        strCountryA = loA.getCountry();
        strLanguageA = loA.getLanguage();

        strCountryB = loB.getCountry();
        strLanguageB = loB.getLanguage();
        if (strCountryA.equals(strCountryB) && strLanguageA.equals(strLanguageB)) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String toLower(String str) {
        // Uses the default locale's case rules and passes null through.
        return str == null ? null : str.toLowerCase();
    }

    public static String toUpper(String str) {
        return str == null ? null : str.toUpperCase();
    }
}
