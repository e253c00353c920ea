/*
 * Declares static native JNI calls for a second connection: Connect takes the host as bytes and a
 * port, while GetHost and GetSrvPort read them back. Setter and getter pairs cover service times,
 * the share layer flag and the VcOmapService object.
 */
package com.aldador.aldadorMap;

public abstract class JNIOmCompany {

	public static native boolean IsLogin();

	public static native void Logout();

	public static native void Connect(byte[] host, int port, boolean bRefreshDbData);

	public static native boolean IsConnect();

	public static native void DisConnect();

	public static native byte[] GetHost();

	public static native boolean MySetOmapService(VcOmapService service);
	
	public static native VcOmapService MyGetOmapService();

	public static native int GetSrvPort();
	
	public static native boolean CheckLoginPwd(byte[] pPwd);

	/**
	 * Credentials travel as byte arrays, which the caller can overwrite after the call, unlike an
	 * immutable String.
	 */
	public static native void SetLoginUser(byte[] pUser, byte[] pPwd);

	public static native int SendCmdByte(int nCmd, int nFlag, byte[] pData);
	
	public static native int SendCmdIntList(int nCmd, int nFlag, int[] pData);
	
	public static native void SendGetSrvMessage();
	
	public static native void SetCompSrvServiceTimes(int nTimes);
	
	public static native byte[] CheckCompWhiteList(byte[] pUserName, boolean [] pCanUse);
	
	public static native int GetCompSrvServiceTimes();
	
	public static native String GetMeVipRegCode(boolean [] pCanUse);
	
	public static native void SetUseShareLayer(int nFlag);
	
	public static native int GetUseShareLayer();
	
	public static native int GetLastSyncToCompanyEnd();
}
