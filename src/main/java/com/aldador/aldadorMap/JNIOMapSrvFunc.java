/*
 * Declares static native methods only, so each call runs in native code and the class keeps no
 * Java fields or state. Java passes primitives by value, so the int[], long[], double[] and
 * String[] parameters and the passed objects are the only arguments whose contents native code can
 * change for the caller. Some calls share a type between them, such as the byte[] returned by
 * CheckAndLoadCommentHtmlAttachment and the byte[] taken by DeleteLoadCommentHtmlAttachment.
 */
package com.aldador.aldadorMap;

/**
 * Being abstract with only static members, the class cannot be instantiated directly and is used
 * through its name. It has no static initializer, so the native library must already be loaded
 * before the first call or the JVM throws UnsatisfiedLinkError. Each method binds by the JNI
 * naming rule, for example Java_com_aldador_aldadorMap_JNIOMapSrvFunc_AddObjToGroup1, so renaming
 * a method, this class or the package breaks the link.
 */
public abstract class JNIOMapSrvFunc {
	/**
	 * objObj is declared as Object, so the compiler accepts any reference here, and any check of
	 * its actual class can only happen on the native side.
	 */
	public static native VcObjItem AddObjToGroup1(long lId, int nTypeObj, Object objObj, int nAttachType, int nObjType, boolean isSetAttachParent, boolean isAddGroup);

	public static native boolean CheckIsHtmlTxt(String szTxtP, int nLength);

	/**
	 * The returned byte[] is an ordinary Java array, reclaimed by the garbage collector once
	 * unreachable; whatever DeleteLoadCommentHtmlAttachment does with that same array happens on
	 * the native side.
	 */
	public static native byte[] CheckAndLoadCommentHtmlAttachment(long nObjId);
	public static native byte[] CheckAndLoadCommentHtmlOmapAttachment(long nObjId);
	public static native void DeleteLoadCommentHtmlAttachment(byte[] bufRullP);

	public static native boolean GetCompHostAndPortByName(String canName, int[] pHost_port);

	public static native void GetMapXyOffsetIn2D(double fOrgLng, double fOrgLat, double fDestLng, double fDestLat, VcPoint pMapDestPos, int[] pnXOffset, int[] pnYOffset);
	public static native boolean CheckObjShowLevel(int nType, int nCurLevel);
	public static native int SetMapObjBufShowState(long lId, int nType, int nState);
	public static native void FillObjObjIdHash(long pMapObjBufHashP, long lSrvId, int nDbDataPos);
	public static native int CheckObjMapScriptOverlap(boolean isOnlyMapObjScript, int nNearerLevel, int nFartherLevel);
	public static native int RunCmdBylpMsc(long lpMsc, int nLoopTime, boolean isNonThread);

	public static native long GetCurrentRunUsec(boolean isGetMax, long[] pnDiffUsecP);
	public static native long GetnTotalUse();
	public static native long GetnCurUsec();
	public static native long SetCurrentPlayUsec(boolean isMax, long lUsec);
	public static native void StopRun(boolean isDestruct);
	public static native long AddObjItemToGroup(long lIdGroup, int nType, long lId, boolean isRecursive);

	/**
	 * The array reference is passed as is, so native code reaches the same VcMapScriptCmd objects
	 * the caller holds, not copies of them.
	 */
	public static native int RunCmd(VcMapScriptCmd[] pCmd, boolean isNonThread);
	public static native void StartRunCmdThread();
	/**
	 * Underscores in a native method name are escaped as _1 in the JNI symbol, so this one binds
	 * to Java_com_aldador_aldadorMap_JNIOMapSrvFunc_OV_1CT_1SHP_1NAME.
	 */
	public static native String OV_CT_SHP_NAME();
	public static native VcShapeShowProj FindShapeShowProjById(VcShapeShowProj[] listP, int lShapeIdInput);
	/**
	 * The path arrives as raw bytes, so the JVM applies no charset conversion and native code
	 * receives exactly the encoding the caller chose.
	 */
	public static native int FindShapeShowProjByName(VcShapeShowProj[] listP, byte[] pszFullPath);
	/**
	 * Java arrays cannot change length, so if the result has more or fewer entries than listP it
	 * must be a different array; listP itself keeps its old size.
	 */
	public static native VcShapeShowProj[] SetShapeShowProj(VcShapeShowProj[] listP, VcShapeShowProj[] listAdd);
	public static native VcShapeShowProj[] SetShapeShowProjChange(VcShapeShowProj[] listP, VcShapeShowProj pShape, int nShapeIndex, int nFlag);
	public static native void SetData(long pDataOutputP, long pDdrArgP, int[] dwDataLevelP);

	public static native int DecodeDbSignImgListFromSrvMsg(long lpImgFlag, long[] pImgListP);
	public static native void FreeDbSignImgListP(long lpImgFlag, int ierr, boolean bIsOk);

	public static native void FreeGroupTrackReport(long lpTrkRep, int nFlags);
	public static native void FreeGroupShapeReport(long lpShpRep, int nFlags);
	public static native byte[] CreateSimTrackMap(VcMapTrack q, int lMapWidth, int lMapHeight);

