/*
 * Binds hundreds of static Java methods to native functions, so each call hands its arguments
 * across JNI and returns whatever the native side produces. The signatures span configuration
 * values, map tiles and caches, a tree of map objects, messages, 3D models, scripts and audio. The
 * class holds no fields, so any state that links one call to the next lives on the native side,
 * and Java enforces no call order between paired methods such as Pause and Resume. Data goes in as
 * primitives, arrays, strings and Vc-prefixed objects. It comes back as return values, or through
 * array and object arguments that native code can write into. Several methods return a long of the
 * same type that other methods accept, and Java sees such values only as numbers.
 */
package com.aldador.aldadorMap;

/**
 * Every member is a static native method, so this abstract class is never instantiated and serves
 * only as the entry point into native code. Nothing here calls System.loadLibrary, so the first
 * call to any method throws UnsatisfiedLinkError unless a library providing these functions was
 * loaded before it. JNI binds each method by package, class and method name, for example
 * Java_com_aldador_aldadorMap_JNIOMapSrv_DbSetCfgDouble. Renaming a method, the class or the package
 * therefore still compiles but breaks at the first call. No method is synchronized, so Java adds
 * no locking around any call. A native method may also raise any exception, checked or not,
 * without declaring it.
 */
public abstract class JNIOMapSrv {
	/**
	 * The numeric configuration calls in this group take the key as raw bytes, so the caller picks
	 * the encoding and JNI passes the bytes unchanged. For example,
	 * "zoom".getBytes(StandardCharsets.UTF_8) yields exactly 4 bytes, with no trailing zero added
	 * by Java. String.getBytes() with no argument uses the default charset, which can differ
	 * between machines, so the same key text can produce different bytes.
	 */
	public static native boolean DbSetCfgDouble(byte[] szKey,double value);
	/**
	 * defVal is a double, so an int argument widens implicitly: DbGetCfgDouble(key, 5) sends 5.0.
	 * Each getter in this group takes its second argument in the same primitive type as the value
	 * parameter of the setter just above it.
	 */
	public static native double DbGetCfgDouble(byte[] szKey,double defVal);
	/**
	 * A long cannot be passed here without a cast, and (int) keeps only the low 32 bits. So (int)
	 * 4294967297L arrives as 1, and (int) 3000000000L arrives as -1294967296.
	 */
	public static native boolean DbSetCfgInt(byte[] szKey,int value);
	public static native int DbGetCfgInt(byte[] szKey,int defVal);
	/**
	 * Values outside the int range, such as 3000000000L, fit only in this pair's long parameter
	 * and return. A literal that large needs the L suffix, otherwise the code does not compile.
	 */
	public static native boolean DbSetCfgInt64(byte[] szKey,long value);
	public static native long DbGetCfgInt64(byte[] szKey,long defVal);
	/**
	 * Unlike the numeric setters above, the key here is a String rather than byte[], so a caller
	 * holding a key as bytes must convert it first, and native code receives a Java string object
	 * instead of raw bytes. The value array carries its own length through the reference, so no
	 * size argument is needed.
	 */
	public static native boolean DbSetCfgBlob(String szKey,byte[] strBuf);
	/**
	 * The return is an array reference, so a caller has to handle null as well as a zero-length
	 * array; in Java these are distinct values.
	 */
	public static native byte[] DbGetCfgBlob(String szKey);
	
	/**
	 * To Java, hFnd is a plain 64-bit long: nothing on this side checks where it came from, so any
	 * long, including one returned by an unrelated method, compiles and reaches native code
	 * unchanged. szMsg is passed as the array object itself, so native code sees whatever bytes
	 * the array holds at the moment of the call.
	 */
	public static native int AddFndMsg(long hFnd,int iType,byte[] szMsg);
	public static native boolean initDbgPath(String pDbgPath);
	
	public static native boolean initOmapFont(String pOfontPath, boolean isAddFontManager);
	public static native boolean ChangeOffLine();
	public static native String GetCfgPath();
	public static native void InitCustomUi();
	public static native void LoadExtLang(int dwLanguage);
	
	public static native void InitOMapI18NDefaultTsResource(int index,byte[] data);
	
	public static native int MakeTileTmpMapShape(int iTmpMapType, int x, int y, int zoom );
	/**
	 * nObjIdTo is an int[], and Java passes arrays by reference, so native code can store values
	 * into its elements and the caller sees them after the call returns. A zero-length array has
	 * no element that could hold such a value. The returned int is a separate channel from the
	 * array.
	 */
	public static native int MakeObjDownloadShape(int nObjIdm, double fRatio, int mdwSimpLvlDistPara, int[] nObjIdTo);
	
	/**
	 * lat and lng are long here, while many methods in this class take coordinates as double. Java
	 * will not narrow a double to long implicitly, so passing 39.9 fails to compile, and an
	 * explicit (long) cast truncates toward zero, turning -12.7 into -12. distM is an array that
	 * native code can write into, like nObjIdTo above.
	 */
	public static native String GetPixGridMeterTxt(long lat, long lng, int x, int y, int[] distM);
	public static native int IsMapShapeLlProtected(int nObjId);
	public static native void InvalidMapCache();
	/**
	 * This method and the next have identical parameter lists, so only the name decides which
	 * native function runs, and calling the wrong one still compiles. maptype comes second here,
	 * after option, while DownloadMap further down puts x, y and the level before the map type.
	 */
	public static native boolean MapManager( int option, int maptype, String fmt, int x, int y, int z, int num );
	public static native boolean MapManagerSdb( int option, int maptype, String fmt, int x, int y, int z, int num );
	public static native boolean DeleteOldBdbMapData();
	public static native String GetMapDbErr();
	/**
	 * Both sizes are long, so values above 2147483647 are representable. Assigning one to an int
	 * needs a cast that keeps only the low 32 bits and can turn a large size negative; for
	 * example, (int) 3000000000L is -1294967296.
	 */
	public static native long GetMapDbCacheFileSize();
	public static native long GetModDbCacheFileSize();
	public static native void ClearMapCacheChange();
	/**
	 * DbMapClose returns nothing and DbMapReopen returns a boolean. Java keeps no open or closed
	 * flag, so calling DbMapReopen without DbMapClose, or making other map calls between the two,
	 * is not prevented on this side.
	 */
	public static native void DbMapClose();
	public static native boolean DbMapReopen();
	public static native int GetBackgroundMode();
	/**
	 * The method returns nothing, so any result can come back only through fields of the two
	 * objects passed in. If the same instance is passed for both arguments, whatever is written
	 * for one lands in the same fields as the other.
	 */
	public static native void GetHighestAndLowest(VcLatLngAlt outHigh, VcLatLngAlt outLow);
	public static native String GetMapUtf8NameByID( int nMapType, boolean isUseCurInfo );
	/**
	 * This method and the next share the leading id, the common attribute object and the trailing
	 * flag, but take different unique-attribute types. The compiler therefore rejects a track
	 * attribute passed to the shape setter, while index is an int that nothing on the Java side
	 * checks.
	 */
	public static native int SetObjMapShapeInfo( int nObjId, int index, VcMapObjCommonAttr oca, VcMapShapeUniqueAttr msua, boolean isIgnComm );
	public static native int SetObjMapTrackInfo( int nObjId, int trackId, VcMapObjCommonAttr oca, VcMapTrackUniqueAttr mtua, boolean isIgnComm );
	/**
	 * A byte parameter does not accept an int literal in a method call: Java narrows int constants
	 * implicitly in assignments but not in invocations, so maptype must be written as (byte) 3.
	 * Values above 127 wrap, so (byte) 200 arrives as -56. The float parameters likewise reject
	 * double literals and need 1.5f rather than 1.5. The seven floats sit side by side, so a
	 * swapped pair still compiles.
	 */
	public static native void  SetMapModelInfoExt1(double lat, double lng, double alt, byte maptype, int mapsource, float x_g,float y_g,float z_g,float x_l,float y_l,float z_l, float scale);
	/**
	 * Same as the previous method except for the leading nObjId, so the same byte and float rules
	 * apply. Shifting the arguments by one position is a compile error only where the neighbouring
	 * types differ.
	 */
	public static native void  SetMapModelInfoExt2(int nObjId, double lat, double lng, double alt, byte maptype, int mapsource, float x_g,float y_g,float z_g,float x_l,float y_l,float z_l, float scale);

	/**
	 * dwMsgSize can receive a size from native code in its first element, while the returned array
	 * already carries its own length. These are separate channels, and Java does not compare them.
	 */
	public static native byte[] FmtSrvMsgDetail(long lId,int iFlag,int[] dwMsgSize);
	public static native void FreeSrvMsg(long lId , int flag);
	public static native long GetSubSrvMsg(long lId, int index);
	/**
	 * GetFndMsgL and GetFndMsg take the same three arguments and differ only in returning a long
	 * or a byte[], so the caller picks the form of the result by name alone.
	 */
	public static native long GetFndMsgL(long iFndID, int iBegPos, int[] iRecvNum);
	public static native byte[] GetFndMsg(long iFndID, int iBegPos, int[] iRecvNum);
	/**
	 * The class registers no Cleaner or finalizer, so dropping the returned long on the Java side
	 * triggers no native call of any kind.
	 */
	public static native long NewFndMsg();
	public static native int GetRunStatus();
	/**
	 * No Java state records whether Pause ran, so Resume without Pause, or Pause twice in a row,
	 * compiles and reaches native code as is. Any pairing rule is enforced, if at all, on the
	 * native side.
	 */
	public static native void Pause();
	public static native void Resume();
	public static native void StartBackground(boolean bCgSrv);
	public static native void StartConnectSrv(boolean isDelayLogin);
	public static native void ExitBackground();
	public static native void CkDirectSaveCfg(boolean isCkSet);
	public static native boolean IsNeedSaveCfg();
	/**
	 * Each boolean crosses JNI as a jboolean with value 0 or 1. With two adjacent booleans of the
	 * same type, swapping them compiles silently, so calls read most clearly with named local
	 * variables.
	 */
	public static native void DbSaveCfg(boolean bIsSaveCfg, boolean bIsSaveTrack);
	public static native void DbDelAllConfig(boolean bIsTrack);
	public static native long DbCfgGetSize();
	public static native void DbCleanAllObj();
	public static native boolean DbDataReduction(boolean bIsTrack,boolean bIsSyncServ);
	/**
	 * The view comes back as a reference, and the setter on the next line takes the same type, so
	 * reading, changing and writing back needs no conversion. null is a legal value of the return
	 * type.
	 */
	public static native VcMapObj3DView DbGetLast3DView();
	public static native void DbSetLast3DView(VcMapObj3DView oMVTmp);
	public static native void AddFuncUseCount(int idFn);
	public static native byte[] GetFndMsgNewUserMsg(long hFnd, int iIdx, int[] dwSize);
	public static native int AddFndMsgSignAttachExt(long hFnd, long attaId, boolean isBigPic);
	public static native VcOvCoordCenter GetAldadorCoordCenter();
	public static native boolean SetBeelineObj(int nObjId, boolean iIsSaveAll, boolean isSaveAs);
	public static native void SetMercatorArgv(VcMercatorArgv oMA);
	public static native VcMercatorArgv GetMercatorArgv();
	public static native int GetMapRealType(int mapType,int nCurLevel);
	public static native boolean IsMapTypeIsReal();
	public static native boolean IsShowUtmGrid();
	public static native int IsObjMapGroupCrypt(int nObjId);
	public static native boolean GetAnimation2dViewSta(VcViewSta2d sta);
	
	/**
	 * The returned VcCoordTrans is the only result channel, because iLen is an int passed by value
	 * and cannot report anything back. Utm2LatLng further down has the inverse name and takes x,
	 * y, a zone and a boolean, returning a VcLatLng.
	 */
	public static native VcCoordTrans LatLng2Utm(double dLat,double dLng, boolean bUseOrgPt, int iLen);
	
	public static native boolean SaveTrackProfileFav(long objId, int mapType, int name, byte[] file);
	public static native void SetSqliteTmpDirectory(String path);
	
