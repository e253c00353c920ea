/*
 * Declares the Java half of a JNI binding: every method is static and native, so each call passes
 * straight into compiled C code with no Java body in between. Values cross the boundary in three
 * ways: primitives and byte arrays going in, primitive arrays that native code can fill in place,
 * and Java objects such as VcObjHashItem, or arrays of result classes, that native code reads or
 * builds. The class declares no fields. Any state that links one call to the next therefore lives
 * in native memory, and nothing in Java enforces an order between calls.
 */
package com.aldador.aldadorMap;

/**
 * Holds only static native entry points, so it is never instantiated, and abstract keeps new from
 * being used. Each method binds by name to a C symbol of the form
 * Java_com_aldador_aldadorMap_JNIOMapLib_<method>, for example
 * Java_com_aldador_aldadorMap_JNIOMapLib_InitOmap. Renaming a method, this class or its package
 * therefore breaks the link, and the first call throws UnsatisfiedLinkError. Calling any method
 * before the native library has been loaded throws the same error.
 */
public abstract class JNIOMapLib {
	/**
	 * The directory paths arrive as byte[] rather than String, so native code receives the raw
	 * bytes as a jbyteArray with no charset conversion; the caller picks the encoding, for example
	 * through getBytes. Because context2 is typed Object, any reference compiles here, and only
	 * the native side decides what it accepts.
	 */
	public static native void InitOmap( Object context2,long lpfnSetLayerShowWndCallBack,
			int nScreenWidth,int nScreenHeight, int nDpi,int nMapType,byte[] lpCurDir,byte[] lpDataDir,
			int nLocalLangID,boolean isTw);  //初始化地图库
	/**
	 * The three int arrays can act as outputs: Java passes array references, so native code may
	 * write elements that the caller reads after the call returns, which plain int parameters
	 * cannot do. A one-element array such as new int[1] is enough to receive one value, read back
	 * from index 0. The C-style form int lpSize[] is the same type as int[] lpSize.
	 */
	public static native int  GetMap2(int clsNo, int lv, int memType,int cutID,
			byte[] lpMemData, boolean bAlloc, int lpSize[], int lpSize2[], int lpRetLl[]); // 获取地图数据
	/**
	 * The long arguments travel as raw 64-bit values that Java never interprets. The garbage
	 * collector does not track whatever they refer to, so it has to stay valid on the native side
	 * for as long as native code uses it.
	 */
	public static native  void SetTmpMapSign(long lpMs,long lpGpsPt,int nGpsAngle,int nSignUnitId,
			double nScale,int nRUnitId,int nRUnitAngle,int nRUnitStatus,boolean bSameDirectionAsScreen); 		
	public static native  void SetTmpMapTrack( long lpTkUnit,long lpMs,int nTms,int nSignUnitId,
			double nScale,boolean bFixCenter,boolean bTmpMsRecRotate,int nBitDeg,boolean bTwoPt );
	public static native  void SetMapDirectionsPoint(int nDirType,double lat, double lng, 
    		int x, int y,boolean bRefresh);
	public static native  void SetMapDirectionsVia(int nDirType,double lat, double lng, 
			int nDstIndex, int nDstType,boolean bRefresh);
	public static native  int AddMapDirectionsVia(double lat, double lng, 
			int nDstIndex, int nDstType,boolean bRefresh);
	public static native  void DelMapDirectionsVia(int nDirType,int nDstIndex, int nDstType);
	public static native  int  GetMapDirections();
	public static native  int  GetMapDirectionsMode();
	public static native  void SetMapDirectionsMode(int nDirType,boolean bOnlyFirst);
	public static native  int getSolarMonthDays(int year, int month);
	public static native  int getWeekDay(int y, int m, int d);
	/**
	 * The byte[][] result reaches Java as an object array whose elements are byte arrays. bSystem
	 * and result_len are allocated by the caller and may be filled by native code, which alone
	 * sets how many elements it needs.
	 */
	public static native  byte[][] getCalendarInfo(int year,int month,int day, boolean bSystem[],int result_len[]);
	public static native  void DbAddUser(boolean tel, boolean email,boolean frist, int utype);
	public static native  void DbResetSrhHistory();
	/**
	 * Native code has to build these LocalUser objects through JNI, finding the class and its
	 * members by name. Renaming that class or its fields can therefore break the call at run time
	 * rather than at compile time. The same holds for every Java class this file passes in or gets
	 * back.
	 */
	public static native  LocalUser[] DbGetUserList(int max_count);
	public static native  SrhHistory[] DbGetSrhHistory(int list,int max_count);
	public static native  void DbCleanBbsCache();
	/**
	 * Coordinates here are float, unlike the double used elsewhere. A float has a 24-bit mantissa,
	 * so for a longitude between 64 and 128 the step between representable values is 2^-17, about
	 * 7.6e-6 degrees, roughly 0.85 m at the equator.
	 */
	public static native  void DbSaveLatlng(byte[] addr,float lat, float lng, float mpp);
	/**
	 * latlng is an output array that native code can fill, presumably with the float values saved
	 * by DbSaveLatlng. The int return is separate from it.
	 */
	public static native  int DbGetLatlng(byte[] addr,float latlng[]);
	public static native  byte[] DbGetAdvert();
	public static native  boolean CheckLsfdNameLen(long namelen);
	public static native  boolean GetSearchClassNext(int cls_id,int nLv,int nDstLv,int nZoomScale);
	public static native  boolean IsPointInBox(double lat, double lng,boolean bAddr,VcMercatorArgv mpv);
	/**
	 * The password travels as a byte[]. The caller can overwrite that array once the call returns,
	 * which is not possible with an immutable String.
	 */
	public static native  boolean CheckLoginPwd(byte[] password);
	public static native  int GetBlankImg(byte[] memfile);
	public static native  BbsTree[] DbGetBbsTree(int area[]);
	public static native  BbsContentV1[] DbGetBbsContent(long ctiID,int snID,int count);
	public static native  BbsTitle[] DbGetBbsTitle(long tiID,int snID,int count,int area);
	public static native  boolean SendObjHashInfoOrCmd(VcObjHashItem poi,int cmd,long pName);
	public static native  boolean SendAttaHashInfoOrCmd(VcObjHashItem item,int ca,long pName,int cmd);
	public static native  boolean SendAttaHashInfo2(VcObjHashItem item,int ca,long pName);
	public static native  int SendAttaHashInfo(VcObjHashItem item,boolean is_all,int ca, int start,int cmd,long param);

