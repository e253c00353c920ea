/*
 * Static native bridge for downloaded and uploaded data sets and the operations that track their
 * progress. Most methods take a long first argument, and NewCompOsDownload, NewCompFavAtta and
 * GetCod return longs of that same type. Like the other bridges, the class is abstract and has
 * only static native methods, so the native library must be loaded before any call.
 */
package com.aldador.aldadorMap;

public abstract class JNICompOsData {
    public static native void AddOsDataToCompTree(long osData);

    public static native boolean CheckOsDataRight(long osData, long userId, int right);

    public static native int DealCfaCmd(long handle, int cmd, int type, int index, int flags, long param);

    /**
     * Takes the same arguments as DealCfaCmd plus an upload flag.
     */
    public static native int DealCmd(long handle, boolean upload, int cmd, int type, int index, int flags, long param);

    public static native void DelAllCod();

    public static native void DelCod(long[] handles);

    public static native void DelCompFavAtta(long handle);

    public static native void DelCompOsDownload(long handle);

    public static native boolean DelOsDataFromCompTree(long osData);

    public static native int GetCfaNextItem(long handle);

    public static native String GetCfaShowText(long handle, int index);

    /**
     * The boolean argument lets one call either look a value up or create it.
     */
    public static native long GetCod(long id, boolean create);

    public static native int GetCodCount();

    public static native void GetCodLatlngGo(long handle, VcLatLngLr vcLatLngLr);

    public static native String GetCodPwdCache(long handle);

    public static native String GetCurDownPath(long handle);

    public static native int GetDataType(int type, long handle);

    public static native int GetNextItem(long handle, boolean upload);

    public static native int GetTotalDownload(long handle);

    public static native String GetUploadPerInfo(long handle, boolean upload, int index);

    public static native void InitCfaAttaInfo(long handle, long[] attaIds);

    /**
     * Carries the full download setup in one call: path, ids, type, flags, an id array and a
     * password string.
     */
    public static native void InitDownInfo(long handle, boolean update, String path, long id, int type, int flags, long[] ids, String password);

    public static native void InitQunDown(long handle, String path, VcQunObjHdr[] vcQunObjHdrArr);

    public static native void InitUpdateInfo(long handle, long[] ids);

    public static native void InitUploadInfo(long handle, long id, long parentId, long[] ids, long size, String name, long time, long flags);

    public static native void LockData();

    public static native long NewCompFavAtta();

    public static native long NewCompOsDownload();

    public static native void SaveOsDataToMainTree(long osData);

    public static native void SetCompOsDataLoadFlag(long osData, int flag);

    public static native void StartLayerThread();

    public static native void UnLockData();
}
