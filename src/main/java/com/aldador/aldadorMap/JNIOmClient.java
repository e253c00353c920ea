/*
 * Declares the Java side of a native client API. Every method is static native, so each call runs
 * JNI code, and the class itself keeps no fields. Callers read login, unit, group and device
 * values through the Get and Is methods, issue requests through the many Send methods, and bracket
 * work with the Start/Stop and LockFndList/UnLockFndList pairs. JNI finds a non-overloaded native
 * by package, class and method name alone, so renaming or moving a method changes the symbol the
 * native library must export. Any call throws UnsatisfiedLinkError if no loaded library provides
 * that symbol.
 */
package com.aldador.aldadorMap;

/**
 * Abstract with no fields or constructor body, so it cannot be instantiated directly and nothing
 * is stored in Java between calls.
 */
public abstract class JNIOmClient {
	public static native boolean IsLogin();
	/**
	 * Extended form of IsLogin that takes a bCkUnit flag; GetLoginUserIdExt takes the same flag,
	 * so one value can be passed to both.
	 */
	public static native boolean IsLoginExt(boolean bCkUnit); // 是否登录
	public static native long GetLoginUserId();
	public static native UserInfo GetUserInfo( boolean bTarget );
	public static native int GetUnit(); 
	/**
	 * Maps a long unit id to an int, the same type that GetUname takes as nIndex.
	 */
	public static native int GetUnitIndex( long idUnit );
	public static native boolean IsTestManagerLogin(); // 是否登录测试管理员账号
	public static native UnitExtData GetUnitExtDataItem( boolean bHint, long idUnit );
	public static native String GetUname( int nIndex );
	public static native VcUnitList GetUnitListItem( boolean bHint, long idMac );
	public static native VcUnitList[] GetUnitList( boolean bHint );
	/**
	 * Sets a name plus five int and two boolean values in one call. JNI links a non-overloaded
	 * native by name alone, so swapping two int or two boolean arguments still compiles and links.
	 */
	public static native boolean SetUnitInfo( long idUnit, String sName, int nParam1, int nParam2, int nParam3, int nParam4, int nParam5, boolean bFlag1, boolean bFlag2 );
	public static native long GetLoginUserIdExt( boolean bCkUnit );
	/**
	 * Takes the added time as an int, the same type GetSrvTime returns, while other calls here
	 * pass times as long.
	 */
	public static native void AddUnitSrvTime( long uiId, int nTime );
	public static native boolean IsCompanyManagerUser(); // 是否企业管理用户
	public static native boolean IsUserNameCanChange( String sName );
	public static native void SendChangeUserName( String sName );
	public static native void SendChangeMacName( String sName );
	public static native int GetTimeZoneOffset();
	public static native String GetOsFndName( boolean bCreateNew, boolean bTarget, long id );
	/**
	 * Returns an int rather than a boolean, matching the int hideFlag that SetHideFnd takes, so
	 * callers compare values instead of testing true or false.
	 */
	public static native int IsHideFnd( long fndId, int nExtDevAllow, boolean bDelHide );
	public static native void SetFndGroup( long fndId, int nFndGroup );
	/**
	 * Takes the same (bCreateNew, bTarget, id) parameters as GetOsFndName, but returns a FndList
	 * object instead of a name string.
	 */
	public static native FndList GetFndListItem( boolean bCreateNew, boolean bTarget, long id );
	public static native boolean StartSyncThread(int nType, long idMsg, int nMsg, boolean bPass, boolean bTarget);
	/**
	 * Takes only the bTarget flag, none of the type or message values that StartSyncThread
	 * receives.
	 */
	public static native void StopSyncThread( boolean bTarget);
	/**
	 * Returns an int code; GetChangeFndGroupErr takes an int errCode and returns a String, so the
	 * two types line up.
	 */
	public static native int ChangeFndGroupInfo(String sName, int nGroup, int nFlag, boolean bTarget);
	/**
	 * SendCmd, SendCmd1 and SendCmd3 use distinct names instead of overloads, which keeps their
	 * JNI symbols free of argument-signature suffixes; only SendCmd returns a value.
	 */
	public static native int SendCmd( int cmd );
	public static native void SendCmd1( int cmd, int nParam1 );
	public static native void SendCmd3( int cmd, int nParam1, int nParam2, byte[] pData );
	/**
	 * Besides the long return value, it takes two long arrays. Java passes scalars by value, so
	 * arrays are the only way these natives can hand extra values back to the caller.
	 */
	public static native long GetMapFollowFnd( long idFnd, long macId, long[] pIdQun, long[] pIdUi );
	public static native boolean SetMapFollowFnd( long idFnd, long macId );
	/**
	 * The long[] ppBuf argument is the only channel here through which the native side can write
	 * values back to the caller.
	 */
	public static native boolean GetSrvObjGroupListInfo( long[] ppBuf, long time, boolean bShare );
	public static native boolean GetSrvObjGroupChildList( long groupId, long timeModify, boolean bShare );
	public static native void SendGetSrvObjLimit( long idFnd, boolean bShare );
	public static native int GetSrvTime();
	// 当前好友列表长度
	public static native int GetFndNum();
	/**
	 * Takes its own bLock flag; LockFndList and UnLockFndList declare the same (bFlag, bTarget)
	 * parameters, so a lock and its unlock can pass matching arguments.
	 */
	public static native FndList[] GetFndList( boolean bLock, boolean bTarget );
	// 锁定好友列表
	public static native void LockFndList( boolean bFlag, boolean bTarget );
	
