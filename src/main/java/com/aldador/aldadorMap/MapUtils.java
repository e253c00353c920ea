/*
 * Static helpers that wrap the native JNIOMapSrv and JNIOCommon calls for the map screens. String
 * keys and paths are turned into UTF-8 bytes before each native call, and byte results are turned
 * back into strings through DataUtils. Coordinate helpers copy a point into a VcLatLng, let native
 * code convert it in place, and copy the result back. Menu ids pack two values into one int with
 * combine16, and the extract methods split them again. Several later methods only forward to
 * earlier ones under other names.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public abstract class MapUtils {
    /**
     * Low is not masked, so it must lie in 0 to 65535 to keep the halves apart; combine16(2, 5)
     * gives 131077.
     */
    public static int combine16(int high, int low) {
        return (high << 16) | low;
    }

    /**
     * The native call takes a VcLatLng, so lng and lat are copied in and the converted values are
     * copied back into out; other fields of out are left as they were.
     */
    public static void realToGoogleLatLng(VcLatLngLr out) {
        VcLatLng in = new VcLatLng();
        in.lng = out.lng;
        in.lat = out.lat;
        JNIOCommon.RealLlToGoogleL(in);
        out.lng = in.lng;
        out.lat = in.lat;
    }

    /**
     * Returns true only when the stored flag differed and was written; an equal flag makes no
     * native set call.
     */
    public static boolean setRecordTrackFlagIfChanged(int flag) {
        if (JNIOMapSrv.GetRecordTrackFlag() == flag) {
            return false;
        }
        JNIOMapSrv.SetRecordTrackFlag(flag);
        return true;
    }

    public static void clearMacCfgValue(String key) {
        JNIOCommon.ClearMacCfgValue(DataUtils.utf8Bytes(key));
    }

    /**
     * Builds ten bitmaps, one for each index from 0 to 9, with the same other native arguments. If
     * any one fails to decode, the result is null rather than a partial list, so callers must
     * check for null.
     */
    public static ArrayList createTrackLineTypeImages(Context context) {
        ArrayList images = new ArrayList();
        for (int i = 0; i < 10; i++) {
            Bitmap bitmap = DataUtils.decodeBitmap(JNIOCommon.CreateTrackLineTypeImage(160, 12, 3, i), null);
            if (bitmap == null) {
                return null;
            }
            AppUtil.setBitmapDensity(context, bitmap);
            images.add(bitmap);
        }
        return images;
    }

    // Formats a number of seconds as hours, minutes and seconds, each part zero-padded below 10.
    public static String formatDuration(int seconds) {
        // Example: 3725 seconds gives hours 1, remainder 125, minutes 2 and secs 5, so each of the
        // three parts gets a leading zero.
        int hours = seconds / 3600;
        int remainder = seconds % 3600;
        int minutes = remainder / 60;
        int secs = remainder % 60;
        String result = "";
        // Hours are left out when zero, and the zero pad goes in front of the whole translated
        // phrase, not just the number.
        if (hours != 0) {
            if (hours <= 9) {
                result = result + LangUtil.format("0%s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1小时", hours), hours));
            } else {
                result = result + LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1小时", hours), hours);
            }
        }
        // Minutes appear whenever hours do, even at zero, so 3600 seconds still shows a padded
        // zero-minute part; seconds are always shown.
        if (hours != 0 || minutes != 0) {
            if (minutes <= 9) {
                result = result + LangUtil.format("0%s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1分钟", minutes), minutes));
            } else {
                result = result + LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1分钟", minutes), minutes);
            }
        }
        if (secs <= 9) {
            // Seconds go in as an already formatted %d string, unlike the hour and minute counts,
            // which are passed as numbers.
            return result + LangUtil.format("0%s", LangUtil.fillPlaceholders(LangUtil.translateWithArg("s", "%1秒"), LangUtil.format("%d", secs)));
        }
        return result + LangUtil.fillPlaceholders(LangUtil.translateWithArg("s", "%1秒"), LangUtil.format("%d", secs));
    }

    public static String formatDateTime(long millis, String format) {
        // A null format falls back to the default pattern; the pattern is sent as UTF-8 bytes and
        // the native bytes are decoded back to a string.
        if (format == null) {
            format = "yyyy-mm-dd hh:mi";
        }
        return DataUtils.bytesToString(JNIOCommon.hfmtdatetime(millis, DataUtils.utf8Bytes(format)));
    }

    public static double getCfgDouble(String key, double defaultValue) {
        // Each config accessor sends its key as UTF-8 bytes and hands the default to native code,
        // which decides when to return it.
        return JNIOMapSrv.DbGetCfgDouble(DataUtils.utf8Bytes(key), defaultValue);
    }

    public static int getCfgInt(String key, int defaultValue) {
        return JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes(key), defaultValue);
    }

    public static int getMacCfgInt(String key, int defaultValue) {
        return JNIOMapSrv.DbGetMacCfgInt(DataUtils.utf8Bytes(key), defaultValue);
    }

    /**
     * Fills the caller's array rather than returning values; the boolean is the native result.
     */
    public static boolean getMacCfgInt4(String key, int[] values) {
        return JNIOCommon.DbGetMacCfgInt4(DataUtils.utf8Bytes(key), values);
    }

    public static boolean setCfgDouble(String key, double value) {
        return JNIOMapSrv.DbSetCfgDouble(DataUtils.utf8Bytes(key), value);
    }

    public static boolean setCfgInt(String key, int value) {
        return JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes(key), value);
    }

    public static boolean setMacCfgInt(String key, int value) {
        return JNIOMapSrv.DbSetMacCfgInt(DataUtils.utf8Bytes(key), value);
    }

    public static boolean setMacCfgInt4Values(String key, int value0, int value1, int value2, int value3) {
        // Packs the four values into a new array in the order given.
        return setMacCfgInt4(key, new int[]{value0, value1, value2, value3});
    }

    public static boolean setMacCfgInt4(String key, int[] values) {
        return JNIOCommon.DbSetMacCfgInt4(DataUtils.utf8Bytes(key), values);
    }

    public static String formatElapsedTime(int seconds) {
        return JNIOCommon.FmtElapseTmAll(seconds);
    }

    public static String formatLatLngText(double value, int mode) {
        return DataUtils.bytesToString(JNIOCommon.FormatLagLongTxt(value, mode));
    }

    public static String formatLatLngDefault(double value) {
        // Uses the service's current lat/long display format as the mode.
        return formatLatLngNumber(value, JNIOMapSrv.GetShowLatlangFmt());
    }

    public static String formatLatLngNumber(double value, int mode) {
        return DataUtils.bytesToString(JNIOCommon.FormatLagLongTxtN(value, mode));
    }

    public static int extractHighBits(int value) {
        // Masks with 15, so only bits 16 to 19 come back: 131077 gives 2, but a high half of 20
        // would come back as 4.
        return (value >> 16) & 15;
    }

    public static int extractLowBits(int value) {
        // Keeps the low 16 bits, so 131077 gives 5.
        return value & 65535;
    }

    public static String getMacTypeName(int type) {
        return DataUtils.bytesToString(JNIOMapSrv.GetMacTypeStr(type));
    }

    public static String getMapNameById(int mapId) {
        String name = JNIOMapSrv.GetMapUtf8NameByID(mapId, false);
        // A null native name becomes an empty string, so callers never get null here.
        return name == null ? "" : name;
    }

    public static String getMapTrackClassName(int type) {
        return DataUtils.bytesToString(JNIOCommon.GetMapTrackClass(type));
    }

    public static String getObOptTypeName(int type) {
        return DataUtils.bytesToString(JNIOCommon.GetObOptTypeStr(type));
    }

    public static String getSupportedExtText() {
        return DataUtils.bytesToString(JNIOCommon.GetOvSuportExtTxt());
    }

    public static String getSignObjTypeName(int type) {
        return DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(type));
    }

    public static String getVipLevelName(int level) {
        int maxLevel = JNIODef.GetMaxVipLevel();
        // Only levels strictly between 0 and the native maximum get a VIP label. With a maximum of
        // 5, levels 1 to 4 give VIP1 to VIP4, while 0, negative levels and 5 itself get the
        // translated fallback label.
        if (level > 0 && level < maxLevel) {
            return LangUtil.format("VIP%d", level);
        }
        return LangUtil.translate("普通版");
    }

    public static boolean isDirInclusion(String path1, String path2) {
        return JNIOCommon.IsDirInclusionRelation(DataUtils.utf8Bytes(path1), DataUtils.utf8Bytes(path2));
    }

    /**
     * True when the point lies in the box around China where map coordinates carry the GCJ-02
     * offset; screens mark such coordinates with a "g".
     */
    public static boolean isWithinBounds(double lng, double lat) {
        return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }

    public static boolean isSameDevice(String path1, String path2) {
        return JNIOCommon.IsSameDev(DataUtils.utf8Bytes(path1), DataUtils.utf8Bytes(path2));
    }

    /**
     * Changes the given point's mp in place and returns that same object, so the caller's point is
     * altered too.
     */
    public static VcMapTrackPoint googleToRealTrackPoint(VcMapTrackPoint point) {
        VcLatLng latLng = new VcLatLng();
        latLng.lat = point.mp.lat;
        latLng.lng = point.mp.lng;
        JNIOCommon.GoogleLlToRealL(latLng);
        point.mp.lat = latLng.lat;
        point.mp.lng = latLng.lng;
        return point;
    }

    /**
     * Uses the same in-place pattern as the method above, converting in the other direction.
     */
    public static VcMapTrackPoint realToGoogleTrackPoint(VcMapTrackPoint point) {
        VcLatLng latLng = new VcLatLng();
        latLng.lat = point.mp.lat;
        latLng.lng = point.mp.lng;
        JNIOCommon.RealLlToGoogleL(latLng);
        point.mp.lat = latLng.lat;
        point.mp.lng = latLng.lng;
        return point;
    }

    // The names that screens give the helpers above.
    public static boolean hasGoogleOffset(double lng, double lat) {
        return isWithinBounds(lng, lat);
    }

    public static String formatLatLng(double value, int mode) {
        return formatLatLngText(value, mode);
    }

    public static String formatCoord(double value, int mode) {
        return formatLatLngNumber(value, mode);
    }

    public static String formatTime(int time, String format) {
        // The int time is widened to the long millis argument of formatDateTime.
        return formatDateTime(time, format);
    }

    /**
     * A menu id: the menu type in the high half and the map id in the low half.
     */
    public static int getMenuType(int type, int mapId) {
        // Example: type 3 and map id 7 give 196615; extractHighBits recovers the type only while
        // it is below 16.
        return combine16(type, mapId);
    }

    public static String getObjTypeName(int type) {
        return getSignObjTypeName(type);
    }

    /**
     * This and getObjTypeName both return the same sign-object type name.
     */
    public static String getTypeName(int type) {
        return getSignObjTypeName(type);
    }

    /**
     * Forwards to getMacCfgInt4, which fills values in place.
     */
    public static boolean getMacCfgInt4Values(String key, int[] values) {
        return getMacCfgInt4(key, values);
    }
}
