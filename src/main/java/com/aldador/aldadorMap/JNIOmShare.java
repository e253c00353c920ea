/*
 * Declares only static native methods, and the abstract class has no Java logic, so every call
 * goes straight through JNI to native code. That side decides what the arguments mean and who owns
 * the long values it returns. Several methods return a long that others here take back, for
 * example NewGroupItem and CopyObject returning one, and FreeObjItem taking one with a type int.
 * Other methods return Java objects or arrays that are built on the native side.
 */
package com.aldador.aldadorMap;

public abstract class JNIOmShare {
	
	public static native int	CalcQunUpgradeNeedOb(int iCurLevel,int aQunDet,int aJoinFlag,int aMemNumCount,int aQunInitObCreate,
			int aQunLevelUpgradeOb);
	public static native int	CalVipUpgradeDays(int aVipType,long nStartTime,int aAdvanceDays,int aNum,int aChangeLog
			,int aDisableRenewal,int aRecalcOb);
	public static native int		GetUserDevMacSn(long nUserID);
	
	public static native boolean	CkFreeGroupItemTree(long pItem,boolean bRemove );
	public static native boolean	CkFreeGroupItemTreeForDesign();
	public static native long	NewGroupItem(int nType);

	public static native void	FreeObjItem(long pItem,int nType);

	public static native long	ChangeOsCloudCryptID(long nUID);
	
	public static native boolean	FreeMapObjItem(long aItem,int aType,int aCrypt);
	public static native boolean	FreeMapObjList(int aType,long aList,int aCrypt,int aFreeList);
	
	public static native long	MallocCpy(int aSize,long aSrc,int aZero);

	public static native void	FreeSrvMsg(long aMsg,int aType,boolean aFreeMsgBuf);
	public static native long		GetVipAdjustTime(int aVipType,long nStartTime,int aAdjustDays);
	
	public static native long	NewObjGroup(byte []aName);

	/**
	 * These return Java objects built by the native side rather than long values.
	 */
	public static native VcMapTrack	InitMapTrack();
	public static native VcMapShape	InitMapShape();
	public static native VcMapSign	InitMapSign();
	public static native void	InitMapSignPic(VcSignPic pPic);
	public static native long	CopyObject(long pDestData,int nType);

	public static native void	ResetLastOvErr();
	public static native void	OmFree(long aMem);

	public static native void	SetLastOvErrNo(int aNo);

	/**
	 * The arrays are created for the given parent object.
	 */
	public static native VcMapScriptTrack[]		NewMapScriptTrack(VcMapScript parent);
	public static native VcMapScriptCmd[]		NewMapScriptCmd(VcMapScript parent);
	
	public static native boolean	InitShapeShowProj(VcShapeShowProj pProj);
	public static native byte[]	GetHashPwd( byte [] pPwd );
	public static native int		GetLastOvErrNo();
	public static native String	GetLastOvErrTxt1();
	public static native boolean	IS_EARN_OB_OPT_TYPE(int nType);
	public static native boolean	IS_3D_VIEW_FND_MSG_TYPE(int nType);
	
	public static native int	GetVipUpgradeNeedOb(int iCurLevel,long nEndTime,int nReduceTime,int aMemNumCount,int aIsQun,int aAddMember,
			int aRecalOb);
	/**
	 * Java arrays cannot grow, so callers must keep the returned array rather than expect aArr to
	 * change size. The same holds for EditMemItem.
	 */
	public static native VcMapScriptCmd []InsertMemItem(VcMapScriptCmd []aArr,int aOldCount,int aOldInsertIdx,int aInsert,long pAddMem,int aMemCount);
	public static native int	GetVipUpgradeNeedOb1(int iCurLevel,long nEndTime,int nReduceTime,int aMemCount,int aIsQun,long pUserIDList,
			int aUpgradeLevel,int aUpGrade,int aReNewMonth);
	public static native long	DecodeMacIDString( byte []aStr );
	public static native Object [] GetFndMsgObjList(long aFndMsg,int aCmd);
	public static native void	FreeCommentTemplate(long pBuf,int nNum,boolean bFreeBuf);
	public static native int		AddFndMsgObjItem(long aFndMsg,VcObjItem aObj);
	public static native int		AddFndMsgObjGroupTree(long aFndMsg,long pGroupTree);
	public static native int		AddFndMsgSignObj(long aFndMsg,long aSign,int aType);
	public static native void		FreeMapSignAttachment(long aParam,int aCrypt,boolean aFreeItem);
	public static native VcMapScriptCmd []EditMemItem(VcMapScriptCmd []aArr,int aOldCount,int aOldIdx,int aEdit,long pAddMem);
	public static native VcMyMixData	GetFndMsgObjListBuf(long aFndMsg,int aCmd);
	public static native boolean	IsLatlngNumber( byte []aStr );
	public static native int	AddFndMsgMsg(long aFndMsg,long aMsg);
	public static native double	Myround(double aP);
	public static native int	GET_REAL_VIP_LEVEL(int aVipLevel);
}