	/**
	 * Two long time values sit next to each other here, while DbGetSrvMsg below takes nLastTm as
	 * an int. Moving a long time value into that int parameter needs a cast that drops the high 32
	 * bits.
	 */
	public static native int DbLocateSrvMsg(long hFnd, long attaId, long nCurTm, long nLastTm, int iSrvType, int iServPara, boolean iIsMap);
	public static native int GetFndMsgLen(long hFnd);
	public static native int GetFndMsgCnt(long hFnd);
	/**
	 * hFnd and hSvr are both long and adjacent, as are dDegLat and dDegLng as doubles, so swapping
	 * either pair compiles without complaint.
	 */
	public static native void SetFndFollowSta(long hFnd, long hSvr, int iCity, double dDegLat, double dDegLng);
	/**
	 * rShT and rShF are long arrays, so native code can write 64-bit values into their elements
	 * for the caller to read after return. The VcLatLngLv object is a third such channel, since
	 * the method itself returns nothing.
	 */
	public static native void GetFndFollowSta(VcLatLngLv rLlCity, long[] rShT, long[] rShF);
	public static native void MySendMessageToApp(byte[] szErr);
	/**
	 * The returned array holds references, so any element may be null even when the array itself
	 * is not. iMapTypeNumber is passed by value, and the returned length does not depend on it on
	 * the Java side.
	 */
	public static native VcMercatorArgvExt[] GetMercatorArgvExtList(long lMaVal, int iMapTypeNumber);
	public static native int[] GetAllMktMapIndex(int iMapType, boolean isAdd);
	public static native int GetMaxZoomLevel();
	
	public static native VcMapSignExtInfo GetObjMapSignExtInfo( int nObjId );
	public static native VcMapShape GetObjMapShape( int nObjId, boolean isIncSub, VcObjItem roi, boolean isOnlyPointCnt );
	public static native VcMapSign GetObjMapSign( int nObjId, boolean isOnlyName );
	public static native VcMapTrack GetObjMapTrack( int nObjId, boolean isOnlyName );
	public static native VcObjGroup GetObjMapGroup( int nObjId, boolean isIncSub, VcObjItem roi );
	public static native VcMapScript GetObjMapScript( int nObjId, boolean isOnlyName );
	public static native void SetSpeedExtLineInfo(int nAltitude,int nSpeed, boolean bShowAngle,int nSpeedDisplayFlag);
	public static native int ConvertObjMapObjType(int nObjId, int from, int to, boolean isConvSub);
	
	public static native void SetQuickFavSignNrm(VcNameRuleModifty oNrm);
	public static native VcQuickFavAttr DbCfgGetQuickFavAttr(boolean isStatic);
	public static native void DbCfgSetQuickFavAttr(VcQuickFavAttr oMMD);
	/**
	 * The result length is whatever native code produces; Java does not tie it to nSignIDs.length.
	 * Callers matching results to ids by position cannot assume that the two lengths are equal.
	 */
	public static native VcDbSignImg[] DbGetMapSignImgData(int[] nSignIDs);
	
	public static native boolean IsSysmapLayerCfgShow( int iShowType );
	public static native VcSysmapLayerCfg GetSysmapLayerCfgByIndex(int index);
	public static native void DbSaveMapScriptCmd( int objId, long scmd );
	public static native long DbLoadMapScriptCmd( int objId );
	
	public static native void AddOvRelateProjListInfo(VcOvRelateProj lpMpCap);
	public static native VcOvRelateProj[] GetOvRelateProjList(long lUserData, int iFlag);
	public static native VcOvRelateProj[] GetOvRelateProjListInfo();
	public static native void SetAldadorCoordCenter(VcOvCoordCenter cdc);
	public static native void SetOvRelatePtListInfo(VcCadCoordAdj[] lpMpCap);
	public static native VcCadCoordAdj[] GetOvRelatePtListInfo();
	
	public static native double GetProcess();
	public static native void Reset(double fTm, boolean bPause);
	public static native boolean ChangeMapCacheSize(int new_size);
	public static native void DbDeleteMapCache();
	public static native void DbLoadMapSignImg(int nObjId, boolean isLoadAtta);
	public static native void ResetTmpShapePoint(boolean nKeep, boolean iIsUpdate);
	public static native void ResetSltShapePoint(boolean nKeep);
	/**
	 * Three int arrays plus the returned object give four result channels. If the same array is
	 * passed in more than one position, later writes into it overwrite earlier ones.
	 */
	public static native VcMapShape GetShapeRingNum(int nObjId, int[] nAreaNum, int[] nMinPt, int[] nRingNum);
	public static native byte[] GetSignAttaImgPng(int imgID, int maxSize, boolean iMp, boolean isClr);
	/**
	 * Here the size of the id list comes from the array itself. Methods further down, such as
	 * MoveObjItemInTree1, pass a separate count instead, and for those Java does not check that
	 * the count matches the array length.
	 */
	public static native void SelectObjItemInTree(int[] nObjIds, boolean isPathInfo, int iTreeGroupId);
	public static native void ShowSelectedObjItemTree(boolean isTrack, boolean isSignat);
	public static native void SetAutoDetectText(boolean isMp, String szFname);
	public static native void SetShowLatlngLine(boolean isShow);
	public static native void SetShowGridLine(boolean isShow);
	public static native void SwitchScriptStatus(int iObjID, long gameid);
	
	public static native double GetBeelineStartNextDist();
	public static native double GetBeelineTrackDegree();
	public static native int GetMacSn();
	public static native byte[] GetMacTypeStr(int maxSize);
	public static native byte[] GetMapSignAttaImgPic(long lsaAttaID, boolean iIsMapSign);
	/**
	 * These arrays pair with SetTmpTrackTurnAngleAndDist further down, which takes the same two
	 * quantities as plain doubles. The getter needs arrays because a Java method can return only
	 * one value.
	 */
	public static native void GetTmpTrackTurnAngleAndDist(double[] this_angle, double[] this_dist);
	public static native boolean GetRecordTrackDegree(double[] this_angle);
	public static native void GetTmpTrackAngleAndDist(double[] this_angle, double[] this_dist);
	public static native int SetRecordTrackFlag(int flag);
	public static native void SetBackgroundMode(int flag);
	/**
	 * Both the setter and the getter return a long, so the setter hands back a value of the same
	 * type that the getter reports.
	 */
	public static native long SetJumpSlidePause(boolean isSetPause);
	public static native long GetJumpSlidePause();
	public static native String GetMapPath();
	public static native VcMarkElevSet GetMarkElevSet();
	public static native void SetMarkElevSet(VcMarkElevSet val);
	public static native boolean SetObjMapSaInfo(int nObjId, long lsaAttaID, VcMapSignExtInfo val);
	public static native void CleanupAdminMap();
	
	/**
	 * iCnt is the array that can carry a value back, while bGetReadCnt is a plain boolean input.
	 * The long return is a separate channel from both.
	 */
	public static native long DbGetSrvMsgSummary(int iSrvType, int nSite, int[] iCnt, boolean bGetReadCnt);
	public static native int DbGetSrvMsgCount(int iSrvType, boolean isBrifMsg);
	public static native VcSrvMessage GetSrvMessage(long idMsg);
	/**
	 * cnt is passed by value and does not bind the length of the returned array; a caller reads
	 * the actual length from the array.
	 */
	public static native VcSrvMessage[] GetSrvMessages(long idMsg, int cnt);
	/**
	 * Six int parameters run in a row, from iSrvType to iSvID, so reordering any of them compiles.
	 * iRecvNum is an array and can carry a count back, while the ints cannot. DbGetSrvMsgNum takes
	 * the same list without iRecvNum.
	 */
	public static native long DbGetSrvMsg(long idSrv, int iSrvType, int nBegPos, int nEndPos, int nServPara, int nLastTm, int iSvID, int[] iRecvNum, boolean iIsMap);
	public static native int GetMiVipLevel();
	public static native int GetTiandituApiKeyType();
	public static native void SetTiandituApiKeyType(int type, boolean isAsyn);
	
	public static native void DbSetCommentTemplate(VcCommentTemplate otp);
	public static native VcCommentTemplate DbGetCommentTemplateData(String szItemName);
	public static native VcCommentTemplate[] DbGetCommentTemplateList();
	/**
	 * Each element of the String array reaches native code as its own Java string. Java allows
	 * null elements and duplicates in the array, and an empty array is a valid argument.
	 */
	public static native void DbDelCommentTemplate(String[] szItemName);
	 
	public static native void DeleteAllErrObj(boolean bClearPortect);

	/**
	 * szPath is raw bytes like the configuration keys above, so the caller's choice of encoding
	 * decides what native code reads. outParSize can receive a size in element 0.
	 */
	public static native byte[] GetXmlPath(byte[] szPath,int[] outParSize);
	public static native VcAutoBakObj GetAutoBakObj();
	public static native int GetAutoBakThreadFlag();

	public static native void SetTmpObjMapTrackDirEdit(boolean isTmp);
	public static native boolean IsTmpDirObjId(int objId);
	public static native int GetObjTmpDirId(int objId);
	public static native VcShapeShowProj[] DbCfgGetShapeShowProj();
	public static native void DbCfgSetShapeShowProj(VcShapeShowProj[] lpMpCap);
	public static native double Get3dShowScale(boolean isGet3d);
	public static native double Get3dMapDefaultScale(boolean isGet3d);
	
	public static native void FreeDbSignImgList();
	
	public static native byte[] GetBbsContentDataBuf(long idPtrMsg, int cid);
	public static native void CheckAndLoadCommentHtmlOmapAttachment(byte[] szFile);
	public static native long GetBbsContentMsg(long idMsg);
	public static native VcGovCityArea[] GetGovCityAreaList();
	public static native boolean SetCityAreaShape(VcLatLngLr llArea, long lBegID, boolean bSetAll, int iShowFlag, int objID);
	public static native VcGovCityArea GetGovCityArea(long lGeoCodeID);
	
	public static native VcObjItem GetObjItemFromTree(int nObjId, boolean isFromRoot);
	public static native VcObjItem GetObjItemByID(long msgNum, int id);
	
	public static native VcTiffCfg GetTiffCfg();
	/**
	 * Paths here are byte arrays, while other methods in this class, such as
	 * SetSqliteTmpDirectory, take a String. Moving a path between the two forms needs an explicit
	 * encoding step. String.getBytes() without a charset uses the default charset, which varies
	 * with platform settings.
	 */
	public static native int DecodeTiff(byte[] szPath, boolean isRecView, int nFlag);

	public static native String GetDbPathByMapType(int iType);
	public static native VcMapTrackAdvAttr GetMapTrackAdvAttr(boolean isForObjMap);
	public static native void SetMapTrackAdvAttrOpt(VcMapTrackAdvAttr oMMTA, boolean isForObjMap);
	public static native void ResetMapTrackAdvAttr(boolean isForObjMap);
	
	public static native long DbGetFileLen(int fmt, int fileid);
	public static native long GetCurrentPosMs();
	public static native long DbGetMaxPartFileLen();

	public static native VcCustomMap GetCustomMapCfg(int nMapId);
	public static native int SetCustomMapCfg(VcCustomMap pMapCfg, boolean isDel);
	public static native void DelCustomMapCfg(int[] nMapId);
	public static native VcCustomMap[] MakeCustomMapGroup();
	public static native VcCustomMap[] GetCustomMapCfgList(int nMapType, boolean bIsSort);
	public static native String GetDbCorePath(boolean bIsTrack, boolean bIsSyncServ);
	public static native int GetCustomMapNewId();

	public static native boolean Is3DMode();
	public static native boolean IsShowLatlngLine();
	public static native boolean IsShowGridLine();
	public static native double GetAlt3dScale();
	public static native void SetAlt3dScale(double scale);
	public static native long RegetDis(int nObjId, int[] nLlPoint);
	/**
	 * Fourteen positional parameters. Seven floats run in a row from x_g to scale, and any of them
	 * accepts another's value, so a misordered call compiles. maptype needs a (byte) cast, as in
	 * SetMapModelInfoExt1, and efile is the only array.
	 */
	public static native VcMapModel LoadMapModelFromFile(byte[] efile, double lat, double lng,double alt, byte maptype, int mapsource,float x_g,float y_g,float z_g,float x_l,float y_l,float z_l, float scale,int scalerate);
	public static native void FreeObjCachInfo();
	public static native VcMapModel GetTmpMapModel();
	public static native void ReleaseTmpMapModel();
	/**
	 * The argument order is x, y, nLevel, then iMapType, while MakeTileTmpMapShape,
	 * CheckRequestMap and GetMapTileFile put the map type first. All of these are ints, so a call
	 * copied between the methods compiles with its values shifted.
	 */
	public static native void DownloadMap(int x, int y, int nLevel, int iMapType, int nFlag);
	
	public static native int GetMapModelDatanTotalDv(long lId);
	public static native void SetTmpMapModelByNet();
	public static native VcDaeInstance GetObjBufDaeInstance(long lId);
	public static native long GetDaeInstance(VcDaeInstance pDae, long lId);
	public static native VcDaeMaterial GetDaeModelMat(VcMapModelData pMap, int iIndex);
	public static native String GetDaeModelTexName(VcMapModelData pMap, int iIndex);
	/**
	 * int arguments widen to long automatically, but a double latitude does not narrow to the long
	 * dLat parameter. It needs an explicit cast, which truncates toward zero.
	 */
	public static native int Get3dEyezMiter(long lId, long dLat, int nLng, int nAlt);
	
