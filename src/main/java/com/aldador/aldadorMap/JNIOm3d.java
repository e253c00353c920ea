/*
 * The class has no fields, so any state these calls share lives on the native side. Many calls
 * take start and end map values, lpObjMapStart and lpObjMapEnd, with position indexes, either as
 * single longs or as arrays; native code can write into the array forms, while a single long can
 * never change the caller's variable. Several calls come in Get and Set pairs with matching types.
 */
package com.aldador.aldadorMap;

//3D模式的本地函数
public abstract class JNIOm3d {
	//设置三维窗口显示区域
	public static native void SetViewPortSize(int wWidth, int wHeight);
	//3D支持函数
	public static native void Init3dDeviceInThread();
	/**
	 * Takes nothing and returns nothing, so its outcome is visible to Java only through later
	 * calls or an exception thrown from native code.
	 */
	public static native void Init3dDevice();
	public static native void Close3dDeviceInThread(boolean bIsOpMap);
	public static native void Close3dDevice(boolean bFinal);
	public static native void Lock3d(boolean bFinal);
	public static native void UnLock3d(boolean bFinal);
	/**
	 * The long arguments such as lpObjScreenStart reach native code as raw 64-bit numbers the JVM
	 * never checks, so if native code dereferences a wrong value the process can crash instead of
	 * throwing.
	 */
	public static native void GetMoveOffset1(int xScreenStart, int yScreenStart, long lpObjScreenStart, long pObjDestMid,
			int xScreenDest, int yScreenDest, int[] pxOffset, int[] pyOffset);
	public static native void GetMoveOffset2(double latStart, double lngStart, double angleRotZStart, int xViewStart, int yViewStart,
			int xViewEnd, int yViewEnd, long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd,
			int[] pnxOffset, int[] pnyOffset);
	/**
	 * Unlike Set3DMoveSlide, this takes lpObjMapStart and lpObjMapEnd as long[], so native code
	 * can write new values into their elements.
	 */
	public static native void Set3dEyeZ(double lat2, double lat1, long[] lpObjMapStart, long[] lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd);
	public static native void ChangeAngleZ(long nFlyHome_idt, long nNodePos_idt, int nPosIndex, int nMapType, double fCurrentFromAngleZ);
	public static native float GetAltValue(double latStart, double lngStart);
	public static native VcMapObj3DView GetScreenMid3DView();
	public static native VcMapObj3DViewDouble GetScreenMid3DViewAccurate();
	public static native VcMapObj3DView GetMap3dViewByLatLng(double latStart1, double lngStart1, int nPosIndexStart1, int nFlyHome_idt1, boolean isOrg);
	public static native VcMapObj3DView GetMap3dViewByLatLng1(double latStart1, double lngStart1,boolean isOrg);
	public static native void ZoomMap2DExt(double fRate, int xScreen, int yScreen, boolean bDefautSet,
			long[] lpObjMapStart, long[] lpObjMapEnd, int[] pnPosIndexStart, int nPosIndexEnd);
	/**
	 * nObjNum travels apart from the arrays and the JVM never compares it with their lengths, so
	 * native code reading past an array end through raw element pointers raises no
	 * ArrayIndexOutOfBoundsException.
	 */
	public static native void ZoomMap3DExt(double fRate,
			int xScreen, int yScreen, int wFirstView, int rotateAngleXOld,
			long[] lpObjMapStart, long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	public static native void ZoomMap3DNew(double fRate, VcPoint pPosView, VcMapPoint pPos_idt,
			long[] lpObjMapStart, long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	public static native double GetScaleVelocity(boolean bDefautSet, int g_lIndex);
	
	public static native void Set3DMoveSlide(long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd,
					VcMapObj3DView pObj, boolean isHiPerModel);
	
	public static native void Set3DMoveSlideTime(long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd,
			VcMapObj3DView pOldDestObj3d, boolean isTrkBufHiPerModel, float fTimeMs);
	
	public static native void Set3DMoveSlideAccurate(long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd,
			int nMapType, VcMapObj3DViewDouble pObj3dOld, boolean isHiPerModel);
	
	public static native void SetSunShow(boolean bShow,	long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd, boolean isParamOrg);
	//更新太阳位置
	public static native boolean UpdateSunShow();
	/**
	 * SetSunTime and GetSunTime share the long type; with no Java field, the value they exchange
	 * is kept natively.
	 */
	public static native void SetSunTime(long lSunTime);
	public static native long GetSunTime();
	public static native double Get2DScale();
	public static native void ChangeAngleX(double rotateAngleX);
	public static native double GetRotateAngleX();
	public static native double GetRotateAngleZ();
	public static native boolean GetLockStaAndAngle(boolean bLockSta);
	public static native void SetLockStaAndAngle(boolean bLockSta);
	public static native boolean Get3dModelShowMode();
	public static native void Set3dModelShowMode(boolean isInner);
	/**
	 * Returns a boolean, while px, py and pz, being array references, let native code store values
	 * in their elements for the caller.
	 */
	public static native boolean GetXyzFromScreenCoord(int xScreen, int yScreen, int nWidth, int nHeight, 
			double[] px, double[] py, double[] pz);
	public static native VcMapObj3DView GetObjItemMap3dView(int nType, VcMapObj3DView pObj3d);
	public static native boolean HasMapModelToDraw();
	public static native int GetInitRotateZ(int nLevel);
	public static native boolean GetScreenXyFromCoord(long lFlyHome_idt, long lNodePos_idt, int nPosIndex, int nMapType, int[] px, int[] py);
	public static native void SetModelModeMove(double dLat, double dLng, double dZ, double fOmRotateZ, double fZextView, 
			long lpObjMapStart, long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd);
	public static native void SetStart3DMoveSlide(long lpObjMapStart,
			long lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd, int nMapType);

	public static native void SetStop3DMove(long[] lpObjMapStart,
			long[] lpObjMapEnd, int nPosIndexStart, int nPosIndexEnd);
	public static native boolean Update3dMoveSlide(long[] lpObjMapStart,
			long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	public static native void Set3dQuality(double fQuality);
	public static native double GetModelShowModeSpeed();
	public static native void SetModelShowModeSpeed(double fValue);
	public static native void ChangeAngleZXByEye(double fromAngleZ, double fromAngleX, long[] lpObjMapStart,
			long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	public static native void ChangeAngleZXNew2(double fromAngleZ, double fromAngleX, VcPoint pPosViewDest,
			VcMapPoint pPos_idt, long[] lpObjMapStart, long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	public static native boolean UpdateTrackTour(long[] lpObjMapStart, long[] lpObjMapEnd, int[] pnPosIndexStart, int nObjNum);
	
	public static native void ChangeLatlngByScreenSta(double[] latSta, double[] lngSta, boolean isOrg,
			double rotateAngleZDest, VcPoint pPosViewDest, double rotateAngleXSta, int zExagOld, int mapPosIdx);

	/**
	 * The signature does not say whether the returned view is pObj3d itself or a new object, so
	 * code keeping both references cannot rely on either.
	 */
	public static native VcMapObj3DView ChangeMap3dViewPosition(VcMapObj3DView pObj3d, int nType, VcPoint pPosViewDest);
	
	public static native boolean IsNeedDealModelModeGravity();
	public static native void AdjustRvEye();
	
	public static native long GetAltListNew(int mapPosIndex, int cnt, long pPoint_idt, int disOffsetZ);
	
	public static native VcModelCollisionInfo GetModelCollisionDefaultSet();
	public static native VcModelCollisionInfo GetModelCollisionInfo();
	public static native void SetModelCollisionInfo(VcModelCollisionInfo p);

	/**
	 * Java passes double by value, so only the elements of lat and lng give native code a place to
	 * put new values; a caller holding separate double copies would not see them.
	 */
	public static native void Om3dLngLatAdjust(double[] lat, double[] lng,int nLoadCurMapType);
	public static native void SetZoomRotateTarget(long lFlyHome_idt, long lNodePos_idt, int nPosIndex, int nMapType);
	public static native VcMapObj3DView MoveToOm3dView(long pDstObjPos_idt1, long pLngLat, int nMapPosIdx, int ncClickTime, VcMapObj3DView obj_3d);
}