	/**
	 * Identifies the message by idMsg, idFnd and a long time instead of carrying message bytes,
	 * unlike SendFndMsg.
	 */
	public static native long ResendFndMsg( long idMsg, long idFnd, long time, boolean bTarget );
	// 给某个好友发送消息
	public static native long SendFndMsg( long idMsg, long idFnd, byte[] pMsg, boolean bTarget );
	public static native void SendGetFndExtMsg( long idMsg, long idFnd, int nBegin, int nCount, long time, int nFlag, boolean bTarget );

	public static native FndExtData GetFndExtDataItem( boolean createNew, long idFnd );
	/**
	 * Returns an int and also takes a long[] pCount. Its leading (bTarget, bHide, idFnd)
	 * parameters match those of ResetUnreadMsgCount.
	 */
	public static native int GetFndUnreadMscCount( boolean bTarget, boolean bHide, long idFnd, long[] pCount );
	
	public static native boolean IsMyFnd( long idFnd, boolean bTarget );
	public static native int GetUserDevBelong(long devId);
	public static native void FreeSendUnitBuf(boolean bTarget);
	/**
	 * Takes no arguments, like StopService below.
	 */
	public static native void StartService();
	public static native void StopService();
	public static native long GetMyMacID();
	public static native boolean isFndOnline( long idFnd, boolean bTarget );
	public static native String GetGpsMacNameShowLp( long macId );
	public static native int CanAddQunMember( boolean bTarget, boolean bHide, long idQun, int nNewNum );
	public static native boolean CanDelQun( VcUserQunInfo pQun );
	/**
	 * Takes only bTarget, while GetUserQunDetialByIndex also needs bHide, so a count and its
	 * indexed reads can be made with different flags.
	 */
	public static native int GetUserQunDetialCnt( boolean bTarget );
	public static native VcUserQunDetail GetUserQunDetialByIndex( boolean bTarget, boolean bHide, int nIdx );
	public static native VcUserQunDetail GetQunDetail( boolean bTarget, boolean bHide, long idQun );
	public static native boolean SendGetQunMember( boolean bTarget, boolean bHide, long idQun, boolean bFlag );
	public static native void SendQunUpgrade( boolean bHide, int nType, long idQun, String sName, String sDesc, int nParam1, int nParam2, int nParam3, int nParam4 );
	public static native void SendCreateQunObjFolder( boolean bTarget, boolean bHide, long idQun, long idGrp, String sName );
	/**
	 * SendCmdExt, SendCmdLong, SendCmdLongList and SendCmdByte each return an int, unlike the void
	 * SendCmd1 and SendCmd3.
	 */
	public static native int SendCmdExt( boolean bTarget, int cmd );
	public static native int SendCmdLong( int cmd, int nFlag, long longVal );
	public static native int SendCmdLongList( int cmd, int nFlag, long[] pIdList );
	public static native int SendCmdByte( int cmd, int nFlag, byte[] pData );
	public static native int SendCmdObFromAlipay( VcBuyObFromAlipay pBuy );
	public static native void SendCmdSrhQunHisSta( long id1, int type, int isMonth, int num, long timeEnd );
	public static native long GetMacId();
	public static native void ReLogin();
	public static native void SetDontRunAutoSync(int which,boolean bFlag);
	public static native void ReConnect(); // 重新连接
	/**
	 * Takes idFather as an int while idFnd and object ids are long; passing a long value here
	 * needs an explicit cast that keeps only its low 32 bits.
	 */
	public static native long FindOsCloudObjByName( boolean bQun, long idFnd, int idFather, String sName );
	public static native long GetOsCloudObjByID( boolean bQun, long idFnd, int idFather, long idObj );
	public static native boolean IsConnect();
	public static native void Register( String sSvr, String sMailName, String sEmail, String sPwd );
	public static native void GetObUseInfo( int nIndexCh, int nFlag, int nBeginPay, int nCount );
	public static native void RechargeObCard( long id, long macId, byte[] pRePwd, int nUseType );
	/**
	 * Its bFlush argument is the only parameter that differs from the leading parameters of
	 * GetFndUnreadMscCount.
	 */
	public static native void ResetUnreadMsgCount( boolean bTarget, boolean bHide, long idFnd, boolean bFlush );
	public static native void SetHideFnd( long idFnd, int hideFlag, boolean bCover, boolean bTarget );
	public static native void SendDelOsCloud(boolean bQun, long idGrp, long[] pCkData );
	public static native void SendGetOsCloudList( boolean bQun, long idFnd, String sPath );
	/**
	 * Returns an int, not a boolean, despite the Is prefix.
	 */
	public static native int IsQunOwner( boolean bTarget, boolean bHide, long idQun);
	public static native boolean IsGeeAllow(boolean bQun);
	public static native String GetGpsMacNameShow( VcGpsMacName pName );
	public static native void SendGetHistoryGpsTrack(long idFnd,long idTrack, int count, int next, boolean belongQun);
	/**
	 * Passes the track name as bytes, not a String, as SaveQunTrack does.
	 */
	public static native int SaveFndTrack( long idFnd, byte[] pName );
	public static native int SaveQunTrack( long idQun, long idFnd, byte[] pName );
	public static native int GetnCbtl();
	/**
	 * Returns an array of byte arrays rather than Strings, so callers decode each entry with a
	 * charset of their choosing.
	 */
	public static native byte[][] GetCbtlName();
	public static native int GetnUde( int nType );
	public static native void MoveQunObj( long idQun, long idGrp2, long []pSelectObjId, boolean flag);
	public static native void SendGetQunObjList( long idQun, long idGrp, int nBegin, int nCount, boolean bFlag );
	public static native void SendSetQunObj( boolean bTarget, boolean bHide, long idQun, long idGrp, long idObj, String sName, int nType, long time );
	public static native void SendDelQunObj( long idQun, long idGrp, long []pIdList, boolean flag );
	/**
	 * Takes idGrp2 as an int, whereas MoveQunObj takes idGrp2 as a long; a long group id needs an
	 * explicit cast here, for example 4294967297L becomes 1.
	 */
	public static native boolean GetSrvObjDataInfo( int idGrp2, long timeModify, int nObjNumber, int nStart, long []pObjData, long objId ,boolean bshare);
	/**
	 * Status reads and CancelSendCmd and CancelRecvCmd are keyed by the same (cmd, id) int pair;
	 * pError is an int array so an error value can come back alongside the return.
	 */
	public static native int GetCmdSendStatus( int cmd, int id, int [] pError, boolean bFree );
	public static native int GetCmdRecvStatus( int cmd, int id, int [] pError, boolean bFree );
	public static native String GetSyncWaitUiReplyStr(boolean bUser, boolean bSync, boolean bConver);
	public static native boolean CancelSendCmd( int cmd, int id, boolean flag);
	public static native boolean CancelRecvCmd( int cmd, int id, boolean flag);
	public static native int GetMyVersion(); // 获取自己的版本号
	public static native void GetMacServiceStatus();
	public static native void LogoutCresdaUser();
	public static native long GetUiId(boolean isOsCloud);
	public static native String GetToken();
	public static native void SetSyncThreadParamRunType( int type, boolean bActive );
	public static native VcSyncThreadParam GetSyncThreadParam( boolean bTarget );
	/**
	 * Compares a given id against the native side's own mac id, which GetMyMacID and GetMacId also
	 * return as a long.
	 */
	public static native boolean EqualMacId(long macId);
	public static native void UnLockFndList( boolean bFlag, boolean bTarget );
	public static native String GetOsCloudRightStr( boolean bQun, int right, int Flag );	
	/**
	 * Takes bHide before bTarget, the reverse of CanAddQunMember and most other group calls; both
	 * are boolean, so swapping them compiles silently. CheckQunLimitTxt uses the same order.
	 */
	public static native boolean[] CheckQunLimit( boolean bHide, boolean bTarget, long idQun, int nObj);
	public static native String CheckQunLimitTxt( boolean bHide, boolean bTarget, long idQun, boolean bCk );
	/**
	 * Coordinates and altitude travel as long integers, not doubles, so any fractional part must
	 * already be scaled in by the caller.
	 */
	public static native boolean SendUserDevCmdSos(long devId, int ver, long lat, long lng, long alt,  boolean bAdmin );
	public static native boolean SendUserDevCmdDelSos(long devId, int ver, boolean b1, boolean b2, boolean b3, boolean bAdmin);
	public static native boolean SendUserDevCmdMode(long devId, int ver, int mode);
	/**
	 * Returns an int and reads its other results through the long[] pa argument.
	 */
	public static native int GetUserDevCmdSos(long devId, int ver, long[] pa, boolean bAdmin);
	public static native int GetUserDevCmdMode(long devId,  int ver);
	public static native boolean GetUserDevCmdOk(byte[] pData, int nCmd);
	public static native boolean SendUserDevCmdWhitelist(long devId, int ver, long[] pData);
	/**
	 * The second argument is nDevType here, where SendUserDevCmdWhitelist takes ver in the same
	 * position.
	 */
	public static native int GetUserDevCmdWhitelist(long devId, int nDevType, long[] pData);
	public static native void RedrawAllMap();
	public static native boolean GetBbsContentData(long idUnit, long idThread, int plate,int nFlag);
	public static native void SendGetBbsTree( int nFlag );
	/**
	 * The directory path travels as bytes, so its encoding is set by the caller, not by JNI string
	 * conversion.
	 */
	public static native boolean StartSyncDownloadThread( VcSrvObjDataInfo[] objList,byte[] pFullDirPath, 
			boolean bSet, long groupId, long timeModify, boolean bTarget );
	public static native void SendSetOsCloudGroup( boolean bTrack, long idFnd, long groupFather, 
			String sGroupName, String sDesc, long time);
	/**
	 * Takes the same six leading parameters as SendSetOsCloudGroup, then adds nObjType and
	 * dwObjId.
	 */
	public static native void SendSetOsCloudObj( boolean bTrack, long idFnd, long groupFather, 
			String sGroupName, String sDesc, long time, int nObjType, long dwObjId);
	/**
	 * The count nNum travels separately from the array, so nothing in Java ties it to pa.length.
	 */
	public static native void DelSrvObj( VcDelSrvObj[] pa, int nNum, long idFnd, boolean bwhich );
	public static native void GetSrvPathByGroupID( long idFnd, long groupId, boolean bwhich );
	public static native boolean StartSyncUploadThread( long idFnd, long idGrp, String sObjName, int[] pIdList, long objId, boolean bTarget );
	public static native void SendGetGpsCount(int pd,int nType,long idQun);
	/**
	 * GetFndDetail returns a record, while SendGetFndDetail below takes the same fndId and returns
	 * nothing.
	 */
	public static native FndList GetFndDetail( long fndId, boolean bGrpOrFnd );
	public static native void SendGetFndDetail( long fndId );
	public static native void SendDevAddReqReply(boolean bAccept, byte[] pUser);
	public static native void SendAddUnit( long unitId, String sUserEmail );
	public static native void SendGetMyUnit();
	public static native int GetVipEuqalLevel(int type1);
	/**
	 * Get, Init and Set form the configuration trio for the VcWebSocketConf object; Set takes the
	 * same type that Get returns.
	 */
	public static native VcWebSocketConf GetWebSocketConf();
	public static native void InitWebSocketCfg();
	public static native void SetWebSocketConf( VcWebSocketConf pCf );
	public static native void SendSetQunStaFnd( boolean bTarget, VcQunStaShow pSta );
	public static native void SendSetQunStaFndId( boolean bTarget, long idQun, long[] pIdList, int nFlag, boolean bSet );
	public static native void SendGetQunStaFnd( boolean bTarget );
	public static native void SendDelQunStaFnd( boolean bTarget, long[] pIdQunList, long[] pIdFndList );
	public static native boolean SendSetMyCfgInQun( boolean bTarget, boolean bShowErr, long idQun, String sNickName, int nNameNum1, int nNameNum2, long idGrp );
	public static native void SendSetUserCfgForJson( int nCmd, long idGrp, int nType, boolean bSetHubris );
	/**
	 * SendSetUserCfg, SendGetUserCfg and SendDelUserCfg share one (int nType, boolean bFlag)
	 * signature and each return an int.
	 */
	public static native int SendSetUserCfg( int nType, boolean bFlag );
	public static native int SendGetUserCfg( int nType, boolean bFlag );
	public static native int SendDelUserCfg( int nType, boolean bFlag );
	/**
	 * Count getters that pair with GetQunStaDataByIndex and GetQunStaShowByIndex, whose nIdx is an
	 * int like these results.
	 */
	public static native int GetQunStaDataCnt( boolean bTargetQunSta );
	public static native int GetQunStaShowCnt( boolean bRev );
	public static native VcQunStaData GetQunStaDataByIndex( boolean bConvet, boolean bRev, int nIdx );
	public static native VcQunStaShow GetQunStaShowByIndex( boolean bConvet, boolean bRev, int nIdx );