	public static native String GetImgErrorStr(int iErr);
	/**
	 * x and y are long, so int pixel values widen implicitly. MapPixelToCoordTypeLngLat takes the
	 * same four arguments and differs only in returning a VcLatLngExt.
	 */
	public static native VcLatLng MapPixelToLngLat(long x,long y,int level,int satMaptype);
	public static native VcLatLng GetLastStaL(long iLat, long iLng);
	public static native int GetFndFollowMaxLevel();
	public static native void JumpTo2dLocation(double dLat, double dLng, boolean bFixLine, int nAreaOffLv, long lFndID);
	
	//设置暂停镜头
	public static native long Do3dMoveSlidePause(int flag);

	public static native VcCusMapMakeArg GetCusMapMakeArg();
	public static native VcLatLngExt MapPixelToCoordTypeLngLat(long x,long y,int level,int satMaptype);
	public static native VcCadCoordAdj[] GetCadCoordAdjList(long lFileID, int iScale);
	public static native void SaveQuickWitchMapData(int[] nMapTypes);
	public static native int[] GetQuickSwitchMap();
	public static native void ApplyTreeSelectedObjItemModify(int nObjId, long nFlag, VcMapObjModifty pMapObj, int ul, boolean treeCommentKv);
	public static native boolean CopySelectedObjItemToGroup(long lCopy, int[] nObjIdMoveMoveObj, boolean iAll, int iSelfCreateNum);
	/**
	 * nSize travels separately from nItemAry, and Java does not check that it is at most
	 * nItemAry.length. Native code reads array memory outside the JVM's bounds checks, so the
	 * count is not validated on this side.
	 */
	public static native int MergeMainItemTreeGroup(int nPtrNode, int[] nItemAry, int nSize, boolean iExcludeSign, boolean bKeepSubGroup);
	public static native void SetMapTrackAdvAttrClass(VcTrackClass[] lpMpCap, int cnt, boolean iPb);
	public static native void GetDownListMapCache(boolean bDetectMapLayer, boolean isMakeTaAhead);
	public static native void SetGpsArrowSize(int iSize, boolean bSaveCfg);
	public static native void SetGpsArrowColor(int iColor, boolean bSaveCfg);
	public static native VcObjGroup GetObjGroupByMac();

	/**
	 * Despite LngLat in the name, the parameter order is dLat then dLng. Both are double, so a
	 * swapped pair compiles and the compiler cannot flag it. iExtern has no counterpart in the
	 * pixel-to-coordinate methods above.
	 */
	public static native VcPoint64 LngLatToMapPixel(double dLat,double dLng,int iLevel,int iMapType,boolean iExtern);
	public static native boolean GetObjMapModel(int nObjId, VcMapModel pMapModel, VcObjItem roi);
	
	public static native void GetDefaultDesignData();
	public static native void SaveDesignData(int type);
	public static native VcObjItem GetDesignData(int type);
	/**
	 * buf is typed Object, so any reference compiles here, including arrays and boxed numbers. The
	 * only type check is whatever native code performs; the compiler catches nothing.
	 */
	public static native void SetDesignItemBuf(long hFile, Object buf, int flag, int mdwSimpLvlDistPara);
	public static native boolean IsMapExist(int type);
	public static native VcMapSignAdvAttr GetMapSignAdvAttr();
	public static native void ResetMapSignAdvAttr(boolean isForObjMap);
	public static native void LockObj(boolean iIsFullLock);
	
	public static native VcGaodeCityAreaData[] GetCresdaSysAreaList();
	/**
	 * nFixedIdx and mdwDefVal are both int, so swapping them compiles. DbCfgSetInnerInt on the
	 * next line takes the same index first.
	 */
	public static native int DbCfgGetInnerInt(int nFixedIdx, int mdwDefVal);
	public static native void DbCfgSetInnerInt(int nFixedIdx, int mdwVal);
	public static native void SetVoice(String val);
	public static native String GetVoice();
	
	/**
	 * SetPlayRate takes a double, but the methods that read and write a rate, GetRate and SetRate,
	 * use int. No getter here has a double return type.
	 */
	public static native void SetVolume(int val);
	public static native int GetVolume();
	public static native void SetPlayRate(double val);
	public static native int GetRate();
	public static native int GetRand();
	public static native void SetRate(int val);
	public static native int GetPitch();
	public static native void SetPitch(int val);
	/**
	 * Inserts two doubles, dMapScale and dGoDist, after bFixLine in the parameter list of
	 * JumpTo2dLocation. Because they are adjacent doubles, swapping them compiles.
	 */
	public static native void JumpTo2dLocationExt(double dLat, double dLng, boolean bFixLine, double dMapScale, double dGoDist, int nAreaOffLv, long lFndID);
	public static native void SetOmSrvPort(int iSrvPort);
	public static native void ReSetOmttIdTrackAndIdTour();
	public static native int GetOmSrvPort();
	
	public static native void SetEmo(String val);
	public static native String GetEmo();
	
	public static native int GetDownloadTaskCount();
	/**
	 * ChangeMapCacheSize earlier returns a boolean and takes one int, while this method returns
	 * nothing and adds a flag. Sizes here are int, so nothing above 2147483647 can be expressed,
	 * unlike the long file sizes reported earlier.
	 */
	public static native void SetMapMemCacheSize(int new_size,boolean isGetGMapCache);
	public static native void CallMainGroupChange(boolean iIsOnlySetData);
	public static native void SetMapTypeAndLevel(int iMapType,int iLevel);
	
	public static native VcOMapMallAdvertCfg GetMapMallAdvert(int index);
	/**
	 * GetMsgImageSize and GetMsgImage take the same four ints. The class keeps no state between
	 * the two calls, so passing identical arguments is the only way a size and an image relate on
	 * the Java side.
	 */
	public static native VcSize GetMsgImageSize(int iImgID,int msgAttaIdx,int nImgMaxWidth,int nImgMaxHeight);
	public static native byte[] GetMsgImage(int iImgID,int msgAttaIdx,int nImgMaxWidth,int nImgMaxHeight);
	public static native int GetMapCacheSize();
	public static native int GetModCacheSize();
	/**
	 * iLat, iLng and iAlt are double despite their prefix, while iNetPicArgvScale is a float and
	 * needs an f-suffixed or cast value. nNewObjIds is an int array that native code can write
	 * into, separate from the returned int.
	 */
	public static native int FastAddMapSign( int nObjId, double iLat, double iLng, boolean bIsGates, double iAlt, float iNetPicArgvScale, int nSlc, int[] nNewObjIds, boolean bIsAdvanceCreate);
	public static native void SetTmpMapSign(double iLat, double iLng,boolean bIsGates, double iAlt, int nSignAttr, int nSlc,boolean isSign);
	public static native void SetTmpMapSignAndShowLL(double iLat, double iLng,boolean bIsGates, double iAlt, int nSignAttr, int nSlc,boolean isSign);
	/**
	 * Differs from SetTmpMapSignAndShowLL by dropping the trailing isSign flag and adding an icon
	 * String, an int, a text String and a boolean. The two Strings are not adjacent, so swapping
	 * them fails to compile.
	 */
	public static native void SetTmpMapSignAndShowLL2(double iLat,double iLng, boolean bIsGates, double iAlt, int nSignAttr, int nSlc,String szSignMarkIcon, int mdwMarkElev,String szTxtDesc, boolean bIsShowExtInfo);
	public static native VcMapSign GetMapSignAlitiude( int pt, int index, int[] dwRefSize);
	
	/**
	 * A boolean[] lets native code set flags that the caller reads after return. Each element is a
	 * jboolean, and the byte[] result is a separate channel.
	 */
	public static native byte[] DrawCadWndByCache(boolean[] bIsCad);
	public static native boolean MoveBeelineEndToIndex( int idx, int num );
	
	public static native boolean CheckOvRelateProjUpdate(VcOvRelateProj pProj, boolean bCkAll);
	public static native String MakeOvRelateProjName();
	/**
	 * Coordinates here are long, unlike the double latitude and longitude of SetTmpMapSign above.
	 * Compared with AddObjMapTrackPoint further down, iSpeedWith takes the place of the bInsert
	 * flag before nSlc.
	 */
	public static native void SetObjMapTrackPoint(int nObjId, int iIdp, long iLat, long iLng, int iStaAttr, int iStaAge, double alt, int iSpeedWith, int nSlc);
	public static native boolean ClearObjMapTrackTime(int nObjId);
	/**
	 * iRecvNum is a plain int here, passed by value, so unlike the int[] iRecvNum of DbGetSrvMsg
	 * it cannot carry a count back. dwRetSize is the array that can.
	 */
	public static native long DbSrhSrvMsg(long idSrv, int iSrvType, int iServPara, byte[] szKeyword, int iRecvNum, int[] dwRetSize, boolean isBrifMsg);
	
	/**
	 * Two int arrays and the int return give three separate results. A zero-length array has no
	 * element to receive a value.
	 */
	public static native int RefreshTreeObjItemCntExt(boolean bIsExcludeObjMapGroup, int[] nObjCnt, int[] nGroupCnt);
	public static native VcObjItem CanMoveSelectedObjItemInTree( int iObjID, boolean bIsMoveUp,boolean bIsIgnoreMapSign );

	public static native boolean AddMultiBeelineEnd(double mdfLat, double mdfLng, byte[] szName);
	public static native boolean RemoveBeelineEnd(int idx);
	public static native boolean ClearBeelineEnd();
	public static native void ResetTmpMapScrip();
	public static native boolean SortTreeGroupItemByName( int nObjId, boolean bSortSign, boolean iInTime );
	public static native int SetObjMapGroupInfo( int nObjId, int index, VcMapObjCommonAttr oca, VcMapGroupUniqueAttr mgua);
	/**
	 * wSrvPort is a signed short with range -32768 to 32767. A port above 32767 must be cast and
	 * arrives with the same 16 bits but a negative Java value; for example, (short) 40000 is
	 * -25536. Even 8080 needs (short), because method calls do not narrow int constants. The
	 * credentials are byte arrays whose contents the caller can overwrite after the call, which a
	 * String does not allow.
	 */
	public static native void SetHttpAgent(int iAgentType, byte[] szIpAddr, short wSrvPort, int iAuth, byte[] szUsr, byte[] szPass, int[] iExtArgv, int iFlag);
	public static native String GetObjItemName(VcObjItem pSelItem);
	public static native boolean SetObjItemNameInTree(int nObjId, String szName);
	public static native byte[] GetRencentPicImgPng(int once_post, boolean isMapSign, boolean isClr, int[] iRetSize);
	/**
	 * Java strings are immutable, so szBuf cannot carry text back to the caller; only the byte[]
	 * return can. cchSize is a long that is separate from szBuf's length, and nothing on this side
	 * compares them.
	 */
	public static native byte[] GetObjItemPathInTree(int nObjId, String szBuf, boolean bIsFlat, long cchSize);
	public static native byte[] GetFndMsgShow2(long dwData, int iIdx);

	public static native int AddSoundAlertBuf(String szAlertData);

	public static native byte[] GetMapSthString(int mdwLen, boolean isEncode);
	public static native VcObjItem GetObjItemFromTreeBySrvId(long lSrvID, boolean iIsFindNormal, boolean bIsCalcSelf);
	public static native void SetComapValue(int type, int group, int cmd, int IsKeepObstacle, float deg, float speed);
	public static native byte[] GetCommonHistoryMapTime( int imgtime, long datatime, boolean isOnline);
	public static native void ReadCusMapMenuData();
	/**
	 * Each file name reaches native code as a separate Java string, and Java permits null or
	 * repeated elements and an empty array.
	 */
	public static native void DelMapTileFile(int maptype, String[] szFileNames, boolean IsNeedCache);

	public static native void InitSSLM();
	public static native void SetHumanReadableText(boolean isSet, String szHumanReadableTxt);
	public static native String GetHumanReadableText(boolean iIsLock);
	public static native void MscRunCallback();
	public static native void ExceptionExit(int errCode, byte[] szErr);

	public static native int EndCresdaOrderShapePoint(boolean isFull, boolean isSave);