	public static native  boolean SendObjHashInfo2(VcObjHashItem poi,int cmd,  long param);
	/**
	 * No method in this class is overloaded, so the JVM can bind each one through its short symbol
	 * name. Adding an overload, for example a second SendObjHashInfo, would require native symbols
	 * that end in the encoded argument signature. A method name containing an underscore would be
	 * escaped as _1 in its symbol; no current name contains one.
	 */
	public static native  boolean SendObjHashInfo(VcObjHashItem poi,boolean is_all,int ca, 
			int include_depth, boolean bGetAtta, 
			int start,int cmd,  long param);
    public static native  int SendBbsReply(long param1, byte[] title,long param2);
    public static native  boolean SendObjHashInfo3(VcObjHashItem poi_org,VcObjHashItem poi,int del_old_atta,long pName);
    public static native  int DebugLevel(boolean bEnable, int nDebugLevel);
    public static native  long CalcSpeed(long ms);
    public static native  int StartNavi(int rd_id);
    public static native  void StopNavi();
    public static native  boolean MemcmpOdi(VcOstDevInfo dev_found[],long search_addr,int size);
    public static native  void CleanTmpLayerMap();
    public static native  int SendAddUnitCmd(UnitAdd ua);
    public static native  void DelUnitTrack(long uid);
    public static native  long InitDir(byte[] fullpath, boolean bBlankImg,long RetGeo);
    public static native  void SetTtlTestFlag(int cmdIndex,long lpBuf);
    public static native  int SyncObjHashItem(VcObjHashItem poi,VcObjHashItem poi_found,VcObjHashItem poi_in_addr,
    		byte[] addr_name,int nCA,int nNewSaveC,boolean bCrOrDel,boolean bMergeSrv);
    public static native  long MakeMacID(byte[] mac);
    public static native  boolean GetHighLightIndex(int[] pos);
    public static native  SearchClass GetSearchClassResult();
    public static native  byte[][]GetSelectedAreaInfo(int[] res,int cls_id_busi);
    public static native  byte[] GetHttpGetBaseStation(byte[] param,int info_type);
    public static native  void SetStopGetBaseStation();
    public static native  boolean SetSelectedAreaInfo(int[] res);
    public static native  int GetSearchClassL(int class_id,byte[] cls_name,long cls_name_pinyin,
    		long adver,int lat,int lng,long LatLngOffset);
	public static native  VcSrhObjItem[] GetSrhAttaItemList(VcObjHashItem poi,
			VcObjHashItem poi_attachee,long keyUtf8,boolean bPhonetic,int site,int OutCount);
	public static native  VcSrhObjItem[] GetSrhObjItemList(VcObjHashItem poi,
			VcObjHashItem poi_attachee,long keyUtf8,boolean bPhonetic,int site,int OutCount);
	public static native  VcSrhObjItem[] GetSrhObjItemList2(VcObjHashItem poi,
			VcObjHashItem poi_attachee,VcObjHashItem poi_exclude,
			long keyUtf8,boolean bPhonetic,int site,int OutCount,
			int self_search_flag_start_depth);
	public static native VcSrhObjItem[] GetSrhObjItemAndAttaItemList(VcObjHashItem poi_and,
			VcObjHashItem poi_and_attachee,
			VcObjHashItem poi_or,
			VcObjHashItem poi_or_attachee,
			long keyUtf8,int site,int OutCount);
	
	
	/**
	 * Each callback is passed as a plain long, not as a Java object. Java therefore neither
	 * type-checks it nor keeps anything reachable through it, and the value reaches native code
	 * unchanged.
	 */
	public static native  void SetCmdCallbackL(int cmd,boolean bV2, int context, long lpCallback);
	public static native  void SetCmdCallbackOst(int cmd,boolean bMultiOst, int pcio,long param,long lpCallback);
	public static native  void SetCmdCallbackOsa(int cmd,boolean bMultiOsa, int pcio,long param,long lpCallback);
	public static native  void SetCompCmdCallbackL(int cmd,boolean bV2, int context, long lpCallback);
	public static native  void SetNoCmdCallbackL(int cmd,boolean bV2, long lpCallback);
	/**
	 * pcio is an int here and in SendCmd but a long in SendDelUnitCmd. A value held as a long must
	 * be narrowed to pass here, and narrowing keeps only its low 32 bits.
	 */
	public static native  int SendCommand(int cmd,int pcio, int pfds);
	public static native  void SendCmd(int cmd,int pcio, long param1,int param2,long lpCallback);
	public static native  long SendGetNewVersionDateCmd(int cmd,int nType,int nLocalVer);
	public static native  void StartConnect(VcReqDirectConnFnd lprdc,boolean bSrc,long lpCallback);
	public static native  void StartTransfer(VcReqDirectConnFnd lprdc,boolean bSrc,long lpCallback);
	public static native  void StartDeviceP2p( long lpRdc, long lpCallback );
	public static native  void EndFindDevice( long lpContext );
	public static native  void SetEndSend(long lpSend);
	public static native  int SendBbsTitle(int id,byte[] title,byte[] content,long lpSend);
	public static native  int SendGetBbsContent(long id,int sn,int count);
	/**
	 * This id is an int, while DbGetBbsTitle takes a long tiID. A long cast to int keeps only its
	 * low 32 bits, so 4294967297L would arrive as 1.
	 */
	public static native  int SendGetBbsTitle(int id,int sn,int count,long lpSend);
	public static native  void SendObjStepInfo(int ca,int step_id,long lpSend);
	public static native  boolean SendPrepare(long lpFile,long param3 ,int parent_step,long lpSend);
	public static native  int SendNext(long lpSend,long param);
	/**
	 * The String result has to be created by native code through JNI from modified UTF-8 or UTF-16
	 * data. The int array pVarPara lets the call hand back further values beside it.
	 */
	public static native  String SendNext2(long lpSend,long lpSavePrepareInfor,int pVarPara[], int nType);
	public static native  int SendObjInfoEnd( long lpSend, VcObjHashItem poi,VcObjItem obj, int step_id);
	public static native  int SendDelUnitCmd(long pcio, long lpSend);
	public static native  void SetStopGetMapDirections();
	public static native  int GetMapDirectionsEngineType(long lpLogMsg);
	public static native  void SetStopGetSearchResult();
	/**
	 * The arrays play and llZ can be written by native code, so a single call returns an int
	 * together with doubles and ints in them; the caller allocates both arrays.
	 */
	public static native  int GetSearchResult(byte[] name,boolean bPhonetic,double play[],int llZ[]);
	public static native  VcLatLngLv GetFndUnitCenter(boolean bClsOnePage );
	public static native  VcLatLngLv GetSrhClassLatlng( long pName,long pPageNameS, int nFTag, int nSite);
	public static native  SearchSuggestion GetSearchSuggestion(byte[] name,int src_site,long pDir, long pNameBus,int max_count,int cut_name,int nMapType,int nRP,boolean bClutter);
	public static native  boolean IsNameInvalid(byte[] name);
	/**
	 * This returns a String rather than a boolean, so callers test the returned value itself
	 * instead of a flag.
	 */
	public static native  String IsRegNameInvalid(byte[] name);
	public static native  long MyPrepareUpgrade(byte[] jar_name,int status);
	public static native  boolean MyEndUpgrade(boolean bFromOA,byte[] jar_name,int status);
	public static native  void ChgUnitTrackShow(long uid);
	public static native  VcSrhObjItemList DetectObjHashItemConflict( VcObjHashItem poi,boolean bInclude,int pre_load,int dist_type[],int gps_sign);
	public static native  void InitDxf();
	public static native  boolean GetBAdjCompass();
	public static native  double GetAdjCompass();
	public static native  boolean GetBDbgMode();
	public static native  boolean ChgDebugMode(boolean bEnable);
	public static native  double GetNaviAngle();
	public static native  byte[] ReadDebugLogAsciiInfo();
	public static native  void ClearDebugLog();
	public static native  boolean GetSmobj(long lpLogMsg);
	/**
	 * bMy is a boolean array so that native code can report a second result beside the returned
	 * name, in element 0 or wherever it writes.
	 */
	public static native  String GetDeviceName(long hDev,boolean bMy[]);
	public static native  int GetTmpRouteInfoNum();
	
