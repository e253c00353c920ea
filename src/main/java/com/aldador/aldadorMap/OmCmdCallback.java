/*
 * Bridges the map engine's callbacks to Android UI objects through an id registry and two
 * main-looper Handlers. Send* methods wrap their arguments in a NativeHandle and post it to one of
 * the two Handlers. The Handler looks the handle's id up among registered CmdContext entries,
 * hands it to the matching ResultCallback or StateListener, then releases it. The Set*Callback
 * methods add or remove registry entries and pass the resulting id, not the object, to JNIOMapLib.
 * InitMsgListenerHandler must run before any Send* call, because until then both Handler fields
 * are null and sendMessage throws.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OmCmdCallback {

	public static final int CB_BUF_INVALID_HIGH_LEVEL_MAP = 101;
	public static final int CB_FUNC_SET_LOST_CONNECT = 1;
	public static final int CB_FUNC_NEW_VERSION = 2;
	public static final int CB_FUNC_MAP_DB_DISK_ERR = 3;
	public static final int CB_FUNC_REDRAW_ALL_MAP = 4;
	public static final int CB_FUNC_FRIEND_LIST_CHG = 5;
	public static final int CB_FUNC_SEARCH_CLASS_RESTULT = 7;
	public static final int CB_FUNC_MAP_DB_LOCK_ERR = 8;
	public static final int CB_FUNC_CFG_DB_DISK_ERR = 9;
	public static final int CB_FUNC_EXT_DEV_MSG = 10;
	public static final int CB_FUNC_GCJ02_GLOBAL_MODE = 11;
	public static final int CB_FUNC_SET_COMP_LOST_CONNECT = 12;
	public static final int CB_FUNC_OBJ_DB_DISK_ERR = 13;
	public static final int CB_FUNC_ADVICE_MAC_NAME = 14;
	public static final int CB_FUNC_GOOGLE_EARCH_CHANGE = 15;
	public static final int CB_FUNC_SIGN_GPS_EVENT = 16;
	public static final int CB_FUNC_QUN_MSG_SOUND = 17;
	public static final int CB_FUNC_EXT_DEV_SOS = 18;
	public static final int CB_FUNC_EXT_DEV_DATA = 19;
	public static final int CB_FUNC_FIND_SYN_DEVICE = 20;
	public static final int CB_FUNC_SWITCH_MAP = 21;
	public static final int CB_FUNC_GET_AMDIN_AREA = 22;
	public static final int CB_FUNC_USR_CG_PRICE = 23;
	public static final int CB_FUNC_USR_GET_MODEL_LIST_END = 24;
	public static final int CB_FUNC_USR_GET_MODEL_INFO_END = 25;
	
	/**
	 * These are used as msg.what for the no-command Handler, which passes that value on to
	 * StateListener.onStateChanged so a listener can tell the kinds of notification apart.
	 */
	public static final int OM_TYPE_CB_NOFITY = 1;
	public static final int OM_TYPE_CB_NEW_VERSION = 2;
	public static final int OM_TYPE_CB_SRH_CLS_RESULT = 3;	
	public static final int OM_TYPE_CB_SYNC_MAP_OBJ = 4;
	public static final int OM_TYPE_CB_OBJ_INFO = 5;
	public static final int OM_TYPE_CB_BUF_INFO = 6;
	public static final int OM_TYPE_FIND_SYNC_DEVICE_INFO = 7;
	
	/**
	 * Only gates the debug logging inside the two Handlers; it has no effect on dispatch.
	 */
	static boolean bDbgCmdLog;
	
	/**
	 * Carries command results to ResultCallback targets, while mListenerHandlerNoCmd carries typed
	 * notifications to StateListener targets; both run on the main looper.
	 */
	public static Handler mListenerHandler;
	public static Handler mListenerHandlerNoCmd;
	
	/**
	 * Next id to hand out. It starts at 1, so 0 is never a real id, and delCtx returns 0 to mean
	 * that nothing was removed.
	 */
	static Long lClsCnt = 1L; //每一个值,对应 CmdContext,需要唯一,避免混乱
	static boolean bClsMax = false;
	
	/**
	 * Registry of every live registration. It is only touched inside the synchronized registry
	 * methods, which all lock on the class.
	 */
	static ArrayList<CmdContext> ctxAll = new ArrayList<CmdContext>();
	/**
	 * Holds the last level passed to MoveToLatLng3DViewDouble, stored before the move is posted.
	 */
	static int iLv = 0;
	
	/**
	 * Both maps are keyed by the clsSound owner, so each owner has its own AudioTrack and its own
	 * FIFO queue of PCM clips.
	 */
	static Map<Long, AudioTrack> audioTrackMap = new HashMap<>();
	static Map<Long, ArrayList<byte[]>> soundListMap = new HashMap<>();
	
	public static void DoSleepMs( int iMs )
	{
	}
	
	public static void InitMsgListenerHandler()
	{
		// The target is resolved on the main thread at delivery time, so a registration removed
		// after posting but before delivery leaves payload null and no callback runs.
		mListenerHandler = new Handler( Looper.getMainLooper() ) 
		{
			@Override
			public void handleMessage(Message msg) 
			{			
				if( msg.obj instanceof NativeHandle)
				{
					NativeHandle pmsg = (NativeHandle) msg.obj;
					
					if ( OmCmdCallback.bDbgCmdLog )
					{
						AppLog.logInfoRaw("aldadorMap_OmCmdCallback", LangUtil.format("mListenerHandler iCmd:%d iRet:%d bTimeout:%d", pmsg.group, pmsg.kind, pmsg.subKind));
					}
					
					pmsg.payload = getCtxObj(pmsg.rawId);
					if ( pmsg.payload instanceof ResultCallback ) ((ResultCallback)pmsg.payload).onResult(pmsg);
					// Runs whether or not a ResultCallback was found, so every NativeHandle
					// reaching this Handler is released exactly once, after the callback returns.
					pmsg.releaseNative();
				}
									
				if ( OmCmdCallback.bDbgCmdLog )AppLog.logInfoRaw("aldadorMap_OmCmdCallback", "mListenerHandler handleMessage end ...");
			}
		};
		
		mListenerHandlerNoCmd = new Handler( Looper.getMainLooper() ) 
		{
			@Override
			public void handleMessage(Message msg) 
			{			
				int nWhat = msg.what;
				if ( OmCmdCallback.bDbgCmdLog )AppLog.logInfoRaw("aldadorMap_OmCmdCallback", LangUtil.format("mListenerHandlerNoCmd NoCmd nWhat:%d", nWhat));
				
				if( msg.obj instanceof NativeHandle)
				{
					NativeHandle pmsg = (NativeHandle) msg.obj;
									
					if ( OmCmdCallback.bDbgCmdLog ) AppLog.logInfoRaw("aldadorMap_OmCmdCallback", LangUtil.format("mListenerHandlerNoCmd OmMsg lCls:%d iRet:%d type:%d", pmsg.rawId, pmsg.kind, pmsg.state));
					
					pmsg.payload = getCtxObj(pmsg.rawId);
					// msg.what (one of the OM_TYPE_* values) is passed along with the handle so a
					// single listener can serve several notification kinds.
					if ( pmsg.payload instanceof StateListener ) ((StateListener)pmsg.payload).onStateChanged(nWhat, pmsg);
					
					// As in the command Handler, the release happens even when no StateListener
					// matched.
					pmsg.releaseNative();
				}	
									
				if ( OmCmdCallback.bDbgCmdLog )AppLog.logInfoRaw("aldadorMap_OmCmdCallback", "mListenerHandlerNoCmd handleMessage NoCmd end ... ");
			}
		};
	}
	
	/**
	 * The notification methods below all fill a bare NativeHandle field by field and post it to
	 * mListenerHandlerNoCmd. Each tags it with a distinct OM_TYPE_* value in msg.what.
	 */
	public static void SendOmTypeObjInfo( long lCls, int iType, Object obj )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_OBJ_INFO;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.state = iType;
		pmsg.extra = obj;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	public static void SendNewVersion( long lCls, Object obj )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_NEW_VERSION;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.extra = obj;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	public static void SendFindSyncDeviceInfo( long lCls, int iInfoType, long dwInfoId )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_FIND_SYNC_DEVICE_INFO;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.state = iInfoType;
		pmsg.timeStamp = dwInfoId;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	/**
	 * The command-result methods below share one pattern: build the handle from (lCls, iCmd, iRet,
	 * bTimeout), set any extra field (level, timeStamp, extra object, nativePtr/slotCount), and
	 * post it to mListenerHandler.
	 */
	public static void SendMsgCommand(long lCls,int iCmd, int iRet, int bTimeout )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout);
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	public static void SendMsgCommandByte( long lCls, int iCmd, int iRet, int bTimeout, byte[] pData )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout, pData);
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	
	public static void SendMsgCommandInt( long lCls, int iCmd, int iRet, int bTimeout, int iIntValue )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout);
		pmsg.level = iIntValue;
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	public static void SendMsgCommandLong( long lCls, int iCmd, int iRet, int bTimeout, long lTimtStamp )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout);
		
		pmsg.timeStamp = lTimtStamp;
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	
	public static void SendMsgCommandIntLong( long lCls, int iCmd, int iRet, int bTimeout, int iIntValue, long lTimtStamp )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout);
		
		pmsg.level = iIntValue;
		pmsg.timeStamp = lTimtStamp;
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}

	public static void SendMsgCommandObj( long lCls, int iCmd, int iRet, int bTimeout, Object obj )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout, obj);
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	
	public static void SendMsgCommandObjLong( long lCls, int iCmd, int iRet, int bTimeout, Object obj, long lTimtStamp )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout, obj);
		
		pmsg.timeStamp = lTimtStamp;
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	
	public static void SendMsgCommandBuf( long lCls, int iCmd, int iRet, int bTimeout, long iMemCls, int iMemId )
	{
		NativeHandle pmsg = new NativeHandle(lCls, iCmd, iRet, bTimeout);
		
		pmsg.nativePtr = iMemCls;
		pmsg.slotCount = iMemId;
		
		Message msg = Message.obtain();
		msg.obj = pmsg;
		mListenerHandler.sendMessage(msg);
	}
	
	public static void SendNoCmdNotify( long lCls, int iType, int iRet )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_NOFITY;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.kind = iRet;
		pmsg.state = iType;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	public static void SendOmTypeObjIntStringInfo( long lCls, int iType, String strName, int iRet, String[] pString, long[] pValue )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_OBJ_INFO;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.state = iType;
		pmsg.kind = iRet;
		pmsg.stringValues = pString;
		pmsg.longValues = pValue;
		pmsg.label = strName;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	public static void SendOmTypeBufInfo( long lCls, int iType, long iMemCls, int iMemId )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_BUF_INFO;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.state = iType;
		pmsg.nativePtr = iMemCls;
		pmsg.slotCount = iMemId;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	public static void SendOmTypeObjIntInfo( long lCls, int iType, Object obj, int iRet )
	{
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_OBJ_INFO;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.state = iType;
		pmsg.kind = iRet;
		pmsg.extra = obj;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
		
	/**
	 * Unlike the other senders, this one resolves the target on the calling thread. It drops the
	 * event when no registration matches lCls.
	 */
	public static void SendSyncMapObj( long lCls, int iRet, int iType )
	{
		Object oCls2 = getCtxObj(lCls);
		if ( oCls2 == null ) return;
		
		// For a MapObjSyncCmpActivity with result 14, the activity takes the thread's sync
		// parameter first. If addChangeItem accepts it, no message is posted; otherwise the
		// notification goes out with the result rewritten to 0.
		if ( oCls2 instanceof MapObjSyncCmpActivity && iRet == 14 )
		{
			if ( ((MapObjSyncCmpActivity)oCls2).addChangeItem(JNIOmClient.GetSyncThreadParam(((MapObjSyncCmpActivity)oCls2).isCompany)) )
				return;
			iRet = 0;
		}
		
		Message msg = Message.obtain();
		msg.what = OM_TYPE_CB_SYNC_MAP_OBJ;		
		NativeHandle pmsg = new NativeHandle();
		pmsg.rawId = lCls;
		pmsg.kind = iRet;
		pmsg.state = iType;
		
		msg.obj = pmsg;
		mListenerHandlerNoCmd.sendMessage(msg);
	}
	
	/**
	 * Deduplicates: registering the same (cmdType, target, subType, param) again returns the
	 * existing id instead of a new one. There is no reference count, so a single delCtx removes a
	 * registration no matter how often it was added.
	 */
	static synchronized long appendCtx(int cmdType, Object target, int subType, long param) 
	{
		CmdContext existing = findCtx(cmdType, target, subType, param);
		if (existing != null)
		{
			return existing.id;
		}
		// The id is taken before the counter is incremented, so the first registration gets 1, the
		// next gets 2, and so on.
		CmdContext ctx = new CmdContext(OmCmdCallback.lClsCnt, cmdType, target, subType, param);
		OmCmdCallback.ctxAll.add(ctx);
		OmCmdCallback.lClsCnt++;
		return ctx.id;
	}
	
	/**
	 * The target is compared by reference, not equals(), so two equal but distinct listener
	 * objects are separate registrations. The scan is linear over ctxAll.
	 */
	static synchronized CmdContext findCtx(int cmdType, Object target, int subType, long param) 
	{
		for (CmdContext ctx : OmCmdCallback.ctxAll)
		{
			if (ctx.cmdType == cmdType && ctx.target == target && ctx.subType == subType && ctx.param == param)
			{
				return ctx;
			}
		}
		return null;
	}
	
	/**
	 * Returns null for 0 or any removed id. Callers treat that as "nobody registered" and skip
	 * dispatch.
	 */
	static synchronized Object getCtxObj(long id) 
	{
		for (CmdContext ctx : OmCmdCallback.ctxAll) 
		{
			if (ctx.id == id) return ctx.target;
		}
		return null;
	}
	
	/**
	 * Returns the removed entry's id so the caller can tell JNIOMapLib which id to forget, or 0
	 * when there was no such entry.
	 */
	static synchronized long delCtx(int cmdType, Object target, int subType, long param) 
	{
		CmdContext existing = findCtx(cmdType, target, subType, param);
		if (existing != null) 
		{
			OmCmdCallback.ctxAll.remove(existing);
			return existing.id;
		}
		return 0;
	}
	
	/**
	 * Each wrapper below fixes a distinct cmdType constant so that registrations of different
	 * kinds with the same command id and target never collide in findCtx.
	 */
	static long appendCtxNoramlCmd(int cmdId, Object target) 
	{
		return appendCtx(11, target, cmdId, 0);
	}

	static long delCtxNoramlCmd(int cmdId, Object target) 
	{
		return delCtx(11, target, cmdId, 0);
	}

	static long appendCtxCompCmd(int cmdId, Object target) 
	{
		return appendCtx(12, target, cmdId, 0);
	}

	static long delCtxCompCmd(int cmdId, Object target) 
	{
		return delCtx(12, target, cmdId, 0);
	}

	/**
	 * Here the map handle goes into param and subType stays 0, and the two message variants use
	 * separate cmdType values.
	 */
	static long appendCtxFndMsg(long clsMap, Object target, boolean isMsgEx) 
	{
		return appendCtx(isMsgEx ? 32 : 31, target, 0, clsMap);
	}

	static long delCtxFndMsg(long clsMap, Object target, boolean isMsgEx) 
	{
		return delCtx(isMsgEx ? 32 : 31, target, 0, clsMap);
	}

	static long appendCtxNoCmdCallback(int cmdId, Object target) 
	{
		return appendCtx(41, target, cmdId, 0);
	}
	static long delCtxNoCmdCallback(int cmdId, Object target) 
	{
		return delCtx(41, target, cmdId, 0);
	}
	
	public static long RegCtxCmdCallback(boolean bIsReg, Object obj)
	{
		// With subType and param both 0, each object can hold only one registration of this kind.
		if ( bIsReg ) return appendCtx(21, obj, 0, 0);
		else return delCtx(21, obj, 0, 0);
	}
	
	public static void SetFndMsgCallback( long clsMap, boolean bRegCmdCallBack, int iRet, 	Object obj, boolean bFndMsgEx )
	{
		// Registration and removal both go to JNIOMapLib with the local id. On removal that id is
		// the one just deleted, or 0 if the object was never registered.
		long lCls = bRegCmdCallBack ? appendCtxFndMsg(clsMap, obj, bFndMsgEx) : delCtxFndMsg(clsMap, obj, bFndMsgEx);
		JNIOMapLib.SetFndMsgCallbackL(clsMap, bRegCmdCallBack, iRet, lCls, bFndMsgEx);
	}
	
	public static void SetCmdCallback(int iCmd, boolean bRegCmdCallBack,int iRet ,  Object obj )
	{	
		long lCls = bRegCmdCallBack ? appendCtxNoramlCmd(iCmd, obj) : delCtxNoramlCmd(iCmd, obj);
		JNIOMapLib.SetCmdCallbackL(iCmd, bRegCmdCallBack, iRet, lCls);
	}
	
	public static void SetCmdCallbackOsa( int iCmd, boolean bRegCmdCallBack,int iRet, Object obj, long lClsOmOsa )
	{
		long lCls = bRegCmdCallBack ? appendCtxNoramlCmd(iCmd, obj) : delCtxNoramlCmd(iCmd, obj);
		JNIOMapLib.SetCmdCallbackOsa(iCmd, bRegCmdCallBack, iRet, lCls, lClsOmOsa);
	}
	
	public static void SetCompCmdCallback( int iCmd, boolean bRegCmdCallBack,int iRet , Object obj )
	{
		long lCls = bRegCmdCallBack ? appendCtxCompCmd(iCmd, obj) : delCtxCompCmd(iCmd, obj);
		JNIOMapLib.SetCompCmdCallbackL(iCmd, bRegCmdCallBack, iRet, lCls);
	}

	/**
	 * The id is also returned so the caller can compare it with the rawId of incoming
	 * notifications.
	 */
	public static long SetNoCmdCallback( int iRet, boolean bRegCmdCallBack,  Object obj )
	{
		long lCls = bRegCmdCallBack ? appendCtxNoCmdCallback(iRet, obj) : delCtxNoCmdCallback(iRet, obj);
		JNIOMapLib.SetNoCmdCallbackL(iRet, bRegCmdCallBack, lCls);
		return lCls;
	}
	
	/**
	 * Picks the company or the normal command registry by bCompCmd; both paths then call
	 * JNIOMapLib.
	 */
	public static void SetCmdCallbackExt( int iCmd, boolean bRegCmdCallBack, 	int iRet , Object obj, boolean bCompCmd )
	{
		if ( bCompCmd )
			SetCompCmdCallback(iCmd, bRegCmdCallBack, iRet , obj);
		else
			SetCmdCallback(iCmd, bRegCmdCallBack, iRet, obj);
	}
	
	public static void SetCmdCallbackOst( int iCmd, boolean bRegCmdCallBack, int iRet,  Object obj, long lClsOmOst )
	{
		long lCls = bRegCmdCallBack ? appendCtxNoramlCmd(iCmd, obj) : delCtxNoramlCmd(iCmd, obj);
		JNIOMapLib.SetCmdCallbackOst(iCmd, bRegCmdCallBack, iRet, lCls, lClsOmOst);
	}

	public static void SetCmdCallbackOsaExt( int iCmd, boolean bRegCmdCallBack, int iRet , Object obj, boolean bCompCmd, long lClsOmOsa )
	{
		SetCmdCallbackOsa(iCmd, bRegCmdCallBack, iRet, obj, lClsOmOsa);
	}
	
	public static void SetCmdCallbackOstExt( int iCmd, boolean bRegCmdCallBack, int iRet , Object obj, boolean bCompCmd, long lClsOmOst )
	{
		SetCmdCallbackOst(iCmd, bRegCmdCallBack, iRet, obj, lClsOmOst);
	}
	
	/**
	 * The move runs on a worker thread via ThreadUtil.runOnThread, and a null pLL is only checked
	 * there.
	 */
	public static void MoveToLatLngTm( VcOmapTmLatlng pLL )
	{
		if (!AppSettings.enabled) return;
		
		ThreadUtil.runOnThread(() -> 
		{
			if ( pLL == null ) return;
			
			VcMapObj3DViewDouble vOV = new VcMapObj3DViewDouble();
			
			vOV.dViewLng = pLL.fLng;
			vOV.dViewLat = pLL.fLat;
			vOV.bRealLl = pLL.bReal;
			
			vOV.dRotateX = pLL.fRotatex;
			vOV.dRotateZ = pLL.fRotatez;
			vOV.dEyeToView = pLL.fEye;
			vOV.dAlt = pLL.fAlt;
			// A nonzero altitude switches bAltType to 4; a zero altitude leaves the default.
			if ( vOV.dAlt != 0 ) vOV.bAltType = 4;
			
			if (JNIOMapSrv.Is3DFullMode())
			{
				oGlSurfaceView p3dView = MapAccess.getGlSurfaceView();
				if ( p3dView != null ) 
				{
					// In 3D mode a missing eye distance is filled in from the level's suggested
					// distance before sliding over nMs milliseconds.
					if ( vOV.dEyeToView == 0 )
					{
						vOV.dEyeToView = JNIOMapSrvFunc.GetLevelSuggestEyeDist(pLL.iLevel);
					}
					p3dView.slideMoveAccurate( vOV, pLL.nMs/*ms*/, false );
				}
			}
			else
			{
				// In 2D mode a missing level is derived from the eye distance as 27 minus the
				// rounded base-2 log, then clamped to 1..max zoom. For an eye distance of 1024 the
				// ratio is 10, so the level is 17 when Myround leaves a whole 10 unchanged. The
				// result is written back into pLL.
				if (pLL.iLevel == 0 && vOV.dEyeToView >= 1) 
				{
					pLL.iLevel = 27 - (int) JNIOmShare.Myround(Math.log(vOV.dEyeToView) / Math.log(2));
					int iMaxZoomLevel = JNIOMapSrv.GetMaxZoomLevel();
					if (pLL.iLevel > iMaxZoomLevel) pLL.iLevel = iMaxZoomLevel;
					if (pLL.iLevel < 1) pLL.iLevel = 1;
				}
				oFun.moveMapToLngLat( pLL.fLng, pLL.fLat, pLL.iLevel, pLL.bReal == 1, pLL.nMs, 1 );		
			}
		});
	}			

	public static void ActiveTour( VcOmapTmInfo vInfo )
	{
		if (!AppSettings.enabled) return;		
		
		ThreadUtil.runOnMain(() -> 
		{
			// Both duration and current position are multiplied by 1000 before being passed to
			// startPlayback.
			ActivityHolder.mainActivity.playbackPanel.startPlayback(vInfo.msDuration * 1000L, 1000L * vInfo.msCurrent, false, true);
		});
	}
	
	public static void gotoLevel( int iLv, boolean bMsg )
	{
		ThreadUtil.runOnMain(() -> 
		{
			ActivityHolder.mainActivity.setMapZoom(iLv, bMsg);
		});
	}
	
	public static void doEndMapScriptCallback()
	{
		ThreadUtil.runOnMain(() -> 
		{
			// The panel's visibility decides the branch. When it is hidden, the engine only gets
			// SetData(0, 0, null).
			if (UiHelper.isVisible(ActivityHolder.mainActivity.playbackPanel.panelView))
			{
				PlaybackPanel pPanel = ActivityHolder.mainActivity.playbackPanel;
				boolean bLoop = pPanel.loopEnabled;
				boolean bDoClick = !bLoop;
				// With seek enabled, the engine is reset and its command thread restarted, and
				// playback starts again from 0 with the new total. If looping is off, the engine
				// is paused right after the restart.
				if (pPanel.seekEnabled)
				{
					JNIOMapSrv.ReSetOmttIdTrackAndIdTour();
					JNIOMapSrv.Reset(1, false);
					JNIOMapSrvFunc.StopRun(true);
					JNIOMapSrvFunc.StartRunCmdThread();
					if (!bLoop)
					{
						JNIOMapSrv.Pause();
						bDoClick = false;
					}
					ActivityHolder.mainActivity.playbackPanel.startPlayback(JNIOMapSrvFunc.GetnTotalUse(), 0, true, ActivityHolder.mainActivity.playbackPanel.loopEnabled);
					if (bDoClick)
					{
						try 
						{
							Thread.sleep(20);
	                        ActivityHolder.mainActivity.playbackPanel.pauseButton.performClick();
	                    }catch(InterruptedException e) { e.printStackTrace(); }
	                }
				}
				else
				{
					// Without seek, the default map is reopened, but only when one is configured
					// (nonzero id).
					if (AppSettings.defaultMapId != 0) oFun.openMapById(ActivityHolder.mainActivity, AppSettings.defaultMapId);
				}
			}
			else
				JNIOMapSrvFunc.SetData(0, 0, null);
		});
	}
	
	/**
	 * Does nothing until an audio output exists. Speex-flagged data is decoded first, and a failed
	 * decode drops the clip; other data is queued as it is.
	 */
	public static void PlayAtta(byte[] pData, byte[] pAmrHeader) 
	{
		if (ActivityHolder.audioOutput == null) return;
		byte[] pDataOut = pData;
		
		if (JNIOCommon.IsSpeexExt(pAmrHeader))
		{
			
			pDataOut = JNIOCommon.SpeexDecodeBuf(pData);
			if (pDataOut == null) return;
		}
		ActivityHolder.audioOutput.enqueue(ByteBuffer.wrap(pDataOut), 0);
		return ;
	}

	/**	参数：pPmc 语音码流，iAction 操作方式，clsSound 创建者 */
	public static void PlaySound( byte[] pPmc, int iAction, long clsSound )
	{
		// Action 5 empties and forgets the owner's queue, and stops and releases its AudioTrack,
		// so a later play needs action -1 again.
		if ( iAction == 5 )//退出
		{
			ArrayList<byte[]> soundList = soundListMap.get(clsSound);
			if (soundList != null)
			{
				soundList.clear();
				soundListMap.remove(clsSound);
			}
			AudioTrack audioTrack = audioTrackMap.get(clsSound);
			if (audioTrack != null)
			{
				audioTrack.stop();
				audioTrack.release();
				audioTrackMap.remove(clsSound);
			}			
			return;
		}
		
		// Any supplied clip is queued, and playPmc tries to play the queue head, before the action
		// is looked at. Action 0 with data can therefore play two queued clips in one call.
		if (pPmc!=null) playPmc(pPmc,clsSound);
		if (iAction == -1) // 初始化
		{
			initAudioTrack(clsSound);
			return;
		}
		
		if (iAction == 0 || iAction == 1) // 0: 播放下一条, 1: 暂停
		{
			if (iAction == 1)
			{
				// Pausing discards the owner's whole queue, not just the current clip;
				// IllegalStateException from pause is logged and ignored.
				soundListMap.remove(clsSound);
				AudioTrack audioTrack = audioTrackMap.get(clsSound);
				if (audioTrackMap != null && audioTrack != null)
				{
					try
					{
						audioTrack.pause();
					}
					catch (IllegalStateException e)
					{
						System.out.println("error pause " + e);
					}
				}
				return;
			}
			playNextSound(clsSound);
		}
		
	}
	
	/**
	 * Creates at most one 44100 Hz stereo 16-bit streaming track per owner. If construction
	 * throws, the map stays empty for that owner and playNextSound returns early until another
	 * init succeeds.
	 */
	public static void initAudioTrack( long clsSound )
	{
		if (audioTrackMap.get(clsSound) == null)
		{
			int bufSize = oFun.getAudioBufferSize(44100,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			AudioTrack audioTrack;
			try
			{
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
						bufSize, AudioTrack.MODE_STREAM);
				audioTrackMap.put(clsSound, audioTrack);
			}
			catch (IllegalStateException e)
			{
				System.out.println("error new AudioTrack " + e);
			}
		}	
	}
	
	public static void playPmc( byte[] pPmc,long clsSound )
	{
		if (pPmc==null) return;
		// A new clip closes the text-to-speech progress dialog, if one is open, before it is
		// queued.
		if (SpeakTTSMakerActivity.progressDialog!=null)
		{
			SpeakTTSMakerActivity.progressDialog.dismiss();
			SpeakTTSMakerActivity.progressDialog = null;
		}
		
		// The first clip for an owner creates its queue; later clips are appended in arrival
		// order.
		ArrayList<byte[]> soundList = soundListMap.get(clsSound);
		if (soundList == null)
		{
			ArrayList<byte[]> soundList2 = new ArrayList<byte[]>();
			soundList2.add(pPmc);
			soundList = soundList2;
			soundListMap.put(clsSound, soundList);
		}
		else
		{
			soundList.add(pPmc);
		}
		
		playNextSound(clsSound);
	}
	public static void playNextSound( long clsSound )
	{
		// Plays only when the owner has both a track and a non-empty queue. Otherwise the clip
		// stays queued for a later call.
		AudioTrack audioTrack = audioTrackMap.get(clsSound);
		if (audioTrack == null) return;
		if (soundListMap == null) return;
		ArrayList<byte[]> soundList = soundListMap.get(clsSound);
		
		if (soundList == null || soundList.isEmpty())
			return;
		
		try
		{
			// The head clip is written in one call and the track is stopped afterwards, so each
			// call plays one clip from start to end.
			audioTrack.play();

			byte[] data = soundList.get(0);
			if (data != null && data.length > 0)
			{
				audioTrack.write(data, 0, data.length);

				try
				{
					audioTrack.stop();
				}
				catch (IllegalStateException e)
				{
					System.out.println("error stop " + e);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The head is removed even when play or write threw, so a clip that fails cannot block
			// the queue. The list is non-null here because null and empty lists returned earlier.
			if (!soundList.isEmpty())
				soundList.remove(0);
		}
		
	}
	
	public static byte[] GetOmapSrvCrashInfo()
	{
		Log.e("aldadorMap_OmCmdCallback", "Android_GetOmapSrvCrashInfo");
		// The fixed prefix and the stack text are returned as UTF-8 bytes from
		// DataUtils.utf8Bytes.
		return DataUtils.utf8Bytes("Android_omapSrv_handleException" + OmCmdCallback.GetStackTraceInfo());
	}

	public static String GetStackTraceInfo()
	{
		// 获取当前线程的堆栈信息
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
       
       // 构建堆栈信息字符串
       StringBuilder stackInfo = new StringBuilder();
    	stackInfo.append("\n");
       
       // 遍历并输出堆栈信息
       for (StackTraceElement element : stackTrace) 
       {
    	   // Each frame becomes a line of the form class.method(line); lines are separated and
    	   // wrapped by newlines.
    	   stackInfo.append("\n");
    	   stackInfo.append(element.getClassName());
    	   stackInfo.append('.');
    	   stackInfo.append(element.getMethodName());
           stackInfo.append("(");
           stackInfo.append(element.getLineNumber());
           stackInfo.append(")");
       }
       
       stackInfo.append("\n");

        return stackInfo.toString();
	}
	
	public static void AdjustButtonPosition(int elementId, int horizontalType, int verticalType, int h, int v, boolean bCalWord)
	{
		// Defers the whole adjustment to the main thread; AdjustButtonPosition1 posts to it again.
		ThreadUtil.runOnMain(() -> AdjustButtonPosition1(elementId, horizontalType, verticalType, h, v, bCalWord));
	}
	/**
	 * Last display size, each side rounded down to a multiple of 8. Both start at 0 and are kept
	 * if getDisplaySize returns null, so pixel checks then use the previous or zero bounds.
	 */
	static int width = 0;
	static int height = 0;
	static long iPrevUnitUser = 0;
	static boolean bUnitGoOne = false;
	public static void AdjustButtonPosition1(int elementId, int horizontalType, int verticalType, int h, int v , boolean bCalWord)
	{
		ThreadUtil.runOnMain(() -> 
		{
			int[] displaySize = oFun.getDisplaySize(ActivityHolder.mainActivity);
			if (displaySize != null)
			{
				// Rounding down, for example, turns a 1085-pixel side into 1080 (135 times 8).
				width = (displaySize[0]/8 )*8;
				height = (displaySize[1]/8 )*8;
			}

			// Type 2 means h is a centre percentage in 0..100. Any other type means a pixel
			// distance in 0..width, from the left edge for type 0 and the right edge otherwise. A
			// value out of range shows a translated message and applies nothing.
			if (horizontalType == 2) 
			{
				if (h < 0 || h > 100) 
				{	
					String msg = LangUtil.fillPlaceholders(LangUtil.translate("水平中心点百分比范围必须在(%1 - %2)之间"), (Integer)0,(Integer)100);
					oFun.showMessage(ActivityHolder.mainActivity, null, msg);
					return;
				}
			} 
			else 
			{
				if (h < 0 || h > width) 
				{
					String strMessage = LangUtil.fillPlaceholders( horizontalType == 0 ? 
							LangUtil.translate("左边间距范围必须在(%1 - %2)之间") : LangUtil.translate("右边间距范围必须在(%1 - %2)之间"), (Integer)0,(Integer)width);
					oFun.showMessage(ActivityHolder.mainActivity, null, strMessage);
					return;
				}
			}
			
			// The vertical check mirrors the horizontal one: type 2 is a percentage, type 0 is
			// measured from the top, and any other type from the bottom, bounded by height.
			if (verticalType == 2) 
			{
				if (v < 0 || v > 100) 
				{
					String msg = LangUtil.fillPlaceholders(LangUtil.translate("垂直中心点百分比范围必须在(%1 - %2)之间"), (Integer)0,(Integer)100);
					oFun.showMessage(ActivityHolder.mainActivity, null, msg);
					return;
				}
			} 
			else 
			{
				if (v < 0 || v > height) 
				{
					String strMessage = LangUtil.fillPlaceholders( verticalType == 0 ?
							LangUtil.translate("顶端间距范围必须在(%1 - %2)之间") : LangUtil.translate("底端间距范围必须在(%1 - %2)之间"), (Integer)0,(Integer)height);
					oFun.showMessage(ActivityHolder.mainActivity, null, strMessage);
					return;
				}
			}
			// Users with VIP level 0 or below get a dialog that leads to aldadorMapActivity, and
			// their margins are not applied.
			if (JNIOMapSrv.GetVipLevel() <= 0)
			{
				oFun.showConfirmDialog(ActivityHolder.mainActivity,
						LangUtil.translate("网页插件"), 
						LangUtil.translate("您不是VIP用户,所做的修改将无法生效"), 
						(DialogInterface dialog, int which) -> 
						{
							dialog.dismiss();
							UiHelper.startActivityWithExtras( ActivityHolder.mainActivity, aldadorMapActivity.class, null);
						});
				return;
			}
			// Margins and visibility are set only after every check has passed, so a rejected call
			// leaves the layout unchanged.
			LayoutPositions.setElementMargins(elementId, horizontalType, h, verticalType, v);
			LayoutPositions.setElementVisible(elementId, bCalWord);
		});
	}
	
	public static void MoveToLatLng3DViewDouble( VcMapObj3DViewDouble pvOV, int iLevel, int nMs )
	{
		if (!AppSettings.enabled) return;
		// iLv is recorded before the null check, so it changes even when pvOV is null.
		iLv = iLevel;
		ThreadUtil.runOnThread(() -> 
		{
			if (null == pvOV) return;
			if (JNIOMapSrv.Is3DFullMode())
			{
				oGlSurfaceView p3dView = MapAccess.getGlSurfaceView();
				if ( p3dView != null ) 
				{
					// In 3D mode a zero eye distance is replaced on the caller's object itself, so
					// pvOV comes back changed.
					if ( pvOV.dEyeToView == 0 )
					{
						pvOV.dEyeToView = JNIOMapSrvFunc.GetLevelSuggestEyeDist(iLevel);
					}
					p3dView.slideMoveAccurate( pvOV, nMs/*ms*/, false );
				}
			}
			else
			{
				// In 2D mode the level is derived into a local copy with the same 27-minus-log2
				// formula and 1..max clamp, so, unlike MoveToLatLngTm, the caller's level is not
				// modified.
				int iLvUse = iLevel;
				if (iLvUse == 0 && pvOV.dEyeToView >= 1) 
				{
					iLvUse = 27 - (int) JNIOmShare.Myround(Math.log(pvOV.dEyeToView) / Math.log(2));
					int iMaxZoomLevel = JNIOMapSrv.GetMaxZoomLevel();
					if (iLvUse > iMaxZoomLevel) iLvUse = iMaxZoomLevel;
					if (iLvUse < 1) iLvUse = 1;
				}
				oFun.moveMapToLngLat(pvOV.dViewLng, pvOV.dViewLat, iLvUse, pvOV.bRealLl == 1, nMs, 1);
			}
		});
	}
	
	public static void doChangeMap( int iMapType )
	{
		ThreadUtil.runOnMain(() -> 
		{
			oFun.switchMap(ActivityHolder.mainActivity, iMapType, false, null);
		});
	}
	
	public static void clearTmpObj()
	{
		ActivityHolder.mainActivity.clearTmpObjects();
	}
	
	public static void ShowReqPermAlert( String pClsName, String pClsPrompt, String pCfgKey, String pCfgName, String pCfgPrompt, int iCfgID, int iReqRet, int iClsType )
	{
		// Shows nothing if there is no main activity. This method does not post itself to the main
		// thread.
		if( ActivityHolder.mainActivity == null) return;
		
		
		
		String strShow = "";
		// The text joins an object prompt and a template prompt. When both prompts are null it
		// stays empty and no dialog appears.
		if ( pClsPrompt != null )
		{
			strShow = LangUtil.format("对象[%s]请求新权限\n%s",pClsName,pClsPrompt);
		}
		if ( pCfgPrompt != null)
		{
			strShow += LangUtil.format("%s模板[%s]请求新权限\n%s",pCfgKey,pCfgName,pCfgPrompt);
		}
		if ( !strShow.isEmpty() )
		{
			// Playback is toggled before the dialog and each button toggles it back, so every
			// choice restores the previous play/pause state.
			ActivityHolder.mainActivity.playbackPanel.togglePause();
			
			DialogInterface.OnClickListener listener1 = 
				(DialogInterface dialog, int which)->
				{
					// The first button records the permission with the last flag false and the
					// second with it true; the third only resumes.
					JNIOMapSrv.AddReqPermCfg(iCfgID, pCfgName, iReqRet, iClsType, false);
					ActivityHolder.mainActivity.playbackPanel.togglePause();
				};
			
			DialogInterface.OnClickListener listener2 = 
				(DialogInterface dialog, int which)-> 
				{
					JNIOMapSrv.AddReqPermCfg(iCfgID, pCfgName, iReqRet, iClsType, true);
					ActivityHolder.mainActivity.playbackPanel.togglePause();
				};
			
			DialogInterface.OnClickListener listener3 = 
				(DialogInterface dialog, int which)-> 
				{
					ActivityHolder.mainActivity.playbackPanel.togglePause();
				};
			
			oFun.showThreeButtonDialog(
					ActivityHolder.mainActivity, 
					LangUtil.translate("授权申请"), 
					strShow, 
					listener1, 
					LangUtil.translate("永久授权"), 
					listener2, 
					LangUtil.translate("临时授权"), 
					listener3,
					null);
		}
	}
	
	public static void ShowMsgBox( String strTitle, String strMsg, String str1, String str2, String str3, int type, int SenderID )
	{
		ThreadUtil.runOnMain(() -> 
		{
			// All three labels must be non-null because isEmpty is called on each. When all are
			// empty, a plain message is shown and no reply is ever sent.
			if ( str1.isEmpty() && str2.isEmpty() && str3.isEmpty() )
			{
				oFun.showMessage(ActivityHolder.mainActivity, null, strMsg);
				return;
			}
			
			// Each non-empty label gets a listener that replies with its 1-based position plus
			// type and SenderID. An empty label gets a null listener.
			DialogInterface.OnClickListener listener1 = str1.isEmpty() ? null : 
				(DialogInterface dialog, int which)-> JNIOMapSrv.SetMsgBoxReply(1, type, SenderID);
			
			DialogInterface.OnClickListener listener2 = str2.isEmpty() ? null : 
				(DialogInterface dialog, int which)-> JNIOMapSrv.SetMsgBoxReply(2, type, SenderID);
			
			DialogInterface.OnClickListener listener3 = str3.isEmpty() ? null : 
				(DialogInterface dialog, int which)-> JNIOMapSrv.SetMsgBoxReply(3, type, SenderID);
			
			oFun.showThreeButtonDialog(ActivityHolder.mainActivity, strTitle, strMsg, listener1, str1, listener2, str2, listener3, str3);
		});
	}
	
	public static void setCustomButtonImage( int horizontalType, int verticalType, int h, int v , boolean bCalWord, byte[] pImg )
	{
		// The image is updated only when bCalWord is set, but the position of element 53 is
		// adjusted either way.
		if(bCalWord)
		{
			ThreadUtil.runOnMain(() -> 
			{
				// An empty image means plugin.png from the pluginImg folder next to the configured
				// plugin.html is used. When the path lacks plugin.html, lastIndexOf gives -1,
				// substring throws, and a toast is shown instead.
				if(pImg.length == 0 )
				{
					VcHidePlugin pPara = JNIOMapSrv.GetHidePluginCfg();
					if(pPara != null)
					{
						String strPath = DataUtils.bytesToString(pPara.strPath);
						int indexPluginHtml = strPath.lastIndexOf("plugin.html");
						String strImgPath;
						try 
						{
							strImgPath = LangUtil.format("%s%s", strPath.substring(0,indexPluginHtml),"pluginImg/plugin.png");
						} catch (Exception e) 
						{
							oFun.showToastMessage(ActivityHolder.mainActivity, "插件路径下未找到pluginImg/plugin.png");
							return ;
						}	
						
						ActivityHolder.mainActivity.imagePreviewHolder.showImage(strImgPath, null);
						UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.customButton, AppSettings.hideButtons ? View.GONE : View.VISIBLE);
					}
				}
				else
				{
					ActivityHolder.mainActivity.imagePreviewHolder.showImage(null, pImg);
					UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.customButton, AppSettings.hideButtons ? View.GONE : View.VISIBLE);
				}	
			});
		}
		AdjustButtonPosition(53, horizontalType, verticalType, h, v, bCalWord);
	}
	
	public static void OmapCallback( String strCommandParam, long sleepTime )
	{
		// strCommandParam is pasted unquoted as the JavaScript argument to omapCallback, so it
		// must already be a valid JavaScript expression.
		ActivityHolder.mainActivity.webView.loadUrl("javascript:omapCallback("+strCommandParam+")");
	}

	public static void OmapExceptionEnd()
	{
		Log.e("aldadorMap_OmCmdCallback", "OmapExceptionEnd");
		aldadorMapActivity pMainAtv = ActivityHolder.mainActivity;
		// Exits only when a main activity exists; otherwise only the log line is written.
		if ( pMainAtv == null ) return;
		
		pMainAtv.exitProgram();
	}

	public static void goToLnglat( double lng, double lat, int level, boolean bRealLnglat, boolean bUseTocc ) 
	{
		// Chooses the GL view in 3D mode (skipped when it is null) and the 2D map view otherwise;
		// bUseTocc reaches only the 3D path.
		if (JNIOMapSrv.Is3DMode()) 
		{
			oGlSurfaceView gl = MapAccess.getGlSurfaceView();
			if ( gl != null ) gl.moveToLngLat(lng, lat, level, bRealLnglat, bUseTocc );
		}
		else
		{
			ActivityHolder.mapView.moveToLngLat(lng, lat, level, bRealLnglat);
		}
	}
	public static int getMapLevel()
	{
		return ActivityHolder.mainActivity.getMapLevel();
	}
	
	public static int getMapType()
	{
		return ActivityHolder.mainActivity.getMapType();
	}
	public static int GetVerCode()
	{
		return AppSettings.versionCode;
	}
	public static int GetScreenWidth()
	{
		return oFun.getScreenSize(ActivityHolder.mainActivity)[0];
	}
	public static int GetScreenHeight()
	{
		return oFun.getScreenSize(ActivityHolder.mainActivity)[1];
	}
	
	/**
	 * Packs the main activity's current map centre, level and map type into a new VcMapPoint.
	 */
	public static VcMapPoint getMiddleLngLat() 
	{
		VcMapPoint pMapPoint = new VcMapPoint();
		pMapPoint.mapx = ActivityHolder.mainActivity.getMapX();
		pMapPoint.mapy = ActivityHolder.mainActivity.getMapY();
		pMapPoint.iLevel = ActivityHolder.mainActivity.getMapLevel();
		pMapPoint.iMapType = ActivityHolder.mainActivity.getMapType();
		
		return pMapPoint;
	}
}