	public static native VcSignImgSrvInfo[] DecodeSrhSignImgInfoCk(long nPayTime, int nSignBeginExpire, int nSignEndExpire);
	/**
	 * Takes bFnd and bUser as int, not boolean, so any int value is accepted.
	 */
	public static native void SendSrhSignImg( long nImageId, int bFnd, int bUser );
	public static native void SendSrhFnd( byte[] pFullPath, boolean bFnd );
	public static native void SendGetSignImg( int [] pImgId );

	public native static void  SendWordFilterCheck(byte[] word);

	public static native void SendSrhFndId( long idFnd );
	public static native void SendGetMacVipAuth( long macId );
	public static native void SendBuyMacVip( long macId, int nNumMonth, int nSelectLevel );
	public static native void SendGetMacVipInfoList();
	public static native void SendDelMacVipInfo( long[] pMacIdList, int nBuyFlag );
	public static native void SendSetMacVipInfo( VcMacVipInfo pBdInfo );
	public static native void SendObTransfer( long macId, byte[] pIsoa5, int nNumber, int nNumOa5, boolean bImportItems );
	public static native void SendGetUserObjAttaData( long idFnd, boolean bQun ); // 获取对象附加信息
	public static native void SendSetUserObjAttaData( VcUserObjAtta pAtta, long idFnd, boolean bQun );
	public static native VcSrvObjAtta GetSrvObjAtta( boolean bQun, long idObj );
	public static native void SendGetUserSecInfo(byte[] pEmailInfo, long time, long flag, long type); // 获取用户的安全信息
	public static native void SendSetUserSecEmail( long idQus1, long idQus2, long idQus3, byte[] pEmail );
	/**
	 * Takes three current question ids, three answers as byte arrays, three new question ids and a
	 * count, all positional.
	 */
	public static native void SendSetUserSecQuestion( long idQus1, long idQus2, long idQus3, byte[] pAnswer1, byte[] pAnswer2, byte[] pAnswer3,
			long idNewQus1, long idNewQus2, long idNewQus3, int nQusNumber );
	public static native void SendGetUserVipBind();
	public static native void SendDelVipBind( int nType, long idBind );
	public static native void SendCheckPasswd(byte[] p); // 检查密码
	public static native void SendUserDevPoweroff( long devId ); // 发送设备关机
	public static native void SendSetUserDevRail( long devId, VcUserDevRailDetail[] pRailList );
	public static native VcGetLlElevCtrl GetLlElevCtrl();
	public static native VcLatLngLv SendGetGdCityAreaData( int nCityId, boolean bFlag );
	/**
	 * StartGetLlListElev takes a long id, while ResetGetLlListElev takes an int id;
	 * StopGetLlListElev takes no arguments.
	 */
	public static native boolean StartGetLlListElev( long id, int nElevId, boolean bOneTime, boolean bSrv );
	public static native void StopGetLlListElev();
	public static native void GetMapSignSignatureInfo(long id);
	/**
	 * The QR code calls pass the code as raw bytes; only GetQrLoginCodeInfo converts a result to a
	 * String.
	 */
	public native static void SendQrLoginCodeAllow(byte[] ppQrCode);
	public native static void SendQrLoginCodeScan(byte[] ppQrCode);
	public native static void SendQrLoginCodeGetStatus();
	public native static boolean SendQrLoginCodeReq();
	public native static void ResetGetLlListElev( int id );
	public native static String GetQrLoginCodeInfo(byte[] pQrCode);
	public native static void SendGetUserDevEvent( long macId, int nEventType, int nEventId );
	public native static void SyncSetWaitUiReply(boolean bDelAllUnitBuf, int nUseTime, boolean isBindTelBeforLogin);
	public native static boolean IsCollectionGpsTrack();
	public native static boolean WaitCgQuarterMapBuyCheck();
	public native static void SendBindExtDevice( long unitId,int DevType);
	public static native void SendDelHistoryGpsTrack( long fndId, long trackId, int start, int next );
	public static native void SendGetCompassInfo( int nLongLatType);
	/**
	 * Link getters return byte arrays, not Strings, so callers decode them.
	 */
	public static native byte[] GetPageWebLink( int nFlag);
	public static native byte[] GetQueryIAPOrderStatusLinkUrl(byte[] pSandSign);
	public native static byte[] GetHelpWebLink(int type); // 获取帮助文档网页地址