	public static native  long JNITest(byte[] aa);
	public static native  boolean checkNewMap( int mx,int my, int clsNo);
	public static native  boolean RequestMap( int mx,int my, int lv,int type, boolean allow_lv_plus);
	public static native  boolean SetRelatePtToCGCSCoord(boolean bLLTo3DCoord, VcOvRelateProj argv,double LLLv4[]);
	public static native  void SetMercatorCoordType(VcShpPrj argv,VcMercatorArgv mpv);

	public static native  VcMapTypeSdbIndex[] GetMapTypeSdbIndex();

	/**
	 * GetMeSta fills obj_scale and status in place. SetMeSta takes the same double[] as input
	 * together with plain values.
	 */
	public static native  boolean GetMeSta(double[] obj_scale, int[] status);
	public static native  boolean SetMeSta(double[] obj_scale, int use_rad,	int rect_clr, int rect_width, int nAlpha, int mode,double RoundRadiusInPixel, boolean bMoveCenter);
	public static native  void ClearJniOmap();
	public static native  long SetCSendFndDirType(long fnd_addr,int send_type);
	public static native  int SetTrafficFlag(int fnd_addr);
	public static native  void SetFndStaFlag(long lpFnd,int val);
	public static native  int GetCSendFndDirType(long fnd_addr);
	public static native  void ReqToFnd(long fnd_addr,int nType,int nParam,int nParam2,long lpszMsg);
	public static native  void SetFndMsgCallbackL(long lpFnd,boolean bV2, int context, long lpCallback,boolean bSet);
	public static native  double SetCompass(double vbearing);
	public static native  void SetFndInfo(long fnd_addr,byte[] fnd_name,int nRemember,int x, int y, int log_id, int log_ac0,
			boolean bSend,int hd_id);
	public static native  void GetFndSta(long fnd_addr);
	/**
	 * Calls such as NewFindSynDeviceOst, NewOmSocketAtta, NewOst and NewSfd return a long that the
	 * garbage collector does not track. Dropping the Java variable releases nothing. The declared
	 * methods that take such a value back for release are FreeOmSocketAtta, FreeOst and FreeSfd.
	 */
	public static native  long NewFindSynDeviceOst();
	public static native  VcOmSocketTwo GetOmSocketValue(long lpOsa);
	public static native  void FreeOmSocketAtta(long lpOsa);
	public static native  long NewOmSocketAtta();
	public static native  byte[] GetSkipFile(long lpOsa);
	public static native  void FreeOst(long lpOst);
	public static native  long NewOst();
	public static native  boolean GetDecode(long lpInputInt,VcObjItem poi);
	public static native  int GetCmdSendRecvPercent(long lpObj);
	public static native  void ReqToDev(long lpLogMsg,boolean bNotifyServer,long lpSend);
	public static native  void SavePrepare(VcMsgFileHdr mh,byte[] mem,long lpSend);
	public static native  void FreeSfd(long lpSfd);
	public static native  void SetAttaCheckFlag(boolean bNeedAttaCheckFlag,long lpObj);
	public static native  long NewSfd();
	public static native  void FavFixCloseDB();
	public static native  VcLatLngLv GetSearchSuggestionSugg(int cur_sn);
	public static native  byte[] GetMapDirectionsTitle(long MapPathPoint,int distance[] );
	public static native  byte[] GetMapDirectionsTitleS(long MapPathPoint,int nSite,int distance[] );
	public static native  byte[] GetMapDirectionsTitleSS(long MapPathPoint,int site_src,int site_dst,int distance[] );
	public static native  void SetScreenSize(int w, int h);
	public static native  void SetScreenScale( double d);
	public static native  void SetScreenType( int type);
	public static native  void SetUseUpd(boolean use_udp,long lpDev);
	public static native  void GetLlSrhTmStartEnd(int search_time[]);
	public static native  String SavePrepare2(VcMsgFileHdr mh,long lpSend1,long lpSend2);
	public static native  int SendObjBufInfo(VcObjHashItem poi,boolean bStepInfo,boolean is_org,long lpSend);
	/**
	 * turn_len is filled in place, so the caller supplies an array of the length the native side
	 * writes. The int return comes back separately.
	 */
	public static native  int GetDirStepInfoByDist(int mm,double turn_len[]);
	/**
	 * The returned int[] is allocated by native code and its length is decided there, so callers
	 * read its length rather than assume one.
	 */
	public static native  int[] GetDirStepInfo(double lat,double lng);
	public static native  int SendObjBufInfoV2(VcObjHashItem poi,VcObjHashItem poi_parent,byte encrypt_buf[],long jni_this,long lpSend);
	public static native  void FillObjHashItemHash(VcObjHashItem poi_person,VcObjHashItem poi_part,boolean share);
	public static native  void FillObjHashItemHash2(VcObjHashItem poi_person_main,VcObjHashItem poi_person,
			int part_type,boolean share,long group_name);
	public static native  void FillObjHashItemHash3(VcObjHashItem poi_person_main,VcObjHashItem poi_person,
			int part_type,boolean share,long group_name);
	public static native  void DiffObjHashItemByHash(long name,VcObjHashItem poi_old,boolean bStaticPtr,
			VcObjHashItem poi_new,int count);
	public static native  void DiffObjHashItemByItem(long name,VcObjHashItem poi_old,boolean bStaticPtr,
			VcObjHashItem poi_new,int count);
	public static native  boolean DiffObjHashItemTwo1(VcObjHashItem obj1,VcObjHashItem obj2, int nObjTypes, int sub_type);
	public static native  boolean DiffObjHashItemTwo2(VcObjHashItem obj1,VcObjHashItem obj2, int nObjTypes, int sub_type,
			long lpTime);
	public static native  boolean DiffObjHashItemTwo3(VcObjHashItem obj1,VcObjHashItem obj2, int nObjTypes, int sub_type,
			long lpTime);
	/**
	 * diff_attr and ret are arrays that native code can fill with details beside the int result.
	 * By contrast, DiffObjHashItemTwo5 below takes diff_attr and ret as plain primitives.
	 */
	public static native  int DiffObjHashItemTwo4(VcObjHashItem obj1,VcObjHashItem obj2, int nObjTypes, int sub_type,
			int diff_attr[], byte ret[], long lpAa, long lpBb);
	/**
	 * ret and diff_attr are primitives passed by value here, so native code cannot report anything
	 * back through them; the boolean return is the only result of this method.
	 */
	public static native  boolean DiffObjHashItemTwo5(VcObjHashItem obj1,VcObjHashItem obj2, int nObjTypes, int sub_type,int diff_flag,
			int diff_attr,int nModifyFlag, boolean ret, long lpTime, boolean bLocalMax);
	public static native  void LoginAttaServer(int nSrcSendID,long jni_this);
	public static native  boolean MainAttaItemTreeHashIsNull();
	public static native  String doPathWrTest(String dir);
	public static native  boolean SrhObjItemListIsNull( VcObjHashItem poi,
			VcObjHashItem poi_attachee,
			long keyUtf8,
			boolean bPhonetic,
			int site,
			int max_count);
	public static native  boolean SrhAttaItemListIsNull( VcObjHashItem poi,
			VcObjHashItem poi_attachee,
			long keyUtf8,
			boolean bPhonetic,
			int site,
			int max_count);
	public static native  byte[] GetAudioBuf(int gps_sign);
	public static native  int GetImageOExifOrientation(byte[] pic_mem);
	public static native  int DetectObjHashItemAllIn(VcObjHashItem  poiA,boolean  bGroupModeA,
			VcObjHashItem  poiB,boolean  bGroupModeB,byte[] VS,boolean search_cls_one_page[],
			long lpAKey,long site_per_page);
	public static native  int DetectObjHashItemAllIn2(VcObjHashItem  poiA,boolean  bGroupModeA,
			VcObjHashItem  poiB,boolean  bGroupModeB,long search_tree_item_count);
	/**
	 * geo_type is a Java byte, which is signed. A code of 200 has to be passed as (byte)200, which
	 * is -56, and keeps the same bit pattern on the C side, where jbyte is also signed.
	 */
	public static native  VcMapModel Decode3dsFileProc(double gps_lat, double gps_lng,
    		double gps_altitude, byte geo_type,   int dwFlags,
    		float fuScale,   float  nRot_x,   float  nRot_y,   float  nRot_z,float  nPos_x, 
    		float  nPos_y,float  nPos_z);
	public static native  void CkUnloadObjGroupTreeTmp();
	public static native  void ResetSmObj(long lpSasm);
	/**
	 * A Java int is signed. A color with its top bit set, such as 0xFF000000, is the int
	 * -16777216, and JNI passes the 32-bit pattern through unchanged.
	 */
	public static native  byte[] CreateNumberImg(int nNumber ,int dwColor,int dwFlags); // 创建数字图片
	public static native  byte[] GetNaviTypePng(int id,boolean type_22x26,int gps_sign);
	public static native  boolean DecodeAltituteSrtm(byte[] mem_file);
	public static native  VcObjItem GetFavFixObjItem(byte[] name, int ret_ID[], int retType[],int stuff[]);
	public static native  int LoadAndGet3dsFileCoordType(byte[] pszPath);
	/**
	 * The returned VcObjHashItem is built or located by native code. Which of the two flags leads
	 * to which kind of result is decided there.
	 */
	public static native  VcObjHashItem GetMainObjItemTreeHash(boolean bGroupMode,boolean bDefaultNullIfLessSize,int locate_mode );
	public static native  void UpdateCityData();
	public static native  void DeleteDxf();
	public static native  void InitDxfBox();
	public static native  void DeleteDxfBox();
	public static native  double GetDistance(double LatA, double LngA, double LatB, double LngB, int nDistType,boolean bSpecialDist);
	public static native  void DownloadAltData();
	public static native byte[][]  GetBaidurSortType();
	public static native BaiduClass[]   GetBaiduClassInfo(int national);
	public static native BaiduCity[]  GetBaiduCityInfo();
	public static native BaiduCity[]  GetWorldCityCities();
	public static native boolean DecodeAltituteSrtmMiniZ(byte[] mem_file,VcAltCenterPoint alt_center_info);
	public static native boolean DecodeAltituteImg(byte[] mem_file,VcAltCenterPoint alt_center_info);
	public static native VcPoint64  GetCadCoordByScreenXy(int x,int y);
	public static native void DoSupperUserTest();
	public static native int GetDirDistance();
	public static native void DelFixObjItemById(int id);
	/**
	 * url_path is the only String parameter in this group. Native code reads it through JNI as
	 * modified UTF-8 or UTF-16, not as raw bytes the caller encoded, unlike the byte[] arguments
	 * elsewhere in this file.
	 */
	public static native void SetDxfArgv(VcCadArgv dxf_argv,int dx,int dy,int rdx,boolean need_env_info,String url_path,
			int driver_png,int uv_png,int fov,int alpha,int case_per_model,int uv_use_part_file_list);
	public static native  void SetUserCfg(byte[] user,byte[] pwd,byte[] rad_url,int nIcncFlag,
			int nDcncFlag,int nTanDegree,byte[] notice);

