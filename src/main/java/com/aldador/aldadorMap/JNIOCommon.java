/*
 * Gathers the Java-side declarations of a native library into one class of static native methods
 * that callers invoke directly as JNIOCommon.Name(...), so no instance is ever needed. The class
 * declares no fields, so any state one call leaves for another lives inside the native library,
 * and nothing in Java enforces the order of such calls. Values cross the boundary in three ways.
 * Primitives and Strings go by value. Arrays and other objects go by reference, so native code can
 * read them and write into them. Long values are only handed back and forth here, never read by
 * Java. Results return either as the method's value or through writes into arrays and objects the
 * caller supplied.
 */
package com.aldador.aldadorMap;

/**
 * This class only holds static native entry points. It has no Java bodies and, being abstract,
 * cannot be instantiated directly. Each method binds to a native function the first time it is
 * called, and if the native library is not loaded into the process by then, the call throws
 * UnsatisfiedLinkError. Under JNI's default lookup the native symbol is built from the package,
 * class and method name. Add, for example, binds to Java_com_aldador_aldadorMap_JNIOCommon_Add, so
 * renaming the package, the class or any method breaks the binding even though Java still
 * compiles. Parameter names play no part in binding and can be changed freely. Parameter types,
 * return types and static-ness do matter: changing an int to a long leaves the native function's
 * declared parameter out of step with what Java passes. If the functions are bound with
 * RegisterNatives instead, the registered name and descriptor must still match exactly.
 */