	public static native VcMyMixData GetQunObjDataObjListBuf(VcDbQunObjList pList, int nObjInput);
	public static native int GetModelTriangleLimit(int[] pnLimitCnt, int[] pnToatlCnt);
	public static native double GetLevelSuggestEyeDist(int nlevel);
	/**
	 * As with SetShapeShowProj, a changed entry count can only show in the returned array, while
	 * pNum's elements let native code hand a number back as well.
	 */
	public static native VcShapeShowProj[] DelShapeShowProj(VcShapeShowProj[] pShapeSrc, int[] pNum);
	public static native VcShapeShowProj[] RecalcShapeShowProjId(VcShapeShowProj[] pShapeSrc);
	public static native boolean MemcmpShapeShowProj(VcShapeShowProj p1, VcShapeShowProj p2);
	public static native String ChangeCommentTemplateName(String szOldName, String szNewName);
	/**
	 * Java Strings are immutable, so the String[] parameters are the only way native code can hand
	 * strings back through arguments, by storing new references in their elements.
	 */
	public static native int GetCommentTemplateHtml(String szTemName, String[] szOut, String[] szIntNameP, String[] szIntTypeP);
	public static native String MakeCommentTemplateSave(String szHtmlName, String szIntName, String szIntType);
	public static native int GetCoreDumpTestValue(String szTxt);
	public static native int HandleCorePanicTimes(String nKeyName, int nResetCntZero);
	public static native boolean IsMapTypeSupport3D(int nMapType);
	public static native byte[] GetLogoCustomImage(int i);
	public static native byte[] MakeTTsTextAudioEncodedBuffer(byte[] szTxtP);
	public static native int ConvTypeBitToObjType(int nSrh);
	public static native byte[] GetPatternNameByID(boolean isCad, int nPID);
	public static native int GetMapObjTour3DView(VcMapObj3DViewDouble pOm3dDefault, long lId, int nTypeObj);
	public static native byte[] GetMapLogoPngBuf(int nMapTypeInput);
	public static native boolean CheckQunObjInTmpTree(long lGroupId, VcLatLngLv pPosLL);
	public static native void LoadQunObjToTmpTree(VcDbQunObjList pList, VcLatLngLv pPosLL);
	public static native void DelQunObjInTmpTree(long[] idP);
	public static native void SaveQunObjToMainTree(VcDbQunObjList pList);
	public static native int GetMapCoordType(int nMapType);
	public static native byte[] GetObjAuxImgBuf(int nType, int nSelImgIndex);
	public static native void GetOm3dPopTourImgDefault(VcOm3dPopTourImg pOm3dDefault);
	public static native void GetOm3dPopTourTextDefault(VcOm3dPopTourText pOm3dDefault);
	public static native void GetOm3dTourSetDefault(VcOm3dTrackTrouSet pOm3dDefault, int nTypeInput);
	public static native void GetOm3dTourSetExtDefault(VcOm3dTrackTrouSetExt pOm3dDefault, int nTypeInput);

	public static native int SelectObjItemByID(long lFlyHome_idt, int[] dwDataLevel);
	public static native int GetObjIteTreemTypeBitCnt(long lFlyHome_idt, int bTypeInput, boolean bIsTree);
	public static native int GetObjItemCommitAllCnt(long lFlyHome_idt);
	public static native boolean IsObjItemHasAttaItem(long lFlyHome_idt);
	public static native int DelSelectedObjItem(long lFlyHome_idt, boolean isRecursive);
	public static native boolean ClearObjItemGpsEvent(long lFlyHome_idt, boolean isRecursive);
	public static native VcGroupSignIconDetail GetObjItemTreeSignIconDetail(long lFlyHome_idt, boolean bIsTree);
	public static native VcGroupTrackReport GetObjItemTreeTrackReport(long lFlyHome_idt, boolean bIsTree, int nFlags);
	public static native VcGroupShapeReport GetObjItemTreeShapeReport(long lFlyHome_idt, boolean bIsTree);
	public static native void GetObjIteTreemTypeBitValue(long lFlyHome_idt, int[] iData, boolean bIsTree);
	public static native VcObjGroupDetail GetObjGroupChildDetail(long lFlyHome_idt, boolean isRecursive, int[] nFlags);
	public static native long[] GetObjSignAttachMentIdList(long lFlyHome_idt, boolean isCadTrack);
	public static native int GetObjGroupBitFlag(long lFlyHome_idt);
	public static native boolean IsSelectedObjItemUnload(int[] dwDataLevelP);
	public static native String GetOmapWebInitJson(int bGetLastVoiceType, boolean bHasTrackFilter);

	public static native long AppendPathGroupToGroup(String szPath, long lIdGroup);
	public static native boolean CreateCadOffsetTrack(int nId, double fOffset, int nType, int nFlag, boolean isSet);
	public static native VcMacVipInfo DecodeVipRegCode(byte[] bufRegCode, byte[] bufKey);
	public static native VcShapeFillCadPattern FindShapeFillCadPatternById(int nId, int[] pnIndex);
	public static native int GetLoadedObjItemTypeCnt(long lIdGroup, int nType, VcMapObjCntDetail pDetail);
	public static native byte[] GetMapObjTypeImgBuf(int nType, int nImgIndex);
	public static native int GetMapSignNumberColor(int nIndex);
	public static native VcMapTrackCircleAttr GetMapTrackBufCircleAttr(long lId, int nType);
	public static native VcMapTrackEllipseAttr GetMapTrackBufEllipseAttr(long lId, int nType);
	public static native String GetMapTrackBufTimeSpeed(long lId, int nType, int nIndex, int[] pnTime, int[] pnSpeed);
	public static native byte[] GetAldadorInnerImgBuf(int nType, int nIndex);
	public static native VcMapScriptCmd[] RefreshMapScriptCmdListTime(VcMapScriptCmd[] pCmd, boolean isNonThread, int nFlag);
	public static native void CalcMapShapeMiddleXy(int idObj, double[] pLng, double[] pLat);
}