	/**
	 * x and y are long, while width and height are int. rotate and scale are adjacent doubles, so
	 * swapping them compiles.
	 */
	public static native int AddCompassSign(byte[] pngData, long x, long y, int level, int mapType, int width, int height, double rotate, double scale);
	public static native void AddObjMapShapePoint(int nObjId, int iIdp, long iLat, long iLng, int iStaAttr, int iStaAge, double alt, boolean bInsert, int iFlag, int nSlc);
	public static native void AddObjMapTrackPoint(int nObjId, int iIdp, long iLat, long iLng, int iStaAttr, int iStaAge, double alt, boolean bInsert, int nSlc);
	public static native void AddReqPermCfg(int id, String permission, int flag, int sdkVersion, boolean isMust);
	/**
	 * Java arrays have a fixed length, so any change in the number of commands can reach the
	 * caller only through the returned array; reading it, rather than cmds, is the only way to see
	 * a changed count. selCnt is not checked against selIdx.length. The same holds for the other
	 * methods here that take and return a VcMapScriptCmd[].
	 */
	public static native VcMapScriptCmd[] AdjMapScriptCmdTime(VcMapScriptCmd[] cmds, long adjTime, int index, int[] selIdx, int selCnt);
	public static native VcMapScriptCmd[] AdjScriptTm(VcMapScriptCmd[] cmds, int[] selIdx, long adjTime);
	public static native int AppendObjMapSignSa(int nObjId, long attaId);
	public static native int ApplyMapTrackClassAttr(int nObjId, long lClassP, int classCnt, int flag, boolean isApplySub, int[] retCnt);
	public static native void ApplyShapeShowProjTree(VcShapeShowProj[] projs, int nObjId, int[] retCnt);
	public static native boolean AutoSplitSyncFloder(boolean isSplit);
	public static native void BakMapSignTxt(int nObjId, int flag);
	public static native int BakOfflineVipAuthInfo(int flag);
	public static native void BakTmpObjMapSignAttr(boolean isRestore);
	public static native void BeginShiftObjMapObj(int nObjId, long lat, long lng, int level, int mapType);
	public static native void CadToolFavItemChange();
	public static native VcMapPoint ChangeMapPointDataOne(VcMapPoint point, boolean isToMap, int fromType, int toType);
	public static native boolean ChangeModCacheSize(int newSize);
	public static native void ChangeTmpMapTrack3dMode(boolean is3dMode);
	/**
	 * The user name and password are byte arrays, so their encoding is chosen by the caller. The
	 * two booleans after them are positional, so swapping isSavePwd and isAutoLogin compiles.
	 */
	public static native boolean ChangeUser(byte[] userName, byte[] password, boolean isSavePwd, boolean isAutoLogin);
	public static native int CheckGetRealSaveGroup(int nObjId, int groupId, boolean isCheck);
	public static native String CheckImportObjIteTree(int groupId, long lTreeP);
	public static native VcObjItem CheckMainObjGroupCntLimit(int addCnt, boolean isPrompt);
	public static native byte[] CheckMapObjCommentSize(long lCommentP, int[] retSize);
	public static native boolean CheckModelDbCleanSpace(long needSize, int flag, int percent);
	public static native boolean CheckModelIsDrawingByFilename(byte[] fileName);
	public static native boolean CheckObjMapGroupPwd(int nObjId, String password, boolean isReadOnly);
	public static native boolean CheckRequestMap(int mapType, int x, int y, int level, boolean isDownload);
	public static native void CheckServiceLogin();
	public static native int Chg3DMode(int mode, boolean isSave);
	public static native void ClearGeEnterpriseCfg();
	public static native void ClearModelNetData(long lDataP, int len);
	public static native void ClearSelectedObjItemAttaErrInTree(boolean isSign, boolean isTrack, boolean isShape, boolean isSub);
	public static native void ClearShiftObjMapId();
	public static native void ClearTmpObjMapSign(boolean isRefresh);
	public static native void ClearTmpObjMapTrackDir(boolean isRefresh);
	public static native void ClickCustomBtn();
	public static native void ClipTrackByShape(int trackId, int shapeId, boolean isKeepInside, boolean isDelSrc);
	public static native void CloseAllFile();
	public static native void CloseFndGoArea();
	/**
	 * In the standard seven-parameter datum transformation the unknowns are three shifts, three
	 * rotations and one scale factor. Each common point yields three equations, so two points give
	 * 6 equations, short of 7, while three give 9. count is passed apart from points.length with
	 * no Java check, and native code sets the length of the returned array.
	 */
	public static native double[] ComputeSevenParameters(VcMercatorArgv[] points, int count, double tolerance);
	/**
	 * Unlike the seven-parameter method, this takes a single VcMercatorArgv rather than an array,
	 * yet still passes a count. The three-parameter form of the same standard covers only the
	 * three shifts.
	 */
	public static native double[] ComputeThreeParameters(VcMercatorArgv point, int count, double tolerance);
	/**
	 * retSize and isChanged can each be written in element 0, and the byte[] return holds the
	 * data. The two booleans between the arrays are inputs only.
	 */
	public static native byte[] ConvCommentKvToTemp(int[] retSize, boolean isTemplate, boolean isOnlyKey, boolean[] isChanged);
	public static native void CopyMapTrackAttr(VcMapTrack track, int nObjId);
	public static native void CpyObjMapSignFonInfo(int nObjId, VcMapSignExtInfo fontInfo);
	public static native int CreateNewTreeGroup(long lParentP, byte[] name);
	/**
	 * All four parameters are int, so a call with width and height swapped compiles; the image
	 * comes back as a byte[] whose length native code sets.
	 */
	public static native byte[] CreateObjMapTrackAltitudeCurve(int nObjId, int width, int height, int flag);
	public static native int CreateObjMapTrackCusDstObj(int nObjId, String distList, int objType, boolean isCreateSign);
	public static native int CreateObjMapTrackDirOffset(int nObjId, double offsetLeft, double offsetRight, int objType, boolean isClosed);
	/**
	 * The distance order is start, step, end, not start, end, step. All three are adjacent
	 * doubles, so a call written in the other order still compiles.
	 */
	public static native int CreateObjMapTrackEqDstObj(int nObjId, double startDist, double stepDist, double endDist, int objType, boolean isCreateSign);
	public static native boolean CreateObjMapTrackPointMark(int nObjId, int flag);
	/**
	 * Two arrays each come with their own count, pointCnt and macCnt, and Java checks neither
	 * against the array's length. The two counts are not adjacent, so swapping them fails to
	 * compile only because arrays sit between them.
	 */
	public static native int CreateSignatureObjMapTrack(VcLatLngPoint[] points, int pointCnt, boolean isSave, VcGpsMacName[] macNames, int macCnt, boolean isShow);
	public static native int CreateTeamObjMapTrack(VcQunHisStaGet[] staList, boolean isMerge, boolean isShow);
	public static native int CreateTreeGroup(byte[] name);
	public static native void CusMapLoadTiffThread(byte[] filePath);
	public static native void CusMapMakeThread(int flag);
	public static native void DbAddRecentSignPic(int picId);
	public static native void DbCfgAddMerArgvExt(String name, VcMercatorArgv argv);
	public static native boolean DbCfgCkSetTmpTrackAttr(int lineColor, int lineWidth, int lineType, int arrowColor, int arrowType, boolean isSave);
	public static native int DbCfgGetAttaImgPixel();
	public static native VcMyMixData DbCfgGetCompLoginExtListP();
	public static native String DbCfgGetGoogleApiKeyTxt();
	public static native int DbCfgGetGoogleApiKeyType();
	public static native VcMercatorArgvExt[] DbCfgGetMerArgvExt();
	public static native void DbCfgSetAttaImgPixel(int pixel);
	public static native void DbCfgSetCompLoginExtListP(long lListP, int count);
	public static native void DbCfgSetCustomMapCfg();
	public static native void DbCfgSetExtDevice(boolean isEnable, boolean isSave);
	public static native void DbCfgSetGoogleApiKeyTxt(String apiKey);
	public static native void DbCfgSetGoogleApiKeyType(int type);
	public static native void DbCfgSetMerArgvExt(VcMercatorArgvExt[] argvList);
	public static native void DbCfgSetTrackArrowClr(int type, int color);
	public static native void DbCfgSetTrackCadMinWidth(int width);
	public static native void DbDelAllMap();
	public static native void DbDelExtDeviceMsg(long[] msgIds, String devName, long devId);
	/**
	 * Times here are long, while DbGetExtDeviceMsg below takes beginTime and endTime as int.
	 * Moving a value from here to there needs a cast that keeps only the low 32 bits.
	 */
	public static native void DbDelLog(long beginTime, long endTime, boolean isAll);
	public static native void DbDelMapSignImg(int[] imgIds);
	public static native void DbDelQunObj(long[] objIds);
	public static native void DbDelShapeFillPattern(boolean isCad, int patternId);
	public static native void DbDelUser(String userName);
	public static native void DbDeleteModCache();
	public static native int DbGet3DMode();
	public static native VcOmapService DbGetCompServiceSrc(long serviceId);
	public static native VcCresdaUser DbGetCresdaUser();
	public static native VcDbDevMsg[] DbGetExtDeviceMsg(long devId, String devName, long lastMsgId, int offset, int count, int beginTime, int endTime);
	public static native int DbGetExtDeviceMsgUnreadCnt();
	public static native VcMapPoint DbGetLastMapSta();
	public static native int DbGetMacCfgInt(byte[] szKey, int defVal);
	public static native VcMapSignAttachment DbGetMapSaInfo(long attaId, boolean isLoadData);
	/**
	 * Eight parameters mix ints, booleans, a condition object, the array retCnt and a byte[]
	 * keyword. offset and count are adjacent ints, so swapping them compiles.
	 */
	public static native VcMapSignAttachment[] DbGetMapSaList(int offset, int count, boolean isDesc, int sortType, boolean isOnlyUnused, VcSignAttaSrhCond srhCond, int[] retCnt, byte[] keyword);
	public static native int DbGetMapSaList0();
	public static native VcMapSignAttachment[] DbGetMapSaList1();
	/**
	 * isExist is a boolean[], the only way this method can report a second result besides the
	 * returned String.
	 */
	public static native String DbGetMapSaPath(long attaId, boolean[] isExist);
	public static native void DbGetOm3dPopTourTextArgv(VcOm3dPopTourText textArgv, VcOm3dPopTourImg imgArgv, VcOm3dPopTourVideo videoArgv);
	public static native void DbGetOm3dTrackTourArgv(VcOm3dTrackTrouSet tourSet, VcOm3dTrackTrouSetExt tourSetExt, int flag);
	public static native long DbGetOsrvAdvertData(int type);
	public static native OSrvAdvertInfoNew DbGetOsrvAdvertTextNew(int type);
	public static native int DbGetOsrvAdvertUnreadCnt(int[] unreadCnt);
	public static native VcDbQunObjList[] DbGetQunObjList(long qunId);
	public static native long DbGetSrvMsgByID(long msgId, boolean isMarkRead, boolean isBrifMsg, boolean isIncSub);
	public static native long DbGetSrvMsgNew(long idSrv, int iSrvType, int iServPara, long beginTime, long endTime, int count, int[] iRecvNum, boolean isBrifMsg);
	public static native int DbGetSrvMsgNum(long idSrv, int iSrvType, int nBegPos, int nEndPos, int nServPara, int nLastTm, int iSvID, boolean iIsMap);
	public static native void DbMapCommit();
	public static native void DbRemoveUserPwd(byte[] userName);
	public static native void DbSetCresdaUser(boolean isLogin, long userId);
	/**
	 * The setter takes long coordinates plus level and map type, while DbGetLastMapSta returns
	 * them bundled in one VcMapPoint, so a round trip passes through that object's fields.
	 */
	public static native boolean DbSetLastMapSta(long lat, long lng, int level, int mapType);
	public static native boolean DbSetMacCfgInt(byte[] szKey, int value);
	/**
	 * Three byte arrays appear, with name first and the two data arrays adjacent. Swapping imgData
	 * and thumbData compiles.
	 */
	public static native void DbSetMapSignImg(int imgId, byte[] name, byte[] imgData, byte[] thumbData, int type);
	public static native void DbSetOm3dPopTourTextArgv(VcOm3dPopTourText textArgv, VcOm3dPopTourImg imgArgv, VcOm3dPopTourVideo videoArgv);
	public static native void DbSetOm3dTrackTourArgv(VcOm3dTrackTrouSet tourSet, VcOm3dTrackTrouSetExt tourSetExt, int flag);
	public static native void DbSetSrvMsgUnread(long msgId);
	public static native int DbWriteShapeFillCadPattern(long lPatternP, int count);
	public static native int DbWriteShapeFillPicPattern(long lPatternP, int count);
	/**
	 * len travels apart from msg's own length and is not compared with it on the Java side.
	 */
	public static native long DealJsMsg(byte[] msg, long lDataP, int len);
	public static native void DecCurrentObjItemFlushCnt();
	/**
	 * Takes the same leading thirteen arguments as LoadMapModelFromFile, with a VcMercatorArgv in
	 * the last slot where that method has an int scalerate, so the byte and float rules noted
	 * there apply unchanged.
	 */
	public static native VcMapModel DecodeOsgb(byte[] efile, double lat, double lng, double alt, byte maptype, int mapsource, float x_g, float y_g, float z_g, float x_l, float y_l, float z_l, float scale, VcMercatorArgv mercatorArgv);
	public static native void DelCompassPng(int pngId);
	public static native void DelMapSa(long attaId, boolean isDelFile, boolean isRefresh);
	public static native void DelMapSaList(long[] attaIds);
	public static native VcMapScriptCmd[] DelMapScriptCmdByIndex(VcMapScriptCmd[] cmds, int index, int[] selIdx, int selCnt);
	public static native void DelMapScriptNotUseTextAudio(VcMapScriptCmd[] cmds);
	public static native boolean DelObjItemInTree(int nObjId, int flag);
	public static native int DelObjItemTreeLlCannotShowObj(long lTreeP);
	public static native boolean DelObjMapShapePoint(int nObjId, int index);
	public static native void DelObjMapSignAndSa(int nObjId);
	public static native boolean DelObjMapTrackCtrlPoint(int nObjId, int index);
	public static native boolean DelObjMapTrackPoint(int nObjId, int index);
	public static native void DelSelectedObjItemInCompFavoriteTree(boolean isSync);
	/**
	 * Five booleans in a row, so any reordering compiles. The void return means nothing here
	 * reports an outcome.
	 */
	public static native void DelSelectedObjItemInTree(boolean isDelFile, boolean isPrompt, boolean isSync, boolean isRecycle, boolean isRefresh);
	public static native void DelSoundAlert(int index);
	public static native void DestoryCusMapMake();
	public static native boolean DirModeIsBus(int dirMode);
	public static native boolean DoAutoBakFavorite();
	public static native int DoBakAllFavorite(String filePath, boolean isIncTrack, boolean isIncAtta, boolean isCompress);
	public static native void DoCleanModNetDb();
	public static native int DoCopySelectedObjItem(byte[] name, boolean isCopySub, boolean isCopyAtta, boolean isKeepId);
	public static native int DoHisotryBakObjItem(int nObjId, boolean isIncSub, boolean isModify, int operateType);
	public static native int DoHisotryBakSelectedObjItem(boolean isIncSub, boolean isModify, int operateType);
	public static native void DoHisotryModifyReset();
	public static native void DoHisotryOperateReset();
	public static native int DoHistoryAddOperate(int operateType, int nObjId, int parentId, boolean isEnd);
	public static native boolean DoMainVersionChangeLight(int oldVersion, int newVersion);
	public static native int DoMapShapeTopologyCal(int srcObjId, int dstObjId, boolean isKeepSrc, boolean isKeepDst, boolean isSub, byte[] name);
	public static native VcSubGroupAdsorb DoObjMapGroupMarkAdsorb(int nObjId, double dist, boolean isTrack, boolean isShape);
	public static native int DoObjMapShapeCutting(int[] shapeIds, int shapeCnt, int trackId, boolean isKeepSrc);
	public static native boolean DoShiftObjMapObj(int nObjId, long lat, long lng, int level, int mapType, int flag);
	public static native void Draw3dCadWnd();
	public static native boolean DrawCadOneTileForCache();
	public static native void EndOpenFile();
	public static native boolean EndSltShapePoint(boolean isSave);
	public static native int EndTmpMapShape();
	public static native int EndTmpMapTrack(int[] retObjIds, boolean isSave);
	public static native int ExportDbSignImgToFile(byte[] dirPath);
	public static native boolean ExportSelectDbSignImgToFile(byte[] dirPath, VcDbSignImg[] imgList);
	public static native VcMapSignAttachment[] FilterSaNotInSet(boolean isDel);
	public static native VcGovCityArea[] FindGovCityShape(long geoCodeId);
	public static native VcObjItem FindObjItemTreeLlProtectedObj(long lTreeP);
	public static native VcOvRelateProj FindOvRelateProjListInfo(String projName);
	public static native VcObjItem FindParentGroupItemBitFlag1(int nObjId, int bitFlag, int flagVal, boolean isFromRoot, boolean isIncSelf);
	public static native VcObjItem FindReadOnlySelectedObjItem(int flag, boolean isIncSub);
	public static native VcShapeFillInfo FindShapeFillPatternInfo(int patternId);
	public static native boolean FixRepairObjDb(String srcPath, String dstPath, String tmpPath);
	public static native void FreeOmapBuf(long lBufP, int count);
	public static native int GeneFilterObjMapTrack(int nObjId, int filterLevel);
	/**
	 * width and height are long, but a Java array length is an int with a maximum of 2147483647.
	 * The caller fixes the size of rgbaBuf before the call, and it is bounded independently of
	 * those two values.
	 */
	public static native boolean Get2dAnimationRgbaData(long x, long y, long width, long height, byte[] rgbaBuf, int flag);
	public static native int Get2dFontScale();
	public static native double Get2dScale();
	public static native double Get2dScaleSet();
	public static native int Get3dFontScale();
	public static native double Get3dScaleSet();
	public static native int Get3gStatus();
	public static native int GetAltDataType();
	public static native ALtLineShowFlag GetAltLineShowCfg();
	public static native ALtLineShowFlag GetAltLineShowCfgDefault(int type);
	public static native int GetAltiAccu();
	public static native double GetAltiValueFloat(int altitude);
	public static native int GetAltiValueFromString(byte[] altText);
	public static native String GetAltiValueString(int altitude);
	public static native double GetAltituteValue(long lat, long lng, int level, int mapType, int flag);
	/**
	 * Takes double coordinates and returns an int, while GetAltituteValue just above takes long
	 * coordinates and returns a double, so a value read from one is not in the other's type
	 * without conversion.
	 */
	public static native int GetAltituteValueAndLoad(double lat, double lng, boolean isLoad, boolean isWait);
	public static native int GetAreaHighestAltAltData();
	public static native int GetAreaHighestAltIndex();
	public static native int GetAreaHighestAltThreadFlag();
	public static native int GetAutoBackupFavCfg();
	public static native int GetAutoBackupFavDir(byte[] dirBuf);
	public static native byte[] GetBbsContentPreImg(long idPtrMsg, int index, int maxWidth, int maxHeight);
	public static native int GetBeeLinePointCnt();
	public static native double GetBeelineEndDist();
	public static native double[] GetBeelineEndDistExt(int index);
	public static native double GetBeelineEndTotalDist();
	public static native boolean GetBeelineExpectDegree(double[] degree);
	public static native boolean GetBeelineExpectDeviation(double[] deviation);
	public static native BeelineInfo GetBeelineInfo(int index);
	public static native int GetBeelineTickMeter();
	public static native double GetCadPatternPixScaleByCurrentSta();
	public static native int GetCameraGroup();
	public static native VcCameraSignAttr GetCameraSignAttr(boolean isDefault);
	public static native int GetCompFavoriteLoadFlag();
	public static native int GetCompFavoriteSyncFlag();
	/**
	 * The returned long[] carries its own length, and retCnt[0] is a separate value; Java does not
	 * compare the two.
	 */
	public static native long[] GetCompanyAttachInfo(int[] retCnt);
	public static native byte[] GetCompassPngBufById(int pngId, int maxSize, boolean isThumb);
	public static native byte[] GetCompassPngByMsg(long msgP, int index);
	public static native VcCompassPngInfo[] GetCompassPngList();
	public static native VcCompassPngInfo[] GetCompassPngListByReply(long replyP, int count);
	public static native int GetCresdaAccountType();
	public static native int GetCresdaAuthErrorOne();
	public static native double GetCresdaBuyArea();
	public static native int GetCresdaBuyYuan();
	public static native int GetCresdaChargeMode();
	public static native int GetCurrentHistoryMapVersion(int mapType, boolean isOnline);
	public static native int[] GetCurrentObjItemList();
	public static native VcCustomGridSet GetCustomGridSet();
	public static native VcCustomMap[] GetCustomMapCfgTmpChildList(long lParentP, int count);
	public static native String GetCustomMapRelateName(int nMapId);
	public static native int GetDecodeExit();
	public static native int GetDecodeFlag();
	public static native int GetDecodeLatlngFlag();
	public static native int[] GetDefaultMenuList(boolean isCustom);
	public static native byte[] GetDesignIcon(long lDesignP, int width, int height);
	public static native double GetDistanceByScreenPt(long x1, long y1, long x2, long y2);
	public static native int GetDnsCacheFlag();
	public static native VcDnsCache[] GetDnsCacheSys();
	public static native VcDnsCache[] GetDnsCacheUser();
	public static native int GetErrCode();
	public static native int[] GetErrObjLoadDb();
	public static native String GetErrObjLoadDbTxt();
	public static native VcCustomMap[] GetFileCustomMap(byte[] filePath);
	public static native int GetFixUtmZone();
	public static native byte[] GetFloderImg(int imgIdx, int size);
	/**
	 * Seven booleans follow the id, all positional, so swapping any two compiles. Building the
	 * call from named local variables makes it clearest.
	 */
	public static native int GetFloderImgIdx(int nObjId, boolean isOpen, boolean isCrypt, boolean isReadOnly, boolean isUnload, boolean isShare, boolean isSync);
	public static native byte[] GetFndMsgPreImg(long hFnd, int iIdx, int maxWidth, int maxHeight);
	public static native int GetGpsArrowColor();
	public static native int GetGpsArrowSize();
	public static native VcHidePlugin GetHidePluginCfg();
	public static native long[] GetHistoryMapTimeList(int mapType, long lat, long lng, int level);
	public static native int GetHomeSign(VcLatLngExt homeLl);
	public static native int GetHotPointID(long x, long y, int level, int mapType, int width, int height);
	public static native boolean GetHttpAgent(VcHttpAgent agent);
	public static native int GetI3DMode();
	public static native int GetIdObjShift();
	public static native boolean GetIsSunPlaying();
	public static native int GetLastMapType();
	public static native int GetLastSignPicVipType();
	public static native int GetLatlangAccu();
	public static native byte[] GetLoginUserName();
	public static native String GetMacTmName(int flag);
	public static native int GetMapCoordShowFlag();
	public static native int GetMapCoordTypeFast(int mapType);
	public static native int GetMapDbEngineCfgType();
	public static native int GetMapDbEngineType();
	public static native int GetMapGroupClr(int nObjId, boolean isFill);
	public static native int GetMapImageTimeFromCache(long x, long y, int level, int mapType, boolean isOnline, boolean isWait, int[] retTime);
	public static native int GetMapMemCacheSize();
	public static native boolean GetMapModelData(int index, VcMapModelData modelData, boolean isLoad);
	public static native VcMapSignAttachment GetMapSaData(long attaId, boolean isLoadData, boolean isLoadFile);
	public static native byte[] GetMapSaDataBuf(long attaId);
	public static native int GetMapSaRef(long attaId);
	public static native byte[] GetMapScriptCmdDesc(int cmdType, long lCmdP);
	public static native int GetMapScriptCmdMd5(VcMapScriptCmd[] cmds);
	public static native byte[] GetMapScriptCmdName(int cmdType);
	public static native int GetMapScriptCmdStatus(int nObjId, long lCmdP);
	/**
	 * Three long arrays can each receive one value. If the same array is passed for two of them,
	 * only the last value written remains.
	 */
	public static native void GetMapScriptCmdTime(int nObjId, long lCmdP, long[] beginTime, long[] endTime, long[] totalTime);
	public static native void GetMapScriptNotUseTextAudio(VcMapScriptCmd[] cmds);
	public static native String GetMapSignLlTxt(double lat, double lng, boolean isShowAlt);
	public static native VcMapDbSumary GetMapSumary(int mapType, int minLevel, int maxLevel, int flag);
	public static native int GetMapSystemClr();
	public static native VcMapTileFileRelate GetMapTileFile(int mapType, int x, int y, int level);
	public static native String GetMapTileTimeStrAsync(int mapType, int x, int y, int level, boolean isOnline);
	public static native long GetMapTrackAdvAttrP(boolean isForObjMap);
	public static native double GetMapTrackDistance(int nObjId);
	public static native int GetMapVersionCheck();
	public static native boolean GetMarkElevSetConDraw();
	public static native VcMapSign[] GetMarksByIds(int[] objIds);
	public static native int GetMaxDownloadLv();
	public static native int GetMaxLevel(int mapType);
	public static native int GetMbVipExpire();
	public static native boolean GetMediaInfo(long mediaId, VcOMapMediaInfo mediaInfo);
	public static native boolean GetMediaInfoByMpc(VcOMapMediaInfo mediaInfo);
	public static native int GetMergeObjDstGroup(long lTreeP, int[] retFlag);
	public static native int GetMergeObjDstGroupByCadTool(long lTreeP, int[] retFlag);
	public static native long GetMiVipEndTime();
	public static native int GetMinGpsStaMoveMilliMeter(boolean isDefault);
	public static native int GetMinLevel(int mapType);
	public static native String GetModelComment(byte[] filePath, VcMapModelData modelData, int index);
	public static native String GetModelFileNameByPath(byte[] filePath);
	public static native int GetModelFirstFlag();
	public static native boolean GetModelHitSta(int x, int y, VcLatLngAlt hitLl);
	public static native void GetModelInfo(byte[] filePath, boolean isLoad);
	public static native void GetModelList(byte[] dirPath);
	public static native String GetModelRootPath(int type);
	public static native String GetModelSelectComment(VcMapModel model, byte[] filePath);
	public static native boolean GetModelShowNameByPath(byte[] filePath, byte[] nameBuf);
	/**
	 * The getter returns a float given a VcMapObj3DView, while SetMov3dCStringAlt takes the value
	 * as byte[] text. To pass a value read here to that setter, the caller has to turn it into
	 * bytes.
	 */
	public static native float GetMov3dCStringAlt(VcMapObj3DView view);
	public static native int GetMoveSpeedValue();
	public static native byte[] GetMp3CacaBuf();
	public static native double GetMyTrackDist();
	public static native byte[] GetNavAudioBufAll(boolean isLoop, double rate);
	public static native long GetNaviDirL();
	public static native boolean GetNetMapModel(VcMapModel model);
	public static native VcDaeNode GetObjBufDaeNode(long lId, int index);
	public static native String GetObjDbPreloadErr(boolean[] isFatal);
	public static native VcLatLngLv GetObjItemBufLlGo(long lBufP, int count, int[] retLevel, boolean isIncSub);
	public static native VcObjItem GetObjItemFromCompTmpTree(int nObjId, boolean isFromRoot, byte[] path);
	public static native VcObjItem GetObjItemFromTree1(int nObjId, boolean isFromRoot, VcObjItem parentItem);
	public static native String GetObjItemHideInfo(long lTreeP, int count, byte[] name);
	public static native int GetObjItemLlGo(int nObjId, VcLatLngLv llGo, boolean isIncSub);
	public static native byte[] GetObjItemNameFromTree(int nObjId);
	public static native VcObjItem GetObjItemObjItem(long lBufP, int index);
	public static native VcObjItem GetObjItemObjItemByAttachTree();
	public static native byte[] GetObjItemObjName(long lBufP, int index);
	public static native VcMapScript GetObjItemObjScript(long lBufP, int index);
	/**
	 * The declared return type is Object, so callers must cast the result. A wrong cast throws
	 * ClassCastException at the cast, not inside this call, and an instanceof check first avoids
	 * it. GetObjMapBufSign has the same shape.
	 */
	public static native Object GetObjItemObjSign(long lBufP, int index, int objType);
	public static native String GetObjItemTreeFirstName(long lTreeP);
	public static native VcLatLngLv GetObjItemTreeLlGo(long lTreeP);
	public static native VcMapTrack GetObjMapBufDesign(int type);
	public static native int GetObjMapBufMarkIcon(long lBufP);
	public static native Object GetObjMapBufSign(long lBufP, int objType);
	/**
	 * The returned double[] carries its own length, and retCnt can hold a separate count in
	 * element 0, so the caller can compare the two.
	 */
	public static native double[] GetObjMapDirLlMode(int nObjId, int[] retCnt);
	public static native int GetObjMapDirUnitCnt(int nObjId);
	public static native void GetObjMapSaImg(int nObjId);
	public static native long GetObjMapScriptCmdAndTime(int nObjId, int[] cmdCnt, int[] totalTime);
	public static native String GetObjMapScriptStr(int nObjId);
	public static native MapShapeDetail GetObjMapShapeBufDetail(long lBufP, int index);
	public static native MapShapeDetail GetObjMapShapeDetail(int nObjId);
	public static native int GetObjMapShapePointCnt(int nObjId);
	public static native VcMapSignExtInfo GetObjMapSignBufExtInfo(long lBufP);
	public static native VcMapSign GetObjMapSignReadOnly(int nObjId);
	public static native MapTrackDetail GetObjMapTrackBufDetail(long lBufP, int index);
	public static native VcPoint64 GetObjMapTrackCtrlPoint(int nObjId, int index, int level, int mapType);
	public static native MapTrackDetail GetObjMapTrackDetail(int nObjId);
	public static native double GetObjMapTrackDistKmByPtIndex(int nObjId, int index, long lat, long lng, int level, int mapType);
	public static native VcSrhObjItem[] GetObjMapTrackIntersection(int nObjId, int objType, int groupId, boolean isIncSub);
	public static native int GetObjMapTrackMergePoint(int nObjId, int index, long lat, long lng, int level, int mapType, int[] retIdx);
	public static native int GetObjMapTrackPointCnt(int nObjId);
	public static native int GetObjMapTrackPtRelateSign(int nObjId, int index, boolean isCreate);
	public static native int GetObjMapTrackRelateSign(int nObjId, long pointId, boolean isCreate);
	public static native int GetObjMapTrackShowType(int nObjId, boolean isDefault);
	public static native int GetObjMapTrackTimeLl(int nObjId, int time, VcLatLngAlt retLl);
	public static native int GetObjTmpSrhClassSignId(int classId);
	public static native byte[] GetObjTrackPolylineInfo(int nObjId, int flag);
	/**
	 * GetOfontPath returns a String, while SetOfontPath and initOmapFont take one. Nothing on the
	 * Java side stores the path between those calls.
	 */
	public static native String GetOfontPath(boolean isDefault);
	public static native int GetOm3dMoverSlideUs();
	public static native VcOm3dSunShowSet GetOm3dSunShowSet(boolean isDefault);
	public static native VcOmapSrvCfg GetOmapSrvCfg();
	public static native String GetOpenCycleApiKey();
	public static native VcOvAbort GetOvAbort();
	public static native String GetOvModErrTxt(int errCode);
	public static native String GetOvRelateProjSysName();
	public static native double GetPicDefaultRotate(int picId);
	public static native String GetQuickFavSignName();
	public static native VcNameRuleModifty GetQuickFavSignNrm();
	public static native int GetQunHisStaGetCnt(int flag);
	public static native int GetRecentSignPic(int index, int[] retPicIds);
	public static native int GetRecordTrackFlag();
	public static native String GetSSMLString(boolean isLock);
	public static native VcSrhObjItem[] GetSelectObjItemInTreeByPoint(long x, long y, int level, int mapType, int distPixel);
	public static native boolean GetSelectedObjItemRelateSign(long lTreeP, boolean isCreate);
	public static native void GetShapeAreaHighestAlt(int nObjId, int level, int flag);
	public static native VcShapeFillCadPattern GetShapeFillCadPatternByindex(int index);
	public static native int GetShapeFillPatternCustomIdByIdx(boolean isCad, int index, long[] retIds);
	public static native VcShapeFillInfo GetShapeFillPatternInfoByIndex(int index);
	public static native int GetShapeFillPatternInfoCnt(boolean isCad, boolean isCustom);
	public static native byte[] GetShapeFillPatternTxtImg(int[] retSize, boolean isCad, int patternId, int width, int height);
	public static native byte[] GetShapeNameByLatlng(double lat, double lng, boolean isGcj);
	public static native byte[] GetShapeTopologyTipInfo(int index);
	public static native int GetShapeTopolyIdListCnt();
	public static native String[] GetShapeTopolyList(int nObjId, boolean isIncSub, boolean isName);
	public static native int GetShiftObjMapEditLl(int nObjId, VcLatLngExt retLl);
	public static native int GetShowAreaUnit();
	public static native boolean GetShowCustomGrid();
	public static native int GetShowLatlangFmt();
	public static native int GetShowLenUnitFmt();
	public static native int GetSiWeiTileTime(int mapType, int x, int y, int level, int[] retTime);
	public static native VcSrhObjItem[] GetSignBelongShapeInTree(int nObjId, boolean isIncSub);
	public static native VcSize GetSignImgSize(int imgId);
	public static native int[] GetSignPicRange(int type, boolean[] isVip);
	public static native int GetSignPicType(int picId);
	public static native int GetSignTxtArrangeFlag();
	public static native int GetSimpCadCfgClr();
	public static native byte[] GetSoundAlertBuf(int index);
	public static native byte[] GetSoundAlertBufForAttachment(long attaId);
	public static native VcSoundAlertInfo GetSoundAlertByIdx(int index);
	public static native int GetSoundAlertCount(boolean isIncSys);
	public static native int GetSoundAlertIdx(int alertId);
	/**
	 * The getter reports four ints through arrays, while SetSpeedExtLineInfo takes the third value
	 * as the boolean bShowAngle. A value read from nAngle[0] has to be turned into a boolean
	 * before it can be passed back.
	 */
	public static native void GetSpeedExtLineInfo(int[] nAltitude, int[] nSpeed, int[] nAngle, int[] nSpeedDisplayFlag);
	public static native int GetSrvMsgDirType(long msgId, boolean isSend);
	public static native double GetStaSpeedKh();
	public static native double GetStaSpeedMs();
	public static native boolean GetSunShadow();
	public static native int GetTextAudioPlayMs(byte[] text);
	public static native byte[] GetTiandituAlertTxt();
	public static native String GetTiandituApiKeyTxt();
	public static native int GetTopographicSegGridScale();
	public static native int GetTrackArrowClrType();
	public static native int GetTrackCadMinWidth();
	public static native int GetTrackFilterLevel();
	public static native int GetTrackInterruptDay();
	public static native int GetTrackInterruptDist();
	public static native long[] GetTreeGroupAttachmentList(int groupId, int flag);
	public static native int GetTreeGroupIdByPath(byte[] path);
	public static native int GetTreeSelectedObjItemUnloadType(boolean isIncSub, int flag);
	public static native long GetVipAuthID();
	public static native VcVipAuthInfo GetVipAuthInfoFromDb();
	public static native String GetVipBuyTips();
	public static native long GetVipEndLongTime();
	public static native int GetVipEndTime();
	public static native int GetVipLevel();
	public static native int GetVipLevelLimit(int funcId, int level);
	public static native int[] GetdwCusMapMenu();
	public static native int GetdwTrackArrowClrVal();
	public static native int GetidGroupSignTxtBak();
	public static native int GetnCusMapMenu();
	public static native int GetnSlc();
	public static native void Handup();
	public static native boolean HasGeoVisToken();
	public static native boolean HasMapAnimation();
	public static native boolean HasSetBigFont();
	public static native boolean HasSuburbsBaiduCityArea(int cityId);
	public static native boolean HasUnknownMapScriptCmd(VcMapScriptCmd[] cmds);
	public static native boolean HasUnknownMapScriptCmd2(long lCmdP, int count);
	public static native void HideObjType(int objType, boolean isHide);
	public static native void HideSelectedObjItemInTree(boolean isHide, boolean isIncSub, boolean isRefresh);
	/**
	 * Underscores in a method name are escaped as _1 in the JNI symbol, giving
	 * Java_com_aldador_ovitalMap_JNIOMapSrv_IS_1ATTA_1ID_1COMPASS.
	 */
	public static native boolean IS_ATTA_ID_COMPASS(long attaId);
	public static native void ImportDbSignImgP(long lImgP, int count);
	public static native boolean ImportRelatePtListInfo(VcCadCoordAdj[] ptList);
	public static native void InitOm3dSunShowSet();
	public static native void InitSrhShapeItemAttr(VcSrhShapeItemAttr attr);
	public static native void InitSrhTrackItemAttr(VcSrhTrackItemAttr attr);
	public static native void InitSrvException();
	public static native void InitTiffCfg();
	public static native VcObjItem InitTmpDesignByIndex(int index, boolean isShape);
	public static native void InitTmpMapShapeType(int shapeType, int groupId, boolean isCad, boolean isContinue);
	public static native void InitTmpMapTrackType(int trackType, int groupId, boolean isCad, boolean isContinue);
	public static native boolean Is3DFullMode();
	public static native boolean Is3DTo2DMode();
	public static native boolean IsBackground();
	public static native boolean IsBeeLineMax();
	public static native boolean IsBeeLineZero();
	public static native boolean IsBeelineNaviMode();
	public static native boolean IsBigFont();
	public static native boolean IsCanDownCresda();
	public static native boolean IsCfgAutoBakUnloadGroup();
	public static native boolean IsCommonHistoryMap(int mapType);
	public static native boolean IsCurrentObjItem(int nObjId);
	public static native boolean IsCustomOfont();
	public static native boolean IsDbBackupChange();
	public static native boolean IsDbRunning();
	public static native boolean IsDbSignImgExist(int[] imgIds);
	public static native boolean IsDbSignImgExistP(long lImgP, int count);
	public static native boolean IsExpectSendSignAttach();
	public static native boolean IsFndGoArea(long hFnd);
	public static native boolean IsGeHistoryMap(int mapType, boolean isCheckOnline);
	public static native boolean IsGeMap(int mapType);
	public static native boolean IsHistoryMap(int mapType);
	public static native boolean IsIdObjInMapAreaList(int nObjId);
	public static native boolean IsInvertMode();
	public static native boolean IsLockZ();
	public static native boolean IsMapAreaListZero();
	public static native boolean IsMapCacheChange();
	public static native boolean IsMapObjHasAltitude(int nObjId, int objType);
	public static native boolean IsMapObjInSight(int nObjId);
	public static native boolean IsMapPartNumberChange();
	public static native boolean IsMapTypeHasLayer(int mapType);
	public static native boolean IsModelFileExist(byte[] filePath);
	public static native boolean IsModelNetDbNeedClean();
	public static native boolean IsMtreeObjItemUnload(boolean isIncSub);
	public static native boolean IsNeedCresdaPrompt();
	public static native boolean IsNeedCresdaTest();
	public static native boolean IsObjItemChange(int nObjId, boolean isIncSub);
	public static native boolean IsObjItemFromCompFavoriteTree(int nObjId, boolean isFromRoot);
	public static native boolean IsObjItemParentGroupRelate(int nObjId);
	public static native byte[] IsObjItemTreeCommentKvSame(long lTreeP, int count, boolean isIncSub);
	public static native boolean IsObjMapGroupChildUnload(int nObjId, boolean isIncSub);
	public static native boolean IsObjMapTrackCanSplit(int nObjId, int index, boolean isCheckTime);
	public static native boolean IsObjMapTrackHasTime(int nObjId);
	public static native int IsObjMapTrackMergeDelTm(int nObjId, int index1, int index2, int flag);
	public static native boolean IsObjMapTrackPlayback(int nObjId);
	public static native boolean IsObjMapTrackPointCanMerge(int nObjId, int index);
	public static native boolean IsObjMapTrackSignature(int nObjId);
	public static native boolean IsObjTypeHide(int objType);
	public static native boolean IsOffLine();
	public static native boolean IsPlaying(int nObjId, int flag, int[] retStatus);
	public static native boolean IsSatelliteMap(int mapType);
	public static native boolean IsShapesIntersect();
	public static native boolean IsShowAltituteLine();
	public static native boolean IsShowCresdaMenu();
	public static native boolean IsShowMapDownloadSummary();
	public static native boolean IsShowQuickEditWnd();
	public static native boolean IsShowSun();
	public static native boolean IsTmpMapTrack3dMode();
	public static native boolean IsTrackIntersect(int nObjId);
	public static native boolean IsTrackTThroughShape(int trackId, int shapeId, boolean[] isInside);
	public static native boolean IsTreeSelectedObjItemHasSig(boolean isIncSub, boolean isTrack);
	public static native boolean IsUseCustomCoordOrg();
	public static native boolean IsVip();
	public static native boolean IsVip5();
	public static native boolean IsVipL(int level);
	public static native boolean IsWillTriggerAutoBak();
	public static native void LoadCustomCoordOrg();
	public static native VcMapSignExtInfo LoadDefaultFontInfo();
	public static native boolean LoadDxf(long lFileP, int flag);
	public static native void LoadMapSignImgFromAtta(long attaId, boolean isRefresh);
	public static native boolean LoadMedia(long mediaId);
	public static native boolean LoadMediaAlertId(long alertId);
	public static native boolean LoadMediaForAttachment(long attaId);
	/**
	 * The argument order is byte[] then int, the reverse of InitOMapI18NDefaultTsResource. Because
	 * the types differ, a call written in the wrong order fails to compile rather than passing
	 * swapped values.
	 */
	public static native void LoadOMapI18NTsResource(byte[] data, int language);
	public static native boolean LoadObjGroupFromDb(int nObjId, String password);
	public static native long LoadObjTreeRet1(int[] retCnt, int[] retErr, byte[] filePath);
	public static native boolean LoadOvCad(long lFileP, byte[] filePath);
	public static native void LockObjReadonly(boolean iIsFullLock);
	/**
	 * tileX, tileY and levels are parallel arrays sharing one count. Java checks neither that
	 * count against any of the three lengths nor that the three lengths agree.
	 */
	public static native int MakeDownItemListAndDraw(long[] tileX, long[] tileY, int[] levels, int count, boolean isDraw);
	public static native int MakeObjFromMapTrackPoint(VcMapTrackPoint[] points, boolean isShape, int groupId, VcMapSign signAttr);
	public static native int MakeObjSignHotPointId(int nObjId);
	public static native byte[] MakeShapeFillPatternShowImg(int patternId, int width, int height, int fillColor, int lineColor, int lineWidth, int lineType, double scale, double rotate, int flag);
	public static native long MakeTextAudioId(byte[] text);
	public static native int MakeTmpMapScripFromTrack(int nObjId);
	public static native int MakeTopographicSegGridObj(int nObjId, double minAlt, double maxAlt, double stepAlt, double gridScale);
	public static native int MakeTrackTourScript(int nObjId, VcOm3dTrackTrouSet tourSet, VcOm3dTrackTrouSetExt tourSetExt, VcOm3dPopTourText textArgv, VcOm3dPopTourImg imgArgv, VcOm3dPopTourVideo videoArgv, byte[] name, VcMakeScriptStat scriptStat);
	public static native long MallocCpyElvObj(long lElevP, int count);
	public static native void MapTypeChange(VcPoint64 point, int oldMapType, int newMapType, int level, boolean isRefresh);
	public static native void MarkTextSetOnDestory(int nObjId, Object obj, int flag);
	public static native int MergeObjGroupTreeToMainGroup1(long lTreeP, int groupId, boolean isKeepSub, boolean isCover, int flag);
	public static native byte[] MergeObjMapSignAtta(VcSignAttaMergeDetail mergeDetail, int nObjId, int[] retSize, int flag, boolean isDel);
	public static native int MergeObjMapTrackInfo(int nObjId, int index, long lat, long lng, int level, int mapType);
	public static native boolean MoveObjItemInTree1(int[] objIds, boolean isMoveUp, int count);
	public static native boolean MoveOrCopySelectedObjItemInTree(int dstGroupId, int index, boolean isCopy);
	public static native boolean MpcPlayEnd();
	public static native long NewGeEnterpriseCfgP();
	public static native long NewGetLlElevObj(int nObjId, int[] retCnt);
	public static native int NewGroupToTree(int parentId, int index, String name);
	/**
	 * filePath, name and comment are adjacent Strings, so any reordering among them compiles. The
	 * double coordinates and long time sit before them.
	 */
	public static native int NewLocPicSignFile(double lat, double lng, int groupId, long time, String filePath, String name, String comment, VcMapSignExtInfo extInfo, boolean isShow);
	public static native long NewMapScriptCmdArgv(int cmdType, long lCmdP, int[] retSize);
	/**
	 * pointIds has a separate count. track is an object argument whose fields native code can read
	 * or write.
	 */
	public static native boolean NewObjMapTrackProfileSimPoint(int nObjId, long[] pointIds, int count, long lDataP, int flag, boolean isSave, VcMapTrack track);
	public static native int NewPhotoSaSign(double lat, double lng, boolean isGcj, long attaId, boolean isShow, int groupId);
	public static native int NewTrackByDistRange(int nObjId, double beginDist, double endDist);
	public static native void OMapSrvApiCallback();
	/**
	 * Seven arrays follow the three inputs: six double[] in min and max pairs, then a boolean[]. A
	 * zero-length array has no element to hold a value. Passing the same array twice leaves only
	 * the last value stored in it.
	 */
	public static native void OnInitTrackSimplify(int nObjId, VcMapTrack srcTrack, VcMapTrack dstTrack, double[] minDist, double[] maxDist, double[] minAngle, double[] maxAngle, double[] minTime, double[] maxTime, boolean[] isHasTime);
	public static native boolean ParseSSMLString(boolean isSet, String ssml, boolean isCheck);
	public static native VcMapScriptCmd[] PasteMapScriptCmdByTmp(VcMapScriptCmd[] cmds, int index, int count, boolean isBefore);
	public static native void PlayMpcByTm(long timeMs);
	public static native void PlayTmpTextAudio(byte[] text);
	public static native void ProgramQuit();
	public static native boolean RefreshObjItemTreeUnsetID(long lTreeP);
	public static native void RefreshSignAtta();
	public static native boolean ReleaseAllRes();
	public static native void ReloadMainObject();
	public static native boolean ReloadRes();
	public static native void RepairObjDb(byte[] dbPath);
	public static native void ResetCresdaOrderShapePoint(boolean isKeep);
	public static native void ResetDefaultParams(boolean isAll);
	public static native VcMapScriptCmd[] ResetMapScriptCmdTmpValue(VcMapScriptCmd[] cmds);
	public static native void ResetReadOnlyObject();
	public static native void RestoreRecordTrack();
	public static native boolean ReverseObjMapTrackPointOrder(int nObjId);
	public static native void Save3dObjPosition(int nObjId, int objType, boolean isSave);
	public static native boolean SaveBbsContentDataBufToFile(long idPtrMsg, int index, byte[] filePath);
	/**
	 * name and pngData are both byte[] and adjacent, so passing them in the wrong order compiles.
	 */
	public static native int SaveCompassPng(byte[] name, byte[] pngData, int flag);
	public static native void SaveCusMapMenuData(int[] menuList, int count);
	public static native boolean SaveDefaultFontInfo(VcMapSignExtInfo fontInfo);
	public static native boolean SaveFndMsgToFile(long hFnd, int iIdx, int[] retSize, byte[] filePath);
	public static native boolean SaveMapSaBuf(long attaId);
	public static native boolean SaveMapSaDataToFile(long attaId, byte[] filePath);
	public static native boolean SaveModel(int nObjId, byte[] filePath);
	public static native void SaveTmpDesignObject(boolean isShape);
	/**
	 * retSize can receive a size in element 0. maxSize and quality are both int and sit on either
	 * side of it.
	 */
	public static native byte[] ScaleImageWithMax(byte[] imgData, int maxSize, int[] retSize, int quality);
	public static native boolean SelObjMapShapeTreeItem(int[] objIds);
	public static native void SelSignAttaItemByCond(VcSignAttaSrhCond srhCond);
	public static native void SendGetCityArea(long geoCodeId, int flag);
	public static native void Set2dFontScale(int scale);
	public static native void Set3DMode(int mode, boolean isSave);
	public static native void Set3dBakLevel(int level);
	public static native void Set3dEngineType(int type, double lat, double lng);
	public static native void Set3dFontScale(int scale);
	public static native void Set3gStatus(int status);
	public static native void SetAlt3dScaleSave(boolean isSave);
	public static native boolean SetAltDataType(int type);
	public static native void SetAltLineShowCfg(ALtLineShowFlag flag);
	public static native void SetAltiAccu(int accuracy);
	public static native void SetAreaHighestAltThreadFlag(int flag);
	public static native void SetAutoBackupFavCfg(int cfg);
	public static native void SetAutoBackupFavDir(int flag, byte[] dirPath);
	public static native void SetAutoBakObjTm();
	public static native void SetBeelineNaviMode(boolean isNaviMode);
	public static native void SetBeelineTickMeter(int meter);
	public static native void SetBigFont(boolean isBigFont);
	public static native void SetCadToolBgMode(int mode, int color);
	public static native void SetCameraSignAttr(VcCameraSignAttr attr);
	public static native int SetCameraSignInfo(int nObjId);
	public static native void SetCfgAutoBakUnloadGroup(boolean isAutoBak);
	public static native void SetCompFavoriteLoadSyncFlag(int loadFlag, int syncFlag);
	public static native void SetCresdaAccTypeAndMode(int accountType, int chargeMode);
	public static native void SetCresdaBuyAreaByMoney(int yuan, int flag);
	public static native void SetCresdaBuyQuartersType(int type);
	public static native int SetCresdaSateFilter(int filter);
	public static native void SetCurrenFnd(long hFnd);
	public static native void SetCurrentClickObj(int nObjId);
	public static native void SetCurrentObjItem(int nObjId, boolean isCurrent);
	public static native void SetCusMapMakeArg(int flag);
	public static native void SetCustomGridSet(VcCustomGridSet gridSet);
	public static native void SetDecodeExit(int flag);
	public static native void SetDecodeFlag(int flag);
	public static native void SetDevInfo(double density, double scaledDensity, int width, int height);
	public static native void SetDnsCacheFlag(int flag);
	public static native boolean SetDnsCacheUser(VcDnsCache[] dnsCaches);
	public static native void SetExpectSendSignAttach(boolean isExpect);
	public static native void SetFixUtmZone(int zone);
	public static native void SetForceShowMapLayer(int layer);
	public static native void SetGeEnterpriseCfg(long lCfgP, boolean isSave);
	public static native void SetGeEnterpriseCfg2(long lCfgP, boolean isSave);
	public static native void SetGeoVisToken(byte[] token);
	public static native void SetGridLineMaxPixel(int maxPixel);
	public static native long SetGroupByCadTool();
	public static native void SetHidePluginCfg(VcHidePlugin cfg);
	public static native void SetHomeSign(VcLatLngExt homeLl);
	public static native void SetInvertMode(boolean isInvert);
	public static native void SetLanguage(int dwLanguage);
	public static native void SetLastMapType2(int mapType);
	public static native void SetLastSignPicIndex(int index);
	public static native void SetLatlangAccu(int accuracy);
	public static native void SetLibOsgbCoord();
	public static native void SetLockZ(boolean isLock);
	public static native void SetMapCoordShowFlag(int flag);
	public static native void SetMapDbEngineType(int type);
	public static native void SetMapDbReadonly();
	/**
	 * nameLen and fileLen travel apart from szName and szFile, so Java does not check them against
	 * the array lengths, and szComment has no length argument. The six byte parameters each need a
	 * cast at the call site, since method calls do not narrow int constants.
	 */
	public static native int SetMapModelInfo(int nObjId, byte[] szName, int nameLen, byte[] szFile, int fileLen, byte[] szComment, byte maptype, byte showType, byte fixType, byte lightType, byte shadowType, double lat, double lng, float scale, VcMapObj3DView view, byte altMode, boolean isSave);
	public static native void SetMapSaNameAndExtSave(long attaId, String name, String ext, int type, int flag);
	public static native void SetMapSignAdvAttrLayer(VcSignAttaOverlay[] overlays, boolean isForObjMap);
	public static native void SetMapTrackAdvAttrCpyP(long lAttrP, boolean isForObjMap);
	public static native void SetMapVersionCheck(int flag);
	public static native void SetMaxDownloadLv(int level);
	public static native void SetMaxZoomLevel(int level);
	public static native void SetMinGpsStaMoveMilliMeter(int milliMeter, boolean isSave);
	public static native void SetModelDrawLimit(boolean isLimit);
	public static native void SetModelFirstFlag(int flag);
	public static native void SetMov3dCStringAlt(VcMapObj3DView view, byte[] altText);
	public static native void SetMoveSpeedValue(int speed);
	public static native void SetMpcPause(boolean isPause);
	public static native void SetMsgBoxReply(int msgBoxId, int reply, int flag);
	/**
	 * AddMultiBeelineEnd, SetSingleBeelineEnd and this method all take a position as two doubles
	 * and a name as byte[], and this one adds a leading index. RemoveBeelineEnd takes only the
	 * index.
	 */
	public static native boolean SetMultiBeelineEnd(int index, double lat, double lng, byte[] name);
	public static native void SetObjItemWriteFlagInTree(int nObjId, boolean isWrite, boolean isIncSub);
	public static native VcLatLngLv SetObjMapDirectionsHighLight(int nObjId, int index);
	public static native int SetObjMapDirectionsInfo(int nObjId, int index, VcMapObjCommonAttr oca, VcMapDirectionsUniqueAttr mdua, boolean isIgnComm);
	public static native VcSubGroupRelate SetObjMapGroupChildRelate(int nObjId, boolean isRelate);
	public static native boolean SetObjMapGroupPwd(int nObjId, int flag, String oldPwd, String newPwd);
	public static native boolean SetObjMapGroupReadOnly(int nObjId, int flag, String oldPwd, String newPwd);
	public static native void SetObjMapSaBakAttaId(int nObjId, long[] attaIds);
	/**
	 * Eleven parameters with two arrays and two counts. cmdCnt and trackCnt are not checked
	 * against cmds.length or tracks.length on the Java side, and retFlag can receive a value in
	 * element 0.
	 */
	public static native int SetObjMapScriptInfo(int nObjId, int index, byte[] name, byte[] comment, boolean isIgnComm, int[] retFlag, boolean isLoop, VcMapScriptCmd[] cmds, int cmdCnt, VcMapScriptTrack[] tracks, int trackCnt);
	public static native void SetObjMapShapeAngle(int nObjId, double angle, double scale);
	public static native int SetObjMapShapePoint(int nObjId, int iIdp, long iLat, long iLng, int iStaAttr, int iStaAge, double alt, int iSpeedWith, int nSlc, int iFlag);
	/**
	 * alt is an int here, while SetObjMapSignLl takes alt as a double. A double altitude passed
	 * here needs a cast that truncates toward zero, so 12.9 becomes 12.
	 */
	public static native boolean SetObjMapShapePointExt(int nObjId, int index, double lat, double lng, int alt, boolean isGcj, boolean isRefresh);
	public static native boolean SetObjMapShapePointExt3(int nObjId, VcMapTrackPoint[] points, int count, boolean isGcj, boolean isCalcLen, boolean isRefresh);
	public static native int SetObjMapSignInfo(int nObjId, int index, VcMapObjCommonAttr oca, VcMapSignUniqueAttr msua, boolean isIgnComm, boolean isIgnAtta, int[] retFlag, boolean isRefresh);
	public static native boolean SetObjMapSignLl(int nObjId, double lat, double lng, double alt);
	public static native boolean SetObjMapSignStaExt(int nObjId, long lat, long lng, int level, int mapType, double alt, int flag);
	public static native boolean SetObjMapSignTm(int nObjId);
	public static native void SetObjMapTrackCtrlPoint(int nObjId, int index, long lat, long lng, int level, int mapType);
	/**
	 * Like SetObjMapShapePointExt3, the point array comes with its own count and three trailing
	 * booleans, so the same rules about unchecked counts and positional booleans apply.
	 */
	public static native boolean SetObjMapTrackPointExt2(int nObjId, VcMapTrackPoint[] points, int count, boolean isGcj, boolean isCalcLen, boolean isRefresh);
	public static native void SetOffLine(boolean isOffLine);
	public static native boolean SetOfontPath(String pOfontPath);
	public static native void SetOm3dMoverSlideUs(int us);
	public static native void SetOm3dSunShowSet(VcOm3dSunShowSet sunShowSet);
	public static native void SetOpenCycleApiKey(byte[] apiKey);
	public static native void SetOvRelateProjListInfo(VcOvRelateProj[] projList);
	public static native void SetOvRelateProjSysName(String sysName);
	/**
	 * This method and SetPointGenTrack on the next line have identical parameter lists, so only
	 * the name selects the native function.
	 */
	public static native int SetPointGenShape(VcMapTrackPoint[] points, int count, byte[] name, byte[] comment);
	public static native int SetPointGenTrack(VcMapTrackPoint[] points, int count, byte[] name, byte[] comment);
	public static native void SetScreenCenter(long x, long y);
	public static native String SetShapeToVector(int[] objIds, int count, int[] retCnt);
	public static native void SetShowAreaUnit(int unit);
	public static native void SetShowCustomGrid(boolean isShow);
	public static native void SetShowLatlangFmt(int fmt);
	public static native void SetShowLenUnitFmt(int fmt);
	public static native void SetShowSun(boolean isShow);
	public static native void SetShowUtmGridLine(boolean isShow);
	public static native void SetSignTxtArrangeFlag(int flag);
	public static native void SetSingleBeelineEnd(double lat, double lng, byte[] name);
	public static native boolean SetSoundAlertName(int index, String name);
	public static native void SetSunShadow(boolean isShadow);
	public static native void SetSysmapLayerCfg(int index, int showType, int minLevel, int maxLevel);
	/**
	 * The key goes in as bytes, but GetTiandituApiKeyTxt returns a String, so a round trip
	 * includes an encoding step that the caller controls only on the way in.
	 */
	public static native int SetTiandituApiKeyTxt(byte[] apiKey, boolean isAsyn);
	public static native void SetTmpMapTxtSign(double iLat, double iLng, boolean bIsGates, double iAlt, int nSignAttr, int nSlc, String szTxt, boolean isSign);
	public static native void SetTmpTrackAngleAndDist(double angle, double dist);
	public static native void SetTmpTrackTurnAngleAndDist(double angle, double dist);
	public static native void SetTmpUserDevRailDetail(VcUserDevRailDetail railDetail);
	public static native int SetTopographicSegGridScale(int scale);
	public static native void SetTrackFilterLevel(int level);
	public static native void SetTrackInterruptArgv(int day, int dist);
	public static native boolean SetTxtSignFontValue(int nObjId, int fontSize);
	public static native int SetVipAuthInfoHexStr(byte[] hexStr);
	public static native void ShowAltituteLine(boolean isShow);
	public static native VcLatLngLv ShowBbsContentData(long idPtrMsg, int index);
	public static native VcLatLngLv ShowCgBuyOrderArea(VcCgBuyArea[] areas, boolean isShow);
	public static native VcLatLngLv ShowCresdaDemoArea(int index);
	public static native VcLatLngLv ShowCresdaOrderArea(VcCresdaOrder[] orders, boolean isShow);
	public static native VcLatLngLv ShowCresdaPurchasedArea();
	public static native void ShowFndGoArea(long hFnd);
	public static native void ShowMapDownloadSummary(boolean isShow);
	public static native boolean ShowOviObjCntExceed(boolean isPrompt);
	public static native VcLatLngLv ShowQuarterDemoArea(int index);
	public static native int SimplifyAdminMapShape(long lShapeP);
	public static native boolean SimplifyMapShape(int nObjId, int level, int flag);
	/**
	 * All three VcMapTrack arguments share one type, so any reordering among them compiles. mode
	 * and minPoint are ints separated by the double dist.
	 */
	public static native void SimplifyTrack(VcMapTrack srcTrack, VcMapTrack dstTrack, VcMapTrack tmpTrack, int mode, double dist, int minPoint, int flag);
	public static native VcMapScriptCmd[] SortMapScriptCmdByTime(VcMapScriptCmd[] cmds, int flag);
	public static native boolean SortTreeGroupItemByFlagType(int nObjId, int flagType, boolean isDesc, boolean isIncSub);
	public static native int SplitObjMapTrackPoint(int nObjId, int index, boolean isKeepSrc);
	public static native VcSrhObjItem[] SrhObjItemInTree(int groupId, VcSrhObjItemOpt srhOpt, int maxCnt, boolean isIncSub);
	/**
	 * Three adjacent booleans select the match criteria, so swapping any two compiles; maxCnt and
	 * groupId are ints at opposite ends of the list.
	 */
	public static native VcSrhObjItem[] SrhObjItemSameInTree(int groupId, int objType, boolean isSameName, boolean isSameLl, boolean isSameComment, int maxCnt, boolean isIncSub);
	public static native void StartAttachmentRefresh();
	public static native void StopAttachmentRefresh();
	public static native void StopAutoBakFavorite();
	public static native void StopJump();
	public static native void StopMpcSound();
	public static native void StopTmpTextAudio();
	public static native void SyncDialogEnd();
	public static native void SyncDialogPrepare();
	public static native boolean TurnObjMapTrackVertToCurv(int nObjId, double tension, boolean isSave);
	public static native boolean UnLoadObjGroup(int nObjId, boolean isSave);
	public static native int UnLoadObjTreeRet1(long lTreeP);
	public static native void UnLockObj(boolean iIsFullLock);
	public static native void UnLockObjReadonly(boolean iIsFullLock);
	public static native boolean UnSignatureObjMapSign(int nObjId);
	public static native void UnSignatureObjMapTrack(int nObjId);
	public static native void UnlockSA();
	public static native void UpdateExtDeviceShow(boolean isShow);
	public static native void UpdateMapObjShowArea(int nObjId, Object obj, int level, int width, int height, boolean isRefresh);
	/**
	 * In the UTM standard, zones run from 1 to 60, each 6 degrees of longitude wide. Longitude
	 * 116.4 falls in zone floor((116.4 + 180) / 6) + 1 = 50. x and y alone do not fix the
	 * hemisphere, because southern northings carry a 10,000,000 m false northing, and the boolean
	 * is the only argument here besides zone that could resolve it.
	 */
	public static native VcLatLng Utm2LatLng(double x, double y, int zone, boolean isNorth);
	public static native boolean VerifySSMLString(String ssml);
	/**
	 * Both arrays can receive one value each, and isSet is the only plain input alongside them.
	 */
	public static native boolean VerifySSMLStringLen(boolean isSet, int[] textLen, int[] maxLen);
	/**
	 * Adding an overload of any existing name here makes JNI require the long, signature-mangled
	 * native name. For a (byte[], double) overload of DbSetCfgDouble, that name is
	 * Java_com_aldador_aldadorMap_JNIOMapSrv_DbSetCfgDouble___3BD. Changing any parameter type or
	 * count without matching the native function likewise compiles in Java but misreads arguments
	 * or fails to link at the call.
	 */
	public static native boolean addSignByAreaHighLow(boolean isHighest, byte[] name, VcLatLngAlt ll);
}
