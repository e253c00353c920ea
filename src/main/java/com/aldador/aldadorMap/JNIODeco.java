/*
 * Declares entry points into native code that turn a long `start` value, plus index and count
 * arguments, into Java values, strings and typed objects or arrays. The Java side holds no state
 * and no logic: every method is `static native`, so each result comes from whichever native
 * implementation the JVM binds to it. Callers pass the same `start` along with the index or count
 * that each method expects.
 */
package com.aldador.aldadorMap;

/**
 * Abstract and made up only of static members, so it is used through the class name and never as
 * an instance.
 */
public abstract class JNIODeco {
    /**
     * These three take no arguments and return an int decided entirely by the native side.
     */
    static public native int offsetReqHistoryGps();
    static public native int offsetGpsTrackSet();
    static public native int offsetGetSrvObjDataInfo();
    
    /**
     * Array decoders pass `start` and a count (`iCnt` or `iAmount`) straight to native code, which
     * builds and sizes the returned array.
     */
    static public native FndInfo[] decodeFndInfoArray(long start, int iCnt);
    static public native VcMapPoint decodeCompMapStaChange(long start, int iNum);
    /**
     * These primitive and string decoders take an index `iIdx` as well as `iNum`, unlike the
     * single-object decoders below.
     */
    static public native int decodeInt(long start, int iIdx, int iNum);
    static public native long decodeLong(long start, int iIdx, int iNum);
    static public native String decodetagUserBindTelReqTel(long start, int iIdx, int iNum);

    static public native VcOutDevCmd decodeOutDevCmd(long start, int iNum);
    static public native VcMapTrackPoint decodeMapTrackPoint(long start, int iNum);
    static public native VcBuyObFromAlipay decodeBuyObFromAlipay(long start, int iNum);
    static public native VcGetSrvObjDataInfo decodeGetSrvObjDataInfo(long start, int iNum);
    static public native VcReqDirectConnFnd decodeReqDirectConnFnd(long start, int iNum);
    static public native VcMsgFileHdr decodeMsgFileHdr(long start, int iNum);
    static public native VcBindExtDevice decodeBindExtDevice(long start, int iNum);
    static public native VcCompLoginAuthUser[] decodeCompLoginAuthArray(long start, int iAmount);
    static public native VcSrvObjGroupInfo[] decodeSrvObjGroupInfoArray(long start, int iAmount);
    static public native VcSrvObjDataInfo[] decodeSrvObjDataInfoArray(long start, int iAmount);
    static public native VcSrvObjLimit decodeSrvObjLimit(long start, int iNum);
    static public native VcObjAtta decodeObjAtta(long start, int iNum);
    /**
     * This array decoder and `decodeUserObjShareArray` take an index `iIdx` before the amount,
     * unlike the other array decoders.
     */
    static public native VcUserAttaShare[] decodeUserAttaShareArray(long start, int iIdx, int iAmount);
    static public native VcUserTokenOpt decodeUserTokenOpt(long start, int iNum);
    static public native VcSrhSignImgHdr decodeSrhSignImgHdr(long start, int iNum);
    static public native VcUserDevRailDetail[] decodeUserDevRailDetailArray(long start, int iAmount);
    static public native VcUserObjAtta[] decodeUserObjAttaArray(long start, int iAmount);
    static public native VcGetQunObjList decodeGetQunObjList(long start, int iNum);
    static public native VcSrvObjGroupChildList[] decodeVcSrvObjGroupChildListArray(long start, int iAmount);
    static public native VcUserQunInfo decodeUserQunInfo(long start, int iNum);
    static public native VcGetQunMsgGet decodeGetQunMsgGet(long start, int iNum);
    static public native VcStartDirectConnFnd decodeStartDirectConnFnd(long start, int iNum);
    static public native VcReqBindDev decodeReqBindDev(long start, int iNum);
    
    static public native VcCompSelect[] decodeCompSelectArray(long start, int iAmount);
    static public native VcUserObjShare[] decodeUserObjShareArray(long start, int iIdx, int iAmount);
    static public native VcBind3rdAuthList decodeBind3rdAuthList(long start, int iNum);
    /**
     * Returns nothing, unlike every decode method, so any effect of this call happens only inside
     * native code.
     */
    static public native void SetCusMapTemplateXml(long start, int iNum);
}
