package com.aldador.aldadorLib;

import android.content.Context;

import com.aldador.aldadorMap.JNIOCommon;

/**
 * Text lookup under the names the screens use. The bodies stand in StringRes: each name here
 * calls the one that does its job. Without a loaded translation a text comes back as given.
 */
public abstract class LangUtil extends StringRes {

    /**
     * With two texts the second is translated in the context of the first, as translateWithArg.
     */
    public static String translate(String context, String s) {
        return translateWithArg(context, s);
    }

    /**
     * Any other arguments fill the String.format pattern, as format.
     */
    public static String translate(String pattern, Object... args) {
        return format(pattern, args);
    }

    // The text in the current language.
    public static String tr(String s) {
        return translate(s);
    }

    public static String getString(String s) {
        return translate(s);
    }

    public static String L2(String s) {
        return translate(s);
    }

    public static String GetText(String s) {
        return translate(s);
    }

    public static String loadStringResource(String s) {
        return translate(s);
    }

    public static String localize(String s) {
        return translate(s);
    }

    public static String getStringByRx(String s) {
        return translate(s);
    }

    public static String TT(String s) {
        return translate(s);
    }

    // The text translated in a context (the first argument), as translateWithArg.
    public static String trCtx(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String translatePair(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String trJoin(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String translateJoin(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String getJoinedString(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String TTV(String context, String s) {
        return translateWithArg(context, s);
    }

    public static String translateWithArgPlural(String context, String s, int count) {
        return translateWithArgCount(context, s, count);
    }

    // The singular or plural form for a count, as translateWithLong; placeholders stay unfilled.
    public static String translatePlural(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String trCount(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String translateCount(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String getPluralString(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String getStringByCount(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String translateWithCount(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String translateWithInt(String s, long n) {
        return translateWithLong(s, n);
    }

    public static String withLong(String s, long n) {
        return translateWithLong(s, n);
    }

    // "%1", "%2"... filled in order, as fillPlaceholders.
    public static String style(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String fill(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String fillArgs(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String fillParam(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String formatArg(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String fmtArg(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String formatArgs(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String formatIndexed(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String replaceArgs(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String replaceArg(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    public static String applyPlural(String template, Object... args) {
        return fillPlaceholders(template, args);
    }

    // String.format patterns ("%s", "%d"), as format.
    public static String fmt(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String formatText(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String formatUtil(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String formatString(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String SF(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String wordSpace() {
        return getSpacer();
    }

    /**
     * The text put after another word: preceded by the language's word separator.
     */
    public static String asSuffix(String s) {
        return getSpacer() + nullToEmpty(s);
    }

    /**
     * cn under the Chinese languages (1 and 2), en under any other.
     */
    public static String enOrCn(String en, String cn) {
        int lang = JNIOCommon.GetGIntL();
        return lang == 1 || lang == 2 ? cn : en;
    }

    public static int getLanguage(Context ctx) {
        return getSavedLanguage(ctx);
    }

    /**
     * Characters that no file system accepts in a name become '_'; surrounding blanks go.
     */
    public static String normalizeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static double maxOf(double a, double b) {
        return Math.max(a, b);
    }

    // Other names for discard: each reads its arguments and does nothing.
    public static void unused(Object... args) {
        discard(args);
    }

    public static void trace(Object... args) {
        discard(args);
    }

    public static void traceValue(Object... args) {
        discard(args);
    }

    public static void useInt(Object... args) {
        discard(args);
    }

    public static void logInt(Object... args) {
        discard(args);
    }

    public static void logArgs(Object... args) {
        discard(args);
    }

    public static void debugLog(Object... args) {
        discard(args);
    }

    public static void debugPrint(Object... args) {
        discard(args);
    }

    public static void touchInt(Object... args) {
        discard(args);
    }

    public static void touchValue(Object... args) {
        discard(args);
    }

    public static void ignore(Object... args) {
        discard(args);
    }

    public static void consumeInt(Object... args) {
        discard(args);
    }

    public static void noteInt(Object... args) {
        discard(args);
    }

    public static void noop(Object... args) {
        discard(args);
    }

    public static void markUnused(Object... args) {
        discard(args);
    }

    public static void recordFuncUse(Object... args) {
        discard(args);
    }

    public static void DiscardRefs(Object... args) {
        discard(args);
    }

    public static void checkId(Object... args) {
        discard(args);
    }

    public static void checkInt(Object... args) {
        discard(args);
    }

    public static void checkItemId(Object... args) {
        discard(args);
    }

    public static void checkValue(Object... args) {
        discard(args);
    }

    public static void checkDelta(Object... args) {
        discard(args);
    }

    public static void toInteger(Object... args) {
        discard(args);
    }

    public static void ofInt(Object... args) {
        discard(args);
    }

    public static void str(Object... args) {
        discard(args);
    }

    public static void valueToString(Object... args) {
        discard(args);
    }

    public static void safeString(Object... args) {
        discard(args);
    }

    public static void toUnsignedLong(Object... args) {
        discard(args);
    }

    public static void decodeMenuId(Object... args) {
        discard(args);
    }
}