	public static native int ComObjHashItemHash(VcObjHashItem poi1,VcObjHashItem poi2);
	
	public static native  void ReplyToDev(long lpLogMsg,boolean bWaitRequest,boolean bAgree,long lpSend);
	public static native  void StartFindDevice(long lpFindSynDeviceOst);
	public static native VcObjSyncStep GetObjSyncStep(long lpObj, int cls_sn);
	public static native String GetOstDeviceName(VcOstDevInfo odi);
	public static native void Logout();
	public static native VcOstDevInfo[] GetOdi(long lpOsa);
	public static native void Login(byte[] login_name,byte[] pwd,boolean auto_login,int log_from);
	public static native byte[][] GetAddFndInfo(byte[] addfnd);
	public static native void AddStrangerToFnd(long lpOsa);
	public static native void DelFnd(long lpOsa, int cls_num,boolean is_friend);
	/**
	 * option is passed as a VcObjHashItem reference, so native code can read its fields through
	 * JNI and may also set them. The int result is returned separately.
	 */
	public static native int FillGroupObjItemTreeHash(boolean bFromGps, int area, VcObjHashItem option);
	public static native void ResetTmpObject();
	public static native void AddFndReply(long lpHost,byte[] domainName,byte[] infor,long item,int status,byte[] msg);
	public static native void AddFnd(long lpHost,byte[] domainName,byte[] infor,int handle,long note);
	public static native void SaveFixObjItem();