public abstract class JNIOCommon {
	/**
	 * Object parameters such as tmLatlng reach native code as local references. Native code can
	 * get at their contents only by looking up fields or methods by name and type signature, and
	 * GetFieldID and GetMethodID raise NoSuchFieldError or NoSuchMethodError when that lookup
	 * fails. Renaming or retyping a member of the parameter's class therefore still compiles but
	 * can fail at run time, and the same holds for every class-typed parameter and result here.
	 */
	public static native void Add(VcOmapTmLatlng tmLatlng);
	/**
	 * Both arguments and the result are plain 64-bit Java longs passed as jlong. Java attaches no
	 * type or lifetime to them, so zero or a value taken from an unrelated call compiles and is
	 * passed through unchanged. Any check on these values can happen only in native code.
	 */
	public static native long AddAudio(long listPtr, long audioPtr);
	/**
	 * Java adds no null check before a native call, so loginExt and mixData may arrive as null.
	 * iIndex and iFlag are signed 32-bit ints passed as they are, so a negative index reaches
	 * native code unchanged.
	 */
	public static native boolean AddCompUserLoginExt(VcCompUserLoginExt loginExt, VcMyMixData mixData, int iIndex, int iFlag);
	/**
	 * filePath reaches native code as a jstring, not as bytes, and the native side does the
	 * conversion. GetStringUTFChars, for example, yields modified UTF-8, in which U+0000 becomes
	 * the two bytes C0 80 and supplementary characters become paired three-byte surrogates. The
	 * byte[] path parameters further down differ: there the caller picks the encoding.
	 */
	public static native boolean AddFndMsgFileAtta(long msgPtr, String filePath);
	public static native void AddGenObjToTree(long sObj, int iType);
	/**
	 * pt is a local reference that dies when the native method returns. If native code keeps pt
	 * for use after the call, it has to turn it into a global reference first.
	 */
	public static native void AddMouseMoveSlidePoint(VcPoint pt);
	/**
	 * Each byte[] hands native code the exact bytes, and GetArrayLength gives their count. No
	 * terminating zero is added, so if native code treats name as a C string, the caller must put
	 * the terminator inside the array.
	 */
	public static native int AddTreeAttaBuf(int iGroupId, byte[] name, byte[] buf, int iFlag);
	/**
	 * attaIds is passed by reference, so native code can store into its elements.
	 * GetLongArrayElements may return a copy, though, so writes reach the Java array only through
	 * SetLongArrayRegion or a ReleaseLongArrayElements call with mode 0 or JNI_COMMIT. Native code
	 * cannot grow the array, so the caller sizes it before the call.
	 */
	public static native int AddTreeAttaFile(int iGroupId, byte[] filePath, long[] attaIds);
	public static native int AlphaValueRevert(int iAlpha, boolean bRevert);
	/**
	 * Being void, this method can hand results back only by changing info or native-side state.
	 * txt goes over as raw bytes whose length is the array's own length.
	 */
	public static native void AnalyseMapTrackPointQuickTxt(VcPointQuickInfo info, byte[] txt, boolean bFlag);
	public static native void AppendObjItemPoint(long objPtr);
	/**
	 * This takes a byte[] and returns a VcMemData, and MemToDataByteArray has the reverse
	 * signature. Nothing on the Java side guarantees that one undoes the other.
	 */
	public static native VcMemData ByteArrayToMemData(byte[] data);
	/**
	 * Being void, this method can pass anything back only by writing into x and y or into state
	 * kept by the native library. It also cannot resize either array.
	 */
	public static native void CadAngleToOmap(double[] x, double[] y);
	/**
	 * Doubles cross as unchanged 64-bit IEEE values, so NaN or infinity in x, y or z reach native
	 * code unless the caller filters them. pitch and roll are the only Java-visible way for
	 * results to come back.
	 */
	public static native void CalcAngleFromGravity(double x, double y, double z, double[] pitch, double[] roll, int iRotation);
	/**
	 * To Java, dataPtr and iLen are two unrelated numbers, and any relation between them exists
	 * only on the native side. CheckExifSigna below takes the same pair and adds a long[] result
	 * array.
	 */
	public static native long CalcExifSigna(long dataPtr, int iLen, long key, boolean bFlag, VcExifSignaExt signaExt);
	public static native int CalcGovCityAreaChildCount(VcGovCityArea[] areas, long parentId, int iCount);
	/**
	 * With no arguments, the result can depend only on native-side state or on sources outside the
	 * process. Call order against other methods of this class can therefore matter even though no
	 * Java code links them.
	 */
	public static native VcPoint CalcSlideValue();
	public static native VcRVector CalcSlideValueRv(double[] x, double[] y);
	/**
	 * Longitude comes before latitude here, as in IsLlInRange and GetDistAngleLl. Because both are
	 * double, swapping them compiles without warning.
	 */
	public static native int CalcUtmZone(double lng, double lat);
	/**
	 * The JNI symbol copies the method name's letters and case exactly, so the native function
	 * must be spelled with the same mixed case.
	 */
	public static native long Callsigntoax25addr(byte[] callsign);
	public static native void ChangeAttaNameBySign(long signPtr, String name);
	public static native void CheckAddBakMacInfo(long id, String mac, String name, String remark, int iFlag);
	public static native boolean CheckAddFndMsgSignAttachObj(long msgPtr, long objPtr, boolean bFlag);
	public static native double CheckAndGetCgQuarterBuyMvt();
	/**
	 * iCount travels apart from ids, and nothing on the Java side ties it to ids.length. A count
	 * larger than the array is passed through as it is.
	 */
	public static native byte[] CheckCgQuarterBuyIsValid(int[] ids, int iCount);
	/**
	 * A native method may return a null reference and Java adds no check, so callers that
	 * dereference the returned String need to handle null.
	 */
	public static native String CheckDebugCmd(String cmd);
	public static native int CheckExifSigna(long dataPtr, int iLen, long key, VcExifSignaExt signaExt, long[] result);
	/**
	 * Results come back both as the byte[] return and through err. Callers should pass err with at
	 * least one element, because a zero-length array leaves native code no slot to write.
	 */
	public static native byte[] CheckExport1ObjAs1File(byte[] dir, byte[] ext, long objPtr, int iType, int[] err);
	public static native byte[] CheckExportLv1DirAs1File(byte[] dir, byte[] ext, long objPtr, int iType, int[] err);
	public static native int CheckExportMapModelAtta(long objPtr);
	public static native int CheckGetObjGroupId(int iType, int iId, long objPtr, boolean bFlag);
	public static native int CheckHasDownMap();
	/**
	 * The four ints in a row (iMapType, iLevel, x, y) share one type, so a misordered call
	 * compiles. Only position tells the native side which value is which.
	 */
	public static native boolean CheckHistoryVersionDataExt(boolean bFlag, int iMapType, int iLevel, int x, int y);
	public static native int CheckMoveItemToGroup(long[] items, int iGroupId);
	public static native String CheckSaveMapModelAtta(long objPtr);
	public static native int CheckSaveMapSaBuf(long objPtr, int iType, byte[] name, byte[] buf, int iFlag);
	public static native int CheckSaveMapSignAttach2(long signPtr, long attaPtr);
	public static native VcLatLngLv CheckSetFollowSta();
	public static native VcMapShape CheckShapeValid(int iShapeId);
	public static native String CheckSrvObjStatus(long objPtr, int iType, int iStatus);
	public static native int CheckUpgradeVipSnIsValid(long sn);
	public static native boolean CheckWebPluginExist();
	public static native String CkAddFileNameExt(String fileName, String ext);
	public static native void ClearCachedFndUserTreeData();
	public static native void ClearData(boolean bAll, int iType);
	public static native void ClearMacCfgValue(byte[] key);
	public static native void CloseCreFlow();
	public static native void ClosefpPlugin();
	/**
	 * The int parts here mirror the int[] parts taken by ParseLatLongM. Likewise CombineLatLongS
	 * lines up with ParseLatLongS and CombineUtmCoord with ParseUtmCoord.
	 */
	public static native double CombineLatLongM(int iDeg, int iMin, int iMinFrac);
	public static native double CombineLatLongS(int iDeg, int iMin, int iSec, int iSecFrac);
	public static native double CombineUtmCoord(int iZone, int iHemisphere, int iX, int iY);
	/**
	 * Splitting the declaration over two lines has no effect on binding. Its descriptor is
	 * (IJJZZ[I)Lcom/aldador/aldadorMap/VcMapObjModifty; since the return type shares this package.
	 * If an overload is ever added, the native side must switch to the long name,
	 * Java_com_aldador_aldadorMap_JNIOCommon_CompareMapObjBufModifyExt__IJJZZ_3I.
	 */
	public static native VcMapObjModifty CompareMapObjBufModifyExt(int iType, long oldPtr, long newPtr, boolean bCheckName,
			boolean bCheckAttr, int[] result);
	public static native void ConvPrjTagToMer(VcShpPrj pPrj, VcMercatorArgv pzMerResult);
	public static native int ConvShapeGenMark(int[] ids, int iCount, boolean bFlag);
	public static native int CoordSetTypeToCadCoordType(int iCoordType, int iFlag);
	/**
	 * The signature allows returning src itself, a new object or null. Whether later changes to
	 * the result show up in src depends on which of these native code returns.
	 */
	public static native VcOvCoordCenter CopyOvCoordCenter(VcOvCoordCenter src);
	public static native byte[] CreateAlphaPng(int iW, int iH);
	public static native byte[] CreateColorImage(int iColor, int iW, int iH);
	public static native byte[] CreateCusMapTxtQRcodeLogoImage(int iMapId, int[] err);
	public static native byte[] CreateMyQRcodeLogoImage(long userId);
	public static native byte[] CreateObjTxtQRcodeLogoImage(int iObjId, int[] err);
	public static native byte[] CreateQrLoginImage(long id, int iSize);
	public static native byte[] CreateQunShareQRcodeLogoImage(long qunId, byte[] txt);
	public static native byte[] CreateTrackLineTypeImage(int iType, int iColor, int iW, int iH);
	public static native int CreateTrackStation(int iTrackId, VcTrackStationSet stationSet);
	public static native VcTxt2FileHdr Csv2FileHdrGet(String filePath, int iFlag);
	public static native boolean Csv3FileDecode(String filePath, long objPtr, VcPlaneCoordCfg coordCfg, int iFlag, int[] err,
			boolean bFlag);
	public static native boolean CsysTransformRestoration2f(double x0, double y0, double x1, double y1, double[] outX,
			double[] outY);
	/**
	 * The setter also takes value as int[], so both methods receive a reference. The same rule
	 * holds for each: native code can only use elements that the caller has allocated.
	 */
	public static native boolean DbGetMacCfgInt4(byte[] key, int[] value);
	public static native boolean DbSetMacCfgInt4(byte[] key, int[] value);
	public static native void DebugLog(int iLevel, byte[] msg);
	public static native boolean DecodeGeoJson(String filePath, long objPtr);
	public static native double DecodeMixFmtLl(String txt);
	public static native byte[] DecodeTiffToBitMap(byte[] data);
	/**
	 * A returned double[] has whatever length native code gave it when creating it. Java fixes
	 * none, so a caller indexing into it should check its length first.
	 */
	public static native double[] DecodeTwoDouble(byte[] data);
	public static native void DelAllDataFile(String dir, String ext, int iFlag);
	public static native boolean DelCompUserLoginExt(byte[] name, VcMyMixData mixData);
	public static native void DelGroupItemByIndex(int[] indexes);
	public static native int DelInvalidLngLatMapObj(long objPtr);
	public static native int DelObjConvPlugin(int[] ids);
	public static native void DeleteCrashFile();
	public static native void DeleteTreeItem(long[] items);
	/**
	 * The elements of keepFlags and selectFlags reach native code as jboolean bytes, 1 for true
	 * and 0 for false. Java ties neither array's length to the other or to anything else.
	 */
	public static native int DoDecomposeObj(int iObjId, int iType, boolean[] keepFlags, boolean[] selectFlags, byte[] name);
	public static native int DoGetBakMacInfo();
	/**
	 * As far as the signature goes, both the returned array and each of its elements may be null.
	 * err is the second channel back to the caller.
	 */
	public static native VcCustomMap[] DoImportCusMap(long dataPtr, int[] err);
	public static native int DoObjMapShapeCompose(int[] ids, int iCount, int iType, boolean bFlag);
	public static native void DoPlayHistoryVersionOne(VcGeHisSet hisSet, long date, int iIndex);
	public static native boolean DoSaveBackMacInfoFile(String filePath);
	/**
	 * This takes int values and returns long values. Native code sets the returned array's length,
	 * which need not equal ids.length.
	 */
	public static native long[] DownAtta(int[] ids);
	public static native byte[] DrawProfile(double dfW, double dfH, double dfScale);
	public static native byte[] DrawStationSample(VcTrackStationSet pTssSrc, int iW, int iH, int iFlag, int iImgLen);
	public static native boolean DxfFileDecode(byte[] filePath, long objPtr, VcCadArgv cadArgv, VcMixDataIntTxt mixData,
			int iFlag, int iType, int iCoord, boolean bFlag);
	/**
	 * bFlag and bFlag2 are adjacent booleans, so swapping them compiles without complaint. Only
	 * their position tells native code which is which.
	 */
	public static native boolean DxfFileDecode2(byte[] filePath, long objPtr, VcMixDataIntTxt mixData, boolean bFlag,
			boolean bFlag2, int[] err);
	public static native boolean DxfFileEncode(byte[] filePath, long objPtr, VcCadArgv cadArgv, int iFlag, int iType,
			boolean bFlag, int[] err, boolean bFlag2);
	public static native void DxfObjItemDecode(long objPtr);
	public static native boolean EncodeObjToSrvMsgExt(long objPtr, long msgPtr, boolean bFlag);
	/**
	 * bFlag is a Java byte (-128 to 127) and sValue a short (-32768 to 32767). Larger values need
	 * a cast that wraps: (byte) 200 arrives as -56, and (short) 40000 as -25536.
	 */
	public static native String EncodeVipAuthReg(long id, int iType, int iLevel, byte bFlag, short sValue);
	public static native String EncodeVipAuthString(long id);
	public static native boolean ExportMacListToCSV(long[] macList, byte[] filePath);
	/**
	 * The five ExportMapObjToFile variants share objPtr and option and a trailing int[] err, and
	 * differ in the settings objects in between. Each has its own name, so each needs its own
	 * native function.
	 */
	public static native byte[] ExportMapObjToFile(long objPtr, VcMapObjExportOption option, VcOvobjMacArgv macArgv, int[] err);
	public static native byte[] ExportMapObjToFileCad(long objPtr, VcMapObjExportOption option, VcCadArgv cadArgv,
			boolean bFlag, int[] err);
	public static native byte[] ExportMapObjToFileKmlKmz(long objPtr, VcMapObjExportOption option, VcKmlEncodeOpt kmlOpt,
			int[] err);
	public static native byte[] ExportMapObjToFileShp(long objPtr, VcMapObjExportOption option, VcMercatorArgv merArgv,
			VcShpPrj prj, int[] err);
	/**
	 * cols and iColCount are passed separately, and Java does not check iColCount against
	 * cols.length.
	 */
	public static native byte[] ExportMapObjToFileTxtCsv(long objPtr, VcMapObjExportOption option, VcPlaneCoordCfg coordCfg,
			int[] cols, int iColCount, int iFlag, int iSplit, int[] err);
	public static native int ExtraWebPluginToCfgDir(VcWebPlugin plugin);
	public static native void FillMerToPrjTag(VcMercatorArgv merArgv, VcShpPrj prj);
	/**
	 * dstPrj is passed by reference, so any field native code changes on it is visible to the
	 * caller after return, alongside the boolean result.
	 */
	public static native boolean FillPrj(int iSrcPrjCode, VcShpPrj dstPrj);
	public static native byte[] FillRect(byte[] img, VcExifSignaExt signaExt);
	public static native byte[] FindLinkAndConvert(byte[] txt, int[] count);
	public static native boolean FindObjConvPluginByName(byte[] name, int iId);
	public static native VcObjItem FindObjItemByName(int iGroupId, byte[] name);
	public static native String[] FindTxtTel(byte[] txt);
	public static native void FixSplitViewSetArgv(int[] values, long[] longValues);
	public static native String FmtAreaSizeTxt(double area);
	public static native String FmtCusMapHostIdx(int idx);
	public static native String FmtDottedDecimal(double value, byte[] fmt, int iPrecision);
	public static native String FmtElapseTmAll(int sec);
	public static native byte[] FmtFileFndMsgTxt(int iAttaId, byte[] name);
	public static native byte[] FmtImgFndMsgTxt(int iAttaId, int iW, int iH, byte[] name);
	public static native String FmtMapSaName(String name, int idx);
	public static native String FmtObjBufMsgTxt(long objPtr, int iType, int iLen);
	public static native byte[] FmtSignFndMsgTxt(int iAttaId, int iW, int iH, byte[] name);
	public static native byte[] FmtSpxFndMsgTxt(int iAttaId, byte[] name, int iSec);
	public static native String FmtSrvMsgInfo(long msgPtr, int[] flags);
	public static native String FmtSrvMsgSysReq(long msgPtr);
	public static native String FmtSrvMsgTitle(long msgPtr, int iFlag);
	public static native String FmtTrackExtAttrSendTxt();
	public static native String FormatFloatTextD(double value);
	public static native String FormatGoogleEarthImgDate(int year, int month, int day);
	/**
	 * The text comes back as bytes, not as a String, so the caller picks the charset when
	 * decoding, for example with new String(bytes, StandardCharsets.UTF_8). Decoding with the
	 * platform default can garble non-ASCII text if that default differs from the bytes' encoding.
	 */
	public static native byte[] FormatLagLongTxt(double value, int iFmt);
	public static native byte[] FormatLagLongTxtN(double value, int iFmt);
	public static native void FreeCompUserTree(long treePtr);
	public static native void FreeObjConvPlugin();
	/**
	 * The seven doubles in a row (lng, lat, dfRadius, dfWidth, dfHeight, dfStartAngle, dfEndAngle)
	 * cannot be told apart by type. An argument in the wrong slot still compiles, and only order
	 * carries meaning.
	 */
	public static native void GenShapeObj(long objPtr, double lng, double lat, double dfRadius, double dfWidth,
			double dfHeight, double dfStartAngle, double dfEndAngle, int iShapeType, byte[] name);
	public static native void GenTrackCircle(long objPtr, double lng, double lat, double dfRadius, byte[] name);
	/**
	 * Java accepts zero or negative iRows, iCols, dfCellW and dfCellH and passes them on
	 * unchanged.
	 */
	public static native void GenTrackGrid(long objPtr, double lng, double lat, double dfAngle, int iRows, int iCols,
			double dfCellW, double dfCellH, int iFlag, int iColor, byte[] name);
	public static native void GenTrackRect(long objPtr, double lng, double lat, double dfAngle, double dfW, double dfH,
			byte[] name);
	public static native void GenTrackSector(long objPtr, double lng, double lat, double dfRadius, double dfStartAngle,
			double dfEndAngle, byte[] name);
	/**
	 * The result is a 64-bit long, so a value above Integer.MAX_VALUE (2147483647) comes back
	 * intact, which an int result could not do.
	 */
	public static native long GetAllDataFileSize(String dir, String ext, int iFlag);
	public static native int GetAllInChinaFlag();
	public static native byte[] GetAlpha100ExtTxt(int iAlpha, boolean bFlag);
	public static native String GetAttaSharePrivilegeTxt(int iPrivilege);
	public static native long GetAttaSizeFromObjItem(long objPtr);
	public static native String GetAutoBakDirName();
	public static native VcMixDataInt1Txt2[] GetBatModifyResBmpInfo(int iType);
	public static native BbsObjArg GetBbsObjByString(byte[] txt);
	public static native long GetBthAddrLong(String addr);
	public static native String GetBthAddrTxt(long addr);
	public static native VcPoint64 GetCCiXmapYmap();
	public static native int GetCGCS2000PrjCode();
	public static native long GetCachedFndUserTreeData(long userId);
	public static native boolean GetCadDraw3dMode();
	public static native byte[] GetCgBuyOrderStatusStr(long orderPtr);
	public static native byte[] GetCgQuarterMapCloudScaleTxt(double scale);
	public static native long GetCgQuarterMapDateByVersion(int version);
	public static native VcCgQuarterMkNameList GetCgQuarterMkNameList();
	public static native String GetComboColorTxt(int iColor, int[] idx);
	public static native VcMyMixData GetCompGoMapType(int iType);
	public static native String GetCompLoginErrTxt(int err);
	public static native String GetCompMapCryptFlagTxt(int flag);
	public static native VcMyMixData GetCompOsDataObjList(long dataPtr, int iType, int[] count);
	public static native String GetCompOsDataSaveFlagTxt(int flag);
	public static native int GetCompUserDevStatus(long userId, long devId);
	public static native int GetCompUserImageInnerType(boolean bOnline, boolean bDev, int iType, int iStatus);
	public static native byte[] GetCreateStationErrInfo(int err);
	public static native VcCresdaFlowInfo[] GetCresdaFlowInfo();
	public static native VcCresdaOrder[] GetCresdaOrder(long userId, int iType);
	public static native byte[] GetCresdaOrderErrString(int err);
	public static native byte[] GetCresdaOrderStatusStr(long orderPtr);
	public static native int GetCrestaSateMaxLevelById(int id);
	public static native int GetCsvHandleStatus();
	public static native int GetCusMapHostIdx(String host);
	public static native String GetCusMapMenuTitle(int iMapId, int iIndex, int[] flag);
	public static native String GetCustomMapCfgErrTxt(int err);
	public static native String GetDateDayText(int day);
	public static native long GetDateFromHvdeByScale(long date, int iMapType, double scale, int[] version);
	public static native int GetDayBeginTime(int time);
	public static native VcObjConvPlugin[] GetDbObjConvPlugin();
	public static native byte[] GetDevData(long devId, int iType);
	public static native String GetDeviceTypeName(int iType);
	/**
	 * Being void, this method returns results only through dist and angle. The four coordinate
	 * doubles before them can be told apart by position alone.
	 */
	public static native void GetDistAngleLl(double lng1, double lat1, double lng2, double lat2, double[] dist,
			double[] angle, boolean bFlag);
	public static native int GetDownMgrMapType(int idx);
	/**
	 * obj is typed Object, so any reference compiles here, including arrays, boxed numbers or
	 * null. What native code accepts is checked only at run time.
	 */
	public static native long GetDstCmd(int iCmd, Object obj);
	/**
	 * The returned array's own length is exact for that array, and count is a separate value that
	 * Java does not compare with it.
	 */
	public static native int[] GetExtCoopMenuList(int[] count);
	public static native String GetExtDevTypeTxt1(int iType, int iSubType);
	public static native String GetExtDevUuidTxt(int iType, int iSubType);
	public static native int GetExtDevUuidValue(String uuid);
	public static native String GetFavStatusTxt(boolean bFav, int[] status, boolean bFlag);
	public static native byte[] GetFileCxImagePngBuf(byte[] filePath, int iW, int iH);
	public static native String GetFileIntTypeTxt(int iType);
	public static native byte[] GetFlowInfo();
	public static native byte[] GetFndMsgDirTxt(int iDir);
	public static native String GetFndNickText(long userId, boolean bShowId, boolean bFlag);
	public static native long GetFndTrackRelateSignItemPkg(int[] trackIds, int[] signIds, int iCount);
	public static native byte[] GetFullExtName(byte[] fileName, byte[] ext);
	public static native int GetGIntL();
	public static native VcCustomMap GetGeAuthDataFromString(byte[] txt, VcCustomMap customMap);
	public static native int GetHImagePicHash(long imagePtr, int idx);
	public static native boolean GetHighlightDis(double lng, double lat, double[] x, double[] y);
	public static native int GetHisTypeByMapType(int iMapType);
	public static native int GetHistoryVersionDataExtCnt();
	public static native VcHistoryVersionDataExt GetHistoryVersionDataExtInfo(long dataPtr, int idx);
	public static native String GetHistoryVersionDateText(long date, int iMapType, int iFlag, boolean bFlag);
	public static native byte[] GetHostAndUrlFromFullUrl(byte[] url);
	/**
	 * This pairs with SetIImportObj. Neither keeps Java state, so any value they share is held by
	 * the native library.
	 */
	public static native int GetIImportObj();
	public static native long GetIdByString(byte[] txt);
	public static native long GetIdWithPushInfo(long id, int iType);
	public static native int[] GetInnerMapLayerList();
	public static native String GetInnerMapLayerName(int idx);
	/**
	 * Java does not check iPerPage for zero. An integer division by zero in native code raises no
	 * ArithmeticException.
	 */
	public static native int GetItemPageCnt(int iCount, int iPerPage);
	public static native String GetJsonForMapObj(int iObjId);
	public static native byte[] GetLanguageUtf8(int iLang);
	public static native int GetLicenseVer();
	public static native String GetLocDevExpiredTxt();
	public static native String GetMacCodeString(VcMacVipInfo info);
	public static native String GetMacCodeText();
	public static native String GetMacVipAuthErrString(int err);
	public static native VcObjHashItem GetMainAttaItemTreeHash(int iGroupId);
	public static native String GetMapCoordCompassInfo(double lng, double lat);
	/**
	 * Any bytes native code stores in coordTxt, extTxt or nameTxt must fit the lengths the caller
	 * allocated, because a Java array's length is fixed at creation. values follows the same rule.
	 */
	public static native boolean GetMapCoordShowInfo(double lng, double lat, double alt, byte[] coordTxt, byte[] extTxt,
			double[] values, byte[] nameTxt);
	public static native String GetMapLevelTxt1(int level, boolean bFlag);
	public static native int GetMapObjListRelateObj(int[] ids, boolean[] flags, int[] relateIds, VcAttaSetInfo attaSetInfo);
	public static native String GetMapObjPropertyHeaderTxt(int iType, int idx);
	public static native String GetMapObjShowLevelTxt(int iMinLevel, int iMaxLevel);
	public static native String GetMapTrackAdvAttrInfoTxt(long advAttrPtr);
	public static native VcMapTrackExtStr GetMapTrackBufExtStr(int iTrackId);
	public static native byte[] GetMapTrackClass(int idx);
	public static native int GetMapTrackClassCnt();
	public static native byte[] GetMapTrackConbineInfo(int iTrackId, int iIndex, int iType);
	public static native int GetMapTrackConbineType(int[] ids, int[] types, int[] count);
	public static native String GetMapTrackCustomDataTxt(int iTrackId, int idx);
	/**
	 * iCount is not checked against points.length, and any element of points may be null.
	 */
	public static native byte[] GetMapTrackPointQuickTxt(boolean bFlag, VcMapTrackPoint[] points, int iCount, boolean bFlag2);
	public static native String GetMapTrackStyleTxt(int style);
	public static native int GetMapTypeBySdbIndex(int idx);
	public static native int GetMapTypeOptFlag(int iMapType, int iOpt);
	/**
	 * The returned byte[] gets its length when native code creates it. iLen is only an argument,
	 * and Java does not make the result match it.
	 */
	public static native byte[] GetMemDataByteArray(long dataPtr, int iLen);
	public static native String GetMerCoordType(int iType, boolean bFlag, boolean bFlag2);
	public static native String GetMercatorCoordName(int iType);
	/**
	 * The four GetMlEx methods differ only in their trailing parameters, byte[] param and long
	 * num. Separate names give four short-form symbols. Making them overloads would force the
	 * native side to use long names with signature suffixes.
	 */
	public static native byte[] GetMlEx(byte[] key);
	public static native byte[] GetMlExN(byte[] key, long num);
	public static native byte[] GetMlExP(byte[] key, byte[] param);
	public static native byte[] GetMlExPN(byte[] key, byte[] param, long num);
	/**
	 * Thirteen getters take the same long and differ only in return type. Java cannot check which
	 * one fits a given value, so picking the right one rests with the caller.
	 */
	public static native VcMsc3dLoopRotate GetMsc3dLoopRotate(long mscPtr);
	public static native VcMscAttaAudio GetMscAttaAudio(long mscPtr);
	public static native VcMscAttaImg GetMscAttaImg(long mscPtr);
	public static native VcMscAttaVideo GetMscAttaVideo(long mscPtr);
	public static native VcMscEmpty GetMscEmpty(long mscPtr);
	public static native VcMscHideObj GetMscHideObj(long mscPtr);
	public static native VcMscMap2Animate GetMscMap2Animate(long mscPtr);
	public static native VcMscMapAnimate GetMscMapAnimate(long mscPtr);
	public static native VcMscMvLl GetMscMvLl(long mscPtr);
	public static native VcMscSwitchMap GetMscSwitchMap(long mscPtr);
	public static native VcMscTextAnimatePop GetMscTextAnimatePop(long mscPtr);
	public static native VcMscTimeText GetMscTimeText(long mscPtr);
	public static native VcMscTrackAnimatePlay GetMscTrackAnimatePlay(long mscPtr);
	public static native VcObjConvPlugin[] GetMsgObjConvPlugin(long msgPtr);
	public static native VcUserCfgExt[] GetMsgObjUserCfgExt(long msgPtr, int iType);
	public static native String GetMultiLangFileName(int iLang);
	public static native String GetMultiLangReportTxt(int idx);
	public static native void GetNearlyGovCityArea(double lng, double lat, boolean bFlag, boolean bFlag2, int[] provinceId,
			int[] cityId, int[] areaId);
	public static native int[] GetNoInnerMap(long flag);
	public static native byte[] GetObOptTypeStr(int iType);
	public static native VcObjConvPlugin[] GetObjConvPlugin();
	public static native String GetObjConvPluginExt(VcObjConvPlugin plugin, int idx);
	public static native byte[] GetObjConvPluginTypeDesc(VcObjConvPlugin plugin);
	/**
	 * minLng, maxLng, minLat and maxLat are four separate double[] arrays. A caller reading
	 * element 0 of each must allocate each with at least one element.
	 */
	public static native void GetObjItemLngSize(long objPtr, double[] minLng, double[] maxLng, double[] minLat,
			double[] maxLat);
	public static native VcLatLngExt GetObjItemTreeBoxPoint(long objPtr, boolean bFlag);
	public static native VcPoint64 GetObjMapShapePoint(int iShapeId, int idx, int iFlag);
	public static native VcPoint64 GetObjMapTrackPoint(int iTrackId, int idx, int iFlag);
	/**
	 * Nothing in Java checks idx against GetObjectSignaturesSize, so an out-of-range index is
	 * passed straight to native code.
	 */
	public static native byte[] GetObjectSignatures(int idx);
	public static native boolean GetObjectSignaturesEndcodedIsEmpty();
	public static native byte[] GetObjectSignaturesEndcodedNewValue(byte[] value);
	public static native int GetObjectSignaturesSize();
	public static native int GetOhqPluginnObj();
	public static native String GetOvFileExt(int iType);
	public static native byte[] GetOvSuportExtTxt();
	public static native String GetOvUnitTypeTxt(int iType);
	public static native String GetOviCoinType(int iType, int iValue);
	public static native String GetOvobjDecodeErrTxt(int err);
	public static native String GetPathFileName(String path);
	public static native String GetPathNameExt(String path);
	public static native String GetPlayIntervText(int interv);
	public static native long GetPrevDateFromHvde(long date, int iMapType, long dataPtr, boolean bFlag, boolean bFlag2);
	/**
	 * With no arguments and no return value, any effect of this call is on native-side state or
	 * outside the process, and nothing comes back to Java.
	 */
	public static native void GetPrice();
	public static native VcCgQuarterBuyInfo GetPriceAndCloud(boolean bFlag, int iType);
	public static native int GetPrjCodeByLng(double lng);
	/**
	 * lngs, lats and alts are separate arrays whose lengths Java does not compare. dfStep is
	 * passed unchanged, even when it is zero or negative.
	 */
	public static native byte[] GetProfileLl(double dfStep, double[] lngs, double[] lats, double[] alts, VcLatLngExt llExt);
	public static native VcProjArgs GetProjArgs(int iPrjCode);
	public static native byte[] GetQRcodeImageZbarTxt(byte[] img);
	public static native String GetQuickFavSignTxt(int idx);
	public static native String GetQunSpaceTxt(int size);
	public static native boolean GetRecord();
	/**
	 * ch is one UTF-16 code unit passed as an unsigned 16-bit jchar, so a character outside the
	 * Basic Multilingual Plane, such as U+1F600, cannot be passed as a single ch. count is signed
	 * and may arrive negative.
	 */
	public static native byte[] GetRepetitionTxt(char ch, int count);
	/**
	 * r, g and b are full ints, and nothing on the Java side clamps or masks values outside 0 to
	 * 255.
	 */
	public static native int GetRgb(int r, int g, int b);
	public static native VcCresdaSateItem[] GetSateName();
	public static native String GetSaveFndTrackErr(int err);
	public static native String GetSendObjAttaDataErrInfo(int err, long attaId);
	public static native String GetShapeFillTypeTxt(int iType);
	public static native String GetShapeReportHeaderTxt(int idx);
	public static native boolean GetShowScanUnloadTip();
	public static native VcShpSet GetShpDbfParam(String filePath);
	public static native VcMercatorArgv GetShpProjParamMer(String filePath, byte[] prjTxt);
	public static native int[] GetSign2Dist(int iSignId, double dist);
	public static native int GetSignAttaIconIndex(long attaPtr);
	public static native byte[] GetSignAttaOverlayImg(int idx);
	public static native String GetSignAttaSortTypeName(int iType, boolean bFlag);
	public static native long GetSignAttachMgrTree();
	public static native String GetSignIconDetailReportHeaderTxt(int idx);
	public static native long GetSignIconDictImageKey(int iIcon, int iFlag);
	public static native String GetSignIconTypeTxt(int iType);
	public static native byte[] GetSignObjTypeName(int iType);
	public static native String GetSignPicNumTxt(int num);
	public static native long[] GetSignRelateAttaFromObjItem(long objPtr, long[] count);
	public static native int GetSlideMode();
	public static native boolean GetSrvMsgObjItem(long msgPtr, long objPtr, int iFlag);
	public static native String GetStrAuth(long id, int iType);
	public static native int[] GetSupportedLanguages();
	public static native String GetSyncRuncodeTxt(int code);
	public static native String GetSysFontDir();
	public static native String GetSysmapLayerName(int idx);
	public static native VcTemplateCusMap[] GetTemplateCustomMapList();
	public static native int[] GetTimeDateInfo(long time);
	public static native String GetTimeSecText(int sec);
	public static native byte[] GetTopographicSegGridTxt(int iType);
	public static native String GetTrackInterruptDayTxt(int day);
	public static native String GetTrackReportHeaderTxt(int idx, long flag);
	public static native String GetTrackReportItemTxt(long trackPtr, VcMapTrackAdvAttr advAttr, int idx, boolean bFlag);
	public static native void GetTrackStation(VcTrackStationSet stationSet);
	public static native String GetTransferDataInfo(int[] values);
	public static native String GetUrlOmapPay(int iType, String param);
	public static native String GetUrlAldadorHomepage();
	public static native VcUserCfgExt[] GetUserCfgByMsg(int[] count, long msgPtr, int iType);
	public static native String GetUserDevEventType(int iType);
	public static native String GetVipLevelName(int level);
	public static native VcVipSnRec GetVipSnRec(long sn);
	public static native String GetVipTypeName(int iType, int level, boolean bFlag);
	public static native byte[] GetVipsnUpgradeErrString(int err, VcVipSnRec rec);
	public static native String GetVolAlt();
	public static native VcWebPlugin GetWebPlugin(long pluginPtr);
	public static native VcWebPlugin GetWebPluginFromDir(byte[] dir, int[] err);
	public static native long GetfpPlugin(byte[] name);
	public static native String GetgUserDevRailFlagText(int flag);
	public static native void GoogleLlToRealL(VcLatLng ll);
	public static native boolean GpsDevCountCsvEncode(String filePath, int iCount, VcGpsDevCount[] counts);
	public static native boolean GpxFileDecodeTiny(byte[] filePath, int iFlag, long objPtr);
	public static native int HotedTypeToObjType(int iHotType);
	public static native byte[] Hstrsetreplace(byte[] txt);
	public static native String HttpGeocode(double lng, double lat, int iType, int iLang);
	public static native long HvdeTimeToRealSec(long time);
	/**
	 * Underscores in a method name are escaped as _1 in the JNI symbol, so this binds to
	 * Java_com_aldador_ovitalMap_JNIOCommon_IDC_1BTN_1NAME_1RULE. The other IDC_ methods,
	 * IS_CMM_TYPE_MAP and hbase64_decode_new follow the same rule.
	 */
	public static native int IDC_BTN_NAME_RULE();
	/**
	 * Each IDC_ method takes nothing and returns an int from native code. Java does not treat
	 * these as compile-time constants, so they cannot serve as switch case labels, and every read
	 * is a native call.
	 */
	public static native int IDC_CK_BMC_NAME();
	public static native int IDC_CK_BMC_SHAPE_AREA_ALPHA();
	public static native int IDC_CK_BMC_SHAPE_AREA_CLR();
	public static native int IDC_CK_BMC_SHAPE_LINE_ALPHA();
	public static native int IDC_CK_BMC_SHAPE_LINE_CLR();
	public static native int IDC_CK_BMC_SHAPE_LINE_WIDTH();
	public static native int IDC_CK_BMC_SHAPE_SHOW_PROJ();
	public static native boolean IS_CMM_TYPE_MAP(int iMapType);
	public static native long[] ImportMacListFromCSV(byte[] filePath);
	public static native void InitCadTool(int iW, int iH);
	public static native String InitConvPluginHtml(VcObjConvPlugin plugin, int iType);
	public static native VcCustomMap InitCustomMap(int iMapType);
	public static native String InitDialog(int iDialogId);
	public static native VcMercatorArgv InitMercatorArgv(boolean bFlag);
	public static native void InitModelCalValue();
	public static native void InitMpi();
	public static native int InitOhqPlugin(long pluginPtr);
	/**
	 * Void with one object argument, so any setup can reach the caller only through changes to
	 * cfg's fields.
	 */
	public static native void InitPlaneCoordCfg(VcPlaneCoordCfg cfg);
	public static native void InitSignAttaOverlay(VcSignAttaOverlay overlay);
	public static native void InitSplitViewSet(VcSplitViewSet set, boolean bFlag);
	public static native boolean InitStDraw();
	public static native boolean IsAudioExt(byte[] ext);
	public static native boolean IsDebugCompile();
	public static native boolean IsDef64();
	public static native boolean IsDefaultOvCoord(VcOvCoordCenter coordCenter);
	public static native boolean IsDeviceTimeErr();
	public static native boolean IsDirInclusionRelation(byte[] dir1, byte[] dir2);
	/**
	 * count is separate from list, and Java does not check count against list.length.
	 */
	public static native boolean IsDwordInList(int value, int[] list, int count);
	public static native boolean IsDxfBoxMillimeterUnit();
	public static native boolean IsEmailAddr(byte[] addr);
	public static native boolean IsFileCanRead(String filePath);
	public static native boolean IsFileCanWrite(String filePath);
	public static native int IsFontHasTxt(String fontPath, String txt);
	public static native boolean IsFreeQun(VcUserQunInfo qunInfo);
	public static native boolean IsGroupItemAllAtta(long groupPtr);
	public static native boolean IsHtmlExt(byte[] ext);
	public static native boolean IsImageExt(byte[] ext, boolean bFlag);
	public static native boolean IsLlInRange(double lng, double lat);
	public static native boolean IsLoadObject();
	public static native boolean IsLoginWithDbgUser(boolean bFlag);
	public static native int IsMapObjBufModifyNameExceed(VcNameRuleModifty rule);
	public static native boolean IsNeedAnonymity(int iType, long id);
	public static native boolean IsObjItemBufTypeOk(long objPtr, int iType);
	public static native boolean IsOfficeExt(byte[] ext);
	public static native boolean IsOviCoinType(int iType);
	public static native boolean IsPdfExt(byte[] ext);
	public static native boolean IsSameDev(byte[] path1, byte[] path2);
	public static native boolean IsSameFile(String path1, String path2);
	public static native boolean IsShowBatModifyResBmpItem(int iType, int iSubType, int idx);
	public static native boolean IsShowTimeAndCloud();
	public static native boolean IsSimpSignTxt(VcMapSign sign);
	public static native boolean IsSpeexExt(byte[] ext);
	public static native boolean IsTimeSameDay(long time1, long time2);
	public static native boolean IsTrackHasAlt(int iTrackId, VcObjItem item);
	public static native boolean IsTrackTypeValid(int iTrackId, VcObjItem item);
	public static native boolean IsTxtExt(byte[] ext);
	public static native boolean IsVideoExt(byte[] ext);
	public static native int JsonFileDecode(String filePath, long objPtr);
	public static native int JudgeGetLatlgnNumber(byte[] txt, VcLatLngLr llLr);
	public static native byte[] KeepRatioScaleImg1(byte[] img, int iSize, boolean bFlag);
	public static native boolean KmlFileManualDecodeTiny(byte[] filePath, long objPtr, int iFlag);
	public static native boolean KmzFileDecode(byte[] filePath, long objPtr);
	public static native byte[] LatLng2KCode(double lng, double lat);
	public static native VcOExifInfo LoadFileExif(String filePath);
	public static native byte[] LoadObjectSignature(byte[] data, boolean bFlag);
	public static native void LoadOsmFile(String filePath, long objPtr, VcOsmConfig config);
	public static native void LoadSysCoordToPlaneCoordCfg(VcPlaneCoordCfg cfg, int idx);
	public static native long LoadTrackAdvAttrFromFileP(String filePath);
	public static native String LocalCfgSltMakeListFndMsg(long[] ids, int[] count);
	public static native void MakeBaseImg(VcMapTrack track, long objPtr, int iType, long imgPtr, int iImgW, int iImgH,
			int iLevel, int iColor, boolean bFlag, int dpi, boolean bFlag2);
	public static native byte[] MakeBlueBoxNumber(int num, int iSize);
	/**
	 * Both methods take the same six ints, but MakeDateTime returns an int and this method a long.
	 * Only the long form can return a value above 2147483647.
	 */
	public static native long MakeDateLongTime(int year, int month, int day, int hour, int minute, int second);
	public static native int MakeDateTime(int year, int month, int day, int hour, int minute, int second);
	public static native long MakeMapScript(byte[] script);
	public static native String MakeMapXmlTxt(int iMapId);
	public static native long MakeOsCloudPasswdKey(String passwd);
	public static native String MakeShpCommentTempl();
	public static native byte[] MakeTextAlphaImage(String txt, int iSize, int iColor);
	public static native byte[] ManualBakObjFile(String name, int iFlag, int[] err);
	/**
	 * ids, types and result are separate arrays, and Java ties their lengths neither to iCount nor
	 * to one another.
	 */
	public static native int MapTrackConbine(int[] ids, int iCount, int[] types, int[] result, boolean bFlag, int iType);
	public static native byte[] MemToDataByteArray(VcMemData memData);
	/**
	 * Nothing on the Java side checks indexes for duplicates, order or range before the native
	 * call.
	 */
	public static native boolean MoveGroupItemByIndex(int[] indexes, boolean bUp);
	public static native boolean MoveItemToGroup(long[] items, int iGroupId);
	public static native String MyFmtAltitudeTxt(double alt, int iUnit);
	public static native String MyFmtLengthTxt(double len, int iUnit);
	public static native String MyFmtSpeedTxt(double speed, int iUnit);
	public static native long MyGetGeHistoryDateFilterSec(boolean bFlag, int iType);
	public static native void MyLoadObject();
	/**
	 * passwd goes over as raw bytes, so the caller decides its encoding. The same holds for
	 * OvobjDecodeF.
	 */
	public static native int MyOvobjFileDecode(byte[] filePath, long objPtr, byte[] passwd, int iFlag, boolean bFlag,
			int[] err);
	public static native void MyRepairDatabase(int iFlag);
	public static native void MySetGeHistoryDateFilterSec(boolean bFlag, long sec, int iType);
	public static native VcMercatorArgv Mycomputetmerclon2(double dfLeft, double dfTop, double dfScaleX, double dfScaleY);
	/**
	 * In the first two variants, objs and iCount are passed separately, and Java ties neither to
	 * the other.
	 */
	public static native int NamedSaveMapSaBuf(byte[] name, long[] objs, int iCount, int iFlag);
	public static native int NamedSaveMapSaBuf1(long objPtr, long groupPtr, byte[] name, long[] objs, int iCount, int iFlag,
			boolean bFlag);
	public static native int NamedSaveMapSaBuf2(byte[] name, int iType, byte[] buf, long[] result);
	public static native long NewCommentTemplateP(VcCommentTemplate template);
	public static native long NewCompUserTree(boolean bFlag);
	public static native long NewCustomMapP(VcCustomMap customMap);
	public static native long NewListGroupItem(int[] ids, String name, boolean bFlag);
	public static native long NewLocalGroupTree(boolean bFlag, long groupPtr, boolean bFlag2);
	public static native long NewLocalUserTree(boolean bFlag, int iType);
	public static native long NewMercatorArgvExtP(VcMercatorArgvExt merArgvExt);
	public static native long NewObjItemP(VcObjItem item);
	public static native long NewOvRelateProjP(VcOvRelateProj relateProj);
	public static native long NewOvRelatePtP(VcCadCoordAdj coordAdj);
	public static native long NewShapeShowProjP(VcShapeShowProj showProj);
	public static native boolean ObjConvPluginExport(int[] ids, int iCount, byte[] filePath);
	public static native void ObjConvPluginFwrite(byte[] data);
	public static native VcObjConvPlugin ObjConvPluginImportOvocj(byte[] filePath, int[] err);
	/**
	 * The returned array carries its own length, which bounds any Java loop over it whatever
	 * native code stores in count.
	 */
	public static native VcObjConvPlugin[] ObjConvPluginImportOvocp(byte[] filePath, int[] err, long[] count);
	public static native void ObjConvPluginJsonTOMapObject(byte[] json, int iType);
	public static native String ObjConvPluginMakeListFndMsg(long[] ids, int[] count);
	public static native boolean ObjectSignaturesIsEmpty();
	public static native void OmapAngleToCad(double[] x, double[] y);
	public static native int OvcadItemFileRead(byte[] filePath, long objPtr);
	public static native int OvobjDecodeF(long objPtr, byte[] filePath, byte[] passwd);
	/**
	 * Here passwd is a String that native code converts itself, while the decode methods take
	 * passwd as bytes. A non-ASCII password yields the same bytes on both sides only when the
	 * caller's byte[] encoding matches the native conversion of this String.
	 */
	public static native boolean OvobjEncodeF(String filePath, long objPtr, String passwd);
	public static native boolean OziFileDecode(byte[] filePath, long objPtr);
	/**
	 * ParseLatLongM and ParseLatLongS return nothing, so the parts come back only through the
	 * int[] arrays. Each array needs at least one element for a caller that reads element 0.
	 */
	public static native void ParseLatLongM(double value, int[] deg, int[] min, int[] minFrac);
	public static native void ParseLatLongS(double value, int[] deg, int[] min, int[] sec, int[] secFrac);
	public static native VcCustomMap ParseQRcodeAddCusMap(String txt);
	public static native int ParseQRcodeGeObj(byte[] pzSrcUrl);
	public static native boolean ParseSrvMsgQunInfo(byte[] txt, long[] qunId, long[] userId);
	public static native void ParseUtmCoord(double value, int[] zone, int[] hemisphere, int[] x, int[] y);
	public static native int PolylineDecodeMapTrack(byte[] txt, int iPrecision, int iFlag);
	/**
	 * iLen is passed apart from buf, and Java does not check it against buf.length.
	 */
	public static native String PrintHexBuf(byte[] buf, int iLen);
	/**
	 * This double[] form and the VcLatLng form on the next line are both void. Each can deliver
	 * its result only by writing into the array or object passed, and this form relies on the
	 * caller supplying enough elements.
	 */
	public static native void RealLlToGoogle(double[] ll);
	public static native void RealLlToGoogleL(VcLatLng ll);
	public static native void RefreshAttachTree(int iFlag);
	public static native void ReqCreFlowInfoFromSrv();
	/**
	 * The six ints in a row (x, y, w, h, iScreenW, iScreenH) share one type, so a call with w and
	 * h swapped compiles unchanged.
	 */
	public static native void ResetCadToolSize(int x, int y, int w, int h, int iScreenW, int iScreenH);
	public static native void ResetMouseMoveSlideValue();
	public static native void ResetSlideMode();
	public static native void SaveCachedFndUserTreeData(long userId);
	public static native int SaveCompOsDataAtta(long dataPtr);
	public static native boolean SaveCustomMapByTemplate(int[] ids);
	public static native byte[] SaveObjectSignature(byte[] data, int idx, boolean bFlag);
	public static native boolean SaveToDwg(String filePath, int[] ids, int[] types, int iVersion);
	public static native boolean SaveToDxf(String filePath, int[] ids, int[] types);
	public static native boolean SaveToOvCad(String filePath);
	public static native boolean SaveTrackAdvAttrToFile(String filePath, long advAttrPtr);
	public static native void SaveUserCfgInfo(long cfgPtr, int iType, boolean bFlag);
	public static native void SetAutoSaveSignature(boolean bAuto);
	/**
	 * The setter takes a VcPoint64 plus two longs, while GetCCiXmapYmap returns only a VcPoint64.
	 * Whatever the two longs set cannot come back through that getter's return value alone.
	 */
	public static native void SetCCiXmapYmap(VcPoint64 pt, long xmap, long ymap);
	public static native boolean SetCadDraw3dMode(boolean b3d);
	public static native void SetDxfObjItemMainBox();
	public static native void SetIImportObj(int value);
	public static native boolean SetMapObjTmpShowState(int iObjId, int iType, boolean bShow);
	public static native void SetMapTrackExtStr1(VcMapTrackExtStr extStr, VcMapTrackAdvAttr advAttr, int iIndex, int iType,
			int iFlag, int iColor, int iWidth);
	public static native void SetObjConvPlugin();
	public static native VcObjConvPlugin[] SetObjConvPluginData(long msgPtr, VcObjConvPlugin plugin, boolean[] flags,
			boolean bFlag, int iType);
	public static native long SetObjItemMeterUint(long objPtr);
	public static native void SetOvobjDecodeExit(int iExit);
	public static native boolean SetRecord(boolean bRecord);
	public static native void SetShowTimeAndCloud(boolean bShowTime, boolean bShowCloud);
	public static native void SetSlideMode(int iMode, VcPoint pt);
	/**
	 * Like SetSlideMode, this takes iMode first but gives the point as two ints and two doubles
	 * instead of a VcPoint. It binds to its own native function.
	 */
	public static native void SetSlideModeRv(int iMode, int x, int y, double dfX, double dfY);
	public static native void SetSplitViewSet(VcSplitViewSet set);
	public static native int SetTreeAttaNameExt(int iAttaId, byte[] name, byte[] ext);
	public static native boolean ShapeDetailCsvEncode(String filePath, int iShapeId, int iFlag);
	public static native boolean ShapeReportCsvEncode(String filePath, int iCount, long objPtr, int[] cols);
	public static native boolean ShpFileDecode(String filePath, long objPtr, int iFlag, VcMercatorArgv merArgv,
			VcShpSet shpSet, VcMixDataIntTxt mixData);
	public static native boolean SignIconDetailReportCsvEncode(String filePath, int iCount, VcGroupSignIconDetail detail,
			int[] cols);
	public static native byte[] SortJson(byte[] json);
	public static native byte[] SpeexDecodeBuf(byte[] data);
	public static native boolean SpeexDecodeFile(byte[] srcPath, byte[] dstPath);
	public static native boolean SpeexEncodeFile(byte[] srcPath, byte[] dstPath);
	public static native double StandrandAngle(double angle, double dfBase, boolean bFlag);
	public static native String StartCal(int iType, double value);
	public static native byte[] SwapMapTrackPointQuickTxtCoord(byte[] txt);
	/**
	 * The conversion runs in native code, so its results are not guaranteed to match
	 * Math.toDegrees or Math.toRadians bit for bit.
	 */
	public static native double ToDeg(double rad);
	public static native double ToRad(double deg);
	public static native boolean TrackPointCsvEncode(String filePath, int iTrackId, long objPtr);
	public static native boolean TrackProfileCsvEncode(String filePath, int iTrackId, long objPtr, int iStep, int iFlag);
	public static native boolean TrackReportCsvEncode(String filePath, int iCount, long objPtr, long flag, int[] cols);
	public static native boolean Txt2FileDecode(String filePath, long objPtr, VcPlaneCoordCfg cfg, int[] cols, int iColCount,
			int iFlag);
	public static native VcTxt2FileHdr Txt2FileHdrGet(String filePath);
	public static native int TxtCoordConvert(byte[] src, byte[] dst, VcMercatorArgv merArgv);
	/**
	 * usec is a signed 32-bit int, so its largest value is 2147483647, and a negative value passes
	 * through unchanged. The calling Java thread stays inside the native call until it returns.
	 */
	public static native void USLEEP(int usec);
	public static native void ZoomCadMap(VcPoint pt, boolean bZoomIn);
	public static native void ZoomCadMap2(VcPoint pt, double scale);
	/**
	 * atof and atoi take Strings that native code converts, while batof and batoi take bytes the
	 * caller has already encoded. The same text can therefore reach the two pairs as different
	 * bytes.
	 */
	public static native double atof(String txt);
	public static native int atoi(String txt);
	public static native double batof(byte[] txt);
	public static native int batoi(byte[] txt);
	public static native long checkCusMap(int[] ids);
	/**
	 * The double is converted in native code, so Java's (int) cast rules do not apply: NaN does
	 * not become 0, and values do not saturate at Integer.MIN_VALUE or MAX_VALUE. Out-of-range
	 * input gets whatever the native conversion does.
	 */
	public static native int d2i(double value);
	public static native String doGenMeasureTrack(VcMapSign[] signs, int[] err);
	public static native String hBase64EncodeTxt2(String txt);
	public static native int hGetFileModifyTime(String filePath);
	public static native String hGetRelativePath(String path, String basePath);
	public static native int hIsFileExist(String filePath);
	/**
	 * hatoi64 and hatoll both return long, but one takes byte[] and the other a String. hatou
	 * returns a signed int, so a result with the top bit set reads as negative in Java.
	 */
	public static native long hatoi64(byte[] txt);
	public static native long hatoll(String txt);
	public static native int hatou(byte[] txt);
	public static native String hbase64_decode_new(String txt);
	public static native String hdtoa(double value);
	public static native String hfmtbytes(long bytes);
	public static native String hfmtbytes2(long bytes, boolean bFlag);
	public static native byte[] hfmtdatetime(long time, byte[] fmt);
	public static native String hfmtnum(int num);
	public static native long hgetfilelen64(byte[] filePath);
	public static native int hgetfiletime(String filePath);
	/**
	 * ip and hstoip's result are signed ints, so any 32-bit pattern with the top bit set is
	 * negative in Java. For example, 0xC0000000 prints as -1073741824, and Integer.toUnsignedLong
	 * gives back 3221225472.
	 */
	public static native byte[] hiptos(int ip);
	public static native byte[] hreadfile(byte[] filePath);
	/**
	 * Besides returning a long, this reports a second value through len. A Java array cannot grow,
	 * so the caller must allocate len with room for what native code stores.
	 */
	public static native long hreadfile1(byte[] filePath, long[] len);
	public static native int hstoip(byte[] ip);
	public static native boolean hstrhcharset(String txt, String charset);
	/**
	 * The result is a signed 32-bit int, so no value above 2147483647 can come back through it.
	 */
	public static native int htime();
	public static native boolean hwritefile(String filePath, long dataPtr, int iLen);
	/**
	 * hwritefile2 and hwritefile3 have identical parameter lists (String, byte[]), so they can
	 * differ only in native behaviour, and their signatures give no hint which to call.
	 */
	public static native boolean hwritefile2(String filePath, byte[] data);
	public static native boolean hwritefile3(String filePath, byte[] data);
}
