/*
 * Static bridge to native code for a favourites store kept in groups of objects: loading and
 * unloading, checks on whether objects can be copied, moved, deleted or edited, group creation and
 * sorting, per-type object writes, sync state and attachment uploads. The class is abstract and
 * every member is a static native method, so it is never instantiated and no call works until the
 * library that implements these methods has been loaded. Ids cross the boundary as ints, and other
 * native-side values cross as longs.
 */
package com.aldador.aldadorMap;

public abstract class JNICompFavo {
    /**
     * objItem is a long, the same type that JNIOConvObj.NewObjItem returns.
     */
    public static native void ApplyBatchObjItemModify(int groupId, long objItem, VcMapObjModifty vcMapObjModifty, int[] objIds);

    public static native int CheckCanAddToGroup(int groupId);

    /**
     * Java passes arrays by reference, so any values the native side stores into the int arrays
     * are visible to the caller after the call returns.
     */
    public static native boolean CheckCanCopy(int[] objIds, int count, int[] outIds, int[] outTypes, int[] outCounts, int[] outErrors);

    public static native int CheckCopyToLocalFavorite(boolean all, int[] objIds, int[] groupIds, int count, int[] outIds);

    public static native int CheckDelObjItemInOfl(boolean all, int[] objIds, int[] groupIds);

    public static native int CheckMoveObjItemInOfl(boolean all, int[] objIds, int[] groupIds, int targetId, boolean copy);

    public static native boolean CheckObjCanCopy(int objId);

    public static native boolean CheckObjCanModify(int objId);

    /**
     * The boolean array is the only way this method can hand back a second result besides its
     * return value.
     */
    public static native boolean CheckOflCanSortByLocalID(int groupId, boolean[] outResult);

    public static native boolean CopyFromObjItem(int objId, long objItem, byte[] data);

    public static native boolean CreateNewGroup(int parentId, String name, byte[] data);

    public static native void DelAllOflAndDb();

    public static native void EndUploadAttaOne(long attaId);

    public static native int GetCannotLoadObjId(boolean all, int[] objIds, boolean[] outFlags);

    public static native int GetCannotOptFirstObjId(int count, int[] objIds);

    public static native int GetCompFavoriteTreeUpdate(int objId);

    public static native String GetErrByErrCode(int errCode);

    public static native long GetIdSrv();

    public static native long[] GetNeedDownloadAttaId();

    /**
     * Returns the ids as a long array and can also report flags through the caller's boolean
     * array.
     */
    public static native long[] GetNeedUploadAttaId(boolean[] outFlags);

    public static native VcObjItem GetObjItemFromOflByLocalID(int localId);

    public static native String GetRunStatusChar();

    public static native boolean IsLoad();

    public static native boolean IsLogin();

    public static native boolean IsSyncingSrv();

    public static native boolean Load();

    public static native void LoadGroup(boolean all, int[] groupIds);

    public static native int SendSetObjAttaData(long attaId, int objId);

    public static native int SetCompFavoriteTreeUpdate(int objId);

    public static native void SetObjChange(int objId, boolean changed);

    /**
     * Each SetObjMap*Info method takes an object id, a parent id, a shared common-attribute object
     * and one attribute object specific to that object kind, and returns an int.
     */
    public static native int SetObjMapDirectionsInfo(int objId, int parentId, VcMapObjCommonAttr vcMapObjCommonAttr, VcMapDirectionsUniqueAttr vcMapDirectionsUniqueAttr);

    public static native int SetObjMapGroupInfo(int objId, int parentId, VcMapObjCommonAttr vcMapObjCommonAttr, VcMapGroupUniqueAttr vcMapGroupUniqueAttr);

    /**
     * Unlike the other setters, this one takes name and comment as byte arrays and two object
     * arrays with separate counts; nothing on the Java side checks a count against its array's
     * length.
     */
    public static native int SetObjMapScriptInfo(int objId, int parentId, byte[] name, byte[] comment, VcMapScriptCmd[] vcMapScriptCmdArr, int cmdCount, VcMapScriptTrack[] vcMapScriptTrackArr, int trackCount);

    public static native int SetObjMapShapeInfo(int objId, int parentId, VcMapObjCommonAttr vcMapObjCommonAttr, VcMapShapeUniqueAttr vcMapShapeUniqueAttr);

    public static native int SetObjMapSignInfo(int objId, int parentId, VcMapObjCommonAttr vcMapObjCommonAttr, VcMapSignUniqueAttr vcMapSignUniqueAttr);

    public static native int SetObjMapTrackInfo(int objId, int parentId, VcMapObjCommonAttr vcMapObjCommonAttr, VcMapTrackUniqueAttr vcMapTrackUniqueAttr);

    public static native void SetSyncFlag(int flag);

    public static native boolean SocketIsLogin();

    public static native boolean SortOflGroup(int groupId, int sortType);

    public static native void StartUploadAtta();

    public static native void StopUploadAtta();

    public static native void UnLoad();
}