	public static native void ChangeQunObjName( boolean bHide, long idFnd, long id, String sNewName );

	public static native String GetQunFndName( boolean bShort, boolean bHide, long idQun, long idFnd);

	/**
	 * Takes the same parameters as GetQunFndName, including its own bShort flag.
	 */
	public static native String GetQunFndNameShort( boolean bShort, boolean bHide, long idQun, long idFnd);
	public static native VcLatLngDfAlt GetQunFndLastSta( boolean bTarget, boolean bHide, long idQun, long idFnd );
	/**
	 * Takes idFnd before idqun, the reverse of GetQunFndName; both are long, so swapped arguments
	 * compile silently.
	 */
	public static native VcQunMemberInfo GetQunMemberInfo( boolean bShort, boolean bHide, long idFnd, long idqun );
	/**
	 * Set and Get of the show flag both operate on a VcQunMemberInfo object passed in, with an int
	 * flag.
	 */
	public static native void SetQunMemberStaShowFlag( VcQunMemberInfo pMember, int flag );
	public static native int GetQunMemberStaShowFlag( VcQunMemberInfo pMember );
	public static native boolean SendChangeQunMemberNick( boolean bTarget, boolean bHide, long idQun, long idFnd, String sNickName );
	public static native boolean SendChangeTeamMemberInfo( long idQun, long idFnd, VcQunMemberInfo pMember );
	public static native boolean IsBindTel();
	public static native VcUserBindTel GetUserBindTel( );
	public static native void SetUserStaCfg( int type );
	public static native void FreeObjAttaData( boolean bTarget );// 释放对象附加信息
	public static native void SendSetAttaShare( long idFnd, int nSerType, boolean bTarget );
	public static native void SendSetObjShare( long idFnd, long idShare, int nType, boolean bFnd );
	public static native void SendDelObjShare( long idFnd, long []pIdList, boolean bFnd );
	public static native void SendGetObjShare( long idFnd, boolean bFnd );
	public static native void SendDelObjAttaShare( long []pIdList, boolean bFnd ); // 删除附加信息的共享
	public static native void SendGetObjAttaShare( boolean bFnd ); // 获取附加信息的共享
	public static native void  SendGetObjShareList(long id, boolean bFnd);
	/**
	 * SendSetObjAttaData and SendGetObjAttaData share one signature and each return an int.
	 */
	public static native int SendSetObjAttaData(long idFrom, int nDataCount,boolean bFnd,long idTo );
	public static native int SendGetObjAttaData(long idFrom, int nDataCount,boolean bFnd,long idTo );
	public static native void SendDelQunMember( boolean bHide,long idQunFrom, long []pIdList );
	public static native void SendAddQunMember( boolean bHide, int nType, long idQun, long []pIdList, String sMsg );
	public static native void SendDenyAddQunMember( long idQun, long idFnd );
	public static native void SetDevTimeChange( );
	/**
	 * Takes the token as bytes even though the parameter is named sToken.
	 */
	public static native void SetPhoneToken( byte[] sToken, int nType );
	public static native long SendGetCompLoginAuth();
	//发送企业用户账号
	public static native void SendSetCompLoginAuth(VcCompLoginAuthUser[] userList,int type);

