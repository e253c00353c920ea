/*
 * Static native conversion layer that turns native data into Java value objects and drives native
 * image, EXIF and id-set objects. Reader methods take a long data value plus an index or count and
 * return a single Vc* object or an array of them. Several object kinds follow one pattern in their
 * signatures: a *NewObj method returns a long, the other methods of that prefix take that long as
 * their first argument, and a *FreeObj method takes it too. The class is abstract with only static
 * native methods, so the native library must be loaded before any call.
 */
package com.aldador.aldadorMap;

public abstract class JNIOConvObj {
    public static native void CresdaMgrFreeObj(long mgr);

    public static native int CresdaMgrGetGeRunStep(long mgr);

    public static native String CresdaMgrGetSession(long mgr);

    public static native boolean CresdaMgrGetToken(long mgr, String user, String password, boolean refresh);

    /**
     * Returns the long that the other CresdaMgr* methods take as their first argument.
     */
    public static native long CresdaMgrNewObj();

    public static native void CresdaMgrStopCre(long mgr, boolean wait);

    public static native void DelDwordSetId(long set, long id);

    /**
     * Converts the set named by the long into a Java int array.
     */
    public static native int[] DwordSetToIntList(long set);

    public static native void FreeObjDwordSet(long set);

    public static native VcCommentTemplate[] GetCommentTemplateObjArr(long data, int count);

    public static native VcGroupShapeReportItem GetGroupShapeReportItemObj(long data, int index);

    public static native VcGroupTrackReportItem GetGroupTrackReportItemObj(long data, int index);

    public static native VcGetLlElevObj[] GetLlElevObj(long data, int count);

    /**
     * The result is an untyped Object array; callers must cast each element to the class that
     * matches the type argument.
     */
    public static native Object[] GetMapObjListObjectArray(long data, int count, int type);

    public static native VcMapTrackAdvAttr GetMapTrackAdvAttrObj(long data);

    public static native VcSignAttaOverlay[] GetSignAttaOverlayObjArr(long data, int count);

    public static native int GetSizeOfOsCloudObjHdr();

    public static native VcTrackClass GetTrackClassObj(long data, int count, int index);

    public static native VcTrackClass[] GetTrackClassObjArr(long data, int count);

    /**
     * Decodes from a Java byte array, while the variant below reads from a file path and also
     * takes a flags argument.
     */
    public static native boolean HImageDecodeExtByteArray(long image, byte[] data, int maxSize, boolean keepRatio);

    public static native boolean HImageDecodeExtFromPath(long image, String path, int maxSize, boolean keepRatio, int flags);

    public static native byte[] HImageEncodeToByteArray(long image, int quality);

    /**
     * Returns the encoded bytes wrapped in a VcMemData instead of a plain byte array.
     */
    public static native VcMemData HImageEncodeToMemData(long image, int quality);

    public static native void HImageFreeObj(long image);

    public static native VcSize HImageGetImageSize(long image);

    public static native long HImageNewObj();

    public static native void HImageResampleH(long image, int width, int height);

    public static native VcCompOsData MyGetCompOsData(long data, int index);

    public static native VcCompUserItemData MyGetCompUserItemData(long data, int index);

    public static native VcCompUserLoginExt MyGetCompUserLoginExtObj(long data, int index);

    public static native VcGpsDevCount[] MyGetGpsDevCount(long data, int count);

    public static native VcGpsMacName MyGetGpsMacName(long data, int index);

    public static native VcGpsTrackSet MyGetGpsTrackSet(long data, int index);

    public static native VcLatLngPoint MyGetLatLngPoint(long data, int index);

    public static native VcMapTrackPoint[] MyGetLatLngPointArray(long data, int count);

    public static native VcMacVipInfo[] MyGetMacVipInfo(long data, int count);

    public static native VcMapSignAttachment MyGetMapSignAttachment(long data, int index);

    public static native VcOsCloudObjHdr MyGetOsCloudObjHdr(long data);

    public static native VcQunHisStaGet MyGetQunHisSta(long data, int index);

    public static native VcUserQunInfo MyGetQunInfo(long data, int index);

    public static native VcQunMemberInfo MyGetQunMemberInfo(long data, int index);

    public static native VcQunObjHdr MyGetQunObjHdr(long data, int index);

    public static native VcReqHistoryGps MyGetReqHistoryGps(long data, int index);

    public static native VcShapeFillCadPattern MyGetShapeFillCadPattern(long data, int index);

    public static native VcUserDevEvent MyGetUserDevEvent(long data, int index);

    public static native VcShapeFillInfo MyGetVcShapeFillInfo(long data, int index);

    /**
     * The count given here is the same kind of count that SetGetLlElevDataByMapTrackPoint and
     * SetMapTrackPointAltiByGetLlElev take alongside the returned long.
     */
    public static native long NewGetLlElevObjN(int count);

    /**
     * Passes the watermark text, font name and extra text as byte arrays, together with colours,
     * position, alignment and a sign-drawing flag, in a single call.
     */
    public static native void NewHImageDrawWaterMark(long image, boolean enable, byte[] text, byte[] fontName, byte[] extraText, int fontSize, int textColor, int backColor, int posX, int posY, int align, boolean bold, VcExifSignaExt vcExifSignaExt, boolean drawSign);

    public static native long NewObjDwordSet();

    public static native long NewObjItem();

    /**
     * Hands a Java array to native code and gets back a long in return.
     */
    public static native long NewTrackClassObjArrP(VcTrackClass[] vcTrackClassArr);

    public static native void OExifClearOrientation(long exif);

    public static native boolean OExifEditCaptureDate(long exif, int time);

    public static native boolean OExifEditGps(long exif, double lng, double lat, double alt);

    public static native void OExifFreeObj(long exif);

    public static native VcOExifInfo OExifGetExifInfo(long exif);

    public static native int OExifLoadFromByteArray(long exif, byte[] data);

    /**
     * Reads from a long memory value with an explicit size, whereas the method above reads a Java
     * byte array.
     */
    public static native int OExifLoadFromMemData(long exif, long memData, int size);

    public static native long OExifNewObj();

    /**
     * Takes a byte array and returns a byte array.
     */
    public static native byte[] OExifSaveToByteArray(long exif, byte[] data);

    public static native VcMemData OExifSaveToMemData(long exif, long memData, int size);

    public static native boolean PictrueMergeFromAddQrCode(long image, boolean enable, double scale, double lng, double lat);

    public static native void PictureMergeFromTowardMap(long image, boolean enable, float direction, int width, int height, double lng, double lat, boolean showScale, int zoom, int mapType, boolean showGrid, boolean showTitle);

    public static native void SetGetLlElevDataByMapTrackPoint(long elevData, long points, int count);

    public static native void SetMapTrackPointAltiByGetLlElev(long points, long elevData, int count);

    /**
     * The boolean controls whether the object's coordinates are converted.
     */
    public static native void SetObjItemCoord(long objItem, boolean convert);
}