	public static native VcObjHashItem DupObjItemHashTree(VcObjHashItem poi);
	public static native boolean GeneObjItemTreeSrvID(boolean bGroupMode);
	public static native int GetFndRealTrack(long lpFnd);
	public static native int GetOhiChildIdByIndex(VcObjHashItem poi,int index);
	public static native boolean GetOhiChildMergeByIndex(VcObjHashItem poi,int index);
	public static native byte[] GetOhiChildStrNameByIndex(VcObjHashItem poi,int index);
	public static native UnitLlStatus GetUnitLlStatus(long uid,int index);
	public static native UnitLlSumary GetUnitLlSumary(long uid);
	public static native String InitDirAtta(VcObjHashItem poi,long param,long ret[]);
	public static native boolean IsAllNumber(byte[] text);
	public static native boolean IsTelNumber(byte[] text);
	/**
	 * ret is a long array that native code can fill, so the parse can return 64-bit values beside
	 * the boolean. size and lpBuf describe the input that native code reads.
	 */
	public static native boolean ParseAttaHashItemBuf(VcObjHashItem poi,VcObjHashHdr hdr,long ret[],long lpBuf,int size,long jni_this);
	public static native boolean ParseObjHashItemBuf(VcObjHashItem poi,VcObjHashHdr hdr,long ret[],long lpBuf,int size,
			int version,long jni_this);
	public static native boolean ParseObjHashItemBufV3(VcObjHashItem poi,VcObjHashHdr hdr,long ret[],long lpBuf,int size,long jni_this);
	public static native byte[] ScaleImageByte(byte[] img,int w,int h);
	public static native int SendAttaBufInfo(VcObjHashItem poi,VcObjHashItem poi_parent,boolean bStepInfo,boolean is_org,
			long lpSend,int ca);
	public static native void SendMySta();
	/**
	 * This returns a boolean[] created by native code, one array standing for several flags, and
	 * its length is set there.
	 */
	public static native boolean[] SendObjHashInfo1(int cmd,boolean is_all,long param);
	public static native int SetMapDirectionsTmpShow(int nDirType,double latlng[]);
	public static native boolean psmObjIsNull(long lpObj);
	public static native byte[] GetCrsWkt();
	public static native VcCrsKVPair[] ReadCrs(boolean bHideEmpty);
	public static native byte[] ExportWKTFromStr(byte[] pText, int nSrcType);
	/**
	 * CreateProjSys returns its main result as a byte[] and can write a second one into pCrsType.
	 * nSrcType appears with the same name in ExportWKTFromStr and SetUserCrs.
	 */
	public static native byte[] CreateProjSys(int nSrcType, byte[] pText, int[] pCrsType);
	/**
	 * sysCrs and crsNode are Java objects that native code reads or writes through JNI field
	 * access alongside the byte[] inputs. The byte[] result is a new array allocated on the native
	 * side.
	 */
	public static native byte[] SetUserCrs(byte[] pName, byte[] pProj, VcSysCrs sysCrs, VcCrsNode crsNode, int nSrcType);
}