	public static native void SendDelUserObjAttaData( long []pIdList, long idQun, boolean bHide );
	public static native void SendGetOSrvAdvertData(int prtType);

	public static native void SendSetGpsTrackSetting(VcGpsTrackSet pGpsTrackSet, long[] pidList);
	/**
	 * Takes idUnit as an int, whereas SendVipsnUpgrade takes idUnit as a long.
	 */
	public static native void SendUpgradeVipLevel(int idUnit, int vipLevel,int nItem, boolean bSyncSend);
	public static native void SendGetVipAutoInfo(int b);
	public static native void SendVipsnUpgrade( long idUnit, boolean bFlag );
	public static native boolean SetUserBindTel( String sNewTel, boolean bForceUpdate );
	public static native void SendEmailVerifyAddress(byte[] pEmail, byte[] pIdAddress, long nLastClickTime);
	public static native void SendEmailVerify(byte[] pEmail, byte[] pCode, int nType, long idUser);
	public static native void SendReqEmailVerify(byte[] pEmail, byte[] pUser, int nType);
	/**
	 * Passwords and codes travel as byte arrays, which the caller can overwrite after the call,
	 * unlike an immutable String.
	 */
	public static native void SendEmailVerifyResetPwd(byte[] pEmail, byte[] pCode, long idUser, byte[] pNewPwd);
	public static native void SendEmailVerifyResetSecQuesgion(byte[] pEmail, byte[] pCode, long idUser, byte[] pAnswer1, byte[] pAnswer2,
			byte[] pAnswer3, long idQus1, long idQus2, long idQus3, int nQusNumber);
	public static native VcCgBuyArea[] GetCgsatquartOrderList();
	/**
	 * The count nDataNum travels separately from the array, so Java does not check it against
	 * ppData.length.
	 */
	public static native void SendCgDelOrder(long[]   ppData, int nDataNum);
	public static native int SendCgBuyOrder( byte[] pRetBuf, int nReType );
	public static native int SendCresdaBuyOrder( byte[] pRetBuf, int nReType );
	public static native void SendCresdaDelOrder(int[] pData, int nDataNum);
	public static native void SendGetSecQuestionList();
	public static native String GetChangeFndGroupErr( int errCode );
	public static native void SendVerifySecQuestion(byte[] pAnswer, long idQus1, long idQus2, long idQus3, int nQusNumber);
	public static native void SendResetPwdBySecQuestion(byte[] pAnswer, long idQus1, long idQus2, long idQus3, int nQusNumber, byte[] pNewPwd);
	public static native void SendUserBindTelSn(String sTel, int nCountry, String sPwdHash, String sPwdSsl);
	public static native void SendUserBindTel(String sTel, int nCountry, long timeLogin );
	public static native void SendReqUserBindTelLoginSn(String sTel);
	/**
	 * Binding takes opaque auth bytes, while UnBind3rdAccountAuth needs only the int account type.
	 */
	public static native void Bind3rdAccountAuth(byte[] pAuthData);
	public static native void GetBind3rdAccountList();
	public static native void UnBind3rdAccountAuth(int nAccountType);
}
