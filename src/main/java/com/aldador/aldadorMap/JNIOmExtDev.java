/*
 * Declares static native JNI calls for external devices. Devices are addressed by a long lDevId or
 * by a String code or name, and some calls exchange long values (NewExtDeviceL, GetExtDeviceL,
 * FreeExtDeviceL) instead of objects. Lock and UnLock, together with the bLock parameters, bracket
 * native-side access.
 */
package com.aldador.aldadorMap;

public abstract class JNIOmExtDev {
	// 返回扩展设备列表
	public static native VcExtDevice[] GetExtDeviceList( boolean bWait );
	/**
	 * Takes a long, the type NewExtDeviceL and GetExtDeviceL return. A Java long is a plain
	 * number, so the garbage collector does nothing with it.
	 */
	public static native void FreeExtDeviceL( long lPa );
	// 搜索扩展设备
	public static native int QueryExtDevice( long lFndId );
	
	public static native void SetRunFlag( int nFlag );
	public static native void ResetExtDeviceStatus( boolean bWait, boolean bFirstLoad );
	public static native boolean HasExtDevConn( boolean bQr ); // 获取是否有扩展设备连接
	public static native boolean IsExtDevConnected( long lDevId );
	// 是否是系统外接GPS
	public static native boolean IsExtDevSysGps( boolean bDefalut );
	// 通过扩展设备id获取设备名称
	public static native String GetExtDevNameById( long lFndId, boolean bHint );
	// 获取扩展设备的位置
	public static native VcLatLng GetExtDeviceLl( String sDevName );
	// 获取扩展设备扩展好友的位置
	public static native VcLatLng GetExtDeviceFndLl( String sDevName, long idFnd );
	
	public static native boolean SetExtDevice( boolean bEdit,boolean bHint, VcExtDevice pDev, VcExtDeviceBd pBd, VcExtDeviceAprs pTnc );
	public static native VcExtDevice GetExtDeviceObj( long lDevId, int nFndFlag );
	public static native void DelExtDevice( String sDevCode, boolean bOnlyLocal );
	public static native void DelExtDeviceFnd( String sDevCode, long [] pFndId, boolean bShow );
	public static native boolean SetExtDeviceStatusByName(String sDevCode, boolean bFlash, int nStatus, boolean bBlock);
	public static native boolean SetExtDeviceFndInfo( String sDevCode, long lFndDevId, String sIcon, int nTaskNum, int nMsgNum, boolean bFlash);

	/**
	 * Returns a plain Object, so callers cast it according to nType; a wrong cast throws
	 * ClassCastException.
	 */
	public static native Object GetExtDeviceDev( long lDevId, int nType );
	// 获取扩展设备扩展好友列表
	public static native VcExtDeviceFnd[] GetExtDeviceFndList( String sDevName );
	public static native byte[]  GetExtDeviceSendBuf( long lDevId);
	// 通过设备名称和扩展好友id获取设备扩展好友
	public static native VcExtDeviceFnd GetExtDeviceFnd( String sDevName, long lFndId );
	
	/**
	 * Takes the device id and a byte array named b64 and returns an int result.
	 */
	public static native int Parse( long lDevId, byte[] b64 );
	public static native int SetConfigToDevice( long lDevId, boolean bForceNow );
	// 扩展设备数据擦除
	public static native int EraseExtDeviceData( long lDevId );
			
	// 获取设备读写百分比
	public static native double GetReadPercent();
	public static native int DumpExtDeviceSectorData( long lDevId, String sFullPath );
	/**
	 * Lock and UnLock take no arguments, unlike the bLock parameters of GetExtDeviceL and
	 * GetExtDeviceByIndex.
	 */
	public static native void Lock();
	public static native void UnLock();
	public static native long NewExtDeviceL( int nRecNum, int nWType, int nMaxWrite );
	public static native long GetExtDeviceL( String sDevCode, boolean bLock );
	// 根据索引获取扩展设备
	public static native VcExtDevice GetExtDeviceByIndex( int nIdx, boolean bLock );
	public native static boolean IsDevMsgNeedWait(String sKey, boolean bFlushOrRemove);
	/**
	 * The message is a Java String, so its conversion to bytes happens in native code.
	 */
	public static native boolean SendExtDeviceFndMsg( String sDevCode, long lFndId, String sMsgUtf8 );
	public static native boolean SyncExtDeviceData( long lDevId );
	public static native VcExtDeviceFnd GetExtDeviceFndByIndex( long lDevId, int nFndIdx );
	public static native String GetExtDevcieAndFndName( long lDevId, long lFndId );
	public static native boolean SetExtDeviceStatusP( long lDevId, int nStatus, boolean bFlag );
	public static native boolean SetExtDeviceSysGps( String sDevCode, boolean bDefault );
	
	// 扫描同步
	public static native boolean DoScanSync( long lDevId );
}
